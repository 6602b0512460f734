/*
 * Installed by UPointFetcher as SdkManager's sink on errCode 11. A success reshows the PayScreen,
 * and a failure shows a login error.
 */
package unnamed;

final class LoginStepHandler implements ResultListener {
    private UPointFetcher parent;

    LoginStepHandler(UPointFetcher parent) {
        this.parent = parent;
    }

    public final void onResult(SdkEvent x) {
        if (!x.success) {
            ((BaseScreen) parent.owner).showError("登录失败", x.msg);
            return;
        }
        ((BaseScreen) parent.owner).show();
    }
}
