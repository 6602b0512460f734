/*
 * Sends one refreshLogin request to the ucid address with the sid current at call time, and
 * returns its request id.
 */
package unnamed;

import org.json.JSONObject;

/**
 * 会话检查：用当前 sid 调用 ucid.user.refreshLogin，结果交给 task
 * （成功表示会话仍有效）。
 */
public final class Scheduler {

    public static long schedule(ResultListener task) {
        JSONObject params = new JSONObject();
        params.put("sid", LoginHisDao.store.sid);
        return RequestBuilder.sendRequest(SdkInitializer.getInstance().ucidUrl, params,
                "ucid.user.refreshLogin", task);
    }
}
