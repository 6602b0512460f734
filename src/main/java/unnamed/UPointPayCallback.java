package unnamed;

/**
 * 处理UPoint充值
 */
final class UPointPayCallback implements Callback {
    private final Callback next;

    UPointPayCallback(final Callback next) {
        this.next = next;
    }

    public final void onResult(SdkEvent result) {
        // Failures pass through unchanged.
        if (!result.success) {
            next.onResult(result);
            return;
        }

        JsonObject jsonData = (JsonObject)result.data;
        try {
            String sessionId = jsonData.getString("sid");
            long timeout = jsonData.getLong("timeout");
            // The session refresh is scheduled before the order is built.
            SdkInitializer.getInstance().scheduleRefresh(sessionId, timeout);

            PayOrder order = new PayOrder();
            jsonData.getString("orderId");
            result.data = order;
        } catch (JsonException e) {
            // On a missing field data stays the raw JsonObject while the event still goes on as
            // successful.
            PayService.getLog().log(0,
                    "method=uPointPay`err=" + e.toString());
        }

        next.onResult(result);
    }
}
