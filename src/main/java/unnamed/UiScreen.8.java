package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class UiScreen {
    public static byte modeA;
    public static byte modeB;

    protected int windowId = 0;
    private Vector children = new Vector();
    private Component layout;
    private Hashtable attributes;
    private int id;
    private int posX;
    private int posY;
    private int posZ;
    private UiScreen parent;
    private Listener background;
    private Object userData;
    private byte kind = -1;

    private static Vector openWindows;  // 当前打开的面板栈
    private static Vector pending;
    private static int[][] layoutTable;
    private static String[] labels;
    private static final Hashtable registry;  // 布局数据缓存
    private static LayoutNode activeWidget;

    private static short counter;

    /**
     * 打开背包面板
     *
     * @param lv        角色单位，为 null 时不打开
     * @param defaultId 未使用
     */
    public static void openBackpack(Unit lv, int defaultId) {
        // Opens panel 26 for lv; a null unit is ignored and a unit without skills shows a warning
        // instead.
        if (lv == null) {
            return;
        }
        if (lv.skills == null) {
            showWarning("\u80cc\u5305\u4e0d\u5b58\u5728\uff01");
            return;
        }
        GameController.cacheNeedItems(lv.getLevelItems());

        UiScreen panel = createPanel(26);

        UiRefresher.refreshSlotItem(panel, 2634, 2635);

        Pager state = Pager.create(panel);
        state.setResources(lv);
        state.setStatusBar(null);

        panel.background = Action.current();
        panel.centerRoot(); // 居中显示
        // Fills data after centering and before pushing, so the panel is complete when it first
        // appears.
        refreshPanel(panel, true);    // 立刻显示数据
        pushPanel(panel);
        // Each matched guide step is reset to 0 before the next one is shown, so it fires only
        // once: 1 goes to 3, 10 to 16, 28 to 36.
        if (GameController.canAct()) {
            if (GameController.guideStep == 1) {
                GameController.guideStep = 0;
                GameController.showGuideStep(3, null, false);
            } else if (GameController.guideStep == 10) {
                GameController.guideStep = 0;
                GameController.showGuideStep(16, null, false);
            } else if (GameController.guideStep == 28) {
                GameController.guideStep = 0;
                GameController.showGuideStep(36, null, false);
            }
        }
    }

    /**
     * 刷新背包面板显示
     *
     * @param panel          背包面板
     * @param useDefaultSlot true=刷新后选中默认格并重新居中
     */
    public static void refreshPanel(UiScreen panel, boolean useDefaultSlot) {
        if (panel == null) {
            return;
        }
        try {
            Pager state = panel.getStateData();
            if (state == null) {
                return;
            }
            Unit lv = state.getResources();
            if (lv == null) {
                return;
            }
            Inventory skills = lv.skills;
            if (skills == null) {
                return;
            }
            Component icon = panel.layout;
            if (icon == null) {
                return;
            }
            // With no grid or no selection slot 2635 is assumed; only that slot refreshes the slot
            // list.
            int slotId = 2635;
            SelectableGrid grid = panel.getPanelAt(2634);
            if (grid != null && grid.selected != null) {
                slotId = grid.selected.getPriority();
            }
            switch (slotId) {
                case 2635:
                    UiRefresher.refreshSlots(panel, lv);
                    break;
                default:
                    break;
            }
            UiRefresher.refreshPanels(panel, lv, 0);
            if (useDefaultSlot) {
                UiRefresher.refreshDefaultSlot(panel, 2643, 0);
                panel.centerRoot(); // 居中显示
            }
        } catch (Exception err) {
        }
    }

    /**
     * 显示物品的操作菜单
     *
     * @param parentPanel 父面板
     * @param item        物品
     * @param slotType    来源面板区域
     * @param slotIndex   来源格位
     */
    public static void openItemMenu(UiScreen parentPanel, Equipment item,
                                       int slotType, int slotIndex) {
        if (parentPanel == null || item == null) {
            return;
        }
        Pager state = parentPanel.getStateData();
        if (state == null) {
            return;
        }
        state.setStatusBar(item);

        // Enchant scrolls with bind type 1 open the main follower's info instead of an item menu.
        boolean isVipSkin = item.isEnchantScroll()
                && item.bindType == 1;
        if (isVipSkin) {
            Unit _t_main = GameController.getMainFollower();
            showFollowerInfo(_t_main, parentPanel);
            return;
        }

        UiScreen panel = createPanel(27);
        panel.parent = parentPanel;
        Pager menuState = Pager.create(panel);
        menuState.mode = 0;
        menuState.type = 0;
        buildItemMenu(panel, slotType, slotIndex);
        panel.background = Action.current();

        updateBuildingPanel(panel, false);
        pushPanel(panel);
        // Guide steps advance here as 2 to 4, 4 to 6, 11 to 17 and 29 to 37, each reset to 0
        // first.
        if (GameController.canAct()) {
            if (GameController.guideStep == 2) {
                GameController.guideStep = 0;
                GameController.showGuideStep(4, null, false);
            } else if (GameController.guideStep == 4) {
                GameController.guideStep = 0;
                GameController.showGuideStep(6, null, false);
            } else if (GameController.guideStep == 11) {
                GameController.guideStep = 0;
                GameController.showGuideStep(17, null, false);
            } else if (GameController.guideStep == 29) {
                GameController.guideStep = 0;
                GameController.showGuideStep(37, null, false);
            }
        }
    }

    /**
     * Fills the menu rows of panel 2702 from the item stored in the parent panel's Pager status
     * bar, so openItemMenu must set the status bar and panel.parent before calling this; any
     * missing link returns with the rows untouched.
     */
    public static final void buildItemMenu(UiScreen panel,
                                              int slotType, int slotIndex) {
        if (panel == null) {
            return;
        }
        UiScreen parent = panel.parent;
        if (parent == null) {
            return;
        }
        Pager state = parent.getStateData();
        if (state == null) {
            return;
        }
        Unit lv = state.getResources();
        if (lv == null) {
            return;
        }
        Equipment item = state.getStatusBar();
        if (item == null) {
            return;
        }

        // data and ids are parallel: entry i is the label and command id for row i, so both must
        // always be added together through addOption.
        Vector data = new Vector();
        Vector ids = new Vector();

        byte cat = item.getCategory();
        boolean sealedSlot = lv.hasFlag(2);
        boolean equipped = item.isCraftable();
        boolean isUseItem = !item.isUsable();
        // The sell/discard label and its command id switch together on lv.isReady(), giving 25016
        // or 25002.
        boolean useSellLabel = lv.isReady();
        String sellLabel = useSellLabel ? "\u5356\u51fa" : "\u4e22\u5f03";
        int sellId = useSellLabel ? 25016 : 25002;

        if (slotType == 2635 && isUseItem) {
            if (item.bindType == 15) {
                String vipLabel = useSellLabel ? "VIP\u7eed\u671f" : "\u6fc0\u6d3bVIP";
                Utils.addOption(data, vipLabel, ids, 25014);
                Utils.addOption(data, "VIP\u7279\u6743", ids, 25015);
            } else {
                switch (cat) {
                    case 4:
                        if (item.canUseWith(2) && !item.isEquipCategoryB()) {
                            Utils.addOption(data, "\u4f7f\u7528", ids, 25001);
                        }
                        Utils.addOption(data, sellLabel, ids, sellId);
                        break;
                    case 1: // 装备类
                    case 2:
                        String actLabel1 = equipped ? "\u89e3\u9664\u88c5\u5907" : "\u88c5\u5907";
                        Utils.addOption(data, actLabel1, ids, equipped ? 25004 : 25003);
                        boolean _r1 = !item.hasGemSlots(); // 镶嵌
                        // A null label paired with id -1 keeps the row position but makes that row
                        // hidden below.
                        Utils.addOption(data, _r1 ? null : "\u5b9d\u77f3\u9576\u5d4c", ids, _r1 ? -1 : 25022);
                        boolean _r2 = !item.isBound();
                        Utils.addOption(data, _r2 ? "\u88c5\u5907\u7ed1\u5b9a" : null, ids, _r2 ? 25034 : -1);
                        Equipment _t_item2 = Inventory.findByType(lv.skills, item.itemType);
                        boolean _r3 = _t_item2 != null && !equipped; // 装备比较
                        Utils.addOption(data, _r3 ? "\u88c5\u5907\u6bd4\u8f83" : null, ids, _r3 ? 25005 : -1);
                        boolean _r4 = item.hasFlag16();
                        Utils.addOption(data, _r4 ? "\u88c5\u5907\u9274\u5b9a" : null, ids, _r4 ? 25021 : -1);
                        boolean _r5 = !equipped; // 丢弃
                        Utils.addOption(data, _r5 ? sellLabel : null, ids, _r5 ? sellId : -1);
                        break;
                    case 3:
                        String actLabel2 = equipped ? "\u4f11\u606f" : "\u51fa\u6218";
                        Utils.addOption(data, actLabel2, ids, equipped ? 25004 : 25003);
                        boolean _r6 = !equipped;
                        Utils.addOption(data, _r6 ? "\u9010\u51fa\u5e08\u95e8" : null, ids, _r6 ? 25002 : -1);
                        break;

                    default: // 其他类型
                        Utils.addOption(data, sellLabel, ids, sellId);
                        break;
                }
            }
        } else if (slotType == 2690 && !sealedSlot) {
            if (slotIndex == 4102) {
                Utils.addOption(data, "\u4e0b\u67b6", ids, 25008);
                Utils.addOption(data, "\u8c03\u6574\u5355\u4ef7", ids, 25009);
            } else if (slotIndex == 2646 && !item.isUsable()) {
                Utils.addOption(data, "\u4e0a\u67b6", ids, 25007);
            }
        } else if (slotType == 2691) {
            // 仓库面板
            if (slotIndex == 0 && Inventory.isExtraIndex((int) item.bindType)) {
                Utils.addOption(data, "\u53d6\u51fa", ids, 25013);
            } else if (slotIndex == 0) {
                Utils.addOption(data, "\u653e\u5165\u4ed3\u5e93", ids, 25012);
            }
            if (slotIndex == 0) {
                Utils.addOption(data, sellLabel, ids, sellId);
            }

        } else if (slotType == 2692 && !item.isBound()) {
            // 装备交易界面
            if (slotIndex == 2646) {
                Utils.addOption(data, "\u6302\u552e", ids, 25017);
            } else if (slotIndex == 8303) {
                Utils.addOption(data, "\u53d6\u6d88\u6302\u552e", ids, 25018);
            }
        }
        // Rows are matched to options by index; rows whose label is null or beyond the option list
        // are hidden.
        Component container = panel.getPanelAt(2702);
        for (int i = 0; i < container.size(); i++) {
            TextBox row = (TextBox) container.getChild(i);
            String label = null;
            if (!Utils.isMissing(i, data)) {
                label = (String) data.elementAt(i);
            }
            if (label == null) {
                row.setVisible(false);
            } else {
                row.setText(label);
                // Reads ids at the same index as data, which holds only while both vectors stay in
                // step.
                row.setValue(((Integer) ids.elementAt(i)).intValue());
            }
        }
    }

    // =====================================================================
    // createDialog — 创建弹窗对话框面板
    // =====================================================================

    /**
     * 创建标准选择弹窗。
     */
    public static UiScreen createDialog(String title, String msg, String confirmText,
                                           Equipment[] items, Vector btnLabels, Vector btnColors, byte mode, Pager slot) {
        return createDialogWithOwner(title, msg, confirmText, items, btnLabels, btnColors, mode, slot, null);
    }

    /**
     * 创建带所属面板的选择弹窗。
     */
    public static UiScreen createDialogWithOwner(String title, String msg, String confirmText,
                                                 Equipment[] items, Vector btnLabels, Vector btnColors,
                                                 byte mode, Pager slot, UiScreen owner) {
        // Without buttons a blank message yields no dialog (null); otherwise one default button is
        // added, text 147 with value 7.
        if (btnLabels == null || btnLabels.size() <= 0) {
            if (Utils.isBlank(msg)) {
                return null;
            }
            if (btnLabels == null) {
                btnLabels = new Vector();
            }
            if (btnColors == null) {
                btnColors = new Vector();
            }
            // Button entries are Object[]: element 0 is the label, an optional element 1 an
            // Integer icon index.
            btnLabels.addElement(new Object[]{GameText.getText(147)});
            btnColors.addElement(new Object[]{new Integer(7)});
        }
        UiScreen panel = createPanel(32); // 通用选项弹窗
        panel.parent = owner;
        panel.kind = mode;
        panel.userData = slot;
        String displayMsg = Utils.isBlank(msg) ? "\u4f60\u597d\uff01" : msg;
        String displayConfirm = ColorText.format(confirmText);
        Button btnOk = (Button) panel.getElementByKey(3203);
        if (btnOk != null) {
            btnOk.setAnchor(104);
        }
        fillDialog(panel, title, displayMsg, displayConfirm, btnLabels, btnColors, items);
        // Width is two thirds of the screen, since / binds before <<: a 240-pixel screen gives 240
        // / 3 = 80, shifted left once to 160.
        panel.layout.add(new Tooltip(MainCanvas.screenWidth / 3 << 1, 2, true));
        panel.background = Action.current();
        panel.centerRoot();
        pushPanel(panel);
        // Mode 10 dialogs additionally wait 100 and show panel 1233 after being pushed.
        if (mode == 10) {
            MainCanvas.waitWithMessage(100);
            UiRenderer.showPanel(1233, false);
        }
        if (GameController.canAct() && GameController.guideStep == 15) {
            GameController.guideStep = 0;
            GameController.showGuideStep(21, null, false);
        }
        return panel;
    }

    /**
     * 填充弹窗的标题、头像、正文、物品列表与按钮。
     */
    private static final void fillDialog(UiScreen panel, String title,
                                           String msg, String confirmText, Vector btnLabels, Vector btnColorVec, Equipment[] items) {
        // Any exception, including a null element from a missing key, abandons the rest of the
        // fill silently and leaves the dialog partly filled.
        try {
            Component dialog = (Component) panel.getElementByKey(3211);
            if (dialog == null) {
                return;
            }
            SelectableGrid btnContainer = (SelectableGrid) panel.getElementByKey(3209);
            if (btnContainer == null) {
                return;
            }
            TextBox btnTemplate = (TextBox) panel.getElementByKey(3210);
            if (btnTemplate == null) {
                return;
            }
            TextBox titleText = (TextBox) panel.getElementByKey(3201);
            if (titleText != null) {
                titleText.setText(title);
            }
            FigureIcon figure = (FigureIcon) panel.getElementByKey(3212);
            if (figure != null) {
                figure.setVisible(false);
            }
            ProgressIconItem icon = (ProgressIconItem) panel.getElementByKey(3202);
            if (icon != null) {
                icon.setVisible(false);
                Quest showData = null;
                short level = 0;
                Pager slot;
                if ((slot = panel.getStateData()) != null && (showData = slot.getQuest()) != null) {
                    level = showData.level;
                }
                // The level sprite is tried first; only when it cannot be loaded does the figure
                // show a cloned quest sprite instead.
                if (icon.getIcon() == null) {
                    Sprite spr1;
                    if ((spr1 = UiRenderer.loadSprite(level)) != null) {
                        icon.setIcon(spr1, 0, 0, 40);
                        icon.setIconOffset(0);
                        icon.setVisible(true);
                    } else {
                        if (showData != null) {
                            GameSprite showIcon = showData.getIcon();
                            GameSprite cloned = GameSprite.cloneSprite(showIcon, true);
                            figure.setFigure(cloned);
                        }
                        figure.setVisible(true);
                    }
                }
            }
            Button confirmBtn = (Button) panel.getElementByKey(3203);
            if (confirmBtn != null) {
                confirmBtn.setLabel(msg);
            }
            Button cancelBtn = (Button) panel.getElementByKey(3205);
            if (cancelBtn != null) {
                // A blank confirm text detaches element 3204 from the dialog instead of leaving an
                // empty label.
                if (Utils.isBlank(confirmText)) {
                    dialog.attach((Component) panel.getElementByKey(3204), false);
                } else {
                    cancelBtn.setLabel(confirmText);
                }
            }
            if (items != null && items.length > 0) {
                SelectableGrid itemGrid = (SelectableGrid) panel.getElementByKey(3207); // inner grid
                for (int i = 0; i < itemGrid.size(); i++) {
                    TextBox t = (TextBox) itemGrid.getChild(i);
                    if (t == null) {
                        continue;
                    }
                    // Grid rows past the end of items are blanked; a null entry leaves its row as
                    // it was.
                    if (i >= items.length) {
                        t.setDisplayIndex(0);
                        t.setText("");
                        continue;
                    }
                    Equipment it = items[i];
                    if (it == null) {
                        continue;
                    }
                    t.setRichText(ColorText.format(it.getListLine()));
                    t.setItem(it);
                }
            } else {
                // With no items the list element 3206 is detached.
                dialog.attach((Component) panel.getElementByKey(3206), false);
            }
            // 从模板拷贝按钮项到容器
            for (int i = 0; i < btnLabels.size(); i++) {
                Object[] args;
                if ((args = (Object[]) btnLabels.elementAt(i)) == null) {
                    continue;
                }
                // Each button is a copy of the template, so the template itself never joins the
                // container.
                TextBox newItem = (TextBox) btnTemplate.copy();
                newItem.setText((String) args[0]);
                if (args.length > 1) {
                    byte cIdx = ((Integer) args[1]).byteValue();
                    newItem.setIconIndex(cIdx, 1024);
                }
                Object userData = null;
                // When btnColorVec is non-empty it must have at least as many entries as
                // btnLabels, or elementAt throws and the remaining buttons are skipped.
                if (btnColorVec != null && btnColorVec.size() > 0) {
                    userData = btnColorVec.elementAt(i);
                }
                newItem.setUserData(userData);
                btnContainer.addItem(newItem);
            }
            // 选中第一项
            btnContainer.selectVisible(0);
            if (btnContainer.size() == 0) {
                btnContainer.setVisible(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 按布局编号创建面板并加载其布局。
     */
    public static UiScreen createPanel(int paletteId) {
        UiScreen panel = new UiScreen(true);
        panel.windowId = paletteId;
        panel.layout = loadLayout(panel, paletteId);
        return panel;
    }

    /**
     * 读取 /ui/&lt;编号&gt;.ui 并解析出面板的布局树。
     *
     * @param panel   所属面板
     * @param levelId 布局编号
     * @return 布局根节点，失败时为 null
     */
    private static final Component loadLayout(UiScreen panel, int levelId) {
        try {
            int paletteId = levelId;
            // The cache is emptied entirely once it reaches 10 entries, so the 11th distinct
            // layout starts from a fresh cache.
            if (registry.size() >= 10) {
                registry.clear();
            }
            Integer cacheKey = new Integer(paletteId);
            byte[] rawData;
            // Only the raw bytes are cached; every call parses a fresh element list and tree, so
            // panels never share layout nodes.
            if ((rawData = (byte[]) registry.get(cacheKey)) == null) {
                byte[] raw = null;
                InputStream input;
                if ((input = Formatter.openResource("/ui/" + paletteId + ".ui")) != null) {
                    raw = Formatter.readAll(input);
                }
                if (raw != null) {
                    rawData = raw;
                }
                registry.put(cacheKey, rawData);
            }
            // 二进制反序列化
            ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
            DataInputStream dis = new DataInputStream(bais);
            // Elements and tree are read in this order from the same stream; swapping them would
            // misread both.
            panel.children = StreamLoader.readElements(panel, dis);
            Component treeRoot = (Component) StreamLoader.readTree(panel, dis);
            return treeRoot;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 页面居中，x y 赋值给根 layout 节点。
     */
    public final void centerRoot() {
        if (this.layout == null) {
            return;
        }
        // 先测量
        this.layout.measure();
        // 再排列
        this.layout.arrange();
        LayoutNode root = this.layout;
        // After arrange getPosX and getPosY are read as the panel's width and height.
        int panelW = root.getPosX();
        int panelH = root.getPosY();
        int marginX = 0;
        int marginY = 0;
        // A panel as large as or larger than the screen keeps margin 0 so its top-left stays
        // visible; for example screen 240, panel 200 gives (240 - 200) / 2 = 20.
        if (MainCanvas.screenWidth > panelW) {
            marginX = (MainCanvas.screenWidth - panelW) / 2;
        }
        if (MainCanvas.screenHeight > panelH) {
            marginY = (MainCanvas.screenHeight - panelH) / 2;
        }
        // setSize receives the computed margins as the root's position.
        root.setSize(marginX, marginY);
    }

    /**
     * 重新计算 UiRenderer.paused：任一打开的面板 getHeightOrDefault() 为 1 时置为 false。
     */
    private static void clearBlockingFlag() {
        // Starts from paused and clears it at the first open panel returning 1, so an empty stack
        // always leaves paused true.
        UiRenderer.paused = true;
        for (int i = 0; i < openWindows.size(); i++) {
            UiScreen panel;
            if ((panel = (UiScreen) openWindows.elementAt(i)) == null) {
                continue;
            }
            if (panel.getHeightOrDefault() == 1) {
                UiRenderer.paused = false;
                break;
            }
        }
    }

    /**
     * 将面板压入打开面板栈。
     *
     * @param panel 面板
     */
    public static void pushPanel(UiScreen panel) {
        if (panel == null) {
            return;
        }
        openWindows.addElement(panel);
        clearBlockingFlag();
    }

    /**
     * 从打开面板栈移除面板，栈空时清理缓存。
     *
     * @param panel 面板
     */
    private static void popPanel(UiScreen panel) {
        if (panel == null) {
            return;
        }
        openWindows.removeElement(panel);
        // Closing the last panel drops the image and font caches.
        if (openWindows.isEmpty()) {
            UiRenderer.clearImageCaches();
            BitmapFont.clearCache();
            UiRenderer.paused = true;
        }
        // Recomputes paused from the panels still open.
        clearBlockingFlag();
    }

    /**
     * 获取栈顶面板。
     *
     * @return 栈顶面板，栈为空时为 null
     */
    public static UiScreen peekPanel() {
        if (openWindows.isEmpty()) {
            return null;
        }
        return (UiScreen) openWindows.lastElement();
    }

    /**
     * 按面板编号查找打开的面板。
     *
     * @param panelId 面板编号
     * @return 找到的面板，没有时为 null
     */
    public static UiScreen findPanel(int panelId) {
        return findPanelByType(panelId, -1);
    }

    /**
     * 按面板编号和 kind 查找打开的面板。
     *
     * @param backpackPalette 面板编号
     * @param kind            面板 kind，-1 表示不限
     * @return 找到的面板，没有时为 null
     */
    public static UiScreen findPanelByType(int backpackPalette, int kind) {
        if (openWindows.isEmpty()) {
            return null;
        }
        // Scans from the bottom of the stack, so the earliest opened match is returned, not the
        // topmost.
        for (int i = 0; i < openWindows.size(); i++) {
            UiScreen panel;
            if ((panel = (UiScreen) openWindows.elementAt(i)) == null) {
                continue;
            }
            if (panel.windowId != backpackPalette) {
                continue;
            }
            // A kind of -1 matches any panel; panels keep kind -1 unless a dialog mode sets it.
            if (kind != -1 && kind != panel.kind) {
                continue;
            }
            return panel;
        }
        return null;
    }

    public static void dispatchToBackpack(int event, int payload) {
        UiScreen backpackPanel;
        // Both arguments are ignored; only the first open panel 45 receives handler 111.
        if ((backpackPanel = findPanelByType(45, -1)) != null) {
            backpackPanel.fireHandler(111);
        }
    }

    /**
     * 是否有打开的面板。
     */
    public static boolean hasOpenPanel() {
        if (peekPanel() != null) {
            return true;
        }
        return false;
    }

    /**
     * 关闭所有编号为 4 且 kind 为 2 的面板。
     */
    public static void closeSubPanels(int paletteId, int cmd) {
        if (openWindows.isEmpty()) {
            return;
        }
        // 倒序遍历，移除时不越界
        for (int i = openWindows.size() - 1; i >= 0; i--) {
            UiScreen panel;
            if ((panel = (UiScreen) openWindows.elementAt(i)) == null) {
                continue;
            }
            if (panel.windowId != 4) {
                continue;
            }
            if (2 == panel.kind) {
                popPanel(panel);
            }
        }
    }

    /**
     * 弹出栈顶面板。
     */
    public static void popTopPanel() {
        if (openWindows.isEmpty()) {
            return;
        }
        UiScreen panel = (UiScreen) openWindows.lastElement();
        popPanel(panel);
    }

    /**
     * 依次关闭所有打开的面板，部分面板关闭前先通知其处理。
     */
    public static void clearPanels() {
        // Pops from the top until empty, notifying panels 21, 32, 46 and 90 (handler 14) and
        // flagging panel 4 before each is removed; a null entry counts as id 0 and is still
        // popped.
        while (!openWindows.isEmpty()) {
            UiScreen top = (UiScreen) openWindows.lastElement();
            switch (top != null ? top.windowId : 0) {
                case 4:
                    top.setFlagBit(true, 2);
                    break;
                case 21:
                case 32: // 通用选项（弹窗）
                case 46:
                case 90:
                    top.fireHandler(14);
                    break;
            }
            popPanel(top);
        }
    }

    // =====================================================================
    // 绘制与渲染(lcdui Canvas)
    // =====================================================================

    /**
     * 绘制面板。
     *
     * @param g lcdui 画布
     */
    public final void paint(Graphics g) {
        if (layout == null) {
            return;
        }
        // Only a selectable layout is refreshed; the Graphics argument is not used here.
        if (!layout.isSelectable()) {
            return;
        }
        layout.refresh();
    }

    // 选中项目并沿父容器逐级向上传递
    public static final void processScreenEvent(LayoutNode item) {
        // Walks up the parent chain, making each node the selection of its SelectableGrid parent,
        // and stops at the first node that is not pressable or has no parent.
        if (item == null) {
            return;
        }
        Component focus;
        if (!item.isPressable()) {
            return;
        }
        if ((focus = item.getParent()) == null) {
            return;
        }
        if ((focus instanceof SelectableGrid)) {
            ((SelectableGrid) focus).setSelected(item);
        }
        processScreenEvent(focus);
    }

    /**
     * 对指定面板处理返回键（-7）。
     */
    private boolean handleBackKey(int keyCode, boolean afterProcess) {
        // Only the pre-processing pass with key -7 can act; for the listed window ids it fires
        // handler 1 and consumes the key, so their background never sees onBack.
        if (!afterProcess && keyCode == -7) {
            switch (this.windowId) {
                case 2:
                case 4:
                case 6:
                case 11:
                case 12:
                case 13:
                case 14:
                case 18:
                case 21:
                case 31:
                case 32:
                case 41:
                case 45:
                case 46:
                case 58:
                case 61:
                case 63:
                case 65:
                case 69:
                case 71:
                case 73:
                case 89:
                case 99:
                case 104:
                case 108:
                case 130:
                    this.fireHandler(1);
                    return true;
            }
        }
        return false;
    }

    /**
     * 处理按键输入。
     *
     * @param keyCode lcdui 按键码
     */
    public final void handleKey(int keyCode) {
        if (layout == null) {
            return;
        }
        if (keyCode == 0) {
            return;
        }
        // A consumed back key ends handling before any other key mapping runs.
        boolean _s = this.handleBackKey(keyCode, false);
        if (_s) {
            return;
        }
        Component target = null;
        switch (keyCode) {
            case -7:
                if (background != null) {
                    try {
                        // Exceptions from the background's onBack are swallowed so a back press
                        // never escapes this method.
                        this.background.onBack(this);
                    } catch (Exception e) {
                    }
                }
                break;
            case -6:
            case 53:
                this.fireHandler(0);
                break;
            // These are the MIDP codes for #, *, 0, 1, 3, 7 and 9; each goes to the first matching
            // child, followed by handler 0.
            case 35:
            case 42:
            case 48:
            case 49:
            case 51:
            case 55:
            case 57:
                target = this.layout.findChild(true, 0);
                if (target != null) {
                    target.handleEvent(keyCode);
                    this.fireHandler(0);
                }
                break;
            // Keys 2, 4, 6 and 8 look up children by flags 256, 1024, 2048 and 512 and open,
            // close, expand or collapse them.
            case 50:
                target = this.layout.findChild(false, 256);
                if (target != null) {
                    target.open();
                }
                break;
            case 52:
                target = this.layout.findChild(false, 1024);
                if (target != null) {
                    target.close();
                }
                break;
            case 54:
                target = this.layout.findChild(false, 2048);
                if (target != null) {
                    target.expand();
                }
                break;
            case 56:
                target = this.layout.findChild(false, 512);
                if (target != null) {
                    target.collapse();
                }
                break;
        }
        // When the key reached a grid, its selected item becomes the current target.
        if (target != null && (target instanceof SelectableGrid)) {
            this.setCurrentTarget(((SelectableGrid) target).selected);
        }
        this.handleBackKey(keyCode, true);
    }

}
