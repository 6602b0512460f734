/*
 * STAND-IN GAME SERVER (not the real game server): an item a role holds (a stack of one kind).
 * slot is the bag slot (the client's Equipment.bindType): 0-29 worn, 30-101 bag, 102+ storage.
 */
package stubs.game;

final class Item {
    private static long nextUid = 1;

    final long uid = nextUid++;
    final ItemDef def;
    int count;
    int slot = -1;
    /** Equipment.flags: 1 timed, 2 bound, 4 locked (listed). */
    int flags;
    int gemLevel;
    int gemAttrType;
    int gemAttrValue;
    /** Identified equipment shows its attributes; unidentified ones show none. */
    boolean identified;
    /** A follower's given name (UnitArea.rename); null while it has the kind's. */
    String name;

    Item(ItemDef def, int count) {
        this.def = def;
        this.count = count;
        this.identified = !def.needsIdentify;
    }

    boolean isStackable() {
        return def.stack > 1 && (flags & 5) == 0;
    }

    boolean isBound() {
        return (flags & 2) != 0;
    }

    Item copy(int n) {
        Item c = new Item(def, n);
        c.flags = flags & ~4;
        c.gemLevel = gemLevel;
        c.gemAttrType = gemAttrType;
        c.gemAttrValue = gemAttrValue;
        c.identified = identified;
        return c;
    }
}
