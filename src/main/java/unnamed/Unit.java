/*
 * Keeps one unit's game state on top of MapNode: a ten-slot task list, a list of Skill entries, an
 * equipment Inventory, flat bonus pairs and records, and raw stats read from a DataBuffer.
 * getAttribute turns raw fields into shown values. Three of them go through computeValue, which
 * combines the base stat, type-2 Skill entries, equipment in slots 0 to 29, set bonuses from
 * pairs, and the bonus pairs. recalcBits packs the levels of items in fixed inventory slots into
 * the inherited packed, strength and defense bit fields, and buildUpgrade runs it on a clone to
 * preview how an item would look. hp is capped at birthId by clampCapacity, resetCapacity and
 * setAttribute.
 */
package unnamed;

import java.util.Vector;

public class Unit extends MapNode {

    /**
     * Fixed array of ten Task slots, created by the first addUnit call that stores a task; a null
     * element is a free slot. appendEffects and appendEffectsAt walk it directly, so they expect
     * it to exist already.
     */
    public Task[] units;
    public byte[] data;


    /**
     * While this queue holds anything, update() runs the queued effects instead of MapNode's
     * update; reset() empties it.
     */
    public Vector queue = new Vector();
    public GameSprite upgradeTarget;
    public GameSprite baseForm;
    public byte kind2;
    public Vector listA;
    public Vector listB;
    public byte mode;

    /**
     * Equipment inventory. computeExtra sums slots 0 to 29, recalcBits reads the fixed slots 3, 4,
     * 5, 7, 8, 11, 12 and 14, and getAttribute(71) reads slot 8. With a null inventory these give
     * zero, no change and -1 in turn.
     */
    public Inventory skills;
    /**
     * Skill entries. addEntry replaces an entry with the same skillId in place, so entries added
     * through it hold one per id; sumEffect adds up those of type 2 for derived stats.
     */
    public Vector entries = new Vector();
    /**
     * Bit mask that addFlags only ever sets; nothing here clears a bit.
     */
    public int flags2;

    public Tooltip owner;

    /**
     * Set-bonus table loaded by readArray. computeExtra reads it three shorts at a time, so its
     * length is expected to be a multiple of three.
     */
    private short[] pairs;

    // Battle slot state (BattleView.initSlot): the actions waiting for this unit, and the effect
    // sprites drawn over it until they finish.
    public Vector activeSlots;
    public Vector effectSprites;

    // Attack value of a battle unit record (ActionTask reads it, ScriptCommand.serialize writes it).
    public int attack;

    // Values of the player's own record, set by the replies that change them.
    public int contribution;
    public int entryGold;
    public int entryFood;
    public Warehouse storage;
    public int vipLevel;
    public int partnerId;
    // Extra bag slots from 102 on (Inventory.lastExtraSlot).
    public int entryCount;
    // Guard pool: a guard's troops and its rank (GuardPool.refreshGuard, loadMembers).
    public int troops;
    public int score;
    // Arena records shown on the player panel (reward descriptions 6 to 9).
    public int rankPoints;
    public int armorBonus;
    public int blockBonus;
    public int attackBonus;

    /** VIP (readiness, the VIP state isReady reads): the VIP card of slot 15 tells 未激活 without it. */
    public final boolean isVipActive() {
        return readiness > 0;
    }

    /**
     * False for a disciple (Pet), which learns and pays with its own energy.
     */
    /** 种族 (0 东方, 1 西方; GameDescriptions.getRaceName), from the enter-game reply. */
    public byte race;

    public final byte getRace() {
        return race;
    }

    /**
     * The hall of the unit's job among GameDescriptions.buildingNames: 8 武圣殿, 9 医仙殿, 10 神偷殿 for
     * jobs 1-3 (the grade). A guard, soldier or follower has no job (grade 0), so no hall.
     */
    public final int getRaceCode() {
        return getGrade() + 7;
    }

    public final boolean isMainUnit() {
        return !(this instanceof Pet);
    }

    /**
     * Name of the unit this one belongs to; only a disciple (Pet) has one.
     */
    public String getOwnerName() {
        // The base implementation always returns an empty string, never null.
        return "";
    }

    public final void update() {
        // A non-empty queue takes over the frame: the layer is still updated, but MapNode.update
        // is skipped until the queue drains.
        if (queue.size() > 0) {
            if (layer != null) {
                layer.update();
            }

            // Queued effects advance only while no UI panel is open, so an open panel holds them
            // where they are while the layer keeps updating.
            if (!UiScreen.hasOpenPanel()) {
                processEffects(queue);
            }

            return;
        }
        super.update();
    }

    public final void reset() {
        // queue is null before its field initializer has run, which is during the MapNode
        // constructor, or if something sets it to null; in that case super.reset() is skipped as
        // well.
        if (queue == null) {
            return;
        }
        queue.removeAllElements();
        super.reset();
    }

    public Unit() {
        super((byte) 3);
    }

