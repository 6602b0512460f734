/*
 * Holds static lookup tables of Chinese display labels for game values, with helpers that turn
 * numeric ids into text. Most getters check the index against the table length and fall back to a
 * prefix plus the raw id, so out-of-range input never throws. Coordinates are packed as map index
 * times 50000000 plus a position: toCoordinateString unpacks them and parseCoordinate packs them.
 * buildPowerDescription turns an effect id and a signed value into one sentence, and
 * applySkillEffect writes attack modifiers onto a Unit and its parent node. The rest are inclusive
 * numeric range checks and bit helpers; every table is filled at class load, and the methods here
 * only read the tables.
 */
package unnamed;

public final class GameDescriptions {

	/**
	 * Skill type labels indexed by the raw skill type; index 0 is an empty label, and values
	 * outside 0-2 get the fallback text in getSkillTypeName.
	 */
	private static String[] skillTypeNames = { "", "主动", "被动" };
	/**
	 * Weapon restriction labels: 0 means no restriction, 1-6 are single weapon kinds and 7-10 are
	 * grouped or bare-hand restrictions; read by getWeaponTypeName.
	 */
	private static String[] weaponTypeNames =
		{ "无限制", "剑类", "刀类",
	"枪类", "棒类", "弓类", "弩类",
	"刀、剑限制", "枪、棒限制", "弓、弩限制", "空手限制" };
	/**
	 * Area labels: 0-9 cover the enemy side, 10-19 mirror the same shapes on the own side, and
	 * 20-24 are self-, owner- and all-based areas; 25 entries in total.
	 */
	private static String[] skillAreaNames = { "敌方单体", "敌方前后两人",
		"敌方上下两人", "敌方上下三人", "敌方上下四人", "敌方上下五人", "敌方十字",
		"敌方正方", "敌方六人长方", "敌方全体", "我方单体", "我方前后两人",
		"我方上下两人", "我方上下三人", "我方上下四人", "我方上下五人", "我方十字",
		"我方正方", "我方六人长方", "我方全体", "自身", "自身主人", "我全体(不包括自身)", "全体(不包括自身)",
	"全部"
};

	/**
	 * Public and not final, so other code can read it directly; its 11 targeting criteria appear
	 * in the same order as skillAiTypeNames.
	 */
	public static String[] skillTargetNames = { "随机", "徒弟", "自己", "低HP", "高HP",
		"低速", "高速", "低防", "高防",
	"低攻", "高攻" };

	/**
	 * Longer wording of the same 11 criteria as skillTargetNames, indexed by AI type in
	 * getSkillAiTypeName.
	 */
	private static String[] skillAiTypeNames = { "随机", "以徒弟为中心",
		"以自已为中心", "以生命最低为中心", "以生命最高为中心", "以速度最低为中心",
		"以速度最高为中心", "以护甲最低为中心", "以护甲最高为中心",
		"以攻击最低为中心", "以攻击最高为中心" };

	/**
	 * Five rarity labels for values 0-4; getRarityName swaps index 1 for a different label when
	 * the item is an artifact.
	 */
	private static String[] rarityNames =
		{ "普通", "精致", "稀有", "史诗", "传说" };
	/**
	 * A -1 followed by exactly the indices 0-4 that rarityNames and getQualityColor accept.
	 */
	public static final byte[] qualityValues = { -1, 0, 1, 2, 3, 4 };

	// 未被使用的名称表
	static {
		String[] positionNames = { "原地", "目标身前", "中央" };
		String[] conditionNames = { "无条件", "HP小于百分之%U", "HP大于百分之%U",
			"百分之%U执行", "战场已进行大于%U回合", "玩家生存数量大于%U", "怪物生存数量大于%U" };
		String[] aiTargetNames = { "", "最少仇恨的敌人", "最大仇恨的敌人",
			"HP最低的敌人", "HP最高的敌人", "速度最低的敌人", "速度最高的敌人",
			"HP最低的队友", "HP最高的队友", "速度最低的队友", "速度最高的队友",
			"随机敌人", "随机队友", "自已", "随机已死亡的队友", "随机自已以外的活人", "逃跑" };
		String[] monsterRankNames = { "普通", "精英", "BOSS", "高级BOSS", "远古BOSS" };
		String[] battleTypeNames = { "常规战斗", "BOSS战斗", "携带NPC的常规战斗", "携带VIP的常规战斗" };
	}

	/**
	 * Item type labels indexed 0-29 as the trailing number comments mark; 1-6 are weapon kinds,
	 * 7-17 equipment slots and 18-29 other goods.
	 */
	private static String[] itemTypeNames = { "",//0
		"剑",//1
		"刀",//2
		"枪",
		"棒",
		"弩",
		"弓",//6
		"头",//7
		"衣",//8
		"裤",
		"肩",
		"腰带",
		"背",
		"鞋",
		"护手",
		"链",
		"戒",
		"护符",//17
		"坐骑",//18
		"时装",//19
		"徒弟",//20
		"任务物品",//21
		"战斗道具",//22
		"世界道具",//23
		"普通道具",//24
		"建筑材料",//25
		"宝石",//26
		"武功秘籍",//27
		"特殊",//28
		"待定义",//29
};

	private static String[] sexNames = { "男", "女" };

	private static String[] raceNames = { "东方", "西方" };

	/**
	 * Seven job labels with index 0 left blank; only indices 1-3 have matching text in
	 * jobInfoTexts.
	 */
	private static String[] jobNames = { "", "武圣", "医仙", "神偷", "备用0", "备用1",
		"备用2" };

	/**
	 * Job descriptions parallel to jobNames but only five long, so getJobInfo(5) returns
	 * "jobinfo_5" while getJobName(5) returns a table label.
	 */
	private static String[] jobInfoTexts = {
		"",
		"   武圣乃是勇猛的代名词，一身武功追求霸气外放，他们"
		+ "一柄长枪斩恶除奸。眼见官兵为恶、盗匪失控而加入到这场战斗之中。",
		"   医者父母心，每日死伤何止千百，作为医者看见这样的"
		+ "人世悲剧又岂能独善其身。",
		"   他们是一群劫富济贫的独行侠，面对着越来越失控的"
		+ "人性，终于加入到这场战争之中。", "" };

