package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static unnamed.GameDriver.closePanels;
import static unnamed.GameDriver.submit;
import static unnamed.GameDriver.toMap;
import static unnamed.GameDriver.waitFor;
import static unnamed.Steps.attr;
import static unnamed.Steps.cell;
import static unnamed.Steps.count;
import static unnamed.Steps.hud;
import static unnamed.Steps.key;
import static unnamed.Steps.message;
import static unnamed.Steps.shown;
import static unnamed.Steps.text;
import static unnamed.Steps.top;

import java.lang.reflect.Field;
import java.util.List;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.MethodSorters;

/**
 * The exchange (交易所, J19) with a new role (one game for the class), and the 元宝 goods of an NPC shop (J18): goods of 商人甲 found and bought, goods
 * consigned and taken back, and the refusals.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExchangeTest {

    @Rule
    public final TestRule closeAfterFailure = GameDriver.closeAfterFailure();

    @BeforeClass
    public static void enter() throws Exception {
        toMap("secret1", "Hero");
    }

    /** The exchange's tab 挂售: the bag cell that holds the item opens its menu. */
    private static void consignPage(int itemId) throws Exception {
        hud(1525);
        key(8204);
        Component bag = top(82).getPanelAt(2643);
        for (int i = 0; i < bag.getChildCount(); i++) {
            Object item = ((LayoutNode) bag.getChild(i)).getUserData();
            if (item instanceof Equipment && ((Equipment) item).itemId == itemId) {
                cell(2643, i);
                return;
            }
        }
        throw new AssertionError("no item " + itemId + " in the bag");
    }

    /** J18: 驿站掌柜's 购买丹药 sells 经验丹 for 5 元宝: bought (one, then 30), the 元宝 are paid. */
    @Test(timeout = 90000)
    public void j18BuyForGold() throws Exception {
        int gold = attr(8);
        int pills = count(2002);
        GameDriver.talk("驿站掌柜");
        text("购买丹药");
        cell(3507, 0);
        key(3506);
        assertTrue(message().startsWith("成功买入"));
        assertEquals(gold - 5, attr(8));
        assertEquals(pills + 1, count(2002));
        // 买30个: more than a stack (10) holds, all in the bag.
        key(3505);
        assertTrue(message().startsWith("成功买入"));
        assertEquals(gold - 155, attr(8));
        assertEquals(pills + 31, count(2002));
        closePanels();
    }

    /** J19: 交易所 → 搜索 "宝石" finds 商人甲's 红宝石 for 400 铜钱 alone; bought, it is in the bag and the copper paid. */
    @Test(timeout = 90000)
    public void j19aBuyFromTheExchange() throws Exception {
        int copper = attr(10);
        int gems = count(3001);
        hud(1525);
        key(8207);
        submit(17, "宝石");
        waitFor(() -> top(82).getPanelAt(8215).getChild(1).getUserData() == null);
        assertEquals("红宝石", ((ShopItem) top(82).getPanelAt(8215).getChild(0).getUserData()).itemName);
        cell(8215, 0);
        assertTrue(shown().startsWith("购买该物品需要花费"));
        key(402);
        waitFor(() -> count(3001) == gems + 1);
        assertEquals(copper - 400, attr(10));
        // Sold: the search finds nothing now.
        waitFor(() -> top(82).getPanelAt(8215).getChild(0).getUserData() == null);
        closePanels();
    }

    /** J19: 挂售 the gem for 300 铜钱 (form 18): it leaves the bag for the sale cells; 取消挂售 brings it back. */
    @Test(timeout = 90000)
    public void j19bConsignAndTakeBack() throws Exception {
        int gems = count(3001);
        consignPage(3001);
        text("挂售");
        submit(18, "0", "300");
        assertEquals("挂售成功！", message());
        assertEquals(gems - 1, count(3001));
        cell(8302, 0);
        text("取消挂售");
        assertEquals("取消挂售成功！", message());
        waitFor(() -> count(3001) == gems);
        closePanels();
    }

    /**
     * 商会 lists the sellers; 商人甲's goods page (88) offers 铁剑 for 500 元宝, more than the purse holds: the
     * game's own answer (to recharge or not), nothing bought.
     */
    @Test(timeout = 90000)
    public void j19dSellersGoodsThePurseCannotPay() throws Exception {
        int gold = attr(8);
        hud(1525);
        key(8202);
        waitFor(() -> top(82).getPanelAt(8707).getChild(0).getUserData() instanceof MapNode);
        cell(8707, 0);
        waitFor(() -> top(88).getPanelAt(8803).getChild(0).getUserData() instanceof ShopItem);
        assertEquals("甲记杂货", ((TextBox) top(88).getElementByKey(8801)).getText());
        cell(8803, 0);
        assertTrue(shown().startsWith("元宝不够，需求500"));
        assertTrue(shown().endsWith("是否跳到充值？"));
        key(403);
        assertEquals(gold, attr(8));
        assertEquals(0, count(1002));
        assertTrue(top(88).getPanelAt(8803).getChild(0).getUserData() instanceof ShopItem);
        closePanels();
    }

    /**
     * 供应: a wolf's pelt (one fight) supplied to 商人甲's order (5 狼皮, 20 铜钱 each): chosen from 可供应列表, the
     * order's row, one piece (form 26): the pelt leaves the bag, 20 铜钱 come in, the order wants 4 more.
     */
    @Test(timeout = 90000)
    public void j19eSupplyAnOrder() throws Exception {
        GameDriver.talk("野狼");
        GameDriver.tap(GameDriver.button(UiScreen.findPanel(32), "攻击野狼"));
        GameDriver.fightToEnd();
        GameDriver.closeMessages();
        assertEquals(1, count(4001));
        int copper = attr(10);
        hud(1525);
        key(8205);
        key(8405);
        cell(102, 0);
        waitFor(() -> "狼皮".equals(((TextBox) top(82).getElementByKey(8405)).getText()));
        waitFor(() -> top(82).getPanelAt(8406).getChild(0).getUserData() instanceof ShopItem);
        cell(8406, 0);
        submit(26, "1");
        waitFor(() -> count(4001) == 0);
        assertEquals(copper + 20, attr(10));
        waitFor(() -> ((ShopItem) top(82).getPanelAt(8406).getChild(0).getUserData()).grade == 4);
        closePanels();
    }

    /**
     * 收购: an order for 2 狼皮 at 10 铜钱 each (form 20) holds 20 铜钱; 我的订单 (86) lists it (0/2); cancelled, the
     * list is empty and the money is back.
     */
    @Test(timeout = 90000)
    public void j19fOrderAndCancel() throws Exception {
        int copper = attr(10);
        orderTwoPelts();
        assertEquals(copper - 20, attr(10));
        key(8509);
        waitFor(() -> top(86).getPanelAt(8601).getChild(0).getUserData() instanceof ShopItem);
        assertEquals("狼皮", ((TextBox) ((Component) top(86).getPanelAt(8601).getChild(0)).findChild(8604)).getText());
        assertEquals("0/2", ((TextBox) top(86).getElementByKey(8605)).getText());
        key(8610);
        waitFor(() -> top(86).getPanelAt(8601).getChild(0).getUserData() == null);
        assertEquals(copper, attr(10));
        closePanels();
    }

    /**
     * Form 53: the shop's name on 挂售, tapped, renames the shop that sells the gem (300 铜钱) to 好汉商行;
     * the page and the 商会's list show the new name.
     */
    @Test(timeout = 90000)
    public void j19gRenameTheShop() throws Exception {
        consignPage(3001);
        text("挂售");
        submit(18, "0", "300");
        assertEquals("挂售成功！", message());
        key(8304);
        submit(53, "好汉商行");
        waitFor(() -> "好汉商行".equals(((TextBox) top(82).getElementByKey(8304)).getText()));
        key(8202);
        waitFor(() -> top(82).getPanelAt(8707).getChild(1).getUserData() instanceof MapNode);
        assertEquals("好汉商行", ((MapNode) top(82).getPanelAt(8707).getChild(1).getUserData()).getName());
        closePanels();
    }

    /** 下一家 on 商人甲's goods page: the next seller of the 商会, the player's 好汉商行 and its gem; 上一家 goes back. */
    @Test(timeout = 90000)
    public void j19hTheSellerAfterAndBefore() throws Exception {
        hud(1525);
        key(8202);
        waitFor(() -> top(82).getPanelAt(8707).getChild(0).getUserData() instanceof MapNode);
        cell(8707, 0);
        waitFor(() -> "甲记杂货".equals(((TextBox) top(88).getElementByKey(8801)).getText()));
        key(8812);
        waitFor(() -> "好汉商行".equals(((TextBox) top(88).getElementByKey(8801)).getText()));
        assertEquals("红宝石", ((ShopItem) top(88).getPanelAt(8803).getChild(0).getUserData()).itemName);
        key(8811);
        waitFor(() -> "甲记杂货".equals(((TextBox) top(88).getElementByKey(8801)).getText()));
        assertEquals("铁剑", ((ShopItem) top(88).getPanelAt(8803).getChild(0).getUserData()).itemName);
        closePanels();
    }

    /**
     * 提取 (8609): an order for 2 狼皮 at 10 铜钱, 商人甲 supplies one (on the stand-in); 我的订单 shows 1/2, the pelt
     * is withdrawn into the bag, the order wants the other (0/1); cancelled afterwards.
     */
    @Test(timeout = 90000)
    public void j19iWithdrawWhatWasSupplied() throws Exception {
        int pelts = count(4001);
        orderTwoPelts();
        // 商人甲 supplies one pelt: the stand-in's order counts it delivered, as its supply does.
        Object world = GameDriver.serverWorld();
        Field ordersField = world.getClass().getDeclaredField("orders");
        ordersField.setAccessible(true);
        List<?> orders = (List<?>) ordersField.get(world);
        Object order = orders.get(orders.size() - 1);
        Field delivered = order.getClass().getDeclaredField("delivered");
        delivered.setAccessible(true);
        delivered.setInt(order, 1);
        key(8509);
        waitFor(() -> top(86).getPanelAt(8601).getChild(0).getUserData() instanceof ShopItem);
        assertEquals("1/2", ((TextBox) top(86).getElementByKey(8605)).getText());
        key(8609);
        assertEquals("成功提取1个物品", message());
        assertEquals(pelts + 1, count(4001));
        assertEquals("0/1", ((TextBox) top(86).getElementByKey(8605)).getText());
        key(8610);
        waitFor(() -> top(86).getPanelAt(8601).getChild(0).getUserData() == null);
        closePanels();
    }

    /**
     * The search's 排序 (8209), 品质 (8213) and 等级 (8211) offer the names of their lists: found with no key, the
     * goods come by 交易量 (the gem bought in j19a first), by 上架时间 the newest first (the player's gem of j19g),
     * 稀有 leaves 铁剑 alone, 11-20级 nothing.
     */
    @Test(timeout = 90000)
    public void j19jSearchSortQualityLevel() throws Exception {
        hud(1525);
        key(8207);
        submit(17, "");
        waitFor(() -> "红宝石 铁剑 书童".equals(found()));
        assertEquals("交易量", ((TextBox) top(82).getElementByKey(8209)).getText());
        searchBy(8209, "上架时间");
        assertEquals("红宝石 书童 铁剑", found());
        searchBy(8213, "稀有");
        assertEquals("铁剑", found());
        searchBy(8211, "11-20级");
        assertEquals("", found());
        closePanels();
    }

    /** A name of the list that the search's text (8209, 8211, 8213) offers: the text shows it, the search ran. */
    private static void searchBy(int key, String name) throws Exception {
        key(key);
        top(1);
        text(name);
        waitFor(() -> name.equals(((TextBox) top(82).getElementByKey(key)).getText()));
    }

    /** The names of the goods the search shows. */
    private static String found() throws Exception {
        StringBuilder names = new StringBuilder();
        Component rows = top(82).getPanelAt(8215);
        for (int i = 0; i < rows.getChildCount(); i++) {
            Object item = ((LayoutNode) rows.getChild(i)).getUserData();
            if (item instanceof ShopItem) {
                names.append(names.length() > 0 ? " " : "").append(((ShopItem) item).itemName);
            }
        }
        return names.toString();
    }

    /**
     * 商人甲's 书童 (200 铜钱) found: its row opens the follower's page (63) first, 购买 its only button; 购买,
     * 确定: the copper paid, a second 书童 in the bag, the search shows it no more.
     */
    @Test(timeout = 90000)
    public void j19kFollowerSeenBeforeBought() throws Exception {
        int copper = attr(10);
        int followers = followers();
        hud(1525);
        key(8207);
        submit(17, "书童");
        waitFor(() -> "书童".equals(found()));
        cell(8215, 0);
        assertTrue(top(63).getElementByKey(6332).isVisible());
        assertTrue(!top(63).getElementByKey(25202).isVisible());
        key(6332);
        assertTrue(shown().startsWith("购买该物品需要花费"));
        key(402);
        waitFor(() -> followers() == followers + 1);
        assertEquals(copper - 200, attr(10));
        waitFor(() -> "".equals(found()));
        closePanels();
    }

    /** The followers (书童) in the bag. */
    private static int followers() {
        Inventory bag = GameController.player.skills;
        int n = 0;
        for (int slot = 30; slot <= bag.lastSlot; slot++) {
            if (bag.get(slot) != null && bag.get(slot).isPet()) {
                n++;
            }
        }
        return n;
    }

    /** 交易所's 收购 (8206), the pelt (狼皮) row: an order for 2 at 10 铜钱 each (form 20) is placed. */
    private static void orderTwoPelts() throws Exception {
        hud(1525);
        key(8206);
        waitFor(() -> top(82).getPanelAt(8505).getChild(0).getUserData() instanceof Equipment);
        Component goods = top(82).getPanelAt(8505);
        for (int i = 0; i < goods.getChildCount(); i++) {
            Object item = ((LayoutNode) goods.getChild(i)).getUserData();
            if (item instanceof Equipment && ((Equipment) item).itemId == 4001) {
                cell(8505, i);
                break;
            }
        }
        // Form 20 opens with a line of text; its fields follow: 元宝, 铜钱, the count.
        GameInputForm form = GameDriver.form(20);
        ((TextField) form.get(1)).setString("0");
        ((TextField) form.get(2)).setString("10");
        ((TextField) form.get(3)).setString("2");
        GameDriver.display().commandAction(form.okCommand, form);
        assertEquals("订单发布成功!", message());
    }

    /** No price at all: the game's own answer, nothing leaves the bag. */
    @Test(timeout = 90000)
    public void j19cConsignWithoutAPriceIsRefused() throws Exception {
        int gems = count(3001);
        consignPage(3001);
        text("挂售");
        submit(18, "0", "0");
        assertEquals("挂售的物品金钱两者不能同时小于零！", message());
        assertEquals(gems, count(3001));
        closePanels();
    }
}
