/*
 * Drives SDK start-up and session upkeep through callbacks on one shared instance. init stores the
 * caller's listener and posts host.query. HostCallback then calls parseUrls to fill payUrl and
 * ucidUrl, and either reports success at once or calls requestSi, whose SiCallback stores the si
 * and reports the outcome. Separately, scheduleRefresh stores a sid and arms a timer task, and
 * refreshLogin sets stage 3 so that onResult, the listener for that request, renews or clears the
 * sid.
 */
package unnamed;

import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 初始化入口
 *
 * <p>通过 host.query 获取 pay / ucid 的服务地址，本地没有 si 时再请求 si.apply；
 * 并在登录后定时刷新 sid。</p>
 */
public final class SdkInitializer extends RequestBuilder implements ResultListener {

    public String payUrl = "";

    public String ucidUrl = "";

    /**
     * Callback and stage live on this one instance, so responses to an earlier init reach the
     * listener of the latest init.
     */
    private static SdkInitializer instance = new SdkInitializer();

    private static Logger log = Logger.getLogger("BaseCtrl");

    /** sid 刷新定时器 */
    private java.util.Timer refreshTimer = null;
    /** 阶段：为 3 时处理刷新登录的结果 */
    private byte stage = 1;

    /** 外部提供的结果回调 */
    private ResultListener callback = null;

    public static SdkInitializer getInstance() {
        return instance;
    }

    /**
     * 保存回调并发起 host.query，结果由 HostCallback 处理。
     */
    public final void init(ResultListener cb) {
        this.callback = cb;
        // Stage 1 makes onResult ignore replies until refreshLogin sets 3.
        stage = 1;
        SdkInitializer self = this;
        JSONObject params = new JSONObject();
        try {
            ConfigData.getInstance();
            params.put("debug", 0);
        } catch (JSONException jsonException) {
            log.log(0, new StringBuffer()
                    .append("method=populateUrls`msg=json_decode_failed`err=")
                    .append(jsonException.toString()).toString());
            self.callback.onResult(new SdkEvent(false, "初始化参数解释失败", 1, null));
            return;
        }
        ConfigData config = ConfigData.getInstance();
        RequestBuilder.sendRequest("http://" + config.sdkHost + "/cs/data/host", params, "host.query", new HostCallback(self));
    }

    /**
     * 解析 host.query 响应，写入 pay / ucid 两个 base url。
     * @return 解析成功 true；事件或数据为空、解析失败时 false
     */
    public final boolean parseUrls(SdkEvent event) {
        // A null event or null data fails without calling the listener; HostCallback then reports
        // networkError.
        if (event == null || event.data == null) {
            return false;
        }
        try {
            // Entries with another scope are ignored, and a later matching entry overwrites an
            // earlier one. An empty list still returns true and leaves the URLs as they were. Data
            // that is not a JSONArray falls into the catch.
            JSONArray list = (JSONArray) event.data;
            int size = list.length();
            for (int i = 0; i < size; i++) {
                JSONObject entry = list.getJSONObject(i);
                if ("pay".equals(entry.opt("scope"))) {
                    payUrl = entry.getString("url");
                }
                if ("ucid".equals(entry.opt("scope"))) {
                    ucidUrl = entry.getString("url");
                }
            }
            return true;
        } catch (Exception jsonException) {
            log.log(0, new StringBuffer()
                    .append("method=populateUrls`msg=json_decode_failed`err=")
                    .append(jsonException.toString()).toString());
            callback.onResult(new SdkEvent(false, "初始化SDK失败", 2, null));
            return false;
        }
    }

    /**
     * 发起 si.apply 请求，结果由 SiCallback 处理。
     */
    public final void requestSi() {
        RequestBuilder.sendRequest("http://" + ConfigData.getInstance().sdkHost + "/cs/data/si/", new JSONObject(), "si.apply", new SiCallback(this));
    }

    /**
     * 阶段 3 时处理刷新登录结果：失败则清空 sid，成功则按返回的 sid 和 timeout 重新排程。
     */
    public final void onResult(SdkEvent event) {
        // Only stage 3 replies, which come from refreshLogin, have an effect, and stage stays 3
        // afterwards.
        if (!event.success) {
            if (stage == 3) {
                LoginHisDao.store.sid = "";
            }
            return;
        }
        if (stage == 3) {
            JSONObject json = (JSONObject) event.data;
            try {
                String sid = json.getString("sid");
                long timeout = json.getLong("timeout");
                scheduleRefresh(sid, timeout);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 保存 sid，并在 (timeout - 300) 秒后触发刷新；该值不大于 0 时改为 120 秒。
     *
     * @param sid       新 sid
     * @param timeout   服务器返回的过期时长（秒）
     */
    public final void scheduleRefresh(String sid, long timeout) {
        // E.g. timeout 3600 waits 3300 seconds; timeout 250 gives -50 and falls back to 120.
        long delaySeconds = timeout - 300L;
        if (delaySeconds <= 0L) {
            delaySeconds = 120L;
        }
        LoginHisDao.store.sid = sid;
        // Cancelling the previous timer keeps at most one refresh pending.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        refreshTimer = new java.util.Timer();
        refreshTimer.schedule(new HeartbeatTask(this), delaySeconds * 1000L);
    }

    /**
     * 用当前 sid 调用 ucid.user.refreshLogin。
     */
    public final void refreshLogin() {
        JSONObject params = new JSONObject();
        try {
            params.put("sid", LoginHisDao.store.sid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stage is set before sending, so the reply, delivered to this object's onResult, is
        // treated as a refresh result; ucidUrl must already be filled by parseUrls.
        stage = 3;
        RequestBuilder.sendRequest(this.ucidUrl, params, "ucid.user.refreshLogin", this);
    }

    // 供 SiCallback / HostCallback 使用的包内访问器。
    static ResultListener getCallback(SdkInitializer s) { return s.callback; }
    static Logger getLog() { return log; }
}
