/*
 * Post-processes a U-point payment reply the same way as the card payment callback. On success the
 * sid and timeout schedule a session refresh, and data becomes a PayOrder holding orderId.
 * Failures pass through unchanged.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理UPoint充值
 */
final class UPointPayCallback implements ResultListener {
    private final ResultListener next;

    UPointPayCallback(final ResultListener next) {
        this.next = next;
    }

    public final void onResult(SdkEvent result) {
        if (!result.success) {
            next.onResult(result);
            return;
        }

        JSONObject jsonData = (JSONObject)result.data;
        try {
            String sessionId = jsonData.getString("sid");
            long timeout = jsonData.getLong("timeout");
            SdkInitializer.getInstance().scheduleRefresh(sessionId, timeout);

            PayOrder order = new PayOrder();
            order.orderId = jsonData.getString("orderId");
            result.data = order;
        } catch (JSONException e) {
            PayService.getLog().log(0,
                    "method=uPointPay`err=" + e.toString());
        }

        next.onResult(result);
    }
}
