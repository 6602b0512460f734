/*
 * Builds the game's modal text-entry screens, one per numeric form type, and turns what the player
 * typed into a shared result buffer. Each factory builds a Form, appends text fields and choice
 * groups in a fixed order, and shows it, while the constructor replaces the static session buffer
 * with a new one tagged with the form type. Command presses are only recorded by commandAction;
 * dispatchPendingCommand later reads the fields in append order, checks them, writes values into
 * session and closes the form. Closing returns the display to the main canvas, sets the wait bit
 * that waitAndTakeSession polls, and passes a state code to the owning UiScreen: 29 from
 * closeAndReturn, 30 from closeWithResult, or a case-specific code. The chat form also opens item,
 * task, battle and emoji panels, and the append and event methods add a tag to the input field and
 * show the form again.
 */
package unnamed;

import com.hz.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * 输入窗口
 */
public class GameInputForm extends Form implements CommandListener, ItemStateListener, Listener {

    /**
     * 确定
     */
    Command okCommand = new Command("确定", Command.OK, 1); //$NON-NLS-1$

    /**
     * 返回
     */
    Command backCommand;

    /**
     * 发送消息
     */
    private Command sendCommand;

    /**
     * 插入表情
     */
    private Command emojiCommand;

    /**
     * 插入物品
     */
    private Command bagItemCommand;

    /**
     * 插入任务
     */
    private Command taskCommand;

    /**
     * 插入国家
     */
    private Command countryCommand;

    /**
     * 插入战斗
     */
    private Command battleCommand;

    /**
     * Added only by createRegisterForm; in the type-2 handler it opens the service agreement
     * address through Utils.openUrl and leaves the form open.
     */
    private Command protocolCommand;

    /**
     * 上传
     */
    Command uploadCommand;

    /**
     * 当前表单
     */
    public static GameInputForm current = null;

    /**
     * 表单类型
     */
    public int formType;

    /**
     * Bit flags for this form. refreshWaitState sets bit 1 on every close and waitAndTakeSession
     * polls it; nothing in this class clears it, so a closed form stays marked as finished.
     */
    private int waitFlag;

    /**
     * Screen that gets fireHandler codes when the form closes. It stays null unless bindOwner is
     * called, and while it is null notifyOwner does nothing.
     */
    private UiScreen owner;

    /**
     * 携带额外信息
     */
    private Object tag;

    /**
     * 临时数据buff
     */
    private static DataBuffer session = null;

    /**
     * 聊天频道
     */
    private static int channelType = 2; // 记住上次聊天频道

    /**
     * Private-chat partner, set only by buildChatForm. When a message is sent, findItemByName
     * looks up the chosen name against this partner.
     */
    private MapNode character;

    /**
     * The chat text field and the only field appendToInput edits. It is null on every non-chat
     * form, so the append helpers return early there.
     */
    private TextField inputField;

    /**
     * Unsent chat text kept across chat forms. It is saved on Back, cleared after a successful
     * send, and dropped when the next chat form is built if it is longer than 30 characters.
     */
    private static String lastText = ""; //$NON-NLS-1$

    /**
     * Command recorded by commandAction and used once by dispatchPendingCommand. The dispatcher
     * clears it before acting, so each press is handled at most once.
     */
    Command pendingCommand;

    /**
     * Marks the form finished for waitAndTakeSession by setting bit 1 of waitFlag; the arguments
     * do not affect what it does.
     */
    private void refreshWaitState(boolean bCleanScreen, int state) {
        waitFlag = Utils.setBits(true, 1, waitFlag);
    }

    /**
     * Stores the screen to notify on close and returns that screen's state data. A null screen
     * returns null and also clears any earlier owner.
     */
    public final Pager bindOwner(UiScreen screen) {
        this.owner = screen;
        if (screen != null) {
            return screen.getStateData();
        }
        return null;
    }

    /**
     * Extra context for dispatch. Only the type-40 handler reads it: after a successful request it
     * clears hot on a ServerZone tag.
     */
    public final void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Gives out the shared result buffer only if it exists and its code equals the requested type.
     * A cancelled form (session nulled by closeAndReturn) or a newer form of another type
     * therefore yields null. Example: a type-31 form confirmed with "5" leaves session coded 31
     * and holding that int; asking for 31 resets the buffer and returns it, asking for 20 returns
     * null.
     */
    public static DataBuffer takeSessionIfType(int type) {
        if (session == null) {
            return null;
        }

        if (session.getCode() != type) {
            return null;
        }

        session.reset();
        return session;
    }

    /**
     * Used only by buildChatForm. It delegates with form type 4 and an empty title, and the chat
     * builder later sets the real title with setTitle.
     */
    private GameInputForm(int nType) {
        this(4, ""); //$NON-NLS-1$
    }

    /**
     * Creates every command object but adds none; show or buildChatForm decides which ones appear.
     * Creating any form replaces the static session with a new buffer coded with nType, which
     * discards any earlier form's result that was not yet taken.
     */
    public GameInputForm(int nType, String title) {
        super(title);

        @SuppressWarnings("unused")
        Command menuCommand = new Command("菜单", Command.OK, 1); //$NON-NLS-1$
        @SuppressWarnings("unused")
        Command cancelCommand = new Command("取消", Command.CANCEL, 1); //$NON-NLS-1$

        this.uploadCommand = new Command("上传", Command.OK, 1); //$NON-NLS-1$
        this.backCommand = new Command("返回", Command.BACK, 1); //$NON-NLS-1$

        // 聊天专属
        this.sendCommand = new Command("发送", Command.OK, 1); //$NON-NLS-1$
        // The insert commands have priority 2, so in MIDP ordering they rank below the send and
        // back commands, which have priority 1.
        this.emojiCommand = new Command("插入表情", Command.BACK, 2); //$NON-NLS-1$
        this.bagItemCommand = new Command("插入背包物品", Command.BACK, 2); //$NON-NLS-1$
        this.taskCommand = new Command("插入任务", Command.BACK, 2); //$NON-NLS-1$
        this.countryCommand = new Command("插入国家", Command.BACK, 2); //$NON-NLS-1$
        this.battleCommand = new Command("插入战斗", Command.BACK, 2); //$NON-NLS-1$
        this.protocolCommand = new Command("查看服务协议", Command.BACK, 2);

        this.formType = nType;
        session = new DataBuffer(nType);
    }

    /**
     * Standard way to present a non-chat form: add OK and Back, send presses to commandAction,
     * then make the form current. Chat forms do not use this and add their own commands instead.
     */
    public final void show() {
        this.addCommand(this.okCommand);
        this.addCommand(this.backCommand);

        this.setCommandListener(this);

        this.makeCurrent();
    }

    /**
     * Blocks the calling thread until the form closes, driving the main canvas update itself every
     * 50 ms until bit 1 of waitFlag is set. Returns null for a null form, for a cancelled form, or
     * when session now belongs to a different type.
     */
    public static DataBuffer waitAndTakeSession(GameInputForm form) {
        if (form == null) {
            return null;
        }

        // Clears queued key and pointer input first, so presses made before the form opened are
        // not handled by the updates inside the loop.
        MainCanvas.clearKeys();
        MainCanvas.clearPointers();
        while (true) {
            // The loop ends only once one of the close methods has run on this form, because those
            // are the only places that set the wait bit.
            MainCanvas.instance.update();
            if (Utils.hasBits(1, form.waitFlag)) {
                break;
            }
            Utils.sleep(50L);
        }

        return takeSessionIfType(form.formType);
    }

