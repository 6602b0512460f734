/*
 * Handles the result of loading payment ways for a PayScreen. Failure hides the progress and shows
 * the message through an error dialog. Success clears the error and stores the PayWayDetail, then
 * either starts payment (auto-pay) or lists the ways.
 */
package unnamed;

final class PayWayCallback
implements ResultListener {
    final PayScreen screen;

    PayWayCallback(PayScreen screen) {
        this.screen = screen;
    }

    public final void onResult(SdkEvent result) {
        if (!result.success) {
            PayScreen.hideProgress(this.screen);
            ((BaseScreen) this.screen).request("", result.msg, new ErrorDialogListener(this));
            return;
        }
        PayScreen.clearError(this.screen);
        this.screen.payWay = (PayWayDetail) result.data;
        if (PayScreen.isAutoPay(this.screen)) {
            this.screen.startPayment();
            return;
        }
        PayScreen.hideProgress(this.screen);
        this.screen.showPayWays();
    }
}
