/*
 * Models one blessing round: its reward pool, gold and silver costs, remaining free uses, best
 * score, an optional equipment prize and the attack, constitution and agility a round offers.
 * fromBuffer decodes a Blessing, which is then kept as a screen Pager's target. handleBlessing
 * checks the cost and asks for confirmation, then calls performBlessing, which sends the request
 * and writes the reply into that same object and into GameController.player. handleAttributeChange
 * later copies the offered values onto the player. buildRewardList fetches paged winner rows, and
 * handleRewardInfo acts on the rows shown.
 */
package unnamed;

import java.util.Vector;

public final class Blessing {
    private String name;
    private long goldReward;
    private long silverReward;
    private int goldCost;
    private int silverCost;
    /**
     * Remaining free uses; -1 and -2 are special values tested by isUnlimited and isLocked, and
     * hasFreeChance counts -1 as available.
     */
    private int freeTimes;
    /**
     * Highest strength seen so far; performBlessing only ever raises it.
     */
    private int bonus;
    /**
     * The constructor sets an empty Equipment, so item.refresh in handleBlessing has an object
     * even when no prize was decoded.
     */
    private Equipment item;
    /**
     * Filled by setAttributes: five slots on first use, slot 2 holding the last strength.
     */
    private int[] attributes;
    /**
     * Values offered by the last round; handleAttributeChange copies them onto the player and
     * describeStats compares them with the player's current ones.
     */
    private int attack;
    private int constitution;
    private int agility;
    /**
     * Extra text from the last round's reply, or empty when the reply had none.
     */
    private String message;
    /**
     * Cost option the user picked: 0 uses a free chance, 2 charges goldCost and 3 charges
     * silverCost, per the switches in handleBlessing and performBlessing.
     */
    private int choice;

    public Blessing() {
        item = new Equipment();
        choice = 0;
    }

    /**
     * Reads the fields in wire order; a read failure is swallowed and the partly filled Blessing
     * is returned, with unread fields left at their defaults.
     */
    public static Blessing fromBuffer(DataBuffer buf) {
        Blessing b = new Blessing();
        try {
            b.name = buf.readString();
            b.goldReward = buf.readLong();
            b.silverReward = buf.readLong();
            b.goldCost = buf.readInt();
            b.silverCost = buf.readInt();
            b.freeTimes = buf.readByte();
            // The bonus short is only on the wire when freeTimes is not -1, so this test must
            // follow the freeTimes read or every later field would be read shifted.
            if (!b.isUnlimited()) {
                b.bonus = buf.readShort();
            }
            boolean hasItem = buf.readBoolean();
            // On false, item stays the empty Equipment set by the constructor.
            if (hasItem) {
                b.item = new Equipment();
                b.item.itemId = buf.readShort();
                Equipment.decodeDetail(b.item, buf);
            }
        } catch (Exception e) {
        }
        return b;
    }

    /**
     * Returns null when the send fails, no reply arrives or there is no player; otherwise returns
     * the updated blessing. A parse exception also returns the blessing, possibly half updated.
     * The reply fields must be read in exactly this order.
     */
    private static Blessing performBlessing(
            Blessing existing, int option) {
        try {
            DataBuffer reqMsg;
            if (!Network.isSuccess(reqMsg = Network.requestBlessing(
                    option))) {
                return null;
            }
            DataBuffer resp = Network.getResponse();
            if (resp == null) {
                return null;
            }
            if (existing == null) {
                existing = new Blessing();
            }
            Unit player = GameController.player;
            if (player == null) {
                return null;
            }
            // strength is this round's score; the next three shorts overwrite the player's current
            // bonus values.
            short strength = resp.readShort();
            player.bonusValD = resp.readShort();
            player.bonusValB = resp.readShort();
            player.bonusValC = resp.readShort();
            existing.attack = resp.readShort();
            existing.constitution = resp.readShort();
            existing.agility = resp.readShort();
            short freeTimes = resp.readByte();
            existing.freeTimes = freeTimes;
            // Keeps the best score: with bonus 120, strength 150 gives 150 and strength 100 leaves
            // 120.
            existing.bonus =
                    (strength > existing.bonus ? strength : existing.bonus);
            // Slot 2 of the attributes now holds this round's strength.
            existing.setAttributes(strength);
            boolean hasEquip = resp.readBoolean();
            if (hasEquip) {
                Network.readBlessingExtra(resp);
                existing.message = resp.getFirst();
            } else {
                existing.message = "";
            }
            // Deducts the cost from the player's local balance: option 2 with goldCost 50 and
            // resistB 200 leaves 150. Option 0 deducts nothing.
            switch (option) {
            case 2:
                int netLeft = player.resistB;
                player.resistB = netLeft - existing.goldCost;
                break;
            case 3:
                player.resistC = player.resistC - existing.silverCost;
                break;
            default:
                break;
            }
            return existing;
        } catch (Exception ex) {
        }
        return existing;
    }