    /**
     * Type 53 uses a single field of up to 15 characters, prefilled with the current shop name;
     * the handler stores the text unchanged.
     */
    public static GameInputForm createTradeNameForm(String nSellerName) {
        return createSingleFieldForm(53, "交易所",
                "请修改自己的商店名(15个字符以内)", nSellerName, 15, TextField.ANY);
    }

    /**
     * Type 51 uses one 10-character field; the handler stores the name as entered, even when it is
     * empty.
     */
    public static GameInputForm createSaveBattleForm() {
        GameInputForm form = new GameInputForm(51, "保存战斗");
        form.append(new TextField("请输入要保存战斗的名字：", "", 10, TextField.ANY));
        form.show();
        return form;
    }

    /**
     * Type 36 puts the text field first, then an exclusive choice with ID at index 0 and name at
     * index 1, with name preselected. The handler sends index+1 as a byte, so ID becomes 1 and
     * name becomes 2.
     */
    public static GameInputForm createAddFriendForm() {
        GameInputForm form = new GameInputForm(36, "添加好友");
        form.append(new TextField(null, "", 20, TextField.ANY));
        ChoiceGroup group = new ChoiceGroup("输入好友的名称或ID:", Choice.EXCLUSIVE);
        group.append("ID", null);
        int index = group.append("名字", null);
        group.setSelectedIndex(index, true);
        form.append(group);
        form.show();

        return form;
    }

    /**
     * Type 34 uses one 20-character name field, stored as entered.
     */
    public static GameInputForm createCreateSkillForm() {
        GameInputForm form = new GameInputForm(34, "创建势力");
        form.append(new TextField("创建势力的名称:", "", 20, TextField.ANY));
        form.show();
        return form;
    }

    public static GameInputForm createEditRoleNameForm(String nCurrentName) {
        // Only a non-blank name longer than 12 characters is shortened, to its first 11
        // characters, before it fills the 12-character field.
        if (!Utils.isBlank(nCurrentName) && nCurrentName.length() > 12) {
            nCurrentName = nCurrentName.substring(0, 11);
        }
        GameInputForm form = new GameInputForm(42, "修改角色信息");
        form.append(new TextField(
                "请输入角色名(2~12个字符,中文不超过6个)", nCurrentName, 12, TextField.ANY));
        form.show();
        return form;
    }

    /**
     * Type 43 shows account and password fields, both prefilled. The handler refuses an account
     * name for which GameController.isGuestAccount returns true.
     */
    public static GameInputForm createEditAccountForm(String nCurrentUin,
                                                      String nCurrentPwd) {
        GameInputForm form = new GameInputForm(43, "修改账号信息");
        form.append(new TextField("输入新账号名:", nCurrentUin, 20, TextField.ANY));
        form.append(new TextField("输入新密码:", nCurrentPwd, 20, TextField.ANY));
        form.show();
        return form;
    }

    /**
     * Type 49 fields are account, old password and new password, in that order; the handler
     * requires the third one to be non-blank.
     */
    public static GameInputForm createChangePasswordForm(String nCurrentUin,
                                                         String nCurrentPwd) {
        GameInputForm form = new GameInputForm(49, "更改密码");
        form.append(new TextField("账号:", nCurrentUin, 20, TextField.ANY));
        form.append(new TextField("原密码:", nCurrentPwd, 20, TextField.ANY));
        form.append(new TextField("输入新密码:", "", 20, TextField.ANY));
        form.show();
        return form;
    }

    /**
     * Type 41 shows card number and card secret fields, then an optional plain line with the
     * product name; the handler writes the two fields as strings.
     */
    public static GameInputForm createRechargeForm(String nCurrentUin, String nProductName) {
        GameInputForm form = new GameInputForm(41, "充值-" + nCurrentUin);
        form.append(new TextField("输入卡号:", "", 32, TextField.ANY));
        form.append(new TextField("输入卡密:", "", 32, TextField.ANY));
        if (!Utils.isBlank(nProductName)) {
            form.append(nProductName);
        }
        form.show();
        return form;
    }

    /**
     * Type 31 uses a two-digit numeric field prefilled with max; the handler writes the parsed
     * value, or 1 if it does not parse.
     */
    public static GameInputForm createItemCountForm(int max) {
        GameInputForm form = new GameInputForm(31, "附件物品数量");
        form.append(new TextField("输入物品数量:", max + "", 2, TextField.NUMERIC));
        form.show();
        return form;
    }

    /**
     * Type 29 puts the owner field before an exclusive choice with name at index 0 and ID at index
     * 1. The handler maps 0 to 2 and 1 to 1 before writing.
     */
    public static GameInputForm createSearchFriendForm() {
        GameInputForm form = new GameInputForm(29, "搜索相册");
        form.append(new TextField("请输入相册主人:", "", 20, TextField.ANY));
        ChoiceGroup op = new ChoiceGroup(null, Choice.EXCLUSIVE);
        int index = op.append("名字", null);
        op.append("ID", null);
        op.setSelectedIndex(index, true);
        form.append(op);
        form.show();
        return form;
    }

    /**
     * Type 22 builds its title and prompt around Constants.getText(77). The handler stores the
     * text and closes with state 20 instead of the usual 30.
     */
    public static GameInputForm createRenameForm(String nCurrentName) {
        return createSingleFieldForm(22, String.valueOf(Constants.getText(77)) + "改名",
                "请输入" + Constants.getText(77) + "的新名字", nCurrentName, 12, TextField.ANY);
    }

    /**
     * Type 20 shows a label, two 8-digit price fields for currencies 8 and 10, then a 3-digit
     * quantity starting at 1. The handler needs exactly three values.
     */
    public static GameInputForm createPurchaseForm() {
        GameInputForm form = new GameInputForm(20, "收购表单");
        form.append("请输入物品单价:");
        form.append(new TextField(MapNode.currencyName(8) + ":", "", 8,
                TextField.NUMERIC));
        form.append(new TextField(MapNode.currencyName(10) + ":", "", 8,
                TextField.NUMERIC));
        form.append(new TextField("请输入收购数量:", "1", 3, TextField.NUMERIC));
        form.show();
        return form;
    }

    /**
     * Type 26 uses one 4-digit count field starting at 1; the handler writes the parsed count,
     * with 1 as the fallback.
     */
    public static GameInputForm createSupplyCountForm(int japanCoins,
                                                      int cashCoins, int maxCount) {
        return createSingleFieldForm(26, "交易所", "请输入供应物品的数量", 1 + "", 4,
                TextField.NUMERIC);
    }

