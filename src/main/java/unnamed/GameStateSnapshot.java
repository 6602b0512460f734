/*
 * Keeps a copy of a Pager's paging state. capture reads item count, items, current page, page
 * items, page count, page size and flags, and restore writes the same values back in the same
 * order. The constructor seeds timer, flags and items, so a restore before any capture still has
 * values for them.
 */
package unnamed;

import java.util.Vector;

final class GameStateSnapshot {
  private int savedIndex;
  
  private Vector savedList;
  
  private int savedCount;
  
  private Vector savedItems;
  
  private int savedMode;
  
  private int savedTimer;
  
  private int savedFlags;
  
  private final Pager pager;
  
  public GameStateSnapshot(Pager pager, int timer, int flags, Vector items) {
    this.pager = pager;
    this.savedFlags = Utils.setBits(true, 8, flags);
    this.savedTimer = timer;
    this.savedItems = items;
  }
  
  public final void capture() {
    this.savedCount = Pager.itemCountOf(this.pager);
    this.savedItems = Pager.itemsOf(this.pager);
    this.savedIndex = Pager.currentPageOf(this.pager);
    this.savedList = Pager.pageItemsOf(this.pager);
    // savedMode holds the page count and savedTimer the page size, whatever their names suggest.
    this.savedMode = Pager.pageCountOf(this.pager);
    this.savedTimer = Pager.pageSizeOf(this.pager);
    this.savedFlags = this.pager.flags;
  }
  
  public final void restore() {
    Pager.assignItemCount(this.pager, this.savedCount);
    Pager.assignItems(this.pager, this.savedItems);
    Pager.assignCurrentPage(this.pager, this.savedIndex);
    Pager.assignPageItems(this.pager, this.savedList);
    Pager.assignPageCount(this.pager, this.savedMode);
    Pager.assignPageSize(this.pager, this.savedTimer);
    this.pager.flags = this.savedFlags;
  }
  
  public final void clearFlag() {
    this.savedFlags = Utils.setBits(false, 1, this.savedFlags);
  }
}
