/*
 * Drives a unit's tabbed detail screen. It paints stats, equipment, skills, battle records and
 * photo slots, and lets the player move free points between three base attributes before
 * committing them. An instance takes a snapshot of the unit in load and tracks pending point moves
 * as the gap between originalValues (edited) and currentValues (loaded). refreshDetails previews
 * the resulting stats, and on confirmation the changes are sent from collectChanges or the
 * snapshot is put back by save. The static side works on element and panel ids: applyAction swaps
 * in the chosen tab body, prepareAction fetches each tab's data while its Pager flag bit is clear,
 * and the refresh methods fill rows from the unit, while onEventWithCode routes screen events by
 * screen level and then by clicked element id.
 */
package unnamed;

import java.util.Vector;

public final class StatPanel implements Listener {
	/**
	 * Argument lists for Formatter.format, indexed by stat type. describeStat rebuilds it on each
	 * call, and because it is static it is shared by every instance.
	 */
	private static String[][] detailLines = null;

	/**
	 * Point-removal charge used by computeCost. Index 0 is the currency code passed to
	 * MapNode.currencyName, index 1 the amount per removed point, and index 2 the cap handed to
	 * GameController.calcBonusCapped. It is public and mutable, so a change affects every later
	 * cost that is shown and checked.
	 */
	public static int[] LIMITS = { 9, 2, 100 };

	/**
	 * Per-row values for describeItem, rebuilt from the hero on each call. Entry k is the argument
	 * for Constants.rewardDescriptions[k].
	 */
	private String[] itemLines = null;

	/**
	 * Free points (hero attribute 3) at load time. save writes this back to hero.power to undo
	 * pending moves.
	 */
	private int points;
	/**
	 * hero.hp at load time, put back by save.
	 */
	private int growth;
	/**
	 * Snapshot of the derived stats taken in load: maxLife from hero.birthId, and speed through
	 * postBattleRegen from stat1 through stat16. appendChanges compares them with the hero's
	 * values after a recompute, and refreshDetails builds its preview from maxLife, speed, armor
	 * and the damage pair.
	 */
	private int maxLife;
	private int speed;
	private int minDamage;
	private int maxDamage;
	private byte attackCount;
	private int armor;
	private int dodge;
	private int hitRate;
	private short critRate;
	private int statusResist;
	private int damageReduction;
	private int block;
	private int counter;
	private int lifeSteal;
	private int regen;
	private int battleRegen;
	private int postBattleRegen;
	/**
	 * Fallback values read by describeStat when the hero is not a Decor; a Decor supplies its own
	 * extraB to extraF instead.
	 */
	public short extraB;
	public short extraC;
	public short extraD;
	public short extraE;
	public short extraF;
	/**
	 * Edited value of each of the three attributes. It starts equal to currentValues and is the
	 * side adjustStat changes, so its difference from currentValues is the pending allocation.
	 */
	private int[] originalValues;
	/**
	 * Unit being edited; null means load got no unit, and then every event is ignored.
	 */
	private Unit hero;
	/**
	 * The three base attributes as loaded (intellect, vitality, spirit). save writes them back to
	 * the hero, so they are the restore point.
	 */
	private short[] currentValues;
	/**
	 * Bonus part of attributes 5, 6 and 7 (total minus base), shown next to the base by
	 * Unit.formatValue.
	 */
	private int[] bonusValues;

	/**
	 * Takes the snapshot at once. A null hero leaves the arrays unset and onEventWithCode then
	 * ignores every event.
	 */
	public StatPanel(Unit hero) {
		this.load(hero);
	}

	/**
	 * Moves one free point into (delta 1) or out of (delta -1) the attribute row selected in slot
	 * list 2130. The row's priority minus 2131 gives the slot, and slot plus 5 gives the hero
	 * attribute id, so row 2132 edits slot 1 and attribute 6. A move is refused when the slot is
	 * outside 0..2, when the edited value would drop below 0, or when free points would go
	 * negative. A rise also needs attribute 3 above 0.
	 */
	private final void adjustStat(UiScreen parent, int delta) {
		SelectableGrid slotList;
		if ((slotList = parent.getPanelAt(2130)) == null)
			return;
		if (delta > 0 && this.hero.getAttribute(3) <= 0)
			return;
		LayoutNode selected;
		if ((selected = slotList.selected) == null)
			return;
		final int index = 5 + (selected.getPriority() - 2131);
		int value = delta;
		int slot = index;
		StatPanel panelRef = this;
		slot -= 5;
		boolean success;
		if (slot >= 0 && slot < panelRef.originalValues.length)
			if (panelRef.originalValues[slot] + value < 0) {
				success = false;
			} else if (panelRef.hero.getAttribute(3) - value < 0) {
				success = false;
			} else {
				// The three updates go together: originalValues records the pending move, while
				// the hero's attribute and its free points get the delta and its negation, so a
				// recompute sees the move. The delta is passed, not the new total.
				panelRef.originalValues[slot] += value;
				panelRef.hero.setAttribute(index, value);
				panelRef.hero.setAttribute(3, -value);
				success = true;
			}
		else
			success = false;
		if (success == true) {
			StatPanel.refreshDetails(parent, this.hero, false, false);
			// Clearing Pager bit 2 makes the next prepareAction for tabs 2102, 2103 or 6301 fetch
			// and take a new snapshot.
			parent.getStateData().setFlag2(false, 2);
		}
	}

	/**
	 * Lists each derived stat whose load-time snapshot differs from the hero's current value.
	 * showConfirm calls it right after GameController.doPlayerAction(hero, 2), so the hero side
	 * then holds the values with the pending points.
	 */
	private final void appendChanges(StringBuffer buffer) {
		buffer.append("属性变化如下：\n");
		appendDiff(buffer, maxLife, hero.birthId, "生命上限");
		appendDiff(buffer, speed, hero.stat1, "速度");
		appendDiff(buffer, minDamage, hero.stat2, "最小伤害");
		appendDiff(buffer, maxDamage, hero.stat3, "最大伤害");
		appendDiff(buffer, attackCount, hero.stat4, "攻击次数");
		appendDiff(buffer, armor, hero.stat5, "护甲");
		appendDiff(buffer, dodge, hero.stat6, "回避");
		appendDiff(buffer, hitRate, hero.stat7, "命中");
		appendDiff(buffer, critRate, hero.stat8, "致命");
		appendDiff(buffer, statusResist, hero.stat9, "状态抵抗");
		appendDiff(buffer, damageReduction, hero.stat10, "伤害减免");
		appendDiff(buffer, block, hero.stat11, "格挡");
		appendDiff(buffer, counter, hero.stat12, "破甲");
		appendDiff(buffer, lifeSteal, hero.stat13, "反击");
		appendDiff(buffer, regen, hero.stat14, "生命吸收");
		appendDiff(buffer, battleRegen, hero.stat15, "恢复力");
		appendDiff(buffer, postBattleRegen, hero.stat16, "战后恢复力");
	}

	/**
	 * Puts the hero back to the load snapshot: the base attributes, hero.power from points and
	 * hero.hp from growth. It also resets originalValues to currentValues so no pending move is
	 * left. Nothing is sent; the cancel paths and a failed commit call it to drop edits.
	 */
	private final void save() {
		hero.intellect = currentValues[0];
		hero.vitality = currentValues[1];
		hero.spirit = currentValues[2];
		originalValues[0] = currentValues[0];
		originalValues[1] = currentValues[1];
		originalValues[2] = currentValues[2];
		hero.power = (short) points;
		hero.hp = growth;
	}

	/**
	 * Adds a "label：comparison" line only when the value changed, so stats an allocation leaves
	 * alone add nothing.
	 */
	private static void appendDiff(StringBuffer out, int oldValue, int newValue, String label) {
		if (oldValue != newValue)
			out.append(label + "：" + Formatter.compareValues(oldValue, newValue) + "\n");
	}

	/**
	 * Builds one {attribute id, amount} pair for each slot whose edited value differs from the
	 * loaded one. The id is slot plus 5, and the amount is edited minus loaded, so two points
	 * added to slot 1 give {6, 2} and one point taken from slot 0 gives {5, -1}. confirmAssign
	 * sends this Vector as the request.
	 */
	private Vector collectChanges() {
		Vector changes = new Vector();
		for (int i = 0; i < currentValues.length; i++)
			if (currentValues[i] != originalValues[i]) {
				short[] change = new short[2];
				change[0] = (short) (i + 5);
				change[1] = (short) (originalValues[i] - currentValues[i]);
				changes.addElement(change);
			}
		return changes;
	}

	/**
	 * Charges only for points taken away: dropped is the sum of the negative amounts. Removing 3
	 * points in total gives dropped 3 and an amount of LIMITS[1] * 3 = 6. The notice is appended
	 * only when dropped is above 0, but the capped array from GameController.calcBonusCapped is
	 * returned every time, and confirmAssign passes its three entries to MapNode.canAfford. A null
	 * out is replaced by a throwaway buffer.
	 */
	private int[] computeCost(StringBuffer out) {
		if (out == null)
			out = new StringBuffer();
		Vector changes = collectChanges();
		int dropped = 0;
		for (int i = 0; i < changes.size(); i++) {
			short[] change;
			if ((change = (short[]) changes.elementAt(i)) != null && change[1] < 0)
				dropped -= change[1];
		}
		if (dropped > 0)
			out.append(ColorText.colorize("（需要扣除" + MapNode.currencyName(LIMITS[0]) + LIMITS[1] * dropped + "，" + "上限扣" + LIMITS[2] + "）", 0));
		return GameController.calcBonusCapped(new int[] { LIMITS[0], LIMITS[1] * dropped }, LIMITS[2]);
	}

