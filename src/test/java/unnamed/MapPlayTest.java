package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static unnamed.GameDriver.button;
import static unnamed.GameDriver.closeMessages;
import static unnamed.GameDriver.closePanels;
import static unnamed.GameDriver.fightToEnd;
import static unnamed.GameDriver.form;
import static unnamed.GameDriver.press;
import static unnamed.GameDriver.tap;
import static unnamed.GameDriver.tapAt;
import static unnamed.GameDriver.tapOn;
import static unnamed.GameDriver.talk;
import static unnamed.GameDriver.toMap;
import static unnamed.GameDriver.waitFor;

import com.hz.GameMIDlet;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.MethodSorters;

/**
 * On the village map with a new role (one game for the class): walking, NPCs and the HUD (J7),
 * the menu on another player (J8), chat (J9), and the refusals these rest on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapPlayTest {

    @Rule
    public final TestRule closeAfterFailure = GameDriver.closeAfterFailure();

    @BeforeClass
    public static void enter() throws Exception {
        toMap("secret1", "Hero");
    }

    /** The other player on the map (the stand-in keeps 商人甲 there). */
    private static MapNode other() {
        for (Object node : GameController.playerCache.values()) {
            if (node != GameController.player) {
                return (MapNode) node;
            }
        }
        throw new AssertionError("nobody else on the map");
    }

    /** J7: a tap walks the player to the tile; a tap on an NPC walks up to it and opens it; the HUD. */
    @Test(timeout = 60000)
    public void j7WalkTalkAndTheHud() throws Exception {
        Unit player = GameController.player;
        tapAt(12 * 16 + 8 + TileMap.offsetX, 18 * 16 + 8 + TileMap.offsetY);
        waitFor(() -> player.getTileX() == 12 && player.getTileY() == 18 && player.queue.isEmpty());

        UiScreen dialog = talk("村长");
        Quest head = GameDriver.npc("村长");
        assertEquals(1, Math.abs(player.getTileX() - head.getTileX()) + Math.abs(player.getTileY() - head.getTileY()));
        assertNotNull(button(dialog, "初入江湖"));
        GameDriver.choose("接受任务");

        // The task area: 收起 hides it, 任务 shows the held task again; 全部 opens the quest page.
        tap(AutoRoute.ui.getElementByKey(1503));
        waitFor(() -> AutoRoute.ui.getStateData().mode == 1503);
        tap(AutoRoute.ui.getElementByKey(1502));
        waitFor(() -> AutoRoute.ui.getStateData().mode == 1502 && AutoRoute.ui.getPanelAt(1506).getChildCount() == 1);
        tap(AutoRoute.ui.getPanelAt(1506).getChild(0));
        waitFor(() -> UiScreen.findPanel(32) != null);
        assertNotNull(button(UiScreen.findPanel(32), "跟踪"));
        closePanels();
        tap(AutoRoute.ui.getElementByKey(1504));
        waitFor(() -> UiScreen.findPanel(31) != null);
        closePanels();
        tap(AutoRoute.ui.getElementByKey(1509));
        waitFor(() -> UiScreen.findPanel(70) != null);
        closePanels();
    }

    /** The names of the players the rows of the team panel (37) show. */
    private static String names(UiScreen team) {
        StringBuilder names = new StringBuilder();
        Component rows = team.getPanelAt(3706);
        for (int i = 0; i < rows.getChildCount(); i++) {
            Object node = ((Component) rows.getChild(i)).getUserData();
            if (node instanceof MapNode && rows.getChild(i).isVisible()) {
                names.append(names.length() > 0 ? " " : "").append(((MapNode) node).getName());
            }
        }
        return names.toString();
    }

    /** J8: the menu on another player: a team with it; the team page's lists, a duel from it, 解散. */
    @Test(timeout = 60000)
    public void j8MenuOnAnotherPlayer() throws Exception {
        Unit player = GameController.player;
        tapOn(other());
        waitFor(() -> UiScreen.findPanel(5) != null);
        tap(button(UiScreen.findPanel(5), "邀请组队"));
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertEquals("商人甲加入了Hero的队伍", closeMessages());
        assertEquals(player.getId(), player.getSlot());
        waitFor(() -> AutoRoute.ui.getElementByKey(21037).isVisible());

        // The team page: 我的队伍 lists the team, 周围 the others on the map, whose row offers 决斗.
        tap(AutoRoute.ui.getElementByKey(21037));
        waitFor(() -> UiScreen.findPanel(37) != null);
        UiScreen team = UiScreen.findPanel(37);
        waitFor(() -> "Hero 商人甲".equals(names(team)));
        tap(team.getElementByKey(3702));
        waitFor(() -> "商人甲".equals(names(team)));
        tap(button(team, "决斗"));
        waitFor(() -> MainCanvas.battleScene != null);
        assertEquals("Hero决斗商人甲", MainCanvas.battleScene.name);
        fightToEnd();
        // The outcome is told on the map.
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertTrue(closeMessages().endsWith("赢得了决斗"));

        tap(AutoRoute.ui.getElementByKey(21037));
        waitFor(() -> UiScreen.findPanel(37) != null && "Hero 商人甲".equals(names(UiScreen.findPanel(37))));
        tap(UiScreen.findPanel(37).getElementByKey(25109));
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertEquals("队伍已解散", closeMessages());
        assertEquals(0, player.getSlot());
        closePanels();
    }

    /** Writes on the chat form of the chat panel (72, 发言) on the channel at that index. */
    private static ChatMessage say(int channelIndex, String text) throws Exception {
        tap(AutoRoute.ui.getElementByKey(1510));
        waitFor(() -> UiScreen.findPanel(72) != null);
        tap(button(UiScreen.findPanel(72), "发言"));
        GameInputForm chat = form(4, text);
        ((ChoiceGroup) chat.get(1)).setSelectedIndex(channelIndex, true);
        int lines = ChatMessage.allMessages.size();
        press("发送");
        waitFor(() -> ChatMessage.allMessages.size() > lines);
        return (ChatMessage) ChatMessage.allMessages.elementAt(0);
    }

    /** J9: a line on each channel comes back to the chat; a private line to the other player. */
    @Test(timeout = 60000)
    public void j9ChatOnEachChannel() throws Exception {
        assertEquals("你好世界", say(0, "你好世界").text);
        ChatMessage area = say(1, "你好区域");
        assertEquals(2, area.type);
        assertEquals("Hero", area.name);
        // The chat panel's second tab (区域) lists that line alone.
        tap(AutoRoute.ui.getElementByKey(1510));
        waitFor(() -> UiScreen.findPanel(72) != null);
        tap(UiScreen.findPanel(72).getPanelAt(7206).getChild(1));
        waitFor(() -> UiScreen.findPanel(72).getPanelAt(7201).getChildCount() == 1);
        assertEquals(area, ((Component) UiScreen.findPanel(72).getPanelAt(7201).getChild(0)).getUserData());
        closePanels();

        tapOn(other());
        waitFor(() -> UiScreen.findPanel(5) != null);
        tap(button(UiScreen.findPanel(5), "邀请组队"));
        waitFor(() -> UiScreen.findPanel(2) != null);
        closeMessages();
        assertEquals(4, say(3, "你好队伍").type);

        tapOn(other());
        waitFor(() -> UiScreen.findPanel(5) != null);
        tap(button(UiScreen.findPanel(5), "私聊"));
        GameInputForm chat = form(4, "你好商人");
        assertEquals("商人甲", ((ChoiceGroup) chat.get(1)).getString(0));
        int lines = ChatMessage.allMessages.size();
        press("发送");
        waitFor(() -> ChatMessage.allMessages.size() > lines);
        ChatMessage line = (ChatMessage) ChatMessage.allMessages.elementAt(0);
        assertEquals(5, line.type);
        assertEquals("你好商人", line.text);

        // A draft of the 30 characters the field holds, left with 返回, is on the next chat form.
        String draft = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";
        for (String text : new String[] {draft, null}) {
            tap(AutoRoute.ui.getElementByKey(1510));
            waitFor(() -> UiScreen.findPanel(72) != null);
            tap(button(UiScreen.findPanel(72), "发言"));
            GameInputForm form = text == null ? form(4) : form(4, text);
            assertEquals(draft, ((TextField) form.get(0)).getString());
            press("返回");
            waitFor(() -> GameMIDlet.display.getCurrent() != form);
            closePanels();
        }
    }

    /**
     * What the server refuses changes nothing: a second invite (the other is in the team), the
     * country channel without a country (a system line).
     */
    @Test(timeout = 60000)
    public void refusalsLeaveThePlayerAsItWas() throws Exception {
        Unit player = GameController.player;
        int leader = player.getSlot();
        assertTrue(leader > 0);
        tapOn(other());
        waitFor(() -> UiScreen.findPanel(5) != null);
        tap(button(UiScreen.findPanel(5), "邀请组队"));
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertEquals("对方已经在队伍中", closeMessages());
        assertEquals(leader, player.getSlot());

        ChatMessage refused = say(2, "你好国家");
        assertEquals(6, refused.type);
        assertEquals("你还没有加入国家，不能在国家频道发言。", refused.text);
    }
}
