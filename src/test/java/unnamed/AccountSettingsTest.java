package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static unnamed.GameDriver.button;
import static unnamed.GameDriver.closeMessages;
import static unnamed.GameDriver.closePanels;
import static unnamed.GameDriver.confirm;
import static unnamed.GameDriver.menu;
import static unnamed.GameDriver.press;
import static unnamed.GameDriver.tap;
import static unnamed.GameDriver.toMap;
import static unnamed.GameDriver.waitFor;

import com.hz.GameMIDlet;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.MethodSorters;

/**
 * The main menu's jobs with a new role (one game for the class): the login reward (J33), recharge
 * (J36), the account (J37), settings, announcement and support (J38), the generic dialogs (J40),
 * and last the role list and the exit (J39).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@SuppressWarnings("unchecked")
public class AccountSettingsTest {

    @Rule
    public final TestRule closeAfterFailure = GameDriver.closeAfterFailure();

    @BeforeClass
    public static void enter() throws Exception {
        toMap("secret1", "Hero");
    }

    /** J33: the first day's streak takes the 1-day reward (200 铜钱 and 金创药, in the bag at once); the streak drops to 0. */
    @Test(timeout = 60000)
    public void j33LoginReward() throws Exception {
        int copper = GameController.player.getAttribute(10);
        int potions = Steps.count(2001);
        menu("登陆奖励");
        waitFor(() -> UiScreen.findPanel(79) != null);
        UiScreen panel = UiScreen.findPanel(79);
        assertEquals("1", ((TextBox) panel.getElementByKey(7901)).getText());
        Component first = (Component) panel.getPanelAt(7902).getChild(0);
        tap(first);
        tap(first.findChild(7912));
        confirm(true);
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertTrue(closeMessages().startsWith("扣除1天连续天数\n获得："));
        assertEquals("0", ((TextBox) panel.getElementByKey(7901)).getText());

        assertEquals(copper + 200, GameController.player.getAttribute(10));
        assertEquals(potions + 2, Steps.count(2001));

        // Used up: the same tier asks for one more day, before any request.
        tap(first.findChild(7912));
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertEquals("再登陆1天才能领取该奖励", closeMessages());
        closePanels();
    }

    /** J36: 充值 through the SDK: the card form of the pay way 充值卡; the billing answers unpaid. */
    @Test(timeout = 60000)
    public void j36Recharge() throws Exception {
        int gold = GameController.player.getAttribute(8);
        menu("充值");
        waitFor(() -> GameMIDlet.display.getCurrent() instanceof List && ((List) GameMIDlet.display.getCurrent()).size() == 2);
        List ways = (List) GameMIDlet.display.getCurrent();
        assertEquals("充值卡", ways.getString(1));
        ways.setSelectedIndex(1, true);
        press("确定");
        waitFor(() -> "充值卡".equals(GameMIDlet.display.getCurrent().getTitle()));
        Form card = (Form) GameMIDlet.display.getCurrent();
        // The form takes input: the card number has the focus, the down key moves it to 卡密.
        Field focus = Form.class.getDeclaredField("focusItemIndex");
        focus.setAccessible(true);
        assertEquals(0, focus.getInt(card));
        GameDriver.display().keyPressed(MainCanvas.instance.getKeyCode(Canvas.DOWN));
        waitFor(() -> focus.getInt(card) == 1);

        // No card number: the SDK's own answer, the form stays.
        press("支付");
        assertEquals("请输入卡号和卡密", alert());
        press("OK");
        waitFor(() -> GameMIDlet.display.getCurrent() == card);

        ((TextField) card.get(0)).setString("1234567890");
        ((TextField) card.get(1)).setString("987654");
        press("支付");
        assertEquals("充值卡支付未完成，订单未支付", alert());
        press("确定");
        // Back on the pay ways; 返回 leaves the SDK.
        waitFor(() -> GameMIDlet.display.getCurrent() instanceof List);
        press("返回");
        waitFor(() -> GameMIDlet.display.getCurrent() == MainCanvas.instance);
        assertEquals(gold, GameController.player.getAttribute(8));
    }

    /**
     * VIP is bought as 充值 is: 开通VIP on the map opens the SDK's pay ways (the billing answers
     * unpaid); a VIP card the test puts in slot 15 offers 激活VIP, the same payment, and VIP特权, what
     * VIP gives; a VIP (set by the test, as a payment would) has VIP on the map instead, which tells it.
     */
    @Test(timeout = 60000)
    public void j36bVip() throws Exception {
        Unit player = GameController.player;
        waitFor(() -> AutoRoute.ui.getElementByKey(21039).isVisible());
        tap(AutoRoute.ui.getElementByKey(21039));
        payWaysThenBack();

        Equipment card = new Equipment();
        card.itemName = "VIP卡";
        player.skills.setAt(card, (short) 15);
        Steps.hud(1521);
        Steps.key(2615);
        Steps.text("VIP特权");
        assertEquals("背包三、背包四可以使用\n背包里的物品可以直接卖出\n可以购买VIP物品", Steps.message());
        closePanels();
        Steps.hud(1521);
        Steps.key(2615);
        Steps.text("激活VIP");
        payWaysThenBack();
        assertTrue(!player.isReady());
        closePanels();

        player.readiness = 1;
        UiScreen.openSettings();
        waitFor(() -> AutoRoute.ui.getElementByKey(21038).isVisible() && !AutoRoute.ui.getElementByKey(21039).isVisible());
        tap(AutoRoute.ui.getElementByKey(21038));
        assertEquals("背包三、背包四可以使用\n背包里的物品可以直接卖出\n可以购买VIP物品", Steps.message());
        Steps.hud(1521);
        Steps.key(2615);
        assertTrue(button(UiScreen.peekPanel(), "VIP续期") != null);
        closePanels();
        player.readiness = 0;
        player.skills.removeAt((short) 15);
        UiScreen.openSettings();
    }

    /** The SDK's pay ways (充值卡 among them), then 返回 back to the game. */
    private static void payWaysThenBack() throws Exception {
        waitFor(() -> GameMIDlet.display.getCurrent() instanceof List && ((List) GameMIDlet.display.getCurrent()).size() == 2);
        assertEquals("充值卡", ((List) GameMIDlet.display.getCurrent()).getString(1));
        press("返回");
        waitFor(() -> GameMIDlet.display.getCurrent() == MainCanvas.instance);
    }

    /**
     * J37: a guest who has a role (from earlier play) upgrades on the map: 修改游客 opens 修改账号信息
     * (form 43), which refuses the guest's own name; a password the SDK refuses leaves a guest; a new
     * name and password become an SDK account and the game's, which keeps the guest's role. Then
     * Hero's account logs in again.
     */
    @Test(timeout = 90000)
    public void j37GuestUpgrade() throws Exception {
        guestRole("Drifter");
        menu("角色列表");
        waitFor(() -> MainCanvas.sceneState == 7 && UiScreen.findPanel(13) != null);
        backToTitle();
        tap(UiScreen.findPanel(99).getElementByKey(1101));
        GameDriver.submit(1, "", "");
        waitFor(() -> UiScreen.findPanel(13) != null && MainCanvas.getUnit(0) != null);
        tap(button(UiScreen.findPanel(13), "进入游戏"));
        waitFor(() -> MainCanvas.sceneState == 60 && GameController.canAct());
        assertEquals("Drifter", GameController.player.getName());

        menu("修改游客");
        GameInputForm form = GameDriver.form(43);
        assertEquals(GameController.loginUser, ((TextField) form.get(0)).getString());
        GameDriver.display().commandAction(form.okCommand, form);
        assertEquals("游客账号输入不符合规则", alert());
        GameDriver.display().commandAction(Alert.DISMISS_COMMAND, GameMIDlet.display.getCurrent());
        // The sign-in service refuses a short password: its message, and the player stays a guest.
        GameDriver.submit(43, "Wanderer", "");
        GameDriver.dismiss("密码须为6位以上字母或数字");
        assertTrue(GameController.showAccountMenu(false, false));
        menu("修改游客");
        GameDriver.submit(43, "Wanderer", "pass123");
        waitFor(() -> MainCanvas.sceneState == 7 && UiScreen.findPanel(13) != null && MainCanvas.getUnit(0) != null);
        assertEquals("Wanderer", GameController.loginAccount);
        assertEquals("Drifter", MainCanvas.getUnit(0).getName());
        assertTrue(!GameController.showAccountMenu(false, false));

        backToTitle();
        tap(UiScreen.findPanel(99).getElementByKey(1101));
        GameDriver.submit(1, "100001", "secret1");
        waitFor(() -> UiScreen.findPanel(13) != null && MainCanvas.getUnit(0) != null
                && "Hero".equals(MainCanvas.getUnit(0).getName()));
        tap(button(UiScreen.findPanel(13), "进入游戏"));
        waitFor(() -> MainCanvas.sceneState == 60 && GameController.canAct());
    }

    private static void backToTitle() throws Exception {
        GameDriver.display().keyPressed(-7);
        GameDriver.display().keyReleased(-7);
        waitFor(() -> MainCanvas.sceneState == 5 && UiScreen.findPanel(99) != null);
    }

    /** The stand-in keeps a guest account for the handset with a role in it. */
    private static void guestRole(String name) throws Exception {
        Object world = GameDriver.serverWorld();
        Class<?> type = Class.forName("stubs.game.Account");
        Constructor<?> create = type.getDeclaredConstructor(String.class, String.class);
        create.setAccessible(true);
        Object account = create.newInstance(GameController.loginUser, "");
        Field accounts = world.getClass().getDeclaredField("accounts");
        accounts.setAccessible(true);
        ((Map<String, Object>) accounts.get(world)).put(GameController.loginUser, account);
        Method role = world.getClass().getDeclaredMethod("createRole", type, String.class, int.class, int.class);
        role.setAccessible(true);
        role.invoke(world, account, name, 1, 0);
    }

    private static String alert() throws Exception {
        waitFor(() -> GameMIDlet.display.getCurrent() instanceof Alert);
        return ((Alert) GameMIDlet.display.getCurrent()).getString();
    }

    /**
     * J37: 修改角色 (form 42, the name filled in) renames the role on the server: a taken name and
     * one of seven Chinese characters are refused with the server's message; a new name becomes the
     * player's and the role list's. It is named Hero again for the later tests.
     */
    @Test(timeout = 90000)
    public void j37RenameRole() throws Exception {
        menu("修改角色");
        assertEquals("Hero", ((TextField) GameDriver.form(42).get(0)).getString());
        GameDriver.submit(42, "Drifter");
        GameDriver.dismiss("角色名<Drifter>已被使用");
        menu("修改角色");
        GameDriver.submit(42, "一二三四五六七");
        GameDriver.dismiss("角色名须为2~12个字符,中文不超过6个");
        menu("修改角色");
        GameDriver.submit(42, "英雄");
        GameDriver.dismiss("角色名已改为英雄");
        assertEquals("英雄", GameController.player.getName());

        menu("角色列表");
        waitFor(() -> MainCanvas.sceneState == 7 && UiScreen.findPanel(13) != null && MainCanvas.getUnit(0) != null);
        assertEquals("英雄", MainCanvas.getUnit(0).getName());
        tap(button(UiScreen.findPanel(13), "进入游戏"));
        waitFor(() -> MainCanvas.sceneState == 60 && GameController.canAct());
        menu("修改角色");
        GameDriver.submit(42, "Hero");
        GameDriver.dismiss("角色名已改为Hero");
    }

    /**
     * J37: 更改密码 (form 49, the account and its password filled in): a wrong password is refused by
     * the server; after the change the old password no longer logs in, the new one does.
     */
    @Test(timeout = 90000)
    public void j37zChangePassword() throws Exception {
        menu("更改密码");
        GameInputForm form = GameDriver.form(49);
        assertEquals("100001", ((TextField) form.get(0)).getString());
        assertEquals("secret1", ((TextField) form.get(1)).getString());
        GameDriver.submit(49, "100001", "secret9", "secret2");
        GameDriver.dismiss("账号或原密码错误");
        menu("更改密码");
        GameDriver.submit(49, "100001", "secret1", "secret2");
        GameDriver.dismiss("密码已修改，请用新密码登录");

        menu("角色列表");
        waitFor(() -> MainCanvas.sceneState == 7 && UiScreen.findPanel(13) != null);
        backToTitle();
        tap(UiScreen.findPanel(99).getElementByKey(1101));
        GameDriver.submit(1, "100001", "secret1");
        GameDriver.dismiss("密码错误，请重新输入");
        tap(UiScreen.findPanel(99).getElementByKey(1101));
        GameDriver.submit(1, "100001", "secret2");
        waitFor(() -> UiScreen.findPanel(13) != null && MainCanvas.getUnit(0) != null);
        tap(button(UiScreen.findPanel(13), "进入游戏"));
        waitFor(() -> MainCanvas.sceneState == 60 && GameController.canAct());
    }

    /**
     * J38: the support desk (mail system, 联系客服) numbers a question and answers by mail; the
     * settings page keeps the chosen option of a group.
     */
    @Test(timeout = 60000)
    public void j38SupportAndSettings() throws Exception {
        tap(AutoRoute.ui.getElementByKey(1511));
        waitFor(() -> UiScreen.findPanel(44) != null);
        tap(button(UiScreen.findPanel(44), "联系客服"));
        GameInputForm form = GameDriver.form(10, "背包打不开");
        ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true);
        press("确定");
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertEquals("您的建议反馈已提交，编号1，客服将以邮件回复。", closeMessages());
        closePanels();
        // The answer: a new mail of the 客服/系统 box; read, it names its sender and is new no more.
        tap(AutoRoute.ui.getElementByKey(1511));
        waitFor(() -> UiScreen.findPanel(44) != null);
        tap(button(UiScreen.findPanel(44), "客服/系统邮件"));
        waitFor(() -> UiScreen.findPanel(45) != null);
        Component row = (Component) UiScreen.findPanel(45).getPanelAt(4502).getChild(0);
        assertEquals("回复：建议（第1号）", GameDriver.text(row.findChild(4506)));
        assertEquals("(新)", GameDriver.text(row.findChild(4507)));
        tap(row);
        waitFor(() -> UiScreen.findPanel(47) != null);
        assertEquals("发件人:客服", GameDriver.text(UiScreen.findPanel(47).getElementByKey(4710)));
        GameDriver.display().keyPressed(-7);
        GameDriver.display().keyReleased(-7);
        waitFor(() -> UiScreen.findPanel(47) == null);
        assertEquals("[已读]", GameDriver.text(row.findChild(4507)));
        closePanels();

        // An empty question: the form stays open (the game's answer), nothing is sent.
        tap(AutoRoute.ui.getElementByKey(1511));
        waitFor(() -> UiScreen.findPanel(44) != null);
        tap(button(UiScreen.findPanel(44), "联系客服"));
        GameDriver.form(10, "");
        press("确定");
        Thread.sleep(500);
        assertTrue(GameMIDlet.display.getCurrent() == GameInputForm.current && GameInputForm.current.formType == 10);
        press("返回");
        waitFor(() -> GameMIDlet.display.getCurrent() == MainCanvas.instance);
        closePanels();

        menu("游戏设置");
        waitFor(() -> UiScreen.findPanel(71) != null);
        UiScreen settings = UiScreen.findPanel(71);
        // 对方申请入队: 自动拒绝 (bit 2) replaces 自动接受 (bit 1) of its group.
        tap(settings.getElementByKey(22022));
        assertEquals(2, settings.getStateData().mode & 6);
        tap(settings.getElementByKey(22023));
        assertEquals(4, settings.getStateData().mode & 6);
        closePanels();
        // Kept: the page opens again with the choice, and the record store has it.
        menu("游戏设置");
        waitFor(() -> UiScreen.findPanel(71) != null);
        assertEquals(4, UiScreen.findPanel(71).getStateData().mode & 6);
        assertEquals(4, PersistentState.getTurnCount() & 6);
        closePanels();
    }

    /**
     * J39: 角色列表 goes back to the role list (the role has reached level 10 on the server in the
     * meantime); entering again brings the new level, the settings chosen before (J38), and with it
     * 游戏公告 (J38) in the menu.
     */
    @Test(timeout = 60000)
    public void j39RoleListThenAnnouncement() throws Exception {
        GameDriver.setServerAttr("Hero", 106, 10);
        GameDriver.enterAgain();
        assertEquals(10, GameController.player.getAttribute(106));
        menu("游戏设置");
        waitFor(() -> UiScreen.findPanel(71) != null);
        assertEquals(4, UiScreen.findPanel(71).getStateData().mode & 6);
        closePanels();

        menu("游戏公告");
        waitFor(() -> UiScreen.findPanel(2) != null);
        String notice = closeMessages();
        assertTrue(notice, notice.matches("本服于.*开放，当前在线\\d+人，客服已收到1条反馈。"));
    }

    /** J39: 离开游戏 ends the MIDlet. */
    @Test(timeout = 60000)
    public void j39zExit() throws Exception {
        menu("离开游戏");
        waitFor(() -> MainCanvas.sceneState == 99);
    }
}