	/**
	 * When rollback is true, the pending moves are committed. If MapNode.canAfford refuses the
	 * cost, the method returns with the edits still pending. If the reply is not a success, the
	 * snapshot is put back and nothing else happens. When rollback is false, the snapshot is put
	 * back at once. Every path that goes on recomputes the hero, opens the help screen, takes a
	 * fresh snapshot and repaints the parent screen; when the dialog has no parent, it clears all
	 * panels instead.
	 */
	private void confirmAssign(UiScreen screen, boolean rollback) {
		if (rollback) {
			int[] cost;
			if (!MapNode.canAfford((cost = computeCost(null))[0], cost[1], cost[2], false))
				return;
			DataBuffer resp;
			// The request carries the {id, amount} pairs from collectChanges.
			if (!Network.isSuccess(resp = Network.sendRequest(collectChanges()))) {
				save();
				return;
			}
		} else
			save();
		GameController.doPlayerAction(hero, (byte) 2);
		UiScreen.openHelpScreen();
		// After a commit, the fresh snapshot makes the sent values the new baseline, so the two
		// arrays agree again.
		load(hero);
		UiScreen parent;
		if ((parent = screen.getParent()) == null) {
			UiScreen.clearPanels();
			return;
		}
		screen.markDirty();
		StatPanel.refreshDetails(parent, hero, false, false);
	}

	/**
	 * Returns false with no side effects when no slot has a pending move; the close path then
	 * clears the panels itself. Otherwise it builds a message from the point-removal notice and
	 * the stat differences, and opens an input dialog with this panel as handler. owner may be
	 * null, which the close path passes.
	 */
	private final boolean showConfirm(UiScreen owner) {
		int[] original = originalValues;
		short[] current = currentValues;
		boolean changed = false;
		if (original != null && current != null)
			for (int i = 0; i < original.length; i++)
				if (original[i] != current[i]) {
					changed = true;
					break;
				}
		if (!changed)
			return false;
		// The recompute has to come before appendChanges, which reads the hero's new stats.
		GameController.doPlayerAction(hero, (byte) 2);
		StringBuffer cost = new StringBuffer();
		computeCost(cost);
		StringBuffer message = new StringBuffer().append("您确定要这样分配吗?\n").append(cost.toString()).append("\n");
		StringBuffer changes = new StringBuffer();
		appendChanges(changes);
		String text = message.append(changes.toString()).toString();
		UiScreen dialog;
		(dialog = UiScreen.createInputDialog(Constants.getText(139), text, 6)).setHandler(this);
		dialog.setParent(owner);
		return true;
	}

	/**
	 * Takes a new snapshot in the screen's StatPanel handler, if it has one. prepareAction calls
	 * it after each fetch, so edited and loaded values start equal again.
	 */
	public static void applyState(UiScreen screen, Unit hero) {
		if (screen == null)
			return;
		if (screen.getHandler() instanceof StatPanel)
			((StatPanel) screen.getHandler()).load(hero);
	}

	/**
	 * Shows recipient's full details in follower mode (emptyAllow true, so the free-point widgets
	 * are skipped). It also stores recipient as the layout's user data, where the
	 * 6106/6107/8902/8903 branch of onEventWithCode reads it back. A null recipient is ignored;
	 * others are cast to Unit.
	 */
	public static void assignTo(UiScreen screen, MapNode recipient) {
		if (recipient == null)
			return;
		StatPanel.refreshDetails(screen, (Unit) recipient, true, true);
		screen.getLayout().setUserData(recipient);
	}

	/**
	 * Takes the snapshot every other method works from. The loaded and edited arrays start equal,
	 * each bonus is the total of attribute 5, 6 or 7 minus its base, and the derived stats are
	 * copied into fields. Example: intellect 20 with getAttribute(5) 26 gives bonusValues[0] = 6.
	 * A null source only clears hero and leaves older arrays in place.
	 */
	private void load(Unit source) {
		hero = source;
		if (hero == null)
			return;
		currentValues = new short[3];
		originalValues = new int[3];
		bonusValues = new int[3];
		currentValues[0] = hero.intellect;
		bonusValues[0] = hero.getAttribute(5) - currentValues[0];
		currentValues[1] = hero.vitality;
		bonusValues[1] = hero.getAttribute(6) - currentValues[1];
		currentValues[2] = hero.spirit;
		bonusValues[2] = hero.getAttribute(7) - currentValues[2];
		for (int i = 0; i < 3; i++)
			originalValues[i] = currentValues[i];
		points = hero.getAttribute(3);
		growth = hero.hp;
		maxLife = hero.birthId;
		speed = hero.stat1;
		minDamage = hero.stat2;
		maxDamage = hero.stat3;
		attackCount = hero.stat4;
		armor = hero.stat5;
		dodge = hero.stat6;
		hitRate = hero.stat7;
		critRate = hero.stat8;
		statusResist = hero.stat9;
		damageReduction = hero.stat10;
		block = hero.stat11;
		counter = hero.stat12;
		lifeSteal = hero.stat13;
		regen = hero.stat14;
		battleRegen = hero.stat15;
		postBattleRegen = hero.stat16;
	}

	/**
	 * Handles clicks on the skill tab by element id. Ids that act on a skill pass the selection of
	 * grid 2301, which may be null, to Skill.handleAction with an action code; 2303/2311 and 2306
	 * also clear Pager bit 2. 2320 shows the learned list (mode 0) and 2321 the learnable list
	 * (mode 1): each turns the clicked tab's flag 8 off and the other tab's flag 8 on. A screen
	 * without a Pager is ignored.
	 */
	public static void handleClick(UiScreen screen, int priority, Unit hero) {
		if (screen == null)
			return;
		Pager holder;
		if ((holder = screen.getStateData()) == null)
			return;
		switch (priority) {
		case 2302:
		case 2305:
			Skill.handleAction(screen, hero, StatPanel.findSelected(screen), 25052);
			return;
		case 2303:
		case 2311:
			Skill.handleAction(screen, hero, StatPanel.findSelected(screen), 25050);
			screen.getStateData().setFlag2(false, 2);
			return;
		case 2306:
			Skill.handleAction(screen, hero, StatPanel.findSelected(screen), 25053);
			screen.getStateData().setFlag2(false, 2);
			return;
		case 2318:
			Skill.handleAction(screen, hero, StatPanel.findSelected(screen), 25058);
			break;
		case 2320: {
			LayoutNode parentA;
			if ((parentA = screen.getElementByKey(2320)) != null)
				parentA.setFlag8(false);
			LayoutNode parentB;
			if ((parentB = screen.getElementByKey(2321)) != null)
				parentB.setFlag8(true);
			holder.mode = 0;
			StatPanel.refreshStats(screen, true);
			return;
		}
		case 2321: {
			LayoutNode parentC;
			if ((parentC = screen.getElementByKey(2321)) != null)
				parentC.setFlag8(false);
			LayoutNode parentD;
			if ((parentD = screen.getElementByKey(2320)) != null)
				parentD.setFlag8(true);
			// The list is fetched before refreshStats paints it. applyAction sends 2321 here when
			// the skill tab opens on kinds other than 1, 2, 3, 5 and 6, so those screens start on
			// the learnable list.
			holder.mode = 1;
			StatPanel.prepareAction(screen, 2104);
			StatPanel.refreshStats(screen, true);
			return;
		}
		case 2324:
			Skill.handleAction(screen, hero, StatPanel.findSelected(screen), 25057);
			return;
		default:
			break;
		}
	}

	/**
	 * Returns the Skill bound to the selected row of grid 2301, or null when there is no grid or
	 * no selection.
	 */
	private static Skill findSelected(UiScreen screen) {
		SelectableGrid skillList;
		if ((skillList = screen.getPanelAt(2301)) != null && skillList.selected != null)
			return (Skill) skillList.selected.getUserData();
		return null;
	}

