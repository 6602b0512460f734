package unnamed;

final class ServerNameSetter implements Callback {

    private PayScreen owner;

    ServerNameSetter(PayScreen owner) {
        this.owner = owner;
    }

    /**
     * A blank name is ignored, so the input field keeps its current text.
     */
    public final void log(int x, String name) {
        if (!StringUtil.isBlank(name)) {
            PayScreen.getInputField(this.owner).setString(name);
        }
    }
}
