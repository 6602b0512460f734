/*
 * Builds every request packet the game sends and runs the blocking exchange with the server over
 * one SocketClient. The reader thread hands packets in through enqueue into a locked inbound list.
 * pump, run on the waiting or game thread, moves each packet either into the single reply slot or
 * into the pushed list, and dispatch hands the pushed list to handle. isSuccessWithTimeout arms
 * the awaited opcode, sends, and loops pump, dispatch and a repaint until the reply arrives, the
 * link drops or the deadline passes. Requests sent through sendPacket with no connection wait in
 * the outgoing list until flush.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The connection to the game server and every request the game sends (callers also call it Api).
 * One socket (SocketClient) to the host and port of the chosen ServerZone. Requests are blocking
 * on the calling thread: isSuccess sends and waits, pumping the received packets and repainting,
 * until the reply with the request's opcode arrives; getResponse then hands that reply out. A
 * reply whose opcode has a handler (see handle) is applied by the handler instead, and packets
 * nobody waits for are dispatched to their handlers on the game thread.
 * Frame (both ways): u16 length including the 4-byte header, s16 opcode, payload (DataBuffer).
 * The server refuses any request one way: instead of the reply it sends the request's opcode
 * negated, with the String reason; the reason is shown in the message dialog and isSuccess is false.
 */
public final class Network {

    // ---- Opcode table: a request and its reply share one code; pushes have their own. ----
    // The stand-in game server (stubs/) uses the same numbers. Layouts: /work/notes/network.md.
    // Session and scenes
    public static final short OP_LOGIN = 101;
    /**
     * hasHandler and handle switch on these numbers, so a changed value must also change there and
     * must still match the codes the server sends.
     */
    public static final short OP_CREATE_ROLE = 102;
    public static final short OP_ENTER_GAME = 103;
    public static final short OP_SCENE = 104;
    public static final short OP_HEARTBEAT = 105;
    public static final short OP_STRING_REQUEST = 106;
    public static final short OP_CACHE = 107;
    public static final short OP_CHANGE_MAP = 108;
    public static final short OP_NPC_ACTION = 109;
    public static final short OP_PLAYER_ACTION = 110;
    public static final short OP_CHAT = 112;
    public static final short OP_MAIL_COUNTS = 113;
    public static final short OP_RECORD = 114;
    public static final short OP_SET_TYPE = 115;
    public static final short OP_TEAM = 116;
    public static final short OP_DUEL = 117;
    public static final short OP_SAVE_BATTLE = 118;
    public static final short OP_PLAYERS = 119;
    public static final short OP_ROLE_NAME = 120;
    public static final short OP_PASSWORD = 121;
    public static final short OP_DELETE_ROLE = 122;
    public static final short OP_ANNOUNCEMENT = 131;
    public static final short OP_SUPPORT = 132;
    // Quests and tasks
    public static final short OP_QUEST_DATA = 201;
    public static final short OP_QUEST_RESULT = 202;
    public static final short OP_TASK_SUBMIT = 203;
    public static final short OP_TASK_NAVIGATE = 204;
    public static final short OP_TASK_ACCEPT = 205;
    public static final short OP_TASK_ABANDON = 206;
    public static final short OP_OFFLINE_ACCEPT = 207;
    public static final short OP_OFFLINE_LIST = 208;
    public static final short OP_TASKBOARD = 209;
    public static final short OP_TASKBOARD_ACTION = 210;
    public static final short OP_TASKBOARD_QUIT = 211;
    /** The tasks on offer to the player, with their NPCs and maps (GameController.loadQuestPool). */
    public static final short OP_QUEST_POOL = 212;
    public static final short OP_REPORT = 213;
    public static final short OP_REPORTS = 214;
    public static final short OP_WORLD_PENDING = 215;
    public static final short OP_WORLD_ACTION = 216;
    public static final short OP_LOGIN_REWARD = 217;
    public static final short OP_LOGIN_REWARD_INFO = 218;
    /** The daily activities and their rewards (ActivityReward.load, the 活动奖励 tab of panel 31). */
    public static final short OP_ACTIVITY_LIST = 230;
    /** A reward of the daily activities taken (ActivityReward.claim). */
    public static final short OP_ACTIVITY_CLAIM = 231;
    // Items, shops, exchange
    public static final short OP_ITEM_BAG = 301;
    public static final short OP_RESTORE_ITEMS = 302;
    public static final short OP_ITEM_LIST = 303;
    public static final short OP_BUY = 304;
    public static final short OP_SELL = 305;
    public static final short OP_SHOP_ITEMS_PAGE = 306;
    public static final short OP_ITEM_INFO = 307;
    public static final short OP_MAIL_ITEM = 308;
    public static final short OP_SELL_LIST = 309;
    public static final short OP_BUY_GOODS = 310;
    public static final short OP_SELL_GOODS = 311;
    public static final short OP_CONSIGN = 312;
    public static final short OP_CANCEL_CONSIGN = 313;
    public static final short OP_PAGE_TOKEN = 314;
    public static final short OP_ALLOWED_IDS = 315;
    public static final short OP_PENDING_LIST = 316;
    public static final short OP_SUPPLY_GOODS = 317;
    public static final short OP_OWNED_LIST = 318;
    public static final short OP_PLACE_ORDER = 319;
    public static final short OP_ORDERS = 320;
    public static final short OP_WITHDRAW = 321;
    public static final short OP_CANCEL_ORDER = 322;
    public static final short OP_SHOP_GOODS = 323;
    public static final short OP_SHOP_PAGE = 324;
    public static final short OP_TREASURE = 325;
    public static final short OP_SHOP_ITEMS = 326;
    public static final short OP_NPC_PAGE = 327;
    /**
     * 335 sits among the shop codes here, and 336 is used for sorting below. Keep new codes
     * distinct from both when adding to this range.
     */
    public static final short OP_SUMMARY = 335;
    // The item menu's actions (J17): use, wear or take off, identify, inlay, bind, warehouse.
    public static final short OP_ITEM_USE = 328;
    public static final short OP_ITEM_EQUIP = 329;
    public static final short OP_ITEM_IDENTIFY = 330;
    public static final short OP_ITEM_INLAY = 331;
    public static final short OP_ITEM_BIND = 332;
    public static final short OP_ITEM_STORE = 333;
    public static final short OP_ITEM_DROP = 334;
    /** 整理: the server sorts the bag before the warehouse or the exchange shows it (GameController.sortBag). */
    public static final short OP_ITEM_SORT = 336;
    // Mail and friends
    public static final short OP_MAIL_PAGE = 401;
    public static final short OP_MAIL = 402;
    public static final short OP_MAIL_ATTACHMENT = 403;
    public static final short OP_MAIL_DELETE = 404;
    public static final short OP_MAIL_RETURN = 405;
    public static final short OP_MAIL_SEND = 406;
    public static final short OP_FRIEND_LIST = 407;
    public static final short OP_FRIEND_INFO = 408;
    public static final short OP_TRACK = 409;
    public static final short OP_RELATION = 410;
    // Units, followers, skills, recruits, guards, buildings
    public static final short OP_SKILL_SHOP = 501;
    public static final short OP_LEARN_SKILL = 502;
    public static final short OP_PET_LEARN_SKILL = 503;
    public static final short OP_SKILL_LEVEL = 504;
    public static final short OP_SKILL_TRANSFER = 505;
    public static final short OP_SKILL_TOGGLE = 506;
    public static final short OP_PET_SKILLS = 507;
    public static final short OP_MASTER_SKILLS = 508;
    public static final short OP_SUB_PLAYERS = 509;
    public static final short OP_ENERGY = 510;
    public static final short OP_PET = 511;
    public static final short OP_PET_REQUEST = 512;
    public static final short OP_PET_NAME = 513;
    public static final short OP_FOLLOWER = 514;
    public static final short OP_ASSIGN = 515;
    public static final short OP_RECRUITS = 516;
    public static final short OP_RECRUIT = 517;
    public static final short OP_RECRUIT_LIST = 518;
    public static final short OP_RECRUIT_LEVEL = 519;
    public static final short OP_GUARD_INFO = 520;
    public static final short OP_GUARD_DETAIL = 521;
    public static final short OP_GUARD_REFRESH = 522;
    public static final short OP_GUARD_MEMBERS = 523;
    public static final short OP_BUILDING_LEVELS = 524;
    public static final short OP_START_BUILD = 525;
    public static final short OP_BUILDING_INFO = 526;
    public static final short OP_DEMOLISH = 527;
    public static final short OP_SELECT_UNIT = 528;
    public static final short OP_UNIT_COMMAND = 529;
    // Country
    public static final short OP_COUNTRY_NAME = 601;
    public static final short OP_ACTIVATE_COUNTRY = 602;
    public static final short OP_COUNTRY_BY_NAME = 603;
    public static final short OP_SET_ANNOUNCEMENT = 604;
    public static final short OP_JOIN_APPLICATION = 605;
    public static final short OP_SET_TAX_RATE = 606;
    public static final short OP_SET_ENTRY_COST = 607;
    public static final short OP_SET_COUNTRY_NAME = 608;
    public static final short OP_SET_VISIBLE = 609;
    public static final short OP_COUNTRY_INFO = 610;
    public static final short OP_USE_COMMAND_BOOK = 611;
    public static final short OP_ENTRY_COST = 612;
    public static final short OP_ENTER_NATION = 613;
    public static final short OP_LEAVE_COUNTRY = 614;
    public static final short OP_MEMBER_LIST = 615;
    public static final short OP_MEMBER_LIST_ALL = 616;
    public static final short OP_HANDLE_APPLICATION = 617;
    public static final short OP_EXPEL_MEMBER = 618;
    public static final short OP_RELATED_COUNTRIES = 619;
    public static final short OP_SLOTS = 620;
    public static final short OP_APPOINT_OFFICE = 621;
    public static final short OP_TRANSFER_THRONE = 622;
    public static final short OP_DONATE = 623;
    public static final short OP_EXCHANGE = 624;
    public static final short OP_NATION_TABLES = 625;
    public static final short OP_REINFORCE = 626;
    public static final short OP_TRANSFER_LEADERSHIP = 627;
    public static final short OP_KICK_FROM_ALLIANCE = 628;
    public static final short OP_RESPOND_ALLIANCE = 629;
    public static final short OP_ALLIANCE_JOIN = 630;
    public static final short OP_LEAVE_ALLIANCE = 631;
    public static final short OP_CREATE_ALLIANCE = 632;
    public static final short OP_LOAD_ALLIANCE = 633;
    public static final short OP_FETCH_COUNTRY = 634;
    public static final short OP_REPLY_ALL = 635;
    public static final short OP_EXPEL_FROM_ARMY = 636;
    public static final short OP_APPLY_SOLDIER = 637;
    public static final short OP_LOAD_REGIONS = 638;
    public static final short OP_UPGRADE_REGION = 639;
    public static final short OP_WAR_DECLARATION = 640;
    public static final short OP_WAR_FUND = 641;
    // War, siege, battle
    public static final short OP_WAR_DATA = 701;
    public static final short OP_WAR_CANCEL = 702;
    public static final short OP_WAR_ACTION = 703;
    public static final short OP_WAR_RECRUITS = 704;
    public static final short OP_WAR_LOG = 705;
    public static final short OP_BATTLE_MAP = 706;
    public static final short OP_BATTLE_DETAIL = 707;
    public static final short OP_REGION_RESULT = 708;
    public static final short OP_BATTLE_RETREAT = 709;
    public static final short OP_BATTLE_STATE = 710;
    public static final short OP_BATTLE_ACTION = 711;
    public static final short OP_BATTLE_MOVE = 712;
    public static final short OP_PLAN_LIST = 713;
    public static final short OP_WAR_RANKING = 714;
    // Titles, blessing, photos
    public static final short OP_TITLE_INFO = 801;
    public static final short OP_TITLE_LIST = 802;
    public static final short OP_TITLE_CHECK = 803;
    public static final short OP_TITLE_TABLE = 804;
    public static final short OP_USE_TITLE = 805;
    public static final short OP_BLESSING = 806;
    public static final short OP_BLESSING_LIST = 807;
    /**
     * 818 is declared here but lies after the photo range 808 to 817, so a new photo code must
     * skip it.
     */
    public static final short OP_ATTRIBUTE_CHANGE = 818;
    public static final short OP_PHOTO_UPLOAD = 808;
    public static final short OP_PHOTO_DELETE = 809;
    public static final short OP_PHOTO_DETAIL = 810;
    public static final short OP_PHOTO_LIST = 811;
    public static final short OP_PHOTO_DATA = 812;
    public static final short OP_PHOTO_COMMENTS = 813;
    public static final short OP_PHOTO_FRIENDS = 814;
    public static final short OP_PHOTO_LIKE = 815;
    public static final short OP_PHOTO_COMMENT = 816;
    public static final short OP_PHOTO_VOTE = 817;
    // Pushes (server to client only)
    public static final short OP_PUSH_CACHE_BLOB = 901;
    public static final short OP_PUSH_BATTLE_START = 902;
    public static final short OP_PUSH_BATTLE_STEP = 903;
    public static final short OP_PUSH_WAR_START = 904;
    public static final short OP_PUSH_SIEGE_START = 905;
    public static final short OP_PUSH_TASK_SCENE = 906;
    public static final short OP_PUSH_MESSAGE = 907;
    public static final short OP_PUSH_CHAT = 908;
    public static final short OP_PUSH_MAP_CHANGED = 909;

