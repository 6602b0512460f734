package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static unnamed.GameDriver.closePanels;
import static unnamed.GameDriver.toMap;
import static unnamed.GameDriver.waitFor;
import static unnamed.Steps.hud;
import static unnamed.Steps.key;
import static unnamed.Steps.message;
import static unnamed.Steps.top;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.MethodSorters;

/**
 * Photos (J35) with the stand-in camera and the stand-in's photo channel, and buildings (J26), with
 * a new role (one game for the class).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhotoBuildingTest {

    @Rule
    public final TestRule closeAfterFailure = GameDriver.closeAfterFailure();

    @BeforeClass
    public static void enter() throws Exception {
        toMap("secret1", "Hero");
        GameDriver.openPhotoChannel();
    }

    /** The text of the node with the key in row 0 of the grid of the top panel. */
    private static TextBox firstRow(int grid, int key) {
        return (TextBox) ((Component) UiScreen.peekPanel().getPanelAt(grid).getChild(0)).findChild(key);
    }

    /** The picture the album panel shows (its FigureIcon 6601). */
    private static Image picture(UiScreen album) throws Exception {
        java.lang.reflect.Field image = FigureIcon.class.getDeclaredField("image");
        image.setAccessible(true);
        return (Image) image.get(album.getElementByKey(6601));
    }

    /** J27's members tab: 国家 → 详情 → 成员 lists the founder of 汉, its only member, as 皇帝. */
    @Test(timeout = 60000)
    public void j27MembersOfTheCountry() throws Exception {
        GameDriver.tap(GameDriver.countryPanel().getElementByKey(10130));
        top(104);
        key(10403);
        waitFor(() -> "Hero".equals(firstRow(10511, 10514).getText()));
        assertEquals("1人", ((TextBox) UiScreen.peekPanel().getElementByKey(10523)).getText());
        assertEquals("皇帝", firstRow(10511, 10515).getText());
        closePanels();
    }

    /**
     * J35: 角色 → 相册 → 拍照, 确定 takes a 216x288 picture (the game's size for a portrait sensor),
     * 上传; the album shows it, a comment is written and listed, the ranking lists the album, 删除.
     */
    @Test(timeout = 120000)
    public void j35TakeUploadCommentRankDelete() throws Exception {
        hud(1520);
        key(2106);
        key(2507);
        GameDriver.form(100);
        GameDriver.press("确定");
        waitFor(() -> GameInputForm.current.formType == 101);
        assertTrue(GameInputForm.current.getTitle(), GameInputForm.current.getTitle().startsWith("(216x288,"));
        GameDriver.press("上传");
        assertEquals("照片上传成功！", message());

        hud(1520);
        key(2106);
        assertTrue(firstRow(2509, 2504).getText().matches("1  \\d\\d-\\d\\d \\d\\d:\\d\\d上传"));
        key(2502);
        UiScreen album = top(66);
        assertEquals("我的相册", ((TextBox) album.getElementByKey(6603)).getText());
        assertNotNull(picture(album));
        key(6607);
        GameDriver.submit(27, "好看");
        Steps.settle();
        assertEquals(1, album.getStateData().getPhoto().getCommentCount());
        key(6608);
        top(68);
        assertEquals("1楼、Hero:好看", firstRow(6804, 6803).getText());
        closePanels();

        hud(1520);
        key(2106);
        key(2503);
        top(67);
        assertEquals("1、Hero", firstRow(6706, 6707).getText());
        closePanels();

        hud(1520);
        key(2106);
        GameDriver.tap(firstRow(2509, 2505));
        Steps.settle();
        assertFalse(firstRow(2509, 2504).isVisible());
        closePanels();
        hud(1520);
        key(2106);
        assertTrue(firstRow(2509, 2508).isVisible());
        closePanels();
    }

    /**
     * J35: 好友 商人甲 → 查看照片: 反对 and 暗恋 (telling) count on his album; 支持 after 反对 is the
     * server's "你已经投过票了！" (one vote a player) and counts nothing.
     */
    @Test(timeout = 120000)
    public void j35VoteAndAdmireAnotherAlbum() throws Exception {
        hud(1522);
        key(7405);
        GameDriver.submit(36, "商人甲");
        message();
        top(74);
        TextBox friend = firstRow(7401, 7402);
        waitFor(() -> friend.getText().startsWith("商人甲("));
        Steps.text(friend.getText());
        top(5);
        Steps.text("查看照片");
        UiScreen album = top(66);
        assertEquals("商人甲的相册", ((TextBox) album.getElementByKey(6603)).getText());
        PhotoRecord counts = album.getStateData().getPhoto();
        key(6605);
        assertEquals(1, counts.getReplyCount());
        key(6606);
        assertEquals("是否告诉对方？", Steps.shown());
        Steps.text("是");
        assertEquals(1, counts.getViewCount());
        key(6604);
        assertEquals("你已经投过票了！", message());
        assertEquals(0, counts.getLikeCount());
        closePanels();
    }

    /** J26's rule: without an office in the country shown, a building's dialog has no 升级或拆除建筑. */
    @Test(timeout = 60000)
    public void j26aBuildingsNeedAnOffice() throws Exception {
        UiScreen dialog = GameDriver.talk("民居");
        assertNull(GameDriver.button(dialog, "升级或拆除建筑"));
        closePanels();
    }

    /**
     * J26: the founder of 汉 (office 1, its country panel seen) talks to 民居 (level 1): with no
     * 铜钱 on the server 升级 is refused with the server's reason; 升级或拆除建筑 shows the next level's
     * needs against what the player and 汉 (level 1) have; 升级 (5000 铜钱 set on the server)
     * raises it to 2 and the server takes its price (the purse and the next level's needs show what
     * is left); then 拆除 + 确定 pulls it down to 0.
     */
    @Test(timeout = 120000)
    public void j26bUpgradeAndDemolishABuilding() throws Exception {
        GameDriver.tap(GameDriver.countryPanel().getElementByKey(10202));
        GameDriver.submit(21, "汉");
        waitFor(() -> UiScreen.findPanel(101) != null && UiScreen.findPanel(101).getStateData().getReader().countryId > 0);
        closePanels();
        GameDriver.setServerAttr("Hero", 10, 0);
        GameDriver.talk("民居");
        Steps.text("升级或拆除建筑");
        Steps.text("升级");
        assertEquals("升级所需资源不足", message());
        GameDriver.setServerAttr("Hero", 10, 5000);
        assertEquals(1, GameDriver.npc("民居").getWeight());

        GameDriver.talk("民居");
        Steps.text("升级或拆除建筑");
        String needs = Steps.shown();
        assertTrue(needs, needs.startsWith("升级到2级\n升级需求:\n国家等级:1(目前1级)\n"));
        assertTrue(needs, needs.contains("\n元宝:10(现有300)\n铜钱:500(现有5000)\n"));
        Steps.text("升级");
        waitFor(() -> GameDriver.npc("民居").getWeight() == 2);
        Steps.settle();
        // The purse shown is what the server left.
        assertEquals(290, Steps.attr(8));
        assertEquals(4500, Steps.attr(10));

        GameDriver.talk("民居");
        Steps.text("升级或拆除建筑");
        needs = Steps.shown();
        assertTrue(needs, needs.startsWith("升级到3级\n"));
        assertTrue(needs, needs.contains("\n元宝:20(现有290)\n铜钱:1000(现有4500)\n"));
        Steps.text("拆除");
        assertTrue(Steps.shown().startsWith("您确定要拆除"));
        Steps.text("确定");
        waitFor(() -> GameDriver.npc("民居").getWeight() == 0);
        closePanels();
    }
}
