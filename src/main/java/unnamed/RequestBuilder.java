/*
 * Assigns each outgoing request a unique id, wraps and signs it, and posts it without waiting; the
 * caller matches replies by the returned id.
 */
package unnamed;

import org.json.JSONObject;

/**
 * SDK 请求的基类
 *
 * <p>sendRequest 把参数包进带编号、服务名和渠道号的 Envelope，签名后异步 POST 到 url；
 * 应答以 SdkEvent 交给回调。</p>
 */
public abstract class RequestBuilder {

    private static long lastId = 0L;

    /**
     * @return 请求编号，应答的 SdkEvent 带同一编号
     */
    public static long sendRequest(String url, JSONObject params, String service, ResultListener callback) {
        long id = nextId();
        Envelope msg = new Envelope(id, service, params);
        msg.channel = ConfigData.getInstance().channelId;
        Signer.sign(msg);
        HttpUtil.postAsync(url, msg.toString(), id, callback);
        return id;
    }

    private static synchronized long nextId() {
        long id = System.currentTimeMillis();
        // Ids follow the clock but stay strictly increasing: if lastId is 1000 and the clock still
        // reads 1000, the id is 1001.
        if (id <= lastId) {
            id = lastId + 1;
        }
        lastId = id;
        return id;
    }
}