    // ---- Connection and waiting state ----
    public static SocketClient connection;
    /**
     * host and port record the last zone passed to connect. reset does not clear them.
     */
    public static String host = "";
    public static int port;
    /** True while a photo upload waits on the HTTP channel. */
    public static boolean busy;
    /**
     * lastRequestTime is stamped on every send that actually goes out. The private lastReceiveTime
     * is stamped for every packet pumped, and the wait loop compares it with deadSeconds to judge
     * the link dead.
     */
    public static long lastRequestTime;
    private static long lastReceiveTime;
    /**
     * showLoading is raised by the wait loop once a reply takes more than 300 ms. loadStart is set
     * at each send and times the dots drawn by drawLoading.
     */
    public static boolean showLoading;
    /**
     * loadingText is the text that sendWithLoading puts on the overlay, and drawLoading falls back
     * to it when statusText is blank.
     */
    public static String loadingText = "请稍候...";
    public static long loadStart;
    /** Text shown by the loading overlay during a request; reset to the default after it. */
    public static String statusText = "请稍候...";
    /** A request that state 52 sends; while any request waits for its reply it is marked busy. */
    public static DataBuffer pendingRequest;
    /** Set when the server moves the player: modeA re-requests the scene, modeB replays a queued request. */
    public static int pendingMode;
    public static final int modeA = 1;
    public static final int modeB = 2;
    /** Task-scene request state; a handler sets it back to idleState when the server answers. */
    public static byte state;
    public static final byte idleState = 0;
    public static final byte waitState = 1;
    public static int errorCode;
    public static int errorState;
    public static final int defaultCode = -1;
    public static final byte appointType = 1;
    public static final byte dismissType = 2;
    /** Text of an accepted offline task; non-null starts OfflineSession. */
    public static String pendingOffline;

    /**
     * inbound is shared with the reader thread, which is why enqueue and pump lock it. pushed
     * holds packets waiting for handle, and outgoing holds requests made while there was no
     * connection.
     */
    private static final Vector inbound = new Vector();
    private static final Vector pushed = new Vector();
    private static final Vector outgoing = new Vector();
    /**
     * response is a single slot that holds at most one reply. awaited is the opcode being waited
     * for, or -1 when no wait is under way. answered turns true once pump has filled the slot
     * during the current wait.
     */
    private static DataBuffer response;
    private static short awaited = -1;
    private static boolean answered;

    private Network() {
    }

    // ---- Connection ----

    /** Opens the socket to the zone's host and port; the connection completes on its own thread. */
    public static void connect(String zoneHost, int zonePort) {
        // reset runs first, so replies, pushes and queued requests of the old connection are
        // dropped before the new one opens.
        reset();
        host = zoneHost;
        port = zonePort;
        // Stamping lastReceiveTime now keeps the first wait on the new link from judging it dead
        // by an old timestamp.
        lastReceiveTime = System.currentTimeMillis();
        connection = SocketClient.open("socket://" + zoneHost + ":" + zonePort);
    }

    public static boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    /** Closes the connection and drops everything queued. */
    public static void reset() {
        // connection is cleared before the old socket is shut, so isConnected is already false
        // while the disconnect runs.
        SocketClient old = connection;
        connection = null;
        if (old != null) {
            old.setFlag(true, (byte) 4);
            old.disconnect();
        }
        // Only inbound needs the lock here, because the reader thread may still be adding to it.
        synchronized (inbound) {
            inbound.removeAllElements();
        }
        pushed.removeAllElements();
        outgoing.removeAllElements();
        // The reply slot, awaited opcode, pending request, pendingMode, task-scene state and both
        // busy and overlay flags all return to their idle values.
        response = null;
        awaited = -1;
        answered = false;
        pendingRequest = null;
        pendingMode = 0;
        state = idleState;
        showLoading = false;
        busy = false;
    }

    /** Called by PacketReader on its own thread for every packet received. */
    public static void enqueue(DataBuffer packet) {
        // Locks the list that pump drains on the other thread.
        synchronized (inbound) {
            inbound.addElement(packet);
        }
    }

    /**
     * Moves received packets to the reply slot (the awaited opcode) or to the push list, whose
     * packets go to their handlers at once: the scenes (battle, task scene, war) wait for theirs
     * while the map state is not running.
     */
    public static void pump() {
        while (true) {
            DataBuffer packet;
            synchronized (inbound) {
                // Takes one packet at a time under the lock, so handling never runs while the
                // reader thread is blocked on the list.
                if (inbound.isEmpty()) {
                    break;
                }
                packet = (DataBuffer) inbound.elementAt(0);
                inbound.removeElementAt(0);
            }
            // Every packet counts as life on the link, whether it is awaited or pushed.
            lastReceiveTime = System.currentTimeMillis();
            // A packet fills the slot when it matches the awaited opcode or its negation, which is
            // a refusal. Only the first match is taken, and later packets with the same code
            // become pushes. For example, while awaiting 304, a packet with code -304 becomes the
            // reply.
            if (!answered && awaited >= 0 && (packet.getCode() == awaited || packet.getCode() == -awaited)) {
                response = packet;
                answered = true;
            } else {
                pushed.addElement(packet);
            }
        }
        // Pushes are handled right after pumping, on the same thread.
        dispatch();
    }

    public static void poll() {
        pump();
    }

