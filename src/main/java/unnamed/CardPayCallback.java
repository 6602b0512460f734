package unnamed;

/**
 * 处理充值卡计费请求
 */
final class CardPayCallback implements Callback {
    private final int channelId;

    private final Callback next;

    CardPayCallback(final Callback next, final int channelId) {
        this.next = next;
        this.channelId = channelId;
    }

    public final void onResult(final SdkEvent event) {
        // Failures pass through unchanged.
        if (!event.success) {
            next.onResult(event);
            return;
        }

        JsonObject jsonData = (JsonObject)event.data;
        try {
            String sessionId = jsonData.getString("sid");
            long timeout = jsonData.getLong("timeout");
            // The session refresh is scheduled before the order is built, so it happens even if a
            // later field is missing.
            SdkInitializer.getInstance().scheduleRefresh(sessionId, timeout);

            PayOrder order = new PayOrder();
            jsonData.getString("orderId");
            event.data = order;
        } catch (JsonException e) {
            // On a missing field the data stays the raw JsonObject, yet the event still reaches
            // next marked successful.
            PayService.getLog().log(0,
                    "method=cardPay`err=" + e.toString());
        }

        next.onResult(event);
    }
}
