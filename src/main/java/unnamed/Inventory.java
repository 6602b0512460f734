/*
 * Holds a unit's items in one fixed array of 162 slots split into index bands: 0–29 for the slots
 * reached by typeGroup, findByType and hasType, 30 to lastSlot for the general bag, and 102 up to
 * a limit set by the owner's entryCount for extra storage. An item records its own slot in
 * bindType, and place, setAt and swap write that field whenever they store an item. Later calls
 * such as removeItem, equipItem and moveToFree find an item's slot through bindType. Adding goes
 * through place, which merges into a matching stack when grade plus the new count fits under
 * useCount, and otherwise takes the first empty slot in the band. Failures come back as negative
 * codes rather than exceptions.
 */
package unnamed;

import java.util.Vector;

public final class Inventory {
  /**
   * Inclusive upper end of the general band. When the owner is not ready, adding and countFree
   * stop 36 slots earlier: 65 with the default of 101.
   */
  public int lastSlot = 101;
  
  /**
   * Indexed by slot number. isValidIndex accepts 0..161, the whole array.
   */
  public Equipment[] slots = new Equipment[162];
  
  /**
   * Supplies entryCount, isReady and hasFlag2, which bound the bands. It stays unset when the
   * constructor receives null.
   */
  private Unit owner;
  
  /**
   * Example: entryCount 5 gives 102 + 5 - 1 = 106, so the extra band is 102..106. With entryCount
   * 0 the end is 101, so the band is empty.
   */
  private int lastExtraSlot() {
    return 102 + this.owner.entryCount - 1;
  }
  
  /**
   * Bounded by the owner's entryCount, unlike isExtraIndex, which accepts the whole array tail
   * 102..161.
   */
  public final boolean isExtraSlot(int index) {
    if (index < 102 || index > lastExtraSlot())
      return false; 
    return true;
  }
  
  public static boolean isExtraIndex(int index) {
    if (index < 102 || index >= 162)
      return false; 
    return true;
  }
  
  /**
   * Moves an item from the general band into the extra band. When place merges it into an existing
   * extra stack, only its grade is added there and this object is not stored. Returns false, with
   * nothing moved, when there is no room.
   */
  public final boolean removeItem(Equipment item) {
    if (item == null)
      return false; 
    // The slot is read before addToBag because place overwrites bindType with the new slot.
    // Without this, the clear below would remove the moved item instead of the old one.
    short slot;
    if (!isInventorySlot(slot = item.bindType))
      return false; 
    if (!isExtraSlot(addToBag(item)))
      return false; 
    this.slots[slot] = null;
    return true;
  }
  
  /**
   * Clears only up to the owner-dependent end, not the whole tail 102..161.
   */
  public final void clearExtra() {
    clearRange(102, 
        lastExtraSlot());
  }
  
  /**
   * Clears bands 0..lastSlot and leaves the extra band untouched.
   */
  public final void clearAll() {
    clearRange(0, this.lastSlot);
  }
  
  private void clearRange(int from, int to) {
    for (int i = from; i <= to; i++)
      this.slots[i] = null; 
  }
  
  /**
   * Builds a new inventory for another owner with the same lastSlot.
   */
  public final Inventory copy(Unit newOwner) {
    Inventory result = new Inventory(newOwner);
    result.lastSlot = this.lastSlot;
    if (this.slots != null) {
      for (short s = 0; s < 30; s++) {
        Equipment item;
        // Only slots 0–29 are scanned. Each copy is stored by indexOf at its own bindType, so it
        // lands at the matching index in the result.
        if ((item = get(s)) != null)
          result.indexOf(item.copy()); 
      } 
    } 
    return result;
  }
  
  /**
   * With a null owner the field stays null. Calls that read owner, such as getRange, countFree,
   * setAt and lastExtraSlot, then have no owner to consult.
   */
  public Inventory(Unit owner) {
    if (owner == null)
      return; 
    this.owner = owner;
  }
  
  /**
   * Stores each element at its own bindType through indexOf and ignores indexOf's result. So it
   * returns 1 even when some elements were rejected.
   */
  public final int addAll(Vector items) {
    if (this.slots == null)
      return -1; 
    if (items == null)
      return -2; 
    for (int i = 0; i < items.size(); i++)
      indexOf((Equipment)items.elementAt(i)); 
    return 1;
  }
  
