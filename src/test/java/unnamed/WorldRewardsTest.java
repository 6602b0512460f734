package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static unnamed.GameDriver.button;
import static unnamed.GameDriver.closeMessages;
import static unnamed.GameDriver.closePanels;
import static unnamed.GameDriver.confirm;
import static unnamed.GameDriver.setServerAttr;
import static unnamed.GameDriver.menu;
import static unnamed.GameDriver.tap;
import static unnamed.GameDriver.toMap;
import static unnamed.GameDriver.waitFor;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The HUD row's panels with a new role (one game for the class): titles and achievements (J31),
 * blessing rounds (J32), rankings (J34).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldRewardsTest {

    @BeforeClass
    public static void enter() throws Exception {
        toMap("secret1", "Hero");
    }

    /** The text of the node (a value or a button). */
    private static String text(LayoutNode node) throws Exception {
        return node instanceof TextBox ? ((TextBox) node).text : GameDriver.text(node);
    }

    /**
     * J31: at level 3 (set on the server) the achievement 初出茅庐 is reached: its reward is taken,
     * and its title 江湖新秀 is then chosen on the title page.
     */
    @Test(timeout = 60000)
    public void j31TitleFromAchievement() throws Exception {
        setServerAttr("Hero", 106, 3);
        menu("称号");
        waitFor(() -> UiScreen.findPanel(57) != null);
        UiScreen page = UiScreen.findPanel(57);
        assertEquals("当前没有使用称号", text(page.getElementByKey(5705)));
        tap(page.getPanelAt(5706).getChild(0));
        waitFor(() -> UiScreen.findPanel(58) != null);
        UiScreen editor = UiScreen.findPanel(58);
        Component row = (Component) editor.getPanelAt(5806).getChild(0);
        assertTrue(text(row.findChild(5809)).contains("可领取奖励"));
        tap(row.findChild(5811));
        waitFor(() -> text(row.findChild(5809)).contains("已领取"));
        assertFalse(row.findChild(5811).isVisible());
        // The second achievement needs level 10: no reward mark.
        assertFalse(((Component) editor.getPanelAt(5806).getChild(1)).findChild(5811).isVisible());
        GameDriver.display().keyPressed(-7);
        GameDriver.display().keyReleased(-7);
        waitFor(() -> UiScreen.peekPanel() == page);

        tap(page.getElementByKey(5704));
        waitFor(() -> UiScreen.findPanel(1) != null);
        tap(button(UiScreen.findPanel(1), "江湖新秀"));
        confirm(true);
        waitFor(() -> text(page.getElementByKey(5705)).startsWith("称号加成："));
        assertTrue(text(page.getElementByKey(5705)).contains("攻击+3"));
        closePanels();
    }

    /** One free blessing, confirmed: the round panel (80) tells the devotion; 接受 closes it. */
    private static int bless(UiScreen panel) throws Exception {
        tap(panel.getElementByKey(7609));
        confirm(true);
        waitFor(() -> UiScreen.findPanel(80) != null);
        UiScreen round = UiScreen.findPanel(80);
        assertTrue(text(round.getElementByKey(8002)).startsWith("明王似乎已经感觉到了你的虔诚！"));
        int devotion = Integer.parseInt(text(round.getElementByKey(8001)));
        tap(round.getElementByKey(8005));
        waitFor(() -> UiScreen.findPanel(80) == null);
        closeMessages();
        return devotion;
    }

    /**
     * J32: three free blessings a day raise the devotion (shown as the bonus 7611); after the
     * third only the paid blessings are offered.
     */
    @Test(timeout = 60000)
    public void j32Blessing() throws Exception {
        menu("祈福");
        waitFor(() -> UiScreen.findPanel(76) != null);
        UiScreen panel = UiScreen.findPanel(76);
        assertEquals("0", text(panel.getElementByKey(7611)));
        int first = bless(panel);
        assertTrue(first > 0);
        assertEquals(String.valueOf(first), text(panel.getElementByKey(7611)));
        int second = bless(panel);
        assertTrue(second > first);
        assertTrue(panel.getElementByKey(7609).isVisible());
        bless(panel);
        assertFalse(panel.getElementByKey(7609).isVisible());
        assertTrue(panel.getElementByKey(7610).isVisible());
        closePanels();
    }

    /** J34: the points ranking lists every role by points (10 a win, 5 a level): Hero at level 3 has 15. */
    @Test(timeout = 60000)
    public void j34Rankings() throws Exception {
        menu("排行");
        waitFor(() -> UiScreen.findPanel(52) != null);
        UiScreen panel = UiScreen.findPanel(52);
        tap(panel.getElementByKey(5204));
        waitFor(() -> "挑战次数".equals(text(panel.getElementByKey(5212))));
        Component rows = panel.getPanelAt(5206);
        Component first = (Component) rows.getChild(0);
        assertEquals("秦王", text(first.findChild(5208)));
        Component last = (Component) rows.getChild(4);
        assertEquals("Hero", text(last.findChild(5208)));
        assertEquals("15", text(last.findChild(5210)));
        closePanels();
    }

    /**
     * J40, the generic dialogs on the title page: the select dialog (1) closed by its 返回 row and
     * the confirm dialog (4) answered 返回 change nothing; 取消称号 confirmed clears the title.
     */
    @Test(timeout = 60000)
    public void j40GenericDialogs() throws Exception {
        menu("称号");
        waitFor(() -> UiScreen.findPanel(57) != null);
        UiScreen page = UiScreen.findPanel(57);
        String used = text(page.getElementByKey(5705));
        assertTrue(used.contains("攻击+3"));

        tap(page.getElementByKey(5704));
        waitFor(() -> UiScreen.findPanel(1) != null);
        tap(button(UiScreen.findPanel(1), "返回"));
        waitFor(() -> UiScreen.findPanel(1) == null);
        assertEquals(used, text(page.getElementByKey(5705)));

        tap(page.getElementByKey(5704));
        waitFor(() -> UiScreen.findPanel(1) != null);
        tap(button(UiScreen.findPanel(1), "取消称号"));
        confirm(false);
        assertEquals(used, text(page.getElementByKey(5705)));

        tap(page.getElementByKey(5704));
        waitFor(() -> UiScreen.findPanel(1) != null);
        tap(button(UiScreen.findPanel(1), "取消称号"));
        confirm(true);
        waitFor(() -> "当前没有使用称号".equals(text(page.getElementByKey(5705))));
        closeMessages();
        closePanels();
    }
}
