/*
 * Shows the pay ways as an implicit list and turns the user's pick into payConfig before opening
 * PayScreen. The inherited active flag guards the list request: onShow starts a load only when no
 * list is held and none is in flight. refresh clears both, so the next show fetches again.
 * selectType both fills the list rows from types and picks the entry, so it is the step that puts
 * loaded data on screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

/**
 * 充值界面：支付方式列表
 *
 * <p>SdkManager.showConfirm 打开它。标题和滚动说明取自游戏给的 Info（label、description）。
 * 第一次显示时取支付方式列表（CachedListLoader，结果由 TitleListLoader 处理）；
 * 选中一种方式进入 PayScreen。“返回”退出 SDK。</p>
 */
public final class RechargeScreen extends BaseScreen implements CommandListener {

    /** 支付方式（PayWayDetail），取到之前为 null */
    public Vector types = null;

    /** 选中的支付方式 */
    public PayWayDetail payConfig = null;

    private List list;

    private Command okCommand = new Command("确定", Command.OK, 1);

    private Command backCommand = new Command("返回", Command.BACK, 2);

    public RechargeScreen(Display display, Displayable previous) {
        super(display, previous);
        list = new List("充值", List.IMPLICIT);
        list.addCommand(okCommand);
        list.addCommand(backCommand);
        list.setCommandListener(this);
    }

    public final Displayable getScreen() {
        return list;
    }

    protected final void onShow() {
        // Title and ticker are reapplied on every show, so Info changes made while the screen was
        // hidden appear next time.
        reloadInfo(this);
        if (types == null && !active) {
            active = true;
            list.setTitle("正在获取充值方式...");
            CachedListLoader.requestList(new TitleListLoader(this));
        }
    }

    protected final void onHide() {
    }

    /**
     * 再次打开时（新的一次充值）：重新取列表，选择不变。
     */
    public final void refresh() {
        types = null;
        active = false;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            close();
            return;
        }
        // SELECT_COMMAND arrives when a row is activated in the IMPLICIT list; nothing happens
        // until types holds at least one way.
        if ((command == okCommand || command == List.SELECT_COMMAND) && types != null && types.size() > 0) {
            selectType(list.getSelectedIndex());
            new PayScreen(display, list, this).show();
        }
    }

    /**
     * 按位置选中一种方式，并用当前列表重建界面；位置超出列表时选第一项。
     */
    public final void selectType(int index) {
        // Rows are rebuilt from types on every call, so the list always matches the current
        // Vector.
        list.deleteAll();
        for (int i = 0; i < types.size(); i++) {
            list.append(((PayWayDetail) types.elementAt(i)).name, null);
        }
        if (types.size() == 0) {
            payConfig = null;
            return;
        }
        if (index < 0 || index >= types.size()) {
            // Example: index 5 with three ways, or -1 when no row is selected, falls back to row
            // 0.
            index = 0;
        }
        list.setSelectedIndex(index, true);
        payConfig = (PayWayDetail) types.elementAt(index);
    }

    static boolean isBusy(RechargeScreen s) {
        return s.active;
    }

    static void clearBusy(RechargeScreen s) {
        s.active = false;
    }

    static void reloadInfo(RechargeScreen s) {
        Info info = SdkManager.getInstance().renderer;
        // Without an Info or a label the title falls back to 充值, and the ticker is removed when
        // there is no description.
        s.list.setTitle(info == null || info.label == null ? "充值" : info.label);
        s.list.setTicker(info == null || info.description == null ? null : new Ticker(info.description));
    }

    static PayWayDetail getSelectedType(RechargeScreen s) {
        return s.payConfig;
    }
}