  /**
   * Counts only slots 0–29 whose getStat(8) equals kind. A kind of zero or less returns 0 without
   * scanning.
   */
  public final int countKind(int kind) {
    if (kind <= 0)
      return 0; 
    int count = 0;
    for (short s = 0; s < 30; s++) {
      Equipment item;
      if ((item = this.slots[s]) != null && item.getStat(8) == kind)
        count++; 
    } 
    return count;
  }
  
  /**
   * Uses band 3, the extra band. The item's current grade is the amount to place.
   */
  private synchronized int addToBag(Equipment item) {
    if (item == null)
      return -1; 
    return place(3, item, item.grade);
  }
  
  /**
   * Adds into the general band, using the item's own grade as the count.
   */
  public final synchronized int add(Equipment item) {
    if (item == null)
      return -1; 
    return addWithCount(item, item.grade);
  }
  
  public final synchronized int addWithCount(Equipment item, short count) {
    return place(2, item, count);
  }
  
  /**
   * Returns the slot used, or -1 for a null item, -2 for a count of zero or less, -3 for a
   * stackable item whose count exceeds useCount, and -4 when the band has no usable slot. Example:
   * a stack of the same itemId at slot 35 has grade 7 and useCount 10. Adding count 3 gives 7 + 3
   * = 10, which is not above 10, so slot 35 becomes grade 10. A count of 4 skips that stack and
   * takes the first empty slot instead.
   */
  private synchronized int place(int rangeType, Equipment item, short count) {
    if (item == null)
      return -1; 
    if (count <= 0)
      return -2; 
    if (item.isStackable() && count > item.useCount)
      return -3; 
    // prefer an existing stack of the same item that can take the count, else a free slot
    short stackSlot = -1;
    int[] range = getRange(rangeType);
    short first = (short)range[0];
    int last = range[1];
    if (item.isStackable()) {
      for (short s = first; s <= last; s++) {
        if (isValidIndex(s) && this.slots[s] != null && !this.slots[s].isLocked()
            && this.slots[s].itemId == item.itemId
            && this.slots[s].grade + count <= this.slots[s].useCount) {
          stackSlot = s;
          break;
        } 
      } 
    } 
    // A found stack wins. Otherwise the first null slot in the same band is used.
    short slot = (short)(isValidIndex(stackSlot) ? stackSlot : findFreeSlot(rangeType));
    if (!isValidIndex(slot))
      return -4; 
    Equipment existing;
    // A slot can only be occupied here when it came from the stack search. In that case the count
    // is added to the stored item and the passed object is not stored.
    if ((existing = this.slots[slot]) != null) {
      if (!item.isStackable())
        return -5; 
      if (existing.grade + count > existing.useCount)
        return -6; 
      this.slots[slot].grade += count;
      return slot;
    } 
    // Non-stackable items always hold grade 1 once stored. The item also takes its new slot number
    // in bindType.
    if (!item.isStackable()) {
      item.grade = 1;
    } else {
      item.grade = count;
    } 
    item.bindType = slot;
    this.slots[slot] = item;
    return slot;
  }
  
  /**
   * Band 1 is 0..29. Band 2 is 30..lastSlot, or 30..65 by default while the owner is not ready.
   * Band 3 is 102..lastExtraSlot. Any other value yields 0..0.
   */
  private int[] getRange(int rangeType) {
    int first = 0, last = 0;
    switch (rangeType) {
      case 1:
        first = 0;
        last = 29;
        break;
      case 2:
        first = 30;
        last = this.owner.isReady() ? this.lastSlot : (this.lastSlot - 36);
        break;
      case 3:
        first = 102;
        last = lastExtraSlot();
        break;
    } 
    return new int[] { first, last };
  }
  
  /**
   * Returns the lowest empty index in the band, or -1.
   */
  private int findFreeSlot(int rangeType) {
    int[] range = getRange(rangeType);
    int first = range[0];
    int last = range[1];
    for (int i = first; i <= last; i++) {
      if (isValidIndex(i) && this.slots[i] == null)
        return i; 
    } 
    return -1;
  }
  
  /**
   * Uses the same upper limit as band 2, so it reports what add can still use.
   */
  public final short countFree() {
    short free = 0;
    int last = this.owner.isReady() ? this.lastSlot : (this.lastSlot - 36);
    for (short s = 30; s <= last; s++) {
      if (this.slots[s] == null)
        free++; 
    } 
    return free;
  }
  
