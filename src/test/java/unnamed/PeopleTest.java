package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static unnamed.GameDriver.closePanels;
import static unnamed.GameDriver.submit;
import static unnamed.GameDriver.toMap;
import static unnamed.Steps.hud;
import static unnamed.Steps.key;
import static unnamed.Steps.message;
import static unnamed.Steps.text;
import static unnamed.Steps.top;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.MethodSorters;

/**
 * The people around a new role (one game for the class): friends (J22), followers and disciples
 * (J23), recruits (J24), guards (J25), and the refusals these rest on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PeopleTest {

    @Rule
    public final TestRule closeAfterFailure = GameDriver.closeAfterFailure();

    @BeforeClass
    public static void enter() throws Exception {
        toMap("secret1", "Hero");
    }

    /** The name on the first row of the friend list (panel 74). */
    private static String firstFriend() {
        return ((TextBox) ((Component) UiScreen.peekPanel().getPanelAt(7401).getChild(0)).findChild(7402)).getText();
    }

    /** 好友, 添加 by name: 商人甲 is a friend, first on the list. */
    private static void addTheMerchant() throws Exception {
        hud(1522);
        key(7405);
        submit(36, "商人甲");
        assertEquals("成功加为好友", message());
        top(74);
        GameDriver.waitFor(() -> firstFriend().startsWith("商人甲("));
    }

    /**
     * J22: 添加 by name, the list shows the friend, 详细 shows the player (状态: the office, 商人甲 a
     * soldier of 大秦), 删除好友 of its menu drops it.
     */
    @Test(timeout = 90000)
    public void j22FriendsAddListInfoRemove() throws Exception {
        addTheMerchant();
        text("详细");
        assertEquals("商人甲(ID:10001)", ((TextBox) top(40).getElementByKey(4001)).getText());
        assertEquals("士兵", ((TextBox) top(40).getElementByKey(4007)).getText());
        GameDriver.display().keyPressed(-7);
        GameDriver.display().keyReleased(-7);
        top(74);
        text(firstFriend());
        top(5);
        text("删除好友");
        assertEquals("操作成功!", message());
        GameDriver.waitFor(() -> "".equals(firstFriend()));
        closePanels();
    }

    /**
     * J22: 跟踪 of the friend menu, the friend not mutual: without a 跟踪符 the game's refusal; with
     * one, the confirm spends it and the server tells the friend's place. Mutual: the place at once,
     * no confirm, no 跟踪符 spent.
     */
    @Test(timeout = 90000)
    public void j22TrackAFriend() throws Exception {
        addTheMerchant();
        text(firstFriend());
        top(5);
        text("跟踪");
        assertTrue(message().endsWith("你没有该物品！"));
        closePanels();
        GameDriver.talk("杂货商");
        text("购买物品");
        Steps.cell(3507, 1);
        for (int i = 0; i < 2; i++) {
            key(3506);
            assertTrue(message().startsWith("成功买入"));
        }
        closePanels();
        assertEquals(2, Steps.count(2003));
        trackFirstFriend();
        assertTrue(Steps.shown().endsWith("是否使用？"));
        GameDriver.confirm(true);
        String place = message();
        assertTrue(place.startsWith("商人甲在"));
        assertEquals(1, Steps.count(2003));
        closePanels();
        // 商人甲 adds the player back (on the stand-in, as its own client would): mutual, the place
        // comes at once, no confirm, the 跟踪符 kept.
        befriendTheHero("商人甲");
        trackFirstFriend();
        assertEquals(place, Steps.shown());
        GameDriver.closeMessages();
        assertEquals(1, Steps.count(2003));
        closePanels();
    }

    /** 好友, the first row's menu, 跟踪. */
    private static void trackFirstFriend() throws Exception {
        hud(1522);
        top(74);
        GameDriver.waitFor(() -> firstFriend().startsWith("商人甲("));
        text(firstFriend());
        top(5);
        text("跟踪");
    }

    /** The stand-in's role adds the player to its friends. */
    @SuppressWarnings("unchecked")
    private static void befriendTheHero(String name) throws Exception {
        Object role = GameDriver.serverRole(name);
        Object hero = GameDriver.serverRole("Hero");
        Field friends = role.getClass().getDeclaredField("friends");
        Field id = role.getClass().getDeclaredField("id");
        friends.setAccessible(true);
        id.setAccessible(true);
        ((List<Integer>) friends.get(role)).add(id.getInt(hero));
    }

    /**
     * Map bar 随从, before 护卫 was ever opened: the list of the followers (tab 徒弟) beside the
     * role's guards, as 护卫 shows it; the 书童's row opens its page (63).
     */
    private static UiScreen follower() throws Exception {
        hud(1523);
        top(60);
        GameDriver.waitFor(() -> "书童".equals(rowName(6001, 0)));
        GameDriver.tap(rowNode(6001, 0, 25201));
        return top(63);
    }

    /**
     * J23: the follower (书童, map bar 随从) goes out to fight: 出战 puts it into the follower slot (1).
     * Its page has no job's hall (门派 empty).
     */
    @Test(timeout = 90000)
    public void j23FollowerGoesOut() throws Exception {
        Inventory bag = GameController.player.skills;
        assertEquals("", GameDriver.text(follower().getElementByKey(2116)));
        text("出战");
        top(60);
        GameDriver.waitFor(() -> bag.get(1) != null);
        assertEquals("书童", bag.get(1).itemName);
        for (int slot = 30; slot <= bag.lastSlot; slot++) {
            assertTrue(bag.get(slot) == null || bag.get(slot).getCategory() != 3);
        }
        closePanels();
        // Out, it is the main follower: 随从 lists it again; it cannot be sent away while out; 休息.
        follower();
        text("逐出师门");
        assertEquals("请先卸下再丢弃", message());
        assertEquals("书童", bag.get(1).itemName);
        closePanels();
        follower();
        text("休息");
        GameDriver.waitFor(() -> bag.get(1) == null);
        closePanels();
    }

    /**
     * J23: the disciple's 资质 page (its bonus block) and 武功 page: 可学武功, 基础剑法, 开始学习; the
     * skill is its own and its energy paid. 放弃 (确定) gives it up: the list is asked for again,
     * the row offers level 1 again (0/1).
     */
    @Test(timeout = 90000)
    public void j23LearnedByTheDisciple() throws Exception {
        Pet pet = (Pet) follower().getStateData().getResources();
        key(6302);
        assertEquals(pet.weight * 20, pet.bonusHp);
        int[] lesson = teach(pet, 0);
        assertEquals(1, pet.getEntryValue(lesson[0]));
        assertEquals(lesson[1] - 5, pet.energy);
        GameDriver.display().keyPressed(-7);
        GameDriver.display().keyReleased(-7);
        int hp = pet.hp;
        GameDriver.tap(((Component) top(63).getPanelAt(2301).getChild(0)).findChild(2306));
        key(402);
        assertEquals(0, pet.getEntryValue(lesson[0]));
        // The disciple keeps its own 生命 (the server answers with the disciple's, not the role's).
        assertEquals(hp, pet.hp);
        assertEquals("0/1", GameDriver.text(((Component) top(63).getPanelAt(2301).getChild(0)).findChild(2311)));
        closePanels();
    }

    /**
     * A lesson above the disciple's level (回春术 needs 2) is refused as the role's is, nothing spent;
     * one the disciple fails (the server's chance, its loyalty): the energy is spent, the skill not learned.
     */
    @Test(timeout = 90000)
    public void j23MissedByTheDisciple() throws Exception {
        Pet pet = (Pet) follower().getStateData().getResources();
        int[] refused = teach(pet, 1);
        assertEquals("等级不足，需要2级", message());
        assertEquals(0, pet.getEntryValue(refused[0]));
        assertEquals(refused[1], pet.energy);
        closePanels();
        pet = (Pet) follower().getStateData().getResources();
        int[] lesson = teach(pet, 2);
        assertTrue(GameDriver.text(top(3).getElementByKey(301)).contains("未能学会这一式武功"));
        assertEquals(0, pet.getEntryValue(lesson[0]));
        assertEquals(lesson[1] - 5, pet.energy);
        closePanels();
    }

    /**
     * The disciple's 武功 page, 可学武功: the skill of the row, 开始学习. Returns the skill's id and the
     * disciple's energy before the lesson.
     */
    private static int[] teach(Pet pet, int row) throws Exception {
        key(6303);
        key(2321);
        Component rows = top(63).getPanelAt(2301);
        GameDriver.waitFor(() -> rows.getChildCount() > row && rows.getChild(row).getUserData() instanceof Skill);
        Skill skill = (Skill) rows.getChild(row).getUserData();
        // Not learned yet: the level learned against the one needed (回春术 2, the others 1), and the energy it takes.
        Component shown = (Component) rows.getChild(row);
        assertEquals(row == 1 ? "0/2" : "0/1", GameDriver.text(shown.findChild(2311)));
        assertEquals("5", GameDriver.text(shown.findChild(2308)));
        int energy = pet.energy;
        GameDriver.tap(rows.getChild(row));
        top(3);
        text("开始学习");
        return new int[] { skill.skillId, energy };
    }

    /**
     * J23: 逐出师门 on the disciple's panel: its item leaves the bag and the list; 随从 lists the
     * role's guards still.
     */
    @Test(timeout = 90000)
    public void j23RenouncedByTheMaster() throws Exception {
        follower();
        text("逐出师门");
        assertEquals(0, Steps.count(5001));
        top(60);
        GameDriver.waitFor(() -> "".equals(rowName(6001, 0)));
        closePanels();
        hud(1523);
        key(6007);
        GameDriver.waitFor(() -> "张勇".equals(rowName(6001, 0)) && "李猛".equals(rowName(6001, 1)));
        closePanels();
    }

    /**
     * J24: 兵部's 招募士兵: with 50 铜钱 on the server a 刀兵 (100) is refused with its reason; with
     * the copper back it is hired for 100 铜钱, then listed under 已有.
     */
    @Test(timeout = 90000)
    public void j24RecruitASoldier() throws Exception {
        int copper = GameController.player.getAttribute(10);
        GameDriver.setServerAttr("Hero", 10, 50);
        GameDriver.talk("兵部");
        text("招募士兵");
        Component first = (Component) top(34).getPanelAt(3401).getChild(0);
        GameDriver.waitFor(() -> "刀兵".equals(((TextBox) first.findChild(20101)).getText()));
        GameDriver.tap(first.findChild(25212));
        key(402);
        assertEquals("招募刀兵的费用不足", message());
        assertEquals(copper, GameController.player.getAttribute(10));
        GameDriver.setServerAttr("Hero", 10, copper);
        GameDriver.tap(first.findChild(25212));
        assertTrue(Steps.shown().startsWith("确定花费100"));
        key(402);
        assertEquals("招募士兵<刀兵>成功！", message());
        assertEquals(copper - 100, GameController.player.getAttribute(10));
        key(3405);
        Component held = (Component) top(34).getPanelAt(3401).getChild(0);
        GameDriver.waitFor(() -> "刀兵".equals(((TextBox) held.findChild(20101)).getText()));
        closePanels();
    }

    /** J25: the guards (map bar 护卫, tab 侍卫) list the role's guards; 详细 opens the first one. */
    @Test(timeout = 90000)
    public void j25GuardsListAndDetail() throws Exception {
        hud(1524);
        key(6007);
        Component first = (Component) top(60).getPanelAt(6001).getChild(0);
        GameDriver.waitFor(() -> "张勇".equals(((TextBox) first.findChild(20101)).getText()));
        text("详细");
        // The guard has no job, so no hall: 门派 is empty.
        assertEquals("", GameDriver.text(top(61).getElementByKey(2116)));
        assertTrue(GameDriver.button(top(61), "门派") != null);
        closePanels();
    }

    /** A field of the stand-in's role Hero (its guards, the soldiers out ...). */
    private static Object heroOnServer(String field) throws Exception {
        Object hero = GameDriver.serverRole("Hero");
        Field f = hero.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(hero);
    }

    /** The node (key) of the row at the index of the list (grid key) of the panel on top: lists build their rows anew. */
    private static LayoutNode rowNode(int grid, int index, int key) {
        return ((Component) UiScreen.peekPanel().getPanelAt(grid).getChild(index)).findChild(key);
    }

    /** The name (20101) on that row. */
    private static String rowName(int grid, int index) {
        return ((TextBox) rowNode(grid, index, 20101)).getText();
    }

    /**
     * J23, a disciple taken in again (a 书童 given on the server, 角色列表, 进入游戏): the row of the
     * list (护卫, tab 徒弟) opens its page on 武功 by 技能 (疾风步 a 被动 skill); 改名 on the page
     * costs 50 声望, with 30 the 20 short in 元宝 (accepted): a name too long is refused, nothing
     * paid, then 墨童 is its name, paid, and still its row's once entered again; 放生 lets it go.
     */
    @Test(timeout = 120000)
    public void j23TakenInAgainSkillsNameRelease() throws Exception {
        Object world = GameDriver.serverWorld();
        java.lang.reflect.Method item = world.getClass().getDeclaredMethod("item", int.class);
        item.setAccessible(true);
        Object bag = heroOnServer("bag");
        java.lang.reflect.Method add = bag.getClass().getDeclaredMethod("addKind", item.getReturnType(), int.class);
        add.setAccessible(true);
        add.invoke(bag, item.invoke(world, 5001), 1);
        GameDriver.setServerAttr("Hero", 9, 30);
        GameDriver.enterAgain();

        hud(1524);
        top(60);
        GameDriver.waitFor(() -> "书童".equals(rowName(6001, 0)));
        GameDriver.tap(rowNode(6001, 0, 25210));
        UiScreen page = top(63);
        assertEquals(6303, ((SelectableGrid) page.getElementByKey(2101)).selected.getPriority());
        GameDriver.tap(page.getPanelAt(2301).getChild(2));
        String detail = GameDriver.text(top(3).getElementByKey(301));
        assertTrue(detail, detail.contains("(1级)    被动"));
        closeDialog();
        key(6301);
        int gold = Steps.attr(8);
        text("改名");
        key(402);
        key(402);
        submit(22, "书童的名字太长了啊");
        assertEquals("改名失败：名字太长", message());
        assertEquals(30, Steps.attr(9));
        assertEquals(gold, Steps.attr(8));
        text("改名");
        key(402);
        assertTrue(Steps.shown().startsWith("声望不够，需要"));
        key(402);
        submit(22, "墨童");
        Steps.settle();
        assertEquals(0, Steps.attr(9));
        assertEquals(gold - 20, Steps.attr(8));
        // Entered again, its row keeps the name given.
        closePanels();
        GameDriver.enterAgain();
        hud(1524);
        top(60);
        GameDriver.waitFor(() -> "墨童".equals(rowName(6001, 0)));
        GameDriver.tap(rowNode(6001, 0, 25201));
        top(63);
        text("放生");
        top(60);
        GameDriver.waitFor(() -> "".equals(rowName(6001, 0)));
        assertEquals(0, Steps.count(5001));
        closePanels();
    }

    /** The back key on the dialog on top. */
    private static void closeDialog() throws Exception {
        UiScreen dialog = UiScreen.peekPanel();
        GameDriver.display().keyPressed(-7);
        GameDriver.display().keyReleased(-7);
        GameDriver.waitFor(() -> UiScreen.peekPanel() != dialog);
    }

    /**
     * J24: the soldiers held (兵部, 招募士兵, 已有): 出战 on the row sends them out (休息 on the row,
     * out on the server); their page (89) offers their level up to the role's (3): 3级 is paid, two
     * levels at 50 铜钱, and shown on the page; 解雇 (确定) lets them go, the list is empty.
     */
    @Test(timeout = 90000)
    public void j24SoldiersHeldOutLevelDismiss() throws Exception {
        // What playing to level 3 would give, on the server and on the role shown.
        GameDriver.setServerAttr("Hero", 106, 3);
        GameController.player.setWeight((byte) 3);
        int copper = Steps.attr(10);
        GameDriver.talk("兵部");
        text("招募士兵");
        key(3405);
        top(34);
        GameDriver.waitFor(() -> "刀兵".equals(rowName(3401, 0)));
        GameDriver.tap(rowNode(3401, 0, 25214));
        GameDriver.waitFor(() -> rowNode(3401, 0, 25215) != null && rowNode(3401, 0, 25215).isVisible());
        assertTrue(((java.util.Set<?>) heroOnServer("soldiersOut")).contains(1));
        GameDriver.tap(rowNode(3401, 0, 25211));
        assertEquals("1", GameDriver.text(top(89).getElementByKey(2113)));
        key(2113);
        text("3级");
        assertEquals("3", GameDriver.text(top(89).getElementByKey(2113)));
        // Their own values (the record carries none), not the level; no job's hall.
        assertEquals("0/0", GameDriver.text(top(89).getElementByKey(2122)));
        assertEquals("", GameDriver.text(top(89).getElementByKey(2116)));
        assertEquals(copper - 100, Steps.attr(10));
        text("解雇");
        key(402);
        assertEquals("已解雇士兵<刀兵>", message());
        top(34);
        GameDriver.waitFor(() -> "".equals(rowName(3401, 0)));
        closePanels();
    }

    /**
     * J25: 兵部's 雇佣侍卫, the guard shop (60, kind 0): the guards the role has not hired at their
     * price (王刚 300 铜钱); with 100 铜钱 on the server the server's refusal, nothing paid; with
     * the copper back he is hired: paid, gone from the shop, in the role's guards.
     */
    @Test(timeout = 90000)
    public void j25GuardShopHires() throws Exception {
        int copper = Steps.attr(10);
        GameDriver.setServerAttr("Hero", 10, 100);
        GameDriver.talk("兵部");
        text("雇佣侍卫");
        top(60);
        GameDriver.waitFor(() -> "王刚".equals(rowName(6001, 0)));
        assertEquals("300", GameDriver.text(rowNode(6001, 0, 20120)));
        GameDriver.tap(rowNode(6001, 0, 25207));
        assertTrue(Steps.shown().startsWith("确定花费300"));
        key(402);
        assertEquals("铜钱不足，雇佣王刚需要300铜钱", message());
        assertEquals(copper, Steps.attr(10));
        GameDriver.setServerAttr("Hero", 10, copper);
        GameDriver.tap(rowNode(6001, 0, 25207));
        key(402);
        assertEquals("雇佣侍卫<王刚>成功！", message());
        assertEquals(copper - 300, Steps.attr(10));
        top(60);
        GameDriver.waitFor(() -> "赵虎".equals(rowName(6001, 0)));
        assertTrue(((List<?>) heroOnServer("guards")).contains(3));
        closePanels();
    }

    /**
     * J25: 出战 on a guard's row sends it out (出战中, 休息 on the row, out on the server); its page
     * (61) offers 休息 and 解雇 alone; 休息 brings it back; 解雇 asks first (返回 keeps it), then
     * the guard leaves the list and the role.
     */
    @Test(timeout = 90000)
    public void j25GuardsOutRestDismiss() throws Exception {
        hud(1524);
        key(6007);
        GameDriver.waitFor(() -> "李猛".equals(rowName(6001, 1)));
        GameDriver.tap(rowNode(6001, 1, 25202));
        GameDriver.waitFor(() -> "出战中".equals(GameDriver.text(rowNode(6001, 1, 20116))));
        assertTrue(rowNode(6001, 1, 25203).isVisible());
        assertTrue(((java.util.Set<?>) heroOnServer("guardsOut")).contains(2));
        GameDriver.tap(rowNode(6001, 1, 25204));
        UiScreen page = top(61);
        assertTrue(page.getElementByKey(25203).isVisible() && page.getElementByKey(25205).isVisible());
        assertTrue(!page.getElementByKey(25202).isVisible() && !page.getElementByKey(25207).isVisible());
        text("休息");
        assertEquals("休息中", GameDriver.text(top(61).getElementByKey(6105)));
        text("解雇");
        key(403);
        assertTrue(((List<?>) heroOnServer("guards")).contains(2));
        text("解雇");
        key(402);
        assertEquals("已解雇侍卫<李猛>", message());
        top(60);
        GameDriver.waitFor(() -> !"李猛".equals(rowName(6001, 1)));
        assertTrue(!((List<?>) heroOnServer("guards")).contains(2));
        closePanels();
    }

    /**
     * The people list (37) of a team's leader: 详细 on the row of tab 组队 shows the player (40), as
     * 详细 of tab 周围 does; 解散 afterwards.
     */
    @Test(timeout = 90000)
    public void j8TeamsTabDetail() throws Exception {
        hud(1522);
        GameDriver.waitFor(() -> firstFriend().startsWith("商人甲("));
        text(firstFriend());
        top(5);
        text("邀请组队");
        assertEquals("商人甲加入了Hero的队伍", message());
        closePanels();
        GameDriver.waitFor(() -> AutoRoute.ui.getElementByKey(21037).isVisible());
        GameDriver.tap(AutoRoute.ui.getElementByKey(21037));
        top(37);
        key(3703);
        GameDriver.waitFor(() -> rowNode(3706, 0, 25106) != null && rowNode(3706, 0, 25106).isVisible());
        GameDriver.tap(rowNode(3706, 0, 25106));
        assertTrue(((TextBox) top(40).getElementByKey(4001)).getText().startsWith("Hero("));
        closeDialog();
        key(3704);
        key(25109);
        assertEquals("队伍已解散", message());
        closePanels();
    }

    /** Nobody of that name: the server's answer is shown and the list stays empty. */
    @Test(timeout = 60000)
    public void friendRefusals() throws Exception {
        hud(1522);
        key(7405);
        submit(36, "无此人");
        assertEquals("玩家不存在", message());
        assertEquals("", firstFriend());
        closePanels();
    }
}
