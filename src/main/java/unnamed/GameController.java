package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The game's state (callers also call it GameState): the logged-in player, the current map and
 * the units on it, the queue of scene-state changes that MainCanvas polls, the mode and state
 * flags, the guide steps, the login values, and the helpers that send a request through Network
 * and apply its reply. The replies of login, role creation, enter-game and the scene requests
 * queue the states that follow them (6/7 server and role lists, 53 map, 55 scene, 60 map).
 */
public final class GameController {

    public static Unit player;
    public static TileMap mapData;
    public static Hashtable playerCache = new Hashtable();
    public static Hashtable itemCache = new Hashtable();
    public static Vector skillList;
    public static short currentAction;
    public static int guideStep;
    public static String hostAddress = "";
    public static String passwordHash = "";
    public static String loginAccount = "";
    public static String loginPassword = "";
    public static boolean autoConnect;
    public static int serverFlags;
    public static String serverHost = "";
    public static short serverPort;
    public static String loginUser = "";
    public static String gameUrl = "";
    public static long serverTime;
    public static int sessionId;
    public static Tooltip hintView;
    public static int cityScale;
    public static int cityLevel;
    public static int cityProsperity;
    public static int cityMilitary;
    public static int cityLordId;
    public static int viewedCountryId;
    /** The country leading the alliance of the player's country: its first row (Country.loadAlliance) or the new leader (transferLeadership). */
    public static int allianceLeaderId;
    public static int currentTarget;
    public static Unit master;
    public static int tempCount;
    public static int channelId;
    public static int selectedSlot = -1;
    public static boolean showMarkers;
    public static Vector stallItems = new Vector();
    /** The tasks the player can take and does not hold (the quest page's second tab, 可接任务). */
    public static Vector questPool;

    private static final Vector queue = new Vector();
    private static int modeFlags;
    private static int stateFlags;
    private static short mapId;
    private static Quest[] monsters;
    private static int pendingGuide;
    /** Guide texts by step, and the steps started by accepting (+id) or completing (-id) a task. */
    private static final Hashtable guideTexts = new Hashtable();
    private static final Hashtable guideTasks = new Hashtable();
    /** Item ids of each suit, and the items met in lists, by id. */
    private static final Hashtable suits = new Hashtable();
    private static final Hashtable knownItems = new Hashtable();
    /** Names of the jobs the server offers new roles. */
    private static final Hashtable jobNames = new Hashtable();

    private GameController() {
    }

    // ---- Scene-state queue ----

    public static void queueMessage(int state) {
        synchronized (queue) {
            if (state == 81 && hasQueuedType(81)) {
                return;
            }
            queue.addElement(new Integer(state));
        }
    }

    /** The next queued state; 81 (a map still expected) stays queued and is never returned. */
    public static int pollQueue() {
        synchronized (queue) {
            for (int i = 0; i < queue.size(); i++) {
                int state = ((Integer) queue.elementAt(i)).intValue();
                if (state != 81) {
                    queue.removeElementAt(i);
                    return state;
                }
            }
        }
        return 0;
    }

