/*
 * Holds one task record decoded from a binary stream, decides whether a player may take, hold or
 * finish it, builds the text shown for it, and sends accept, submit, abandon and navigate
 * requests. fromBytes drives read, which fills the fields in a fixed order whose optional blocks
 * depend on bits of flags read earlier, then expands placeholders through formatText. Status and
 * access checks look up the player's held tasks through findUnit and test the goal and requirement
 * conditions. handleAction routes UI signals to the network calls, and a successful accept or
 * submit leads into accept or complete, which pick the follow-up step from ids read earlier.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Task {

	/**
	 * Besides the named checks, bits 0x200, 0x2000 and 0x400 decide which optional blocks read
	 * consumes, and bits from 0x100000 upward pick a variant in complete.
	 */
	public long flags;

	/**
	 * Set only by the constructor and used as the key for findUnit and in the network requests.
	 */
	private short id;

	public String name;

	public byte minLevel;

	public String title;

	public String description;

	/**
	 * Only its sign matters here: a positive value makes signal 25304 open a list screen instead
	 * of submitting directly.
	 */
	private int rewardFlag;

	public short grade;

	/**
	 * Compared with the quest's category or id in isAvailableFor.
	 */
	private byte side;

	private int exp;

	public int reputation;

	public int copper;

	public short contribution;

	private short cityProsperity;

	private short cityMilitary;

	private short nationMilitary;

	private short nationLand;

	private short nationProsperity;

	private short nationPeople;

	private short nationWood;

	private short nationStone;

	private short nationIron;

	public String summary;

	private String briefText;

	public String reward;

	public Equipment[] rewards = null;

	public Equipment[] optionalItems = null;

	public TaskCondition[] requirements = null;

	public TaskCondition[] goals = null;

	public int[] extraValues = null;

	private short nextTaskId;

	private short failTaskId;

	public short resourceId;

	private short successTaskId;

	private short linkedTaskId;

	public String npcName;

	public String location;

	public short offsetX;

	public short offsetY;

	/**
	 * Only tested in read, where a positive value means two more bytes follow.
	 */
	private short extraCount;

	/**
	 * Bit 0x40 also makes read expect three extra ints, hides the reputation amount in
	 * describeRewards and skips the confirmation panel in accept.
	 */
	public final boolean isCompleted() {
		return (flags & 0x40) > 0;
	}

	public final boolean isRepeatable() {
		return (flags & 0x1000) != 0;
	}

	/**
	 * Reports false for any bit once bit 0x40 is set, unlike testFlag.
	 */
	public final boolean hasFlag(int bit) {
		if (isCompleted()) {
			return false;
		}
		return (flags & bit) != 0;
	}

	private boolean testFlag(int bit) {
		return (flags & bit) != 0;
	}

	/**
	 * A null quest rejects. With bit 0x20 only the side must match the quest category; otherwise a
	 * day in either GameDescriptions range rejects, and a day that isBasicId must equal grade
	 * while the quest id must equal side.
	 */
	public final boolean isAvailableFor(Quest quest, int day) {
		if (quest == null) {
			return false;
		}
		Task task = this;
		if ((task.flags & 0x20) > 0) {
			if (task.side != quest.category) {
				return false;
			}
		} else {
			if (GameDescriptions.isRange10000(day)) {
				return false;
			}
			if (GameDescriptions.isRange20000(day)) {
				return false;
			}
			if (GameDescriptions.isBasicId(day)) {
				if (task.grade != day) {
					return false;
				}
			}
			if (GameDescriptions.isBasicId(day)) {
				if (task.side != quest.getId()) {
					return false;
				}
			}
		}
		return true;
	}

	public Task(short taskID) {
		id = taskID;
	}

	/**
	 * A null array, or any exception while decoding such as a truncated array, yields null rather
	 * than a partial task.
	 */
	public static Task fromBytes(byte[] data) {
		if (data == null) {
			return null;
		}
		Task result = null;
		ByteArrayInputStream arrayStream = new ByteArrayInputStream(data);
		DataInputStream inputStream = new DataInputStream(arrayStream);
		try {
			result = read(inputStream);
		} catch (Exception e) {
			result = null;
		} finally {
			Utils.closeQuietly(arrayStream);
			Utils.closeQuietly(inputStream);
		}
		return result;
	}

	/**
	 * Field order must match the stream exactly; each conditional read depends on a value read
	 * earlier, so moving one line shifts every later field.
	 */
	private static Task read(DataInputStream din) throws IOException {
		Task task = new Task(din.readShort());
		task.name = din.readUTF();
		task.minLevel = din.readByte();
		task.title = din.readUTF();
		task.description = din.readUTF();
		task.flags = din.readLong();
		task.grade = din.readShort();
		task.side = din.readByte();
		// A short and a byte are consumed but not kept.
		din.readShort();
		din.readByte();
		task.rewardFlag = din.readInt();
		task.extraCount = din.readShort();
		// Two bytes follow only for a positive count; a count of 0 leaves the next read at
		// summary.
		if (task.extraCount > 0) {
			din.readByte();
			din.readByte();
		}
		task.summary = din.readUTF();
		task.briefText = din.readUTF();
		task.reward = din.readUTF();
		task.exp = din.readInt();
		// Reputation and copper are read as shorts and widened to int, so their range is that of a
		// short.
		task.reputation = din.readShort();
		task.copper = din.readShort();
		// Bit 0x200 carries nine shorts, in this stream order with the two city values last.
		if ((task.flags & 0x200) != 0) {
			task.contribution = din.readShort();
			task.nationLand = din.readShort();
			task.nationProsperity = din.readShort();
			task.nationPeople = din.readShort();
			task.nationWood = din.readShort();
			task.nationStone = din.readShort();
			task.nationIron = din.readShort();
			task.cityMilitary = din.readShort();
			task.cityProsperity = din.readShort();
		}
		if ((task.flags & 0x2000) != 0) {
			task.nationMilitary = din.readShort();
		}
		// Bit 0x400 carries the follow-up ids used by accept and complete; each of the first two
		// is followed by two extra bytes when positive.
		if ((task.flags & 0x400) != 0) {
			task.nextTaskId = din.readShort();
			if (task.nextTaskId > 0) {
				din.readByte();
				din.readByte();
			}
			task.failTaskId = din.readShort();
			if (task.failTaskId > 0) {
				din.readByte();
				din.readByte();
			}
			task.resourceId = din.readShort();
			task.successTaskId = din.readShort();
			task.linkedTaskId = din.readShort();
		}
		// Bit 0x40 adds three ints and two skipped bytes.
		if (task.isCompleted()) {
			task.extraValues = new int[3];
			task.extraValues[0] = din.readInt();
			task.extraValues[1] = din.readInt();
			task.extraValues[2] = din.readInt();
			din.readByte();
			din.readByte();
		}
		// readByte is signed, so a count byte of 0x80 or above reads negative and, like zero,
		// leaves the array null; 0xFF reads as -1.
		int count = din.readByte();
		if (count > 0) {
			task.rewards = new Equipment[count];
			for (int i = 0; i < count; i++) {
				Equipment gift = Equipment.readFrom(din);
				task.rewards[i] = gift;
			}
		}
		count = din.readByte();
		if (count > 0) {
			task.optionalItems = new Equipment[count];
			for (int i = 0; i < count; i++) {
				Equipment item = Equipment.readFrom(din);
				task.optionalItems[i] = item;
			}
		}
		count = din.readByte();
		if (count > 0) {
			task.requirements = new TaskCondition[count];
			for (int i = 0; i < count; i++) {
				TaskCondition req = TaskCondition.read(din);
				task.requirements[i] = req;
			}
		}
		count = din.readByte();
		if (count > 0) {
			task.goals = new TaskCondition[count];
			for (int i = 0; i < count; i++) {
				TaskCondition goal = TaskCondition.read(din);
				task.goals[i] = goal;
			}
		}
		task.offsetX = din.readShort();
		task.offsetY = din.readShort();
		// Placeholders are expanded once here, using the player current at decode time; name is
		// left as stored.
		task.title = formatText(task.title);
		task.description = formatText(task.description);
		task.summary = formatText(task.summary);
		task.briefText = formatText(task.briefText);
		task.reward = formatText(task.reward);
		return task;
	}

	/**
	 * Blank text or no player returns the input unchanged. {1} becomes the player's name, {2} a
	 * word picked by getGrade, with the first word for grades outside 1 to 3, and {3} to {6} one
	 * of two words chosen by whether getRank is 0.
	 */
	public static String formatText(String text) {
		if (Utils.isBlank(text)) {
			return text;
		}
		MapNode actor = GameController.player;
		if (actor == null) {
			return text;
		}
		String grade = "尊者";
		switch (actor.getGrade()) {
		case 1:
			grade = "尊者";
			break;
		case 2:
			grade = "大夫";
			break;
		case 3:
			grade = "上人";
			break;
		}
		text = Formatter.replace(text, "{1}", actor.getName(), true);
		text = Formatter.replace(text, "{2}", grade, true);
		text = Formatter.replace(text, "{3}", actor.getRank() == 0 ? "大侠" : "女侠", true);
		text = Formatter.replace(text, "{4}", actor.getRank() == 0 ? "兄台" : "姑娘", true);
		text = Formatter.replace(text, "{5}", actor.getRank() == 0 ? "公子" : "小姐", true);
		text = Formatter.replace(text, "{6}", actor.getRank() == 0 ? "小兄弟" : "小丫头", true);
		return text;
	}

	/**
	 * Codes: 0 held with all goals met, 1 held with goals unmet, 2 not held but requirements met,
	 * 3 neither.
	 */
	public final byte getStatus(Unit player) {
		byte status = 0;
		if (player.findUnit(id) != null) {
			if (meetsGoals(player)) {
				status = 0;
			} else {
				status = 1;
			}
		} else {
			if (meetsRequirements(player)) {
				status = 2;
			} else {
				status = 3;
			}
		}
		return status;
	}

	/**
	 * hintArg is listed as an extra amount when positive; buildDetail passes 0. Each positive
	 * amount adds a label, its value and two spaces, and a newline separates them from the joined
	 * reward items, so exp 100 and copper 50 give two entries, a newline, then the item list.
	 */
	public final String describeRewards(int hintArg) {
		StringBuffer sb = new StringBuffer();
		String text = "";
		if (exp > 0) {
			text += "经验" + exp + "  ";
		}
		if (hintArg > 0) {
			text += "元宝" + hintArg + "  ";
		}
		if (reputation > 0) {
			text += "声望" + (isCompleted() ? "(未知)" : (reputation + "")) + "  ";
		}
		if (copper > 0) {
			text += "铜钱" + copper + "  ";
		}
		if (contribution > 0) {
			text += "贡献" + contribution + "  ";
		}
		if (cityProsperity > 0) {
			text += "城市繁荣度" + cityProsperity + "  ";
		}
		if (cityMilitary > 0) {
			text += "城市军力值" + cityMilitary + "  ";
		}
		if (nationMilitary > 0) {
			text += "国家军力值" + nationMilitary + "  ";
		}
		if (nationLand > 0) {
			text += "国家土地" + nationLand + "  ";
		}
		if (nationProsperity > 0) {
			text += "国家繁荣度" + nationProsperity + "  ";
		}
		if (nationPeople > 0) {
			text += "国家民众数" + nationPeople + "  ";
		}
		if (nationWood > 0) {
			text += "国家木材" + nationWood + "  ";
		}
		if (nationStone > 0) {
			text += "国家石材" + nationStone + "  ";
		}
		if (nationIron > 0) {
			text += "国家铁矿" + nationIron + "  ";
		}
		// The newline is added only if some amount was listed.
		if (!Utils.isBlank(text)) {
			text += "\n";
		}
		text += Equipment.joinList(rewards);
		if (!Utils.isBlank(text)) {
			sb.append(text);
		}
		return sb.toString();
	}

	/**
	 * Goal text gets a colored label; alt selects title over briefText for the trailing line.
	 */
	public final String buildSummary(boolean alt) {
		StringBuffer sb = new StringBuffer();
		String text = joinDescriptions(goals);
		if (!Utils.isBlank(text)) {
			sb.append(ColorText.colorize("目标：", 0) + text);
			sb.append("\n");
		}
		if (alt) {
			sb.append(title + "\n");
		} else {
			sb.append(briefText + "\n");
		}
		return sb.toString();
	}

	/**
	 * Description always comes first; alt adds the title in brackets when not blank, and hintArg
	 * appends the rewards and optional items.
	 */
	public final String buildDetail(boolean alt, boolean hintArg) {
		StringBuffer sb = new StringBuffer();
		sb.append(description);
		sb.append("\n");
		if (alt) {
			if (!Utils.isBlank(title)) {
				sb.append("(" + ColorText.colorize(title, 0) + ")");
				sb.append("\n");
			}
		}
		sb.append("\n");
		String text = joinDescriptions(goals);
		if (!Utils.isBlank(text)) {
			sb.append(ColorText.colorize("目标：", 0) + text);
			sb.append("\n");
		}
		if (hintArg) {
			sb.append(describeRewards(0));
			text = Equipment.joinList(optionalItems);
			if (!Utils.isBlank(text)) {
				sb.append(ColorText.colorize("可选物品：", 0) + "\n" + text);
			}
		}
		return sb.toString();
	}

	/**
	 * A null array gives null, while an array of only null or blank entries gives an empty string;
	 * callers test with isBlank, so both mean no goal text.
	 */
	public static String joinDescriptions(TaskCondition[] conditions) {
		if (conditions == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		String text = null;
		for (int i = 0; i < conditions.length; i++) {
			TaskCondition condition = conditions[i];
			if (condition == null) {
				continue;
			}
			text = condition.describe();
			if (Utils.isBlank(text)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(text);
		}
		return sb.toString();
	}

	/**
	 * True as soon as one non-null slot exists; used to force a reward choice before submitting.
	 */
	private boolean hasOptionalItems() {
		if (optionalItems != null) {
			if (optionalItems.length > 0) {
				for (int i = 0; i < optionalItems.length; i++) {
					if (optionalItems[i] != null) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * A null hero fails and minLevel is compared against getWeight before any condition. With no
	 * requirements it passes; otherwise every entry must be non-null and satisfied.
	 */
	public final boolean meetsRequirements(Unit hero) {
		if (hero == null) {
			return false;
		}
		if (minLevel > hero.getWeight()) {
			return false;
		}
		if (requirements == null) {
			return true;
		}
		for (int i = 0; i < requirements.length; i++) {
			if (!requirements[i].isSatisfied(hero)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A null goal list counts as met, so getStatus reports 0 for such a task once held.
	 */
	public final boolean meetsGoals(Unit hero) {
		if (goals == null) {
			return true;
		}
		for (int i = 0; i < goals.length; i++) {
			TaskCondition condition = goals[i];
			if (!condition.isSatisfied(hero)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Calls addProgress with zeros, true and null on each non-null goal.
	 */
	public final void triggerGoals() {
		if (goals == null || goals.length <= 0) {
			return;
		}
		for (int i = 0; i < goals.length; i++) {
			if (goals[i] == null) {
				continue;
			}
			TaskCondition condition = goals[i];
			condition.addProgress(0, 0, true, null);
		}
	}

	/**
	 * Sends the chosen item id, or -1 with no item. On success the reply is applied, the task is
	 * removed from the player's held list, the view is refreshed and complete runs before the
	 * random box is read from the same reply.
	 */
	public static boolean submit(Unit player, Quest owner, Task task, Equipment trailingItem, int useEcash) {
		if (player == null || owner == null) {
			return false;
		}
		if (task == null) {
			return false;
		}
		DataBuffer head = Network.buildSubmitRequest((short) owner.getId(), task.id, trailingItem != null ? trailingItem.itemId : -1, useEcash);
		if (!Network.isSuccess(head)) {
			return false;
		}
		DataBuffer reply = Network.getResponse();
		if (reply == null) {
			return false;
		}
		Network.applyResult(player, task.id, reply);
		Task target = task;
		Unit me = player;
		if (target != null) {
			me.removeUnit(target, false);
		}
		AutoRoute.autoMove(78);
		GameController.refreshAll(true);
		task.complete(owner);
		RandomBoxHandler.readRandomBox(reply, null);
		return true;
	}

	public final short getId() {
		return id;
	}

	/**
	 * threshold is a task id; a non-positive one or a null hero passes. Bit 0x1 passes when the
	 * player's bit for that id is set, 0x2 when the task is held with goals unmet, 0x4 when held
	 * with goals met, 0x8 when not held and the bit is clear; flags 0x4 with the task held but
	 * unfinished returns false.
	 */
	public static boolean checkAccess(Unit hero, int threshold, byte flags) {
		if (threshold <= 0) {
			return true;
		}
		if (hero == null) {
			return true;
		}
		if ((flags & 0x1) != 0) {
			if (hasBit(hero, threshold)) {
				return true;
			}
		}
		Task task = null;
		task = hero.findUnit((short) threshold);
		if (task != null) {
			boolean completed = false;
			completed = task.meetsGoals(hero);
			if (completed) {
				if ((flags & 0x4) != 0) {
					return true;
				}
			} else {
				if ((flags & 0x2) != 0) {
					return true;
				}
			}
		} else {
			if ((flags & 0x8) != 0) {
				if (!hasBit(hero, threshold)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Bit n sits in data[n / 8] at position n % 8 from the low end, so swornId 10 tests bit 2 of
	 * data[1]; negative or out-of-range ids report false.
	 */
	public static boolean hasBit(Unit hero, int swornId) {
		if (hero == null) {
			return false;
		}
		byte[] data = hero.data;
		if (swornId < 0 || data == null) {
			return false;
		}
		int index = swornId / 8;
		int mask = swornId % 8;
		if (index >= 0 && index < data.length && (data[index] & (1 << mask)) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * True when some held task is available for the quest on the current map id and has its goals
	 * met.
	 */
	public static boolean hasAvailableTask(Unit player, Quest owner) {
		Task[] unused = player.units;
		if (unused == null || unused.length < 0) {
			return false;
		}
		int day = GameController.getMapId();
		Task task = null;
		for (int i = 0; i < unused.length; i++) {
			task = unused[i];
			if (task == null) {
				continue;
			}
			if (!task.isAvailableFor(owner, day)) {
				continue;
			}
			if (!task.meetsGoals(player)) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * Flag 2 asks for a held task, 1 for one not held. A negative result byte is followed by a
	 * message, and -111 shows a fixed popup instead of it. Otherwise a boolean decides whether the
	 * reply carries a map to load or is only acknowledged.
	 */
	public static boolean navigateTo(Task task) {
		if (task == null) {
			return false;
		}
		short taskID = task.id;
		Unit player = GameController.player;
		if (player == null) {
			return false;
		}
		byte flags = 2;
		Task mine = player.findUnit(taskID);
		if (mine == null) {
			flags = 1;
		}
		DataBuffer buff = Network.buildNavigateRequest(taskID, flags);
		if (!Network.isSuccess(buff)) {
			return false;
		}
		DataBuffer reply = Network.getResponse();
		if (reply == null) {
			return false;
		}
		byte res = reply.readByte();
		if (res < 0) {
			String msg = reply.readString();
			if (res == -111) {
				UiScreen.clearPanels();
				MessageBoard.addPopup(ColorText.colorize("您要找的目标在本地图！", 0xfada89));
			} else {
				UiScreen.showWarning(msg);
			}
			return false;
		}
		boolean flip = reply.readBoolean();
		if (flip) {
			MapPanel.loadMap(reply);
		} else {
			Network.acknowledge(reply);
		}
		return true;
	}

	/**
	 * The panel and the 500 ms wait are skipped when bit 0x40 or 0x80 is set. Then resourceId,
	 * else nextTaskId, picks a follow-up and returns; only with neither does it run the guide
	 * check and, for repeatable tasks, reopen the dialog.
	 */
	private void accept(Quest scene) {
		Task msg = this;
		boolean platforms = false;
		if (isCompleted()) {
			platforms = true;
		} else {
			if ((msg.flags & 0x80) > 0) {
				platforms = true;
			} else {
				platforms = false;
			}
		}
		if (!platforms) {
			UiRenderer.showPanel(1232, true);
			MainCanvas.waitWithMessage(500);
		}
		AutoRoute.autoMove(78);
		if (resourceId > 0) {
			GameController.requestAction(resourceId, scene.getId());
			return;
		}
		if (nextTaskId > 0) {
			GameController.changeMap(nextTaskId);
			return;
		}
		if (GameController.canAct()) {
			GameController.checkGuideFlag(this);
		}
		if (isRepeatable()) {
			Quest.showTaskDialog(GameController.player, this, scene, (byte) 12);
		}
	}

	/**
	 * The first of seven flag bits found, in the order tested, picks variant 1 to 7 and ends the
	 * method after queuing a message; with both 0x200000 and 0x800000 set, variant 2 wins.
	 * Otherwise successTaskId, failTaskId and linkedTaskId are tried in that order, and with none
	 * set the nearest task is opened.
	 */
	private void complete(Quest scene) {
		byte platformVariant = 0;
		boolean nothing = false;
		MapPanel.releaseMarkers();
		if (GameController.canAct()) {
			GameController.checkTaskGuide(this);
		}
		if (testFlag(0x100000)) {
			nothing = true;
			platformVariant = 1;
		} else if (testFlag(0x200000)) {
			nothing = true;
			platformVariant = 2;
		} else if (testFlag(0x400000)) {
			nothing = true;
			platformVariant = 3;
		} else if (testFlag(0x800000)) {
			nothing = true;
			platformVariant = 4;
		} else if (testFlag(0x8000000)) {
			nothing = true;
			platformVariant = 5;
		} else if (testFlag(0x10000000)) {
			nothing = true;
			platformVariant = 6;
		} else if (testFlag(0x20000000)) {
			nothing = true;
			platformVariant = 7;
		}
		if (nothing) {
			MainCanvas.setPlatformVariant(platformVariant);
			GameController.queueMessage(63);
		}
		if (nothing) {
			return;
		}
		if (successTaskId > 0) {
			GameController.requestAction(successTaskId, scene.getId());
			return;
		}
		if (failTaskId > 0) {
			GameController.changeMap(failTaskId);
			return;
		}
		// A linked id the scene cannot find ends here without opening the nearest task.
		if (linkedTaskId > 0) {
			Task next = scene.findTask(linkedTaskId);
			if (next != null) {
				UiScreen.clearPanels();
				Quest.dispatchTask(next, scene);
				return;
			}
			return;
		}
		GameController.openNearestTask(true);
	}

	/**
	 * Signal -1 returns true at once. 25301 accepts, 25302 navigates, 25303 abandons, 25304
	 * submits, 25305 refreshes the item, 25306 reruns the accept steps, 25307 takes an offline
	 * task and 25308 opens a dialog. Only accept, abandon and submit fall through to fire handler
	 * 110 on the parent when they succeed; the others return directly, and an unknown signal
	 * returns false.
	 */
	public static boolean handleAction(UiScreen panel, Quest scene, Equipment item, int signal) {
		boolean nothing = false;
		boolean missing = false;
		Unit player = null;
		Task theme = null;
		Pager data = panel.getStateData();
		if (data != null) {
			player = data.getResources();
			theme = data.getTheme();
		}
		if (signal == -1) {
			return true;
		}
		if (signal == 25301) {
			nothing = false;
			// The do-while(false) lets each failed step break to the shared ending with nothing
			// still false.
			do {
				if (player == null || scene == null || theme == null) {
					break;
				}
				short owner = (short) scene.getId();
				DataBuffer body1 = Network.buildAcceptRequest(owner, theme.id);
				if (!Network.isSuccess(body1)) {
					break;
				}
				DataBuffer reply = Network.getResponse();
				if (reply == null) {
					break;
				}
				// False means the task is added and accept follows; true means a status byte
				// follows, where nonzero brings a warning string and zero a result applied as a
				// completion.
				boolean alreadyHeld = reply.readBoolean();
				if (!alreadyHeld) {
					player.addUnit(theme);
					if (!Utils.isBlank(theme.title)) {
						MessageBoard.addPopup("简报:" + theme.title);
					}
					GameController.refreshAll(true);
					theme.accept(scene);
					nothing = true;
				} else {
					byte ret = reply.readByte();
					if (ret != 0) {
						String text = reply.readString();
						UiScreen.showWarning(text);
						break;
					}
					Network.applyResult(player, theme.id, reply);
					GameController.refreshAll(true);
					theme.complete(scene);
					nothing = true;
					break;
				}
			} while (false);
		} else {
			if (signal == 25303) {
				if (theme == null) {
					return false;
				}
				String text = "您确定要放弃任务<" + ColorText.colorize(theme.name, 0xe000d3) + ">吗？";
				// Only a result of 1 from the confirm proceeds.
				byte ret = UiScreen.showConfirmWithTimeout("温馨提示", text, 6);
				if (ret != 1) {
					return false;
				}
				missing = false;
				do {
					// The abandon request is sent only for a task the player holds.
					Task task = player.findUnit(theme.id);
					if (task == null) {
						break;
					}
					DataBuffer body1 = Network.buildAbandonRequest(theme.id);
					if (!Network.isSuccess(body1)) {
						break;
					}
					player.removeUnit(theme, true);
					GameController.refreshMonsters(true, true);
					AutoRoute.autoMove(78);
					missing = true;
				} while (false);
				nothing = missing;
			} else if (signal == 25304) {
				if (theme == null) {
					return false;
				}
				if (theme.hasOptionalItems() && item == null) {
					UiScreen.showReminder("请选择奖励物品！");
					return false;
				}
				boolean platforms = false;
				if (theme.rewardFlag > 0) {
					platforms = true;
				}
				if (platforms) {
					UiScreen.openFromList(player, scene, theme, item, (byte) 1, theme.id, (byte) 0);
					return true;
				}
				nothing = submit(player, scene, theme, item, -1);
			} else if (signal == 25305) {
				if (item != null) {
					item.refresh(panel, true);
				}
				return false;
			} else if (signal == 25308) {
				Quest.showTaskDialogWithCallback(player, theme, scene, (byte) 6, panel.getParent());
				return true;
			} else if (signal == 25307) {
				Task task = theme;
				if (theme == null) {
					return false;
				}
				String text = "离线任务";
				String desc = "接离线任务将会玩家离线，是否继续？";
				int s = 3;
				byte op = UiScreen.showConfirmWithTimeout(text, desc, s);
				if (op != 1) {
					return false;
				}
				DataBuffer body2 = Network.buildOfflineAcceptRequest(task.id);
				if (!Network.isSuccess(body2)) {
					return false;
				}
				// The offline session starts only when Network.pendingOffline is non-null after
				// the request.
				if (Network.pendingOffline != null) {
					OfflineSession.start();
				}
				return true;
			} else if (signal == 25306) {
				if (theme == null) {
					return false;
				}
				theme.accept(scene);
				return true;
			} else if (signal == 25302) {
				return navigateTo(theme);
			}
		}
		if (nothing) {
			UiScreen parent = panel.getParent();
			if (parent != null) {
				parent.fireHandler(110);
			}
		}
		return nothing;
	}

	/**
	 * Reads a count byte, then per task an id, name, description and contribution into bare Task
	 * objects that never pass through read or formatText. The dialog lists only the names, with
	 * the Task objects passed alongside in the same order.
	 */
	public static void showOfflineTasks(Quest quest) {
		DataBuffer body = Network.buildOfflineListRequest();
		if (!Network.isSuccess(body)) {
			return;
		}
		DataBuffer reply = Network.getResponse();
		if (reply == null) {
			return;
		}
		String hint = null;
		int tasks = reply.readByte();
		if (tasks <= 0) {
			hint = "没有可接的离线任务！";
			UiScreen.showReminder(hint);
			return;
		}
		Vector taskObjs = new Vector();
		for (int i = 0; i < tasks; i++) {
			Task theme = new Task(reply.readShort());
			theme.name = reply.readString();
			theme.description = reply.readString();
			theme.contribution = reply.readShort();
			taskObjs.addElement(theme);
		}
		Vector entries = new Vector();
		for (int i = 0; i < taskObjs.size(); i++) {
			Task theme = (Task) taskObjs.elementAt(i);
			entries.addElement(new Object[] {
				theme.name
			});
		}
		String left = "";
		String center = "";
		String right = "";
		if (quest != null) {
			left = quest.getName();
			center = quest.displayName;
		}
		Pager state = new Pager(null);
		state.setPainter(quest);
		UiScreen.createDialog(left, center, right, null, entries, taskObjs, (byte) 2, state);
	}

}
