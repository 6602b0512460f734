package unnamed;
import java.util.Hashtable;
import java.util.Vector;

// A screen built from a widget layout. This part fills the quest list,
// the activity reward list and the merchant goods grid.
public final class UiScreen {

    private static final Hashtable registry;

    protected int state = 0;

    private static Vector openWindows;
    private static Vector pending;

    private byte kind = -1;

    private UiContainer layout;
    private UiContainer body;
    private UiScreen parent;
    private Object userData;
    private Hashtable attributes;
    private Background background;
    private int windowId;

    private int count;
    private int posX, posZ;

    private static UiWidget activeWidget;

    private static String[] labels;
    private static int[][] layoutTable;

    public static byte lastMode;
    public static byte lastTab;

    /**
     * A null page does nothing. Any exception ends the refresh at that point and is ignored,
     * leaving the page partly updated.
     */
    public static void refreshPage(UiScreen page, boolean resetState) {
        if (page == null) {
            return;
        }
        try {
            UiContainer container = page.layout;

            // Hide both sub-panels; the selected tab shows one of them again.
            if (resetState) {
                container.setChildVisible(page.getElementByKey(3109), false);
                container.setChildVisible(page.getElementByKey(3301), false);
            }

            int targetId = 3106;

            // The selected entry of list 3105 decides which panel is filled.
            UiList questPanel = page.getPanelAt(3105);
            if (questPanel != null && questPanel.selected != null) {
                targetId = questPanel.selected.getPriority();
            }

            if (questPanel != null) {
                // Re-selects the child whose key equals targetId, so the default 3106 becomes the
                // visible selection when nothing was chosen.
                questPanel.setSelected(questPanel.findChild(targetId));
            }

            if (resetState) {
                switch (targetId) {
                    case 3106:
                    case 3107:
                        UiWidget resKin = page.getElementByKey(3109);
                        container.bringToFront(resKin);
                        break;
                    case 3108:
                        // The reward panel is built from layout 33 on first use.
                        UiWidget choiceKin = page.getElementByKey(3301);
                        // Layout 33 is built, and kind set to 3, only when 3301 does not exist
                        // yet. Later refreshes keep whatever kind the page has.
                        if (choiceKin == null) {
                            page.processScreenEvent(createPanel(33));
                            page.kind = 3;
                            choiceKin = page.getElementByKey(3301);
                        }
                        container.bringToFront(choiceKin);
                        break;
                    default:
                        break;
                }

                container.relayout();
            }

            // This runs whether or not resetState is set, so a plain refresh refills the same
            // panel without re-laying out or centering.
            switch (targetId) {
                case 3106:
                    fillQuestList(page, Game.player != null ? Game.player.quests : null, targetId);
                    break;
                case 3107:
                    Quest[] questLib = null;
                    if (Game.questPool != null) {
                        int total = Game.questPool.size();
                        // Pool entries that are null or not a Quest leave null slots, which
                        // fillQuestList skips. A null pool passes null, which empties the list.
                        questLib = new Quest[total];
                        for (int idx = 0; idx < total; idx++) {
                            Object raw = Game.questPool.elementAt(idx);
                            if (raw != null && raw instanceof Quest) {
                                questLib[idx] = (Quest) raw;
                            }
                        }
                    }
                    fillQuestList(page, questLib, targetId);
                    break;
                case 3108:
                    refreshActivityRewards(page);
                    break;
                default:
                    break;
            }

            // Buttons 3107 and 3108 follow the page kind.
            byte snapshotKind = page.kind;

            // Both buttons get the flag whenever the page kind is not 1.
            UiWidget frameBtn = page.getElementByKey(3107);
            if (frameBtn != null) {
                frameBtn.setFlag8(snapshotKind != 1);
            }
            UiWidget dismissBtn = page.getElementByKey(3108);
            if (dismissBtn != null) {
                dismissBtn.setFlag8(snapshotKind != 1);
            }

            if (resetState) {
                page.centerRoot();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Sets the reward buttons from the page kind, then fills list 3305. Kind 3 uses per-activity
     * rows, and kinds 4 and 5 use count-based rewards.
     */
    public static void refreshActivityRewards(UiScreen page) {
        if (page == null) {
            return;
        }
        try {
            ScreenState state = page.getStateData();
            if (state == null) {
                return;
            }

            byte snapshotKind = page.kind;
            byte claimKind = snapshotKind;

            // In kind 3, 3303 gets the flag and 3304 and 3313 do not. 3314 is also cleared in kind
            // 5.
            UiWidget claimBtn = page.getElementByKey(3304);
            if (claimBtn != null) {
                claimBtn.setFlag8(claimKind != 3);
            }
            UiWidget bankBtn = page.getElementByKey(3303);
            if (bankBtn != null) {
                bankBtn.setFlag8(claimKind == 3);
            }

            UiWidget submitBtn = page.getElementByKey(3313);
            if (submitBtn != null) {
                submitBtn.setFlag8(claimKind != 3);
            }

            UiWidget submitAltBtn = page.getElementByKey(3314);
            if (submitAltBtn != null) {
                submitAltBtn.setFlag8(claimKind != 3 && claimKind != 5);
            }

            UiList panel = page.getPanelAt(3305);
            if (panel == null) {
                return;
            }

            // The panel is cleared for every kind. Kinds other than 3, 4 and 5 leave it empty.
            panel.clearItems();

            switch (snapshotKind) {
                case 3: {
                    UiList localPanel = panel;
                    UiScreen packedPage = page;

                    ScreenState pendingState;
                    UiTemplate itemHost;
                    if (packedPage != null && (pendingState = packedPage.getStateData()) != null
                            && (itemHost = (UiTemplate) packedPage.getElementByKey(3306)) != null) {
                        // Kind 3 reads its rows from state.data. Any other type leaves the cleared
                        // panel empty and returns.
                        if (pendingState.data != null && pendingState.data instanceof Vector) {
                            Vector payload = (Vector) pendingState.data;
                            TextBox statusLabel;
                            // Rows are added only when status label 3302 exists. Without it the
                            // list stays empty and no selection is made.
                            if ((statusLabel = (TextBox) packedPage.getElementByKey(3302)) != null) {
                                String statusText = "";
                                if (pendingState.option == 1) {
                                    statusText = "\u6bcf\u5929\u53ef\u6839\u636e\u5b8c\u6210\u7684\u6d3b\u52a8\u6570\u91cf\u9886\u53d6\u5956\u52b1,\u5b8c\u6210\u8fdb\u5ea6("
                                            + pendingState.mode + "/" + pendingState.type
                                            + ")";
                                } else {
                                    statusText = "\u5df2\u9886\u53d6\u4eca\u65e5\u6d3b\u52a8\u5956\u52b1";
                                }
                                statusLabel.setText(statusText);

                                for (int idx = 0; idx < payload.size(); idx++) {
                                    Object rowKey;
                                    if ((rowKey = payload.elementAt(idx)) != null
                                            && rowKey instanceof ActivityReward) {
                                        ActivityReward entry = (ActivityReward) rowKey;

                                        UiContainer row;
                                        row = (UiTemplate) itemHost.cloneTemplate();
                                        row.setUserData(entry);

                                        Label titleLabel;
                                        titleLabel = (Label) row.findChild(3307);
                                        if (titleLabel != null) {
                                            titleLabel.setText(entry != null ? entry.title : "");
                                        }

                                        Label progressLabel;
                                        progressLabel = (Label) row.findChild(3308);
                                        if (progressLabel != null) {
                                            String progress = "";
                                            if (entry != null) {
                                                progress = entry.progress + "/" + entry.target;
                                            }
                                            progressLabel.setRichText(progress);
                                        }

                                        UiWidget claimRowBtn;
                                        claimRowBtn = (Label) row.findChild(3309);
                                        if (claimRowBtn != null) {
                                            // Status 9 always sets the flag. Otherwise the flag is
                                            // set only while progress is below target and status
                                            // is not 7. For example, 5/5 with status 0 gives
                                            // false, and 2/5 with status 0 gives true.
                                            claimRowBtn.setFlag8(entry.status == 9
                                                    ? true
                                                    : entry.progress < entry.target && entry.status != 7);
                                        }

                                        localPanel.addItem(row);
                                    }
                                }

                                localPanel.relayout();

                                if (localPanel.selected == null) {
                                    localPanel.select(0);
                                }
                            }
                            break;
                        }
                        return;
                    }
                    break;
                }

                case 4:
                case 5:
                    fillRewardList(page, panel);
                    return;

                default:
                    return;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Called only from inside refreshActivityRewards' try, so exceptions here are swallowed there.
     * Needs state, template 3310 and a non-null pending vector.
     */
    private static void fillRewardList(UiScreen page, UiList panel) {
        if (page == null) {
            return;
        }

        ScreenState state;
        if ((state = page.getStateData()) == null) {
            return;
        }

        UiTemplate list;
        if ((list = (UiTemplate) page.getElementByKey(3310)) == null) {
            return;
        }

        if (state.pending == null) {
            return;
        }

        Vector pendingList = state.pending;

        byte listType = page.kind;

        TextBox statusLabel;
        if ((statusLabel = (TextBox) page.getElementByKey(3302)) != null) {
            String statusText = "";
            if (state.option == 1) {
                statusText = "\u6bcf\u5929\u53ef\u6839\u636e\u5b8c\u6210\u7684\u6d3b\u52a8\u6570\u91cf\u9886\u53d6\u5956\u52b1,\u5b8c\u6210\u8fdb\u5ea6(" + state.mode + "/" + state.type + ")";
            } else {
                statusText = "\u5df2\u9886\u53d6\u4eca\u65e5\u6d3b\u52a8\u5956\u52b1";
            }
            statusLabel.setText(statusText);
        }

        UiWidget claimBtn;
        // This runs after refreshActivityRewards has set 3304 from the kind alone, so for kinds 4
        // and 5 this value wins: option must be 1 and the kind must not be 5.
        if ((claimBtn = page.getElementByKey(3304)) != null) {
            boolean show = state.option == 1 && listType != 5;
            claimBtn.setFlag8(show);
        }

        for (int idx = 0; idx < pendingList.size(); idx++) {
            Object key;
            if ((key = pendingList.elementAt(idx)) != null && key instanceof ActivityReward) {
                ActivityReward item = (ActivityReward) key;
                // In kind 4 only rewards not yet reached are listed.
                if (item.requiredCount >= state.mode || listType != 4) {
                    UiContainer row;
                    row = (UiTemplate) list.cloneTemplate();
                    row.setUserData(item);

                    TextBox statusField;
                    statusField = (TextBox) row.findChild(3311);
                    if (statusField != null) {
                        // Shows how many activities are still missing. For example, required 10
                        // and mode 7 gives 3, and the suffix appears. In kind 5 it is forced to 0,
                        // so the suffix is never shown.
                        int remaining = item.requiredCount - state.mode;
                        if (listType == 5) {
                            remaining = 0;
                        }
                        String statusText = "";
                        if (item != null) {
                            StringBuffer sb;
                            (sb = new StringBuffer()).append("\u5b8c\u6210" + item.requiredCount + "\u4e2a\u6d3b\u52a8\u53ef\u83b7\u5f97:");
                            if (remaining > 0) {
                                sb.append(RichText.colorize("(\u8fd8\u5dee" + remaining + "\u4e2a)", 16711680));
                            }
                            sb.append("\n");
                            sb.append(item.describe(2, true));
                            statusText = RichText.parse(sb.toString());
                        }
                        statusField.setText(statusText);
                    }

                    UiWidget rowClaim;
                    rowClaim = (Label) row.findChild(3312);
                    if (rowClaim != null) {
                        // The filter above keeps only rows with requiredCount at or above mode in
                        // kind 4, so this flag is set only where the two are equal. For example,
                        // with mode 7, a reward needing 7 is flagged, and one needing 9 is listed
                        // but not flagged.
                        rowClaim.setFlag8(listType == 4 && item.requiredCount <= state.mode);
                    }

                    panel.addItem(row);
                }
            }
        }

        panel.relayout();

        if (panel.selected == null) {
            panel.select(0);
        }
    }

    /**
     * kind selects template and labels: 3106 uses 3102 with 3103, and 3107 uses 3110 with 3111 and
     * 3112.
     */
    private static void fillQuestList(UiScreen page, Quest[] items, int kind) {
        if (page == null) {
            return;
        }
        try {
            UiList list = page.getPanelAt(3101);
            if (list == null) {
                return;
            }

            // Selection index and scroll offset are read before clearItems so they can be restored
            // after the refill.
            int prevIdx = list.selectedIndex;
            int prevOffset = 0;

            if (list.getScroller() != null) {
                prevOffset = list.getScroller().getOffset();
            }

            // The list is cleared before the template and item checks. A missing template or a
            // null items array leaves it empty, with no relayout and no tooltip update.
            list.clearItems();

            UiTemplate enemies = null;
            if (kind == 3106) {
                enemies = (UiTemplate) page.getElementByKey(3102);
            } else if (kind == 3107) {
                enemies = (UiTemplate) page.getElementByKey(3110);
            }
            if (enemies == null) {
                return;
            }

            if (items == null || items.length < 0) {
                return;
            }

            for (int idx = 0; idx < items.length; idx++) {
                Quest current;
                if ((current = items[idx]) == null) {
                    continue;
                }

                UiContainer cell;
                cell = (UiTemplate) enemies.cloneTemplate();
                cell.setUserData(current);

                Label t1 = null;

                switch (kind) {
                    case 3106:
                        t1 = (Label) cell.findChild(3103);

                        if (t1 != null) {
                            // The level is shown one higher than stored, so level 0 appears as 1.
                            String displayText = current.name + "(" + (current.level + 1) + "\u7ea7)";
                            boolean complete = current.isCompletedBy(Game.player);
                            if (complete) {
                                String tail;
                                tail = RichText.colorize("[\u5b8c\u6210]", 11791872);
                                displayText = displayText + tail;
                            }

                            t1.setRichText(displayText);
                        }

                        break;

                    case 3107:
                        t1 = (Label) cell.findChild(3111);
                        if (t1 != null) {
                            t1.setRichText(current.name + "(" + (current.level + 1) + "\u7ea7)");
                        }

                        t1 = (Label) cell.findChild(3112);
                        if (t1 != null) {
                            Quest local = current;
                            String npcTag = RichText.colorize(local.placeName, 11791872)
                                    + "\u7684" + RichText.colorize(local.npcName, 11791872) + "\u6709\u4e8b\u627e\u4f60";
                            t1.setRichText(npcTag);
                        }

                        break;

                    default:
                        break;
                }

                list.addItem(cell);
            }

            list.relayout();

            // Keep the previous selection and scroll position when refilling.
            if (list.selected == null) {
                list.select(0);
            } else {
                list.setSelectedIndex(prevIdx);
                list.scrollBy(0, -prevOffset);
            }

            updateQuestTooltip(page, kind == 3106);

        } catch (Exception ex) {
        }
    }

    public static void updateQuestTooltip(UiScreen page, boolean isSummary) {
        if (page == null) {
            return;
        }
        try {
            UiList rewardList = page.getPanelAt(3101);
            if (rewardList == null) {
                return;
            }

            Tooltip tooltip;
            // Overlay 0 of the layout is expected to be a Tooltip; openInventoryScreen adds one.
            // Any other overlay type throws inside the try and is ignored.
            tooltip = (Tooltip) page.layout.getOverlay(0);
            if (tooltip == null) {
                return;
            }

            // With no selection the tooltip delay drops to 0 and nothing is shown.
            if (rewardList.selected == null) {
                tooltip.setDelay(0);
                return;
            }

            Quest quest;
            quest = (Quest) rewardList.selected.getUserData();
            if (quest == null) {
                return;
            }

            // Any selected quest is passed in, but the text is dropped unless the list shows the
            // player's own quests (3106). The tooltip is still anchored to the row.
            String summary;
            summary = quest.getDescription(true);
            if (!isSummary) {
                summary = null;
            }

            // The side flag depends on whether the selected row lies above half the screen height.
            tooltip.show(summary, rewardList.selected,
                    rewardList.selected.getTotalY() < ScreenMetrics.halfHeight, 2);
            tooltip.setDelay(120);

        } catch (Exception ex) {
        }
    }

    // Opens the goods screen of the given merchant.
    public static void openMerchant(Merchant goods) {
        UiScreen page;

        page = createPanel(86);

        ScreenState state;
        state = ScreenState.attach(page);

        // The merchant must be attached before Merchant.refresh and updateDetail, which read it
        // back through getStateData. pushPanel comes last, so the screen is filled before it is
        // shown.
        state.setMerchant(goods);

        page.background = UiFactory.createBackground();
        page.centerRoot();

        Merchant.refresh(goods);

        updateDetail(page, true);

        pushPanel(page);
    }

    public static void updateDetail(UiScreen page, boolean full) {
        if (page == null) {
            return;
        }
        try {
            // 8601 is the goods grid; 8603/8604 are a cell's icon and name,
            // 8605-8608 show the selected goods.
            UiList itemList;

            ScreenState state = page.getStateData();
            if (state == null) {
                return;
            }

            Merchant merchant = state.getEncoding();
            if (merchant == null) {
                return;
            }

            Label lbl;

            ShopItem shop;

            Vector orderList = null;

            itemList = page.getPanelAt(8601);
            if (itemList == null) {
                return;
            }

            // Selects the first cell so the detail labels below have a row to read. An empty grid
            // leaves selected null, and the exception is swallowed with the labels unchanged.
            if (itemList.selected == null) {
                itemList.select(0);
            }

            orderList = merchant.orderList;

            // Only existing grid cells are refreshed. Cells are neither added nor removed here.
            for (int idx = 0; idx < itemList.getItemCount(); idx++) {
                UiContainer cell;
                if ((cell = (UiContainer) itemList.getItem(idx)) == null) {
                    continue;
                }

                Item item = null;

                // Cells past what orderList holds get null user data, image -1/-1 and the
                // placeholder name. The detail labels then stay blank when such a cell is
                // selected.
                if (!Util.isOutOfRange(idx, orderList)) {
                    item = (ShopItem) orderList.elementAt(idx);
                }

                cell.setUserData(item);
                IconView minimap;

                minimap = (IconView) cell.findChild(8603);
                if (minimap != null) {
                    int mapX = item != null ? (int) item.imageId : -1;
                    int mapZ = item != null ? (int) item.frame : -1;

                    minimap.setImage(mapX, mapZ);
                }

                lbl = (Label) cell.findChild(8604);
                if (lbl != null) {
                    lbl.setText(item != null ? item.name : "\u65e0\u7269\u54c1");
                }
            }

            shop = (ShopItem) itemList.selected.getUserData();

            lbl = (Label) page.getElementByKey(8605);
            if (lbl != null) {
                lbl.setText(shop != null ? shop.stock + "/" + shop.maxStock : "");
            }

            lbl = (Label) page.getElementByKey(8606);
            if (lbl != null) {
                lbl.setText(shop != null ? Format.money((int) shop.price, true) : "");
            }

            lbl = (Label) page.getElementByKey(8607);
            if (lbl != null) {
                lbl.setText(shop != null ? shop.level + "" : "");
            }

            lbl = (Label) page.getElementByKey(8608);
            if (lbl != null) {
                lbl.setText(shop != null ? shop.quantity + "" : "");
            }
        } catch (Exception ex) {
        }
    }

    // Opens screen 82 for the local player with an empty merchant attached.
    public static void openInventoryScreen() {
        // Game.player must be non-null here. The bag is sorted before the screen reads it.
        Game.sortBag(Game.player.getItems());

        UiScreen page;

        page = createPanel(82);

        ScreenState state;
        state = ScreenState.attach(page);

        state.setPlayer(Game.player);

        Merchant merchant;
        merchant = new Merchant();
        // The inventory screen gets an empty merchant, so code that expects a merchant in the
        // state finds one.
        merchant.init("", 0, 0, -1);

        state.setMerchant(merchant);

        page.background = UiFactory.createBackground();

        // Tooltip width is two thirds of the screen. For example, 240 wide gives (240 / 3) << 1 =
        // 160.
        page.layout.addOverlay(new Tooltip(((ScreenMetrics.screenWidth / 3) << 1), 2, true));

        UiList line;
        line = page.getPanelAt(8201);
        // Without list 8201 the method returns before pushPanel, so the screen is never shown.
        if (line == null) {
            return;
        }

        line.select(0);

        refreshControls(page, true);

        UiFactory.selectTab(page, 8203);

        pushPanel(page);
    }
}
