/*
 * Turns a successful U-point balance reply into an Integer. The reply's sid and timeout schedule a
 * session refresh, then data is replaced by the balance. Failed events are forwarded untouched.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询U点余额
 */
final class UPointBalanceCallback implements ResultListener {
    private final ResultListener next;

    UPointBalanceCallback(final ResultListener next) {
        this.next = next;
    }

    public final void onResult(SdkEvent event) {
        if (!event.success) {
            next.onResult(event);
            return;
        }

        // data must hold a JSONObject on success; anything else throws here, outside the try.
        final JSONObject jsonData = (JSONObject)event.data;
        try {
            String sessionId = jsonData.getString("sid");
            long timeout = jsonData.getLong("timeout");
            SdkInitializer.getInstance().scheduleRefresh(sessionId, timeout);

            // Example: a reply with balance 120 leaves data as Integer 120.
            event.data = new Integer(jsonData.getInt("balance"));
        } catch (JSONException e) {
            // If a field is missing, data stays the JsonObject, success becomes false, and the
            // refresh may already be scheduled.
            PayService.getLog().log(0,
                    "method=queryUPoint`err=" + e.toString());
            event.success = false;
        }

        next.onResult(event);
    }
}