    /** Hands the pushed packets to their handlers, on the game thread. */
    public static void dispatch() {
        // Packets are handled oldest first, and each one leaves the list before handle sees it.
        while (!pushed.isEmpty()) {
            DataBuffer packet = (DataBuffer) pushed.elementAt(0);
            pushed.removeElementAt(0);
            handle(packet);
        }
    }

    /**
     * Handles pushes that are already pumped, without reading new packets.
     */
    public static void tick() {
        dispatch();
    }

    /** Sends the requests queued while there was no connection. */
    public static void flush() {
        // Without a connection the queue stays as it is for a later call.
        if (!isConnected()) {
            return;
        }
        // Sends in the order the requests were queued.
        while (!outgoing.isEmpty()) {
            DataBuffer request = (DataBuffer) outgoing.elementAt(0);
            outgoing.removeElementAt(0);
            connection.send(request);
        }
    }

    public static void flushRequests() {
        flush();
    }

    /** Drops replies left over from an earlier frame before the scene's update runs. */
    public static void prepare() {
        // The slot is cleared only when no wait is under way, because during a wait it belongs to
        // isSuccessWithTimeout.
        if (awaited < 0 && response != null) {
            response = null;
        }
    }

    public static DataBuffer takeQueued() {
        // Removes and returns the oldest queued request instead of sending it. Returns null when
        // the queue is empty.
        if (outgoing.isEmpty()) {
            return null;
        }
        DataBuffer request = (DataBuffer) outgoing.elementAt(0);
        outgoing.removeElementAt(0);
        return request;
    }

    /** Stores a request for state 52 to send with its waiting dialog. */
    public static void setPending(DataBuffer request) {
        // A null argument clears the stored request without queueing message 52.
        pendingRequest = request;
        if (request != null) {
            GameController.queueMessage(52);
        }
    }

    // ---- Sending ----

    /** Fire-and-forget; without a connection the request waits in the queue that flush sends. */
    public static void sendPacket(DataBuffer request) {
        // A null request is ignored and is neither queued nor sent.
        if (request == null) {
            return;
        }
        if (!isConnected()) {
            outgoing.addElement(request);
            return;
        }
        // Only requests that actually go out update lastRequestTime; queued ones do not.
        lastRequestTime = System.currentTimeMillis();
        connection.send(request);
    }

    public static boolean isSuccess(DataBuffer request) {
        // Defaults to 90 seconds for the reply and 180 seconds of silence before the link is
        // closed.
        return isSuccessWithTimeout(request, 90, 180);
    }

    /**
     * Sends the request and waits up to waitSeconds for its reply while the screen keeps painting.
     * When the wait runs out and nothing at all came from the server for deadSeconds, the link
     * counts as dead and is closed. False without a connection, on a failed send or a timeout.
     */
    public static boolean isSuccessWithTimeout(DataBuffer request, int waitSeconds, int deadSeconds) {
        // Unlike sendPacket, this does not queue the request when there is no connection object;
        // it simply fails.
        if (request == null || connection == null) {
            return false;
        }
        long start = System.currentTimeMillis();
        // The socket opens on its own thread: wait for the attempt to finish.
        while (!connection.hasFlag((byte) 1) && System.currentTimeMillis() - start < waitSeconds * 1000L) {
            waitFrame();
        }
        // Also returns false when the connect attempt finished without a link or the wait for it
        // ran out.
        if (!connection.isConnected()) {
            return false;
        }
        // State 52 replays a stored request; afterwards the map state follows unless the reply moved on.
        boolean replay = request == pendingRequest && MainCanvas.sceneState == 52;
        // Pumping first files any packet already received under the old awaited value, so an
        // earlier packet cannot be taken for this reply. The slot is then emptied and this
        // request's opcode armed.
        pump();
        response = null;
        answered = false;
        awaited = request.getCode();
        // The request is marked busy and made pendingRequest while it waits. The earlier pending
        // request is kept so it can be put back afterwards.
        request.setBusy(true);
        DataBuffer previous = pendingRequest;
        pendingRequest = request;
        // A failed send undoes the arming and the busy mark and restores the earlier pending
        // request.
        if (!connection.send(request)) {
            awaited = -1;
            request.setBusy(false);
            pendingRequest = previous;
            return false;
        }
        // loadStart is reset along with the send, so the overlay's dots start from none.
        lastRequestTime = loadStart = System.currentTimeMillis();
        // The product is formed in long arithmetic. For example, 90 gives a deadline 90000 ms
        // after the send.
        long deadline = lastRequestTime + waitSeconds * 1000L;
        while (true) {
            pump();
            // Stops as soon as the reply is in or the link drops.
            if (answered || !isConnected()) {
                break;
            }
            long now = System.currentTimeMillis();
            if (now >= deadline) {
                // The link is closed only when the deadline has passed and nothing at all arrived
                // for deadSeconds. For example, with 90 and 180, a timeout 90 s after the send
                // closes the streams only if the last packet of any kind came 180 s or more
                // earlier.
                if (now - lastReceiveTime >= deadSeconds * 1000L && connection != null) {
                    connection.closeStreams();
                    UiScreen.initClientStrings();
                }
                break;
            }
            // The overlay appears only when the reply takes longer than a moment.
            showLoading = now - lastRequestTime > 300L;
            // Pushes keep being handled and the screen keeps repainting while this thread waits.
            dispatch();
            waitFrame();
        }
        // However the loop ended, the overlay, status text, awaited opcode and busy mark are
        // reset.
        showLoading = false;
        statusText = "请稍候...";
        awaited = -1;
        request.setBusy(false);
        // pendingRequest returns to its earlier value, except that a request which was itself the
        // pending one is now cleared. For example, when state 52 replays pendingRequest R,
        // previous is R, so pendingRequest ends null.
        pendingRequest = previous == request ? null : previous;
        // On a timeout or a lost link, no reply is kept and the caller gets false.
        if (!answered) {
            response = null;
            return false;
        }
        // A negated opcode is a refusal: handle shows its reason, and the caller gets false with
        // no response.
        if (response.getCode() < 0) {
            handle(response);
            response = null;
            return false;
        }
        // The reply of an opcode listed in hasHandler is applied here and then reset, the same
        // call handle makes before it reads. The caller then starts reading from that same point.
        if (hasHandler(response.getCode())) {
            DataBuffer reply = response;
            handle(reply);
            reply.reset();
        }
        if (replay && !GameController.hasQueuedType(55)) {
            GameController.queueMessage(60);
        }
        return true;
    }

    /** The same wait with the text of loadingText on the overlay; the reply goes to its handler. */
    public static boolean sendWithLoading(DataBuffer request) {
        // The caller's status text is put back after the wait, even though the wait itself resets
        // statusText to the default when it ends.
        String text = statusText;
        statusText = loadingText;
        boolean ok = isSuccess(request);
        statusText = text;
        return ok;
    }

    private static void waitFrame() {
        // Paints one frame at once and then calls Utils.sleep with 30 ms; this step paces both
        // wait loops.
        if (MainCanvas.instance != null) {
            MainCanvas.instance.repaintNow();
        }
        Utils.sleep(30L);
    }

    /** The reply of the last request, or null. */
    public static DataBuffer getResponse() {
        return response;
    }

    public static void releaseResponse(DataBuffer reply) {
        // Clears the slot when given null or the current reply, and leaves it alone for any other
        // buffer.
        if (reply == null || reply == response) {
            response = null;
        }
    }

    /** Wraps a request as a battle task that sends it when its turn in the battle comes. */
    public static ActionTask toTask(final DataBuffer request) {
        if (request == null) {
            return null;
        }
        // The task sends in its first tick without waiting for a reply and finishes in that same
        // tick.
        return new ActionTask(null, (byte) 0) {
            public void tick() {
                sendPacket(request);
                finish();
            }
        };
    }

    /** URL-safe text of a request for the photo channel's D= parameter. */
    public static String encode(DataBuffer request, boolean withHeader) {
        if (request == null) {
            return null;
        }
        // Returns null for a null request and for one that toPacket cannot turn into bytes;
        // otherwise returns the whole packet as URL-safe Base64.
        byte[] packet = request.toPacket();
        if (packet == null) {
            return null;
        }
        return Utils.encodeBase64Url(packet);
    }

    // ---- Loading overlay ----

    public static void drawLoading(Graphics g) {
        // Falls back from statusText to loadingText, and then to the default text, whenever the
        // current choice is blank.
        String text = Utils.isBlank(statusText) ? loadingText : statusText;
        if (Utils.isBlank(text)) {
            text = "请稍候...";
        }
        // One more dot every 300 ms, up to three.
        int dots = (int) ((System.currentTimeMillis() - loadStart) / 300L % 4L);
        // For example, 1000 ms after loadStart gives 1000 / 300 = 3 dots. At 1200 ms, 4 % 4 = 0
        // and the cycle starts again with none.
        StringBuffer sb = new StringBuffer(text);
        for (int i = 0; i < dots; i++) {
            sb.append('.');
        }
        text = sb.toString();
        // The box is 24 px wider and 12 px taller than the text and is centred on
        // MainCanvas.centerX and centerY. The text sits 6 px below the box's top.
        int w = g.getFont().stringWidth(text) + 24;
        int h = g.getFont().getHeight() + 12;
        int x = MainCanvas.centerX - w / 2;
        int y = MainCanvas.centerY - h / 2;
        g.setColor(0x202020);
        g.fillRect(x, y, w, h);
        g.setColor(0xC0C0C0);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(0xFFFFFF);
        g.drawString(text, MainCanvas.centerX, y + 6, Graphics.HCENTER | Graphics.TOP);
    }

    // ---- Handlers of replies and pushes ----