	/**
	 * 玩家官职
	 */
	public static final String[] officialTitleNames = { "无限制", "皇帝", "丞相",
		"元帅", "都指挥使", "一品柱国", "二品护军", "三品轻车都尉", "四品骑都尉",
		"五品骁骑尉", "六品云骑尉", "武官", "援军", "士兵" };
	/**
	 * 建筑
	 */
	public static final String[] buildingNames = { "国力排名", "皇宫", "兵部", "户部",
		"民居", "木材厂", "铁矿厂", "石材厂", "武圣殿", "医仙殿", "神偷殿", "道具商店", "工部" };

	/**
	 * 国家成员筛选
	 */
	public static String[] filterNames;

	static {
		// Assigned in a static initializer rather than at the declaration; the field is public and
		// not final.
		filterNames = new String[] { "所有", "在线", "离线", "申请" };
	}

	/**
	 * 攻击方式
	 */
	private static String[] attackTypeNames =
		{ "攻击型", "诅咒型", "祝福型" };
	/**
	 * 战斗中状态
	 */
	private static String[] bufferNames = { "无", "中毒", "流血", "属性减少",
		"封技", "遗忘", "盲眼", "压顶", "诅咒", "", "", "", "", "", "",
		"属性增加", "持续回血", "幻影", "物攻无效", "免疫中毒", "免疫流血", "免疫封技",
		"免疫遗忘", "免疫盲眼", "免疫压顶", "免疫诅咒", "增益", "减益", "净身", "必中",
		"必闪", "无敌" };
	/**
	 * 雇佣军战斗标志(伤害类型)
	 */
	private static String[] mercenaryFightNames = { "猛攻", "治疗", "守护", "诅咒" };

	static {
		String[] skillAIdesc = { "筛选", "摆摊", "组队", "战斗", "照片", "空闲" };

		String[] adminNames = { "", "游戏管理员", "邮件管理员", "交易所管理员",
				"国家管理员" };
	}

	/**
	 * Country book action labels with index 0 blank; looked up through Utils.isInvalidIndex in
	 * getCountryBookName.
	 */
	private static String[] countryBookNames = { "", "修改国家名称", "增加繁荣度", "资源转换",
			"增加民众数量", "增加土地数量","消耗繁荣度增加民众数量", "消耗军力增加民众数量", "发布当日国民BUFF" };
	// 购买各种货币包
	public static final String[][] currencyPacks = {
		{ "1万铜钱", "无" }, { "10万铜钱", "无" }, { "100万铜钱", "无" } };
	/**
	 * Parallel to currencyPacks row for row: each row holds a code shared by the whole table (1
	 * here) and then the amount named in the matching label, e.g. row 1 is { 1, 100000 } for the
	 * "10万铜钱" label.
	 */
	public static final int[][] currencyPackAmounts = { { 1, 10000 },
		{ 1, 100000 }, { 1, 1000000 } };

	/**
	 * Each row pairs an ingot amount label with a contribution label of the same number.
	 */
	public static final String[][] ingotPacks = { { "10元宝", "10贡献度" },
		{ "50元宝", "50贡献度" }, { "100元宝", "100贡献度" }, { "500元宝", "500贡献度" },
		{ "1000元宝", "1000贡献度" } };
	/**
	 * Code 2 for every ingot row; the second value equals the ingot count in ingotPacks at the
	 * same row.
	 */
	public static final int[][] ingotPackAmounts = { { 2, 10 }, { 2, 50 },
		{ 2, 100 }, { 2, 500 }, { 2, 1000 } };

	/**
	 * Wood packs; the contribution cost is one tenth of the wood amount except the first row,
	 * where 5 wood costs 1.
	 */
	public static final String[][] woodPacks = { { "5木材", "1贡献度" },
		{ "50木材", "10贡献度" }, { "500木材", "100贡献度" } };
	/**
	 * Code 3 for wood, amounts matching woodPacks row for row.
	 */
	public static final int[][] woodPackAmounts = { { 3, 5 }, { 3, 50 },
		{ 3, 500 } };

	public static final String[][] stonePacks = { { "5石材", "1贡献度" },
		{ "50石材", "10贡献度" }, { "500石材", "100贡献度" } };
	/**
	 * Code 4 for stone, amounts matching stonePacks row for row.
	 */
	public static final int[][] stonePackAmounts = { { 4, 5 }, { 4, 50 },
		{ 4, 500 } };

	public static final String[][] ironPacks = { { "5铁矿", "1贡献度" },
		{ "50铁矿", "10贡献度" }, { "500铁矿", "100贡献度" } };
	/**
	 * Code 5 for iron, amounts matching ironPacks row for row.
	 */
	public static final int[][] ironPackAmounts = { { 5, 5 }, { 5, 50 },
		{ 5, 500 } };


	/**
	 * 根据坐标值，返回该坐标的名称字符串
	 * 
	 * @param coord
	 * @param withLetter
	 * @return
	 */
	public static String toCoordinateString(int coord, boolean withLetter) {
		// The same divisor parseCoordinate multiplies by; the quotient is the map index and the
		// remainder the position.
		final int cy = 50000000;
		int x;
		int y = coord / cy;
		x = coord % cy;

		// Map index 0 becomes 'a', 1 becomes 'b' and so on; e.g. coord 100000123 gives y=2, x=123,
		// so "c123" with the letter and "123" without.
		char cy_char = (char) (y + 'a');

		if (withLetter) {
			return "" + cy_char + x; 
		} else {
			return "" + x;
		} 
	}
 
