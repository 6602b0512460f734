package unnamed;

import java.util.Vector;

import com.hz.GameMIDlet;

/**
 * The handler that UiScreen panels hold: it joins the rows, buttons and menu entries of the panels
 * to their jobs. One instance serves every panel; the factories below all hand out that instance.
 * <p>
 * UiScreen routes to it as follows: a tap, a long press or the keys -6 and 5 give code 0 with the
 * tapped node as the screen's current target; the back key gives code 1 on the panels UiScreen
 * lists (handleBackKey) and onEvent on the others; other codes are notifications that the data
 * of the panel changed (for example 61 from Skill, 73 from Goods, 83 from Recruit, 110 from Task)
 * and refresh the panel. The element key of the tapped node (LayoutNode.getPriority) is the
 * action id; in list dialogs the id is the value of the chosen row.
 */
public final class Action implements Listener {

    private static final Action instance = new Action();

    private Action() {
    }

    // =====================================================================
    // Factories: every panel shares the one handler.
    // =====================================================================

    public static Action create() {
        return instance;
    }

    public static Action createDefault() {
        return instance;
    }

    public static Action createListener() {
        return instance;
    }

    public static Action createBackdrop() {
        return instance;
    }

    public static Action createBackground() {
        return instance;
    }

    public static Action newListener() {
        return instance;
    }

    public static Action getDefault() {
        return instance;
    }

    public static Action getListener() {
        return instance;
    }

    public static Action defaultListener() {
        return instance;
    }

    public static Action getInstance() {
        return instance;
    }

    public static Action current() {
        return instance;
    }

    public static Action currentBackdrop() {
        return instance;
    }

    // =====================================================================
    // Listener
    // =====================================================================

    /**
     * The back key on a panel that UiScreen does not route through code 1.
     */
    public final void onEvent(UiScreen screen) {
        back(screen);
    }

    public final void onEventWithCode(UiScreen screen, int code) {
        if (screen == null) {
            return;
        }
        switch (code) {
            case 0:
                confirm(screen);
                return;
            case 1:
                back(screen);
                return;
            case 14:
                // clearPanels closes the panel anyway.
                return;
            default:
                refresh(screen);
                return;
        }
    }

    // =====================================================================
    // Entry points of the other classes
    // =====================================================================

    /**
     * An action id raised outside a panel (TaskBoard): it runs on the top panel, if any.
     */
    public static void perform(int id) {
        dispatch(UiScreen.peekPanel(), id, null);
    }

    public static void execute(int id) {
        dispatch(UiScreen.peekPanel(), id, null);
    }

    /**
     * A marker tapped on the siege map (Parser): id 5302 with the marker.
     */
    public static void perform(UiScreen screen, int id, ItemInfo marker) {
        dispatch(screen, id, marker);
    }

    public static void dispatch(UiScreen screen, int id) {
        dispatch(screen, id, null);
    }

    /**
     * Runs action id on the screen it belongs to: the ids of the panel's tabs and buttons first,
     * then the ids that mean the same job on any panel (menus, member buttons, item options).
     */
    public static void dispatch(UiScreen screen, int id, Object data) {
        if (screen != null && onPanelId(screen, id, data)) {
            return;
        }
        onGlobalId(screen, id, data);
    }

    /**
     * Opens page id of the quest screen (panel 31). data, when given, becomes the pager's target.
     */
    public static void loadPage(UiScreen screen, int id, Object data) {
        if (screen == null) {
            return;
        }
        Pager pager = screen.getStateData();
        if (pager != null && data != null) {
            pager.target = data;
        }
        selectTab(screen, id);
    }

    /**
     * Selects the tab with key id on the screen and shows its page, as a tap on it would.
     */
    public static void selectTab(UiScreen screen, int id) {
        if (screen == null) {
            return;
        }
        LayoutNode tab = screen.getElementByKey(id);
        if (tab != null) {
            Component parent = tab.getParent();
            if (parent instanceof SelectableGrid) {
                ((SelectableGrid) parent).setSelected(tab);
            }
        }
        dispatch(screen, id, null);
    }

    public static void applyTo(UiScreen screen, int id) {
        selectTab(screen, id);
    }

    public static void selectCountryTab(UiScreen screen, int id) {
        selectTab(screen, id);
    }

    public static void selectGovernorTab(UiScreen screen, int id) {
        selectTab(screen, id);
    }

    public static void selectGroup(UiScreen screen, int id) {
        selectTab(screen, id);
    }

    public static void focus(UiScreen screen, int id) {
        selectTab(screen, id);
    }

    /**
     * The quest screen opened from the chat form to insert a task (GameInputForm, panel 31).
     */
    public static void handleSpeechEvent(UiScreen screen, int code, GameInputForm form) {
        if (screen == null || form == null) {
            return;
        }
        if (code == 1) {
            screen.markDirty();
            form.makeCurrent();
            return;
        }
        if (code != 0) {
            return;
        }
        LayoutNode target = screen.getCurrentTarget();
        SelectableGrid list = screen.getPanelAt(3101);
        if (target != null && list != null && isInside(target, list) && list.selected != null) {
            Object task = list.selected.getUserData();
            if (task instanceof Task) {
                screen.markDirty();
                form.appendGoods((Task) task);
            }
            return;
        }
        if (target != null) {
            dispatch(screen, target.getPriority(), null);
        }
    }

    /**
     * The bag opened from the chat form to insert an item (GameInputForm, panel 48).
     */
    public static void handleAlbumEvent(UiScreen screen, int code, GameInputForm form) {
        if (screen == null || form == null) {
            return;
        }
        if (code == 1) {
            screen.markDirty();
            form.makeCurrent();
            return;
        }
        if (code != 0) {
            return;
        }
        LayoutNode target = screen.getCurrentTarget();
        SelectableGrid slots = screen.getPanelAt(2643);
        if (target != null && slots != null && isInside(target, slots) && slots.selected != null) {
            Object item = slots.selected.getUserData();
            if (item instanceof Equipment) {
                screen.markDirty();
                form.appendItem((Equipment) item);
            }
            return;
        }
        if (target != null) {
            dispatch(screen, target.getPriority(), null);
        }
    }

    /**
     * A button of a guard (panel 61), follower (63) or recruit (89) page that StatPanel does not
     * handle itself.
     */
    public static void runActionFor(Unit unit, UiScreen screen, int id) {
        dispatch(screen, id, unit);
    }

    /**
     * A button of a recruit page (panel 89, tabs 8902 and 8903).
     */
    public static void runActionOn(UiScreen screen, int id) {
        Object data = null;
        Pager pager;
        if (screen != null && (pager = screen.getStateData()) != null) {
            data = pager.getStore();
        }
        dispatch(screen, id, data);
    }

    /**
     * A node of the equipment page (tab 2103) of the role panel.
     */
    public static void runAction(UiScreen screen, int id) {
        dispatch(screen, id, null);
    }

    // =====================================================================
    // Confirm (code 0): list dialogs, button dialogs, rows, then the tapped node's id.
    // =====================================================================

    private static void confirm(UiScreen screen) {
        LayoutNode target = screen.getCurrentTarget();
        switch (screen.getLevel()) {
            case 1:
            case 5:
                choose(screen, 102);
                return;
            case 3:
                choose(screen, 302);
                return;
            case 2:
                closeMessage(screen);
                return;
            case 4:
                answer(screen, target);
                return;
            case 6:
                if (target != null && isInside(target, screen.getPanelAt(602))) {
                    onVectorChoice(screen, target.getPriority());
                }
                return;
            case 32:
                onTaskDialog(screen, target);
                return;
            case 99:
                onLoginPanel(screen, target);
                return;
            case 10:
                onNewRole(screen, target);
                return;
            case 13:
                onRoleSlot(screen, target);
                return;
            default:
                break;
        }
        if (target == null) {
            return;
        }
        int id = target.getPriority();
        Pager pager;
        if ((id == 95 || id == 96) && (pager = screen.getStateData()) != null) {
            pager.handleKey(id);
            return;
        }
        if (onRow(screen, target)) {
            return;
        }
        dispatch(screen, id, rowData(target));
    }

    // =====================================================================
    // Back (code 1 and onEvent)
    // =====================================================================

    private static void back(UiScreen screen) {
        if (screen == null) {
            return;
        }
        switch (screen.getLevel()) {
            case 99:
                // The title screen: back leaves the game, like 离开游戏 in the main menu.
                MainCanvas.requestExit(null);
                return;
            case 12:
                // The server list returns to the title screen (state 5).
                screen.markDirty();
                GameController.queueMessage(5);
                return;
            case 13:
                screen.markDirty();
                GameController.queueMessage(5);
                return;
            case 2:
                closeMessage(screen);
                return;
            case 71:
                saveSettings(screen);
                screen.markDirty();
                return;
            case 53:
                leaveSiegeMap(screen);
                return;
            default:
                screen.markDirty();
                return;
        }
    }

    /**
     * Back on the siege scene (53, not a panel of the stack: MainCanvas passes it the keys): a
     * battle map (kind 1) returns to the siege's world map, the world map leaves the siege for the
     * map, which is loaded again (state 53, as after a war).
     */
    private static void leaveSiegeMap(UiScreen screen) {
        if (screen.getKind() == 1) {
            Parser.reloadBackground();
        } else {
            GameController.queueMessage(53);
        }
    }

    // =====================================================================
    // Refresh: the panel's data changed (codes other than 0, 1 and 14).
    // =====================================================================

    private static void refresh(UiScreen screen) {
        Pager pager = screen.getStateData();
        try {
            switch (screen.getLevel()) {
                case 15:
                    UiScreen.refreshTaskList();
                    return;
                case 26:
                    UiScreen.refreshPanel(screen, false);
                    return;
                case 27:
                    UiScreen.refreshItemDetail(screen, false);
                    return;
                case 31:
                    UiScreen.refreshPage(screen, false);
                    return;
                case 34:
                    UiScreen.refreshDismissRows(screen, false);
                    return;
                case 35:
                    // Bought or sold (ShopItem fires 108): the tab's list again.
                    UiScreen.refreshSuppliers(screen, true);
                    return;
                case 36:
                    StatPanel.refreshStats(screen, true);
                    return;
                case 44:
                    UiScreen.populateMailSystem(screen);
                    return;
                case 46:
                    UiScreen.updateItemView(screen);
                    return;
                case 50:
                    UiScreen.refreshPage(screen);
                    return;
                case 51:
                    UiScreen.refreshSummary(screen);
                    return;
                case 57:
                    UiScreen.updateTitleInfo(screen);
                    return;
                case 60:
                    UiScreen.checkAssignment(screen, true);
                    return;
                case 66:
                    UiScreen.refreshAlbum(screen, false);
                    return;
                case 69:
                    UiScreen.refreshItemSlots(screen, false);
                    return;
                case 72:
                    UiScreen.refreshInventory(screen, channelOf(screen.getPanelAt(7206)));
                    return;
                case 76:
                    UiScreen.showRewardResult(screen);
                    return;
                case 79:
                    UiScreen.refreshPrizeList(screen);
                    return;
                case 82:
                    UiScreen.refreshControls(screen, false);
                    if (pager != null) {
                        pager.updatePage();
                    }
                    return;
                case 86:
                    UiScreen.updateDetail(screen, true);
                    return;
                case 88:
                    UiScreen.refreshDetail(screen);
                    return;
                case 90:
                    UiScreen.updatePanel(screen, true);
                    return;
                case 101:
                    // A member or country was handled (Country fires 50, 79, 81, 82): the page is
                    // asked for again.
                    UiScreen.refreshCountryDetail(screen, true);
                    if (pager != null) {
                        pager.updatePage();
                    }
                    return;
                case 104:
                    // A member or country was handled (Country fires 50, 79, 81, 82): the page is
                    // asked for again.
                    UiScreen.refreshDetailPanel(screen, true);
                    if (pager != null) {
                        pager.updatePage();
                    }
                    return;
                case 108:
                    UiScreen.refreshTradeWindow(screen, true);
                    return;
                case 109:
                    UiScreen.fillRequirementDetails(screen, true);
                    return;
                case 110:
                    UiScreen.fillTroopDetails(screen, true);
                    return;
                case 130:
                    UiScreen.saveColumnWidths(screen, false);
                    return;
                case 131:
                    UiScreen.updateRecruitPanel(screen, true);
                    return;
                case 136:
                    // A region was raised (Country.upgradeRegion fires 131).
                    if (pager != null) {
                        UiScreen.refreshDeployment(screen, pager.getReader(), false);
                    }
                    return;
                case 140:
                    if (pager != null) {
                        UiScreen.refreshGovernorList(screen, pager.getReader(), true);
                    }
                    return;
                case 141:
                    if (pager != null) {
                        UiScreen.refreshDetails(screen, pager.getReader(), true);
                    }
                    return;
                case 143:
                    UiScreen.refreshBattleInfo(screen);
                    return;
                default:
                    // Paged lists (34, 37, 45, 52, 58, 67, 68, 74, 77 ...) reload their page.
                    if (pager != null) {
                        pager.updatePage();
                    }
                    return;
            }
        } catch (Exception e) {
        }
    }

    // =====================================================================
    // List dialogs (panels 1, 3 and 5): the value of the chosen row.
    // =====================================================================

