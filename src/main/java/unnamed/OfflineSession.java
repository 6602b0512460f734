package unnamed;

/**
 * An accepted offline task: the player leaves the game. The connection closes and the scene goes
 * to state 127 with the server's text, from where the player returns to the login screen.
 */
public final class OfflineSession {

    private OfflineSession() {
    }

    public static void start() {
        String text = Network.pendingOffline;
        Network.pendingOffline = null;
        MainCanvas.pendingArgument = Utils.isBlank(text) ? "离线任务" : text;
        Network.reset();
        GameController.queueMessage(127);
    }
}
