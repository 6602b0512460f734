package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * SDK 运行环境
 *
 * <p>游戏在调用 SDK 之前填入：midlet（取 Display 和应用属性）和 currentScreen
 * （SDK 界面关闭后回到的游戏画面）。</p>
 */
public final class AppContext {

    private static AppContext instance = new AppContext();

    public MIDlet midlet;

    public Displayable currentScreen;

    public static AppContext getInstance() {
        return instance;
    }
}
