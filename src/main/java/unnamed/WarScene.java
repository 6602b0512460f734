/*
 * Holds the client-side state and drawing for a siege battle over twelve buildings, where ids 0 to
 * 5 form one side and 6 to 11 the other, with ids n and n+6 sharing a name. readState loads a full
 * snapshot, and handlePacket later feeds each status packet into readBuildingStatus. That method
 * refreshes turn, phase, deadline, power totals and troop counts, and raises one-shot bits in the
 * flags word. tick, run each frame, turns those bits into toasts and dialogs, passes released
 * clicks to the UI screen and sends heartbeats. paint draws the header, the player sprite and
 * per-building overlays at the coordinates held in infoPositions and buildingRects. Static helpers
 * send join, leave, officer and list requests through Network, and endWar removes the scene from
 * MainCanvas.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WarScene {
    /**
     * Ids 0 to 5 count as the attacking side; everything else, including negative ids and 6 to 11,
     * counts as the other side. buildingName and isSameFaction both rely on this split.
     */
    public static boolean isAttackerSide(int type) {
        return type >= 0 && type <= 5;
    }

    /**
     * Returns true exactly when the FLAG_ATTACKER_SIDE bit and isAttackerSide(targetSide)
     * disagree, an exclusive-or of the two. With the bit set, target 7 gives true and target 2
     * gives false; with the bit clear the results swap. getRoleName turns this result into its
     * role label.
     */
    public boolean isSameFaction(int targetSide) {
        boolean hostileSide = hasFlag(2);
        boolean targetIsAttacker = isAttackerSide(targetSide);
        return hostileSide && !targetIsAttacker || !hostileSide && targetIsAttacker;
    }

    public static String buildingName(int buildingId, boolean withSideTag) {
        // Ids outside 0 to 11 keep this generic label. The side tag is appended afterwards from
        // isAttackerSide, so buildingName(9, true) gives the upper-tower label with the second
        // tag.
        String label = "建筑";
        switch (buildingId) {
            case 0:
            case 6:
                label = "皇宫";
                break;
            case 1:
            case 7:
                label = "上城墙";
                break;
            case 2:
            case 8:
                label = "下城墙";
                break;
            case 3:
            case 9:
                label = "上箭塔";
                break;
            case 4:
            case 10:
                label = "中箭塔";
                break;
            case 5:
            case 11:
                label = "下箭塔";
                break;
        }
        if (withSideTag) {
            label = label + (isAttackerSide(buildingId) ? "(攻)" : "(守)");
        }
        return label;
    }

    /**
     * Stores whatever Utils.setBits returns for this mask and switch as the new flags word; all
     * bit state in this class goes through here and hasFlag.
     */
    private void setFlag(int mask, boolean enabled) {
        flags = Utils.setBits(enabled, mask, flags);
    }

    public boolean hasFlag(int mask) {
        return Utils.hasBits(mask, flags);
    }

    // Bits kept in flags
    public static final int FLAG_STATE_LOADED = 1 << 0;
    /**
     * Set by readState. It picks the map mode in enterWar, the default sprite slot in paint and
     * whether tick shows the third victory line, and it drives isSameFaction.
     */
    public static final int FLAG_ATTACKER_SIDE = 1 << 1;
    /**
     * Armed by enterWar and by every battle-phase status, and cleared once tick has shown the
     * under-ten-seconds toast, so the toast appears at most once per arming.
     */
    public static final int FLAG_COUNTDOWN_PENDING = 1 << 2;
    public static final int FLAG_INTRO_SHOWN = 1 << 3;
    /**
     * The two notice bits are raised in one phase and consumed in the other. A preparation status
     * arms the reserve notice that tick shows once battle starts, and a battle status arms the
     * report that tick shows when preparation comes back.
     */
    public static final int FLAG_WAR_REPORT_PENDING = 1 << 4;
    public static final int FLAG_RESERVE_NOTICE_PENDING = 1 << 5;
    /**
     * These bits guard the one-shot list loaders; clearLists drops both lists and lowers both bits
     * so the next load sends a new request.
     */
    public static final int FLAG_RECRUIT_LOADED = 1 << 11;
    public static final int FLAG_LOG_LOADED = 1 << 12;

    private boolean inWar;
    private int flags;
    /**
     * 1 means preparation and 2 means battle, as labelled in paint; any other value shows the
     * unknown label and matches none of the phase checks in tick.
     */
    private byte phase;
    private byte turn;
    private byte maxTurns;
    /**
     * Counts consecutive status-1 packets in handlePacket; any other non-negative status resets
     * it.
     */
    private int repeatCount = 0;
    public Vector recruitList;
    public Vector logLines;
    /**
     * Absolute device time in milliseconds, computed as the current time plus the server's
     * remaining duration each time a status block is read.
     */
    private long phaseEndTime;
    /**
     * Earliest time at which tick may send the next heartbeat; it moves 5000 ms ahead after each
     * send.
     */
    private long nextRefreshTime;
    private short attackPower;
    private short defensePower;
    public Vector playerList;
    /**
     * Building id the player joined, or -1; only values 0 to 11 count as joined in tick and paint.
     */
    private byte joinedSlot = -1;
    private MapNode battleMap;
    public UiScreen screen;
    public BitmapFont2 spriteSet;
    /**
     * Three x,y anchors for the header: the turn and phase lines, the attack power, then the
     * defense power.
     */
    public int[][] infoPositions = new int[3][2];
    /**
     * One x,y,width,height rectangle per building id 0 to 11, indexed by typeId in paintBuildings
     * and by slot in paint.
     */
    public int[][] buildingRects = new int[12][4];
    public BuildingInfo[] buildings;
    public Vector messageList;
    public int pendingCount;

    /**
     * Arms the countdown toast and builds the UI first, so both happen even when no player exists.
     * In that case, or if any later step throws, battleMap keeps its previous value, and tick and
     * paint skip it while it is null.
     */
    public void enterWar() {
        setFlag(FLAG_COUNTDOWN_PENDING, true);
        loadResources();
        try {
            MapNode player = GameController.player;
            if (player == null) {
                return;
            }
            GameSprite layer = player.getLayer();
            battleMap = new MapNode((byte) 3);
            battleMap.setMode((byte) 0);
            // Mode 0 is replaced by mode 1 when the side flag is clear.
            if (!hasFlag(FLAG_ATTACKER_SIDE)) {
                battleMap.setMode((byte) 1);
            }
            battleMap.setLayer(GameSprite.cloneSprite(layer, true));
            battleMap.setLayerEnabled(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Parses the full snapshot in wire order: a skipped boolean, inWar, maxTurns, the side flag,
     * the building table, the status block, then per-building effect records. A read failure
     * returns false and keeps the fields already read; only a complete parse sets
     * FLAG_STATE_LOADED.
     */
    public boolean readState(DataBuffer reader) {
        try {
            reader.readBoolean();
            inWar = reader.readBoolean();
            maxTurns = reader.readByte();
            setFlag(FLAG_ATTACKER_SIDE, reader.readBoolean());
            byte count = reader.readByte();
            buildings = new BuildingInfo[count];
            for (byte i = 0; i < count; i++) {
                byte buildingType = reader.readByte();
                // Coordinates arrive as signed bytes, so they lie in -128 to 127 before being
                // widened to short.
                short x = reader.readByte();
                short y = reader.readByte();
                byte level = reader.readByte();
                BuildingInfo buildingInfo = new BuildingInfo(buildingType, x, y);
                buildingInfo.level = level;
                buildings[i] = buildingInfo;
            }
            // Must run after buildings is assigned, because it resets and fills troop counts
            // through findBuilding.
            readBuildingStatus(reader);
            byte effectCount = reader.readByte();
            for (int i = 0; i < effectCount; i++) {
                byte buildingType = reader.readByte();
                short effA = 0;
                short effAValue = 0;
                short effBValue = 0;
                short effB = 0;
                // Each effect's short value is present only when its type byte is positive, so
                // type 0 followed by type 3 reads byte, byte, short. Records for unknown building
                // types are still read in full, which keeps the stream aligned.
                effA = (short) reader.readByte();
                if (effA > 0) effAValue = reader.readShort();
                effB = (short) reader.readByte();
                if (effB > 0) effBValue = reader.readShort();
                BuildingInfo buildingInfo = findBuilding(buildingType);
                if (buildingInfo != null) {
                    buildingInfo.selfEffectType = effA;
                    buildingInfo.selfEffectParam = effAValue;
                    buildingInfo.selfEffect2Type = effB;
                    buildingInfo.selfEffect2Param = effBValue;
                }
            }
        } catch (Exception e) {
            return false;
        }
        setFlag(FLAG_STATE_LOADED, true);
        return true;
    }

    /**
     * Creates the panel, registers this scene as the pager's converter, loads the shared sprite
     * set and applies the layout. Any exception yields false; otherwise the result of
     * saveColumnWidths is returned.
     */
    private boolean loadResources() {
        try {
            screen = UiScreen.createPanel(130);
            Pager.create(screen).setConverter(this);
            screen.initHandler();
            screen.centerRoot();
            spriteSet = BitmapFont2.load("/common/", (short) -1, true);
            UiScreen.openHelpScreen();
            MessageBoard.applyLayout(screen, false);
            return UiScreen.saveColumnWidths(screen, true);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the status block shared by readState and handlePacket: turn, phase, remaining
     * milliseconds, both power totals, the joined slot, then the troop entries.
     */
    private void readBuildingStatus(DataBuffer reader) {
        turn = reader.readByte();
        phase = reader.readByte();
        // The bit raised here is consumed by tick only in the opposite phase.
        if (phase == 1) {
            setFlag(FLAG_RESERVE_NOTICE_PENDING, true);
        } else if (phase == 2) {
            setFlag(FLAG_WAR_REPORT_PENDING, true);
        }
        int duration = reader.readInt();
        // A duration of 30000 read at device time T gives a phase end of T+30000, so changing the
        // device clock shifts the deadline.
        phaseEndTime = System.currentTimeMillis() + duration;
        attackPower = reader.readShort();
        defensePower = reader.readShort();
        joinedSlot = reader.readByte();
        // Every troop count is zeroed first, so a building missing from the following list ends up
        // with no troops.
        if (buildings != null) {
            for (int i = 0; i < buildings.length; i++) {
                BuildingInfo buildingInfo = buildings[i];
                if (buildingInfo != null) {
                    buildingInfo.troopCount = 0;
                    buildingInfo.troopStatus = 0;
                }
            }
        }
        byte upgradeCount = reader.readByte();
        for (int i = 0; i < upgradeCount; i++) {
            byte buildingType = reader.readByte();
            byte troopCount = reader.readByte();
            byte troopStatus = reader.readByte();
            BuildingInfo buildingInfo = findBuilding(buildingType);
            if (buildingInfo != null) {
                buildingInfo.troopCount = troopCount;
                buildingInfo.troopStatus = troopStatus;
            }
        }
        // Re-arms the countdown toast for the next preparation phase.
        if (phase == 2) {
            setFlag(FLAG_COUNTDOWN_PENDING, true);
        }
    }

    /**
     * Per-frame driver; dt is used only for the screen's key handling.
     */
    public void tick(int dt) {
        if (battleMap != null) {
            battleMap.update();
        }
        // True during preparation once fewer than 10000 ms remain, including after the deadline,
        // when the difference is negative.
        boolean inCountdown = phase == 1 && phaseEndTime - System.currentTimeMillis() < 10000L;
        if (inCountdown && hasFlag(FLAG_COUNTDOWN_PENDING)) {
            MessageBoard.addToast("距离战斗时间不到10秒，请各位玩家做好准备！");
            setFlag(FLAG_COUNTDOWN_PENDING, false);
        }
        // Shown once per scene; the third victory line is added only when the side flag is clear.
        if (!hasFlag(FLAG_INTRO_SHOWN)) {
            boolean hostile = hasFlag(FLAG_ATTACKER_SIDE);
            String tips = "胜利条件（达到以下条件之一）：\n";
            tips = tips + "1. 10回合内攻陷对方皇宫\n";
            tips = tips + "2. 10回合内让对方兵力值减少为0\n";
            if (!hostile) {
                tips = tips + "3. 10回合内我方皇宫不被攻陷\n\n";
            }
            tips = tips + "你现在的身份是预备军，请先选择可进入的据点。只有正式加入军队后，才能参与国战。将军或将军以上官阶，可通过军权调度军队。";
            UiScreen.showMessageWithType("温馨提示", tips, 6, true);
            setFlag(FLAG_INTRO_SHOWN, true);
        }
        if (phase == 2 && hasFlag(FLAG_RESERVE_NOTICE_PENDING)) {
            // A joined slot of 0 to 11 gives an empty reminder text; any other slot shows the
            // reserve notice.
            String notice = joinedSlot >= 0 && joinedSlot < 12 ? "" : "进入战斗阶段，很遗憾你还是预备军没有参与这轮战斗，可以打开军权->视察战况->观战列表参看他人的战斗情况！";
            UiScreen.showReminder(notice);
            setFlag(FLAG_RESERVE_NOTICE_PENDING, false);
        }
        if (phase == 1 && hasFlag(FLAG_WAR_REPORT_PENDING)) {
            // The title names the round before the current turn, so turn 4 gives a report for
            // round 3. Each line pairs attacker id n with defender id n+6, and an absent building
            // shows "0".
            String title = "第" + (turn - 1) + "回合战报";
            StringBuffer body = new StringBuffer();
            body.append("攻方 / 守方\n");
            body.append("兵力值 ：" + attackPower + " / " + defensePower + "\n");
            body.append("皇宫 ：" + getBuildingInfo(0) + " / " + getBuildingInfo(6) + "\n");
            body.append("上城墙 ：" + getBuildingInfo(1) + " / " + getBuildingInfo(7) + "\n");
            body.append("下城墙 ：" + getBuildingInfo(2) + " / " + getBuildingInfo(8) + "\n");
            body.append("上箭塔 ：" + getBuildingInfo(3) + " / " + getBuildingInfo(9) + "\n");
            body.append("中箭塔 ：" + getBuildingInfo(4) + " / "  + getBuildingInfo(10) + "\n");
            body.append("下箭塔 ：" + getBuildingInfo(5) + " / " + getBuildingInfo(11) + "\n");
            UiScreen.showMessageWithType(title, body.toString(), 6, true);
            setFlag(FLAG_WAR_REPORT_PENDING, false);
        }
        if (screen != null) {
            // Both coordinates are unpacked from the packed MainCanvas.upX value, and -1 in either
            // means there is nothing to handle. A hit node becomes the screen's current target
            // before the screen event and handler 0 are fired.
            int clickX = MainCanvas.unpackX(MainCanvas.upX);
            int clickY = MainCanvas.unpackY(MainCanvas.upX);
            if (clickX != -1 && clickY != -1) {
                UiRenderer.showTip(clickX, clickY, 1);
                Component stage = screen.getLayout();
                if (stage != null) {
                    LayoutNode building = stage.findAt(clickX, clickY);
                    if (building != null) {
                        screen.setCurrentTarget(building);
                        UiScreen.processScreenEvent(building);
                        screen.fireHandler(0);
                    }
                }
            }
        }
        if (screen != null) {
            screen.handleKey(dt);
        }
        // No heartbeat is sent while the connection reports connected; otherwise one goes out at
        // most every 5000 ms.
        if (Network.connection != null && Network.connection.isConnected()) {
            return;
        }
        if (System.currentTimeMillis() < nextRefreshTime) {
            return;
        }
        Network.sendPacket(Network.buildHeartbeat());
        nextRefreshTime = System.currentTimeMillis() + 5000L;
    }

    /**
     * Draws in layer order: the screen, the player's battle sprite, the header text, the building
     * overlays, and finally the watch-mode banner when inWar is false.
     */
    public void paint(Graphics g) {
        if (screen != null) {
            screen.paint(g);
        }
        if (battleMap != null && battleMap.getLayer() != null) {
            byte slot = 0;
            // The sprite stands at the joined building, or at the palace of the flagged side (id 0
            // or 6) when the player has not joined.
            if (joinedSlot >= 0 && joinedSlot < 12) {
                slot = joinedSlot;
            } else {
                slot = hasFlag(FLAG_ATTACKER_SIDE) ? (byte) 0 : 6;
            }
            // Bottom-centre of the rectangle, so a rect of 40,60,30,50 gives x 55 and y 110.
            int spriteX = buildingRects[slot][0] + buildingRects[slot][2] / 2;
            int spriteY = buildingRects[slot][1] + buildingRects[slot][3];
            battleMap.getLayer().draw(g, spriteX, spriteY);
        }
        int infoX = infoPositions[0][0];
        int infoY = infoPositions[0][1];
        String turnText = "回合数:" + turn + "/" + maxTurns;
        // Anchor 20 is TOP|LEFT in MIDP Graphics; colours 0 and 16777215 are black and white.
        UiRenderer.drawOutlinedText(g, 0, 16777215, turnText, infoX, infoY, 20);
        infoY += Formatter.lineHeight + 1;
        String phaseLabel = "未知";
        if (phase == 1) {
            phaseLabel = "准备";
        } else if (phase == 2) {
            phaseLabel = "战斗";
        }
        String phaseText = phaseLabel + ":";
        UiRenderer.drawOutlinedText(g, 0, 16777215, phaseText, infoX, infoY, 20);
        // The countdown starts 5 pixels after the label's width, measured with Formatter.font.
        int timeX = infoX + Formatter.font.stringWidth(phaseText) + 5;
        if (System.currentTimeMillis() > phaseEndTime) {
            UiRenderer.drawOutlinedText(g, 0, 16777215, "时间到请等待", timeX, infoY, 20);
        } else {
            Formatter.drawTime(g, phaseEndTime, timeX, infoY, 20);
        }
        infoX = infoPositions[1][0];
        infoY = infoPositions[1][1];
        UiRenderer.drawOutlinedText(g, 0, 16777215, attackPower + "", infoX, infoY, 20);
        infoX = infoPositions[2][0];
        infoY = infoPositions[2][1];
        UiRenderer.drawOutlinedText(g, 0, 16777215, defensePower + "", infoX, infoY, 20);
        paintBuildings(g);
        if (!inWar) {
            // Anchor 17 is TOP|HCENTER, which centres the yellow banner horizontally on the canvas
            // centre.
            UiRenderer.drawOutlinedText(g, 0, 16776960, "观看模式中", MainCanvas.centerX, MainCanvas.centerY, 17);
        }
    }

    /**
     * Overlays troop icons and a durability column on each building rectangle. It does nothing
     * until both buildings and spriteSet exist, and it skips typeIds outside 0 to 11.
     */
    private void paintBuildings(Graphics g) {
        if (buildings == null || spriteSet == null) {
            return;
        }
        for (int i = 0; i < buildings.length; i++) {
            BuildingInfo buildingInfo = buildings[i];
            if (buildingInfo == null) {
                continue;
            }
            byte buildingType = buildingInfo.typeId;
            if (buildingType < 0 || buildingType >= buildingRects.length) {
                continue;
            }
            if (buildingInfo.troopCount > 0) {
                int startX = buildingRects[buildingType][0] + 5;
                // Icons start 5 px in and two thirds of the way down minus 10: for height 45, h/3
                // << 1 is 30, so y is top + 20.
                int startY = buildingRects[buildingType][1] + (buildingRects[buildingType][3] / 3 << 1) - 10;
                int posX = startX;
                int posY = startY;
                int headW = spriteSet.getFrameWidth(6);
                int headH = spriteSet.getFrameHeight(6);
                // four icons per row, then wrap
                for (int levelIndex = 0; levelIndex < buildingInfo.troopCount; levelIndex++) {
                    spriteSet.drawAligned(g, 6, posX, posY, 0, 20);
                    posX += headW - 2;
                    // Only one wrap happens, after the fourth icon. With 6 troops, icons 0 to 3
                    // fill row one and 4 and 5 go on row two, and any further icons stay on row
                    // two. Adjacent icons overlap by 2 px.
                    if (levelIndex == 3) {
                        posY += headH - 2;
                        posX = startX;
                    }
                }
            }
            if (buildingInfo.durability > 0) {
                // The column sits 15 px left of the right edge and 5 px below the top, and it is
                // drawn only while durability is positive.
                int barX = buildingRects[buildingType][0] + buildingRects[buildingType][2] - 15;
                int barY = buildingRects[buildingType][1] + 5;
                int posX = barX;
                int posY = barY;
                int heartW = spriteSet.getFrameWidth(7);
                int heartH = spriteSet.getFrameHeight(7);
                g.setColor(16777215);
                // A white frame, with a black frame one pixel further out, surrounds a column tall
                // enough for maxDurability cells.
                g.drawRect(posX - 1, posY - 1, heartW + 1, heartH * buildingInfo.maxDurability + 1);
                g.setColor(0);
                g.drawRect(posX - 2, posY - 2, heartW + 3, heartH * buildingInfo.maxDurability + 3);
                // Lost points are stacked first with frame 8, then the remaining points with frame
                // 7. A max of 5 with durability 3 gives two frame-8 cells above three frame-7
                // cells.
                for (int missing = 0; missing < buildingInfo.maxDurability - buildingInfo.durability; missing++) {
                    spriteSet.drawAligned(g, 8, posX, posY, 0, 20);
                    posY += heartH;
                }
                for (int remaining = 0; remaining < buildingInfo.durability; remaining++) {
                    spriteSet.drawAligned(g, 7, posX, posY, 0, 20);
                    posY += heartH;
                }
            }
        }
    }

    /**
     * Builds the side-specific request and submits it through Network.isSuccess; nothing in this
     * scene changes on either outcome.
     */
    public static void requestWarData(boolean hostileSide) {
        DataBuffer request = Network.buildRequest(hostileSide);
        if (!Network.isSuccess(request)) {
            return;
        }
    }

    /**
     * Dispatches on the first byte. A negative value shows the following string as a warning, 1
     * counts a repeat, 2 ends the war, and any other value is parsed as a status block. Apart from
     * warnings, packets are dropped when no scene is active.
     */
    public static void handlePacket(DataBuffer packet) {
        if (packet == null) {
            return;
        }
        byte status = packet.readByte();
        if (status < 0) {
            UiScreen.showWarning(packet.readString());
            return;
        }
        WarScene warScene = MainCanvas.warScene;
        if (warScene == null) {
            return;
        }
        if (status == 1) {
            // On the fourth consecutive status 1 the counter passes 3, so a cancel packet is sent
            // and counting restarts from 0.
            warScene.repeatCount++;
            if (warScene.repeatCount > 3) {
                warScene.repeatCount = 0;
                Network.isSuccess(Network.buildCancelPacket());
            }
            return;
        }
        warScene.repeatCount = 0;
        if (status == 2) {
            endWar(false);
            return;
        }
        warScene.readBuildingStatus(packet);
    }

    /**
     * After a successful request, fires handler 141, stores buildingId as joinedSlot so tick and
     * paint treat the player as joined, and shows the join reminder. Without a scene, the role
     * label stays at its default.
     */
    public static void joinTroop(UiScreen controller, WarScene warScene, int buildingId) {
        DataBuffer request = Network.requestWarAction(buildingId, GameController.getPlayerId());
        if (!Network.isSuccess(request)) {
            return;
        }
        if (controller != null) {
            controller.fireHandler(141);
        }
        if (warScene != null) {
            warScene.joinedSlot = (byte) buildingId;
        }
        String role = "驻守";
        if (warScene != null) {
            role = warScene.getRoleName(buildingId);
        }
        String message = "你已成功加入" + role + buildingName(buildingId, false) + "的军队，" + "请耐心等候所有军队准备完成，国战即将开始！";
        UiScreen.showReminder(message);
    }

    /**
     * Asks for confirmation with a timeout of 3, and only a response of 1 continues. Action -2 is
     * sent as the leave request, and endWar runs only after that request succeeds.
     */
    public static void confirmLeave(WarScene warScene) {
        if (warScene == null) {
            return;
        }
        String message = warScene.inWar ? "您确定要离开国战战场吗？" : "您确定要离开观看模式吗？";
        byte response = UiScreen.showConfirmWithTimeout("离开战场", message, 3);
        if (response != 1) {
            return;
        }
        DataBuffer request = Network.requestWarAction(-2, GameController.getPlayerId());
        if (!Network.isSuccess(request)) {
            return;
        }
        endWar(false);
    }

    /**
     * Rejects players below officer rank before sending anything; the request carries buildingId
     * with -1 in place of a player id. After success, the officer's level is adjusted by 1 and its
     * type set to buildingId, then handler 142 fires.
     */
    public static void insertOfficer(UiScreen controller, int buildingId, ItemMenu officer) {
        if (officer == null) {
            return;
        }
        if (!isOfficerRank(GameController.player)) {
            UiScreen.showReminder("只有将军或将军以上阶层才能操作军队");
            return;
        }
        DataBuffer request = Network.requestWarAction(buildingId, -1);
        if (!Network.isSuccess(request)) {
            return;
        }
        officer.adjustLevel(1, true);
        officer.type = (byte) buildingId;
        if (controller != null) {
            controller.fireHandler(142);
        }
        UiScreen.showReminder("成功插入军队");
    }

    /**
     * The loaded bit is set and an empty list allocated before the request. A failed request
     * therefore leaves recruitList empty, and no retry happens until clearLists.
     */
    public static void loadRecruits(WarScene warScene) {
        if (warScene == null) {
            return;
        }
        if (warScene.hasFlag(FLAG_RECRUIT_LOADED)) {
            return;
        }
        warScene.setFlag(FLAG_RECRUIT_LOADED, true);
        warScene.recruitList = new Vector();
        DataBuffer request = Network.requestRecruitList();
        if (!Network.isSuccess(request)) {
            return;
        }
        DataBuffer response = Network.getResponse();
        if (response == null) {
            return;
        }
        byte count = response.readByte();
        for (int i = 0; i < count; i++) {
            byte level = response.readByte();
            // A record whose level is zero or less holds only that byte, so the next byte read
            // starts the following record.
            if (level <= 0) {
                continue;
            }
            byte buildingType = response.readByte();
            int actorId = response.readInt();
            String actorName = response.readString();
            ItemMenu officer = new ItemMenu();
            officer.unused = level;
            officer.type = buildingType;
            officer.target = new MapNode(actorId, actorName);
            warScene.recruitList.addElement(officer);
        }
    }

    /**
     * Unlike loadRecruits, logLines is replaced only once a response arrives. A failed request
     * keeps the previous list, which is null after clearLists, while the bit still blocks retries.
     */
    public static void loadLog(WarScene warScene) {
        if (warScene == null) {
            return;
        }
        if (warScene.hasFlag(FLAG_LOG_LOADED)) {
            return;
        }
        warScene.setFlag(FLAG_LOG_LOADED, true);
        DataBuffer request = Network.requestBuildingList(-1);
        if (!Network.isSuccess(request)) {
            return;
        }
        DataBuffer response = Network.getResponse();
        if (response == null) {
            return;
        }
        warScene.logLines = new Vector();
        byte turnCount = response.readByte();
        for (int t = 0; t < turnCount; t++) {
            byte turnIndex = response.readByte();
            byte entryCount = response.readByte();
            // Each turn adds a header line followed by its entries in order, all kept in one flat
            // list.
            warScene.logLines.addElement("第" + turnIndex + "回合：");
            for (int i = 0; i < entryCount; i++) {
                String line = response.readString();
                warScene.logLines.addElement(line);
            }
        }
    }

    public boolean isPreparing() {
        return phase == 1;
    }

    public void clearLists() {
        recruitList = null;
        setFlag(FLAG_RECRUIT_LOADED, false);
        logLines = null;
        setFlag(FLAG_LOG_LOADED, false);
    }

    /**
     * The building must be present. A palace needs a destroyed wall on its side, a wall needs a
     * destroyed tower, and towers and other ids are always available. The middle tower counts for
     * both walls, so wall 2 opens once tower 5 or 4 is destroyed.
     */
    public boolean isBuildingAvailable(int buildingId) {
        BuildingInfo info = findBuilding(buildingId);
        if (info == null) {
            return false;
        }
        switch (buildingId) {
            case 0:
                return anyAvailable(new int[]{1, 2});
            case 1:
                return anyAvailable(new int[]{3, 4});
            case 2:
                return anyAvailable(new int[]{5, 4});
            case 6:
                return anyAvailable(new int[]{7, 8});
            case 7:
                return anyAvailable(new int[]{9, 10});
            case 8:
                return anyAvailable(new int[]{11, 10});
        }
        return true;
    }

    /**
     * Returns true as soon as one listed building exists and isDestroyed() reports true; absent
     * ids never count.
     */
    private boolean anyAvailable(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            BuildingInfo info = findBuilding(ids[i]);
            if (info != null && info.isDestroyed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first entry with a matching typeId, or null. buildings must already be assigned
     * by readState, because its length is read without a null check.
     */
    public BuildingInfo findBuilding(int buildingId) {
        for (int i = 0; i < buildings.length; i++) {
            BuildingInfo info = buildings[i];
            if (info != null && info.typeId == buildingId) {
                return info;
            }
        }
        return null;
    }

    public String getRoleName(int buildingId) {
        if (isSameFaction(buildingId)) {
            return "进攻";
        }
        return "驻守";
    }

    private String getBuildingInfo(int buildingId) {
        BuildingInfo info = findBuilding(buildingId);
        if (info != null) {
            return info.getDurabilityText();
        }
        return "0";
    }

    /**
     * Clearing MainCanvas.warScene makes handlePacket drop later packets. The popup appears only
     * when isFinished is true and sceneState is 62; every other case queues message 53.
     */
    public static void endWar(boolean isFinished) {
        MainCanvas.warScene = null;
        UiRenderer.clearSpriteCache(true);
        if (isFinished && MainCanvas.sceneState == 62) {
            MessageBoard.addPopup("国战已经结束！");
        } else {
            GameController.queueMessage(53);
        }
    }

    /**
     * Ranks 1 to 4 inclusive count as officers; a null player never does.
     */
    public static boolean isOfficerRank(Unit player) {
        if (player == null) {
            return false;
        }
        byte rank = player.getRank();
        return rank >= 1 && rank <= 4;
    }
}