    private static void choose(UiScreen screen, int gridKey) {
        SelectableGrid grid = screen.getPanelAt(gridKey);
        LayoutNode target = screen.getCurrentTarget();
        if (grid == null || grid.selected == null) {
            return;
        }
        // Taps on the title or the text of the dialog are not a choice.
        if (target != null && !isInside(target, grid)) {
            return;
        }
        Object value = valueAt(grid.getUserData(), grid.selectedIndex);
        int id = value instanceof Integer ? ((Integer) value).intValue() : -1;
        UiScreen parent = screen.getParent();
        Pager pager = screen.getStateData();
        switch (screen.getKind()) {
            case 20:
                // The war declaration (Country.showWarDeclaration): 查看 shows the declaring
                // country's details in their war mode (104, kind 1).
                screen.markDirty();
                if (id == 30101) {
                    Country.reportWarFundChoice(1);
                } else if (id == 30102) {
                    Country.reportWarFundChoice(2);
                } else if (id == 30100 && pager != null) {
                    Country.loadNewCountry(pager.mode);
                }
                return;
            case 21:
                // The region menu of the country (UiScreen.showActionMenu): 30103 升级.
                screen.markDirty();
                if (id == 30103 && parent != null && parent.getStateData() != null) {
                    Object region = rowData(parent.getCurrentTarget());
                    if (region instanceof BuildingInfo) {
                        Country.upgradeRegion(parent.getStateData().getReader(), (BuildingInfo) region, parent);
                    }
                }
                return;
            case 23:
                // An alliance member (UiScreen.showArmyCommands).
                screen.markDirty();
                onAllianceMember(parent, id);
                return;
            case 105:
                // The roster's filter (UiScreen.showRosterFilter): the members tab is asked for
                // again with it (Country.queryFilter, the label 10509 shows its name).
                screen.markDirty();
                if (value instanceof Integer && parent != null && parent.getStateData() != null) {
                    parent.getStateData().getReader().queryFilter = (byte) id;
                    parent.getStateData().goFirstPage();
                }
                return;
            case 28:
                // The building filter of the siege armies (UiScreen.showFilterByLevel): -2 all.
                screen.markDirty();
                if (value instanceof Integer && parent != null && parent.getStateData() != null) {
                    parent.getStateData().mode = id;
                    UiScreen.updateRecruitPanel(parent, false);
                    parent.getStateData().updatePage();
                }
                return;
            case 34:
                // UiScreen.showNationInfo: 14090 查看国家.
                screen.markDirty();
                if (id == 14090 && parent != null) {
                    Object country = rowData(parent.getCurrentTarget());
                    if (country instanceof Country) {
                        Country.loadCountry(((Country) country).countryId);
                    }
                }
                return;
            case 50:
                // A skill of the skill shop (Skill.handleAction 25050): 25051 learns it.
                if (id == 25051 && pager != null) {
                    Skill.handleAction(screen, pager.getResources(), pager.getHistory(), id);
                } else {
                    screen.markDirty();
                }
                return;
            case 52:
                // A prize of the treasure screen (UiScreen.showPrizeOptions): 5005 我要这个. A task's
                // chests (opened by Task.handleAction 25304) go with the task's hand-in: the chosen
                // chest is the pager's variant, which RandomBoxHandler marks in the reply's box. A
                // locked mail's chests (Mail 25404) go with its attachment taken, as its bag index.
                screen.markDirty();
                Pager box = parent != null ? parent.getStateData() : null;
                SelectableGrid chests = parent != null ? parent.getPanelAt(5001) : null;
                if (id == 5005 && box != null && chests != null && chests.selected != null) {
                    box.variant = chests.selectedIndex;
                    if (box.getTheme() != null) {
                        Task.submit(box.getResources(), box.getPainter(), box.getTheme(), box.getStatusBar(), box.variant);
                    } else if (box.getGenerator() != null) {
                        Mail.acceptMail(box.getGenerator(), box.getStatusBar(), box.variant);
                    }
                }
                return;
            case 58:
                // The options of a task-board block (TaskBoard): the chosen task id.
                screen.markDirty();
                // The reply goes to TaskBoard.handlePacket, as for the board's own polls.
                if (value instanceof Integer && MainCanvas.taskScene != null) {
                    Network.sendPacket(Network.makeRequest((short) id));
                }
                return;
            case 89:
                // The level chosen for the soldiers of a recruit's page (89): paid, shown on the page
                // and on the list of the soldiers held.
                screen.markDirty();
                if (value instanceof Integer && parent != null && parent.getStateData() != null
                        && parent.getStateData().getStore() instanceof Recruit
                        && Recruit.changeRecruitLevel((Recruit) parent.getStateData().getStore(), (byte) id, parent.getParent())) {
                    parent.fireHandler(68);
                }
                return;
            case 61:
                // The recharge menu (UiScreen.showPurchaseMenu): 21043 充值.
                screen.markDirty();
                if (id == 21043) {
                    recharge();
                }
                return;
            case 69:
                // The bag item to supply (Goods.showSupplyDialog): the supply page lists the orders
                // for it (Goods.currentItem, the name on button 8405).
                screen.markDirty();
                if (pager != null && value instanceof Equipment && parent != null && pager.getEncoding() != null) {
                    pager.getEncoding().currentItem = (Equipment) value;
                    refresh(parent);
                }
                return;
            case 74:
                // The office to appoint (Country.showAppointMenu): 100 dismisses.
                screen.markDirty();
                if (value instanceof Integer && pager != null) {
                    Country.appointOffice(parent, pager.getLoader(), id);
                }
                return;
            case 76:
                // The title to use (TitleData.showTitleDialog).
                screen.markDirty();
                if (value instanceof Object[] && parent != null && TitleData.useTitle(parent, (Object[]) value)) {
                    UiScreen.updateTitleInfo(parent);
                }
                return;
            case 77:
                // The first target of a skill (Skill.handleAction 25058).
                screen.markDirty();
                if (value instanceof Integer && pager != null
                        && Skill.isSkillUsable(pager.getResources(), pager.getHistory(), id) && parent != null) {
                    parent.fireHandler(61);
                }
                return;
            case 78:
                // A gem of the list (onItemOption 25022) goes into the item it was opened for.
                screen.markDirty();
                if (value instanceof Equipment && parent != null && parent.getStateData() != null
                        && screen.getUserData() instanceof Equipment) {
                    onItemAction(parent.getStateData().getResources(), (Equipment) screen.getUserData(), 25022, (Equipment) value);
                    refresh(parent);
                }
                return;
            case 82: {
                // The sort, level or quality of the exchange's search (Goods.showSearchChoice): the
                // list's ids tell which; the row's id is kept and the first page asked for again.
                screen.markDirty();
                Object ids = grid.getUserData();
                int row = grid.selectedIndex;
                Pager search = parent != null ? parent.getStateData() : null;
                Goods goods = search != null ? search.getEncoding() : null;
                if (goods == null || row < 0) {
                    return;
                }
                if (ids == Goods.sortIds) {
                    goods.sortType = Goods.sortIds[row];
                } else if (ids == Goods.gradeIds) {
                    goods.filterType = Goods.gradeIds[row];
                } else if (ids == GameDescriptions.qualityValues) {
                    goods.filterLevel = GameDescriptions.qualityValues[row];
                }
                search.goFirstPage();
                return;
            }
            default:
                break;
        }
        screen.markDirty();
        if (screen.getLevel() == 5) {
            // The player menu (FriendInfo.buildMenuItems): the ids act on the player it was opened for.
            MapNode player = pager != null ? pager.getLoader() : null;
            dispatch(parent, id, player);
            return;
        }
        if (id > 0) {
            dispatch(parent, id, null);
        }
    }

    private static Object valueAt(Object values, int index) {
        if (index < 0 || values == null) {
            return null;
        }
        if (values instanceof Vector) {
            Vector v = (Vector) values;
            return index < v.size() ? v.elementAt(index) : null;
        }
        if (values instanceof int[]) {
            int[] v = (int[]) values;
            return index < v.length ? new Integer(v[index]) : null;
        }
        if (values instanceof Object[]) {
            Object[] v = (Object[]) values;
            return index < v.length ? v[index] : null;
        }
        return null;
    }

    /**
     * The message dialog (panel 2). Kind 5 is the error of a lost link or a missing map
     * (MainCanvas states 55 and 127, "掉线了，确认返回主界面！"): confirming returns to the title.
     */
    private static void closeMessage(UiScreen screen) {
        screen.markDirty();
        if (screen.getKind() == 5) {
            GameController.queueMessage(5);
        }
    }

    /**
     * The two-button dialog (panel 4): the result that showChoiceDialog returns is the pager mode,
     * 1 for the left button (402), 2 for the right one (403).
     */
    private static void answer(UiScreen screen, LayoutNode target) {
        if (target == null) {
            return;
        }
        Pager pager = screen.getStateData();
        int id = target.getPriority();
        if (id == 402 || id == 403) {
            if (pager != null) {
                pager.mode = id == 402 ? 1 : 2;
            }
            screen.markDirty();
        }
    }

    /**
     * The entries of panel 6 (UiScreen.createVectorDialog). Kind 2 is the battle mail menu
     * (Mail.showMailMenu) with the mail as the pager's target.
     */
    private static void onVectorChoice(UiScreen screen, int id) {
        Pager pager = screen.getStateData();
        Mail mail = pager != null && pager.target instanceof Mail ? (Mail) pager.target : null;
        switch (id) {
            case 25246:
                // 删除战斗
                if (mail != null && Mail.deleteMail(mail)) {
                    screen.markDirty();
                    UiScreen.dispatchToBackpack(45, 111);
                }
                return;
            case 25245:
                // 播放战斗: the battle of the report is played again (OP_RECORD kind 1, by mail).
                if (mail != null) {
                    UiScreen.clearPanels();
                    GameController.sendRecord((int) mail.mailId, (byte) 1, GameController.getPlayerId());
                }
                return;
            case 25247: {
                // 保存战斗: kept under the name typed in form 51 (the role panel's record tab lists it).
                DataBuffer name = GameInputForm.waitAndTakeSession(GameInputForm.createSaveBattleForm());
                if (mail != null && name != null && GameController.saveRecord(mail.mailId, name.readString())) {
                    screen.markDirty();
                }
                return;
            }
            case 25248:
                screen.markDirty();
                return;
            default:
                if (id <= 0) {
                    screen.markDirty();
                }
                return;
        }
    }

    /**
     * The task and NPC dialog (panel 32, UiScreen.createDialogWithOwner). Its buttons carry the
     * action as user data: an Object[] of Quest.runAction, an Integer signal of Task.handleAction
     * (25301 to 25308, -1), 25404 of a mail notice, 7 to close, or a Task of the offline list.
     */
    private static void onTaskDialog(UiScreen screen, LayoutNode target) {
        if (target == null) {
            return;
        }
        Pager pager = screen.getStateData();
        SelectableGrid buttons = screen.getPanelAt(3209);
        SelectableGrid rewards = screen.getPanelAt(3207);
        Equipment reward = null;
        if (rewards != null && rewards.selected != null && rewards.selected.getUserData() instanceof Equipment) {
            reward = (Equipment) rewards.selected.getUserData();
        }
        if (rewards != null && isInside(target, rewards)) {
            // A reward item: its details in the tooltip.
            if (pager != null) {
                Task.handleAction(screen, pager.getPainter(), reward, 25305);
            }
            return;
        }
        if (buttons == null || !isInside(target, buttons) || buttons.selected == null) {
            return;
        }
        Object action = buttons.selected.getUserData();
        if (action instanceof Object[]) {
            Object[] args = (Object[]) action;
            if (args.length > 0 && args[0] instanceof Integer) {
                screen.markDirty();
                Quest.runAction(pager != null ? pager.getPainter() : null, args);
                return;
            }
            // The default button (text 147, value 7) closes the dialog.
            screen.markDirty();
            return;
        }
        if (action instanceof Task) {
            // A task of the offline list (Task.showOfflineTasks): its accept dialog.
            screen.markDirty();
            Quest.showTaskDialogWithCallback(GameController.player, (Task) action,
                    pager != null ? pager.getPainter() : null, (byte) 3, screen.getParent());
            return;
        }
        if (!(action instanceof Integer)) {
            screen.markDirty();
            return;
        }
        int signal = ((Integer) action).intValue();
        if (signal == 25404) {
            if (pager != null && Mail.handleAction(screen, pager.getGenerator(), signal)) {
                screen.markDirty();
            }
            return;
        }
        if (signal == -1 || (signal >= 25301 && signal <= 25308)) {
            if (pager != null && Task.handleAction(screen, pager.getPainter(), reward, signal)) {
                screen.markDirty();
            }
            return;
        }
        screen.markDirty();
    }

    // =====================================================================
    // Title screen (panel 99), server list (12), roles (13), new role (10, 59)
    // =====================================================================

    /**
     * Panel 99 (UiScreen.openPlatformCenter): 1101 account and 1103 password open the login form,
     * 1102 switches auto login, 1105 opens the server list (state 6), 1107 carries 21061 平台中心.
     * Any other confirm logs in.
     */
    private static void onLoginPanel(UiScreen screen, LayoutNode target) {
        int id = target != null ? target.getPriority() : -1;
        switch (id) {
            case 1101:
            case 1103:
                if (GameInputForm.waitAndTakeSession(
                        GameInputForm.createLoginForm(GameController.hostAddress, GameController.passwordHash)) != null) {
                    // Form type 1 stores the account and password itself.
                    UiScreen.refreshAccountInfo(screen);
                    login();
                }
                return;
            case 1102:
                GameController.autoConnect = !GameController.autoConnect;
                UiScreen.refreshAccountInfo(screen);
                return;
            case 1105:
                GameController.queueMessage(6);
                return;
            case 21061:
                platformCenter();
                return;
            default:
                login();
                return;
        }
    }

    /**
     * Logs in: an account goes through the SDK's ucid login first (its password is the one typed
     * in the login form); without an account the game server is asked as a guest. The login reply
     * queues the role list (state 7).
     */
    private static void login() {
        String account = GameController.hostAddress;
        if (!Utils.isBlank(account) && !(UserSession.current != null && UserSession.current.state == 1
                && account.equals(UserSession.current.accountName))) {
            if (!initSdk()) {
                return;
            }
            SdkWait wait = new SdkWait(false);
            new UserSession().login(account, GameController.passwordHash, wait);
            SdkEvent result = wait.await();
            if (!result.success) {
                UiScreen.showWarning(result.msg);
                return;
            }
        }
        GameController.login();
    }