    /**
     * Returns true for a completed task without storing it. Returns false for null, for a task
     * whose id is already held, and when all ten slots are full. Otherwise the task takes the
     * lowest free slot.
     */
    public final boolean addUnit(Task u) {
        if (u == null) {
            return false;
        }
        if (u.isCompleted()) {
            return true;
        }

        // The array is allocated only after the null and completed checks, so those calls leave
        // units null.
        if (units == null) {
            units = new Task[10];
        }

        // Uniqueness is by getId, not by object identity, so a second Task object with the same id
        // is refused.
        if (findUnit(u.getId()) != null) {
            return false;
        }

        for (int i = 0; i < units.length; i++) {
            if (units[i] == null) {
                units[i] = u;
                return true;
            }
        }

        return false;
    }

    /**
     * Clears every slot holding the id, calling triggerGoals on each one before dropping it, and
     * returns whether any slot matched.
     */
    public final boolean removeUnit(Task u, boolean removeFromMonsters) {
        if (u == null) {
            return false;
        }

        short taskId = u.getId();
        // With no task array the method returns here, so the monster search below is skipped even
        // when removeFromMonsters is true.
        if (units == null) {
            return false;
        }

        boolean removed = false;
        for (int i = 0; i < units.length; i++) {
            Task cur = units[i];
            if (cur != null && cur.getId() == taskId) {
                cur.triggerGoals();
                units[i] = null;
                removed = true;
            }
        }

        // Only the first monster subtask with the same id has its goals triggered, and the search
        // stops there. The result still reflects only this unit's own slots.
        if (removeFromMonsters) {
            Quest[] monsters = GameController.getMonsters();
            if (monsters != null && monsters.length > 0) {
                for (int i = 0; i < monsters.length; i++) {
                    Quest m = monsters[i];
                    if (m != null && m.subTasks != null && m.subTasks.size() > 0) {
                        for (int j = 0; j < m.subTasks.size(); j++) {
                            Task t = (Task) m.subTasks.elementAt(j);
                            if (t != null && t.getId() == taskId) {
                                t.triggerGoals();
                                return removed;
                            }
                        }
                    }
                }
            }
        }

        return removed;
    }

