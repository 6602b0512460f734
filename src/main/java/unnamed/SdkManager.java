package unnamed;

import javax.microedition.lcdui.Display;

public final class SdkManager {

    private Logger log = Logger.create("Sdk");

    private boolean initialized;
    private static SdkManager instance = new SdkManager();

    private Callback2 callback;
    private Display display;
    private NetworkResponse pendingResult;

    public boolean forceLogin;

    public Listener listener;
    public Record sink;
    public Renderer2 renderer;
    public LoadingPanel loadingPanel;
    private ConfirmPanel confirmPanel;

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

    public final void initSdk(Callback2 callback) {
        if (initialized) {
            callback.onResult(NetworkResponse.ok(null));
            return;
        }
        display = Display.getDisplay(AppContext.getInstance().midlet);
        try {
            Worker.getInstance().init(new InitTask(this, callback));
        } catch (Exception e) {
            log.log(0, "method=initSDK`err=" + e.toString());
            callback.onResult(NetworkResponse.networkError());
        }
    }

    public final void deliverResult(NetworkResponse result) {
        if (this.callback != null) {
            this.callback.onResult(result);
        }
    }

    public final void closeWith(NetworkResponse result) {
        pendingResult = result;
        SdkManager sdk = this;
        display.setCurrent(AppContext.getInstance().currentScreen);
        Callback2 callback = sdk.callback;
        NetworkResponse result1 = sdk.pendingResult;
        sdk.callback = null;
        sdk.renderer = null;
        sdk.pendingResult = null;
        if (callback != null) {
            callback.onResult(result1);
        }
        Runtime.getRuntime().gc();
    }

    public final void startTask(Callback2 callback, boolean flag, Listener lis) {
        if (callback == null || flag && lis == null) {
            callback.onResult(NetworkResponse.invalidParam());
            return;
        }
        if (!initialized) {
            callback.onResult(NetworkResponse.notInitialized());
            return;
        }
        this.forceLogin = flag;
        this.listener = lis;
        this.callback = callback;
        if (loadingPanel == null) {
            loadingPanel = new LoadingPanel(display, AppContext.getInstance().currentScreen);
        }
        loadingPanel.show();
    }

    public final void requestWithRenderer(Callback2 callback, Renderer2 renderer) {
        if (callback == null) {
            return;
        }
        if (!initialized) {
            callback.onResult(NetworkResponse.notInitialized());
            return;
        }
        if (UserSession.current == null || UserSession.current.state != 1) {
            callback.onResult(new NetworkResponse(false, "尚未登录，请先登录", 2, null));
            return;
        }
        this.renderer = renderer;
        this.callback = callback;
        if (UserSession.current.state == 1) {
            this.showConfirm();
            return;
        }
        Scheduler.schedule(new LoginTask(this, callback, renderer));
    }

    public final void showConfirm() {
        if (confirmPanel == null) {
            confirmPanel = new ConfirmPanel(display, AppContext.getInstance().currentScreen);
        } else {
            confirmPanel.refresh();
        }
        confirmPanel.show();
    }

    public static String getCurrentUserId() {
        return UserSession.current.accountName;
    }

    static void markInitialized(SdkManager sdk) {
        sdk.initialized = true;
    }
}
