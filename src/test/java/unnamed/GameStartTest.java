package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static unnamed.GameDriver.button;
import static unnamed.GameDriver.dismiss;
import static unnamed.GameDriver.display;
import static unnamed.GameDriver.start;
import static unnamed.GameDriver.submit;
import static unnamed.GameDriver.tap;
import static unnamed.GameDriver.toTitle;
import static unnamed.GameDriver.waitFor;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import com.hz.GameMIDlet;

/**
 * The start as a player goes through it (J1-J5), in MicroEmulator's headless mode against the
 * stand-ins: logos, title, server list (a 新服 server, whose form 40 the login asks), refused logins, 自动登录, a guest login, the register form,
 * a new role named in its form, the role list, then the map with its HUD.
 */
public class GameStartTest {

    @Test(timeout = 120000)
    public void newPlayerRegistersCreatesARoleAndReachesTheMap() throws Exception {
        start();
        // Logo 0 waits for a tap (taken once it has been shown 2 s); loading ends on the title.
        toTitle();
        assertEquals(5, MainCanvas.sceneState);

        // The server list, and back with the chosen server: the second, marked 新服.
        tap(UiScreen.findPanel(99).getElementByKey(1105));
        waitFor(() -> MainCanvas.sceneState == 6 && UiScreen.findPanel(12) != null);
        Component newServer = (Component) UiScreen.findPanel(12).getPanelAt(1202).getChild(1);
        assertEquals("新服", GameDriver.text(newServer.findChild(1206)));
        tap(newServer);
        waitFor(() -> MainCanvas.sceneState == 5 && UiScreen.findPanel(99) != null);
        assertTrue(ServerZone.getSelected().hot);

        // An account the sign-in service refuses, from the form and from the login button: its
        // message each time, and the player goes on.
        tap(UiScreen.findPanel(99).getElementByKey(1101));
        submit(1, "100001", "wrong12");
        dismiss("账号或密码错误");
        tap(button(UiScreen.findPanel(99), "登录"));
        dismiss("账号或密码错误");
        // 自动登录 keeps the password for the next start.
        tap(UiScreen.findPanel(99).getElementByKey(1102));
        assertTrue(GameController.autoConnect);

        // No account: a guest, who must register before creating a role.
        tap(UiScreen.findPanel(99).getElementByKey(1101));
        submit(1, "", "");
        // The new server asks its text (form 40) after the login: an empty one keeps the form, the
        // stand-in takes the text and the mark is gone (the logins that follow ask nothing).
        submit(40, "");
        Thread.sleep(500);
        assertSame(GameInputForm.current, GameMIDlet.display.getCurrent());
        submit(40, "王五");
        dismiss("已提交申请：王五");
        assertTrue(!ServerZone.getSelected().hot);
        waitFor(() -> MainCanvas.sceneState == 7 && UiScreen.findPanel(4) != null);
        tap(UiScreen.findPanel(4).getElementByKey(402));
        // An empty password keeps the register form open with its message.
        submit(2, "");
        waitFor(() -> GameMIDlet.display.getCurrent() instanceof Alert);
        assertEquals("输入内容不能为空", ((Alert) GameMIDlet.display.getCurrent()).getString());
        display().commandAction(Alert.DISMISS_COMMAND, GameMIDlet.display.getCurrent());
        submit(2, "secret1");
        waitFor(() -> UiScreen.findPanel(10) != null && GameInputForm.current == null);
        // The game server's session is the registered account's now, kept with its password.
        assertEquals("100001", GameController.loginAccount);
        GameController.loginAccount = GameController.loginPassword = "";
        PersistentState.loadState();
        assertEquals("100001", GameController.loginAccount);
        assertEquals("secret1", GameController.loginPassword);

        // A name the form refuses keeps the form open with its message; a good one is taken.
        tap(UiScreen.findPanel(10).getElementByKey(1008));
        submit(3, "a/b");
        waitFor(() -> GameMIDlet.display.getCurrent() instanceof Alert);
        assertEquals("不能输入非法字符", ((Alert) GameMIDlet.display.getCurrent()).getString());
        display().commandAction(Alert.DISMISS_COMMAND, GameMIDlet.display.getCurrent());
        submit(3, "Hero");
        waitFor(() -> GameInputForm.current == null);
        tap(button(UiScreen.findPanel(10), "创建角色"));
        waitFor(() -> UiScreen.findPanel(10) == null && MainCanvas.getUnit(0) != null && UiScreen.findPanel(13) != null);
        assertEquals("Hero", MainCanvas.getUnit(0).getName());

        // 删除角色 marks the role for deletion on the server: its time left, and 恢复删除 takes the mark off.
        UiScreen roles = UiScreen.findPanel(13);
        tap(roles.getElementByKey(1303));
        waitFor(() -> "恢复删除".equals(GameDriver.text(roles.getElementByKey(1303))));
        assertTrue(GameDriver.text(roles.getElementByKey(1304)).contains("状态:临时删除剩余7天"));
        tap(roles.getElementByKey(1303));
        waitFor(() -> "删除角色".equals(GameDriver.text(roles.getElementByKey(1303))));
        assertTrue(!GameDriver.text(roles.getElementByKey(1304)).contains("临时删除"));

        // A second role in the empty slot, played; back on the list it stands first. 删除角色 of the
        // other role (second slot) marks that one, and the list keeps showing it.
        tap(roles.getPanelAt(1301).getChild(1));
        waitFor(() -> UiScreen.findPanel(10) != null);
        tap(UiScreen.findPanel(10).getElementByKey(1008));
        submit(3, "Sage");
        waitFor(() -> GameInputForm.current == null);
        tap(button(UiScreen.findPanel(10), "创建角色"));
        waitFor(() -> UiScreen.findPanel(10) == null && MainCanvas.getUnit(1) != null && UiScreen.findPanel(13) != null);
        tap(UiScreen.findPanel(13).getPanelAt(1301).getChild(1));
        tap(button(UiScreen.findPanel(13), "进入游戏"));
        waitFor(() -> MainCanvas.sceneState == 60 && GameController.canAct() && AutoRoute.ui != null);
        assertEquals("Sage", GameController.player.getName());
        GameDriver.menu("角色列表");
        waitFor(() -> MainCanvas.sceneState == 7 && UiScreen.findPanel(13) != null && MainCanvas.getUnit(1) != null);
        assertEquals("Sage", MainCanvas.getUnit(0).getName());
        UiScreen list = UiScreen.findPanel(13);
        tap(list.getPanelAt(1301).getChild(1));
        tap(list.getElementByKey(1303));
        waitFor(() -> "恢复删除".equals(GameDriver.text(list.getElementByKey(1303))));
        assertEquals("Hero", MainCanvas.getUnit(list.getPanelAt(1301).selectedIndex).getName());
        assertTrue(MainCanvas.getUnit(1).hasStatus(4) && !MainCanvas.getUnit(0).hasStatus(4));
        tap(list.getElementByKey(1303));
        waitFor(() -> "删除角色".equals(GameDriver.text(list.getElementByKey(1303))));
        assertTrue(!MainCanvas.getUnit(1).hasStatus(4));

        tap(button(UiScreen.findPanel(13), "进入游戏"));
        waitFor(() -> MainCanvas.sceneState == 60 && GameController.canAct() && AutoRoute.ui != null);
        Unit player = GameController.player;
        assertEquals("Hero", player.getName());
        assertNotNull(GameController.mapData);
        assertSame(player, GameController.findPlayer(player.getId()));
        assertNotNull(player.getLayer());
        assertTrue(player.getAttribute(2) > 0);
        assertNotNull(AutoRoute.ui);
        assertSame(MainCanvas.instance, GameMIDlet.display.getCurrent());
    }
}