  /**
   * Returns -1 without slots, -23 for an empty slot, and -3 when the item's type has no group.
   * Otherwise it returns swap's result.
   */
  public final synchronized int equipItem(short index) {
    if (this.slots == null)
      return -1; 
    Equipment item;
    if ((item = get(index)) == null)
      return -23; 
    byte[] group;
    if ((group = typeGroup(item.itemType)) != null && group.length > 0) {
      for (int i = 0; i < group.length; i++) {
        byte target = group[i];
        byte[] allowed = typeGroup(item.itemType);
        boolean found = false;
        if (allowed != null && allowed.length > 0) {
          for (int k = 0; k < allowed.length; k++) {
            if (allowed[k] == target) {
              found = true;
              break;
            } 
          } 
        } 
        if (!found)
          return -4; 
      } 
      // Swaps using the item's bindType, not the index argument. Example: itemType 8 maps to group
      // {5}, so the item moves to slot 5 and whatever was at slot 5 moves to the item's old slot.
      return swap(group[0], item.bindType);
    } 
    return -3;
  }
  
  /**
   * Only items in slots 0–29 can move. The target is empty, so the swap simply relocates the item
   * and updates its bindType. Returns the new slot, or -3 when band 2 is full.
   */
  public final synchronized int moveToFree(Equipment item) {
    if (item == null)
      return -1; 
    short from;
    if (!isPackSlot(from = item.bindType))
      return -2; 
    short to;
    if ((to = (short)findFreeSlot(2)) < 0)
      return -3; 
    swap(from, to);
    return to;
  }
  
  /**
   * Clears the slot but leaves the removed item's bindType unchanged.
   */
  public final synchronized int removeAt(short index) {
    if (!isValidIndex(index))
      return -1; 
    Equipment item;
    if ((item = get(index)) == null)
      return -2; 
    this.slots[index] = null;
    return 1;
  }
  
  /**
   * Example: with grade 5, an amount of 5 leaves 0 and empties the slot. An amount of 6 returns -4
   * and changes nothing.
   */
  public final synchronized int reduceCount(short index, int amount) {
    Equipment item;
    if ((item = get(index)) == null)
      return -3; 
    if (amount > item.grade)
      return -4; 
    if (amount < 0)
      return -5; 
    item.grade -= amount;
    if (item.grade <= 0)
      this.slots[index] = null; 
    return 1;
  }
  
  /**
   * Returns null both for an empty slot and for an out-of-range index.
   */
  public final Equipment get(int index) {
    if (this.slots == null)
      return null; 
    if (!isValidIndex((short)index))
      return null; 
    return this.slots[index];
  }
  
  public final int indexOf(Equipment item) {
    if (item == null)
      return -1; 
    return setAt(item, item.bindType);
  }
  
  /**
   * Overwrites whatever the slot held without checking it. Example with lastSlot 101: while the
   * owner is not ready and lacks hasFlag2(1048576), indices 66..101 return -3.
   */
  public final int setAt(Equipment item, short index) {
    if (this.slots == null)
      return -1; 
    if (item == null)
      return -2; 
    if (!isValidIndex(index))
      return -3; 
    if (!this.owner.isReady() && 
      !this.owner.hasFlag2(1048576) && index > this.lastSlot - 36 && index <= this.lastSlot)
      return -3; 
    item.bindType = index;
    this.slots[index] = item;
    return 1;
  }
  
  /**
   * Scans the general band for items that are not usable and pass isEquipCategoryA.
   */
  public final Vector getItems() {
    if (this.slots == null)
      return null; 
    Vector vector = new Vector();
    for (int i = 30; i <= this.lastSlot; i++) {
      Equipment item;
      if ((item = this.slots[i]) != null && 
        !item.isUsable() && item.isEquipCategoryA())
        vector.addElement(item); 
    } 
    return vector;
  }
  
  /**
   * Matches unusable items of itemType 26. A gem with gemLevel of zero or less accepts all of
   * them; otherwise gemAttrType must equal the item's attrType1.
   */
  public final Vector getMatching(Equipment gem) {
    if (this.slots == null)
      return null; 
    if (gem == null)
      return null; 
    Vector vector = new Vector();
    for (int i = 30; i <= this.lastSlot; i++) {
      Equipment item;
      if ((item = this.slots[i]) != null && 
        !item.isUsable() && item.itemType == 26 && (
        gem.gemLevel <= 0 || gem.gemAttrType == item.attrType1))
        vector.addElement(item); 
    } 
    return vector;
  }
  
