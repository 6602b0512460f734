/*
 * Handles the SDK result of an account login started from a LoadingPanel. Results are ignored
 * unless the panel is busy, and the busy flag is cleared first. A success forwards the event's
 * GameInfo through SdkManager, then starts the game login with zoneId and the panel's account
 * info. On errCode 11 a ReloginResponder becomes SdkManager's sink; it later replays the stored
 * userName, password and zoneId.
 */
package unnamed;

final class AccountLoginRequester implements ResultListener {
    final LoadingPanel owner;
    public int zoneId;
    public String userName;
    public String password;

    /**
     * The byte argument only tells this constructor apart from the package one below.
     */
    private AccountLoginRequester(LoadingPanel x, byte b) {
        this.owner = x;
        this.zoneId = 0;
        this.userName = "";
        this.password = "";
    }

    public final void onResult(SdkEvent x) {
        // Drops results that arrive after the panel stopped waiting, so a late or repeated
        // callback starts nothing.
        if (!LoadingPanel.isBusy(this.owner)) {
            return;
        }
        LoadingPanel.clearBusy(this.owner);
        if (x.errCode == 11) {
            SdkManager.debugMode = true;
            SdkManager.getInstance().sink = new ReloginResponder(this);
            ((BaseScreen) SdkManager.getInstance().loadingPanel).show();
        }
        if (!x.success) {
            ((BaseScreen) new ErrorScreen(this.owner.parentScreen,
                    this.owner.type, x.msg)).show();
            return;
        }
        GameInfo data = (GameInfo) x.data;
        SdkManager.getInstance().deliverResult(SdkEvent.exitedResult(data));
        this.owner.startLogin(this.zoneId, LoadingPanel.getAccountInfo(this.owner).userName,
                LoadingPanel.getAccountInfo(this.owner).serverId);
    }

    AccountLoginRequester(LoadingPanel owner) {
        this(owner, (byte) 0);
    }
}
