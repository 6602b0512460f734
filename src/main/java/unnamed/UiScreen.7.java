package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class UiScreen {

    // =============================
    // Panel lifecycle & manager
    // =============================

    private static Vector openWindows;

    private static int[][] layoutTable;

    private static String[] labels;

    private static Vector pending;

    private static final Hashtable templates;

    private static short serial;

    public static byte lastKind;

    public static byte lastMode;

    // =============================
    // Root binding
    // =============================

    private int windowId;

    /** 子类型 */
    private byte kind = -1;

    protected int state = 0;

    /** 面板根容器 */
    private Component layout;

    /** 面板扩展数据容器 */
    private Hashtable attributes;

    /** 父级界面 */
    private UiScreen parent;

    private LayoutNode activeControl;

    private Listener background;

    /** 面板私有数据 */
    private Object userData;

    private int step;

    private Component contentPanel;

    private int originX;

    private int originY;

    // =============================
    // Panel assembly & navigation
    // =============================

    /**
     * 打开守卫商店/对话入口
     *
     * @param decor 建筑数据
     * @param kind 行为类型
     * @param parent 来源界面
     */
    public static void openGuardPanel(Decor decor, byte kind, UiScreen parent) {
        // A null decor returns before any panel is created.
        if (decor == null) {
            return;
        }
        // Every return below this point leaves the panel built but never pushed, so nothing is
        // shown.
        final UiScreen screen = UiScreen.createPanel(61);
        Pager.create(screen);
        screen.layout.setDecor(decor);
        screen.background = new StatPanel(decor);
        screen.kind = kind;
        screen.parent = parent;
        StatPanel.refreshDecorPanel(screen, decor, 6106, true);
        StatPanel.bindDecor(screen, decor);
        screen.centerRoot();
        UiScreen.pushScreen(screen);
    }

    /**
     * 护卫列表/雇用式样
     *
     * @param kind 行为类型
     */
    public static void openGuardList(byte kind) {
        final UiScreen screen = UiScreen.createPanel(60);
        Pager pager = Pager.create(screen);
        screen.kind = kind;
        screen.background = Action.create();

        final TextBox titleText = (TextBox) screen.getElementByKey(6004);
        if (titleText == null) {
            return;
        }
        final LayoutNode tabs = screen.getPanelAt(6005);
        if (tabs == null) {
            return;
        }
        // Kinds 1 and 2 set pager flags 2 and 4 and clear the player's current target. Kind 0
        // hides the tab strip instead, so checkAssignment never reads a tab for it.
        if (kind == 2) {
            titleText.setText("\u5f92\u5f1f\u5217\u8868");
            titleText.setFlag8(false);
            pager.setFlag(true, 2);
            pager.setFlag(true, 4);
            MapNode.cancelTarget(GameController.player);
        } else if (kind == 1) {
            titleText.setText("\u4f8d\u536b\u5217\u8868");
            titleText.setFlag8(false);
            pager.setFlag(true, 2);
            pager.setFlag(true, 4);
            MapNode.cancelTarget(GameController.player);
        } else if (kind == 0) {
            titleText.setText("\u4f8d\u536b\u5546\u5e97");
            if (tabs != null) {
                tabs.setFlag8(false);
            }
        }
        final Component grid = screen.getPanelAt(6001);
        if (grid == null) {
            return;
        }
        // Page size equals the grid's row count, so one page fills the grid exactly.
        pager.setPageSize(grid.size());
        Vector list = null;
        if (kind == 1) {
            list = Decor.getItems();
            pager.pending = list;
        }
        if (kind == 2) {
            list = Pet.collectPets(GameController.player);
            pager.pending = Decor.getItems();
            // For kind 2 the panel opens only if there is at least one pet or one guard item.
            // Otherwise a message is shown and the panel is dropped.
            if ((list == null || list.size() <= 0)
                    && ((pager.pending == null) || (pager.pending.size() <= 0))) {
                final String msg = "\u4f60\u6682\u65f6\u6ca1\u6709\u4f8d\u536b\u548c\u5f92\u5f1f\uff01";
                String title = "\u5f92\u5f1f\u548c\u4f8d\u536b\u5217\u8868";
                UiScreen.showMessageDialog("\u5f92\u5f1f\u548c\u4f8d\u536b\u5217\u8868", msg, true);
                return;
            }
            // Exactly one pet and no guard items skips the list and opens that pet's squad panel
            // directly. If loadDetails fails, nothing opens at all.
            if ((list != null) && (list.size() == 1)
                    && ((pager.pending == null) || (pager.pending.size() <= 0))) {
                final Pet follower = (Pet) list.elementAt(0);
                if (Pet.loadDetails(follower)) {
                    UiScreen.openSquadPanel(follower, null);
                }
                return;
            }
        }
        if (!checkAssignment(screen, true)) {
            return;
        }
        screen.centerRoot();
        UiScreen.pushScreen(screen);
    }

    /**
     * 护卫列表数据刷新
     *
     * @param window  列表界面
     * @param rebuild 是否重建列表数据
     * @return 列表可用时为 true
     */
    public static boolean checkAssignment(UiScreen window, boolean rebuild) {
        // Returning false tells openGuardList not to push the panel. Any exception thrown after
        // this check is caught below, and the method then still returns true.
        if (window == null) {
            return false;
        }
        try {
            byte kind = window.kind;
            Pager pager = window.getStateData();
            if (pager == null) {
                return false;
            }
            SelectableGrid grid = window.getPanelAt(6001);
            if (grid == null) {
                return false;
            }
            if (grid.selected == null) {
                grid.selectVisible(0);
            }
            // The selected tab overrides the local kind only for lists opened with kind 1 or 2:
            // tab 6006 gives 2 and tab 6007 gives 1. The stored window.kind never changes, so the
            // next call starts again from the value set when the list was opened.
            SelectableGrid tabs = window.getPanelAt(6005);
            if ((tabs != null) && (kind != 0)) {
                if (tabs.selected == null) {
                    tabs.selectVisible(0);
                }
                int selectedId = tabs.selected.getPriority();
                if (selectedId == 6006) {
                    kind = 2;
                } else if (selectedId == 6007) {
                    kind = 1;
                }
            }
            // Rebuild swaps the grid's row template, reloads the item source and recomputes pages.
            // The call without rebuild only fills the rows of the current page.
            if (rebuild) {
                LayoutNode tree = null;
                if (kind == 2) {
                    tree = window.getElementByKey(6002);
                } else if ((kind == 1) || (kind == 0)) {
                    tree = window.getElementByKey(6003);
                }
                if (tree == null) {
                    return false;
                }
                grid.replaceChildren(tree);
                Vector items = null;
                // Kind 1 reuses the vector stored in pending when the list was opened. Kind 2
                // collects pets again on every rebuild. Kind 0 passes null items.
                if (kind == 1) {
                    items = pager.pending;
                } else if (kind == 2) {
                    items = Pet.collectPets(GameController.player);
                }
                pager.setItems(items);
                // Only kind 0 treats an empty first page as a failure. For the other kinds an
                // empty list still opens.
                if ((!pager.updatePage()) && (kind == 0)) {
                    UiScreen.showMessageDialog("温馨提示",
                            "\u4f8d\u536b\u5546\u5e97\u6682\u65f6\u6ca1\u6709\u53ef\u4ee5\u96c7\u4f63\u7684\u4f8d\u536b!", true);
                    return false;
                }
                return true;
            }
            // Each list kind maps to the source type that fillMemberPanel expects: 0 gives 6, 1
            // gives 4, 2 gives 5. Any other kind stays 0.
            int sourceType = 0;
            switch (kind) {
                case 0:
                    sourceType = 6;
                    break;
                case 1:
                    sourceType = 4;
                    break;
                case 2:
                    sourceType = 5;
                    break;
            }
            Vector sources = null;
            Vector pageItems = pager.getPageItems();
            // The loop runs over every grid row, not just the filled ones. Rows past the end of
            // the page, and entries flagged 64, are cleared with a null item.
            for (int i = 0; i < grid.size(); i++) {
                MapNode resource = null;
                if (!(Utils.isNullAt(i, pageItems))) {
                    resource = (Unit) pageItems.elementAt(i);
                }
                if ((resource != null) && (resource.checkFlag(64))) {
                    resource = null;
                }
                Component entry = (Component) grid.getItemAt(i);
                entry.setItem(resource);
                fillMemberPanel(entry, resource, sourceType);
            }
        } catch (Exception e) {
        }
        return true;
    }

    // =============================
    // Member / agent workflows
    // =============================

    /**
     * 开启开除/放逐子面板
     */
    public static void openDismissPanel() {
        final UiScreen screen = UiScreen.createPanel(34);
        Pager pager = Pager.create(screen);
        pager.mode = 0;
        Recruit store = new Recruit();
        pager.setStore(store);
        screen.background = Action.create();
        screen.centerRoot();
        final Component members = screen.getPanelAt(3401);
        if (members == null) {
            return;
        }
        pager.setPageSize(members.size());
        SelectableGrid tabGrid = screen.getPanelAt(3403);
        if (tabGrid == null) {
            return;
        }
        // The tab 3404 is selected before Action.applyTo runs, so the first refresh sees it.
        tabGrid.selectById(tabGrid.findChild(3404));
        Action.applyTo(screen, 3404);
        UiScreen.pushScreen(screen);
    }

    /**
     * 开除/放逐界面刷新
     *
     * @param window  界面
     * @param rebuild 是否重建
     */
    public static void refreshDismissRows(UiScreen window, boolean rebuild) {

        if (window == null) {
            return;
        }
        try {
            Pager pager = window.getStateData();
            if (pager == null) {
                return;
            }
            SelectableGrid tabs = window.getPanelAt(3403);
            if (tabs == null) {
                return;
            }
            Component members = window.getPanelAt(3401);
            if (members == null) {
                return;
            }
            final int selectedId = tabs.selected.getPriority();
            final Vector pageItems = pager.getPageItems();
            for (int i = 0; i < members.size(); i++) {
                MapNode node = null;
                if (!(Utils.isNullAt(i, pageItems))) {
                    node = (Recruit) pageItems.elementAt(i);
                }
                if ((node != null) && (node.checkFlag(64))) {
                    node = null;
                }
                Component row = (Component) members.getItemAt(i);
                row.setItem(node);
                // Tab 3404 fills rows with source type 7. Any other selected tab uses 8.
                fillMemberPanel(row, node, selectedId == 3404 ? 7 : 8);
            }
        } catch (Exception e) {
        }
    }

    // =============================
    // Inventory, shop, and item tools
    // =============================

    /**
     * 打开物品列表界面
     *
     * @param suppliers 物品列表
     * @param connector 关联单位
     * @param kind 行为类型
     */
    public static void openGuardDetail(Vector suppliers, MapNode connector, byte kind) {
        UiScreen screen = UiScreen.createPanel(35);
        screen.background = Action.create();
        screen.kind = kind;
        Pager pager = new Pager(screen);
        pager.pending = suppliers;
        pager.setLoader(connector);
        pager.setFlag(true, 2);
        pager.setFlag(true, 4);
        final Component grid = (SelectableGrid) screen.getElementByKey(3507);
        if (grid == null) {
            return;
        }
        pager.setPageSize(grid.size());
        final Component tabs = screen.getPanelAt(3508);
        if (tabs == null) {
            return;
        }
        final String[] titles = GameText.labelPairs[kind];
        for (int i = 0; i < tabs.size(); i++) {
            final TextBox tab = (TextBox) tabs.getItemAt(i);
            if (tab == null) {
                continue;
            }
            // Tabs with no title for this kind are hidden rather than left blank.
            if (!(Utils.isEmptyAt(i, titles))) {
                tab.setText(titles[i]);
            } else {
                tab.setFlag8(false);
            }
        }
        // The tooltip width is two thirds of the screen width, rounded down in the division first.
        // A width of 240 gives 80 shifted left once, which is 160.
        screen.layout.setTooltip(new Tooltip((MainCanvas.screenWidth / 3) << 1, 2, true));
        UiScreen.refreshSuppliers(screen, true);
        screen.centerRoot();
        UiScreen.pushScreen(screen);
        // The guide advances from step 16 to 22 only after the panel is pushed, and only when the
        // player can act.
        if (GameController.canAct() && GameController.guideStep == 16) {
            GameController.guideStep = 0;
            GameController.showGuideStep(22, null, false);
        }
    }

    /**
     * 刷新分页标签与物品列表
     *
     * @param window  界面
     * @param rebuild 是否重建列表数据
     */
    public static void refreshSuppliers(UiScreen window, boolean rebuild) {
        if (window == null) {
            return;
        }
        try {
            Pager pager = window.getStateData();
            if (pager == null) {
                return;
            }
            SelectableGrid tabs = window.getPanelAt(3508);
            if (tabs == null) {
                return;
            }
            if (tabs.selected == null) {
                tabs.selectVisible(0);
            }
            LayoutNode activeTab = tabs.selected;
            if (activeTab == null) {
                return;
            }
            Object tag = activeTab.getUserData();
            if ((tag == null) || (!(tag instanceof String))) {
                return;
            }
            String label = (String) tag;
            // With rebuild, only the pager's items are replaced. The rows are filled by a later
            // call without rebuild.
            if (rebuild) {
                // The tab for text 101 leaves the current items unchanged.
                if (label.equals(GameText.getText(101))) {
                    return;
                }
                Vector items = null;
                // A tab label that matches neither text 62 nor 99 results in null items.
                if (label.equals(GameText.getText(62))) {
                    items = pager.pending;
                } else if (label.equals(GameText.getText(99))) {
                    Unit owner = GameController.player;
                    if (owner == null) {
                        items = null;
                    } else {
                        Inventory skills = owner.skills;
                        if (skills == null) {
                            items = null;
                        } else {
                            Vector skillList = new Vector();
                            // Slots from 30 up to and including lastSlot are collected, and empty
                            // slots are skipped.
                            for (int i = 30; i <= skills.lastSlot; i++) {
                                Equipment buff = skills.get(i);
                                if (buff != null) {
                                    skillList.addElement(buff);
                                }
                            }
                            items = skillList;
                        }
                    }
                }
                pager.setItems(items);
                pager.updatePage();
                return;
            }
            SelectableGrid grid = (SelectableGrid) window.getElementByKey(3507);
            if (grid == null) {
                return;
            }
            if (grid.selected == null) {
                grid.selectVisible(0);
            }
            final Vector pageItems = pager.getPageItems();
            for (int i = 0; i < grid.size(); i++) {
                Equipment usable = null;
                if (!(Utils.isNullAt(i, pageItems))) {
                    usable = (Equipment) pageItems.elementAt(i);
                    // Items flagged 512 are shown as empty rows.
                    if (usable.hasFlag(512)) {
                        usable = null;
                    }
                }
                Entry row = (Entry) grid.getItemAt(i);
                row.setItem(usable);
                TextBox name = (TextBox) row.findChild(3512);
                if (name != null) {
                    name.setText(usable != null ? usable.itemName : "");
                }
                ProgressIconItem icon = (ProgressIconItem) row.findChild(3513);
                if (icon != null) {
                    icon.setMarked(16384, (usable != null) && Utils.hasBit(64, usable.flags));
                    icon.setIndex(usable != null ? (int) usable.quality : -1,
                            usable != null ? (int) usable.rarity : -1);
                    // The stack count badge appears only for grade above 1. Otherwise 0 is passed.
                    icon.setCount((usable != null) && (usable.grade > 1) ? (int) usable.grade : 0);
                }
                ProgressIconItem slotIcon = (ProgressIconItem) row.findChild(3518);
                if (slotIcon != null) {
                    // The slot icon and the power text appear only when power is above 0.
                    slotIcon.setIconIndex((usable != null) && (usable.getPower() > 0)
                            ? usable.getSlotType() : -1);
                }
                TextBox notes = (AnimatedSprite) row.findChild(3511);
                if (notes != null) {
                    notes.setText((usable != null) && (usable.getPower() > 0)
                            ? usable.getPower() + "" : "");
                }
            }
            final Equipment active = (Equipment) grid.selected.getUserData();
            updateRowWidgets(window, label, active);
            UiRefresher.refreshShortcutButtons(window);
        } catch (Exception e) {
        }
    }

    /**
     * 刷新右侧详情物品
     *
     * @param window    界面
     * @param activeTab 当前标签
     * @param current   当前物品
     */
    public static void updateRowWidgets(UiScreen window, String activeTab, Equipment current) {
        if ((current != null) && (current instanceof ShopItem)) {
            current = (ShopItem) current;
        }
        final boolean equipped = (current != null) && current.isEquipable();
        FigureIcon figure = (FigureIcon) window.getElementByKey(3522);
        if (figure != null) {
            figure.setFlag8(equipped);
            figure.setFigure(equipped ? Unit.buildUpgrade(GameController.player, current) : null);
        }
        Entry meterFrame = (Entry) window.getElementByKey(3523);
        if (meterFrame != null) {
            // With a figure shown, the meter starts after the figure's base width plus padding.
            // Otherwise it starts at 3.
            meterFrame.setRange(((figure != null) && equipped) ? figure.getBaseWidth() + figure.getPadding() : 3,
                    meterFrame.getTotal());
        }
        TextBox name = (AnimatedSprite) window.getElementByKey(3501);
        if (name != null) {
            // The name shows the power, then " X grade" when grade is above 1. Power 5 with grade
            // 3 gives "5 X 3".
            name.setText(current != null
                    ? current.getPower() + (current.grade > 1 ? (" X " + current.grade)
                            : "") : "");
        }
        ProgressIconItem icon = (ProgressIconItem) window.getElementByKey(3502);
        if (icon != null) {
            icon.setIndex(current != null ? (int) current.quality : -1,
                    current != null ? (int) current.rarity : -1);
        }
        TextBox meta = (TextBox) window.getElementByKey(3504);
        if (meta != null) {
            meta.setText(current != null ? current.itemName : "");
        }
        ProgressIconItem extra = (ProgressIconItem) window.getElementByKey(3517);
        if (extra != null) {
            extra.setIconIndex(current != null ? current.getSlotType() : -1);
        }
        Component actions = window.getPanelAt(3519);
        TextBox take = (AnimatedSprite) window.getElementByKey(3503);
        TextBox take1 = (AnimatedSprite) window.getElementByKey(3505);
        TextBox take11 = (AnimatedSprite) window.getElementByKey(3506);
        // The action list is cleared and rebuilt on every call, and commit runs even when no item
        // is selected, leaving it empty. Which buttons appear depends on the tab label and on
        // whether useCount is above 1.
        if (actions != null) {
            actions.clear();
            if (current != null) {
                if (activeTab.equals(GameText.getText(62))) {
                    if (current.useCount > 1) {
                        actions.add(take);
                        take.setText(GameText.getText(59));
                        actions.add(take1);
                        take1.setText(GameText.getText(60));
                        actions.add(take11);
                        take11.setText(GameText.getText(61));
                    } else {
                        actions.add(take11);
                        take11.setText(GameText.getText(62));
                    }
                } else if (activeTab.equals(GameText.getText(99))) {
                    if (current.useCount > 1) {
                        actions.add(take1);
                        take1.setText(GameText.getText(38));
                        actions.add(take11);
                        take11.setText(GameText.getText(36));
                    } else {
                        actions.add(take11);
                        take11.setText(GameText.getText(63));
                    }
                } else if (activeTab.equals(GameText.getText(100))) {
                    if (current.isEnchantScroll()) {
                        actions.add(take1);
                        take1.setText(GameText.getText(79));
                    }
                    actions.add(take11);
                    take11.setText(GameText.getText(62));
                }
            }
            actions.commit();
        }
        // This relies on the tooltip being child 0 of the root layout, as set in openGuardDetail.
        // Without it, the method stops after the buttons are filled.
        final Tooltip tip = (Tooltip) window.layout.getChild(0);
        if (tip == null) {
            return;
        }
        SelectableGrid list = window.getPanelAt(3507);
        if (list == null) {
            return;
        }
        Entry selectedRow = (Entry) list.getItemAt(list.selectedIndex);
        if (selectedRow == null) {
            return;
        }
        final ProgressIconItem iconview = (ProgressIconItem) selectedRow.findChild(3513);
        if (iconview == null) {
            return;
        }
        // The tooltip side flag is true only when the selected row is in the first half of the
        // grid. With 8 rows, index 3 gives true and index 4 gives false.
        boolean hasSelection = list.selectedIndex < (list.size() / 2);
        String info = current != null ? current.getInfoAt(GameController.player, tip.getWidth(8))
                : null;
        tip.attachTo(info, iconview, hasSelection, 2);
        tip.setText(Tooltip.estimateHeight(info));
    }

    /**
     * 打开单位详情界面
     *
     * @param unit    单位
     * @param tabId   保留显示的标签 id
     * @param context 界面上下文，非空时只显示 tabId 对应的标签
     * @return 界面对象
     */
    public static UiScreen openUnitPanel(Unit unit, int tabId, PanelContext context) {
        if (unit == null) {
            return null;
        }
        GameController.selectUnit(unit, (byte) 1);
        final UiScreen screen = UiScreen.createPanel(21);
        Pager pager = Pager.create(screen);
        pager.setResources(unit);
        pager.setContext(context);
        pager.pending = null;
        pager.mode = 1;
        pager.baseStat = GameController.player.baseStat;
        Component tabs;
        // With a context, every tab except tabId is hidden. Without one, all tabs stay visible.
        if (context != null && (tabs = screen.getPanelAt(2101)) != null) {
            for (int i = 0; i < tabs.size(); i++) {
                LayoutNode tab = tabs.getItemAt(i);
                if (tab != null && tab.getPriority() != tabId) {
                    tab.setFlag8(false);
                }
            }
        }
        screen.background = new StatPanel(unit);
        screen.centerRoot();
        // The selected slot is reset before the first refresh so no slot from an earlier panel
        // stays selected.
        GameController.selectedSlot = -1;
        StatPanel.refreshUnitPanel(screen, unit, tabId, true);
        UiScreen.pushScreen(screen);
        // Guide steps 7, 21 and 25 advance to 12, 27 and 30 only after the panel is pushed. Each
        // one first resets guideStep to 0.
        if (GameController.canAct()) {
            if (GameController.guideStep == 7) {
                GameController.guideStep = 0;
                GameController.showGuideStep(12, null, false);
            } else if (GameController.guideStep == 21) {
                GameController.guideStep = 0;
                GameController.showGuideStep(27, null, false);
            } else if (GameController.guideStep == 25) {
                GameController.guideStep = 0;
                GameController.showGuideStep(30, null, false);
            }
        }
        return screen;
    }

    /**
     * 打开随从界面
     *
     * @param follower 随从对象
     * @param parent   父级界面
     */
    public static void openSquadPanel(Pet follower, UiScreen parent) {
        // follower must not be null here. owner2 is read before openSquadDialog's null check. The
        // owner's id is passed as the only argument, with kind 0.
        UiScreen.openSquadDialog(follower, parent, new Object[]{new Integer(
                follower.owner2.getId())}, (byte) 0);
    }

    /**
     * 打开随从对话框
     *
     * @param follower 随从对象
     * @param parent 父级界面
     * @param args 额外参数
     * @param kind 行为类型
     */
    public static void openSquadDialog(Pet follower, UiScreen parent, Object[] args, byte kind) {
        if (follower == null) {
            return;
        }
        // The main follower's energy is refreshed before the panel reads its stats.
        if (follower == GameController.getMainFollower()) {
            Pet.refreshEnergy();
        }
        UiScreen screen = UiScreen.createPanel(63);
        screen.kind = kind;
        screen.parent = parent;
        screen.background = new StatPanel(follower);
        Pager pager = Pager.create(screen);
        pager.setConnector(follower);
        pager.setResources((Unit) follower);
        pager.results = args;
        StatPanel.bindPet(screen, follower);
        // Kind 4 opens on tab 6303. Every other kind opens on tab 6301.
        if (kind == 4) {
            StatPanel.refreshPetPanel(screen, follower, 6303, true);
        } else {
            StatPanel.refreshPetPanel(screen, follower, 6301, true);
        }
        screen.centerRoot();
        UiScreen.pushScreen(screen);
    }

    /**
     * 提示摆摊模块已移除
     */
    public static void showRemovedNotice() {
        UiScreen.showMessageDialog("\u6e29\u99a8\u63d0\u793a",
                "\u6446\u644a\u6a21\u5757\u5df2\u79fb\u9664", true);
    }

    /**
     * 获取当前模式对应的列表
     *
     * @param screen 界面
     * @return 列表，无对应模式时为 null
     */
    public static SelectableGrid getActiveList(UiScreen screen) {
        if (screen == null) {
            return null;
        }
        Pager pager = screen.getStateData();
        if (pager == null) {
            return null;
        }
        // Mode 0 uses grid 4201 and mode 1 uses grid 4301. Any other mode returns null.
        int mode = pager.mode;
        if (mode == 0) {
            SelectableGrid grid = screen.getPanelAt(4201);
            return grid;
        } else if (mode == 1) {
            SelectableGrid sidebar = screen.getPanelAt(4301);
            return sidebar;
        }
        return null;
    }

    /**
     * 刷新列表与摊位按钮状态
     *
     * @param screen  界面
     * @param rebuild 是否按模式重建布局
     */
    public static void refreshSquadSlots(UiScreen screen, boolean rebuild) {
        if (screen == null) {
            return;
        }
        try {
            Pager pager = screen.getStateData();
            if (pager == null) {
                return;
            }
            int mode = pager.mode;
            Vector pets = null;
            final Component root = screen.layout;
            if (root == null) {
                return;
            }
            // Both groups are detached and their labels hidden first. Then only the group for the
            // current mode is added back, so switching modes never shows both.
            if (rebuild) {
                SelectableGrid group = screen.getPanelAt(4201);
                if (group != null) {
                    root.setGroup(group, false);
                }
                Component gridSidebar = (Component) screen.getElementByKey(4303);
                if (gridSidebar != null) {
                    root.setGroup(gridSidebar, false);
                }
                TextBox page = (TextBox) screen.getElementByKey(4205);
                if (page != null) {
                    page.setFlag8(false);
                }
                TextBox newPos1 = (TextBox) screen.getElementByKey(4207);
                if (newPos1 != null) {
                    newPos1.setFlag8(false);
                }
                TextBox summons = (TextBox) screen.getElementByKey(4206);
                if (summons != null) {
                    summons.setFlag8(false);
                }
                if (mode == 0) {
                    root.add(group);
                    page.setFlag8(true);
                    summons.setFlag8(true);
                } else if (mode == 1) {
                    root.add(gridSidebar);
                    newPos1.setFlag8(true);
                }
                screen.centerRoot();
            }
            // The button text depends on whether the player has state 2.
            final TextBox takeOut = (TextBox) screen.getElementByKey(21016);
            if (takeOut != null) {
                Unit controller = GameController.player;
                takeOut.setText(controller.hasState(2) ? "\u6211\u7684\u644a\u4f4d"
                        : "\u6211\u8981\u6446\u644a");
            }
            final SelectableGrid list = getActiveList(screen);
            final Vector pageItems = pager.getPageItems();
            for (int i = 0; i < list.size(); i++) {
                final Component entry = (Component) list.getItemAt(i);
                if (entry == null) {
                    continue;
                }
                MapNode node = null;
                if (!(Utils.isNullAt(i, pageItems))) {
                    node = (MapNode) pageItems.elementAt(i);
                }
                entry.setItem(node);
                FigureIcon figure = (FigureIcon) entry.findChild(4203);
                if (figure != null) {
                    figure.setFigure(node != null ? node.getLayer() : null);
                }
                TextBox name = (TextBox) entry.findChild(4204);
                if (name != null) {
                    name.setText(node != null ? node.getName() : "");
                }
                TextBox marker2 = (TextBox) entry.findChild(25117);
                if (marker2 != null) {
                    // The marker shows only on rows that have a node.
                    marker2.setFlag8(node != null);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 检查是否可以摆摊并给出提示
     *
     * @param loader 单位
     */
    public static void checkRemoveAllowed(Unit loader) {

        // The checks run in order: null unit, missing inventory, then group membership. Every path
        // that passes them ends in the same notice, so this method never goes on to anything else.
        if (loader == null) {
            return;
        }
        if (loader.skills == null) {
            UiScreen.showWarning("\u80cc\u5305\u4e0d\u5b58\u5728\uff01");
            return;
        }
        if (loader.isInGroup()) {
            UiScreen.showMessageDialog("\u6e29\u99a8\u63d0\u793a",
                    "\u7ec4\u961f\u72b6\u6001\u4e0b\u65e0\u6cd5\u6446\u644a\uff01", true);
            return;
        }
        UiScreen.showMessageDialog("\u6e29\u99a8\u63d0\u793a", "\u6446\u644a\u6a21\u5757\u5df2\u79fb\u9664", true);
    }

    public static void refreshEquipPanel(UiScreen screen, boolean rebuild) {
        if (screen == null) {
            return;
        }
        try {
            final Pager pager = screen.getStateData();
            if (pager == null) {
                return;
            }
            Unit store = pager.getResources();
            if (store == null) {
                return;
            }
            Unit payload = store;
            boolean hasFollower = store.hasState(2);
            final Inventory skills = store.skills;
            if (skills == null) {
                return;
            }
            TextBox slot1 = (TextBox) screen.getElementByKey(21017);
            TextBox slot2 = (TextBox) screen.getElementByKey(21018);
            TextBox slot3 = (TextBox) screen.getElementByKey(21019);
            // All three slot labels are hidden first. State 2 then shows labels 2 and 3, and any
            // other state shows label 1.
            slot1.setFlag8(false);
            slot2.setFlag8(false);
            slot3.setFlag8(false);
            if (hasFollower) {
                slot2.setFlag8(true);
                slot3.setFlag8(true);
            } else {
                slot1.setFlag8(true);
            }
            // Slot icons come from GameController.stallItems, not from the pager's items. Slots
            // past the end of that list get a null item.
            Vector pageItems = GameController.stallItems;
            Component slots;
            if (screen != null && (slots = screen.getPanelAt(4101)) != null) {
                for (int i = 0; i < slots.size(); i++) {
                    ProgressIconItem icon = (ProgressIconItem) slots.getItemAt(i);
                    if (icon != null) {
                        Equipment item = null;
                        if (!(Utils.isNullAt(i, pageItems))) {
                            item = (Equipment) pageItems.elementAt(i);
                        }
                        UiRefresher.refreshSlotIcon(item, icon, 0);
                    }
                }
            }
            UiRefresher.refreshPanels(screen, payload, 0);
            UiRefresher.refreshDefaultSlot(screen, 2643, 0);
            screen.centerRoot();
        } catch (Exception e) {
        }
    }

}
