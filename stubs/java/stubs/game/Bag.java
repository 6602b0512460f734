/*
 * STAND-IN GAME SERVER (not the real game server): a role's item slots, placed the way the
 * client's Inventory places them (so both sides agree on each item's slot): 0-29 worn items,
 * 30-65 the bag (the client keeps the top 36 of 30-101 free until the role is ready), 102-161
 * the personal storage. A new item joins the first stack of the same kind with room, else the
 * first free slot.
 */
package stubs.game;

import java.util.ArrayList;
import java.util.List;

final class Bag {
    static final int WORN_FIRST = 0;
    static final int WORN_LAST = 29;
    static final int BAG_FIRST = 30;
    static final int BAG_LAST = 65;
    static final int STORE_FIRST = 102;
    static final int STORE_LAST = 161;

    final Item[] slots = new Item[162];

    Item get(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : null;
    }

    /** Puts count of the item in the bag range; returns the slot, or -1 when the bag is full. */
    int add(Item item) {
        return place(item, BAG_FIRST, BAG_LAST);
    }

    int place(Item item, int first, int last) {
        if (item.isStackable()) {
            for (int s = first; s <= last; s++) {
                Item o = slots[s];
                if (o != null && o.def == item.def && (o.flags & 4) == 0 && o.count + item.count <= o.def.stack) {
                    o.count += item.count;
                    return s;
                }
            }
        } else {
            item.count = 1;
        }
        for (int s = first; s <= last; s++) {
            if (slots[s] == null) {
                slots[s] = item;
                item.slot = s;
                return s;
            }
        }
        return -1;
    }

    /** Free bag slots (for "bag full" checks). */
    int freeSlots() {
        int n = 0;
        for (int s = BAG_FIRST; s <= BAG_LAST; s++) {
            if (slots[s] == null) {
                n++;
            }
        }
        return n;
    }

    /** Whether count of the kind would fit in the bag. */
    boolean canAdd(ItemDef def, int count) {
        if (def.stack <= 1) {
            return freeSlots() >= count;
        }
        int room = 0;
        for (int s = BAG_FIRST; s <= BAG_LAST; s++) {
            Item o = slots[s];
            if (o == null) {
                room += def.stack;
            } else if (o.def == def && (o.flags & 5) == 0) {
                room += def.stack - o.count;
            }
        }
        return room >= count;
    }

    /**
     * Adds count of the kind (several stacks if needed). Returns what was gained, as the result
     * blocks report it: one piece of news per slot (a copy holding the pieces added there).
     */
    List<Item> addKind(ItemDef def, int count) {
        List<Item> added = new ArrayList<Item>();
        while (count > 0) {
            int n = def.stack <= 1 ? 1 : Math.min(count, def.stack);
            Item it = new Item(def, n);
            int s = add(it);
            if (s < 0) {
                break;
            }
            Item news = slots[s].copy(n);
            news.slot = s;
            added.add(news);
            count -= n;
        }
        return added;
    }

    /** Takes count from the slot; the slot empties at 0. Returns the count taken. */
    int take(int slot, int count) {
        Item o = get(slot);
        if (o == null || count <= 0) {
            return 0;
        }
        int n = Math.min(count, o.count);
        o.count -= n;
        if (o.count <= 0) {
            slots[slot] = null;
            o.slot = -1;
        }
        return n;
    }

    void remove(Item item) {
        if (item.slot >= 0 && slots[item.slot] == item) {
            slots[item.slot] = null;
        }
        item.slot = -1;
    }

    /** How many of the kind are in the bag range. */
    int countKind(int itemId) {
        int n = 0;
        for (int s = BAG_FIRST; s <= BAG_LAST; s++) {
            if (slots[s] != null && slots[s].def.id == itemId) {
                n += slots[s].count;
            }
        }
        return n;
    }

    /** Removes count of the kind from the bag range; false (nothing removed) when there are fewer. */
    boolean takeKind(int itemId, int count) {
        if (countKind(itemId) < count) {
            return false;
        }
        for (int s = BAG_FIRST; s <= BAG_LAST && count > 0; s++) {
            if (slots[s] != null && slots[s].def.id == itemId) {
                count -= take(s, count);
            }
        }
        return true;
    }

    /** The first item of the kind in the bag range, or null. */
    Item findKind(int itemId) {
        for (int s = BAG_FIRST; s <= BAG_LAST; s++) {
            if (slots[s] != null && slots[s].def.id == itemId) {
                return slots[s];
            }
        }
        return null;
    }

    /** The items of a slot range, in slot order. */
    List<Item> range(int first, int last) {
        List<Item> list = new ArrayList<Item>();
        for (int s = first; s <= last; s++) {
            if (slots[s] != null) {
                list.add(slots[s]);
            }
        }
        return list;
    }

    /**
     * The worn and bag items in the order the enter-game reply lists them, re-placed the way the
     * client places them on receipt (Inventory.add puts each into the bag: a stack of the same
     * kind with room, else the first free slot), so that the slots kept here are the client's.
     * The storage range is kept as it is (the client keeps its storage locally).
     */
    List<Item> relayForClient() {
        List<Item> all = range(WORN_FIRST, BAG_LAST);
        for (Item it : all) {
            slots[it.slot] = null;
            it.slot = -1;
        }
        List<Item> kept = new ArrayList<Item>();
        for (Item it : all) {
            int s = place(it, BAG_FIRST, BAG_LAST);
            if (s >= 0 && slots[s] == it) {
                kept.add(it);
            } else if (s < 0) {
                place(it, STORE_FIRST, STORE_LAST);
            }
        }
        return kept;
    }
}