	/**
	 * Routes events first by the sender's level, and ignores every event while no hero is loaded.
	 * Level 4 handles the allocation dialog's buttons, levels 61, 63 and 89 the detail screens,
	 * and level 21 the main tabbed screen; other levels are ignored. Within a level, eventCode
	 * picks a system event, and code 0 is a click whose element comes from getCurrentTarget.
	 */
	public final void onEventWithCode(UiScreen sender, int eventCode) {
		if (hero == null)
			return;
		switch (sender.getLevel()) {
		case 4: {
			int result = eventCode;
			UiScreen dialog = sender;
			// Code 0 is a button press: 402 commits the allocation and 403 drops it. Code 1 also
			// drops it.
			if (result == 0) {
				LayoutNode button;
				if ((button = dialog.getCurrentTarget()) != null) {
					int buttonId;
					if ((buttonId = button.getPriority()) == 402) {
						this.confirmAssign(dialog, true);
						return;
					}
					if (buttonId == 403)
						this.confirmAssign(dialog, false);
					return;
				}
				return;
			}
			if (result == 1)
				this.confirmAssign(dialog, false);
			return;
		}
		case 61:
		case 63:
		case 89: {
			int subtype = eventCode;
			UiScreen skillGrid = sender;
			StatPanel parent = this;
			if (skillGrid != null) {
				int screenLevel = skillGrid.getLevel();
				UiScreen parentNode = skillGrid.getParent();
				// Code 1 asks the parent to refresh, with event 60 for a level-26 parent and 68
				// for any other.
				if (subtype == 1) {
					if (parentNode != null)
						if (parentNode.getLevel() == 26)
							parentNode.fireHandler(60);
						else
							parentNode.fireHandler(68);
					skillGrid.markDirty();
					return;
				}
				// Code 68 repaints the details in follower mode, then the action buttons.
				if (subtype == 68) {
					StatPanel.refreshDetails(skillGrid, parent.hero, true, true);
					// Only levels 61, 62, 63 and 89 get their buttons updated.
					if (screenLevel != 61 && screenLevel != 62 && screenLevel != 63 && screenLevel != 89)
						return;
					StatPanel.updateButtons(skillGrid, (MapNode) parent.hero);
					return;
				} else if (subtype == 69) {
					if (parentNode != null)
						parentNode.fireHandler(69);
					skillGrid.fireHandler(1);
					return;
				} else if (subtype == 61) {
					// A skill given up clears bit 1 first: its list is asked for again.
					StatPanel.prepareAction(skillGrid, 6303);
					StatPanel.refreshStats(skillGrid, false);
					return;
				}
				// Remaining codes need a selected tab in grid 2101; its id, nodeType, picks the
				// fallback action further down.
				SelectableGrid list;
				if ((list = (SelectableGrid) skillGrid.getElementByKey(2101)) == null)
					return;
				if (list.selected == null)
					return;
				int nodeType = list.selected.getPriority();
				LayoutNode choice;
				// Clicks try the element id first. Cases that return are fully handled. Those that
				// break fall through to the nodeType dispatch, so a 2114 click reassigns the view
				// and may then also run the tab's action.
				if (subtype == 0 && (choice = skillGrid.getCurrentTarget()) != null) {
					int selectId;
					switch (selectId = choice.getPriority()) {
					case 2114:
						StatPanel.assignTo(skillGrid, (MapNode) parent.hero);
						break;
					case 2204:
						parent.showDescription(skillGrid);
						break;
					case 2302:
					case 6206:
						Skill.handleAction(skillGrid, parent.hero, StatPanel.findSelected(skillGrid), 25052);
						break;
					// Shows the hero's parent node, then sets the active-state icon 20114, casting
					// the hero to Decor.
					case 6103: {
						StatPanel.assignTo(skillGrid, parent.hero.getParent());
						LayoutNode panel;
						if ((panel = (ProgressIconItem) skillGrid.getElementByKey(20114)) != null && parent.hero != null)
							panel.setFlag8(((Decor) parent.hero).isActive());
						break;
					}
					case 6106:
					case 6107:
					case 8902:
					case 8903:
						// These tabs act on the unit assignTo stored in the layout's user data,
						// not on this panel's hero.
						StatPanel.applyAction(skillGrid, (MapNode) skillGrid.getLayout().getUserData(), selectId, true);
						StatPanel.updateButtons(skillGrid, (MapNode) (Decor) parent.hero);
						return;
					case 6301:
					case 6302:
					case 6303:
						StatPanel.applyAction(skillGrid, parent.hero, selectId, true);
						StatPanel.updateButtons(skillGrid, (MapNode) parent.hero);
						return;
					case 6304:
						UiScreen.showReminder("功能尚在开发中。");
						return;
					default:
						break;
					}
					// Fallback by tab. For 6303 the click goes to handleClick, and the snapshot is
					// retaken afterwards because that action may have changed the hero.
					switch (nodeType) {
					case 6106:
					case 6107:
					case 6301:
						Action.runActionFor(parent.hero, skillGrid, selectId);
						return;
					case 6303:
						StatPanel.handleClick(skillGrid, selectId, parent.hero);
						parent.load(parent.hero);
						return;
					case 8902:
					case 8903:
						Action.runActionOn(skillGrid, selectId);
						break;
					default:
						break;
					}
				}
			}
			return;
		}
		case 21: {
			int eventId = eventCode;
			UiScreen skillGrid = sender;
			StatPanel parent = this;
			Pager pager;
			if (skillGrid == null)
				return;
			if ((pager = skillGrid.getStateData()) == null)
				return;
			// Code 14 drops pending moves by putting the snapshot back.
			if (eventId == 14) {
				parent.save();
				return;
			}
			// Code 1 closes the screen. A percentage in Pager.type that differs from the player's
			// mode is applied first. Pending moves then get the confirmation dialog, and the
			// panels are cleared only when there are none. The root input form is made current
			// either way.
			if (eventId == 1) {
				if (pager.type != GameController.player.mode)
					GameController.setSomeType(pager.type);
				if (!parent.showConfirm(null))
					UiScreen.clearPanels();
				GameInputForm root;
				if ((root = pager.getScreen()) != null)
					root.makeCurrent();
				return;
			}
			SelectableGrid mainRow;
			if ((mainRow = (SelectableGrid) skillGrid.getElementByKey(2101)) == null)
				return;
			// The selected tab of grid 2101 decides how the rest of the event is handled; 2102 is
			// the default when nothing is selected.
			int stage = 2102;
			LayoutNode nodeValue;
			if ((nodeValue = mainRow.selected) != null)
				stage = nodeValue.getPriority();
			// A click on a tab button (2102 to 2106) rebuilds the screen for the tab grid 2101
			// currently has selected.
			if (eventId == 0) {
				LayoutNode current;
				if ((current = skillGrid.getCurrentTarget()) == null)
					return;
				switch (current.getPriority()) {
				case 2102:
				case 2103:
				case 2104:
				case 2105:
				case 2106:
					StatPanel.applyAction(skillGrid, parent.hero, stage, true);
					return;
				default:
					break;
				}
			}
			switch (stage) {
			case 2102: {
				LayoutNode child;
				if (eventId == 0 && (child = skillGrid.getCurrentTarget()) != null) {
					int resourceType;
					// Stat tab: the info buttons write describeStat text into slot 2130. 2134 and
					// 2135 move a point, 2160 asks to confirm pending moves, and 2161 drops them
					// and repaints the full tab.
					switch (resourceType = child.getPriority()) {
					case 2120:
					case 2137:
						UiRefresher.setSlotText(skillGrid, 2130, parent.describeStat(0));
						return;
					case 2124:
					case 2127:
						UiRefresher.setSlotText(skillGrid, 2130, parent.describeStat(4));
						return;
					case 2125:
					case 2128:
						UiRefresher.setSlotText(skillGrid, 2130, parent.describeStat(7));
						return;
					case 2126:
					case 2129:
						UiRefresher.setSlotText(skillGrid, 2130, parent.describeStat(5));
						return;
					case 2131:
						UiRefresher.setSlotText(skillGrid, 2130, parent.describeStat(1));
						return;
					case 2132:
						UiRefresher.setSlotText(skillGrid, 2130, parent.describeStat(2));
						return;
					case 2133:
						UiRefresher.setSlotText(skillGrid, 2130, parent.describeStat(3));
						return;
					case 2134:
						parent.adjustStat(skillGrid, 1);
						return;
					case 2135:
						parent.adjustStat(skillGrid, -1);
						return;
					case 2160:
						parent.showConfirm(skillGrid);
						return;
					case 2161:
						parent.save();
						StatPanel.refreshDetails(skillGrid, parent.hero, true, false);
						return;
					case 2163:
					case 2164:
					case 2165: {
						Pager holder;
						TextBox field;
						if (skillGrid != null && (holder = skillGrid.getStateData()) != null
								&& (field = (TextBox) skillGrid.getElementByKey(2162)) != null) {
							// The percentage is kept in Pager.type and moves in steps of 10,
							// clamped to 0..100: 95 plus 10 is stored as 100, and 5 minus 10 as 0.
							// Only 2165 hands it to GameController.setSomeType.
							int value = holder.type;
							switch (resourceType) {
							case 2163: {
								value += 10;
								int shown = value > 100 ? 100 : value;
								holder.type = shown;
								field.setTextWithFont(shown + "%", 150);
								return;
							}
							case 2164: {
								value -= 10;
								int shown = value < 0 ? 0 : value;
								holder.type = shown;
								field.setTextWithFont(shown + "%", 150);
								return;
							}
							case 2165:
								GameController.setSomeType(value);
								break;
							default:
								break;
							}
						}
						return;
					}
					default:
						break;
					}
				}
				return;
			}
			case 2103: {
				// Codes 84, 60 and 68 repaint the equipment summary. A click on 2204 shows the
				// selected stat's text, and any other element id goes to Action.runAction.
				if (eventId != 84 && eventId != 60 && eventId != 68) {
					LayoutNode sel;
					if (eventId == 0 && (sel = skillGrid.getCurrentTarget()) != null) {
						int resourceType;
						switch (resourceType = sel.getPriority()) {
						case 2204:
							parent.showDescription(skillGrid);
							return;
						default:
							Action.runAction(skillGrid, resourceType);
							break;
						}
					}
					return;
				}
				StatPanel.refreshSummary(skillGrid);
				return;
			}
			case 2104: {
				Pager panelNode;
				if (skillGrid != null && (panelNode = skillGrid.getStateData()) != null) {
					if (eventId == 61) {
						// A skill given up clears bit 1 first: its list is asked for again.
						StatPanel.prepareAction(skillGrid, 2104);
						StatPanel.refreshStats(skillGrid, false);
						return;
					}
					LayoutNode current;
					if (eventId == 0 && (current = skillGrid.getCurrentTarget()) != null)
						StatPanel.handleClick(skillGrid, current.getPriority(), parent.hero);
				}
				return;
			}
			case 2105: {
				Pager holder;
				if (skillGrid != null && (holder = skillGrid.getStateData()) != null) {
					// Battle records: selection is the QuestEntry of the chosen row of grid 2425.
					// index is read from records.count, not from the selected position.
					QuestEntry selection = null;
					int index = 0;
					SelectableGrid records;
					if ((records = skillGrid.getPanelAt(2425)) != null && records.selected != null) {
						selection = (QuestEntry) records.selected.getUserData();
						index = records.count;
					}
					LayoutNode node;
					if (eventId == 0 && (node = skillGrid.getCurrentTarget()) != null) {
						String message;
						// Each id pair 2401+2k and 2402+2k shows describeItem(k), so 2407 shows
						// type 3. 2426 is type 12, and unknown ids show a stock message.
						switch (node.getPriority()) {
						case 2401:
						case 2402:
							message = parent.describeItem(0);
							break;
						case 2403:
						case 2404:
							message = parent.describeItem(1);
							break;
						case 2405:
						case 2406:
							message = parent.describeItem(2);
							break;
						case 2407:
						case 2408:
							message = parent.describeItem(3);
							break;
						case 2409:
						case 2410:
							message = parent.describeItem(4);
							break;
						case 2411:
						case 2412:
							message = parent.describeItem(5);
							break;
						case 2413:
						case 2414:
							message = parent.describeItem(6);
							break;
						case 2415:
						case 2416:
							message = parent.describeItem(7);
							break;
						case 2417:
						case 2418:
							message = parent.describeItem(8);
							break;
						case 2419:
						case 2420:
							message = parent.describeItem(9);
							break;
						case 2421:
						case 2422:
							message = parent.describeItem(10);
							break;
						case 2423:
						case 2424:
							message = parent.describeItem(11);
							break;
						case 2426:
							message = parent.describeItem(12);
							break;
						case 2428:
							if (selection == null) {
								message = "你尚未保存过战斗，无法播放战斗。";
								break;
							}
							// 2428 replays the chosen battle, and 2429 appends index to the input
							// form when one is open. Both need a selected record; without one they
							// show a reminder.
							GameController.sendRecord(selection.id, (byte) 2, GameController.getPlayerId());
							return;
						case 2429: {
							if (selection == null) {
								message = "你尚未保存过战斗，无法插入战斗。";
								break;
							}
							GameInputForm input;
							if ((input = holder.getScreen()) != null) {
								skillGrid.markDirty();
								input.appendInt(index);
							}
							return;
						}
						default:
							message = "尚无描述！";
							break;
						}
						UiScreen.showReminder(message);
					}
				}
				return;
			}
			case 2106: {
				Pager holder;
				if ((holder = skillGrid.getStateData()) != null) {
					// Photos: code 50 repaints the slots. Clicks pass the element id and the
					// picked PhotoRecord, which may be null, to PhotoRecord.dispatchAction. 2507
					// acts only when no photo is picked.
					if (eventId == 50) {
						StatPanel.updateSlots(skillGrid);
						return;
					}
					SelectableGrid photos;
					if (eventId == 0 && (photos = skillGrid.getPanelAt(2509)) != null) {
						PhotoRecord picked = null;
						if (photos.selected != null)
							picked = (PhotoRecord) photos.selected.getUserData();
						LayoutNode marker;
						if ((marker = skillGrid.getCurrentTarget()) != null) {
							int resourceType;
							switch (resourceType = marker.getPriority()) {
							case 2502:
							case 2503:
							case 2505:
							case 2506:
								PhotoRecord.dispatchAction(skillGrid, resourceType, picked, parent.hero);
								break;
							case 2507:
								if (picked == null) {
									UiScreen.clearPanels();
									PhotoRecord.toggleDetail();
								}
								return;
							default:
								break;
							}
						}
					}
				}
				return;
			}
			default:
				break;
			}
			return;
		}
		default:
			return;
		}
	}

