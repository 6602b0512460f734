/*
 * Holds one SDK request and serializes it as a flat JSON object whose data member is the
 * parameters' JSON text rather than a nested object.
 */
package unnamed;

import org.json.JSONObject;

/**
 * SDK 请求报文：{id, service, data, channel, sign}，data 为参数的 JSON 文本（签名覆盖的正是这段文本）。
 * sign 由 Signer 填写。
 */
public final class Envelope {

    public long id;

    public String service;

    public JSONObject data;

    public String channel = "";

    public String sign = "";

    public Envelope(long id, String service, JSONObject data) {
        this.id = id;
        this.service = service;
        this.data = data;
    }

    /**
     * Channel and sign start as empty strings, so an envelope that is not yet signed still writes
     * both keys.
     */
    public final String toString() {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("service", service);
        json.put("data", data.toString());
        json.put("channel", channel);
        json.put("sign", sign);
        return json.toString();
    }
}
