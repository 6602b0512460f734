/*
 * Shows a fixed form of account recovery instructions with a back command that returns to the
 * previous screen. The form is built in onShow, not in the constructor, so getScreen returns null
 * until onShow has run.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

// 密码找回界面
public final class RecoveryScreen extends BaseScreen implements CommandListener {
    private Form form;
    private Command backCommand;

    public RecoveryScreen(Display display, Displayable formBack) {
        super(display, formBack);
    }

    protected final void onHide() {
    }

    protected final void onShow() {
        // Each onShow builds a new form and command, and commandAction compares against the
        // command from the latest build.
        this.form = new Form("UC帐号密码找回方式");
        this.form.append("1.通过绑定手机找回：\n 移动用户：\n 发送 04 到 1065700000000；\n");
        this.form.append("联通/电信用户：\n 发送 04 到 106900000000；\n\n ");
        this.form.append("2.联系UC客服找回：电话：020-00000000\n");
        this.backCommand = new Command("返回", 0x03, 1);
        this.form.addCommand(this.backCommand);
        this.form.setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            this.goBack();
        }
    }

    public final Displayable getScreen() {
        return this.form;
    }
}
