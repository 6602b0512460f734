/*
 * Holds the game's fixed interface strings and looks them up by position. A single text table
 * feeds getText, and the public menu arrays and the static block fill their entries by calling
 * getText with fixed indices while the class initializes. Separate tables hold stat help, reward
 * and disciple texts; each is read through a bounds-checked getter that falls back to an empty or
 * placeholder string, except rewardDescriptions, which callers index directly. The welcome message
 * is the only value meant to change at run time, through its setter. Static fields initialize in
 * declaration order, so texts must stay above every field that calls getText.
 */
package unnamed;

/**
 * 常量管理类
 */
public final class Constants {

    /**
     * Table read by position through getText, 171 entries from 0 to 170. The same word can sit at
     * several indices (私聊 at 35, 106 and 112), so entries must not be removed, merged or
     * reordered: each later index used by callers would then point to a different string.
     */
    private static String[] texts = {
        "装备",
        "宝石镶嵌",
        "丢弃",
        "装备比较",
        "返回",
        "解除装备",
        "人物",
        "测试",
        "使用",
        "返回比较",
        "查看",
        "设为有效",
        "取消有效",
        "放弃武功",
        "错误",
        "温馨提示",
        "申请入队",
        "离开队伍",
        "邀请组队",
        "解散",
        "踢出队伍",
        "提升队长",
        "决斗",
        "确定",
        "掉线了，确认返回主界面！",
        "正在读取中...",
        "正在加载地图...",
        "接受任务",
        "完成任务",
        "放弃任务",
        "不可接",
        "升级/学习",
        "任务奖励",
        "背包已满",
        "聊天",
        "私聊",
        "卖1个",
        "卖10个",
        "卖全部",
        "任务",
        "周围",
        "没有主动武功",
        "发送邮件",
        "收件箱",
        "系统邮件",
        "充值邮件",
        "任务奖励邮件",
        "客服/系统邮件",
        "玩家邮件",
        "回执/退回邮件",
        "回执邮件",
        "提取附件",
        "删除",
        "已发交易邮件",
        "收回邮件",
        "发件箱",
        "联系客服",
        "警告",
        "回复",
        "买99个",
        "买30个",
        "买1个",
        "购买",
        "卖出",
        " x ",
        "跟踪",
        "拒绝",
        "领取奖励",
        "联系玩家",
        "写信",
        "其它",
        "徒弟列表",
        "出战",
        "休息",
        "放生",
        "道具",
        "拒收邮件",
        "徒弟",
        "个人城市",
        "详细",
        "雇佣",
        "解雇",
        "整理",
        "开始摆摊",
        "结束摆摊",
        "进入摊位",
        "邮件",
        "社交",
        "侍卫",
        "攻击",
        "武功",
        "物品",
        "自动",
        "状态",
        "逃跑",
        "上架",
        "下架",
        "修改单价",
        "销售记录",
        "出售",
        "摊位",
        "摊主",
        "世界",
        "区域",
        "国家",
        "队伍",
        "私聊",
        "系统",
        "世界聊天",
        "区域聊天",
        "国家聊天",
        "队伍聊天",
        "私聊",
        "挂售",
        "供应",
        "收购",
        "仓库",
        "摆摊",
        "取消挂售",
        "购买列表",
        "收购列表",
        "发布订单",
        "重选",
        "提取订单",
        "取消订单",
        "浏览订单",
        "好友",
        "加为黑名单",
        "鉴定",
        "好友列表",
        "黑名单列表",
        "屏蔽",
        "绑定",
        "改名",
        "邀请入国",
        "参观城市",
        "国家",
        "查看摆摊",
        "删除社交",
        "属性分配",
        "升级",
        "学习",
        "建造",
        "主将",
        "副将",
        "临时",
        "进入活动地图",
        "离开",
        "控制徒弟",
        "徒弟自动",
        "师徒",
        "发言",
        "继续鉴定",
        "替换属性",
        "移出",
        "插入",
        "踢出",
        "进入",
        "自动战斗",
        "分解",
        "分解装备",
        "自动组队",
        "手动组队",
        "单人",
        "玩家",
        "队伍",
        "我的队伍",
        "不显示形象",
        "显示形象",
        "观战",
        "战报邮件",
    };

    /**
     * 文本标签数组
     */
    public static final String[][] labelPairs = new String[][]{
        new String[]{Constants.getText(62), Constants.getText(99)},
        new String[]{Constants.getText(100)},
    };

