/*
 * Fills game screen widgets from unit and inventory data and places tooltips over selected slots.
 * Widgets are looked up on a UiScreen by numeric key or panel id, and most methods return quietly
 * when one is absent. fillSlotView turns one Equipment into a ProgressIconItem's index, count,
 * user data and selection. refreshPanels and refreshSlots call it for each slot they show, and
 * refreshPanels finishes by refreshing the player's three attribute fields. setSlotTextView and
 * refreshSlotTip show text in overlay 0 of the screen layout.
 */
package unnamed;

import java.util.Hashtable;

public final class UiRefresher {
    /**
     * Shows one of four 18-slot pages of the unit's inventory in panel 2643; the selected index of
     * grid 2642 picks the page.
     */
    public static void refreshPanels(final UiScreen vitality,
            final Unit unit, final int level) {
        if (vitality == null || unit == null || unit.skills == null) {
            return;
        }

        // 物品槽
        final SelectableGrid slots =
                (SelectableGrid)vitality.getElementByKey(2642);
        if (slots == null) {
            return;
        }
        final int index = slots.selectedIndex;
        // Only indexes 0 to 3 are valid pages; any other index stops the refresh before anything
        // is drawn.
        if (index < 0
                || index >= 4) {
            return;
        }

        slots.selectVisible(slots.selectedIndex);

        final Component slotsPanel =
                (SelectableGrid)vitality.getElementByKey(2643);
        if (slotsPanel == null) {
            return;
        }

        ProgressIconItem item = null;
        int slot = -1;
        int start = 0;

        final boolean canAddToWarSlot = unit.isReady();
        final boolean canBeSold = unit.hasFlag(1048576);

        // Pages start at slot 30 and lie 18 slots apart. Example: index 2 gives start 66, so child
        // i shows slot 66 + i.
        start =
                30
                        + index * 18;
        for (int i = 0; i < slotsPanel.getChildCount(); i++) {
            // Every child of the panel must be a ProgressIconItem, or the cast throws.
            item = (ProgressIconItem)slotsPanel.getChild(i);

            slot = start + i;
            fillSlotView(unit.skills.get(slot), item, level);

            // When the unit is not ready, slots above lastSlot - 36 up to lastSlot are forced
            // selected after fillSlotView. Example: lastSlot 100 marks slots 65 to 100 that fall
            // on this page.
            if (!canAddToWarSlot
                    && slot > unit.skills.lastSlot
                            - 36
                    && slot <= unit.skills.lastSlot) {
                item.setSelected(true);
            }
        }

        // True only on pages 2 and 3 when the unit is neither ready nor carries flag 1048576.
        // Buttons 25014 and 25015 both receive this same value.
        final boolean isSellEnabled =
                (index == 2 || index == 3)
                        && !canAddToWarSlot && !canBeSold;
        final LayoutNode button1 =
                (TextBox)vitality.getElementByKey(25014);
        if (button1 != null) {
            button1.setFlag8(isSellEnabled);
        }

        final LayoutNode button2 =
                (TextBox)vitality.getElementByKey(25015);
        if (button2 != null) {
            button2.setFlag8(isSellEnabled);
        }

        refreshShortcutButtons(vitality);
    }

    /**
     * Writes attributes 8, 9 and 10 of GameController.player into text fields 20001 to 20003
     * through Utils.formatAmount with argument 1, skipping missing fields.
     */
    public static void refreshShortcutButtons(final UiScreen screen) {
        final Unit fire = GameController.player;
        if (screen == null || fire == null) {
            return;
        }
        final TextBox nameField1 =
                (TextBox)screen.getElementByKey(20001);
        if (nameField1 != null) {
            nameField1.setText(
                    Utils.formatAmount(
                            fire.getAttribute(8), 1));
        }

        final TextBox nameField2 =
                (TextBox)screen.getElementByKey(20002);
        if (nameField2 != null) {
            nameField2.setText(
                    Utils.formatAmount(
                            fire.getAttribute(9), 1));
        }

        final TextBox nameField3 =
                (TextBox)screen.getElementByKey(20003);
        if (nameField3 != null) {
            nameField3.setText(
                    Utils.formatAmount(
                            fire.getAttribute(10), 1));
        }
    }