    /**
     * Registers an SDK account with a password alone (form type 2): the guest's register flow
     * before a role is made (GameController.promptRegister).
     */
    static void register() {
        if (GameInputForm.waitAndTakeSession(GameInputForm.createRegisterForm()) == null) {
            return;
        }
        registerAccount(GameController.hostAddress, GameController.passwordHash);
    }

    /**
     * Registers the name (blank: the SDK names the account by its ucid) and password as an SDK
     * account (RegisterCtrl) and logs in with it: it becomes the account, also on the game server
     * when a guest is logged in there. Forms 2 and 43 (GameController.showAccountMenu) send here.
     */
    static void registerAccount(String name, String password) {
        if (!initSdk()) {
            return;
        }
        SdkWait wait = new SdkWait(false);
        RegisterCtrl.register(name, password, wait);
        SdkEvent result = wait.await();
        if (!result.success || !(result.data instanceof GameInfo)) {
            UiScreen.showWarning(result.msg);
            return;
        }
        GameController.hostAddress = Utils.isBlank(name) ? ((GameInfo) result.data).ucid : name;
        GameController.passwordHash = password;
        wait = new SdkWait(false);
        new UserSession().login(GameController.hostAddress, GameController.passwordHash, wait);
        result = wait.await();
        if (!result.success) {
            UiScreen.showWarning(result.msg);
            return;
        }
        UiScreen title = UiScreen.findPanel(99);
        if (title != null) {
            UiScreen.refreshAccountInfo(title);
        }
        if (Network.isConnected()) {
            // A guest's game session continues under the new account.
            GameController.login();
        }
    }

    /**
     * 平台中心 (21061): the SDK's own screen (login, history, password). An account that logs in
     * there becomes the game's account.
     */
    private static void platformCenter() {
        if (!initSdk()) {
            return;
        }
        AppContext.getInstance().currentScreen = GameMIDlet.display.getCurrent();
        SdkWait wait = new SdkWait(true);
        SdkManager.getInstance().startTask(wait, false, null);
        SdkEvent result = wait.await();
        if (wait.session != null) {
            GameController.hostAddress = wait.session.ucid;
            UiScreen title = UiScreen.findPanel(99);
            if (title != null) {
                UiScreen.refreshAccountInfo(title);
            }
        } else if (!result.success && result.errCode != -1) {
            UiScreen.showWarning(result.msg);
        }
    }

    /**
     * 充值 (21043): the SDK's recharge screen. Without a live session the SDK checks it first and
     * asks for a login when it has expired.
     */
    private static void recharge() {
        if (!initSdk()) {
            return;
        }
        AppContext.getInstance().currentScreen = GameMIDlet.display.getCurrent();
        Info info = new Info();
        info.label = "\u5145\u503c";
        Unit player = GameController.player;
        info.extra = ServerZone.getSelectedLabel() + "/" + (player != null ? player.getId() : 0);
        SdkManager sdk = SdkManager.getInstance();
        SdkWait wait = new SdkWait(true);
        if (LoginHisDao.store != null && (UserSession.current == null || UserSession.current.state != 1)) {
            Scheduler.schedule(new ResultHandler(sdk, wait, info));
        } else {
            sdk.requestWithRenderer(wait, info);
        }
        SdkEvent result = wait.await();
        if (!result.success && result.errCode != -1) {
            UiScreen.showWarning(result.msg);
        }
    }

    /**
     * VIP, the player's Unit.readiness (isReady): 开通VIP on the map (21039, shown to a player who is
     * not VIP, and the shop's offer when VIP goods are refused) and 激活VIP/VIP续期 (25014, on the VIP
     * card of slot 15 and on the bag's locked pages) buy it through the SDK's payment, as 充值 does;
     * VIP on the map (21038, shown to a VIP) and VIP特权 (25015) tell what VIP gives in the game: the
     * bag's last 36 slots (Inventory), 卖出 in the bag's item menu, the VIP goods of the shops.
     */
    private static void onVip(int id) {
        if (id == 21039 || id == 25014) {
            recharge();
            return;
        }
        UiScreen.showMessageDialog("VIP特权", "背包三、背包四可以使用\n背包里的物品可以直接卖出\n可以购买VIP物品", true);
    }

    /**
     * Starts the SDK (host query and si) once; later calls answer at once.
     */
    private static boolean initSdk() {
        AppContext context = AppContext.getInstance();
        context.midlet = GameMIDlet.instance;
        context.currentScreen = GameMIDlet.display.getCurrent();
        SdkWait wait = new SdkWait(false);
        SdkManager.getInstance().initSdk(wait);
        SdkEvent result = wait.await();
        if (!result.success) {
            UiScreen.showWarning(result.msg);
            return false;
        }
        return true;
    }

    /**
     * Waits for an SDK answer while the game keeps running, as the blocking dialogs of UiScreen do.
     * With untilExit it waits for the answer given when the SDK's screens close, and keeps the
     * login data that comes before it.
     */
    private static final class SdkWait implements ResultListener {
        private final boolean untilExit;
        private SdkEvent result;
        GameInfo session;

        SdkWait(boolean untilExit) {
            this.untilExit = untilExit;
        }

        public final void onResult(SdkEvent event) {
            if (event == null) {
                return;
            }
            if (event.data instanceof GameInfo && event.success) {
                session = (GameInfo) event.data;
            }
            if (untilExit && !event.sdkExited) {
                return;
            }
            result = event;
        }

        final SdkEvent await() {
            // As UiScreen's blocking dialogs do: the tap that started the wait is not read again.
            MainCanvas.clearKeys();
            MainCanvas.clearPointers();
            while (result == null) {
                MainCanvas.instance.update();
                MainCanvas.instance.repaintNow();
                Utils.sleep(50L);
            }
            return result;
        }
    }

    /**
     * A server row of panel 12 (UiScreen.fillServerList): a group opens its servers below it, a
     * server is chosen and the title screen returns (state 5).
     */
    private static boolean onServerRow(UiScreen screen, LayoutNode target) {
        SelectableGrid grid = screen.getPanelAt(1202);
        if (grid == null || !isInside(target, grid) || grid.selected == null) {
            return false;
        }
        Object data = grid.selected.getUserData();
        if (!(data instanceof ServerZone)) {
            return true;
        }
        ServerZone zone = (ServerZone) data;
        if (!zone.isLeaf()) {
            grid.setUserData(zone);
            UiScreen.fillServerList(screen, false);
            return true;
        }
        ServerZone.select(zone);
        screen.markDirty();
        GameController.queueMessage(5);
        return true;
    }

    /**
     * A slot of panel 13 (UiScreen.refreshSlotList): an empty slot creates a role there, a role
     * shows its details, and the role already shown enters the game.
     */
    private static boolean onRoleSlot(UiScreen screen, LayoutNode target) {
        SelectableGrid grid = screen.getPanelAt(1301);
        if (grid == null) {
            return false;
        }
        if (!isInside(target, grid)) {
            int id = target != null ? target.getPriority() : -1;
            if (id == 1303) {
                // 删除角色, or 恢复删除 for a role marked (status 4): the detail shows the list sent back.
                FriendInfo role = MainCanvas.getUnit(grid.selectedIndex);
                if (role != null && GameController.markRoleDeleted(role, !role.hasStatus(4))) {
                    UiScreen.showPropertyDetail(screen, MainCanvas.getUnit(grid.selectedIndex));
                }
                return true;
            }
            if (id == 1304) {
                // 1304 is the detail text.
                return true;
            }
            // Any other button of the panel enters with the chosen role.
            GameController.enterRole(MainCanvas.getUnit(grid.selectedIndex));
            return true;
        }
        int slot = grid.selectedIndex;
        FriendInfo role = MainCanvas.getUnit(slot);
        if (role == null) {
            UiScreen.openRegion(slot);
        } else if (screen.isAtPreviousTarget()) {
            GameController.enterRole(role);
        } else {
            UiScreen.showPropertyDetail(screen, role);
        }
        return true;
    }

    /**
     * Panel 10 (UiScreen.openRegion): 1008 names the role (form type 3), 1006 switches the gender,
     * 1001 offers two looks to choose from (panel 59); any other confirm creates the role.
     */
    private static boolean onNewRole(UiScreen screen, LayoutNode target) {
        Component root = screen.getLayout();
        Object data = root != null ? root.getUserData() : null;
        if (!(data instanceof FriendInfo)) {
            return true;
        }
        FriendInfo role = (FriendInfo) data;
        switch (target != null ? target.getPriority() : -1) {
            case 1008: {
                DataBuffer result = GameInputForm.waitAndTakeSession(GameInputForm.createCreateRoleForm(role.getName()));
                if (result != null) {
                    role.setName(result.readString());
                    UiScreen.fillPropertyPanel(screen, role);
                }
                return true;
            }
            case 1006:
                role.setTargetId((byte) (role.getTargetId() == 0 ? 1 : 0));
                role.updateRelation();
                UiScreen.fillPropertyPanel(screen, role);
                return true;
            case 1001:
                UiScreen.showCharacterChoice();
                return true;
            case 1016:
            case 1015:
                return true;
            default:
                GameController.createRole(role.getName(), (byte) role.getTargetId(), role.getCode());
                return true;
        }
    }

    /**
     * Panel 59 (UiScreen.showCharacterChoice): the chosen look becomes the gender and job of the
     * role on panel 10.
     */
    private static boolean onCharacterChoice(UiScreen screen, LayoutNode target) {
        SelectableGrid grid = screen.getPanelAt(5901);
        if (grid == null || !isInside(target, grid) || grid.selected == null) {
            return false;
        }
        Object chosen = grid.selected.getUserData();
        UiScreen form = UiScreen.findPanel(10);
        Component root = form != null ? form.getLayout() : null;
        if (chosen instanceof FriendInfo && root != null && root.getUserData() instanceof FriendInfo) {
            FriendInfo role = (FriendInfo) root.getUserData();
            FriendInfo look = (FriendInfo) chosen;
            role.setTargetId((byte) look.getTargetId());
            role.setCode(look.getCode());
            role.updateRelation();
            role.setName(GameController.queryString(role.getCode()));
            UiScreen.fillPropertyPanel(form, role);
        }
        screen.markDirty();
        return true;
    }

    // =====================================================================
    // Rows: the tapped node lies in a list of the panel.
    // =====================================================================

