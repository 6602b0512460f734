package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static unnamed.GameDriver.button;
import static unnamed.GameDriver.choose;
import static unnamed.GameDriver.closeMessages;
import static unnamed.GameDriver.fightToEnd;
import static unnamed.GameDriver.npc;
import static unnamed.GameDriver.press;
import static unnamed.GameDriver.form;
import static unnamed.GameDriver.tap;
import static unnamed.GameDriver.tapAt;
import static unnamed.GameDriver.tapOn;
import static unnamed.GameDriver.talk;
import static unnamed.GameDriver.toMap;
import static unnamed.GameDriver.waitFor;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.MethodSorters;

/**
 * The stand-in's quest chain played by a new role (one game for the class, the tests in order):
 * tasks at the village head (J10), the wolf fights (J12), the coach to the second map (J6), the
 * treasure hunt of the task scene (J11), then the battle reports in the mail (J13), and last the
 * offline tasks (the player goes offline).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestChainTest {

    @Rule
    public final TestRule closeAfterFailure = GameDriver.closeAfterFailure();

    @BeforeClass
    public static void enter() throws Exception {
        toMap("secret1", "Hero");
    }

    private static Unit player() {
        return GameController.player;
    }

    /** The dialog of the first task row of the HUD. */
    private static UiScreen hudTask() throws Exception {
        waitFor(() -> AutoRoute.ui.getPanelAt(1506).getChildCount() > 0);
        tap(AutoRoute.ui.getPanelAt(1506).getChild(0));
        waitFor(() -> UiScreen.findPanel(32) != null);
        return UiScreen.findPanel(32);
    }

    /**
     * J10: accept, finish, track and abandon tasks (no hand-in before the goal is met; an abandon
     * not confirmed keeps the task).
     */
    @Test(timeout = 60000)
    public void aTasksOfTheVillageHead() throws Exception {
        talk("村长");
        choose("接受任务");
        assertNotNull(player().findUnit((short) 1));
        talk("村长");
        choose("完成任务");
        assertNull(player().findUnit((short) 1));
        assertEquals(1100, player().getAttribute(10));

        talk("村长");
        choose("接受任务");
        assertNotNull(player().findUnit((short) 2));
        // Without the three pelts the village head offers no hand-in, only 跟踪.
        UiScreen held = talk("村长");
        assertNotNull(button(held, "跟踪"));
        assertNull(button(held, "完成任务"));
        GameDriver.closePanels();
        // 跟踪: the wolves are on this map.
        hudTask();
        tap(button(UiScreen.findPanel(32), "跟踪"));
        waitFor(() -> !MessageBoard.isQueueEmpty());

        hudTask();
        tap(button(UiScreen.findPanel(32), "放弃任务"));
        waitFor(() -> UiScreen.findPanel(4) != null);
        tap(UiScreen.findPanel(4).getElementByKey(403));
        waitFor(() -> UiScreen.findPanel(4) == null && UiScreen.findPanel(32) != null);
        assertNotNull(player().findUnit((short) 2));
        tap(button(UiScreen.findPanel(32), "放弃任务"));
        waitFor(() -> UiScreen.findPanel(4) != null);
        tap(UiScreen.findPanel(4).getElementByKey(402));
        waitFor(() -> player().findUnit((short) 2) == null);
        GameDriver.closePanels();

        talk("村长");
        choose("接受任务");
        assertNotNull(player().findUnit((short) 2));
    }

    /** The texts of a queue of the message board (popupQueue, chatQueue) now, without their colours. */
    private static String board(String queue) throws Exception {
        Field instance = MessageBoard.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Field lines = MessageBoard.class.getDeclaredField(queue);
        lines.setAccessible(true);
        Field text = TextScroller.class.getDeclaredField("text");
        text.setAccessible(true);
        StringBuilder shown = new StringBuilder();
        for (Object line : ((Vector) lines.get(instance.get(null))).toArray()) {
            shown.append(text.get(line)).append('\n');
        }
        return shown.toString().replaceAll("/c[0-9a-f]{6}|/p", "");
    }

    /** J10: the task area's 追踪 (1508) tracks the held task (野狼之患: the wolves are on this map). */
    @Test(timeout = 60000)
    public void aTrackTheHeldTask() throws Exception {
        waitFor(() -> MessageBoard.isQueueEmpty() && UiScreen.peekPanel() == null);
        tap(AutoRoute.ui.getElementByKey(1508));
        waitFor(() -> board("popupQueue").contains("您要找的目标在本地图！"));
    }

    /** J12: three fights with the wolf, each played move by move to its end; the pelts hand in task 2. */
    @Test(timeout = 90000)
    public void bWolfFights() throws Exception {
        for (int i = 1; i <= 3; i++) {
            talk("野狼");
            tap(button(UiScreen.findPanel(32), "攻击野狼"));
            waitFor(() -> MainCanvas.sceneState == 62 && MainCanvas.battleScene != null);
            Formation battle = MainCanvas.battleScene;
            Unit wolf = battle.getSlot(20);
            assertEquals("野狼", wolf.getName());
            // The moves play: the wolf's life goes down to nothing, and the pelt it gives is
            // counted for task 2 in the chat.
            waitFor(() -> wolf.hp <= 0);
            int pelts = i;
            waitFor(() -> board("chatQueue").contains("狼皮(" + pelts + "/3)"));
            fightToEnd();
            assertTrue(battle.locked);
            closeMessages();
            assertEquals(i, player().skills.countOfType(4001));
        }
        assertEquals(1190, player().getAttribute(10));
        talk("村长");
        choose("完成任务");
        assertNull(player().findUnit((short) 2));
        assertEquals(1490, player().getAttribute(10));
    }

    /** J6: the coach takes the player with task 3 to the second map, where the smith takes it. */
    @Test(timeout = 60000)
    public void cCoachToTheWilds() throws Exception {
        talk("村长");
        choose("接受任务");
        tapOn(npc("村口车夫"));
        waitFor(() -> GameController.getMapId() == 2 && MainCanvas.sceneState == 60 && GameController.canAct());
        assertEquals(10, player().getTileX());
        assertEquals(8, player().getTileY());
        assertEquals("铁匠", npc("铁匠").getName());
        talk("铁匠");
        choose("完成任务");
        assertNull(player().findUnit((short) 3));
        closeMessages();
    }

    /**
     * J10 可接任务: on the second map with no task held, 点击接获新任务 (1505) lists the tasks the
     * server offers, each with its NPC and map; a row's tap tracks it (the merchant is in the village).
     */
    @Test(timeout = 60000)
    public void cTasksOnOffer() throws Exception {
        UiScreen page = Steps.hud(1505);
        waitFor(() -> page.getPanelAt(3101).getChildCount() == 2);
        Task offer = (Task) page.getPanelAt(3101).getChild(1).getUserData();
        assertEquals("货郎的谢礼 新手村 老货郎", offer.name + " " + offer.location + " " + offer.npcName);
        tap(page.getPanelAt(3101).getChild(1));
        assertEquals("目标<老货郎>在新手村(12,8)", Steps.message());
        GameDriver.closePanels();
    }

    /** The leave button (退出) of the task scene, answered 是 (402) or 否 (403). */
    private static void leaveScene(int answer) throws Exception {
        tap(MainCanvas.taskScene.dialog.getElementByKey(5503));
        waitFor(() -> UiScreen.findPanel(4) != null);
        tap(UiScreen.findPanel(4).getElementByKey(answer));
        waitFor(() -> UiScreen.findPanel(4) == null);
    }

    /**
     * J11: the smith's treasure hunt: left once (退出, 否 first) the task stays open and 继续挑战
     * opens the scene again; every block dug, the scene ends with its reward (the purse, the task's
     * goal), back on the map.
     */
    @Test(timeout = 90000)
    public void dTreasureHunt() throws Exception {
        tap(button(talk("铁匠"), "接受任务"));
        waitFor(() -> MainCanvas.sceneState == 77 && MainCanvas.taskScene != null);
        leaveScene(403);
        assertEquals(77, MainCanvas.sceneState);
        leaveScene(402);
        waitFor(() -> MainCanvas.sceneState == 60 && UiScreen.findPanel(2) != null);
        assertEquals("成功退出任务。", closeMessages());
        assertNotNull(player().findUnit((short) 4));

        tap(button(talk("铁匠"), "继续挑战"));
        waitFor(() -> MainCanvas.sceneState == 77 && MainCanvas.taskScene != null);
        TaskBoard board = MainCanvas.taskScene;
        SpriteInfo[] blocks = (SpriteInfo[]) field("items").get(board);
        int copper = player().getAttribute(10);
        // A block is dug once the board's poll has answered the dig (the block is the selected one,
        // look 1) or the scene has ended; a tap that a message took is tapped again.
        for (int i = 0; i < blocks.length && MainCanvas.taskScene != null; i++) {
            for (int tries = 0; tries < 5 && blocks[i].width != 1 && MainCanvas.taskScene != null; tries++) {
                closeMessages();
                tapAt((Integer) field("offsetX").get(board) + blocks[i].offsetX(board.positions[2][0]),
                        (Integer) field("offsetY").get(board) + blocks[i].offsetY(board.positions[2][1]));
                for (int wait = 0; wait < 40 && blocks[i].width != 1 && MainCanvas.taskScene != null; wait++) {
                    Thread.sleep(50);
                }
            }
        }
        waitFor(() -> MainCanvas.sceneState == 60 && UiScreen.findPanel(2) != null);
        assertTrue(GameDriver.text(UiScreen.findPanel(2).getElementByKey(203)).startsWith("任务成功!"));
        closeMessages();
        assertTrue(player().getAttribute(10) > copper);
        assertEquals(1, player().skills.countOfType(2004));
    }

    private static Field field(String name) throws Exception {
        Field field = TaskBoard.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The battle reports of the mail (战报邮件) listed; the first one's menu opened. */
    private static Vector reports() throws Exception {
        tap(AutoRoute.ui.getElementByKey(1511));
        waitFor(() -> UiScreen.findPanel(44) != null);
        tap(button(UiScreen.findPanel(44), "战报邮件"));
        waitFor(() -> UiScreen.findPanel(45) != null);
        Vector mails = UiScreen.findPanel(45).getStateData().getPageItems();
        tap(UiScreen.findPanel(45).getPanelAt(4502).getChild(0));
        waitFor(() -> UiScreen.findPanel(6) != null);
        return mails;
    }

    /** J13: a battle report plays again, is saved under a name, then deleted. */
    @Test(timeout = 60000)
    public void eBattleReports() throws Exception {
        assertEquals(3, reports().size());
        tap(button(UiScreen.findPanel(6), "播放战斗"));
        waitFor(() -> MainCanvas.sceneState == 62 && MainCanvas.battleScene != null);
        assertEquals(16, MainCanvas.battleScene.getFlags());
        waitFor(() -> MainCanvas.sceneState == 60 && GameController.canAct());

        reports();
        tap(button(UiScreen.findPanel(6), "保存战斗"));
        form(51, "首战");
        press("确定");
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertEquals("战斗已保存为“首战”", closeMessages());
        Vector saved = GameController.fetchSubPlayers(player());
        assertEquals("首战", ((QuestEntry) saved.elementAt(0)).name);

        tap(UiScreen.findPanel(45).getPanelAt(4502).getChild(0));
        waitFor(() -> UiScreen.findPanel(6) != null);
        tap(button(UiScreen.findPanel(6), "删除战斗"));
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertEquals("删除邮件成功！", closeMessages());
        assertEquals(2, UiScreen.findPanel(45).getStateData().getPageItems().size());
    }

    /**
     * J2 and J5 again: back to the title by the role list, a login with the account's password,
     * the role entered again: the task it holds (寻宝) is back in the HUD and can be handed in.
     */
    @Test(timeout = 90000)
    public void fLoginAgainBringsTheHeldTask() throws Exception {
        GameDriver.closePanels();
        tap(AutoRoute.ui.getElementByKey(1509));
        waitFor(() -> UiScreen.findPanel(70) != null);
        tap(button(UiScreen.findPanel(70), "角色列表"));
        waitFor(() -> MainCanvas.sceneState == 7 && UiScreen.findPanel(13) != null);
        GameDriver.display().keyPressed(-7);
        GameDriver.display().keyReleased(-7);
        waitFor(() -> MainCanvas.sceneState == 5 && UiScreen.findPanel(99) != null);
        tap(UiScreen.findPanel(99).getElementByKey(1101));
        GameDriver.submit(1, "100001", "secret1");
        waitFor(() -> MainCanvas.sceneState == 7 && UiScreen.findPanel(13) != null);
        tap(button(UiScreen.findPanel(13), "进入游戏"));
        waitFor(() -> MainCanvas.sceneState == 60 && GameController.canAct());
        assertEquals("寻宝", player().findUnit((short) 4).name);
        assertEquals(1, AutoRoute.ui.getPanelAt(1506).getChildCount());
        talk("铁匠");
        choose("完成任务");
        assertNull(player().findUnit((short) 4));
    }

    /**
     * J10 offline tasks, last (the player leaves the game): back in the village, 云游道人's 离线任务
     * lists the offline tasks; 闭关修炼's 接受任务 answered 否 keeps the player on, 是 takes it
     * and the game goes offline (state 127) with the server's text.
     */
    @Test(timeout = 90000)
    public void gOfflineTask() throws Exception {
        closeMessages();
        tapOn(npc("车夫"));
        waitFor(() -> GameController.getMapId() == 1 && MainCanvas.sceneState == 60 && GameController.canAct());
        tap(button(talk("云游道人"), "离线任务"));
        waitFor(() -> UiScreen.findPanel(32) != null && button(UiScreen.findPanel(32), "外出经商") != null);
        tap(button(UiScreen.findPanel(32), "闭关修炼"));
        waitFor(() -> button(UiScreen.peekPanel(), "接受任务") != null);
        UiScreen task = UiScreen.peekPanel();
        tap(button(task, "接受任务"));
        GameDriver.confirm(false);
        assertEquals(60, MainCanvas.sceneState);
        tap(button(task, "接受任务"));
        GameDriver.confirm(true);
        waitFor(() -> MainCanvas.sceneState == 127);
        Field offline = GameDriver.serverRole("Hero").getClass().getDeclaredField("offlineTask");
        offline.setAccessible(true);
        assertEquals(9001, offline.get(GameDriver.serverRole("Hero")));
    }
}
