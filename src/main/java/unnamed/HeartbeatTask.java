/*
 * A TimerTask that calls refreshLogin on its owning SdkInitializer each time its timer fires.
 */
package unnamed;

import java.util.TimerTask;

/**
 * sid 刷新定时任务：到时调用 SdkInitializer.refreshLogin()。
 */
final class HeartbeatTask extends TimerTask {

    private final SdkInitializer owner;

    HeartbeatTask(SdkInitializer owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.refreshLogin();
    }
}
