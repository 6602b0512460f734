/*
 * login saves the caller's callback in next before any request and hands this session to the
 * response handler as its listener, so onResult can forward every event to that callback,
 * successful or not.
 */
package unnamed;

import org.json.JSONObject;

/**
 * 当前登录的 ucid 账号
 *
 * <p>login 发起 ucid.user.login；成功时该会话成为 current（state 为 1），
 * 应答（GameInfo）存入 LoginHisDao.store 并开始定时刷新 sid，再交给调用者的回调。</p>
 */
public final class UserSession implements ResultListener {

    public static UserSession current = null;

    /** 1 表示已登录 */
    public int state = 0;

    /** ucid */
    public String accountName;

    /** 登录时输入的账号 */
    public String userName;

    public int serverId;

    /**
     * Set only by login, so onResult needs login to have run first.
     */
    private ResultListener next;

    /**
     * 用账号和密码登录；SDK 尚未初始化（没有 ucid 地址）时直接以 notInitialized 回调。
     */
    public final void login(String userName, String password, ResultListener callback) {
        this.userName = userName;
        this.next = callback;
        String url = SdkInitializer.getInstance().ucidUrl;
        // With a blank url no request is sent, but userName and next are already set.
        if (StringUtil.isBlank(url)) {
            callback.onResult(SdkEvent.notInitialized());
            return;
        }
        JSONObject params = new JSONObject();
        params.put("account", StringUtil.nonNull(userName));
        params.put("password", StringUtil.nonNull(password));
        RequestBuilder.sendRequest(url, params, "ucid.user.login",
                new JsonResponseHandler(userName, password, this));
    }

    public final void onResult(SdkEvent event) {
        // A failed event, or one whose data is not a GameInfo, changes no state but is still
        // forwarded.
        if (event.success && event.data instanceof GameInfo) {
            GameInfo info = (GameInfo) event.data;
            accountName = info.ucid;
            state = 1;
            current = this;
            LoginHisDao.store = info;
            SdkInitializer.getInstance().scheduleRefresh(info.sid, info.timeout);
        }
        next.onResult(event);
    }
}