    /**
     * Resolves to 好友, 屏蔽 and 临时 (friend, block, temporary) from indices 126, 131 and 145.
     */
    public static final String[] first = {Constants.getText(126), Constants.getText(131), Constants.getText(145)};

    /**
     * The five chat tab names at indices 108 to 112, from 世界聊天 through 私聊.
     */
    public static final String[] levels = {Constants.getText(108), Constants.getText(109), Constants.getText(110), Constants.getText(111), Constants.getText(112)};

    /**
     * Five values, the same count as levels, each double the one before.
     */
    public static final int[] thresholds = {8, 16, 32, 64, 128};

    static {
        // Six chat channel names from indices 102 to 107: 世界, 区域, 国家, 队伍, 私聊 and 系统.
        String[] channels = {Constants.getText(102), Constants.getText(103), Constants.getText(104), Constants.getText(105), Constants.getText(106), Constants.getText(107)};
        // 发件箱, 收件箱 and 返回 (outbox, inbox, back); index 4 is the shared back label, which also ends
        // mailTypes and opens socialMenu.
        String[] mailBoxes = {Constants.getText(55), Constants.getText(43), Constants.getText(4)};
        // Mail categories from index 53, then 44 to 50 in order, closed by the back label.
        String[] mailTypes = {Constants.getText(53), Constants.getText(44), Constants.getText(45), Constants.getText(46), Constants.getText(47), Constants.getText(48), Constants.getText(49), Constants.getText(50), Constants.getText(4)};
        // Player action menu: back first, then the team actions at 16 to 22, followed by private
        // chat, city visit, stall entry, friend and blacklist.
        String[] socialMenu = {Constants.getText(4), Constants.getText(16), Constants.getText(18), Constants.getText(17), Constants.getText(20), Constants.getText(19), Constants.getText(21), Constants.getText(22), Constants.getText(35), Constants.getText(78), Constants.getText(85), Constants.getText(126), Constants.getText(127)};
    }

    /**
     * Returns the entry at index. An index outside 0 to length-1 yields "TX_" plus the index
     * instead of throwing, so getText(171) gives "TX_171" and getText(-1) gives "TX_-1".
     */
    public static String getText(int index) {
        // texts is not final, so a null table is possible; this branch also answers a call made
        // during class initialization before texts has been assigned, returning for example
        // "T_62".
        if (texts == null) {
            return "T_" + index;
        }
        if ((index >= 0) && (index < texts.length)) {
            return texts[index];
        }
        return "TX_" + index;
    }

    /**
     * 欢迎消息
     */
    private static String welcomeMessage = "欢迎进入游戏";

    /**
     * Returns 欢迎进入游戏 until setWelcomeMessage stores another value, then the last value stored.
     */
    public static String getWelcomeMessage() {
        return welcomeMessage;
    }

    /**
     * Stored without checks, so a null argument is kept and later returned as null.
     */
    public static void setWelcomeMessage(String message) {
        welcomeMessage = message;
    }