    private static boolean hasHandler(short code) {
        // Lists the opcodes handle acts on. Only for these does isSuccessWithTimeout pass an
        // awaited reply to handle, so a new handler needs a case here as well as in handle.
        switch (code) {
            case OP_LOGIN:
            case OP_CREATE_ROLE:
            case OP_ENTER_GAME:
            case OP_SCENE:
            case OP_CACHE:
            case OP_TASKBOARD:
            case OP_OFFLINE_ACCEPT:
            case OP_MAIL_ATTACHMENT:
            case OP_ASSIGN:
            case OP_BUY_GOODS:
            case OP_CANCEL_CONSIGN:
            case OP_SUPPLY_GOODS:
            case OP_CANCEL_ORDER:
            case OP_WITHDRAW:
            case OP_START_BUILD:
            case OP_TITLE_CHECK:
            case OP_ACTIVITY_CLAIM:
            case OP_WAR_DATA:
            case OP_WAR_CANCEL:
            case OP_PUSH_CACHE_BLOB:
            case OP_PUSH_BATTLE_START:
            case OP_PUSH_BATTLE_STEP:
            case OP_PUSH_WAR_START:
            case OP_PUSH_SIEGE_START:
            case OP_PUSH_TASK_SCENE:
            case OP_PUSH_MESSAGE:
            case OP_PUSH_CHAT:
            case OP_PUSH_MAP_CHANGED:
                return true;
        }
        return false;
    }

    private static void handle(DataBuffer packet) {
        if (packet == null) {
            return;
        }
        // Rewinds the buffer, so a packet a caller has already read is parsed from its start.
        packet.reset();
        try {
            if (packet.getCode() < 0) {
                // A refusal (see the class comment), awaited or not.
                UiScreen.showWarning(packet.readString());
            }
            // A refusal's negative code matches no case below, so only its reason is shown.
            switch (packet.getCode()) {
                case OP_LOGIN:
                    GameController.applyLogin(packet);
                    break;
                case OP_CREATE_ROLE:
                    GameController.applyCreateRole(packet);
                    break;
                case OP_ENTER_GAME:
                    GameController.applyEnterGame(packet);
                    break;
                case OP_SCENE:
                    GameController.applyScene(packet);
                    break;
                case OP_CACHE:
                    RecordCache.readCacheItems(packet);
                    break;
                case OP_PUSH_CACHE_BLOB:
                    RecordCache.readCacheBlob(packet);
                    break;
                case OP_TASKBOARD:
                    TaskBoard.handlePacket(packet);
                    break;
                case OP_OFFLINE_ACCEPT:
                    // byte status, String text (a refusal never reaches a handler).
                    packet.readByte();
                    pendingOffline = packet.readString();
                    break;
                case OP_SUPPLY_GOODS: {
                    // byte status, int item id, short pieces that left the bag, then the result
                    // block: the price paid for them.
                    packet.readByte();
                    int itemId = packet.readInt();
                    int taken = packet.readShort();
                    Inventory bag = GameController.player.skills;
                    // Walks bag slots 30 to 101 and takes stacks of the item until the count the
                    // server reported is used up. A stack no larger than what remains is removed,
                    // and a larger one is reduced; a grade of 0 counts as one piece. For example,
                    // with taken 5 and stacks of 3 and 4, the 3 is removed, leaving 2, and the 4
                    // is then reduced by 2.
                    for (short slot = 30; slot < 102 && taken > 0; slot++) {
                        Equipment item = bag.get(slot);
                        if (item != null && item.itemId == itemId) {
                            int pieces = Math.max(1, item.grade);
                            if (pieces <= taken) {
                                bag.removeAt(slot);
                            } else {
                                bag.reduceCount(slot, taken);
                            }
                            taken -= pieces;
                        }
                    }
                    applyResult(GameController.player, 0, packet);
                    break;
                }
                case OP_MAIL_ATTACHMENT:
                case OP_ASSIGN:
                case OP_BUY_GOODS:
                case OP_CANCEL_CONSIGN:
                case OP_CANCEL_ORDER:
                case OP_START_BUILD:
                case OP_TITLE_CHECK:
                case OP_ACTIVITY_CLAIM:
                    // byte status, then the result block: what the mail gave, the price of the
                    // points, the goods bought or taken back from the exchange, the purse (an
                    // order's money comes back), the price of the building's level, an
                    // achievement's reward (BuildingUpgrade.startBuild and TitleData.checkTitleOwned
                    // read nothing of the reply).
                    packet.readByte();
                    applyResult(GameController.player, 0, packet);
                    break;
                case OP_WITHDRAW:
                    // short pieces withdrawn, then the result block: the pieces in the bag.
                    packet.readShort();
                    applyResult(GameController.player, 0, packet);
                    break;
                case OP_WAR_DATA:
                case OP_WAR_CANCEL:
                    WarScene.handlePacket(packet);
                    break;
                case OP_PUSH_BATTLE_START:
                    // The battle is built on the map state's update (status bit 16).
                    MainCanvas.setPendingObject(packet);
                    // The packet is stored on the canvas rather than parsed here.
                    MainCanvas.setPendingFlag(16, true);
                    break;
                case OP_PUSH_BATTLE_STEP:
                    GameController.applyBattleStep(packet);
                    break;
                case OP_PUSH_WAR_START:
                    // A new WarScene replaces any earlier one before it reads the push.
                    MainCanvas.warScene = new WarScene();
                    // The push carries the war's state (buildings, sides, turn).
                    MainCanvas.warScene.readState(packet);
                    GameController.queueMessage(70);
                    break;
                case OP_PUSH_SIEGE_START: {
                    Parser siege = new Parser();
                    // The siege scene is kept and message 74 queued only when loadWorldData
                    // accepts the packet; otherwise the push is dropped.
                    if (siege.loadWorldData(packet)) {
                        MainCanvas.siegeScene = siege;
                        GameController.queueMessage(74);
                    }
                    break;
                }
                case OP_PUSH_TASK_SCENE: {
                    TaskBoard board = TaskBoard.fromStream(packet, null);
                    // As with the siege, a null board from fromStream leaves the current task
                    // scene and queues nothing.
                    if (board != null) {
                        MainCanvas.taskScene = board;
                        GameController.queueMessage(76);
                    }
                    break;
                }
                case OP_PUSH_MESSAGE:
                    // The push carries two strings, which go to setPendingDialog in the order
                    // read.
                    MainCanvas.setPendingDialog(packet.readString(), packet.readString());
                    break;
                case OP_PUSH_CHAT:
                    GameController.applyChat(packet);
                    break;
                case OP_PUSH_MAP_CHANGED:
                    // A byte of 2 selects modeB, and any other value selects modeA.
                    pendingMode = packet.readByte() == 2 ? modeB : modeA;
                    break;
            }
        } catch (Exception e) {
            // Any exception while parsing is passed to Utils.error and the rest of that packet is
            // ignored, so a bad packet does not stop dispatch or the wait that called it.
            Utils.error(e);
        }
    }

    // ---- Shared reply blocks ----

    /**
     * The common result block: the player effects (readPlayerEffects), then u8 count of items
     * gained (Equipment records), added to the unit's bag. The change text goes to the reply's
     * first text.
     */
    public static void applyResult(Unit unit, int taskId, DataBuffer reply) {
        if (reply == null) {
            return;
        }
        // Collects the change text from the stat updates and from the names of the items gained,
        // one item per line.
        StringBuffer sb = new StringBuffer();
        readPlayerEffects(reply, unit, sb);
        // The count is read as an unsigned byte, so 0xFF means 255 items, not -1.
        int items = reply.readByte() & 0xFF;
        for (int i = 0; i < items; i++) {
            Equipment item = Equipment.decodeWithDefaults(reply);
            // Items are still decoded when there is no unit or bag, so the buffer's position stays
            // right for what follows.
            if (unit != null && unit.skills != null && item != null) {
                unit.skills.add(item);
                sb.append(item.itemName).append("\n");
            }
        }
        // The text is appended even when it is empty.
        reply.appendFirst(sb.toString());
    }

    public static void applyResultTo(Unit unit, int taskId, DataBuffer reply) {
        applyResult(unit, taskId, reply);
    }

    public static void parseResult(DataBuffer reply, int kind) {
        applyResult(GameController.player, kind, reply);
    }

    /** u8 count of (short currency attribute 8/9/10, int new value), applied with their change text. */
    public static void readPlayerEffects(DataBuffer reply, Unit unit, StringBuffer sb) {
        // Each pair is read even without a unit, which keeps the read position right.
        int count = reply.readByte() & 0xFF;
        for (int i = 0; i < count; i++) {
            short attr = reply.readShort();
            int value = reply.readInt();
            if (unit != null) {
                unit.applyStat(attr, value, sb);
            }
        }
    }

    /** The text block that follows the effects: a String for the first text, one for the second. */
    public static void skipHeader(DataBuffer reply) {
        // Reads two strings in order; the first goes to appendFirst and the second to
        // appendSecond.
        reply.appendFirst(reply.readString());
        reply.appendSecond(reply.readString());
    }

    public static void readBlessingExtra(DataBuffer reply) {
        applyResult(GameController.player, 0, reply);
    }

    /** A pet's or the role's learned skills (Unit.entries holds Skills): u8 count of Skill.readSimple records. */
    public static Vector readEntries(DataBuffer reply) {
        Vector entries = new Vector();
        // A count of 0 yields an empty Vector.
        int count = reply.readByte() & 0xFF;
        for (int i = 0; i < count; i++) {
            entries.addElement(Skill.readSimple(reply));
        }
        return entries;
    }

