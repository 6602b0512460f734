/*
 * Handles the SDK result that carries the remaining U-point balance for a PayScreen. The busy flag
 * is cleared without first checking it. errCode 11 installs a LoginStepHandler as SdkManager's
 * sink. On success it stores the balance, fills the amount field and rewrites the hint with the
 * balance.
 */
package unnamed;

final class UPointFetcher implements ResultListener {
    final PayScreen owner;

    UPointFetcher(PayScreen owner) {
        this.owner = owner;
    }

    public final void onResult(SdkEvent x) {
        PayScreen.clearBusy(this.owner);

        if (x.errCode == 11) {
            SdkManager.debugMode = true;
            SdkManager.getInstance().sink = new LoginStepHandler(this);
            ((BaseScreen) SdkManager.getInstance().loadingPanel).show();
            return;
        }
        if (!x.success) {
            ((BaseScreen) this.owner).showError("获取剩余U点失败", x.msg);
            return;
        }
        PayScreen.setBalance(this.owner, ((Integer) x.data).intValue());

        // The amount is the configured maximum, or the balance rounded down to a multiple of 10 if
        // the balance is lower. With a maximum of 500 and a balance of 137, the amount is 137 / 10
        // * 10 = 130.
        int amount = this.owner.payContext.payConfig.maxAmount;
        if (PayScreen.getBalance(this.owner) < this.owner.payContext.payConfig.maxAmount) {
            amount = PayScreen.getBalance(this.owner) / 10 * 10;
        }



        PayScreen.getInputField(this.owner).setString(Integer.toString(amount));
        PayScreen.getHintLabel(this.owner).setText(new StringBuffer(String.valueOf(PayScreen.getProductLabel(this.owner))).
                append("\n充值方式：U点(余额:").
                append(PayScreen.getBalance(this.owner)).
                append("U点)").toString());
    }
}
