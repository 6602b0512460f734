/*
 * Post-processes a card payment reply before passing it on. Failures go straight to the next
 * listener. On success, the reply's sid and timeout schedule a session refresh, and the event data
 * is swapped for a PayOrder carrying orderId.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理充值卡计费请求
 */
final class CardPayCallback implements ResultListener {
    private final int channelId;

    private final ResultListener next;

    CardPayCallback(final ResultListener next, final int channelId) {
        this.next = next;
        this.channelId = channelId;
    }

    public final void onResult(final SdkEvent event) {
        if (!event.success) {
            next.onResult(event);
            return;
        }

        // A successful event is expected to carry a JSONObject in data; anything else makes this
        // cast throw before the try.
        JSONObject jsonData = (JSONObject)event.data;
        try {
            String sessionId = jsonData.getString("sid");
            long timeout = jsonData.getLong("timeout");
            SdkInitializer.getInstance().scheduleRefresh(sessionId, timeout);

            PayOrder order = new PayOrder();
            order.orderId = jsonData.getString("orderId");
            event.data = order;
        } catch (JSONException e) {
            // A missing key is only logged: the event still goes on marked successful, with data
            // left as the JSONObject.
            PayService.getLog().log(0,
                    "method=cardPay`err=" + e.toString());
        }

        next.onResult(event);
    }
}