  /**
   * Returns the first occupied slot from the type's group, or null when the type has no group.
   */
  public static Equipment findByType(Inventory inventory, byte type) {
    if (inventory == null)
      return null; 
    byte[] group;
    if ((group = typeGroup(type)) == null)
      return null; 
    for (short s = 0; s < group.length; s++) {
      byte slot;
      Equipment item;
      if (isPackSlot(slot = group[s]) && (item = inventory.get(slot)) != null)
        return item; 
    } 
    return null;
  }
  
  /**
   * Each type from 1 to 20 maps to a one-element array holding a slot in 0–29, and types 1 through
   * 6 all share slot 8. Other types return null.
   */
  private static byte[] typeGroup(byte type) {
    byte[] group = null;
    switch (type) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
        (group = new byte[1])[0] = 8;
        return group;
      case 7:
        (group = new byte[1])[0] = 7;
        return group;
      case 8:
        (group = new byte[1])[0] = 5;
        return group;
      case 9:
        (group = new byte[1])[0] = 11;
        return group;
      case 10:
        (group = new byte[1])[0] = 12;
        return group;
      case 11:
        (group = new byte[1])[0] = 10;
        return group;
      case 12:
        (group = new byte[1])[0] = 4;
        return group;
      case 13:
        (group = new byte[1])[0] = 9;
        return group;
      case 14:
        (group = new byte[1])[0] = 6;
        return group;
      case 15:
        (group = new byte[1])[0] = 0;
        return group;
      case 16:
        (group = new byte[1])[0] = 2;
        return group;
      case 17:
        (group = new byte[1])[0] = 13;
        return group;
      case 18:
        (group = new byte[1])[0] = 14;
        return group;
      case 19:
        (group = new byte[1])[0] = 3;
        return group;
      case 20:
        (group = new byte[1])[0] = 1;
        return group;
    } 
    return null;
  }
  
  /**
   * Exchanges two slots, either of which may be empty. Each moved item's bindType is updated to
   * keep matching its new index. Returns -501 or -502 when the first or second index is out of
   * range.
   */
  private synchronized int swap(short first, short second) {
    if (!isValidIndex(first))
      return -501; 
    if (!isValidIndex(second))
      return -502; 
    Equipment firstItem = this.slots[first];
    Equipment secondItem = this.slots[second];
    if (firstItem != null)
      firstItem.bindType = second; 
    this.slots[second] = firstItem;
    if (secondItem != null)
      secondItem.bindType = first; 
    this.slots[first] = secondItem;
    return 1;
  }
  
  public final boolean isValidIndex(int index) {
    if (index >= 0 && index < this.slots.length)
      return true; 
    return false;
  }
  
  public final boolean isInventorySlot(short index) {
    if (index < 30 || index > this.lastSlot)
      return false; 
    return true;
  }
  
  public static boolean isPackSlot(short index) {
    if (index < 0 || index >= 30)
      return false; 
    return true;
  }
  
  /**
   * Sums grade, the stack size, over the general band rather than counting slots.
   */
  public final int countOfType(int itemId) {
    int total = 0;
    for (int i = 30; i <= this.lastSlot; i++) {
      Equipment item;
      if ((item = get(i)) != null && item.itemId == itemId)
        total += item.grade; 
    } 
    return total;
  }
  
  /**
   * Checks only slots 0–29, unlike countOfType.
   */
  public final boolean hasType(int itemId) {
    for (int i = 0; i < 30; i++) {
      Equipment item;
      if ((item = get(i)) != null && item.itemId == itemId)
        return true; 
    } 
    return false;
  }
  
  /**
   * Works on the unit's skills inventory and clears one flag on every item in 30..lastSlot. Action
   * 0 clears setFlag256, 1 setFlag2048, 2 flag 4 and 3 flag 4096. Other actions change nothing but
   * still return true.
   */
  public static boolean applyToAll(Unit unit, int action) {
    if (unit == null)
      return false; 
    Inventory inventory;
    if ((inventory = unit.skills) == null)
      return false; 
    for (int i = 30; i <= inventory.lastSlot; i++) {
      Equipment item;
      if ((item = inventory.get(i)) != null)
        switch (action) {
          case 0:
            item.setFlag256(false);
            break;
          case 1:
            item.setFlag2048(false);
            break;
          case 2:
            item.setFlag(false, 4);
            break;
          case 3:
            item.setFlag(false, 4096);
            break;
        }  
    } 
    return true;
  }
}
