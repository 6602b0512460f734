/*
 * Base of the SDK screens that share one Display. show runs onShow and then makes the subclass's
 * screen current; goBack runs onHide and returns to previous. close goes back the same way, except
 * when previous is the game screen stored in AppContext: then it hides and ends the SDK with a
 * user-exit event. Dialogs are queued with callSerially so they appear after any screen switch
 * already requested, and both dialog buttons return to the screen that asked before calling the
 * listener.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * SDK 界面的基类
 *
 * <p>display 是 SDK 所用的 Display，previous 是返回时回到的画面；active 为真表示
 * 该界面有请求正在进行（取消进度条时清掉，迟到的应答就被丢弃）。</p>
 */
public abstract class BaseScreen {

    protected Display display;

    protected Displayable previous;

    public boolean active;

    public BaseScreen(Display display, Displayable previous) {
        this.display = display;
        this.previous = previous;
        this.active = false;
    }

    public abstract Displayable getScreen();

    protected abstract void onShow();

    protected abstract void onHide();

    public void show() {
        onShow();
        display.setCurrent(getScreen());
    }

    public final void goBack() {
        onHide();
        display.setCurrent(previous);
    }

    /**
     * 离开该界面：回到上一个 SDK 界面；若上一个是游戏画面，则退出 SDK（用户退出）。
     */
    public final void close() {
        // This is a reference comparison, so it is true only when previous is the very Displayable
        // stored in AppContext.currentScreen.
        if (previous == AppContext.getInstance().currentScreen) {
            onHide();
            SdkManager.getInstance().closeWith(SdkEvent.userExit(null));
            return;
        }
        goBack();
    }

    public final void showError(String title, String msg) {
        request(title, msg, null);
    }

    public final void showError(String title, String msg, DialogListener listener) {
        request(title, msg, listener);
    }

    /**
     * 显示提示框；listener 为 null 时按“确定”回到本界面，否则确定/取消分别调用
     * listener 的 flush()/cancel()。提示框排在已请求的画面切换之后显示，
     * 不会被刚请求的 setCurrent 盖住。
     */
    public final void request(String title, String msg, DialogListener listener) {
        Alert alert = new Alert(title, msg, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        // getScreen() is read now, so the dialog returns to the screen that was current when it
        // was requested, even if the subclass later hands out a different one.
        display.callSerially(new Dialog(display, getScreen(), alert, listener));
    }

    /**
     * 提示框：显示它，并把确定/取消交给 listener。
     */
    private static final class Dialog implements Runnable, CommandListener {

        private final Display display;

        private final Displayable back;

        private final Alert alert;

        private final DialogListener listener;

        private final Command okCommand = new Command("确定", Command.OK, 1);

        private final Command cancelCommand = new Command("取消", Command.CANCEL, 2);

        Dialog(Display display, Displayable back, Alert alert, DialogListener listener) {
            this.display = display;
            this.back = back;
            this.alert = alert;
            this.listener = listener;
            // Without a listener the alert keeps its default dismiss command, and
            // setCurrent(alert, back) returns to back on its own, so commandAction never runs and
            // the null listener is never touched.
            if (listener != null) {
                alert.addCommand(okCommand);
                alert.addCommand(cancelCommand);
                alert.setCommandListener(this);
            }
        }

        public final void run() {
            display.setCurrent(alert, back);
        }

        /**
         * Only the cancel command calls cancel(); any other command, OK included, calls flush().
         */
        public final void commandAction(Command command, Displayable displayable) {
            // back is made current before the listener runs, so a listener that switches screens
            // itself is not overridden afterwards.
            display.setCurrent(back);
            if (command == cancelCommand) {
                listener.cancel();
            } else {
                listener.flush();
            }
        }
    }
}
