package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static unnamed.GameDriver.closeMessages;
import static unnamed.GameDriver.closePanels;
import static unnamed.GameDriver.confirm;
import static unnamed.GameDriver.countryPanel;
import static unnamed.GameDriver.submit;
import static unnamed.GameDriver.menu;
import static unnamed.GameDriver.serverNation;
import static unnamed.GameDriver.serverRole;
import static unnamed.GameDriver.serverWorld;
import static unnamed.GameDriver.setServerNation;
import static unnamed.GameDriver.tap;
import static unnamed.GameDriver.text;
import static unnamed.GameDriver.toMap;
import static unnamed.GameDriver.waitFor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.MethodSorters;

/**
 * The country and the maps with a new role (one game for the class): founding a country and
 * running it (J27), the world map (J30).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CountryWarTest {

    @Rule
    public final TestRule closeAfterFailure = GameDriver.closeAfterFailure();

    @BeforeClass
    public static void enter() throws Exception {
        toMap("secret1", "Hero");
    }

    /** The element with the key in row i of the list. */
    private static LayoutNode cell(SelectableGrid list, int i, int key) {
        return ((Component) list.getChild(i)).findChild(key);
    }

    /** A field of a stand-in object. */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object of, String name) throws Exception {
        Field f = of.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(of);
    }

    /** Test setup on the stand-in: a new role (of the NPC account), in no country. */
    private static Object serverNewRole(String name) throws Exception {
        Object world = serverWorld();
        Field accounts = world.getClass().getDeclaredField("accounts");
        accounts.setAccessible(true);
        Object account = ((Map<?, ?>) accounts.get(world)).get("npc");
        Method create = world.getClass().getDeclaredMethod("createRole", account.getClass(), String.class, int.class, int.class);
        create.setAccessible(true);
        return create.invoke(world, account, name, 1, 0);
    }

    /** Test setup on the stand-in: a new role joins the country as a soldier (office 13). */
    private static void serverMember(String country, String name) throws Exception {
        Object world = serverWorld();
        Class<?> states = Class.forName("stubs.game.CountryState");
        Object nation = serverNation(country);
        Object role = serverNewRole(name);
        Method join = states.getDeclaredMethod("join", world.getClass(), nation.getClass(), role.getClass(), int.class);
        join.setAccessible(true);
        join.invoke(null, world, nation, role, 13);
    }

    /** 国家, the countries tab (属地), the first row (大秦): its country panel. */
    private static UiScreen qin() throws Exception {
        UiScreen list = countryPanel();
        tap(list.getElementByKey(10103));
        waitFor(() -> list.getPanelAt(10303) != null && "大秦".equals(text(cell(list.getPanelAt(10303), 0, 10305))));
        assertEquals("北燕", text(cell(list.getPanelAt(10303), 1, 10305)));
        tap(list.getPanelAt(10303).getChild(0));
        waitFor(() -> UiScreen.findPanel(101) != list && UiScreen.findPanel(101) != null);
        UiScreen panel = UiScreen.findPanel(101);
        assertEquals("大秦(5级)", text(panel.getElementByKey(10105)));
        return panel;
    }

    /** The members tab of 大秦's details (104), opened from its country panel. */
    private static UiScreen qinMembers() throws Exception {
        UiScreen panel = UiScreen.findPanel(101) != null ? UiScreen.findPanel(101) : qin();
        tap(panel.getElementByKey(10130));
        waitFor(() -> UiScreen.findPanel(104) != null);
        UiScreen details = UiScreen.findPanel(104);
        tap(details.getElementByKey(10403));
        waitFor(() -> details.getPanelAt(10511) != null && "秦王".equals(text(cell(details.getPanelAt(10511), 0, 10514))));
        return details;
    }

    /**
     * J27: a player without a country finds 大秦 on the countries tab (属地) of the country panel,
     * opens it and asks to join (申请加入); its NPC ruler approves at once.
     */
    @Test(timeout = 90000)
    public void j27AJoin() throws Exception {
        UiScreen panel = qin();
        tap(panel.getElementByKey(10133));
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertEquals("入国申请发送成功，请耐心等待三品轻车都尉以上官员审批！", closeMessages());
        // The client knows at once that the player is in 大秦 (the country is read again).
        assertEquals((int) field(serverNation("大秦"), "id"), GameController.player.getTargetId());
        // Approved at once: the player is on the members tab of 大秦's details.
        UiScreen details = qinMembers();
        waitFor(() -> "Hero".equals(text(cell(details.getPanelAt(10511), 2, 10514))));
        assertEquals("士兵", text(cell(details.getPanelAt(10511), 2, 10515)));
        closePanels();
    }

    /**
     * J21: a member of 大秦 writes to the country (form 9's second receiver choice,
     * Network.sendToGuild); the other members, the NPC ruler 秦王 among them, receive it.
     */
    @Test(timeout = 90000)
    public void j27BMailToTheCountry() throws Exception {
        Steps.hud(1511);
        Steps.text("联系玩家");
        Steps.key(4605);
        GameInputForm form = GameDriver.form(9, "大秦");
        ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true);
        GameDriver.display().commandAction(form.okCommand, form);
        Steps.key(4609);
        submit(8, "明日集合");
        Steps.key(25406);
        assertEquals("发送邮件成功!", Steps.message());
        closePanels();
        Object world = serverWorld();
        int ruler = field(serverRole("秦王"), "id");
        boolean received = false;
        for (Object mail : (java.util.List<?>) field(world, "mails")) {
            received |= (Integer) field(mail, "to") == ruler && "Hero".equals(field(mail, "fromName"))
                    && "明日集合".equals(field(mail, "content"));
        }
        assertTrue(received);
    }

    /** 离开国家 on 大秦's panel, confirmed: the player leaves; 大秦's members no longer list it. */
    @Test(timeout = 90000)
    public void j27CLeave() throws Exception {
        UiScreen panel = qin();
        tap(panel.getElementByKey(10134));
        confirm(true);
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertTrue(closeMessages().contains("离开了国家"));
        closePanels();
        // 大秦's members again: the player is gone.
        UiScreen members = qinMembers();
        waitFor(() -> "".equals(text(cell(members.getPanelAt(10511), 2, 10514))));
        closePanels();
    }

    /**
     * J27: a player without a country founds 汉 (1000 铜钱) from the country panel, sets its tax to
     * 12%, and sees it in the details (104); asking to join its own country is refused at once.
     */
    @Test(timeout = 90000)
    public void j27FoundACountry() throws Exception {
        int copper = GameController.player.getAttribute(10);
        UiScreen founding = countryPanel();
        assertEquals("建立国家需要花费1000铜钱，建国后激活即可招募国民。", text(founding.getElementByKey(10204)));
        tap(founding.getElementByKey(10202));
        submit(21, "汉");
        waitFor(() -> UiScreen.findPanel(101) != null && UiScreen.findPanel(101).getStateData().getReader().countryId > 0);
        UiScreen panel = UiScreen.findPanel(101);
        assertEquals("汉(1级)", text(panel.getElementByKey(10105)));
        assertEquals("皇帝", text(panel.getElementByKey(10106)));
        assertEquals(copper - 1000, GameController.player.getAttribute(10));

        tap(panel.getElementByKey(10131));
        submit(24, "12");
        waitFor(() -> "12%".equals(text(panel.getElementByKey(10107))));

        tap(panel.getElementByKey(10130));
        waitFor(() -> UiScreen.findPanel(104) != null);
        assertEquals("Hero", text(UiScreen.findPanel(104).getElementByKey(10410)));
        assertEquals("12%", text(UiScreen.findPanel(104).getElementByKey(10414)));
        UiScreen details = UiScreen.findPanel(104);
        GameDriver.display().keyPressed(-7);
        GameDriver.display().keyReleased(-7);
        waitFor(() -> UiScreen.findPanel(104) == null);

        tap(panel.getElementByKey(10133));
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertEquals("您已经是该国家的成员!", closeMessages());
        closePanels();
    }

    /**
     * The tax: an empty field leaves the form open; one below 0 is refused by the server with its
     * message, and the country panel and the country read again still have 12%.
     */
    @Test(timeout = 60000)
    public void j27TaxRefusals() throws Exception {
        UiScreen panel = countryPanel();
        tap(panel.getElementByKey(10131));
        submit(24, "");
        Thread.sleep(500);
        assertEquals(24, GameInputForm.current.formType);
        GameDriver.press("返回");
        waitFor(() -> GameInputForm.current == null);
        assertEquals("12%", text(panel.getElementByKey(10107)));
        tap(panel.getElementByKey(10131));
        submit(24, "-4");
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertEquals("税率必须在0到100之间！", closeMessages());
        assertEquals("12%", text(panel.getElementByKey(10107)));
        tap(panel.getElementByKey(10130));
        waitFor(() -> UiScreen.findPanel(104) != null);
        assertEquals("12%", text(UiScreen.findPanel(104).getElementByKey(10414)));
        closePanels();
    }

    /** Taps the pack in the row of the tab of the treasury's packs (108) and closes the message. */
    private static String donate(UiScreen packs, int tab, int row, String pack) throws Exception {
        tap(packs.getElementByKey(tab));
        waitFor(() -> pack.equals(text(cell(packs.getPanelAt(10808), row, 10810))));
        tap(packs.getPanelAt(10808).getChild(row));
        waitFor(() -> UiScreen.findPanel(2) != null);
        return closeMessages();
    }

    /**
     * J27: 捐献 on the country panel opens the treasury's packs (108); the emperor's first pack, 50
     * 铁矿 (tab 四类), is judged by what the player holds from the start (the city's 500); a pack of
     * 10 元宝 (tab 一类) is given to the country's treasury for 10 contribution; then 500 木材 of the
     * city's 1000 (more than the donation reply's byte holds).
     */
    @Test(timeout = 60000)
    public void j27TreasuryDonate() throws Exception {
        int gold = GameController.player.getAttribute(8);
        tap(countryPanel().getElementByKey(10136));
        waitFor(() -> UiScreen.findPanel(108) != null);
        UiScreen packs = UiScreen.findPanel(108);
        assertEquals("恭喜您捐献成功!当前贡献度为10", donate(packs, 10806, 1, "50铁矿"));
        assertEquals("恭喜您捐献成功!当前贡献度为20", donate(packs, 10803, 0, "10元宝"));
        assertEquals(gold - 10, GameController.player.getAttribute(8));
        assertEquals("恭喜您捐献成功!当前贡献度为120", donate(packs, 10804, 2, "500木材"));
        closePanels();
    }

    /**
     * J27: the exchange of the treasury's materials: two packs of 50 木材 are donated (tab 二类),
     * then 兑换 on the country panel trades 100 of the treasury's 木材 for 60 石料 (tab 二类 of 108); the
     * details (104) show the treasury under its labels.
     */
    @Test(timeout = 60000)
    public void j27TreasuryExchange() throws Exception {
        UiScreen panel = countryPanel();
        tap(panel.getElementByKey(10136));
        waitFor(() -> UiScreen.findPanel(108) != null);
        UiScreen packs = UiScreen.findPanel(108);
        for (int i = 0; i < 2; i++) {
            assertTrue(donate(packs, 10804, 1, "50木材").startsWith("恭喜您捐献成功!"));
        }
        GameDriver.display().keyPressed(-7);
        GameDriver.display().keyReleased(-7);
        waitFor(() -> UiScreen.findPanel(108) == null);

        tap(panel.getElementByKey(10137));
        waitFor(() -> UiScreen.findPanel(108) != null);
        UiScreen trade = UiScreen.findPanel(108);
        tap(trade.getElementByKey(10804));
        waitFor(() -> text(cell(trade.getPanelAt(10808), 0, 10810)).contains("木材"));
        tap(trade.getPanelAt(10808).getChild(0));
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertEquals("恭喜您兑换资源成功!", closeMessages());
        assertEquals("60", text(trade.getElementByKey(10815)));
        assertEquals("500", text(trade.getElementByKey(10814)));
        closePanels();

        tap(countryPanel().getElementByKey(10130));
        waitFor(() -> UiScreen.findPanel(104) != null);
        UiScreen details = UiScreen.findPanel(104);
        assertEquals("10", under(details, "元宝"));
        assertEquals("500", under(details, "木材"));
        assertEquals("60", under(details, "石料"));
        closePanels();
    }

    /** The value beside the label (its pair's second element). */
    private static String under(UiScreen panel, String label) throws Exception {
        return text(GameDriver.button(panel, label).getParent().getChild(1));
    }

    /**
     * J27: offices: the emperor opens a soldier's menu on the members tab of the details (104),
     * picks 职位任免 and 丞相; the members read again show the office.
     */
    @Test(timeout = 60000)
    public void j27UAppointOffice() throws Exception {
        serverMember("汉", "汉民");
        tap(countryPanel().getElementByKey(10130));
        waitFor(() -> UiScreen.findPanel(104) != null);
        UiScreen details = UiScreen.findPanel(104);
        tap(details.getElementByKey(10403));
        waitFor(() -> details.getPanelAt(10511) != null && "汉民".equals(text(cell(details.getPanelAt(10511), 1, 10514))));
        Component member = (Component) details.getPanelAt(10511).getChild(1);
        assertEquals("士兵", text(member.findChild(10515)));
        tap(member);
        waitFor(() -> UiScreen.findPanel(5) != null);
        tap(GameDriver.button(UiScreen.findPanel(5), "职位任免"));
        waitFor(() -> UiScreen.findPanel(1) != null);
        tap(GameDriver.button(UiScreen.findPanel(1), "丞相"));
        confirm(true);
        waitFor(() -> "丞相".equals(text(((Component) details.getPanelAt(10511).getChild(1)).findChild(10515))));
        closePanels();
    }

    /**
     * J27: 势力 on the country panel shows that 汉 has no alliance; 创建势力 (form 34) is refused
     * while 汉 is below level 8 (the treasury pays 100 元宝, 1000000 铜钱 and 5 command books), then
     * founds 汉盟 with 汉 as its leader: its row shows 汉 as the server holds it (8级, at peace), and
     * its menu offers no 申请援军 and no enemy; opened again, the alliance is read from the server.
     */
    @Test(timeout = 60000)
    public void j27VAlliance() throws Exception {
        tap(countryPanel().getElementByKey(10138));
        waitFor(() -> UiScreen.findPanel(141) != null);
        UiScreen alliance = UiScreen.findPanel(141);
        assertTrue(alliance.getElementByKey(14207).isVisible());
        tap(alliance.getElementByKey(14209));
        submit(34, "汉盟");
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertEquals("创建势力需要国家8级、5个指令书、国库100元宝和1000000铜钱！", closeMessages());
        assertTrue(alliance.getElementByKey(14207).isVisible());
        assertTrue(!alliance.getElementByKey(14201).isVisible());

        setServerNation("汉", "level", 7);
        setServerNation("汉", "food", 100);
        setServerNation("汉", "gold2", 1000000);
        tap(alliance.getElementByKey(14209));
        submit(34, "汉盟");
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertEquals("创建势力成功！", closeMessages());
        assertEquals("汉盟", text(alliance.getElementByKey(14203)));
        assertEquals("汉(8级 盟主)", text(cell(alliance.getPanelAt(14202), 0, 14216)));
        assertEquals("正常", text(cell(alliance.getPanelAt(14202), 0, 14217)));
        tap(alliance.getPanelAt(14202).getChild(0));
        waitFor(() -> UiScreen.findPanel(3) != null);
        assertEquals(null, GameDriver.button(UiScreen.findPanel(3), "申请援军"));
        assertEquals(null, GameDriver.button(UiScreen.findPanel(3), "null(敌)"));
        closePanels();

        tap(countryPanel().getElementByKey(10138));
        waitFor(() -> UiScreen.findPanel(141) != null);
        assertEquals("汉盟", text(UiScreen.findPanel(141).getElementByKey(14203)));
        assertEquals("汉(8级 盟主)", text(cell(UiScreen.findPanel(141).getPanelAt(14202), 0, 14216)));
        assertEquals(1, UiScreen.findPanel(141).getPanelAt(14202).getChildCount());
        closePanels();
    }

    /** The ids of the member countries of the stand-in's alliance of the country, the leader first. */
    private static java.util.List<Integer> serverAllianceMembers(String member) throws Exception {
        Method of = Class.forName("stubs.game.CountryState").getDeclaredMethod("of", serverWorld().getClass());
        of.setAccessible(true);
        int id = field(serverNation(member), "allianceId");
        return field(((Map<?, ?>) field(of.invoke(null, serverWorld()), "alliances")).get(id), "members");
    }

    /** Test setup on the stand-in: the country joins the alliance of the member country, as its leader or last. */
    private static void serverAllianceJoin(String country, String member, boolean leads) throws Exception {
        java.util.List<Integer> members = serverAllianceMembers(member);
        members.add(leads ? 0 : members.size(), (Integer) field(serverNation(country), "id"));
        setServerNation(country, "allianceId", (Integer) field(serverNation(member), "allianceId"));
    }

    /** Test setup on the stand-in: the role's office in the country. */
    private static void serverOffice(String country, String role, int office) throws Exception {
        Object member = ((Map<?, ?>) field(serverNation(country), "members")).get(field(serverRole(role), "id"));
        Field f = member.getClass().getDeclaredField("office");
        f.setAccessible(true);
        f.setInt(member, office);
    }

    /** Opens 势力 from the country panel and taps the row of the alliance's members: its menu (3). */
    private static UiScreen allianceRow(int row, String status) throws Exception {
        tap(countryPanel().getElementByKey(10138));
        waitFor(() -> UiScreen.findPanel(141) != null && UiScreen.findPanel(141).getPanelAt(14202).getChildCount() > row);
        SelectableGrid rows = UiScreen.findPanel(141).getPanelAt(14202);
        assertEquals(status, text(cell(rows, row, 14216)));
        tap(rows.getChild(row));
        waitFor(() -> UiScreen.findPanel(3) != null);
        return UiScreen.findPanel(3);
    }

    /**
     * J27: 北燕 joins 汉盟 on the stand-in. Its row's menu offers 踢出势力 and 转让盟主 to the emperor of
     * 汉, the leading country, not to its 丞相; 踢出势力, confirmed, takes 北燕 out (the page and the
     * stand-in's 汉盟 keep 汉 alone).
     */
    @Test(timeout = 60000)
    public void j27VaLeaderMenu() throws Exception {
        serverAllianceJoin("北燕", "汉", false);
        serverOffice("汉", "Hero", 2);
        UiScreen menu = allianceRow(1, "北燕(4级 盟国)");
        assertEquals(null, GameDriver.button(menu, "踢出势力"));
        assertEquals(null, GameDriver.button(menu, "转让盟主"));
        closePanels();
        serverOffice("汉", "Hero", 1);
        menu = allianceRow(1, "北燕(4级 盟国)");
        assertTrue(GameDriver.button(menu, "转让盟主") != null);
        tap(GameDriver.button(menu, "踢出势力"));
        confirm(true);
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertEquals("踢出势力成功！", closeMessages());
        assertEquals(1, UiScreen.findPanel(141).getPanelAt(14202).getChildCount());
        assertEquals(0, (int) field(serverNation("北燕"), "allianceId"));
        assertEquals(1, serverAllianceMembers("汉").size());
        closePanels();
    }

    /**
     * J27: 退出势力 on the alliance pane (141) is not offered to 汉 while it leads 汉盟; once 北燕
     * leads it, 汉 (a member) leaves it, confirmed: the pane without an alliance shows, and the
     * stand-in's 汉 has none.
     */
    @Test(timeout = 60000)
    public void j27VbLeaveAlliance() throws Exception {
        tap(countryPanel().getElementByKey(10138));
        waitFor(() -> UiScreen.findPanel(141) != null);
        assertTrue(!UiScreen.findPanel(141).getElementByKey(14210).isVisible());
        closePanels();
        serverAllianceJoin("北燕", "汉", true);
        tap(countryPanel().getElementByKey(10138));
        waitFor(() -> UiScreen.findPanel(141) != null);
        UiScreen alliance = UiScreen.findPanel(141);
        assertEquals("汉(8级 盟国)", text(cell(alliance.getPanelAt(14202), 1, 14216)));
        tap(alliance.getElementByKey(14210));
        confirm(true);
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertEquals("成功退出势力", closeMessages());
        assertTrue(alliance.getElementByKey(14207).isVisible());
        assertEquals(0, (int) field(serverNation("汉"), "allianceId"));
        closePanels();
    }

    /**
     * J27: 国战 on the country panel shows 北燕's invitation; 查看 shows 北燕's details (104); 拒绝邀请
     * sends the refusal.
     */
    @Test(timeout = 60000)
    public void j27WWarDeclaration() throws Exception {
        UiScreen panel = countryPanel();
        tap(panel.getElementByKey(10135));
        waitFor(() -> UiScreen.findPanel(3) != null);
        tap(GameDriver.button(UiScreen.findPanel(3), "查看"));
        waitFor(() -> UiScreen.findPanel(104) != null);
        assertEquals("北燕", text(UiScreen.findPanel(104).getElementByKey(10407)));
        assertEquals("燕王", text(UiScreen.findPanel(104).getElementByKey(10410)));
        GameDriver.display().keyPressed(-7);
        GameDriver.display().keyReleased(-7);
        waitFor(() -> UiScreen.findPanel(104) == null);

        tap(panel.getElementByKey(10135));
        waitFor(() -> UiScreen.findPanel(3) != null);
        tap(GameDriver.button(UiScreen.findPanel(3), "拒绝邀请"));
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertEquals("成功拒绝支付国战资金", closeMessages());
        closePanels();
    }

    /** Picks the filter in the roster's 筛选 (10509) of the details (104). */
    private static void filter(UiScreen details, String name) throws Exception {
        tap(details.getElementByKey(10509));
        waitFor(() -> UiScreen.findPanel(1) != null);
        tap(GameDriver.button(UiScreen.findPanel(1), name));
        waitFor(() -> name.equals(text(details.getElementByKey(10509))));
    }

    /**
     * J27: 筛选 on the members tab (10509): 离线 lists 汉's members who are not online, 在线 the
     * player alone (the roster asked again with the filter); the button names the filter.
     */
    @Test(timeout = 60000)
    public void j27XyRosterFilter() throws Exception {
        tap(countryPanel().getElementByKey(10130));
        waitFor(() -> UiScreen.findPanel(104) != null);
        UiScreen details = UiScreen.findPanel(104);
        tap(details.getElementByKey(10403));
        waitFor(() -> details.getPanelAt(10511) != null && "汉民".equals(text(cell(details.getPanelAt(10511), 1, 10514))));
        filter(details, "离线");
        waitFor(() -> "汉民".equals(text(cell(details.getPanelAt(10511), 0, 10514))));
        assertEquals("投奔甲", text(cell(details.getPanelAt(10511), 1, 10514)));
        assertEquals("", text(cell(details.getPanelAt(10511), 2, 10514)));
        filter(details, "在线");
        waitFor(() -> "Hero".equals(text(cell(details.getPanelAt(10511), 0, 10514))));
        assertEquals("", text(cell(details.getPanelAt(10511), 1, 10514)));
        closePanels();
    }

    /**
     * J30: the world map: a tap on 野外 travels there (the marker moves), then the map is loaded; a
     * tap on the map the player is on goes straight back to it.
     */
    @Test(timeout = 60000)
    public void j30WorldMapTravel() throws Exception {
        GameDriver.tapWorldMarker(2);
        waitFor(() -> MainCanvas.sceneState == 60 && GameController.getMapId() == 2 && GameController.canAct());
        GameDriver.tapWorldMarker(2);
        waitFor(() -> MainCanvas.sceneState == 60);
        assertEquals(2, GameController.getMapId());
    }

    /** Opens the war menu (13008) of the war scene and picks the entry. */
    private static UiScreen warMenu(UiScreen war, String entry, int panel) throws Exception {
        tap(war.getElementByKey(13008));
        waitFor(() -> UiScreen.findPanel(1) != null);
        tap(GameDriver.button(UiScreen.findPanel(1), entry));
        waitFor(() -> UiScreen.findPanel(panel) != null);
        return UiScreen.findPanel(panel);
    }

    /**
     * J29 and the war menus of J28: 国战 on the country panel shows 北燕's invitation to a practice
     * war; accepted, the war scene opens with the sides' buildings; the player joins the defence of
     * the palace; the menu shows the battle report (each building with its durability, the log, the
     * armies), the armies, the plans and the ranking; when the battle begins the player, not a
     * reserve, is told nothing; 离开 leaves the war for the map.
     */
    @Test(timeout = 90000)
    public void j30wCountryWar() throws Exception {
        tap(countryPanel().getElementByKey(10135));
        waitFor(() -> UiScreen.findPanel(3) != null);
        assertTrue(text(UiScreen.findPanel(3).getElementByKey(301)).startsWith("北燕(4级)邀请你的国家进行国战练习。"));
        tap(GameDriver.button(UiScreen.findPanel(3), "同意邀请"));
        waitFor(() -> MainCanvas.sceneState == 71 && UiScreen.findPanel(2) != null);
        assertTrue(closeMessages().startsWith("胜利条件"));
        WarScene scene = MainCanvas.warScene;
        assertEquals(12, scene.buildings.length);
        UiScreen war = scene.screen;

        tap(war.getPanelAt(13001).findChild(7));
        waitFor(() -> UiScreen.findPanel(3) != null);
        String palace = text(UiScreen.findPanel(3).getElementByKey(301));
        assertTrue(palace.startsWith("皇宫(守)(1级)"));
        // Its bonus: the power the stand-in's level-1 palace gives (power 3, 体质, by 10).
        assertTrue(palace, palace.contains("下，你的") && palace.contains("体质+10"));
        tap(GameDriver.button(UiScreen.findPanel(3), "驻守皇宫"));
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertEquals("你已成功加入驻守皇宫的军队，请耐心等候所有军队准备完成，国战即将开始！", closeMessages());

        UiScreen report = warMenu(war, "视察战况", 143);
        Component first = (Component) report.getPanelAt(14304).getChild(0);
        assertEquals("皇宫(攻)", text(first.findChild(14309)));
        assertEquals("3", text(first.findChild(14310)));
        assertEquals(12, report.getPanelAt(14304).getChildCount());
        // 战况 and 军队: the war's log (the player's order last) and its armies (the player's last).
        SelectableGrid rows = report.getPanelAt(14304);
        tap(report.getElementByKey(14316));
        waitFor(() -> rows.getChildCount() == 3);
        String order = GameDriver.text(rows.getChild(2));
        assertTrue(order, order.startsWith("第1回合：Hero【") && order.endsWith("】驻守皇宫(守)"));
        tap(report.getElementByKey(14307));
        waitFor(() -> rows.getChildCount() == 4);
        String army = text(cell(rows, 3, 14313));
        assertTrue(army, army.startsWith("【皇宫(守)】  【") && army.endsWith("人】Hero"));
        closePanels();
        warMenu(war, "战场军队", 131);
        closePanels();
        UiScreen plans = warMenu(war, "军事谋略", 135);
        assertEquals("指令1", text(GameDriver.button(plans, "指令1")));
        closePanels();
        // 战场排行 (no turn fought yet, so no kills): the armies by their troops, 北燕's first.
        String ranking = text(warMenu(war, "战场排行", 2).getElementByKey(203));
        assertTrue(ranking, ranking.startsWith("1、燕山铁骑(攻) 杀敌0 兵力70\n2、燕北刀营(攻) 杀敌0 兵力55\n"));
        assertTrue(ranking, ranking.contains("、Hero(守) 杀敌0 兵力"));
        closePanels();

        // The battle phase begins (the stand-in's preparation cut short): the player, in the
        // palace's army, gets no notice that the reserves sit this round out.
        assertTrue(scene.hasFlag(WarScene.FLAG_RESERVE_NOTICE_PENDING));
        Method of = Class.forName("stubs.game.WarState").getDeclaredMethod("of", serverWorld().getClass());
        of.setAccessible(true);
        Object serverWar = ((java.util.List<?>) field(of.invoke(null, serverWorld()), "wars")).get(0);
        Field end = serverWar.getClass().getDeclaredField("phaseEnd");
        end.setAccessible(true);
        end.setLong(serverWar, 0L);
        waitFor(() -> !scene.hasFlag(WarScene.FLAG_RESERVE_NOTICE_PENDING));
        assertEquals(null, UiScreen.findPanel(2));

        tap(war.getElementByKey(13009));
        confirm(true);
        waitFor(() -> MainCanvas.sceneState == 60 && MainCanvas.warScene == null);
    }

    /**
     * J27: 入境 on another country's page (大秦's, from the countries tab): its entry fees (20 元宝
     * and 50 铜钱) are refused to a player without the 铜钱, nothing paid; with them, they are paid
     * and the player travels to 大秦's capital (map 1); the fees are in 大秦's treasury.
     */
    @Test(timeout = 60000)
    public void j30vEnterACountry() throws Exception {
        setServerNation("大秦", "entryFood", 20);
        int gold = GameController.player.getAttribute(8);
        int treasury = field(serverNation("大秦"), "food");
        UiScreen panel = qin();
        tap(panel.getElementByKey(10140));
        confirm(true);
        assertEquals("铜钱不足，入境需要50铜钱！", Steps.message());
        assertEquals(gold, GameController.player.getAttribute(8));
        GameDriver.setServerAttr("Hero", 10, 50);
        tap(panel.getElementByKey(10140));
        confirm(true);
        waitFor(() -> UiScreen.peekPanel() == null && MainCanvas.sceneState == 60 && GameController.getMapId() == 1
                && GameController.canAct());
        assertEquals(gold - 20, GameController.player.getAttribute(8));
        assertEquals(treasury + 20, (int) field(serverNation("大秦"), "food"));
        assertEquals(1, (int) field(serverRole("Hero"), "mapId"));
    }

    /** Test setup on the stand-in: the wars under way are over (its timer ends them after ten turns). */
    private static void serverEndWars() throws Exception {
        Method of = Class.forName("stubs.game.WarState").getDeclaredMethod("of", serverWorld().getClass());
        of.setAccessible(true);
        for (Object war : (java.util.List<?>) field(of.invoke(null, serverWorld()), "wars")) {
            Field ended = war.getClass().getDeclaredField("ended");
            ended.setAccessible(true);
            ended.setBoolean(war, true);
        }
    }

    /**
     * J29: the army's applications on the 编制 tab (138) of 国家信息 in a practice war: 汉's emperor
     * applies to be a soldier (申请士兵) and agrees to all applications (全部同意): the stand-in's
     * army holds the player, 国家信息 opened again counts a soldier (数据一: members / soldiers), and
     * applying again is refused.
     */
    @Test(timeout = 90000)
    public void j30wyArmyApplications() throws Exception {
        serverEndWars();
        tap(countryPanel().getElementByKey(10135));
        waitFor(() -> UiScreen.findPanel(3) != null);
        tap(GameDriver.button(UiScreen.findPanel(3), "同意邀请"));
        waitFor(() -> MainCanvas.sceneState == 71 && UiScreen.findPanel(2) != null);
        closeMessages();
        UiScreen war = MainCanvas.warScene.screen;
        UiScreen info = warMenu(war, "国家信息", 136);
        assertTrue(text(info.getElementByKey(13608)).endsWith(" / 0"));
        tap(info.getElementByKey(13624));
        waitFor(() -> info.getElementByKey(13811) != null && info.getElementByKey(13811).isVisible());
        tap(info.getElementByKey(13810));
        assertEquals("申请成为士兵成功，请耐心等待处理结果！", Steps.message());
        tap(info.getElementByKey(13811));
        assertEquals("全部成功同意申请！", Steps.message());
        Map<?, ?> army = field(serverNation("汉"), "army");
        assertTrue(army.containsKey(field(serverRole("Hero"), "id")));
        tap(info.getElementByKey(13810));
        assertEquals("你已经是军队的一员！", Steps.message());
        closePanels();
        assertTrue(text(warMenu(war, "国家信息", 136).getElementByKey(13608)).endsWith(" / 1"));
        closePanels();
        tap(war.getElementByKey(13009));
        confirm(true);
        waitFor(() -> MainCanvas.sceneState == 60 && MainCanvas.warScene == null);
    }

    /** The stand-in's stronghold: its defenders left in percent, as its details (54) show them. */
    private static String serverDefenders(int stronghold) throws Exception {
        Method of = Class.forName("stubs.game.WarState").getDeclaredMethod("of", serverWorld().getClass());
        of.setAccessible(true);
        Object hold = ((Map<?, ?>) field(of.invoke(null, serverWorld()), "strongholds")).get(stronghold);
        int troops = field(hold, "troops");
        int max = field(hold, "maxTroops");
        return Utils.percent(troops, max) + "%";
    }

    /**
     * J28: the siege field (征战地图 on the world map, open to a country's members): a region opens
     * its battle map with its strongholds on the screen (函谷关, far from the world map's corner),
     * 返回 goes back to the world map; a stronghold opens its details (54); 攻打 without the price
     * in 铜钱 is refused, with it the stronghold's defenders are hit until it is taken, the details
     * shown again after each attack, its treasure (J34) once taken; the back key leaves the battle
     * map, 返回 the siege field for the map.
     */
    @Test(timeout = 90000)
    public void j30xSiegeField() throws Exception {
        GameDriver.tapWorldMarker(100);
        waitFor(() -> MainCanvas.sceneState == 75 && MainCanvas.siegeScene.worldCities != null);
        Parser scene = MainCanvas.siegeScene;
        assertEquals("函谷关", scene.worldCities[1].name);
        GameDriver.tapSiegeMarker(scene.worldCities[1]);
        waitFor(() -> scene.battleMap != null && scene.battleUnits != null);
        for (ItemInfo stronghold : scene.battleUnits) {
            int[] at = GameDriver.siegeMarkerAt(stronghold);
            assertTrue(stronghold.name + " at " + at[0] + "," + at[1],
                    at[0] >= 0 && at[0] < MainCanvas.screenWidth && at[1] >= 0 && at[1] < MainCanvas.screenHeight);
        }
        tap(scene.battleMap.getElementByKey(5303));
        waitFor(() -> scene.battleMap == null);

        GameDriver.tapSiegeMarker(scene.worldCities[0]);
        waitFor(() -> scene.battleMap != null && scene.battleUnits != null);
        GameDriver.tapSiegeMarker(scene.battleUnits[0]);
        waitFor(() -> UiScreen.findPanel(54) != null);
        assertTrue(text(UiScreen.findPanel(54).getElementByKey(5402)).contains("每次进攻需要50铜钱"));
        assertEquals("100%", text(UiScreen.findPanel(54).getElementByKey(5415)));
        // No 铜钱 left after founding the country: the server refuses with its reason, nothing is paid.
        tap(UiScreen.findPanel(54).getElementByKey(5421));
        assertEquals("铜钱不足，进攻需要50铜钱！", Steps.message());
        assertEquals(0, GameController.player.getAttribute(10));
        GameDriver.setServerAttr("Hero", 10, 5000);
        // Attacks until the defenders are gone, the bars following them; the conquest pays more
        // 铜钱 than the attack costs and shows the stronghold's treasure.
        for (int i = 0; i < 10 && UiScreen.findPanel(50) == null; i++) {
            UiScreen details = UiScreen.findPanel(54);
            tap(details.getElementByKey(5421));
            waitFor(() -> UiScreen.findPanel(50) != null || UiScreen.findPanel(54) != null && UiScreen.findPanel(54) != details);
            if (UiScreen.findPanel(54) != null) {
                assertEquals(serverDefenders(scene.battleUnits[0].id), text(UiScreen.findPanel(54).getElementByKey(5415)));
            }
            assertTrue(i > 0 || GameController.player.getAttribute(10) == 4950);
        }
        assertTrue(GameController.player.getAttribute(10) > 4950);
        // J34: the taken stronghold's treasure: one of its chests is opened and shows its prize.
        Component chests = UiScreen.findPanel(50).getPanelAt(5001);
        assertTrue(((Component) chests.getChild(0)).findChild(5003).isVisible());
        assertTrue(((Component) chests.getChild(1)).findChild(5004).isVisible());
        closePanels();

        GameDriver.display().keyPressed(-7);
        waitFor(() -> scene.battleMap == null);
        tap(scene.worldMap.getElementByKey(5303));
        waitFor(() -> MainCanvas.sceneState == 60 && MainCanvas.siegeScene == null && GameController.canAct());
    }

    /** Test setup on the stand-in: a new role applies to join the country. */
    private static void serverApplicant(String country, String name) throws Exception {
        java.util.List<Integer> applicants = field(serverNation(country), "applicants");
        applicants.add((Integer) field(serverNewRole(name), "id"));
    }

    /**
     * J27: two applications to 汉, whose ruler is the player: 申请 on the members tab (the
     * emperor's) shows the applicants; 同意 of the first row makes it a member, 全部拒绝 of the
     * heading refuses the rest; 申请 again shows the members with the new one.
     */
    @Test(timeout = 60000)
    public void j27XApplications() throws Exception {
        serverApplicant("汉", "投奔甲");
        serverApplicant("汉", "投奔乙");
        tap(countryPanel().getElementByKey(10130));
        waitFor(() -> UiScreen.findPanel(104) != null);
        UiScreen details = UiScreen.findPanel(104);
        tap(details.getElementByKey(10403));
        waitFor(() -> details.getPanelAt(10511) != null && "Hero".equals(text(cell(details.getPanelAt(10511), 0, 10514))));
        tap(details.getElementByKey(10505));
        waitFor(() -> "投奔乙".equals(text(cell(details.getPanelAt(10511), 1, 10514))));
        assertEquals("投奔甲", text(cell(details.getPanelAt(10511), 0, 10514)));
        tap(cell(details.getPanelAt(10511), 0, 10521));
        assertEquals("您已经成功同意玩家投奔甲的申请！", Steps.message());
        waitFor(() -> "投奔乙".equals(text(cell(details.getPanelAt(10511), 0, 10514))));
        tap(((Component) details.getElementByKey(10506)).findChild(10522));
        assertEquals("您已经成功拒绝全部玩家的申请！", Steps.message());
        waitFor(() -> "".equals(text(cell(details.getPanelAt(10511), 0, 10514))));
        tap(details.getElementByKey(10505));
        waitFor(() -> "投奔甲".equals(text(cell(details.getPanelAt(10511), 2, 10514))));
        assertEquals("", text(cell(details.getPanelAt(10511), 3, 10514)));
        closePanels();
    }

    /** The commands tab (指令, the emperor's) of 汉's details (104): its eight books read from the server. */
    private static UiScreen commands() throws Exception {
        tap(countryPanel().getElementByKey(10130));
        waitFor(() -> UiScreen.findPanel(104) != null);
        UiScreen details = UiScreen.findPanel(104);
        tap(details.getElementByKey(10404));
        waitFor(() -> details.getPanelAt(10612) != null && details.getStateData().getReader().commandUsage != null);
        assertEquals(8, details.getPanelAt(10612).getChildCount());
        return details;
    }

    /** 执行 of the book in row i of the commands tab. */
    private static void execute(UiScreen details, int i) throws Exception {
        tap(cell(details.getPanelAt(10612), i, 10616));
    }

    /**
     * J27: 执行 of 增加繁荣度, of 增加民众数量 and of 增加土地数量 on the commands tab, each confirmed,
     * spend a book of 汉's three: the server adds the prosperity the confirm promised, the page shows
     * the books left and the book cooling down; with none left, 消耗繁荣度增加民众数量 is refused by the
     * server with its reason. 增加繁荣度 reaching the next level raises it and clears the 繁荣度.
     */
    @Test(timeout = 60000)
    public void j27YCommandBooks() throws Exception {
        setServerNation("汉", "commandBooks", 3);
        int people = field(serverNation("汉"), "populationLimit");
        int prosperity = field(serverNation("汉"), "prosperity");
        UiScreen details = commands();
        execute(details, 1);
        String gain = Steps.shown().replaceAll(".*可以获得增加(\\d+)繁荣度.*", "$1");
        confirm(true);
        assertEquals("使用指令书成功!", Steps.message());
        assertEquals(prosperity + Integer.parseInt(gain), (int) field(serverNation("汉"), "prosperity"));
        execute(details, 3);
        assertTrue(Steps.shown().startsWith("目前民居为1级，民众数上限为" + people + "。"));
        confirm(true);
        assertEquals("使用指令书成功!", Steps.message());
        assertEquals("1", text(details.getElementByKey(10611)));
        assertEquals("冷却中", text(cell(details.getPanelAt(10612), 3, 10616)));
        assertTrue((Integer) field(serverNation("汉"), "populationLimit") > people);
        execute(details, 4);
        confirm(true);
        assertEquals("使用指令书成功!", Steps.message());
        assertEquals("0", text(details.getElementByKey(10611)));
        execute(details, 5);
        confirm(true);
        assertEquals("国家的指令书已经用完！", Steps.message());
        closePanels();

        // A gain that reaches the next level clears the 繁荣度, as the confirm says.
        setServerNation("汉", "commandBooks", 1);
        setServerNation("汉", "prosperity", 1000 * ((Integer) field(serverNation("汉"), "level") + 1) - 1);
        ((long[]) field(serverNation("汉"), "bookUsed"))[2] = 0;
        int level = field(serverNation("汉"), "level");
        execute(commands(), 1);
        assertTrue(Steps.shown().contains("请注意：国家提升等级时会清零繁荣度"));
        confirm(true);
        assertEquals("使用指令书成功!", Steps.message());
        assertEquals(level + 1, (int) field(serverNation("汉"), "level"));
        assertEquals(0, (int) field(serverNation("汉"), "prosperity"));
        setServerNation("汉", "level", level);
        closePanels();
    }

    /**
     * J27: 执行 of 修改国家名称 on the commands tab: form 21 renames 汉 to 大汉 for a book; the details
     * and the country page under them show the name, the page the book spent. (The stand-in's 汉
     * keeps its name for the tests after this one.)
     */
    @Test(timeout = 60000)
    public void j27YRenameTheCountry() throws Exception {
        setServerNation("汉", "commandBooks", 1);
        UiScreen details = commands();
        execute(details, 0);
        submit(21, "大汉");
        waitFor(() -> "0".equals(text(details.getElementByKey(10611))));
        assertEquals("冷却中", text(cell(details.getPanelAt(10612), 0, 10616)));
        assertTrue(text(UiScreen.findPanel(101).getElementByKey(10105)).startsWith("大汉("));
        Object nation = serverNation("大汉");
        Field name = nation.getClass().getDeclaredField("name");
        name.setAccessible(true);
        name.set(nation, "汉");
        closePanels();
    }

    /**
     * J27: the emperor's visibility mark on the commands tab hides 汉 from the country list (its
     * mark no longer set), a second tap shows it again.
     */
    @Test(timeout = 60000)
    public void j27YVisibility() throws Exception {
        UiScreen details = commands();
        assertTrue(details.getElementByKey(10603).isVisibleFlag());
        tap(details.getElementByKey(10603));
        waitFor(() -> !details.getElementByKey(10603).isVisibleFlag());
        assertEquals(false, field(serverNation("汉"), "visible"));
        tap(details.getElementByKey(10603));
        waitFor(() -> details.getElementByKey(10603).isVisibleFlag());
        assertEquals(true, field(serverNation("汉"), "visible"));
        closePanels();
    }

    /** J27: the notice on 汉's country page, the emperor's: form 23 sets it; the page shows the text the server keeps. */
    @Test(timeout = 60000)
    public void j27ZNotice() throws Exception {
        UiScreen panel = countryPanel();
        tap(panel.getElementByKey(10115));
        submit(23, " 招贤纳士，共图大业 ");
        waitFor(() -> "招贤纳士，共图大业".equals(text(panel.getElementByKey(10115))));
        assertEquals("招贤纳士，共图大业", field(serverNation("汉"), "announcement"));
        closePanels();
    }

    /**
     * J27: 激活 on 汉's panel, confirmed: 200 元宝 (Country.requirements) are paid and 汉 shows on the
     * countries tab (属地); 国战 then shows 北燕's declaration of a real war. Runs after the
     * practice war (j30w), which needs 汉 not activated.
     */
    @Test(timeout = 60000)
    public void j30wzActivateTheCountry() throws Exception {
        int gold = GameController.player.getAttribute(8);
        UiScreen panel = countryPanel();
        tap(panel.getElementByKey(10139));
        confirm(true);
        waitFor(() -> GameController.player.getAttribute(8) == gold - 200);
        tap(panel.getElementByKey(10103));
        waitFor(() -> panel.getPanelAt(10303) != null && "汉".equals(text(cell(panel.getPanelAt(10303), 2, 10305))));
        tap(panel.getElementByKey(10102));
        tap(panel.getElementByKey(10135));
        waitFor(() -> UiScreen.findPanel(3) != null);
        assertTrue(text(UiScreen.findPanel(3).getElementByKey(301)).startsWith("北燕(4级)对你宣战"));
        assertTrue(GameDriver.button(UiScreen.findPanel(3), "拒绝支付资金") != null);
        closePanels();
    }
}
