/*
 * STAND-IN GAME SERVER (not the real game server): the opcode table of the game protocol, copied
 * from the client's unnamed.Network (OP_*). A request and its reply share one code; 9xx are pushes.
 */
package stubs.game;

final class Op {
    private Op() {
    }

    // Session and scenes
    static final short LOGIN = 101;
    static final short CREATE_ROLE = 102;
    static final short ENTER_GAME = 103;
    static final short SCENE = 104;
    static final short HEARTBEAT = 105;
    static final short STRING_REQUEST = 106;
    static final short CACHE = 107;
    static final short CHANGE_MAP = 108;
    static final short NPC_ACTION = 109;
    static final short PLAYER_ACTION = 110;
    static final short CHAT = 112;
    static final short MAIL_COUNTS = 113;
    static final short RECORD = 114;
    static final short SET_TYPE = 115;
    // Quests and tasks
    static final short QUEST_DATA = 201;
    static final short QUEST_RESULT = 202;
    static final short TASK_SUBMIT = 203;
    static final short TASK_NAVIGATE = 204;
    static final short TASK_ACCEPT = 205;
    static final short TASK_ABANDON = 206;
    static final short OFFLINE_ACCEPT = 207;
    static final short OFFLINE_LIST = 208;
    static final short TASKBOARD = 209;
    static final short TASKBOARD_ACTION = 210;
    static final short TASKBOARD_QUIT = 211;
    static final short REPORT = 213;
    static final short REPORTS = 214;
    static final short WORLD_PENDING = 215;
    static final short WORLD_ACTION = 216;
    static final short LOGIN_REWARD = 217;
    // Items, shops, exchange
    static final short ITEM_BAG = 301;
    static final short RESTORE_ITEMS = 302;
    static final short ITEM_LIST = 303;
    static final short BUY = 304;
    static final short SELL = 305;
    static final short SHOP_ITEMS_PAGE = 306;
    static final short ITEM_INFO = 307;
    static final short MAIL_ITEM = 308;
    static final short SELL_LIST = 309;
    static final short BUY_GOODS = 310;
    static final short SELL_GOODS = 311;
    static final short CONSIGN = 312;
    static final short CANCEL_CONSIGN = 313;
    static final short PAGE_TOKEN = 314;
    static final short ALLOWED_IDS = 315;
    static final short PENDING_LIST = 316;
    static final short SUPPLY_GOODS = 317;
    static final short OWNED_LIST = 318;
    static final short PLACE_ORDER = 319;
    static final short ORDERS = 320;
    static final short WITHDRAW = 321;
    static final short CANCEL_ORDER = 322;
    static final short SHOP_GOODS = 323;
    static final short SHOP_PAGE = 324;
    static final short TREASURE = 325;
    static final short SHOP_ITEMS = 326;
    static final short NPC_PAGE = 327;
    // Mail and friends
    static final short MAIL_PAGE = 401;
    static final short MAIL = 402;
    static final short MAIL_ATTACHMENT = 403;
    static final short MAIL_DELETE = 404;
    static final short MAIL_RETURN = 405;
    static final short MAIL_SEND = 406;
    static final short FRIEND_LIST = 407;
    static final short FRIEND_INFO = 408;
    static final short TRACK = 409;
    static final short RELATION = 410;
    // Units, followers, skills, recruits, guards, buildings
    static final short SKILL_SHOP = 501;
    static final short LEARN_SKILL = 502;
    static final short PET_LEARN_SKILL = 503;
    static final short SKILL_LEVEL = 504;
    static final short SKILL_TRANSFER = 505;
    static final short SKILL_TOGGLE = 506;
    static final short PET_SKILLS = 507;
    static final short MASTER_SKILLS = 508;
    static final short SUB_PLAYERS = 509;
    static final short ENERGY = 510;
    static final short PET = 511;
    static final short PET_REQUEST = 512;
    static final short PET_NAME = 513;
    static final short FOLLOWER = 514;
    static final short ASSIGN = 515;
    static final short RECRUITS = 516;
    static final short RECRUIT = 517;
    static final short RECRUIT_LIST = 518;
    static final short RECRUIT_LEVEL = 519;
    static final short GUARD_INFO = 520;
    static final short GUARD_DETAIL = 521;
    static final short GUARD_REFRESH = 522;
    static final short GUARD_MEMBERS = 523;
    static final short BUILDING_LEVELS = 524;
    static final short START_BUILD = 525;
    static final short BUILDING_INFO = 526;
    static final short DEMOLISH = 527;
    static final short SELECT_UNIT = 528;
    // Country
    static final short COUNTRY_NAME = 601;
    static final short ACTIVATE_COUNTRY = 602;
    static final short COUNTRY_BY_NAME = 603;
    static final short SET_ANNOUNCEMENT = 604;
    static final short JOIN_APPLICATION = 605;
    static final short SET_TAX_RATE = 606;
    static final short SET_ENTRY_COST = 607;
    static final short SET_COUNTRY_NAME = 608;
    static final short SET_VISIBLE = 609;
    static final short COUNTRY_INFO = 610;
    static final short USE_COMMAND_BOOK = 611;
    static final short ENTRY_COST = 612;
    static final short ENTER_NATION = 613;
    static final short LEAVE_COUNTRY = 614;
    static final short MEMBER_LIST = 615;
    static final short MEMBER_LIST_ALL = 616;
    static final short HANDLE_APPLICATION = 617;
    static final short EXPEL_MEMBER = 618;
    static final short RELATED_COUNTRIES = 619;
    static final short SLOTS = 620;
    static final short APPOINT_OFFICE = 621;
    static final short TRANSFER_THRONE = 622;
    static final short DONATE = 623;
    static final short EXCHANGE = 624;
    static final short NATION_TABLES = 625;
    static final short REINFORCE = 626;
    static final short TRANSFER_LEADERSHIP = 627;
    static final short KICK_FROM_ALLIANCE = 628;
    static final short RESPOND_ALLIANCE = 629;
    static final short ALLIANCE_JOIN = 630;
    static final short LEAVE_ALLIANCE = 631;
    static final short CREATE_ALLIANCE = 632;
    static final short LOAD_ALLIANCE = 633;
    static final short FETCH_COUNTRY = 634;
    static final short REPLY_ALL = 635;
    static final short EXPEL_FROM_ARMY = 636;
    static final short APPLY_SOLDIER = 637;
    static final short LOAD_REGIONS = 638;
    static final short UPGRADE_REGION = 639;
    static final short WAR_DECLARATION = 640;
    static final short WAR_FUND = 641;
    // War, siege, battle
    static final short WAR_DATA = 701;
    static final short WAR_CANCEL = 702;
    static final short WAR_ACTION = 703;
    static final short WAR_RECRUITS = 704;
    static final short WAR_LOG = 705;
    static final short BATTLE_MAP = 706;
    static final short BATTLE_DETAIL = 707;
    static final short REGION_RESULT = 708;
    static final short BATTLE_RETREAT = 709;
    static final short BATTLE_STATE = 710;
    static final short BATTLE_ACTION = 711;
    static final short BATTLE_MOVE = 712;
    static final short PLAN_LIST = 713;
    // Titles, blessing, photos
    static final short TITLE_INFO = 801;
    static final short TITLE_LIST = 802;
    static final short TITLE_CHECK = 803;
    static final short TITLE_TABLE = 804;
    static final short USE_TITLE = 805;
    static final short BLESSING = 806;
    static final short BLESSING_LIST = 807;
    static final short ATTRIBUTE_CHANGE = 818;
    static final short PHOTO_UPLOAD = 808;
    static final short PHOTO_DELETE = 809;
    static final short PHOTO_DETAIL = 810;
    static final short PHOTO_LIST = 811;
    static final short PHOTO_DATA = 812;
    static final short PHOTO_COMMENTS = 813;
    static final short PHOTO_FRIENDS = 814;
    static final short PHOTO_LIKE = 815;
    static final short PHOTO_COMMENT = 816;
    static final short PHOTO_VOTE = 817;
    // Pushes (server to client only)
    static final short PUSH_CACHE_BLOB = 901;
    static final short PUSH_BATTLE_START = 902;
    static final short PUSH_BATTLE_STEP = 903;
    static final short PUSH_WAR_START = 904;
    static final short PUSH_SIEGE_START = 905;
    static final short PUSH_TASK_SCENE = 906;
    static final short PUSH_MESSAGE = 907;
    static final short PUSH_CHAT = 908;
    static final short PUSH_MAP_CHANGED = 909;
}
