/*
 * Copies a non-blank chosen name into the LoadingPanel's input field. Blank choices are ignored,
 * and so is the index argument.
 */
package unnamed;

final class ServerNameSetter implements ChoiceListener {

    private LoadingPanel owner;

    ServerNameSetter(LoadingPanel owner) {
        this.owner = owner;
    }

    public final void log(int x, String name) {
        if (!StringUtil.isBlank(name)) {
            LoadingPanel.getInputField(this.owner).setString(name);
        }
    }
}