    /**
     * Creates a 5-slot array when none exists and fills every slot with Utils.randomRange(500,
     * 999), then overwrites slot 2 with maxVal. Slot 2 is therefore the only slot not drawn at
     * random.
     */
    public final void setAttributes(int maxVal) {
        if (attributes == null || attributes.length == 0) {
            attributes = new int[5];
        }
        int len = attributes.length;
        for (int idx = 0; idx < len; idx++) {
            attributes[idx] = Utils.randomRange(500, 999);
        }
        attributes[2] = maxVal;
    }

    /**
     * Requests one page and returns {Vector of String[]{winner name, bonus text, full row text},
     * Integer total rows}, or null when the request fails or no reply arrives. Each row's fields
     * must be read in wire order.
     */
    public static Object[] buildRewardList(int sessionId,
            int page) {
        DataBuffer reqMsg;
        if (!Network.isSuccess(reqMsg = Network.requestBlessingList(
                sessionId, page))) {
            return null;
        }
        DataBuffer resp = Network.getResponse();
        if (resp == null) {
            return null;
        }
        short totalRows = resp.readShort();
        int entryCnt = resp.readByte();
        Vector rewardRows = new Vector();
        for (int i = 0; i < entryCnt; i++) {
            String pName = resp.readString();
            int reward = resp.readShort();
            long goldAmount = resp.readLong();
            long silverAmount = resp.readLong();
            Equipment eqDetails = new Equipment();
            eqDetails.itemName = resp.readString();
            eqDetails.grade = (short) resp
                    .readByte();
            eqDetails.quality = (short) resp
                    .readByte();
            eqDetails.rarity = resp.readByte();
            String bonusDesc = resp.readString();
            StringBuffer rowBuf = new StringBuffer(
                    bonusDesc);
            rowBuf.append("\n");
            rowBuf.append("中奖虔诚度：").append(reward);
            rowBuf.append("\n").append("奖励:").append("\n");
            // The gold and silver parts each show only when positive. With gold 0 and silver 30
            // only the silver part appears; with both zero the reward line and its newline are
            // skipped.
            if (goldAmount > 0L) {
                rowBuf.append(Constants.secondLabel)
                        .append(goldAmount).append("  ");
            }
            if (silverAmount > 0L) {
                rowBuf.append(Constants.thirdLabel)
                        .append(silverAmount);
            }
            if (goldAmount > 0L || silverAmount > 0L) {
                rowBuf.append("\n");
            }
            rowBuf.append(eqDetails.formatPrefix(
                    eqDetails.grade));
            rowBuf.append(eqDetails.getNameText(false));
            rowBuf.append("\n").append("中奖人员： ");
            rowBuf.append(pName);
            rewardRows.addElement(new String[] { pName,
                    bonusDesc, rowBuf.toString() });
        }
        Object[] resultList =
                new Object[] { rewardRows, new Integer(totalRows) };
        return resultList;
    }