    /**
     * Type 18 shows two total-price fields, a two-digit count field only when max is greater than
     * 1, and then a warning that the price is a total. The handler reads a third value as the
     * count, defaulting to 1.
     */
    public static GameInputForm createSellForm(int max) {
        GameInputForm form = new GameInputForm(18, "挂售表单(输入总价)");
        form.append(new TextField(MapNode.currencyName(8) + "(输入总价):", "", 8,
                TextField.NUMERIC));
        form.append(new TextField(MapNode.currencyName(10) + "(输入总价):", "", 8,
                TextField.NUMERIC));
        if (max > 1) {
            form.append(new TextField("请输入物品数量(最多" + max + "个):", max
                    + "", 2, TextField.NUMERIC));
        }
        form.append("注意：挂售价格为道具总价，非单价，请谨慎输入！");
        form.show();
        return form;
    }

    /**
     * Type 17 uses one search field prefilled with the previous keyword; the handler stores it as
     * entered.
     */
    public static GameInputForm createSearchGoodsForm(String nLastKey) {
        return createSingleFieldForm(17, "交易所",
                "请输入搜索物品的关键字", nLastKey, 20, TextField.ANY);
    }

    /**
     * Type 16 uses one stall-name field; the handler stores it as entered.
     */
    public static GameInputForm createStallNameForm(String nCurrentName) {
        return createSingleFieldForm(16, "摆摊", "请输入摆摊名称", nCurrentName, 20,
                TextField.ANY);
    }

    /**
     * Type 13 shows the unit price (prefilled with japanCoins), then an exclusive currency choice
     * with index 0 for currency 8 (preselected) and index 1 for currency 10. A count field follows
     * only when maxCount is greater than 1. The handler maps the choice to 8 or 10 and uses count
     * 1 when the count field is absent.
     */
    public static GameInputForm createStallSellForm(int japanCoins, int maxCount) {
        GameInputForm form = new GameInputForm(13, "摆摊售出表单");
        form.append(new TextField("请输入物品单价:",
                japanCoins + "", 8, TextField.NUMERIC));
        ChoiceGroup op = new ChoiceGroup(null, Choice.EXCLUSIVE);
        int index = op.append(MapNode.currencyName(8), null);
        op.setSelectedIndex(index, true);
        op.append(MapNode.currencyName(10), null);
        form.append(op);
        if (maxCount > 1) {
            form.append(new TextField("请输入物品数量(最多" + maxCount + "个):",
                    maxCount + "", 2, TextField.NUMERIC));
        }
        form.show();
        return form;
    }

    /**
     * Type 14 uses one count field prefilled with max; the handler writes the parsed count, or 1
     * when the text does not parse.
     */
    public static GameInputForm createStallBuyForm(String nGoodsName, int max) {
        GameInputForm form = new GameInputForm(14,
                "摊位物品买入表单");
        form.append(new TextField("请输入购买物品[" + nGoodsName
                + "]的数量(最多" + max + "个):", max + "", 2,
                TextField.NUMERIC));
        form.show();
        return form;
    }

    /**
     * Type 15 prefills the price with cashCoins and preselects currency index 1 when japanCoins is
     * positive, otherwise index 0.
     */
    public static GameInputForm createEditPriceForm(int japanCoins, int cashCoins) {
        GameInputForm form = new GameInputForm(15, "修改单价");
        form.append(new TextField("请输入物品单价:",
                cashCoins + "", 8, TextField.NUMERIC));
        ChoiceGroup op = new ChoiceGroup(null, Choice.EXCLUSIVE);
        op.append(MapNode.currencyName(8), null);
        op.append(MapNode.currencyName(10), null);
        op.setSelectedIndex(japanCoins > 0 ? 1 : 0, true);
        form.append(op);
        form.show();
        return form;
    }

    /**
     * Private chat (channel 5) with the given character; returns null when there is nobody to chat
     * with.
     */
    public static GameInputForm createChatForm(MapNode character, boolean fromMainWindow) {
        if (character == null) {
            return null;
        }
        return buildChatForm(5, character, fromMainWindow);
    }

    /**
     * Chooses the channel. Type 5 opens a private chat with the first recent contact if there is
     * one; -1 means the last channel used; 6, or 5 with no recent contacts, falls back to channel
     * 2. Example: -1 after a team chat gives 4, and 5 with an empty recent list gives 2.
     */
    public static GameInputForm createChatFormByType(int type,
                                                     boolean fromMainWindow) {
        if (type == 5 && ChatMessage.recentItems.size() > 0) {
            return createChatForm(
                    (MapNode) ChatMessage.recentItems
                            .elementAt(0), fromMainWindow);
        }
        if (type == -1) type = channelType;
        if (type == 6 || type == 5) {
            type = 2;
        }
        return buildChatForm(type, null, fromMainWindow);
    }

    /**
     * Builds and shows the chat form directly instead of through show: a 30-character input
     * prefilled from lastText, an exclusive choice as item 1, and the send, insert and back
     * commands. The side effects happen first: panels are cleared when the form is opened from the
     * main window, channelType is stored and the shared session is replaced, even when channel 5
     * with no character later returns null.
     */
    private static final GameInputForm buildChatForm(int channel,
                                                     MapNode ch, boolean fromMainWindow) {
        if (fromMainWindow) {
            UiScreen.clearPanels();
        }

        GameInputForm form = new GameInputForm(4);
        // Storing the channel here makes it the default for the next createChatFormByType(-1).
        GameInputForm.channelType = channel;
        form.character = ch;

        String channelName = ""; //$NON-NLS-1$
        // For channels 1 to 4 the title suffix is a fixed label; for 5 it is the partner's name;
        // any other value leaves it empty.
        switch (channel) {
            case 1:
                channelName = "世界";
                break;
            case 2:
                channelName = "区域";
                break;
            case 3:
                channelName = "国家";
                break;
            case 4:
                channelName = "队伍";
                break;
            case 5:
                if (form.character != null) {
                    channelName = form.character.getName();
                }
                break;
        }
        form.setTitle("发起聊天-" + channelName); //$NON-NLS-1$

        // 输入框
        String text = lastText;
        // 客户端限制30个字符
        if (text != null && text.length() > 30) {
            // A draft that is too long is discarded rather than shortened, because a TextField
            // rejects initial text longer than its 30-character maximum.
            text = "";
        }
        form.inputField = new TextField("输入", text, 30, TextField.ANY);
        form.append(form.inputField);

        form.addCommand(form.sendCommand);

        ChoiceGroup op = null;
        int defaultChoiceTab = 0;
        // Channels 1 to 4 show the four channel labels. Choice index i maps back to channel i+1
        // through the label comparison in the send handler.
        if (channel != 5) {
            String[] group = {"世界", "区域", "国家", "队伍"};
            op = new ChoiceGroup("请选择发送频道:", Choice.EXCLUSIVE,
                    group, null);
            // Channel n preselects tab n-1, and any other value preselects the first tab. Example:
            // channel 3 preselects the third label.
            switch (GameInputForm.channelType) {
                case 1:
                    defaultChoiceTab = 0;
                    break;
                case 2:
                    defaultChoiceTab = 1;
                    break;
                case 3:
                    defaultChoiceTab = 2;
                    break;
                case 4:
                    defaultChoiceTab = 3;
                    break;
                default:
                    defaultChoiceTab = 0;
                    break;
            }
            if (defaultChoiceTab >= group.length) {
                defaultChoiceTab = 0;
            }
        } else {
            if (ch == null) {
                return null;
            }
            // The choice lists the recent-first contact list by name, and the partner's position
            // in that list becomes the default selection. ChoiceGroup.setSelectedIndex needs an
            // index inside the list.
            Vector characters = ChatMessage.withRecentFirst(ch);
            op = new ChoiceGroup("请选择私聊对象:", Choice.EXCLUSIVE);
            for (int i = 0; i < characters.size(); i++) {
                op
                        .append(((MapNode) characters
                                .elementAt(i)).getName(), null);
            }
            defaultChoiceTab = ChatMessage.indexOfItem(ch, characters);
        }
        op.setSelectedIndex(defaultChoiceTab, true);
        form.append(op);

        form.addCommand(form.emojiCommand);
        form.addCommand(form.bagItemCommand);
        form.addCommand(form.taskCommand);
        // The country-tag insert is offered only when a player exists and getTargetId returns a
        // positive value.
        if (GameController.player != null
                && GameController.player.getTargetId() > 0) {
            form.addCommand(form.countryCommand);
        }
        form.addCommand(form.battleCommand);
        form.addCommand(form.backCommand);
        // Commands go to commandAction, which only records them; dispatchPendingCommand does the
        // work.
        form.setCommandListener(form);
        // makeCurrent also stores this form in current.
        form.makeCurrent();
        return form;
    }

