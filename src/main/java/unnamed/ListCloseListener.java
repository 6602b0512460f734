/*
 * Closes the RechargeScreen behind the TitleListLoader, whether the error dialog is flushed or
 * cancelled.
 */
package unnamed;

final class ListCloseListener implements DialogListener {
    private TitleListLoader owner;

    ListCloseListener(TitleListLoader owner) {
        this.owner = owner;
    }

    public final void flush() {
        ((BaseScreen) this.owner.owner).close();
    }

    public final void cancel() {
        ((BaseScreen) this.owner.owner).close();
    }
}
