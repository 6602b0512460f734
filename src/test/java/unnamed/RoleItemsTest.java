package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static unnamed.GameDriver.closePanels;
import static unnamed.GameDriver.toMap;
import static unnamed.Steps.attr;
import static unnamed.Steps.cell;
import static unnamed.Steps.count;
import static unnamed.Steps.message;
import static unnamed.Steps.text;
import static unnamed.Steps.top;
import static unnamed.Steps.hud;
import static unnamed.Steps.key;
import static unnamed.Steps.shown;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.MethodSorters;

/**
 * The role and its things with a new role (one game for the class): attributes and free points
 * (J14), skills (J15), the bag and the item actions (J16), the warehouse (J17), and the rules they rest on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoleItemsTest {

    @Rule
    public final TestRule closeAfterFailure = GameDriver.closeAfterFailure();

    @BeforeClass
    public static void enter() throws Exception {
        toMap("secret1", "Hero");
    }

    /**
     * J14: free points on each kind: two on 力量 (row 2131, + 2134), one on 体质 (2132) and one on 敏捷
     * (2133), confirmed (2160, then 确定); the question lists what they change, and the page reads
     * then what it previewed (生命, 速度, 护甲, 伤害). The 装备 tab opened again lists its 14 stat
     * rows once.
     */
    @Test(timeout = 60000)
    public void j14FreePointsOnEachKind() throws Exception {
        int strength = attr(5);
        int free = attr(3);
        int maxDamage = GameController.player.stat3;
        hud(1520);
        key(2103);
        key(2102);
        key(2103);
        assertEquals(14, UiScreen.peekPanel().getPanelAt(2201).getChildCount());
        key(2102);
        key(2131);
        key(2134);
        key(2134);
        key(2132);
        key(2134);
        key(2133);
        key(2134);
        int[] keys = {2120, 2124, 2125, 2126};
        String[] preview = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            preview[i] = GameDriver.text(UiScreen.peekPanel().getElementByKey(keys[i]));
        }
        key(2160);
        assertEquals("您确定要这样分配吗?", shown().substring(0, 10));
        assertTrue(shown(), shown().contains("最大伤害：" + maxDamage + "→"));
        key(402);
        for (int i = 0; i < keys.length; i++) {
            assertEquals(preview[i], GameDriver.text(top(21).getElementByKey(keys[i])));
        }
        // The role is read again from the server.
        GameController.doPlayerAction(GameController.player, (byte) 2);
        assertEquals(strength + 2, attr(5));
        assertEquals(free - 4, attr(3));
        closePanels();
    }

    /** A point taken back costs 2 声望 (the server's price reaches the purse). */
    @Test(timeout = 60000)
    public void pointsTakenBackCostReputation() throws Exception {
        int strength = attr(5);
        int reputation = attr(9);
        hud(1520);
        key(2131);
        key(2135);
        key(2160);
        key(402);
        assertEquals(strength - 1, attr(5));
        assertEquals(reputation - 2, attr(9));
        closePanels();
    }

    /**
     * J15: 武师's skill shop (学习武功): the first skill of the list is learned for 100 铜钱 (the window
     * then tells so and offers 学习2级), then given up.
     */
    @Test(timeout = 90000)
    public void j15LearnASkill() throws Exception {
        Unit player = GameController.player;
        int copper = attr(10);
        GameDriver.talk("武师");
        text("学习武功");
        Component row = (Component) top(36).getPanelAt(2301).getChild(0);
        Skill skill = (Skill) row.getUserData();
        int level = player.getEntryValue(skill.skillId);
        // Not learned yet: the level learned against the one needed, and its price.
        assertEquals("0/1", GameDriver.text(row.findChild(2311)));
        assertEquals("100", GameDriver.text(row.findChild(2310)));
        text("0/1");
        top(3);
        text("开始学习");
        GameDriver.waitFor(() -> attr(10) < copper);
        assertEquals(copper - 100, attr(10));
        assertEquals(level + 1, player.getEntryValue(skill.skillId));
        // The window tells what was learned and offers the next level.
        UiScreen window = top(3);
        GameDriver.waitFor(() -> GameDriver.button(window, "学习2级") != null);
        assertTrue(GameDriver.text(window.getElementByKey(301)).startsWith("恭喜，你成功学习/cff00d2" + skill.name + "(1级)"));
        closePanels();

        // Given up again on the role's 武功 page (listed once, the level learned against the one
        // needed as in the shop; 放弃, then 确定), which drops it.
        hud(1520);
        key(2104);
        Component learned = top(21).getPanelAt(2301);
        assertEquals(1, learned.getChildCount());
        assertEquals("1/2", GameDriver.text(((Component) learned.getChild(0)).findChild(2311)));
        text("放弃");
        assertTrue(shown().startsWith("您确定要放弃武功" + skill.name));
        key(402);
        final int id = skill.skillId;
        GameDriver.waitFor(() -> player.getEntryValue(id) == level);
        GameDriver.waitFor(() -> learned.getChildCount() == 0);
        closePanels();
    }

    /**
     * J15: from level 15 a learned 武功 (基础剑法) shows 有效 and its first target on the role's 武功
     * page: 有效 switches it off (506), the target dialog books it to 低HP (504); the server's list agrees.
     * Entered again (角色列表, 进入游戏), the role comes with it: the shop's row reads 1/2.
     */
    @Test(timeout = 90000)
    public void j15bSwitchOffAndTarget() throws Exception {
        // What playing to level 15 would give, on the server and on the role shown.
        GameDriver.setServerAttr("Hero", 106, 15);
        GameController.player.setWeight((byte) 15);
        GameDriver.talk("武师");
        text("学习武功");
        text("0/1");
        text("开始学习");
        closePanels();
        hud(1520);
        key(2104);
        Component row = (Component) top(21).getPanelAt(2301).getChild(0);
        Skill skill = (Skill) row.getUserData();
        assertTrue(skill.enabled);
        GameDriver.tap(row.findChild(2324));
        Steps.settle();
        assertEquals(false, skill.enabled);
        GameDriver.tap(row.findChild(2318));
        text("低HP目标");
        assertEquals(3, skill.slot);
        closePanels();
        GameController.requestMasterSkills(GameController.player);
        Skill kept = (Skill) GameController.skillList.elementAt(0);
        assertEquals(skill.skillId, kept.skillId);
        assertEquals(false, kept.enabled);
        assertEquals(3, kept.slot);
        GameDriver.enterAgain();
        GameDriver.talk("武师");
        text("学习武功");
        assertEquals("1/2", GameDriver.text(((Component) top(36).getPanelAt(2301).getChild(0)).findChild(2311)));
        closePanels();
    }

    /** The item of the player's bag or storage in the slot. */
    private static Equipment slot(int index) {
        return GameController.player.skills.get(index);
    }

    /**
     * J16: on the bag (map bar 背包), the sword (first cell) is worn and taken off again, bound,
     * and a 金创药 (second cell) is used. The box under the grid shows the whole copper purse.
     */
    @Test(timeout = 90000)
    public void j16BagEquipBindAndUse() throws Exception {
        assertEquals(String.valueOf(attr(10)), GameDriver.text(hud(1521).getElementByKey(20003)));
        cell(2643, 0);
        text("装备");
        assertEquals(1001, slot(8).itemId);
        assertNull(slot(30));
        closePanels();
        // The worn sword is the first of the equipment cells (2600 + its slot).
        hud(1521);
        key(2608);
        text("解除装备");
        assertEquals(1001, slot(30).itemId);
        cell(2643, 0);
        text("装备绑定");
        assertEquals("木剑已绑定", message());
        assertEquals(true, slot(30).isBound());

        int pills = count(2001);
        cell(2643, 1);
        text("使用");
        assertEquals("使用了金创药", message().trim());
        assertEquals(pills - 1, count(2001));
        closePanels();
    }

    /** The index of the first cell of the top panel's grid holding the item. */
    private static int cellOf(int grid, int itemId) throws Exception {
        Component cells = UiScreen.peekPanel().getPanelAt(grid);
        for (int i = 0; i < cells.getChildCount(); i++) {
            Object item = cells.getChild(i).getUserData();
            if (item instanceof Equipment && ((Equipment) item).itemId == itemId) {
                return i;
            }
        }
        throw new AssertionError("no item " + itemId + " in grid " + grid);
    }

    /**
     * J16: with 木剑 worn, the new role's 锈剑 (可鉴定, one gem hole) is compared with it, identified
     * for 50 铜钱 (its attributes come back) and gets the gem chosen from the list of the bag's gems
     * (红宝石, and 蓝宝石 bought at 杂货商's second page) in its hole; 木剑 comes off again.
     */
    @Test(timeout = 120000)
    public void j16cCompareIdentifyInlay() throws Exception {
        hud(1521);
        cell(2643, 0);
        text("装备");
        closePanels();
        hud(1521);
        int index = cellOf(2643, 1005);
        Equipment sword = (Equipment) top(26).getPanelAt(2643).getChild(index).getUserData();
        short slot = sword.bindType;
        assertTrue(sword.hasFlag16());
        assertEquals(0, sword.attrType1);
        cell(2643, index);
        text("装备比较");
        assertTrue(shown().contains("武器伤害：8~14→/c00ff0010~18/p"));
        closePanels();

        int copper = attr(10);
        hud(1521);
        cell(2643, cellOf(2643, 1005));
        text("装备鉴定");
        assertTrue(message().startsWith("锈剑"));
        assertEquals(copper - 50, attr(10));
        assertEquals(false, slot(slot).hasFlag16());
        assertEquals(4, slot(slot).attrValue1);

        closePanels();
        GameDriver.talk("杂货商");
        text("购买物品");
        key(96);
        cell(3507, 0);
        key(3506);
        assertTrue(message().startsWith("成功买入"));
        closePanels();
        int gems = count(3001);
        hud(1521);
        cell(2643, cellOf(2643, 1005));
        text("宝石镶嵌");
        SelectableGrid rows = top(3).getPanelAt(302);
        int blue = "蓝宝石".equals(GameDriver.text(rows.getChild(1))) ? 1 : 2;
        assertEquals("红宝石", GameDriver.text(rows.getChild(3 - blue)));
        assertEquals(3, rows.getChildCount());
        cell(302, blue);
        assertTrue(message().startsWith("锈剑"));
        assertEquals(0, count(3002));
        assertEquals(gems, count(3001));
        assertEquals(1, slot(slot).gemLevel);
        assertEquals(3, slot(slot).gemAttrValue);
        // The hole is taken: the list says so and offers no gem.
        cell(2643, cellOf(2643, 1005));
        text("宝石镶嵌");
        assertTrue(GameDriver.text(top(3).getElementByKey(301)).contains("该装备已经镶满宝石！"));
        assertEquals(1, top(3).getPanelAt(302).getChildCount());
        closePanels();
        hud(1521);
        key(2608);
        text("解除装备");
        closePanels();
    }

    /**
     * J17: the warehouse keeper (仓库管理员), the bag with a hole (金创药 丢弃): the
     * warehouse sorts the bag, 锈剑 (behind the hole) goes into storage and comes out again.
     */
    @Test(timeout = 90000)
    public void j17WarehouseStoreAndTakeOut() throws Exception {
        hud(1521);
        cell(2643, cellOf(2643, 2001));
        text("丢弃");
        assertEquals(0, count(2001));
        closePanels();
        GameDriver.talk("仓库管理员");
        text("打开仓库");
        top(69);
        cell(2643, cellOf(2643, 1005));
        text("放入仓库");
        assertEquals(1005, slot(102).itemId);
        assertEquals(0, count(1005) - (slot(102) == null ? 0 : 1));
        cell(6901, 0);
        text("取出");
        assertNull(slot(102));
        assertEquals(1, count(1005));
        closePanels();
    }
}
