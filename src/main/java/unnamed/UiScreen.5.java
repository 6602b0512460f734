package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class UiScreen {
    private static Vector pending;
    private static int[][] priority;
    private static String[] deco;
    private int windowId;
    private byte kind = -1;
    private static Vector openWindows;
    protected int state = 0;
    private Component layout;
    private Hashtable attributes;
    private UiScreen parent;
    private Listener background;
    private Object userData;
    public static byte modeA;
    public static byte modeB;
    private int count;
    private Component body;
    private int posX;
    private static LayoutNode activeWidget;
    private static short counter;

    private static void fillMemberPanel(Component panel, MapNode member, int mode) {
        if (panel == null) {
            return;
        }
        MapNode player = GameController.player;
        FriendInfo friendMember = null;
        if (member instanceof FriendInfo) {
            friendMember = (FriendInfo) member;
        }
        Decor decorRef = null;
        if (member instanceof Decor || member instanceof Recruit) {
            decorRef = (Decor) member;
        }
        Pet petRef = null;
        if (member instanceof Pet) {
            petRef = (Pet) member;
        }
        FigureIcon figureIcon;
        // Every widget is looked up by id and skipped when absent, so the same routine serves
        // panels that carry only some of these fields.
        if ((figureIcon = (FigureIcon) panel.findChild(20100)) != null) {
            if (member != null) {
                figureIcon.setFigure(GameSprite.cloneSprite(member.getLayer(), true));
            }
            figureIcon.setVisible(member != null);
        }
        TextBox labelBox;
        if ((labelBox = (TextBox) panel.findChild(20125)) != null) {
            labelBox.setText(member != null ? member.getLabel() : "");
        }
        TextBox nameBox;
        if ((nameBox = (TextBox) panel.findChild(20101)) != null) {
            nameBox.setText(member != null ? member.getName() : "");
        }
        String levelText = "";
        String typeText = "";
        if (member != null) {
            // Level text is weight plus a suffix, e.g. weight 30 gives "30级", and it is reused in
            // the combined box 20104.
            levelText = new StringBuffer().append(member.getWeight()).append("级").toString();
            typeText = GameDescriptions.getJobName(member.getGrade());
        }
        TextBox levelBox;
        if ((levelBox = (TextBox) panel.findChild(20102)) != null) {
            levelBox.setText(levelText);
        }
        TextBox typeBox;
        if ((typeBox = (TextBox) panel.findChild(20103)) != null) {
            typeBox.setText(typeText);
        }
        TextBox levelTypeBox;
        if ((levelTypeBox = (TextBox) panel.findChild(20104)) != null) {
            levelTypeBox.setText(new StringBuffer().append(levelText).append(typeText).toString());
        }
        GaugeBar gauge;
        if ((gauge = (GaugeBar) panel.findChild(20113)) != null) {
            if (member != null) {
                // Attribute 18 acts as the maximum and attribute 2 as the current value, matching
                // the "current/max" text below.
                gauge.setRange(member.getAttribute(18), member.getAttribute(2));
            }
            gauge.setVisible(member != null);
        }
        TextBox hpBox;
        if ((hpBox = (TextBox) panel.findChild(20112)) != null) {
            if (member != null) {
                hpBox.setText(new StringBuffer().append(member.getAttribute(2)).append("/").append(member.getAttribute(18)).toString());
            }
            hpBox.setVisible(member != null);
        }
        LayoutNode statusBox;
        // Button 25105 is toggled here only in modes 0 and 1. Other modes leave its visibility as
        // it was.
        if ((mode == 0 || mode == 1) && (statusBox = (TextBox) panel.findChild(25105)) != null) {
            statusBox.setVisible(member != null);
        }
        TextBox statusLabel;
        if ((statusLabel = (TextBox) panel.findChild(20105)) != null) {
            String status = "";
            if (member != null) {
                // Modes 1, 2 and 3 only label kind 5 and kind 3 members. Other kinds get an empty
                // status.
                if (mode == 2 || mode == 1 || mode == 3) {
                    if (member.getKind() == 5) {
                        status = "侍卫";
                    } else if (member.getKind() == 3) {
                        if (member.isAtTurn()) {
                            status = "队长";
                        } else if (member.isQueued()) {
                            status = "队员";
                        }
                    }
                } else if (mode == 0) {
                    // Role prefix and activity are combined. Activities are checked in a fixed
                    // order, so busy wins over any flag, and an empty result falls back to the
                    // idle text.
                    StringBuffer buffer = new StringBuffer();
                    if (member.isAtTurn()) {
                        buffer.append("(队长)");
                    } else if (member.isQueued()) {
                        buffer.append("(队员)");
                    }
                    if (member.isBusy()) {
                        buffer.append("战斗");
                    } else if (member.hasFlag(4)) {
                        buffer.append("观战");
                    } else if (member.hasFlag(2)) {
                        buffer.append("摆摊");
                    } else if (member.hasFlag(16)) {
                        buffer.append("被PK");
                    } else if (member.hasFlag(134217728)) {
                        buffer.append("等待");
                    }
                    if (Utils.isEmpty(buffer.toString())) {
                        buffer.append("空闲");
                    }
                    status = buffer.toString();
                }
            }
            statusLabel.setText(status);
        }
        SelectableGrid statusGrid;
        if ((statusGrid = (SelectableGrid) panel.findChild(20106)) != null) {
            if (mode == 1) {
                for (int i = 0; i < statusGrid.size(); i++) {
                    ProgressIconItem icon;
                    if ((icon = (ProgressIconItem) statusGrid.getChildAt(i)) == null) continue;
                    // Slots below tier2 get icon 0 and the rest icon 1. For example, tier2 = 3 on
                    // five slots gives 0,0,0,1,1.
                    if (friendMember != null && i < friendMember.tier2) {
                        icon.setIconIndex(0);
                        continue;
                    }
                    icon.setIconIndex(1);
                }
            }
            statusGrid.setVisible(member != null && mode == 1);
        }
        // hasDecor picks between the rest and deploy actions in modes 4, 5 and 8, and chooses
        // which id pair is set.
        boolean hasDecor = false;
        if (member instanceof Decor) {
            hasDecor = ((Decor) member).isEnabled();
        } else if (member instanceof Pet) {
            hasDecor = ((Pet) member).isMainPet();
        }
        LayoutNode compareBox;
        if ((compareBox = (TextBox) panel.findChild(25201)) != null) {
            compareBox.setVisible(petRef != null);
        }
        LayoutNode magicBox;
        if ((magicBox = (TextBox) panel.findChild(25210)) != null) {
            magicBox.setVisible(petRef != null);
        }
        LayoutNode compareItem;
        if ((compareItem = (ProgressIconItem) panel.findChild(20114)) != null) {
            compareItem.setVisible(hasDecor);
        }
        // Camp, action text, progress and level labels are filled only in modes 4, 6, 7 and 8.
        if (mode == 4 || mode == 6 || mode == 8 || mode == 7) {
            TextBox campText;
            if ((campText = (TextBox) panel.findChild(20115)) != null) {
                campText.setText(decorRef != null ? GameDescriptions.getMercenaryFightName(decorRef.typeId) : "");
            }
            TextBox actionText;
            if ((actionText = (TextBox) panel.findChild(20116)) != null) {
                switch (mode) {
                    case 4: {
                        actionText.setText(decorRef != null ? decorRef.getDescription(false) : "");
                        break;
                    }
                    case 6: {
                        actionText.setText(decorRef != null ? decorRef.getDescription(true) : "");
                        break;
                    }
                    case 7: 
                    case 8: {
                        actionText.setText(decorRef != null ? ((Recruit) decorRef).getStatusText() : "");
                        break;
                    }
                    default:
                        break;
                }
            }
            GaugeBar progressBar;
            if ((progressBar = (GaugeBar) panel.findChild(20117)) != null) {
                // The bar is shown first and hidden again when there is no Decor, so its
                // visibility always tracks decorRef.
                progressBar.setVisible(true);
                if (decorRef != null) {
                    progressBar.setRange(100, decorRef.progress);
                } else {
                    progressBar.setVisible(false);
                }
            }
            Component statusAttrs;
            if ((statusAttrs = (Component) panel.findChild(20118)) != null) {
                statusAttrs.setVisible(true);
                // Mode 8 never shows the three level values, even with a member.
                if (decorRef != null && mode != 8) {
                    fillRangeLabels(new int[]{decorRef.levelA, decorRef.levelB, decorRef.levelC}, statusAttrs, false);
                } else {
                    statusAttrs.setVisible(false);
                }
            }
            if (mode == 4) {
                statusAttrs.setVisible(false);
            }
        }
        Component actionPanel;
        // Without an action panel nothing more is done. With a null member the panel is hidden and
        // the buttons are left untouched.
        if ((actionPanel = (Component) panel.findChild(20108)) == null) {
            return;
        }
        actionPanel.setVisible(member != null);
        if (member == null) {
            return;
        }
        // The three action buttons are addressed by child position, not id, because their ids are
        // rewritten below for each mode.
        TextBox actionA = (TextBox) actionPanel.getChildAt(0);
        TextBox actionB = (TextBox) actionPanel.getChildAt(1);
        TextBox actionC = (TextBox) actionPanel.getChildAt(2);
        // All three are made visible again before the switch, because some modes hide a button and
        // the panel is reused across refreshes.
        if (actionA != null) {
            actionA.setVisible(true);
        }
        if (actionB != null) {
            actionB.setVisible(true);
        }
        if (actionC != null) {
            actionC.setVisible(true);
        }
        // Each mode puts its own captions and ids on the same three slots, so the id a button
        // carries decides what it does.
        switch (mode) {
            case 0: {
                if (actionA != null) {
                    if (member.hasSlot()) {
                        actionA.setText("申请入队");
                        actionA.setId(25102);
                    } else {
                        actionA.setText("邀请组队");
                        actionA.setId(25101);
                    }
                }
                if (actionB != null) {
                    if (member.isBusy()) {
                        actionB.setText("观战");
                        actionB.setId(25104);
                    } else {
                        actionB.setText("决斗");
                        actionB.setId(25103);
                    }
                }
                if (actionC == null) break;
                actionC.setText("详细");
                actionC.setId(25105);
                break;
            }
            case 1: {
                if (actionA != null) {
                    actionA.setText("申请入队");
                    actionA.setId(25102);
                }
                if (actionB != null) {
                    if (member.isBusy()) {
                        actionB.setText("观战");
                        actionB.setId(25104);
                    } else {
                        actionB.setText("决斗");
                        actionB.setId(25103);
                    }
                }
                if (actionC == null) break;
                actionC.setText("详细");
                actionC.setId(25106);
                break;
            }
            case 2: {
                // Promote and kick stay visible only while the local player isAtTurn. The details
                // button is always shown.
                boolean canTurn = player.isAtTurn();
                if (actionA != null) {
                    actionA.setVisible(canTurn);
                    actionA.setText("提升队长");
                    actionA.setId(25107);
                }
                if (actionB != null) {
                    actionB.setVisible(canTurn);
                    actionB.setText("踢出队伍");
                    actionB.setId(25108);
                }
                if (actionC == null) break;
                actionC.setText("详细");
                actionC.setId(25105);
                break;
            }
            case 3: {
                if (actionA == null) break;
                actionA.setText("详细");
                actionA.setId(25105);
                break;
            }
            case 4: {
                if (actionA != null) {
                    actionA.setText(hasDecor ? "休息" : "出战");
                    actionA.setId(hasDecor ? 25203 : 25202);
                }
                if (actionB != null) {
                    actionB.setText("详细");
                    actionB.setId(25204);
                }
                if (actionC == null) break;
                actionC.setText("解雇");
                actionC.setId(25205);
                break;
            }
            case 5: {
                if (actionA != null) {
                    actionA.setText(hasDecor ? "休息" : "出战");
                    actionA.setId(hasDecor ? 25203 : 25202);
                }
                if (actionB != null) {
                    actionB.setText("详细");
                    actionB.setId(25204);
                }
                if (actionC == null) break;
                actionC.setText("逐出师门");
                actionC.setId(25209);
                break;
            }
            case 6: {
                if (actionA != null) {
                    actionA.setVisible(false);
                }
                if (actionB != null) {
                    actionB.setText("详细");
                    actionB.setId(25204);
                }
                if (actionC == null) break;
                actionC.setText("雇佣");
                actionC.setId(25207);
                break;
            }
            case 7: {
                if (actionA != null) {
                    actionA.setVisible(false);
                }
                if (actionB != null) {
                    actionB.setText("详细");
                    actionB.setId(25211);
                }
                if (actionC == null) break;
                actionC.setText("招募");
                actionC.setId(25212);
                break;
            }
            case 8: {
                if (actionA != null) {
                    actionA.setText(hasDecor ? "休息" : "出战");
                    actionA.setId(hasDecor ? 25215 : 25214);
                }
                if (actionB != null) {
                    actionB.setText("详细");
                    actionB.setId(25211);
                }
                if (actionC == null) break;
                actionC.setText("解雇");
                actionC.setId(25213);
                break;
            }
            default:
                break;
        }
    }

    // Shows the first and the next positive value with their level icons.
    private static void fillRangeLabels(int[] decorValues, Component accessoryContainer, boolean showAll) {
        if (accessoryContainer == null) {
            return;
        }
        int smallIdx = 0;
        int bigIdx = decorValues.length - 1;
        // If no value is positive, smallIdx stays 0 and bigIdx stays last, so both slots get
        // non-positive values and are hidden unless showAll.
        for (int i = 0; i < decorValues.length; ++i) {
            if (decorValues[i] <= 0) continue;
            smallIdx = i;
            break;
        }
        // When the only positive value is the last one, smallIdx is reset to 0, so the first slot
        // shows a non-positive value and stays hidden unless showAll. For example, {0,0,4} shows
        // only 4 with icon 2, {0,5,7} shows 5 with icon 1 and 7 with icon 2, and {3,0,0} shows 3
        // and leaves the second slot on index 2 with 0.
        if (smallIdx != bigIdx) {
            for (int i = smallIdx + 1; i < decorValues.length; ++i) {
                if (decorValues[i] <= 0) continue;
                bigIdx = i;
                break;
            }
        } else {
            smallIdx = 0;
        }
        int num0 = decorValues[smallIdx];
        int smallLvl = smallIdx;
        int num1 = decorValues[bigIdx];
        int bigLvl = bigIdx;
        TextBox firstText = (TextBox) accessoryContainer.findChild(20119);
        ProgressIconItem firstLevel = (ProgressIconItem) accessoryContainer.findChild(20122);
        if (firstText != null || firstLevel != null) {
            boolean canSet = num0 > 0 || showAll;
            firstText.setVisible(canSet);
            firstLevel.setVisible(canSet);
            if (canSet) {
                firstText.setText(new StringBuffer().append(num0).append("").toString());
                firstLevel.setIconIndex(smallLvl);
            }
        }
        TextBox secondText = (TextBox) accessoryContainer.findChild(20120);
        ProgressIconItem secondLevel = (ProgressIconItem) accessoryContainer.findChild(20123);
        if (secondText != null || secondLevel != null) {
            boolean canSet = num1 > 0 || showAll;
            secondText.setVisible(canSet);
            secondLevel.setVisible(canSet);
            if (canSet) {
                secondText.setText(new StringBuffer().append(num1).append("").toString());
                secondLevel.setIconIndex(bigLvl);
            }
        }
    }

    public static void recordTracePositions(UiScreen screen, boolean flag) {
        if (screen == null) {
            return;
        }
        // Any exception is swallowed, and an early return can leave row 0 updated while rows 1 and
        // 2 keep older values.
        try {
            Pager state;
            if ((state = screen.getStateData()) == null) {
                return;
            }
            Trace trace;
            if ((trace = state.getTrace()) == null) {
                return;
            }
            LayoutNode title;
            if ((title = (TextBox) screen.getElementByKey(5502)) != null) {
                // Row 0 stores the title's total (absolute) coordinates, while rows 1 and 2 store
                // the icon's and root layout's own positions.
                trace.positions[0][0] = title.getTotalX();
                trace.positions[0][1] = title.getTotalY();
            }
            Component panel;
            if ((panel = (Component) screen.getElementByKey(5504)) == null) {
                return;
            }
            LayoutNode icon;
            if ((icon = (ProgressIconItem) panel.findChild(5505)) == null) {
                return;
            }
            trace.positions[1][0] = icon.getPosX();
            trace.positions[1][1] = icon.getPosY();
            trace.positions[2][0] = screen.layout.getPosX();
            trace.positions[2][1] = screen.layout.getPosY();
            return;
        }
        catch (Exception ex) {
            return;
        }
    }

    public static void createSquad(byte assetType, UiScreen parentRef) {
        UiScreen bg = createPanel(74);
        // The Pager is built on the screen before the fields are set. It is read back through
        // userData in updateMemberList.
        Pager state = new Pager(bg);
        bg.background = Action.createListener();
        bg.kind = assetType;
        bg.parent = parentRef;
        bg.centerRoot();
        SelectableGrid testGrid;
        // If either grid is missing the screen is never pushed.
        if ((testGrid = bg.getPanelAt(7406)) == null) {
            return;
        }
        testGrid.clear();
        Component uiGrid;
        if ((uiGrid = bg.getPanelAt(7401)) == null) {
            return;
        }
        // Page size equals the number of entry slots in grid 7401, so one page fills the visible
        // list exactly.
        state.setPageSize(uiGrid.size());
        // The first pass only sets up tabs and paging. Entries are filled when refreshMembers
        // supplies a member list.
        updateMemberList(bg, (Vector) null, true);
        pushPanel(bg);
    }

    public static void refreshMembers(UiScreen screen, Vector members) {
        updateMemberList(screen, members, false);
    }

    public static void refreshSelf(UiScreen screen) {
        updateMemberList(screen, (Vector) null, true);
    }

    private static void updateMemberList(UiScreen bg, Vector members, boolean tabsOnly) {
        if (bg == null) {
            return;
        }
        try {
            Pager q;
            if ((q = (Pager) bg.userData) == null) {
                return;
            }
            SelectableGrid tabs;
            if ((tabs = bg.getPanelAt(7406)) == null) {
                return;
            }
            // A tab is selected before labels are set, so the label check below has a selection to
            // read.
            if (tabs.selected == null) {
                tabs.selectVisible(0);
            }
            tabs.setLabels(GameText.categories, null, -1, 274);
            tabs.updateNav(bg);
            LayoutNode selectedLabel;
            if ((selectedLabel = tabs.selected) == null || !(selectedLabel instanceof TextBox)) {
                return;
            }
            String activeLabel;
            if (Utils.isEmpty(activeLabel = ((TextBox) selectedLabel).getText())) {
                return;
            }
            // tabsOnly switches paging mode by tab. Tab 145 loads recent items with flag 2, and
            // other tabs clear flags 2 and 4. Toggle 7405 is shown only on tab 126.
            if (tabsOnly) {
                LayoutNode toggle;
                if ((toggle = bg.getElementByKey(7405)) != null) {
                    toggle.setVisible(activeLabel.equals(GameText.getText(126)));
                }
                if (activeLabel.equals(GameText.getText(145))) {
                    q.setFlag(true, 2);
                    q.setItems(ItemLists.recentItems);
                } else {
                    q.setFlag(false, 2);
                    q.setFlag(false, 4);
                }
                q.updatePage();
                return;
            }
            SelectableGrid entries;
            if ((entries = bg.getPanelAt(7401)) == null) {
                return;
            }
            if (entries.selected == null) {
                entries.selectVisible(0);
            }
            boolean showPartyOnly = activeLabel.equals(GameText.getText(145));
            int entryCount = entries.size();
            for (int i = 0; i < entryCount; ++i) {
                MapNode bind = null;
                // An entry is left empty when its member has flag bit 64, unless the active tab is
                // the one labelled by text 145. That tab shows such members by plain name only.
                if (!Utils.isExcluded(i, members) && (bind = (MapNode) members.elementAt(i)) != null && bind.hasFlagBit(64) && !showPartyOnly) {
                    bind = null;
                }
                Entry entry;
                if ((entry = (Entry) entries.getChildAt(i)) == null) continue;
                entry.bind(bind);
                TextBox nameBox;
                if ((nameBox = (TextBox) entry.findChild(7402)) != null) {
                    String name = "";
                    if (!showPartyOnly || bind == null) {
                        if (bind != null) {
                            name = bind instanceof FriendInfo ? ((FriendInfo) bind).describe() : bind.getName();
                        }
                    } else {
                        name = bind.getName();
                    }
                    nameBox.setText(name);
                }
                LayoutNode controlBtn;
                if ((controlBtn = (TextBox) entry.findChild(7403)) != null) {
                    controlBtn.setVisible(bind != null);
                }
                LayoutNode infoBtn;
                if ((infoBtn = (TextBox) entry.findChild(7404)) != null) {
                    infoBtn.setVisible(bind != null);
                }
                LayoutNode kickBtn;
                if ((kickBtn = (TextBox) entry.findChild(7409)) == null) continue;
                // Kick is offered only to members with buff 1, and never on screens created with
                // kind 2.
                boolean canKick = bind != null && bind.hasBuff(1) && bg.kind != 2;
                kickBtn.setVisible(canKick);
            }
            return;
        }
        catch (Exception ex) {
            return;
        }
    }

    public static void createSquadFromData(Unit unit, int mode) {
        if (unit == null) {
            return;
        }
        UiScreen bg = createPanel(40);
        Pager state = Pager.create(bg);
        state.setResources(unit);
        bg.background = Action.createListener();
        bg.centerRoot();
        // Tooltip width is two thirds of the screen: / binds before <<, so width 240 gives 80 << 1
        // = 160.
        bg.layout.add(new Tooltip(MainCanvas.screenWidth / 3 << 1, 2, true));
        populatePlayerInfo(bg, true, mode);
        pushPanel(bg);
    }

    public static void refreshPanel(UiScreen screen) {
        populatePlayerInfo(screen, false, -1);
    }

    private static void populatePlayerInfo(UiScreen bg, boolean full, int mode) {
        if (bg == null) {
            return;
        }
        try {
            Pager state;
            if ((state = bg.getStateData()) == null) {
                return;
            }
            FriendInfo mines;
            if ((mines = (FriendInfo) state.getResources()) == null) {
                return;
            }
            SelectableGrid selectGrid;
            if ((selectGrid = bg.getPanelAt(2641)) == null) {
                return;
            }
            if (full) {
                TextBox t;
                if ((t = (TextBox) bg.getElementByKey(4001)) != null) {
                    t.setText(new StringBuffer().append(mines.getName()).append(mines.getLevelText(true)).toString());
                }
                if ((t = (TextBox) bg.getElementByKey(4002)) != null) {
                    t.setText(new StringBuffer().append(mines.getWeight()).append("").toString());
                }
                if ((t = (TextBox) bg.getElementByKey(4003)) != null) {
                    t.setText(GameDescriptions.getJobName(mines.getGrade()));
                }
                if ((t = (TextBox) bg.getElementByKey(4006)) != null) {
                    String text = mines.getAlias();
                    // An empty alias or buffer name shows a placeholder instead of a blank.
                    if (Utils.isEmpty(text)) {
                        text = "无";
                    }
                    t.setText(text);
                }
                if ((t = (TextBox) bg.getElementByKey(4007)) != null) {
                    t.setText(mines.getStatus());
                }
                if ((t = (TextBox) bg.getElementByKey(4008)) != null) {
                    t.setText(new StringBuffer().append(mines.power).append("").toString());
                }
                if ((t = (TextBox) bg.getElementByKey(4009)) != null) {
                    String text = GameDescriptions.getBufferName(mines.getBufferId());
                    if (Utils.isEmpty(text)) {
                        text = "无";
                    }
                    t.setText(text);
                }
                PanelHelper.refreshFriend(bg, mines);
                if (selectGrid.selected == null) {
                    selectGrid.selectVisible(0);
                }
                Component panel;
                if ((panel = bg.getPanelAt(4010)) != null) {
                    LayoutNode btn = null;
                    // Every menu button is hidden first, so only ids returned by buildMenu for
                    // this member and mode end up visible.
                    for (int i = 0; i < panel.size(); ++i) {
                        btn = (TextBox) panel.getChildAt(i);
                        btn.setVisible(false);
                    }
                    Vector menu = FriendInfo.buildMenu(mines, mode);
                    for (int i = 0; i < menu.size(); ++i) {
                        int id = ((Integer) menu.elementAt(i)).intValue();
                        // Id 25121 has no button of its own. It reuses button 25112 in mode 2 or
                        // 25113 in mode 3 with a mode-specific caption, then takes id 25121.
                        if (id == 25121) {
                            String text = null;
                            if (mode == 2) {
                                btn = panel.findChild(25112);
                                text = "删除好友";
                            } else if (mode == 3) {
                                btn = panel.findChild(25113);
                                text = "取消屏蔽";
                            }
                            if (btn != null) {
                                btn.setVisible(true);
                                ((TextBox) btn).setText(text);
                                btn.setId(id);
                            }
                        } else if ((btn = panel.findChild(id)) != null) {
                            btn.setVisible(true);
                            btn.setId(id);
                        }
                    }
                }
            }
            // The full pass fills the static fields and menu and then stops. Only the refresh pass
            // (full false) updates the equipment tooltip.
            if (full) {
                return;
            }
            Object pe;
            // Relies on the Tooltip added in createSquadFromData being element 0 of the layout. If
            // it is not, the refresh does nothing.
            if (!((pe = bg.layout.getElement(0)) instanceof Tooltip)) {
                return;
            }
            Tooltip tip = (Tooltip) pe;
            LayoutNode selected;
            if ((selected = selectGrid.selected) != null) {
                Equipment equip = (Equipment) selected.getUserData();
                int sel = selectGrid.selectedIndex;
                // Grid slots 4, 8, 9, 11 and 15 get their tooltip attached but not shown.
                boolean show = sel != 4 && sel != 8 && sel != 9 && sel != 11 && sel != 15;
                String text = equip == null ? null : equip.getInfoFull(mines, tip.getWidth(8), true);
                tip.attachTo(text, selected, show, 2);
                tip.setText(Tooltip.estimateHeight(text));
                return;
            }
            return;
        }
        catch (Exception ex) {
            return;
        }
    }

    public static void openSquadPanel(int mode) {
        UiScreen bg = createPanel(37);
        // Children of panel 38 are merged into panel 37 so both layouts live on one screen.
        bg.copyChildrenFrom(createPanel(38));
        bg.background = Action.createListener();
        bg.centerRoot();
        PanelHelper.refreshSlotItem(bg, 3701, 3702);
        Pager state = Pager.create(bg);
        // Mode 0 makes findSlotForUnit return list 3706, whose size sets the page size.
        state.mode = 0;
        Component uiGrid;
        if ((uiGrid = findSlotForUnit(bg)) == null) {
            return;
        }
        state.setPageSize(uiGrid.size());
        // The initial 3702 action is dispatched before the screen is pushed, so it opens already
        // filled.
        Action.dispatch(bg, 3702);
        pushPanel(bg);
    }

    /**
     * Return slot/list UI for unit selection.
     */
    public static SelectableGrid findSlotForUnit(UiScreen screen) {
        // A null screen or a screen without state data yields null.
        if (screen != null && screen.getStateData() != null) {
            int selectedId = -1;
            SelectableGrid collection;
            if ((collection = screen.getPanelAt(3701)) != null && collection.selected != null) {
                selectedId = collection.selected.getPriority();
            }
            int mode;
            // Mode 0, or tab 3704 being selected, uses list 3706. Mode 1 uses 3801, and any other
            // mode yields null.
            if ((mode = screen.getStateData().mode) != 0 && selectedId != 3704) {
                if (mode == 1) {
                    return screen.getPanelAt(3801);
                }
                return null;
            }
            return screen.getPanelAt(3706);
        }
        return null;
    }
}
