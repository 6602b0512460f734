/*
 * Closes the owning PayWayCallback's screen from either dialog callback, so the user leaves
 * payment whichever button is pressed.
 */
package unnamed;

/**
 * 取支付方式详情失败的提示框：确定或取消都离开支付界面。
 */
final class ErrorDialogListener implements DialogListener {

    private final PayWayCallback owner;

    ErrorDialogListener(PayWayCallback owner) {
        this.owner = owner;
    }

    public final void flush() {
        ((BaseScreen) this.owner.screen).close();
    }

    public final void cancel() {
        ((BaseScreen) this.owner.screen).close();
    }
}
