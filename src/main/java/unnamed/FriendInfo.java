/*
 * Holds another player's social record on top of Unit and carries the client side of the friend
 * features. Each static request method sends a call through Network, checks that it succeeded,
 * then reads the reply DataBuffer field by field; these reads must follow the server's layout
 * exactly. buildMenuItems turns a menu kind, often chosen by getMenuKind from the current screen,
 * into parallel label and action-id lists and can open the dialog. The instance setters mirror
 * small fields into the packed int, and hasPackedStats rebuilds that int from code and relation.
 */
package unnamed;

import java.util.Vector;

public final class FriendInfo extends Unit {
    /**
     * updateRelation sets this to 0–2, and fetchFriendList sets it from the list reply; describe
     * also labels values 3 and 4.
     */
    public byte relation;
    public byte tier2;
    /**
     * Absolute time in milliseconds, compared with System.currentTimeMillis in refreshLayer.
     */
    public long expireTime;
    /**
     * Read only for entries flagged online in the list reply.
     */
    public String note;
    public short extraFlags;
    // Read with a player's details (fetchFriendInfo), in reply order.
    public int statA;
    public int statB;
    public int statC;
    public byte extraFlagsByte;
    // Map a role was last on (role list).
    public String mapName;
    // The list (0, 1, 2) a guard came in (GuardPool).
    public byte group;
    // Country member rows (activity highlights the row; order books held).
    public int activity;
    public int orderBookCount;

    // The offline task a role is running while status bit 512 is set (role list detail, with
    // expireTime as its end); it comes with the role's record.
    public String taskName;

    public final String getTaskName() {
        return taskName;
    }

    // Remaining minutes until expireTime, rounded up; empty once expired.
    public final String refreshLayer() {
        long num;
        if ((num = ((FriendInfo) this).expireTime - System.currentTimeMillis()) <= 0L) {
            return "";
        }
        // For example, 90,001 ms left gives 1 whole minute plus a remainder, so 2 minutes are
        // formatted.
        int n = (int) (num / 60000L);
        if (num % 60000L > 0L) {
            ++n;
        }
        return Formatter.formatDuration(n, true);
    }

    /**
     * Besides the Unit setter, mirrors the low bit of b into bit 0 of packed; the mask -2 clears
     * only that bit first.
     */
    public final void setRank(byte b) {
        super.setRank(b);
        ((FriendInfo) this).packed &= -2;
        ((FriendInfo) this).packed |= b & 0x1;
    }

    /**
     * Mirrors the low two bits of b into bits 1–2 of packed; -7 clears exactly those bits, so tier
     * 3 sets both.
     */
    public final void setTier(byte b) {
        super.setTier(b);
        ((FriendInfo) this).packed &= -7;
        ((FriendInfo) this).packed |= (b & 0x3) << 1;
    }

    /**
     * Mirrors the low four bits of b into bits 3–6 of packed, which -121 clears first. For
     * example, grade 5 adds 5 << 3 = 40.
     */
    public final void setGrade(byte b) {
        super.setGrade(b);
        ((FriendInfo) this).packed &= -121;
        ((FriendInfo) this).packed |= (b & 0xF) << 3;
    }

