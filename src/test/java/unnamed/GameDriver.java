package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.rules.TestRule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.hz.GameMIDlet;

import stubs.game.GameStandIn;
import stubs.sdk.SdkStandIn;

/**
 * Plays the game as a user does, for the tests: starts the stand-ins in-process and the MIDlet in
 * MicroEmulator's headless mode (one game per JVM: the game keeps its state in statics), then taps
 * the screen and fills the forms.
 */
final class GameDriver {
    static GameStandIn server;

    private GameDriver() {
    }

    /** The stand-ins and the game, up to its first scene. */
    static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("stubs.game.photoPort", "-1");
        // An address of the tests' own, as the client's photo channel has a fixed port (28080) on the
        // game server's host, which a game started on this machine holds on 127.0.0.1.
        System.setProperty("stubs.game.host", "127.0.0.2");
        server = new GameStandIn(0);
        server.verbose = Boolean.getBoolean("standin.verbose");
        server.start();
        int sdkPort;
        try (ServerSocket probe = new ServerSocket(0)) {
            sdkPort = probe.getLocalPort();
        }
        SdkStandIn.main(new String[] {String.valueOf(sdkPort)});
        String jad = new String(Files.readAllBytes(Paths.get("game.jad")), StandardCharsets.UTF_8)
                .replace("127.0.0.1,7070", "127.0.0.2," + server.getPort()).replace("8780", String.valueOf(sdkPort));
        File jadFile = File.createTempFile("game", ".jad");
        jadFile.deleteOnExit();
        Files.write(jadFile.toPath(), jad.getBytes(StandardCharsets.UTF_8));
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--device",
                "device/360x640.xml", "com.hz.GameMIDlet", "--propertiesjad", jadFile.getAbsolutePath()});
    }

    /**
     * Opens the stand-in's photo channel (start() leaves it off) on 28080, the port the client's
     * PhotoRecord names.
     */
    static void openPhotoChannel() throws Exception {
        Class<?> area = Class.forName("stubs.game.PhotoArea");
        java.lang.reflect.Constructor<?> create = area.getDeclaredConstructor();
        create.setAccessible(true);
        Method open = area.getDeclaredMethod("startChannel", GameStandIn.class, int.class);
        open.setAccessible(true);
        open.invoke(create.newInstance(), server, 28080);
    }

    /**
     * Taps through logo 0 (taken once it has been shown 2 s) to the title (state 5), below the
     * login panel: a tap still pending when the title opens must not press one of its labels.
     */
    static void toTitle() throws Exception {
        waitFor(() -> MainCanvas.sceneState == 1 && display().getCurrent() == MainCanvas.instance);
        while (MainCanvas.sceneState == 1) {
            tapAt(180, 600);
        }
        waitFor(() -> UiScreen.findPanel(99) != null);
    }

    /** From the start to the map: a guest registers (password), creates the role and enters. */
    static void toMap(String password, String role) throws Exception {
        start();
        toTitle();
        tap(UiScreen.findPanel(99).getElementByKey(1101));
        submit(1, "", "");
        waitFor(() -> MainCanvas.sceneState == 7 && UiScreen.findPanel(4) != null);
        tap(UiScreen.findPanel(4).getElementByKey(402));
        submit(2, password);
        waitFor(() -> UiScreen.findPanel(10) != null && GameInputForm.current == null);
        tap(UiScreen.findPanel(10).getElementByKey(1008));
        submit(3, role);
        waitFor(() -> GameInputForm.current == null);
        tap(button(UiScreen.findPanel(10), "创建角色"));
        waitFor(() -> UiScreen.findPanel(10) == null && MainCanvas.getUnit(0) != null
                && UiScreen.findPanel(13) != null);
        tap(button(UiScreen.findPanel(13), "进入游戏"));
        waitFor(() -> MainCanvas.sceneState == 60 && GameController.canAct());
    }

    /** 角色列表 from the main menu, then 进入游戏 with the same role. */
    static void enterAgain() throws Exception {
        menu("角色列表");
        waitFor(() -> MainCanvas.sceneState == 7 && UiScreen.findPanel(13) != null);
        tap(button(UiScreen.findPanel(13), "进入游戏"));
        waitFor(() -> MainCanvas.sceneState == 60 && GameController.canAct());
    }

    /** The NPC of the map with the name. */
    static Quest npc(String name) {
        for (Quest q : GameController.getMonsters()) {
            if (q != null && name.equals(q.getName())) {
                return q;
            }
        }
        throw new AssertionError("no NPC " + name);
    }

    /** Taps the NPC (it may wander off while the player walks up) until its dialog (32) opens. */
    static UiScreen talk(String name) throws Exception {
        for (int i = 0; i < 6 && UiScreen.findPanel(32) == null; i++) {
            tapOn(npc(name));
            long end = System.currentTimeMillis() + 1500;
            while (UiScreen.findPanel(32) == null
                    && (!GameController.player.queue.isEmpty() || System.currentTimeMillis() < end)) {
                Thread.sleep(50);
            }
        }
        waitFor(() -> UiScreen.findPanel(32) != null);
        return UiScreen.findPanel(32);
    }

    /** Taps the button with the text on the top panel; waits until it is closed and the player can act. */
    static void choose(String text) throws Exception {
        UiScreen panel = UiScreen.peekPanel();
        tap(button(panel, text));
        waitFor(() -> GameController.canAct() && UiScreen.peekPanel() != panel && UiScreen.findPanel(100) == null);
    }

    /**
     * For a @Rule of each class: after a failed test, its form and the panels it left open are
     * closed, so that the tests after it start as they expect and the report names the one that broke.
     */
    static TestRule closeAfterFailure() {
        return new TestWatcher() {
            @Override
            protected void failed(Throwable e, Description description) {
                try {
                    if (GameMIDlet.display.getCurrent() instanceof GameInputForm) {
                        GameInputForm form = (GameInputForm) GameMIDlet.display.getCurrent();
                        display().commandAction(form.backCommand, form);
                        waitFor(() -> GameMIDlet.display.getCurrent() != form);
                    }
                    closePanels();
                } catch (Throwable left) {
                    // The next test then reports what it finds.
                }
            }
        };
    }

    /** The back key (-7) on each panel until none is open. */
    static void closePanels() throws Exception {
        while (UiScreen.peekPanel() != null) {
            UiScreen top = UiScreen.peekPanel();
            drawn();
            display().keyPressed(-7);
            display().keyReleased(-7);
            waitFor(() -> UiScreen.peekPanel() != top);
        }
    }

    /** Closes the messages (panel 2) shown and returns the last text. */
    static String closeMessages() throws Exception {
        String text = null;
        while (UiScreen.findPanel(2) != null) {
            text = text(UiScreen.findPanel(2).getElementByKey(203));
            tap(UiScreen.findPanel(2).getElementByKey(203));
            Thread.sleep(200);
        }
        return text;
    }

    /** Opens the main menu (HUD 1509) and taps its row with the label. */
    static void menu(String label) throws Exception {
        tap(AutoRoute.ui.getElementByKey(1509));
        waitFor(() -> UiScreen.findPanel(70) != null);
        tap(button(UiScreen.findPanel(70), label));
        waitFor(() -> UiScreen.findPanel(70) == null);
    }

    /** The main menu's 国家: the country panel (101), the player's country or the page that founds one. */
    static UiScreen countryPanel() throws Exception {
        menu("国家");
        waitFor(() -> UiScreen.findPanel(101) != null);
        return UiScreen.findPanel(101);
    }

    /** Answers the confirm dialog (panel 4) with its first (402 确定) or second (403) button. */
    static void confirm(boolean yes) throws Exception {
        waitFor(() -> UiScreen.findPanel(4) != null);
        UiScreen dialog = UiScreen.findPanel(4);
        tap(dialog.getElementByKey(yes ? 402 : 403));
        waitFor(() -> UiScreen.findPanel(4) != dialog);
    }

    /** Opens the world map (main menu 地图, scene 90) and taps the marker with the id. */
    static void tapWorldMarker(int markerId) throws Exception {
        menu("地图");
        waitFor(() -> MainCanvas.sceneState == 90 && mapField(null, "instance") != null);
        Object map = mapField(null, "instance");
        // The view eases to the player's marker first.
        waitFor(() -> mapField(map, "viewX").equals(mapField(map, "mapX")) && mapField(map, "viewY").equals(mapField(map, "mapY")));
        for (Object marker : MapPanel.markers) {
            QuestEntry entry = (QuestEntry) marker;
            if (entry.id == markerId) {
                tapAt(entry.max + ((Integer) mapField(map, "viewX")).intValue(),
                        entry.current + ((Integer) mapField(map, "viewY")).intValue());
                return;
            }
        }
        throw new AssertionError("no marker " + markerId);
    }

    private static Object mapField(Object map, String name) throws Exception {
        Field field = MapPanel.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(map);
    }

    /** Taps the marker (a region, or a stronghold of a battle map) of the siege scene. */
    static void tapSiegeMarker(ItemInfo marker) throws Exception {
        int[] at = siegeMarkerAt(marker);
        tapAt(at[0], at[1]);
    }

    /** Where the marker of the siege scene is on the screen, once the view has settled. */
    static int[] siegeMarkerAt(ItemInfo marker) throws Exception {
        Parser scene = MainCanvas.siegeScene;
        waitFor(() -> siegeField(scene, "viewX").equals(siegeField(scene, "targetViewX"))
                && siegeField(scene, "viewY").equals(siegeField(scene, "targetViewY")));
        return new int[] { marker.getScreenX(scene.gridOffsets[1][0]) + ((Integer) siegeField(scene, "viewX")).intValue(),
                marker.getScreenY(scene.gridOffsets[1][1]) + ((Integer) siegeField(scene, "viewY")).intValue() };
    }

    private static Object siegeField(Parser scene, String name) throws Exception {
        Field field = Parser.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(scene);
    }

    /** The stand-in's world (stubs.game.World), for test setup and checks. */
    static Object serverWorld() throws Exception {
        Field worldField = GameStandIn.class.getDeclaredField("world");
        worldField.setAccessible(true);
        return worldField.get(server);
    }

    /** The stand-in's role with the name (stubs.game.Role). */
    static Object serverRole(String name) throws Exception {
        Object world = serverWorld();
        Method roleByName = world.getClass().getDeclaredMethod("roleByName", String.class);
        roleByName.setAccessible(true);
        return roleByName.invoke(world, name);
    }

    /** The stand-in's country with the name (CountryState.Nation). */
    static Object serverNation(String country) throws Exception {
        Object world = serverWorld();
        Method of = Class.forName("stubs.game.CountryState").getDeclaredMethod("of", world.getClass());
        of.setAccessible(true);
        Object state = of.invoke(null, world);
        Method byName = state.getClass().getDeclaredMethod("nationByName", String.class);
        byName.setAccessible(true);
        return byName.invoke(state, country);
    }

    /** Test setup on the stand-in: a value of the country (what years of play would give). */
    static void setServerNation(String country, String field, int value) throws Exception {
        Object nation = serverNation(country);
        Field f = nation.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.setInt(nation, value);
    }

    /** Sets an attribute of the role on the stand-in (test setup: what playing for hours would give). */
    static void setServerAttr(String roleName, int attr, int value) throws Exception {
        Object role = serverRole(roleName);
        Method setAttr = role.getClass().getDeclaredMethod("setAttr", int.class, int.class);
        setAttr.setAccessible(true);
        setAttr.invoke(role, attr, value);
    }

    /** Plays a battle: its moves until the end panel (18), a tap on it, back on the map. */
    static void fightToEnd() throws Exception {
        waitFor(() -> MainCanvas.sceneState == 62);
        waitFor(() -> UiScreen.findPanel(18) != null);
        tap(UiScreen.findPanel(18).getLayout());
        waitFor(() -> MainCanvas.sceneState == 60 && GameController.canAct());
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(GameMIDlet.instance).getDisplayAccess();
    }

    /**
     * Presses and releases while the game draws, then waits until it draws its next frame: both are
     * seen by the update between, as one tap, however slow the frames are (a press seen by an update
     * half a second before its release would be a long press, which fires the widget's handler on
     * each frame it is held), and a tap that follows is not seen by the same update. The game's loop
     * counts its frames (MainCanvas.actionTimer); a dialog's own loop does not, but its update takes
     * the release (MainCanvas.upX).
     */
    static void tapAt(int x, int y) throws InterruptedException {
        drawn();
        int frame = MainCanvas.actionTimer;
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        boolean released = false;
        for (long end = System.currentTimeMillis() + 5000; MainCanvas.actionTimer == frame
                && !(released && MainCanvas.upX == Integer.MIN_VALUE) && System.currentTimeMillis() < end; Thread.sleep(1)) {
            released |= MainCanvas.upX != Integer.MIN_VALUE;
        }
        drawn();
    }

    /** The game's loop (MainCanvas.run). */
    private static Thread gameLoop;

    /** The loops that run the game's update, then draw and pause: the game's own and the blocking dialogs'. */
    private static final List<String> FRAME_LOOPS = Arrays.asList("run", "showChoiceDialog", "await");

    /**
     * Waits (5 s at most) until the game draws its frame or waits for the next one, as a tap comes on
     * a drawn screen: a release (or key) that comes while an update still runs after its input step is
     * dropped at the end of that update (a slow frame); one sent while a frame loop draws or pauses is
     * handled by its next update. Other drawing and waits (a request's wait, Network.waitFrame,
     * MainCanvas.waitWithMessage, a loading screen) are inside an update.
     */
    private static void drawn() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(1)) {
            if (gameLoop == null || !gameLoop.isAlive()) {
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    for (StackTraceElement e : t.getStackTrace()) {
                        gameLoop = "unnamed.MainCanvas".equals(e.getClassName()) && "run".equals(e.getMethodName()) ? t : gameLoop;
                    }
                }
            }
            StackTraceElement[] stack = gameLoop == null ? new StackTraceElement[0] : gameLoop.getStackTrace();
            for (int i = 0; i + 1 < stack.length; i++) {
                if ("repaintNow".equals(stack[i].getMethodName()) || "unnamed.Utils".equals(stack[i].getClassName())) {
                    if (FRAME_LOOPS.contains(stack[i + 1].getMethodName())) {
                        return;
                    }
                    break;
                }
            }
        }
    }

    static void tap(LayoutNode node) throws InterruptedException {
        assertNotNull(node);
        tapAt(node.getTotalX() + node.getPosX() / 2, node.getTotalY() + node.getPosY() / 2);
    }

    /** A tap on the figure of the unit on the map. */
    static void tapOn(MapNode unit) throws InterruptedException {
        tapAt(unit.getPixelX() + TileMap.offsetX, unit.getPixelY() + TileMap.offsetY - 8);
    }

    /** The node of the panel that shows the text. */
    static LayoutNode button(UiScreen panel, String text) {
        assertNotNull(panel);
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

    /** The text of a value (TextBox) or of a button (its caption). */
    static String text(LayoutNode node) throws Exception {
        if (node instanceof TextBox) {
            return ((TextBox) node).getText();
        }
        Field field = Button.class.getDeclaredField("text");
        field.setAccessible(true);
        return (String) field.get(node);
    }

    /** The message panel (2) shows the text; a tap closes it. */
    static void dismiss(String text) throws Exception {
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertEquals(text, text(UiScreen.findPanel(2).getElementByKey(203)));
        tap(UiScreen.findPanel(2).getElementByKey(203));
        waitFor(() -> UiScreen.findPanel(2) == null);
    }

    /** Types the texts into the fields of the form of that type and presses its OK. */
    static void submit(int formType, String... texts) throws Exception {
        GameInputForm form = form(formType, texts);
        display().commandAction(form.okCommand, form);
    }

    /** The form of that type, shown, with the texts typed into its first fields. */
    static GameInputForm form(int formType, String... texts) throws Exception {
        waitFor(() -> GameInputForm.current != null && GameInputForm.current.formType == formType
                && GameMIDlet.display.getCurrent() == GameInputForm.current);
        GameInputForm form = GameInputForm.current;
        for (int i = 0; i < texts.length; i++) {
            ((TextField) form.get(i)).setString(texts[i]);
        }
        return form;
    }

    /** Presses the command of the shown screen that has the label. */
    @SuppressWarnings("unchecked")
    static void press(String label) throws Exception {
        Displayable shown = GameMIDlet.display.getCurrent();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Command command : (Vector<Command>) commands.invoke(shown)) {
            if (command.getLabel().equals(label)) {
                display().commandAction(command, shown);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /**
     * Waits until the condition holds, and still holds a moment later: the game enters a new
     * state (its panels, its HUD) just after it has set MainCanvas.sceneState.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000L;
        do {
            while (!condition.call()) {
                if (System.currentTimeMillis() >= end) {
                    // The screen is read once: a form may close between two reads.
                    Displayable shown = GameMIDlet.display.getCurrent();
                    fail("timed out in scene " + MainCanvas.sceneState + " shown " + shown
                            + (shown instanceof javax.microedition.lcdui.Form ? ((javax.microedition.lcdui.Form) shown).get(0) : ""));
                }
                Thread.sleep(50);
            }
            Thread.sleep(100);
        } while (!condition.call());
    }
}
