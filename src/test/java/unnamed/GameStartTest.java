package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.hz.GameMIDlet;

import stubs.game.GameStandIn;
import stubs.sdk.SdkStandIn;

/**
 * The start as a player goes through it, in MicroEmulator's headless mode against the stand-ins:
 * logos, title, server list, a guest login, the register form, a new role named in its form,
 * the role list, then the map with its HUD.
 */
public class GameStartTest {

    @Test(timeout = 120000)
    public void newPlayerRegistersCreatesARoleAndReachesTheMap() throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("stubs.game.photoPort", "-1");
        GameStandIn server = new GameStandIn(0);
        server.verbose = false;
        server.start();
        int sdkPort;
        try (ServerSocket probe = new ServerSocket(0)) {
            sdkPort = probe.getLocalPort();
        }
        SdkStandIn.main(new String[] {String.valueOf(sdkPort)});
        String jad = new String(Files.readAllBytes(Paths.get("game.jad")), StandardCharsets.UTF_8)
                .replace("7070", String.valueOf(server.getPort())).replace("8780", String.valueOf(sdkPort));
        File jadFile = File.createTempFile("game", ".jad");
        jadFile.deleteOnExit();
        Files.write(jadFile.toPath(), jad.getBytes(StandardCharsets.UTF_8));
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--device",
                "device/360x640.xml", "com.hz.GameMIDlet", "--propertiesjad", jadFile.getAbsolutePath()});

        // Logo 0 waits for a tap (taken once it has been shown 2 s); loading ends on the title.
        waitFor(() -> MainCanvas.sceneState == 1 && display().getCurrent() == MainCanvas.instance);
        while (MainCanvas.sceneState == 1) {
            tapAt(180, 320);
        }
        waitFor(() -> UiScreen.findPanel(99) != null);
        assertEquals(5, MainCanvas.sceneState);

        // The server list, and back with the chosen server.
        tap(UiScreen.findPanel(99).getElementByKey(1105));
        waitFor(() -> MainCanvas.sceneState == 6 && UiScreen.findPanel(12) != null);
        tap(UiScreen.findPanel(12).getPanelAt(1202).getChild(0));
        waitFor(() -> MainCanvas.sceneState == 5 && UiScreen.findPanel(99) != null);

        // An account the sign-in service refuses, from the form and from the login button: its
        // message each time, and the player goes on.
        tap(UiScreen.findPanel(99).getElementByKey(1101));
        submit(1, "100001", "wrong12");
        dismiss("账号或密码错误");
        tap(button(UiScreen.findPanel(99), "登录"));
        dismiss("账号或密码错误");

        // No account: a guest, who must register before creating a role.
        tap(UiScreen.findPanel(99).getElementByKey(1101));
        submit(1, "", "");
        waitFor(() -> MainCanvas.sceneState == 7 && UiScreen.findPanel(4) != null);
        tap(UiScreen.findPanel(4).getElementByKey(402));
        submit(2, "secret1");
        waitFor(() -> UiScreen.findPanel(10) != null && GameInputForm.current == null);
        // The game server's session is the registered account's now (kept for the next start).
        assertEquals("100001", GameController.loginAccount);

        // A name the form refuses keeps the form open with its message; a good one is taken.
        tap(UiScreen.findPanel(10).getElementByKey(1008));
        submit(3, "a/b");
        waitFor(() -> GameMIDlet.display.getCurrent() instanceof Alert);
        assertEquals("不能输入非法字符", ((Alert) GameMIDlet.display.getCurrent()).getString());
        display().commandAction(Alert.DISMISS_COMMAND, GameMIDlet.display.getCurrent());
        submit(3, "Hero");
        waitFor(() -> GameInputForm.current == null);
        tap(button(UiScreen.findPanel(10), "创建角色"));
        waitFor(() -> UiScreen.findPanel(10) == null && MainCanvas.getUnit(0) != null);
        assertEquals("Hero", MainCanvas.getUnit(0).getName());

        tap(button(UiScreen.findPanel(13), "进入游戏"));
        waitFor(() -> MainCanvas.sceneState == 60);
        Unit player = GameController.player;
        assertEquals("Hero", player.getName());
        assertNotNull(GameController.mapData);
        assertSame(player, GameController.findPlayer(player.getId()));
        assertNotNull(player.getLayer());
        assertTrue(player.getAttribute(2) > 0);
        assertNotNull(AutoRoute.ui);
        assertSame(MainCanvas.instance, GameMIDlet.display.getCurrent());

        // The guide asks for a tap on the village head: the NPC drawn there opens its tasks.
        Quest head = GameController.getMonsters()[0];
        assertEquals("村长", head.getName());
        tapAt(head.getPixelX() + TileMap.offsetX, head.getPixelY() + TileMap.offsetY - 8);
        waitFor(() -> UiScreen.findPanel(32) != null);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(GameMIDlet.instance).getDisplayAccess();
    }

    private static void tapAt(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        Thread.sleep(100);
        display().pointerReleased(x, y);
        Thread.sleep(100);
    }

    private static void tap(LayoutNode node) throws InterruptedException {
        assertNotNull(node);
        tapAt(node.getTotalX() + node.getPosX() / 2, node.getTotalY() + node.getPosY() / 2);
    }

    /** The button of the panel that shows the text. */
    private static LayoutNode button(UiScreen panel, String text) {
        return find(panel.getLayout(), text);
    }

    private static LayoutNode find(Component parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            LayoutNode child = parent.getChild(i);
            if (child instanceof TextBox && text.equals(((TextBox) child).getText())) {
                return child;
            }
            if (child instanceof Component && (child = find((Component) child, text)) != null) {
                return child;
            }
        }
        return null;
    }

    /** The message panel (2) shows the text; a tap closes it. */
    private static void dismiss(String text) throws Exception {
        waitFor(() -> UiScreen.findPanel(2) != null);
        Field field = Button.class.getDeclaredField("text");
        field.setAccessible(true);
        assertEquals(text, field.get(UiScreen.findPanel(2).getElementByKey(203)));
        tap(UiScreen.findPanel(2).getElementByKey(203));
        waitFor(() -> UiScreen.findPanel(2) == null);
    }

    /** Types the texts into the fields of the form of that type and presses its OK. */
    private static void submit(int formType, String... texts) throws Exception {
        waitFor(() -> GameInputForm.current != null && GameInputForm.current.formType == formType
                && GameMIDlet.display.getCurrent() == GameInputForm.current);
        GameInputForm form = GameInputForm.current;
        for (int i = 0; i < texts.length; i++) {
            ((TextField) form.get(i)).setString(texts[i]);
        }
        display().commandAction(form.okCommand, form);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000L;
        while (!condition.call()) {
            assertTrue("timed out in scene " + MainCanvas.sceneState, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