    public static boolean hasQueuedType(int state) {
        synchronized (queue) {
            for (int i = 0; i < queue.size(); i++) {
                if (((Integer) queue.elementAt(i)).intValue() == state) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void removeQueued(int state) {
        synchronized (queue) {
            for (int i = queue.size() - 1; i >= 0; i--) {
                if (((Integer) queue.elementAt(i)).intValue() == state) {
                    queue.removeElementAt(i);
                }
            }
        }
    }

    // ---- Flags ----

    public static boolean hasMFlag(int bits) {
        return Utils.hasBits(bits, modeFlags);
    }

    public static void setMFlag(boolean on, int bits) {
        modeFlags = on ? modeFlags | bits : modeFlags & ~bits;
    }

    public static boolean hasFlag(int bits) {
        return Utils.hasBits(bits, stateFlags);
    }

    public static void setFlag(boolean on, int bits) {
        stateFlags = on ? stateFlags | bits : stateFlags & ~bits;
    }

    /**
     * The player holds the office (1 皇帝) in the country that leads its alliance: what the
     * alliance's leader may do on another member's row (踢出势力, 转让盟主).
     */
    public static boolean isActive(byte office) {
        return player != null && player.getCode() == office && player.getTargetId() > 0
                && player.getTargetId() == allianceLeaderId;
    }

    public static boolean hasPlayerFlag(int bits) {
        return player != null && player.hasFlag(bits);
    }

    public static void setPlayerFlag(Unit unit, int bits, boolean on) {
        if (unit == null) {
            return;
        }
        unit.setFlags(on ? unit.stateFlags | bits : unit.stateFlags & ~bits);
    }

    /** The player is on the map, connected, and no request is waiting. */
    public static boolean canAct() {
        return player != null && mapData != null && MainCanvas.sceneState == 60 && !hasMFlag(1)
                && Network.pendingRequest == null;
    }

    // ---- Start-up and session ----

    /** Drops the player and everything of the map (states 5 and 7 enter). */
    public static void resetAll() {
        player = null;
        mapData = null;
        monsters = null;
        questPool = null;
        mapId = 0;
        playerCache.clear();
        itemCache.clear();
        skillList = null;
        master = null;
        hintView = null;
        guideStep = 0;
        pendingGuide = 0;
        currentTarget = 0;
        selectedSlot = -1;
        stallItems = new Vector();
        synchronized (queue) {
            queue.removeAllElements();
        }
        modeFlags = 0;
        stateFlags = 0;
    }

    /** State 6 enters: the server is about to change, so the old connection is closed. */
    public static void enterServerSelect() {
        Network.reset();
    }

    /** State 6 leaves: nothing sent on the old server is replayed on the new one. */
    public static void clearPending() {
        Network.pendingRequest = null;
        Network.pendingMode = 0;
        pendingGuide = 0;
    }

    /** Loading (state 2): the server list from the setting, so that state 6 can show it. */
    public static void preloadCache() {
        ServerZone.init();
    }

    public static String getHandsetId() {
        String id = System.getProperty("microedition.platform");
        return id == null ? "" : id;
    }

    // ---- Login, roles, enter game: the actions that start states 6, 7, 51, 53 ----

    /** Login on the chosen server with hostAddress/passwordHash; the reply lists the roles (state 7). */
    public static boolean login() {
        ServerZone zone = ServerZone.getSelected();
        if (zone == null || zone.host == null) {
            UiScreen.showReminder("请先选择服务器");
            return false;
        }
        Network.connect(zone.host, zone.port);
        return Network.isSuccess(Network.buildLoginRequest(hostAddress, passwordHash, loginUser, serverPort));
    }

    /** Login reply: byte status (<0: String error), int session, long server time, roles; then a new server's form 40. */
    static void applyLogin(DataBuffer reply) {
        byte status = reply.readByte();
        if (status < 0) {
            UiScreen.showWarning(reply.readString());
            return;
        }
        sessionId = reply.readInt();
        serverTime = reply.readLong();
        String account = reply.readString();
        if (!Utils.isBlank(account)) {
            hostAddress = account;
        }
        loginAccount = hostAddress;
        loginPassword = passwordHash;
        readRoles(reply);
        PersistentState.saveState();
        showRoles();
        ServerZone zone = ServerZone.getSelected();
        if (zone != null && zone.hot) {
            // A new server (新服) asks its text (form 40) after each login until one is accepted.
            GameInputForm.createTransferForm(zone.name).setTag(zone);
        }
    }

    /**
     * u8 count of roles: int id, String name, byte level, byte job, byte gender, byte rank, String
     * map name, int status (4: marked for deletion), long ms left of the deletion (expireTime).
     */
    private static void readRoles(DataBuffer reply) {
        int count = reply.readByte() & 0xFF;
        FriendInfo[] roles = new FriendInfo[Math.max(count, 4)];
        for (int i = 0; i < count; i++) {
            FriendInfo role = new FriendInfo();
            role.setId(reply.readInt());
            role.setName(reply.readString());
            role.weight = reply.readByte();
            role.setCode(reply.readByte());
            role.setTargetId(reply.readByte());
            role.setRank(reply.readByte());
            role.mapName = reply.readString();
            role.setStatus(reply.readInt());
            role.expireTime = System.currentTimeMillis() + reply.readLong();
            roles[i] = role;
        }
        MainCanvas.leftPanel = roles;
        jobNames.clear();
        int jobs = reply.readByte() & 0xFF;
        for (int i = 0; i < jobs; i++) {
            jobNames.put(new Integer(reply.readByte()), reply.readString());
        }
    }

    public static boolean createRole(String name, byte gender, byte job) {
        return Network.isSuccess(Network.buildCreateRoleRequest(name, gender, job));
    }

    /**
     * 删除角色 (delete true) marks the role for deletion on the server, 恢复删除 (false) takes the mark
     * off: int role id, boolean delete; byte status, then the role list again.
     */
    public static boolean markRoleDeleted(FriendInfo role, boolean delete) {
        DataBuffer request = new DataBuffer(Network.OP_DELETE_ROLE);
        request.writeInt(role.getId());
        request.writeBoolean(delete);
        if (!Network.isSuccess(request)) {
            return false;
        }
        DataBuffer reply = Network.getResponse();
        if (reply == null) {
            return false;
        }
        reply.readByte();
        readRoles(reply);
        // The rows keep the order the list opened with (the last-played role first).
        MainCanvas.moveUnitToFront(serverFlags);
        return true;
    }

    /** Create-role reply: byte status (<0: String error), then the role list again (state 7). */
    static void applyCreateRole(DataBuffer reply) {
        byte status = reply.readByte();
        if (status < 0) {
            UiScreen.showWarning(reply.readString());
            return;
        }
        readRoles(reply);
        showRoles();
    }

    /** The role list (state 7): queued, or built again when it is up already (a queued 7 does not leave 7). */
    private static void showRoles() {
        if (MainCanvas.sceneState != 7) {
            queueMessage(7);
            return;
        }
        UiScreen.clearPanels();
        UiScreen.refreshSlotList();
    }

    /** Enter the game with the role: state 51 sends buildPacket(getPlayerId()). */
    public static void enterRole(FriendInfo role) {
        if (role == null) {
            return;
        }
        player = new Unit();
        player.setId(role.getId());
        player.setName(role.getName());
        queueMessage(51);
    }

    /**
     * Enter-game reply: byte status (<0: String error), the player (int id, String name, byte job,
     * byte rank, byte race, short map id, byte tile x, byte tile y, the state block (Unit.readState),
     * u8 count of (short attribute, int value),
     * u8 count of items), the city (8 ints), u8 guide step to resume, u8 count of (byte step,
     * String text), u8 count of (short task id, byte step; negative id = on completion),
     * u8 count of suits (short id, u8 count of short item ids), u8 count of held tasks, boolean a
     * follower out (then its record, Pet.readFields), u8 count of the learned skills
     * (Skill.readSimple). Then the map is requested (53).
     */
    static void applyEnterGame(DataBuffer reply) {
        byte status = reply.readByte();
        if (status < 0) {
            UiScreen.showWarning(reply.readString());
            queueMessage(7);
            return;
        }
        Unit unit = new Unit();
        unit.setKind((byte) 3);
        unit.setId(reply.readInt());
        unit.setName(reply.readString());
        unit.setGrade(reply.readByte());
        unit.setRank(reply.readByte());
        unit.race = reply.readByte();
        mapId = reply.readShort();
        unit.setTilePosition(reply.readByte(), reply.readByte());
        // The state block first: its max hp (attribute 18) caps the hp among the attributes.
        unit.readState(reply, null);
        // The settings word (Action.saveSettings) the record store keeps goes back to the player.
        unit.setStatus(PersistentState.getTurnCount());
        int attrs = reply.readByte() & 0xFF;
        for (int i = 0; i < attrs; i++) {
            unit.setAttribute(reply.readShort(), reply.readInt());
        }
        unit.skills = new Inventory(unit);
        // The materials the treasury donations count (Country.donate): the city's below, then the
        // donation replies' counts.
        unit.storage = new Warehouse();
        int items = reply.readByte() & 0xFF;
        for (int i = 0; i < items; i++) {
            unit.skills.add(Equipment.decodeWithDefaults(reply));
        }
        cityScale = reply.readInt();
        cityLevel = reply.readInt();
        cityProsperity = reply.readInt();
        cityMilitary = reply.readInt();
        cityLordId = reply.readInt();
        // The city's wood, stone and iron (material types 2 to 4).
        for (short type = 2; type <= 4; type++) {
            unit.storage.setItem(type, reply.readInt());
        }
        pendingGuide = reply.readByte() & 0xFF;
        guideTexts.clear();
        int texts = reply.readByte() & 0xFF;
        for (int i = 0; i < texts; i++) {
            guideTexts.put(new Integer(reply.readByte()), reply.readString());
        }
        guideTasks.clear();
        int tasks = reply.readByte() & 0xFF;
        for (int i = 0; i < tasks; i++) {
            guideTasks.put(new Integer(reply.readShort()), new Integer(reply.readByte()));
        }
        suits.clear();
        int suitCount = reply.readByte() & 0xFF;
        for (int i = 0; i < suitCount; i++) {
            int suit = reply.readShort();
            short[] ids = new short[reply.readByte() & 0xFF];
            for (int k = 0; k < ids.length; k++) {
                ids[k] = reply.readShort();
            }
            suits.put(new Integer(suit), ids);
        }
        // The tasks the role holds (Task records as OP_QUEST_DATA sends them) come back with it.
        int held = reply.readByte() & 0xFF;
        for (int i = 0; i < held; i++) {
            unit.addUnit(Task.fromBytes(reply.readBytes()));
        }
        // The follower out (slot 1) comes with its record: the player's main follower.
        if (reply.readBoolean()) {
            unit.attachTo(Pet.readPet(reply, unit));
        }
        // The skills the role has learned, as a follower's record carries its own.
        unit.entries = Network.readEntries(reply);
        // The look (packed bits of the worn items) and the map sprite.
        unit.refresh();
        player = unit;
        playerCache.clear();
        playerCache.put(new Integer(unit.getId()), unit);
        queueMessage(53);
    }

    /**
     * Scene reply. Kind 0 (the map): short map id, byte[] map (TileMap stream). Kind 9216 (the
     * map's units): byte[] NPCs (Quest records), u8 count of other players (int id, String name,
     * byte tile x, byte tile y).
     */
    static void applyScene(DataBuffer reply) {
        int kind = reply.readInt();
        if (kind == 0) {
            mapId = reply.readShort();
            byte[] data = reply.readBytes();
            mapData = TileMap.load(new DataInputStream(new ByteArrayInputStream(data)));
            removeQueued(81);
            // A scene re-requested by state 52 goes on to the scene's units.
            if (mapData != null && MainCanvas.sceneState == 52) {
                queueMessage(55);
            }
            return;
        }
        monsters = Quest.parseQuests(reply.readBytes());
        Quest.initQuests(monsters);
        Enumeration keys = playerCache.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if (playerCache.get(key) != player) {
                playerCache.remove(key);
            }
        }
        int others = reply.readByte() & 0xFF;
        for (int i = 0; i < others; i++) {
            Unit other = new Unit();
            other.setKind((byte) 3);
            other.setId(reply.readInt());
            other.setName(reply.readString());
            other.setTilePosition(reply.readByte(), reply.readByte());
            other.refresh();
            playerCache.put(new Integer(other.getId()), other);
        }
    }

    /** A chat push: byte channel, int sender id, String sender, String text. */
    static void applyChat(DataBuffer packet) {
        byte channel = packet.readByte();
        int senderId = packet.readInt();
        String sender = packet.readString();
        String text = packet.readString();
        ChatMessage.addMessage(new ChatMessage(channel, senderId, sender, text), true);
    }

    /**
     * A battle step push (the answer to the battle's step request): int battle id, short the step
     * reached, boolean ended, u8 count of the step's commands (short key, byte[] ScriptCommand);
     * an ended battle's step ends with the result block of what the fight gave (its loot, which a
     * command 37 counted for the tasks during the fight). The commands play in order; an ended
     * battle is locked and ends once they have played.
     */
    static void applyBattleStep(DataBuffer packet) {
        Formation formation = MainCanvas.battleScene;
        if (formation == null || packet.readInt() != formation.battleId) {
            return;
        }
        formation.reserved = packet.readShort();
        boolean ended = packet.readBoolean();
        int count = packet.readByte() & 0xFF;
        for (int i = 0; i < count; i++) {
            short key = packet.readShort();
            formation.addEntry(ScriptCommand.deserialize(packet.readBytes(), key));
        }
        if (ended) {
            setMFlag(true, 2);
            formation.locked = true;
            Network.applyResult(player, 0, packet);
        }
        BattleView view = MainCanvas.mapScene;
        if (view != null) {
            // The step asked for has come: the wait for it (flag 8) is over.
            view.setFlag(8, false);
            view.flushCommands();
        }
    }

    /**
     * Status bit 16 of the map state: the battle start packet builds the formation (state 61):
     * String name, int flags, int level, int battle id, short steps, u8 count of fighters (byte
     * slot, int id, String name, byte kind, int hp, int max hp, int look: the figure of kinds 1, 2).
     */
    public static void startBattleGroup(DataBuffer packet) {
        if (packet == null) {
            return;
        }
        packet.reset();
        String name = packet.readString();
        int flags = packet.readInt();
        int level = packet.readInt();
        Formation formation = Formation.create(name, flags, level);
        formation.battleId = packet.readInt();
        formation.capacity = packet.readShort();
        int count = packet.readByte() & 0xFF;
        for (int i = 0; i < count; i++) {
            int slot = packet.readByte();
            Unit unit = new Unit();
            unit.setId(packet.readInt());
            unit.setName(packet.readString());
            unit.setKind(packet.readByte());
            unit.hp = packet.readInt();
            unit.birthId = packet.readInt();
            unit.setPacked(packet.readInt());
            if (slot >= 0 && slot < formation.slots.length) {
                formation.slots[slot] = unit;
                unit.kind2 = (byte) slot;
            }
        }
        formation.recalcMaxLevels();
        MainCanvas.battleScene = formation;
        queueMessage(61);
    }

    // ---- Guide ----

    /** Shows the guide step that waited until the player could act. */
    public static void runPendingGuide() {
        if (pendingGuide > 0) {
            int step = pendingGuide;
            pendingGuide = 0;
            showGuideStep(step, null, false);
        }
    }

    /** A new scene: the old hint points at panels that are gone; the step is shown again later. */
    public static void checkRefineGuide() {
        hintView = null;
        if (guideStep > 0) {
            pendingGuide = guideStep;
        }
    }

    /** Shows the text of the step, pointing at the node when one is given. */
    public static void showGuideStep(int step, Object target, boolean below) {
        guideStep = step;
        String text = (String) guideTexts.get(new Integer(step));
        if (text == null) {
            hintView = null;
            return;
        }
        Tooltip tip = new Tooltip(1);
        if (target instanceof LayoutNode) {
            tip.attachTo(text, (LayoutNode) target, below, 2);
        } else {
            tip.showAt(text, MainCanvas.centerX, MainCanvas.centerY, below ? 3 : 4);
        }
        hintView = tip;
    }

    public static boolean isGuideActive() {
        return canAct() && guideStep > 0;
    }

    public static void checkGuideFlag(Task task) {
        showTaskGuide(task.getId());
    }

    public static void checkTaskGuide(Task task) {
        showTaskGuide(-task.getId());
    }

    private static void showTaskGuide(int key) {
        Integer step = (Integer) guideTasks.get(new Integer(key));
        if (step != null) {
            showGuideStep(step.intValue(), null, false);
        }
    }

    /** The menu key pressed for the player by the guide: the main menu opens. */
    public static void handleMenuKey(int key) {
        if (key == 1) {
            UiScreen.openMainMenu();
        }
    }

    // ---- Map lookups ----

    public static Unit getPlayer() {
        return player;
    }

    public static int getPlayerId() {
        return player == null ? 0 : player.getId();
    }

    public static int getPlayerRank() {
        return player == null ? 0 : player.getRank();
    }

    public static short getMapId() {
        return mapId;
    }

    public static MapNode findPlayer(int id) {
        if (player != null && player.getId() == id) {
            return player;
        }
        return (MapNode) playerCache.get(new Integer(id));
    }

    public static Quest[] getMonsters() {
        return monsters;
    }

    /** One frame of the map's units: they walk their queued steps; NPCs whose time ran out go. */
    public static void checkMonsters() {
        Enumeration units = playerCache.elements();
        while (units.hasMoreElements()) {
            ((MapNode) units.nextElement()).update();
        }
        if (monsters == null) {
            return;
        }
        for (int i = 0; i < monsters.length; i++) {
            if (monsters[i] != null && monsters[i].hasFlag(0x04000000)) {
                monsters[i] = null;
            } else if (monsters[i] != null) {
                monsters[i].update();
            }
        }
    }

    /** Re-reads the NPCs' task marks; with fetch, the quest sprites still missing are requested. */
    public static void refreshMonsters(boolean fetch, boolean includeMap) {
        if (monsters == null) {
            return;
        }
        for (int i = 0; i < monsters.length; i++) {
            if (monsters[i] != null) {
                monsters[i].refreshLayer();
            }
        }
        RecordCache.refreshCaches(fetch, includeMap);
    }

    /**
     * Asks the server for the tasks on offer (Network.OP_QUEST_POOL): byte count of (task record,
     * String the giver's name, String the giver's map), each kept as a Task with its npcName and
     * location.
     */
    public static void loadQuestPool() {
        DataBuffer reply;
        if (!Network.isSuccess(Network.requestQuestPool()) || (reply = Network.getResponse()) == null) {
            return;
        }
        Vector pool = new Vector();
        for (int i = reply.readByte(); i > 0; i--) {
            Task task = Task.fromBytes(reply.readBytes());
            task.npcName = reply.readString();
            task.location = reply.readString();
            pool.addElement(task);
        }
        questPool = pool;
    }

    public static Quest findMonsterAt(byte tileX, byte tileY) {
        if (monsters == null) {
            return null;
        }
        for (int i = 0; i < monsters.length; i++) {
            Quest q = monsters[i];
            if (q != null && q.getTileX() == tileX && q.getTileY() == tileY) {
                return q;
            }
        }
        return null;
    }

    public static Quest findMonsterById(int id, boolean byQuestId) {
        if (monsters == null) {
            return null;
        }
        for (int i = 0; i < monsters.length; i++) {
            Quest q = monsters[i];
            if (q != null && (byQuestId ? q.getPacked() : q.getId()) == id) {
                return q;
            }
        }
        return null;
    }

    /** The tiles (walked) within which a tapped NPC opens without the player walking up to it. */
    private static final int REACH = 2;

    /**
     * A tap on the map at screen x/y (the map is drawn at TileMap.offsetX/offsetY, each figure
     * standing on its position). Another player drawn there: its menu. An NPC: it opens, once the
     * player has walked up to it when it stands farther than REACH (true). Else the player walks
     * to the tile tapped (false: the tap mark).
     */
    public static boolean tryTriggerMonster(int x, int y) {
        if (x < 0 || y < 0 || player == null || mapData == null) {
            return false;
        }
        int mapX = x - TileMap.offsetX;
        int mapY = y - TileMap.offsetY;
        Enumeration others = playerCache.elements();
        while (others.hasMoreElements()) {
            MapNode other = (MapNode) others.nextElement();
            if (other != player && isDrawnAt(other, mapX, mapY)) {
                FriendInfo.showMenu(AutoRoute.ui, other, FriendInfo.getMenuKind(AutoRoute.ui));
                return true;
            }
        }
        for (int i = monsters == null ? -1 : monsters.length - 1; i >= 0; i--) {
            Quest q = monsters[i];
            if (q != null && isDrawnAt(q, mapX, mapY)) {
                if (Math.abs(q.getTileX() - player.getTileX()) + Math.abs(q.getTileY() - player.getTileY()) <= REACH) {
                    player.queue.removeAllElements();
                    Quest.handleQuestClick(q);
                } else {
                    walkTo((byte) q.getTileX(), (byte) q.getTileY(), true);
                }
                return true;
            }
        }
        if (mapX < 0 || mapY < 0 || mapX >= mapData.columnCount * 16 || mapY >= mapData.rowCount * 16) {
            return false;
        }
        walkTo((byte) (mapX / 16), (byte) (mapY / 16), false);
        return false;
    }

    private static boolean isDrawnAt(MapNode node, int mapX, int mapY) {
        GameSprite figure = node.getLayer();
        int height = figure != null ? Math.max(figure.getHeight(), 16) : 16;
        return Math.abs(mapX - node.getPixelX()) <= 12 && mapY <= node.getPixelY()
                && mapY >= node.getPixelY() - height;
    }

    /** The player's walk (ScriptCommand 14) replaces the one under way. */
    private static void walkTo(byte tileX, byte tileY, boolean toNpc) {
        player.queue.removeAllElements();
        player.setPixelPosition(player.getTileX() << 4, player.getTileY() << 4);
        player.queue.addElement(ScriptCommand.createWalk(player.getId(), tileX, tileY, toNpc));
    }

    /** Steps (Byte directions 0..3, 4..7 diagonal) from one tile to another, inside the map. */
    public static Vector findPath(int fromX, int fromY, byte toX, byte toY, boolean diagonal) {
        Vector path = new Vector();
        int x = fromX;
        int y = fromY;
        while (x != toX || y != toY) {
            int dx = toX > x ? 1 : (toX < x ? -1 : 0);
            int dy = toY > y ? 1 : (toY < y ? -1 : 0);
            byte dir;
            if (diagonal && dx != 0 && dy != 0) {
                dir = (byte) (dx < 0 ? (dy < 0 ? 4 : 5) : (dy < 0 ? 6 : 7));
            } else if (dx != 0) {
                dir = AutoRoute.directionOf(dx, 0, false);
                dy = 0;
            } else {
                dir = AutoRoute.directionOf(0, dy, false);
            }
            x += dx;
            y += dy;
            path.addElement(new Byte(dir));
        }
        return path;
    }

    /** The pixels a follower moves per frame toward its anchor: the walking speed of moves. */
    public static byte getBagSize(MapNode node) {
        return 4;
    }

    public static boolean isTaskDone(Unit unit) {
        if (unit == null || unit.units == null) {
            return false;
        }
        for (int i = 0; i < unit.units.length; i++) {
            if (unit.units[i] != null && !unit.units[i].isCompleted()) {
                return false;
            }
        }
        return true;
    }

    // ---- Movement and NPC commands ----

    /**
     * Asks to move to the map: byte status (<0 error text), byte tile x, byte tile y where the
     * player arrives; on success the new map is loaded (53).
     */
    public static void changeMap(short targetMapId) {
        DataBuffer request = new DataBuffer(Network.OP_CHANGE_MAP);
        request.writeShort(targetMapId);
        DataBuffer reply;
        if (!Network.isSuccess(request) || !checkStatus(reply = Network.getResponse())) {
            return;
        }
        if (player != null) {
            player.queue.removeAllElements();
            player.setTilePosition(reply.readByte(), reply.readByte());
        }
        queueMessage(53);
    }

    /** An NPC function: byte status (<0 error text), then the result block and its text. */
    public static void requestAction(short npcId, int questId) {
        DataBuffer request = new DataBuffer(Network.OP_NPC_ACTION);
        request.writeShort(npcId);
        request.writeInt(questId);
        currentTarget = npcId;
        if (!Network.isSuccess(request)) {
            return;
        }
        DataBuffer reply = Network.getResponse();
        if (!checkStatus(reply)) {
            return;
        }
        Network.applyResult(player, questId, reply);
        if (!Utils.isBlank(reply.getFirst())) {
            UiScreen.showReminder(reply.getFirst());
        }
        refreshAll(true);
    }

    /**
     * The NPC's shop function: it becomes currentAction and its goods (fetchItemList, the list
     * ShopItem.tryBuy asks for again) open in the buy and sell panel of that NPC.
     */
    public static void handleNpcAction(short actionId, Quest quest) {
        Vector items = fetchItemList(actionId);
        if (items == null) {
            return;
        }
        currentAction = actionId;
        if (quest != null) {
            currentTarget = quest.getId();
        }
        UiScreen.openGuardDetail(items, quest, (byte) 0);
    }

    /** A script's server command: sent as it is, the reply goes to the handlers. */
    public static void executeCommand(int command) {
        DataBuffer request = new DataBuffer(Network.OP_PLAYER_ACTION);
        request.writeByte((byte) 0);
        request.writeInt(command);
        Network.sendPacket(request);
    }

    private static boolean checkStatus(DataBuffer reply) {
        if (reply == null) {
            return false;
        }
        byte status = reply.readByte();
        if (status < 0) {
            UiScreen.showWarning(reply.readString());
            return false;
        }
        return true;
    }

    // ---- Units ----

    public static void doPlayerAction(Unit unit, byte kind) {
        doPlayerAction(unit, kind, null);
    }

    /**
     * Refreshes the unit from the server (kind 2 = its state block, Unit.readState). Kind 2 sends the
     * unit's 力量, 体质 and 敏捷 as they stand, free points placed but not yet sent included: the
     * state block answers for them (StatPanel's confirm lists what they change).
     */
    public static void doPlayerAction(Unit unit, byte kind, Listener listener) {
        if (unit == null) {
            return;
        }
        DataBuffer request = new DataBuffer(Network.OP_PLAYER_ACTION);
        request.writeByte(kind);
        request.writeInt(unit.getId());
        if (kind == 2) {
            request.writeShort(unit.intellect);
            request.writeShort(unit.vitality);
            request.writeShort(unit.spirit);
        }
        if (!Network.isSuccess(request)) {
            return;
        }
        DataBuffer reply = Network.getResponse();
        if (reply != null) {
            unit.readState(reply, listener);
        }
    }

    /** A follower command (stage 4 = its skills): int pet id, byte stage, the arguments; the reply is the pet's bonus block. */
    public static void sendFollowerCommand(Pet pet, int stage, Object[] args, Listener listener) {
        if (pet == null) {
            return;
        }
        DataBuffer request = new DataBuffer(Network.OP_FOLLOWER);
        request.writeInt(pet.getId());
        request.writeByte((byte) stage);
        Network.writeArgs(request, args);
        if (!Network.isSuccess(request)) {
            return;
        }
        DataBuffer reply = Network.getResponse();
        if (reply != null) {
            pet.readExtras(reply, listener);
        }
    }

    public static void selectUnit(Unit unit, byte kind) {
        if (unit == null) {
            return;
        }
        DataBuffer request = new DataBuffer(Network.OP_SELECT_UNIT);
        request.writeInt(unit.getId());
        request.writeByte(kind);
        Network.sendPacket(request);
    }

    /**
     * A team request: byte kind (1 ask to join the target's team, 2 invite the target, 3 leave, 4
     * disband, 5 kick the target, 6 make the target leader), int target id (0 for none). Reply:
     * byte status (<0 error text), int the player's team leader (0 none), String message. The
     * player's slot holds the leader; status 1 (the HUD's team mark) is set while in a team.
     */
    public static boolean requestTeam(byte kind, MapNode target) {
        DataBuffer request = new DataBuffer(Network.OP_TEAM);
        request.writeByte(kind);
        request.writeInt(target == null ? 0 : target.getId());
        DataBuffer reply;
        if (!Network.isSuccess(request) || !checkStatus(reply = Network.getResponse()) || player == null) {
            return false;
        }
        int leader = reply.readInt();
        player.setSlot(leader);
        if (leader > 0) {
            player.addStatus(1);
        } else {
            player.removeStatus(1);
        }
        UiScreen.openSettings();
        UiScreen.showReminder(reply.readString());
        return true;
    }

    /** A duel with the player: byte status (<0 error text); the battle follows as its push. */
    public static void requestDuel(MapNode target) {
        if (target == null) {
            return;
        }
        DataBuffer request = new DataBuffer(Network.OP_DUEL);
        request.writeInt(target.getId());
        if (Network.isSuccess(request)) {
            checkStatus(Network.getResponse());
        }
    }

    public static Unit getMainFollower() {
        return player == null ? null : (Unit) player.getParent();
    }

    // ---- Request and apply ----

    /**
     * The players of the team panel (Pager level 37, whose rows UiScreen.refreshRankTabs fills) on
     * the tab chosen: byte tab (0 周围 the players of the map, 1 组队 the team leaders, 2 我的队伍
     * the player's team), byte page size, short page; short total, u8 count of (int id, String
     * name, byte level, byte job).
     */
    public static Object[] fetchItemBag(UiScreen screen, int pageSize, int page) {
        SelectableGrid tabs = screen == null ? null : screen.getPanelAt(3701);
        int tab = tabs == null || tabs.selected == null ? 0 : tabs.selected.getPriority() - 3702;
        DataBuffer request = new DataBuffer(Network.OP_PLAYERS);
        request.writeByte((byte) tab);
        request.writeByte((byte) pageSize);
        request.writeShort((short) page);
        if (!Network.isSuccess(request)) {
            return null;
        }
        DataBuffer reply = Network.getResponse();
        if (reply == null) {
            return null;
        }
        Vector players = new Vector();
        short total = reply.readShort();
        int count = reply.readByte() & 0xFF;
        for (int i = 0; i < count; i++) {
            FriendInfo other = new FriendInfo();
            other.setId(reply.readInt());
            other.setName(reply.readString());
            other.setWeight(reply.readByte());
            other.setGrade(reply.readByte());
            players.addElement(other);
        }
        return new Object[] { players, new Integer(total) };
    }

    /** Items that can be restored (Pager level 42): short total, u8 count of items. */
    public static Object[] fetchRestoreItems(UiScreen screen, int pageSize, int page) {
        return fetchItems(Network.OP_RESTORE_ITEMS, pageSize, page, true);
    }

    private static Object[] fetchItems(short code, int pageSize, int page, boolean withAttrs) {
        DataBuffer request = new DataBuffer(code);
        request.writeByte((byte) pageSize);
        request.writeShort((short) page);
        if (!Network.isSuccess(request)) {
            return null;
        }
        DataBuffer reply = Network.getResponse();
        if (reply == null) {
            return null;
        }
        Vector items = new Vector();
        short total = reply.readShort();
        if (total > 0) {
            int count = reply.readByte() & 0xFF;
            for (int i = 0; i < count; i++) {
                ShopItem item = ShopItem.parseCompact(reply);
                if (withAttrs) {
                    Equipment.decodeAttrs(item, reply);
                }
                items.addElement(item);
            }
        }
        cacheNeedItems(items);
        return new Object[] { items, new Integer(total) };
    }

    /** The item list of the NPC function: u8 count of shop items. */
    public static Vector fetchItemList(short action) {
        DataBuffer request = new DataBuffer(Network.OP_ITEM_LIST);
        request.writeShort(action);
        if (!Network.isSuccess(request)) {
            return null;
        }
        DataBuffer reply = Network.getResponse();
        if (reply == null) {
            return null;
        }
        Vector items = new Vector();
        int count = reply.readByte() & 0xFF;
        for (int i = 0; i < count; i++) {
            items.addElement(ShopItem.parseShop(reply));
        }
        cacheNeedItems(items);
        return items;
    }

    /** The skills taught by the NPC function (skillList): u8 count of skills with their learning costs (readFull). */
    public static Vector fetchWugongList(int action) {
        DataBuffer request = new DataBuffer(Network.OP_SKILL_SHOP);
        request.writeShort((short) action);
        if (!Network.isSuccess(request)) {
            return null;
        }
        DataBuffer reply = Network.getResponse();
        if (reply == null) {
            return null;
        }
        Vector list = new Vector();
        int count = reply.readByte() & 0xFF;
        for (int i = 0; i < count; i++) {
            list.addElement(Skill.readFull(reply));
        }
        skillList = list;
        return list;
    }

    /** The skills the follower can learn: u8 count of skills with their learning costs (readFull), then its skill slots. */
    public static void fetchSkillList(Pet pet, UiScreen screen) {
        if (pet == null) {
            return;
        }
        DataBuffer request = new DataBuffer(Network.OP_PET_SKILLS);
        request.writeInt(pet.getId());
        if (!Network.isSuccess(request)) {
            return;
        }
        DataBuffer reply = Network.getResponse();
        if (reply == null) {
            return;
        }
        Vector list = new Vector();
        int count = reply.readByte() & 0xFF;
        for (int i = 0; i < count; i++) {
            list.addElement(Skill.readFull(reply));
        }
        skillList = list;
        tempCount = reply.readByte();
    }

    /**
     * The battles the unit has saved (保存战斗), for the record tab of the role panel (2105): u8
     * count of (int record id, String name).
     */
    public static Vector fetchSubPlayers(Unit unit) {
        if (unit == null) {
            return null;
        }
        DataBuffer request = new DataBuffer(Network.OP_SUB_PLAYERS);
        request.writeInt(unit.getId());
        if (!Network.isSuccess(request)) {
            return null;
        }
        DataBuffer reply = Network.getResponse();
        if (reply == null) {
            return null;
        }
        Vector battles = new Vector();
        int count = reply.readByte() & 0xFF;
        for (int i = 0; i < count; i++) {
            QuestEntry battle = new QuestEntry();
            battle.id = reply.readInt();
            battle.name = reply.readString();
            battles.addElement(battle);
        }
        return battles;
    }

    /**
     * The master's skills for a class-3 unit: u8 count of skills with their learning costs
     * (readFull, as the skill shop's), into skillList.
     */
    public static void requestMasterSkills(Unit masterUnit) {
        DataBuffer request = new DataBuffer(Network.OP_MASTER_SKILLS);
        request.writeInt(masterUnit == null ? 0 : masterUnit.getId());
        if (!Network.isSuccess(request)) {
            return;
        }
        DataBuffer reply = Network.getResponse();
        if (reply == null) {
            return;
        }
        Vector list = new Vector();
        int count = reply.readByte() & 0xFF;
        for (int i = 0; i < count; i++) {
            list.addElement(Skill.readFull(reply));
        }
        skillList = list;
    }

    /** Plays a saved battle record: byte status; the battle itself arrives as a push. */
    public static void sendRecord(int recordId, byte kind, int playerId) {
        DataBuffer request = new DataBuffer(Network.OP_RECORD);
        request.writeInt(recordId);
        request.writeByte(kind);
        request.writeInt(playerId);
        if (Network.isSuccess(request)) {
            checkStatus(Network.getResponse());
        }
    }

    /**
     * Keeps the battle of a battle report mail under a name (保存战斗): long mail id, String name;
     * byte status (<0 error text), String message.
     */
    public static boolean saveRecord(long mailId, String name) {
        DataBuffer request = new DataBuffer(Network.OP_SAVE_BATTLE);
        request.writeLong(mailId);
        request.writeString(name);
        return sendWithReminder(request);
    }

    /** Sends the request; its reply, byte status (<0 error text) and String message, shows the message. */
    private static boolean sendWithReminder(DataBuffer request) {
        if (!Network.isSuccess(request)) {
            return false;
        }
        DataBuffer reply = Network.getResponse();
        if (!checkStatus(reply)) {
            return false;
        }
        UiScreen.showReminder(reply.readString());
        return true;
    }

    /** 游戏公告 (main menu 21045): the server's announcement, String text. */
    public static void showAnnouncement() {
        if (!Network.isSuccess(new DataBuffer(Network.OP_ANNOUNCEMENT))) {
            return;
        }
        DataBuffer reply = Network.getResponse();
        if (reply != null) {
            UiScreen.showMessage("游戏公告", reply.readString());
        }
    }

    /** 联系客服 (form 10): int category (0 BUG, 1 建议), String text; byte status (<0 error text), String message. */
    public static boolean sendSupport(int category, String text) {
        DataBuffer request = new DataBuffer(Network.OP_SUPPORT);
        request.writeInt(category);
        request.writeString(text);
        return sendWithReminder(request);
    }

    /** The text of form 40: byte status (<0 error text), String message. */
    public static boolean sendStringRequest(String text) {
        DataBuffer request = new DataBuffer(Network.OP_STRING_REQUEST);
        request.writeString(text);
        if (!Network.isSuccess(request)) {
            return false;
        }
        DataBuffer reply = Network.getResponse();
        if (!checkStatus(reply)) {
            return false;
        }
        String message = reply.readString();
        if (!Utils.isBlank(message)) {
            UiScreen.showReminder(message);
        }
        return true;
    }

    /** 修改角色 (form 42): String name; byte status (<0 error text), String message. The player takes the name. */
    public static void renameRole(String name) {
        DataBuffer request = new DataBuffer(Network.OP_ROLE_NAME);
        request.writeString(name);
        if (sendWithReminder(request)) {
            player.setName(name);
        }
    }

    /**
     * 更改密码 (form 49): String account, String old password, String new password; byte status
     * (<0 error text), String message. Later logins send the new password.
     */
    public static void changePassword(String account, String old, String password) {
        DataBuffer request = new DataBuffer(Network.OP_PASSWORD);
        request.writeString(account);
        request.writeString(old);
        request.writeString(password);
        if (sendWithReminder(request)) {
            passwordHash = password;
            loginPassword = password;
            PersistentState.saveState();
        }
    }

    /** The name of a job, as the login reply listed it. */
    public static String queryString(int job) {
        String name = (String) jobNames.get(new Integer(job));
        return name == null ? GameDescriptions.getJobName((byte) job) : name;
    }

    /** Sets the player's rank2 choice (StatPanel) on the server: byte status. */
    public static void setSomeType(int type) {
        DataBuffer request = new DataBuffer(Network.OP_SET_TYPE);
        request.writeInt(type);
        if (Network.isSuccess(request)) {
            checkStatus(Network.getResponse());
        }
    }

    /** Re-reads what the map shows of the player and its tasks. */
    public static void refreshAll(boolean withMonsters) {
        if (withMonsters) {
            refreshMonsters(false, false);
        }
        UiScreen.refreshTaskList();
        MainCanvas.setPendingFlag(4, true);
    }

    /** The nearest NPC with a task the player can take opens; false reminds that there is none. */
    public static void openNearestTask(boolean remind) {
        if (monsters == null || player == null) {
            return;
        }
        Quest nearest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < monsters.length; i++) {
            Quest q = monsters[i];
            if (q == null || !q.canAcceptTask(q.getPacked())) {
                continue;
            }
            int d = Math.abs(q.getTileX() - player.getTileX()) + Math.abs(q.getTileY() - player.getTileY());
            if (d < best) {
                best = d;
                nearest = q;
            }
        }
        if (nearest != null) {
            Quest.handleQuestClick(nearest);
        } else if (remind) {
            UiScreen.showReminder("附近没有可接的任务");
        }
    }

    /**
     * A guest account (the handset's own account): with show, the account form (43) opens and the
     * new name and password are registered (修改游客, main menu 21042).
     */
    public static boolean showAccountMenu(boolean show, boolean remind) {
        boolean guest = isGuestAccount(hostAddress) || Utils.isBlank(hostAddress);
        if (guest && show) {
            if (remind) {
                UiScreen.showReminder("您正在使用游客账号，请修改账号信息以保存角色");
            }
            DataBuffer result = GameInputForm.waitAndTakeSession(GameInputForm.createEditAccountForm(hostAddress, passwordHash));
            if (result != null) {
                String account = result.readString();
                Action.registerAccount(account.trim(), result.readString().trim());
            }
        }
        return guest;
    }

    public static boolean isGuestAccount(String account) {
        return !Utils.isBlank(account) && !Utils.isBlank(loginUser) && account.trim().equals(loginUser);
    }

    /** A guest must register first: the register flow (form 2) runs; true while still a guest. */
    public static boolean promptRegister() {
        if (!showAccountMenu(false, false)) {
            return false;
        }
        if (UiScreen.showConfirm("温馨提示", "游客账号需要先注册，是否现在注册？") != 1) {
            return true;
        }
        Action.register();
        return showAccountMenu(false, false);
    }

    // ---- Costs and item helpers ----

    /** {gold, reputation, copper} for a {currency attribute 8/9/10, amount} requirement. */
    public static int[] calcBonus(int[] requirement) {
        return calcBonusCapped(requirement, Integer.MAX_VALUE);
    }

    public static int[] calcBonusCapped(int[] requirement, int cap) {
        int[] cost = new int[3];
        if (requirement != null && requirement.length >= 2) {
            int index = requirement[0] - 8;
            if (index >= 0 && index < 3) {
                cost[index] = Math.min(requirement[1], cap);
            }
        }
        return cost;
    }

    public static void cacheNeedItems(Vector items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            Object o = items.elementAt(i);
            if (o instanceof Equipment) {
                Equipment e = (Equipment) o;
                knownItems.put(new Integer(e.itemId), e);
            }
        }
    }