    private static boolean onRow(UiScreen screen, LayoutNode target) {
        Pager pager = screen.getStateData();
        Unit player = GameController.player;
        SelectableGrid grid;
        Object data;
        switch (screen.getLevel()) {
            case 12:
                return onServerRow(screen, target);
            case 59:
                return onCharacterChoice(screen, target);
            case 15:
                // The tasks of the HUD (UiScreen.refreshTaskList): the task's details.
                if ((data = rowIn(screen, 1506, target)) instanceof Task) {
                    Quest.showTaskDialogWithCallback(player, (Task) data, null, (byte) 9, screen);
                    return true;
                }
                return false;
            case 26:
                // A bag slot of the backpack: its item menu (slot type 2635, the bag).
                if ((grid = screen.getPanelAt(2643)) != null && isInside(target, grid)) {
                    if ((data = rowIn(screen, 2643, target)) instanceof Equipment) {
                        UiScreen.openItemMenu(screen, (Equipment) data, 2635, grid.selectedIndex);
                    }
                    return true;
                }
                return false;
            case 31:
                // A task of the quest screen: held tasks show their details, the tasks waiting at
                // an NPC (page 3107, "...有事找你") lead to that NPC.
                if ((data = rowIn(screen, 3101, target)) instanceof Task) {
                    SelectableGrid pages = screen.getPanelAt(3105);
                    if (pages != null && pages.selected != null && pages.selected.getPriority() == 3107) {
                        screen.markDirty();
                        Task.navigateTo((Task) data);
                    } else {
                        Quest.showTaskDialogWithCallback(player, (Task) data, null, (byte) 9, screen);
                    }
                    return true;
                }
                return false;
            case 37:
            case 39:
            case 72:
            case 74:
                // A player in a list: the player menu (FriendInfo.buildMenuItems).
                return onPlayerRow(screen, target);
            case 90:
                // A guard of the pool's slots: the guard beside the player (panel 91).
                if ((data = rowIn(screen, 9014, target)) instanceof FriendInfo && pager != null) {
                    GuardPool.refreshGuard(pager.getIndex(), (FriendInfo) data, (byte) 0);
                    return true;
                }
                return false;
            case 101:
                // A country of the list (page 10103): its country panel, where 申请加入 applies.
                if ((data = rowIn(screen, 10303, target)) instanceof Country) {
                    Country.loadCountry(((Country) data).countryId);
                    return true;
                }
                return false;
            case 104:
                // 执行 of a row of the commands tab (10612: the books of Country.getDefaultBytes in
                // their order): 修改国家名称 renames the country (form 21; the data block and the
                // books' states are read again), 资源转换 opens what 兑换 opens (108), the others
                // use the book (its confirm, then the reply's country block); the pages follow.
                if ((grid = screen.getPanelAt(10612)) != null && isInside(target, grid) && grid.selected != null
                        && pager != null) {
                    Country country = pager.getReader();
                    byte book = country.getFlagByte(grid.selectedIndex);
                    if (book == 3) {
                        UiScreen.openTradeWindow(screen, country, (byte) 1);
                    } else if (book == 1 ? country.changeCountryName(book) && Country.readCountryInfo(country, (byte) 4)
                            && Country.readCountryInfo(country, (byte) 2) : country.useCommandBook(book)) {
                        UiScreen.refreshDetailPanel(screen, false);
                        // The country page under it shows the name and level too.
                        UiScreen.refreshCountryDetail(UiScreen.findPanel(101), false);
                    }
                    return true;
                }
                // 同意 (10521) or 拒绝 (10522) of an applicant's row, or of the applicants' heading
                // 10506: all of them.
                if (pager != null && (target.getPriority() == 10521 || target.getPriority() == 10522)) {
                    boolean accept = target.getPriority() == 10521;
                    if ((data = rowData(target)) instanceof FriendInfo) {
                        Country.handleApplication(screen, pager.getReader(), (FriendInfo) data, accept);
                    } else {
                        Country.handleAllApplications(screen, pager.getReader(), accept);
                    }
                    return true;
                }
                // A member of the members tab: the member menu of the country (kind 5: 踢出国家,
                // 职位任免, 转让皇帝).
                if ((data = rowIn(screen, 10511, target)) instanceof MapNode) {
                    FriendInfo.showMenu(screen, (MapNode) data, 5);
                    return true;
                }
                return false;
            case 108:
                // A pack of the donation (mode 0) or a row of the exchange (mode 1) tables.
                if ((data = rowIn(screen, 10808, target)) instanceof int[] && pager != null) {
                    if (screen.getKind() == 0 ? Country.donate(pager.getReader(), (int[]) data)
                            : Country.exchangeResource(pager.getReader(), (int[]) data)) {
                        UiScreen.refreshTradeWindow(screen, false);
                    }
                    return true;
                }
                return false;
            case 40:
                if ((grid = screen.getPanelAt(2641)) != null && isInside(target, grid)) {
                    UiScreen.refreshPanel(screen);
                    return true;
                }
                return false;
            case 35:
                // An item of the NPC's shop (UiScreen.openGuardDetail): its buttons and details.
                if ((grid = screen.getPanelAt(3507)) != null && isInside(target, grid)) {
                    UiScreen.refreshSuppliers(screen, false);
                    return true;
                }
                return false;
            case 45:
                if ((data = rowIn(screen, 4502, target)) instanceof Mail) {
                    openMail(screen, (Mail) data);
                    return true;
                }
                return false;
            case 46:
                return onMailDraft(screen, target);
            case 47: {
                Mail mail = pager != null ? pager.getGenerator() : null;
                Object item = selectedData(screen, 4701);
                if ((grid = screen.getPanelAt(4711)) != null && isInside(target, grid)) {
                    data = rowData(target);
                    if (data instanceof Integer) {
                        Mail.dispatchAction(screen, mail, item instanceof Equipment ? (Equipment) item : null,
                                ((Integer) data).intValue());
                    }
                    return true;
                }
                if ((grid = screen.getPanelAt(4701)) != null && isInside(target, grid)) {
                    if (item instanceof Equipment) {
                        Mail.dispatchAction(screen, mail, (Equipment) item, 25407);
                    }
                    return true;
                }
                return false;
            }
            case 48:
                return onItemPicker(screen, target);
            case 49:
                // An item of the NPC shop (UiScreen.fillItemList): buys one.
                if ((data = rowIn(screen, 4902, target)) instanceof ShopItem) {
                    ShopItem.tryBuy(player, (ShopItem) data, 1, screen);
                    return true;
                }
                return false;
            case 50:
                // A chest of the treasure screen: the prize it shows.
                if ((data = rowIn(screen, 5001, target)) instanceof Object[]) {
                    Object[] entry = (Object[]) data;
                    if (entry.length > 1 && entry[1] instanceof Equipment) {
                        UiScreen.showPrizeOptions(screen, (Equipment) entry[1]);
                    }
                    return true;
                }
                return false;
            case 57:
                // A title category: the title editor opened on it.
                if ((grid = screen.getPanelAt(5706)) != null && isInside(target, grid) && pager != null) {
                    int index = grid.selectedIndex;
                    UiScreen.openTitleEditor(pager.getTracker(), screen);
                    UiScreen editor = UiScreen.findPanel(58);
                    SelectableGrid categories;
                    if (editor != null && (categories = editor.getPanelAt(5801)) != null) {
                        categories.selectVisible(index);
                        UiScreen.fillTitleSlots(editor, null, true);
                    }
                    return true;
                }
                return false;
            case 60:
                // A guard or a follower of the list: its page. The row's buttons (出战 25202 to 技能
                // 25210) do their own job; 资料 (25201) opens the page as the row does.
                if (target.getPriority() > 25201 && target.getPriority() <= 25210) {
                    return false;
                }
                data = rowIn(screen, 6001, target);
                if (data instanceof Pet) {
                    if (Pet.loadDetails((Pet) data)) {
                        UiScreen.openSquadPanel((Pet) data, screen);
                    }
                    return true;
                }
                if (data instanceof Decor) {
                    UiScreen.openGuardPanel((Decor) data, screen.getKind(), screen);
                    return true;
                }
                return false;
            case 66:
                if ((grid = screen.getPanelAt(6609)) != null && isInside(target, grid)) {
                    UiScreen.refreshAlbum(screen, false);
                    return true;
                }
                return false;
            case 69:
                // A slot of the warehouse or of the bag below it: its item menu (slot type 2691).
                if ((data = rowIn(screen, 6901, target)) instanceof Equipment
                        || (data = rowIn(screen, 2643, target)) instanceof Equipment) {
                    UiScreen.openItemMenu(screen, (Equipment) data, 2691, 0);
                    return true;
                }
                return false;
            case 70:
                // The main menu (UiScreen.buildMenuItems): the action ids are the list's values.
                if ((grid = screen.getPanelAt(7002)) != null && isInside(target, grid)) {
                    Object value = valueAt(grid.getUserData(), grid.selectedIndex);
                    if (value instanceof Integer) {
                        screen.markDirty();
                        dispatch(screen, ((Integer) value).intValue(), null);
                    }
                    return true;
                }
                return false;
            case 73:
                return onChannelRow(screen, target);
            case 82:
                return onExchangeRow(screen, target);
            case 88:
                // The goods of a seller (UiScreen.createDetail): bought like the goods found.
                if ((data = rowIn(screen, 8803, target)) instanceof ShopItem && pager != null) {
                    if (((ShopItem) data).isPet()) {
                        Goods.showItemDetail((ShopItem) data, screen);
                    } else if (Goods.buyGoods(pager.getItems(), (ShopItem) data)) {
                        pager.updatePage();
                    }
                    return true;
                }
                return false;
            case 86:
                if ((grid = screen.getPanelAt(8601)) != null && isInside(target, grid)) {
                    UiScreen.updateDetail(screen, false);
                    return true;
                }
                return false;
            case 130:
                // A building of the siege (WarScene): keys 1 to 12 are the building types 0 to 11.
                if ((grid = screen.getPanelAt(13001)) != null && isInside(target, grid) && grid.selected != null
                        && pager != null) {
                    UiScreen.showUnitDetail(screen, pager.getConverter(), grid.selected.getPriority() - 1);
                    return true;
                }
                return false;
            case 131:
                // An army of the siege: the officer's menu.
                if ((grid = screen.getPanelAt(13104)) != null && isInside(target, grid)) {
                    if ((data = selectedData(screen, 13104)) instanceof ItemMenu) {
                        UiScreen.showOfficerMenu(screen, (ItemMenu) data);
                    }
                    return true;
                }
                return false;
            case 136:
                // A region of the 军团 tab (refreshSquadList): its next level and 升级 (kind 21).
                if ((data = rowIn(screen, 13901, target)) instanceof BuildingInfo) {
                    UiScreen.showActionMenu(screen, (BuildingInfo) data);
                    return true;
                }
                return false;
            case 141:
                // Alliance members (page 14102) and related countries (14103, 14104).
                data = rowData(target);
                if (data instanceof Country && pager != null) {
                    SelectableGrid pages = screen.getPanelAt(14101);
                    int page = pages != null && pages.selected != null ? pages.selected.getPriority() : 14102;
                    if (page == 14102) {
                        UiScreen.showArmyCommands((Country) data, screen, pager.getReader());
                    } else if (page == 14103 || page == 14104) {
                        UiScreen.showNationInfo(screen, (Country) data);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * A player row of panels 37, 39, 72 (a chat line: its sender) and 74.
     */
    private static boolean onPlayerRow(UiScreen screen, LayoutNode target) {
        Object data = rowData(target);
        MapNode player = null;
        if (data instanceof MapNode) {
            player = (MapNode) data;
        } else if (data instanceof ChatMessage) {
            ChatMessage line = (ChatMessage) data;
            if ((player = GameController.findPlayer(line.senderId)) == null) {
                player = new MapNode(line.senderId, line.name);
            }
        }
        // The player's name on the friend list (7402) opens the menu as the row does.
        if (player == null || target.getPriority() > 0 && target.getPriority() != 7402) {
            return false;
        }
        FriendInfo.showMenu(screen, player, FriendInfo.getMenuKind(screen));
        return true;
    }

    /**
     * A mail of the list (panel 45): the full mail is fetched, then a battle report (box 256)
     * offers its battle menu and any other mail opens (panel 47).
     */
    private static void openMail(UiScreen screen, Mail mail) {
        DataBuffer reply;
        if (!Network.isSuccess(Network.fetchMail(mail.mailId)) || (reply = Network.getResponse()) == null) {
            return;
        }
        Mail.readFrom(reply, mail);
        Network.releaseResponse(reply);
        // Read now (a battle report too, as its menu opens): the list is asked for again, as after
        // taking or deleting a mail, so that its row no longer shows (新).
        UiScreen.dispatchToBackpack(45, 111);
        Pager pager = screen.getStateData();
        if (pager != null && pager.mode == 256) {
            Mail.showMailMenu(mail);
        } else {
            UiScreen.fillMailForm(mail);
        }
    }

    /**
     * The mail being written (panel 46, UiScreen.updateItemView): each field opens its form, the
     * attachment entries open the bag to pick an item, their 移除 (4614) takes it off, and 25406 sends it.
     */
    private static boolean onMailDraft(UiScreen screen, LayoutNode target) {
        Pager pager = screen.getStateData();
        Mail mail = pager != null ? pager.getGenerator() : null;
        if (mail == null) {
            return false;
        }
        DataBuffer result;
        switch (target.getPriority()) {
            case 4605:
                if ((result = GameInputForm.waitAndTakeSession(
                        GameInputForm.createReceiverForm(mail.getPeerName(), mail.sendType))) != null) {
                    mail.setPeerName(result.readString());
                    mail.sendType = (byte) result.readInt();
                }
                break;
            case 4607:
            case 4608:
                if ((result = GameInputForm.waitAndTakeSession(
                        GameInputForm.createGiveMoneyForm(mail.giftAmountOne, mail.giftAmountThree))) != null) {
                    mail.giftAmountOne = result.readInt();
                    mail.giftAmountThree = result.readInt();
                }
                break;
            case 4602:
            case 4603:
                if ((result = GameInputForm.waitAndTakeSession(
                        GameInputForm.createPayMoneyForm(mail.feeOne, mail.feeThree))) != null) {
                    mail.feeOne = result.readInt();
                    mail.feeThree = result.readInt();
                }
                break;
            case 4609:
                if ((result = GameInputForm.waitAndTakeSession(GameInputForm.createMailForm(mail.getContent()))) != null) {
                    mail.setContent(result.readString());
                }
                break;
            case 25406:
                Mail.dispatchAction(screen, mail, null, 25406);
                return true;
            case 4614: {
                // 移除 on an attachment entry takes that attachment off.
                SelectableGrid entries = screen.getPanelAt(4601);
                if (entries == null || !isInside(target, entries)) {
                    return false;
                }
                mail.setAttachment(null, attachmentIndex(entries, target));
                break;
            }
            default: {
                SelectableGrid entries = screen.getPanelAt(4601);
                if (entries == null || !isInside(target, entries) || entries.selected == null) {
                    return false;
                }
                // An attachment entry: the bag opens (kind 1 marks what is attached already).
                UiScreen picker = UiScreen.newChild((byte) 1, screen, mail.attachments);
                Pager pick;
                if (picker != null && (pick = picker.getStateData()) != null) {
                    pick.mode = attachmentIndex(entries, target);
                }
                return true;
            }
        }
        UiScreen.updateItemView(screen);
        return true;
    }

    /**
     * The attachment slot of the tapped entry: entries 4611 and 4616 to 4618 share one index.
     */
    private static int attachmentIndex(SelectableGrid entries, LayoutNode target) {
        int slot = 0;
        LayoutNode selected = target;
        while (selected != null && selected.getParent() != entries) {
            selected = selected.getParent();
        }
        for (int i = 0; i < entries.getChildCount(); i++) {
            LayoutNode entry = entries.getChild(i);
            if (entry == selected) {
                return slot;
            }
            if (entry instanceof Component && (entry.getPriority() == 4611 || entry.getPriority() == 4616
                    || entry.getPriority() == 4617 || entry.getPriority() == 4618)) {
                slot++;
            }
        }
        return slot;
    }

    /**
     * The bag opened to pick an item (panel 48, UiScreen.newChild). Kind 1 attaches the item to
     * the mail being written (the parent panel 46); of a stack, as many as form 31 is given.
     */
    private static boolean onItemPicker(UiScreen screen, LayoutNode target) {
        SelectableGrid slots = screen.getPanelAt(2643);
        if (slots == null || !isInside(target, slots)) {
            return false;
        }
        UiScreen.showInfoText(screen, false);
        Object item = slots.selected != null ? slots.selected.getUserData() : null;
        UiScreen parent = screen.getParent();
        Pager pager = screen.getStateData();
        Pager draft;
        if (screen.getKind() == 1 && item instanceof Equipment && parent != null
                && (draft = parent.getStateData()) != null && draft.getGenerator() != null && pager != null) {
            Equipment attached = (Equipment) item;
            // A stack of more than one asks how many of it the mail carries (form 31).
            if (attached.grade > 1) {
                DataBuffer count = GameInputForm.waitAndTakeSession(GameInputForm.createItemCountForm(attached.grade));
                if (count == null) {
                    return true;
                }
                attached = attached.copy();
                attached.grade = (short) count.readInt();
            }
            draft.getGenerator().setAttachment(attached, pager.mode);
            screen.markDirty();
            UiScreen.updateItemView(parent);
        }
        return true;
    }

    /**
     * The chat channels (panel 73, UiScreen.updateSlotNames): a row switches its channel, whose
     * mark is the player's flag Constants.thresholds[row].
     */
    /**
     * A row of the exchange (UiScreen.openInventoryScreen): goods found (搜索) are bought; a bag cell
     * and goods on sale (挂售) open the item menu of slot type 2692; an order (供应) is supplied;
     * goods of the list 8505 are ordered (收购).
     */
    private static boolean onExchangeRow(UiScreen screen, LayoutNode target) {
        Pager pager = screen.getStateData();
        Goods goods = pager != null ? pager.getEncoding() : null;
        Object data;
        if (goods == null) {
            return false;
        }
        if ((data = rowIn(screen, 8215, target)) instanceof ShopItem) {
            if (((ShopItem) data).isPet()) {
                // A follower: its page (kind 6) first, which buys it (6332).
                Goods.showItemDetail((ShopItem) data, screen);
            } else if (Goods.buyGoods(goods.sellList, (ShopItem) data)) {
                refresh(screen);
            }
            return true;
        }
        if ((data = rowIn(screen, 8707, target)) instanceof MapNode) {
            // A seller of the list (商会): the goods he has on sale, on the goods page (88), which
            // keeps his place in the list (Pager.itemIndex) for the sellers before and after him.
            goods.history = Goods.loadSellGoods(goods, (MapNode) data, null, (byte) 0);
            UiScreen.createDetail(goods, ((MapNode) data).getId(), pager.itemIndex(screen.getPanelAt(8707).selectedIndex));
            return true;
        }
        if ((data = rowIn(screen, 2643, target)) instanceof Equipment) {
            UiScreen.openItemMenu(screen, (Equipment) data, 2692, 2646);
            return true;
        }
        if ((data = rowIn(screen, 8302, target)) instanceof ShopItem) {
            UiScreen.openItemMenu(screen, (ShopItem) data, 2692, 8303);
            return true;
        }
        if ((data = rowIn(screen, 8406, target)) instanceof ShopItem) {
            Goods.supplyItem(screen, (ShopItem) data);
            return true;
        }
        if ((data = rowIn(screen, 8505, target)) instanceof Equipment) {
            Goods.placeOrder((Equipment) data, screen);
            return true;
        }
        return false;
    }

    private static boolean onChannelRow(UiScreen screen, LayoutNode target) {
        Component rows = screen.getPanelAt(7301);
        Unit player = GameController.player;
        if (rows == null || player == null) {
            return false;
        }
        LayoutNode row = target;
        while (row != null && row.getParent() != rows) {
            row = row.getParent();
        }
        if (row == null) {
            return false;
        }
        int index = rows.indexOf(row);
        if (index < 0 || index >= Constants.thresholds.length) {
            return true;
        }
        int flag = Constants.thresholds[index];
        GameController.setPlayerFlag(player, flag, !player.hasFlag(flag));
        UiScreen.updateSlotNames(screen, player);
        return true;
    }

    /**
     * The buttons of the 活动奖励 tab (layout 33; UiScreen.refreshActivityRewards shows them by the
     * page's kind): 3303 奖励 (kind 3, the activities) shows the rewards still ahead (kind 4), 3314
     * 全部奖励 all of them (kind 5), 3313 活动 the activities again; 领取 takes a reward: 3312 its row's,
     * 3304 the chosen row's; 参加 (3309) opens the activity.
     */
    private static boolean onActivityId(UiScreen screen, int id, Object data) {
        switch (id) {
            case 3303:
            case 3313:
            case 3314:
                screen.setKind((byte) (id == 3303 ? 4 : id == 3313 ? 3 : 5));
                UiScreen.refreshPage(screen, true);
                return true;
            case 3304:
                data = selectedData(screen, 3305);
                // fall through
            case 3312:
                if (data instanceof ActivityReward) {
                    ActivityReward.claim(screen, (ActivityReward) data);
                }
                return true;
            case 3309:
                if (data instanceof ActivityReward && ((ActivityReward) data).action == 1514) {
                    UiScreen.openBlessing(screen);
                } else if (data instanceof ActivityReward) {
                    selectTab(screen, ((ActivityReward) data).action);
                }
                return true;
            default:
                return false;
        }
    }

    // =====================================================================
    // Ids of a panel's own tabs and buttons. True when the id belonged to the panel.
    // =====================================================================

    private static boolean onPanelId(UiScreen screen, int id, Object data) {
        Pager pager = screen.getStateData();
        Unit player = GameController.player;
        switch (screen.getLevel()) {
            case 89:
                // The level (2113) of the soldiers held: a level up to the role's, the price the
                // server asks.
                if (id == 2113 && data instanceof Recruit && ((Recruit) data).typeId > 0 && player != null) {
                    int top = Math.max(1, player.getWeight());
                    String[] levels = new String[top];
                    int[] values = new int[top];
                    for (int i = 0; i < top; i++) {
                        values[i] = i + 1;
                        levels[i] = values[i] + "级";
                    }
                    UiScreen.createListDialog("士兵等级", levels, values, instance, (byte) 89, screen);
                    return true;
                }
                return false;
            case 15:
                // The HUD's task area (UiScreen.refreshTaskList): 1502 shows it, 1503 hides it,
                // 1505 ("点击接获新任务") opens the tasks waiting at the NPCs.
                if ((id == 1502 || id == 1503) && pager != null) {
                    pager.mode = id;
                    UiScreen.refreshTaskList();
                    return true;
                }
                if (id == 1505) {
                    UiScreen.createTradeDialog((byte) 0, 3107);
                    return true;
                }
                if (id == 1508) {
                    // 追踪: the held task selected in the list (1506), else its first, tracked as 跟踪 does.
                    Object task = selectedData(screen, 1506);
                    SelectableGrid rows = screen.getPanelAt(1506);
                    if ((!(task instanceof Task) || player.findUnit(((Task) task).getId()) == null) && rows != null
                            && rows.getChildCount() > 0) {
                        task = rows.getChild(0).getUserData();
                    }
                    if (task instanceof Task) {
                        Task.navigateTo((Task) task);
                    }
                    return true;
                }
                return onHudBar(id);
            case 21:
                // The equipment of the role panel (tab 2103): views 2600 to 2615 are slots 0 to 15.
                if (id >= 2600 && id <= 2615 && pager != null && pager.getResources() != null
                        && pager.getResources().skills != null) {
                    Equipment item = pager.getResources().skills.get(id - 2600);
                    if (item != null) {
                        UiScreen.openItemMenu(screen, item, 2635, id);
                    }
                    return true;
                }
                return false;
            case 26:
                if (pickTab(screen, 2634, id)) {
                    UiScreen.refreshPanel(screen, false);
                    return true;
                }
                if (pickTab(screen, 2642, id) && pager != null) {
                    UiRefresher.refreshPanels(screen, pager.getResources(), 0);
                    return true;
                }
                if (id >= 2600 && id <= 2615 && pager != null && pager.getResources() != null
                        && pager.getResources().skills != null) {
                    Equipment item = pager.getResources().skills.get(id - 2600);
                    if (item != null) {
                        UiScreen.openItemMenu(screen, item, 2635, id);
                    }
                    return true;
                }
                return false;
            case 27:
                return onItemOption(screen, id);
            case 31:
                if (pickTab(screen, 3105, id)) {
                    // 活动奖励 asks for its list while the pager holds none (the blessing's 返回 drops it).
                    if (id == 3108 && pager != null && pager.target == null) {
                        ActivityReward.load(screen);
                    }
                    // 可接任务 asks for the tasks on offer each time it is shown.
                    if (id == 3107) {
                        GameController.loadQuestPool();
                    }
                    UiScreen.refreshPage(screen, true);
                    return true;
                }
                return onActivityId(screen, id, data);
            case 34:
                // Recruits (UiScreen.openDismissPanel): tab 3404 lists the recruits to hire (Pager
                // mode 0), the other tab the recruits held (mode 1).
                if (pickTab(screen, 3403, id) && pager != null) {
                    pager.mode = id == 3404 ? 0 : UiScreen.modeB;
                    pager.goFirstPage();
                    return true;
                }
                return false;
            case 35:
                if (pickTab(screen, 3508, id)) {
                    UiScreen.refreshSuppliers(screen, true);
                    return true;
                }
                if (id == 3503 || id == 3505 || id == 3506) {
                    // The buttons of UiScreen.updateRowWidgets: on the 购买 tab 99, 30 or 1 of the
                    // goods (1 when they do not stack), on the 出售 tab all or 1 of the bag's item.
                    SelectableGrid tabs = screen.getPanelAt(3508);
                    Object tab = tabs != null && tabs.selected != null ? tabs.selected.getUserData() : null;
                    Object item = selectedData(screen, 3507);
                    if (Constants.getText(62).equals(tab) && item instanceof ShopItem) {
                        ShopItem.tryBuy(player, (ShopItem) item, id == 3503 ? 99 : id == 3505 ? 30 : 1, screen);
                    } else if (Constants.getText(99).equals(tab) && item instanceof Equipment) {
                        Equipment sold = (Equipment) item;
                        ShopItem.trySellDefault(player, sold, id == 3505 ? sold.grade : 1, screen);
                    }
                    return true;
                }
                return false;
            case 36:
                // The skill shop (UiScreen.showSkillLearn) shares the skill page of StatPanel.
                if (pager != null) {
                    StatPanel.handleClick(screen, id, pager.getResources());
                }
                return true;
            case 37:
                if (pickTab(screen, 3701, id) && pager != null) {
                    UiScreen.refreshRankTabs(screen, true);
                    pager.goFirstPage();
                    return true;
                }
                return false;
            case 44: {
                // A row of the mail system (UiScreen.addMailItem) carries its action id.
                LayoutNode row = screen.getCurrentTarget();
                while (row != null && !(row instanceof Entry)) {
                    row = row.getParent();
                }
                return onMailBox(screen, row != null ? row.getPriority() : id);
            }
            case 45:
                // 4515 提取附件: takes what the mails of this page carry (mailboxes 8 and 192).
                if (id == 4515 && pager != null) {
                    Mail.extractAll(pager.getPageItems(), pager.mode);
                    return true;
                }
                return false;
            case 48:
                if (pickTab(screen, 2642, id)) {
                    UiScreen.showInfoText(screen, true);
                    return true;
                }
                return false;
            case 51:
                // The activity summary (UiScreen.openSummary): each tab asks for its rows.
                if (pickTab(screen, 5101, id)) {
                    if (pager != null && Network.isSuccess(Network.requestSummary((byte) (id - 5102)))) {
                        pager.items = readSummary(Network.getResponse());
                        pager.lastTime = System.currentTimeMillis();
                    }
                    UiScreen.refreshSummary(screen);
                    return true;
                }
                return false;
            case 52:
                if (pickTab(screen, 5201, id) && pager != null) {
                    // The tab's group is the ranking asked for and read (ShopItemInfo.parseShopItems
                    // takes pager.mode, refreshRanking the tab).
                    pager.mode = ShopItemInfo.groupIndex(id);
                    pager.showEntry(pager.mode, false);
                    return true;
                }
                return false;
            case 53:
                // 返回 (5303) as the back key (back).
                if (id == 5303) {
                    leaveSiegeMap(screen);
                    return true;
                }
                // A marker of the siege map (Parser.handleTouch, id 5302): on the world map (kind 0)
                // a region opens its battle map, on a battle map (kind 1) a unit shows its details.
                if (id == 5302 && data instanceof ItemInfo && pager != null && pager.getParser() != null) {
                    if (screen.getKind() == 0) {
                        Parser.openBattleMap((ItemInfo) data, pager.getParser());
                    } else {
                        Parser.loadBattleDetail((ItemInfo) data, pager.getParser());
                    }
                    return true;
                }
                return false;
            case 54:
                // A stronghold of the siege's battle map (UiScreen.openItemInfo): 5421 攻打 pays its
                // price and attacks it; the reply's 元宝/声望/铜钱 are the player's new amounts.
                if (id == 5421 && pager != null && pager.target instanceof ItemInfo && pager.getParser() != null) {
                    Parser.applyRegionResult((ItemInfo) pager.target, pager.getParser());
                    return true;
                }
                return false;
            case 55:
                // The task scene's panel (TaskBoard): 5503 leaves the task.
                if (id == 5503 && pager != null && pager.getTrace() != null) {
                    TaskBoard.handleAction(id, pager.getTrace(), null);
                    return true;
                }
                return false;
            case 57:
                // 5704 (the title in use) and 5705 ("你可以换一个称号试试") change the title.
                if ((id == 5704 || id == 5705) && pager != null && pager.getTracker() != null) {
                    pager.getTracker().showTitleList(screen);
                    return true;
                }
                return false;
            case 58:
                if (pickTab(screen, 5801, id)) {
                    UiScreen.fillTitleSlots(screen, null, true);
                    return true;
                }
                if (id == 5807 || id == 5811) {
                    TitleData.handleTitleEntryAction(id, screen);
                    return true;
                }
                return false;
            case 90:
                // The guard pool (UiScreen.openRankPanel): tabs 9019-9021 show their pages, the
                // members' pages asked for by the pager (level 90); 9011 刷新 draws new guards.
                if (pickTab(screen, 9024, id)) {
                    UiScreen.updatePanel(screen, true);
                    if (id == 9020 && pager != null) {
                        pager.updatePage();
                    }
                    return true;
                }
                if (id == 9011 && pager != null) {
                    GuardPool.confirmRefresh(pager.getIndex(), screen);
                    return true;
                }
                return false;
            case 60:
                if (pickTab(screen, 6005, id)) {
                    UiScreen.checkAssignment(screen, true);
                    return true;
                }
                return false;
            case 66:
                // The album's buttons (PhotoRecord.dispatchAction 6604 to 6608): they count on the
                // album's record (PhotoRecord.fetchDetail), which the labels show.
                if (id >= 6604 && id <= 6608 && pager != null) {
                    PhotoRecord.dispatchAction(screen, id, pager.getPhoto(), pager.getLoader());
                    return true;
                }
                return false;
            case 67:
                if (id >= 6702 && id <= 6704) {
                    PhotoRecord.handleCommand(screen, id);
                    return true;
                }
                if (id == 6708 && data instanceof MapNode) {
                    PhotoRecord.dispatchAction(screen, id, null, (MapNode) data);
                    return true;
                }
                return false;
            case 71:
                // The settings (UiScreen.buildMainScreen): each option id is a bit of the pager mode.
                if (pickTab(screen, 7110, id)) {
                    UiScreen.applyFlagBits(screen, true);
                    return true;
                }
                if (id >= 22000 && id <= 22053 && pager != null) {
                    pager.mode = UiScreen.applyGroupFlags(pager.mode, id);
                    UiScreen.applyFlagBits(screen, false);
                    return true;
                }
                return false;
            case 72: {
                // The channel tabs (their keys come from the layout, -1 where it gives none).
                SelectableGrid tabs = screen.getPanelAt(7206);
                if (pickTab(screen, 7206, id) || isInside(screen.getCurrentTarget(), tabs)) {
                    UiScreen.refreshInventory(screen, channelOf(tabs));
                    return true;
                }
                return false;
            }
            case 74:
                if (pickTab(screen, 7406, id) && pager != null) {
                    UiScreen.refreshSelf(screen);
                    pager.goFirstPage();
                    return true;
                }
                if (id == 7405) {
                    if (addFriend() && pager != null) {
                        pager.goFirstPage();
                    }
                    return true;
                }
                return false;
            case 76:
                Blessing.handleBlessing(screen, 0);
                return true;
            case 77:
                Blessing.handleRewardInfo(screen, 0);
                return true;
            case 79:
                LoginRewardPanel.handleButton(screen, 0);
                return true;
            case 80:
                Blessing.handleAttributeChange(screen, 0);
                return true;
            case 82:
                // The tab's id is also the page the exchange asks for (Goods.pageIndex, see
                // Pager.updatePage: 0x200a 8202, 0x200b 8203, 0x200d 8205, 0x200e 8206).
                if (pickTab(screen, 8201, id)) {
                    Goods goods = pager != null ? pager.getEncoding() : null;
                    if (goods != null) {
                        goods.pageIndex = id;
                    }
                    // 挂售: the player's own goods on sale (Goods.loadSellGoods with the player).
                    if (id == 8204 && goods != null) {
                        goods.consignList = Goods.loadSellGoods(goods, GameController.player, null, (byte) 0);
                    }
                    UiScreen.refreshControls(screen, true);
                    if (pager != null) {
                        pager.goFirstPage();
                    }
                    return true;
                }
                if (id == 8207 && pager != null && pager.getEncoding() != null) {
                    // 按名字搜索: the key of the search (form 17), then its first page.
                    Goods goods = pager.getEncoding();
                    DataBuffer key = GameInputForm.waitAndTakeSession(GameInputForm.createSearchGoodsForm(goods.searchKey));
                    if (key != null) {
                        goods.reset(key.readString(), 0, 0, -1);
                        pager.goFirstPage();
                    }
                    return true;
                }
                if ((id == 8209 || id == 8211 || id == 8213) && pager != null && pager.getEncoding() != null) {
                    // The search's sort, level and quality: a list of their names (kind 82, choose).
                    Goods.showSearchChoice(screen, id);
                    return true;
                }
                if (id == 8304 && pager != null && pager.getEncoding() != null) {
                    // The shop's name on 挂售: form 53 renames it (Goods.updatePageToken).
                    if (Goods.updatePageToken(pager.getEncoding())) {
                        UiScreen.refreshControls(screen, false);
                    }
                    return true;
                }
                if (id == 8509 && pager != null && pager.getEncoding() != null) {
                    // 我的订单: the player's orders (收购), to withdraw or cancel.
                    UiScreen.openMerchant(pager.getEncoding());
                    return true;
                }
                if (id == 8405 && pager != null) {
                    // 可供应列表: the bag's goods that orders ask for.
                    Goods.loadAllowedIds(pager.getEncoding());
                    Goods.showSupplyDialog(pager.getEncoding(), screen);
                    return true;
                }
                return false;
            case 88:
                // The seller before (8811) or after (8812) this one in the 商会's list: his place,
                // his name and his goods (Goods.queryShopPage).
                if ((id == 8811 || id == 8812) && pager != null && pager.getEncoding() != null) {
                    Object[] shop = Goods.queryShopPage(pager.getEncoding(), pager.mode, pager.type, id);
                    if (shop != null) {
                        pager.mode = ((Integer) shop[0]).intValue();
                        pager.type = ((Integer) shop[1]).intValue();
                        pager.getEncoding().history = (Vector) shop[2];
                        pager.setItems((Vector) shop[2]);
                        pager.goFirstPage();
                    }
                    return true;
                }
                return false;
            case 86:
                // The chosen order (UiScreen.openMerchant): 提取 what was supplied, or cancel it.
                if ((id == 8609 || id == 8610) && pager != null && pager.getEncoding() != null) {
                    Object order = selectedData(screen, 8601);
                    if (id == 8609 && order instanceof ShopItem) {
                        Goods.withdrawGoods(pager.getEncoding(), (ShopItem) order);
                    } else if (id == 8610) {
                        Goods.cancelOrder(pager.getEncoding(), (ShopItem) order);
                    }
                    UiScreen.updateDetail(screen, true);
                    return true;
                }
                return false;
            case 101:
                if (pickTab(screen, 10101, id)) {
                    UiScreen.refreshCountryDetail(screen, true);
                    // The countries tab asks for its first page (Pager level 101: Country.getRelatedCountries).
                    if (id == 10103 && pager != null) {
                        pager.goFirstPage();
                    }
                    return true;
                }
                return pager != null && onCountryButton(screen, pager.getReader(), id);
            case 108:
                if (pickTab(screen, 10801, id)) {
                    UiScreen.refreshTradeWindow(screen, true);
                    return true;
                }
                return false;
            case 104:
                if (pickTab(screen, 10401, id)) {
                    // The commands tab reads the books' states first (type 2: Country.commandUsage).
                    if (id == 10404 && pager != null) {
                        Country.readCountryInfo(pager.getReader(), (byte) 2);
                    }
                    UiScreen.refreshDetailPanel(screen, true);
                    // The members tab asks for its first page (Pager level 104: Country.getMemberList).
                    if (id == 10403 && pager != null) {
                        pager.goFirstPage();
                    }
                    return true;
                }
                if (id == 10505 && pager != null) {
                    // 申请 (the emperor's): the members tab shows the applicants (queryType 3,
                    // Country.getMemberList) or the members again.
                    Country country = pager.getReader();
                    country.queryType = (byte) (country.queryType == 3 ? 0 : 3);
                    pager.goFirstPage();
                    return true;
                }
                if (id == 10603 && pager != null) {
                    // The visibility mark of the commands tab (the emperor's): the country is shown
                    // in the country list or hidden (Country.setVisible with the other value).
                    Country country = pager.getReader();
                    if (country.setVisible(!country.visible)) {
                        UiScreen.refreshDetailPanel(screen, false);
                    }
                    return true;
                }
                if (id == 10509) {
                    // 筛选: the roster's filters (GameDescriptions.filterNames).
                    UiScreen.showRosterFilter(screen);
                    return true;
                }
                return false;
            case 130:
                // The war scene's buttons: 13008 the war menu, 13009 leaves the war.
                if (id == 13008) {
                    UiScreen.showWarMenu(screen);
                    return true;
                }
                if (id == 13009 && MainCanvas.warScene != null) {
                    WarScene.confirmLeave(MainCanvas.warScene);
                    return true;
                }
                return false;
            case 131:
                if (pickTab(screen, 13110, id)) {
                    UiScreen.updateRecruitPanel(screen, true);
                    return true;
                }
                if (id == 30058) {
                    UiScreen.showFilterByLevel(screen);
                    return true;
                }
                if (id == 30050 && pager != null) {
                    WarScene.joinTroop(screen, pager.getConverter(), pager.type);
                    return true;
                }
                return false;
            case 140:
                if (pickTab(screen, 14001, id) && pager != null) {
                    UiScreen.refreshGovernorList(screen, pager.getReader(), true);
                    return true;
                }
                return false;
            case 136:
                if (pickTab(screen, 13630, id) && pager != null) {
                    UiScreen.refreshDeployment(screen, pager.getReader(), true);
                    return true;
                }
                // The army's applications on the 编制 tab (layout 138): 13810 申请士兵, 13811
                // 全部同意 and 13812 全部拒绝 (with the page's applyLevel).
                if (id == 13810) {
                    Country.applyBecomeSoldier();
                    return true;
                }
                if ((id == 13811 || id == 13812) && pager != null) {
                    Country.replyToAllApplications(pager.getReader(), id == 13811, screen);
                    return true;
                }
                return false;
            case 141:
                if (pickTab(screen, 14101, id) && pager != null) {
                    // The alliance tab shows the alliance of the player's country, asked for here.
                    if (id == 14102) {
                        Country.loadAlliance(pager.getReader());
                    }
                    UiScreen.refreshDetails(screen, pager.getReader(), true);
                    return true;
                }
                if (id == 14209 && pager != null) {
                    // 创建势力 on the no-alliance pane: form 34 names it.
                    Country.createAlliance(pager.getReader(), screen);
                    return true;
                }
                if (id == 14210 && pager != null) {
                    // 退出势力 on the alliance pane (a member country that does not lead it).
                    Country.leaveAlliance(pager.getReader(), screen);
                    return true;
                }
                return false;
            case 143:
                if (pickTab(screen, 14305, id)) {
                    // 战况 and 军队 show the war's log and armies, asked for once a report (WarScene.clearLists).
                    if (id == 14316) {
                        WarScene.loadLog(MainCanvas.warScene);
                    } else if (id == 14307) {
                        WarScene.loadRecruits(MainCanvas.warScene);
                    }
                    UiScreen.refreshBattleInfo(screen);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * The mail system (panel 44, UiScreen.populateMailSystem). 21020 writes to a player; 21022 to
     * 21028 open a mailbox. A mailbox is a bit of the mail flags, in the order of the mail types
     * (已发交易 1, 系统 2, 充值 4, 任务奖励 8, 客服 16, 玩家 32, 退回 64, 回执 128), so 客服/系统
     * is 18 and 回执/退回 is 192; the battle reports are 256 (Mail.readFrom).
     */
    /**
     * The HUD's buttons that open the panels of the map (keys of layout 15): 1504 the quest page
     * (the held tasks), 1509 the main menu (the menu key), 1510 the chat, 1511 the mail; the team
     * indicator 21037 opens the team's page (我的队伍, with its leave and disband buttons); the main
     * menu's rows 1512 国家, 1513 称号, 1514 祈福, 1515 排行, 1516 地图, 1517 活动 (the activity
     * summary), 1518 守卫 (the guard pool) come here too.
     */
    private static boolean onHudBar(int id) {
        switch (id) {
            case 1504:
                UiScreen.createTradeDialog((byte) 0, 3106);
                return true;
            case 1509:
                GameController.handleMenuKey(1);
                return true;
            case 1510:
                UiScreen.openInventory(0);
                return true;
            case 1511:
                UiScreen.openMailSystem();
                return true;
            case 1525:
                UiScreen.openInventoryScreen();
                return true;
            case 1520:
                UiScreen.openUnitPanel(GameController.player, 2102, null);
                return true;
            case 1521:
                UiScreen.openBackpack(GameController.player, 2635);
                return true;
            case 1522:
                UiScreen.createSquad((byte) 0, null);
                return true;
            case 1523:
                // 随从: the followers beside the role's guards, asked for as 护卫 asks (the list, or
                // the one follower's page when there is no guard).
                loadGuards();
                UiScreen.openGuardList((byte) 2);
                return true;
            case 1524:
                loadGuards();
                UiScreen.openGuardList((byte) 1);
                return true;
            case 1512:
                // 国家: the player's country, or without one the page that founds one (Country.loadCountry).
                Country.loadCountry(GameController.player.getTargetId() > 0 ? GameController.player.getTargetId() : -1);
                return true;
            case 1513:
                UiScreen.openTitlePage();
                return true;
            case 1514:
                UiScreen.openBlessing(null);
                return true;
            case 1515:
                UiScreen.openRanking((byte) 0);
                return true;
            case 1516:
                // 地图: the world map (MapPanel asks for it when given no data).
                MapPanel.loadMap(null);
                return true;
            case 1517:
                UiScreen.openSummary();
                return true;
            case 1518:
                UiScreen.openRankPanel();
                return true;
            case 21037:
                UiScreen.openSquadPanel(0);
                selectTab(UiScreen.peekPanel(), 3704);
                return true;
            default:
                return false;
        }
    }

    /**
     * The player's guards (Decor.getItems) for the guard list: the first page of the guard page
     * request for no NPC function (0; a function's are the guards its shop offers).
     */
    private static void loadGuards() {
        DataBuffer reply;
        if (!Network.isSuccess(Network.request((short) 0, (byte) 20, (short) 1))
                || (reply = Network.getResponse()) == null) {
            return;
        }
        Vector guards = Decor.getItems();
        guards.removeAllElements();
        if (reply.readShort() > 0) {
            for (int i = reply.readByte(); i > 0; i--) {
                guards.addElement(Decor.readEntry(reply, true));
            }
        }
    }

    private static boolean onMailBox(UiScreen screen, int id) {
        int box;
        int text;
        switch (id) {
            case 21020:
                UiScreen.openMailFolder("", (byte) 2);
                return true;
            case 21021: {
                // 联系客服: the category and text of form 10 go to the support desk.
                DataBuffer question = GameInputForm.waitAndTakeSession(GameInputForm.createSupportForm());
                if (question != null) {
                    GameController.sendSupport(question.readInt(), question.readString());
                }
                return true;
            }
            case 21022:
                box = 32;
                text = 48;
                break;
            case 21023:
                box = 8;
                text = 46;
                break;
            case 21024:
                box = 4;
                text = 45;
                break;
            case 21025:
                box = 18;
                text = 47;
                break;
            case 21026:
                box = 1;
                text = 53;
                break;
            case 21027:
                box = 192;
                text = 49;
                break;
            case 21028:
                box = 256;
                text = 170;
                break;
            default:
                return false;
        }
        UiScreen.openMailEditor(box, Constants.getText(text), screen);
        return true;
    }

    /**
     * The item menu (panel 27, UiScreen.buildItemMenu). The item and its owner are on the pager of
     * the panel that opened the menu.
     */
    private static boolean onItemOption(UiScreen screen, int id) {
        UiScreen owner = screen.getParent();
        Pager state = owner != null ? owner.getStateData() : null;
        if (state == null) {
            return false;
        }
        Unit unit = state.getResources();
        Equipment item = state.getStatusBar();
        if (item == null) {
            return false;
        }
        switch (id) {
            case 25016:
                // 卖出: the whole stack.
                screen.markDirty();
                ShopItem.trySellDefault(unit, item, item.grade > 1 ? item.grade : 1, owner);
                return true;
            case 25005:
                // 装备比较: against the item of the same type that is worn.
                if (unit != null && unit.skills != null) {
                    UiScreen.showMessageWithType(Constants.getText(3),
                            Equipment.compareText(item, Inventory.findByType(unit.skills, item.itemType), (byte) 0), 6, true);
                }
                return true;
            case 25014:
            case 25015:
                // 激活VIP/VIP续期 and VIP特权 of the VIP card: the menu closes, the VIP job follows.
                screen.markDirty();
                onVip(id);
                return true;
            case 25007:
            case 25008:
            case 25009:
                // The stall options: the stall module is gone (UiScreen.showRemovedNotice).
                screen.markDirty();
                UiScreen.showRemovedNotice();
                return true;
            case 25001:
            case 25002:
            case 25003:
            case 25004:
            case 25012:
            case 25013:
            case 25021:
            case 25034:
                screen.markDirty();
                if (unit != null && unit.skills != null) {
                    onItemAction(unit, item, id);
                    refresh(owner);
                }
                return true;
            case 25022:
                // 宝石镶嵌: the bag's gems that fit the item, to choose from (kind 78); a full item
                // says so over an empty list.
                screen.markDirty();
                if (unit != null && unit.skills != null) {
                    UiScreen gems = UiScreen.createListDialog(null, null, null, instance, (byte) 78, owner);
                    gems.setUserData(item);
                    Vector fit = unit.skills.getMatching(item);
                    UiScreen.showCharacterList(gems, unit, fit != null && fit.isEmpty() && item.gemLevel < item.gemSlots ? "背包里没有宝石" : null);
                }
                return true;
            case 25017:
                screen.markDirty();
                Goods.consignItem(unit, item, owner);
                return true;
            case 25018:
                screen.markDirty();
                if (item instanceof ShopItem) {
                    Goods.cancelConsign((ShopItem) item, owner);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * The item menu's requests: 使用 25001 (one piece), 装备/解除 25003/25004, 放入仓库/取出
     * 25012/25013, 装备鉴定 25021, 宝石镶嵌 25022 (the gem chosen from the list), 装备绑定 25034,
     * 丢弃/逐出师门 25002. The bag follows the server's answer; a refusal shows its text.
     */
    private static void onItemAction(Unit unit, Equipment item, int id) {
        onItemAction(unit, item, id, null);
    }

    private static void onItemAction(Unit unit, Equipment item, int id, Equipment gem) {
        Inventory bag = unit.skills;
        short code;
        int arg = 0;
        switch (id) {
            case 25001:
                code = Network.OP_ITEM_USE;
                arg = 1;
                break;
            case 25003:
            case 25004:
                code = Network.OP_ITEM_EQUIP;
                arg = id == 25003 ? 1 : 0;
                break;
            case 25012:
            case 25013:
                code = Network.OP_ITEM_STORE;
                arg = id == 25012 ? 1 : 0;
                break;
            case 25021:
                code = Network.OP_ITEM_IDENTIFY;
                break;
            case 25002:
                code = Network.OP_ITEM_DROP;
                break;
            case 25022:
                code = Network.OP_ITEM_INLAY;
                arg = gem.bindType;
                break;
            default:
                code = Network.OP_ITEM_BIND;
                break;
        }
        if (!Network.isSuccess(Network.requestItemAction(code, item.bindType, arg))) {
            return;
        }
        DataBuffer reply = Network.getResponse();
        if (reply == null) {
            return;
        }
        // byte status (a refusal is shown by Network).
        reply.readByte();
        switch (id) {
            case 25001:
                Network.applyResult(unit, 0, reply);
                unit.setAttribute(2, reply.readInt() - unit.getAttribute(2));
                unit.setAttribute(0, reply.readInt() - unit.getAttribute(0));
                bag.reduceCount(item.bindType, 1);
                UiScreen.showReminder("使用了" + item.itemName + "\n" + reply.getFirst());
                return;
            case 25003:
                bag.equipItem(item.bindType);
                if (item.itemType == 20) {
                    // A follower out is the unit's main follower (its parent), read from its new slot.
                    Pet pet = new Pet(unit);
                    pet.petData = item;
                    unit.attachTo(Pet.loadDetails(pet) ? pet : null);
                }
                GameController.doPlayerAction(unit, (byte) 2);
                return;
            case 25004:
                bag.moveToFree(item);
                if (item.itemType == 20) {
                    unit.attachTo(null);
                }
                GameController.doPlayerAction(unit, (byte) 2);
                return;
            case 25002:
                bag.removeAt(item.bindType);
                return;
            case 25012:
            case 25013: {
                short slot = reply.readShort();
                bag.removeAt(item.bindType);
                item.bindType = slot;
                bag.slots[slot] = item;
                return;
            }
            case 25021:
            case 25022: {
                if (id == 25022) {
                    bag.reduceCount((short) arg, 1);
                }
                Equipment known = Equipment.decodeWithDefaults(reply);
                bag.slots[item.bindType] = known;
                Network.applyResult(unit, 0, reply);
                UiScreen.showReminder(known.itemName + "\n" + reply.getFirst());
                return;
            }
            default:
                item.flags |= 2;
                UiScreen.showReminder(item.itemName + "已绑定");
                return;
        }
    }

    // =====================================================================
    // Ids that mean the same job wherever they are raised.
    // =====================================================================

    private static void onGlobalId(UiScreen screen, int id, Object data) {
        MapNode member = data instanceof MapNode ? (MapNode) data : null;
        Pager pager;
        if (member == null && screen != null && (pager = screen.getStateData()) != null) {
            // The player panel (40) keeps its player as the pager's resources.
            member = pager.getLoader() != null ? pager.getLoader() : pager.getResources();
        }
        switch (id) {
            // ---- The main menu (UiScreen.buildMenuItems) ----
            case 21043:
                recharge();
                return;
            case 21061:
                platformCenter();
                return;
            case 21044:
                UiScreen.buildMainScreen(GameController.player);
                return;
            case 21042:
                // 修改游客: the guest names its account (form 43) and registers it.
                GameController.showAccountMenu(true, false);
                return;
            case 21040: {
                // 修改角色: the player's new name (form 42).
                DataBuffer result = GameInputForm.waitAndTakeSession(
                        GameInputForm.createEditRoleNameForm(GameController.player.getName()));
                if (result != null) {
                    GameController.renameRole(result.readString().trim());
                }
                return;
            }
            case 21041: {
                // 更改密码: the account, its password and the new one (form 49).
                DataBuffer result = GameInputForm.waitAndTakeSession(
                        GameInputForm.createChangePasswordForm(GameController.hostAddress, GameController.passwordHash));
                if (result != null) {
                    GameController.changePassword(result.readString().trim(), result.readString(), result.readString().trim());
                }
                return;
            }
            case 21038:
            case 21039:
            case 25014:
            case 25015:
                onVip(id);
                return;
            case 21046:
                // 刷新: the map is loaded again.
                UiScreen.clearPanels();
                GameController.queueMessage(53);
                return;
            case 21045:
                GameController.showAnnouncement();
                return;
            case 1512:
            case 1513:
            case 1514:
            case 1515:
            case 1516:
            case 1517:
            case 1518:
                onHudBar(id);
                return;
            case 21035:
                // 登陆奖励: the streak and the reward table (panel 79).
                if (Network.isSuccess(Network.requestLoginRewardInfo())) {
                    UiScreen.showPrizes(LoginRewardPanel.read(Network.getResponse()));
                }
                return;
            case 21047:
                // 角色列表: the login reply brings the roles back (state 7).
                UiScreen.clearPanels();
                GameController.login();
                return;
            case 21048:
                MainCanvas.requestExit(null);
                return;

            // ---- The player menu (FriendInfo.buildMenuItems) and the member buttons ----
            case 7403:
            case 25111:
                if (member != null) {
                    GameInputForm.createChatForm(member, true);
                }
                return;
            case 7404:
            case 25105:
            case 25106:
                if (member != null) {
                    FriendInfo info = FriendInfo.fetchFriendInfo(member);
                    if (info != null) {
                        UiScreen.createSquadFromData(info, FriendInfo.getMenuKind(screen));
                    }
                }
                return;
            case 7409:
            case 25121:
                // 删除 on the friend list, 删除好友/取消屏蔽 of the player menu: the relation is dropped.
                if (member != null && FriendInfo.handleRelationResult((byte) 2, (byte) 0, new Integer(member.getId()))
                        && screen != null && screen.getStateData() != null) {
                    screen.getStateData().goFirstPage();
                }
                return;
            case 25112:
                if (member != null) {
                    FriendInfo.handleRelationResult((byte) 0, (byte) 0, new Integer(member.getId()));
                }
                return;
            case 25113:
                if (member != null) {
                    FriendInfo.handleRelationResult((byte) 1, (byte) 0, new Integer(member.getId()));
                }
                return;
            case 25115:
                // 跟踪 of the friend menu: the friend's place (a 跟踪符 unless the two are mutual friends).
                FriendInfo.trackFriend(member, 0);
                return;
            case 25116:
                if (member != null) {
                    UiScreen.openMailFolder(member.getName(), (byte) 2);
                }
                return;
            case 25101:
            case 25102:
            case 25103:
            case 25107:
            case 25108:
            case 25109:
            case 25110:
                onTeam(screen, id, member);
                return;
            case 25117:
                // 查看摆摊: the stall module is gone.
                UiScreen.showRemovedNotice();
                return;
            case 25118:
                if (member != null) {
                    PhotoRecord.dispatchAction(screen, id, null, member);
                }
                return;
            case 7209:
                // 频道设置: the chat channels.
                UiScreen.openRoleScreen();
                return;
            case 7210: {
                // 同频道聊天: the channel of the chosen line.
                UiScreen chat = screen != null ? screen.getChatPanel() : null;
                ChatMessage line = chat != null ? chat.getSelectedMessage() : null;
                if (line != null) {
                    GameInputForm.createChatFormByType(line.type, true);
                } else if (chat != null) {
                    // 发言 on the chat panel: the channel of the tab shown.
                    Object tab = chat.getPanelAt(7206).getUserData();
                    GameInputForm.createChatFormByType(tab instanceof Integer ? ((Integer) tab).intValue() : -1, true);
                }
                return;
            }
            case 21049:
                Country.expelMember(screen, member);
                return;
            case 21050:
                Country.showAppointMenu(screen, member);
                return;
            case 21051:
                Country.abdicate(screen, member);
                return;
            case 30104:
                Country.expelFromArmy(member, screen);
                return;

            // ---- Guards, followers and recruits (UiScreen.fillMemberPanel modes 4 to 8) ----
            case 25204:
                if (data instanceof Pet) {
                    if (Pet.loadDetails((Pet) data)) {
                        UiScreen.openSquadPanel((Pet) data, screen);
                    }
                } else if (data instanceof Decor) {
                    UiScreen.openGuardPanel((Decor) data, screen != null ? screen.getKind() : 0, screen);
                }
                return;
            case 25202:
            case 25203:
            case 25206:
            case 25209:
                // 出战/休息/放生/逐出师门 of a follower (panel 63, a row of list 60): its item goes to the
                // follower slot, back, or away. 出战/休息 of a guard or of soldiers (onUnitCommand).
                if (data instanceof Pet && ((Pet) data).petData != null && GameController.player != null
                        && GameController.player.skills != null) {
                    onItemAction(GameController.player, ((Pet) data).petData,
                            id == 25202 ? 25003 : id == 25203 ? 25004 : 25002);
                    if (screen != null && screen.getLevel() != 60) {
                        screen.markDirty();
                        screen = screen.getParent();
                    }
                    refreshList(screen);
                } else if (data instanceof Decor && id <= 25203) {
                    onUnitCommand(screen, (Decor) data, id == 25202 ? 1 : 2);
                }
                return;
            case 25205:
            case 25207:
            case 25213:
            case 25214:
            case 25215:
                // 解雇 and 雇佣 of a guard (list 60, page 61); 解雇, 出战 and 休息 of the soldiers held
                // (list 34; page 89 has the guard's 25202, 25203 and 25205).
                if (data instanceof Decor) {
                    onUnitCommand(screen, (Decor) data, id == 25214 ? 1 : id == 25215 ? 2 : id == 25207 ? 4 : 3);
                }
                return;
            case 25201:
                // 改名 of a follower's page (63): Pet.rename (its form, 50 声望); the page shows the name.
                if (data instanceof Pet && screen != null && screen.getLevel() == 63 && Pet.rename((Pet) data)) {
                    screen.fireHandler(68);
                    refreshList(screen.getParent());
                }
                return;
            case 25210:
                // 技能 of a follower's row (list 60): its page on the 武功 tab (6303).
                if (data instanceof Pet && Pet.loadDetails((Pet) data)) {
                    UiScreen.openSquadDialog((Pet) data, screen,
                            new Object[] { new Integer(((Pet) data).owner2.getId()) }, (byte) 4);
                }
                return;
            case 6332:
                // 购买 on the page of a follower on sale (Goods.showItemDetail, kind 6): bought as the
                // row of the search (82) or of a seller's goods (88) it was opened from, which shows
                // its page again.
                if (data instanceof Pet && ((Pet) data).petData instanceof ShopItem && screen != null
                        && screen.getParent() != null && screen.getParent().getStateData() != null) {
                    Pager owner = screen.getParent().getStateData();
                    if (Goods.buyGoods(screen.getParent().getLevel() == 88 ? owner.getItems()
                            : owner.getEncoding().sellList, (ShopItem) ((Pet) data).petData)) {
                        screen.markDirty();
                        owner.updatePage();
                    }
                }
                return;
            case 25211:
                if (data instanceof Recruit) {
                    UiScreen.openChildScreen((Recruit) data, screen != null ? screen.getKind() : 0, screen);
                }
                return;
            case 25212:
                if (data instanceof Recruit) {
                    Recruit.confirmRecruit((Recruit) data, screen);
                }
                return;

            // ---- The siege (WarScene) ----
            case 30050:
            case 30069:
                onBuildingChoice(screen, id);
                return;
            case 30059:
            case 30053:
            case 30061:
            case 30054:
            case 30070:
                onWarMenu(screen, id);
                return;
            default:
                return;
        }
    }

    /**
     * 出战 (1), 休息 (2), 解雇 (3) or 雇佣 (4) of a guard (list 60, page 61) or of the soldiers held
     * (list 34, page 89), Decor.command: the page shows the new state (dismissed or hired, it
     * closes) and the list its rows again (34 asks for its page again).
     */
    private static void onUnitCommand(UiScreen screen, Decor unit, int command) {
        if (!Decor.command(unit, command) || screen == null) {
            return;
        }
        UiScreen list = screen;
        if (screen.getLevel() == 61 || screen.getLevel() == 89) {
            list = screen.getParent();
            if (command >= 3) {
                screen.markDirty();
            } else {
                screen.fireHandler(68);
            }
        }
        if (list != null && list.getLevel() == 34 && list.getStateData() != null) {
            list.getStateData().updatePage();
        }
        refreshList(list);
    }

    /** The guards and followers of list 60 show their rows again (Action.refresh, UiScreen.checkAssignment). */
    private static void refreshList(UiScreen list) {
        if (list != null && list.getLevel() == 60) {
            list.fireHandler(68);
        }
    }

    /**
     * 添加 on the friend list (panel 74): form 36 gives the kind (1 ID, 2 name) and the player;
     * the server's refusal text is shown as it comes.
     */
    private static boolean addFriend() {
        DataBuffer form = GameInputForm.waitAndTakeSession(GameInputForm.createAddFriendForm());
        if (form == null) {
            return false;
        }
        byte kind = form.readByte();
        String who = form.readString().trim();
        DataBuffer request = kind == 1 ? Network.sendRelationRequest((byte) 0, Utils.parseInt(who, 0))
                : Network.sendRelationRequest((byte) 0, who);
        if (!Network.isSuccess(request) || Network.getResponse() == null) {
            return false;
        }
        UiScreen.showReminder("成功加为好友");
        return true;
    }

    /**
     * The team and duel entries of the player menu (FriendInfo.buildMenuItems) and the team page
     * (37): 25101 邀请组队, 25102 申请入队, 25103 决斗, 25107 提升队长, 25108 踢出队伍, 25109 解散,
     * 25110 离开队伍. A duel's battle arrives as the battle push.
     */
    private static void onTeam(UiScreen screen, int id, MapNode member) {
        if (id == 25103) {
            GameController.requestDuel(member);
            return;
        }
        byte kind = (byte) (id == 25101 ? 2 : id == 25102 ? 1 : id == 25107 ? 6 : id == 25108 ? 5 : id == 25109 ? 4 : 3);
        if (GameController.requestTeam(kind, kind >= 3 && kind <= 4 ? null : member) && screen != null
                && screen.getLevel() == 37) {
            screen.markDirty();
        }
    }

    /**
     * A building's menu of the siege (UiScreen.showUnitDetail, kind 19): 30050 joins its army,
     * 30069 shows its armies. The building is the one tapped on the siege panel (130).
     */
    private static void onBuildingChoice(UiScreen screen, int id) {
        UiScreen war = screen;
        while (war != null && war.getLevel() != 130) {
            war = war.getParent();
        }
        Pager pager = war != null ? war.getStateData() : null;
        SelectableGrid buildings = war != null ? war.getPanelAt(13001) : null;
        if (pager == null || buildings == null || buildings.selected == null) {
            return;
        }
        int building = buildings.selected.getPriority() - 1;
        if (id == 30050) {
            WarScene.joinTroop(war, pager.getConverter(), building);
        } else {
            UiScreen.createGridPanel(pager.getConverter(), (byte) 0, building, 13111);
        }
    }

    /**
     * The siege menu (UiScreen.showWarMenu, kind 26): 军事谋略 30061 lists the battle plans, 战场军队
     * 30053 the armies of all buildings (the filtered army panel, kind 1), 视察战况 30059 the battle
     * report, 国家信息 30070 the country's details (UiScreen.showDeployment, panel 136, its 信息 tab
     * first). 战场排行 30054 has no panel that names it: the server's ranking of the armies on the
     * field (name, side, kills, troops) is shown as a message, one line each.
     */
    private static void onWarMenu(UiScreen screen, int id) {
        WarScene war = MainCanvas.warScene;
        if (war == null) {
            return;
        }
        switch (id) {
            case 30061:
                UiScreen.loadBattlePlans(war);
                return;
            case 30053:
                UiScreen.createGridPanel(war, (byte) 1, -2, 13111);
                return;
            case 30059:
                UiScreen.showBattleReport(war);
                return;
            case 30070:
                UiScreen.showDeployment();
                return;
            case 30054: {
                DataBuffer reply = Network.isSuccess(Network.requestWarRanking()) ? Network.getResponse() : null;
                StringBuffer text = new StringBuffer();
                for (int i = 0, count = reply != null ? reply.readByte() : 0; i < count; i++) {
                    text.append(i + 1).append('、').append(reply.readString()).append(reply.readBoolean() ? "(攻)" : "(守)")
                            .append(" 杀敌").append(reply.readInt()).append(" 兵力").append(reply.readInt()).append('\n');
                }
                UiScreen.showMessage("战场排行", text.toString().trim());
                return;
            }
            default:
                return;
        }
    }

    /**
     * The buttons of the country panel (101): 10202 founds a country under the name of form 21 (the
     * page of a player without one); 10130 details (104), 10131 tax, 10132 entry costs, 10133 asks
     * to join, 10134 leaves, 10135 shows the war declaration (or a practice invitation), 10136
     * donates to the treasury and 10137 exchanges its materials (108), 10138 opens the alliance
     * (141), 10115 (the notice) edits the notice, 10140 enters the country shown (another one, its
     * entry fees paid).
     */
    private static boolean onCountryButton(UiScreen screen, Country country, int id) {
        switch (id) {
            case 10202: {
                DataBuffer name = GameInputForm.waitAndTakeSession(GameInputForm.createCountryForm("建立国家", ""));
                int countryId = name != null ? Country.createCountry(name.readString()) : 0;
                if (countryId > 0) {
                    Country.loadCountry(countryId);
                }
                return true;
            }
            case 10130:
                if (country != null) {
                    Country.reloadCountry(country);
                }
                return true;
            case 10131:
                if (country != null && country.changeTax()) {
                    UiScreen.refreshCountryDetail(screen, false);
                }
                return true;
            case 10132:
                if (country != null) {
                    country.changeEntryCost();
                }
                return true;
            case 10133:
                if (country != null) {
                    country.applyForEntry();
                }
                return true;
            case 10134:
                if (country != null) {
                    Country.leaveCountry(country);
                }
                return true;
            case 10135:
                Country.showWarDeclaration();
                return true;
            case 10136:
            case 10137:
                // 捐献 and 兑换: the treasury's donation (mode 0) and exchange (mode 1) tables (108).
                UiScreen.openTradeWindow(screen, country, (byte) (id - 10136));
                return true;
            case 10138:
                // 势力: the alliance of the player's country and the other countries (141).
                UiScreen.openCountryDetail();
                return true;
            case 10115:
                // The notice: offices 1-3 edit it (form 23), the page shows the text the server echoes.
                if (country != null && country.editAnnouncement()) {
                    UiScreen.refreshCountryDetail(screen, false);
                }
                return true;
            case 10139:
                // 激活: the founder pays Country.requirements; the country joins the country list.
                if (country != null) {
                    Country.activateCountry(country.countryId, country);
                }
                return true;
            case 10140:
                // 入境 on another country's page: the entry fees the reply says were paid
                // (Unit.entryGold in 铜钱, entryFood in 元宝) leave the player's money, and the
                // player travels to its capital (the map follows the server's map change), so the
                // panels close.
                if (country != null && Country.enterCountry(country, screen)) {
                    GameController.player.setAttribute(10, -GameController.player.entryGold);
                    GameController.player.setAttribute(8, -GameController.player.entryFood);
                    UiScreen.clearPanels();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * An alliance member's menu (UiScreen.showArmyCommands, kind 23). The member is the row
     * tapped on the country panel (141), whose own country is the pager's.
     */
    private static void onAllianceMember(UiScreen owner, int id) {
        Pager pager = owner != null ? owner.getStateData() : null;
        Object row = owner != null ? rowData(owner.getCurrentTarget()) : null;
        if (pager == null || !(row instanceof Country)) {
            return;
        }
        Country country = pager.getReader();
        Country target = (Country) row;
        switch (id) {
            case 14220:
                Country.loadCountry(target.countryId);
                return;
            case 14290:
                Country.loadCountry(target.enemyId);
                return;
            case 30110:
                Country.requestReinforcement(target);
                return;
            case 30107:
                Country.kickFromAlliance(country, target, owner);
                return;
            case 30108:
                Country.transferLeadership(country, target, owner);
                return;
            case 14218:
                Country.respondAllianceRequest(country, target, true, owner);
                return;
            case 14219:
                Country.respondAllianceRequest(country, target, false, owner);
                return;
            default:
                return;
        }
    }

    /**
     * Saves the settings of panel 71 where buildMainScreen read them: the player's status.
     */
    private static void saveSettings(UiScreen screen) {
        Pager pager = screen.getStateData();
        Unit player = pager != null ? pager.getResources() : null;
        if (player != null) {
            // The settings word is the player's status (bits of the option ids from 22021); the
            // record store keeps it (PersistentState).
            player.setStatus(pager.mode);
            PersistentState.refreshTurnCount();
        }
    }

    // =====================================================================
    // Helpers
    // =====================================================================

    /**
     * True when node is container or lies inside it.
     */
    private static boolean isInside(LayoutNode node, LayoutNode container) {
        if (container == null) {
            return false;
        }
        while (node != null) {
            if (node == container) {
                return true;
            }
            node = node.getParent();
        }
        return false;
    }

    /**
     * The data of the row that holds node: the first user data found from node upwards.
     */
    private static Object rowData(LayoutNode node) {
        while (node != null) {
            if (node.getUserData() != null) {
                return node.getUserData();
            }
            node = node.getParent();
        }
        return null;
    }

    /**
     * The data of the selected row of list key when target lies in it, else null.
     */
    private static Object rowIn(UiScreen screen, int key, LayoutNode target) {
        SelectableGrid grid = screen.getPanelAt(key);
        if (grid == null || !isInside(target, grid) || grid.selected == null) {
            return null;
        }
        return grid.selected.getUserData();
    }

    private static Object selectedData(UiScreen screen, int key) {
        SelectableGrid grid = screen.getPanelAt(key);
        if (grid == null || grid.selected == null) {
            return null;
        }
        return grid.selected.getUserData();
    }

    /**
     * The rows of the activity summary (panel 51, UiScreen.refreshSummary): a byte count; each row
     * the level range (two ints), the NPC (int id, its name, short sprite), short times, int amount,
     * int quota and the byte unit of both (MapNode.currencyName).
     */
    private static Vector readSummary(DataBuffer reply) {
        Vector rows = new Vector();
        int count = reply == null ? 0 : reply.readByte();
        for (int i = 0; i < count; i++) {
            ShopItemInfo row = new ShopItemInfo();
            row.minLevel = reply.readInt();
            row.maxLevel = reply.readInt();
            row.npc = new MapNode((byte) 1);
            row.npc.setId(reply.readInt());
            row.npc.setName(reply.readString());
            row.npc.setPacked(reply.readShort());
            row.npc.setLayer(row.npc.createLayer(false));
            row.times = reply.readShort();
            row.amount = reply.readInt();
            row.quota = reply.readInt();
            row.unitType = reply.readByte();
            rows.addElement(row);
        }
        return rows;
    }

    /** The channel the chosen tab of the chat panel carries (ChatMessage.addChannelTabs), 0 when none. */
    static int channelOf(SelectableGrid tabs) {
        Object channel = tabs != null && tabs.selected != null ? tabs.selected.getUserData() : null;
        return channel instanceof Integer ? ((Integer) channel).intValue() : 0;
    }

    /**
     * True when id is the key of a tab of list key; that tab becomes the selected one.
     */
    private static boolean pickTab(UiScreen screen, int key, int id) {
        SelectableGrid tabs = screen.getPanelAt(key);
        if (tabs == null || id < 0) {
            return false;
        }
        LayoutNode tab = tabs.findChild(id);
        if (tab == null || tab == tabs) {
            return false;
        }
        if (tab.getParent() == tabs) {
            tabs.setSelected(tab);
        }
        return true;
    }
}