    // Rebuilds the packed value from the unit's code and relation and makes sure slot 8 holds an equipment.
    public final void hasPackedStats() {
        if (super.skills == null) {
            return;
        }
        // Bit 0 comes from the target id's low bit and bits 3–6 from the code; packFlags then
        // transforms the value before the remaining fields are ORed in.
        int n = 0 | (super.getTargetId() & 0x1);
        byte code;
        n |= (((code = super.getCode()) & 0xF) << 3);
        n = MapNode.packFlags(n);
        byte variant;
        byte variant2;
        Equipment equipment;
        // When slot 8 of the skills inventory is empty, it receives a new grade-1 equipment, so
        // the item id set below always has a target.
        if ((equipment = super.skills.get(8)) == null) {
            equipment = new Equipment();
            equipment.grade = 1;
            variant = 0;
            variant2 = 0;
            super.skills.setAt(equipment, (short) 8);
        } else {
            variant = 0;
            variant2 = 0;
        }
        // Codes 1, 2 and 3 pick the item id and a variant of 0, 1 or 3. Any other code keeps
        // variant 0 and leaves the equipment's item id as it was.
        switch (code) {
            case 1: {
                variant = 0;
                variant2 = 0;
                equipment.itemId = 8257;
                break;
            }
            case 2: {
                variant = 1;
                variant2 = 1;
                equipment.itemId = 8001;
                break;
            }
            case 3: {
                variant = 3;
                variant2 = 3;
                equipment.itemId = 8129;
                break;
            }
        }
        // Each variant copy keeps its low two bits, in bits 16–17 and 20–21. For example, code 2
        // adds (1 << 16) | (1 << 20).
        n |= (variant & 0x3) << 16;
        n |= (variant2 & 0x3) << 20;
        byte relationMark;
        byte relationMark2;
        // Relations 0, 1 and 2 map to marks 1, 2 and 3, and any other relation falls back to 1.
        switch (this.relation) {
            case 0: {
                relationMark = 1;
                relationMark2 = 1;
                break;
            }
            case 1: {
                relationMark = 2;
                relationMark2 = 2;
                break;
            }
            case 2: {
                relationMark = 3;
                relationMark2 = 3;
                break;
            }
            default: {
                relationMark = 1;
                relationMark2 = 1;
                break;
            }
        }
        // The mark goes into bits 7–9 and again into bits 10–13; relation 1 adds 2 << 7 = 256 and
        // 2 << 10 = 2048.
        n |= (relationMark & 0x7) << 7;
        n |= (relationMark2 & 0xF) << 10;
        ((FriendInfo) this).packed = n;
        ((FriendInfo) this).refresh();
    }

    /**
     * Status 2 gives relation 1 and status 3 gives 2; status 1 and every other value give 0.
     */
    public final void updateRelation() {
        if (((FriendInfo) this).status != 1) {
            if (((FriendInfo) this).status == 2) {
                this.relation = 1;
                return;
            }
            if (((FriendInfo) this).status == 3) {
                this.relation = 2;
                return;
            }
        }
        this.relation = 0;
    }

    /**
     * Returns only the action ids for kind n without showing a dialog, or null when buildMenuItems
     * bails out.
     */
    public static Vector buildMenu(MapNode mapNode, int n) {
        return buildMenuItems(null, mapNode, n, true, null);
    }

    public static void showMenu(UiScreen uiScreen, MapNode mapNode, int n) {
        buildMenuItems(uiScreen, mapNode, n, false, null);
    }

    /**
     * Builds the kind-1 chat-message menu and shows it with s as its title.
     */
    public static void showMenuWithTitle(UiScreen uiScreen, MapNode mapNode, int n, String s) {
        int n2 = 1;
        buildMenuItems(uiScreen, mapNode, n2, false, s);
    }