    /**
     * Builds a form of text fields from parallel arrays, one field per index and in order. If the
     * array lengths differ it returns null before the constructor runs, so the shared session is
     * left as it was.
     */
    private static GameInputForm buildMultiFieldForm(int type,
                                                     String title, String[] nDesc, String[] text, int[] max,
                                                     int[] constraints) {
        if (nDesc.length != text.length || nDesc.length != max.length || nDesc.length != constraints.length) {
            return null;
        }
        GameInputForm form = new GameInputForm(type, title);

        for (int i = 0; i < nDesc.length; i++) {
            form.append(new TextField(nDesc[i], text[i], max[i],
                    constraints[i]));
        }
        form.show();
        return form;
    }

    /**
     * Wraps one set of field arguments into one-element arrays for buildMultiFieldForm.
     */
    public static GameInputForm createSingleFieldForm(int type, String title,
                                                      String nDesc, String text, int max, int constraints) {
        return buildMultiFieldForm(type, title, new String[]{nDesc}, new String[]{text}, new int[]{max}, new int[]{constraints});
    }

    /**
     * Type 24 shows a three-digit tax field prefilled with taxRate, followed by read-only text on
     * how the rate combines with rank discounts. The handler stores the raw text without parsing
     * it.
     */
    public static GameInputForm createTaxForm(int taxRate) {
        GameInputForm form = new GameInputForm(24, "修改税率");
        form.append(new TextField("国家税率(0-100)", "" + taxRate, 3,
                TextField.NUMERIC));
        form
                .append("国家消费价格：原价+原价*国家税率*折扣=总价\n"
                        + "例：一件商品的系统价为100元，设置税率100%，则其他民众购买需 200元；\n"
                        + "而武官在100%的基础上征收50%税率，则需150元\n皇帝免税，则100元可购买\n"
                        + "各阶级折扣：\n非本国民 100%\n武官 50%\n六品云骑尉 35%\n五品骁骑尉 30%\n四品骑都尉 25%\n三品轻车都尉 20%\n二品护军 15%\n一品柱国 免税");
        form.show();
        return form;
    }

    /**
     * 创建角色
     */
    public static GameInputForm createCreateRoleForm(String nNewName) {
        // The type 3 handler trims the name and rejects empty text or text that
        // Formatter.isLegalText refuses.
        return createSingleFieldForm(3, "创建角色",
                "请输入角色名(2~12个字符,中文不超过6个)", nNewName, 12,
                TextField.ANY);
    }

    /**
     * 创建国家
     */
    public static GameInputForm createCountryForm(String op, String nInitialText) {
        // A null initial text becomes empty before it reaches the TextField, and op is used as the
        // title.
        if (nInitialText == null) {
            nInitialText = "";
        }
        return createSingleFieldForm(21, op, "请输入国家名", nInitialText, 12,
                TextField.ANY);
    }

    public static GameInputForm createTransferForm(String nServerName) {
        // Type 40 uses nServerName as the field label; the handler sends the entered text through
        // GameController.sendStringRequest.
        return createSingleFieldForm(40, "输入", nServerName, "", 30,
                TextField.ANY);
    }

    /**
     * UC登陆
     */
    public static GameInputForm createLoginForm(String uc, String password) {
        // Type 1 shows account and password fields. The handler stores both, trimmed, in
        // GameController.hostAddress and passwordHash, then closes with state 31.
        GameInputForm form = new GameInputForm(1, "登陆");
        form.append(new TextField("UC账号", uc, 20, TextField.ANY));
        form.append(new TextField("密码", password, 20, TextField.ANY));
        form.show();
        return form;
    }

    /**
     * 联系客服
     *
     * @return
     */
    public static GameInputForm createSupportForm() {
        // Type 10 shows a 100-character description field, then an exclusive choice with index 0
        // preselected. The handler writes the choice index as an int before the text.
        GameInputForm form = new GameInputForm(10, "联系客服");
        form.append(new TextField("问题标签:", "", 100, TextField.ANY));
        ChoiceGroup op = new ChoiceGroup(null, Choice.EXCLUSIVE);
        int index = op.append("BUG", null);
        op.append("建议", null);

        op.setSelectedIndex(index, true);
        form.append(op);

        form.show();
        return form;
    }

    public static GameInputForm createReceiverForm(String nReceiverName,
                                                   int receiverType) {
        GameInputForm form = new GameInputForm(9, "收件人");
        form.append(new TextField("请输入收件人:", nReceiverName, 20,
                TextField.ANY));
        ChoiceGroup op = new ChoiceGroup(null, Choice.EXCLUSIVE);
        op.append("名字", null);
        op.append("ID", null);

        // Receiver type 3 preselects index 1 (ID), and any other type preselects 0. Because the
        // handler maps index 0 to 2 and 1 to 3, a form confirmed unchanged returns type 2 or 3 as
        // it was opened.
        int i = 0;
        if (receiverType == 3) {
            i = 1;
        }
        op.setSelectedIndex(i, true);
        form.append(op);
        form.show();

        return form;
    }

    /**
     * 设置给玩家的邮件内容
     *
     * @return
     */
    public static GameInputForm createMailForm(String content) {
        // Type 8 uses a 100-character body, stored as entered.
        return createSingleFieldForm(8, "邮件内容", "请输入内容:", content, 100,
                TextField.ANY);
    }

    public static GameInputForm createGiveMoneyForm(int japanCoins,
                                                    int cashCoins) {
        // Types 7 and 6 share one layout: two numeric fields of 6 and 8 digits, prefilled with the
        // amounts in currencies 8 and 10. Both handlers write two ints, using 0 for input that
        // does not parse.
        return buildMultiFieldForm(7, "赠送金钱", new String[]{
                        "请输入" + MapNode.currencyName(8) + ":",
                        "请输入" + MapNode.currencyName(10) + ":"},
                new String[]{japanCoins + "", cashCoins + ""}, new int[]{6, 8},
                new int[]{TextField.NUMERIC,
                        TextField.NUMERIC});
    }

