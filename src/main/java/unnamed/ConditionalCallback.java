/*
 * Gates a follow-up request on a prior result. A success makes target's owner run
 * requestWithRenderer, and a failure is handed to next unchanged.
 */
package unnamed;

/**
 * 按指定条件继续执行
 */
final class ConditionalCallback implements ResultListener {
    private ResultHandler target;;

    private final Info userInfo;

    private final ResultListener next;

    ConditionalCallback(final ResultHandler target, final ResultListener next,
            Info userInfo) {
        this.target = target;
        this.next = next;
        this.userInfo = userInfo;
    }

    public final void onResult(final SdkEvent result) {
        if (result.success) {
            // The successful event is not forwarded; next is passed on to the follow-up request
            // instead.
            target.owner.requestWithRenderer(this.next, this.userInfo);
        } else {
            this.next.onResult(result);
        }
    }

}
