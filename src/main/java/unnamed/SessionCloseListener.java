/*
 * Closes the screen behind the PayResultHandler, whether the dialog is flushed or cancelled.
 */
package unnamed;

final class SessionCloseListener implements DialogListener {
    private PayResultHandler owner;

    SessionCloseListener(PayResultHandler owner) {
        this.owner = owner;
    }

    public final void flush() {
        ((BaseScreen) this.owner.owner).close();
    }

    public final void cancel() {
        ((BaseScreen) this.owner.owner).close();
    }
}