    /** The reply of a navigate request that is not a map: the status text is shown. */
    public static void acknowledge(DataBuffer reply) {
        if (reply == null) {
            return;
        }
        // A blank text shows nothing.
        String text = reply.readString();
        if (!Utils.isBlank(text)) {
            UiScreen.showReminder(text);
        }
    }

    // ---- Request builders: new DataBuffer(opcode) and the arguments in order ----

    private static DataBuffer op(short code) {
        // op and its typed variants start a request with the opcode and at most one argument. The
        // public builders below add their fields in the order written.
        return new DataBuffer(code);
    }

    private static DataBuffer opInt(short code, int value) {
        DataBuffer b = new DataBuffer(code);
        b.writeInt(value);
        return b;
    }

    private static DataBuffer opLong(short code, long value) {
        DataBuffer b = new DataBuffer(code);
        b.writeLong(value);
        return b;
    }

    private static DataBuffer opString(short code, String value) {
        DataBuffer b = new DataBuffer(code);
        b.writeString(value);
        return b;
    }

    // Session and scenes
    public static DataBuffer buildLoginRequest(String account, String password, String handsetId, short channel) {
        // Writes four fields in this order: account, password and handset id as strings, then
        // channel as a short.
        DataBuffer b = op(OP_LOGIN);
        b.writeString(account);
        b.writeString(password);
        b.writeString(handsetId);
        b.writeShort(channel);
        return b;
    }

    public static DataBuffer buildCreateRoleRequest(String name, byte gender, byte job) {
        // Writes the name, then gender and job as one byte each.
        DataBuffer b = op(OP_CREATE_ROLE);
        b.writeString(name);
        b.writeByte(gender);
        b.writeByte(job);
        return b;
    }

    /** Enter the game with the role (state 51). */
    public static DataBuffer buildPacket(int playerId) {
        // The role's id is the only field.
        return opInt(OP_ENTER_GAME, playerId);
    }

    /**
     * The scene request: kind 0 = the map (states 53/54), 9216 = the map's units (55/56). For the
     * map, 81 stays queued until its reply has brought the map.
     */
    public static DataBuffer encodePacket(int kind, boolean flag) {
        if (kind == 0) {
            GameController.queueMessage(81);
        }
        // Besides kind, the flag goes out as a boolean.
        DataBuffer b = op(OP_SCENE);
        b.writeInt(kind);
        b.writeBoolean(flag);
        return b;
    }

    public static DataBuffer buildHeartbeat() {
        return op(OP_HEARTBEAT);
    }

    public static DataBuffer buildRequest(short[] ids, short[] extraIds) {
        // Writes two short lists in a row: ids first, then extraIds.
        DataBuffer b = op(OP_CACHE);
        writeShorts(b, ids);
        writeShorts(b, extraIds);
        return b;
    }

    private static void writeShorts(DataBuffer b, short[] values) {
        // A null array is written as count 0, the same as an empty one. Each list is a short count
        // followed by that many shorts.
        if (values == null) {
            b.writeShort((short) 0);
            return;
        }
        b.writeShort((short) values.length);
        for (int i = 0; i < values.length; i++) {
            b.writeShort(values[i]);
        }
    }

    public static DataBuffer buildChatMessage(int channel, String text, int targetId) {
        DataBuffer b = op(OP_CHAT);
        // channel is cut to a byte, so only its low 8 bits go out.
        b.writeByte((byte) channel);
        b.writeString(text);
        b.writeInt(targetId);
        return b;
    }

    public static DataBuffer requestMailCounts() {
        return op(OP_MAIL_COUNTS);
    }

    // Quests and tasks
    public static DataBuffer fetchQuestData(short questId) {
        DataBuffer b = op(OP_QUEST_DATA);
        b.writeShort(questId);
        return b;
    }

    public static DataBuffer fetchQuestResult(int questId) {
        return opInt(OP_QUEST_RESULT, questId);
    }

    /**
     * Writes npcId and taskId as shorts, then itemId and useEcash as ints.
     */
    public static DataBuffer buildSubmitRequest(short npcId, short taskId, int itemId, int useEcash) {
        DataBuffer b = op(OP_TASK_SUBMIT);
        b.writeShort(npcId);
        b.writeShort(taskId);
        b.writeInt(itemId);
        b.writeInt(useEcash);
        return b;
    }

    public static DataBuffer buildNavigateRequest(short taskId, byte flags) {
        DataBuffer b = op(OP_TASK_NAVIGATE);
        b.writeShort(taskId);
        b.writeByte(flags);
        return b;
    }

    public static DataBuffer buildAcceptRequest(short npcId, short taskId) {
        DataBuffer b = op(OP_TASK_ACCEPT);
        b.writeShort(npcId);
        b.writeShort(taskId);
        return b;
    }

    public static DataBuffer buildAbandonRequest(short taskId) {
        DataBuffer b = op(OP_TASK_ABANDON);
        b.writeShort(taskId);
        return b;
    }

    public static DataBuffer buildOfflineAcceptRequest(short taskId) {
        DataBuffer b = op(OP_OFFLINE_ACCEPT);
        b.writeShort(taskId);
        return b;
    }

    public static DataBuffer buildOfflineListRequest() {
        return op(OP_OFFLINE_LIST);
    }

    public static DataBuffer requestQuestPool() {
        return op(OP_QUEST_POOL);
    }

    /** Task-scene refresh; the reply goes to TaskBoard.handlePacket. */
    public static DataBuffer makeRequest(short taskId) {
        // Building this request also sets state to waitState; the reply's handler sets it back to
        // idle.
        state = waitState;
        DataBuffer b = op(OP_TASKBOARD);
        b.writeShort(taskId);
        return b;
    }

    public static DataBuffer makeTaskRequest(byte kind) {
        DataBuffer b = op(OP_TASKBOARD_ACTION);
        b.writeByte(kind);
        return b;
    }

    public static DataBuffer requestQuitTask() {
        return op(OP_TASKBOARD_QUIT);
    }

    /** A page of the NPC function currently open (Pager level 60). */
    public static DataBuffer request(short action, byte pageSize, short page) {
        DataBuffer b = op(OP_NPC_PAGE);
        // Writes the action as a short, the page size as a byte, and the page as a short.
        b.writeShort(action);
        b.writeByte(pageSize);
        b.writeShort(page);
        return b;
    }

    /** The production result of a quest/building (ResultReport). */
    public static DataBuffer request(int questId) {
        return opInt(OP_REPORT, questId);
    }

    public static DataBuffer requestReports(int itemId) {
        return opInt(OP_REPORTS, itemId);
    }

    public static DataBuffer fetchPending() {
        return op(OP_WORLD_PENDING);
    }

    public static DataBuffer queryAction(int id) {
        return opInt(OP_WORLD_ACTION, id);
    }

    public static DataBuffer requestLoginReward(int days) {
        return opInt(OP_LOGIN_REWARD, days);
    }

    /** The login reward's streak and table (LoginRewardPanel.read). */
    public static DataBuffer requestLoginRewardInfo() {
        return op(OP_LOGIN_REWARD_INFO);
    }

    public static DataBuffer requestActivities() {
        return op(OP_ACTIVITY_LIST);
    }

    /** The reward of that many finished activities. */
    public static DataBuffer requestActivityClaim(int requiredCount) {
        DataBuffer b = op(OP_ACTIVITY_CLAIM);
        // The count goes out as a short, so values above 32767 wrap.
        b.writeShort((short) requiredCount);
        return b;
    }

    // Items, shops, exchange
    public static DataBuffer buildBuyRequest(short action, ShopItem item, int count) {
        DataBuffer b = op(OP_BUY);
        b.writeShort(action);
        // Only the item's id is taken from the ShopItem.
        b.writeInt(item.itemId);
        b.writeInt(count);
        return b;
    }

    public static DataBuffer buildSellRequest(short action, int itemId, int bindType, byte count) {
        DataBuffer b = op(OP_SELL);
        b.writeShort(action);
        b.writeInt(itemId);
        // bindType is narrowed to a byte.
        b.writeByte((byte) bindType);
        b.writeByte(count);
        return b;
    }

    public static DataBuffer createPacket(byte itemType, byte categoryId, short pageId) {
        DataBuffer b = op(OP_SHOP_ITEMS_PAGE);
        b.writeByte(itemType);
        b.writeByte(categoryId);
        b.writeShort(pageId);
        return b;
    }

    public static DataBuffer requestItemInfo(int itemId) {
        return opInt(OP_ITEM_INFO, itemId);
    }

    /** The item menu: the item's slot, then count (use), wear (equip), gem slot (inlay) or into storage (store). */
    public static DataBuffer requestItemAction(short code, short slot, int arg) {
        // The opcode comes from the caller, and the slot always follows it. Use and inlay then add
        // a short, while equip and store add a boolean that is true for any nonzero arg. Identify,
        // bind and drop send the slot alone. For example, OP_ITEM_EQUIP with arg 1 writes the slot
        // and then true.
        DataBuffer b = op(code);
        b.writeShort(slot);
        if (code == OP_ITEM_USE || code == OP_ITEM_INLAY) {
            b.writeShort((short) arg);
        } else if (code == OP_ITEM_EQUIP || code == OP_ITEM_STORE) {
            b.writeBoolean(arg != 0);
        }
        return b;
    }

    public static DataBuffer requestSortBag() {
        return op(OP_ITEM_SORT);
    }

