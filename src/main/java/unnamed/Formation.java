/*
 * Holds a formation of 34 unit slots. Indexes 0–19 form the main tier and 20–33 the sub tier, and
 * each tier splits into even and odd slot types. Static helpers classify a slot index. syncSlots
 * copies selected per-unit state from another array with the same layout, and recalcMaxLevels
 * derives each tier's highest level from which slots are occupied. Instances come from the public
 * constructor, which leaves flags at 1, or from create, which sets name, flags and level.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class Formation {
    public String name;
    public int level;
    public long lastUpdate;
    public boolean locked;
    public boolean visible;
    int maxMainLevel;
    int maxSubLevel;
    /**
     * capacity minus used is the free room that hasFreeSlot checks; both shorts are widened to int
     * before the subtraction.
     */
    public short capacity = 0;
    public short reserved = 0;
    public short used = 0;
    /**
     * Bit set read by hasFlag and isSpecial; it takes the caller's value only through create.
     */
    private int flags = 0x1;
    byte mark = 0;
    public Unit[] slots;
    public Vector entries;
    // Key of the last battle command applied (ActionTask) and the battle's id (BattleView).
    public short effectKey;
    public int battleId;

    public Formation(){
    new Hashtable();
    this.entries = new Vector();
    this.slots = new Unit[34];
    this.visible = true;
    }

    private Formation(String name, int n, int level) {
    new Hashtable();
    this.entries = new Vector();
    this.slots = new Unit[34];
    this.visible = true;
            this.flags = n;
            this.name = name;
            this.level = level;
        }

    public static boolean hasBit(int n, int n2) {
        return (n & n2) != 0x0;
    }

    public static int getTier(int n) {
        return (n < 20) ? 1 : 2;
    }

    public static boolean isMainTier(int n) {
        return getTier(n) == 1;
    }

    /**
     * Four types come from tier and parity: main even is 1, main odd 2, sub even 3, sub odd 4. For
     * example, index 21 is in the sub tier and odd, so its type is 4.
     */
    public static int getSlotType(int n) {
        if (isMainTier(n)) {
            return ((n & 0x1) == 0x0) ? 1 : 2;
        }
        return ((n & 0x1) == 0x0) ? 3 : 4;
    }
    public static boolean isAvailable(Unit unit) {
        return unit != null && !unit.isDead() && !unit.hasBuff(1);
    }

    public final boolean hasFreeSlot(){
        return this.capacity - this.used >= 1;
    }

    public final boolean hasFlag(int n){
        return Utils.hasBits(n, this.flags);
    }

    public final int getFlags(){
        return this.flags;
    }

    public final boolean isSpecial(){
        return this.hasFlag(8) || this.hasFlag(16);
    }
    
    public final void setMark(byte mark){
        this.mark = mark;
    }

    public final Unit getSlot(int n) {
        if (this.slots == null) {
            return null;
        }
        if (!(n >= 0 && n < 34)) {
            return null;
        }
        return this.slots[n];
    }

    public final void addEntry(ScriptCommand entry){
        if (entry == null) {
            return;
        }
        this.entries.addElement(entry);
    }

    /**
     * Copies weight, flags2 and, when flag 18 differs, stateFlags into the units already held. It
     * returns 1 on success, or a negative code at the first mismatch: -1 when there are no slots,
     * -2 when the lengths differ, -3 or -4 when occupancy differs, and -5 when ranks differ. Slots
     * checked before a mismatch stay updated. array must be non-null.
     */
    public final int syncSlots(Unit[] array) {
        if (this.slots == null) {
            return -1;
        }
        if (array.length != this.slots.length) {
            return -2;
        }
        final int n = 0;
        final int n2 = 0;
        for (int i = 0; i < array.length; ++i) {
            final Unit unit = this.slots[i];
            final Unit unit3 = array[i];
            if (unit == null) {
                if (unit3 != null) {
                    return -3;
                }
            }
            else {
                if (unit3 == null) {
                    return -4;
                }
                // Type-4 slots, the odd sub-tier indexes 21 to 33, may hold a unit of a different
                // rank.
                if (getSlotType(i) != 4 && unit.getRank() != unit3.getRank()) {
                    return -5;
                }
                if (unit.weight != unit3.weight) {
                    unit.weight = unit3.weight;
                }
                if (unit.hasFlag(18) != unit3.hasFlag(18)) {
                    unit.stateFlags = unit3.stateFlags;
                }
                if (unit.flags2 != unit3.flags2) {
                    unit.flags2 = unit3.flags2;
                }
            }
        }
        return 1;
    }

    /**
     * Each occupied slot yields its index within the tier halved plus one, and each tier keeps its
     * highest value, starting from 5. For example, slot 13 gives 13/2+1 = 7 for the main tier, and
     * slot 33 gives (33-20)/2+1 = 7 for the sub tier.
     */
    public final void recalcMaxLevels() {
        final Formation formation;
        (formation = this).maxMainLevel = 5;
        this.maxSubLevel = 5;
        Unit slot;
        for (int i = 0; i < 34; ++i) {
            if ((slot = this.getSlot(i)) != null) {
                if (isMainTier(i)) {
                    final int n;
                    if ((n = i / 2 + 1) > formation.maxMainLevel) {
                        formation.maxMainLevel = n;
                    }
                }
                else {
                    final int n2;
                    if ((n2 = (i - 20) / 2 + 1) > formation.maxSubLevel) {
                        formation.maxSubLevel = n2;
                    }
                }
            }
        }
        if (formation.maxMainLevel >= 10) {
            formation.maxMainLevel = 10;
        }
        if (formation.maxSubLevel >= 10) {
            formation.maxSubLevel = 10;
        }
    }

    /**
     * Passes n as the flag bits and n2 as the level.
     */
    public static Formation create(final String s, final int n, final int n2) {
        final Formation formation;
        formation = new Formation(s, n, n2);
        return formation;
    }
}