    /**
     * Help text per stat, with the index noted beside each entry. "/c068500 … /p" wraps a value in
     * a colour code equal to highlightColor. getSkillDescription returns the %U markers
     * unreplaced, and entries 7, 10, 11, 13 and 16 hold two of them. Slots 19 to 22 are empty.
     */
    private static String[] skillDescriptions = {
        "生命受体质、装备、武功及等级影响。", // 0 生命值
        "攻击增加伤害、破甲及致命率。", // 1 攻击
        "体质增加生命及护甲。", // 2 体质
        "敏捷增加命中、回避、速度及格挡。", // 3 敏捷
        "出手速度影响每回合行动的顺序，速度达到2000后，将有10%机会进行二次攻击。4000速度将有20%机会。敏捷属性可提高出手速度。", // 4 速度
        "当前伤害/c068500%U/p，武器伤害越高，战斗中能造成的伤害越大。", // 5 武器伤害
        "你的每次攻击动作，将额外对目标进行/c068500%U/p 次攻击效果。每次的命中率、致命率都将独立计算。总攻击力/攻击次数 + 武器伤害 = 每次攻击的攻击力。", // 6 多重攻击
        "在受到同等级（/c068500%U级/p）敌人的攻击时，将减少/c068500%U%/p 对你造成的伤害。敌人等级越高，减伤效果越低。反之等级越低，减伤效果越高。体质属性能提高护甲。", // 7 护甲
        "你的回避越高，敌人命中你的几率越低。敏捷属性可提高回避值。", // 8 回避
        "命中减去目标的回避等于命中率。敏捷属性会影响命中。", // 9 命中
        "每次攻击同等级（/c068500%U级/p）敌人时，将有/c068500%U%/p 几率造成1.5倍的致命伤害。攻击属性可提高致命值。", // 10 致命率
        "当你受到负面状态时，有/c068500%U%/p 的几率。使该状态无效。每回合结束时，有/c068500%U%/p的几率，取消身上一个负面状态。装备和相关武功都可以有效增加你的状态抵抗。", // 11 状态抵抗
        "每次受到伤害时，直接减免/c068500%U%/p伤害。可通过武功及装备提升。最高减免/c06850070%/p。", // 12 抗击伤
        "当承受同等级（/c068500%U级/p）敌人的攻击时，将有/c068500%U%/p机率格档对方的攻击，格挡率最高70%。成功格档将不受到伤害。多次格挡时，每次递减10%成功率。敏捷属性可提高格挡值。", // 13 格挡
        "攻击时忽略目标/c068500%U/p 点护甲值。攻击属性可提高破甲值。", // 14 破甲率
        "每回合开始前自动恢复/c068500%U/p点生命。", // 15 自动补血
        "被同等级敌方攻击时，有/c068500%U%/p的几率自动反击敌方的攻击，将其攻击伤害的/c068500%U%/p反伤攻击者。最高可反击70%伤害。", // 16 反击
        "对目标造成伤害时，自身恢复等于伤害/c068500%U%/p的生命。", // 17 吸血
        "天生免疫能力为/c068500%U/p。", // 18 免疫
        "",
        "",
        "",
        "",
    };

    /**
     * An out-of-range index returns "", the same result as the empty slots 19 to 22, so the result
     * alone cannot tell them apart.
     */
    public static String getSkillDescription(int index) {
        if ((index >= 0) && (index < skillDescriptions.length)) {
            return skillDescriptions[index];
        }
        return "";
    }

    /**
     * Read by direct indexing with no getter, so an index outside 0 to 12 throws
     * ArrayIndexOutOfBoundsException instead of falling back.
     */
    public static final String[] rewardDescriptions = {
        "冲值或交易获得。",
        "冲值或游戏中获得。",
        "游戏中获得。",
        "游戏中获得的点数，可用于兑换某些奖品。",
        "与玩家之间的决斗胜利%U次。",
        "与玩家之间决斗的胜利率为%U。",
        "曾经成为元宝擂台主%U次。",
        "成为擂主后，击败了%U个挑战者。",
        "曾经成为声望擂台主%U次。",
        "成为擂主后，击败了%U个挑战者。",
        "伴侣的名称。",
        "您的称号。",
        "你认为最值得留念的战斗记录。",
    };

    /**
     * One entry each for attack, constitution and agility, in that order.
     */
    private static String[] discipleDescriptions = {
        "徒弟每次升级后根据悟性的多少判断是否增加/cff00d2攻击/p属性，每次增加%U点。", // 攻击
        "徒弟每次升级后根据悟性的多少判断是否增加/cff00d2体质/p属性，每次增加%U点。", // 体质
        "徒弟每次升级后根据悟性的多少判断是否增加/cff00d2敏捷/p属性，每次增加%U点。" // 敏捷
    };

    /**
     * Indices 0 to 2 return their entry; any other index, such as 3 or -1, returns 尚无描述！ (no
     * description yet).
     */
    public static String getDisciplineDescription(int index) {
        if ((index >= 0) && (index < discipleDescriptions.length)) {
            return discipleDescriptions[index];
        }
        return "尚无描述！";
    }

    /**
     * The six labels below are computed once from ColorText while this class initializes and are
     * not recomputed afterwards.
     */
    public static final String firstLabel = ColorText.getText(2, 0);

    public static final String secondLabel = ColorText.getText(2, 1);

    public static final String thirdLabel = ColorText.getText(2, 2);

    public static final String fourthLabel = ColorText.getText(2, 3);

    public static final String fifthLabel = ColorText.getText(4, 1);

    public static final String sixthLabel = ColorText.getText(4, 2);

    /**
     * Name colours of a member row: highlightColor (the green of reached values) for a member with
     * activity, normalColor (the text default) otherwise.
     */
    public static final int highlightColor = 0x68500;

    public static final int normalColor = 0;
}