    /**
     * Acts on cmd 0 only and dispatches on the focused node's priority; nothing happens unless the
     * screen's Pager target is a Blessing.
     */
    public static void handleBlessing(UiScreen scr,
            int cmd) {
        if (scr == null) {
            return;
        }
        if (cmd == 0) {
            LayoutNode cur = scr.getCurrentTarget();
            if (cur == null) {
                return;
            }
            Pager pager = scr.getStateData();
            if (pager == null) {
                return;
            }
            if (pager.target == null ||
                    !(pager.target instanceof Blessing)) {
                return;
            }
            Blessing ctxBless = (Blessing) pager.target;
            if (ctxBless == null) {
                return;
            }
            int identify = cur.getPriority();
            switch (identify) {
            case 7602:
            case 7616: {
                ctxBless.item.refresh(scr, false);
            }
                break;
            case 7612: {
                UiScreen.initPrizeView(scr);
            }
                break;
            case 7613: {
                UiScreen.showMessageWithType(
                        "帮助信息",
                        "每日明王祈福活动\n"
                                + "每天会有3次的免费祈福的机会。\n"
                                + "每天0:00不动明王将挑选出当天祈福最虔诚的玩家作出相应的奖励。\n"
                                + "如果有多名玩家虔诚值相同，则各得一份物品奖励，而奖金平分。",
                        6, true);
            }
                break;
            case 7614: {
                // Clears the parent screen's Pager target and then dispatches 3108 to the parent,
                // so the parent no longer holds this Blessing.
                scr.markDirty();
                Pager pager1 = scr.getParent()
                        .getStateData();
                if (pager1.target != null) {
                    pager1.target = null;
                }
                Action.dispatch(scr.getParent(), 3108,
                        null);
            }
                break;
            case 7609:
            case 7610:
            case 7608: {
                // The node's user data carries the cost option as an Integer; anything else
                // returns at once.
                Object choiceObj = cur.getUserData();
                if (choiceObj == null ||
                        !(choiceObj instanceof Integer)) {
                    return;
                }
                ctxBless.choice = ((Integer) choiceObj)
                        .intValue();
                String costDesc = null;
                Unit player = GameController.player;
                // A queued player gets a reminder and an empty costDesc, which the blank check
                // below turns into an early return.
                if (player.isQueued()) {
                    UiScreen.showReminder("组队状态队员不能祈福！");
                    costDesc = "";
                } else {
                    // Each branch sets costDesc only when its option can be paid. Otherwise it
                    // shows a reminder and leaves costDesc null, and an unknown option leaves it
                    // null too.
                    switch (ctxBless.choice) {
                    case 0:
                        if (ctxBless.hasFreeChance()) {
                            costDesc = "一次免费祈福次数";
                        } else {
                            UiScreen.showReminder("今日免费祈福次数已用完，你还可以通过铜钱祈福或声望祈福来提高虔诚度！");
                        }
                        break;
                    case 2:
                        // Example: goldCost 100 with resistB 80 gives -20, and the reminder shows
                        // the shortfall of 20.
                        int goldLeft =
                                player.resistB - ctxBless.goldCost;
                        if (goldLeft >= 0) {
                            costDesc = new StringBuffer()
                                    .append(ctxBless.goldCost)
                                    .append(Constants.secondLabel)
                                    .toString();
                        } else {
                            UiScreen
                                    .showReminder("你的金钱不足，还差/cff0000"
                                            + (ctxBless.goldCost -
                                                    player.resistB)
                                            + Constants.secondLabel + "/p！");
                        }
                        break;
                    case 3:
                        int silverLeft =
                                player.resistC - ctxBless.silverCost;
                        if (silverLeft >= 0) {
                            costDesc = new StringBuffer()
                                    .append(ctxBless.silverCost)
                                    .append(Constants.thirdLabel)
                                    .toString();
                        } else {
                            UiScreen
                                    .showReminder("你的金钱不足，还差/cff0000"
                                            + (ctxBless.silverCost -
                                                    player.resistC)
                                            + Constants.thirdLabel + "/p！");
                        }
                        break;
                    default:
                        break;
                    }
                }
                if (Utils.isBlank(costDesc)) {
                    return;
                }
                StringBuffer prompt = new StringBuffer();
                prompt.append("本次祈福将消耗").append(
                        ColorText.colorize(costDesc,
                                16711680));
                prompt.append("\n\n");
                prompt.append("是否继续？");
                // Only a result of 1 goes ahead; any other result cancels.
                byte res =
                        UiScreen.showConfirmWithTimeout("温馨提示",
                                prompt.toString(),
                                6);
                if (res != 1) {
                    return;
                }
                // Called with true before the request; if the request fails it is called again
                // with false before returning.
                UiScreen.setButtonsEnabled(scr, true);
                long start = System.currentTimeMillis();
                Blessing result = performBlessing(
                        ctxBless, ctxBless.choice);
                if (result == null) {
                    UiScreen
                            .setButtonsEnabled(scr, false);
                    return;
                }
                long spent = System.currentTimeMillis() - start;
                // keep the blessing animation visible for at least 3 seconds
                if (spent < 3000L) {
                    // Example: a request taking 1200 ms is followed by a wait of 1800 ms.
                    int remain = (int) (3000L - spent);
                    MainCanvas
                            .waitWithMessage(remain);
                }
                // Shows the result, then runs the round with the updated blessing.
                UiScreen.showRewardResult(scr);
                UiScreen.runRound(scr, result);
            }
                break;
            }
        }
    }

