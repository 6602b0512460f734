/*
 * Singleton that runs SDK setup, login tasks and payment confirmation on the MIDlet's display. At
 * most one result callback is held at a time: startTask or requestWithRenderer store it, and
 * closeWith switches back to the game screen, clears the stored state, then delivers the result.
 * initSdk must run first; every entry point except closeWith and deliverResult checks the
 * initialized flag, which only markInitialized sets.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class SdkManager {

    private Logger log = Logger.getLogger("Sdk");

    private boolean initialized;
    /**
     * Created eagerly; getInstance rebuilds it only if this field has been nulled.
     */
    private static SdkManager instance = new SdkManager();

    private ResultListener callback;
    private Display display;
    private SdkEvent pendingResult;

    public boolean forceLogin;

    public ResultListener listener;
    public ResultListener sink;
    public Info renderer;
    public LoadingPanel loadingPanel;
    private RechargeScreen confirmPanel;

    public static boolean debugMode;

    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    private SdkManager() {
        initialized = false;
        callback = null;
        display = null;
        pendingResult = null;
        forceLogin = false;
        listener = null;
        sink = null;
        renderer = null;
        loadingPanel = null;
        confirmPanel = null;
    }

    public final void initSdk(ResultListener callback) {
        // When already set up, the caller gets an ok event at once and nothing is rebuilt.
        if (initialized) {
            callback.onResult(SdkEvent.ok(null));
            return;
        }
        // The display is fetched before init so the panels created later have a display to show
        // on.
        display = Display.getDisplay(AppContext.getInstance().midlet);
        try {
            SdkInitializer.getInstance().init(new ResultForwarder(this, callback));
        } catch (Exception e) {
            // A failure thrown by init is logged and reported to the caller as a network error.
            log.log(0, "method=initSDK`err=" + e.toString());
            callback.onResult(SdkEvent.networkError());
        }
    }

    public final void deliverResult(SdkEvent result) {
        // Forwards only to the callback stored by startTask or requestWithRenderer; does nothing
        // when none is stored.
        if (this.callback != null) {
            this.callback.onResult(result);
        }
    }

    public final void closeWith(SdkEvent result) {
        pendingResult = result;
        SdkManager sdk = this;
        // The game screen is restored before the callback runs.
        display.setCurrent(AppContext.getInstance().currentScreen);
        ResultListener callback = sdk.callback;
        SdkEvent result1 = sdk.pendingResult;
        // Fields are copied out and cleared before the callback is invoked, so a callback that
        // starts a new task keeps its freshly stored state.
        sdk.callback = null;
        sdk.renderer = null;
        sdk.pendingResult = null;
        if (callback != null) {
            callback.onResult(result1);
        }
        Runtime.getRuntime().gc();
    }

    public final void startTask(ResultListener callback, boolean flag, ResultListener lis) {
        if (callback == null) {
            return;
        }
        // Requesting a forced login requires a listener; otherwise the caller gets an
        // invalid-parameter event.
        if (flag && lis == null) {
            callback.onResult(SdkEvent.invalidParam());
            return;
        }
        if (!initialized) {
            callback.onResult(SdkEvent.notInitialized());
            return;
        }
        this.forceLogin = flag;
        this.listener = lis;
        this.callback = callback;
        // The loading panel is created once over the screen current at that moment and reused
        // afterwards.
        if (loadingPanel == null) {
            loadingPanel = new LoadingPanel(display, AppContext.getInstance().currentScreen);
        }
        loadingPanel.show();
    }

    public final void requestWithRenderer(ResultListener callback, Info renderer) {
        if (callback == null) {
            return;
        }
        if (!initialized) {
            callback.onResult(SdkEvent.notInitialized());
            return;
        }
        // Only session state 1 counts as logged in; anything else returns a failure with code 2.
        if (UserSession.current == null || UserSession.current.state != 1) {
            callback.onResult(new SdkEvent(false, "尚未登录，请先登录", 2, null));
            return;
        }
        this.renderer = renderer;
        this.callback = callback;
        if (UserSession.current.state == 1) {
            this.showConfirm();
            return;
        }
        Scheduler.schedule(new ResultHandler(this, callback, renderer));
    }

    public final void showConfirm() {
        // 支付中会话过期（错误码 11）时要打开登录界面，游戏没有经过 startTask 登录时在这里建好。
        if (loadingPanel == null) {
            loadingPanel = new LoadingPanel(display, AppContext.getInstance().currentScreen);
        }
        // The confirm panel is built once and refreshed on later calls.
        if (confirmPanel == null) {
            confirmPanel = new RechargeScreen(display, AppContext.getInstance().currentScreen);
        } else {
            confirmPanel.refresh();
        }
        confirmPanel.show();
    }

    /**
     * The title of the game's recharge menu: the product text of the pending payment, else "充值"
     * (the same title the recharge screen gives itself).
     */
    public final String getTitle() {
        return renderer == null || renderer.label == null ? "充值" : renderer.label;
    }

    public static String getCurrentUserId() {
        // Needs a current session; it is read without a null check.
        return UserSession.current.accountName;
    }

    static void markInitialized(SdkManager sdk) {
        // The only place the initialized flag is set.
        sdk.initialized = true;
    }
}
