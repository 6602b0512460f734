/*
 * Turns a payment SdkEvent into screen changes: it drops results that arrive while the owner isn't
 * busy, and otherwise returns from the progress screen to the form before handling failure or
 * success.
 */
package unnamed;

/**
 * 支付结果：进度条被取消后到达的结果丢弃。失败时显示原因，关闭提示框即离开支付界面；
 * 成功时关闭 SDK 界面，游戏的回调得到 PayOrder。
 */
final class PayResultHandler implements ResultListener {

    final PayScreen owner;

    PayResultHandler(PayScreen owner) {
        this.owner = owner;
    }

    public final void onResult(SdkEvent event) {
        if (!PayScreen.isBusy(this.owner)) {
            return;
        }
        // The flag is cleared first, so a second or late result for the same payment stops at the
        // check above.
        PayScreen.clearBusy(this.owner);
        PayScreen.hideProgress(this.owner);
        if (!event.success) {
            ((BaseScreen) this.owner).request("支付结果", event.msg, new SessionCloseListener(this));
            return;
        }
        SdkManager.getInstance().closeWith(event);
    }
}
