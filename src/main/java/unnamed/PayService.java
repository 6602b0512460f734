/*
 * Builds the parameter object for each payment call, sends it to the pay address through
 * RequestBuilder, and decodes pay-way replies into PayWayDetail beans. Every request starts from
 * newParams, so it carries the sid held in LoginHisDao.store at send time; a login change between
 * two calls changes what the next one sends. Only the list query wraps the caller's listener, in
 * PayWayListHandler. The detail, balance and pay calls hand the raw reply straight to the given
 * listener. Each public sender returns the request id that RequestBuilder assigns.
 */
package unnamed;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付请求
 *
 * <p>请求发往 host.query 给出的 pay 地址，参数带当前 sid 和游戏给的 extra（Info.extra）。
 * 服务：pay.way.list（支付方式列表），pay.way.detail（支付方式详情），
 * pay.upoint.balance（U点余额），pay.upoint.pay（U点支付），pay.card.pay（充值卡支付）。</p>
 */
public final class PayService {

    private static Logger log = Logger.getLogger("PayCtrl");

    private static JSONObject newParams() {
        JSONObject params = new JSONObject();
        params.put("sid", LoginHisDao.store.sid);
        Info info = SdkManager.getInstance().renderer;
        // extra is added only when the game has set an Info with a non-null extra; otherwise the
        // key is absent rather than null.
        if (info != null && info.extra != null) {
            params.put("extra", info.extra);
        }
        return params;
    }

    private static long send(JSONObject params, String service, ResultListener callback) {
        // The pay URL is read from SdkInitializer on each call, not cached here.
        return RequestBuilder.sendRequest(SdkInitializer.getInstance().payUrl, params, service, callback);
    }

    /**
     * 支付方式列表；成功时 data 为 PayWayDetail 的 Vector。type 为空串时取全部。
     */
    public static long queryPayWayByType(String type, ResultListener callback) {
        JSONObject params = newParams();
        params.put("type", type);
        return send(params, "pay.way.list", new PayWayListHandler(callback));
    }

    /**
     * 支付方式详情；成功时 data 为 JSONObject，由 ConvertingHandler 转成 PayWayDetail。
     */
    public static long queryWayDetail(int id, ResultListener callback) {
        JSONObject params = newParams();
        params.put("id", id);
        return send(params, "pay.way.detail", callback);
    }

    /** 应答 {sid, timeout, balance}，由 UPointBalanceCallback 处理 */
    public static long queryUPoint(ResultListener callback) {
        return send(newParams(), "pay.upoint.balance", callback);
    }

    /** 应答 {sid, timeout, orderId}，由 UPointPayCallback 处理 */
    public static long payByUPoint(int amount, ResultListener callback) {
        JSONObject params = newParams();
        params.put("amount", amount);
        return send(params, "pay.upoint.pay", callback);
    }

    /** 应答 {sid, timeout, orderId}，由 CardPayCallback 处理 */
    public static long payByCard(int wayId, String cardNo, String cardPwd, int amount, ResultListener callback) {
        JSONObject params = newParams();
        params.put("wayId", wayId);
        params.put("cardNo", cardNo);
        params.put("cardPwd", cardPwd);
        params.put("amount", amount);
        return send(params, "pay.card.pay", callback);
    }

    /**
     * {id, name, type, maxAmount, amount:{label, values, defaultValue, currency},
     * input:{label, numeric, regex, widths}}；amount 和 input 可以没有。
     */
    public static PayWayDetail parseWayDetail(JSONObject json) {
        PayWayDetail detail = new PayWayDetail();
        // getInt and getString throw JSONException when id, name or type is missing, so one bad
        // entry aborts the whole parse; PayWayListHandler catches this for list replies.
        detail.id = json.getInt("id");
        detail.name = json.getString("name");
        detail.type = json.getString("type");
        // optInt yields 0 when maxAmount is absent.
        detail.maxAmount = json.optInt("maxAmount");
        JSONObject part = json.optJSONObject("amount");
        if (part != null) {
            AmountInput amount = new AmountInput();
            amount.label = part.getString("label");
            amount.values = toVector(part.getJSONArray("values"));
            amount.defaultValue = part.getInt("defaultValue");
            amount.currency = part.getString("currency");
            detail.amount = amount;
        }
        part = json.optJSONObject("input");
        if (part != null) {
            InputConstraint input = new InputConstraint();
            input.label = part.getString("label");
            input.numeric = part.getBoolean("numeric");
            // regex is optional: optString gives an empty string, not null, when it is absent.
            input.regex = part.optString("regex");
            input.widths = toVector(part.getJSONArray("widths"));
            detail.input = input;
        }
        return detail;
    }

    private static Vector toVector(JSONArray array) {
        Vector values = new Vector();
        for (int i = 0; i < array.length(); i++) {
            // Each element must be an integer and comes back boxed, e.g. [10, 30] becomes a Vector
            // of Integer 10 and Integer 30.
            values.addElement(new Integer(array.getInt(i)));
        }
        return values;
    }

    static Logger getLog() {
        return log;
    }
}
