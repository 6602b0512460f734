/*
 * Handles the SDK login result for a LoadingPanel, ignoring results unless the panel is busy. On
 * errCode 11 it installs a LoginFailHandler as SdkManager's sink and shows the loading panel. On
 * any other failure it opens an ErrorScreen. On success it forwards the GameInfo and starts the
 * game login with requestCode and the account's userName.
 */
package unnamed;

final class LoginRequester implements ResultListener {
    final LoadingPanel owner;
    public int requestCode;

    private LoginRequester(LoadingPanel x, byte b) {
        this.owner = x;
        this.requestCode = 0;
    }

    public final void onResult(SdkEvent x) {
        if (!LoadingPanel.isBusy(this.owner)) {
            return;
        }
        LoadingPanel.clearBusy(this.owner);
        if (x.errCode == 11) {
            SdkManager.debugMode = true;
            SdkManager.getInstance().sink = new LoginFailHandler(this);
            ((BaseScreen) SdkManager.getInstance().loadingPanel).show();
            // Returning here keeps the errCode 11 path from also opening an ErrorScreen.
            return;
        }
        if (!x.success) {
            ((BaseScreen) new ErrorScreen(this.owner.parentScreen,
                    this.owner.type, x.msg)).show();
            return;
        }
        GameInfo data = (GameInfo) x.data;
        SdkManager.getInstance().deliverResult(SdkEvent.exitedResult(data));
        // Passes the fixed value 1022 where AccountLoginRequester passes the account's serverId.
        this.owner.startLogin(this.requestCode, LoadingPanel.getAccountInfo(this.owner).userName, 1022);
    }

    LoginRequester(LoadingPanel owner) {
        this(owner, (byte) 0);
    }
}