    public static GameInputForm createPayMoneyForm(int japanCoins, int cashCoins) {
        return buildMultiFieldForm(6, "付费金钱", new String[]{
                        "请输入" + MapNode.currencyName(8) + ":",
                        "请输入" + MapNode.currencyName(10) + ":"},
                new String[]{japanCoins + "", cashCoins + ""}, new int[]{6, 8},
                new int[]{TextField.NUMERIC,
                        TextField.NUMERIC});
    }

    /**
     * UC注册
     *
     * @return
     */
    public static GameInputForm createRegisterForm() {
        // Type 2 shows a password field prefilled from passwordHash and a multiple-choice
        // agreement box with one entry, checked by default. The protocol command lets the player
        // open the agreement.
        GameInputForm form = new GameInputForm(2, "注册UC账号");
        form.append(new TextField("请输入密码(6位以上字母或数字)",
                GameController.passwordHash, 20, TextField.ANY));
        ChoiceGroup op = new ChoiceGroup("同意UC账号服务协议", Choice.MULTIPLE);
        op.append("", null);

        op.setSelectedIndex(0, true);
        form.append(op);
        form.addCommand(form.protocolCommand);
        form.show();
        return form;
    }

    public static GameInputForm createEditEntryTaxForm(int nType, int russiaTax)
    {
        // Type 25 shows two 10-digit fields prefilled with nType and russiaTax; the handler writes
        // both as raw strings.
        return buildMultiFieldForm(
                25,
                "修改入境税",
                new String[]{MapNode.currencyName(8) + "(最多100):",
                        MapNode.currencyName(10) + "(最多100000):"}, new String[]{nType + "",
                        russiaTax + ""}, new int[]{10, 10}, new int[]{
                        TextField.NUMERIC,
                        TextField.NUMERIC});
    }

    /**
     * 统一处理 Command
     */
    public void dispatchPendingCommand() {
        // Takes and clears the recorded command, then branches on formType. Depending on the case,
        // a wrong field count either cancels the form or ignores the press, and an OK that fails a
        // check leaves the form open so the player can correct it. A command that no branch
        // matches does nothing.
        Command c = pendingCommand;
        pendingCommand = null;
        switch (this.formType) {
            case 1: // 登陆
                if (c == this.okCommand) {
                    // readFields returns values in the order the items were appended, so index 0
                    // is the first field.
                    String[] contents = Formatter.readFields(this);
                    if (contents.length != 2) {
                        closeAndReturn();
                        return;
                    }

                    // Login results go into GameController fields rather than the session buffer.
                    GameController.hostAddress = contents[0].trim();
                    GameController.passwordHash = contents[1].trim();
                    // Closes with state 31 instead of the usual 30.
                    closeWithState(31);
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
                return;

            case 2: // 注册
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length < 2) {
                        closeAndReturn();
                        return;
                    }

                    // 完成UC注册
                    GameController.hostAddress = ""; //$NON-NLS-1$
                    // Registration clears hostAddress and keeps the entered password in
                    // passwordHash; a blank password raises an alert and keeps the form open.
                    GameController.passwordHash = contents[0].trim();
                    if (Utils.isBlank(GameController.passwordHash)) {
                        Formatter.alert("输入内容不能为空", this);
                        return;
                    }

                    if (contents.length > 1) {
                        // The agreement entry is read as a string, and only the exact text "false"
                        // counts as refusing.
                        boolean bAgree = !"false".equals(contents[1].trim()); //$NON-NLS-1$
                        if (!bAgree) {
                            Formatter
                                    .alert("必须同意服务协议才能注册", this);
                            return;
                        }
                    }
                    // Closes with state 32 instead of the usual 30.
                    closeWithState(32);
                } else if (c == this.backCommand) {
                    closeAndReturn();
                } else if (c == this.protocolCommand) {
                    Utils
                            .openUrl("http://id.uc.cn/public/xieyi.html");//$NON-NLS-1$
                }
                return;

            case 3:
            { // 创建角色
                // Fields are read before the command is checked, so with a wrong field count even
                // Back does nothing.
                String[] contents = Formatter.readFields(this);
                if (contents.length != 1) {
                    return;
                }

                String input = null;
                input = contents[0];
                if (input == null) {
                    return;
                }
                input = input.trim();
                if (c == this.okCommand) {
                    if (!input.equals("") && Formatter.isLegalText(input)) {
                        session.writeString(input);
                        closeWithResult();
                    } else {
                        Formatter.alert(
                                "不能输入非法字符", this);
                    }
                } else if (c == this.backCommand) {
                    session.writeString(input);
                    closeAndReturn();
                }
            }
            return;

            case 4: // 聊天
                if (c == this.sendCommand) {
                    // Needs the text plus the channel choice. Empty or whitespace-only text is
                    // ignored and the form stays open.
                    String[] c2 = Formatter.readFields(this);
                    if (c2.length != 2) {
                        return;
                    }

                    String text = c2[0];
                    if (text == null || text.trim().equals("")) { //$NON-NLS-1$
                        return;
                    }

                    int type = GameInputForm.channelType;
                    // Item 1 is the choice group appended after the input field, and its selected
                    // label decides the target.
                    ChoiceGroup cg = (ChoiceGroup) this.get(1);
                    String group = cg.getString(cg.getSelectedIndex());
                    MapNode target = null;
                    int targetId = -1;
                    // In private chat the label is a contact name, looked up against the partner;
                    // if it is not found, targetId stays -1.
                    if (GameInputForm.channelType == 5
                            && this.character != null) {
                        target = ChatMessage.findItemByName(
                                this.character, group);
                        if (target != null) {
                            targetId = target.getId();
                        }
                    } else {
                        // Channel labels map back to channels 1 to 4, anything else falls back to
                        // 2, and the result becomes the remembered channel.
                        if (group.equals("世界")) {
                            type = 1;
                        } else if (group.equals("区域")) {
                            type = 2;
                        } else if (group.equals("国家")) {
                            type = 3;
                        } else if (group.equals("队伍")) {
                            type = 4;
                        } else {
                            type = 2;
                        }
                        GameInputForm.channelType = type;
                    }

                    MapNode me = GameController.player;
                    // With no player nothing is sent and the form stays open.
                    if (me != null) {
                        // Each channel clears its own status bit on the player (8, 16, 32, 64 and
                        // 128 for channels 1 to 5). A private message also adds the target to the
                        // recent contacts; the target is null when the name was not found.
                        switch (GameInputForm.channelType) {
                            case 1:
                                me
                                        .removeStatus(8);
                                break;
                            case 2:
                                me
                                        .removeStatus(16);
                                break;
                            case 3:
                                me
                                        .removeStatus(32);
                                break;
                            case 4:
                                me
                                        .removeStatus(64);
                                break;
                            case 5:
                                me
                                        .removeStatus(128);
                                ChatMessage.addRecent(target);
                                break;
                        }

                        // The packet carries the channel, the untrimmed text and the target id,
                        // which is -1 outside private chat.
                        DataBuffer w = Network.buildChatMessage(
                                GameInputForm.channelType, text,
                                targetId);

                        Network.sendPacket(w);
                        GameInputForm.lastText = "";
                        closeWithResult();
                    }
                } else if (c == this.countryCommand) {
                    // Inserts a country tag into the input; the form stays open.
                    appendToInput("<c>"); //$NON-NLS-1$
                } else if (c == this.bagItemCommand) {
                    // Each insert action opens a panel with this form as its handler, then closes
                    // the form with state 30 while the panel is in use. appendInt, appendGoods,
                    // appendItem and the emoji branch of onEventWithCode show the form again
                    // through makeCurrent.
                    UiScreen itemWindow = UiScreen.newChild(
                            (byte) 2, null, null);
                    if (itemWindow != null) itemWindow.setHandler(this);
                    closeWithResult();
                } else if (c == this.taskCommand) {
                    UiScreen window = UiScreen.createTradeDialog((byte) 1,
                            3106);
                    if (window != null) window.setHandler(this);
                    closeWithResult();
                } else if (c == this.battleCommand) {
                    UiScreen.openUnitPanel(
                            GameController.player,
                            2105, this);
                    closeWithResult();
                } else if (c == this.emojiCommand) {
                    UiScreen w = UiScreen.buildListPanel();
                    if (w != null) {
                        w.setHandler(this);
                    }
                    closeWithResult();
                } else if (c == this.backCommand) {
                    // Back saves the draft in lastText so the next chat form starts with it.
                    if (this.inputField != null) {
                        GameInputForm.lastText = this.inputField
                                .getString();
                    }
                    closeAndReturn();
                }
                return;

            case 6: // 付费金钱
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);