    /**
     * 物品槽
     */
    public static void refreshSlots(final UiScreen screen,
            final Unit character) {
        if (character == null) {
            return;
        }

        ProgressIconItem slotView = null;
        Equipment slot = null;

        // level holds each slot's getSuccessRate value here.
        int level = -1;
        Inventory skillBar = character.skills;
        if (skillBar != null) {
            int color = 0;
            Hashtable colorIds = new Hashtable();

            // The first pass gives each getSuccessRate value that countKind reports more than once
            // a colour index (0, 1, 2 and so on) in order of first appearance among slots 0 to 15.
            // Example: rates 5, 7, 5, 9, 7 give 5 the index 0 and 7 the index 1, while 9 gets
            // none.
            final int lastSlot = 15;
            for (int slotIndex = 0; slotIndex <= lastSlot; slotIndex++) {
                slot = skillBar.get(slotIndex);
                if (slot != null) {
                    level = slot.getSuccessRate();
                    if (skillBar.countKind(level) > 1
                            && null == colorIds.get(new Integer(
                                    level))) {
                        colorIds.put(new Integer(level),
                                new Integer(color));
                        color++;
                    }
                }
            }

            // The second pass fills each view with level 0, so bound items are not selected. It
            // sets the view's level to the colour index, or -1 when the value is not repeated;
            // empty slots keep their earlier level.
            for (int i = 0; i <= lastSlot; i++) {
                slotView =
                        (ProgressIconItem)screen.getElementByKey(
                                i + 2600);
                if (slotView == null) {
                    continue;
                }

                slot = skillBar.get(i);
                fillSlotView(slot, slotView, 0);

                if (slot != null) {
                    slotView.setLevel(-1);
                    Object idx =
                            colorIds.get(new Integer(
                                    slot.getSuccessRate()));
                    if (idx != null) {
                        slotView.setLevel(((Integer)idx).intValue());
                    }
                }
            }
        }

        slotView =
                (ProgressIconItem)screen.getElementByKey(2615);
        if (slotView != null) {
            // View 2615 was already filled as slot 15 in the loop; here its selection is
            // overwritten from isReady.
            slotView.setSelected(!character.isReady());
        }

        final FigureIcon photo =
                (FigureIcon)screen.getElementByKey(2640);
        if (photo != null) {
            photo.setFigure(GameSprite
                    .cloneSprite(character.getLayer(),
                            true));
        }

        slotView =
                (ProgressIconItem)screen.getElementByKey(2651);
        if (slotView != null) {
            // Sets flag 32768 and draws the rank icon from getRankImageId.
            slotView.setFlag(32768, true);
            slotView.setIcon(UiRenderer.getSprite(character.getRankImageId()),
                    0, 0, 3);
            // 此处绘制图标对象
        }
    }

    /**
     * With a null slot the view is reset: index -1, -1, count 0, no user data, not selected.
     */
    public static final void fillSlotView(final Equipment slot,
            final ProgressIconItem view, final int level) {
        if (view == null) {
            return;
        }

        short row = -1;
        byte column = -1;
        short color = 0;
        boolean selected = false;
        if (slot != null) {
            row = slot.quality;
            column = slot.rarity;
            // The count shows grade only above 1, so grades 0 and 1 both display 0.
            if (slot.grade > 1) {
                color = slot.grade;
            }

            // A slot is selected when it is usable or has flag bit 0x800 or 0x1000 set; at level 1
            // or 2, bound slots are selected too. Example: a bound but otherwise plain slot is
            // selected at level 1 and not at level 0.
            selected =
                    slot.isUsable()
                            || ((slot.flags & 0x800) > 0)
                            || ((slot.flags & 0x1000) > 0);

            if (level == 1
                    || level == 2) {
                selected = selected || slot.isBound();
            }
        }

        view.setIndex(row, column); // 物品行列定位
        view.setCount(color);
        view.setUserData(slot); // 物品对象
        view.setSelected(selected);
    }

    /**
     * 指定类别的指定物品
     */
    public static void refreshSlotItem(final UiScreen screen,
            final int category, final int select) {
        if (screen == null) {
            return;
        }
        SelectableGrid items =
                screen.getPanelAt(category);
        if (items == null) {
            return;
        }
        items.setSelected(items.findChild(select));
    }

    /**
     * 物品面板选中第一个物品
     */
    public static void refreshDefaultSlot(final UiScreen screen,
            final int category, final int flag) {
        if (screen == null) {
            return;
        }

        SelectableGrid slots =
                screen.getPanelAt(2643);
        if (slots == null) {
            return;
        }

        slots.setSelected(slots.getChild(0));
    }

    /**
     * Refreshes panel 27 with refreshItemDetail, then panel 26 with refreshPanel, then panel 50
     * with refreshPage, each taken from findPanel.
     */
    public static void refreshStartup() {
        UiScreen hud =
                UiScreen.findPanel(27);
        UiScreen.refreshItemDetail(hud, false);

        hud = UiScreen.findPanel(26);
        UiScreen.refreshPanel(hud, false);

        hud = UiScreen.findPanel(50);
        UiScreen.refreshPage(hud);
    }

    /**
     * vitality must not be null. After passing available to setFlag8, returns the element found
     * for id, or null when there is none.
     */
    public static LayoutNode setButtonEnabled(final UiScreen vitality,
            final int id, final boolean available) {
        final LayoutNode vit =
                vitality.getElementByKey(id);
        if (vit != null) {
            vit.setFlag8(available);
        }
        return vit;
    }

    /**
     * Does nothing for a null screen or blank info; otherwise shows info at the selected slot of
     * the panel for category.
     */
    public static void setSlotText(final UiScreen screen, final int category, final String info) {
        if (screen == null) {
            return;
        }

        if (Utils.isBlank(info)) {
            return;
        }

        final SelectableGrid options =
                screen.getPanelAt(category);
        if (options != null) {
            setSlotTextView(screen, options, info);
        }
    }