    // Collects the menu labels and action ids for the given menu kind; shows the menu unless only the ids are wanted.
    private static Vector buildMenuItems(final UiScreen uiScreen, final MapNode mapNode, final int n, final boolean listOnly, final String s) {
        // No menu is built for a null node, a node with flag bit 64, or while there is no local
        // player.
        if (mapNode == null) {
            return null;
        }
        if (mapNode.hasFlagBit(64)) {
            return null;
        }
        MapNode player;
        if ((player = GameController.player) == null) {
            return null;
        }
        // A selected chat message exists only when the given screen has a chat panel, and kind 1
        // offers its message entries only then.
        UiScreen chatPanel = null;
        ChatMessage message = null;
        if (uiScreen != null) {
            chatPanel = uiScreen.getChatPanel();
        }
        if (chatPanel != null) {
            message = chatPanel.getSelectedMessage();
        }
        final boolean stalling = mapNode.hasFlag(2);
        final boolean inBattle = mapNode.isActive();
        // labels and actions stay parallel: addMenuItem appends to both, so the label at index i
        // names the action at index i.
        final Vector labels = new Vector();
        final Vector actions = new Vector();
        boolean otherPlayer = false;
        // A node counts as another player when its id differs from the local player's and is at
        // least 10. Such nodes get the entries 25111 and 25105 ahead of any kind-specific entries.
        if (mapNode.id != GameController.getPlayerId()) {
            if (mapNode.id >= 10) {
                otherPlayer = true;
            }
        }
        if (otherPlayer) {
            addMenuItem(labels, "私聊", actions, 25111);
            addMenuItem(labels, "查看资料", actions, 25105);
        }
        switch (n) {
            case 0: {
                // A stalling node (flag 2) gets the stall view instead of the duel, battle, team
                // and mail entries; the country invite, add-friend and block entries appear either
                // way.
                if (stalling) {
                    addMenuItem(labels, "查看摆摊", actions, 25117);
                }
                if (!stalling) {
                    if (!mapNode.isBusy()) {
                        addMenuItem(labels, "决斗", actions, 25103);
                    }
                    if (inBattle) {
                        addMenuItem(labels, "观战", actions, 25104);
                        addMenuItem(labels, "参战", actions, 25120);
                    }
                    // The team invite needs the local player to be unqueued and the target to have
                    // no slot. The join request needs the opposite slot state. Both need a target
                    // that is not busy.
                    if (!player.isQueued() && !mapNode.hasSlot() && !mapNode.isBusy()) {
                        addMenuItem(labels, "邀请组队", actions, 25101);
                    }
                    if (!player.hasSlot() && mapNode.hasSlot() && !mapNode.isBusy()) {
                        addMenuItem(labels, "申请入队", actions, 25102);
                    }
                    addMenuItem(labels, "发送邮件", actions, 25116);
                }
                if (Country.canInvite(mapNode)) {
                    addMenuItem(labels, "邀请入国", actions, 25114);
                }
                addMenuItem(labels, "加为好友", actions, 25112);
                addMenuItem(labels, "屏蔽", actions, 25113);
                break;
            }
            case 1: {
                if (message != null) {
                    if (message.canAssistBattle()) {
                        addMenuItem(labels, "协助战斗", actions, 21034);
                    }
                    if (message.canViewBattle()) {
                        addMenuItem(labels, "查看战斗", actions, 21031);
                    }
                    if (message.canViewItems()) {
                        addMenuItem(labels, "查看物品", actions, 21029);
                    }
                    if (message.canViewTasks()) {
                        addMenuItem(labels, "查看任务", actions, 21030);
                    }
                    if (message.canViewCountry()) {
                        addMenuItem(labels, "查看国家", actions, 21053);
                    }
                    if (Utils.hasBits(1, message.senderId)) {
                        addMenuItem(labels, "查看照片", actions, 25118);
                    }
                }
                if (otherPlayer) {
                    addMenuItem(labels, "加为好友", actions, 25112);
                    addMenuItem(labels, "屏蔽", actions, 25113);
                    addMenuItem(labels, "发送邮件", actions, 25116);
                    // Team entries appear only toward another player and only for messages of type
                    // 2 or 5.
                    if (message != null && (message.type == 2 || message.type == 5)) {
                        addMenuItem(labels, "邀请组队", actions, 25101);
                        addMenuItem(labels, "申请入队", actions, 25102);
                    }
                }
                if (message != null && message.type != 6) {
                    addMenuItem(labels, "同频道聊天", actions, 7210);
                }
                addMenuItem(labels, "频道设置", actions, 7209);
                break;
            }
            case 2: {
                addMenuItem(labels, "发送邮件", actions, 25116);
                addMenuItem(labels, "删除好友", actions, 25121);
                addMenuItem(labels, "屏蔽", actions, 25113);
                addMenuItem(labels, "邀请组队", actions, 25101);
                addMenuItem(labels, "申请入队", actions, 25102);
                addMenuItem(labels, "查看照片", actions, 25118);
                addMenuItem(labels, Constants.getText(65), actions, 25115);
                break;
            }
            case 3: {
                addMenuItem(labels, "取消屏蔽", actions, 25121);
                addMenuItem(labels, "加为好友", actions, 25112);
                addMenuItem(labels, "查看照片", actions, 25118);
                break;
            }
            case 4: {
                addMenuItem(labels, "加为好友", actions, 25112);
                addMenuItem(labels, "屏蔽", actions, 25113);
                addMenuItem(labels, "发送邮件", actions, 25116);
                addMenuItem(labels, "查看照片", actions, 25118);
                break;
            }
            case 5: {
                byte rank;
                // Country actions need the local player's code to be positive and smaller than the
                // target's code. For example, code 2 against 5 gives 21049 and 21050 but not
                // 21051, which needs code 1.
                if ((rank = player.code) > 0) {
                    if (rank < mapNode.code) {
                        if (rank >= 1 && rank <= 4) {
                            addMenuItem(labels, "踢出国家", actions, 21049);
                        }
                        if (rank >= 1 && rank < 4) {
                            addMenuItem(labels, "职位任免", actions, 21050);
                        }
                        if (rank == 1) {
                            addMenuItem(labels, "转让皇帝", actions, 21051);
                        }
                    }
                }
                addMenuItem(labels, "发送邮件", actions, 25116);
                addMenuItem(labels, "加为好友", actions, 25112);
                addMenuItem(labels, "屏蔽", actions, 25113);
                addMenuItem(labels, "查看照片", actions, 25118);
                break;
            }
            case 7: {
                addMenuItem(labels, "发送邮件", actions, 25116);
                break;
            }
            case 8: {
                addMenuItem(labels, "发送邮件", actions, 25116);
                addMenuItem(labels, "加为好友", actions, 25112);
                addMenuItem(labels, "屏蔽", actions, 25113);
                addMenuItem(labels, "查看照片", actions, 25118);
                break;
            }
            // Kind 10 adds 30104 and then shares the entries of kinds 13 and 14.
            case 10:
                addMenuItem(labels, "踢出军队", actions, 30104);
                // falls through to the common entries
            case 13:
            case 14: {
                addMenuItem(labels, "发送邮件", actions, 25116);
                addMenuItem(labels, "加为好友", actions, 25112);
                addMenuItem(labels, "屏蔽", actions, 25113);
                addMenuItem(labels, "查看照片", actions, 25118);
                break;
            }
            case 12: {
                addMenuItem(labels, "发送邮件", actions, 25116);
                break;
            }
            // Kinds without a case, such as 6, 9 or 11, keep only the other-player entries.
            default:
                break;
        }
        // The action list is returned whether or not the dialog is shown.
        if (!listOnly && uiScreen != null) {
            UiScreen.createChatDialog(Utils.toStringArray(labels), actions, uiScreen, mapNode, s);
        }
        return actions;
    }