                    if (contents.length != 2) return;

                    // Both values are parsed as ints, with 0 for bad input, and written in field
                    // order.
                    int type = Utils.parseInt(contents[0], 0);
                    int count = Utils.parseInt(contents[1], 0);

                    session.writeInt(type);
                    session.writeInt(count);
                    closeWithResult();
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            // Handled exactly like type 6.
            case 7: // 赠送金钱
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);

                    if (contents.length != 2) return;

                    int type = Utils.parseInt(contents[0], 0);
                    int count = Utils.parseInt(contents[1], 0);

                    session.writeInt(type);
                    session.writeInt(count);
                    closeWithResult();
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 8: // 编辑邮件
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    // Only a single value is accepted; otherwise OK does nothing.
                    if (contents.length == 1) {
                        String input = contents[0];
                        session.writeString(input);
                        closeWithResult();
                    }
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 9: // 收件人
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length != 2) {
                        closeAndReturn();
                        return;
                    }

                    // Choice index 0 (name) becomes 2 and 1 (ID) becomes 3; any other value passes
                    // through unchanged.
                    int type = 0;
                    String input = contents[0];
                    type = Utils.parseInt(contents[1], 0);
                    switch (type) {
                        case 0:
                            type = 2;
                            break;
                        case 1:
                            type = 3;
                            break;
                    }

                    session.writeString(input);
                    session.writeInt(type);
                    closeWithResult();
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 10: // 联系客服
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    // The handler writes the int choice index, then the text. If either value is
                    // empty, the form stays open.
                    if (contents.length == 2) {
                        String text = contents[1];
                        if (text == null || text.equals("")) return;
                        int groud = Utils.parseInt(text, 0);
                        text = contents[0];
                        if (text == null || text.equals("")) return;
                        session.writeInt(groud);
                        session.writeString(text);
                        closeWithResult();
                    }
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            // Types 11, 12, 23 and the default branch share one rule: the first value must be
            // non-empty and is written as a string.
            case 11:
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length >= 1) {
                        String text = contents[0];
                        if (text == null || text.equals("")) return;
                        session.writeString(text);
                        closeWithResult();
                    }
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 12:
            {
                if (c == this.okCommand) {
                    String[] input = Formatter.readFields(this);
                    if (input.length >= 1) {
                        String text = input[0];
                        if (text == null || text.equals("")) return;
                        session.writeString(text);
                        closeWithResult();
                    }
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 13: // 摆摊售出
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    // Needs the price and the currency choice. The choice is parsed with
                    // Integer.parseInt, which throws NumberFormatException on non-numeric text,
                    // unlike the fallback-based Utils.parseInt used elsewhere.
                    if (contents.length < 2) return;

                    String goodsType = contents[1];
                    if (goodsType == null || goodsType.equals("")) return;
                    int type2 = Integer.parseInt(goodsType);
                    // Choice 0 maps to currency code 8 and choice 1 to 10, matching the labels
                    // built from MapNode.currencyName.
                    switch (type2) {
                        case 0:
                            type2 = 8;
                            break;
                        case 1:
                            type2 = 10;
                            break;
                    }
                    // The price is written as a raw string, after the currency int and before the
                    // count. A count of zero or less, or one that does not parse, blocks the
                    // press.
                    goodsType = contents[0];
                    int count = 1;
                    if (contents.length == 3) {
                        count = Utils.parseInt(contents[2], 0);
                        if (count <= 0) return;
                    }
                    session.writeInt(type2);
                    session.writeString(goodsType);
                    session.writeInt(count);
                    closeWithResult();
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            // Writes the currency code, then the price parsed with a fallback of 1; a blank price
            // leaves the form open.
            case 15: // 修改单价
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length == 2) {
                        String type = contents[1];
                        if (type != null && !type.equals("")) {
                            int goodsType = Integer.parseInt(type);
                            switch (goodsType) {
                                case 0:
                                    goodsType = 8;
                                    break;
                                case 1:
                                    goodsType = 10;
                                    break;
                            }
                            type = contents[0];
                            if (type != null && !type.trim().equals("")) {
                                int count = Utils.parseInt(type, 1);
                                session.writeInt(goodsType);
                                session.writeInt(count);
                                closeWithResult();
                            }
                        }
                    }
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            // Only a single non-empty value is accepted; text that does not parse becomes 1.
            case 14: // 摊位物品买入
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length == 1) {
                        String count = contents[0];
                        if (count != null && !count.equals("")) {
                            count = contents[0];
                            int buyCount = Utils.parseInt(count, 1);
                            session.writeInt(buyCount);
                            closeWithResult();
                        }
                    }
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            // The name is stored as entered, even when it is empty.
            case 16: // 摆摊名称
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length == 1) {
                        String input = contents[0];
                        session.writeString(input);
                        closeWithResult();
                    }
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            // The keyword is stored as entered, even when it is empty.
            case 17: // 交易所搜索
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length == 1) {
                        String searchText = contents[0];
                        session.writeString(searchText);
                        closeWithResult();
                    }
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 18: // 挂售
            {
                // Prices default to 0 and the count to 1. A third value exists only when the form
                // was built with a count field.
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length >= 2) {
                        int japanCoins = Utils.parseInt(contents[0], 0);
                        int cashCoins = Utils.parseInt(contents[1], 0);
                        int amountCount = 1;
                        if (contents.length == 3) {
                            amountCount = Utils.parseInt(contents[2], 1);
                        }

                        session.writeInt(japanCoins);
                        session.writeInt(cashCoins);
                        session.writeInt(amountCount);
                        closeWithResult();
                    }
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            // A single value is parsed with a fallback of 1.
            case 19:
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length == 1) {
                        int count = Utils.parseInt(contents[0], 1);
                        session.writeInt(count);
                        closeWithResult();
                    }
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            // All three values are required; prices default to 0 and the quantity to 1.
            case 20: // 收购
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length == 3) {
                        int japanCoins = Utils.parseInt(contents[0], 0);
                        int cashCoins = Utils.parseInt(contents[1], 0);
                        int count = Utils.parseInt(contents[2], 1);

                        session.writeInt(japanCoins);
                        session.writeInt(cashCoins);
                        session.writeInt(count);
                        closeWithResult();
                    }
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 21: // 国家名
            {
                // A wrong count cancels the form, a blank name leaves it open, and illegal
                // characters raise an alert and keep it open.
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length != 1) {
                        closeAndReturn();
                        return;
                    }

                    String country = null;
                    country = contents[0];
                    if (country == null || country.trim().equals("")) 
                        return;

                    if (Formatter.isLegalText(country)) {
                        session.writeString(country);
                        closeWithResult();
                    } else {
                        Formatter.alert("不能输入非法字符", this);
                    }
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 22: // 改名
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length == 1) {
                        String text = contents[0];
                        session.writeString(text);
                        // Closes with state 20 instead of the usual 30.
                        closeWithState(20);
                    }
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 23:
            {
                if (c == this.okCommand) {
                    String[] command = Formatter.readFields(this);
                    if (command.length >= 1) {
                        String worldId = command[0];
                        if (worldId == null || worldId.equals("")) return;
                        session.writeString(worldId);
                        closeWithResult();
                    }
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 24: // 修改税率
            {
                // The tax text is stored raw when it is non-empty.
                if (c == this.okCommand) {
                    String[] command = Formatter.readFields(this);
                    if (command.length >= 1) {
                        String text = command[0];
                        if (text == null || text.equals("")) return;
                        session.writeString(text);
                        closeWithResult();
                    }
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 25: // 修改入境税
            {
                // Both values are written as strings in field order.
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length == 2) {
                        String goldSilverTax = contents[0];
                        String russianTax = contents[1];
                        session.writeString(goldSilverTax);
                        session.writeString(russianTax);
                        closeWithResult();
                    }
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 26: // 供应物品
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length == 1) {
                        int count = Utils.parseInt(contents[0], 1);
                        session.writeInt(count);
                        closeWithResult();
                    }
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            // Both values must be non-empty. The choice is written as an int before the text, with
            // name (0) mapped to 2 and ID (1) mapped to 1.
            case 29: // 搜索相册
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length == 2) {
                        String text = contents[0];
                        String group = contents[1];
                        if (text != null && !text.equals("")
                                && group != null
                                && !group.equals("")) {
                            int add = Utils.parseInt(group, 0);
                            switch (add) {
                                case 0:
                                    add = 2;
                                    break;
                                case 1:
                                    add = 1;
                                    break;
                            }
                            session.writeInt(add);
                            session.writeString(text);
                            closeWithResult();
                        }
                    }
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            // Two values are parsed as ints, using 0 when a value does not parse.
            case 30:
            {
                if (c == this.okCommand) {
                    String[] c2 = Formatter.readFields(this);
                    if (c2.length == 2) {
                        int type = 0;
                        int amountCount = 0;

                        type = Utils.parseInt(c2[0], 0);
                        amountCount = Utils.parseInt(c2[1], 0);

                        session.writeInt(type);
                        session.writeInt(amountCount);
                        closeWithResult();
                    }
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 31: // 附件物品数量
            {
                if (c == this.okCommand) {
                    String[] c2 = Formatter.readFields(this);

                    if (c2.length != 1) {
                        closeAndReturn();
                        return;
                    }

                    // A count that does not parse becomes 1.
                    int m = Utils.parseInt(c2[0], 1);

                    session.writeInt(m);
                    closeWithResult();
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            // Two values are parsed as ints with a fallback of 0; a wrong count cancels the form.
            case 32:
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);

                    if (contents.length != 2) {
                        closeAndReturn();
                        return;
                    }

                    String input0 = contents[0];
                    String input1 = contents[1];

                    session.writeInt(Utils.parseInt(input0, 0));
                    session.writeInt(Utils.parseInt(input1, 0));
                    closeWithResult();
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            // A single value is written as a string; a wrong count cancels the form.
            case 33:
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length != 1) {
                        closeAndReturn();
                        return;
                    }
                    session.writeString(contents[0]);
                    closeWithResult();
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 34: // 创建势力
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length != 1) {
                        closeAndReturn();
                        return;
                    }
                    session.writeString(contents[0]);
                    closeWithResult();
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 36: // 添加好友
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length != 2) {
                        closeAndReturn();
                        return;
                    }
                    // The byte is the choice index plus 1, so ID gives 1 and name gives 2; it is
                    // written before the text.
                    int type = Utils.parseInt(contents[1], 0);
                    session.writeByte((byte) (type + 1));
                    session.writeString(contents[0]);
                    closeWithResult();
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            // A single value is parsed with a fallback of 0.
            case 37:
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length != 1) {
                        closeAndReturn();
                        return;
                    }
                    session.writeInt(Utils.parseInt(contents[0], 0));
                    closeWithResult();
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            // The form closes with state -1 before the request is sent, so it is gone even if
            // sendStringRequest fails. Only a successful request clears a ServerZone tag's hot
            // flag and notifies the owner again with 35.
            case 40:
            {
                if (c == this.okCommand) {
                    boolean bWorking = false;
                    String[] contents = Formatter.readFields(this);
                    if (contents.length >= 1) {
                        String text = contents[0];
                        if (text == null || text.equals("")) return;

                        this.closeWithState(-1);

                        bWorking = GameController.sendStringRequest(text);
                        if (bWorking) {
                            if (this.tag != null && this.tag instanceof ServerZone) {
                                ServerZone zone = (ServerZone) this.tag;
                                zone.hot = false;
                            }
                            notifyOwner(35);
                        }
                    }
                } else if (c == this.backCommand) {
                    this.closeAndReturn();
                }
            }
            return;

            case 41: // 充值
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length != 2) {
                        closeAndReturn();
                        return;
                    }

                    session.writeString(contents[0]);
                    session.writeString(contents[1]);
                    closeWithResult();
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 42: // 修改角色名
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length != 1) {
                        closeAndReturn();
                        return;
                    }
                    String input = contents[0];
                    session.writeString(input);
                    closeWithResult();
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 43: // 修改账号信息
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length != 2) {
                        closeAndReturn();
                        return;
                    }
                    String uin = contents[0];
                    String pwd = contents[1];
                    // An account name that looks like a guest account raises an alert and keeps
                    // the form open.
                    if (GameController.isGuestAccount(uin)) {
                        Formatter.alert("游客账号输入不符合规则", this);
                        return;
                    }
                    session.writeString(uin);
                    session.writeString(pwd);
                    closeWithResult();
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            // Types 44 to 48 each write their values as strings in field order; a wrong field
            // count cancels the form.
            case 44:
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length != 1) {
                        closeAndReturn();
                        return;
                    }
                    String graph = contents[0];
                    DataBuffer buffer = session;
                    buffer.writeString(graph);
                    closeWithResult();
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 45:
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length != 2) {
                        closeAndReturn();
                        return;
                    }
                    String idText = contents[0];
                    String name = contents[1];
                    session.writeString(idText);
                    session.writeString(name);
                    closeWithResult();
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 46:
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length != 1) {
                        closeAndReturn();
                        return;
                    }
                    String text = contents[0];
                    session.writeString(text);
                    closeWithResult();
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 47:
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length != 2) {
                        closeAndReturn();
                        return;
                    }
                    String time1 = contents[0];
                    String time2 = contents[1];
                    session.writeString(time1);
                    session.writeString(time2);
                    closeWithResult();
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 48:
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length != 2) {
                        closeAndReturn();
                        return;
                    }
                    String content1 = contents[0];
                    String content2 = contents[1];
                    session.writeString(content1);
                    session.writeString(content2);
                    closeWithResult();
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 49: // 更改密码
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length != 3) {
                        closeAndReturn();
                        return;
                    }
                    String content1 = contents[0];
                    String content2 = contents[1];
                    String content3 = contents[2];
                    // A blank new password raises an alert and keeps the form open.
                    if (Utils.isBlank(content3)) {
                        Formatter.alert("新密码不能为空！", this);
                        return;
                    }
                    session.writeString(content1);
                    session.writeString(content2);
                    session.writeString(content3);
                    closeWithResult();
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 51: // 保存战斗
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length != 1) {
                        closeAndReturn();
                        return;
                    }

                    String input = contents[0];
                    session.writeString(input);
                    closeWithResult();
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 52:
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length != 1) {
                        closeAndReturn();
                        return;
                    }

                    // Input that does not parse becomes 50.
                    session.writeInt(Utils.parseInt(contents[0], 50));
                    closeWithResult();
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            case 53: // 交易所改名
            {
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length == 1) {
                        String text = contents[0];
                        session.writeString(text);
                        closeWithResult();
                    }
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
            }
            return;

            // Any type without its own case: OK needs a non-empty first value, which is written as
            // a string.
            default:
                if (c == this.okCommand) {
                    String[] contents = Formatter.readFields(this);
                    if (contents.length >= 1) {
                        String id = contents[0];
                        if (id == null || id.equals("")) return;
                        session.writeString(id);
                        closeWithResult();
                    }
                } else if (c == this.backCommand) {
                    closeAndReturn();
                }
        }
    }

    /**
     * The Back path: returns the display to the main canvas, releases waitAndTakeSession, clears
     * current and nulls the shared session so no result can be taken, then notifies the owner with
     * 29.
     */
    protected final void closeAndReturn() {
        GameMIDlet.display.setCurrent(MainCanvas.instance);
        refreshWaitState(true, 1);
        GameInputForm.current = null;
        // Nulling session is what makes takeSessionIfType return null after a cancel.
        session = null;
        notifyOwner(29);
    }

    /**
     * Works like closeAndReturn but keeps session, so the values written by the handler can be
     * taken, and passes the given state to the owner.
     */
    private void closeWithState(int state) {
        GameMIDlet.display.setCurrent(MainCanvas.instance);
        refreshWaitState(true, 1);
        GameInputForm.current = null;
        notifyOwner(state);
    }

    /**
     * Normal completion, reported to the owner as state 30.
     */
    protected final void closeWithResult() {
        closeWithState(30);
    }

    /**
     * Forwards a state code to the bound screen's handler; without an owner it does nothing.
     */
    private void notifyOwner(int state) {
        if (this.owner != null) {
            this.owner.fireHandler(state);
        }
    }

    /**
     * A second press before dispatch overwrites the first, so only the latest command is handled.
     */
    public void commandAction(final Command c, Displayable item) {
        // 只记录命令，由 dispatchPendingCommand 统一处理
        pendingCommand = c;
    }

    /**
     * Appends a tag only while the result stays under 30 characters, within the field's size.
     * Example: with 25 characters typed, a 3-character tag passes (25 < 27) and gives 28; with 27
     * typed it is refused (27 < 27 is false).
     */
    private final void appendToInput(String text) {
        if (Utils.isBlank(text)) return;
        if (this.inputField == null) return;

        String currentText = this.inputField.getString();
        if (currentText.length() < 30 - text.length()) {
            this.inputField.setString(currentText + text);
        }
    }

    /**
     * Field changes are not tracked; values are read only when a command is dispatched.
     */
    public void itemStateChanged(Item item) {
    }

    /**
     * Stores the form as current and shows it; this is also how the form reappears after an insert
     * panel.
     */
    public final void makeCurrent() {
        GameInputForm.current = this;
        GameMIDlet.display.setCurrent(this);
    }

    /**
     * A negative index is ignored. Otherwise the index tag is appended and the form shown again,
     * even if the append was refused for length.
     */
    public final void appendInt(int index) {
        if (index < 0) {
            return;
        }

        String text = ColorText.indexTag(index);
        appendToInput(text);
        makeCurrent();
    }

    /**
     * Appends a tag built from the task's id, then shows the form again.
     */
    public final void appendGoods(Task info) {
        if (info == null) {
            return;
        }

        appendToInput(ColorText.taskTag(info.getId()));
        makeCurrent();
    }

    /**
     * A null item shows a reminder and leaves the form hidden; otherwise a tag built from the
     * item's bindType is appended.
     */
    public final void appendItem(Equipment item) {
        if (item == null) {
            UiScreen.showReminder("您还没有选择物品操作!");
            return;
        }
        appendToInput(ColorText.itemTag(item.bindType));
        makeCurrent();
    }

    /**
     * Panels 31 and 48 are handed to Action with this form. Other panels are ignored.
     */
    public final void onEventWithCode(UiScreen canvas, int nCode) {
        switch (canvas.getLevel()) {
            case 31:
                Action.handleSpeechEvent(canvas, nCode, this);
                break;

            case 48:
                Action.handleAlbumEvent(canvas, nCode, this);
                break;

            case 65:
                int index = nCode;
                UiScreen w = canvas;

                // On the emoji panel (65), code 1 returns to the form without inserting. Code
                // 0 inserts the emoji of the grid's selected cell, and does nothing if the grid
                // with key 6501 is missing.
                if (index == 1) {
                    w.markDirty();
                    makeCurrent();
                } else if (index == 0) {
                    SelectableGrid c = (SelectableGrid) w
                            .getElementByKey(6501);
                    if (c == null) {
                        return;
                    }
                    w.markDirty();
                    // The grid's selected cell index is passed to ColorText.emojiTag.
                    index = c.selectedIndex;
                    appendToInput(ColorText.emojiTag(index));
                    makeCurrent();
                }
                break;
        }
    }

    /**
     * Plain events only mark the panel dirty; the form is not shown again.
     */
    public final void onEvent(UiScreen w) {
        w.markDirty();
    }
}
