/*
 * Handles the host.query reply. If URL parsing fails, it sends networkError to the initializer's
 * listener; otherwise start-up either ends here or continues with si.apply.
 */
package unnamed;

/**
 * host.query 响应回调
 *
 * <p>解析失败时通知错误；SdkCoreHolder 已有数据时直接通知成功，
 * 否则调用 requestSi() 继续请求 si.apply。</p>
 */
final class HostCallback implements ResultListener {

    private SdkInitializer owner;

    HostCallback(SdkInitializer owner) {
        this.owner = owner;
    }

    public final void onResult(SdkEvent event) {
        if (!owner.parseUrls(event)) {
            SdkInitializer.getCallback(owner).onResult(SdkEvent.networkError());
            return;
        }
        // A non-null SDK version reports success at once with null data; only otherwise is
        // si.apply requested.
        if (SdkCoreHolder.getSdkVersion() != null) {
            SdkInitializer.getCallback(owner).onResult(SdkEvent.ok(null));
            return;
        }
        owner.requestSi();
    }
}
