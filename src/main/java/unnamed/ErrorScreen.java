/*
 * Shows a login failure message in a form whose only command goes back to the parent screen
 * through the inherited goBack.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * 登录失败界面：显示失败原因，“返回”回到 parent（登录界面）。
 * kind 是失败的登录方式；只有一种（UC账号），标题不因它而变。
 */
public final class ErrorScreen extends BaseScreen implements CommandListener {

    private Form form;

    /**
     * The BACK type lets the device map this command to its own back key.
     */
    private Command backCommand = new Command("返回", Command.BACK, 1);

    public ErrorScreen(Displayable parent, int kind, String msg) {
        super(Display.getDisplay(AppContext.getInstance().midlet), parent);
        form = new Form("登录失败");
        form.append(StringUtil.nonNull(msg));
        form.addCommand(backCommand);
        form.setCommandListener(this);
    }

    public final Displayable getScreen() {
        return form;
    }

    /**
     * The form keeps all of its content itself, so showing or hiding the screen needs no work.
     */
    protected final void onShow() {
    }

    protected final void onHide() {
    }

    /**
     * Only the back command is checked because it is the only command added to the form.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            goBack();
        }
    }
}
