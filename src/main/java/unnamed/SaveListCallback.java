/*
 * Caches the payment-method list carried by a successful event into CachedListLoader, then
 * forwards every event, success or failure, to the next listener.
 */
package unnamed;

import java.util.Vector;

/**
 * 成功保存支付方式列表
 */
final class SaveListCallback implements ResultListener {
    private final ResultListener next;

    SaveListCallback(final ResultListener next) {
        this.next = next;
    }

    public final void onResult(SdkEvent event) {
        if (event.success) {
            // data must be a Vector here, or the cast throws before next is called.
            CachedListLoader.setCachedList((Vector)event.data);
        }
        next.onResult(event);
    }
}
