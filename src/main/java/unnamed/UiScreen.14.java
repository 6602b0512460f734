package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class UiScreen {
    private static Vector screens;
    private static int[][] layoutTable;
    private static String[] titles;
    private static int[][] sizeTable;
    private int code;
    private byte kind = -1;
    private static Vector pendingList;
    protected int status = 0;
    private Component layout;
    private Hashtable properties;
    private UiScreen parent;
    private Backdrop background;
    private Object userData;
    public static byte currentMode;
    public static byte previousMode;
    private static final Hashtable cache;
    private int scrollOffset;
    private Component focused;
    private int originX;
    private int originY;
    private int layer;

    /**
     * Opens the treasure screen for a mail entry, always asking with mode 3 and kind 2.
     */
    public static void openMailEntry(Mail mail, Equipment prize, byte modeA, long composite, byte kindHint) {
        open(mail, null, null, null, prize, (byte) 3, composite, (byte) 2);
    }

    /**
     * Opens the treasure screen for a unit, quest and task, always asking with mode 1 and kind 0.
     */
    public static void openFromList(Unit unit, Quest quest, Task task, Equipment prize, byte modeB, long composite, byte kindHint) {
        open(null, unit, quest, task, prize, (byte) 1, composite, (byte) 0);
    }

    /**
     * Builds treasure panel 50. The pager gets defaults before the request, so a failed send or
     * read still leaves four empty result slots and a level of 0 for refreshPage to show.
     */
    private static void open(Mail mail, Unit unit, Quest quest, Task task, Equipment prize, byte modeB, long composite, byte kindHint) {
        UiScreen screen = UiScreen.createPanel(50);
        screen.kind = kindHint;
        Pager pager = Pager.forScreen(screen);
        pager.results = new Equipment[4];
        pager.param = 0;
        pager.status = 0;
        pager.mode = modeB;
        pager.selection = -1;
        // The key kept on the pager is the same composite value sent in the request below.
        pager.key = composite;

        if (pager != null) {
            DataBuffer buffer = Network.requestTreasure(modeB, composite);
            if (Network.send(buffer)) {
                DataBuffer response = Network.receive();
                if (response != null) {
                    try {
                        // The read order must match the reply exactly: level byte, count byte,
                        // then for each prize a type byte and a presence flag. A present prize
                        // then has a grade byte and the equipment body.
                        byte combatLevel = response.readByte();
                        byte prizeCount = response.readByte();
                        pager.param = combatLevel;
                        // Each slot becomes Object[]{Integer type, Equipment or null}, the shape
                        // refreshPage expects. A negative count throws inside the try, so results
                        // keeps its four-slot default while param already holds the level.
                        pager.results = new Object[prizeCount];
                        for (int i = 0; i < prizeCount; i++) {
                            byte prizeType = response.readByte();
                            boolean hasPrize = response.readBoolean();
                            Equipment prizeObj = null;
                            if (hasPrize) {
                                prizeObj = new Equipment();
                                // The grade byte comes before the equipment body, so it must be
                                // read first.
                                prizeObj.grade = (short) response.readByte();
                                Equipment.readFrom(prizeObj, response);
                            }
                            pager.results[i] = new Object[]{new Integer(prizeType), prizeObj};
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        pager.setMail(mail);
        pager.setUnit(unit);
        pager.setQuest(quest);
        pager.setTask(task);
        pager.setPrize(prize);
        // Layout is built before refreshPage because the refresh finds its widgets by id.
        screen.updateLayout();
        screen.background = Dispatcher.currentBackdrop();
        refreshPage(screen);
        showMessage(screen);
    }

    /**
     * Rebuilds the chest rows of list 5001 from pager.results. Rows past the prize count stay
     * unchanged, and prizes past the row count are not shown. Any exception ends the refresh
     * silently.
     */
    public static void refreshPage(UiScreen screen) {
        if (screen == null) return;
        try {
            Pager pager = screen.getPager();
            if (pager == null) return;

            Unit player = GameController.player;
            if (player == null) return;

            Object[] prizes = pager.results;
            if (prizes == null) return;

            SelectableGrid list = screen.findList(5001);
            if (list == null) return;
            // Makes sure some row is selected before the rows are filled.
            if (list.selected == null) {
                list.selectVisible(0);
            }

            // Status 1 is the all-collected state. Label 5005 is shown only while status is
            // anything else.
            boolean allCollected = (pager.status == 1);

            for (int i = 0; i < list.getItemCount(); i++) {
                // Skips rows with no matching prize slot, including slots left null by a partial
                // read.
                if (i < 0 || i > prizes.length - 1) continue;
                if (!(prizes[i] instanceof Object[])) continue;

                Object[] entry = (Object[]) prizes[i];
                Equipment prizeObj = null;
                if (entry[1] instanceof Equipment) prizeObj = (Equipment) entry[1];

                Component item = (Component) list.getItem(i);
                item.setData(entry);

                ProgressIconItem bgIcon = (ProgressIconItem) item.findChild(5008);
                if (bgIcon != null && entry[0] instanceof Integer) {
                    Integer typeObj = (Integer) entry[0];
                    // frame index in image 725: closed chests 0-2, opened chests 3-5
                    int index = 25;
                    // A row holding a prize uses the frame three above its empty one, so type 2
                    // gives frame 1 empty and 4 with a prize. A type outside 1-3 keeps frame 25.
                    switch (typeObj.intValue()) {
                        case 1:
                            index = (prizeObj == null) ? 2 : 5;
                            break;
                        case 2:
                            index = (prizeObj == null) ? 1 : 4;
                            break;
                        case 3:
                            index = (prizeObj == null) ? 0 : 3;
                            break;
                    }
                    bgIcon.setImage(Assets.getImage(725), index, 0, 3);
                }

                ProgressIconItem prizeIcon = (ProgressIconItem) item.findChild(5003);
                if (prizeIcon != null) {
                    // With no prize the icon gets -1 for group, index and count, and is also
                    // hidden.
                    prizeIcon.setIcon((prizeObj != null ? (int) prizeObj.iconGroup : -1),
                            (prizeObj != null ? (int) prizeObj.iconIndex : -1));
                    prizeIcon.setCount((prizeObj != null ? (int) prizeObj.grade : -1));
                    prizeIcon.setVisible(prizeObj != null);
                }

                TextBox emptyLabel = (TextBox) item.findChild(5004);
                if (emptyLabel != null) emptyLabel.setVisible(prizeObj == null);

                TextBox takenLabel = (TextBox) item.findChild(5005);
                if (takenLabel != null) takenLabel.setVisible(!allCollected);
            }

            TextBox remainingLabel = (TextBox) screen.findElement(5006);
            // Shows pager.param, which holds the level byte from the treasure reply.
            if (remainingLabel != null) remainingLabel.setText(new StringBuffer().append("").append(pager.param).toString(), 0x96);

            // The shown level is the sum of skills 15 and 33; for example 40 and 12 show 52.
            int skillLevel = player.skills.getLevel(15);
            int sectLevel = player.skills.getLevel(33);
            int totalLevel = skillLevel + sectLevel;

            TextBox levelLabel = (TextBox) screen.findElement(5007);
            if (levelLabel != null) levelLabel.setText(new StringBuffer().append("").append(totalLevel).toString(), 0x96);

            TextBox hint = (TextBox) screen.findElement(4714);
            if (hint != null) hint.setRichText("提示：点击偷看可以/cff0000透视/p宝箱");
        } catch (Exception e) {
            // a failed refresh leaves the screen as it is
        }
    }

    /**
     * Builds a tip from the prize name and description. The take option (action 5005) is offered
     * only when status is not 1, and back (action -1) is always last.
     */
    public static void showPrizeOptions(UiScreen screen, Equipment prize) {
        if (screen == null || prize == null) return;
        Pager pager = screen.getPager();
        boolean allCollected = (pager.status == 1);

        java.util.Vector buttons = new java.util.Vector();
        java.util.Vector actions = new java.util.Vector();

        StringBuffer tipBuf = new StringBuffer();
        tipBuf.append(prize.getName(true)).append("\n");
        tipBuf.append(prize.describe(GameController.player, -1, false));
        String message = tipBuf.toString();

        if (!allCollected) {
            Utils.addOption(buttons, "我要这个", actions, 5005);
        }
        Utils.addOption(buttons, "返回", actions, -1);

        openChoiceDialog(message, Utils.toLabels(buttons), actions, Dispatcher.currentBackdrop(), (byte) 52, screen);
    }

    /**
     * Opens shop panel 49. The shop type is stored in param and sent with the request.
     */
    public static void openItemList(short shopType) {
        UiScreen screen = UiScreen.createPanel(49);
        Pager pager = Pager.forScreen(screen);

        pager.param = shopType;

		if (screen != null) {
			Pager prC = screen.getPager();
			if (prC != null) {
				DataBuffer buffer = Network.requestShopItems(prC.param);
				if (Network.send(buffer)) {
					DataBuffer response = Network.receive();
					if (response != null) {
						try {
							// Each item is read as a name string, an id, ingot, prestige and coin
							// prices as ints, then a quantity byte. A count of zero or less leaves
							// results unset, so the list stays empty.
							byte size = response.readByte();
							if (size > 0) {
								ShopItem[] shopItems = new ShopItem[size];
								for (int i = 0; i < size; i++) {
									ShopItem shopItem = new ShopItem();
									shopItem.name = response.readString();
									shopItem.id = response.readInt();
									shopItem.ingotPrice = response.readInt();
									shopItem.prestigePrice = response.readInt();
									shopItem.coinPrice = response.readInt();
									shopItem.quantity = (short) response.readByte();
									shopItems[i] = shopItem;
								}
								prC.results = shopItems;
							}
						} catch (Exception ignored) {}
					}
				}
			}
		}

        // The layout must exist before fillItemList looks up the template and list.
        screen.background = Dispatcher.currentBackdrop();
        screen.updateLayout();
        fillItemList(screen, true);
        showMessage(screen);
    }

    /**
     * With built false it returns without touching any widget. Rows are appended to list 4902
     * without clearing it first, so each call adds a full set of rows cloned from template 4903.
     */
    public static void fillItemList(UiScreen screen, boolean built) {
        if (screen == null) return;
        try {
            Pager pager = screen.getPager();
            if (pager == null) return;
            ShopItem[] items = (ShopItem[]) pager.results;
            if (items == null) return;

            Entry entryTemplate = (Entry) screen.findElement(4903);
            if (entryTemplate == null) return;

            if (!built) return;

            Button infoLabel = (Button) screen.findElement(4901);
            if (infoLabel != null) {
                infoLabel.setText("您当前的物品不够，请选择购买！");
            }
            Component list = screen.findList(4902);
            if (list != null) {
                for (int i = 0; i < items.length; i++) {
                    ShopItem si = items[i];
                    Component row = (Entry) entryTemplate.cloneTemplate();
                    row.setData(si);

                    Button priceBtn = (Button) row.findChild(4904);
                    if (priceBtn != null) {
                        String price = "";
                        // Only the first positive price among ingot, prestige and coin is shown.
                        // For example ingot 0, prestige 30, quantity 5 gives "30声望5个" followed by
                        // the name. With all prices zero the text starts at the quantity.
                        if (si.ingotPrice > 0) price = new StringBuffer().append(price).append(si.ingotPrice).append("元宝").toString();
                        else if (si.prestigePrice > 0) price = new StringBuffer().append(price).append(si.prestigePrice).append("声望").toString();
                        else if (si.coinPrice > 0) price = new StringBuffer().append(price).append(si.coinPrice).append("铜钱").toString();
                        price = new StringBuffer().append(price).append(si.quantity).append("个").append(si.name).toString();
                        priceBtn.setText(price);
                    }
                    list.addChild(row);
                }
                screen.updateLayout();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Opens summary panel 51 with items cleared, key 0 and param 5103. The first visible group is
     * selected and handed to Dispatcher.selectGroup before showing. Without list 5101 the screen
     * is never shown.
     */
    public static void openSummary() {
        UiScreen screen = UiScreen.createPanel(51);
        Pager prC = Pager.forScreen(screen);
        prC.items = null;
        prC.key = 0L;
        prC.param = 5103;
        screen.background = Dispatcher.currentBackdrop();
        screen.updateLayout();
        SelectableGrid groups = screen.findList(5101);
        if (groups == null) return;
        groups.selectVisible(0);
        int selectedId = groups.selected.getId();
        Dispatcher.selectGroup(screen, selectedId);
        showMessage(screen);
    }

    /**
     * List 5104 is cleared first, so repeated refreshes do not stack rows. Null items or null
     * entries give an empty or shorter list.
     */
    public static void refreshSummary(UiScreen screen) {
        if (screen == null) return;
        try {
            Pager pager = screen.getPager();
            if (pager == null) return;
            Component itemList = screen.findList(5104);
            if (itemList == null) return;
            itemList.removeAllChildren();

            Component itemTemplate = (Component) screen.findElement(5105);
            if (itemTemplate == null) return;

            java.util.Vector contents = pager.items;
            for (int i = 0; contents != null && i < contents.size(); i++) {
                ShopItemInfo sii = (ShopItemInfo) contents.elementAt(i);
                if (sii == null) continue;

                Component row = (Component) itemTemplate.cloneTemplate();
                row.setData(sii);

                TextBox levelLabel = (TextBox) row.findChild(5106);
                if (levelLabel != null) {
                    // For example a range of 30 to 39 shows "30-39级".
                    levelLabel.setText(new StringBuffer().append(sii.minLevel).append("-").append(sii.maxLevel).append("级").toString());
                }
                TextBox npcName = (TextBox) row.findChild(5108);
                if (npcName != null) {
                    npcName.setText(sii.npc.getName());
                }
                FigureIcon icon = (FigureIcon) row.findChild(5107);
                if (icon != null) {
                    GameSprite gs = sii.npc.getSprite();
                    icon.setSprite(GameSprite.toIcon(gs, true));
                }
                TextBox countLabel = (TextBox) row.findChild(5109);
                if (countLabel != null) {
                    countLabel.setText(new StringBuffer().append(sii.times).append("次").toString());
                }
                TextBox stateType = (TextBox) row.findChild(5110);
                if (stateType != null) {
                    stateType.setText(new StringBuffer().append(sii.amount).append(MapNode.unitLabel(sii.unitType)).toString());
                }
                TextBox status = (TextBox) row.findChild(5111);
                if (status != null) {
                    StringBuffer sb = new StringBuffer();
                    // Only on channel 10022 is the quota prefixed with a per-person word.
                    if (GameController.channelId == 10022) {
                        sb.append("每人");
                    }
                    sb.append(sii.quota);
                    sb.append(MapNode.unitLabel(sii.unitType));
                    status.setText(sb.toString());
                }
                itemList.addChild(row);
            }
            itemList.layoutChildren();
        } catch (Exception ignored) {}
    }

    /**
     * Opens ranking panel 52 with data cleared, so the first refresh shows zeros. The page size
     * equals the row count of list 5206, and one page is set up per group index. A missing list
     * returns before the screen is shown.
     */
    public static void openRanking(byte mode) {
        UiScreen screen = UiScreen.createPanel(52);
        screen.kind = (byte)0;

        Pager prC = Pager.forScreen(screen);
        prC.data = null;
        prC.param = 0;

        SelectableGrid groups = screen.findList(5201);
        if (groups == null) return;
        groups.selectVisible(0);

        Component rankList = screen.findList(5206);
        if (rankList == null) return;
        int rankCount = rankList.getItemCount();
        prC.setPageSize(rankCount);
        for (int i = 0; i < groups.getItemCount(); i++) {
            int groupId = groups.getItem(i).getId();
            int idx = ShopItemInfo.groupIndex(groupId);
            prC.initPage(idx, rankCount, 0, null);
        }

        Dispatcher.focus(screen, 5202);
        screen.background = Dispatcher.currentBackdrop();
        showMessage(screen);
    }

    public static void refreshRanking(UiScreen screen) {
        if (screen == null) return;
        try {
            Pager prC = screen.getPager();
            if (prC == null) return;
            SelectableGrid groups = (SelectableGrid) screen.findElement(5201);
            if (groups == null) return;
            // The selected group's id maps to the row of prC.data to use and to the column shown.
            int selectedId = groups.selected.getId();

            Component list = screen.findList(5206);
            if (list == null) return;
            list.removeAllChildren();

            Entry rowTemplate = (Entry) screen.findElement(5207);
            if (rowTemplate == null) return;

            int wins = 0, points = 0, total = 0;
            String title = null;

            int index = ShopItemInfo.groupIndex(selectedId);
            if (prC.data != null) {
                // per group: rank, points, win streak
                int[][] win = (int[][]) prC.data;
                wins = win[index][0];
                points = win[index][1];
                total = win[index][2];
            }

            TextBox rankLabel = (TextBox) screen.findElement(5205);
            if (rankLabel != null) {
                // A negative rank prints the beyond-100 text. For example rank 7, streak 3, points
                // 120 gives "您的排名为：7名  连胜:3次  积分：120".
                rankLabel.setText("您的排名为：" + (wins < 0 ? "100名以外  " : (wins + "名  ")) + "连胜:" + total + "次  积分：" + points);
            }
            TextBox scoreHeader = (TextBox) screen.findElement(5212);
            if (scoreHeader != null) {
                // Index 0 heads the column with win streak, 1 and 2 with attempts. Any other index
                // sets a null title.
                switch (index) {
                    case 0: title = "连胜次数"; break;
                    case 2:
                    case 1: title = "挑战次数"; break;
                }
                scoreHeader.setText(title);
            }

            java.util.Vector data = prC.getRankEntries();

            for (int i = 0; i < data.size(); i++) {
                ShopItemInfo sii = (ShopItemInfo) data.elementAt(i);
                // A null entry ends the loop, so no rows after it are added.
                if (sii == null) return;

                Component row = (Entry) rowTemplate.cloneTemplate();
                row.setData(sii);

                TextBox rankNo = (TextBox) row.findChild(5211);
                if (rankNo != null) {
                    // The rank number comes from the pager's getRank(i), not from the entry.
                    rankNo.setText(new StringBuffer().append(prC.getRank(i)).append("").toString());
                }
                TextBox name = (TextBox) row.findChild(5208);
                if (name != null) {
                    name.setText(sii.playerName);
                }
                TextBox score = (TextBox) row.findChild(5209);
                if (score != null) {
                    int val = 0;
                    // Must stay in step with the header switch above: index 0 shows winStreak, 1
                    // and 2 show times.
                    switch (index) {
                        case 2:
                        case 1: val = sii.times; break;
                        case 0: val = sii.winStreak; break;
                    }
                    score.setText(new StringBuffer().append(val).append("").toString());
                }
                TextBox reward = (TextBox) row.findChild(5210);
                if (reward != null) {
                    reward.setText(new StringBuffer().append(sii.points).append("").toString());
                }
                list.addChild(row);
            }
            screen.updateLayout();
        } catch (Exception ignored) {}
    }

    /**
     * Only when opened is true: stores panel 5302's position in positions[0] and the screen's root
     * layout position in positions[1].
     */
    public static void savePanelPositions(UiScreen screen, boolean opened) {
        if (screen == null) return;
        try {
            Pager pager = screen.getPager();
            if (pager == null) return;
            Parser parser = pager.getParser();
            if (parser == null) return;

            if (opened) {
                Component topPanel = (Component) screen.findElement(5302);
                if (topPanel != null) {
                    parser.positions[0][0] = topPanel.getLeft();
                    parser.positions[0][1] = topPanel.getTop();
                }
                Component bottomPanel = screen.layout;
                if (bottomPanel != null) {
                    parser.positions[1][0] = bottomPanel.getLeft();
                    parser.positions[1][1] = bottomPanel.getTop();
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * A null info returns before panel 54 is created. For npc, master and spirit, a null member
     * hides its name, gauge, tip and percent widgets.
     */
    public static void openItemInfo(ItemInfo info, Parser parser) {
        if (info == null) return;
        UiScreen screen = UiScreen.createPanel(54);
        Pager prC = Pager.forScreen(screen);
        prC.data = info;
        prC.setParser(parser);
        screen.background = Dispatcher.currentBackdrop();
        screen.updateLayout();
        if (screen != null) {
            try {
                Pager pager = screen.getPager();
                ItemInfo obj;
                if (pager != null && (obj = (ItemInfo) pager.data) != null) {

                TextBox tipLabel = null;

                TextBox labelA = (TextBox) screen.findElement(5401);
                if (labelA != null) labelA.setText(obj.title);

                Button descBtn = (Button) screen.findElement(5402);
                if (descBtn != null) descBtn.setText(obj.description);

                TextBox npcName = (TextBox) screen.findElement(5404);
                if (npcName != null) {
                    if (obj.npc == null) {
                        npcName.setVisible(false);
                    } else {
                        npcName.setText(obj.npc.getName());
                    }
                }
                GaugeBar npcExp = (GaugeBar) screen.findElement(5405);
                if (npcName != null) {
                    if (obj.npc == null) {
                        npcExp.setVisible(false);
                    } else {
                        npcExp.setValues(obj.npc.maxExp, obj.npc.exp);
                    }
                }
                tipLabel = (TextBox) screen.findElement(5414);
                if (tipLabel != null && obj.npc == null) tipLabel.setVisible(false);

                TextBox expPercent = (TextBox) screen.findElement(5415);
                if (expPercent != null) {
                    if (obj.npc == null) {
                        expPercent.setVisible(false);
                    } else {
                        expPercent.setText(new StringBuffer().append(Utils.percent(obj.npc.exp, obj.npc.maxExp)).append("%").toString());
                    }
                }

                TextBox master1 = (TextBox) screen.findElement(5406);
                if (master1 != null) {
                    if (obj.master == null) {
                        master1.setVisible(false);
                    } else {
                        master1.setText(obj.master.getName());
                    }
                }
                GaugeBar master1Exp = (GaugeBar) screen.findElement(5407);
                if (master1 != null) {
                    if (obj.master == null) {
                        master1Exp.setVisible(false);
                    } else {
                        master1Exp.setValues(obj.master.maxExp, obj.master.exp);
                    }
                }
                tipLabel = (TextBox) screen.findElement(5416);
                if (tipLabel != null && obj.master == null) tipLabel.setVisible(false);

                TextBox master1ExpPct = (TextBox) screen.findElement(5417);
                if (master1ExpPct != null) {
                    if (obj.master == null) {
                        master1ExpPct.setVisible(false);
                    } else {
                        master1ExpPct.setText(new StringBuffer().append(Utils.percent(obj.master.exp, obj.master.maxExp)).append("%").toString());
                    }
                }

                TextBox spiritName = (TextBox) screen.findElement(5408);
                if (spiritName != null) {
                    if (obj.spirit == null) {
                        spiritName.setVisible(false);
                    } else {
                        spiritName.setText(obj.spirit.getName());
                    }
                }
                GaugeBar spiritExp = (GaugeBar) screen.findElement(5409);
                if (spiritName != null) {
                    if (obj.spirit == null) {
                        spiritExp.setVisible(false);
                    } else {
                        spiritExp.setValues(obj.spirit.maxExp, obj.spirit.exp);
                    }
                }
                tipLabel = (TextBox) screen.findElement(5418);
                if (tipLabel != null && obj.spirit == null) tipLabel.setVisible(false);

                TextBox spiritExpPct = (TextBox) screen.findElement(5419);
                if (spiritExpPct != null) {
                    if (obj.spirit == null) {
                        spiritExpPct.setVisible(false);
                    } else {
                        spiritExpPct.setText(new StringBuffer().append(Utils.percent(obj.spirit.exp, obj.spirit.maxExp)).append("%").toString());
                    }
                }

                TextBox valueLabel = (TextBox) screen.findElement(5410);
                if (valueLabel != null) {
                    String v = "无";
                    // A price of zero or less keeps the default text. Currency types 8, 9 and 10
                    // pick a name, and any other type shows the bare number. For example type 9
                    // and price 200 show otherMoneyName followed by 200.
                    if (obj.price > 0) {
                        String name = "";
                        switch (obj.currencyType) {
                            case 8: name = Constants.bindingMoneyName; break;
                            case 9: name = Constants.otherMoneyName; break;
                            case 10: name = Constants.officialMoneyName; break;
                        }
                        v = new StringBuffer().append(name).append(obj.price).toString();
                    }
                    valueLabel.setRichText(v);
                }

                TextBox rewardLabel = (TextBox) screen.findElement(5420);
                if (rewardLabel != null) {
                    String header = "";
                    String content = "";
                    // Amounts are joined with no separator in binding, other, official order. If
                    // all are zero the header stays empty and the label is cleared.
                    if (obj.bindingMoneyReward > 0) content += Constants.bindingMoneyName + obj.bindingMoneyReward;
                    if (obj.otherMoneyReward > 0) content += Constants.otherMoneyName + obj.otherMoneyReward;
                    if (obj.officialReward > 0) content += Constants.officialMoneyName + obj.officialReward;
                    if (!Utils.isEmpty(content)) {
                        header += "金钱奖励：" + content + "\n";
                    }
                    rewardLabel.setRichText(header);
                }

                Button rewardBtn = (Button) screen.findElement(5411);
                if (rewardBtn != null) {
                    String header = "";
                    String content = "";
                    if (obj.rewardItems != null && obj.rewardItems.length > 0) {
                        // Null reward items are skipped, and each remaining one adds a line of
                        // name, "x" and grade.
                        for (int i = 0; i < obj.rewardItems.length; i++) {
                            Equipment item = obj.rewardItems[i];
                            if (item == null) continue;
                            content += item.getName(true) + "x" + item.grade + "\n";
                        }
                    }
                    if (!Utils.isEmpty(content)) {
                        header += "物品奖励：" + content + "\n";
                    }
                    rewardBtn.setText(ColorText.parse(header));
                }
                }
            } catch (Exception ignored) {}
        }
        showMessage(screen);
    }

    /**
     * Asks for blessings with -1. If the send fails or no reply arrives, nothing opens. The
     * default entry is selected before popup 76 opens, and the popup's parent is the passed
     * screen.
     */
    public static void openBlessing(UiScreen screen) {
        DataBuffer buffer = null;
        Blessing content = null;

        buffer = Network.requestBlessing(-1);
        if (Network.send(buffer)) {
            DataBuffer response = Network.receive();
            if (response == null) return;
            Blessing notice = Blessing.read(response);
            notice.select(notice.getDefaultIndex());
            content = notice;
        }

        if (content == null) {
            return;
        }

        UiScreen up = screen;
        UiScreen popup2 = UiScreen.createPanel(76);
        Pager prC = Pager.forScreen(popup2);
        prC.data = content;
        popup2.parent = up;
        popup2.background = Dispatcher.currentBackdrop();
        popup2.updateLayout();
        refreshBlessingView(popup2);
        showMessage(popup2);
    }

}
