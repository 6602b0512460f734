package unnamed;

import java.util.Vector;

/**
 * 成功保存支付方式列表
 */
final class SaveListCallback implements Callback {
    private final Callback next;

    SaveListCallback(final Callback next) {
        this.next = next;
    }

    public final void onResult(SdkEvent event) {
        // Only successful results are cached, and their data must be a Vector. Every event is
        // still forwarded.
        if (event.success) {
            CachedListLoader.setCachedList((Vector)event.data);
        }
        next.onResult(event);
    }
}