	/**
	 * Any plain event only marks the screen for repaint.
	 */
	public final void onEvent(UiScreen sender) {
		sender.markDirty();
	}

	/**
	 * Sets flag 8 on the action buttons to match the unit and the screen kind; isMain is true only
	 * for kind 0. For a Decor or Recruit, isTarget comes from isActive. On non-main kinds 25202
	 * and 25203 are split by isTarget, 25207 is on only for kind 0, and 25205 only off it. For a
	 * Pet, isTarget is isMainPet: kinds 0, 4 and 7 split 25202 and 25203 by it, kinds 1, 2, 3, 5
	 * and 6 turn five buttons off, and 6332 is on only for kind 6.
	 */
	public static void updateButtons(UiScreen parent, MapNode target) {
		if (parent == null || target == null)
			return;
		byte panelType = parent.getKind();
		Decor m = null;
		Pet pet = null;
		boolean isTarget = false;
		boolean isMain = panelType == 0 || panelType == 0;
		if (target instanceof Decor || target instanceof Recruit) {
			m = (Decor) target;
			isTarget = m.isActive();
		} else if (target instanceof Pet) {
			pet = (Pet) target;
			isTarget = pet.isMainPet();
		}
		LayoutNode parent4;
		if (m != null) {
			if ((parent4 = parent.getElementByKey(25202)) != null)
				parent4.setFlag8(isMain == false && isTarget == false);
			if ((parent4 = parent.getElementByKey(25203)) != null)
				parent4.setFlag8(isMain == false && isTarget == true);
			if ((parent4 = parent.getElementByKey(25207)) != null)
				parent4.setFlag8(isMain == true);
			if ((parent4 = parent.getElementByKey(25205)) != null)
				parent4.setFlag8(isMain == false);
		}
		if (pet != null)
			switch (panelType) {
			case 0:
			case 4:
			case 7:
				if ((parent4 = parent.getElementByKey(25202)) != null)
					parent4.setFlag8(isTarget == false);
				if ((parent4 = parent.getElementByKey(25203)) != null)
					parent4.setFlag8(isTarget == true);
				break;
			case 1:
			case 2:
			case 3:
			case 5:
			case 6:
				if ((parent4 = parent.getElementByKey(25201)) != null)
					parent4.setFlag8(false);
				if ((parent4 = parent.getElementByKey(25202)) != null)
					parent4.setFlag8(false);
				if ((parent4 = parent.getElementByKey(25203)) != null)
					parent4.setFlag8(false);
				if ((parent4 = parent.getElementByKey(25206)) != null)
					parent4.setFlag8(false);
				if ((parent4 = parent.getElementByKey(25209)) != null)
					parent4.setFlag8(false);
				break;
			default:
				break;
			}
		// 购买 of a follower on sale (Goods.showItemDetail).
		if (pet != null && (parent4 = parent.getElementByKey(6332)) != null)
			parent4.setFlag8(panelType == 6);
		parent.centerRoot();
	}

	/**
	 * Rebuilds the given tab with fullRefresh true; the last argument is not read.
	 */
	public static void refreshAll(UiScreen parent, Object hero, int panel, boolean _unused) {
		StatPanel.applyAction(parent, hero, panel, true);
	}

	/**
	 * Same as refreshAll: it rebuilds the tab with fullRefresh true and ignores the last argument.
	 */
	public static void refreshPanel(UiScreen parent, Object hero, int panel, boolean _unused) {
		StatPanel.applyAction(parent, hero, panel, true);
	}

