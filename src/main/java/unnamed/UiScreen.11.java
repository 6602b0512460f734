package unnamed;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Screen object built from a numbered layout; the static helpers create a panel with createPanel,
 * attach a Pager for their state, fill elements looked up by numeric key and then push the panel.
 */
public final class UiScreen {
    private static Vector pendingScreens;
    private static int[][] layoutTable;
    private static String[] layoutTexts;
    private int screenId;
    private byte kind = -1;
    private static Vector screenStack;
    protected int status = 0;
    private Component layout;
    private Hashtable elementTable;
    private UiScreen parent;
    private LayoutNode focused;
    private ActionItem baseItem;
    private Object userData;
    public static byte primaryMode;
    public static byte secondaryMode;
    private static final Hashtable layoutCache;
    private int baseOffset;
    private Component secondaryLayout;
    private int posX;
    private int posY;
    private int posZ;
    private static short serial;

    public static void fillMailForm(Mail mail) {
        if (mail == null) {
            return;
        }

        UiScreen layout = UiScreen.createPanel(47);
        Pager state = new Pager(layout);
        state.setGenerator(mail);
        layout.baseItem = Action.create();
        layout.centerRoot();

        if (layout != null) {
            try {
                TextBox subjectLabel = (TextBox) layout.getElementByKey(4703);
                if (subjectLabel != null) {
                    subjectLabel.setText(mail.getSubject());
                }

                TextBox typeLabel = (TextBox) layout.getElementByKey(4709);
                if (typeLabel != null) {
                    if (mail.hasFlag(1)) {
                        typeLabel.setText("\u53d6\u56de\u90ae\u4ef6");
                    } else if (mail.hasFlag(64)) {
                        typeLabel.setText("\u9000\u8fd8\u90ae\u4ef6");
                    } else if (mail.hasFlag(128)) {
                        typeLabel.setText("\u56de\u6267\u90ae\u4ef6");
                    } else {
                        typeLabel.setText("\u6536\u90ae\u4ef6");
                    }
                }

                TextBox partyLabel = (TextBox) layout.getElementByKey(4710);
                if (partyLabel != null) {
                    if (mail.hasFlag(1)) {
                        partyLabel.setText("\u6536\u4ef6\u4eba:");
                    } else {
                        partyLabel.setText("\u53d1\u4ef6\u4eba:");
                    }
                }

                SelectableGrid slots = layout.getPanelAt(4701);
                if (slots != null) {
                    // Hide the marker of every attachment row before filling them
                    for (int i = 0; i < slots.getCount(); i++) {
                        Component row = (Component) slots.getItemAt(i);
                        LayoutNode marker;
                        // Markers are cleared first so rows with no attachment this time don't
                        // keep a marker from an earlier fill.
                        if (row != null && (marker = row.findChild(4708)) != null) {
                            marker.setFlag8(false);
                        }
                    }

                    // A selection must exist before the rows are filled; the first visible row is
                    // taken when none is set.
                    if (slots.selected == null) {
                        slots.selectVisible(0);
                    }

                    // Only non-empty attachments take up a row
                    int slot = 0;
                    // The slot counter advances only for non-null attachments, so filled rows stay
                    // packed: attachments {A, null, B} go into rows 0 and 1, not 0 and 2.
                    for (int i = 0; mail.attachments != null && i < mail.attachments.length; i++) {
                        Equipment item;
                        AttachmentRow row;
                        if ((item = mail.attachments[i]) != null && (row = (AttachmentRow) slots.getItemAt(slot++)) != null) {
                            row.setData(item);

                            ProgressIconItem icon = (ProgressIconItem) row.findChild(4706);
                            if (icon != null) {
                                icon.setItemIcon(item.iconId, item.iconFrame);
                                if (item.count > 1) {
                                    icon.setCount(item.count);
                                }
                            }

                            TextBox nameLabel = (TextBox) row.findChild(4707);
                            if (nameLabel != null) {
                                nameLabel.setText(item.name);
                            }

                            LayoutNode marker = (TextBox) row.findChild(4708);
                            if (marker != null) {
                                marker.setFlag8(item != null);
                            }
                        }
                    }

                    // Money goes in as three parts in high, mid, low order; the cost row below
                    // uses the same order.
                    showMoneyFields(new int[]{mail.moneyHigh, mail.moneyMid, mail.moneyLow}, (Component) layout.getElementByKey(4712), true);
                    showMoneyFields(new int[]{mail.costHigh, mail.costMid, mail.costLow}, (Component) layout.getElementByKey(4713), true);

                    Button bodyButton = (Button) layout.getElementByKey(4704);
                    if (bodyButton != null) {
                        bodyButton.setLabel(mail.getBody());
                    }

                    Component actionList = layout.getPanelAt(4711);
                    if (actionList != null) {
                        // Labels and handlers are read at the same index below, so every branch
                        // must add to both vectors, in the same order.
                        Vector labels = new Vector();
                        Vector handlers = new Vector();
                        if (mail != null) {
                            if (mail.hasFlag(32)) {
                                labels.addElement(GameText.getText(58));
                                handlers.addElement(new Integer(25401));
                            }
                            if (mail.isOpened()) {
                                if (mail.hasFlag(1)) {
                                    labels.addElement(GameText.getText(54));
                                    handlers.addElement(new Integer(25403));
                                } else {
                                    if (mail.hasFlag(32)) {
                                        labels.addElement(GameText.getText(76));
                                        handlers.addElement(new Integer(25402));
                                    }
                                    labels.addElement(GameText.getText(51));
                                    handlers.addElement(new Integer(25404));
                                }
                            } else {
                                labels.addElement(GameText.getText(52));
                                handlers.addElement(new Integer(25405));
                            }
                        }

                        // Options are filled from the last row upwards; rows left over are hidden
                        int used = 0;
                        // The first label lands in the last row; with three rows and two options,
                        // row 2 gets option 0, row 1 gets option 1, and row 0 is hidden. The used
                        // counter advances only when a row is filled.
                        for (int i = actionList.getCount() - 1; i >= 0; i--) {
                            TextBox option = (TextBox) actionList.getItemAt(i);
                            if (option != null) {
                                if (Utils.isEmptySlot(used, labels)) {
                                    option.setFlag8(false);
                                } else {
                                    String text = (String) labels.elementAt(used);
                                    Integer handler = (Integer) handlers.elementAt(used);
                                    option.setStyledText(text, 247);
                                    option.setData(handler);
                                    used++;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {

            }
        }

        // The panel is pushed even when filling threw part way, since the exception is swallowed
        // above.
        pushPanel(layout);
    }

    public static void updateNavigation(UiScreen window, int direction, boolean useBuyPrice) {
        try {
            Button button = (Button) window.getElementByKey(203);
            if (direction > 0) {
                // In buy-price mode, going forward from the last page fires handler 1 and returns
                // instead of advancing, so the page indicator is left unchanged.
                if (useBuyPrice && button.current + 1 == button.total) {
                    window.fireHandler(1);
                    return;
                }
                button.advance();
            } else if (direction < 0) {
                button.retreat();
            }

            TextBox label = (PageIndicator) window.getElementByKey(207);
            if (label != null) {
                // The indicator is 1-based: current 0 of total 3 shows "1/3".
                label.setText((button.current + 1) + "/" + button.total);
            }
        } catch (Exception ignored) {

        }
    }

    public static void showCountryList(Country country, byte subType) {
        clearPanels();
        UiScreen layout = UiScreen.createPanel(101);

        // The kind is set before the Pager is created and the detail is filled.
        layout.kind = subType;
        Pager state = Pager.create(layout);
        state.setReader(country);
        layout.baseItem = Action.create();
        layout.centerRoot();
        refreshCountryDetail(layout, true);
        pushPanel(layout);
    }

    public static void refreshCountryDetail(UiScreen layout, boolean changed) {
        if (layout == null) {
            return;
        }

        try {
            Pager browseState = layout.getStateData();
            if (browseState == null) {
                return;
            }

            Country country = browseState.getReader();
            if (country == null) {
                return;
            }

            SelectableGrid pager = layout.getPanelAt(10101);
            // The focus defaults to 10102 when there is no tab grid or nothing is selected;
            // otherwise the selected tab's priority is the focus id.
            int focusId = 10102;
            if (pager != null) {
                if (pager.selected != null) {
                    focusId = pager.selected.getPriority();
                }
                pager.setSelected(pager.findChild(focusId));
            }

            // On a change, all three sub-panels are hidden first and exactly one is made active
            // below.
            if (changed) {
                Component root = layout.layout;
                root.setChildVisible(layout.getElementByKey(10104), false);
                root.setChildVisible(layout.getElementByKey(10201), false);
                root.setChildVisible(layout.getElementByKey(10301), false);

                switch (focusId) {
                    case 10102: {
                        LayoutNode active;
                        if (country.isInvalid()) {
                            if ((active = layout.getElementByKey(10201)) == null) {
                                // Sub-panel 102 is built on first need by copying its children
                                // into this screen; later calls find 10201 by key and don't copy
                                // again.
                                layout.copyChildrenFrom(UiScreen.createPanel(102));
                                active = layout.getElementByKey(10201);
                            }
                        } else {
                            active = layout.getElementByKey(10104);
                        }

                        root.setActiveChild(active);
                        break;
                    }

                    case 10103: {
                        LayoutNode upgrade = layout.getElementByKey(10301);
                        if (upgrade == null) {
                            // Same lazy build for sub-panel 103, keyed by 10301.
                            layout.copyChildrenFrom(UiScreen.createPanel(103));
                            upgrade = layout.getElementByKey(10301);
                        }

                        Component grid = layout.getPanelAt(10303);
                        if (grid == null) {
                            return;
                        }

                        // The page size follows the grid's row count, so paging matches the rows
                        // on screen.
                        browseState.setPageSize(grid.getCount());
                        root.setActiveChild(upgrade);
                        break;
                    }

                    default:
                        break;
                }

                root.refresh();
            }

            // Content is refilled on every call, whether or not the sub-panel was switched above.
            switch (focusId) {
                case 10102: {
                    Pager detailState;
                    Country current;
                    Unit hero;
                    if (layout != null && (detailState = layout.getStateData()) != null
                            && (current = detailState.getReader()) != null && (hero = GameController.player) != null) {
                        // For this kind of country, the fields of sub-panel 102 are filled instead
                        // of the detail fields.
                        if (current.isInvalid()) {
                            Button flagButton = (Button) layout.getElementByKey(10204);
                            if (flagButton != null) {
                                flagButton.setLabel(current.title);
                            }

                            TextBox countryLabel = (TextBox) layout.getElementByKey(10202);
                            if (countryLabel != null) {
                                countryLabel.setText(current.countryName != null ? current.countryName : "\u8bf7\u8f93\u5165\u56fd\u5bb6\u540d");
                                return;
                            }
                            break;
                        }

                        LayoutNode warLabel = (TextBox) layout.getElementByKey(10116);
                        if (warLabel != null) {
                            warLabel.setFlag8(current.getWarState() == 2);
                        }

                        TextBox nameLabel = (TextBox) layout.getElementByKey(10105);
                        if (nameLabel != null) {
                            // The level is shown 1-based: level 4 is shown as 5.
                            nameLabel.setText(current.countryName + "(" + (current.level + 1) + "\u7ea7)");
                        }

                        TextBox heroLabel = (TextBox) layout.getElementByKey(10106);
                        if (heroLabel != null) {
                            heroLabel.setText(hero.getDisplayName());
                        }

                        TextBox prestigeValue = (TextBox) layout.getElementByKey(10108);
                        if (prestigeValue != null) {
                            prestigeValue.setText("" + hero.prestige);
                        }

                        TextBox cityCountValue = (TextBox) layout.getElementByKey(10109);
                        if (cityCountValue != null) {
                            cityCountValue.setText("" + current.cityCount);
                        }

                        TextBox taxRate = (TextBox) layout.getElementByKey(10107);
                        if (taxRate != null) {
                            taxRate.setText(current.taxRate + "%");
                        }

                        Button announcementButton = (Button) layout.getElementByKey(10115);
                        if (announcementButton != null) {
                            announcementButton.setLabel(current.announcement);
                        }
                    }
                    break;
                }

                case 10103:
                    // Case 10103 only fills the recipient rows.
                    updateRecipientRows(layout);
                    return;

                default:
                    return;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Row i shows the i-th related country. Rows past the end of the list get null data, hidden
     * labels and empty text, so entries from an earlier fill don't remain.
     */
    private static void updateRecipientRows(UiScreen layout) {
        if (layout == null) {
            return;
        }

        Pager browseState = layout.getStateData();
        if (browseState == null) {
            return;
        }

        Country country = browseState.getReader();
        if (country == null) {
            return;
        }

        SelectableGrid grid = (SelectableGrid) layout.getElementByKey(10303);
        if (grid == null) {
            return;
        }

        // Takes the first visible row when nothing is selected.
        if (grid.selected == null) {
            grid.selectVisible(0);
        }

        Vector countries = country.relatedCountries;
        if (countries == null) {
            return;
        }

        TextBox ownerName = (TextBox) layout.getElementByKey(10302);
        if (ownerName != null) {
            ownerName.setText(GameDescriptions.getBuildingName((int) country.parentId));
        }

        for (int i = 0; i < grid.getCount(); i++) {
            Component item = (Component) grid.getItemAt(i);
            if (item == null) {
                continue;
            }

            Country current = null;
            if (!Utils.isEmptySlot(i, countries)) {
                current = (Country) countries.elementAt(i);
            }

            item.setData(current);
            boolean hasEntry = current != null;
            LayoutNode rankLabel = (TextBox) item.findChild(10307);
            if (rankLabel != null) {
                rankLabel.setFlag8(hasEntry);
            }

            LayoutNode partyLabel = (TextBox) item.findChild(10308);
            if (partyLabel != null) {
                partyLabel.setFlag8(hasEntry);
            }

            TextBox nameLabel = (TextBox) item.findChild(10305);
            if (nameLabel != null) {
                nameLabel.setText(hasEntry ? current.countryName : "");
            }

            TextBox levelLabel = (TextBox) item.findChild(10306);
            if (levelLabel != null) {
                // The rank is computed relative to the parent id of the country being browsed.
                levelLabel.setText(hasEntry ? (current.getRankLevel(country.parentId) + "\u7ea7") : "");
            }
        }
    }

    /**
     * Returns null, without pushing, only when grid 6501 is absent. Other exceptions are
     * swallowed, and the panel is still centered and pushed.
     */
    public static UiScreen buildListPanel() {
        UiScreen panel = UiScreen.createPanel(65);
        try {
            SelectableGrid view = (SelectableGrid) panel.getElementByKey(6501);
            if (view == null) {
                return null;
            }

            view.setDirty(true);

            for (int i = 0; i < view.getCount(); i++) {
                ProgressIconItem item = (ProgressIconItem) view.getItemAt(i);
                if (item != null) {
                    // Each icon gets its own row index.
                    item.setIconIndex(i);
                }
            }

            if (view.selected == null) {
                view.selectVisible(0);
            }
        } catch (Exception ex) {

        }

        panel.centerRoot();
        pushPanel(panel);
        return panel;
    }

    public static void openHelpScreen() {
        // This only raises bit 2 (value 4) of the pending flags; no screen is built here.
        MainCanvas.setPendingFlag(1 << 2, true);
    }

    public static void updateToolbarState(UiScreen screen, byte mode) {
        if (screen == null) {
            return;
        }

        Unit hero = GameController.player;
        if (hero == null) {
            return;
        }

        Unit pet = (Pet) hero.getFollower();

        try {
            GaugeBar barMp = (GaugeBar) screen.getElementByKey(20006);
            if (barMp != null) {
                barMp.setRange(hero.mp, hero.hp);
            }

            // Mode 0 also refreshes the icon, the level and the second gauge; other modes update
            // only gauge 20006.
            if (mode == 0) {
                ItemIcon icon = (ItemIcon) screen.getElementByKey(20005);
                if (icon != null) {
                    icon.setFigure(MapNode.activeLayer);
                }

                TextLabel levelLabel = (TextLabel) screen.getElementByKey(20004);
                if (levelLabel != null) {
                    levelLabel.setText(String.valueOf(hero.getAttribute(106)));
                }

                GaugeBar barHp = (GaugeBar) screen.getElementByKey(20007);
                if (barHp != null) {
                    barHp.setRange(hero.getAttribute(1), hero.getAttribute(0));
                }
            }

            LayoutNode subBar = screen.getElementByKey(20011);
            if (subBar == null) {
                return;
            }

            // The follower bar is shown first and hidden again when there is no follower, so it is
            // visible only when its gauges are filled.
            subBar.setFlag8(true);
            if (pet == null) {
                subBar.setFlag8(false);
                return;
            }

            GaugeBar subMp = (GaugeBar) screen.getElementByKey(20009);
            if (subMp != null) {
                subMp.setRange(pet.mp, pet.hp);
            }

            if (mode == 0) {
                TextLabel subLevel = (TextLabel) screen.getElementByKey(20008);
                if (subLevel != null) {
                    subLevel.setText(String.valueOf(pet.getAttribute(106)));
                }

                GaugeBar subHp = (GaugeBar) screen.getElementByKey(20010);
                if (subHp != null) {
                    subHp.setRange(pet.getAttribute(1), pet.getAttribute(0));
                }
            }

        } catch (Exception ignored) {

        }
    }

    public static void openSettings() {
        // This only raises bit 1 (value 2) of the pending flags.
        MainCanvas.setPendingFlag(1 << 1, true);
    }

    public static void updateRadioOptions(UiScreen panel) {
        if (panel == null) {
            return;
        }

        try {
            Unit hero = GameController.player;
            if (hero == null) {
                return;
            }

            boolean hasTeam = hero.isOnline();
            boolean isAncestor = hero.hasBit(8192);
            boolean isLeader = hero.hasBit(262144);
            boolean isReady = hero.isReady();

            LayoutNode label = null;
            label = panel.getElementByKey(21037);
            if (label != null) {
                label.setFlag8(hasTeam);
            }

            label = panel.getElementByKey(21036);
            if (label != null) {
                label.setFlag8(isAncestor);
            }

            label = panel.getElementByKey(21052);
            if (label != null) {
                label.setFlag8(isLeader);
            }

            // 21038 and 21039 take opposite values, so exactly one of them is visible.
            label = panel.getElementByKey(21038);
            if (label != null) {
                label.setFlag8(isReady);
            }

            label = panel.getElementByKey(21039);
            if (label != null) {
                label.setFlag8(!isReady);
            }

        } catch (Exception ignored) {

        }
    }

    public static void refreshTaskList() {
        UiScreen window = AutoRoute.ui;
        if (window == null) {
            return;
        }

        Pager state = window.getStateData();
        if (state == null) {
            return;
        }

        Unit player = GameController.player;
        if (player == null) {
            return;
        }

        // The list stays null when the player has no array and is empty when every entry is null;
        // hasContent is false in both cases.
        Task[] taskList = player.units;
        Vector candidates = null;
        if (taskList != null) {
            candidates = new Vector();
            Task task = null;
            for (int i = 0; i < taskList.length; i++) {
                task = taskList[i];
                if (task != null) {
                    candidates.addElement(task);
                }
            }
        }

        boolean isNotification = state.mode == 1502;
        boolean hasContent = candidates != null && candidates.size() > 0;

        // Button 1502 is enabled only outside mode 1502 and the rest only inside it; 1505 and 1506
        // exclude each other depending on whether there are tasks.
        UiRefresher.setButtonEnabled(window, 1502, !isNotification);
        UiRefresher.setButtonEnabled(window, 1503, isNotification);
        UiRefresher.setButtonEnabled(window, 1505, isNotification && !hasContent);
        UiRefresher.setButtonEnabled(window, 1506, isNotification && hasContent);
        UiRefresher.setButtonEnabled(window, 1508, isNotification);
        UiRefresher.setButtonEnabled(window, 1504, isNotification);

        if (!isNotification) {
            return;
        }

        Task entry;
        if (!hasContent) {
            Button button = (Button) window.getElementByKey(1505);
            if (button != null) {
                button.setLabel("\u70b9\u51fb\u63a5\u83b7/cff00d2\u65b0\u4efb\u52a1/p");
            }
            return;
        }

        TextBox profile = (TextBox) window.getElementByKey(1507);
        if (profile == null) {
            return;
        }

        Component panel = window.getPanelAt(1506);
        if (panel == null) {
            return;
        }

        // The list is cleared before it is rebuilt so rows don't pile up across refreshes.
        panel.clear();
        panel.setLayoutId(105);

        for (int i = 0; i < candidates.size(); i++) {
            entry = (Task) candidates.elementAt(i);
            if (entry != null) {
                // Each row is a copy of template 1507; the template itself is not added.
                TextBox item = (TextBox) profile.copy();
                // The minimum level is shown 1-based, the same way as the country level.
                String text = entry.name + "(" + (entry.minLevel + 1) + "\u7ea7)";

                // Tasks whose goals the player already meets are tinted with 0xFF00.
                if (entry.meetsGoals(GameController.player)) {
                    text = ColorText.colorize(text, 0xFF00);
                }

                item.setRichText(text);
                item.setData(entry);
                panel.setActiveChild(item);
            }
        }

        panel.refresh();
    }

    public static void openMailEditor(UiScreen previous, Equipment mail, Unit recipient, UiScreen form, Equipment itemA, int itemB, String statusText) {
        if (form == null) {
            // Without a given form, a default dialog of kind 54 is built on top of the previous
            // screen.
            form = createMailDialog(null, null, null, Action.create(), (byte) 54, previous);
        }

        Pager state = Pager.create(form);
        state.setStatusBar(itemA);
        state.setResources(recipient);
        state.mode = itemB;

        Vector options = new Vector();
        options.addElement(GameText.getText(4));
        options.addElement(GameText.getText(152));
        // Two options are always offered; the third is added only when itemB isn't 2.
        if (itemB != 2) {
            options.addElement(GameText.getText(153));
        }

        showMailDialog(form, statusText, Utils.joinStrings(options), mail, false);
    }

    /**
     * Returns false when there is no state, no city, or an exception; returns true otherwise,
     * including when grid 13001 is absent.
     */
    public static boolean saveColumnWidths(UiScreen panel, boolean skipGaps) {
        if (panel == null) {
            return false;
        }

        try {
            Pager urgentState = panel.getStateData();
            if (urgentState == null) {
                return false;
            }

            SiegeWar city = urgentState.getConverter();
            if (city == null) {
                return false;
            }

            SelectableGrid grid = panel.getPanelAt(13001);

            if (skipGaps) {
                if (grid != null) {
                    if (grid.selected == null) {
                        grid.selectVisible(0);
                    }
                    grid.setDirty(true);
                }

                for (int i = 0; grid != null && i < grid.getCount(); i++) {
                    LayoutNode node = grid.getItemAt(i);
                    if (node == null) {
                        continue;
                    }

                    // Priorities 1 to 12 map to rows 0 to 11 of buildingRects; any other priority
                    // is skipped.
                    int priority = node.getPriority() - 1;
                    if (priority < 0 || priority >= 12) {
                        continue;
                    }

                    // Each entry holds the total X, total Y, position X and position Y, in that
                    // order.
                    city.buildingRects[priority][0] = node.getTotalX();
                    city.buildingRects[priority][1] = node.getTotalY();
                    city.buildingRects[priority][2] = node.getPosX();
                    city.buildingRects[priority][3] = node.getPosY();
                }

                LayoutNode attackerLabel = (TextBox) panel.getElementByKey(13005);
                if (attackerLabel != null) {
                    // Only the attacker label is offset, by 2 pixels on each axis.
                    city.infoPositions[0][0] = attackerLabel.getTotalX() + 2;
                    city.infoPositions[0][1] = attackerLabel.getTotalY() + 2;
                }

                LayoutNode defenderLabel = (TextBox) panel.getElementByKey(13006);
                if (defenderLabel != null) {
                    city.infoPositions[1][0] = defenderLabel.getTotalX();
                    city.infoPositions[1][1] = defenderLabel.getTotalY();
                }

                LayoutNode resultLabel = (TextBox) panel.getElementByKey(13007);
                if (resultLabel != null) {
                    city.infoPositions[2][0] = resultLabel.getTotalX();
                    city.infoPositions[2][1] = resultLabel.getTotalY();
                }
            }

            // Without the grid only the positions above could be stored, and that still counts as
            // success.
            if (grid == null) {
                return true;
            }

            if (city.buildings != null) {
                for (int i = 0; i < grid.getCount(); i++) {
                    ProgressIconItem cell = (ProgressIconItem) grid.getItemAt(i);
                    if (cell == null) {
                        continue;
                    }

                    int priority = cell.getPriority() - 1;
                    BitmapFont2 bitmapFont = city.spriteSet;

                    int state;
                    // Icon state order: a missing or destroyed building gives 4 before any other
                    // test, even at priority 0. Then priority 0 gives 0, priority 6 gives 11, and
                    // an unavailable building gives 5.
                    BuildingInfo building = city.findBuilding(priority);
                    if (building == null || building.isDestroyed()) {
                        state = 4;
                    } else if (priority == 0) {
                        state = 0;
                    } else if (priority == 6) {
                        state = 11;
                    } else if (!city.isBuildingAvailable(priority)) {
                        state = 5;
                    } else {
                        boolean defender = city.hasFlag(2);
                        boolean attacker = SiegeWar.isAttackerSide(priority);
                        // This is true when defender and attacker differ, i.e. the building
                        // belongs to the other side; that gives 3.
                        if ((!defender && attacker) || (defender && !attacker)) {
                            state = 3;
                        } else {
                            // On the player's own side, priority 3 gives 2 and priority 7 gives 1;
                            // priorities not listed fall back to 4.
                            switch (priority) {
                                case 1:
                                case 2:
                                case 7:
                                case 8:
                                    state = 1;
                                    break;

                                case 3:
                                case 4:
                                case 5:
                                case 9:
                                case 10:
                                case 11:
                                    state = 2;
                                    break;

                                default:
                                    state = 4;
                                    break;
                            }
                        }
                    }

                    cell.setIcon(bitmapFont, state, 0, 3);
                }
            }
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    public static void createGridPanel(SiegeWar city, byte layer, int mode, int index) {
        if (city == null) {
            return;
        }

        UiScreen overlay = UiScreen.createPanel(131);

        overlay.baseItem = Action.create();
        overlay.centerRoot();
        overlay.kind = layer;
        Pager state = Pager.create(overlay);
        // The mode starts at -1 and the type holds the caller's mode.
        state.mode = -1;
        state.type = mode;
        state.setConverter(city);
        Component list = overlay.getPanelAt(13104);
        if (list != null) {
            state.setPageSize(list.getCount());
        }

        SelectableGrid tabs = overlay.getPanelAt(13110);
        // Without the tab grid the panel is neither filled nor pushed.
        if (tabs == null) {
            return;
        }

        LayoutNode tabNode = tabs.findChild(index);
        if (tabNode != null) {
            tabs.setSelected(tabNode);
        } else {
            // Falls back to the first visible tab when index names no child.
            tabs.selectVisible(0);
        }

        updateRecruitPanel(overlay, true);
        pushPanel(overlay);
    }

}
