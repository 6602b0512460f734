/*
 * Serves the payment-method list, fetching it through PayService with an empty type and reusing
 * the Vector that SaveListCallback stores after a successful reply.
 */
package unnamed;

import java.util.Vector;

/**
 * 请求支付方式列表
 */
public final class CachedListLoader {
    private static Vector cachedList = null;

    public static void requestList(final ResultListener callback) {
        if (cachedList != null) {
            callback.onResult(new SdkEvent(true, "", 0,
                    cachedList));
            return;
        }

        // Calls made before the first reply arrives find no cached list, so each of them starts
        // its own query.
        PayService.queryPayWayByType("",
                new SaveListCallback(callback));
    }

    static void setCachedList(final Vector list) {
        cachedList = list;
    }
}