    private static void addMenuItem(final Vector vector, final String s, final Vector vector2, final int n) {
        vector.addElement(s);
        // Ids are boxed as Integer because Vector holds objects.
        vector2.addElement(new Integer(n));
    }

    /**
     * Maps the screen level to a menu kind: 37 gives 0, 39 gives 7, 72 gives 1, and any other
     * level gives 0. Level 74 reads the selected text box in panel 7406 and matches its text
     * against texts 126, 131 and 145 for kinds 2, 3 and 4. A blank text or a missing text box
     * gives -1, and an unmatched text gives 0.
     */
    public static int getMenuKind(UiScreen uiScreen) {
        if (uiScreen == null) {
            return -1;
        }
        int n = 0;
        switch (uiScreen.getLevel()) {
            case 37: {
                n = 0;
                break;
            }
            case 39: {
                n = 7;
                break;
            }
            case 72: {
                n = 1;
                break;
            }
            case 74: {
                SelectableGrid panelAt;
                if ((panelAt = uiScreen.getPanelAt(7406)) == null) {
                    return -1;
                }
                LayoutNode selected;
                if ((selected = panelAt.selected) != null && selected instanceof TextBox) {
                    final String text;
                    if (Utils.isBlank(text = ((TextBox) selected).getText())) {
                        return -1;
                    }
                    if (panelAt != null) {
                        if (text.equals(Constants.getText(126))) {
                            n = 2;
                            break;
                        }
                        if (text.equals(Constants.getText(131))) {
                            n = 3;
                            break;
                        }
                        if (text.equals(Constants.getText(145))) {
                            n = 4;
                        }
                    }
                    break;
                }
                return -1;
            }
            default:
                break;
        }
        return n;
    }

