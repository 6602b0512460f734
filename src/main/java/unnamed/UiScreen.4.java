package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class UiScreen {
    private int windowId;
    private int posX;
    private int posZ;
    private byte kind = -1;
    private static int[][] layoutTable;
    private static String[] labels;
    private Component layout;
    private static final Hashtable registry;
    private Object userData;
    private Hashtable attributes;
    public static byte modeA;
    public static byte modeB;
    protected int state = 0;
    private UiScreen parent;
    private Listener background;
    private static Vector openWindows;
    private static Vector pending;

    /**
     * Refreshes the info button for the selected grid entry. Any exception is swallowed, so a
     * failure leaves the button text as it was.
     */
    public static void showInfoText(UiScreen screen, boolean force) {
        if (screen == null) {
            return;
        }
        try {
            Pager data = screen.getStateData();
            if (data == null) {
                return;
            }
            Unit account = data.getResources();
            if (account == null) {
                return;
            }
            SelectableGrid grid = screen.getPanelAt(2643);
            if (grid == null) {
                return;
            }
            // Something must be selected before grid.selected is read below, so the first visible
            // entry is picked.
            if (grid.selected == null) {
                grid.selectVisible(0);
            }
            // Kind 1 screens refresh their panels with mode 2; every other kind uses mode 0.
            if (force) {
                if (screen.kind == 1) {
                    UiRefresher.refreshPanels(screen, account, 2);
                } else {
                    UiRefresher.refreshPanels(screen, account, 0);
                }
            }
            Equipment selected = (Equipment)grid.selected.getUserData();
            Button button = (Button)screen.getElementByKey(4802);
            if (button == null) {
                return;
            }
            // The width passed is 14 less than the button width. An entry without equipment clears
            // the text.
            button.setText(selected != null ? selected.getInfoFull(account, button.getWidth() - 14, true) : "");
        } catch (Exception ex) {
        }
    }

    /**
     * Type 0 is personal storage, 1 loads store slots with false, and 2 loads them with true. Any
     * other type keeps the default title and skips loading.
     */
    public static void openWarehouse(byte type, Unit account) {
        if (account == null || account.skills == null) {
            return;
        }
        // Every early return below happens before pushPanel, so a failed open never shows the
        // screen.
        UiScreen screen = createPanel(69);
        screen.kind = type;
        Pager data = Pager.create(screen);
        data.setResources(account);
        Country store = new Country(GameController.player.getCountryId());
        data.setReader(store);
        TextBox title = (TextBox)screen.getElementByKey(6903);
        if (title == null) {
            showMessageDialog("温馨提示", "仓库标题不存在!", true);
            return;
        }
        if (type == 0) {
            // The bag is sorted before storage opens, and a failed sort aborts the open.
            if (!GameController.sortBag(account)) {
                showMessageDialog("温馨提示", "打开仓库失败!", true);
                return;
            }
            title.setText("个人仓库");
        } else if (type == 1) {
            if (!store.loadSlots(false)) {
                return;
            }
            title.setText("国家仓库");
        } else if (type == 2) {
            if (!store.loadSlots(true)) {
                return;
            }
            title.setText("国家福利");
        }
        screen.background = Action.createDefault();
        screen.centerRoot();
        // Needed items are cached before the slots are filled so the first refresh can use them.
        GameController.cacheNeedItems(account.getLevelItems());
        refreshItemSlots(screen, true);
        pushPanel(screen);
    }

    /**
     * Refills every slot icon from the bag or the store, depending on the screen kind. Exceptions
     * are swallowed.
     */
    public static void refreshItemSlots(UiScreen screen, boolean selectAll) {
        if (screen == null) {
            return;
        }
        try {
            byte kind = screen.kind;
            Pager data = (Pager)screen.userData;
            if (data == null) {
                return;
            }
            Unit account = data.getResources();
            if (account == null) {
                return;
            }
            Country store = data.getReader();
            if (store == null) {
                return;
            }
            SelectableGrid grid = (SelectableGrid)screen.getElementByKey(6901);
            if (grid == null) {
                return;
            }
            ProgressIconItem first = null;
            Equipment firstItem = null;
            int count = 0;
            for (int i = 0; i < grid.getItemCount(); i++) {
                ProgressIconItem icon = (ProgressIconItem)grid.getItem(i);
                boolean valid = false;
                Equipment item = null;

                // A kind other than 0, 1 or 2 leaves item null and valid false, so every slot
                // shows empty and locked.
                if (kind == 0) {
                    // personal storage slots follow the bag slots, starting at index 102
                    int idx = i + 102;
                    valid = account.skills.hasItem(idx);
                    item = account.skills.getItem(idx);
                } else if (kind == 1 || kind == 2) {
                    valid = store.hasSlot(i);
                    item = store.getSlot(i);
                }

                UiRefresher.fillSlotView(item, icon, 0);
                // The lock is only ever set here, never cleared; valid slots keep whatever lock
                // state the icon already had.
                if (!valid) {
                    icon.setLocked(true);
                }
            }

            if (selectAll) {
                grid.selectVisible(0);
            }

            UiRefresher.refreshPanels(screen, data.getResources(), 0);
        } catch (Exception ex) {
        }
    }

    public static void openServerList() {
        // With no servers there is nothing to select, so a kind 5 message is shown and no screen
        // opens.
        if (ServerZone.all == null || ServerZone.all.size() <= 0) {
            showMessageWithKind(
                "\u6e29\u99a8\u63d0\u793a",
                "\u6ca1\u6709\u670d\u52a1\u5668\u5217\u8868\u53ef\u4ee5\u8fdb\u5165!",
                (byte)5,
                true
            );
            return;
        } else {
            UiScreen screen = createPanel(12);
            screen.background = Action.createDefault();
            screen.centerRoot();
            TextBox title = (TextBox)screen.getElementByKey(1201);
            if (title != null) {
                title.setText(ServerZone.getSelectedLabel());
            }

            // The screen is pushed only if the list filled completely.
            if (!fillServerList(screen, true)) {
                return;
            }

            pushPanel(screen);
            return;
        }
    }

    /**
     * Rebuilds the server list. The grid's user data holds the chosen server, and only that
     * server's children are expanded, right after its row. Returns false if any element is missing
     * or anything throws.
     */
    public static boolean fillServerList(UiScreen screen, boolean resetScroll) {
        if (screen == null) {
            return false;
        } else {
            try {
                Vector servers = ServerZone.all;
                SelectableGrid grid = screen.getPanelAt(1202);
                if (grid == null) {
                    return false;
                } else {
                    // On a fresh open with nothing chosen, the first server becomes the choice. An
                    // empty list throws here and returns false.
                    if (resetScroll && grid.getUserData() == null) {
                        grid.setUserData(servers.elementAt(0));
                    }

                    Component panel1 = (Component)screen.getElementByKey(1203);
                    if (panel1 == null) {
                        return false;
                    } else {
                        Component panel2 = (Component)screen.getElementByKey(1207);
                        if (panel2 == null) {
                            return false;
                        } else {
                            // The scroll offset is read before resetItems so it can be restored
                            // after the rebuild.
                            int oldScroll = 0;
                            if (grid.getScroller() != null) {
                                oldScroll = grid.getScroller().getOffset();
                            }

                            grid.resetItems();
                            int i = 0;

                            while (i < servers.size()) {
                                ServerZone zone = (ServerZone)servers.elementAt(i);
                                // Null entries are skipped and get no row.
                                if (zone == null) {
                                    i++;
                                    continue;
                                }

                                Component panel = (Component)panel1.duplicate();
                                panel.setUserData(zone);
                                TextBox title = (TextBox)panel.findChild(1204);
                                if (title != null) {
                                    title.setText(zone.name + zone.getSubtitleLabel());
                                }

                                TextBox tip = (TextBox)panel.findChild(1205);
                                if (tip != null) {
                                    tip.setText(zone.flag + "");
                                }

                                TextBox status = (TextBox)panel.findChild(1206);
                                if (status != null) {
                                    status.setText(zone.getTip());
                                }

                                grid.addItem(panel);
                                // sameServer matches against the stored choice, which is a
                                // ServerZone, so the matching row becomes the selection.
                                if (zone.sameServer(grid.getUserData())) {
                                    grid.selectItem(panel);
                                    Vector children;
                                    // A leaf zone, or one with no children, adds no sub-rows.
                                    if (!zone.isLeaf() && (children = zone.getChildren()) != null && children.size() > 0) {
                                        for (int j = 0; j < children.size(); j++) {
                                            ServerZone child = (ServerZone)children.elementAt(j);
                                            if (child == null) {
                                                continue;
                                            }

                                            Component childPanel = (Component)panel2.duplicate();
                                            childPanel.setUserData(child);
                                            TextBox childName = (TextBox)childPanel.findChild(1208);
                                            if (childName != null) {
                                                childName.setText(child.name);
                                            }

                                            TextBox childTip = (TextBox)childPanel.findChild(1209);
                                            if (childTip != null) {
                                                childTip.setText(child.getTip());
                                            }

                                            grid.addItem(childPanel);
                                        }
                                    }
                                }

                                i++;
                            }

                            // If no zone matched the stored choice, the grid falls back to its
                            // current selectedIndex.
                            if (grid.selected == null) {
                                grid.selectVisible(grid.selectedIndex);
                            }

                            screen.centerRoot();
                            // Centering runs first. Only a refresh (resetScroll false) goes back
                            // to the old offset, passed negated, e.g. offset 40 scrolls to (0,
                            // -40).
                            if (!resetScroll) {
                                grid.scrollTo(0, -oldScroll);
                            }

                            return true;
                        }
                    }
                }
            } catch (Exception ex) {
                return false;
            }
        }
    }

    public static void openTitlePage() {
        TitleData data = TitleData.loadCurrent();
        // Without title data the page is not created; a message is shown instead.
        if (data == null) {
            showMessageDialog("温馨提示", "无法获取称号管理数据!", true);
            return;
        }
        UiScreen screen = createPanel(57);
        Pager.create(screen).setTracker(data);
        screen.background = Action.createDefault();
        screen.centerRoot();
        updateTitleInfo(screen);
        pushPanel(screen);
    }

    /**
     * Writes the title summary and one row per category. Exceptions are swallowed.
     */
    public static void updateTitleInfo(UiScreen screen) {
        if (screen == null) {
            return;
        }
        try {
            Pager data = screen.getStateData();
            if (data == null) {
                return;
            }
            TitleData state = data.getTracker();
            if (state == null) {
                return;
            }
            TextBox rank = (TextBox)screen.getElementByKey(5701);
            if (rank != null) {
                rank.setText(state.getRank() + "");
            }
            TextBox exp = (TextBox)screen.getElementByKey(5702);
            if (exp != null) {
                exp.setText(state.getExpLabel());
            }
            TextBox status = (TextBox)screen.getElementByKey(5703);
            if (status != null) {
                status.setText(state.getStatus() + "");
            }
            TextBox current = (TextBox)screen.getElementByKey(5704);
            if (current != null) {
                current.setText(state.getSelectedTitle());
            }
            Button summary = (Button)screen.getElementByKey(5705);
            if (summary != null) {
                String text = state.getSummary();
                // An empty summary shows the no-title text. Otherwise the summary sits between a
                // heading line and a closing sentence.
                summary.setText(
                    Utils.isEmpty(text)
                        ? "\u5f53\u524d\u6ca1\u6709\u4f7f\u7528\u79f0\u53f7"
                        : "\u79f0\u53f7\u52a0\u6210\uff1a\n" + text + "\u4f60\u53ef\u4ee5\u6362\u4e00\u4e2a\u79f0\u53f7\u8bd5\u8bd5\u3002"
                );
            }

            SelectableGrid grid = screen.getPanelAt(5706);
            if (grid == null) {
                return;
            }
            if (grid.selected == null) {
                grid.selectVisible(0);
            }

            for (int i = 0; i < grid.getItemCount(); i++) {
                Component panel = (Component)grid.getItem(i);
                // Each row carries its category id as an Integer for later lookups.
                panel.setUserData(new Integer(TitleData.categoryIdAt(i)));
                TextBox name = (TextBox)panel.findChild(5709);
                if (name != null) {
                    name.setText(TitleData.categoryNameAt(i));
                }

                TextBox progress = (TextBox)panel.findChild(5710);
                if (progress != null) {
                    progress.setText(state.describeProgress(i));
                }

                // An icon id of 0 means there is nothing to show. The first icon is then hidden
                // and the second shown, so exactly one of them is ever visible.
                int iconId = state.getFirstValue(i);
                ProgressIconItem first = (ProgressIconItem)panel.findChild(5712);
                if (first != null) {
                    if (iconId == 0) {
                        first.setVisible(false);
                    } else {
                        first.setVisible(true);
                        first.setValue(iconId);
                    }
                }

                ProgressIconItem second = (ProgressIconItem)panel.findChild(5711);
                if (second != null) {
                    second.setVisible(iconId == 0);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The parent is kept on the new screen. The editor starts in mode 1, type 0.
     */
    public static void openTitleEditor(TitleData source, UiScreen parent) {
        if (source == null) {
            return;
        }
        UiScreen screen = createPanel(58);
        screen.parent = parent;
        Pager data = Pager.create(screen).setTracker(source);
        data.mode = 1;
        data.type = 0;
        screen.background = Action.createDefault();
        screen.centerRoot();
        SelectableGrid categoryGrid = screen.getPanelAt(5801);
        if (categoryGrid == null) {
            return;
        }
        // The category matching the source's level is selected first.
        categoryGrid.selectVisible(source.getLevel());
        Component columnGrid = screen.getPanelAt(5806);
        if (columnGrid == null) {
            return;
        }
        // Each category asks for one page of entries sized to the column count, starting at 0,
        // with no callback.
        int count = columnGrid.getItemCount();
        for (int i = 0; i < categoryGrid.getItemCount(); i++) {
            data.requestEntries(
                TitleData.toCategoryIndex(categoryGrid.getItem(i).getPriority()),
                count,
                0,
                null
            );
        }
        fillTitleSlots(screen, null, true);
        pushPanel(screen);
    }

    /**
     * With category true, only the mode and the shown entry change, and the rows are left alone.
     * Otherwise each row is filled from titles.
     */
    public static void fillTitleSlots(UiScreen current, Vector titles, boolean category) {
        if (current == null) {
            return;
        }
        try {
            Pager data = current.getStateData();
            if (data == null) {
                return;
            }
            SelectableGrid categoryGrid = current.getPanelAt(5801);
            if (categoryGrid == null) {
                return;
            }
            if (categoryGrid.selected == null) {
                categoryGrid.selectVisible(0);
            }
            // The category index comes from the selected item's priority, which is why a selection
            // is forced just above.
            int index = TitleData.toCategoryIndex(categoryGrid.selected.getPriority());
            SelectableGrid columnGrid = current.getPanelAt(5806);
            if (columnGrid == null) {
                return;
            }
            if (columnGrid.selected == null) {
                columnGrid.selectVisible(0);
            }

            if (category) {
                data.mode = index;
                data.showEntry(index, false);
                return;
            }

            for (int i = 0; i < columnGrid.getItemCount(); i++) {
                TitleData item = null;
                // Rows past the end of titles, or all rows when titles is null, are cleared to
                // empty text and hidden markers.
                if (!Utils.isOutOfRange(i, titles)) {
                    item = (TitleData)titles.elementAt(i);
                }

                Component panel = (Component)columnGrid.getItem(i);
                panel.setUserData(item);
                TextBox text = (TextBox)panel.findChild(5808);
                if (text != null) {
                    text.setText(item != null ? item.getName() : "");
                }

                TextBox tip = (TextBox)panel.findChild(5809);
                if (tip != null) {
                    tip.setHint(item != null ? item.getTooltip() : "");
                }

                TextBox tag = (TextBox)panel.findChild(5810);
                if (tag != null) {
                    tag.setVisible(item != null && item.isTier3());
                }

                ProgressIconItem progress = (ProgressIconItem)panel.findChild(5811);
                if (progress != null) {
                    progress.setVisible(item != null && item.isTier1());
                    // The count is set only for a real item. Cleared rows keep their old value but
                    // are hidden.
                    if (item != null) {
                        progress.setValue(item.getCount());
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The screen is always pushed, even when source is null or empty. In that case the list is
     * just left as it was built.
     */
    public static void openItemList(Vector source) {
        UiScreen screen = createPanel(39);
        Pager.create(screen).target = source;
        screen.background = Action.createDefault();
        if (screen != null) {
            try {
                Pager data;
                Vector entries;
                Component list;
                if ((data = screen.getStateData()) != null
                        && ((entries = (Vector)data.target) != null && entries.size() > 0)
                        && (list = screen.getPanelAt(3901)) != null) {
                    // Old rows are removed first so reopening never duplicates entries.
                    list.clearChildren();
                    // each row is a copy of the template element
                    Component template = (Component)screen.getElementByKey(3902);
                    if (template != null) {
                        for (int i = 0; i < entries.size(); i++) {
                            ListEntry entry = null;
                            if (!Utils.isOutOfRange(i, entries)) {
                                entry = (ListEntry)entries.elementAt(i);
                            }
                            Component row = (Component)template.duplicate();
                            row.setUserData(entry);
                            // Rows are bound with mode 3; a null entry is still bound and added.
                            bindEntry(row, entry, 3);
                            list.addItem(row);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        screen.centerRoot();
        pushPanel(screen);
    }
}