    public static DataBuffer requestMailItem(long mailId, byte bindType) {
        DataBuffer b = op(OP_MAIL_ITEM);
        b.writeLong(mailId);
        b.writeByte(bindType);
        return b;
    }

    public static DataBuffer requestSellList(int sortType, int level, int type, int a, int b2, String key, short page, int pageIndex) {
        // Writes five filters each narrowed to a byte, then the search key, the page as a short
        // and the page index as an int.
        DataBuffer b = op(OP_SELL_LIST);
        b.writeByte((byte) sortType);
        b.writeByte((byte) level);
        b.writeByte((byte) type);
        b.writeByte((byte) a);
        b.writeByte((byte) b2);
        b.writeString(key);
        b.writeShort(page);
        b.writeInt(pageIndex);
        return b;
    }

    public static DataBuffer buyGoods(long price) {
        return opLong(OP_BUY_GOODS, price);
    }

    public static DataBuffer requestSellGoods(byte type, int playerId) {
        DataBuffer b = op(OP_SELL_GOODS);
        b.writeByte(type);
        b.writeInt(playerId);
        return b;
    }

    public static DataBuffer consign(Equipment item, byte quantity, int strength, int agility) {
        // Only the item's id is taken from the Equipment, followed by quantity, strength and
        // agility.
        DataBuffer b = op(OP_CONSIGN);
        b.writeInt(item.itemId);
        b.writeByte(quantity);
        b.writeInt(strength);
        b.writeInt(agility);
        return b;
    }

    public static DataBuffer cancelConsign(long id) {
        return opLong(OP_CANCEL_CONSIGN, id);
    }

    public static DataBuffer updatePageToken(String name) {
        return opString(OP_PAGE_TOKEN, name);
    }

    public static DataBuffer requestAllowedIds() {
        return op(OP_ALLOWED_IDS);
    }

    public static DataBuffer requestPendingList(int shopId, int itemId, byte a, byte b2, short page, int pageIndex) {
        DataBuffer b = op(OP_PENDING_LIST);
        // Writes the shop and item ids as ints, two bytes, then the page as a short and the page
        // index as an int.
        b.writeInt(shopId);
        b.writeInt(itemId);
        b.writeByte(a);
        b.writeByte(b2);
        b.writeShort(page);
        b.writeInt(pageIndex);
        return b;
    }

    public static DataBuffer supplyGoods(long unitPrice, int count) {
        DataBuffer b = op(OP_SUPPLY_GOODS);
        // Writes the unit price as a long, then the count as an int.
        b.writeLong(unitPrice);
        b.writeInt(count);
        return b;
    }

    public static DataBuffer requestOwnedList(int playerId, short page, int pageIndex) {
        DataBuffer b = op(OP_OWNED_LIST);
        b.writeInt(playerId);
        b.writeShort(page);
        b.writeInt(pageIndex);
        return b;
    }

    public static DataBuffer placeOrder(int itemId, short count, int strength, int agility) {
        DataBuffer b = op(OP_PLACE_ORDER);
        b.writeInt(itemId);
        b.writeShort(count);
        b.writeInt(strength);
        b.writeInt(agility);
        return b;
    }

    public static DataBuffer requestOrders() {
        return op(OP_ORDERS);
    }

    public static DataBuffer withdrawItem(long id) {
        return opLong(OP_WITHDRAW, id);
    }

    public static DataBuffer cancelOrder(long id) {
        return opLong(OP_CANCEL_ORDER, id);
    }

    public static DataBuffer requestShopGoods(int shopType, int subType, short page, int index) {
        DataBuffer b = op(OP_SHOP_GOODS);
        b.writeInt(shopType);
        b.writeInt(subType);
        b.writeShort(page);
        b.writeInt(index);
        return b;
    }

    public static DataBuffer requestShopPage(int key, int page, int shopType, int subType) {
        DataBuffer b = op(OP_SHOP_PAGE);
        b.writeInt(key);
        b.writeInt(page);
        b.writeInt(shopType);
        b.writeInt(subType);
        return b;
    }

    public static DataBuffer requestTreasure(int mode, long key) {
        DataBuffer b = op(OP_TREASURE);
        b.writeInt(mode);
        b.writeLong(key);
        return b;
    }

    public static DataBuffer requestShopItems(int param) {
        return opInt(OP_SHOP_ITEMS, param);
    }

    /** The activity summary (panel 51): the tab's group (0 for 5102, 1 for 5103). */
    public static DataBuffer requestSummary(byte group) {
        DataBuffer b = op(OP_SUMMARY);
        b.writeByte(group);
        return b;
    }

    // Mail and friends
    public static DataBuffer fetchMailPage(int box, byte kind, short page) {
        DataBuffer b = op(OP_MAIL_PAGE);
        // box goes out as a short.
        b.writeShort((short) box);
        b.writeByte(kind);
        b.writeShort(page);
        return b;
    }

    public static DataBuffer fetchMail(long mailId) {
        return opLong(OP_MAIL, mailId);
    }

    public static DataBuffer requestAttachment(Mail mail, int itemId, int inventoryIndex) {
        // Only the mail's id is taken from the Mail, followed by the item id and the inventory
        // index.
        DataBuffer b = op(OP_MAIL_ATTACHMENT);
        b.writeLong(mail.mailId);
        b.writeInt(itemId);
        b.writeInt(inventoryIndex);
        return b;
    }

    public static DataBuffer requestDelete(long mailId) {
        return opLong(OP_MAIL_DELETE, mailId);
    }

    public static DataBuffer returnMail(long mailId) {
        return opLong(OP_MAIL_RETURN, mailId);
    }

    /** Mail send: byte recipient kind (0 player id, 1 name, 2 guild), the recipient, then the mail. */
    public static DataBuffer sendToPlayerId(Mail mail, int playerId) {
        DataBuffer b = op(OP_MAIL_SEND);
        // The player id is sent as its decimal text, so all three recipient kinds carry a string.
        // For example, 1234 becomes "1234".
        b.writeByte((byte) 0);
        b.writeString(String.valueOf(playerId));
        writeMail(b, mail);
        return b;
    }

    public static DataBuffer sendToName(Mail mail, String name) {
        DataBuffer b = op(OP_MAIL_SEND);
        b.writeByte((byte) 1);
        b.writeString(name);
        writeMail(b, mail);
        return b;
    }

    public static DataBuffer sendToGuild(Mail mail, String name) {
        DataBuffer b = op(OP_MAIL_SEND);
        b.writeByte((byte) 2);
        b.writeString(name);
        writeMail(b, mail);
        return b;
    }