    /**
     * Overlay 0 is cast without a type check, so it must be a Tooltip or absent. The tooltip
     * anchors at the grid's selected node, and the flag passed to attachTo is true when that
     * node's top lies above MainCanvas.centerY. The display timer follows the estimated height of
     * the text.
     */
    public static void setSlotTextView(final UiScreen vitality,
            final SelectableGrid option, final String info) {
        if (vitality == null || option == null) {
            return;
        }

        if (Utils.isBlank(info)) {
            return;
        }

        final Tooltip tooltip =
                (Tooltip)vitality.getLayout().getOverlay(0);
        if (tooltip == null) {
            return;
        }

        final LayoutNode anchor = option.selected;
        if (anchor == null) {
            return;
        }

        tooltip.attachTo(info, anchor,
                anchor.getTotalY() < MainCanvas.centerY
                        ? true : false, 2);
        tooltip.setTimer(Tooltip.estimateHeight(info));
    }

    /**
     * Returns the selected slot's user data when it has the type that kind asks for: 1 Equipment,
     * 2 MapNode, 3 FriendInfo, 4 ShopItem, 5 Task, 6 Country, 7 BuildingUpgrade, 8 Recruit, 9
     * int[], 10 ResultReport. A type mismatch returns null, and any other kind returns the data
     * unchecked. Example: kind 4 returns a selected ShopItem, but returns null for a selected
     * Equipment.
     */
    public static Object getSlotObject(final UiScreen screen,
            final int category, final byte kind) {
        if (screen == null) {
            return null;
        }

        // 物品类
        final SelectableGrid slots =
                screen.getPanelAt(category);
        if (slots == null) {
            return null;
        }

        // 所选择物品槽
        LayoutNode selectedSlot = slots.selected;
        if (selectedSlot == null) {
            return null;
        }

        // 所选槽数据
        final Object userData = selectedSlot.getUserData();
        if (userData == null) {
            return null;
        }

        switch (kind) {
        case 1:
            if (!(userData instanceof Equipment)) {
                return null;
            }
            break;

        case 2:
            if (!(userData instanceof MapNode)) {
                return null;
            }
            break;

        case 3:
            if (!(userData instanceof FriendInfo)) {
                return null;
            }
            break;

        case 4:
            if (!(userData instanceof ShopItem)) {
                return null;
            }
            break;

        case 5:
            if (!(userData instanceof Task)) {
                return null;
            }
            break;

        case 6:
            if (!(userData instanceof Country)) {
                return null;
            }
            break;

        case 7:
            if (!(userData instanceof BuildingUpgrade)) {
                return null;
            }
            break;

        case 8:
            if (!(userData instanceof Recruit)) {
                return null;
            }
            break;

        case 10:
            if (!(userData instanceof ResultReport)) {
                return null;
            }
            break;

        case 9:
            if (!(userData instanceof int[])) {
                return null;
            }
            break;
        }

        return userData;
    }

    /**
     * 适用于拥有Tooltip的栏目当做详细信息框使用, 在提示框位置可摆放位置随便找
     */
    public static void refreshSlotTip(final UiScreen screen,
            final int category) {
        // Shows the selected Equipment's details in overlay 0, which here is checked to be a
        // Tooltip.
        if (screen == null) {
            return;
        }
        final Component containers = screen.getLayout();
        final Object target = containers.getOverlay(0);
        if (target == null || !(target instanceof Tooltip)) {
            return;
        }

        final Tooltip tooltip = (Tooltip)target;
        Equipment item = null;
        int index = -1;
        LayoutNode objective = null;

        final SelectableGrid layout =
                screen.getPanelAt(category);
        if (layout != null) {
            if (layout.selected != null) {
                // The selected node's user data must be an Equipment or null, or the cast throws.
                item = (Equipment)layout.selected.getUserData();
                index = layout.selectedIndex;
                objective = layout.selected;
            }
        }
        // True for the first half of the children. Example: with 10 children, indexes 0 to 4 give
        // true and 5 to 9 give false. With no panel it is false, and with a panel but no selection
        // the index stays -1, which gives true.
        final boolean isAbove = layout != null
                && index < (layout.getChildCount() / 2) ? true
                : false;
        String info = null;
        // Without a selected item, info stays null, yet attachTo and setTimer are still called
        // with it and with a possibly null anchor.
        if (item != null) {
            info = item.getInfoAt(GameController.player,
                    tooltip.getWidth(8));
        }
        tooltip.attachTo(info, objective, isAbove,
                2);
        tooltip.setTimer(Tooltip.estimateHeight(info));
    }

    /**
     * Repositions the root screen's layout component, with anchor 4, at the point computed below;
     * the bar itself does not move.
     */
    public static void focusBar(final UiScreen root, final LayoutNode focusLine) {
        if (root == null || focusLine == null) {
            return;
        }

        // x is the bar's left edge and y its bottom edge: its top plus getPosY, the laid-out height.
        final int posX = focusLine.getTotalX();
        int posY = focusLine.getTotalY() + focusLine.getPosY();

        if (root != null) {
            final Component tooltip = root.getLayout();
            if (tooltip != null) {
                tooltip.setAnchor(4);
                tooltip.setPosition(posX, posY);
            }
        }
    }
}