    public static short[] getCachedShorts(int suit) {
        return (short[]) suits.get(new Integer(suit));
    }

    /**
     * Sorts the unit's bag slots (30 to lastSlot) before its storage opens: the server sorts its
     * bag and lists the old slots in their new order, and the client moves its items the same way,
     * so both name the same slots afterwards. False when it has no bag or the server does not answer.
     */
    public static boolean sortBag(Unit unit) {
        if (unit == null || unit.skills == null || !Network.isSuccess(Network.requestSortBag())) {
            return false;
        }
        DataBuffer reply = Network.getResponse();
        if (reply == null) {
            return false;
        }
        Inventory bag = unit.skills;
        Equipment[] items = new Equipment[reply.readByte() & 0xFF];
        for (int i = 0; i < items.length; i++) {
            items[i] = bag.get(reply.readShort());
        }
        for (int i = 30; i <= bag.lastSlot; i++) {
            bag.removeAt((short) i);
        }
        boolean placed = true;
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null || bag.setAt(items[i], (short) (30 + i)) < 0) {
                placed = false;
            }
        }
        return placed;
    }

    /** Sorts the items by type, then id; false for no list. */
    public static boolean sortBag(Vector items) {
        if (items == null) {
            return false;
        }
        for (int i = 1; i < items.size(); i++) {
            Object o = items.elementAt(i);
            int j = i - 1;
            while (j >= 0 && compareItems(items.elementAt(j), o) > 0) {
                items.setElementAt(items.elementAt(j), j + 1);
                j--;
            }
            items.setElementAt(o, j + 1);
        }
        return true;
    }

    private static int compareItems(Object a, Object b) {
        if (!(a instanceof Equipment)) {
            return b instanceof Equipment ? 1 : 0;
        }
        if (!(b instanceof Equipment)) {
            return -1;
        }
        Equipment x = (Equipment) a;
        Equipment y = (Equipment) b;
        if (x.itemType != y.itemType) {
            return x.itemType - y.itemType;
        }
        return x.itemId - y.itemId;
    }

    /** Names of the items; a null entry gives an empty name, withCount adds the count. */
    public static String[] toNameArray(Vector items, boolean withCount) {
        if (items == null) {
            return new String[0];
        }
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            Object o = items.elementAt(i);
            if (o instanceof Equipment) {
                Equipment e = (Equipment) o;
                names[i] = withCount ? e.itemName + "x" + e.useCount : e.itemName;
            } else {
                names[i] = o == null ? "" : o.toString();
            }
        }
        return names;
    }

    /** The effect sprite shared by all units, when the cache holds it. */
    public static GameSprite getEffectSprite(int spriteId) {
        Object o = itemCache.get(new Integer(spriteId));
        return o instanceof GameSprite ? (GameSprite) o : null;
    }
}