	/**
	 * Shows tab panel for hero on parent, with -1 meaning the stat tab 2102. With fullRefresh it
	 * first fetches the tab's data, detaches every tab body and attaches the one for panel,
	 * building it from a template screen when the screen lacks it. Then, in every case, it refills
	 * that body from the unit. Any exception, such as a cast failure or a missing element,
	 * silently skips the rest.
	 */
	private static void applyAction(UiScreen parent, Object hero, int panel, boolean fullRefresh) {
		if (parent == null)
			return;
		try {
			Pager holder;
			if ((holder = parent.getStateData()) == null)
				return;
			Component targetNode;
			if ((targetNode = parent.getLayout()) == null)
				return;
			if (hero == null)
				return;
			Unit player = (Unit) hero;
			if (panel == -1)
				panel = 2102;
			SelectableGrid mainGrid;
			if ((mainGrid = parent.getPanelAt(2101)) != null)
				mainGrid.setSelected(mainGrid.findChild(panel));
			if (fullRefresh) {
				StatPanel.prepareAction(parent, panel);
				int stage = panel;
				UiScreen dialog = parent;
				Component container = parent.getLayout();
				LayoutNode row1 = dialog.getElementByKey(2190);
				// Detaching every body first leaves only the one added below attached.
				container.attachChild(row1, false);
				LayoutNode row2 = dialog.getElementByKey(2205);
				container.attachChild(row2, false);
				LayoutNode row3 = dialog.getElementByKey(2330);
				container.attachChild(row3, false);
				LayoutNode row4 = dialog.getElementByKey(2490);
				container.attachChild(row4, false);
				LayoutNode row5 = dialog.getElementByKey(2501);
				container.attachChild(row5, false);
				LayoutNode row6 = dialog.getElementByKey(6130);
				container.attachChild(row6, false);
				LayoutNode row7 = dialog.getElementByKey(6230);
				container.attachChild(row7, false);
				LayoutNode row8 = dialog.getElementByKey(6330);
				container.attachChild(row8, false);
				LayoutNode row9 = dialog.getElementByKey(6402);
				container.attachChild(row9, false);
				container.attachChild(dialog.getElementByKey(2631), false);
				switch (stage) {
				case 2102:
					// The stat tab, 6106/8902 and 6301 reuse the bodies already on the screen,
					// with no template fallback.
					dialog.getLayout().addTooltip(new Tooltip(MainCanvas.screenWidth / 3 << 1, 2, true));
					container.addChild(row1);
					break;
				case 2103:
					// A body not built yet is copied in from a template panel, and the reference
					// is then read from the template.
					if (row2 == null) {
						UiScreen template = UiScreen.createPanel(22);
						dialog.copyChildrenFrom(template);
						dialog.getLayout().addTooltip(new Tooltip(MainCanvas.screenWidth / 3 << 1, 2, true));
						row2 = template.getElementByKey(2205);
					}
					container.addChild(row2);
					break;
				case 2104:
				case 6303:
					if (row3 == null) {
						UiScreen template = UiScreen.createPanel(23);
						dialog.copyChildrenFrom(template);
						dialog.getLayout().addTooltip(new Tooltip(MainCanvas.screenWidth / 3 << 1, 2, true));
						row3 = template.getElementByKey(2330);
					}
					container.addChild(row3);
					break;
				case 2105:
					if (row4 == null) {
						UiScreen template = UiScreen.createPanel(24);
						dialog.copyChildrenFrom(template);
						dialog.getLayout().addTooltip(new Tooltip(MainCanvas.screenWidth / 3 << 1, 2, true));
						row4 = template.getElementByKey(2490);
					}
					container.addChild(row4);
					break;
				case 2106:
					if (row5 == null) {
						dialog.copyChildrenFrom(UiScreen.createPanel(25));
						row5 = (Component) dialog.getElementByKey(2501);
					}
					container.addChild(row5);
					break;
				case 6106:
				case 8902:
					container.addChild(row6);
					break;
				case 6107:
				case 8903:
					if (row7 == null) {
						UiScreen template = UiScreen.createPanel(62);
						dialog.copyChildrenFrom(template);
						dialog.getLayout().addTooltip(new Tooltip(MainCanvas.screenWidth / 3 << 1, 2, true));
						row7 = template.getElementByKey(6230);
					}
					container.addChild(row7);
					break;
				case 6301:
					dialog.getLayout().addTooltip(new Tooltip(MainCanvas.screenWidth / 3 << 1, 2, true));
					container.addChild(row8);
					break;
				case 6302:
					if (row9 == null) {
						UiScreen template = UiScreen.createPanel(64);
						dialog.copyChildrenFrom(template);
						dialog.getLayout().addTooltip(new Tooltip(MainCanvas.screenWidth / 3 << 1, 2, true));
						row9 = template.getElementByKey(6402);
					}
					container.addChild(row9);
					break;
				default:
					break;
				}
			}
			Tooltip.resetAll(parent);
			switch (panel) {
			case 2102:
				StatPanel.refreshDetails(parent, player, fullRefresh, false);
				break;
			case 2103:
				StatPanel.refreshSummary(parent);
				break;
			case 2104:
			case 6303: {
				// On kinds other than 1, 2, 3, 5 and 6 the tab is first switched to the learnable
				// list, which also fetches it.
				byte kind;
				if ((kind = parent.getKind()) != 1 && kind != 2 && kind != 5 && kind != 6 && kind != 3)
					StatPanel.handleClick(parent, 2321, player);
				StatPanel.refreshStats(parent, fullRefresh);
				break;
			}
			case 2105: {
				Pager cardHolder;
				// Record fields come from attributes 8, 9, 10, 40 and 15 and from unit fields;
				// blank labels show 无.
				if ((cardHolder = parent.getStateData()) != null && fullRefresh) {
					TextBox field;
					if ((field = (TextBox) parent.getElementByKey(2402)) != null)
						field.setText("" + player.getAttribute(8));
					if ((field = (TextBox) parent.getElementByKey(2404)) != null)
						field.setText("" + player.getAttribute(9));
					if ((field = (TextBox) parent.getElementByKey(2406)) != null)
						field.setText("" + player.getAttribute(10));
					if ((field = (TextBox) parent.getElementByKey(2408)) != null)
						field.setText("" + player.getAttribute(40));
					if ((field = (TextBox) parent.getElementByKey(2410)) != null)
						field.setText("" + player.getAttribute(15));
					if ((field = (TextBox) parent.getElementByKey(2412)) != null)
						field.setText("" + player.getPercent());
					if ((field = (TextBox) parent.getElementByKey(2414)) != null)
						field.setText("" + player.rankPoints);
					if ((field = (TextBox) parent.getElementByKey(2416)) != null)
						field.setText("" + player.armorBonus);
					if ((field = (TextBox) parent.getElementByKey(2418)) != null)
						field.setText("" + player.blockBonus);
					if ((field = (TextBox) parent.getElementByKey(2420)) != null)
						field.setText("" + player.attackBonus);
					if ((field = (TextBox) parent.getElementByKey(2422)) != null)
						field.setText(Utils.isBlank(player.label2) ? "无" : player.label2);
					if ((field = (TextBox) parent.getElementByKey(2424)) != null)
						field.setText(Utils.isBlank(player.getLabel()) ? "无" : player.getLabel());
					Component panels;
					if ((panels = parent.getPanelAt(2425)) != null) {
						// Row i of grid 2425 is bound to entry i of the history fetched into
						// Pager.pending, or to null past its end. Replay (2428) is flagged when no
						// input form is open, and insert (2429) when one is.
						Vector history = cardHolder.pending;
						for (int i = 0; i < panels.getChildCount(); i++) {
							Component row;
							if ((row = (Component) panels.getChild(i)) != null) {
								QuestEntry entry = null;
								if (!Utils.isInvalidIndex(i, history))
									entry = (QuestEntry) history.elementAt(i);
								row.setUserData(entry);
								if ((field = (TextBox) row.findChild(2430)) != null)
									field.setTextWithFont("战斗" + (i + 1), 224);
								if ((field = (TextBox) row.findChild(2427)) != null)
									field.setText(entry != null ? entry.name : "无");
								LayoutNode toggle;
								if ((toggle = (TextBox) row.findChild(2428)) != null)
									toggle.setFlag8(cardHolder.getScreen() == null);
								if ((toggle = (TextBox) row.findChild(2429)) != null)
									toggle.setFlag8(cardHolder.getScreen() != null);
							}
						}
						parent.centerRoot();
					}
				}
				break;
			}
			case 2106:
				StatPanel.updateSlots(parent);
				break;
			case 6106:
			case 6301:
			case 8902:
				StatPanel.refreshDetails(parent, player, fullRefresh, true);
				break;
			case 6107:
			case 8903:
				StatPanel.updateCard(parent, player);
				break;
			case 6302: {
				GaugeBar capacityBar;
				if ((capacityBar = (GaugeBar) parent.getElementByKey(2119)) != null)
					capacityBar.setRange(player.getAttribute(18), player.getAttribute(2));
				TextBox textLabel;
				if ((textLabel = (TextBox) parent.getElementByKey(2120)) != null)
					textLabel.setText(player.getAttribute(2) + " / " + player.getAttribute(18));
				SelectableGrid detailGrid;
				if ((detailGrid = parent.getPanelAt(2201)) != null) {
					detailGrid.reset();
					// selectVisible(0) has to find a row, because the caption reads the selected
					// row's Integer stat type.
					StatPanel.fillStatRows(detailGrid, (Entry) parent.getElementByKey(2204), player);
					detailGrid.selectVisible(0);
					Button captionButton;
					if ((captionButton = (Button) parent.getElementByKey(6401)) != null)
						captionButton.setText(Constants.getSkillDescription(((Integer) detailGrid.selected.getUserData()).intValue()));
					parent.centerRoot();
					return;
				}
				return;
			}
			default:
				return;
			}
		} catch (Exception error) {
		}
	}

	/**
	 * Paints the follower card: capacity bar and text from attributes 18 and 2, the stat rows, and
	 * one row per skill in hero.entries, sorted by Skill.sortByType and copied from template 6204.
	 * Nothing past the bar is painted when grid 2201 or 2301 is missing.
	 */
	private static final void updateCard(UiScreen ui, Unit hero) {
		if (ui == null)
			return;
		GaugeBar capacityBar;
		if ((capacityBar = (GaugeBar) ui.getElementByKey(2119)) != null)
			capacityBar.setRange(hero.getAttribute(18), hero.getAttribute(2));
		TextBox textLabel;
		if ((textLabel = (TextBox) ui.getElementByKey(2120)) != null)
			textLabel.setText(hero.getAttribute(2) + " / " + hero.getAttribute(18));
		SelectableGrid detailGrid = ui.getPanelAt(2201);
		SelectableGrid skillGrid = ui.getPanelAt(2301);
		if (detailGrid == null || skillGrid == null)
			return;
		detailGrid.reset();
		skillGrid.reset();
		skillGrid.removeAllChildren();
		StatPanel.fillStatRows(detailGrid, (Entry) ui.getElementByKey(2204), hero);
		Vector abilities = Skill.sortByType(hero.entries);
		Entry rowTemplate = (Entry) ui.getElementByKey(6204);
		for (int i = 0; abilities != null && i < abilities.size(); i++) {
			Skill skill;
			if ((skill = (Skill) abilities.elementAt(i)) == null)
				continue;
			Component skillItem;
			(skillItem = (Entry) rowTemplate.copy()).setUserData(skill);
			if ((textLabel = (TextBox) skillItem.findChild(6205)) != null)
				textLabel.setText(skill.getShortName((byte) 1));
			LayoutNode typeIcon;
			// Exactly one of the two type icons is flagged: 25055 for type 1, 25056 for any other
			// type.
			if ((typeIcon = (TextBox) skillItem.findChild(25055)) != null)
				typeIcon.setFlag8(skill.type == 1);
			if ((typeIcon = (TextBox) skillItem.findChild(25056)) != null)
				typeIcon.setFlag8(skill.type != 1);
			skillGrid.addChild(skillItem);
		}
		detailGrid.selectVisible(0);
		skillGrid.selectVisible(0);
		ui.centerRoot();
	}

	/**
	 * Fills the text for record field type from Constants.rewardDescriptions with the matching
	 * itemLines value. Only indexes 4 to 9 carry data; the rest are empty strings. With no hero,
	 * the previous itemLines are reused.
	 */
	private String describeItem(int type) {
		Unit hero = this.hero;
		StatPanel parent = this;
		if (hero != null)
			parent.itemLines = new String[] { "", "", "", "", "" + hero.wins, hero.getPercent(),
					"" + hero.rankPoints, "" + hero.armorBonus, "" + hero.blockBonus, "" + hero.attackBonus, "", "", "" };
		// Types outside Constants.rewardDescriptions get 尚无描述！.
		if (type >= 0 && type < Constants.rewardDescriptions.length)
			return Formatter.format(Constants.rewardDescriptions[type], itemLines[type]);
		return "尚无描述！";
	}

	/**
	 * Shows the description of the stat type bound to the selected row of grid 2201. For a Pet it
	 * goes into button 6401, otherwise through UiRefresher.setSlotTextView. The grid needs a
	 * selection.
	 */
	private final void showDescription(UiScreen main) {
		if (main == null)
			return;
		SelectableGrid selectedGrid;
		if ((selectedGrid = main.getPanelAt(2201)) != null) {
			String caption = describeStat(((Integer) selectedGrid.selected.getUserData()).intValue());
			if (hero instanceof Pet) {
				Button captionButton;
				(captionButton = (Button) main.getElementByKey(6401)).setText(caption);
				return;
			}
			UiRefresher.setSlotTextView(main, selectedGrid, caption);
		}
	}