    /**
     * target must be an Integer holding the other player's id, or the cast throws. The reminder
     * text depends on type: 0, 1, or anything else. It returns true only when the request
     * succeeded.
     */
    public static boolean handleRelationResult(final byte type, final byte mode, final Object target) {
        final DataBuffer sendRelationRequest = Network.sendRelationRequest(type, ((Integer) target).intValue());
        if (!Network.isSuccess(sendRelationRequest)) {
            return false;
        }
        String s2 = "操作成功!";
        if (type == 0) {
            s2 = "成功加为好友";
        } else if (type == 1) {
            s2 = "成功屏蔽玩家";
        }
        UiScreen.showReminder(s2);
        return true;
    }

    /**
     * The reply is a short total and, when the total is positive, a byte count. A relation byte
     * follows only for list kinds 3 and 4. Each entry then holds an int id, a string name, a byte
     * weight and an online boolean, with a note string only when online. The result is a
     * two-element array of the entries and the total; when the total is zero or less, the vector
     * is empty.
     */
    public static Object[] fetchFriendList(final int n, final int n2, final int n3) {
        if (!Network.isSuccess(Network.requestFriendList((byte) n, (byte) n2, (short) n3))) {
            return null;
        }
        DataBuffer dataBuffer;
        if ((dataBuffer = Network.getResponse()) == null) {
            return null;
        }
        final Vector vector = new Vector();
        final short total;
        if ((total = dataBuffer.readShort()) > 0) {
            final byte count = dataBuffer.readByte();
            byte relation = 0;
            if (n == 3 || n == 4) {
                relation = dataBuffer.readByte();
            }
            // count is a signed byte, so a value above 127 reads as negative and no entries are
            // read.
            for (int i = 0; i < count; ++i) {
                final FriendInfo friendInfo = new FriendInfo();
                friendInfo.id = dataBuffer.readInt();
                friendInfo.name = dataBuffer.readString();
                friendInfo.weight = dataBuffer.readByte();
                if (dataBuffer.readBoolean()) {
                    friendInfo.addStatus(1);
                    friendInfo.note = dataBuffer.readString();
                } else {
                    friendInfo.removeStatus(1);
                }
                friendInfo.relation = relation;
                vector.addElement(friendInfo);
            }
        }
        return new Object[] { vector, new Integer(total) };
    }

    /**
     * Returns null with a reminder when the reply's first boolean marks the player offline, and
     * null without one when the request or reply fails.
     */
    public static FriendInfo fetchFriendInfo(final MapNode mapNode) {
        if (mapNode == null) {
            return null;
        }
        if (!Network.isSuccess(Network.requestFriendInfo(mapNode.id))) {
            return null;
        }
        DataBuffer dataBuffer;
        if ((dataBuffer = Network.getResponse()) == null) {
            return null;
        }
        final FriendInfo friendInfo = new FriendInfo();
        if (dataBuffer.readBoolean()) {
            friendInfo.addStatus(1);
            friendInfo.id = dataBuffer.readInt();
            friendInfo.name = dataBuffer.readString();
            friendInfo.weight = dataBuffer.readByte();
            // Both setters write into packed, but packed is then read from the reply, so it ends
            // up holding the server's value.
            friendInfo.setGrade(dataBuffer.readByte());
            friendInfo.setRank(dataBuffer.readByte());
            friendInfo.packed = dataBuffer.readInt();
            friendInfo.strength = dataBuffer.readInt();
            friendInfo.defense = dataBuffer.readInt();
            friendInfo.stateFlags = dataBuffer.readInt();
            friendInfo.label2 = dataBuffer.readString();
            friendInfo.statA = dataBuffer.readInt();
            friendInfo.statB = dataBuffer.readInt();
            friendInfo.statC = dataBuffer.readInt();
            friendInfo.targetId = dataBuffer.readInt();
            friendInfo.tag = dataBuffer.readString();
            friendInfo.code = dataBuffer.readByte();
            friendInfo.extraFlagsByte = dataBuffer.readByte();
            friendInfo.readArray(dataBuffer);
            byte equipmentCount;
            // The inventory is created only for a positive count; for zero or a negative byte the
            // loop does not run and skills is left as it was.
            if ((equipmentCount = dataBuffer.readByte()) > 0) {
                friendInfo.skills = new Inventory(friendInfo);
            }
            for (int i = 0; i < equipmentCount; ++i) {
                final Equipment decodeWithDefaults = Equipment.decodeWithDefaults(dataBuffer);
                friendInfo.skills.add(decodeWithDefaults);
            }
            friendInfo.refresh();
            GameController.sortBag(friendInfo.getLevelItems());
            return friendInfo;
        }
        friendInfo.removeStatus(1);
        UiScreen.showReminder("对方不在线不能查看信息!");
        return null;
    }