	/**
	 * 将 "X99999" 的字符串转为坐标值。
	 * 
	 * @param s
	 * @param mapId
	 * @return
	 */
	public static int parseCoordinate(String s, int mapId) {
		// Any exception during parsing yields 0, the same value returned for blank input.
		try {
			if (Utils.isBlank(s))
			{
				return 0;
			}
			int y = 0;
			int x;

			// 第一位应该是地图的字符表示
			if (s.length() > 0) {
				char first_char = s.charAt(0);
				// A leading lowercase letter supplies the map index and is stripped; otherwise the
				// index is taken from mapId. E.g. "c123" gives 2*50000000+123 = 100000123, and
				// "123" with mapId 50000007 gives 50000123.
				if (first_char >= 'a' && first_char <= 'z') {
					y = first_char - 'a';
					s = s.substring(1);
				} else {
					y = mapId / 50000000;
				}
			} else {
				return 0;
			}

			// 剩下的应该是整数
			x = Utils.parseInt(s, 0);
			return y * 50000000 + x;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 提取低3位的值
	 * 
	 * @param value
	 * @return
	 */
	public static byte getLowBits(int value) {
		// sId:876|543|210
		return (byte) (value & 7);
	}

	/**
	 * 提取中3位的值
	 * 
	 * @param value
	 * @return
	 */
	public static byte getHighBits(int value) {
		// sId:876|543|210
		return (byte) ((value >> 3) & 7);
	}

	/**
	 * 增加能力值。
	 * 
	 * @param player
	 * @param effectId
	 * @param effectValue
	 * @return
	 */
	public static boolean applySkillEffect( 
			Unit player, 
			  int effectId,
			  short effectValue) {
		
		// A null unit applies nothing and reports false.
		if(player == null)
		{
			return false;
		}

		// Effect ids of zero or below are rejected before the switch.
		if (effectId <= 0) {
			return false;
		}

		// 攻击力
		   int prop_att = 2;
		  // Attribute 18 is the base a percentage modifier is taken from; attribute 2 is the one
		  // written.
		  int raw_att = 18;

		 
		// Only ids 22 and 23 are applied here and return true; every other id returns false. With
		// effectValue 10 and attribute 18 at 250, id 22 writes 10 while id 23 writes 10*250/100 =
		// 25.
		switch (effectId) {
		case 22:
			applyValueModifier(player, prop_att, effectValue, false, -1);
			return true;
		case 23:

			applyValueModifier(player, prop_att, effectValue, true, raw_att);

			return true;
		default:
			return false;
		}

	}

	/**
	 * 将一个属性值扩散到人物和主人身上。
	 * 
	 * @param player
	 * @param prop_att
	 * @param effectValue
	 * @param isPercent
	 * @param raw_att
	 */
	private static void applyValueModifier(
			Unit player,
			
			  int prop_att,
			 int effectValue, boolean isPercent,
			  int raw_att) {
		// 修正给人物
		if (player == null) {
			// Repeats the null guard because this helper may be called with units that
			// applyValueModifier's callers have not checked.
			return;
		}
		// Multiplying before dividing keeps small percentages from truncating: 10*250/100 = 25,
		// whereas 10/100*250 would be 0 in integer arithmetic.
		player.setAttribute(prop_att, isPercent ? effectValue
				* player.getAttribute(raw_att) / 100 : effectValue);
		// The parent node gets the same modifier, computed from its own attribute raw_att rather
		// than the unit's.
		MapNode actor = player.getParent();
		if (actor != null) {
			actor.setAttribute(prop_att, isPercent ? effectValue
					* actor.getAttribute(raw_att) / 100 : effectValue);
		}
		// 修正给徒弟
		 
		Unit owner = player;
		Object[] decors = null;

		if (decors != null) {
			for (int i = 0; i < decors.length; i++) {
				// Each non-null entry is cast to Decor and updated with the same formula, followed
				// by its parent when it has one.
				Decor decor = (Decor) decors[i];
				if (decor != null) {
					decor.setAttribute(prop_att, isPercent ? effectValue
							* decor.getAttribute(raw_att) / 100 : effectValue);
					actor = decor.getParent();
					if (actor != null) {
						actor.setAttribute(prop_att, isPercent ? effectValue
								* actor.getAttribute(raw_att) / 100
								: effectValue);
					}
				}
			}
		}
	}

	/**
	 * Thin wrapper that returns exactly what buildPowerDescription builds.
	 */
	public static String describePowerEffect(int effectId, short effectValue) {
		return buildPowerDescription(effectId, effectValue);
	}

	/**
	 * 用来跟Skill_Power表里的DESCRIPTION字段联合起来构成一句完整的说明
	 * 
	 * @param effectId
	 * @param effectValue
	 * @return
	 */
	public static String buildPowerDescription(int effectId, short effectValue) {
		// Most cases set desc and break to the shared return at the end, while others return at
		// once. Only non-negative values get an explicit "+", since a negative number already
		// prints its own minus sign; e.g. id 1 with 5 gives "攻击+5" and with -5 gives "攻击-5".
		String desc = null;
		switch (effectId) {
		case 1: {
			if (effectValue >= 0) {
				desc = "攻击+" + effectValue;
			} else {
				desc = "攻击" + effectValue;
			}
			break;
		}

		case 2: {
			if (effectValue >= 0) {
				desc = "攻击+" + effectValue + "%";
			} else {
				desc = "攻击" + effectValue + "%";
			}
			break;
		}

		case 3: {
			if (effectValue >= 0) {
				desc = "体质+" + effectValue;
			} else {
				desc = "体质" + effectValue;
			}
			break;
		}

		case 4: {
			if (effectValue >= 0) {
				desc = "体质+" + effectValue + "%";
			} else {
				desc = "体质" + effectValue + "%";
			}
			break;
		}

		case 5: {
			if (effectValue >= 0) {
				desc = "敏捷+" + effectValue;
			} else {
				desc = "敏捷" + effectValue;
			}
			break;
		}

		case 6: {
			if (effectValue >= 0) {
				desc = "基础敏捷+" + effectValue + "%";
			} else {
				desc = "基础敏捷" + effectValue + "%";
			}
			break;
		}

		case 7: {
			if (effectValue >= 0) {
				desc = "生命上限+" + effectValue;
			} else {
				desc = "生命上限" + effectValue;
			}
			break;
		}

		case 8: {
			if (effectValue >= 0) {
				desc = "生命上限+" + effectValue + "%";
			} else {
				desc = "生命上限" + effectValue + "%";
			}
			break;
		}

		case 9: {
			if (effectValue >= 0) {
				desc = "出手速度+" + effectValue + "%";
			} else {
				desc = "出手速度" + effectValue + "%";
			}
			break;
		}

		case 10: {
			if (effectValue >= 0) {
				desc = "命中率+" + effectValue + "%";
			} else {
				desc = "命中率" + effectValue + "%";
			}
			break;
		}

		case 11: {
			if (effectValue >= 0) {
				desc = "回避+" + effectValue + "%";
			} else {
				desc = "回避" + effectValue + "%";
			}
			break;
		}

		case 12: {
			if (effectValue >= 0) {
				desc = "致命率+" + effectValue + "%";
			} else {
				desc = "致命率" + effectValue + "%";
			}
			break;
		}

		case 13: {
			if (effectValue >= 0) {
				desc = "攻击力+" + effectValue + "%";
			} else {
				desc = "攻击力" + effectValue + "%";
			}
			break;
		}

		case 14: {
			if (effectValue >= 0) {
				desc = "护甲+" + effectValue + "%";
			} else {
				desc = "护甲" + effectValue + "%";
			}
			break;
		}

		case 15: {
			if (effectValue >= 0) {
				desc = "状态抵抗+" + effectValue + "%";
			} else {
				desc = "状态抵抗" + effectValue + "%";
			}
			break;
		}

		case 16: {
			if (effectValue >= 0) {
				desc = "伤害减免+" + effectValue + "%";
			} else {
				desc = "伤害减免" + effectValue + "%";
			}
			break;
		}

		case 17: {
			if (effectValue >= 0) {
				desc = "格挡+" + effectValue + "%";
			} else {
				desc = "格挡" + effectValue + "%";
			}
			break;
		}

		case 18: {
			if (effectValue >= 0) {
				desc = "破甲+" + effectValue + "%";
			} else {
				desc = "破甲" + effectValue + "%";
			}
			break;
		}

		case 19: {
			if (effectValue >= 0) {
				desc = "反击+" + effectValue + "%";
			} else {
				desc = "反击" + effectValue + "%";
			}
			break;
		}

		case 20: {
			if (effectValue >= 0) {
				desc = "生命吸收+" + effectValue + "%";
			} else {
				desc = "生命吸收" + effectValue + "%";
			}
			break;
		}

		case 21: {
			if (effectValue >= 0) {
				desc = "每回合自动恢复生命+" + effectValue + "%";
			} else {
				desc = "每回合自动恢复生命" + effectValue + "%";
			}
			break;
		}

		case 22: {
			if (effectValue >= 0) {
				desc = "生命+" + effectValue;
			} else {
				desc = "生命" + effectValue;
			}
			break;
		}

		case 23: {
			if (effectValue >= 0) {
				desc = "回复最大生命值+" + effectValue + "%";
			} else {
				// The negative branch changes the wording and flips the sign, so -20 reads
				// "造成最大生命值20%的伤害".
				desc = "造成最大生命值" + (-effectValue) + "%的伤害";
			}
			break;
		}

		case 24: {
			if (effectValue >= 0) {
				desc = "出手速度+" + effectValue;
			} else {
				desc = "出手速度" + effectValue;
			}
			break;
		}

		case 25: {
			if (effectValue >= 0) {
				desc = "命中+" + effectValue;
			} else {
				desc = "命中" + effectValue;
			}
			break;
		}

		case 26: {
			if (effectValue >= 0) {
				desc = "回避+" + effectValue;
			} else {
				desc = "回避" + effectValue;
			}
			break;
		}

		case 27: {
			if (effectValue >= 0) {
				desc = "致命点+" + effectValue;
			} else {
				desc = "致命点" + effectValue;
			}
			break;
		}

		case 28: {
			if (effectValue >= 0) {
				desc = "攻击力+" + effectValue;
			} else {
				desc = "攻击力" + effectValue;
			}
			break;
		}

		case 29: {
			if (effectValue >= 0) {
				desc = "护甲+" + effectValue;
			} else {
				desc = "护甲" + effectValue;
			}
			break;
		}

		case 30: {
			if (effectValue >= 0) {
				desc = "状态抵抗值+" + effectValue;
			} else {
				desc = "状态抵抗值" + effectValue;
			}
			break;
		}

		case 31: {
			if (effectValue >= 0) {
				desc = "伤害减免+" + effectValue;
			} else {
				desc = "伤害减免" + effectValue;
			}
			break;
		}

		case 32: {
			if (effectValue >= 0) {
				desc = "格挡+" + effectValue;
			} else {
				desc = "格挡" + effectValue;
			}
			break;
		}

		case 33: {
			if (effectValue >= 0) {
				desc = "破甲+" + effectValue;
			} else {
				desc = "破甲" + effectValue;
			}
			break;
		}

		case 34: {
			if (effectValue >= 0) {
				desc = "反击+" + effectValue;
			} else {
				desc = "反击" + effectValue;
			}
			break;
		}

		case 35: {
			if (effectValue >= 0) {
				desc = "基本生命吸收+" + effectValue;
			} else {
				desc = "基本生命吸收" + effectValue;
			}
			break;
		}

		case 36: {
			if (effectValue >= 0) {
				desc = "每回合生命恢复+" + effectValue;
			} else {
				desc = "每回合生命恢复" + effectValue;
			}
			break;
		}

		case 37:
			if (effectValue >= 0) {
				// A non-negative value is used as a state id, so 1 gives "清除目标中毒状态".
				desc = "清除目标" + getBufferName(effectValue) + "状态";
				break;
			}
			// 负值时与38相同

		case 38:
			desc = "战斗中复活并回复生命" + effectValue + "点";
			break;

		case 39: {
			if (effectValue >= 0) {
				desc = "武功附带伤害+" + effectValue;
			} else {
				desc = "武功附带伤害" + effectValue;
			}
			break;
		}

		case 40: {
			if (effectValue >= 0) {
				desc = "武功附带命中+" + effectValue;
			} else {
				desc = "武功附带命中" + effectValue;
			}
			break;
		}

		case 41: {
			if (effectValue >= 0) {
				desc = "武功附带致命点+" + effectValue;
			} else {
				desc = "武功附带致命点" + effectValue;
			}
			break;
		}

		case 42: {
			if (effectValue >= 0) {
				desc = "武功附带破甲+" + effectValue;
			} else {
				desc = "武功附带破甲" + effectValue;
			}
			break;
		}

		case 43: {
			if (effectValue >= 0) {
				desc = "武功附带消除状态+" + effectValue;
			} else {
				desc = "武功附带消除状态" + effectValue;
			}
			break;
		}

		case 44: {
			if (effectValue >= 0) {
				desc = "徒弟伤害+" + effectValue + "%";
			} else {
				desc = "徒弟伤害" + effectValue + "%";
			}
			break;
		}

		case 45: {
			if (effectValue >= 0) {
				desc = "徒弟生命上限+" + effectValue + "%";
			} else {
				desc = "徒弟生命上限" + effectValue + "%";
			}
			break;
		}

		case 46: {
			if (effectValue >= 0) {
				desc = "徒弟的攻击+" + effectValue + "%";
			} else {
				desc = "徒弟攻击" + effectValue + "%";
			}
			break;
		}

		case 47: {
			if (effectValue >= 0) {
				desc = "徒弟体质+" + effectValue + "%";
			} else {
				desc = "徒弟体质" + effectValue + "%";
			}
			break;
		}

		case 48: {
			if (effectValue >= 0) {
				desc = "徒弟敏捷+" + effectValue + "%";
			} else {
				desc = "徒弟敏捷" + effectValue + "%";
			}
			break;
		}

		case 49:
			return "复活并回复生命" + effectValue + "%";

		case 50: {
			if (effectValue >= 0) {
				desc = "空手攻击次数+" + effectValue;
			} else {
				desc = "空手攻击次数" + effectValue;
			}
			break;
		}

		case 51: {
			if (effectValue >= 0) {
				desc = "刀,剑攻击次数+" + effectValue;
			} else {
				desc = "刀,剑攻击次数" + effectValue;
			}
			break;
		}

		case 52: {
			if (effectValue >= 0) {
				desc = "枪,棒攻击次数+" + effectValue;
			} else {
				desc = "枪,棒攻击次数" + effectValue;
			}
			break;
		}

		case 53: {
			if (effectValue >= 0) {
				desc = "弓,弩攻击次数+" + effectValue;
			} else {
				desc = "弓,弩攻击次数" + effectValue;
			}
			break;
		}

		case 54: {
			if (effectValue >= 0) {
				desc = "所有武器攻击次数+" + effectValue;
			} else {
				desc = "所有武器攻击次数" + effectValue;
			}
			break;
		}

		case 55: {
			if (effectValue >= 0) {
				desc = "徒弟攻击次数+" + effectValue;
			} else {
				desc = "徒弟攻击次数" + effectValue;
			}
			break;
		}

		case 56: {
			if (effectValue >= 0) {
				desc = "空手伤害+" + effectValue + "%";
			} else {
				desc = "空手伤害" + effectValue + "%";
			}
			break;
		}

		case 57: {
			if (effectValue >= 0) {
				desc = "刀,剑武器伤害+" + effectValue + "%";
			} else {
				desc = "刀,剑武器伤害" + effectValue + "%";
			}
			break;
		}

		case 58: {
			if (effectValue >= 0) {
				desc = "枪,棒武器伤害+" + effectValue + "%";
			} else {
				desc = "枪,棒武器伤害" + effectValue + "%";
			}
			break;
		}

		case 59: {
			if (effectValue >= 0) {
				desc = "弓,弩武器伤害+" + effectValue + "%";
			} else {
				desc = "弓,弩武器伤害" + effectValue + "%";
			}
			break;
		}

		case 60: {
			if (effectValue >= 0) {
				desc = "所有武器伤害+" + effectValue + "%";
			} else {
				desc = "所有武器伤害" + effectValue + "%";
			}
			break;
		}

		case 61: {
			if (effectValue >= 0) {
				desc = "生命有效值+" + effectValue;
			} else {
				desc = "生命有效值" + effectValue;
			}
			break;
		}

		case 62: {
			if (effectValue >= 0) {
				desc = "增加自身生命+" + effectValue + "%";
			} else {
				desc = "增加自身生命" + effectValue + "%";
			}
			break;
		}

		case 63:
			// The local declared here stays in scope for later cases in the switch, which is why
			// case 66 assigns value without declaring it.
			String value = Utils.formatDecimal(effectValue, 1);

			if (effectValue >= 0) {
				desc = "附带吸血+" + value + "%";
			} else {
				desc = "附带吸血" + value + "%";
			}
			break;

		case 64:
			if (effectValue >= 0) {
				// Cases 64, 65 and 67 invert the sign in the text: 5 reads "目标反击值-5" and -5 reads
				// "目标反击值+5".
				desc = "目标反击值-" + (effectValue);
			} else {
				desc = "目标反击值+" + (-effectValue);
			}
			break;

		case 65:
			if (effectValue >= 0) {
				desc = "目标格挡值-" + (effectValue);
			} else {
				desc = "目标格挡值+" + (-effectValue);
			}
			break;

		case 66:
			// The number is formatted from its absolute value, so the sign appears only once,
			// through the +/- wording.
			value = Utils.formatDecimal(Math.abs(effectValue), 1);
			if (effectValue >= 0) {
				desc = "目标状态抵抗率-" + value;
			} else {
				desc = "目标状态抵抗率+" + value;
			}
			break;

		case 67:
			if (effectValue >= 0) {
				desc = "目标伤害减免值-" + (effectValue);
			} else {
				desc = "目标伤害减免值+" + (-effectValue);
			}
			break;

		case 68:
			return "主人受到攻击时," + effectValue + "%几率为其承受伤害";
		case 69:
			return "受到攻击时,所携带徒弟" + effectValue + "%几率为其承受伤害";
		case 70:
			return "战斗后，恢复力" + effectValue + "%";
		case 71:
			return "开通" + effectValue + "格仓库";

		case 72:
			return "直接开启";
		case 73:
			return "需要银钥匙";
		case 74:
			return "需要金钥匙";

		case 75:
			// A non-negative value returns an empty string; a negative one falls through to case
			// 76's text.
			if (effectValue >= 0) {
				return "";
			}

		case 76:
			if (effectValue >= 0) {
				desc = "传送到世界地图+" + (effectValue);
			} else {
				desc = "传送到世界地图" + (effectValue);
			}
			break;

		case 77:
			return "";

		case 78: {
			if (effectValue >= 0) {
				desc = "重置任务+" + effectValue;
			} else {
				desc = "重置任务" + effectValue;
			}
			break;
		}

		case 79:
			return "";
		case 80:
			return "";

		case 81: {
			if (effectValue >= 0) {
				desc = "装扮+" + effectValue;
			} else {
				desc = "装扮" + effectValue;
			}
			break;
		}
		case 82:
			return "";

		case 83: {
			if (effectValue >= 0) {
				desc = "称号+" + effectValue;
			} else {
				desc = "称号" + effectValue;
			}
			break;
		}

		case 84:
			return effectValue + "%几率替目标抵挡所有攻击";

		case 85:
			return "使用后，目前所携带徒弟经验+" + effectValue;

		case 86:
			return "使用后，角色经验+" + effectValue;

		case 87:
			// The value is read in tenths: 15 gives 15/10 = 1 and 15%10 = 5, so "战斗经验1.5倍".
			return "战斗经验" + effectValue / 10 + "." + (effectValue % 10) + "倍";

		case 88:
			return "未鉴定属性";

		case 89: {
			if (effectValue >= 0) {
				desc = "剑攻击次数+" + effectValue;
			} else {
				desc = "剑攻击次数" + effectValue;
			}
			break;
		}

		case 90: {
			if (effectValue >= 0) {
				desc = "刀攻击次数+" + effectValue;
			} else {
				desc = "刀攻击次数" + effectValue;
			}
			break;
		}

		case 91: {
			if (effectValue >= 0) {
				desc = "枪攻击次数+" + effectValue;
			} else {
				desc = "枪攻击次数" + effectValue;
			}
			break;
		}

		case 92: {
			if (effectValue >= 0) {
				desc = "棒攻击次数+" + effectValue;
			} else {
				desc = "棒攻击次数" + effectValue;
			}
			break;
		}

		case 93: {
			if (effectValue >= 0) {
				desc = "弩攻击次数+" + effectValue;
			} else {
				desc = "弩攻击次数" + effectValue;
			}
			break;
		}

		case 94: {
			if (effectValue >= 0) {
				desc = "弓攻击次数+" + effectValue;
			} else {
				desc = "弓攻击次数" + effectValue;
			}
			break;
		}

		case 95: {
			if (effectValue >= 0) {
				desc = "剑武器伤害+" + effectValue + "%";
			} else {
				desc = "剑武器伤害" + effectValue + "%";
			}
			break;
		}

		case 96: {
			if (effectValue >= 0) {
				desc = "刀武器伤害+" + effectValue + "%";
			} else {
				desc = "刀武器伤害" + effectValue + "%";
			}
			break;
		}

		case 97: {
			if (effectValue >= 0) {
				desc = "枪武器伤害+" + effectValue + "%";
			} else {
				desc = "枪武器伤害" + effectValue + "%";
			}
			break;
		}

		case 98: {
			if (effectValue >= 0) {
				desc = "棒武器伤害+" + effectValue + "%";
			} else {
				desc = "棒武器伤害" + effectValue + "%";
			}
			break;
		}

		case 99: {
			if (effectValue >= 0) {
				desc = "弩武器伤害+" + effectValue + "%";
			} else {
				desc = "弩武器伤害" + effectValue + "%";
			}
			break;
		}

		case 100: {
			if (effectValue >= 0) {
				desc = "弓武器伤害+" + effectValue + "%";
			} else {
				desc = "弓武器伤害" + effectValue + "%";
			}
			break;
		}

		case 101: {
			if (effectValue >= 0) {
				desc = "精力+" + effectValue;
			} else {
				desc = "精力" + effectValue;
			}
			break;
			}

		case 102: {
			if (effectValue >= 0) {
				desc = "精力+" + effectValue + "%";
			} else {
				desc = "精力" + effectValue + "%";
			}
			break;
			}
		case 103: {
			if (effectValue >= 0) {
				desc = "征战士兵升级+" + effectValue;
			} else {
				desc = "征战士兵升级" + effectValue;
			}
			break;
			}
		default:

			// Unknown ids produce text that carries both numbers, e.g. "未知power_200_3", instead of
			// null.
			return "未知power_" + effectId + "_" + effectValue;
		}
		return desc;

	}

	public static String getSkillTypeName(byte skillType) {
		// Bounds check against the table length; e.g. skill type 5 gives "skillType_5".
		if (skillType >= 0 && skillType < skillTypeNames.length) {
			return skillTypeNames[skillType];
		}

		return "skillType_" + skillType;
	}

	/**
	 * 根据武器限制类型的值得到自定义名称
	 * 
	 * @param weaponType
	 * @return
	 */
	public static String getWeaponTypeName(byte weaponType) {
		// Negative or too-large values return "weapon_" plus the value instead of throwing.
		if (weaponType >= 0 && weaponType < weaponTypeNames.length) {
			return weaponTypeNames[weaponType];
		}

		return "weapon_" + weaponType;
	}

	public static String getSkillAreaName(int id) {
		// Ids 0-24 map to table labels; any other id returns "skillArea_" plus the id.
		if (id >= 0 && id < skillAreaNames.length) {
			return skillAreaNames[id];
		}
		return "skillArea_" + id;
	}

	public static int getItemCategory(byte itemType) {
		// Groups item types into categories: 0-9 give 1, 10-19 or 22 give 2, 20 gives 3 and 21
		// gives 4. Negative types and every other value give 0.
		if (itemType >= 0 && itemType <= 9) {
			return 1;
		} else if (itemType >= 10 && itemType <= 19 || itemType == 22) {
			return 2;
		} else if (itemType == 20) {
			return 3;
		} else if (itemType == 21) {
			return 4;
		} else {
			return 0;
		}
	}

	/**
	 * 根据技能目标的值得到自定义名称
	 * 
	 * @param whom
	 * @return
	 */
	public static String getSkillTargetName(int whom) {
		// Same pattern on the public skillTargetNames array; e.g. 11 gives "skillTarget_11".
		if (whom >= 0 && whom < skillTargetNames.length) {
			return skillTargetNames[whom];
		}

		return "skillTarget_" + whom;
	}

	/**
	 * 根据技能AI类型的值得到自定义名称
	 * 
	 * @param aiType
	 * @return
	 */
	public static String getSkillAiTypeName(byte aiType) {
		// Out-of-range AI types return "SKILL_AI_TYPE_" plus the value.
		if (aiType >= 0 && aiType < skillAiTypeNames.length) {
			return skillAiTypeNames[aiType];
		}

		return "SKILL_AI_TYPE_" + aiType;
	}

	/**
	 * 根据品质的值得到自定义名称
	 * 
	 * @param rarityType
	 * @param isArtifact
	 * @return
	 */
	public static String getRarityName(byte rarityType, boolean isArtifact) {
		if (rarityType >= 0 && rarityType < rarityNames.length) {
			// For artifacts only rarity 1 is relabelled; every other in-range rarity reads from
			// the table.
			if (isArtifact && rarityType == 1) {
				return "优秀";
			} else {
				return rarityNames[rarityType];
			}
		}

		// Out-of-range rarity returns a fixed label instead of a prefixed id.
		return "不限品质";
	}

	public static int getQualityColor(int quality) {
		// Each quality 0-4 maps to its own constant int; any other quality falls back to the same
		// value as quality 0.
		switch (quality) {
		case 0:
			return 5395555;
		case 1:
			return 427264;
		case 2:
			return 27878;
		case 3:
			return 10771712;

		case 4:
			return 16711890;
		default:
			return 5395555;
		}
	}

	/**
	 * 根据道具类型的值得到自定义名称
	 * 
	 * @param type
	 * @return
	 */
	public static String getItemTypeName(byte type) {
		// Types 0-29 are in range; e.g. 30 gives "itemtype_30".
		if (type >= 0 && type < itemTypeNames.length) {
			return itemTypeNames[type];
		}

		return "itemtype_" + type;
	}

	/**
	 * 得到玩家角色的性别名称
	 * 
	 * @param type
	 * @return
	 */
	public static String getSexName(byte type) {
		// Only 0 and 1 are in range; e.g. 2 gives "sex_2".
		if (type >= 0 && type < sexNames.length) {
			return sexNames[type];
		}

		return "sex_" + type;
	}

	/**
	 * 得到玩家角色的阵营名称
	 * 
	 * @param clsgroup
	 * @return
	 */
	public static String getRaceName(int clsgroup) {
		// Only 0 and 1 are in range; any other group gives "race_" plus the value.
		if (clsgroup >= 0 && clsgroup < raceNames.length) {
			return raceNames[clsgroup];
		}
		return "race_" + clsgroup;
	}

	/**
	 * 得到玩家角色的职业名称
	 * 
	 * @param type
	 * @return
	 */
	public static String getJobName(byte type) {
		// Types 0-6 are in range, including the blank label at 0.
		if (type >= 0 && type < jobNames.length) {
			return jobNames[type];
		}

		return "job_" + type;
	}

	/**
	 * 得到玩家角色的职业介绍
	 * 
	 * @param type
	 * @return
	 */
	public static String getJobInfo(byte type) {
		// Types 0-4 are in range; 5 and 6 fall through to the "jobinfo_" text.
		if (type >= 0 && type < jobInfoTexts.length) {
			return jobInfoTexts[type];
		}

		return "jobinfo_" + type;
	}

	/**
	 * 根据官职的值得到自定义名称 职位名称:"无限制",":皇帝",":丞相",":元帅",":都指挥使",
	 * ":一品柱国",":二品护军", ":三品轻车都尉",":四品骑都尉",":五品骁骑尉", ":六品云骑尉",":武官",":援军",":士兵"
	 * 
	 * @param dignity
	 * @return
	 */
	public static String getOfficialTitle(byte dignity) {
		if (dignity >= 0 && dignity < officialTitleNames.length) {
			// Index 0 is shown as "--" rather than its table label.
			if (dignity == 0) {// 将 "无限制" 改成 "--"
				return "--";
			} else {
				return officialTitleNames[dignity];
			}
		}
		// Out-of-range titles give an empty string rather than a prefixed id.
		return "";
	}

	/**
	 * 根据建筑类型的值得到自定义名称
	 * 
	 * @param plugType
	 * @return
	 */
	public static String getBuildingName(int plugType) {
		if (plugType >= 0 && plugType < buildingNames.length) {
			// Index 0 is shown as "等级" rather than its table label.
			if(plugType == 0){
				return "等级";
			}
			return buildingNames[plugType];
		}

		return "building_" + plugType;
	}

	/**
	 * 根据攻击方式的值得到自定义名称
	 * 
	 * @param atkType
	 * @return
	 */
	public static String getAttackTypeName(byte atkType) {
		// Attack types 0-2 are in range; others give "atkType_" plus the value.
		if (atkType >= 0 && atkType < attackTypeNames.length) {
			return attackTypeNames[atkType];
		}

		return "atkType_" + atkType;
	}

	/**
	 * 将状态ID/阵法ID转换为二进制中的位，比如ID=1时，其二进制为0x00000010。 该值可直接用于 抵抗状态位、属性加成位。
	 * 
	 * @param id
	 * @return
	 */
	public static int toBitMask(int id) {
		// Id 0 maps to no bit at all rather than bit 0.
		if (id == 0) {
			return 0;
		}
		// Shifts 1 left by the id, e.g. id 3 gives 8. Java uses only the low five bits of an int
		// shift count, so id 33 gives the same mask as id 1.
		return 1 << id;
	}

	/**
	 * 根据状态ID得到状态名称
	 * 
	 * @param bufferId
	 * @return
	 */
	public static String getBufferName(int bufferId) {
		// Ids 9-14 are in range but hold empty labels.
		if (bufferId >= 0 && bufferId < bufferNames.length) {
			return bufferNames[bufferId];
		}

		return "buffer_" + bufferId;
	}

	/**
	 * 判断目标是否是单个位置
	 * 
	 * @param target
	 * @return 单个位置时为27，否则为26
	 */
	public static byte getTargetCode(int target) {
		// Treats target as a plain position number, not a bit mask.
		return computeTargetCode( target, false); 
	}

	public static byte computeTargetCode(int target, boolean mask) {

		// 单个
		if (mask) {
			// In mask form the target is compared numerically against 2 (bit 1) and 256 (bit 8),
			// so any value from 2 to 256 counts as single, e.g. 2 gives 27 and 512 gives 26.
			if (target >= toBitMask(1) && target <= toBitMask(8)) {
				return 27;
			}
		} else {
			// Plain positions 1-8 are single and give 27; 0, negatives and anything above 8 give
			// 26.
			if (target >= 1 && target <= 8) {
				return 27;
			}
		}

		// 全部或群体,实际上就是不指定位置
		return 26;

	}

	public static boolean isSpecialItemIdA(int proId) {
		// Inclusive range 40100-40199.
		return (proId >= 40100 && proId <= 40199);
	}

	public static boolean isSpecialItemIdB(int proId) {
		// Inclusive range 40200-40249.
		return (proId >= 40200 && proId <= 40249);
	}

	public static boolean isSpecialSkillId(short skillId) {
		// True for either inclusive band, 1500-1999 or 3500-3999.
		return (skillId >= 1500 && skillId <= 1999)
				|| (skillId >= 3500 && skillId <= 3999);
	}

	public static byte getLevelTier(int level) {
		byte result;

		// 100-1999 gives 0 and 2000-3999 gives 1; every other level, including those below 100,
		// gives 3.
		if (level >= 100 && level < 2000) {
			result = (byte) 0;
		} else if (level >= 2000 && level < 4000) {
			result = (byte) 1;
		} else {
			result = (byte) 3;
		}

		return result;
	}

	public static boolean isMidTierId(short speciesId) {
		int mask = 0;
		// The id is bucketed by thousands and only buckets 1 and 2 return true, so the result is
		// true exactly for 5000-6999.
		if (speciesId < 5000) {
			mask = 0;
		} else if (speciesId < 6000) {
			mask = 1;
		} else if (speciesId < 7000) {
			mask = 2;
		} else {
			mask = 3;
		}

		if (mask == 1 || mask == 2) {
			return true;
		}

		return false;
	}

	public static final boolean isSentinelId(int id) {
		// True only for 999.
		return (id == 999);
	}

	public static boolean isBasicId(int id) {
		// Inclusive 1-999, so 0 is excluded.
		return (id >= 1 && id <= 999);
	}

	public static boolean isRange10000(int id) {
		// Inclusive 10000-19999.
		return (id >= 10000 && id <= 19999);
	}

	public static boolean isRange20000(int id) {
		// Inclusive 20000-29999.
		return (id >= 20000 && id <= 29999);
	}

	/**
	 * Map ids 1 to 999 are the normal maps; Task.isAvailableFor binds tasks to them.
	 */
	public static boolean isNormalMap(int mapId) {
		return isBasicId(mapId);
	}

	/**
	 * Map ids 10000 to 29999 are the special maps, where no normal task can be done.
	 */
	public static boolean isSpecialMap(int mapId) {
		// Together the two ranges cover 10000-29999 without a gap.
		return isRange10000(mapId) || isRange20000(mapId);
	}

	/**
	 * 猛攻，治疗，守护，诅咒
	 * 
	 * @param fightId
	 * @return
	 */
	public static String getMercenaryFightName(int fightId) {
		// Fight ids 0-3 are in range; others give "mercenaryFight_" plus the id.
		if (fightId >= 0 && fightId < mercenaryFightNames.length) {
			return mercenaryFightNames[fightId];
		}

		return "mercenaryFight_" + fightId;
	}

	public static boolean isCategoryC(short order) {
		// Inclusive 20001-21999, so every value that isCategoryD accepts is also accepted here.
		return (order >= 20001 && order <= 21999);
	}

	public static boolean isCategoryD(short classLevel) {
		// Inclusive 21000-21999.
		return (classLevel >= 21000 && classLevel <= 21999);
	}

	public static boolean isCategoryE(short classLevel) {
		// Inclusive 22000-23999.
		return (classLevel >= 22000 && classLevel <= 23999);
	}

	/**
	 * 国书动作类型
	 * 
	 * @param bookId
	 * @return
	 */
	public static String getCountryBookName(int bookId) {
		// The index check is delegated to Utils.isInvalidIndex; when it reports true the prefixed
		// text is returned before the array is touched.
		if (Utils.isInvalidIndex(bookId, countryBookNames)) {
			return "countryBook_" + bookId;
		}
		return countryBookNames[bookId];
	}

	/**
	 * 格式化 资源时设置成[数值][资源名] 例如: 2 15 15木材。
	 * 
	 * @param type
	 * @param amount
	 * @return
	 */
	public static String formatMaterialAmount(int type, int amount) {
		// Type 2 is wood, 3 is stone and 4 is iron, e.g. (2, 15) gives "15木材"; any other type
		// gives the error label whatever the amount.
		switch (type) {
		case 2:
			return amount + "木材";
		case 3:
			return amount + "石材";
		case 4:
			return amount + "铁矿";
		default:
			return "数据错误";
		}
	}
}
