/*
 * Acts as SdkManager's sink after LoginRequester sees errCode 11. A failure shows a login error; a
 * success calls LoadingPanel.onLoginSuccess.
 */
package unnamed;

final class LoginFailHandler implements ResultListener {
    private LoginRequester parent;

    LoginFailHandler(LoginRequester parent) {
        this.parent = parent;
    }

    public final void onResult(SdkEvent x) {
        if (!x.success) {
            ((BaseScreen) parent.owner).showError("登录失败", x.msg);
            return;
        }
        LoadingPanel.onLoginSuccess(parent.owner);
    }
}
