/*
 * Wraps a listener: on success event.data must be a PayWayDetail and is stored; failed events are
 * forwarded without storing.
 */
package unnamed;

/**
 * 取到的支付方式详情存入 PayWayDetailDao 后再交给下一个回调。
 */
final class PayWayDetailSaver implements ResultListener {

    private final ResultListener next;

    PayWayDetailSaver(ResultListener next) {
        this.next = next;
    }

    public final void onResult(SdkEvent event) {
        if (event.success) {
            PayWayDetailDao.update((PayWayDetail) event.data);
        }
        next.onResult(event);
    }
}