    public static void trackFriend(final MapNode mapNode, final int n) {
        if (mapNode == null) {
            return;
        }
        if (!Network.isSuccess(Network.requestTrackInfo(mapNode.id, n))) {
            return;
        }
        DataBuffer dataBuffer;
        if ((dataBuffer = Network.getResponse()) == null) {
            return;
        }
        final byte result;
        // Negative results are errors. -1 and -2 show the tracking-item prompts, and after a
        // confirmation -2 repeats the request with n = 1. Any other negative value is followed by
        // a server message string.
        if ((result = dataBuffer.readByte()) < 0) {
            if (result == -1) {
                UiScreen.showReminder("尚未建立互加好友关系，跟踪对方需要消耗1个跟踪符。\n你没有该物品！");
                return;
            }
            if (result == -2) {
                if (UiScreen.showConfirm("温馨提示", "尚未建立互加好友关系，跟踪对方需要消耗1个跟踪符。\n是否使用？") == 1) {
                    trackFriend(mapNode, 1);
                }
                return;
            }
            UiScreen.showWarning(dataBuffer.readString());
            return;
        }
        // On success the reply holds the id of the item spent; a positive id removes one of that
        // item from the local player's inventory.
        final short itemId = dataBuffer.readShort();
        final Unit player;
        final Inventory skills;
        if ((player = GameController.player) != null && (skills = player.skills) != null && itemId > 0) {
            skills.reduceCount(itemId, 1);
        }
        Network.releaseResponse(dataBuffer);
    }

    /**
     * Builds the name, then a parenthesised part from weight, status bit 1, a partner-id match and
     * relation 3 or 4. For example, weight 45, online, no partner and relation 0 give the name
     * followed by (45级 在线).
     */
    public final String describe() {
        final StringBuffer sb = new StringBuffer();
        sb.append(super.name);
        sb.append(new StringBuffer().append("(").append(super.weight).append("级").toString());
        if (super.hasStatus(1)) {
            sb.append(" 在线");
        } else {
            sb.append(" 离线");
        }
        if (GameController.player != null && GameController.player.partnerId == super.id) {
            sb.append(" 伴侣");
        }
        if (this.relation == 3) {
            sb.append(" 师父");
        } else if (this.relation == 4) {
            sb.append(" 徒弟");
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Reuses the unit's parent as the Pet, or wraps the unit in a new one, and stores the
     * equipment as its data. Details load with request kind 4 and the unit id. On failure the unit
     * is not attached and no dialog opens; on success the same argument array goes to the squad
     * dialog.
     */
    public static void applyItemEffect(final Unit unit, final Equipment equipment, final UiScreen uiScreen) {
        Pet pet;
        if ((pet = (Pet) unit.getParent()) == null) {
            pet = new Pet(unit);
        }
        pet.petData = equipment;
        final Object[] array;
        if (!Pet.loadDetailsByRequest(pet, 4, array = new Object[] { new Integer(unit.id) })) {
            return;
        }
        unit.attachTo(pet);
        UiScreen.openSquadDialog(pet, uiScreen, array, (byte) 1);
    }
}