	/**
	 * Binds photo i of the list fetched into Pager.target to slot i of grid 2509. A filled slot
	 * shows its number and status, with 2505 and 2506 flagged only while the photo is not pending;
	 * an empty slot shows only 2508. The first visible slot is selected when none is. Errors, such
	 * as a missing Pager, end the update silently.
	 */
	private static final void updateSlots(UiScreen ui) {
		try {
			Pager holder = ui.getStateData();
			SelectableGrid slotGrid;
			if ((slotGrid = ui.getPanelAt(2509)) == null)
				return;
			Vector photos = (Vector) holder.target;
			for (int i = 0; i < slotGrid.getChildCount(); i++) {
				Component slot;
				if ((slot = (Component) slotGrid.getChild(i)) == null)
					continue;
				PhotoRecord photo = null;
				if (!Utils.isInvalidIndex(i, photos))
					photo = (PhotoRecord) photos.elementAt(i);
				slot.setUserData(photo);
				LayoutNode empty = (TextBox) slot.findChild(2508);
				TextBox label = (TextBox) slot.findChild(2504);
				LayoutNode replace = (TextBox) slot.findChild(2506);
				LayoutNode keep = (TextBox) slot.findChild(2505);
				if (photo != null) {
					if (empty != null)
						empty.setFlag8(false);
					if (label != null) {
						label.setText((i + 1) + "  " + PhotoRecord.describeStatus(photo));
						label.setFlag8(true);
					}
					boolean pending = photo.isPending();
					if (replace != null)
						replace.setFlag8(!pending);
					if (keep != null)
						keep.setFlag8(!pending);
				} else {
					if (empty != null)
						empty.setFlag8(true);
					if (label != null)
						label.setFlag8(false);
					if (replace != null)
						replace.setFlag8(false);
					if (keep != null)
						keep.setFlag8(false);
				}
			}
			if (slotGrid.selected == null)
				slotGrid.selectVisible(0);
			ui.centerRoot();
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Sets text and colors it by the sign of delta: normalColor 0 when unchanged, 427264 for a
	 * gain and 16711680 for a drop.
	 */
	private static void setValueColor(TextBox label, String text, int delta) {
		label.setText(text);
		label.normalColor = delta == 0 ? 0 : delta > 0 ? 427264 : 16711680;
	}

	/**
	 * Rebuilds the skill list of grid 2301 for the unit the Pager holds. Mode 0 lists the unit's
	 * own skills sorted by type, mode 1 lists GameController.skillList, and any other mode paints
	 * no rows. petActive (getWeight() 15 or more with kind 3, or a kind 4 Pet with packed stats)
	 * controls extra buttons. With fullRefresh the first row is selected; otherwise the earlier
	 * selection and scroll offset are restored. Exceptions end the refresh silently.
	 */
	public static void refreshStats(UiScreen view, boolean fullRefresh) {
		if (view == null)
			return;
		try {
			Tooltip.resetAll(view);
			Pager holder;
			if ((holder = view.getStateData()) == null)
				return;
			Unit subject;
			if ((subject = holder.getResources()) == null)
				return;
			boolean petActive = false;
			if (subject.getWeight() >= 15)
				if (subject.getKind() == 3)
					petActive = true;
				else if (subject.getKind() == 4 && subject instanceof Pet && ((Pet) subject).hasPackedStats())
					petActive = true;
			Component content;
			if ((content = (Component) view.getElementByKey(2330)) == null)
				return;
			SelectableGrid selectedGrid;
			if ((selectedGrid = view.getPanelAt(2301)) == null)
				return;
			LayoutNode header = view.getElementByKey(2315);
			content.attachChild(header, false);
			TextBox banner;
			if ((banner = (TextBox) view.getElementByKey(2316)) != null) {
				if (holder.mode == 0)
					banner.setText(petActive ? "" : "已学武功列表");
				else if (holder.mode == 1)
					banner.setText("可学武功列表");
			}
			LayoutNode learnHint;
			if ((learnHint = view.getElementByKey(2322)) != null)
				learnHint.setFlag8(false);
			Component template = null;
			LayoutNode nodeValue;
			// Mode 0 uses row template 2302 and header 2315; mode 1 uses template 2303, the banner
			// and the learn hint 2322.
			if (holder.mode == 0) {
				if ((nodeValue = view.getElementByKey(2320)) != null)
					nodeValue.setFlag8(false);
				if ((nodeValue = view.getElementByKey(2317)) != null)
					nodeValue.setFlag8(petActive == true);
				if ((nodeValue = view.getElementByKey(2319)) != null)
					nodeValue.setFlag8(petActive == true);
				template = (Component) view.getElementByKey(2302);
				content.addChild(header);
			} else if (holder.mode == 1) {
				if ((nodeValue = view.getElementByKey(2321)) != null)
					nodeValue.setFlag8(false);
				if ((nodeValue = view.getElementByKey(2317)) != null)
					nodeValue.setFlag8(false);
				if ((nodeValue = view.getElementByKey(2319)) != null)
					nodeValue.setFlag8(false);
				template = (Component) view.getElementByKey(2303);
				content.addChild(banner);
				if (learnHint != null)
					learnHint.setFlag8(true);
			}
			if (template == null)
				return;
			// Selection index and scroll count are read before reset so a partial refresh can put
			// them back.
			int currentCount = selectedGrid.selectedIndex;
			int currentIndex = 0;
			if (selectedGrid.getScroller() != null)
				currentIndex = selectedGrid.getScroller().getCounter();
			selectedGrid.reset();
			// reset() keeps the rows (the grid's children); the list is built anew.
			selectedGrid.removeAllChildren();
			Vector abilities = null;
			if (holder.mode == 0)
				abilities = Skill.sortByType(subject.entries);
			else if (holder.mode == 1)
				abilities = GameController.skillList;
			for (int i = 0; abilities != null && i < abilities.size(); i++) {
				Skill skill;
				if ((skill = (Skill) abilities.elementAt(i)) == null)
					continue;
				// learned below levelRequirement shows learned/max and the cost box: 2 of 5 shows
				// 2/5. At 5 of 5 the box is hidden and 已学满 is shown.
				int learned = subject.getEntryValue(skill.skillId);
				short maxLevel = skill.levelRequirement;
				boolean canLearn = learned < maxLevel;
				Component item;
				(item = (Component) template.copy()).setUserData(skill);
				LayoutNode weaponIcon = item.findChild(25055);
				LayoutNode animalIcon = item.findChild(25056);
				if (weaponIcon != null && animalIcon != null) {
					animalIcon.setFlag8(false);
					weaponIcon.setFlag8(false);
					if (skill.type == 1)
						weaponIcon.setFlag8(true);
					else
						animalIcon.setFlag8(true);
				}
				TextBox field;
				if ((field = (TextBox) item.findChild(2304)) != null) {
					field.setText(skill.getShortName((byte) 1));
					if (!Skill.isWeaponAllowed(subject, skill))
						field.normalColor = 16711680;
				}
				if ((field = (TextBox) item.findChild(2324)) != null) {
					field.setFlag8(petActive && skill.type == 1);
					field.setVisibleFlag(skill.enabled);
				}
				if ((nodeValue = (TextBox) item.findChild(2305)) != null)
					nodeValue.setFlag8(petActive == false);
				if ((field = (TextBox) item.findChild(2307)) != null) {
					field.setText(skill.getDisplayName(subject, (byte) 2));
					if (!Skill.isWeaponAllowed(subject, skill))
						field.normalColor = 16711680;
				}
				Component costBox;
				if ((costBox = (Component) item.findChild(2314)) != null) {
					costBox.setFlag8(canLearn);
					if ((field = (TextBox) costBox.findChild(2308)) != null) {
						// An energy cost above attribute 4 (the SP shown in 2312) is colored
						// 16711680, as are names of skills Skill.isWeaponAllowed rejects.
						if (skill.energyCost > subject.getAttribute(4))
							field.normalColor = 16711680;
						field.setText("" + skill.energyCost);
					}
					ProgressIconItem costIcon;
					if ((costIcon = (ProgressIconItem) costBox.findChild(2309)) != null)
						costIcon.setIconIndex(skill.getCostType());
					if ((field = (TextBox) costBox.findChild(2310)) != null)
						field.setText(skill.getCostValue() + "");
				}
				if ((field = (TextBox) item.findChild(2311)) != null)
					field.setText(canLearn ? learned + "/" + maxLevel : "已学满");
				// Kinds 1, 2, 3, 5 and 6 get no 2306, 2324 or 2318 buttons. Other kinds flag 2318
				// for type 1 skills of an active pet, showing the formatted cost when the skill is
				// targetable and 锁定 otherwise.
				switch (view.getKind()) {
				case 1:
				case 2:
				case 3:
				case 5:
				case 6:
					if ((nodeValue = (TextBox) item.findChild(2306)) != null)
						nodeValue.setFlag8(false);
					if ((nodeValue = (TextBox) item.findChild(2324)) != null)
						nodeValue.setFlag8(false);
					if ((nodeValue = (TextBox) item.findChild(2318)) != null)
						nodeValue.setFlag8(false);
					break;
				default:
					if ((field = (TextBox) item.findChild(2318)) != null) {
						field.setFlag8(petActive && skill.type == 1);
						if (skill.isTargetable()) {
							field.setText(Utils.formatAmount(skill.getCostValue(), 0));
							break;
						}
						field.setText("锁定");
						field.setIconOffsetY(-1);
					}
					break;
				}
				selectedGrid.addChild(item);
			}
			LayoutNode learnTab = view.getElementByKey(2321);
			switch (view.getKind()) {
			case 1:
			case 2:
			case 3:
			case 5:
			case 6:
				if (learnTab != null)
					learnTab.setFlag8(false);
				if ((nodeValue = view.getElementByKey(2317)) != null)
					nodeValue.setFlag8(false);
				if ((nodeValue = view.getElementByKey(2319)) != null)
					nodeValue.setFlag8(false);
				break;
			default:
				break;
			}
			view.centerRoot();
			if (fullRefresh) {
				selectedGrid.selectVisible(0);
			} else {
				selectedGrid.selectAt(currentCount);
				selectedGrid.scrollBy(0, -currentIndex);
			}
			TextBox summary;
			if ((summary = (TextBox) view.getElementByKey(2312)) != null)
				summary.setText(subject.getAttribute(4) + "点SP");
			if ((summary = (TextBox) view.getElementByKey(2313)) != null)
				summary.setText(subject.countEntries() + "/" + GameController.tempCount);
			// The energy line is only for a kind 4 subject on a kind 0 screen, and it stays blank
			// unless the pet is active and the learnable list is shown.
			if (subject.getKind() == 4 && view.getKind() == 0 && (summary = (TextBox) view.getElementByKey(2323)) != null) {
				Pet currentPet = (Pet) subject;
				summary.setText(petActive && holder.mode == 1
						? "精力:" + currentPet.energy + "/" + currentPet.maxEnergy
						: "");
			}
			UiRefresher.refreshShortcutButtons(view);
			return;
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Fetches a tab's data only while its Pager flag bit is clear. The bits are 2 for the stat
	 * tabs, 1 for the skill list, 4 for battle records, 8 for photos and 16 for follower details,
	 * and each is set after the request. Clearing a bit, as adjustStat does for bit 2, makes the
	 * next call fetch again.
	 */
	private static final void prepareAction(UiScreen view, int panel) {
		if (view == null)
			return;
		Pager holder;
		if ((holder = view.getStateData()) == null)
			return;
		switch (panel) {
		case 2102:
		case 2103:
		case 6301:
			if (!holder.isFlagSet2(2)) {
				GameController.doPlayerAction(holder.getResources(), (byte) 2, view.getHandler());
				StatPanel.applyState(view, holder.getResources());
				holder.setFlag2(true, 2);
				return;
			}
			break;
		case 2104:
		case 6303: {
			MapNode player = holder.getResources();
			// Bit 1 is set even when no request is made (a unit that is neither kind 3 nor a Pet,
			// or a Pet on kinds 1, 2, 3, 5 or 6), so those screens are not asked again.
			if (!holder.isFlagSet2(1)) {
				if (player.getKind() == 3) {
					GameController.requestMasterSkills(GameController.master);
				} else {
					byte kind;
					// pets fetch their skill list only on the main view kinds
					if (player instanceof Pet
							&& ((kind = view.getKind()) != 1 && kind != 2 && kind != 5 && kind != 6 && kind != 3))
						GameController.fetchSkillList((Pet) player, view);
				}
				holder.setFlag2(true, 1);
			}
			break;
		}
		case 2105:
			if (!holder.isFlagSet2(4)) {
				// The record list is kept in Pager.pending, where the record tab reads it.
				holder.pending = GameController.fetchSubPlayers(holder.getResources());
				holder.setFlag2(true, 4);
				return;
			}
			break;
		case 2106:
			if (!holder.isFlagSet2(8)) {
				// Photos go to Pager.target for updateSlots.
				holder.target = PhotoRecord.fetchPhotoList();
				holder.setFlag2(true, 8);
				return;
			}
			break;
		case 6302:
			// A non-Pet unit returns before bit 16 is set, so a later call tries again.
			if (!holder.isFlagSet2(16)) {
				if (!(holder.getResources() instanceof Pet))
					return;
				byte type = view.getKind();
				int stage = 4;
				switch (type) {
				case 0:
				case 4:
					stage = 4;
					break;
				case 2:
				case 7:
					stage = 5;
					break;
				case 3:
					stage = 1;
					break;
				case 5:
					stage = 3;
					break;
				case 6:
					stage = 2;
					break;
				default:
					break;
				}
				GameController.sendFollowerCommand((Pet) holder.getResources(), stage, holder.results, view.getHandler());
				StatPanel.applyState(view, holder.getResources());
				holder.setFlag2(true, 16);
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Repaints the equipment tab: the slots, a selection that prefers the first slot holding an
	 * Equipment, the capacity bar and text, and the stat rows. A missing slot grid 2641 or any
	 * other error ends the refresh silently.
	 */
	private static final void refreshSummary(UiScreen ui) {
		if (ui == null)
			return;
		try {
			Pager holder;
			if ((holder = ui.getStateData()) == null)
				return;
			Unit player;
			if ((player = holder.getResources()) == null)
				return;
			UiRefresher.refreshSlots(ui, player);
			SelectableGrid slotGrid;
			if ((slotGrid = ui.getPanelAt(2641)).selected == null)
				slotGrid.selectVisible(0);
			Equipment first;
			// When the selected slot holds no Equipment, the first slot with user data is selected
			// instead.
			if ((first = (Equipment) slotGrid.selected.getUserData()) == null) {
				for (int i = 0; i < slotGrid.getChildCount(); i++) {
					LayoutNode wrap;
					if ((wrap = slotGrid.getChild(i)) != null && wrap.getUserData() != null) {
						slotGrid.setSelected(wrap);
						break;
					}
				}
			}
			GaugeBar capacityBar;
			if ((capacityBar = (GaugeBar) ui.getElementByKey(2119)) != null)
				capacityBar.setRange(player.getAttribute(18), player.getAttribute(2));
			TextBox valueField;
			if ((valueField = (TextBox) ui.getElementByKey(2206)) != null)
				valueField.setText(player.getAttribute(2) + " / " + player.getAttribute(18));
			SelectableGrid detailGrid;
			if ((detailGrid = ui.getPanelAt(2201)) == null)
				return;
			LayoutNode rowTemplate;
			if ((rowTemplate = ui.getElementByKey(2204)) == null)
				return;
			detailGrid.reset();
			StatPanel.fillStatRows(detailGrid, rowTemplate, player);
			ui.centerRoot();
			return;
		} catch (Exception e) {
			return;
		}
	}

	private static void fillStatRows(SelectableGrid detailGrid, LayoutNode rowTemplate, Unit hero) {
		try {
			// reset() keeps the rows (the grid's children); the list is built anew.
			detailGrid.removeAllChildren();
			// Each row's value is the stat type later passed to describeStat and
			// Constants.getSkillDescription. The display order differs from the type order.
			StatPanel.addRow(detailGrid, rowTemplate, new Integer(4), "速度", hero.stat1 + "");
			StatPanel.addRow(detailGrid, rowTemplate, new Integer(7), "护甲", hero.stat5 + "");
			StatPanel.addRow(detailGrid, rowTemplate, new Integer(14), "破甲", hero.stat12 + "");
			StatPanel.addRow(detailGrid, rowTemplate, new Integer(16), "反击", hero.stat13 + "");
			StatPanel.addRow(detailGrid, rowTemplate, new Integer(10), "致命", hero.stat8 + "");
			StatPanel.addRow(detailGrid, rowTemplate, new Integer(17), "吸血", hero.stat14 + "");
			StatPanel.addRow(detailGrid, rowTemplate, new Integer(6), "连击", hero.stat4 + "");
			StatPanel.addRow(detailGrid, rowTemplate, new Integer(13), "格挡", hero.stat11 + "");
			StatPanel.addRow(detailGrid, rowTemplate, new Integer(9), "命中", hero.stat7 + "");
			StatPanel.addRow(detailGrid, rowTemplate, new Integer(8), "回避", hero.stat6 + "");
			// Damage is shown as a range: stat2 12 and stat3 18 give 12~18.
			StatPanel.addRow(detailGrid, rowTemplate, new Integer(5), "伤害", hero.stat2 + "~" + hero.stat3);
			StatPanel.addRow(detailGrid, rowTemplate, new Integer(15), "恢复力", hero.stat15 + "");
			StatPanel.addRow(detailGrid, rowTemplate, new Integer(12), "伤害减免", hero.stat10 + "");
			StatPanel.addRow(detailGrid, rowTemplate, new Integer(11), "状态抵抗", hero.stat9 + "");
		} catch (Exception e) {
		}
	}

	/**
	 * Copies the row template, writes label into 2202 and content into 2203, and keeps value, the
	 * stat type, as user data for showDescription. Nothing happens without a grid or a template.
	 */
	private static final void addRow(SelectableGrid detailGrid, LayoutNode rowTemplate, Object value, String label, String content) {
		if (detailGrid == null)
			return;
		if (rowTemplate == null)
			return;
		Entry slot = (Entry) rowTemplate.copy();
		TextBox textLabel;
		if ((textLabel = (TextBox) slot.findChild(2202)) != null)
			textLabel.setText(label);
		if ((textLabel = (TextBox) slot.findChild(2203)) != null)
			textLabel.setText(content);
		slot.setUserData(value);
		detailGrid.addChild(slot);
	}

	/**
	 * Paints the stat tab or, with emptyAllow, a follower's details. The preview comes from the
	 * screen's StatPanel handler: per-slot pending points applied to the snapshot, not to the
	 * hero. With fullRefresh the figure and identity fields are painted as well. emptyAllow stops
	 * after the life text and bar, so the point widgets are left alone. Errors end it silently.
	 */
	private static final void refreshDetails(UiScreen parent, Unit hero, boolean fullRefresh, boolean emptyAllow) {
		try {
			Listener handler = parent.getHandler();
			int[] bonus = null;
			// deltas[i] is positive when points were added to slot i. With a handler that is not a
			// StatPanel, every delta stays 0 and bonus stays null.
			int[] deltas = new int[3];
			int baseLife = 0;
			int baseArmor = 0;
			int baseMinDamage = 0;
			int baseMaxDamage = 0;
			int baseSpeed = 0;
			if (handler != null && handler instanceof StatPanel) {
				short[] currentValues = ((StatPanel) handler).currentValues;
				bonus = ((StatPanel) handler).bonusValues;
				int[] originalValues = ((StatPanel) handler).originalValues;
				for (int i = 0; i < 3; i++)
					deltas[i] = originalValues[i] - currentValues[i];
				baseLife = ((StatPanel) handler).maxLife;
				baseSpeed = ((StatPanel) handler).speed;
				baseArmor = ((StatPanel) handler).armor;
				baseMinDamage = ((StatPanel) handler).minDamage;
				baseMaxDamage = ((StatPanel) handler).maxDamage;
			}
			Pet petInfo = null;
			Decor decorInfo = null;
			if (hero instanceof Pet)
				petInfo = (Pet) hero;
			else if (hero instanceof Decor || hero instanceof Recruit)
				decorInfo = (Decor) hero;
			if (fullRefresh) {
				FigureIcon figureIcon;
				// The figure is skipped for an unavailable Decor, and kind 3 units get their
				// sprite copy set to action 5.
				if ((figureIcon = (FigureIcon) parent.getElementByKey(2114)) != null && (decorInfo == null || !decorInfo.isUnavailable())) {
					GameSprite fig;
					GameSprite copy = GameSprite.cloneSprite(fig = hero.getLayer(), true);
					if (hero.getKind() == 3)
						copy.setActionAndFrame(5, -1);
					figureIcon.setFigure(copy);
				}
				TextBox text2;
				if ((text2 = (TextBox) parent.getElementByKey(2113)) != null) {
					// The level text gets 级 only for a Pet in follower mode.
					String dataText = hero.getWeight() + "";
					if (emptyAllow && petInfo != null)
						dataText = dataText + "级";
					text2.setText(dataText);
				}
				if ((text2 = (TextBox) parent.getElementByKey(2112)) != null)
					text2.setText(hero.describe(false));
				if ((text2 = (TextBox) parent.getElementByKey(2122)) != null)
					text2.setText(hero.getAttribute(0) + "/" + hero.getAttribute(1));
				GaugeBar capacityBar;
				if ((capacityBar = (GaugeBar) parent.getElementByKey(2121)) != null)
					capacityBar.setRange(hero.getAttribute(1), hero.getAttribute(0));
				if ((text2 = (TextBox) parent.getElementByKey(2116)) != null)
					text2.setText(hero.getGrade() > 0 ? GameDescriptions.getBuildingName(hero.getRaceCode()) : "");
				if ((text2 = (TextBox) parent.getElementByKey(2117)) != null)
					text2.setText(hero.getTag());
				if ((text2 = (TextBox) parent.getElementByKey(2118)) != null) {
					String ownerLabel;
					if (Utils.isBlank(ownerLabel = hero.getOwnerName()))
						ownerLabel = "无";
					text2.setText(ownerLabel);
				}
				ProgressIconItem avatarIcon;
				if ((avatarIcon = (ProgressIconItem) parent.getElementByKey(2166)) != null)
					avatarIcon.setIcon(UiRenderer.getSprite(hero.getRankImageId()), 0, 0, 3);
				if (emptyAllow) {
					if (petInfo != null) {
						if ((text2 = (TextBox) parent.getElementByKey(6321)) != null)
							text2.setTextWithFont(hero.getAttribute(2) + "/" + hero.getAttribute(18), 150);
						if ((capacityBar = (GaugeBar) parent.getElementByKey(6306)) != null)
							capacityBar.setRange(100, petInfo.quality);
						if ((text2 = (TextBox) parent.getElementByKey(6307)) != null)
							text2.setTextWithFont(petInfo.energy + "/" + petInfo.maxEnergy, 150);
						if ((text2 = (TextBox) parent.getElementByKey(6308)) != null)
							text2.setText(petInfo.isMainPet() ? "出战中" : "休息中");
						if ((text2 = (TextBox) parent.getElementByKey(6309)) != null)
							text2.setText(Unit.formatValue(petInfo.strength, bonus[0]));
						if ((capacityBar = (GaugeBar) parent.getElementByKey(6310)) != null)
							capacityBar.setRange(100, petInfo.growthStage * 10);
						if ((text2 = (TextBox) parent.getElementByKey(6311)) != null)
							text2.setText(Unit.formatValue(petInfo.agility, bonus[1]));
						if ((capacityBar = (GaugeBar) parent.getElementByKey(6312)) != null)
							capacityBar.setRange(100, petInfo.loyalty * 10);
						if ((text2 = (TextBox) parent.getElementByKey(6313)) != null)
							text2.setText(Unit.formatValue(petInfo.intelligence, bonus[2]));
						if ((capacityBar = (GaugeBar) parent.getElementByKey(6314)) != null)
							capacityBar.setRange(100, petInfo.aptitude * 10);
						if ((text2 = (TextBox) parent.getElementByKey(6315)) != null)
							text2.setText(petInfo.refreshLayer());
						if ((text2 = (TextBox) parent.getElementByKey(6316)) != null)
							text2.setText("" + petInfo.getRemainingDays());
						if ((text2 = (TextBox) parent.getElementByKey(6331)) != null)
							text2.setText(petInfo.minAttack + "~" + petInfo.maxAttack);
					}
					if (decorInfo != null) {
						LayoutNode activeIcon;
						if ((activeIcon = (ProgressIconItem) parent.getElementByKey(20114)) != null)
							activeIcon.setFlag8(decorInfo.isActive());
						Button nameButton;
						if ((nameButton = (Button) parent.getElementByKey(6102)) != null)
							nameButton.setText(decorInfo.getIconName());
						if ((capacityBar = (GaugeBar) parent.getElementByKey(6104)) != null)
							capacityBar.setRange(100, decorInfo.condition);
						if ((text2 = (TextBox) parent.getElementByKey(6101)) != null)
							text2.setText(GameDescriptions.getMercenaryFightName(decorInfo.fightType));
						// The status text depends on whether the parent screen is kind 0.
						if ((text2 = (TextBox) parent.getElementByKey(6105)) != null && !decorInfo.isUnavailable()) {
							byte dataType = -1;
							if (parent.getParent() != null)
								dataType = parent.getParent().getKind();
							text2.setText(decorInfo.getStatusText(dataType == 0));
						}
						if ((text2 = (TextBox) parent.getElementByKey(8901)) != null)
							text2.setText(((Recruit) decorInfo).getRecruitText());
						FigureIcon dl2;
						if ((dl2 = (FigureIcon) parent.getElementByKey(6103)) != null && !decorInfo.isUnavailable()) {
							MapNode n = decorInfo.getParent();
							dl2.setFigure(n != null ? n.createLayer(false) : null);
						}
						SelectableGrid g;
						if (dl2 != null && (g = (SelectableGrid) dl2.getParent()) != null && g.selected == null)
							g.selectVisible(0);
					}
				}
			}
			TextBox label;
			if ((label = (TextBox) parent.getElementByKey(2111)) != null)
				label.setText(hero.getDisplayName());
			if ((label = (TextBox) parent.getElementByKey(2120)) != null) {
				// Each point in slot 1 adds 12 life: two points on a snapshot of 300 show 324.
				// Only the level-21 screen colors it.
				String dataText = hero.getAttribute(2) + "/" + (baseLife + deltas[1] * 12);
				if (parent.getLevel() == 21)
					StatPanel.setValueColor(label, dataText, deltas[1]);
				else
					label.setText(dataText);
			}
			GaugeBar bar;
			if ((bar = (GaugeBar) parent.getElementByKey(2119)) != null)
				bar.setRange(hero.getAttribute(18), hero.getAttribute(2));
			if (emptyAllow)
				return;
			if ((label = (TextBox) parent.getElementByKey(2123)) != null)
				label.setTextWithFont("" + hero.getAttribute(3), 150);
			// Speed gains 3 per slot-2 point, both damage ends gain 1 per slot-0 point, and armor
			// gains 3 per slot-1 point, so armor 20 with two points in slot 1 shows 26.
			if ((label = (TextBox) parent.getElementByKey(2124)) != null)
				StatPanel.setValueColor(label, (baseSpeed + deltas[2] * 3) + "", deltas[2]);
			if ((label = (TextBox) parent.getElementByKey(2126)) != null)
				StatPanel.setValueColor(label, (baseMinDamage + deltas[0]) + "~" + (baseMaxDamage + deltas[0]), deltas[0]);
			if ((label = (TextBox) parent.getElementByKey(2125)) != null)
				StatPanel.setValueColor(label, (baseArmor + deltas[1] * 3) + "", deltas[1]);
			Component dlGrid = parent.getPanelAt(2130);
			for (int i = 0; dlGrid != null && i < dlGrid.getChildCount(); i++) {
				LayoutNode itemNode;
				if ((itemNode = dlGrid.getChild(i)) != null && itemNode instanceof Entry) {
					Component slot = (Entry) itemNode;
					short baseValue;
					int bonusValue;
					// Rows 2131 to 2133 show the hero's current base values with the load-time
					// bonus.
					switch (itemNode.getPriority()) {
					case 2131:
						baseValue = hero.intellect;
						bonusValue = bonus[0];
						break;
					case 2132:
						baseValue = hero.vitality;
						bonusValue = bonus[1];
						break;
					case 2133:
						baseValue = hero.spirit;
						bonusValue = bonus[2];
						break;
					default:
						continue;
					}
					if ((label = (TextBox) slot.findChild(2136)) != null)
						label.setText(Unit.formatValue(baseValue, bonusValue));
				}
			}
			// The percentage row shows Pager.type, the value the 2163 and 2164 buttons step.
			if ((label = (TextBox) parent.getElementByKey(2162)) == null)
				return;
			Pager holder;
			if ((holder = parent.getStateData()) != null) {
				int percent = holder.type;
				label.setTextWithFont(percent + "%", 150);
				return;
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Formats the description of stat type with Constants.getSkillDescription and the arguments in
	 * detailLines[type]. Several entries reuse getWeight() or come from a Decor's own fields,
	 * which replace this panel's extraB to extraF when the hero is a Decor. Types 0 to 4, 8 and 9
	 * take no arguments, and a negative type gives 尚无描述！.
	 */
	private String describeStat(int type) {
		Unit hero = this.hero;
		StatPanel parent = this;
		String base = "" + hero.getWeight();
		// Attributes 28 and 32 are divided by 10 with integer division and show 0 when not
		// positive, so 57 shows 5.
		String baseInt = "" + (hero.getAttribute(28) > 0 ? hero.getAttribute(28) / 10 : 0);
		String speedInt = "" + (hero.getAttribute(32) > 0 ? hero.getAttribute(32) / 10 : 0);
		Decor decor = null;
		if (hero instanceof Decor)
			decor = (Decor) hero;
		String killCount = "0";
		short resB = parent.extraB;
		short resC = parent.extraC;
		short resD = parent.extraD;
		short resE = parent.extraE;
		short resF = parent.extraF;
		if (decor != null) {
			killCount = "" + decor.killCount;
			resB = decor.extraB;
			resC = decor.extraC;
			resD = decor.extraD;
			resE = decor.extraE;
			resF = decor.extraF;
		}
		// value kept in tenths, shown with one decimal place
		String dodge = resE <= 0 ? "0" : "" + resE / 10 + "." + resE % 10;
		detailLines = new String[][] { new String[0], new String[0], new String[0], new String[0], new String[0],
				{ hero.stat2 + "~" + hero.stat3 }, { "" + hero.stat4 }, { base, "" + resB }, new String[0],
				new String[0], { base, "" + resC }, { dodge, dodge }, { baseInt }, { base, "" + resD }, { "" + hero.stat12 },
				{ "" + hero.stat15 }, { "" + resF, "" + resF }, { speedInt }, { killCount }, { "" + hero.extraA },
				{ "" + hero.extraB }, { "" + hero.extraC }, { "" + hero.extraD } };
		if (type >= 0 && detailLines.length >= type)
			return Formatter.format(Constants.getSkillDescription(type), detailLines[type]);
		return "尚无描述！";
	}
}
