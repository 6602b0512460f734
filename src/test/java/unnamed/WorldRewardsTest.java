package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static unnamed.GameDriver.button;
import static unnamed.GameDriver.choose;
import static unnamed.GameDriver.closeMessages;
import static unnamed.GameDriver.closePanels;
import static unnamed.GameDriver.confirm;
import static unnamed.GameDriver.countryPanel;
import static unnamed.GameDriver.setServerAttr;
import static unnamed.GameDriver.submit;
import static unnamed.GameDriver.talk;
import static unnamed.GameDriver.menu;
import static unnamed.GameDriver.tap;
import static unnamed.GameDriver.text;
import static unnamed.GameDriver.toMap;
import static unnamed.GameDriver.waitFor;
import static unnamed.Steps.attr;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.MethodSorters;

/**
 * The HUD row's panels with a new role (one game for the class): the war menu's country details
 * (J28), titles and achievements (J31), blessing rounds (J32), rankings and a task's chests (J34).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldRewardsTest {

    @Rule
    public final TestRule closeAfterFailure = GameDriver.closeAfterFailure();

    @BeforeClass
    public static void enter() throws Exception {
        toMap("secret1", "Hero");
    }

    /**
     * J10 activity rewards: 全部 → 活动奖励 lists the day's activities from the server (the login
     * done: 1/3); 奖励 shows the rewards of finished activities: 领取奖励 on the reward of 2 is refused
     * with the server's reason, 领取 on the reward of 1 pays the 100 铜钱 its row names.
     */
    @Test(timeout = 60000)
    public void j10ActivityRewards() throws Exception {
        UiScreen page = Steps.hud(1504);
        tap(page.getElementByKey(3108));
        waitFor(() -> page.getPanelAt(3305) != null && page.getPanelAt(3305).getChildCount() == 3);
        assertEquals("每天可根据完成的活动数量领取奖励,完成进度(1/3)", text(page.getElementByKey(3302)));
        assertEquals("明王祈福", text(((Component) page.getPanelAt(3305).getChild(1)).findChild(3307)));
        tap(page.getElementByKey(3303));
        waitFor(() -> ((Component) page.getPanelAt(3305).getChild(0)).findChild(3311) != null);
        Component first = (Component) page.getPanelAt(3305).getChild(0);
        Component second = (Component) page.getPanelAt(3305).getChild(1);
        assertTrue(text(first.findChild(3311)).contains(";100\n"));
        assertFalse(second.findChild(3312).isVisible());
        int copper = attr(10);
        tap(second.findChild(3311));
        tap(page.getElementByKey(3304));
        assertEquals("还差1个活动，完成2个活动才能领取！", Steps.message());
        assertEquals(copper, attr(10));
        tap(first.findChild(3312));
        Steps.message();
        assertEquals(copper + 100, attr(10));
        closePanels();
    }

    /**
     * J28: the founder of 汉 accepts 北燕's practice war (国战); the war menu's 国家信息 shows the
     * country's details (136), its 军团 tab the regions; a region's 升级 (J27); 离开 leaves the war.
     */
    @Test(timeout = 90000)
    public void j28WarMenuCountryInfo() throws Exception {
        tap(countryPanel().getElementByKey(10202));
        submit(21, "汉");
        waitFor(() -> UiScreen.findPanel(101) != null && UiScreen.findPanel(101).getStateData().getReader().countryId > 0);
        tap(UiScreen.findPanel(101).getElementByKey(10135));
        waitFor(() -> UiScreen.findPanel(3) != null);
        tap(button(UiScreen.findPanel(3), "同意邀请"));
        waitFor(() -> MainCanvas.sceneState == 71 && UiScreen.findPanel(2) != null);
        closeMessages();
        UiScreen war = MainCanvas.warScene.screen;
        // 军团 lists the regions; the palace is raised by 升级 (the stand-in charges 汉's treasury
        // and army), first refused for the empty treasury with the server's reason: still level 1.
        UiScreen info = regions(war, "皇宫(1级)");
        assertEquals("汉", text(info.getElementByKey(13601)));
        assertEquals("Hero", text(info.getElementByKey(13602)));
        upgradePalace(info);
        assertEquals("升级失败：国库的材料不足！", closeMessages());
        assertEquals("皇宫(1级)", text(((Component) info.getPanelAt(13901).getChild(0)).findChild(13903)));
        closePanels();
        setServerNation("汉", "iron", 100);
        setServerNation("汉", "wood", 200);
        setServerNation("汉", "stone", 200);
        setServerNation("汉", "army", 10);
        UiScreen squads = upgradePalace(regions(war, "皇宫(1级)"));
        assertEquals("皇宫升级成功！", closeMessages());
        assertEquals("皇宫(2级)", text(((Component) squads.getPanelAt(13901).getChild(0)).findChild(13903)));
        closePanels();
        regions(war, "皇宫(2级)");
        closePanels();
        tap(war.getElementByKey(13009));
        confirm(true);
        waitFor(() -> MainCanvas.sceneState == 60 && MainCanvas.warScene == null);
    }

    /** War menu → 国家信息 → 军团 (136): the palace's row, the first, reads the title. */
    private static UiScreen regions(UiScreen war, String title) throws Exception {
        tap(war.getElementByKey(13008));
        waitFor(() -> UiScreen.findPanel(1) != null);
        tap(button(UiScreen.findPanel(1), "国家信息"));
        waitFor(() -> UiScreen.findPanel(136) != null);
        UiScreen info = UiScreen.findPanel(136);
        tap(info.getElementByKey(13625));
        waitFor(() -> info.getPanelAt(13901) != null
                && title.equals(text(((Component) info.getPanelAt(13901).getChild(0)).findChild(13903))));
        return info;
    }

    /** The palace's row opens its next level; 升级. */
    private static UiScreen upgradePalace(UiScreen info) throws Exception {
        tap(info.getPanelAt(13901).getChild(0));
        waitFor(() -> UiScreen.findPanel(3) != null);
        assertTrue(text(UiScreen.findPanel(3).getElementByKey(301)).contains("皇宫(2级)"));
        tap(button(UiScreen.findPanel(3), "升级"));
        waitFor(() -> UiScreen.findPanel(2) != null);
        return info;
    }

    /** Test setup on the stand-in: a value of the country's treasury, or troops in its army. */
    @SuppressWarnings("unchecked")
    private static void setServerNation(String country, String field, int value) throws Exception {
        Object nation = GameDriver.serverNation(country);
        if (field.equals("army")) {
            Class<?> soldier = Class.forName("stubs.game.CountryState$Soldier");
            java.lang.reflect.Constructor<?> create = soldier.getDeclaredConstructor(int.class, String.class, int.class);
            create.setAccessible(true);
            Field army = nation.getClass().getDeclaredField("army");
            army.setAccessible(true);
            ((java.util.Map<Object, Object>) army.get(nation)).put(-99, create.newInstance(-99, "汉军", value));
            return;
        }
        GameDriver.setServerNation(country, field, value);
    }

    /**
     * J31: no title to choose at first; at level 3 (set on the server) the achievement 初出茅庐 is
     * reached: its reward is taken (the purse shows the 200 铜钱 the server paid), and its title
     * 江湖新秀 is then chosen on the title page.
     */
    @Test(timeout = 60000)
    public void j31TitleFromAchievement() throws Exception {
        setServerAttr("Hero", 106, 3);
        menu("称号");
        waitFor(() -> UiScreen.findPanel(57) != null);
        UiScreen page = UiScreen.findPanel(57);
        assertEquals("当前没有使用称号", text(page.getElementByKey(5705)));
        tap(page.getElementByKey(5704));
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertEquals("您还没有其它可供切换的称号!", closeMessages());
        tap(page.getPanelAt(5706).getChild(0));
        waitFor(() -> UiScreen.findPanel(58) != null);
        UiScreen editor = UiScreen.findPanel(58);
        Component row = (Component) editor.getPanelAt(5806).getChild(0);
        assertTrue(text(row.findChild(5809)).contains("可领取奖励"));
        int copper = attr(10);
        tap(row.findChild(5811));
        waitFor(() -> text(row.findChild(5809)).contains("已领取"));
        assertEquals(copper + 200, attr(10));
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
        assertEquals("江湖新秀", text(page.getElementByKey(5704)));
        closePanels();
    }

    /** One blessing (7609 free, 7608 paid), confirmed: the round panel (80) tells the devotion; 接受 closes it. */
    private static int bless(UiScreen panel, int key) throws Exception {
        tap(panel.getElementByKey(key));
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
     * third only the paid blessings are offered: 声望祈福 takes 10 声望.
     */
    @Test(timeout = 60000)
    public void j32Blessing() throws Exception {
        menu("祈福");
        waitFor(() -> UiScreen.findPanel(76) != null);
        UiScreen panel = UiScreen.findPanel(76);
        assertEquals("0", text(panel.getElementByKey(7611)));
        int first = bless(panel, 7609);
        assertTrue(first > 0);
        assertEquals(String.valueOf(first), text(panel.getElementByKey(7611)));
        int second = bless(panel, 7609);
        assertTrue(second > first);
        assertTrue(panel.getElementByKey(7609).isVisible());
        bless(panel, 7609);
        assertFalse(panel.getElementByKey(7609).isVisible());
        assertTrue(panel.getElementByKey(7610).isVisible());
        // The paid blessing of 7608 costs 10 声望, as its caption says, and no 元宝.
        assertEquals("声望祈福", text(panel.getElementByKey(7608)));
        int gold = attr(8);
        int reputation = attr(9);
        bless(panel, 7608);
        assertEquals(gold, attr(8));
        assertEquals(reputation - 10, attr(9));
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
        waitFor(() -> text(panel.getElementByKey(5205)).endsWith("积分：15"));
        Component rows = panel.getPanelAt(5206);
        Component first = (Component) rows.getChild(0);
        assertEquals("秦王", text(first.findChild(5208)));
        Component last = (Component) rows.getChild(4);
        assertEquals("Hero", text(last.findChild(5208)));
        assertEquals("15", text(last.findChild(5210)));
        closePanels();
    }

    /**
     * J34: 老货郎's task pays with chests: its hand-in opens the treasure screen (50) with three
     * prizes shown; 我要这个 on the second hands the task in with that chest, which the reply's box
     * marks as the one got (its 金创药 come to the bag), and no chest may be taken again.
     */
    @Test(timeout = 60000)
    public void j34TaskChests() throws Exception {
        talk("老货郎");
        choose("接受任务");
        talk("老货郎");
        choose("完成任务");
        waitFor(() -> UiScreen.findPanel(50) != null);
        UiScreen panel = UiScreen.findPanel(50);
        Component second = (Component) panel.getPanelAt(5001).getChild(1);
        assertTrue(second.findChild(5003).isVisible());
        int potions = GameController.player.skills.countOfType(2001);
        tap(second);
        waitFor(() -> UiScreen.findPanel(3) != null);
        tap(button(UiScreen.findPanel(3), "我要这个"));
        // The box's message (随机宝箱获得) comes over the hand-in's reminder.
        waitFor(() -> UiScreen.peekPanel().getLevel() == 2 && text(UiScreen.peekPanel().getElementByKey(203)).contains("金创药"));
        closeMessages();
        assertEquals(null, GameController.player.findUnit((short) 5));
        assertEquals(potions + 3, GameController.player.skills.countOfType(2001));
        assertFalse(second.findChild(5005).isVisible());
        closePanels();
    }

    /** A locked reward mail (10 铜钱 and a chest to choose) sent to the role on the stand-in. */
    private static void sendLockedMail(String roleName) throws Exception {
        Object world = GameDriver.serverWorld();
        Object role = GameDriver.serverRole(roleName);
        Field id = role.getClass().getDeclaredField("id");
        id.setAccessible(true);
        Method send = world.getClass().getDeclaredMethod("sendMail", int.class, String.class, int.class, int.class,
                String.class, String.class);
        send.setAccessible(true);
        Object mail = send.invoke(world, 0, "系统", id.get(role), 1, "宝箱", "请挑选一个宝箱。");
        Field locked = mail.getClass().getDeclaredField("locked");
        locked.setAccessible(true);
        locked.set(mail, true);
        Field gifts = mail.getClass().getDeclaredField("gifts");
        gifts.setAccessible(true);
        ((int[]) gifts.get(mail))[2] = 10;
        Field taken = mail.getClass().getDeclaredField("taken");
        taken.setAccessible(true);
        taken.set(mail, false);
    }

    /**
     * J34: a locked mail's 提取附件 opens its chests (50); 我要这个 on the first takes that chest as the
     * attachment: its prize comes to the bag.
     */
    @Test(timeout = 60000)
    public void j34zLockedMailChest() throws Exception {
        sendLockedMail("Hero");
        Steps.hud(1511);
        Steps.text("任务奖励邮件");
        Steps.cell(4502, 0);
        Steps.text("提取附件");
        waitFor(() -> UiScreen.findPanel(50) != null);
        Component first = (Component) UiScreen.findPanel(50).getPanelAt(5001).getChild(0);
        Equipment prize = (Equipment) ((Object[]) first.getUserData())[1];
        int before = Steps.count(prize.itemId);
        tap(first);
        waitFor(() -> UiScreen.findPanel(3) != null);
        tap(button(UiScreen.findPanel(3), "我要这个"));
        assertTrue(Steps.message().contains(prize.itemName));
        assertEquals(before + prize.grade, Steps.count(prize.itemId));
        closePanels();
    }

    /**
     * J34: the main menu's 活动 opens the activity summary (51): its 铜钱 tab lists the task givers
     * by level band (村长's two tasks pay 100 and 300), its 声望 tab those paying 声望.
     */
    @Test(timeout = 60000)
    public void j34ActivitySummary() throws Exception {
        menu("活动");
        waitFor(() -> UiScreen.findPanel(51) != null && UiScreen.findPanel(51).getPanelAt(5104).getChildCount() == 2);
        UiScreen panel = UiScreen.findPanel(51);
        Component first = (Component) panel.getPanelAt(5104).getChild(0);
        assertEquals("村长", text(first.findChild(5108)));
        assertEquals("1-10级", text(first.findChild(5106)));
        assertEquals("2次", text(first.findChild(5109)));
        assertEquals("200铜钱", text(first.findChild(5110)));
        assertEquals("400铜钱", text(first.findChild(5111)));
        assertEquals("铁匠", text(((Component) panel.getPanelAt(5104).getChild(1)).findChild(5108)));
        tap(panel.getElementByKey(5103));
        waitFor(() -> panel.getPanelAt(5104).getChildCount() == 1
                && "20声望".equals(text(((Component) panel.getPanelAt(5104).getChild(0)).findChild(5111))));
        closePanels();
    }

    /**
     * J34: the main menu's 守卫 opens the guard pool (90): its slots hold the guards drawn; one
     * tapped stands beside the player (91); 刷新 costs 20 声望; 成员 ranks all guards by strength.
     */
    @Test(timeout = 60000)
    public void j34GuardPool() throws Exception {
        menu("守卫");
        waitFor(() -> UiScreen.findPanel(90) != null);
        UiScreen panel = UiScreen.findPanel(90);
        Component slot = (Component) panel.getPanelAt(9014).getChild(0);
        String guard = text(slot.findChild(9029));
        assertFalse(guard.isEmpty());
        tap(slot);
        waitFor(() -> UiScreen.findPanel(91) != null);
        assertEquals(guard, text(((Component) UiScreen.findPanel(91).getPanelAt(9101).getChild(1)).findChild(9104)));
        GameDriver.display().keyPressed(-7);
        GameDriver.display().keyReleased(-7);
        waitFor(() -> UiScreen.peekPanel() == panel);

        setServerAttr("Hero", 9, 30);
        GameController.player.applyStat(9, 30, null);
        tap(panel.getElementByKey(9011));
        confirm(true);
        waitFor(() -> Steps.attr(9) == 10);

        tap(panel.getElementByKey(9020));
        waitFor(() -> panel.getPanelAt(9201) != null && panel.getPanelAt(9201).getChildCount() == 8
                && "冯仁".equals(text(((Component) panel.getPanelAt(9201).getChild(0)).findChild(9206))));
        assertEquals("1.", text(((Component) panel.getPanelAt(9201).getChild(0)).findChild(9214)));
        // Hero is not among the ranked guards.
        assertEquals("5000名以外", text(panel.getElementByKey(9004)));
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
