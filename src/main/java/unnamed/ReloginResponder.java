/*
 * Installed by AccountLoginRequester as SdkManager's sink on errCode 11. A success retries
 * LoadingPanel.login with the requester's stored userName, password and zoneId; a failure shows an
 * error.
 */
package unnamed;

final class ReloginResponder implements ResultListener {
    private AccountLoginRequester parent;

    ReloginResponder(AccountLoginRequester parent) {
        this.parent = parent;
    }

    public final void onResult(SdkEvent x) {
        if (!x.success) {
            ((BaseScreen) this.parent.owner).showError("重登录失败", x.msg);
            return;
        }
        LoadingPanel.login(parent.owner, parent.userName, parent.password, parent.zoneId);
    }
}
