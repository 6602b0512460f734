package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static unnamed.GameDriver.closePanels;
import static unnamed.GameDriver.submit;
import static unnamed.GameDriver.toMap;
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

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.MethodSorters;

/**
 * Trade and mail with a new role (one game for the class): the NPC shop (J18), money given or asked for by mail (J20),
 * mail with an attachment, taken back, its attachment taken, deleted (J21), and the refusals.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeMailTest {

    @Rule
    public final TestRule closeAfterFailure = GameDriver.closeAfterFailure();

    @BeforeClass
    public static void enter() throws Exception {
        toMap("secret1", "Hero");
    }

    /** The mail form (46) to 商人甲 by name with the content. */
    private static void draft(String content) throws Exception {
        hud(1511);
        text("联系玩家");
        key(4605);
        submit(9, "商人甲");
        key(4609);
        submit(8, content);
    }

    /** J18: 杂货商's shop (购买物品, panel 35 on its 购买 tab): 买1个 金创药 for 20 铜钱. */
    @Test(timeout = 90000)
    public void j18BuyFromTheNpcShop() throws Exception {
        int copper = attr(10);
        int pills = count(2001);
        GameDriver.talk("杂货商");
        text("购买物品");
        cell(3507, 0);
        key(3506);
        assertTrue(message().startsWith("成功买入"));
        assertEquals(copper - 20, attr(10));
        assertEquals(pills + 1, count(2001));
        closePanels();
    }

    /** What the purse cannot pay is not sold: 红宝石 (500 铜钱) until the copper runs short. */
    @Test(timeout = 90000)
    public void shopRefusesWhatThePurseCannotPay() throws Exception {
        GameDriver.talk("杂货商");
        text("购买物品");
        cell(3507, 5);
        while (attr(10) >= 500) {
            key(3506);
            assertTrue(message().startsWith("成功买入"));
        }
        int copper = attr(10);
        int gems = count(3001);
        key(3506);
        // The game's own check, before any request: the price and what the purse holds.
        assertTrue(message().contains("不够，需求500/cff0000(现有" + copper + ")"));
        assertEquals(copper, attr(10));
        assertEquals(gems, count(3001));
        closePanels();
    }

    /** 杂货商's shop on its 出售 tab (the bag's items): the row of the item selected. */
    private static void sellTab(int itemId) throws Exception {
        GameDriver.talk("杂货商");
        text("购买物品");
        key(3510);
        SelectableGrid rows = top(35).getPanelAt(3507);
        int row = 0;
        while (!(rows.getChild(row).getUserData() instanceof Equipment)
                || ((Equipment) rows.getChild(row).getUserData()).itemId != itemId) {
            row++;
        }
        cell(3507, row);
    }

    /** J16, J18: 卖全部 金创药 to 杂货商: they leave the bag for 5 铜钱 each. */
    @Test(timeout = 90000)
    public void j18SellToTheNpc() throws Exception {
        int copper = attr(10);
        int pills = count(2001);
        sellTab(2001);
        key(3505);
        assertTrue(message().contains("金创药/p x " + pills + "\n获得" + 5 * pills + "铜钱"));
        assertEquals(copper + 5 * pills, attr(10));
        assertEquals(0, count(2001));
        closePanels();
    }

    /** J20: 赠送 100 铜钱 to another player by mail: the money leaves the purse. */
    @Test(timeout = 90000)
    public void j20GiveMoneyToAnotherPlayer() throws Exception {
        int copper = attr(10);
        draft("送你的");
        key(4607);
        submit(7, "0", "100");
        key(25406);
        // Money without a fee asks first.
        assertTrue(shown().contains("但没有填写收取费用"));
        key(402);
        assertEquals("发送邮件成功!", message());
        assertEquals(copper - 100, attr(10));
        closePanels();
    }

    /**
     * J21: a mail with the sword attached and a fee of 50 铜钱; taken back from the sent box, read in
     * the returned box, its attachment taken (the sword is back), deleted.
     */
    @Test(timeout = 90000)
    public void j21MailAttachmentReturnTakeDelete() throws Exception {
        draft("卖剑");
        key(4602);
        submit(6, "0", "50");
        text("<添加道具>");
        cell(2643, 0);
        assertEquals(1, count(1001));
        key(25406);
        assertTrue(message().startsWith("发送邮件成功!"));
        assertEquals(0, count(1001));

        top(44);
        text("已发交易邮件");
        top(45);
        cell(4502, 0);
        text("收回邮件");
        assertEquals("返回邮件成功！", message());
        closePanels();

        int copper = attr(10);
        hud(1511);
        text("回执/退回邮件");
        cell(4502, 0);
        text("提取附件");
        assertTrue(message().contains("木剑"));
        assertEquals(1, count(1001));
        assertEquals(copper, attr(10));

        cell(4502, 0);
        text("删除");
        assertEquals("删除后不可恢复，你确定删除该邮件？", shown());
        key(402);
        assertEquals("删除邮件成功！", message());
        closePanels();
        hud(1511);
        text("回执/退回邮件");
        assertEquals("邮件列表中没有邮件！", message());
        closePanels();
    }

    /** The bag picker's (48) cell that holds the item is tapped. */
    private static void pickFromBag(int itemId) throws Exception {
        SelectableGrid cells = top(48).getPanelAt(2643);
        int i = 0;
        while (!(cells.getChild(i).getUserData() instanceof Equipment)
                || ((Equipment) cells.getChild(i).getUserData()).itemId != itemId) {
            i++;
        }
        cell(2643, i);
    }

    /** A field of the stand-in's object. */
    private static Object field(Object of, String name) throws Exception {
        Field f = of.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    /** The stand-in's newest mail: what it carries (name x count each), as the receiver will take it. */
    private static String lastMailItems() throws Exception {
        List<?> mails = (List<?>) field(GameDriver.serverWorld(), "mails");
        StringBuilder items = new StringBuilder();
        for (Object item : (List<?>) field(mails.get(mails.size() - 1), "items")) {
            items.append(field(field(item, "def"), "name")).append("x").append(field(item, "count")).append(" ");
        }
        return items.toString();
    }

    /**
     * J21: 移除 takes the sword attached off again; the 金创药 stack (2 bought), picked in the last
     * attachment entry, asks how many (form 31): 1 goes with the mail, the bag keeps 1 and the sword.
     */
    @Test(timeout = 90000)
    public void j21MailPartOfAStack() throws Exception {
        GameDriver.talk("杂货商");
        text("购买物品");
        cell(3507, 0);
        key(3506);
        message();
        key(3506);
        message();
        closePanels();
        int pills = count(2001);
        draft("一瓶药");
        text("<添加道具>");
        pickFromBag(1001);
        // 移除 of the first attachment entry (the grid's fifth row), then the last entry.
        GameDriver.tap(((Component) top(46).getPanelAt(4601).getChild(4)).findChild(4614));
        cell(4601, top(46).getPanelAt(4601).getChildCount() - 1);
        pickFromBag(2001);
        submit(31, "1");
        key(25406);
        key(402);
        assertEquals("发送邮件成功!", message());
        assertEquals(pills - 1, count(2001));
        assertEquals(1, count(1001));
        assertEquals("金创药x1 ", lastMailItems());
        closePanels();
    }

    /**
     * J21, the mail to the country: the second receiver choice of form 9 sends it to the sender's
     * country (Network.sendToGuild); a role without one is refused and pays nothing.
     */
    @Test(timeout = 90000)
    public void j21CountryMailNeedsACountry() throws Exception {
        int copper = attr(10);
        hud(1511);
        text("联系玩家");
        key(4605);
        GameInputForm form = GameDriver.form(9, "国民");
        ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true);
        GameDriver.display().commandAction(form.okCommand, form);
        key(4609);
        submit(8, "集合");
        key(4607);
        submit(7, "0", "10");
        key(25406);
        key(402);
        assertEquals("你还没有加入国家，不能发送国家邮件", message());
        assertEquals(copper, attr(10));
        closePanels();
    }

    /** A mail without a recipient is not sent. */
    @Test(timeout = 60000)
    public void mailRefusals() throws Exception {
        hud(1511);
        text("联系玩家");
        key(4609);
        submit(8, "无人收");
        key(25406);
        assertEquals("请先填写收件人在发送邮件！", message());
        closePanels();
    }

    /** A rare item (红宝石, rarity 3) is sold only when the question is answered 确定: 返回 keeps it. */
    @Test(timeout = 90000)
    public void shopSellsRareItemsOnlyWhenConfirmed() throws Exception {
        int copper = attr(10);
        int gems = count(3001);
        sellTab(3001);
        key(3506);
        assertTrue(shown().startsWith("确定要卖出"));
        GameDriver.confirm(false);
        assertEquals(copper, attr(10));
        assertEquals(gems, count(3001));
        closePanels();
    }
}
