/*
 * Pages a list for many game screens and redraws the screen for the current page. Navigation calls
 * lead to updatePage. It either asks a screen-specific fetch for one page, which returns a
 * two-element array of the page's items and the total count, or, when flag bit 2 is set, slices
 * the local items vector in rebuildPage. updatePage then recomputes pageCount, clamps currentPage
 * and calls dispatchLoad. dispatchLoad picks a redraw by the screen's level and writes the
 * page/total label. Snapshots of paging state are stored per key in entries, and showEntry
 * restores them.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class Pager {

    /**
     * Sets or clears the bits given by i in flags through Utils.setBits; updatePage, fetchPage and
     * refreshPage test the bits 1, 2, 4 and 8 of this word.
     */
    public final void setFlag(boolean b, int i) {
        flags = Utils.setBits(b, i, flags);
    }

    public final boolean isFlagSet(int i) {
        return Utils.hasBits(i, flags);
    }

    /**
     * Registers this pager as the screen's user data so the screen can reach it; a null screen is
     * accepted, but updatePage then returns false and dispatchLoad does nothing.
     */
    public Pager(UiScreen ui) {
        extraFlags = 0;
        canvas = ui;
        if(canvas != null)
        {
            canvas.setUserData(this);
        }
    }

    public static Pager create(UiScreen ui) {
        Pager pager = new Pager(ui);
        return pager;
    }

    /**
     * Acts only when target holds a Vector; it removes the first PhotoRecord whose id equals the
     * given record's id and stops at that match, so the index loop never runs over the shifted
     * vector.
     */
    public final void removePhoto(PhotoRecord photoitem) {
        if(photoitem == null)
            return;
        if(target == null)
            return;
        if(target instanceof Vector) {
            Vector vector = (Vector)target;
            for(int i = 0; i < vector.size(); i++) {
                Object obj = vector.elementAt(i);
                if(obj != null && (obj instanceof PhotoRecord)) {
                    PhotoRecord photo = (PhotoRecord)obj;
                    if(photo.id == photoitem.id) {
                        vector.removeElement(photo);
                        break;
                    }
                }
            }

        }
    }

    /**
     * Stores a new snapshot built from this pager and the given capacity under key, replacing any
     * earlier snapshot with the same key.
     */
    public final void addEntry(int key, int capacity, int flag, Vector vector) {
        GameStateSnapshot gridview = null;
        gridview = new GameStateSnapshot(this, capacity, 0, null);
        if(entries == null)
            entries = new Hashtable();
        Integer keyobj = new Integer(key);
        entries.put(keyobj, gridview);
    }

    /**
     * Makes the snapshot under key the current entry and restores it; with flag false the page
     * goes through fetchPage, which may only redraw, otherwise updatePage fetches again. With no
     * entry for key it shows a reminder, leaves currentEntry null and returns false.
     */
    public final boolean showEntry(int key, boolean flag) {
        Integer keyobj = new Integer(key);
        currentEntry = entries == null ? null : (GameStateSnapshot)entries.get(keyobj);
        if(currentEntry == null) {
            UiScreen.showReminder((new StringBuffer()).append("页缓存错误,key=").append(key).append("还没有初始化!").toString());
            return false;
        }
        currentEntry.restore();
        if(!flag)
            fetchPage();
        else
            updatePage();
        return true;
    }

    /**
     * Calls clearFlag on the snapshot stored under key; a missing table or key is ignored.
     */
    public final void refreshEntry(int key) {
        if(entries == null)
            return;
        Integer keyobj = new Integer(key);
        GameStateSnapshot gridview = (GameStateSnapshot)entries.get(keyobj);
        if(gridview == null)
            return;
        gridview.clearFlag();
    }

    public final void removeItem(Object obj) {
        if(obj == null)
            return;
        if(items == null || items.isEmpty())
            return;
        items.removeElement(obj);
    }

    /**
     * Fills pageItems from the local items vector for the current page and sets itemCount to the
     * full list size, skipping indices that Utils.isInvalidIndex rejects. If the page comes out
     * empty while items exist, it steps back a page and retries: pageSize 10, 25 items,
     * currentPage 3 gives nothing from 30..39, so page 2 yields items 20..24. Returns false only
     * when items is null.
     */
    private boolean rebuildPage() {
        if(items == null)
            return false;
        itemCount = items.size();
        pageItems = new Vector();
        int offset = currentPage * pageSize;
        int length = offset + pageSize;
        for(int i = offset; i < length; i++)
            if(!Utils.isInvalidIndex(i, items))
                pageItems.addElement(items.elementAt(i));

        if(pageItems.isEmpty() && itemCount > 0 && currentPage > 0) {
            currentPage--;
            rebuildPage();
        }
        return true;
    }

    /**
     * The first call sets flag bit 1 and fetches through updatePage; later calls only redraw the
     * pageItems already held, through dispatchLoad.
     */
    public final void fetchPage() {
        if(!isFlagSet(1)) {
            setFlag(true, 1);
            updatePage();
        } else {
            dispatchLoad();
        }
    }

    /**
     * Fetches again only when flag bit 4 is set; otherwise it redraws what is already loaded.
     */
    public final void refreshPage() {
        if(isFlagSet(4)) {
            updatePage();
        } else {
            dispatchLoad();
        }
    }

    public final void goFirstPage() {
        currentPage = 0;
        updatePage();
    }

    /**
     * Key 95 moves back a page and key 96 moves forward a page, fetching again. At either end the
     * page stays and a reminder is shown. Both keys return true even at an end, so the caller
     * treats them as consumed; any other key returns false.
     */
    public final boolean handleKey(int keyCode) {
        boolean result = false;
        if(keyCode == 95) { // 上一页
            if(currentPage <= 0) {
                UiScreen.showReminder("已到首页！");
            } else {
                currentPage--;
                updatePage();
            }
            result = true;
        } else if(keyCode == 96) { // 下一页
            if(currentPage >= pageCount - 1) {
                UiScreen.showReminder("已到尾页！");
            } else {
                currentPage++;
                updatePage();
            }
            result = true;
        }
        return result;
    }

    /**
     * Loads the current page and returns true when it holds at least one item. Without flag bit 2
     * the screen level picks a fetch. The fetch gets the page size and the one-based page number
     * and returns {Vector of page items, Integer total}, or null. With bit 2, rebuildPage cuts the
     * page from items.
     */
    public final boolean updatePage() {
        if(canvas == null)
            return false;
        Object results[] = null;
        boolean flag = false;
        if(!isFlagSet(2)) {
            results = null;
            int screenLevel = canvas.getLevel();
            int currentPageOneBased = currentPage + 1;
            if(screenLevel == 45)
                results = Mail.fetchMailList(mode, pageSize, currentPageOneBased);
            else if(screenLevel == 60) {
                int pageSizeUnsigned = pageSize;
                // The request carries the page size cast to a byte and the one-based page number
                // cast to a short, so both values must fit those ranges.
                DataBuffer dispatch_request = Network.request(GameController.currentAction, (byte)pageSizeUnsigned, (short)currentPageOneBased);
                if(!Network.isSuccess(dispatch_request))
                    results = null;
                else {
                    // The reply starts with a short total; only when it is positive does a byte
                    // count follow, then that many entries read by Decor.readEntry.
                    dispatch_request = Network.getResponse();
                    if(dispatch_request == null)
                        results = null;
                    else {
                        Vector dispatch_elements = new Vector();
                        short dispatch_total = dispatch_request.readShort();
                        if(dispatch_total > 0) {
                            byte dispatch_count = dispatch_request.readByte();
                            for(int i = 0; i < dispatch_count; i++) {
                                dispatch_elements.addElement(Decor.readEntry(dispatch_request, true));
                            }
                        }
                        results = (new Object[] {
                            dispatch_elements, new Integer(dispatch_total)
                        });
                    }
                }
            } else if(screenLevel == 52)
                results = ShopItemInfo.parseShopItems(canvas, mode, pageSize, currentPageOneBased);
            else if(screenLevel == 74) {
                results = null;
                UiScreen canvas = this.canvas;
                int page = currentPageOneBased;
                int size = pageSize;
                if(canvas != null) {
                    // The list kind comes from the text of the selected TextBox in panel 0x1cee:
                    // text equal to Constants.getText(126) requests kind 0, Constants.getText(131)
                    // requests kind 1, and any other selection leaves results null.
                    SelectableGrid selectablelayout = canvas.getPanelAt(0x1cee);
                    if(selectablelayout != null) {
                        LayoutNode gameobject = selectablelayout.selected;
                        if(gameobject != null && (gameobject instanceof TextBox)) {
                            TextBox textview = (TextBox)gameobject;
                            String s = textview.getText();
                            if(s != null)
                                if(s.equals(Constants.getText(126)))
                                    results = FriendInfo.fetchFriendList(0, size, page);
                                else
                                if(s.equals(Constants.getText(131)))
                                    results = FriendInfo.fetchFriendList(1, size, page);
                        }
                    }
                }
            } else
            if(screenLevel == 68) {
                results = PhotoRecord.fetchFriends(loader, pageSize, currentPageOneBased);
            } else
            if(screenLevel == 67) {
                // At this level target must hold a String, which is passed to the comment fetch.
                results = PhotoRecord.fetchCommentsPage(mode, (String) this.target, pageSize, currentPageOneBased);
            } else
            if(screenLevel == 37)
                results = GameController.fetchItemBag(canvas, pageSize, currentPageOneBased);
            else
            if(screenLevel == 42) {
                results = GameController.fetchRestoreItems(canvas, pageSize, currentPageOneBased);
            } else
            if(screenLevel == 58) {
                results = TitleData.fetchTitleList(mode, pageSize, currentPageOneBased);
            } else
            if(screenLevel == 77)
                results = Blessing.buildRewardList(pageSize, currentPageOneBased);
            else
            if(screenLevel == 82) {
                // The Goods object set through setEncoding chooses the query by its pageIndex; a
                // pageIndex matching none of the four leaves results null.
                if(encoding.pageIndex == 0x200b)
                    results = Goods.querySellList(encoding, pageSize, currentPageOneBased);
                else
                if(encoding.pageIndex == 0x200d)
                    results = Goods.queryPendingList(encoding, pageSize, currentPageOneBased);
                else
                if(encoding.pageIndex == 0x200e)
                    results = Goods.queryOwnedList(encoding, pageSize, currentPageOneBased);
                else
                if(encoding.pageIndex == 0x200a)
                    results = Goods.queryShopGoods(encoding, pageSize, currentPageOneBased);
            } else
            if(screenLevel == 90)
                results = GuardPool.loadMembers(index, pageSize, currentPageOneBased);
            else
            if(screenLevel == 101)
                results = Country.getRelatedCountries(reader, pageSize, currentPageOneBased);
            else
            if(screenLevel == 104) {
                results = Country.getMemberList(reader, pageSize, currentPageOneBased);
            } else
            if(screenLevel == 34)
                if(mode == 0)
                    results = Recruit.fetchRecruits(pageSize, currentPageOneBased);
                else
                if(mode == UiScreen.modeB)
                    results = Recruit.fetchRecruitList(pageSize, currentPageOneBased);
            // A null result, including a level with no branch above, ends here with false, before
            // pageCount or currentPage change and without a redraw.
            if(results == null)
                return false;
            // A result that is not a two-element array leaves an empty page, itemCount 0 and flag
            // false, so no redraw follows, although pageCount still falls to 1.
            pageItems = new Vector();
            itemCount = 0;
            if(results != null && results.length == 2) {
                pageItems = (Vector)results[0];
                itemCount = ((Integer)results[1]).intValue();
                flag = true;
            }
        } else {
            flag = rebuildPage();
        }
        // Page count is the ceiling of itemCount over pageSize, with at least one page, and
        // currentPage is pulled back onto the last page; 25 items at 10 per page give 3 pages.
        // Nothing is recomputed when pageSize is zero or less.
        if(pageSize > 0) {
            pageCount = 0;
            int dispatch_attempt = pageSize;
            // At level 90 the first page holds pageSize items and later pages hold pageSize + 2.
            // With pageSize 8 and 30 items, one page is counted and 22 remain; 22 over 10 gives 2
            // pages plus 1 for the remainder, 4 in all. itemCount keeps the reduced value 22.
            if(canvas.getLevel() == 90 && itemCount > dispatch_attempt) {
                itemCount -= dispatch_attempt;
                pageCount++;
                dispatch_attempt += 2;
            }
            pageCount += itemCount / dispatch_attempt;
            if(itemCount % dispatch_attempt > 0)
                pageCount++;
            if(pageCount < 1)
                pageCount = 1;
            if(currentPage > pageCount - 1)
                currentPage = pageCount - 1;
        }
        // With flag bit 8 set, capture is called on the entry that showEntry chose.
        if(isFlagSet(8) && currentEntry != null)
            currentEntry.capture();
        if(flag) {
            dispatchLoad();
        }
        boolean dispatch_empty = pageItems == null || pageItems.isEmpty();
        return !dispatch_empty;
    }

    /**
     * Redraws the screen from pageItems by the screen's level, then writes the one-based page and
     * page count into the label under key 0x61; currentPage 1 of 4 shows 2/4. Levels 35 and 88
     * have a redraw here but no fetch in updatePage. Any exception is swallowed, which also skips
     * the label and tooltip reset.
     */
    private void dispatchLoad()
    {
        if(canvas == null)
            return;
        int levelId = canvas.getLevel();
        try {
            switch(levelId) {
            case 58:
                UiScreen.fillTitleSlots(canvas, pageItems, false);
                break;

            case 60:
                UiScreen.checkAssignment(canvas, false);
                break;

            case 35:
                UiScreen.refreshSuppliers(canvas, false);
                break;

            case 77:
                UiScreen.fillRows(canvas, pageItems, false);
                break;

            case 42:
                UiScreen.refreshSquadSlots(canvas, false);
                break;

            case 34:
                UiScreen.refreshDismissRows(canvas, false);
                break;

            case 90:
                UiScreen.updatePanel(canvas, false);
                break;

            case 101:
                UiScreen.refreshCountryDetail(canvas, false);
                break;

            case 104:
                UiScreen.refreshDetailPanel(canvas, false);
                break;

            case 82:
                UiScreen.refreshControls(canvas, false);
                break;

            case 74:
                UiScreen.refreshMembers(canvas, pageItems);
                break;

            case 67:
                UiScreen.refreshItemList(canvas, pageItems);
                break;

            case 68:
                UiScreen.refreshCommentItems(canvas, pageItems, false);
                break;

            case 88:
                UiScreen.refreshDetail(canvas);
                break;

            case 45:
                UiScreen.updateMailEntries(canvas, pageItems);
                break;

            case 52:
                UiScreen.refreshRanking(canvas);
                break;

            case 37:
                UiScreen.refreshRankTabs(canvas, false);
                break;
            }
            TextBox pageLabel = (TextBox)canvas.getElementByKey(0x61);
            if(pageLabel != null) {
                String format = (new StringBuffer()).append(currentPage + 1).append("/").append(pageCount).toString();
                pageLabel.setTextWithFont(format, 150);
            }
            Tooltip.resetAll(canvas);
        }
        catch(Exception e) {
            return;
        }
    }

    // 当前页第index项在全部列表中的序号(从1开始)
    public final int itemIndex(int index) {
        // For example, currentPage 2, pageSize 10 and index 3 give 24.
        return currentPage * pageSize + index + 1;
    }

    /**
     * A second bit word kept apart from flags and set to 0 by the constructor.
     */
    public final void setFlag2(boolean flag, int flag2) {
        extraFlags = Utils.setBits(flag, flag2, extraFlags);
    }

    public final boolean isFlagSet2(int flag) {
        return Utils.hasBits(flag, extraFlags);
    }

    public final Vector getPageItems() {
        return pageItems;
    }

    /**
     * A null list is replaced by an empty Vector, so rebuildPage does not see null items right
     * after this call.
     */
    public final void setItems(Vector o) {
        items = o;
        if(items == null)
            items = new Vector();
    }

    public final Vector getItems() {
        return items;
    }

    public final void setPageSize(int size) {
        pageSize = size;
    }

    public final int getPageSize() {
        return pageSize;
    }

    public final int getItemCount() {
        return itemCount;
    }

    /**
     * Lets a caller set the total directly; updatePage overwrites it once a page is loaded or
     * rebuilt.
     */
    public final void setItemCount(int totalitem) {
        itemCount = totalitem;
    }

    public final Unit getResources() {
        return resources;
    }

    public final void setResources(Unit gamecharacter) {
        resources = gamecharacter;
    }

    public final Skill getHistory() {
        return history;
    }

    public final void setHistory(Skill gamemap) {
        history = gamemap;
    }

    public final Quest getPainter() {
        return painter;
    }

    public final void setPainter(Quest gamemonster) {
        painter = gamemonster;
    }

    public final Task getTheme() {
        return theme;
    }

    public final void setTheme(Task gametask) {
        theme = gametask;
    }

    public final Country getReader() {
        return reader;
    }

    public final void setReader(Country guildinfo) {
        reader = guildinfo;
    }

    public final Equipment getStatusBar() {
        return statusBar;
    }

    public final void setStatusBar(Equipment gameequip) {
        statusBar = gameequip;
    }

    public final MapNode getLoader() {
        return loader;
    }

    public final void setLoader(MapNode activityinfo) {
        loader = activityinfo;
    }

    public final FriendInfo getDataSource() {
        return dataSource;
    }

    public final void setDataSource(FriendInfo friendinfo) {
        dataSource = friendinfo;
    }

    public final PhotoRecord getPhoto() {
        return photo;
    }

    public final void setPhoto(PhotoRecord photoitem) {
        photo = photoitem;
    }

    public final Mail getGenerator() {
        return generator;
    }

    public final void setGenerator(Mail mailinfo) {
        generator = mailinfo;
    }

    public final TaskBoard getTrace() {
        return trace;
    }

    public final void setTrace(TaskBoard task) {
        trace = task;
    }

    public final TitleData getTracker() {
        return tracker;
    }

    /**
     * Returns this so the call can be chained.
     */
    public final Pager setTracker(TitleData titleinfo) {
        tracker = titleinfo;
        return this;
    }

    public final ChatMessage getBuilder() {
        return builder;
    }

    public final void setBuilder(ChatMessage chatdata) {
        builder = chatdata;
    }

    public final Pet getConnector() {
        return connector;
    }

    public final void setConnector(Pet gamepet) {
        connector = gamepet;
    }

    public final WarScene getConverter() {
        return converter;
    }

    public final void setConverter(WarScene guildcityinfo) {
        converter = guildcityinfo;
    }

    public final ItemMenu getDecoder() {
        return decoder;
    }

    public final void setDecoder(ItemMenu gammeexchangeitem) {
        decoder = gammeexchangeitem;
    }

    public final GameInputForm getScreen() {
        return screen;
    }

    public final void setScreen(GameInputForm gameinputcanvas) {
        screen = gameinputcanvas;
    }

    public final Parser getParser() {
        return parser;
    }

    public final void setParser(Parser gamenpcdata) {
        parser = gamenpcdata;
    }

    public final void setEncoding(Goods item) {
        encoding = item;
    }

    public final Goods getEncoding() {
        return encoding;
    }

    public final void setIndex(GuardPool destininfo) {
        index = destininfo;
    }

    public final GuardPool getIndex() {
        return index;
    }

    public final void setStore(Recruit herolocationinfo) {
        store = herolocationinfo;
    }

    public final Recruit getStore() {
        return store;
    }

    /**
     * These static methods give other classes in the package direct read and write access to the
     * paging fields; each assign method returns the value it stored.
     */
    static int itemCountOf(Pager pager) {
        return pager.itemCount;
    }

    static Vector itemsOf(Pager pager) {
        return pager.items;
    }

    static int currentPageOf(Pager pager) {
        return pager.currentPage;
    }

    static Vector pageItemsOf(Pager pager) {
        return pager.pageItems;
    }

    static int pageCountOf(Pager pager) {
        return pager.pageCount;
    }

    static int pageSizeOf(Pager pager) {
        return pager.pageSize;
    }

    /**
     * Writing through these skips updatePage, so pageCount and currentPage stay unclamped until
     * the next update.
     */
    static int assignItemCount(Pager pager, int value) {
        pager.itemCount = value;
        return value;
    }

    static Vector assignItems(Pager pager, Vector vector) {
        pager.items = vector;
        return vector;
    }

    static int assignCurrentPage(Pager pager, int value) {
        pager.currentPage = value;
        return value;
    }

    static Vector assignPageItems(Pager pager, Vector vector) {
        pager.pageItems = vector;
        return vector;
    }

    static int assignPageCount(Pager pager, int value) {
        pager.pageCount = value;
        return value;
    }

    static int assignPageSize(Pager pager, int value) {
        pager.pageSize = value;
        return value;
    }

    private Unit resources;
    private Quest painter;
    private Task theme;
    private Country reader;
    /**
     * Snapshots keyed by Integer, created on the first addEntry.
     */
    private Hashtable entries;
    /**
     * Entry last chosen by showEntry; null when its key was missing.
     */
    private GameStateSnapshot currentEntry;
    private int extraFlags;
    public Vector pending;
    public Object results[];
    private Recruit store;
    private GuardPool index;
    private Goods encoding;
    private GameInputForm screen;
    private Parser parser;
    private ItemMenu decoder;
    private WarScene converter;
    private Pet connector;
    private ChatMessage builder;
    private TitleData tracker;
    private TaskBoard trace;
    private Mail generator;
    private FriendInfo dataSource;
    private PhotoRecord photo;
    private MapNode loader;
    private Skill history;
    private Equipment statusBar;
    /**
     * Full list sliced by rebuildPage when flag bit 2 is set.
     */
    Vector items;
    /**
     * Items of the page on screen, taken either from a fetch result or from items.
     */
    private Vector pageItems;
    /**
     * Zero-based page index; each fetch receives it plus one.
     */
    private int currentPage;
    private int pageCount;
    private int itemCount;
    private int pageSize;
    /**
     * Passed to several fetches and tested at level 34 to choose the recruit list.
     */
    public int mode;
    public int type;
    public int option;
    public int variant;
    public long lastTime;
    /**
     * Bit word read by isFlagSet: 1 marks a first fetch done, 2 selects local paging, 4 makes
     * refreshPage fetch, 8 calls capture on currentEntry.
     */
    int flags;
    private UiScreen canvas;
    /**
     * Holds a Vector of PhotoRecord for removePhoto and a String for the level-67 fetch.
     */
    public Object target;
}