    /** Title and content, the gifts and fees (元宝, 声望, 铜钱), then the attached bag slots and counts. */
    private static void writeMail(DataBuffer b, Mail mail) {
        b.writeString(mail.title);
        b.writeString(mail.getContent());
        b.writeInt(mail.giftAmountOne);
        b.writeInt(mail.giftAmountTwo);
        b.writeInt(mail.giftAmountThree);
        b.writeInt(mail.feeOne);
        b.writeInt(mail.feeTwo);
        b.writeInt(mail.feeThree);
        Equipment[] items = mail.attachments;
        // The first pass counts the non-null attachments, so the byte count matches the entries
        // the second pass writes. Gaps in the array are skipped; for example, {a, null, b} writes
        // a count of 2, then a and b.
        int n = 0;
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] != null) {
                n++;
            }
        }
        b.writeByte((byte) n);
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] != null) {
                b.writeShort(items[i].bindType);
                b.writeShort((short) items[i].grade);
            }
        }
    }

    public static DataBuffer requestFriendList(byte kind, byte pageSize, short page) {
        // Writes the kind and page size as bytes, then the page as a short.
        DataBuffer b = op(OP_FRIEND_LIST);
        b.writeByte(kind);
        b.writeByte(pageSize);
        b.writeShort(page);
        return b;
    }

    public static DataBuffer requestFriendInfo(int id) {
        return opInt(OP_FRIEND_INFO, id);
    }

    public static DataBuffer requestTrackInfo(int id, int useItem) {
        DataBuffer b = op(OP_TRACK);
        b.writeInt(id);
        // useItem is narrowed to a byte.
        b.writeByte((byte) useItem);
        return b;
    }

    public static DataBuffer sendRelationRequest(byte type, int targetId) {
        DataBuffer b = op(OP_RELATION);
        b.writeByte(type);
        b.writeInt(targetId);
        return b;
    }

    /** The same by name (the add-friend form 36): id 0, then the name. */
    public static DataBuffer sendRelationRequest(byte type, String name) {
        // Builds the id form with id 0 and then appends the name, so the name comes after the type
        // and the id.
        DataBuffer b = sendRelationRequest(type, 0);
        b.writeString(name);
        return b;
    }

    // Units, followers, skills
    public static DataBuffer requestLearnSkill(short action, Skill skill) {
        DataBuffer b = op(OP_LEARN_SKILL);
        // Writes the action as a short, then the skill's id as an int.
        b.writeShort(action);
        b.writeInt(skill.skillId);
        return b;
    }

    public static DataBuffer requestPetLearnSkill(Pet pet, Skill skill) {
        DataBuffer b = op(OP_PET_LEARN_SKILL);
        b.writeInt(pet.id);
        b.writeInt(skill.skillId);
        return b;
    }

    public static DataBuffer requestSkillLevel(int skillId, int slot, byte kind) {
        DataBuffer b = op(OP_SKILL_LEVEL);
        // skillId goes out as a short and slot as a byte.
        b.writeShort((short) skillId);
        b.writeByte((byte) slot);
        b.writeByte(kind);
        return b;
    }

    public static DataBuffer requestSkillTransfer(int skillId, byte type) {
        DataBuffer b = op(OP_SKILL_TRANSFER);
        b.writeShort((short) skillId);
        b.writeByte(type);
        return b;
    }

    public static DataBuffer requestSkillToggle(int skillId, int enable, byte kind) {
        DataBuffer b = op(OP_SKILL_TOGGLE);
        b.writeShort((short) skillId);
        b.writeByte((byte) enable);
        b.writeByte(kind);
        return b;
    }

    public static DataBuffer requestEnergy() {
        return op(OP_ENERGY);
    }

    public static DataBuffer sendPetRequest(short petId) {
        DataBuffer b = op(OP_PET);
        b.writeShort(petId);
        return b;
    }

    /** A follower request: int request id, then the arguments, each tagged by its type. */
    public static DataBuffer sendRequest(int requestId, Object[] args) {
        DataBuffer b = op(OP_PET_REQUEST);
        b.writeInt(requestId);
        writeArgs(b, args);
        return b;
    }

    /** The attribute point assignment: u8 count of (short attribute, int delta) pairs. */
    public static DataBuffer sendRequest(Vector changes) {
        DataBuffer b = op(OP_ASSIGN);
        // A null list sends count 0. Each element is a short[] whose first value goes out as a
        // short and whose second is widened to an int.
        int n = changes == null ? 0 : changes.size();
        b.writeByte((byte) n);
        for (int i = 0; i < n; i++) {
            short[] change = (short[]) changes.elementAt(i);
            b.writeShort((short) change[0]);
            b.writeInt(change[1]);
        }
        return b;
    }

    static void writeArgs(DataBuffer b, Object[] args) {
        // Each argument is a type tag byte followed by its value: 1 an int, 2 a long, 3 a boolean,
        // and 0 the text of anything else, with null sent as an empty string. For example, {5,
        // "x"} writes count 2, tag 1, 5, tag 0, "x".
        int n = args == null ? 0 : args.length;
        b.writeByte((byte) n);
        for (int i = 0; i < n; i++) {
            Object arg = args[i];
            if (arg instanceof Integer) {
                b.writeByte((byte) 1);
                b.writeInt(((Integer) arg).intValue());
            } else if (arg instanceof Long) {
                b.writeByte((byte) 2);
                b.writeLong(((Long) arg).longValue());
            } else if (arg instanceof Boolean) {
                b.writeByte((byte) 3);
                b.writeBoolean(((Boolean) arg).booleanValue());
            } else {
                b.writeByte((byte) 0);
                b.writeString(arg == null ? "" : arg.toString());
            }
        }
    }

    public static DataBuffer sendNameRequest(short petId, String name) {
        DataBuffer b = op(OP_PET_NAME);
        b.writeShort(petId);
        b.writeString(name);
        return b;
    }

    /** Recruit.fetchRecruits passes the page size first, then the page (Pager's order). */
    public static DataBuffer requestRecruits(int action, int pageSize, int page) {
        DataBuffer b = op(OP_RECRUITS);
        // Writes the action, page size and page as ints, in that order.
        b.writeInt(action);
        b.writeInt(pageSize);
        b.writeInt(page);
        return b;
    }

    public static DataBuffer requestRecruit(int action, int id) {
        DataBuffer b = op(OP_RECRUIT);
        b.writeInt(action);
        b.writeInt(id);
        return b;
    }

    public static DataBuffer requestRecruitList(int pageSize, int page) {
        DataBuffer b = op(OP_RECRUIT_LIST);
        b.writeInt(pageSize);
        b.writeInt(page);
        return b;
    }

    public static DataBuffer requestRecruitLevel(int typeId, int level) {
        DataBuffer b = op(OP_RECRUIT_LEVEL);
        b.writeInt(typeId);
        b.writeInt(level);
        return b;
    }

    /**
     * A command to a guard (its id) or to the soldiers held (soldiers: their recruit type id): 1 出战,
     * 2 休息, 3 解雇, 4 雇佣 (at the guard shop of the NPC function action).
     */
    public static DataBuffer requestUnitCommand(byte command, boolean soldiers, int id, short action) {
        // Writes the command byte, the soldiers flag, the target id, and finally the action as a
        // short.
        DataBuffer b = op(OP_UNIT_COMMAND);
        b.writeByte(command);
        b.writeBoolean(soldiers);
        b.writeInt(id);
        b.writeShort(action);
        return b;
    }

    public static DataBuffer guardInfoRequest() {
        return op(OP_GUARD_INFO);
    }

    public static DataBuffer guardDetailRequest(int id) {
        return opInt(OP_GUARD_DETAIL, id);
    }

    public static DataBuffer refreshGuardsRequest() {
        return op(OP_GUARD_REFRESH);
    }

    public static DataBuffer memberListRequest(int page, int pageSize) {
        // Here the page comes before the page size, unlike requestRecruitList.
        DataBuffer b = op(OP_GUARD_MEMBERS);
        b.writeInt(page);
        b.writeInt(pageSize);
        return b;
    }

    public static DataBuffer requestBuildingLevels() {
        return op(OP_BUILDING_LEVELS);
    }

    public static DataBuffer requestStartBuild(int buildingId, int kind) {
        DataBuffer b = op(OP_START_BUILD);
        b.writeInt(buildingId);
        b.writeInt(kind);
        return b;
    }

    public static DataBuffer requestBuildingInfo(int buildingId) {
        return opInt(OP_BUILDING_INFO, buildingId);
    }

    public static DataBuffer requestDemolish(int buildingId) {
        return opInt(OP_DEMOLISH, buildingId);
    }

    // Country
    public static DataBuffer requestCountryName() {
        return op(OP_COUNTRY_NAME);
    }

    public static DataBuffer requestActivateCountry(int countryId) {
        return opInt(OP_ACTIVATE_COUNTRY, countryId);
    }

    public static DataBuffer requestCountryByName(String name) {
        return opString(OP_COUNTRY_BY_NAME, name);
    }

    public static DataBuffer requestSetAnnouncement(String text) {
        return opString(OP_SET_ANNOUNCEMENT, text);
    }

    public static DataBuffer requestJoinApplication(int countryId) {
        return opInt(OP_JOIN_APPLICATION, countryId);
    }

    public static DataBuffer requestSetTaxRate(int countryId, short rate) {
        // The country builders that start with opInt write the country or player id first,
        // followed by their own fields.
        DataBuffer b = opInt(OP_SET_TAX_RATE, countryId);
        b.writeShort(rate);
        return b;
    }

    public static DataBuffer requestSetEntryCost(int countryId, int food, int gold) {
        DataBuffer b = opInt(OP_SET_ENTRY_COST, countryId);
        b.writeInt(food);
        b.writeInt(gold);
        return b;
    }

    public static DataBuffer requestSetCountryName(String name) {
        return opString(OP_SET_COUNTRY_NAME, name);
    }

    public static DataBuffer requestSetVisible(int countryId, boolean visible) {
        DataBuffer b = opInt(OP_SET_VISIBLE, countryId);
        b.writeBoolean(visible);
        return b;
    }

    public static DataBuffer requestCountryInfo(int countryId, byte type) {
        DataBuffer b = opInt(OP_COUNTRY_INFO, countryId);
        b.writeByte(type);
        return b;
    }

    public static DataBuffer requestUseCommandBook(byte type) {
        DataBuffer b = op(OP_USE_COMMAND_BOOK);
        b.writeByte(type);
        return b;
    }

    public static DataBuffer requestEntryCost(int countryId) {
        return opInt(OP_ENTRY_COST, countryId);
    }

    public static DataBuffer requestEnterNation(int countryId, int nationId, int food, int gold) {
        DataBuffer b = opInt(OP_ENTER_NATION, countryId);
        b.writeInt(nationId);
        b.writeInt(food);
        b.writeInt(gold);
        return b;
    }

    public static DataBuffer requestLeaveCountry() {
        return op(OP_LEAVE_COUNTRY);
    }

    public static DataBuffer requestMemberList(int countryId, int filter, short page, int mode, int type) {
        DataBuffer b = opInt(OP_MEMBER_LIST, countryId);
        // filter and type are narrowed to bytes around the page (short) and mode (int).
        b.writeByte((byte) filter);
        b.writeShort(page);
        b.writeInt(mode);
        b.writeByte((byte) type);
        return b;
    }

    public static DataBuffer requestMemberListAll(short page, int mode) {
        DataBuffer b = op(OP_MEMBER_LIST_ALL);
        b.writeShort(page);
        b.writeInt(mode);
        return b;
    }

    public static DataBuffer requestHandleApplication(int playerId, boolean accept) {
        DataBuffer b = opInt(OP_HANDLE_APPLICATION, playerId);
        b.writeBoolean(accept);
        return b;
    }

    public static DataBuffer requestExpelMember(int playerId) {
        return opInt(OP_EXPEL_MEMBER, playerId);
    }

    public static DataBuffer requestRelatedCountries(int parentId, short page, int mode) {
        DataBuffer b = opInt(OP_RELATED_COUNTRIES, parentId);
        b.writeShort(page);
        b.writeInt(mode);
        return b;
    }

    public static DataBuffer requestSlots(boolean next) {
        DataBuffer b = op(OP_SLOTS);
        b.writeBoolean(next);
        return b;
    }

    public static DataBuffer requestAppointOffice(int playerId, byte type, int rank) {
        // type is written as a byte and rank is narrowed to a byte.
        DataBuffer b = opInt(OP_APPOINT_OFFICE, playerId);
        b.writeByte(type);
        b.writeByte((byte) rank);
        return b;
    }

    public static DataBuffer requestTransferThrone(int playerId) {
        return opInt(OP_TRANSFER_THRONE, playerId);
    }

    public static DataBuffer requestDonate(int type, int amount) {
        DataBuffer b = op(OP_DONATE);
        // type is narrowed to a byte before the amount.
        b.writeByte((byte) type);
        b.writeInt(amount);
        return b;
    }

    public static DataBuffer requestExchange(byte type, int amount) {
        DataBuffer b = op(OP_EXCHANGE);
        b.writeByte(type);
        b.writeInt(amount);
        return b;
    }

    public static DataBuffer requestNationTables() {
        return op(OP_NATION_TABLES);
    }

    public static DataBuffer requestReinforce(int countryId) {
        return opInt(OP_REINFORCE, countryId);
    }

    public static DataBuffer requestTransferLeadership(int countryId) {
        return opInt(OP_TRANSFER_LEADERSHIP, countryId);
    }

    public static DataBuffer requestKickFromAlliance(int countryId) {
        return opInt(OP_KICK_FROM_ALLIANCE, countryId);
    }

    public static DataBuffer requestRespondAllianceRequest(int countryId, boolean confirm) {
        DataBuffer b = opInt(OP_RESPOND_ALLIANCE, countryId);
        b.writeBoolean(confirm);
        return b;
    }

    public static DataBuffer requestAllianceJoin(long allianceId) {
        return opLong(OP_ALLIANCE_JOIN, allianceId);
    }

    public static DataBuffer requestLeaveAlliance() {
        return op(OP_LEAVE_ALLIANCE);
    }

    public static DataBuffer requestCreateAlliance(String name) {
        return opString(OP_CREATE_ALLIANCE, name);
    }

    public static DataBuffer requestLoadAlliance() {
        return op(OP_LOAD_ALLIANCE);
    }

    public static DataBuffer requestFetchCountry() {
        return op(OP_FETCH_COUNTRY);
    }

    public static DataBuffer requestReplyAll(int playerId, boolean accept, int level) {
        DataBuffer b = opInt(OP_REPLY_ALL, playerId);
        b.writeBoolean(accept);
        b.writeByte((byte) level);
        return b;
    }

    public static DataBuffer requestExpelFromArmy(int playerId) {
        return opInt(OP_EXPEL_FROM_ARMY, playerId);
    }

    public static DataBuffer requestApplySoldier() {
        return op(OP_APPLY_SOLDIER);
    }

    public static DataBuffer requestLoadRegions() {
        return op(OP_LOAD_REGIONS);
    }

    public static DataBuffer requestUpgradeRegion(int typeId) {
        DataBuffer b = op(OP_UPGRADE_REGION);
        // typeId is narrowed to a byte, so only its low 8 bits go out.
        b.writeByte((byte) typeId);
        return b;
    }

    public static DataBuffer requestWarDeclarationInfo() {
        return op(OP_WAR_DECLARATION);
    }

    public static DataBuffer requestWarFundChoice(int choice) {
        return opInt(OP_WAR_FUND, choice);
    }

    // War, siege, battle
    /** War status; the reply goes to WarScene.handlePacket. */
    public static DataBuffer buildRequest(boolean hostileSide) {
        DataBuffer b = op(OP_WAR_DATA);
        // The side flag is the only field.
        b.writeBoolean(hostileSide);
        return b;
    }

    public static DataBuffer buildCancelPacket() {
        return op(OP_WAR_CANCEL);
    }

    /** buildingId -2 leaves the war, playerId -1 inserts an officer's army. */
    public static DataBuffer requestWarAction(int buildingId, int playerId) {
        DataBuffer b = opInt(OP_WAR_ACTION, buildingId);
        b.writeInt(playerId);
        return b;
    }

    public static DataBuffer requestRecruitList() {
        return op(OP_WAR_RECRUITS);
    }

    public static DataBuffer requestBuildingList(int buildingId) {
        return opInt(OP_WAR_LOG, buildingId);
    }

    public static DataBuffer requestBattleMap(int regionId) {
        return opInt(OP_BATTLE_MAP, regionId);
    }

    public static DataBuffer requestBattleDetail(int infoId, int regionId) {
        DataBuffer b = opInt(OP_BATTLE_DETAIL, infoId);
        b.writeInt(regionId);
        return b;
    }

    public static DataBuffer requestRegionResult(int infoId, int regionId) {
        DataBuffer b = opInt(OP_REGION_RESULT, infoId);
        b.writeInt(regionId);
        return b;
    }

    /** The siege's battle plans (UiScreen.loadBattlePlans). */
    public static DataBuffer buildPlanListRequest() {
        return op(OP_PLAN_LIST);
    }

    /** The siege's battlefield ranking (战场排行, Action.onWarMenu). */
    public static DataBuffer requestWarRanking() {
        return op(OP_WAR_RANKING);
    }

    public static DataBuffer buildRetreatRequest(int flags, int dx, int dy) {
        // Writes flags first, then the two offsets, all as ints.
        DataBuffer b = opInt(OP_BATTLE_RETREAT, flags);
        b.writeInt(dx);
        b.writeInt(dy);
        return b;
    }

    public static DataBuffer buildStateRequest(int flags) {
        return opInt(OP_BATTLE_STATE, flags);
    }

    public static DataBuffer buildActionRequest(String name, int step, int battleId) {
        // Writes the name first as a string, then step and battle id as ints.
        DataBuffer b = opString(OP_BATTLE_ACTION, name);
        b.writeInt(step);
        b.writeInt(battleId);
        return b;
    }

    public static DataBuffer buildMoveRequest(String name, int flags, int step, int dx, int dy) {
        // Writes the name first as a string, then flags, step and the two offsets as ints.
        DataBuffer b = opString(OP_BATTLE_MOVE, name);
        b.writeInt(flags);
        b.writeInt(step);
        b.writeInt(dx);
        b.writeInt(dy);
        return b;
    }

    // Titles, blessing, photos
    public static DataBuffer requestTitleInfo() {
        return op(OP_TITLE_INFO);
    }

    public static DataBuffer requestTitleList(int mastId, int total, int page) {
        // The builders from here on that start with opInt write their first id or value as an int
        // before the rest.
        DataBuffer b = opInt(OP_TITLE_LIST, mastId);
        b.writeInt(total);
        b.writeInt(page);
        return b;
    }

    public static DataBuffer requestTitleCheck(int titleId, int mastId) {
        DataBuffer b = opInt(OP_TITLE_CHECK, titleId);
        b.writeInt(mastId);
        return b;
    }

    public static DataBuffer requestTitleTable() {
        return op(OP_TITLE_TABLE);
    }

    public static DataBuffer requestUseTitle(int key) {
        return opInt(OP_USE_TITLE, key);
    }

    public static DataBuffer requestBlessing(int option) {
        return opInt(OP_BLESSING, option);
    }

    public static DataBuffer requestBlessingList(int sessionId, int page) {
        DataBuffer b = opInt(OP_BLESSING_LIST, sessionId);
        b.writeInt(page);
        return b;
    }

    /** Takes over the attributes the last blessing rolled (Blessing action 8005). */
    public static DataBuffer requestAttributeChange() {
        return op(OP_ATTRIBUTE_CHANGE);
    }

    public static DataBuffer beginUpload(byte type, int length) {
        // Announces an upload with a type byte and the total length as an int.
        DataBuffer b = op(OP_PHOTO_UPLOAD);
        b.writeByte(type);
        b.writeInt(length);
        return b;
    }

    public static DataBuffer deletePhoto(int photoId) {
        return opInt(OP_PHOTO_DELETE, photoId);
    }

    public static DataBuffer fetchDetail(int playerId) {
        return opInt(OP_PHOTO_DETAIL, playerId);
    }

    public static DataBuffer listPhotos(int playerId, boolean own) {
        DataBuffer b = opInt(OP_PHOTO_LIST, playerId);
        b.writeBoolean(own);
        return b;
    }

    public static DataBuffer getPhotoData(int photoId) {
        return opInt(OP_PHOTO_DATA, photoId);
    }

    public static DataBuffer fetchComments(int photoId, String category, int page, int pageSize) {
        // Writes the photo id, then the category string, page and page size.
        DataBuffer b = opInt(OP_PHOTO_COMMENTS, photoId);
        b.writeString(category);
        b.writeInt(page);
        b.writeInt(pageSize);
        return b;
    }

    public static DataBuffer fetchFriends(int playerId, int mode, int page) {
        DataBuffer b = opInt(OP_PHOTO_FRIENDS, playerId);
        b.writeInt(mode);
        b.writeInt(page);
        return b;
    }

    public static DataBuffer likePhoto(int playerId, boolean tell) {
        DataBuffer b = opInt(OP_PHOTO_LIKE, playerId);
        b.writeBoolean(tell);
        return b;
    }

    public static DataBuffer commentPhoto(int playerId, String content) {
        DataBuffer b = opInt(OP_PHOTO_COMMENT, playerId);
        b.writeString(content);
        return b;
    }

    public static DataBuffer vote(int photoId, byte kind) {
        // kind is the one byte after the photo id.
        DataBuffer b = opInt(OP_PHOTO_VOTE, photoId);
        b.writeByte(kind);
        return b;
    }
}