    /**
     * For each effect type in array order, every goal of every held task receives addProgress with
     * the value at the same index, so the text added to desc is grouped by type. Arrays of
     * different lengths make the call do nothing.
     */
    public final void appendEffects(int[] effectTypes, int[] effectValues, StringBuffer desc) {
        if (effectTypes.length != effectValues.length) {
            return;
        }

        Task unit = null;
        for (int i = 0; i < effectTypes.length; i++) {
            int type = effectTypes[i];
            for (int j = 0; j < units.length; j++) {
                unit = units[j];
                if (unit == null) {
                    continue;
                }

                if (unit.goals != null) {
                    for (int k = 0; k < unit.goals.length; k++) {
                        if (unit.goals[k] != null) {
                            unit.goals[k].addProgress(type, effectValues[i], false, desc);
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks every goal of every held task to describe effectType into desc, in slot order.
     */
    public final void appendEffectsAt(int effectType, StringBuffer desc) {
        Task unit = null;
        for (int i = 0; i < units.length; i++) {
            unit = units[i];
            if (unit == null) {
                continue;
            }

            if (unit.goals != null) {
                for (int k = 0; k < unit.goals.length; k++) {
                    if (unit.goals[k] != null) {
                        unit.goals[k].describeItem(effectType, desc);
                    }
                }
            }
        }
    }

    /**
     * Linear scan that returns the first task whose id matches. It returns null when none matches
     * or when no task was ever stored.
     */
    public final Task findUnit(short taskId) {
        if (units == null) {
            return null;
        }

        Task unit = null;
        for (int i = 0; i < units.length; i++) {
            unit = units[i];
            if (unit != null && unit.getId() == taskId) {
                return unit;
            }
        }

        return null;
    }

    /**
     * ORs mask into flags2 and always reports success; bits already set stay set.
     */
    public boolean addFlags(int mask) {
        flags2 |= mask;
        return true;
    }

    public boolean hasFlag2(int mask) {
        // True when any bit of mask is set, not only when all are: flags2 = 4 with mask = 6 gives
        // true.
        if ((flags2 & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Both must hold: readiness above zero, and GameController not reporting this unit's task as
     * done.
     */
    public final boolean isReady() {
        if (readiness <= 0) {
            return false;
        }

        if (GameController.isTaskDone(this)) {
            return false;
        }

        return true;
    }

    public final boolean isDead() {
        // Zero and negative hp both count as dead.
        return (hp <= 0);
    }

    // Extra bonus records, each a {key, value} pair.
    private Vector records = new Vector();

    /**
     * Six fixed id/value bonus pairs. sumBonus adds each value whose id equals the requested
     * attribute, so two pairs with the same id both count.
     */
    public short bonusIdA;
    public short bonusValA;
    public short bonusIdF;
    public short bonusValF;
    public short bonusIdE;
    public short bonusValE;
    public short bonusIdD;
    public short bonusValD;
    public short bonusIdB;
    public short bonusValB;
    public short bonusIdC;
    public short bonusValC;

    public final void clearRecords() {
        records.removeAllElements();
    }

    /**
     * Both numbers are cast to short, so out-of-range values wrap: key 70000 is stored as 4464.
     * Repeated keys are kept as separate records, and all of them are summed.
     */
    public final void addRecord(int key, int value) {
        short[] e = new short[2];
        e[0] = (short) key;
        e[1] = (short) value;
        records.addElement(e);
    }

    /**
     * Adds every bonus whose id equals key, across the six fixed pairs and all records; order does
     * not matter. Example: bonusIdA = 5 with bonusValA = 10 plus a record {5, 3}, and no other
     * match, gives sumBonus(5) = 13. A key that matches nothing gives 0.
     */
    private int sumBonus(int key) {
        int total = 0;

        if (bonusIdE == key) {
            total += bonusValE;
        }
        if (bonusIdA == key) {
            total += bonusValA;
        }
        if (bonusIdF == key) {
            total += bonusValF;
        }
        for (int i = 0; i < records.size(); i++) {
            short[] e = (short[]) records.elementAt(i);
            if (e[0] == key) {
                total += e[1];
            }
        }
        if (bonusIdD == key) {
            total += bonusValD;
        }
        if (bonusIdB == key) {
            total += bonusValB;
        }
        if (bonusIdC == key) {
            total += bonusValC;
        }

        return total;
    }

    public byte kind;
    public int level;
    public int maxLevel;

    /**
     * Current hp. setAttribute(2), resetCapacity and clampCapacity keep it at or below attribute
     * 18 (birthId).
     */
    public int hp;

    /**
     * Short-typed stats. setAttribute bounds them to 32767 so that the cast back to short keeps
     * the value.
     */
    public short power;
    public int mp;
    public short intellect;
    public short vitality;
    public short spirit;

    public int resistA;
    public int resistB;
    public int resistC;
    /**
     * setAttribute bounds it to 0..60, which is inside byte range.
     */
    public byte grade;
    public int tier;
    public int reserved;
    public int honor;
    public int wins;
    public int losses;
    public int fame;
    public int prestige;
    public String label2;

    /**
     * Only tested for being above zero, by isReady and isVipActive.
     */
    public byte readiness;

    /**
     * Filled by readState in declaration order, with stat4 read as a byte and stat8 as a short to
     * match the stream. getAttribute exposes them as ids 19 and 21 to 34, with stat5 at 43.
     */
    public int stat1;
    public int stat2;
    public int stat3;
    public byte stat4;
    public int stat5;
    public int stat6;
    public int stat7;
    public short stat8;
    public int stat9;
    public int stat10;
    public int stat11;
    public int stat12;
    public int stat13;
    public int stat14;
    public int stat15;
    public int stat16;
    public int extraA;
    public int extraB;
    public int extraC;
    public int extraD;

    /**
     * Read by readState and returned as attribute 18, which the code uses as the hp ceiling.
     */
    public int birthId;

    /**
     * Reads a version byte and birthId. Version 1 or later then reads the sixteen stats in this
     * exact order and width, and version 2 or later reads five more shorts. Any exception is
     * swallowed: fields read before it keep their new values, and the rest stay unchanged. A null
     * buffer changes nothing.
     */
    public final void readState(DataBuffer r, Listener p) {
        if (r == null) return;
        try {
            byte ver = r.readByte();
            birthId = r.readInt();
            if (ver >= 1) {
                stat1 = r.readInt();
                stat2 = r.readInt();
                stat3 = r.readInt();
                stat4 = r.readByte();
                stat5 = r.readInt();
                stat6 = r.readInt();
                stat7 = r.readInt();
                stat8 = r.readShort();
                stat9 = r.readInt();
                stat10 = r.readInt();
                stat11 = r.readInt();
                stat12 = r.readInt();
                stat13 = r.readInt();
                stat14 = r.readInt();
                stat15 = r.readInt();
                stat16 = r.readInt();
            }
            if (ver >= 2) {
                // The five shorts are read before the listener check, so the stream advances the
                // same way whatever p is. They are kept only when p is a StatPanel.
                short valueB = r.readShort();
                short valueC = r.readShort();
                short valueD = r.readShort();
                short valueF = r.readShort();
                short valueG = r.readShort();
                if (p != null && p instanceof StatPanel) {
                    final StatPanel sp = (StatPanel) p;
                    sp.extraB = valueB;
                    sp.extraC = valueC;
                    sp.extraD = valueD;
                    sp.extraE = valueF;
                    sp.extraF = valueG;
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Win rate as a whole percent, truncated: 2 wins and 1 loss give 200 / 3 = 66, so "66%". With
     * no games played it returns "0%" instead of dividing by zero.
     */
    public final String getPercent() {
        if (wins + losses <= 0) {
            return "0%";
        }
        return new StringBuffer().append(wins * 100 / (wins + losses)).append("%").toString();
    }

    /**
     * A signed count byte followed by that many shorts. The previous table is replaced, not
     * extended.
     */
    public final void readArray(DataBuffer r) {
        int n = r.readByte();
        pairs = new short[n];
        for (int i = 0; i < n; i++) {
            pairs[i] = r.readShort();
        }
    }

    public final void applyChange(int attr, int value) {
        applyStat(attr, value, null);
    }

    /**
     * Handles only attributes 8, 9 and 10; any other id is ignored. When sb is given and the value
     * changes, one colored line is appended with the label and the signed difference. For example,
     * resistA going from 10 to 15 appends the label then 5, and 15 to 12 appends -3. The field is
     * assigned without the bounds that setAttribute uses.
     */
    public final void applyStat(int attr, int value, StringBuffer sb) {
        switch (attr) {
            case 8:
                if (resistA != value && sb != null) {
                    sb.append(ColorText.colorize(new StringBuffer().append(Constants.firstLabel).append(value - resistA).toString(), 0)).append("\n");
                }
                resistA = value;
                break;
            case 9:
                if (resistB != value && sb != null) {
                    sb.append(ColorText.colorize(new StringBuffer().append(Constants.secondLabel).append(value - resistB).toString(), 0)).append("\n");
                }
                resistB = value;
                break;
            case 10:
                if (resistC != value && sb != null) {
                    sb.append(ColorText.colorize(new StringBuffer().append(Constants.thirdLabel).append(value - resistC).toString(), 0)).append("\n");
                }
                resistC = value;
                break;
        }
    }

    /**
     * Each case hands the current field, the incoming value and bounds to Utils.clampValue. level
     * is bounded by the current maxLevel, so set maxLevel (id 1) before raising level (id 0). hp
     * is bounded by attribute 18, short stats by 32767, and grade by 60. Ids 5001 and 5002 set
     * level and maxLevel with no bounds, fame and mode are stored as given (mode narrowed to a
     * byte), and unlisted ids, 13 among them, go to MapNode.
     */
    public final void setAttribute(int id, int value) {
        switch (id) {
            case 0:
                level = Utils.clampValue(level, value, 0, maxLevel);
                break;
            case 1:
                maxLevel = Utils.clampValue(maxLevel, value, 0, Integer.MAX_VALUE);
                break;
            case 2:
                hp = Utils.clampValue(hp, value, 0, getAttribute(18));
                break;
            case 3:
                power = (short) Utils.clampValue(power, value, 0, 32767);
                break;
            case 4:
                mp = Utils.clampValue(mp, value, 0, 32767);
                break;
            case 5:
                intellect = (short) Utils.clampValue(intellect, value, 0, 32767);
                // hp is re-capped at attribute 18 right after each of these three stat changes.
                clampCapacity();
                break;
            case 6:
                vitality = (short) Utils.clampValue(vitality, value, 0, 32767);
                clampCapacity();
                break;
            case 7:
                spirit = (short) Utils.clampValue(spirit, value, 0, 32767);
                clampCapacity();
                break;
            case 8:
                resistA = Utils.clampValue(resistA, value, 0, Integer.MAX_VALUE);
                break;
            case 9:
                resistB = Utils.clampValue(resistB, value, 0, Integer.MAX_VALUE);
                break;
            case 10:
                resistC = Utils.clampValue(resistC, value, 0, Integer.MAX_VALUE);
                break;
            case 11:
                grade = (byte) Utils.clampValue(grade, value, 0, 60);
                break;
            case 12:
                tier = Utils.clampValue(tier, value, 0, Integer.MAX_VALUE);
                break;
            case 14:
                honor = Utils.clampValue(honor, value, 0, Integer.MAX_VALUE);
                break;
            case 15:
                wins = Utils.clampValue(wins, value, 0, Integer.MAX_VALUE);
                break;
            case 16:
                losses = Utils.clampValue(losses, value, 0, Integer.MAX_VALUE);
                break;
            case 17:
                fame = value;
                break;
            case 37:
                mode = (byte) value;
                break;

            case 5001:
                level = value;
                break;

            case 5002:
                maxLevel = value;
                break;

            default:
                super.setAttribute(id, value);
                break;
        }
    }

    /**
     * Most ids return a raw field, but 5, 6 and 7 return computed totals: getAttribute(5) can
     * differ from intellect, while setAttribute(5) changes the raw field. Reading id 2 first caps
     * hp at birthId, so a read can change hp. Ids 20 and anything unlisted go to MapNode.
     */
    public int getAttribute(int id) {
        switch (id) {
            case 0:
                return level;

            case 1:
                return maxLevel;

            case 2:
                clampCapacity();
                return hp;

            case 3:
                return power;

            case 4:
                return mp;

            case 5:
                return computeValue(intellect, 1, 2, (byte) 2, 0, 32767);

            case 6:
                return computeValue(vitality, 3, 4, (byte) 2, 0, 32767);

            case 7:
                return computeValue(spirit, 5, 6, (byte) 2, 0, 32767);

            case 8:
                return resistA;

            case 9:
                return resistB;

            case 10:
                return resistC;

            case 11:
                return grade;

            case 12:
                return tier;

            case 13:
                return reserved;

            case 14:
                return honor;

            case 15:
                return wins;

            case 16:
                return losses;

            case 17:
                return fame;

            case 18:
                return birthId;

            case 19:
                return stat1;

            case 21:
                return stat2;

            case 22:
                return stat3;

            case 23:
                return stat4;

            case 24:
                return stat6;

            case 25:
                return stat7;

            case 26:
                return stat8;

            case 27:
                return stat9;

            case 28:
                return stat10;

            case 29:
                return stat11;

            case 30:
                return stat12;

            case 31:
                return stat13;

            case 32:
                return stat14;

            case 33:
                return stat15;

            case 34:
                return stat16;

            case 40:
                return prestige;

            case 43:
                return stat5;

            // Stat 7 of the equipment in slot 8, or -1 when there is no inventory, slot 8 is not a
            // valid index, or the slot is empty.
            case 71:
                if (skills == null) {
                    return -1;
                }
                if (!skills.isValidIndex(8)) {
                    return -1;
                }
                if (skills.slots[8] == null) {
                    return -1;
                }
                return skills.slots[8].getStat(7);
        }

        return super.getAttribute(id);
    }

    /**
     * Sum of getAttrValue(attr) over Skill entries whose type equals set. An attr of zero or
     * below, an empty list, or no match gives 0; computeValue always asks for set 2.
     */
    private int sumEffect(int set, int attr) {
        if (attr <= 0) {
            return 0;
        }

        int sum = 0;
        if (entries == null || entries.size() == 0) {
            return 0;
        }

        Skill e = null;
        for (int i = 0; i < entries.size(); i++) {
            e = (Skill) entries.elementAt(i);
            if (e == null || e.type != set) {
                continue;
            }

            sum += e.getAttrValue(attr);
        }

        return sum;
    }

    /**
     * Equipment share of attr. Each item in slots 0 to 29 adds its own value; bound items also add
     * their third and fourth bonuses when the type matches, and a matching gem adds gemAttrValue.
     * Slot 30, where buildUpgrade places its preview copy, is outside the loop. Set bonuses from
     * pairs are added afterwards, even when attr is zero or below.
     */
    private int computeExtra(int attr) {
        int sum = 0;
        int slotIdx;
        Equipment e = null;

        if (skills == null) {
            return 0;
        }

        Inventory lv = skills;
        if (attr <= 0) {
            sum = 0;
        } else {
            sum = 0;
            for (slotIdx = 0; slotIdx < 30; slotIdx++) {
                if (lv.slots[slotIdx] == null) {
                    continue;
                }

                e = lv.slots[slotIdx];
                // A timed item is left out only if hasFlag8 is also true; an untimed item always
                // counts.
                if (e.isTimed() && e.hasFlag8()) {
                    continue;
                }
                sum += e.getAttrValue(attr);
                if (e.isBound()) {
                    if (e.attrType3 == attr) {
                        sum += e.attrValue3;
                    }
                    if (e.attrType4 == attr) {
                        sum += e.attrValue4;
                    }
                }
                if (e.gemAttrType == attr) {
                    sum += e.gemAttrValue;
                }
            }
        }

        // pairs holds triples: packed set and required count, attribute, bonus
        if (pairs != null) {
            int j;
            int i = 0;
            while (i < pairs.length) {
                j = pairs[i++];
                int cnt = pairs[i++];
                int val = pairs[i++];
                if (cnt != attr) {
                    continue;
                }

                // Example: a first short of 0x123 gives set (0x123 >> 4) & 4095 = 18 and a
                // required count of 3. The bonus is added once countKind(18) reaches 3.
                int set = (j >> 4) & 4095;
                j = j & 15;

                if (lv.countKind(set) >= j) {
                    sum += val;
                }
            }
        }

        return sum;
    }

    /**
     * Flat parts are added first: the base stat, type-2 Skill entries for attrA, and bonus pairs
     * for attrA. The attrB percentage (Skill entries, equipment and bonus pairs) then scales that
     * subtotal, and equipment's flat attrA value is added last without scaling. Example: 100 base,
     * 20 from Skills and 10 from bonuses make 130; 15 percent adds 130 * 15 / 100 = 19, giving
     * 149; equipment 30 makes 179. A zero or negative percentage is skipped, and the result is
     * bounded to 0..32767.
     */
    private int computeValue(int baseVal, int attrA, int attrB, byte type, int min, int max) {
        int base = baseVal;
        base += sumEffect(2, attrA);

        int perc = sumEffect(2, attrB);
        perc += computeExtra(attrB);

        int val = base;
        val += sumBonus(attrA);

        perc += sumBonus(attrB);
        if (perc > 0) {
            val += val * perc / 100;
        }

        val += computeExtra(attrA);

        return Utils.clampValue(val, 0, 0, 32767);
    }

    /**
     * Returns -1 for a null Skill or list, -3 for a skillId of zero or below, and 1 otherwise. An
     * entry with the same skillId is replaced at the same index, and the new Skill takes its
     * enabled flag and slot. For example, a disabled level-2 skill 12 replaced by a level-3 skill
     * 12 stays disabled in the same place. A new id is appended and enabled.
     */
    public final int addEntry(Skill sk) {
        if (sk == null) {
            return -1;
        }

        if (entries == null) {
            return -1;
        }

        int id = sk.skillId;
        int result;
        if (entries == null) {
            result = -1;
        } else if (id <= 0) {
            result = -1;
        } else {
            findEntry(id);
            result = 1;
        }

        if (result < 0) {
            return -3;
        }

        if (entries.size() == 0) {
            entries.addElement(sk);
            sk.enabled = true;
            return 1;
        } else {
            for (int i = 0; i < entries.size(); i++) {
                Skill effex = (Skill) entries.elementAt(i);
                if (effex != null && effex.skillId == sk.skillId) {
                    sk.enabled = effex.enabled;
                    sk.slot = effex.slot;
                    entries.removeElementAt(i);
                    entries.insertElementAt(sk, i);

                    return 1;
                }
            }
        }

        entries.addElement(sk);
        sk.enabled = true;

        return 1;
    }

    /**
     * Removes only the first entry that matches both skillId and level; a Skill with the same id
     * at another level stays.
     */
    public final void removeEntry(Skill sk) {
        if (sk == null) {
            return;
        }

        if (entries != null && entries.size() > 0) {
            Skill e = null;
            for (int i = 0; i < entries.size(); i++) {
                e = (Skill) entries.elementAt(i);
                if (e != null && e.skillId == sk.skillId && e.level == sk.level) {
                    entries.removeElementAt(i);
                    return;
                }
            }
        }
    }

    /**
     * Counts non-null entries whose id GameDescriptions.isMidTierId rejects; the id is narrowed to
     * short before the check.
     */
    public final int countEntries() {
        int s = 0;
        if (entries != null && entries.size() > 0) {
            for (int i = 0; i < entries.size(); i++) {
                Skill e = (Skill) entries.elementAt(i);
                if (e == null) {
                    continue;
                }

                if (GameDescriptions.isMidTierId((short) e.skillId)) {
                    continue;
                }
                s++;
            }
        } else {
            return 0;
        }

        return s;
    }

    /**
     * Returns the first entry with the given skillId, skipping null elements, or null if none
     * matches.
     */
    public final Skill findEntry(int entryId) {
        if (entries == null) {
            return null;
        }

        for (int i = 0; i < entries.size(); i++) {
            Skill e = (Skill) entries.elementAt(i);
            if (e == null) {
                continue;
            }

            if (e.skillId != entryId) {
                continue;
            }

            return e;
        }

        return null;
    }

    /**
     * Level of the matching entry; a missing entry and a level-0 entry both give 0.
     */
    public final int getEntryValue(int entryId) {
        Skill e = findEntry(entryId);
        if (e == null) {
            return 0;
        }
        return e.level;
    }

    /**
     * Fills hp up to attribute 18, which is birthId.
     */
    public final void resetCapacity() {
        hp = getAttribute(18);
    }

    /**
     * Only lowers hp; a value below the ceiling, including zero or negative, is left as it is.
     */
    public final void clampCapacity() {
        int m = getAttribute(18);
        if (hp > m) {
            hp = m;
        }
    }

    /**
     * The bit fields are rebuilt first so that applyLayer works on the current equipment values.
     */
    public final void refresh() {
        recalcBits();
        applyLayer();
    }

    // Copies a non-zero bit field (and optionally a second one) from val into target.
    private static final int applyBits(int target, int val, int srcShift, int srcMask, int dstShift, int dstMask) {
        // Both fields are read from val and written at the same position in target. The first
        // replaces its bits in target only if it is non-zero. The second, when dstShift is 0 or
        // more, is then copied even if zero. Example: applyBits(t, v, 10, 15, -1, -1) with bits
        // 10..13 of v equal to 5 sets those bits of t to 5; with 0 there, t comes back unchanged.
        int v = (val >> srcShift) & srcMask;
        if (v > 0) {
            target = target & (~(srcMask << srcShift));
            target |= (v & srcMask) << srcShift;
            if (dstShift >= 0) {
                target = target & (~(dstMask << dstShift));
                target |= (((val >> dstShift) & dstMask) & dstMask) << dstShift;
            }
        }
        return target;
    }

    /**
     * Writes bits 7..9 of packed from the item's skillValue, eight values per step. Because +
     * binds tighter than &, the field holds (1 + (n - 1) / 8) & 7, so n = 20 stores 3. Step 7 and
     * above wrap, so 8 becomes 0. A skillValue of zero or below returns before the field is
     * cleared.
     */
    public final void encodeLevelBits(Equipment item) {
        if (item == null) {
            return;
        }

        short n = item.skillValue;
        if (n <= 0) {
            return;
        }

        packed = packed & ~896;
        if (n <= 0) {
            return;
        }

        int level = (n - 1) / 8;
        packed |= (1 + level & 7) << 7;
    }

    /**
     * Same scheme on bits 10..13, with 1000 subtracted first: skillValue 1017 gives 17, and (17 -
     * 1) / 8 = 2 stores 3. The field is cleared before the subtraction, so values 1 to 1000 leave
     * it zero rather than untouched.
     */
    public final void encodeTierBits(Equipment item) {
        if (item == null) {
            return;
        }

        short n = item.skillValue;
        if (n <= 0) {
            return;
        }

        packed = packed & ~15360;
        n -= 1000;
        if (n <= 0) {
            return;
        }

        int tier = (n - 1) / 8;
        packed |= (1 + tier & 15) << 10;
    }

    /**
     * Rebuilds the look fields from fixed inventory slots; with no inventory nothing changes. Each
     * slot's skillValue minus the offset in the section comments gives a step l: the stored level
     * is 1 + (l - 1) / per and the star is (l - 1) % per, each masked to its field. Slots 7, 12, 5
     * and 11 use eight values per level; 8, 4 and 14 use four. None of the masks here cover bits
     * 7..13 of packed, which encodeLevelBits and encodeTierBits write.
     */
    public final void recalcBits() {
        if (skills == null) {
            return;
        }

        // Bits 14..15
        packed = packed & ~49152;

        // Bits 18..19
        packed = packed & ~786432;
        packed = MapNode.packFlags(packed);

        // Bits 22..27 (10000)
        packed = packed & -264241153;
        // Bits 28..29 (10000)
        packed = packed & -805306369;

        Equipment item = skills.get(7);
        if (item != null) {
            if (item.skillValue > 0) {
                int l = item.skillValue - 10000;
                if (l > 0) {
                    int level = (l - 1) / 8;
                    // Example: skillValue 10011 gives l = 11, stored level 1 + 10 / 8 = 2 and star
                    // 10 % 8 = 2. A star of 6 would be stored as 2 after the two-bit mask.
                    int starr = (l - 1) % 8;

                    packed |= (1 + level & 63) << 22;
                    packed |= (starr & 3) << 28;
                }
            }
        }

        // Bits 0..3 (4000)
        strength = strength & -16;
        // Bits 4..5 (4000)
        strength = strength & -49;

        item = skills.get(12);
        if (item != null) {
            if (item.skillValue > 0) {
                int l = item.skillValue - 4000;
                if (l > 0) {
                    int level = (l - 1) / 8;
                    int starr = (l - 1) % 8;

                    strength |= 1 + level & 15;
                    strength |= (starr & 3) << 4;
                }
            }
        }

        // Bits 6..13 (8000)
        strength = strength & ~16320;
        // Bits 14..15 (8000)
        strength = strength & ~49152;
        // Bits 18..20 (8000)
        strength = strength & ~1835008;

        item = skills.get(8);
        if (item != null) {
            if (item.skillValue > 0) {
                int l = item.skillValue - 8000;
                if (l > 0) {
                    // Four values per level here: skillValue 8010 gives l = 10, stored level 1 + 9
                    // / 4 = 3 and star 9 % 4 = 1.
                    int level = (l - 1) / 4;
                    int starr = (l - 1) % 4;

                    strength |= (1 + level & 255) << 6;
                    strength |= (starr & 3) << 14;

                    int soc = 0;
                    // Socket tier compares gemAttrValue with multiples of gemSlots. With 4 slots:
                    // 16 or more gives 4, 12 gives 3, 10 (twice plus half, in integer division)
                    // gives 2, and 4 gives 1. Below that, or with no slots, bits 18..20 stay
                    // clear.
                    if (item.gemSlots > 0) {
                        if (item.gemAttrValue >= (item.gemSlots << 2)) {
                            soc = 4;
                        } else if (item.gemAttrValue >= (item.gemSlots * 3)) {
                            soc = 3;
                        } else if (item.gemAttrValue >= (item.gemSlots * 2 + item.gemSlots / 2)) {
                            soc = 2;
                        } else if (item.gemAttrValue >= item.gemSlots) {
                            soc = 1;
                        }
                    }

                    if (soc > 0) {
                        strength |= (soc & 7) << 18;
                    }
                }
            }
        }

        // Bits 0..3 (5000)
        defense = defense & -16;
        // Bits 4..5 (5000)
        defense = defense & -49;

        item = skills.get(4);
        if (item != null) {
            if (item.skillValue > 0) {
                int l = item.skillValue - 5000;
                if (l > 0) {
                    int level = (l - 1) / 4;
                    int starr = (l - 1) % 4;

                    defense |= 1 + level & 15;
                    defense |= (starr & 3) << 4;
                }
            }
        }

        // Bits 6..11 (6000)
        defense = defense & -4033;
        // Bits 12..13 (6000)
        defense = defense & -12289;

        item = skills.get(5);
        if (item != null) {
            if (item.skillValue > 0) {
                int l = item.skillValue - 6000;
                if (l > 0) {
                    int level = (l - 1) / 8;
                    int starr = (l - 1) % 8;

                    defense |= (1 + level & 63) << 6;
                    defense |= (starr & 3) << 12;
                }
            }
        }

        // Bits 14..19 (7000)
        defense = defense & -1032193;
        // Bits 20..21 (7000)
        defense = defense & -3145729;

        item = skills.get(11);
        if (item != null) {
            if (item.skillValue > 0) {
                int l = item.skillValue - 7000;
                if (l > 0) {
                    int level = (l - 1) / 8;
                    int starr = (l - 1) % 8;

                    defense |= (1 + level & 63) << 14;
                    defense |= (starr & 3) << 20;
                }
            }
        }

        // Bits 22..25 (14000)
        defense = defense & -62914561;
        // Bits 26..27 (14000)
        defense = defense & -201326593;

        item = skills.get(14);
        if (item != null) {
            if (item.skillValue > 0) {
                // An untimed item always counts; a timed one counts only while isExpired is false.
                boolean expired = false;
                if (item.isTimed()) {
                    expired = item.isExpired();
                }
                if (!expired) {
                    int l = item.skillValue - 14000;
                    if (l > 0) {
                        int level = (l - 1) / 4;
                        int starr = (l - 1) % 4;

                        defense |= (1 + level & 15) << 22;
                        defense |= (starr & 3) << 26;
                    }
                }
            }
        }

        if (skills != null) {
            item = skills.get(3);
            if (item != null) {
                // Slot 3 is applied last, so its non-zero fields win over what the other slots
                // wrote; an expired timed item is skipped. extraIntA goes to packed, extraIntB to
                // strength and extraIntC to defense. extraIntA applies whenever it is non-zero,
                // including negative values, while the other two must be positive.
                if (!item.isTimed() || !item.isExpired()) {
                    int v = item.extraIntA;
                    int v1 = item.extraIntB;
                    int v2 = item.extraIntC;

                    if (v != 0) {
                        packed = applyBits(packed, v, 10, 15, -1, -1);
                        packed = applyBits(packed, v, 14, 3, 16, 3);
                        packed = applyBits(packed, v, 18, 3, 20, 3);
                        packed = applyBits(packed, v, 22, 63, 28, 3);
                    }

                    if (v1 > 0) {
                        strength = applyBits(strength, v1, 0, 15, 4, 3);
                        if ((v1 >> 6 & 255) > 0) {
                            strength = strength & ~16320;
                            strength = strength & ~49152;
                        }
                        strength = applyBits(strength, v1, 6, 255, 14, 3);
                        strength = applyBits(strength, v1, 18, 7, -1, -1);
                    }

                    if (v2 > 0) {
                        defense = applyBits(defense, v2, 0, 15, 4, 3);
                        defense = applyBits(defense, v2, 6, 63, 12, 3);
                        defense = applyBits(defense, v2, 14, 63, 20, 3);
                        defense = applyBits(defense, v2, 22, 15, 26, 3);
                    }
                }
            }
        }

    }

    /**
     * Base followed by the bonus in brackets: (12, 3) gives "12(+3)", (12, -3) gives "12(-3)", and
     * a zero bonus gives just "12".
     */
    public static String formatValue(int base, int bonus) {
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer().append(base).append("").toString());
        if (bonus > 0) {
            sb.append(new StringBuffer().append("(+").append(bonus).append(")").toString());
        } else if (bonus < 0) {
            sb.append(new StringBuffer().append("(").append(bonus).append(")").toString());
        }
        return sb.toString();
    }

    /**
     * Equipable items in slots 0 to lastSlot inclusive, in slot order. Returns null without an
     * inventory, or an empty Vector when no item qualifies.
     */
    public final Vector getLevelItems() {
        if (skills == null) {
            return null;
        }

        Inventory lv = skills;
        Vector r = new Vector();
        Equipment e = null;
        for (int i = 0; i <= lv.lastSlot; i++) {
            e = lv.get(i);
            if (e == null || !e.isEquipable()) {
                continue;
            }

            r.addElement(e);
        }

        return r;
    }

    /**
     * Delegates to Inventory.countOfType; returns 0 without an inventory.
     */
    public final int getLevel(int typeId) {
        if (skills == null) {
            return 0;
        }
        return skills.countOfType(typeId);
    }

    /**
     * Builds a preview sprite of owner with eff applied; a null owner or eff gives null. An
     * enchant scroll previews as a Pet of owner whose packed is the scroll's skillValue. Otherwise
     * a new Unit copies owner's three bit fields and gets the inventory from lv.copy(gn). eff then
     * sets tier bits or level bits, or goes as a copy into slot 30, and recalcBits runs before the
     * layer is created.
     */
    public static GameSprite buildUpgrade(Unit owner, Equipment eff) {
        if (owner == null || eff == null) {
            return null;
        }

        if (eff.isEnchantScroll()) {
            Pet gn = new Pet(owner);
            gn.packed = eff.skillValue;
            return gn.createLayer(false);
        }

        Unit gn = new Unit();
        gn.packed = owner.packed;
        gn.strength = owner.strength;
        gn.defense = owner.defense;
        Inventory lv = owner.skills;
        // Without an owner inventory, eff is not applied and recalcBits returns at once, so the
        // preview shows owner's current bits.
        if (lv != null) {
            lv = lv.copy(gn);
            gn.skills = lv;

            if (GameDescriptions.isSpecialItemIdB(eff.itemId)) {
                gn.encodeTierBits(eff);
            } else if (GameDescriptions.isSpecialItemIdA(eff.itemId)) {
                gn.encodeLevelBits(eff);
            } else {
                Equipment c = eff.copy();
                gn.skills.setAt(c, (short) 30);
                gn.skills.isExtraSlot(c.bindType);
            }
        }
        gn.recalcBits();

        return gn.createLayer(false);
    }
}
