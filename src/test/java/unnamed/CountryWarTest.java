package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static unnamed.GameDriver.closeMessages;
import static unnamed.GameDriver.closePanels;
import static unnamed.GameDriver.confirm;
import static unnamed.GameDriver.submit;
import static unnamed.GameDriver.menu;
import static unnamed.GameDriver.tap;
import static unnamed.GameDriver.toMap;
import static unnamed.GameDriver.waitFor;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The country and the maps with a new role (one game for the class): founding a country and
 * running it (J27), the world map (J30).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CountryWarTest {

    @BeforeClass
    public static void enter() throws Exception {
        toMap("secret1", "Hero");
    }

    private static String text(LayoutNode node) throws Exception {
        return node instanceof TextBox ? ((TextBox) node).text : GameDriver.text(node);
    }

    /**
     * J27: a player without a country founds 汉 (1000 铜钱) from the country panel, sets its tax to
     * 12%, and sees it in the details (104); asking to join its own country is refused at once.
     */
    @Test(timeout = 90000)
    public void j27FoundACountry() throws Exception {
        int copper = GameController.player.getAttribute(10);
        menu("国家");
        waitFor(() -> UiScreen.findPanel(101) != null);
        assertEquals("建立国家需要花费1000铜钱，建国后激活即可招募国民。", text(UiScreen.findPanel(101).getElementByKey(10204)));
        tap(UiScreen.findPanel(101).getElementByKey(10202));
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
     * The tax: an empty field leaves the form open; one past 100 is refused by the
     * server with its message, and the country read again still has 12%.
     */
    @Test(timeout = 60000)
    public void j27TaxRefusals() throws Exception {
        menu("国家");
        waitFor(() -> UiScreen.findPanel(101) != null);
        UiScreen panel = UiScreen.findPanel(101);
        tap(panel.getElementByKey(10131));
        submit(24, "");
        Thread.sleep(500);
        assertEquals(24, GameInputForm.current.formType);
        GameDriver.press("返回");
        waitFor(() -> GameInputForm.current == null);
        assertEquals("12%", text(panel.getElementByKey(10107)));
        tap(panel.getElementByKey(10131));
        submit(24, "150");
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertEquals("税率必须在0到100之间！", closeMessages());
        tap(panel.getElementByKey(10130));
        waitFor(() -> UiScreen.findPanel(104) != null);
        assertEquals("12%", text(UiScreen.findPanel(104).getElementByKey(10414)));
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
     * the palace; the menu shows the battle report (each building with its durability), the armies
     * and the plans; 离开 leaves the war for the map.
     */
    @Test(timeout = 90000)
    public void j30wCountryWar() throws Exception {
        menu("国家");
        waitFor(() -> UiScreen.findPanel(101) != null);
        tap(UiScreen.findPanel(101).getElementByKey(10135));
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
        assertTrue(text(UiScreen.findPanel(3).getElementByKey(301)).startsWith("皇宫(守)(1级)"));
        tap(GameDriver.button(UiScreen.findPanel(3), "驻守皇宫"));
        waitFor(() -> UiScreen.findPanel(2) != null);
        assertEquals("你已成功加入驻守皇宫的军队，请耐心等候所有军队准备完成，国战即将开始！", closeMessages());

        UiScreen report = warMenu(war, "视察战况", 143);
        Component first = (Component) report.getPanelAt(14304).getChild(0);
        assertEquals("皇宫(攻)", text(first.findChild(14309)));
        assertEquals("3", text(first.findChild(14310)));
        assertEquals(12, report.getPanelAt(14304).getChildCount());
        closePanels();
        warMenu(war, "战场军队", 131);
        closePanels();
        UiScreen plans = warMenu(war, "军事谋略", 135);
        assertEquals("指令1", text(GameDriver.button(plans, "指令1")));
        closePanels();

        tap(war.getElementByKey(13009));
        confirm(true);
        waitFor(() -> MainCanvas.sceneState == 60 && MainCanvas.warScene == null);
    }

    /**
     * J28: the siege field (征战地图 on the world map, open to a country's members): a region opens
     * its battle map, a stronghold its details (54); 攻打 without the price in 铜钱 is refused, with
     * it the stronghold's defenders are hit until it is taken; then its treasure opens (J34).
     */
    @Test(timeout = 90000)
    public void j30xSiegeField() throws Exception {
        GameDriver.tapWorldMarker(100);
        waitFor(() -> MainCanvas.sceneState == 75 && MainCanvas.siegeScene.worldCities != null);
        Parser scene = MainCanvas.siegeScene;
        GameDriver.tapSiegeMarker(scene.worldCities[0]);
        waitFor(() -> scene.battleMap != null && scene.battleUnits != null);
        GameDriver.tapSiegeMarker(scene.battleUnits[0]);
        waitFor(() -> UiScreen.findPanel(54) != null);
        UiScreen details = UiScreen.findPanel(54);
        assertTrue(text(details.getElementByKey(5402)).contains("每次进攻需要50铜钱"));
        // No 铜钱 left after founding the country: the server refuses, nothing is paid.
        tap(details.getElementByKey(5421));
        Thread.sleep(1000);
        assertEquals(0, GameController.player.getAttribute(10));
        GameDriver.setServerAttr("Hero", 10, 5000);
        tap(details.getElementByKey(5421));
        waitFor(() -> GameController.player.getAttribute(10) == 4950);
        // Attacks until the defenders are gone: the conquest pays more 铜钱 than the attack costs.
        for (int i = 0; i < 10 && GameController.player.getAttribute(10) <= 4950 - 50 * i; i++) {
            int before = GameController.player.getAttribute(10);
            tap(details.getElementByKey(5421));
            waitFor(() -> GameController.player.getAttribute(10) != before);
        }
        assertTrue(GameController.player.getAttribute(10) > 4950);
        closePanels();

        // J34: the taken stronghold's treasure: one of its chests is opened and shows its prize.
        GameDriver.tapSiegeMarker(scene.battleUnits[0]);
        waitFor(() -> UiScreen.findPanel(50) != null);
        Component chests = UiScreen.findPanel(50).getPanelAt(5001);
        assertTrue(((Component) chests.getChild(0)).findChild(5003).isVisible());
        assertTrue(((Component) chests.getChild(1)).findChild(5004).isVisible());
    }
}