    /**
     * Acts on cmd 0: priority 8005 applies the offered attributes, and any other priority sets
     * pager.mode to 3. For 8005 the mode becomes 1 before the target check, so it changes even
     * when the target is not a Blessing.
     */
    public static void handleAttributeChange(
            UiScreen scr, int cmd) {
        if (scr == null) {
            return;
        }
        Pager pager = scr.getStateData();
        if (pager == null) {
            return;
        }
        if (cmd == 0) {
            LayoutNode focusChild = scr
                    .getCurrentTarget();
            if (focusChild == null) {
                return;
            }
            int action = focusChild.getPriority();
            switch (action) {
            case 8005: {
                pager.mode = 1;
                if (pager.target == null ||
                        !(pager.target instanceof Blessing)) {
                    return;
                }
                Blessing newAttrs =
                        (Blessing) pager.target;
                DataBuffer reqMsg;
                if (Network
                        .isSuccess(reqMsg = Network
                                .requestAttributeChange())) {
                    DataBuffer dat = Network.getResponse();
                    if (dat != null) {
                        byte flag = dat.readByte();
                        // A negative flag means the reply carries an error text instead of the
                        // player data.
                        if (flag < 0) {
                            String errMsg = dat.readString();
                            UiScreen.showWarning(errMsg);
                        } else {
                            Unit me = GameController.player;
                            if (me != null) {
                                me.hp = dat.readInt();
                                me.birthId = dat.readInt();
                                // Each bonus id is a fixed 1, 3 or 5 when its value is positive
                                // and -1 otherwise; attack 0, for example, gives bonusIdD -1.
                                me.bonusValD = (short) newAttrs.attack;
                                me.bonusIdD =
                                        me.bonusValD > 0 ? (short) 1 : (short) -1;
                                me.bonusValB = (short) newAttrs.constitution;
                                me.bonusIdB =
                                        me.bonusValB > 0 ? (short) 3
                                                : (short) -1;
                                me.bonusValC = (short) newAttrs.agility;
                                me.bonusIdC =
                                        me.bonusValC > 0 ? (short) 5
                                                : (short) -1;
                                UiScreen.openHelpScreen();
                                UiScreen.showReminder("恭喜属性替换成功！");
                            }
                        }
                    }
                }
                // Reached whether the request succeeded or failed, but not after the early return
                // for a non-Blessing target.
                scr.markDirty();
            }
                break;
            default:
                pager.mode = 3;
                break;
            }
        }
    }

    /**
     * Acts on cmd 0: 95 and 96 go to pager.handleKey, 7702 shows the focused node's String user
     * data as a message, and 7705 marks the screen dirty. Other priorities do nothing.
     */
    public static void handleRewardInfo(UiScreen scr,
            int cmd) {
        if (scr == null) {
            return;
        }
        Pager pager = scr.getStateData();
        if (pager == null) {
            return;
        }
        if (cmd == 0) {
            LayoutNode cur = scr.getCurrentTarget();
            if (cur == null) {
                return;
            }
            int index = cur.getPriority();
            switch (index) {
            case 95:
            case 96: {
                pager.handleKey(index);
            }
                break;
            case 7702: {
                Object temp = cur.getUserData();
                if (temp == null ||
                        !(temp instanceof String)) {
                    return;
                }
                UiScreen.showMessageWithType("中奖信息",
                        (String) temp,
                        6, true);
            }
                break;
            case 7705: {
                scr.markDirty();
            }
                break;
            }
        }
    }

    public final boolean isUnlimited() {
        return freeTimes == -1;
    }

    /**
     * -1 counts as a free chance; 0 and -2 do not.
     */
    public final boolean hasFreeChance() {
        return freeTimes > 0 || freeTimes == -1;
    }

    /**
     * True when a free chance exists, the blessing is locked or the gold cost is zero. The
     * player's balance is not checked here.
     */
    public final boolean canAffordGold() {
        return hasFreeChance() || isLocked() || goldCost == 0;
    }

    /**
     * Same rule as canAffordGold, applied to silverCost.
     */
    public final boolean canAffordSilver() {
        return hasFreeChance() || isLocked() ||
                silverCost == 0;
    }

    /**
     * Builds three "current -> offered" lines for attack, constitution and agility, clamping
     * negatives to 0 and colouring the offered part by colorFor. Returns empty text when there is
     * no player. Example: current 30 and offered 45 use colorFor's rise value, and equal values
     * use 0.
     */
    public final String describeStats() {
        Unit player = GameController.player;
        if (player == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        int bv = nonNegative(player.bonusValD);
        int nv = nonNegative(attack);
        int attackColor = colorFor(bv, nv);
        sb.append("攻击 +").append(bv);
        sb.append(" -> ");
        sb.append(ColorText.colorize(
                "攻击 +" + nv, attackColor));
        sb.append("\n");
        bv = nonNegative(player.bonusValB);
        nv = nonNegative(constitution);
        int constColor = colorFor(bv, nv);
        sb.append("体质 +").append(bv);
        sb.append(" -> ");
        sb.append(ColorText.colorize(
                "体质 +" + nv, constColor));
        sb.append("\n");
        bv = nonNegative(player.bonusValC);
        nv = nonNegative(agility);
        int agiColor = colorFor(bv, nv);
        sb.append("敏捷 +").append(bv);
        sb.append(" -> ");
        sb.append(ColorText.colorize(
                "敏捷 +" + nv, agiColor));
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Returns one fixed value when the value drops, another when it rises, and 0 when it is
     * unchanged.
     */
    private static int colorFor(int before, int after) {
        if (before > after) {
            return 16711680;
        }
        if (before < after) {
            return 427264;
        }
        return 0;
    }

    private static int nonNegative(int val) {
        return val < 0 ? 0 : val;
    }

    public final Equipment getItem() {
        return item;
    }

    public final String getName() {
        return name;
    }

    public final long getGoldReward() {
        return goldReward;
    }

    public final long getSilverReward() {
        return silverReward;
    }

    /**
     * -2 marks a locked blessing, which canAffordGold and canAffordSilver treat as payable.
     */
    public final boolean isLocked() {
        return freeTimes == -2;
    }

    public final int getBonus() {
        return bonus;
    }

    /**
     * Returns 0 for any key that Utils.isInvalidIndex rejects; slot 2 holds the last strength.
     */
    public final int getAttribute(int key) {
        if (Utils.isInvalidIndex(key, attributes)) {
            return 0;
        }
        return attributes[key];
    }

    public final String getMessage() {
        return message;
    }
}
