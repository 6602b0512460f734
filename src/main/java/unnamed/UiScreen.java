package unnamed;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Dialog window: queue of pending screens, group flag helpers, dialog factories and state accessors.
public final class UiScreen {
    public static boolean verbose = false;
    private static Vector pending;
    private static int[][] layoutTable;
    private static String[] labels;
    private static int[][] bonusTable;
    private int windowId;
    /**
     * Stays -1 until newChild sets it.
     */
    /** 子类型 */
    private byte kind = -1;
    //父类
    /** 父级界面 */
    private UiScreen parent;
    // 当前打开的面板栈
    /**
     * Shared panel stack. paintPanels walks it from bottom to top, and handleInput only ever
     * touches the last element.
     */
    private static Vector openWindows;
    protected int state = 0;
    /** 面板根容器 */
    private Component layout;
    /** 面板扩展数据容器 */
    private Hashtable attributes;
    private Vector children = new Vector();
    private LayoutNode previousControl;
    private LayoutNode activeControl;
    private Listener background;
    /** 面板私有数据 */
    private Object userData;
    public static byte modeA;
    public static byte modeB;
    // 布局数据缓存
    private static final Hashtable registry;
    /**
     * Minimum leftward travel from the press X for a drag to count as a close swipe.
     */
    private static int canvasDefault;
    /**
     * Hold target shared by all panels. It is looked up once per press and reset to null on each
     * new press.
     */
    private static LayoutNode activeWidget;
    /**
     * Drag distance since the press across all panels. Reaching 30 cancels the hold; it is reset
     * to 0 on each press.
     */
    private static short counter;
	private static final int LINK_INVENTORY_BAR = 7201;
	private static final int LINK_INVENTORY_TEXT_TEMPLATE_CONTROL = 7202;
	private static final int LINK_INVENTORY_TEXT_TEMPLATE_CONTROL_HIGHLIGHT = 7203;
	private static final int LINK_INVENTORY_TYPE_NAME = 7204;
	private static final int LINK_INVENTORY_SINGLE_IMAGE = 7205;
	private static final int LINK_INVENTORY_ITEM_TAB = 7206;
	private static final int LINK_INVENTORY_TAB_AUTO = 272;
	private static final int LINK_INVENTORY_SYSTEM_MESSAGE = 7211;
	private static final int LINK_INVENTORY_ROOM_MESSAGE = 7212;

    /**
     * Pointer X at the last press. A swipe is measured from here, not from the previous drag
     * point.
     */
    private int count;

    /**
     * Scroll target picked at press time. When it is null, drags do not add to posZ.
     */
    private Component body;

    /**
     * Last seen pointer position, used as the origin of the next drag delta.
     */
    private int posX;

    private int posY;

    /**
     * Drag distance since the press, counted only while body is set. On release it is compared
     * with 10 and 30 to decide whether the release still counts as a tap.
     */
    private int posZ;

    static {
        String[][] strings = {{"\u5bf9\u65b9\u7533\u8bf7\u5165\u961f", "\u624b\u52a8\u63a5\u53d7"},
                {"\u5bf9\u65b9\u9080\u8bf7\u5165\u961f", "\u624b\u52a8\u63a5\u53d7"},
                {"\u804a\u5929\u663e\u793a\u884c\u6570", "1\u884c"}, {"\u7ec4\u961f\u6a21\u5f0f", "\u5355\u4eba"},
                {"\u6280\u80fd\u6548\u679c", "\u534e\u4e3d"}, {"", ""}, {"", ""}, {"", ""},{"", ""},{"", ""},
				{"", ""}, {"", ""}, {"", ""},{"", ""},{"", ""},{"", ""}, {"", ""},{"", ""},{"", ""}, {"", ""},
                {"", ""},
                {"\u5bf9\u65b9\u9080\u8bf7\u5165\u961f", "\u81ea\u52a8\u62d2\u7edd"},
                {"\u5bf9\u65b9\u7533\u8bf7\u5165\u961f", "\u81ea\u52a8\u63a5\u53d7"},
                {"\u5bf9\u65b9\u7533\u8bf7\u5165\u961f", "\u81ea\u52a8\u62d2\u7edd"},
                {"\u4e16\u754c\u804a\u5929", "\u5173"}, {"\u533a\u57df\u804a\u5929", "\u5173"},
                {"\u56fd\u5bb6\u804a\u5929", "\u5173"}, {"\u961f\u4f0d\u804a\u5929", "\u5173"}, {"\u79c1\u804a", "\u5173"},
                {"\u804a\u5929\u663e\u793a\u884c\u6570", "\u4fdd\u7559"},
                {"\u804a\u5929\u663e\u793a\u884c\u6570", "3\u884c"}, {"\u804a\u5929\u663e\u793a\u884c\u6570", "\u5173"},
                {"\u7ec4\u961f\u6a21\u5f0f", "\u624b\u52a8"}, {"\u7ec4\u961f\u6a21\u5f0f", "\u81ea\u52a8"},
                {"\u65b0\u624b\u6307\u5f15", "\u5173"}, {"\u6280\u80fd\u6548\u679c", "\u666e\u901a"}, 
				{"", ""}, {"", ""}, {"", ""},{"", ""},{"", ""},
                {"\u97f3\u4e50", "\u5173\u95ed"}, {"\u97f3\u6548", "\u5173\u95ed"}};
        // Each row is one group of ids used by applyGroupFlags. A trailing 0 makes the row a pair
        // group.
        layoutTable = new int[][]{
				{22022, 22000, 22023},
				{22001, 22021},
                {22033, 22032},
				{22034, 0},
				{22002, 22031},
				{22024, 0},
                {22025, 0}, {22026, 0}, {22027, 0}, {22028, 0}, {22035, 22004},
                {22041, 0}, {22042, 0}
				};
        labels = new String[]{"\u5bf9\u65b9\u7533\u8bf7\u5165\u961f", "\u5bf9\u65b9\u9080\u8bf7\u5165\u961f", "\u7ec4\u961f\u6a21\u5f0f",
				"\u804a\u5929\u663e\u793a\u884c\u6570", "\u4e16\u754c\u804a\u5929", "\u533a\u57df\u804a\u5929", "\u56fd\u5bb6\u804a\u5929",
                "\u961f\u4f0d\u804a\u5929", "\u79c1\u804a"};
        // This is the same array object as layoutTable, not a copy. Changing either one changes
        // both.
        bonusTable = layoutTable;
        openWindows = new Vector();
        modeA = 0;
        modeB = 1;
        registry = new Hashtable();
        canvasDefault = MainCanvas.defaultValue;
        activeWidget = null;
        counter = 0;
    }

    public static void register(UiScreen screen) {
        if (pending == null) {
            pending = new Vector();
        }
        pending.addElement(screen);
    }

    /**
     * Screens queued by register are pushed here in queue order. Null entries are skipped. The
     * size is re-read on every pass, so screens registered during the loop are pushed too, before
     * the whole queue is emptied at the end.
     */
    public static void flushPending() {
        if (pending != null && !pending.isEmpty()) {
            for (int i1 = 0; i1 < pending.size(); ++i1) {
                UiScreen screen;
                if ((screen = (UiScreen) pending.elementAt(i1)) != null) {
                    UiScreen first = screen;
                    // A screen in state 90 gets event 76 before it is pushed and event 15 after.
                    // Moving either call across pushPanel changes what its handler sees.
                    switch (screen.state) {
                        case 90 :
                            screen.fireHandler(76);
                            break;
                        default :
                            break;
                    }
                    pushPanel(screen);
                    UiScreen second = screen;
                    switch (screen.state) {
                        case 90 :
                            screen.fireHandler(15);
                            break;
                        default :
                            break;
                    }
                }
            }
            pending.removeAllElements();
        }
    }

    private static int findGroup(int id) {
        for (int i1 = 0; i1 < bonusTable.length; ++i1) {
            for (int i2 = 0; i2 < bonusTable[i1].length; ++i2) {
                if (bonusTable[i1][i2] == id) {
                    return i1;
                }
            }
        }
        return -1;
    }

    private static boolean isPairGroup(int group) {
        // A row of two entries whose second entry is 0 or 1 is a pair group, and its bit is
        // toggled. Other rows are treated as one-of-many groups.
        if (bonusTable[group].length == 2 && (bonusTable[group][1] == 0 || bonusTable[group][1] == 1)) {
            return true;
        }
        return false;
    }

    /**
     * Returns value unchanged when id is in no row.
     */
    public static final int applyGroupFlags(int value, int id) {
        int i1;
        if ((i1 = findGroup(id)) < 0) {
            return value;
        }
        // Each id maps to one bit, counted from 22021. For example, id 22023 gives 1 << 2 = 4, and
        // id 22035 gives 1 << 14.
        int i2 = 1 << id - 22021;
        // In a pair group, each call flips the id's bit, so applying the same id twice restores
        // the original value.
        if (isPairGroup(i1)) {
            value = Utils.setBits(!Utils.hasBits(i2, value), i2, value);
        } else {
            // In a one-of-many group, every member at or above 22021 goes through setBit with
            // false, and then only the chosen id goes through it with true. For example, row
            // {22022, 22000, 22023} with id 22023 passes bits 2 and 4 with false, then bit 4 with
            // true. An id below 22021 only takes the false pass.
            for (int i3 = 0; i3 < bonusTable[i1].length; ++i3) {
                if (bonusTable[i1][i3] >= 22021) {
                    value = Utils.setBits(false, 1 << bonusTable[i1][i3] - 22021, value);
                }
            }

            if (id >= 22021) {
                value = Utils.setBits(true, i2, value);
            }
        }

        return value;
    }

    /**
     * windowId is used as a bit set here. Bit 2 ends the blocking loop in showChoiceDialog. The
     * constructor starts a screen with bits 1 and 16 set and bit 2 clear.
     */
    public final void setFlagBit(boolean z, int i) {
        if (z) {
            this.windowId |= i;
        } else {
            this.windowId &= ~i;
        }
    }

    public final boolean hasFlagBit(int i) {
        if ((this.windowId & i) != 0) {
            return true;
        }

        return false;
    }

    public final void setKind(byte j) {
        this.kind = j;
    }

    public final byte getKind() {
        return kind;
    }

    /**
     * Setting bit 2 is what lets showChoiceDialog return.
     */
    public final void markDirty() {
        setFlagBit(true, 2);
    }


    public final int getLevel() {
        return state;
    }

    public final Component getLayout() {
        return layout;
    }

    /**
     * Falls back to 4 when there is no layout.
     */
    private int getHeightOrDefault() {
        if (this.layout != null) {
            return this.layout.getIndex();
        } else {
            return 4;
        }
    }

    public final UiScreen getParent() {
        return parent;
    }

    public final void setParent(UiScreen parent) {
        this.parent = parent;
    }


    public final Object getUserData() {
        return userData;
    }

    /**
     * Returns null unless userData is a Pager.
     */
    public final Pager getStateData() {
        if (userData == null)
            return null;
        if (!(userData instanceof Pager))
            return null;
        return (Pager) userData;
    }
    public final void setUserData(Object userData) {
        this.userData = userData;
    }

    public final LayoutNode getCurrentTarget() {
        return activeControl;
    }

    // True when the current target is the same one it replaced last time.
    public final boolean isAtPreviousTarget() {
		if(activeControl == previousControl)
			return true;
		else
			return false;
    }

    /**
     * The old target is saved first, so isAtPreviousTarget can compare against it.
     */
    public final void setCurrentTarget(LayoutNode target) {
		previousControl = this.activeControl;
        activeControl = target;
    }

    public final void initHandler() {
        background = Action.createDefault();
    }

    public final void setHandler(Listener handler) {
        background = handler;
    }

    public final Listener getHandler() {
        return background;
    }

    /**
     * Does nothing when there is no handler. Any exception thrown by the handler is dropped, so a
     * failing handler never stops the caller.
     */
    public final void fireHandler(int code) {
        if (background == null) {
            return;
        }
        try {
             background.onEventWithCode(this, code);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns null for any index outside 0..size-1.
     */
    public final LayoutNode getChildAt(int index) {
        if (children != null && index >= 0 && index < children.size()) {
            return (LayoutNode) children.elementAt(index);
        } else {
            return null;
        }
    }

    public final SelectableGrid getPanelAt(int id) {
        LayoutNode node;
        if ((node = getElementByKey(id)) instanceof SelectableGrid) {
            return (SelectableGrid) node;
        } else {
            return null;
        }
    }

    /**
     * Elements are keyed by the priority they had when added through addChild.
     */
    public final LayoutNode getElementByKey(int key) {
        if (attributes == null) {
            return null;
        }
        return (LayoutNode) attributes.get(new Integer(key));
    }

    /**
     * Adds the source's node objects themselves, so both screens then refer to the same nodes.
     */
    public final void copyChildrenFrom(UiScreen source) {
        if (source == null) {
            return;
        }
        Hashtable t;
        if ((t = source.attributes) == null) {
            return;
        }

        Enumeration keys = t.keys();

        while (keys.hasMoreElements()) {
            addChild((LayoutNode) t.get((Integer) keys.nextElement()));
        }

    }

    /**
     * Nodes with a negative priority are never stored. A later node with the same priority
     * replaces the earlier one.
     */
    public final void addChild(LayoutNode child) {
        if (child == null) {
            return;
        }
        if (child.getPriority() < 0) {
            return;
        }
        if (attributes == null) {
            attributes = new Hashtable();
        }
        attributes.put(new Integer(child.getPriority()), child);
    }

    /**
     * Stores the node under its new priority. Any entry under its old priority is left in place.
     */
    private void setChildAttribute(LayoutNode child, int value) {
        if (child == null) {
            return;
        }
        child.setId(value);
        addChild(child);
    }

    private UiScreen(boolean z) {
        setFlagBit(false, 2);
        setFlagBit(true, 16);
        boolean z1 = true;
        UiScreen screen = this;
        setFlagBit(z1, 1);
    }

    /**
     * Returns null when target is null, or when any step throws, including a missing element 102.
     */
    public static UiScreen createChatDialog(String[] items, Object values, UiScreen owner, MapNode target, String keyText) {
        if (target == null) {
            return null;
        } else {
            try {
                UiScreen screen = createPanel(5);
                UiScreen screen1 = screen;
				UiScreen screen2 = screen;
                screen.background = Action.createDefault();
                UiScreen screen3 = owner;
				UiScreen panel = screen;
                screen.parent = screen3;
                Pager pager;
                (pager = Pager.create(screen)).setLoader(target);
                if (target != null) {
					TextBox  title = null;
					TextBox content = null;
                    if ((title = (TextBox) screen.getElementByKey(103)) != null) {
                        // The player's own name is used when the target's id equals the player's
                        // id.
                        title.setRichText(target.getId() == GameController.getPlayerId() ? GameController.player.getName() : target.getName());
                    }

                    if ((content = (TextBox) screen.getElementByKey(104)) != null) {
                        content.setText(target.describe(true));
                    } else if (title != null) {
                        title.setText(new StringBuffer().append(target.getName()).append(target.describe(true)).toString());
                    }
                }

                Button key = null;
                if ((key = (Button) screen.getElementByKey(105)) != null) {
                    // An empty keyText hides button 105 inside container 106. It is not given
                    // blank text.
                    if (Utils.isBlank(keyText)) {
                        Component selfInit;
                        if ((selfInit = (Component) screen.getElementByKey(106)) != null) {
                            selfInit.attachChild(key, false);
                        }
                    } else {
                        key.setText(keyText);
                    }
                }

				int COMMP_TABLE = 102;
				int COMMP_FLAG = 101;
                SelectableGrid panel1 = (SelectableGrid) screen.getElementByKey(COMMP_TABLE);
                panel1.loadItems((TextBox) screen.getElementByKey(COMMP_FLAG), items, -1);
                panel1.setUserData(values);
                screen.centerRoot();
                pushPanel(screen);
                return screen;
            } catch (Exception ex) {
                return null;
            }
        }
    }

    /**
     * defaults is passed as the initial selection. The other list dialogs pass -1.
     */
    public static UiScreen createSelectDialog(String[] items, Object values, int defaults, Listener callback, byte key, UiScreen parent) {
        try {
            UiScreen screen = createPanel(1);
            UiScreen screen1 = screen;
            Listener listener = callback;
            UiScreen screen2 = screen;
            screen.background = listener;
            byte kindValue = key;
            UiScreen screen3 = screen;
            screen.kind = kindValue;
            UiScreen owner = parent;
            UiScreen screen4 = screen;
            screen.parent = owner;
			int COMMP_TABLE = 102;
			int COMMP_FLAG = 101;
            SelectableGrid panel = (SelectableGrid) screen.getElementByKey(COMMP_TABLE);
            panel.loadItems((TextBox) screen.getElementByKey(COMMP_FLAG), items, defaults);
            panel.setUserData(values);
            screen.centerRoot();
            pushPanel(screen);
            return screen;
        } catch (Exception ex) {
            return null;
        }
    }

    public static UiScreen createListDialog(String title, String[] itemList, Object values, Listener callback, byte kind, UiScreen parent) {
        return createListDialogWithIds(title, itemList, values, null, callback, kind, parent);
    }

    private static UiScreen createListDialogWithIds(String title, String[] itemList, Object values, int[] ids, Listener callback, byte kind, UiScreen parent) {
        try {
            UiScreen screen = createPanel(3);
            UiScreen screen1 = screen;
            byte kindValue = kind;
            UiScreen screen2 = screen;
            screen.kind = kindValue;
            UiScreen owner = parent;
            UiScreen screen3 = screen;
            screen.parent = owner;
            Listener listener = callback;
            UiScreen screen4 = screen;
            screen.background = listener;
            int[] itemIds = null;
            Object values1 = values;
			String[] items1 = itemList;
			String title1 = title;
            UiScreen dialog = screen;
			SelectableGrid panel = null;
			int COMMP_TABLE = 302;
			int COMMP_FLAG = 303;
			// Failures while filling the list are dropped, so the dialog is still pushed and
			// returned.
			try {
				panel = (SelectableGrid) dialog.getElementByKey(COMMP_TABLE);
				TextBox display_panel = (TextBox) dialog.getElementByKey(COMMP_FLAG);
				if (panel != null) {
					if (items1 != null) {
						panel.loadItemsWithIds(display_panel, items1, null, itemIds, -1);
					}

					panel.setUserData(values1);
				}
				setDialogText(dialog, title1);
				dialog.centerRoot();
			} catch (Exception ex) {
				
			}

            pushPanel(screen);

            // The guide step is reset to 0 before step 13 is shown.
            if (GameController.isGuideActive() && GameController.guideStep == 8) {
                GameController.guideStep = 0;
                GameController.showGuideStep(13, null, false);
            }

            return screen;
        } catch (Exception ex) {
            return null;
        }
    }

    public static void refreshListDialog(UiScreen screen, String title, String[] labels, Object values, boolean keepPosition) {
        int newx = 0;
        int offsetY = 0;
		SelectableGrid panel = null;
		int COMMP_TABLE = 302;
		int COMMP_FLAG = 303;
		panel = (SelectableGrid) screen.getElementByKey(COMMP_TABLE);
		TextBox display_panel = (TextBox) screen.getElementByKey(COMMP_FLAG);

							
        // The selection and scroll offset are read before removeAllItems, so they can be put back
        // after the list is rebuilt.
        if (panel != null) {
            panel.setUserData(values);
            newx = panel.selectedIndex;
            if (panel.getScroller() != null) {
                offsetY = panel.getScroller().getCounter();
            }

            panel.removeAllChildren();
            panel.setAnchorY(0);
            panel.loadItems(display_panel, labels, -1);
        }

        setDialogText(screen, title);
        UiScreen screen2 = screen;
		LayoutNode layoutNode = null;
		if ((layoutNode = screen.layout) != null) {
			layoutNode.setAnchorY(0);
		}

        screen.centerRoot();
        if (panel != null) {
            // If the old index no longer exists, the first item is selected and scrolled into
            // view. For example, index 5 in a new list of 3 items becomes 0.
            if (newx >= panel.getChildCount()) {
                panel.selectAt(0);
                panel.ensureVisible(panel.selected);
            } else {
                panel.selectAt(newx);
                // Scrolling by the negated saved offset returns the list to where it was.
                panel.scrollBy(0, -offsetY);
            }
        }
    }

    public static void setDialogText(UiScreen screen, String text) {
        if (screen == null) {
            return;
        }
		Button button = null;
        // An empty text leaves the existing button text unchanged.
        if ((button = (Button) screen.getElementByKey(301)) != null && !Utils.isBlank(text)) {
            button.setText(text);
        }
    }

    public static void showCharacterList(UiScreen screen, Unit target, String header) {
        if (target == null) {
            return;
        }
        try {
			UiScreen screen2 = screen;
            // userData must be an Equipment. Otherwise the cast throws, the exception is dropped,
            // and the list is left unchanged.
            Equipment gem = (Equipment) screen.userData;
			Inventory inv = null;
            if ((inv = target.skills) == null)  {
                return;
            }
			
			Vector itemList ;
            // When gemLevel has reached gemSlots, the list is left empty on purpose.
            if ((itemList = inv.getMatching(gem)) == null || gem.gemLevel >= gem.gemSlots) {
                itemList = new Vector();
            }

            // A null entry is put first, so labels and values stay aligned with a leading empty
            // row even when nothing matches.
            itemList.insertElementAt(null, 0);
            String[] labels = GameController.toNameArray(itemList, false);
            String title = gem.gemText(gem);
            if (header != null) {
                title = new StringBuffer().append(title).append("\n").append(header).toString();
            }

            refreshListDialog(screen, title, labels, itemList, false);
        } catch (Exception ex) {
        }

    }

    public static final byte showConfirm(String title, String text) {
        return showConfirmWithTimeout(title, text, 3);
    }

    /**
     * timeout is passed on as the width limit of the text element.
     */
    public static final byte showConfirmWithTimeout(String title, String text, int timeout) {
        return showChoiceDialog(title, text, "\u786e\u5b9a", "\u8fd4\u56de", timeout);
    }

    /**
     * Returns 3 when the dialog cannot be built.
     */
    public static final byte showChoiceDialog(String title, String text, String leftButtonText, String rightButtonText, int timeout) {
        int lines = timeout;
        String rightText = rightButtonText;
        String leftText = leftButtonText;
        String bodyText = text;
        String titleText = title;
		UiScreen screen;
        if ((screen = createButtonDialog(title, bodyText, lines, leftText, rightText, null)) == null) {
            return 3;
        } else {
            int modalKind = 1;
            UiScreen screen2 = screen;
            screen.kind = (byte) modalKind;
            // Key and pointer state are cleared so input from before the dialog opened is not read
            // as a choice.
            MainCanvas.clearKeys();
            MainCanvas.clearPointers();

            // Runs the frame loop here until the dialog is closed, then returns its result.
            while (true) {
                MainCanvas.instance.update();
                UiScreen screen3 = screen;
                if (screen.hasFlagBit(2)) {
                    // The result is the Pager mode, which createButtonDialog starts at 0.
                    return (byte) screen.getStateData().mode;
                }

                MainCanvas.instance.repaintNow();
                Utils.sleep(50L);
            }
        }
    }

    public static final UiScreen createInputDialog(String title, String instructions, int inputHeight) {
        return createButtonDialog(title, instructions, 6, "\u786e\u5b9a", "\u8fd4\u56de",
                null);
    }

    /**
     * The arguments shift one slot: content becomes the title, leftLabel the body text, rightLabel
     * the left button and subText the right button.
     */
    public static final UiScreen showTwoButtonDialog(String content, String leftLabel, String rightLabel,
													 String subText, Object targetNpc) {
        return createButtonDialog(content, leftLabel, 3, rightLabel, subText, targetNpc);
    }

    /**
     * lines sets the width limit of element 401. Buttons 402 and 403 are hidden when their text is
     * empty.
     */
    private static UiScreen createButtonDialog(String title, String text, int lines, String leftText, String subText,
											   Object targetNpc) {
        try {
			UiScreen screen;
            Pager targetUser;
            (targetUser = Pager.create(screen = createPanel(4))).mode = 0;
            targetUser.target = targetNpc;
            Object extra = null;
			TextBox sourceBox;
            if ((sourceBox = (TextBox) screen.getElementByKey(404)) != null
                    && !Utils.isBlank(title)) {
                sourceBox.setText(title);
            }

			Button ui_tmpLabel;
            if ((ui_tmpLabel = (Button) screen.getElementByKey(401)) != null) {
                ui_tmpLabel.setText(text);
                ui_tmpLabel.setWidthLimit(lines);
            }

			TextBox ui_tmpFlag;
            if ((ui_tmpFlag = (TextBox) screen.getElementByKey(402)) != null) {
                ui_tmpFlag.setText(leftText);
                ui_tmpFlag.setFlag8(!Utils.isBlank(leftText));
            }

            TextBox rightBox;
            if ((rightBox = (TextBox) screen.getElementByKey(403)) != null) {
                rightBox.setText(subText);
                rightBox.setFlag8(!Utils.isBlank(subText));
            }

            UiScreen screen2 = screen;
            screen.background = Action.createDefault();
            screen.centerRoot();
            pushPanel(screen);
            return screen;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * southPart1 holds the texts and southPart2 the Integer ids, at the same indexes. Both must be
     * present for any entry to be filled.
     */
    public static UiScreen createVectorDialog(String title, Vector southPart1, Vector southPart2, byte kind,
											  int origButtonIndex) {
        UiScreen panel = createPanel(6);
        UiScreen panel2 = panel;
        byte type = kind;
        UiScreen panel3 = panel;
        panel.kind = type;
        UiScreen panel4 = panel;
        panel.background = Action.createDefault();
        Vector idList = southPart2;
        Vector textList = southPart1;
        int widthLimit = 6;
        String servertitle = title;

		{
			Button phrase;
            if ((phrase = (Button) panel.getElementByKey(601)) != null && servertitle != null) {
                phrase.setText(servertitle);
                phrase.setWidthLimit(widthLimit);
            }

            Component tmpp;
            if ((tmpp = panel.getPanelAt(602)) != null
                && textList != null
                && idList != null) {
				int tempc = -1;
				int source1 = -1;
                source1 = textList.size();
                tempc = tmpp.getChildCount();
                // Only the smaller of the two counts is filled. For example, 3 texts and 5
                // children fill children 0 to 2 and hide 3 and 4.
                int j2 = source1 > tempc ? tempc : source1;

                int i1;
                for (i1 = 0; i1 < j2; ++i1) {
                    TextBox entryBox = (TextBox) tmpp.getChild(i1);
                    String entryText;
                    // An empty text hides that entry and keeps its old priority.
                    if (Utils.isBlank(entryText = (String) textList.elementAt(i1))) {
                        entryBox.setFlag8(false);
                    } else {
                        entryBox.setText(entryText);
                        entryBox.setId(((Integer) idList.elementAt(i1)).intValue());
                    }
                }

                for (; i1 < tempc; ++i1) {
                    tmpp.attachChild(tmpp.getChild(i1), false);
                }
            }
        }

        panel.centerRoot();
        pushPanel(panel);


        return panel;
    }

    /**
     * Only updates an already open type 6 panel. Otherwise nothing happens.
     */
    public static void showTip(String tip) {
        UiScreen panel;
        Button phrase;
        if ((panel = findPanelByType(6, -1)) != null
                && (phrase = (Button) panel.getElementByKey(601)) != null
                && tip != null) {
            phrase.setText(tip);
        }
    }

    public static void initClientStrings() {
        MainCanvas.pendingArgument = Constants.getText(24);
        GameController.queueMessage(127);
    }

    public static UiScreen showWarning(String content) {
        return showMessageDialog(Constants.getText(14), content, true);
    }

    public static UiScreen showInfo(String content) {
        return showMessageDialog(Constants.getText(57), content, true);
    }

    public static UiScreen showReminder(String content) {
        return showMessageDialog("\u6e29\u99a8\u63d0\u793a", content, true);
    }

    public static UiScreen showTimedReminder(String content, int seconds) {
        return createDialog("\u6e29\u99a8\u63d0\u793a", content, 6, (byte) 0, true, true);
    }

    public static UiScreen showMessage(String title, String content) {
        return showMessageDialog(title, content, true);
    }

    public static UiScreen showMessageDialog(String title, String content, boolean hasConfirm) {
        return createDialog(title, content, 3, (byte) 0, true, true);
    }

    public static UiScreen showMessageWithType(String title, String content, int messageType, boolean hasConfirm) {
        return createDialog(title, content, messageType, (byte) 0, true, true);
    }

    /**
     * Always opens with kind 5 and a width limit of 3.
     */
    public static UiScreen showMessageWithKind(String title, String content, byte mcSelect, boolean hasConfirm) {
        return createDialog(title, content, 3, (byte) 5, true, true);
    }

    /**
     * Returns null for empty content, or when any step throws. messageType is used as the width
     * limit of the body text.
     */
    public static UiScreen createDialog(String title, String content, int messageType, byte mcSelect, boolean hasConfirmButton,
										 boolean centerText) {
        if (Utils.isBlank(content)) {
            return null;
        } else {
            try {
                UiScreen panel = createPanel(2);
                UiScreen panel2 = panel;
                panel.background = Action.createDefault();
                panel.kind = mcSelect;
                boolean visible = hasConfirmButton;
                UiScreen newxwindow = panel;
                UiScreen panel3 = panel;
                LayoutNode layoutNode;
                if ((layoutNode = panel.layout) != null) {
                    // Without a confirm button, the layout switches to index 3.
                    if (!visible) {
                        layoutNode.setIndex(3);
                    }
                }

                UiScreen panel4 = panel;
                Component root = panel.layout;
                TextBox phrase;
                if (title != null && title.length() != 0 && (phrase = (TextBox) panel.getElementByKey(201)) != null) {
                    phrase.setText(title);
                }

                Component c1 = (Entry) panel.getElementByKey(202);
				Button dis_button;
                (dis_button = (Button) panel.getElementByKey(203)).setWidthLimit(messageType);
                dis_button.setText(content);
                c1.addChild(dis_button);
                // Element 204 is added only when the body text is too long to fit, that is, when
                // the button is scrollable.
                if (dis_button.scrollable) {
                    c1.addChild(panel.getElementByKey(204));
                }

                root.addChild(c1);
				boolean bizzaro = false;
                updateNavigation(panel, 0, bizzaro);
                panel.centerRoot();
                pushPanel(panel);
                return panel;
            } catch (Exception ex) {
                return null;
            }
        }
    }

    public static void showSkillLearn(int library) {
        Unit target;
        if ((target = GameController.player) == null) {
            return;
        }

        byte kind;
        // Tier 1 libraries act on the disciple. With no disciple, a message is shown and nothing
        // opens.
        if ((kind = GameDescriptions.getLevelTier(library)) == 1) {
            if (target.getParent() == null) {
                showMessageDialog("\u6e29\u99a8\u63d0\u793a", "\u8bf7\u88c5\u5907\u4e0a\u5f92\u5f1f\u518d\u8fdb\u5f92\u5f1f\u6b66\u529f\u5b66\u4e60\u5904!", true);
                return;
            }
            target = (Unit) target.getParent();
        }

        Vector bonuses;
        // Nothing opens, and currentAction is unchanged, when the list is null or empty.
        if ((bonuses = GameController.fetchWugongList(library)) != null && !bonuses.isEmpty()) {
            GameController.currentAction = (short) library;
			UiScreen panel = createPanel(36);
            panel.background = Action.createDefault();
            Pager targetUser;
            (targetUser = new Pager(panel)).mode = 1;
            targetUser.setItems(GameController.skillList);
            targetUser.setResources(target);
            StatPanel.refreshStats(panel, true);
            pushPanel(panel);
        }
    }

    public static UiScreen createTradeDialog(byte module, int component) {
		UiScreen panel;
        Pager pager;
        (pager = Pager.create(panel = createPanel(31))).mode = 0;
        pager.type = 0;
        pager.option = 1;
        pager.target = null;
        pager.pending = null;
        panel.background = Action.createDefault();
        panel.kind = module;
        // Only modules 0, 2 and 3 get the tooltip decoration.
        if (module == 0 || module == 3 || module == 2) {
            panel.layout.addTooltip(new Tooltip(Tooltip.MARGIN, 2, true));
        }

        int dis = 3106;
        // A positive component opens that page and focuses its entry in list 3105. Otherwise page
        // 3106 opens.
        if (component > 0) {
            dis = component;
            SelectableGrid dis_1;
            if ((dis_1 = panel.getPanelAt(3105)) != null) {
                dis_1.selectAt(dis_1.indexOfId(component));
            }
        }

        Action.loadPage(panel, dis, null);
        panel.centerRoot();
        pushPanel(panel);
        // The guide step is reset to 0 before step 34 is shown.
        if (GameController.isGuideActive() && GameController.guideStep == 27) {
            GameController.guideStep = 0;
            GameController.showGuideStep(34, null, false);
        }

        return panel;
    }

    // A screen built from a widget layout. This part fills the quest list,
    // the activity reward list and the merchant goods grid.

    /**
     * A null page does nothing. Any exception ends the refresh at that point and is ignored,
     * leaving the page partly updated.
     */
    public static void refreshPage(UiScreen page, boolean resetState) {
        if (page == null) {
            return;
        }
        try {
            Component container = page.layout;

            // Hide both sub-panels; the selected tab shows one of them again.
            if (resetState) {
                container.attachChild(page.getElementByKey(3109), false);
                container.attachChild(page.getElementByKey(3301), false);
            }

            int targetId = 3106;

            // The selected entry of list 3105 decides which panel is filled.
            SelectableGrid questPanel = page.getPanelAt(3105);
            if (questPanel != null && questPanel.selected != null) {
                targetId = questPanel.selected.getPriority();
            }

            if (questPanel != null) {
                // Re-selects the child whose key equals targetId, so the default 3106 becomes the
                // visible selection when nothing was chosen.
                questPanel.setSelected(questPanel.findChild(targetId));
            }

            if (resetState) {
                switch (targetId) {
                    case 3106:
                    case 3107:
                        LayoutNode resKin = page.getElementByKey(3109);
                        container.addChild(resKin);
                        break;
                    case 3108:
                        // The reward panel is built from layout 33 on first use.
                        LayoutNode choiceKin = page.getElementByKey(3301);
                        // Layout 33 is built, and kind set to 3, only when 3301 does not exist
                        // yet. Later refreshes keep whatever kind the page has.
                        if (choiceKin == null) {
                            page.copyChildrenFrom(createPanel(33));
                            page.kind = 3;
                            choiceKin = page.getElementByKey(3301);
                        }
                        container.addChild(choiceKin);
                        break;
                    default:
                        break;
                }

                container.doLayout();
            }

            // This runs whether or not resetState is set, so a plain refresh refills the same
            // panel without re-laying out or centering.
            switch (targetId) {
                case 3106:
                    fillQuestList(page, GameController.player != null ? GameController.player.units : null, targetId);
                    break;
                case 3107:
                    Task[] questLib = null;
                    if (GameController.questPool != null) {
                        int total = GameController.questPool.size();
                        // Pool entries that are null or not a Task leave null slots, which
                        // fillQuestList skips. A null pool passes null, which empties the list.
                        questLib = new Task[total];
                        for (int idx = 0; idx < total; idx++) {
                            Object raw = GameController.questPool.elementAt(idx);
                            if (raw != null && raw instanceof Task) {
                                questLib[idx] = (Task) raw;
                            }
                        }
                    }
                    fillQuestList(page, questLib, targetId);
                    break;
                case 3108:
                    refreshActivityRewards(page);
                    break;
                default:
                    break;
            }

            // Buttons 3107 and 3108 follow the page kind.
            byte snapshotKind = page.kind;

            // Both buttons get the flag whenever the page kind is not 1.
            LayoutNode frameBtn = page.getElementByKey(3107);
            if (frameBtn != null) {
                frameBtn.setFlag8(snapshotKind != 1);
            }
            LayoutNode dismissBtn = page.getElementByKey(3108);
            if (dismissBtn != null) {
                dismissBtn.setFlag8(snapshotKind != 1);
            }

            if (resetState) {
                page.centerRoot();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Sets the reward buttons from the page kind, then fills list 3305. Kind 3 uses per-activity
     * rows, and kinds 4 and 5 use count-based rewards.
     */
    public static void refreshActivityRewards(UiScreen page) {
        if (page == null) {
            return;
        }
        try {
            Pager state = page.getStateData();
            if (state == null) {
                return;
            }

            byte snapshotKind = page.kind;
            byte claimKind = snapshotKind;

            // In kind 3, 3303 gets the flag and 3304 and 3313 do not. 3314 is also cleared in kind
            // 5.
            LayoutNode claimBtn = page.getElementByKey(3304);
            if (claimBtn != null) {
                claimBtn.setFlag8(claimKind != 3);
            }
            LayoutNode bankBtn = page.getElementByKey(3303);
            if (bankBtn != null) {
                bankBtn.setFlag8(claimKind == 3);
            }

            LayoutNode submitBtn = page.getElementByKey(3313);
            if (submitBtn != null) {
                submitBtn.setFlag8(claimKind != 3);
            }

            LayoutNode submitAltBtn = page.getElementByKey(3314);
            if (submitAltBtn != null) {
                submitAltBtn.setFlag8(claimKind != 3 && claimKind != 5);
            }

            SelectableGrid panel = page.getPanelAt(3305);
            if (panel == null) {
                return;
            }

            // The panel is cleared for every kind. Kinds other than 3, 4 and 5 leave it empty.
            panel.removeAllChildren();

            switch (snapshotKind) {
                case 3: {
                    SelectableGrid localPanel = panel;
                    UiScreen packedPage = page;

                    Pager pendingState;
                    Component itemHost;
                    if (packedPage != null && (pendingState = packedPage.getStateData()) != null
                            && (itemHost = (Component) packedPage.getElementByKey(3306)) != null) {
                        // Kind 3 reads its rows from state.data. Any other type leaves the cleared
                        // panel empty and returns.
                        if (pendingState.target != null && pendingState.target instanceof Vector) {
                            Vector payload = (Vector) pendingState.target;
                            TextBox statusLabel;
                            // Rows are added only when status label 3302 exists. Without it the
                            // list stays empty and no selection is made.
                            if ((statusLabel = (TextBox) packedPage.getElementByKey(3302)) != null) {
                                String statusText = "";
                                if (pendingState.option == 1) {
                                    statusText = "\u6bcf\u5929\u53ef\u6839\u636e\u5b8c\u6210\u7684\u6d3b\u52a8\u6570\u91cf\u9886\u53d6\u5956\u52b1,\u5b8c\u6210\u8fdb\u5ea6("
                                            + pendingState.mode + "/" + pendingState.type
                                            + ")";
                                } else {
                                    statusText = "\u5df2\u9886\u53d6\u4eca\u65e5\u6d3b\u52a8\u5956\u52b1";
                                }
                                statusLabel.setText(statusText);

                                for (int idx = 0; idx < payload.size(); idx++) {
                                    Object rowKey;
                                    if ((rowKey = payload.elementAt(idx)) != null
                                            && rowKey instanceof ActivityReward) {
                                        ActivityReward entry = (ActivityReward) rowKey;

                                        Component row;
                                        row = (Component) itemHost.copy();
                                        row.setUserData(entry);

                                        TextBox titleLabel;
                                        titleLabel = (TextBox) row.findChild(3307);
                                        if (titleLabel != null) {
                                            titleLabel.setText(entry != null ? entry.title : "");
                                        }

                                        TextBox progressLabel;
                                        progressLabel = (TextBox) row.findChild(3308);
                                        if (progressLabel != null) {
                                            String progress = "";
                                            if (entry != null) {
                                                progress = entry.progress + "/" + entry.target;
                                            }
                                            progressLabel.setRichText(progress);
                                        }

                                        LayoutNode claimRowBtn;
                                        claimRowBtn = (TextBox) row.findChild(3309);
                                        if (claimRowBtn != null) {
                                            // Status 9 always sets the flag. Otherwise the flag is
                                            // set only while progress is below target and status
                                            // is not 7. For example, 5/5 with status 0 gives
                                            // false, and 2/5 with status 0 gives true.
                                            claimRowBtn.setFlag8(entry.status == 9
                                                    ? true
                                                    : entry.progress < entry.target && entry.status != 7);
                                        }

                                        localPanel.addChild(row);
                                    }
                                }

                                localPanel.doLayout();

                                if (localPanel.selected == null) {
                                    localPanel.selectAt(0);
                                }
                            }
                            break;
                        }
                        return;
                    }
                    break;
                }

                case 4:
                case 5:
                    fillRewardList(page, panel);
                    return;

                default:
                    return;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Called only from inside refreshActivityRewards' try, so exceptions here are swallowed there.
     * Needs state, template 3310 and a non-null pending vector.
     */
    private static void fillRewardList(UiScreen page, SelectableGrid panel) {
        if (page == null) {
            return;
        }

        Pager state;
        if ((state = page.getStateData()) == null) {
            return;
        }

        Component list;
        if ((list = (Component) page.getElementByKey(3310)) == null) {
            return;
        }

        if (state.pending == null) {
            return;
        }

        Vector pendingList = state.pending;

        byte listType = page.kind;

        TextBox statusLabel;
        if ((statusLabel = (TextBox) page.getElementByKey(3302)) != null) {
            String statusText = "";
            if (state.option == 1) {
                statusText = "\u6bcf\u5929\u53ef\u6839\u636e\u5b8c\u6210\u7684\u6d3b\u52a8\u6570\u91cf\u9886\u53d6\u5956\u52b1,\u5b8c\u6210\u8fdb\u5ea6(" + state.mode + "/" + state.type + ")";
            } else {
                statusText = "\u5df2\u9886\u53d6\u4eca\u65e5\u6d3b\u52a8\u5956\u52b1";
            }
            statusLabel.setText(statusText);
        }

        LayoutNode claimBtn;
        // This runs after refreshActivityRewards has set 3304 from the kind alone, so for kinds 4
        // and 5 this value wins: option must be 1 and the kind must not be 5.
        if ((claimBtn = page.getElementByKey(3304)) != null) {
            boolean show = state.option == 1 && listType != 5;
            claimBtn.setFlag8(show);
        }

        for (int idx = 0; idx < pendingList.size(); idx++) {
            Object key;
            if ((key = pendingList.elementAt(idx)) != null && key instanceof ActivityReward) {
                ActivityReward item = (ActivityReward) key;
                // In kind 4 only rewards not yet reached are listed.
                if (item.requiredCount >= state.mode || listType != 4) {
                    Component row;
                    row = (Component) list.copy();
                    row.setUserData(item);

                    Button statusField;
                    statusField = (Button) row.findChild(3311);
                    if (statusField != null) {
                        // Shows how many activities are still missing. For example, required 10
                        // and mode 7 gives 3, and the suffix appears. In kind 5 it is forced to 0,
                        // so the suffix is never shown.
                        int remaining = item.requiredCount - state.mode;
                        if (listType == 5) {
                            remaining = 0;
                        }
                        String statusText = "";
                        if (item != null) {
                            StringBuffer sb;
                            (sb = new StringBuffer()).append("\u5b8c\u6210" + item.requiredCount + "\u4e2a\u6d3b\u52a8\u53ef\u83b7\u5f97:");
                            if (remaining > 0) {
                                sb.append(ColorText.colorize("(\u8fd8\u5dee" + remaining + "\u4e2a)", 16711680));
                            }
                            sb.append("\n");
                            sb.append(item.describe(2, true));
                            statusText = ColorText.parse(sb.toString());
                        }
                        statusField.setText(statusText);
                    }

                    LayoutNode rowClaim;
                    rowClaim = (TextBox) row.findChild(3312);
                    if (rowClaim != null) {
                        // The filter above keeps only rows with requiredCount at or above mode in
                        // kind 4, so this flag is set only where the two are equal. For example,
                        // with mode 7, a reward needing 7 is flagged, and one needing 9 is listed
                        // but not flagged.
                        rowClaim.setFlag8(listType == 4 && item.requiredCount <= state.mode);
                    }

                    panel.addChild(row);
                }
            }
        }

        panel.doLayout();

        if (panel.selected == null) {
            panel.selectAt(0);
        }
    }

    /**
     * kind selects template and labels: 3106 uses 3102 with 3103, and 3107 uses 3110 with 3111 and
     * 3112.
     */
    private static void fillQuestList(UiScreen page, Task[] items, int kind) {
        if (page == null) {
            return;
        }
        try {
            SelectableGrid list = page.getPanelAt(3101);
            if (list == null) {
                return;
            }

            // Selection index and scroll offset are read before clearItems so they can be restored
            // after the refill.
            int prevIdx = list.selectedIndex;
            int prevOffset = 0;

            if (list.getScroller() != null) {
                prevOffset = list.getScroller().getCounter();
            }

            // The list is cleared before the template and item checks. A missing template or a
            // null items array leaves it empty, with no relayout and no tooltip update.
            list.removeAllChildren();

            Component enemies = null;
            if (kind == 3106) {
                enemies = (Component) page.getElementByKey(3102);
            } else if (kind == 3107) {
                enemies = (Component) page.getElementByKey(3110);
            }
            if (enemies == null) {
                return;
            }

            if (items == null || items.length < 0) {
                return;
            }

            for (int idx = 0; idx < items.length; idx++) {
                Task current;
                if ((current = items[idx]) == null) {
                    continue;
                }

                Component cell;
                cell = (Component) enemies.copy();
                cell.setUserData(current);

                TextBox t1 = null;

                switch (kind) {
                    case 3106:
                        t1 = (TextBox) cell.findChild(3103);

                        if (t1 != null) {
                            // The level is shown one higher than stored, so level 0 appears as 1.
                            String displayText = current.name + "(" + (current.minLevel + 1) + "\u7ea7)";
                            boolean complete = current.meetsGoals(GameController.player);
                            if (complete) {
                                String tail;
                                tail = ColorText.colorize("[\u5b8c\u6210]", 11791872);
                                displayText = displayText + tail;
                            }

                            t1.setRichText(displayText);
                        }

                        break;

                    case 3107:
                        t1 = (TextBox) cell.findChild(3111);
                        if (t1 != null) {
                            t1.setRichText(current.name + "(" + (current.minLevel + 1) + "\u7ea7)");
                        }

                        t1 = (TextBox) cell.findChild(3112);
                        if (t1 != null) {
                            Task local = current;
                            String npcTag = ColorText.colorize(local.location, 11791872)
                                    + "\u7684" + ColorText.colorize(local.npcName, 11791872) + "\u6709\u4e8b\u627e\u4f60";
                            t1.setRichText(npcTag);
                        }

                        break;

                    default:
                        break;
                }

                list.addChild(cell);
            }

            list.doLayout();

            // Keep the previous selection and scroll position when refilling.
            if (list.selected == null) {
                list.selectAt(0);
            } else {
                list.selectAt(prevIdx);
                list.scrollBy(0, -prevOffset);
            }

            updateQuestTooltip(page, kind == 3106);

        } catch (Exception ex) {
        }
    }

    public static void updateQuestTooltip(UiScreen page, boolean isSummary) {
        if (page == null) {
            return;
        }
        try {
            SelectableGrid rewardList = page.getPanelAt(3101);
            if (rewardList == null) {
                return;
            }

            Tooltip tooltip;
            // Overlay 0 of the layout is expected to be a Tooltip; openInventoryScreen adds one.
            // Any other overlay type throws inside the try and is ignored.
            tooltip = (Tooltip) page.layout.getOverlay(0);
            if (tooltip == null) {
                return;
            }

            // With no selection the tooltip delay drops to 0 and nothing is shown.
            if (rewardList.selected == null) {
                tooltip.setTimer(0);
                return;
            }

            Task quest;
            quest = (Task) rewardList.selected.getUserData();
            if (quest == null) {
                return;
            }

            // Any selected quest is passed in, but the text is dropped unless the list shows the
            // player's own quests (3106). The tooltip is still anchored to the row.
            String summary;
            summary = quest.buildSummary(true);
            if (!isSummary) {
                summary = null;
            }

            // The side flag depends on whether the selected row lies above half the screen height.
            tooltip.attachTo(summary, rewardList.selected,
                    rewardList.selected.getTotalY() < MainCanvas.centerY, 2);
            tooltip.setTimer(120);

        } catch (Exception ex) {
        }
    }

    // Opens the goods screen of the given merchant.
    public static void openMerchant(Goods goods) {
        UiScreen page;

        page = createPanel(86);

        Pager state;
        state = Pager.create(page);

        // The merchant must be attached before Goods.refresh and updateDetail, which read it
        // back through getStateData. pushPanel comes last, so the screen is filled before it is
        // shown.
        state.setEncoding(goods);

        page.background = Action.createBackground();
        page.centerRoot();

        Goods.queryOrders(goods);

        updateDetail(page, true);

        pushPanel(page);
    }

    public static void updateDetail(UiScreen page, boolean full) {
        if (page == null) {
            return;
        }
        try {
            // 8601 is the goods grid; 8603/8604 are a cell's icon and name,
            // 8605-8608 show the selected goods.
            SelectableGrid itemList;

            Pager state = page.getStateData();
            if (state == null) {
                return;
            }

            Goods merchant = state.getEncoding();
            if (merchant == null) {
                return;
            }

            TextBox lbl;

            ShopItem shop;

            Vector orderList = null;

            itemList = page.getPanelAt(8601);
            if (itemList == null) {
                return;
            }

            // Selects the first cell so the detail labels below have a row to read. An empty grid
            // leaves selected null, and the exception is swallowed with the labels unchanged.
            if (itemList.selected == null) {
                itemList.selectAt(0);
            }

            orderList = merchant.orderList;

            // Only existing grid cells are refreshed. Cells are neither added nor removed here.
            for (int idx = 0; idx < itemList.getChildCount(); idx++) {
                Component cell;
                if ((cell = (Component) itemList.getChild(idx)) == null) {
                    continue;
                }

                ShopItem item = null;

                // Cells past what orderList holds get null user data, image -1/-1 and the
                // placeholder name. The detail labels then stay blank when such a cell is
                // selected.
                if (!Utils.isInvalidIndex(idx, orderList)) {
                    item = (ShopItem) orderList.elementAt(idx);
                }

                cell.setUserData(item);
                ProgressIconItem minimap;

                minimap = (ProgressIconItem) cell.findChild(8603);
                if (minimap != null) {
                    int mapX = item != null ? (int) item.quality : -1;
                    int mapZ = item != null ? (int) item.rarity : -1;

                    minimap.setIndex(mapX, mapZ);
                }

                lbl = (TextBox) cell.findChild(8604);
                if (lbl != null) {
                    lbl.setText(item != null ? item.itemName : "\u65e0\u7269\u54c1");
                }
            }

            shop = (ShopItem) itemList.selected.getUserData();

            lbl = (TextBox) page.getElementByKey(8605);
            if (lbl != null) {
                lbl.setText(shop != null ? shop.bonusRate + "/" + shop.grade : "");
            }

            lbl = (TextBox) page.getElementByKey(8606);
            if (lbl != null) {
                lbl.setText(shop != null ? Utils.formatAmount((int) shop.strengthBonus, 1) : "");
            }

            lbl = (TextBox) page.getElementByKey(8607);
            if (lbl != null) {
                lbl.setText(shop != null ? shop.requiredLevel + "" : "");
            }

            lbl = (TextBox) page.getElementByKey(8608);
            if (lbl != null) {
                lbl.setText(shop != null ? shop.grade + "" : "");
            }
        } catch (Exception ex) {
        }
    }

    // Opens screen 82 for the local player with an empty merchant attached.
    public static void openInventoryScreen() {
        // GameController.player must be non-null here. The bag is sorted before the screen reads it.
        GameController.sortBag(GameController.player);

        UiScreen page;

        page = createPanel(82);

        Pager state;
        state = Pager.create(page);

        state.setResources(GameController.player);

        Goods merchant;
        merchant = new Goods();
        // The inventory screen gets an empty merchant, so code that expects a merchant in the
        // state finds one.
        merchant.reset("", 0, 0, -1);

        state.setEncoding(merchant);

        page.background = Action.createBackground();

        // Tooltip width is two thirds of the screen. For example, 240 wide gives (240 / 3) << 1 =
        // 160.
        page.layout.addTooltip(new Tooltip(((MainCanvas.screenWidth / 3) << 1), 2, true));

        SelectableGrid line;
        line = page.getPanelAt(8201);
        // Without list 8201 the method returns before pushPanel, so the screen is never shown.
        if (line == null) {
            return;
        }

        line.selectAt(0);

        refreshControls(page, true);

        Action.selectTab(page, 8203);

        pushPanel(page);
    }

	/**
	 * Updates the screen for the tab selected in grid 8201, selecting the first visible tab when
	 * none is selected. When refreshed is true it also switches the visible panel, sets the page
	 * size and resets scrolling before filling the content. It returns quietly when the screen,
	 * the tab grid or the selected tab is missing.
	 */
	public static void refreshControls(UiScreen screen, boolean refreshed) {
		if (screen == null)
			return;
		try {
			SelectableGrid tabGrid;
			if ((tabGrid = screen.getPanelAt(8201)) == null)
				return;
			if (tabGrid.selected == null) tabGrid.selectVisible(0);
			LayoutNode activeTab;
			if ((activeTab = (TextBox)tabGrid.selected) == null)
				return;

			int tabId = activeTab.getPriority();

			if (refreshed) {
				Component screenLayout;
				if ((screenLayout = screen.layout) != null) {
					// Hide every tab panel, then show the selected one
					Component searchPanel = (Component)screen.getElementByKey(8223);
					screenLayout.attachChild(searchPanel, false);
					Component unitPanel = (Component)screen.getElementByKey(8301);
					screenLayout.attachChild(unitPanel, false);
					Component supplyPanel = (Component)screen.getElementByKey(8401);
					screenLayout.attachChild(supplyPanel, false);
					Component mallPanel = (Component)screen.getElementByKey(8501);
					screenLayout.attachChild(mallPanel, false);
					Component memberPanel = (Component)screen.getElementByKey(8701);
					screenLayout.attachChild(memberPanel, false);

					Component activePanel = null;
					boolean loaded = false;
					// A missing tab panel is copied in from its template screen
					switch (tabId) {
						case 8202:
							if (memberPanel == null) {
								UiScreen template = createPanel(87);
								Enumeration keys = template.attributes.keys();
								while (keys.hasMoreElements()) {
									Integer key = (Integer)keys.nextElement();
									screen.addChild((LayoutNode)template.attributes.get(key));
								}
								// The panel is looked up again only after the template's nodes are
								// added, because the lookup above returned null.
								memberPanel = (Component)screen.getElementByKey(8701);
								loaded = true;
							}
							screenLayout.addChild(memberPanel);
							activePanel = memberPanel;
							break;
						case 8203:
							// The search panel has no template, so unlike the other tabs it is
							// never created here.
							screenLayout.addChild(searchPanel);
							activePanel = searchPanel;
							break;
						case 8204:
							if (unitPanel == null) {
								UiScreen template = createPanel(83);
								Enumeration keys = template.attributes.keys();
								while (keys.hasMoreElements()) {
									Integer key = (Integer)keys.nextElement();
									screen.addChild((LayoutNode)template.attributes.get(key));
								}
								unitPanel = (Component)screen.getElementByKey(8301);
								loaded = true;
							}
							screenLayout.addChild(unitPanel);
							activePanel = unitPanel;
							break;
						case 8205:
							if (supplyPanel == null) {
								UiScreen template = createPanel(84);
								Enumeration keys = template.attributes.keys();
								while (keys.hasMoreElements()) {
									Integer key = (Integer)keys.nextElement();
									screen.addChild((LayoutNode)template.attributes.get(key));
								}
								supplyPanel = (Component)screen.getElementByKey(8401);
								loaded = true;
							}
							screenLayout.addChild(supplyPanel);
							activePanel = supplyPanel;
							break;
						case 8206:
							if (mallPanel == null) {
								UiScreen template = createPanel(85);
								Enumeration keys = template.attributes.keys();
								while (keys.hasMoreElements()) {
									Integer key = (Integer)keys.nextElement();
									screen.addChild((LayoutNode)template.attributes.get(key));
								}
								mallPanel = (Component)screen.getElementByKey(8501);
								loaded = true;
							}
							screenLayout.addChild(mallPanel);
							activePanel = mallPanel;
							break;
						default:
							break;
					}

					// Only a panel that already existed gets the nodes under 8224 and 8225 added
					// to the screen. A panel just copied from its template skips this. So does an
					// unknown tab id, which leaves activePanel null.
					if (activePanel != null && !loaded) {
						Component infoNode;
						if ((infoNode = (Component)activePanel.findChild(8224)) != null) {
							screen.addChild(infoNode.findChild(20001));
							screen.addChild(infoNode.findChild(20002));
							screen.addChild(infoNode.findChild(20003));
						}
						Component tipNode;
						if ((tipNode = (Component)activePanel.findChild(8225)) != null) {
							screen.addChild(tipNode.findChild(97));
						}
					}
				}

				// The page size follows the number of rows in each tab's grid. Tab 8204 has no
				// grid entry, so its page size is left as it was.
				Pager tabState;
				if ((tabState = screen.getStateData()) != null) {
					switch (tabId) {
						case 8202: {
							Component grid;
							if ((grid = screen.getPanelAt(8707)) != null)
								tabState.setPageSize(grid.getChildCount());
							break;
						}
						case 8203: {
							Component grid;
							if ((grid = screen.getPanelAt(8215)) != null)
								tabState.setPageSize(grid.getChildCount());
							break;
						}
						case 8205: {
							Component grid;
							if ((grid = screen.getPanelAt(8406)) != null)
								tabState.setPageSize(grid.getChildCount());
							break;
						}
						case 8206: {
							Component grid;
							if ((grid = screen.getPanelAt(8505)) != null)
								tabState.setPageSize(grid.getChildCount());
							break;
						}
						default:
							break;
					}
				}
				Tooltip.resetAll(screen);
			}

			// Content is filled on every call. The panel switching and scroll reset above run only
			// when refreshed is true.
			switch (tabId) {
				case 8202:
					try {
						Pager memberState;
						Goods goods;
						if ((memberState = screen.getStateData()) == null || (goods = memberState.getEncoding()) == null)
							break;
						TextBox rankText;
						if ((rankText = (TextBox)screen.getElementByKey(8705)) != null)
							rankText.setText(Goods.getSortName(goods.sortType));
						SelectableGrid memberGrid;
						if ((memberGrid = screen.getPanelAt(8707)) == null)
							break;
						Vector members = goods.shopGoods;
						// The loop runs over grid rows, not over data, so rows past the end of the
						// list get null data and blank text. With 6 rows and 4 members, rows 4 and
						// 5 are cleared.
						for (int i = 0; i < memberGrid.getChildCount(); i++) {
							Component row;
							if ((row = (Component)memberGrid.getChild(i)) != null) {
								MapNode member = null;
								if (!Utils.isInvalidIndex(i, members))
									member = (MapNode)members.elementAt(i);
								row.setUserData(member);
								TextBox nameText;
								if ((nameText = (TextBox)row.findChild(8704)) != null)
									nameText.setText(member != null ? member.getName() : "");
								TextBox labelText;
								if ((labelText = (TextBox)row.findChild(8703)) != null)
									labelText.setText(member != null ? member.label : "");
							}
						}
						if (memberGrid.selected == null) memberGrid.selectVisible(0);
						UiRefresher.refreshShortcutButtons(screen);
					} catch (Exception exception) {
						exception.printStackTrace();
					}
					break;
				case 8203:
					try {
						Pager searchState;
						Goods goods;
						if ((searchState = screen.getStateData()) == null || (goods = searchState.getEncoding()) == null)
							break;
						TextBox sortText;
						if ((sortText = (TextBox)screen.getElementByKey(8209)) != null)
							sortText.setText(Goods.getSortName(goods.sortType));
						TextBox searchText;
						if ((searchText = (TextBox)screen.getElementByKey(8207)) != null)
							searchText.setText(Utils.isBlank(goods.searchKey) ? "\u6309\u540d\u5b57\u641c\u7d22" : goods.searchKey);
						TextBox filterText;
						if ((filterText = (TextBox)screen.getElementByKey(8211)) != null)
							filterText.setText(Goods.getLevelName((byte)goods.filterType));
						TextBox levelText;
						if ((levelText = (TextBox)screen.getElementByKey(8213)) != null)
							levelText.setText(GameDescriptions.getRarityName((byte)goods.filterLevel, false));
						Component resultGrid;
						if ((resultGrid = screen.getPanelAt(8215)) == null)
							break;
						Vector results = goods.sellList;
						for (int i = 0; i < resultGrid.getChildCount(); i++) {
							Component row;
							if ((row = (Component)resultGrid.getChild(i)) != null) {
								ShopItem item = null;
								if (!Utils.isInvalidIndex(i, results))
									item = (ShopItem)results.elementAt(i);
								row.setUserData(item);
								ProgressIconItem icon;
								if ((icon = (ProgressIconItem)row.findChild(8217)) != null) {
									icon.setFlag8(item != null);
									icon.setIndex(item != null ? (int)item.quality : -1, item != null ? (int)item.rarity : -1);
									// A count is passed only when it is above 1. A missing item,
									// or a count of 1 or less, passes -1.
									icon.setCount(item != null && item.grade > 1 ? (int)item.grade : -1);
								}
								TextBox nameText;
								if ((nameText = (TextBox)row.findChild(8218)) != null)
									nameText.setText(item != null ? item.itemName : "");
								LayoutNode priceIcon;
								if ((priceIcon = (ProgressIconItem)row.findChild(8219)) != null)
									priceIcon.setFlag8(item != null && item.strengthBonus > 0);
								TextBox priceText;
								if ((priceText = (TextBox)row.findChild(8220)) != null)
									priceText.setText(item != null && item.strengthBonus > 0 ? "" + item.strengthBonus : "");
								LayoutNode secondPriceIcon;
								if ((secondPriceIcon = (ProgressIconItem)row.findChild(8221)) != null)
									secondPriceIcon.setFlag8(item != null && item.intelligenceBonus > 0);
								TextBox secondPriceText;
								if ((secondPriceText = (TextBox)row.findChild(8222)) != null)
									secondPriceText.setText(item != null && item.intelligenceBonus > 0 ? "" + item.intelligenceBonus : "");
							}
						}
						UiRefresher.refreshShortcutButtons(screen);
					} catch (Exception exception) {
					}
					break;
				case 8204:
					fillShopPanel(screen);
					break;
				case 8205:
					fillNpcInfoPanel(screen, refreshed);
					break;
				case 8206:
					fillMallPanel(screen, refreshed);
					break;
				default:
					break;
			}
			screen.centerRoot();
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * Fills tab 8204. It needs state data holding both goods and a unit; otherwise it returns
	 * without touching the screen.
	 */
	private static void fillShopPanel(UiScreen screen) {
		if (screen == null)
			return;
		try {
			Pager scrState = screen.getStateData();
			if (scrState == null)
				return;
			Goods goods = scrState.getEncoding();
			if (goods == null)
				return;
			Unit player = scrState.getResources();
			if (player == null)
				return;

			TextBox titleText = (TextBox)screen.getElementByKey(8304);
			if (titleText != null)
				titleText.setText(goods.pageToken);

			Component slotPanel = screen.getPanelAt(8302);
			if (slotPanel != null) {
				Vector slotItems = goods.consignList;
				for (int i = 0; i < slotPanel.getChildCount(); i++) {
					ProgressIconItem slotNode = (ProgressIconItem)slotPanel.getChild(i);
					// A null slot node returns from the whole method instead of skipping the row,
					// so fillUnitDetail below is not reached either. The other fill loops use
					// continue here.
					if (slotNode == null)
						return;
					ShopItem item = null;
					if (!Utils.isInvalidIndex(i, slotItems))
						item = (ShopItem)slotItems.elementAt(i);
					UiRefresher.fillSlotView(item, slotNode, 0);
				}
			}

			UiRefresher.refreshPanels(screen, player, 1);
		} catch (Exception exception) {
			return;
		}
	}

	private static void fillNpcInfoPanel(UiScreen screen, boolean refreshed) {
		if (screen == null)
			return;
		try {
			Pager scrState = screen.getStateData();
			if (scrState == null)
				return;
			Goods goods = scrState.getEncoding();
			if (goods == null)
				return;

			TextBox nameText = (TextBox)screen.getElementByKey(8403);
			if (nameText != null)
				nameText.setText(Goods.categoryNames[goods.shopId]);

			TextBox sourceText = (TextBox)screen.getElementByKey(8405);
			if (sourceText != null)
				sourceText.setText(goods.currentItem == null ? "\u53ef\u4f9b\u5e94\u5217\u8868" : goods.currentItem.itemName);

			SelectableGrid grid = screen.getPanelAt(8406);
			if (grid == null) return;
			if (grid.selected == null) grid.selectVisible(0);
			Vector supplyList = goods.pendingList;
			for (int row = 0; row < grid.getChildCount(); row++) {
				Component rowNode = (Component)grid.getChild(row);
				if (rowNode == null) continue;
				ShopItem supply = null;
				if (!Utils.isInvalidIndex(row, supplyList))
					supply = (ShopItem)supplyList.elementAt(row);
				rowNode.setUserData(supply);
				ProgressIconItem icon = (ProgressIconItem)rowNode.findChild(8408);
				if (icon != null) {
					icon.setFlag8(supply != null);
					icon.setIndex(supply != null ? (int)supply.quality : -1, supply != null ? (int)supply.rarity : -1);
					icon.setCount(supply != null && supply.grade > 1 ? (int)supply.grade : -1);
				}
				TextBox itemName = (TextBox)rowNode.findChild(8409);
				if (itemName != null)
					itemName.setText(supply != null ? supply.itemName : "");
				LayoutNode priceIcon = (ProgressIconItem)rowNode.findChild(8410);
				if (priceIcon != null)
					priceIcon.setFlag8(supply != null && supply.strengthBonus > 0);
				TextBox priceText = (TextBox)rowNode.findChild(8411);
				if (priceText != null)
					priceText.setText(supply != null && supply.strengthBonus > 0 ? "" + supply.strengthBonus : "");
				LayoutNode secondPriceIcon = (ProgressIconItem)rowNode.findChild(8412);
				if (secondPriceIcon != null)
					secondPriceIcon.setFlag8(supply != null && supply.intelligenceBonus > 0);
				TextBox secondPriceText = (TextBox)rowNode.findChild(8413);
				if (secondPriceText != null)
					secondPriceText.setText(supply != null && supply.intelligenceBonus > 0 ? "" + supply.intelligenceBonus : "");
			}

			UiRefresher.refreshShortcutButtons(screen);
		} catch (Exception exception) {
			return;
		}
	}

	private static void fillMallPanel(UiScreen screen, boolean refreshed) {
		if (screen == null)
			return;
		try {
			Pager scrState = screen.getStateData();
			if (scrState == null)
				return;
			Goods goods = scrState.getEncoding();
			if (goods == null)
				return;

			TextBox titleText = (TextBox)screen.getElementByKey(8503);
			// shopCategory indexes categoryNames without a check. An index outside the array
			// throws, and the grid below is not filled.
			if (titleText != null)
				titleText.setText(Goods.categoryNames[goods.shopType]);

			Component grid = screen.getPanelAt(8505);
			if (grid == null)
				return;
			Vector shopItems = goods.ownedList;
			for (int i = 0; i < grid.getChildCount(); i++) {
				Component rowNode = (Component)grid.getChild(i);
				if (rowNode == null) continue;
				Equipment equip = null;
				if (!Utils.isInvalidIndex(i, shopItems))
					equip = (Equipment)shopItems.elementAt(i);
				rowNode.setUserData(equip);
				ProgressIconItem icon = (ProgressIconItem)rowNode.findChild(8507);
				if (icon != null) {
					icon.setFlag8(equip != null);
					icon.setIndex(equip != null ? (int)equip.quality : -1, equip != null ? (int)equip.rarity : -1);
				}
				TextBox nameText = (TextBox)rowNode.findChild(8508);
				if (nameText != null)
					nameText.setText(equip != null ? equip.itemName : "");
				// The marker is shown whenever the row holds equipment. Equipment rows never show
				// a count.
				LayoutNode marker = (TextBox)rowNode.findChild(25020);
				if (marker != null)
					marker.setFlag8(equip != null);
			}

			UiRefresher.refreshShortcutButtons(screen);
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * Opens the detail screen from template 88 for the given goods and pushes it.
	 */
	public static void createDetail(Goods mallItem, int skillType, int slot) {
		if (mallItem == null)
			return;
		UiScreen screen = createPanel(88);
		Pager scrState = Pager.create(screen);
		scrState.mode = skillType;
		scrState.type = slot;
		scrState.setEncoding(mallItem);
		scrState.setFlag(true, 2);
		Component grid = (SelectableGrid)screen.getElementByKey(8803);
		// Without grid 8803 the method returns before pushPanel, so the screen is built but never
		// shown.
		if (grid == null)
			return;
		// Page size and history are set before rebuild, which comes last among the state calls.
		scrState.setPageSize(grid.getChildCount());
		scrState.setItems(mallItem.history);
		scrState.updatePage();

		screen.layout.addTooltip(new Tooltip(
				MainCanvas.screenWidth / 3 << 1, 2, true));

		screen.background = Action.getInstance();
		screen.centerRoot();
		pushPanel(screen);
	}

	public static void refreshDetail(UiScreen screen) {
		if (screen == null)
			return;
		try {
			Pager scrState = screen.getStateData();
			if (scrState == null)
				return;
			Goods goods = scrState.getEncoding();
			if (goods == null)
				return;

			TextBox titleText = (TextBox)screen.getElementByKey(8801);
			if (titleText != null)
				titleText.setText(goods.pageToken);

			// Shown only when the detail belongs to someone other than the player
			LayoutNode ownerTag = (TextBox)screen.getElementByKey(8802);
			if (ownerTag != null)
				ownerTag.setFlag8(scrState.mode != GameController.player.getId());

			SelectableGrid grid = screen.getPanelAt(8803);
			if (grid == null)
				return;
			// Making a selection here ensures grid.selected exists when the preview below reads
			// it.
			if (grid.selected == null) grid.selectVisible(0);
			// Rows come from the state's current page, not from the goods lists.
			Vector data = scrState.getPageItems();
			int size = grid.getChildCount();
			for (int i = 0; i < size; i++) {
				Component rowNode = (Component)grid.getChild(i);
				if (rowNode == null) continue;
				ShopItem item = null;
				if (!Utils.isInvalidIndex(i, data))
					item = (ShopItem)data.elementAt(i);
				rowNode.setUserData(item);
				ProgressIconItem icon = (ProgressIconItem)rowNode.findChild(8805);
				if (icon != null) {
					icon.setFlag8(item != null);
					icon.setIndex(item != null ? (int)item.quality : -1, item != null ? (int)item.rarity : -1);
					icon.setCount(item != null && item.grade > 1 ? (int)item.grade : -1);
				}
				TextBox nameText = (TextBox)rowNode.findChild(8806);
				if (nameText != null)
					nameText.setText(item != null ? item.itemName : "");
				LayoutNode priceIcon = (ProgressIconItem)rowNode.findChild(8807);
				if (priceIcon != null)
					priceIcon.setFlag8(item != null && item.strengthBonus > 0);
				TextBox priceText = (TextBox)rowNode.findChild(8808);
				if (priceText != null)
					priceText.setText(item != null && item.strengthBonus > 0 ? "" + item.strengthBonus : "");
				LayoutNode secondPriceIcon = (ProgressIconItem)rowNode.findChild(8809);
				if (secondPriceIcon != null)
					secondPriceIcon.setFlag8(item != null && item.intelligenceBonus > 0);
				TextBox secondPriceText = (TextBox)rowNode.findChild(8810);
				if (secondPriceText != null)
					secondPriceText.setText(item != null && item.intelligenceBonus > 0 ? "" + item.intelligenceBonus : "");
			}

			// Preview of the selected entry
			updateRowWidgets(screen, "", (Equipment)grid.selected.getUserData());

			UiRefresher.refreshShortcutButtons(screen);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Builds two sample characters with random professions on teams 0 and 1, then shows them for
	 * choosing.
	 */
	public static void showCharacterChoice() {
		byte firstProfession = (byte)Utils.randomRange(1, 3);
		byte secondProfession = (byte)Utils.randomRange(1, 3);
		FriendInfo first = new FriendInfo();
		first.setTargetId((byte)0);
		first.setCode(firstProfession);
		first.hasPackedStats();
		first.setName("\u65e0\u540d" + GameDescriptions.getJobName(first.getCode()));
		// Each inventory is created with its owner and then assigned back to that owner.
		Inventory firstInventory = new Inventory(first);
		first.skills = firstInventory;
		FriendInfo second = new FriendInfo();
		second.setTargetId((byte)1);
		second.setCode(secondProfession);
		second.hasPackedStats();
		second.setName("\u65e0\u540d" + GameDescriptions.getJobName(second.getCode()));
		Inventory secondInventory = new Inventory(second);
		second.skills = secondInventory;

		Vector choices = new Vector();
		choices.addElement(first);
		choices.addElement(second);

		UiScreen panel = createPanel(59);
		Pager scrState = Pager.create(panel);
		scrState.target = choices;

		// The rows are filled before the panel is centered and pushed.
		fillCharacterChoice(panel);

		panel.background = Action.getInstance();
		panel.centerRoot();
		pushPanel(panel);
	}

	private static void fillCharacterChoice(UiScreen screen) {
		if (screen == null)
			return;
		try {
			Pager scrState = screen.getStateData();
			if (scrState == null)
				return;
			Vector choices = (Vector)scrState.target;
			if (choices == null)
				return;

			SelectableGrid grid = screen.getPanelAt(5901);
			if (grid == null)
				return;
			if (grid.selected == null) grid.selectVisible(0);
			for (int i = 0; i < grid.getChildCount(); i++) {
				Component rowNode;
				FriendInfo character;
				// Rows are matched to choices by index with no range check, so the grid must not
				// have more rows than there are choices. The first extra row throws, and the catch
				// ends the fill there.
				if ((rowNode = (Component)grid.getChild(i)) != null
						&& (character = (FriendInfo)choices.elementAt(i)) != null) {
					rowNode.setUserData(character);
					character.refresh();
					character.applyLayer();
					FigureIcon figure = (FigureIcon)rowNode.findChild(5903);
					if (figure != null)
						figure.setFigure(GameSprite.cloneSprite(character.getLayer(), true));
					TextBox nameText = (TextBox)rowNode.findChild(5904);
					if (nameText != null)
						nameText.setText(character.getName());
				}
			}
		} catch (Exception exception) {
			return;
		}
	}

	public static void showPurchaseMenu() {
		// Nothing is shown when promptRegister returns true. A missing provider shows a message
		// dialog instead of the menu.
		if (GameController.promptRegister())
			return;
		SdkManager provider;
		if ((provider = SdkManager.getInstance()) == null) {
			showMessageDialog("\u6e29\u99a8\u63d0\u793a", "\u5145\u503c\u529f\u80fd\u51fa\u9519!", true);
			return;
		}
		if (provider != null) {
			Vector options = new Vector();
			Vector values = new Vector();
			// Option labels and values are paired by index, and the second option carries -1.
			Utils.addOption(options, "\u5145\u503c", values, 21043);
			Utils.addOption(options, Constants.getText(4), values, -1);
			createListDialog(provider.getTitle(), Utils.toStringArray(options), values, Action.getInstance(), (byte) 61, null);
		}
	}

	/**
	 * Returns null when there is no player, so callers must check the result.
	 */
	public static UiScreen newChild(byte screenType, UiScreen parent, Object data) {
		Unit player = GameController.player;
		if (player == null) return null;
		UiScreen window = createPanel(48);
		window.kind   = screenType;
		window.parent = parent;
		Pager scrState = Pager.create(window);
		scrState.setResources(player);
		if (screenType == 1) {
			// Runs before the skills named by each item's bindType are marked selected.
			Inventory.applyToAll(player, 1);
			if (data != null) {
				// For screenType 1, data must be an Equipment array or null. Null entries in the
				// array are skipped.
				Equipment[] items = (Equipment[])data;
				for (int i = 0; items != null && i < items.length; i++) {
					Equipment item;
					if ((item = items[i]) != null)
						player.skills.get((int)item.bindType).setFlag2048(true);
				}
			}
		}
		window.background = Action.getInstance();
		window.centerRoot();
		// The info text is set up before the window is pushed.
		showInfoText(window, true);
		pushPanel(window);
		return window;
	}

    /**
     * Refreshes the info button for the selected grid entry. Any exception is swallowed, so a
     * failure leaves the button text as it was.
     */
    public static void showInfoText(UiScreen screen, boolean force) {
        if (screen == null) {
            return;
        }
        try {
            Pager data = screen.getStateData();
            if (data == null) {
                return;
            }
            Unit account = data.getResources();
            if (account == null) {
                return;
            }
            SelectableGrid grid = screen.getPanelAt(2643);
            if (grid == null) {
                return;
            }
            // Something must be selected before grid.selected is read below, so the first visible
            // entry is picked.
            if (grid.selected == null) {
                grid.selectVisible(0);
            }
            // Kind 1 screens refresh their panels with mode 2; every other kind uses mode 0.
            if (force) {
                if (screen.kind == 1) {
                    UiRefresher.refreshPanels(screen, account, 2);
                } else {
                    UiRefresher.refreshPanels(screen, account, 0);
                }
            }
            Equipment selected = (Equipment)grid.selected.getUserData();
            Button button = (Button)screen.getElementByKey(4802);
            if (button == null) {
                return;
            }
            // The width passed is 14 less than the button width. An entry without equipment clears
            // the text.
            button.setText(selected != null ? selected.getInfoFull(account, button.getPosX() - 14, true) : "");
        } catch (Exception ex) {
        }
    }

    /**
     * Type 0 is personal storage, 1 loads store slots with false, and 2 loads them with true. Any
     * other type keeps the default title and skips loading.
     */
    public static void openWarehouse(byte type, Unit account) {
        if (account == null || account.skills == null) {
            return;
        }
        // Every early return below happens before pushPanel, so a failed open never shows the
        // screen.
        UiScreen screen = createPanel(69);
        screen.kind = type;
        Pager data = Pager.create(screen);
        data.setResources(account);
        Country store = new Country(GameController.player.getTargetId());
        data.setReader(store);
        TextBox title = (TextBox)screen.getElementByKey(6903);
        if (title == null) {
            showMessageDialog("温馨提示", "仓库标题不存在!", true);
            return;
        }
        if (type == 0) {
            // The bag is sorted before storage opens, and a failed sort aborts the open.
            if (!GameController.sortBag(account)) {
                showMessageDialog("温馨提示", "打开仓库失败!", true);
                return;
            }
            title.setText("个人仓库");
        } else if (type == 1) {
            if (!store.loadSlots(false)) {
                return;
            }
            title.setText("国家仓库");
        } else if (type == 2) {
            if (!store.loadSlots(true)) {
                return;
            }
            title.setText("国家福利");
        }
        screen.background = Action.createDefault();
        screen.centerRoot();
        // Needed items are cached before the slots are filled so the first refresh can use them.
        GameController.cacheNeedItems(account.getLevelItems());
        refreshItemSlots(screen, true);
        pushPanel(screen);
    }

    /**
     * Refills every slot icon from the bag or the store, depending on the screen kind. Exceptions
     * are swallowed.
     */
    public static void refreshItemSlots(UiScreen screen, boolean selectAll) {
        if (screen == null) {
            return;
        }
        try {
            byte kind = screen.kind;
            Pager data = (Pager)screen.userData;
            if (data == null) {
                return;
            }
            Unit account = data.getResources();
            if (account == null) {
                return;
            }
            Country store = data.getReader();
            if (store == null) {
                return;
            }
            SelectableGrid grid = (SelectableGrid)screen.getElementByKey(6901);
            if (grid == null) {
                return;
            }
            ProgressIconItem first = null;
            Equipment firstItem = null;
            int count = 0;
            for (int i = 0; i < grid.getChildCount(); i++) {
                ProgressIconItem icon = (ProgressIconItem)grid.getChild(i);
                boolean valid = false;
                Equipment item = null;

                // A kind other than 0, 1 or 2 leaves item null and valid false, so every slot
                // shows empty and locked.
                if (kind == 0) {
                    // personal storage slots follow the bag slots, starting at index 102
                    int idx = i + 102;
                    valid = account.skills.isValidIndex(idx);
                    item = account.skills.get(idx);
                } else if (kind == 1 || kind == 2) {
                    valid = store.hasSlot(i);
                    item = store.getSlot(i);
                }

                UiRefresher.fillSlotView(item, icon, 0);
                // The lock is only ever set here, never cleared; valid slots keep whatever lock
                // state the icon already had.
                if (!valid) {
                    icon.setLocked(true);
                }
            }

            if (selectAll) {
                grid.selectVisible(0);
            }

            UiRefresher.refreshPanels(screen, data.getResources(), 0);
        } catch (Exception ex) {
        }
    }

    public static void openServerList() {
        // With no servers there is nothing to select, so a kind 5 message is shown and no screen
        // opens.
        if (ServerZone.all == null || ServerZone.all.size() <= 0) {
            showMessageWithKind(
                "\u6e29\u99a8\u63d0\u793a",
                "\u6ca1\u6709\u670d\u52a1\u5668\u5217\u8868\u53ef\u4ee5\u8fdb\u5165!",
                (byte)5,
                true
            );
            return;
        } else {
            UiScreen screen = createPanel(12);
            screen.background = Action.createDefault();
            screen.centerRoot();
            TextBox title = (TextBox)screen.getElementByKey(1201);
            if (title != null) {
                title.setText(ServerZone.getSelectedLabel());
            }

            // The screen is pushed only if the list filled completely.
            if (!fillServerList(screen, true)) {
                return;
            }

            pushPanel(screen);
            return;
        }
    }

    /**
     * Rebuilds the server list. The grid's user data holds the chosen server, and only that
     * server's children are expanded, right after its row. Returns false if any element is missing
     * or anything throws.
     */
    public static boolean fillServerList(UiScreen screen, boolean resetScroll) {
        if (screen == null) {
            return false;
        } else {
            try {
                Vector servers = ServerZone.all;
                SelectableGrid grid = screen.getPanelAt(1202);
                if (grid == null) {
                    return false;
                } else {
                    // On a fresh open with nothing chosen, the first server becomes the choice. An
                    // empty list throws here and returns false.
                    if (resetScroll && grid.getUserData() == null) {
                        grid.setUserData(servers.elementAt(0));
                    }

                    Component panel1 = (Component)screen.getElementByKey(1203);
                    if (panel1 == null) {
                        return false;
                    } else {
                        Component panel2 = (Component)screen.getElementByKey(1207);
                        if (panel2 == null) {
                            return false;
                        } else {
                            // The scroll offset is read before resetItems so it can be restored
                            // after the rebuild.
                            int oldScroll = 0;
                            if (grid.getScroller() != null) {
                                oldScroll = grid.getScroller().getCounter();
                            }

                            grid.removeAllChildren();
                            int i = 0;

                            while (i < servers.size()) {
                                ServerZone zone = (ServerZone)servers.elementAt(i);
                                // Null entries are skipped and get no row.
                                if (zone == null) {
                                    i++;
                                    continue;
                                }

                                Component panel = (Component)panel1.copy();
                                panel.setUserData(zone);
                                TextBox title = (TextBox)panel.findChild(1204);
                                if (title != null) {
                                    title.setText(zone.name + zone.getSubtitleLabel());
                                }

                                TextBox tip = (TextBox)panel.findChild(1205);
                                if (tip != null) {
                                    tip.setText(zone.flag + "");
                                }

                                TextBox status = (TextBox)panel.findChild(1206);
                                if (status != null) {
                                    status.setText(zone.getTip());
                                }

                                grid.addChild(panel);
                                // sameServer matches against the stored choice, which is a
                                // ServerZone, so the matching row becomes the selection.
                                if (zone.sameServer(grid.getUserData())) {
                                    grid.setSelected(panel);
                                    Vector children;
                                    // A leaf zone, or one with no children, adds no sub-rows.
                                    if (!zone.isLeaf() && (children = zone.getChildren()) != null && children.size() > 0) {
                                        for (int j = 0; j < children.size(); j++) {
                                            ServerZone child = (ServerZone)children.elementAt(j);
                                            if (child == null) {
                                                continue;
                                            }

                                            Component childPanel = (Component)panel2.copy();
                                            childPanel.setUserData(child);
                                            TextBox childName = (TextBox)childPanel.findChild(1208);
                                            if (childName != null) {
                                                childName.setText(child.name);
                                            }

                                            TextBox childTip = (TextBox)childPanel.findChild(1209);
                                            if (childTip != null) {
                                                childTip.setText(child.getTip());
                                            }

                                            grid.addChild(childPanel);
                                        }
                                    }
                                }

                                i++;
                            }

                            // If no zone matched the stored choice, the grid falls back to its
                            // current selectedIndex.
                            if (grid.selected == null) {
                                grid.selectVisible(grid.selectedIndex);
                            }

                            screen.centerRoot();
                            // Centering runs first. Only a refresh (resetScroll false) goes back
                            // to the old offset, passed negated, e.g. offset 40 scrolls to (0,
                            // -40).
                            if (!resetScroll) {
                                grid.scrollBy(0, -oldScroll);
                            }

                            return true;
                        }
                    }
                }
            } catch (Exception ex) {
                return false;
            }
        }
    }

    public static void openTitlePage() {
        TitleData data = TitleData.loadCurrent();
        // Without title data the page is not created; a message is shown instead.
        if (data == null) {
            showMessageDialog("温馨提示", "无法获取称号管理数据!", true);
            return;
        }
        UiScreen screen = createPanel(57);
        Pager.create(screen).setTracker(data);
        screen.background = Action.createDefault();
        screen.centerRoot();
        updateTitleInfo(screen);
        pushPanel(screen);
    }

    /**
     * Writes the title summary and one row per category. Exceptions are swallowed.
     */
    public static void updateTitleInfo(UiScreen screen) {
        if (screen == null) {
            return;
        }
        try {
            Pager data = screen.getStateData();
            if (data == null) {
                return;
            }
            TitleData state = data.getTracker();
            if (state == null) {
                return;
            }
            TextBox rank = (TextBox)screen.getElementByKey(5701);
            if (rank != null) {
                rank.setText(state.getRank() + "");
            }
            TextBox exp = (TextBox)screen.getElementByKey(5702);
            if (exp != null) {
                exp.setText(state.getExpLabel());
            }
            TextBox status = (TextBox)screen.getElementByKey(5703);
            if (status != null) {
                status.setText(state.getStatus() + "");
            }
            TextBox current = (TextBox)screen.getElementByKey(5704);
            if (current != null) {
                current.setText(state.getSelectedTitle());
            }
            Button summary = (Button)screen.getElementByKey(5705);
            if (summary != null) {
                String text = state.getSummary();
                // An empty summary shows the no-title text. Otherwise the summary sits between a
                // heading line and a closing sentence.
                summary.setText(
                    Utils.isBlank(text)
                        ? "\u5f53\u524d\u6ca1\u6709\u4f7f\u7528\u79f0\u53f7"
                        : "\u79f0\u53f7\u52a0\u6210\uff1a\n" + text + "\u4f60\u53ef\u4ee5\u6362\u4e00\u4e2a\u79f0\u53f7\u8bd5\u8bd5\u3002"
                );
            }

            SelectableGrid grid = screen.getPanelAt(5706);
            if (grid == null) {
                return;
            }
            if (grid.selected == null) {
                grid.selectVisible(0);
            }

            for (int i = 0; i < grid.getChildCount(); i++) {
                Component panel = (Component)grid.getChild(i);
                // Each row carries its category id as an Integer for later lookups.
                panel.setUserData(new Integer(TitleData.categoryIdAt(i)));
                TextBox name = (TextBox)panel.findChild(5709);
                if (name != null) {
                    name.setText(TitleData.categoryNameAt(i));
                }

                TextBox progress = (TextBox)panel.findChild(5710);
                if (progress != null) {
                    progress.setText(state.describeProgress(i));
                }

                // An icon id of 0 means there is nothing to show. The first icon is then hidden
                // and the second shown, so exactly one of them is ever visible.
                int iconId = state.getFirstValue(i);
                ProgressIconItem first = (ProgressIconItem)panel.findChild(5712);
                if (first != null) {
                    if (iconId == 0) {
                        first.setFlag8(false);
                    } else {
                        first.setFlag8(true);
                        first.setIconIndex(iconId);
                    }
                }

                ProgressIconItem second = (ProgressIconItem)panel.findChild(5711);
                if (second != null) {
                    second.setFlag8(iconId == 0);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The parent is kept on the new screen. The editor starts in mode 1, type 0.
     */
    public static void openTitleEditor(TitleData source, UiScreen parent) {
        if (source == null) {
            return;
        }
        UiScreen screen = createPanel(58);
        screen.parent = parent;
        Pager data = Pager.create(screen).setTracker(source);
        data.mode = 1;
        data.type = 0;
        screen.background = Action.createDefault();
        screen.centerRoot();
        SelectableGrid categoryGrid = screen.getPanelAt(5801);
        if (categoryGrid == null) {
            return;
        }
        // The category matching the source's level is selected first.
        categoryGrid.selectVisible(source.getLevel());
        Component columnGrid = screen.getPanelAt(5806);
        if (columnGrid == null) {
            return;
        }
        // Each category asks for one page of entries sized to the column count, starting at 0,
        // with no callback.
        int count = columnGrid.getChildCount();
        for (int i = 0; i < categoryGrid.getChildCount(); i++) {
            data.addEntry(
                TitleData.toCategoryIndex(categoryGrid.getChild(i).getPriority()),
                count,
                0,
                null
            );
        }
        fillTitleSlots(screen, null, true);
        pushPanel(screen);
    }

    /**
     * With category true, only the mode and the shown entry change, and the rows are left alone.
     * Otherwise each row is filled from titles.
     */
    public static void fillTitleSlots(UiScreen current, Vector titles, boolean category) {
        if (current == null) {
            return;
        }
        try {
            Pager data = current.getStateData();
            if (data == null) {
                return;
            }
            SelectableGrid categoryGrid = current.getPanelAt(5801);
            if (categoryGrid == null) {
                return;
            }
            if (categoryGrid.selected == null) {
                categoryGrid.selectVisible(0);
            }
            // The category index comes from the selected item's priority, which is why a selection
            // is forced just above.
            int index = TitleData.toCategoryIndex(categoryGrid.selected.getPriority());
            SelectableGrid columnGrid = current.getPanelAt(5806);
            if (columnGrid == null) {
                return;
            }
            if (columnGrid.selected == null) {
                columnGrid.selectVisible(0);
            }

            if (category) {
                data.mode = index;
                data.showEntry(index, false);
                return;
            }

            for (int i = 0; i < columnGrid.getChildCount(); i++) {
                TitleData item = null;
                // Rows past the end of titles, or all rows when titles is null, are cleared to
                // empty text and hidden markers.
                if (!Utils.isInvalidIndex(i, titles)) {
                    item = (TitleData)titles.elementAt(i);
                }

                Component panel = (Component)columnGrid.getChild(i);
                panel.setUserData(item);
                TextBox text = (TextBox)panel.findChild(5808);
                if (text != null) {
                    text.setText(item != null ? item.getName() : "");
                }

                TextBox tip = (TextBox)panel.findChild(5809);
                if (tip != null) {
                    tip.setText(item != null ? item.getTooltip() : "");
                }

                TextBox tag = (TextBox)panel.findChild(5810);
                if (tag != null) {
                    tag.setFlag8(item != null && item.isTier3());
                }

                ProgressIconItem progress = (ProgressIconItem)panel.findChild(5811);
                if (progress != null) {
                    progress.setFlag8(item != null && item.isTier1());
                    // The count is set only for a real item. Cleared rows keep their old value but
                    // are hidden.
                    if (item != null) {
                        progress.setIconIndex(item.getCount());
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The screen is always pushed, even when source is null or empty. In that case the list is
     * just left as it was built.
     */
    public static void openItemList(Vector source) {
        UiScreen screen = createPanel(39);
        Pager.create(screen).target = source;
        screen.background = Action.createDefault();
        if (screen != null) {
            try {
                Pager data;
                Vector entries;
                Component list;
                if ((data = screen.getStateData()) != null
                        && ((entries = (Vector)data.target) != null && entries.size() > 0)
                        && (list = screen.getPanelAt(3901)) != null) {
                    // Old rows are removed first so reopening never duplicates entries.
                    list.removeAllChildren();
                    // each row is a copy of the template element
                    Component template = (Component)screen.getElementByKey(3902);
                    if (template != null) {
                        for (int i = 0; i < entries.size(); i++) {
                            MapNode entry = null;
                            if (!Utils.isInvalidIndex(i, entries)) {
                                entry = (MapNode)entries.elementAt(i);
                            }
                            Component row = (Component)template.copy();
                            row.setUserData(entry);
                            // Rows are bound with mode 3; a null entry is still bound and added.
                            fillMemberPanel(row, entry, 3);
                            list.addChild(row);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        screen.centerRoot();
        pushPanel(screen);
    }

    private static void fillMemberPanel(Component panel, MapNode member, int mode) {
        if (panel == null) {
            return;
        }
        MapNode player = GameController.player;
        FriendInfo friendMember = null;
        if (member instanceof FriendInfo) {
            friendMember = (FriendInfo) member;
        }
        Decor decorRef = null;
        if (member instanceof Decor || member instanceof Recruit) {
            decorRef = (Decor) member;
        }
        Pet petRef = null;
        if (member instanceof Pet) {
            petRef = (Pet) member;
        }
        FigureIcon figureIcon;
        // Every widget is looked up by id and skipped when absent, so the same routine serves
        // panels that carry only some of these fields.
        if ((figureIcon = (FigureIcon) panel.findChild(20100)) != null) {
            if (member != null) {
                figureIcon.setFigure(GameSprite.cloneSprite(member.getLayer(), true));
            }
            figureIcon.setFlag8(member != null);
        }
        TextBox labelBox;
        if ((labelBox = (TextBox) panel.findChild(20125)) != null) {
            labelBox.setText(member != null ? member.getLabel() : "");
        }
        TextBox nameBox;
        if ((nameBox = (TextBox) panel.findChild(20101)) != null) {
            nameBox.setText(member != null ? member.getName() : "");
        }
        String levelText = "";
        String typeText = "";
        if (member != null) {
            // Level text is weight plus a suffix, e.g. weight 30 gives "30级", and it is reused in
            // the combined box 20104.
            levelText = new StringBuffer().append(member.getWeight()).append("级").toString();
            typeText = GameDescriptions.getJobName(member.getGrade());
        }
        TextBox levelBox;
        if ((levelBox = (TextBox) panel.findChild(20102)) != null) {
            levelBox.setText(levelText);
        }
        TextBox typeBox;
        if ((typeBox = (TextBox) panel.findChild(20103)) != null) {
            typeBox.setText(typeText);
        }
        TextBox levelTypeBox;
        if ((levelTypeBox = (TextBox) panel.findChild(20104)) != null) {
            levelTypeBox.setText(new StringBuffer().append(levelText).append(typeText).toString());
        }
        GaugeBar gauge;
        if ((gauge = (GaugeBar) panel.findChild(20113)) != null) {
            if (member != null) {
                // Attribute 18 acts as the maximum and attribute 2 as the current value, matching
                // the "current/max" text below.
                gauge.setRange(member.getAttribute(18), member.getAttribute(2));
            }
            gauge.setFlag8(member != null);
        }
        TextBox hpBox;
        if ((hpBox = (TextBox) panel.findChild(20112)) != null) {
            if (member != null) {
                hpBox.setText(new StringBuffer().append(member.getAttribute(2)).append("/").append(member.getAttribute(18)).toString());
            }
            hpBox.setFlag8(member != null);
        }
        LayoutNode statusBox;
        // Button 25105 is toggled here only in modes 0 and 1. Other modes leave its visibility as
        // it was.
        if ((mode == 0 || mode == 1) && (statusBox = (TextBox) panel.findChild(25105)) != null) {
            statusBox.setFlag8(member != null);
        }
        TextBox statusLabel;
        if ((statusLabel = (TextBox) panel.findChild(20105)) != null) {
            String status = "";
            if (member != null) {
                // Modes 1, 2 and 3 only label kind 5 and kind 3 members. Other kinds get an empty
                // status.
                if (mode == 2 || mode == 1 || mode == 3) {
                    if (member.getKind() == 5) {
                        status = "侍卫";
                    } else if (member.getKind() == 3) {
                        if (member.isAtTurn()) {
                            status = "队长";
                        } else if (member.isQueued()) {
                            status = "队员";
                        }
                    }
                } else if (mode == 0) {
                    // Role prefix and activity are combined. Activities are checked in a fixed
                    // order, so busy wins over any flag, and an empty result falls back to the
                    // idle text.
                    StringBuffer buffer = new StringBuffer();
                    if (member.isAtTurn()) {
                        buffer.append("(队长)");
                    } else if (member.isQueued()) {
                        buffer.append("(队员)");
                    }
                    if (member.isBusy()) {
                        buffer.append("战斗");
                    } else if (member.hasFlag(4)) {
                        buffer.append("观战");
                    } else if (member.hasFlag(2)) {
                        buffer.append("摆摊");
                    } else if (member.hasFlag(16)) {
                        buffer.append("被PK");
                    } else if (member.hasFlag(134217728)) {
                        buffer.append("等待");
                    }
                    if (Utils.isBlank(buffer.toString())) {
                        buffer.append("空闲");
                    }
                    status = buffer.toString();
                }
            }
            statusLabel.setText(status);
        }
        SelectableGrid statusGrid;
        if ((statusGrid = (SelectableGrid) panel.findChild(20106)) != null) {
            if (mode == 1) {
                for (int i = 0; i < statusGrid.getChildCount(); i++) {
                    ProgressIconItem icon;
                    if ((icon = (ProgressIconItem) statusGrid.getChild(i)) == null) continue;
                    // Slots below tier2 get icon 0 and the rest icon 1. For example, tier2 = 3 on
                    // five slots gives 0,0,0,1,1.
                    if (friendMember != null && i < friendMember.tier2) {
                        icon.setIconIndex(0);
                        continue;
                    }
                    icon.setIconIndex(1);
                }
            }
            statusGrid.setFlag8(member != null && mode == 1);
        }
        // hasDecor picks between the rest and deploy actions in modes 4, 5 and 8, and chooses
        // which id pair is set.
        boolean hasDecor = false;
        if (member instanceof Decor) {
            hasDecor = ((Decor) member).isActive();
        } else if (member instanceof Pet) {
            hasDecor = ((Pet) member).isMainPet();
        }
        LayoutNode compareBox;
        if ((compareBox = (TextBox) panel.findChild(25201)) != null) {
            compareBox.setFlag8(petRef != null);
        }
        LayoutNode magicBox;
        if ((magicBox = (TextBox) panel.findChild(25210)) != null) {
            magicBox.setFlag8(petRef != null);
        }
        LayoutNode compareItem;
        if ((compareItem = (ProgressIconItem) panel.findChild(20114)) != null) {
            compareItem.setFlag8(hasDecor);
        }
        // Camp, action text, progress and level labels are filled only in modes 4, 6, 7 and 8.
        if (mode == 4 || mode == 6 || mode == 8 || mode == 7) {
            TextBox campText;
            if ((campText = (TextBox) panel.findChild(20115)) != null) {
                campText.setText(decorRef != null ? GameDescriptions.getMercenaryFightName(decorRef.fightType) : "");
            }
            TextBox actionText;
            if ((actionText = (TextBox) panel.findChild(20116)) != null) {
                switch (mode) {
                    case 4: {
                        actionText.setText(decorRef != null ? decorRef.getStatusText(false) : "");
                        break;
                    }
                    case 6: {
                        actionText.setText(decorRef != null ? decorRef.getStatusText(true) : "");
                        break;
                    }
                    case 7: 
                    case 8: {
                        actionText.setText(decorRef != null ? ((Recruit) decorRef).getStatusText() : "");
                        break;
                    }
                    default:
                        break;
                }
            }
            GaugeBar progressBar;
            if ((progressBar = (GaugeBar) panel.findChild(20117)) != null) {
                // The bar is shown first and hidden again when there is no Decor, so its
                // visibility always tracks decorRef.
                progressBar.setFlag8(true);
                if (decorRef != null) {
                    progressBar.setRange(100, decorRef.condition);
                } else {
                    progressBar.setFlag8(false);
                }
            }
            Component statusAttrs;
            if ((statusAttrs = (Component) panel.findChild(20118)) != null) {
                statusAttrs.setFlag8(true);
                // Mode 8 never shows the three level values, even with a member.
                if (decorRef != null && mode != 8) {
                    fillRangeLabels(new int[]{decorRef.levelA, decorRef.levelB, decorRef.levelC}, statusAttrs, false);
                } else {
                    statusAttrs.setFlag8(false);
                }
            }
            if (mode == 4) {
                statusAttrs.setFlag8(false);
            }
        }
        Component actionPanel;
        // Without an action panel nothing more is done. With a null member the panel is hidden and
        // the buttons are left untouched.
        if ((actionPanel = (Component) panel.findChild(20108)) == null) {
            return;
        }
        actionPanel.setFlag8(member != null);
        if (member == null) {
            return;
        }
        // The three action buttons are addressed by child position, not id, because their ids are
        // rewritten below for each mode.
        TextBox actionA = (TextBox) actionPanel.getChild(0);
        TextBox actionB = (TextBox) actionPanel.getChild(1);
        TextBox actionC = (TextBox) actionPanel.getChild(2);
        // All three are made visible again before the switch, because some modes hide a button and
        // the panel is reused across refreshes.
        if (actionA != null) {
            actionA.setFlag8(true);
        }
        if (actionB != null) {
            actionB.setFlag8(true);
        }
        if (actionC != null) {
            actionC.setFlag8(true);
        }
        // Each mode puts its own captions and ids on the same three slots, so the id a button
        // carries decides what it does.
        switch (mode) {
            case 0: {
                if (actionA != null) {
                    if (member.hasSlot()) {
                        actionA.setText("申请入队");
                        actionA.setId(25102);
                    } else {
                        actionA.setText("邀请组队");
                        actionA.setId(25101);
                    }
                }
                if (actionB != null) {
                    if (member.isBusy()) {
                        actionB.setText("观战");
                        actionB.setId(25104);
                    } else {
                        actionB.setText("决斗");
                        actionB.setId(25103);
                    }
                }
                if (actionC == null) break;
                actionC.setText("详细");
                actionC.setId(25105);
                break;
            }
            case 1: {
                if (actionA != null) {
                    actionA.setText("申请入队");
                    actionA.setId(25102);
                }
                if (actionB != null) {
                    if (member.isBusy()) {
                        actionB.setText("观战");
                        actionB.setId(25104);
                    } else {
                        actionB.setText("决斗");
                        actionB.setId(25103);
                    }
                }
                if (actionC == null) break;
                actionC.setText("详细");
                actionC.setId(25106);
                break;
            }
            case 2: {
                // Promote and kick stay visible only while the local player isAtTurn. The details
                // button is always shown.
                boolean canTurn = player.isAtTurn();
                if (actionA != null) {
                    actionA.setFlag8(canTurn);
                    actionA.setText("提升队长");
                    actionA.setId(25107);
                }
                if (actionB != null) {
                    actionB.setFlag8(canTurn);
                    actionB.setText("踢出队伍");
                    actionB.setId(25108);
                }
                if (actionC == null) break;
                actionC.setText("详细");
                actionC.setId(25105);
                break;
            }
            case 3: {
                if (actionA == null) break;
                actionA.setText("详细");
                actionA.setId(25105);
                break;
            }
            case 4: {
                if (actionA != null) {
                    actionA.setText(hasDecor ? "休息" : "出战");
                    actionA.setId(hasDecor ? 25203 : 25202);
                }
                if (actionB != null) {
                    actionB.setText("详细");
                    actionB.setId(25204);
                }
                if (actionC == null) break;
                actionC.setText("解雇");
                actionC.setId(25205);
                break;
            }
            case 5: {
                if (actionA != null) {
                    actionA.setText(hasDecor ? "休息" : "出战");
                    actionA.setId(hasDecor ? 25203 : 25202);
                }
                if (actionB != null) {
                    actionB.setText("详细");
                    actionB.setId(25204);
                }
                if (actionC == null) break;
                actionC.setText("逐出师门");
                actionC.setId(25209);
                break;
            }
            case 6: {
                if (actionA != null) {
                    actionA.setFlag8(false);
                }
                if (actionB != null) {
                    actionB.setText("详细");
                    actionB.setId(25204);
                }
                if (actionC == null) break;
                actionC.setText("雇佣");
                actionC.setId(25207);
                break;
            }
            case 7: {
                if (actionA != null) {
                    actionA.setFlag8(false);
                }
                if (actionB != null) {
                    actionB.setText("详细");
                    actionB.setId(25211);
                }
                if (actionC == null) break;
                actionC.setText("招募");
                actionC.setId(25212);
                break;
            }
            case 8: {
                if (actionA != null) {
                    actionA.setText(hasDecor ? "休息" : "出战");
                    actionA.setId(hasDecor ? 25215 : 25214);
                }
                if (actionB != null) {
                    actionB.setText("详细");
                    actionB.setId(25211);
                }
                if (actionC == null) break;
                actionC.setText("解雇");
                actionC.setId(25213);
                break;
            }
            default:
                break;
        }
    }

    // Shows the first and the next positive value with their level icons.
    private static void fillRangeLabels(int[] decorValues, Component accessoryContainer, boolean showAll) {
        if (accessoryContainer == null) {
            return;
        }
        int smallIdx = 0;
        int bigIdx = decorValues.length - 1;
        // If no value is positive, smallIdx stays 0 and bigIdx stays last, so both slots get
        // non-positive values and are hidden unless showAll.
        for (int i = 0; i < decorValues.length; ++i) {
            if (decorValues[i] <= 0) continue;
            smallIdx = i;
            break;
        }
        // When the only positive value is the last one, smallIdx is reset to 0, so the first slot
        // shows a non-positive value and stays hidden unless showAll. For example, {0,0,4} shows
        // only 4 with icon 2, {0,5,7} shows 5 with icon 1 and 7 with icon 2, and {3,0,0} shows 3
        // and leaves the second slot on index 2 with 0.
        if (smallIdx != bigIdx) {
            for (int i = smallIdx + 1; i < decorValues.length; ++i) {
                if (decorValues[i] <= 0) continue;
                bigIdx = i;
                break;
            }
        } else {
            smallIdx = 0;
        }
        int num0 = decorValues[smallIdx];
        int smallLvl = smallIdx;
        int num1 = decorValues[bigIdx];
        int bigLvl = bigIdx;
        TextBox firstText = (TextBox) accessoryContainer.findChild(20119);
        ProgressIconItem firstLevel = (ProgressIconItem) accessoryContainer.findChild(20122);
        if (firstText != null || firstLevel != null) {
            boolean canSet = num0 > 0 || showAll;
            firstText.setFlag8(canSet);
            firstLevel.setFlag8(canSet);
            if (canSet) {
                firstText.setText(new StringBuffer().append(num0).append("").toString());
                firstLevel.setIconIndex(smallLvl);
            }
        }
        TextBox secondText = (TextBox) accessoryContainer.findChild(20120);
        ProgressIconItem secondLevel = (ProgressIconItem) accessoryContainer.findChild(20123);
        if (secondText != null || secondLevel != null) {
            boolean canSet = num1 > 0 || showAll;
            secondText.setFlag8(canSet);
            secondLevel.setFlag8(canSet);
            if (canSet) {
                secondText.setText(new StringBuffer().append(num1).append("").toString());
                secondLevel.setIconIndex(bigLvl);
            }
        }
    }

    public static void recordTracePositions(UiScreen screen, boolean flag) {
        if (screen == null) {
            return;
        }
        // Any exception is swallowed, and an early return can leave row 0 updated while rows 1 and
        // 2 keep older values.
        try {
            Pager state;
            if ((state = screen.getStateData()) == null) {
                return;
            }
            TaskBoard trace;
            if ((trace = state.getTrace()) == null) {
                return;
            }
            LayoutNode title;
            if ((title = (TextBox) screen.getElementByKey(5502)) != null) {
                // Row 0 stores the title's total (absolute) coordinates, row 1 the icon's size and
                // row 2 the root layout's position.
                trace.positions[0][0] = title.getTotalX();
                trace.positions[0][1] = title.getTotalY();
            }
            Component panel;
            if ((panel = (Component) screen.getElementByKey(5504)) == null) {
                return;
            }
            LayoutNode icon;
            if ((icon = (ProgressIconItem) panel.findChild(5505)) == null) {
                return;
            }
            trace.positions[1][0] = icon.getPosX();
            trace.positions[1][1] = icon.getPosY();
            trace.positions[2][0] = screen.layout.getTotalX();
            trace.positions[2][1] = screen.layout.getTotalY();
            return;
        }
        catch (Exception ex) {
            return;
        }
    }

    public static void createSquad(byte assetType, UiScreen parentRef) {
        UiScreen bg = createPanel(74);
        // The Pager is built on the screen before the fields are set. It is read back through
        // userData in updateMemberList.
        Pager state = new Pager(bg);
        bg.background = Action.createListener();
        bg.kind = assetType;
        bg.parent = parentRef;
        bg.centerRoot();
        SelectableGrid testGrid;
        // If either grid is missing the screen is never pushed.
        if ((testGrid = bg.getPanelAt(7406)) == null) {
            return;
        }
        Component uiGrid;
        if ((uiGrid = bg.getPanelAt(7401)) == null) {
            return;
        }
        // Page size equals the number of entry slots in grid 7401, so one page fills the visible
        // list exactly.
        state.setPageSize(uiGrid.getChildCount());
        // The first pass only sets up tabs and paging. Entries are filled when refreshMembers
        // supplies a member list.
        updateMemberList(bg, (Vector) null, true);
        pushPanel(bg);
    }

    public static void refreshMembers(UiScreen screen, Vector members) {
        updateMemberList(screen, members, false);
    }

    public static void refreshSelf(UiScreen screen) {
        updateMemberList(screen, (Vector) null, true);
    }

    private static void updateMemberList(UiScreen bg, Vector members, boolean tabsOnly) {
        if (bg == null) {
            return;
        }
        try {
            Pager q;
            if ((q = (Pager) bg.userData) == null) {
                return;
            }
            SelectableGrid tabs;
            if ((tabs = bg.getPanelAt(7406)) == null) {
                return;
            }
            // A tab is selected before labels are set, so the label check below has a selection to
            // read.
            if (tabs.selected == null) {
                tabs.selectVisible(0);
            }
            tabs.setLabels(Constants.first, null, -1, 274);
            tabs.updateNav(bg);
            LayoutNode selectedLabel;
            if ((selectedLabel = tabs.selected) == null || !(selectedLabel instanceof TextBox)) {
                return;
            }
            String activeLabel;
            if (Utils.isBlank(activeLabel = ((TextBox) selectedLabel).getText())) {
                return;
            }
            // tabsOnly switches paging mode by tab. Tab 145 loads recent items with flag 2, and
            // other tabs clear flags 2 and 4. Toggle 7405 is shown only on tab 126.
            if (tabsOnly) {
                LayoutNode toggle;
                if ((toggle = bg.getElementByKey(7405)) != null) {
                    toggle.setFlag8(activeLabel.equals(Constants.getText(126)));
                }
                if (activeLabel.equals(Constants.getText(145))) {
                    q.setFlag(true, 2);
                    q.setItems(ChatMessage.recentItems);
                } else {
                    q.setFlag(false, 2);
                    q.setFlag(false, 4);
                }
                q.updatePage();
                return;
            }
            SelectableGrid entries;
            if ((entries = bg.getPanelAt(7401)) == null) {
                return;
            }
            if (entries.selected == null) {
                entries.selectVisible(0);
            }
            boolean showPartyOnly = activeLabel.equals(Constants.getText(145));
            int entryCount = entries.getChildCount();
            for (int i = 0; i < entryCount; ++i) {
                MapNode bind = null;
                // An entry is left empty when its member has flag bit 64, unless the active tab is
                // the one labelled by text 145. That tab shows such members by plain name only.
                if (!Utils.isInvalidIndex(i, members) && (bind = (MapNode) members.elementAt(i)) != null && bind.hasFlagBit(64) && !showPartyOnly) {
                    bind = null;
                }
                Entry entry;
                if ((entry = (Entry) entries.getChild(i)) == null) continue;
                entry.setUserData(bind);
                TextBox nameBox;
                if ((nameBox = (TextBox) entry.findChild(7402)) != null) {
                    String name = "";
                    if (!showPartyOnly || bind == null) {
                        if (bind != null) {
                            name = bind instanceof FriendInfo ? ((FriendInfo) bind).describe() : bind.getName();
                        }
                    } else {
                        name = bind.getName();
                    }
                    nameBox.setText(name);
                }
                LayoutNode controlBtn;
                if ((controlBtn = (TextBox) entry.findChild(7403)) != null) {
                    controlBtn.setFlag8(bind != null);
                }
                LayoutNode infoBtn;
                if ((infoBtn = (TextBox) entry.findChild(7404)) != null) {
                    infoBtn.setFlag8(bind != null);
                }
                LayoutNode kickBtn;
                if ((kickBtn = (TextBox) entry.findChild(7409)) == null) continue;
                // Kick is offered only to members with buff 1, and never on screens created with
                // kind 2.
                boolean canKick = bind != null && bind.hasBuff(1) && bg.kind != 2;
                kickBtn.setFlag8(canKick);
            }
            return;
        }
        catch (Exception ex) {
            return;
        }
    }

    public static void createSquadFromData(Unit unit, int mode) {
        if (unit == null) {
            return;
        }
        UiScreen bg = createPanel(40);
        Pager state = Pager.create(bg);
        state.setResources(unit);
        bg.background = Action.createListener();
        bg.centerRoot();
        // Tooltip width is two thirds of the screen: / binds before <<, so width 240 gives 80 << 1
        // = 160.
        bg.layout.addTooltip(new Tooltip(MainCanvas.screenWidth / 3 << 1, 2, true));
        populatePlayerInfo(bg, true, mode);
        pushPanel(bg);
    }

    public static void refreshPanel(UiScreen screen) {
        populatePlayerInfo(screen, false, -1);
    }

    private static void populatePlayerInfo(UiScreen bg, boolean full, int mode) {
        if (bg == null) {
            return;
        }
        try {
            Pager state;
            if ((state = bg.getStateData()) == null) {
                return;
            }
            FriendInfo mines;
            if ((mines = (FriendInfo) state.getResources()) == null) {
                return;
            }
            SelectableGrid selectGrid;
            if ((selectGrid = bg.getPanelAt(2641)) == null) {
                return;
            }
            if (full) {
                TextBox t;
                if ((t = (TextBox) bg.getElementByKey(4001)) != null) {
                    t.setText(new StringBuffer().append(mines.getName()).append(mines.describe(true)).toString());
                }
                if ((t = (TextBox) bg.getElementByKey(4002)) != null) {
                    t.setText(new StringBuffer().append(mines.getWeight()).append("").toString());
                }
                if ((t = (TextBox) bg.getElementByKey(4003)) != null) {
                    t.setText(GameDescriptions.getJobName(mines.getGrade()));
                }
                if ((t = (TextBox) bg.getElementByKey(4006)) != null) {
                    String text = mines.label2;
                    // An empty alias or buffer name shows a placeholder instead of a blank.
                    if (Utils.isBlank(text)) {
                        text = "无";
                    }
                    t.setText(text);
                }
                if ((t = (TextBox) bg.getElementByKey(4007)) != null) {
                    t.setText(mines.getDisplayName());
                }
                if ((t = (TextBox) bg.getElementByKey(4008)) != null) {
                    t.setText(new StringBuffer().append(mines.power).append("").toString());
                }
                if ((t = (TextBox) bg.getElementByKey(4009)) != null) {
                    String text = GameDescriptions.getBufferName(mines.extraFlagsByte);
                    if (Utils.isBlank(text)) {
                        text = "无";
                    }
                    t.setText(text);
                }
                UiRefresher.refreshSlots(bg, mines);
                if (selectGrid.selected == null) {
                    selectGrid.selectVisible(0);
                }
                Component panel;
                if ((panel = bg.getPanelAt(4010)) != null) {
                    LayoutNode btn = null;
                    // Every menu button is hidden first, so only ids returned by buildMenu for
                    // this member and mode end up visible.
                    for (int i = 0; i < panel.getChildCount(); ++i) {
                        btn = (TextBox) panel.getChild(i);
                        btn.setFlag8(false);
                    }
                    Vector menu = FriendInfo.buildMenu(mines, mode);
                    for (int i = 0; i < menu.size(); ++i) {
                        int id = ((Integer) menu.elementAt(i)).intValue();
                        // Id 25121 has no button of its own. It reuses button 25112 in mode 2 or
                        // 25113 in mode 3 with a mode-specific caption, then takes id 25121.
                        if (id == 25121) {
                            String text = null;
                            if (mode == 2) {
                                btn = panel.findChild(25112);
                                text = "删除好友";
                            } else if (mode == 3) {
                                btn = panel.findChild(25113);
                                text = "取消屏蔽";
                            }
                            if (btn != null) {
                                btn.setFlag8(true);
                                ((TextBox) btn).setText(text);
                                btn.setId(id);
                            }
                        } else if ((btn = panel.findChild(id)) != null) {
                            btn.setFlag8(true);
                            btn.setId(id);
                        }
                    }
                }
            }
            // The full pass fills the static fields and menu and then stops. Only the refresh pass
            // (full false) updates the equipment tooltip.
            if (full) {
                return;
            }
            Object pe;
            // Relies on the Tooltip added in createSquadFromData being element 0 of the layout. If
            // it is not, the refresh does nothing.
            if (!((pe = bg.layout.findChild(0)) instanceof Tooltip)) {
                return;
            }
            Tooltip tip = (Tooltip) pe;
            LayoutNode selected;
            if ((selected = selectGrid.selected) != null) {
                Equipment equip = (Equipment) selected.getUserData();
                int sel = selectGrid.selectedIndex;
                // Grid slots 4, 8, 9, 11 and 15 get their tooltip attached but not shown.
                boolean show = sel != 4 && sel != 8 && sel != 9 && sel != 11 && sel != 15;
                String text = equip == null ? null : equip.getInfoFull(mines, tip.getWidth(8), true);
                tip.attachTo(text, selected, show, 2);
                tip.setTimer(Tooltip.estimateHeight(text));
                return;
            }
            return;
        }
        catch (Exception ex) {
            return;
        }
    }

    public static void openSquadPanel(int mode) {
        UiScreen bg = createPanel(37);
        // Children of panel 38 are merged into panel 37 so both layouts live on one screen.
        bg.copyChildrenFrom(createPanel(38));
        bg.background = Action.createListener();
        bg.centerRoot();
        UiRefresher.refreshSlotItem(bg, 3701, 3702);
        Pager state = Pager.create(bg);
        // Mode 0 makes findSlotForUnit return list 3706, whose size sets the page size.
        state.mode = 0;
        Component uiGrid;
        if ((uiGrid = findSlotForUnit(bg)) == null) {
            return;
        }
        state.setPageSize(uiGrid.getChildCount());
        // The initial 3702 action is dispatched before the screen is pushed, so it opens already
        // filled.
        Action.dispatch(bg, 3702);
        pushPanel(bg);
    }

    /**
     * Return slot/list UI for unit selection.
     */
    public static SelectableGrid findSlotForUnit(UiScreen screen) {
        // A null screen or a screen without state data yields null.
        if (screen != null && screen.getStateData() != null) {
            int selectedId = -1;
            SelectableGrid collection;
            if ((collection = screen.getPanelAt(3701)) != null && collection.selected != null) {
                selectedId = collection.selected.getPriority();
            }
            int mode;
            // Mode 0, or tab 3704 being selected, uses list 3706. Mode 1 uses 3801, and any other
            // mode yields null.
            if ((mode = screen.getStateData().mode) != 0 && selectedId != 3704) {
                if (mode == 1) {
                    return screen.getPanelAt(3801);
                }
                return null;
            }
            return screen.getPanelAt(3706);
        }
        return null;
    }

    /**
     * Static builders for numbered layout panels. Most screens keep a Pager as their state data, and
     * most updaters return early when an element id is absent from the layout.
     */

	public static void refreshRankTabs(UiScreen panel, boolean rebuild) {
		if (panel == null) return;
		Pager pager = panel.getStateData();
		if (pager == null) return;
		SelectableGrid grid = findSlotForUnit(panel);
		if (grid == null) return;
		pager.setPageSize(grid.getChildCount());
		if (grid.selected == null) {
			grid.selectVisible(0);
		}
		// Without a tab panel the first tab, 3702, is assumed.
		int tabId = 3702;
		SelectableGrid tabs = panel.getPanelAt(3701);
		if (tabs != null) {
			if (tabs.selected == null) {
				tabs.selectVisible(0);
			}
			tabId = tabs.selected.getPriority();
		}
		// A rebuild only updates the title, the two option buttons and the layout bindings, and
		// then returns; rows are filled by a later call that passes no rebuild.
		if (rebuild) {
			// The title is hidden on the last tab, and the two option buttons are shown only
			// there, and only while the player has that option open.
			boolean lastTab = tabId == 3704;
			TextBox title = (TextBox) panel.getElementByKey(3705);
			if (title != null) {
				title.setTextWithFont(Constants.getText(pager.mode == 0 ? 167 : 168), 237);
				title.setFlag8(!lastTab);
			}
			LayoutNode firstAction = (TextBox) panel.getElementByKey(25110);
			if (firstAction != null) {
				firstAction.setFlag8(lastTab && GameController.player.isAtTurn());
			}
			LayoutNode secondAction = (TextBox) panel.getElementByKey(25109);
			if (secondAction != null) {
				secondAction.setFlag8(lastTab && GameController.player.hasSlot());
			}
			Component layout = panel.layout;
			if (layout != null) {
				layout.attachChild(panel.getPanelAt(3706), false);
				layout.attachChild(panel.getPanelAt(3801), false);
				layout.addChild(grid);
			}
			panel.centerRoot();
			return;
		}
		Vector items = pager.getPageItems();
		for (int i = 0; i < grid.getChildCount(); i++) {
			MapNode node = null;
			if (!Utils.isInvalidIndex(i, items)) {
				node = (MapNode) items.elementAt(i);
			}
			Component row = (Component) grid.getChild(i);
			row.setUserData(node);
			row.setFlag8(node != null);
			int tabIndex = 0;
			// Tab ids 3702, 3703 and 3704 map to row styles 0, 1 and 2; any other id falls back to
			// 0.
			if (tabId == 3702) {
				tabIndex = 0;
			} else if (tabId == 3703) {
				tabIndex = 1;
			} else if (tabId == 3704) {
				tabIndex = 2;
			}
			fillMemberPanel(row, node, tabIndex);
		}
	}

	public static void buildMainScreen(Unit player) {
		int windowMode;
		if (player != null) {
			windowMode = player.getStatus();
		} else {
			windowMode = PersistentState.getTurnCount();
		}

		UiScreen panel = createPanel(71);
		Pager pager = Pager.create(panel);
		pager.setResources(player);
		// applyFlagBits reads this mode as a bit set, one bit per element id from 22021 up.
		pager.mode = windowMode;

		if (!applyFlagBits(panel, true)) {
			showMessageDialog("温馨提示", "创建游戏设定UI失败!", true);
			return;
		}
		panel.background = Action.newListener();
		panel.centerRoot();
		pushPanel(panel);
	}

	public static boolean applyFlagBits(UiScreen panel, boolean enableScroll) {
		if (panel == null) return false;
		try {
			Pager pager = panel.getStateData();
			if (pager == null) return false;

			SelectableGrid rootPanel = panel.getPanelAt(7110);
			if (rootPanel == null) return false;
			rootPanel.selectVisible(rootPanel.selectedIndex);
			int uiPositionId = rootPanel.selected.getPriority();

			if (enableScroll) {
				// With scrolling on, the table is reset, and it is filled again only when position
				// 7106 is selected. With scrolling off, whatever table an earlier call left is
				// reused; if there is none, the loop throws and the catch returns false.
				bonusTable = null;
				if (uiPositionId != 7106) {
					return false;
				}

				bonusTable = layoutTable;

				Component layout;
				if ((layout = panel.layout) == null) {
					return false;
				}
				Component currentPart = (Component) panel.getElementByKey(7108);
				if (currentPart == null) {
					return false;
				}
				layout.attachChild(currentPart, false);
				Component active = null;
				if (uiPositionId == 7106) {
					active = currentPart;
				}
				if (active == null) {
					return false;
				}
				layout.addChild(active);
				layout.doLayout();
			}

			int dataMode = pager.mode;
			// ids from 22021 up stand for bits of the pager mode
			LayoutNode item;
			for (int r = 0; r < bonusTable.length; r++) {
				for (int c = 0; c < bonusTable[r].length; c++) {
					if ((item = panel.getElementByKey(bonusTable[r][c])) != null) {
						int current = bonusTable[r][c];
						int groupIdx = findGroup(current);
						boolean visible;
						int j;
						if (groupIdx < 0) {
							visible = false;
						} else if (isPairGroup(groupIdx)) {
							// Shift binds looser than subtraction, so this is 1 << (current -
							// 22021): id 22023 tests mask 4. Java keeps only the low five bits of
							// an int shift distance, so ids from 22053 up wrap onto the same bits
							// as 22021 and up.
							int testVal = 1 << current - 22021;
							visible = Utils.hasBits(testVal, dataMode);
							//取反
							if (bonusTable[groupIdx][1] == 0) visible = !visible;
						} else if (current < 22021) {
							visible = true;
							for (j = 0; j < bonusTable[groupIdx].length; j++) {
								if (bonusTable[groupIdx][j] < 22021) continue;
								int pairVal = 1 << bonusTable[groupIdx][j] - 22021;
								if (!Utils.hasBits(pairVal, dataMode)) continue;
								visible = false;
								break;
							}
						} else {
							int testVal = 1 << current - 22021;
							visible = Utils.hasBits(testVal, dataMode);
						}
						item.setVisibleFlag(visible);
					}

					// Only the first entry of a pair-group row is looked at; the rest of that row
					// is skipped.
					if (isPairGroup(r)) {
						break;
					}
				}
			}

			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public static void openMainMenu() {
		UiScreen panel = createPanel(70);
		panel.background = Action.newListener();
		panel.centerRoot();
		if (!buildMenuItems(panel, true, true)) return;
		pushPanel(panel);
	}

	public static boolean buildMenuItems(UiScreen panel, boolean isPlayer, boolean populate) {
		if (panel == null) return false;
		try {
			// If isPlayer is false, nothing is built and the call still reports success.
			if (!isPlayer) return true;

			// Labels and action ids are kept in parallel vectors, so row i runs action i. Add or
			// remove both together.
			Vector labels = new Vector();//中文标签
			Vector values = new Vector();
			Unit player = GameController.player;
			labels.addElement("充值");
			values.addElement(new Integer(21043));
			labels.addElement("平台中心");
			values.addElement(new Integer(21061));
			labels.addElement("游戏设置");
			values.addElement(new Integer(21044));

			if (player != null) {
				if (player.getAttribute(106) >= 10) {
					labels.addElement("游戏公告");
					values.addElement(new Integer(21045));
				}
				if (GameController.showAccountMenu(false, false)) {
					labels.addElement("修改游客");
					values.addElement(new Integer(21042));
				} else {
					labels.addElement("更改密码");
					values.addElement(new Integer(21041));
				}
				labels.addElement("修改角色");
				values.addElement(new Integer(21040));
			}

			labels.addElement("刷新");
			values.addElement(new Integer(21046));
			labels.addElement("登陆奖励");
			values.addElement(new Integer(21035));
			// The panels of the map that no other key opens (Action.onHudBar).
			labels.addElement("国家");
			values.addElement(new Integer(1512));
			labels.addElement("称号");
			values.addElement(new Integer(1513));
			labels.addElement("祈福");
			values.addElement(new Integer(1514));
			labels.addElement("排行");
			values.addElement(new Integer(1515));
			labels.addElement("地图");
			values.addElement(new Integer(1516));
			labels.addElement("活动");
			values.addElement(new Integer(1517));
			labels.addElement("守卫");
			values.addElement(new Integer(1518));
			labels.addElement("角色列表");
			values.addElement(new Integer(21047));
			labels.addElement("离开游戏");
			values.addElement(new Integer(21048));

			String[] localies = Utils.toStringArray(labels);
			int[] actions = Utils.toIntArray(values);

			if (localies == null || localies.length <= 0) return false;
			LayoutNode container = panel.getElementByKey(7003);
			if (container == null) return false;
			FigureIcon img0 = (FigureIcon) panel.getElementByKey(7001);
			if (img0 == null) return false;

			// If populate is false, only the lookups are checked and no rows are added.
			if (!populate) return true;

			SelectableGrid list = panel.getPanelAt(7002);
			if (list != null) {
				for (int i = 0; i < localies.length; i++) {
					TextBox txtBox = (TextBox) container.copy();
					LayoutNode menuItem = txtBox;
					txtBox.setText(localies[i]);
					menuItem.setUserData(localies[i]);
					list.addChild(menuItem);
				}
				// The action ids are attached after the rows are added, matched by index.
				list.setUserData(actions);
				list.doLayout();
				list.selectVisible(0);
			} else {
				return false;
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public static void openRankScreen() {
		UiScreen panel;
		Pager pager;
		panel = createPanel(67);
		pager = Pager.create(panel);
		panel.background = Action.newListener();
		//居中
		panel.centerRoot();
		SelectableGrid rankBase = panel.getPanelAt(6706);
		if (rankBase == null) return;
		pager.setPageSize(rankBase.getChildCount());
		pager.mode = 0;
		pager.target = "";

		updateItemList(panel, null, true);
		pushPanel(panel);
	}

	public static void refreshItemList(UiScreen panel, Vector items) {
		updateItemList(panel, items, false);
	}

	/**
	 * 刷新界面
	 *
	 * @param panel
	 * @param items
	 * @param refreshMode
	 */
	private static void updateItemList(UiScreen panel, Vector items, boolean refreshMode) {
		if (panel == null) return;
		try {
			Pager pager = (Pager) panel.userData;
			if (pager == null) return;

			// refreshMode only asks the pager for a page and returns; the rows are filled when the
			// items arrive through refreshItemList.
			if (refreshMode) {
				pager.updatePage();
				return;
			}
			SelectableGrid fillin = panel.getPanelAt(6701);
			if (fillin != null && fillin.selected == null) {
				fillin.selectVisible(0);
			}

			SelectableGrid grid = panel.getPanelAt(6706);
			if (grid == null) return;
			if (grid.selected == null) {
				grid.selectVisible(0);
			}

			TextBox name = null;
			TextBox text = null;
			MapNode cpn = null;
			Component row = null;
			for (int i = 0; i < grid.getChildCount(); i++) {
				cpn = null;
				// Rows past the end of the items get a null node and empty text, so they are
				// cleared.
				if (!Utils.isInvalidIndex(i, items)) {
					cpn = (MapNode) items.elementAt(i);
				}
				row = (Component) grid.getChild(i);
				row.setUserData(cpn);
				name = (TextBox) row.findChild(6707);
				if (name != null) {
					String nick = cpn != null ? (pager.itemIndex(i) + "、" + cpn.getName()) : "";
					name.setText(nick);
				}
				text = (TextBox) row.findChild(6708);
				if (text != null) {
					text.setFlag8(cpn != null);
				}
			}
		} catch (Exception e) {
		}
	}

	public static void openCommentScreen(MapNode loader, UiScreen source) {
		UiScreen panel = null;
		Pager pager = null;
		TextBox title = null;
		if (loader == null || source == null) return;
		panel = createPanel(68);
		pager = Pager.create(panel);

		panel.parent = source;
		panel.background = Action.newListener();
		panel.centerRoot();

		title = (TextBox) panel.getElementByKey(6801);
		if (title != null) {
			String text = "";
			if (loader.getId() == GameController.getPlayerId()) {
				text = "我的评论";
			} else {
				text = loader.getName() + "的评论";
			}
			title.setText(text);
		}

		SelectableGrid grid = panel.getPanelAt(6804);
		if (grid == null) return;
		pager.setPageSize(grid.getChildCount());
		pager.setFlag(true, 4);
		pager.setLoader(loader);
		// The source panel must hold a Pager with a photo, because that photo is what the comments
		// belong to.
		pager.setPhoto(source.getStateData().getPhoto());
		// If no page can be requested, the panel is not pushed and a notice is shown instead.
		if (!refreshCommentItems(panel, null, true)) {
			showMessageDialog("温馨提示", "暂时还没有该玩家相册的评论！", true);
			return;
		}

		pushPanel(panel);
	}

	public static boolean refreshCommentItems(UiScreen panel, Vector items, boolean refreshMode) {
		if (panel == null) return false;
		try {
			Pager pager = panel.getStateData();
			if (pager == null) return false;

			if (refreshMode) {
				return pager.updatePage();
			}

			SelectableGrid grid = panel.getPanelAt(6804);
			if (grid == null) return false;
			if (grid.selected == null) {
				grid.selectVisible(0);
			}

			for (int i = 0; i < grid.getChildCount(); i++) {
				MapNode comment = null;
				if (!Utils.isInvalidIndex(i, items)) {
					comment = (MapNode) items.elementAt(i);
				}
				Component row = (Component) grid.getChild(i);
				row.setUserData(comment);
				TextBox text = (TextBox) row.findChild(6803);
				text.setText(comment != null
						? pager.itemIndex(i) + "楼、" + comment.getName() + ":" + comment.getDescription()
						: "");
			}
			updateStatLabels(panel);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 游戏相册
	 */
	public static void openAlbum(MapNode loader) {
		openAlbumForPlayer(loader, null);
	}

	/**
	 * 玩家相册
	 */
	public static void openAlbumForPlayer(MapNode loader, PhotoRecord record) {
		if (loader == null) return;
		Pager pager = PhotoRecord.fetchDetail(loader);
		if (pager == null) {
			return;
		}
		UiScreen panel = createPanel(66);
		panel.userData = pager;

		panel.background = Action.newListener();
		panel.centerRoot();

		refreshAlbumItems(panel, record, true);
		pushPanel(panel);
	}

	/**
	 * 刷新相册
	 */
	public static void refreshAlbum(UiScreen panel, boolean refreshMode) {
		refreshAlbumItems(panel, null, refreshMode);

	}

	/**
	 * @param panel
	 * @param targetPhoto
	 * @param refreshMode
	 */
	private static void refreshAlbumItems(UiScreen panel, PhotoRecord targetPhoto, boolean refreshMode) {
		if (panel == null) return;
		try {
			Pager pager = panel.getStateData();
			if (pager == null) return;

			// For an album, pager.target holds the photo list.
			Vector photos = (Vector) pager.target;
			MapNode loader = null;

			SelectableGrid grid = panel.getPanelAt(6609);
			if (grid == null) return;

			if (refreshMode) {
				loader = pager.getLoader();
				TextBox title = (TextBox) panel.getElementByKey(6603);
				if (title != null) {
					String text = loader.getName() + "的相册";
					if (loader.getId() == GameController.getPlayerId()) {
						text = "我的相册";
					}
					title.setText(text);
				}

				for (int i = 0; i < grid.getChildCount(); i++) {
					PhotoRecord photo = null;
					LayoutNode item = (LayoutNode) grid.getChild(i);
					if (Utils.isInvalidIndex(i, photos)) {
						item.setFlag8(false);
					} else {
						photo = (PhotoRecord) photos.elementAt(i);
						item.setUserData(photo);
						// Photos are matched by id. If the target photo is still pending, its own
						// record replaces the listed one on the row.
						if (targetPhoto != null && photo.id == targetPhoto.id) {
							item.setVisibleFlag(true);
							if (targetPhoto.isPending()) {
								item.setUserData(targetPhoto);
							}
							grid.selected = item;
							grid.selectedIndex = i;
						}
					}
				}
				// drop the items that could not be selected
				for (int i = grid.getChildCount() - 1; i >= 0; i = (i - 1)) {
					LayoutNode item = (LayoutNode) grid.getChild(i);
					if (!item.isSelectable()) {
						grid.removeChild(item, false);
					}
				}
			}

			if (grid.selected == null) {
				grid.selectVisible(0);
			}
			Image sel = null;
			// The preview uses the selected row's thumbnail; with no selection a null image is
			// passed to the scaler.
			if (grid.selected != null) {
				PhotoRecord photo = (PhotoRecord) grid.selected.getUserData();
				sel = photo.thumbnail;
			}
			FigureIcon img = (FigureIcon) panel.getElementByKey(6601);
			if (img != null) {
				Image img2 = Formatter.scaleImage(sel, img.getPosX(), img.getPosY(), true);
				img.setImage(img2);
			}

			updateStatLabels(panel);
		} catch (Exception e) {
		}
	}

	/**
	 * @param panel
	 */
	private static void updateStatLabels(UiScreen panel) {
		if (panel == null) return;
		Pager pager = panel.getStateData();
		if (pager == null) return;

		PhotoRecord photo = pager.getPhoto();
		if (photo == null) return;

		int starNum = photo.getLikeCount();
		int popNum = photo.getReplyCount();
		int friendNum = photo.getViewCount();
		int allNum = photo.getCommentCount();

		ProgressIconItem star = (ProgressIconItem) panel.getElementByKey(6604);
		if (star != null) {
			star.setCount(starNum);
		}
		ProgressIconItem pop = (ProgressIconItem) panel.getElementByKey(6605);
		if (pop != null) {
			pop.setCount(popNum);
		}
		ProgressIconItem friend = (ProgressIconItem) panel.getElementByKey(6606);
		if (friend != null) {
			friend.setCount(friendNum);
		}
		ProgressIconItem all = (ProgressIconItem) panel.getElementByKey(6608);
		if (all != null) {
			all.setCount(allNum);
		}
	}

	public static void openRoleScreen() {
		UiScreen panel = createPanel(73);
		panel.background = Action.newListener();
		panel.centerRoot();
		pushPanel(panel);
		updateSlotNames(panel, GameController.player);
	}

	public static void updateSlotNames(UiScreen panel, Unit player) {
		if (panel == null || player == null) return;
		try {
			Component partContainer = panel.getPanelAt(7301);
			if (partContainer == null) return;
			int count = partContainer.getChildCount();
			for (int i = 0; i < count; ++i) {
				SelectableGrid currentPart = (SelectableGrid) partContainer.getChild(i);
				if (currentPart == null || currentPart.getPriority() != 7302) {
					continue;
				}
				TextBox name = (TextBox) currentPart.findChild(7303);
				if (name != null) {
					// Index i counts every child, including skipped ones, so levels and thresholds
					// must be at least as long as the container's child count.
					name.setText(Constants.levels[i]);
				}
				TextBox flag = (TextBox) currentPart.findChild(7304);
				if (flag != null) {
					// The marker is shown only while the player lacks the value for this slot.
					if (player.hasFlag(Constants.thresholds[i])) {
						flag.setVisibleFlag(false);
					} else {
						flag.setVisibleFlag(true);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public static void openInventory(int startIndex) {
		// Player flag 32768 is cleared each time this screen opens.
		GameController.setPlayerFlag(GameController.player, 32768, false);
		UiScreen panel = createPanel(72);
		Pager pager = Pager.create(panel);
		pager.mode = 0;
		panel.background = Action.newListener();
		panel.centerRoot();
		SelectableGrid inventory = panel.getPanelAt(LINK_INVENTORY_ITEM_TAB);
		if (inventory == null) {
			return;
		}
		// The tab grid is reset before filling, so startIndex alone picks the opening tab.
		inventory.reset();
		refreshInventoryGrid(panel, null, startIndex);
		pushPanel(panel);
	}

	public static void refreshInventory(UiScreen panel, int defaultMode) {
		refreshInventoryGrid(panel, null, defaultMode);
	}

	/**
	 * Rebuilds the message list, or puts one new message on top of it when inject is given.
	 */
	public static void refreshInventoryGrid(UiScreen panel, ChatMessage inject, int defaultMode) {
		if (panel == null) return;
		try {
			Pager pager = panel.getStateData();
			if (pager == null) return;

			Vector typeLabels = new Vector();
			Vector typeValues = new Vector();
			ChatMessage.addChannelTabs(typeLabels, typeValues);

			// Labels and values are matched by position, so lists that are empty or of unequal
			// length are rejected.
			if (typeLabels.size() <= 0 || typeValues.size() <= 0 ||
					typeLabels.size() != typeValues.size()) return;

			SelectableGrid typeRow = panel.getPanelAt(LINK_INVENTORY_ITEM_TAB);
			if (typeRow == null) return;
			// defaultMode picks the tab that starts selected.
			typeRow.setLabels(Utils.toStringArray(typeLabels), typeValues, defaultMode, LINK_INVENTORY_TAB_AUTO);
			typeRow.updateNav(panel);
			if (typeRow.selected == null) {
				typeRow.selectVisible(0);
			}
			// -1 means the selected tab carries no Integer type, and then nothing is built.
			int effectiveType = -1;
			Object userData = typeRow.selected.getUserData();
			if (userData != null && userData instanceof Integer) {
				effectiveType = ((Integer) userData).intValue();
			}
			if (effectiveType == -1) return;
			typeRow.setUserData(new Integer(effectiveType));

			SelectableGrid chatLog = panel.getPanelAt(LINK_INVENTORY_BAR);
			if (chatLog == null) return;

			LayoutNode leftCpy = panel.getElementByKey(LINK_INVENTORY_TEXT_TEMPLATE_CONTROL);
			if (leftCpy == null) return;
			LayoutNode rightCopy = panel.getElementByKey(LINK_INVENTORY_TEXT_TEMPLATE_CONTROL_HIGHLIGHT);
			if (rightCopy == null) return;
			Component row;
			Button subject;
			FigureIcon image;
			LayoutNode tagSelectable;
			LayoutNode tagUnselectable;
			int maxLen = 0;

			if (inject == null) {
				chatLog.removeAllChildren();
				Vector messages = ChatMessage.listForType(effectiveType);
				for (int i = 0; i < messages.size(); i++) {
					ChatMessage chatItem = (ChatMessage) messages.elementAt(i);
					if (chatItem == null) continue;
					// Type 10 lists messages of every type; any other type shows only its own
					// messages.
					if (effectiveType != 10 && chatItem.type != effectiveType) continue;
					// pager.mode is used as a running row counter. Its parity chooses the left or
					// the highlighted template, so rows alternate; every added row bumps it once.
					if (pager.mode % 2 == 0) {
						//左
						row = (Component) leftCpy.copy();
					} else {
						//右向
						row = (Component) rightCopy.copy();
					}
					row.setUserData(chatItem);
					maxLen = 0;
					subject = (Button) row.findChild(LINK_INVENTORY_TYPE_NAME);
					if (subject != null) {
						subject.setText(chatItem.getColoredText());
						maxLen = subject.measureText(0);
					}
					image = (FigureIcon) row.findChild(LINK_INVENTORY_SINGLE_IMAGE);
					if (image != null) {
						image.setFigure(chatItem.getRichText());
						image.setHighlighted(pager.mode % 2 != 0);
					}
					tagSelectable = (ProgressIconItem) row.findChild(LINK_INVENTORY_SYSTEM_MESSAGE);
					if (tagSelectable != null) {
						tagSelectable.setFlag8(chatItem.isRecalled() && !chatItem.isHighlighted());
					}
					tagUnselectable = (ProgressIconItem) row.findChild(LINK_INVENTORY_ROOM_MESSAGE);
					if (tagUnselectable != null) {
						tagUnselectable.setFlag8(chatItem.isHighlighted());
					}

					// The row is at least 30 wide. A label that measures 12 still gets 30, and one
					// that measures 48 gets 48.
					row.setAnchorX(maxLen < 30 ? 30 : maxLen);
					chatLog.addChild(row);
					pager.mode += 1;
				}
				chatLog.doLayout();
				chatLog.selectVisible(0);
				return;
			}

			// A new message of another type is ignored unless the open tab is type 10.
			if (effectiveType != 10 && effectiveType != inject.type) return;

			int ci = 0;
			// The scroll position is read before the insert so it can be put back after the list
			// is rebuilt.
			if (chatLog.getScroller() != null) {
				ci = chatLog.getScroller().getCounter();
			}

			if (pager.mode % 2 == 0) {
				//左
				row = (Component) leftCpy.copy();
			} else {
				//右向
				row = (Component) rightCopy.copy();
			}
			row.setUserData(inject);
			subject = (Button) row.findChild(LINK_INVENTORY_TYPE_NAME);
			if (subject != null) {
				subject.setText(inject.getColoredText());
				maxLen = subject.measureText(0);
			}
			image = (FigureIcon) row.findChild(LINK_INVENTORY_SINGLE_IMAGE);
			if (image != null) {
				image.setFigure(inject.getRichText());
				image.setHighlighted(pager.mode % 2 != 0);
			}
			tagSelectable = (ProgressIconItem) row.findChild(LINK_INVENTORY_SYSTEM_MESSAGE);
			if (tagSelectable != null) {
				tagSelectable.setFlag8(inject.isRecalled() && !inject.isHighlighted());
			}
			tagUnselectable = (ProgressIconItem) row.findChild(LINK_INVENTORY_ROOM_MESSAGE);
			if (tagUnselectable != null) {
				tagUnselectable.setFlag8(inject.isHighlighted());
			}

			row.setAnchorX(maxLen < 30 ? 30 : maxLen);
			// New messages go on top, so the oldest one is always the last row.
			chatLog.addChildAt(row, 0);
			pager.mode += 1;

			// keep at most 20 messages
			int count = chatLog.getChildCount();
			// Only one row is dropped per insert. The count was read before the drop, so the list
			// holds 20 only if it never went past 21.
			if (count > 20) {
				chatLog.removeChild(chatLog.getChild(count - 1), false);
			}

			chatLog.getScroller().reset();
			chatLog.doLayout();
			// The selection moves down one row so it stays on the same message now that a row has
			// been added above it, and it is capped at 19, the last index of a 20-row list.
			if (count > 1) {
				int lastIdx = chatLog.selectedIndex;
				chatLog.selectVisible(lastIdx < 19 ? (lastIdx + 1) : 19);
				chatLog.scrollBy(0, -ci);
			} else {
				chatLog.selectVisible(0);
			}
		} catch (Exception e) {
		}
	}

	public static void openChildScreen(Recruit child, int type, UiScreen parent) {
		if (child == null) return;
		UiScreen panel = null;
		Pager pager = null;
		panel = createPanel(89);
		panel.parent = parent;
		// The type is stored in the byte field, so only values from -128 to 127 keep their value.
		panel.kind = (byte) type;
		pager = Pager.create(panel);
		pager.setStore(child);
		panel.layout.setUserData(child);
		StatPanel statPanel = new StatPanel(child);
		// This screen's background is the stat panel rather than a new Action listener.
		panel.background = statPanel;
		StatPanel.refreshPanel(panel, child, 8902, true);
		StatPanel.updateButtons(panel, child);
		panel.centerRoot();
		pushPanel(panel);
	}

    // =============================
    // Panel assembly & navigation
    // =============================

    /**
     * 打开守卫商店/对话入口
     *
     * @param decor 建筑数据
     * @param kind 行为类型
     * @param parent 来源界面
     */
    public static void openGuardPanel(Decor decor, byte kind, UiScreen parent) {
        // A null decor returns before any panel is created.
        if (decor == null) {
            return;
        }
        // Every return below this point leaves the panel built but never pushed, so nothing is
        // shown.
        final UiScreen screen = UiScreen.createPanel(61);
        Pager.create(screen);
        screen.layout.setUserData(decor);
        screen.background = new StatPanel(decor);
        screen.kind = kind;
        screen.parent = parent;
        StatPanel.refreshPanel(screen, decor, 6106, true);
        StatPanel.assignTo(screen, decor);
        // 出战 or 休息 and 解雇 for the player's guard, 雇佣 for one of the shop (kind 0).
        StatPanel.updateButtons(screen, decor);
        screen.centerRoot();
        UiScreen.pushPanel(screen);
    }

    /**
     * 护卫列表/雇用式样
     *
     * @param kind 行为类型
     */
    public static void openGuardList(byte kind) {
        final UiScreen screen = UiScreen.createPanel(60);
        Pager pager = Pager.create(screen);
        screen.kind = kind;
        screen.background = Action.create();

        final TextBox titleText = (TextBox) screen.getElementByKey(6004);
        if (titleText == null) {
            return;
        }
        final LayoutNode tabs = screen.getPanelAt(6005);
        if (tabs == null) {
            return;
        }
        // Kinds 1 and 2 set pager flags 2 and 4 and clear the player's current target. Kind 0
        // hides the tab strip instead, so checkAssignment never reads a tab for it.
        if (kind == 2) {
            titleText.setText("\u5f92\u5f1f\u5217\u8868");
            titleText.setFlag8(false);
            pager.setFlag(true, 2);
            pager.setFlag(true, 4);
            MapNode.clearMarks(GameController.player);
        } else if (kind == 1) {
            titleText.setText("\u4f8d\u536b\u5217\u8868");
            titleText.setFlag8(false);
            pager.setFlag(true, 2);
            pager.setFlag(true, 4);
            MapNode.clearMarks(GameController.player);
        } else if (kind == 0) {
            titleText.setText("\u4f8d\u536b\u5546\u5e97");
            if (tabs != null) {
                tabs.setFlag8(false);
            }
        }
        final Component grid = screen.getPanelAt(6001);
        if (grid == null) {
            return;
        }
        // Page size equals the grid's row count, so one page fills the grid exactly.
        pager.setPageSize(grid.getChildCount());
        Vector list = null;
        if (kind == 1) {
            list = Decor.getItems();
            pager.pending = list;
        }
        if (kind == 2) {
            list = Pet.collectPets(GameController.player);
            pager.pending = Decor.getItems();
            // For kind 2 the panel opens only if there is at least one pet or one guard item.
            // Otherwise a message is shown and the panel is dropped.
            if ((list == null || list.size() <= 0)
                    && ((pager.pending == null) || (pager.pending.size() <= 0))) {
                final String msg = "\u4f60\u6682\u65f6\u6ca1\u6709\u4f8d\u536b\u548c\u5f92\u5f1f\uff01";
                String title = "\u5f92\u5f1f\u548c\u4f8d\u536b\u5217\u8868";
                UiScreen.showMessageDialog("\u5f92\u5f1f\u548c\u4f8d\u536b\u5217\u8868", msg, true);
                return;
            }
            // Exactly one pet and no guard items skips the list and opens that pet's squad panel
            // directly. If loadDetails fails, nothing opens at all.
            if ((list != null) && (list.size() == 1)
                    && ((pager.pending == null) || (pager.pending.size() <= 0))) {
                final Pet follower = (Pet) list.elementAt(0);
                if (Pet.loadDetails(follower)) {
                    UiScreen.openSquadPanel(follower, null);
                }
                return;
            }
        }
        if (!checkAssignment(screen, true)) {
            return;
        }
        screen.centerRoot();
        UiScreen.pushPanel(screen);
    }

    /**
     * 护卫列表数据刷新
     *
     * @param window  列表界面
     * @param rebuild 是否重建列表数据
     * @return 列表可用时为 true
     */
    public static boolean checkAssignment(UiScreen window, boolean rebuild) {
        // Returning false tells openGuardList not to push the panel. Any exception thrown after
        // this check is caught below, and the method then still returns true.
        if (window == null) {
            return false;
        }
        try {
            byte kind = window.kind;
            Pager pager = window.getStateData();
            if (pager == null) {
                return false;
            }
            SelectableGrid grid = window.getPanelAt(6001);
            if (grid == null) {
                return false;
            }
            if (grid.selected == null) {
                grid.selectVisible(0);
            }
            // The selected tab overrides the local kind only for lists opened with kind 1 or 2:
            // tab 6006 gives 2 and tab 6007 gives 1. The stored window.kind never changes, so the
            // next call starts again from the value set when the list was opened.
            SelectableGrid tabs = window.getPanelAt(6005);
            if ((tabs != null) && (kind != 0)) {
                if (tabs.selected == null) {
                    tabs.selectVisible(0);
                }
                int selectedId = tabs.selected.getPriority();
                if (selectedId == 6006) {
                    kind = 2;
                } else if (selectedId == 6007) {
                    kind = 1;
                }
            }
            // Rebuild swaps the grid's row template, reloads the item source and recomputes pages.
            // The call without rebuild only fills the rows of the current page.
            if (rebuild) {
                LayoutNode tree = null;
                if (kind == 2) {
                    tree = window.getElementByKey(6002);
                } else if ((kind == 1) || (kind == 0)) {
                    tree = window.getElementByKey(6003);
                }
                if (tree == null) {
                    return false;
                }
                grid.replaceChildren(tree);
                Vector items = null;
                // Kind 1 reuses the vector stored in pending when the list was opened. Kind 2
                // collects pets again on every rebuild. Kind 0 passes null items.
                if (kind == 1) {
                    items = pager.pending;
                } else if (kind == 2) {
                    items = Pet.collectPets(GameController.player);
                }
                pager.setItems(items);
                // Only kind 0 treats an empty first page as a failure. For the other kinds an
                // empty list still opens.
                if ((!pager.updatePage()) && (kind == 0)) {
                    UiScreen.showMessageDialog("温馨提示",
                            "\u4f8d\u536b\u5546\u5e97\u6682\u65f6\u6ca1\u6709\u53ef\u4ee5\u96c7\u4f63\u7684\u4f8d\u536b!", true);
                    return false;
                }
                return true;
            }
            // Each list kind maps to the source type that fillMemberPanel expects: 0 gives 6, 1
            // gives 4, 2 gives 5. Any other kind stays 0.
            int sourceType = 0;
            switch (kind) {
                case 0:
                    sourceType = 6;
                    break;
                case 1:
                    sourceType = 4;
                    break;
                case 2:
                    sourceType = 5;
                    break;
            }
            Vector sources = null;
            Vector pageItems = pager.getPageItems();
            // The loop runs over every grid row, not just the filled ones. Rows past the end of
            // the page, and entries flagged 64, are cleared with a null item.
            for (int i = 0; i < grid.getChildCount(); i++) {
                MapNode resource = null;
                if (!(Utils.isInvalidIndex(i, pageItems))) {
                    resource = (Unit) pageItems.elementAt(i);
                }
                if ((resource != null) && (resource.hasFlagBit(64))) {
                    resource = null;
                }
                Component entry = (Component) grid.getChild(i);
                entry.setUserData(resource);
                fillMemberPanel(entry, resource, sourceType);
            }
        } catch (Exception e) {
        }
        return true;
    }

    // =============================
    // Member / agent workflows
    // =============================

    /**
     * 开启开除/放逐子面板
     */
    public static void openDismissPanel() {
        final UiScreen screen = UiScreen.createPanel(34);
        Pager pager = Pager.create(screen);
        pager.mode = 0;
        Recruit store = new Recruit();
        pager.setStore(store);
        screen.background = Action.create();
        screen.centerRoot();
        final Component members = screen.getPanelAt(3401);
        if (members == null) {
            return;
        }
        pager.setPageSize(members.getChildCount());
        SelectableGrid tabGrid = screen.getPanelAt(3403);
        if (tabGrid == null) {
            return;
        }
        // The tab 3404 is selected before Action.applyTo runs, so the first refresh sees it.
        tabGrid.setSelected(tabGrid.findChild(3404));
        Action.applyTo(screen, 3404);
        UiScreen.pushPanel(screen);
    }

    /**
     * 开除/放逐界面刷新
     *
     * @param window  界面
     * @param rebuild 是否重建
     */
    public static void refreshDismissRows(UiScreen window, boolean rebuild) {

        if (window == null) {
            return;
        }
        try {
            Pager pager = window.getStateData();
            if (pager == null) {
                return;
            }
            SelectableGrid tabs = window.getPanelAt(3403);
            if (tabs == null) {
                return;
            }
            Component members = window.getPanelAt(3401);
            if (members == null) {
                return;
            }
            final int selectedId = tabs.selected.getPriority();
            final Vector pageItems = pager.getPageItems();
            for (int i = 0; i < members.getChildCount(); i++) {
                MapNode node = null;
                if (!(Utils.isInvalidIndex(i, pageItems))) {
                    node = (Recruit) pageItems.elementAt(i);
                }
                if ((node != null) && (node.hasFlagBit(64))) {
                    node = null;
                }
                Component row = (Component) members.getChild(i);
                row.setUserData(node);
                // Tab 3404 fills rows with source type 7. Any other selected tab uses 8.
                fillMemberPanel(row, node, selectedId == 3404 ? 7 : 8);
            }
        } catch (Exception e) {
        }
    }

    // =============================
    // Inventory, shop, and item tools
    // =============================

    /**
     * 打开物品列表界面
     *
     * @param suppliers 物品列表
     * @param connector 关联单位
     * @param kind 行为类型
     */
    public static void openGuardDetail(Vector suppliers, MapNode connector, byte kind) {
        UiScreen screen = UiScreen.createPanel(35);
        screen.background = Action.create();
        screen.kind = kind;
        Pager pager = new Pager(screen);
        pager.pending = suppliers;
        pager.setLoader(connector);
        pager.setFlag(true, 2);
        pager.setFlag(true, 4);
        final Component grid = (SelectableGrid) screen.getElementByKey(3507);
        if (grid == null) {
            return;
        }
        pager.setPageSize(grid.getChildCount());
        final Component tabs = screen.getPanelAt(3508);
        if (tabs == null) {
            return;
        }
        final String[] titles = Constants.labelPairs[kind];
        for (int i = 0; i < tabs.getChildCount(); i++) {
            final TextBox tab = (TextBox) tabs.getChild(i);
            if (tab == null) {
                continue;
            }
            // Tabs with no title for this kind are hidden rather than left blank.
            if (!(Utils.isInvalidIndex(i, titles))) {
                tab.setText(titles[i]);
                // refreshSuppliers picks the list by the selected tab's label.
                tab.setUserData(titles[i]);
            } else {
                tab.setFlag8(false);
            }
        }
        // The tooltip width is two thirds of the screen width, rounded down in the division first.
        // A width of 240 gives 80 shifted left once, which is 160.
        screen.layout.addTooltip(new Tooltip((MainCanvas.screenWidth / 3) << 1, 2, true));
        UiScreen.refreshSuppliers(screen, true);
        screen.centerRoot();
        UiScreen.pushPanel(screen);
        // The guide advances from step 16 to 22 only after the panel is pushed, and only when the
        // player can act.
        if (GameController.canAct() && GameController.guideStep == 16) {
            GameController.guideStep = 0;
            GameController.showGuideStep(22, null, false);
        }
    }

    /**
     * 刷新分页标签与物品列表
     *
     * @param window  界面
     * @param rebuild 是否重建列表数据
     */
    public static void refreshSuppliers(UiScreen window, boolean rebuild) {
        if (window == null) {
            return;
        }
        try {
            Pager pager = window.getStateData();
            if (pager == null) {
                return;
            }
            SelectableGrid tabs = window.getPanelAt(3508);
            if (tabs == null) {
                return;
            }
            if (tabs.selected == null) {
                tabs.selectVisible(0);
            }
            LayoutNode activeTab = tabs.selected;
            if (activeTab == null) {
                return;
            }
            Object tag = activeTab.getUserData();
            if ((tag == null) || (!(tag instanceof String))) {
                return;
            }
            String label = (String) tag;
            // With rebuild, only the pager's items are replaced. The rows are filled by a later
            // call without rebuild.
            if (rebuild) {
                // The tab for text 101 leaves the current items unchanged.
                if (label.equals(Constants.getText(101))) {
                    return;
                }
                Vector items = null;
                // A tab label that matches neither text 62 nor 99 results in null items.
                if (label.equals(Constants.getText(62))) {
                    items = pager.pending;
                } else if (label.equals(Constants.getText(99))) {
                    Unit owner = GameController.player;
                    if (owner == null) {
                        items = null;
                    } else {
                        Inventory skills = owner.skills;
                        if (skills == null) {
                            items = null;
                        } else {
                            Vector skillList = new Vector();
                            // Slots from 30 up to and including lastSlot are collected, and empty
                            // slots are skipped.
                            for (int i = 30; i <= skills.lastSlot; i++) {
                                Equipment buff = skills.get(i);
                                if (buff != null) {
                                    skillList.addElement(buff);
                                }
                            }
                            items = skillList;
                        }
                    }
                }
                pager.setItems(items);
                pager.updatePage();
                return;
            }
            SelectableGrid grid = (SelectableGrid) window.getElementByKey(3507);
            if (grid == null) {
                return;
            }
            if (grid.selected == null) {
                grid.selectVisible(0);
            }
            final Vector pageItems = pager.getPageItems();
            for (int i = 0; i < grid.getChildCount(); i++) {
                Equipment usable = null;
                if (!(Utils.isInvalidIndex(i, pageItems))) {
                    usable = (Equipment) pageItems.elementAt(i);
                    // Items flagged 512 are shown as empty rows.
                    if (usable.hasFlag(512)) {
                        usable = null;
                    }
                }
                Entry row = (Entry) grid.getChild(i);
                row.setUserData(usable);
                TextBox name = (TextBox) row.findChild(3512);
                if (name != null) {
                    name.setText(usable != null ? usable.itemName : "");
                }
                ProgressIconItem icon = (ProgressIconItem) row.findChild(3513);
                if (icon != null) {
                    icon.setFlag(16384, (usable != null) && Utils.hasBits(64, usable.flags));
                    icon.setIndex(usable != null ? (int) usable.quality : -1,
                            usable != null ? (int) usable.rarity : -1);
                    // The stack count badge appears only for grade above 1. Otherwise 0 is passed.
                    icon.setCount((usable != null) && (usable.grade > 1) ? (int) usable.grade : 0);
                }
                ProgressIconItem slotIcon = (ProgressIconItem) row.findChild(3518);
                if (slotIcon != null) {
                    // The slot icon and the power text appear only when power is above 0.
                    slotIcon.setIconIndex((usable != null) && (usable.getPower() > 0)
                            ? usable.getSlotType() : -1);
                }
                TextBox notes = (AnimatedSprite) row.findChild(3511);
                if (notes != null) {
                    notes.setText((usable != null) && (usable.getPower() > 0)
                            ? usable.getPower() + "" : "");
                }
            }
            final Equipment active = (Equipment) grid.selected.getUserData();
            updateRowWidgets(window, label, active);
            UiRefresher.refreshShortcutButtons(window);
        } catch (Exception e) {
        }
    }

    /**
     * 刷新右侧详情物品
     *
     * @param window    界面
     * @param activeTab 当前标签
     * @param current   当前物品
     */
    public static void updateRowWidgets(UiScreen window, String activeTab, Equipment current) {
        if ((current != null) && (current instanceof ShopItem)) {
            current = (ShopItem) current;
        }
        final boolean equipped = (current != null) && current.isEquipable();
        FigureIcon figure = (FigureIcon) window.getElementByKey(3522);
        if (figure != null) {
            figure.setFlag8(equipped);
            figure.setFigure(equipped ? Unit.buildUpgrade(GameController.player, current) : null);
        }
        Entry meterFrame = (Entry) window.getElementByKey(3523);
        if (meterFrame != null) {
            // With a figure shown, the meter starts after the figure's base width plus padding.
            // Otherwise it starts at 3.
            meterFrame.setSize(((figure != null) && equipped) ? figure.getPosX() : 3,
                    meterFrame.getTotalY() - meterFrame.getParent().contentY());
        }
        TextBox name = (AnimatedSprite) window.getElementByKey(3501);
        if (name != null) {
            // The name shows the power, then " X grade" when grade is above 1. Power 5 with grade
            // 3 gives "5 X 3".
            name.setText(current != null
                    ? current.getPower() + (current.grade > 1 ? (" X " + current.grade)
                            : "") : "");
        }
        ProgressIconItem icon = (ProgressIconItem) window.getElementByKey(3502);
        if (icon != null) {
            icon.setIndex(current != null ? (int) current.quality : -1,
                    current != null ? (int) current.rarity : -1);
        }
        TextBox meta = (TextBox) window.getElementByKey(3504);
        if (meta != null) {
            meta.setText(current != null ? current.itemName : "");
        }
        ProgressIconItem extra = (ProgressIconItem) window.getElementByKey(3517);
        if (extra != null) {
            extra.setIconIndex(current != null ? current.getSlotType() : -1);
        }
        Component actions = window.getPanelAt(3519);
        TextBox take = (AnimatedSprite) window.getElementByKey(3503);
        TextBox take1 = (AnimatedSprite) window.getElementByKey(3505);
        TextBox take11 = (AnimatedSprite) window.getElementByKey(3506);
        // The action list is cleared and rebuilt on every call, and commit runs even when no item
        // is selected, leaving it empty. Which buttons appear depends on the tab label and on
        // whether useCount is above 1.
        if (actions != null) {
            actions.removeAllChildren();
            if (current != null) {
                if (activeTab.equals(Constants.getText(62))) {
                    if (current.useCount > 1) {
                        actions.addChild(take);
                        take.setText(Constants.getText(59));
                        actions.addChild(take1);
                        take1.setText(Constants.getText(60));
                        actions.addChild(take11);
                        take11.setText(Constants.getText(61));
                    } else {
                        actions.addChild(take11);
                        take11.setText(Constants.getText(62));
                    }
                } else if (activeTab.equals(Constants.getText(99))) {
                    if (current.useCount > 1) {
                        actions.addChild(take1);
                        take1.setText(Constants.getText(38));
                        actions.addChild(take11);
                        take11.setText(Constants.getText(36));
                    } else {
                        actions.addChild(take11);
                        take11.setText(Constants.getText(63));
                    }
                } else if (activeTab.equals(Constants.getText(100))) {
                    if (current.isEnchantScroll()) {
                        actions.addChild(take1);
                        take1.setText(Constants.getText(79));
                    }
                    actions.addChild(take11);
                    take11.setText(Constants.getText(62));
                }
            }
            actions.doLayout();
        }
        // This relies on the tooltip being child 0 of the root layout, as set in openGuardDetail.
        // Without it, the method stops after the buttons are filled.
        final Tooltip tip = (Tooltip) window.layout.getOverlay(0);
        if (tip == null) {
            return;
        }
        SelectableGrid list = window.getPanelAt(3507);
        if (list == null) {
            return;
        }
        Entry selectedRow = (Entry) list.getChild(list.selectedIndex);
        if (selectedRow == null) {
            return;
        }
        final ProgressIconItem iconview = (ProgressIconItem) selectedRow.findChild(3513);
        if (iconview == null) {
            return;
        }
        // The tooltip side flag is true only when the selected row is in the first half of the
        // grid. With 8 rows, index 3 gives true and index 4 gives false.
        boolean hasSelection = list.selectedIndex < (list.getChildCount() / 2);
        String info = current != null ? current.getInfoAt(GameController.player, tip.getWidth(8))
                : null;
        tip.attachTo(info, iconview, hasSelection, 2);
        tip.setTimer(Tooltip.estimateHeight(info));
    }

    /**
     * 打开单位详情界面
     *
     * @param unit    单位
     * @param tabId   保留显示的标签 id
     * @param context 界面上下文，非空时只显示 tabId 对应的标签
     * @return 界面对象
     */
    public static UiScreen openUnitPanel(Unit unit, int tabId, GameInputForm context) {
        if (unit == null) {
            return null;
        }
        GameController.selectUnit(unit, (byte) 1);
        final UiScreen screen = UiScreen.createPanel(21);
        Pager pager = Pager.create(screen);
        pager.setResources(unit);
        pager.setScreen(context);
        pager.pending = null;
        pager.mode = 1;
        pager.type = GameController.player.mode;
        Component tabs;
        // With a context, every tab except tabId is hidden. Without one, all tabs stay visible.
        if (context != null && (tabs = screen.getPanelAt(2101)) != null) {
            for (int i = 0; i < tabs.getChildCount(); i++) {
                LayoutNode tab = tabs.getChild(i);
                if (tab != null && tab.getPriority() != tabId) {
                    tab.setFlag8(false);
                }
            }
        }
        screen.background = new StatPanel(unit);
        screen.centerRoot();
        // The selected slot is reset before the first refresh so no slot from an earlier panel
        // stays selected.
        GameController.selectedSlot = -1;
        StatPanel.refreshPanel(screen, unit, tabId, true);
        UiScreen.pushPanel(screen);
        // Guide steps 7, 21 and 25 advance to 12, 27 and 30 only after the panel is pushed. Each
        // one first resets guideStep to 0.
        if (GameController.canAct()) {
            if (GameController.guideStep == 7) {
                GameController.guideStep = 0;
                GameController.showGuideStep(12, null, false);
            } else if (GameController.guideStep == 21) {
                GameController.guideStep = 0;
                GameController.showGuideStep(27, null, false);
            } else if (GameController.guideStep == 25) {
                GameController.guideStep = 0;
                GameController.showGuideStep(30, null, false);
            }
        }
        return screen;
    }

    /**
     * 打开随从界面
     *
     * @param follower 随从对象
     * @param parent   父级界面
     */
    public static void openSquadPanel(Pet follower, UiScreen parent) {
        // follower must not be null here. owner2 is read before openSquadDialog's null check. The
        // owner's id is passed as the only argument, with kind 0.
        UiScreen.openSquadDialog(follower, parent, new Object[]{new Integer(
                follower.owner2.getId())}, (byte) 0);
    }

    /**
     * 打开随从对话框
     *
     * @param follower 随从对象
     * @param parent 父级界面
     * @param args 额外参数
     * @param kind 行为类型
     */
    public static void openSquadDialog(Pet follower, UiScreen parent, Object[] args, byte kind) {
        if (follower == null) {
            return;
        }
        // The main follower's energy is refreshed before the panel reads its stats.
        if (follower == GameController.getMainFollower()) {
            Pet.refreshEnergy();
        }
        UiScreen screen = UiScreen.createPanel(63);
        screen.kind = kind;
        screen.parent = parent;
        screen.background = new StatPanel(follower);
        Pager pager = Pager.create(screen);
        pager.setConnector(follower);
        pager.setResources((Unit) follower);
        pager.results = args;
        // 25201 renames the follower (Action, Pet.rename).
        LayoutNode rename = screen.getElementByKey(25201);
        if (rename instanceof TextBox) {
            ((TextBox) rename).setText("改名");
        }
        StatPanel.assignTo(screen, follower);
        // Kind 4 opens on tab 6303. Every other kind opens on tab 6301.
        if (kind == 4) {
            StatPanel.refreshPanel(screen, follower, 6303, true);
        } else {
            StatPanel.refreshPanel(screen, follower, 6301, true);
        }
        // The kind's buttons from the start (a follower on sale: 购买 alone).
        StatPanel.updateButtons(screen, follower);
        screen.centerRoot();
        UiScreen.pushPanel(screen);
    }

    /**
     * 提示摆摊模块已移除
     */
    public static void showRemovedNotice() {
        UiScreen.showMessageDialog("\u6e29\u99a8\u63d0\u793a",
                "\u6446\u644a\u6a21\u5757\u5df2\u79fb\u9664", true);
    }

    /**
     * 获取当前模式对应的列表
     *
     * @param screen 界面
     * @return 列表，无对应模式时为 null
     */
    public static SelectableGrid getActiveList(UiScreen screen) {
        if (screen == null) {
            return null;
        }
        Pager pager = screen.getStateData();
        if (pager == null) {
            return null;
        }
        // Mode 0 uses grid 4201 and mode 1 uses grid 4301. Any other mode returns null.
        int mode = pager.mode;
        if (mode == 0) {
            SelectableGrid grid = screen.getPanelAt(4201);
            return grid;
        } else if (mode == 1) {
            SelectableGrid sidebar = screen.getPanelAt(4301);
            return sidebar;
        }
        return null;
    }

    /**
     * 刷新列表与摊位按钮状态
     *
     * @param screen  界面
     * @param rebuild 是否按模式重建布局
     */
    public static void refreshSquadSlots(UiScreen screen, boolean rebuild) {
        if (screen == null) {
            return;
        }
        try {
            Pager pager = screen.getStateData();
            if (pager == null) {
                return;
            }
            int mode = pager.mode;
            Vector pets = null;
            final Component root = screen.layout;
            if (root == null) {
                return;
            }
            // Both groups are detached and their labels hidden first. Then only the group for the
            // current mode is added back, so switching modes never shows both.
            if (rebuild) {
                SelectableGrid group = screen.getPanelAt(4201);
                if (group != null) {
                    root.attachChild(group, false);
                }
                Component gridSidebar = (Component) screen.getElementByKey(4303);
                if (gridSidebar != null) {
                    root.attachChild(gridSidebar, false);
                }
                TextBox page = (TextBox) screen.getElementByKey(4205);
                if (page != null) {
                    page.setFlag8(false);
                }
                TextBox newPos1 = (TextBox) screen.getElementByKey(4207);
                if (newPos1 != null) {
                    newPos1.setFlag8(false);
                }
                TextBox summons = (TextBox) screen.getElementByKey(4206);
                if (summons != null) {
                    summons.setFlag8(false);
                }
                if (mode == 0) {
                    root.addChild(group);
                    page.setFlag8(true);
                    summons.setFlag8(true);
                } else if (mode == 1) {
                    root.addChild(gridSidebar);
                    newPos1.setFlag8(true);
                }
                screen.centerRoot();
            }
            // The button text depends on whether the player has state 2.
            final TextBox takeOut = (TextBox) screen.getElementByKey(21016);
            if (takeOut != null) {
                Unit controller = GameController.player;
                takeOut.setText(controller.hasFlag(2) ? "\u6211\u7684\u644a\u4f4d"
                        : "\u6211\u8981\u6446\u644a");
            }
            final SelectableGrid list = getActiveList(screen);
            final Vector pageItems = pager.getPageItems();
            for (int i = 0; i < list.getChildCount(); i++) {
                final Component entry = (Component) list.getChild(i);
                if (entry == null) {
                    continue;
                }
                MapNode node = null;
                if (!(Utils.isInvalidIndex(i, pageItems))) {
                    node = (MapNode) pageItems.elementAt(i);
                }
                entry.setUserData(node);
                FigureIcon figure = (FigureIcon) entry.findChild(4203);
                if (figure != null) {
                    figure.setFigure(node != null ? node.getLayer() : null);
                }
                TextBox name = (TextBox) entry.findChild(4204);
                if (name != null) {
                    name.setText(node != null ? node.getName() : "");
                }
                TextBox marker2 = (TextBox) entry.findChild(25117);
                if (marker2 != null) {
                    // The marker shows only on rows that have a node.
                    marker2.setFlag8(node != null);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 检查是否可以摆摊并给出提示
     *
     * @param loader 单位
     */
    public static void checkRemoveAllowed(Unit loader) {

        // The checks run in order: null unit, missing inventory, then group membership. Every path
        // that passes them ends in the same notice, so this method never goes on to anything else.
        if (loader == null) {
            return;
        }
        if (loader.skills == null) {
            UiScreen.showWarning("\u80cc\u5305\u4e0d\u5b58\u5728\uff01");
            return;
        }
        if (loader.hasSlot()) {
            UiScreen.showMessageDialog("\u6e29\u99a8\u63d0\u793a",
                    "\u7ec4\u961f\u72b6\u6001\u4e0b\u65e0\u6cd5\u6446\u644a\uff01", true);
            return;
        }
        UiScreen.showMessageDialog("\u6e29\u99a8\u63d0\u793a", "\u6446\u644a\u6a21\u5757\u5df2\u79fb\u9664", true);
    }

    public static void refreshEquipPanel(UiScreen screen, boolean rebuild) {
        if (screen == null) {
            return;
        }
        try {
            final Pager pager = screen.getStateData();
            if (pager == null) {
                return;
            }
            Unit store = pager.getResources();
            if (store == null) {
                return;
            }
            Unit payload = store;
            boolean hasFollower = store.hasFlag(2);
            final Inventory skills = store.skills;
            if (skills == null) {
                return;
            }
            TextBox slot1 = (TextBox) screen.getElementByKey(21017);
            TextBox slot2 = (TextBox) screen.getElementByKey(21018);
            TextBox slot3 = (TextBox) screen.getElementByKey(21019);
            // All three slot labels are hidden first. State 2 then shows labels 2 and 3, and any
            // other state shows label 1.
            slot1.setFlag8(false);
            slot2.setFlag8(false);
            slot3.setFlag8(false);
            if (hasFollower) {
                slot2.setFlag8(true);
                slot3.setFlag8(true);
            } else {
                slot1.setFlag8(true);
            }
            // Slot icons come from GameController.stallItems, not from the pager's items. Slots
            // past the end of that list get a null item.
            Vector pageItems = GameController.stallItems;
            Component slots;
            if (screen != null && (slots = screen.getPanelAt(4101)) != null) {
                for (int i = 0; i < slots.getChildCount(); i++) {
                    ProgressIconItem icon = (ProgressIconItem) slots.getChild(i);
                    if (icon != null) {
                        Equipment item = null;
                        if (!(Utils.isInvalidIndex(i, pageItems))) {
                            item = (Equipment) pageItems.elementAt(i);
                        }
                        UiRefresher.fillSlotView(item, icon, 0);
                    }
                }
            }
            UiRefresher.refreshPanels(screen, payload, 0);
            UiRefresher.refreshDefaultSlot(screen, 2643, 0);
            screen.centerRoot();
        } catch (Exception e) {
        }
    }

    /**
     * 打开背包面板
     *
     * @param lv        角色单位，为 null 时不打开
     * @param defaultId 未使用
     */
    public static void openBackpack(Unit lv, int defaultId) {
        // Opens panel 26 for lv; a null unit is ignored and a unit without skills shows a warning
        // instead.
        if (lv == null) {
            return;
        }
        if (lv.skills == null) {
            showWarning("\u80cc\u5305\u4e0d\u5b58\u5728\uff01");
            return;
        }
        GameController.cacheNeedItems(lv.getLevelItems());

        UiScreen panel = createPanel(26);

        UiRefresher.refreshSlotItem(panel, 2634, 2635);

        Pager state = Pager.create(panel);
        state.setResources(lv);
        state.setStatusBar(null);

        panel.background = Action.current();
        panel.centerRoot(); // 居中显示
        // Fills data after centering and before pushing, so the panel is complete when it first
        // appears.
        refreshPanel(panel, true);    // 立刻显示数据
        pushPanel(panel);
        // Each matched guide step is reset to 0 before the next one is shown, so it fires only
        // once: 1 goes to 3, 10 to 16, 28 to 36.
        if (GameController.canAct()) {
            if (GameController.guideStep == 1) {
                GameController.guideStep = 0;
                GameController.showGuideStep(3, null, false);
            } else if (GameController.guideStep == 10) {
                GameController.guideStep = 0;
                GameController.showGuideStep(16, null, false);
            } else if (GameController.guideStep == 28) {
                GameController.guideStep = 0;
                GameController.showGuideStep(36, null, false);
            }
        }
    }

    /**
     * 刷新背包面板显示
     *
     * @param panel          背包面板
     * @param useDefaultSlot true=刷新后选中默认格并重新居中
     */
    public static void refreshPanel(UiScreen panel, boolean useDefaultSlot) {
        if (panel == null) {
            return;
        }
        try {
            Pager state = panel.getStateData();
            if (state == null) {
                return;
            }
            Unit lv = state.getResources();
            if (lv == null) {
                return;
            }
            Inventory skills = lv.skills;
            if (skills == null) {
                return;
            }
            Component icon = panel.layout;
            if (icon == null) {
                return;
            }
            // With no grid or no selection slot 2635 is assumed; only that slot refreshes the slot
            // list.
            int slotId = 2635;
            SelectableGrid grid = panel.getPanelAt(2634);
            if (grid != null && grid.selected != null) {
                slotId = grid.selected.getPriority();
            }
            switch (slotId) {
                case 2635:
                    UiRefresher.refreshSlots(panel, lv);
                    break;
                default:
                    break;
            }
            UiRefresher.refreshPanels(panel, lv, 0);
            if (useDefaultSlot) {
                UiRefresher.refreshDefaultSlot(panel, 2643, 0);
                panel.centerRoot(); // 居中显示
            }
        } catch (Exception err) {
        }
    }

    /**
     * 显示物品的操作菜单
     *
     * @param parentPanel 父面板
     * @param item        物品
     * @param slotType    来源面板区域
     * @param slotIndex   来源格位
     */
    public static void openItemMenu(UiScreen parentPanel, Equipment item,
                                       int slotType, int slotIndex) {
        if (parentPanel == null || item == null) {
            return;
        }
        Pager state = parentPanel.getStateData();
        if (state == null) {
            return;
        }
        state.setStatusBar(item);

        // Enchant scrolls with bind type 1 open the main follower's info instead of an item menu.
        boolean isVipSkin = item.isEnchantScroll()
                && item.bindType == 1;
        if (isVipSkin) {
            Unit _t_main = GameController.getMainFollower();
            openSquadPanel((Pet) _t_main, parentPanel);
            return;
        }

        UiScreen panel = createPanel(27);
        panel.parent = parentPanel;
        Pager menuState = Pager.create(panel);
        menuState.mode = 0;
        menuState.type = 0;
        buildItemMenu(panel, slotType, slotIndex);
        panel.background = Action.current();

        refreshItemDetail(panel, false);
        pushPanel(panel);
        // Guide steps advance here as 2 to 4, 4 to 6, 11 to 17 and 29 to 37, each reset to 0
        // first.
        if (GameController.canAct()) {
            if (GameController.guideStep == 2) {
                GameController.guideStep = 0;
                GameController.showGuideStep(4, null, false);
            } else if (GameController.guideStep == 4) {
                GameController.guideStep = 0;
                GameController.showGuideStep(6, null, false);
            } else if (GameController.guideStep == 11) {
                GameController.guideStep = 0;
                GameController.showGuideStep(17, null, false);
            } else if (GameController.guideStep == 29) {
                GameController.guideStep = 0;
                GameController.showGuideStep(37, null, false);
            }
        }
    }

    /**
     * Fills the menu rows of panel 2702 from the item stored in the parent panel's Pager status
     * bar, so openItemMenu must set the status bar and panel.parent before calling this; any
     * missing link returns with the rows untouched.
     */
    public static final void buildItemMenu(UiScreen panel,
                                              int slotType, int slotIndex) {
        if (panel == null) {
            return;
        }
        UiScreen parent = panel.parent;
        if (parent == null) {
            return;
        }
        Pager state = parent.getStateData();
        if (state == null) {
            return;
        }
        Unit lv = state.getResources();
        if (lv == null) {
            return;
        }
        Equipment item = state.getStatusBar();
        if (item == null) {
            return;
        }

        // data and ids are parallel: entry i is the label and command id for row i, so both must
        // always be added together through addOption.
        Vector data = new Vector();
        Vector ids = new Vector();

        byte cat = item.getCategory();
        boolean sealedSlot = lv.hasFlag(2);
        boolean equipped = item.isCraftable();
        boolean isUseItem = !item.isUsable();
        // The sell/discard label and its command id switch together on lv.isReady(), giving 25016
        // or 25002.
        boolean useSellLabel = lv.isReady();
        String sellLabel = useSellLabel ? "\u5356\u51fa" : "\u4e22\u5f03";
        int sellId = useSellLabel ? 25016 : 25002;

        if (slotType == 2635 && isUseItem) {
            if (item.bindType == 15) {
                String vipLabel = useSellLabel ? "VIP\u7eed\u671f" : "\u6fc0\u6d3bVIP";
                Utils.addOption(data, vipLabel, ids, 25014);
                Utils.addOption(data, "VIP\u7279\u6743", ids, 25015);
            } else {
                switch (cat) {
                    case 4:
                        if (item.canUseWith(2) && !item.isEquipCategoryB()) {
                            Utils.addOption(data, "\u4f7f\u7528", ids, 25001);
                        }
                        Utils.addOption(data, sellLabel, ids, sellId);
                        break;
                    case 1: // 装备类
                    case 2:
                        String actLabel1 = equipped ? "\u89e3\u9664\u88c5\u5907" : "\u88c5\u5907";
                        Utils.addOption(data, actLabel1, ids, equipped ? 25004 : 25003);
                        boolean _r1 = !item.hasGemSlots(); // 镶嵌
                        // A null label paired with id -1 keeps the row position but makes that row
                        // hidden below.
                        Utils.addOption(data, _r1 ? null : "\u5b9d\u77f3\u9576\u5d4c", ids, _r1 ? -1 : 25022);
                        boolean _r2 = !item.isBound();
                        Utils.addOption(data, _r2 ? "\u88c5\u5907\u7ed1\u5b9a" : null, ids, _r2 ? 25034 : -1);
                        Equipment _t_item2 = Inventory.findByType(lv.skills, item.itemType);
                        boolean _r3 = _t_item2 != null && !equipped; // 装备比较
                        Utils.addOption(data, _r3 ? "\u88c5\u5907\u6bd4\u8f83" : null, ids, _r3 ? 25005 : -1);
                        boolean _r4 = item.hasFlag16();
                        Utils.addOption(data, _r4 ? "\u88c5\u5907\u9274\u5b9a" : null, ids, _r4 ? 25021 : -1);
                        boolean _r5 = !equipped; // 丢弃
                        Utils.addOption(data, _r5 ? sellLabel : null, ids, _r5 ? sellId : -1);
                        break;
                    case 3:
                        String actLabel2 = equipped ? "\u4f11\u606f" : "\u51fa\u6218";
                        Utils.addOption(data, actLabel2, ids, equipped ? 25004 : 25003);
                        boolean _r6 = !equipped;
                        Utils.addOption(data, _r6 ? "\u9010\u51fa\u5e08\u95e8" : null, ids, _r6 ? 25002 : -1);
                        break;

                    default: // 其他类型
                        Utils.addOption(data, sellLabel, ids, sellId);
                        break;
                }
            }
        } else if (slotType == 2690 && !sealedSlot) {
            if (slotIndex == 4102) {
                Utils.addOption(data, "\u4e0b\u67b6", ids, 25008);
                Utils.addOption(data, "\u8c03\u6574\u5355\u4ef7", ids, 25009);
            } else if (slotIndex == 2646 && !item.isUsable()) {
                Utils.addOption(data, "\u4e0a\u67b6", ids, 25007);
            }
        } else if (slotType == 2691) {
            // 仓库面板
            if (slotIndex == 0 && Inventory.isExtraIndex((int) item.bindType)) {
                Utils.addOption(data, "\u53d6\u51fa", ids, 25013);
            } else if (slotIndex == 0) {
                Utils.addOption(data, "\u653e\u5165\u4ed3\u5e93", ids, 25012);
            }
            if (slotIndex == 0) {
                Utils.addOption(data, sellLabel, ids, sellId);
            }

        } else if (slotType == 2692 && !item.isBound()) {
            // 装备交易界面
            if (slotIndex == 2646) {
                Utils.addOption(data, "\u6302\u552e", ids, 25017);
            } else if (slotIndex == 8303) {
                Utils.addOption(data, "\u53d6\u6d88\u6302\u552e", ids, 25018);
            }
        }
        // Rows are matched to options by index; rows whose label is null or beyond the option list
        // are hidden.
        Component container = panel.getPanelAt(2702);
        for (int i = 0; i < container.getChildCount(); i++) {
            TextBox row = (TextBox) container.getChild(i);
            String label = null;
            if (!Utils.isInvalidIndex(i, data)) {
                label = (String) data.elementAt(i);
            }
            if (label == null) {
                row.setFlag8(false);
            } else {
                row.setText(label);
                // Reads ids at the same index as data, which holds only while both vectors stay in
                // step.
                row.setId(((Integer) ids.elementAt(i)).intValue());
            }
        }
    }

    // =====================================================================
    // createDialog — 创建弹窗对话框面板
    // =====================================================================

    /**
     * 创建标准选择弹窗。
     */
    public static UiScreen createDialog(String title, String msg, String confirmText,
                                           Equipment[] items, Vector btnLabels, Vector btnColors, byte mode, Pager slot) {
        return createDialogWithOwner(title, msg, confirmText, items, btnLabels, btnColors, mode, slot, null);
    }

    /**
     * 创建带所属面板的选择弹窗。
     */
    public static UiScreen createDialogWithOwner(String title, String msg, String confirmText,
                                                 Equipment[] items, Vector btnLabels, Vector btnColors,
                                                 byte mode, Pager slot, UiScreen owner) {
        // Without buttons a blank message yields no dialog (null); otherwise one default button is
        // added, text 147 with value 7.
        if (btnLabels == null || btnLabels.size() <= 0) {
            if (Utils.isBlank(msg)) {
                return null;
            }
            if (btnLabels == null) {
                btnLabels = new Vector();
            }
            if (btnColors == null) {
                btnColors = new Vector();
            }
            // Button entries are Object[]: element 0 is the label, an optional element 1 an
            // Integer icon index.
            btnLabels.addElement(new Object[]{Constants.getText(147)});
            btnColors.addElement(new Object[]{new Integer(7)});
        }
        UiScreen panel = createPanel(32); // 通用选项弹窗
        panel.parent = owner;
        panel.kind = mode;
        panel.userData = slot;
        String displayMsg = Utils.isBlank(msg) ? "\u4f60\u597d\uff01" : msg;
        String displayConfirm = ColorText.parse(confirmText);
        Button btnOk = (Button) panel.getElementByKey(3203);
        if (btnOk != null) {
            btnOk.setAnchor(104);
        }
        fillDialog(panel, title, displayMsg, displayConfirm, btnLabels, btnColors, items);
        // Width is two thirds of the screen, since / binds before <<: a 240-pixel screen gives 240
        // / 3 = 80, shifted left once to 160.
        panel.layout.addTooltip(new Tooltip(MainCanvas.screenWidth / 3 << 1, 2, true));
        panel.background = Action.current();
        panel.centerRoot();
        pushPanel(panel);
        // Mode 10 dialogs additionally wait 100 and show panel 1233 after being pushed.
        if (mode == 10) {
            MainCanvas.waitWithMessage(100);
            UiRenderer.showPanel(1233, false);
        }
        if (GameController.canAct() && GameController.guideStep == 15) {
            GameController.guideStep = 0;
            GameController.showGuideStep(21, null, false);
        }
        return panel;
    }

    /**
     * 填充弹窗的标题、头像、正文、物品列表与按钮。
     */
    private static final void fillDialog(UiScreen panel, String title,
                                           String msg, String confirmText, Vector btnLabels, Vector btnColorVec, Equipment[] items) {
        // Any exception, including a null element from a missing key, abandons the rest of the
        // fill silently and leaves the dialog partly filled.
        try {
            Component dialog = (Component) panel.getElementByKey(3211);
            if (dialog == null) {
                return;
            }
            SelectableGrid btnContainer = (SelectableGrid) panel.getElementByKey(3209);
            if (btnContainer == null) {
                return;
            }
            TextBox btnTemplate = (TextBox) panel.getElementByKey(3210);
            if (btnTemplate == null) {
                return;
            }
            TextBox titleText = (TextBox) panel.getElementByKey(3201);
            if (titleText != null) {
                titleText.setText(title);
            }
            FigureIcon figure = (FigureIcon) panel.getElementByKey(3212);
            if (figure != null) {
                figure.setFlag8(false);
            }
            ProgressIconItem icon = (ProgressIconItem) panel.getElementByKey(3202);
            if (icon != null) {
                icon.setFlag8(false);
                Quest showData = null;
                short level = 0;
                Pager slot;
                if ((slot = panel.getStateData()) != null && (showData = slot.getPainter()) != null) {
                    level = showData.level;
                }
                // The level sprite is tried first; only when it cannot be loaded does the figure
                // show a cloned quest sprite instead.
                if (icon.getIcon() == null) {
                    BitmapFont2 spr1;
                    if ((spr1 = UiRenderer.loadSprite(level)) != null) {
                        icon.setIcon(spr1, 0, 0, 40);
                        icon.setIconOffset(0);
                        icon.setFlag8(true);
                    } else {
                        if (showData != null) {
                            GameSprite showIcon = showData.getLayer();
                            GameSprite cloned = GameSprite.cloneSprite(showIcon, true);
                            figure.setFigure(cloned);
                        }
                        figure.setFlag8(true);
                    }
                }
            }
            Button confirmBtn = (Button) panel.getElementByKey(3203);
            if (confirmBtn != null) {
                confirmBtn.setText(msg);
            }
            Button cancelBtn = (Button) panel.getElementByKey(3205);
            if (cancelBtn != null) {
                // A blank confirm text detaches element 3204 from the dialog instead of leaving an
                // empty label.
                if (Utils.isBlank(confirmText)) {
                    dialog.attachChild((Component) panel.getElementByKey(3204), false);
                } else {
                    cancelBtn.setText(confirmText);
                }
            }
            if (items != null && items.length > 0) {
                SelectableGrid itemGrid = (SelectableGrid) panel.getElementByKey(3207); // inner grid
                for (int i = 0; i < itemGrid.getChildCount(); i++) {
                    TextBox t = (TextBox) itemGrid.getChild(i);
                    if (t == null) {
                        continue;
                    }
                    // Grid rows past the end of items are blanked; a null entry leaves its row as
                    // it was.
                    if (i >= items.length) {
                        t.setId(0);
                        t.setText("");
                        continue;
                    }
                    Equipment it = items[i];
                    if (it == null) {
                        continue;
                    }
                    t.setRichText(ColorText.parse(it.getListLine()));
                    t.setUserData(it);
                }
            } else {
                // With no items the list element 3206 is detached.
                dialog.attachChild((Component) panel.getElementByKey(3206), false);
            }
            // 从模板拷贝按钮项到容器
            for (int i = 0; i < btnLabels.size(); i++) {
                Object[] args;
                if ((args = (Object[]) btnLabels.elementAt(i)) == null) {
                    continue;
                }
                // Each button is a copy of the template, so the template itself never joins the
                // container.
                TextBox newItem = (TextBox) btnTemplate.copy();
                newItem.setText((String) args[0]);
                if (args.length > 1) {
                    byte cIdx = ((Integer) args[1]).byteValue();
                    newItem.setIconIndex(cIdx, 1024);
                }
                Object userData = null;
                // When btnColorVec is non-empty it must have at least as many entries as
                // btnLabels, or elementAt throws and the remaining buttons are skipped.
                if (btnColorVec != null && btnColorVec.size() > 0) {
                    userData = btnColorVec.elementAt(i);
                }
                newItem.setUserData(userData);
                btnContainer.addChild(newItem);
            }
            // 选中第一项
            btnContainer.selectVisible(0);
            if (btnContainer.getChildCount() == 0) {
                btnContainer.setFlag8(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 按布局编号创建面板并加载其布局。
     */
    public static UiScreen createPanel(int paletteId) {
        UiScreen panel = new UiScreen(true);
        panel.state = paletteId;
        panel.layout = loadLayout(panel, paletteId);
        return panel;
    }

    /**
     * 读取 /ui/&lt;编号&gt;.ui 并解析出面板的布局树。
     *
     * @param panel   所属面板
     * @param levelId 布局编号
     * @return 布局根节点，失败时为 null
     */
    private static final Component loadLayout(UiScreen panel, int levelId) {
        try {
            int paletteId = levelId;
            // The cache is emptied entirely once it reaches 10 entries, so the 11th distinct
            // layout starts from a fresh cache.
            if (registry.size() >= 10) {
                registry.clear();
            }
            Integer cacheKey = new Integer(paletteId);
            byte[] rawData;
            // Only the raw bytes are cached; every call parses a fresh element list and tree, so
            // panels never share layout nodes.
            if ((rawData = (byte[]) registry.get(cacheKey)) == null) {
                byte[] raw = null;
                InputStream input;
                if ((input = Formatter.openResource("/ui/" + paletteId + ".ui")) != null) {
                    raw = Formatter.readAll(input);
                }
                if (raw != null) {
                    rawData = raw;
                }
                registry.put(cacheKey, rawData);
            }
            // 二进制反序列化
            ByteArrayInputStream bais = new ByteArrayInputStream(rawData);
            DataInputStream dis = new DataInputStream(bais);
            // Elements and tree are read in this order from the same stream; swapping them would
            // misread both.
            panel.children = StreamLoader.readElements(panel, dis);
            Component treeRoot = (Component) StreamLoader.readTree(panel, dis);
            return treeRoot;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 页面居中，x y 赋值给根 layout 节点。
     */
    public final void centerRoot() {
        if (this.layout == null) {
            return;
        }
        // 先测量
        this.layout.measure();
        // 再排列
        this.layout.arrange();
        LayoutNode root = this.layout;
        // After arrange getPosX and getPosY are read as the panel's width and height.
        int panelW = root.getPosX();
        int panelH = root.getPosY();
        int marginX = 0;
        int marginY = 0;
        // A panel as large as or larger than the screen keeps margin 0 so its top-left stays
        // visible; for example screen 240, panel 200 gives (240 - 200) / 2 = 20.
        if (MainCanvas.screenWidth > panelW) {
            marginX = (MainCanvas.screenWidth - panelW) / 2;
        }
        if (MainCanvas.screenHeight > panelH) {
            marginY = (MainCanvas.screenHeight - panelH) / 2;
        }
        // setSize receives the computed margins as the root's position.
        root.setSize(marginX, marginY);
    }

    /**
     * 重新计算 UiRenderer.paused：任一打开的面板 getHeightOrDefault() 为 1 时置为 false。
     */
    private static void clearBlockingFlag() {
        // Starts from paused and clears it at the first open panel returning 1, so an empty stack
        // always leaves paused true.
        UiRenderer.paused = true;
        for (int i = 0; i < openWindows.size(); i++) {
            UiScreen panel;
            if ((panel = (UiScreen) openWindows.elementAt(i)) == null) {
                continue;
            }
            if (panel.getHeightOrDefault() == 1) {
                UiRenderer.paused = false;
                break;
            }
        }
    }

    /**
     * 将面板压入打开面板栈。
     *
     * @param panel 面板
     */
    public static void pushPanel(UiScreen panel) {
        if (panel == null) {
            return;
        }
        openWindows.addElement(panel);
        clearBlockingFlag();
    }

    /**
     * 从打开面板栈移除面板，栈空时清理缓存。
     *
     * @param panel 面板
     */
    private static void popPanel(UiScreen panel) {
        if (panel == null) {
            return;
        }
        openWindows.removeElement(panel);
        // Closing the last panel drops the image and font caches.
        if (openWindows.isEmpty()) {
            UiRenderer.clearImageCaches();
            BitmapFont.clearCache();
            UiRenderer.paused = true;
        }
        // Recomputes paused from the panels still open.
        clearBlockingFlag();
    }

    /**
     * 获取栈顶面板。
     *
     * @return 栈顶面板，栈为空时为 null
     */
    public static UiScreen peekPanel() {
        if (openWindows.isEmpty()) {
            return null;
        }
        return (UiScreen) openWindows.lastElement();
    }

    /**
     * 按面板编号查找打开的面板。
     *
     * @param panelId 面板编号
     * @return 找到的面板，没有时为 null
     */
    public static UiScreen findPanel(int panelId) {
        return findPanelByType(panelId, -1);
    }

    /**
     * 按面板编号和 kind 查找打开的面板。
     *
     * @param backpackPalette 面板编号
     * @param kind            面板 kind，-1 表示不限
     * @return 找到的面板，没有时为 null
     */
    public static UiScreen findPanelByType(int backpackPalette, int kind) {
        if (openWindows.isEmpty()) {
            return null;
        }
        // Scans from the bottom of the stack, so the earliest opened match is returned, not the
        // topmost.
        for (int i = 0; i < openWindows.size(); i++) {
            UiScreen panel;
            if ((panel = (UiScreen) openWindows.elementAt(i)) == null) {
                continue;
            }
            if (panel.state != backpackPalette) {
                continue;
            }
            // A kind of -1 matches any panel; panels keep kind -1 unless a dialog mode sets it.
            if (kind != -1 && kind != panel.kind) {
                continue;
            }
            return panel;
        }
        return null;
    }

    public static void dispatchToBackpack(int event, int payload) {
        UiScreen backpackPanel;
        // Both arguments are ignored; only the first open panel 45 receives handler 111.
        if ((backpackPanel = findPanelByType(45, -1)) != null) {
            backpackPanel.fireHandler(111);
        }
    }

    /**
     * 是否有打开的面板。
     */
    public static boolean hasOpenPanel() {
        if (peekPanel() != null) {
            return true;
        }
        return false;
    }

    /**
     * 关闭所有编号为 4 且 kind 为 2 的面板。
     */
    public static void closeSubPanels(int paletteId, int cmd) {
        if (openWindows.isEmpty()) {
            return;
        }
        // 倒序遍历，移除时不越界
        for (int i = openWindows.size() - 1; i >= 0; i--) {
            UiScreen panel;
            if ((panel = (UiScreen) openWindows.elementAt(i)) == null) {
                continue;
            }
            if (panel.state != 4) {
                continue;
            }
            if (2 == panel.kind) {
                popPanel(panel);
            }
        }
    }

    /**
     * 弹出栈顶面板。
     */
    public static void popTopPanel() {
        if (openWindows.isEmpty()) {
            return;
        }
        UiScreen panel = (UiScreen) openWindows.lastElement();
        popPanel(panel);
    }

    /**
     * 依次关闭所有打开的面板，部分面板关闭前先通知其处理。
     */
    public static void clearPanels() {
        // Pops from the top until empty, notifying panels 21, 32, 46 and 90 (handler 14) and
        // flagging panel 4 before each is removed; a null entry counts as id 0 and is still
        // popped.
        while (!openWindows.isEmpty()) {
            UiScreen top = (UiScreen) openWindows.lastElement();
            switch (top != null ? top.state : 0) {
                case 4:
                    top.setFlagBit(true, 2);
                    break;
                case 21:
                case 32: // 通用选项（弹窗）
                case 46:
                case 90:
                    top.fireHandler(14);
                    break;
            }
            popPanel(top);
        }
    }

    // =====================================================================
    // 绘制与渲染(lcdui Canvas)
    // =====================================================================

    /**
     * 绘制面板。
     *
     * @param g lcdui 画布
     */
    public final void paint(Graphics g) {
        if (layout == null) {
            return;
        }
        // Only a selectable layout is refreshed; the Graphics argument is not used here.
        if (!layout.isSelectable()) {
            return;
        }
        layout.paint();
    }

    // 选中项目并沿父容器逐级向上传递
    public static final void processScreenEvent(LayoutNode item) {
        // Walks up the parent chain, making each node the selection of its SelectableGrid parent,
        // and stops at the first node that is not pressable or has no parent.
        if (item == null) {
            return;
        }
        Component focus;
        if (!item.isSelectable()) {
            return;
        }
        if ((focus = item.getParent()) == null) {
            return;
        }
        if ((focus instanceof SelectableGrid)) {
            ((SelectableGrid) focus).setSelected(item);
        }
        processScreenEvent(focus);
    }

    /**
     * 对指定面板处理返回键（-7）。
     */
    private boolean handleBackKey(int keyCode, boolean afterProcess) {
        // Only the pre-processing pass with key -7 can act; for the listed window ids it fires
        // handler 1 and consumes the key, so their background never sees onBack.
        if (!afterProcess && keyCode == -7) {
            switch (this.state) {
                case 2:
                case 4:
                case 6:
                case 11:
                case 12:
                case 13:
                case 14:
                case 18:
                case 21:
                case 31:
                case 32:
                case 41:
                case 45:
                case 46:
                case 58:
                case 61:
                case 63:
                case 65:
                case 69:
                case 71:
                case 73:
                case 89:
                case 99:
                case 104:
                case 108:
                case 130:
                    this.fireHandler(1);
                    return true;
            }
        }
        return false;
    }

    /**
     * 处理按键输入。
     *
     * @param keyCode lcdui 按键码
     */
    public final void handleKey(int keyCode) {
        if (layout == null) {
            return;
        }
        if (keyCode == 0) {
            return;
        }
        // A consumed back key ends handling before any other key mapping runs.
        boolean _s = this.handleBackKey(keyCode, false);
        if (_s) {
            return;
        }
        Component target = null;
        switch (keyCode) {
            case -7:
                if (background != null) {
                    try {
                        // Exceptions from the background's onBack are swallowed so a back press
                        // never escapes this method.
                        this.background.onEvent(this);
                    } catch (Exception e) {
                    }
                }
                break;
            case -6:
            case 53:
                this.fireHandler(0);
                break;
            // These are the MIDP codes for #, *, 0, 1, 3, 7 and 9; each goes to the first matching
            // child, followed by handler 0.
            case 35:
            case 42:
            case 48:
            case 49:
            case 51:
            case 55:
            case 57:
                target = this.layout.findChild(true, 0);
                if (target != null) {
                    target.handleEvent(keyCode);
                    this.fireHandler(0);
                }
                break;
            // Keys 2, 4, 6 and 8 look up children by flags 256, 1024, 2048 and 512 and open,
            // close, expand or collapse them.
            case 50:
                target = this.layout.findChild(false, 256);
                if (target != null) {
                    target.keyUp();
                }
                break;
            case 52:
                target = this.layout.findChild(false, 1024);
                if (target != null) {
                    target.keyLeft();
                }
                break;
            case 54:
                target = this.layout.findChild(false, 2048);
                if (target != null) {
                    target.keyRight();
                }
                break;
            case 56:
                target = this.layout.findChild(false, 512);
                if (target != null) {
                    target.keyDown();
                }
                break;
        }
        // When the key reached a grid, its selected item becomes the current target.
        if (target != null && (target instanceof SelectableGrid)) {
            this.setCurrentTarget(((SelectableGrid) target).selected);
        }
        this.handleBackKey(keyCode, true);
    }

    /**
     * Static methods keep a stack of open panels in openWindows, whose last element is the top, and
     * route pointer and key input to that top panel. Each instance holds one panel's layout, flag bits
     * and drag state.
     */

    /**
     * Paints panels from bottom to top, so later panels draw over earlier ones. A panel whose
     * getHeightOrDefault() is 1 or 3 hides every panel beneath it, and null slots in the stack are
     * skipped.
     */
    public static void paintPanels(Graphics graphics) {
        int openWindows = UiScreen.openWindows.size();
        for (int i = 0; i < openWindows;
                i++) {
            UiScreen screen; if ((screen = (UiScreen)
                    UiScreen.openWindows.elementAt(i)) == null) {
                continue;
            }

            // a panel is only drawn when no later panel covers the screen
            boolean visible = true;
            int above = i + 1;
            while (above < openWindows) {
                // The scan stops at the first later panel in mode 1 or 3. Any other mode lets the
                // lower panel show through.
                int mode; if ((mode = ((UiScreen)
                        UiScreen.openWindows.elementAt(above)).
                        getHeightOrDefault()) != 1 && mode != 3) {
                    visible = true;
                    above++;
                    continue;
                }
                visible = false;
                break;
            }
            if (visible == true) {
                // A mode-1 panel at the bottom of the stack gets the shade drawn under it before
                // it paints.
                if (i == 0 && screen.getHeightOrDefault() == 1) {
                    UiRenderer.drawShade(graphics);
                }


                // Only the top panel gets a backdrop. Mode 0 clears the whole screen first, and
                // mode 1 dims what lies beneath.
                if (i == openWindows - 1) {
                    if (screen.getHeightOrDefault() == 0) {
                        UiRenderer.
                                fillColorRect(graphics, Integer.MIN_VALUE, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

                    } else if (screen.getHeightOrDefault() == 1) {
                        UiRenderer.drawShade(graphics);


                    }
                }
                // Painted after the backdrop, so the backdrop never covers this panel.
                screen.paint(graphics);
            }
        }


    }


    /**
     * Handles one frame of input for the top panel in the order press, drag, release, hold, key,
     * then closes it if bit 2 got set. Press runs before drag so the drag delta starts from the
     * new press point.
     */
    public static void handleInput() {
        UiScreen lastRef; if ((lastRef = peekPanel())
                == null) {
            return;
        }

        UiScreen last = lastRef;
        // With no layout there is nothing to hit-test, so the panel is marked for closing and
        // popped at the end of this call.
        if (lastRef.layout == null) {
            last.setFlagBit(true, 2);
        } else if (last.layout.isDirty()) {
            last.layout.doLayout();
        }


        // Pointer and key input reach the panel only when bit 1 is set and it is not already
        // closing.
        if (!lastRef.hasFlagBit(2) && lastRef.hasFlagBit(1)) {
            int mouseX;
            int mouseY;
            LayoutNode target;
            if (lastRef.layout != null) {
                mouseX = MainCanvas.unpackX(MainCanvas.pressX);
                mouseY = MainCanvas.unpackY(MainCanvas.pressX);
                // A coordinate of -1 means no event of that kind is pending. Each handled point is
                // then reset to Integer.MIN_VALUE, so it is processed only once.
                if (mouseX != -1 &&
                        mouseY != -1) {
                    lastRef.body = null;
                    lastRef.setFlagBit(false, 4);
                    // A press on a scrollbar sprite scrolls that sprite's target and sets bit 4,
                    // which inverts later drags.
                    target = lastRef.layout.findNodeAt(mouseX, mouseY);
                    if (target != null) {
                        if (target instanceof Component) {
                            lastRef.body = (Component) target;
                        } else if (target instanceof PlayerSprite) {
                            lastRef.body = ((PlayerSprite) target).getTarget();
                            lastRef.setFlagBit(true, 4);
                        }
                    }


                    int pressY = mouseY;
                    int pressX = mouseX;
                    // The press point becomes both the drag origin and the swipe origin. posZ,
                    // counter and the swipe flag all start fresh for this gesture.
                    lastRef.posX = lastRef.count = pressX;
                    lastRef.posY = pressY;
                    lastRef.posZ = 0;
                    GameController.setFlag(false, 4);

                    counter = (short) 0;
                    // Clearing bit 32 makes the hold step look up a new hold target for this
                    // press.
                    lastRef.setFlagBit(false, 32);

                    activeWidget = null;
                    MainCanvas.pressX = Integer.MIN_VALUE;
                }
            }

            UiScreen screenRef;
            if ((screenRef = lastRef).layout != null) {
                mouseX = MainCanvas.unpackX(MainCanvas.moveX);
                mouseY = MainCanvas.unpackY(MainCanvas.moveX);
                if (mouseX != -1 &&
                        mouseY != -1) {
                    int deltaY;
                    // Manhattan distance since the last point; for example, (100,50) to (90,62)
                    // gives 10 + 12 = 22.
                    int distance = Math.abs((deltaY = mouseY - screenRef.posY)) + Math.abs(mouseX - screenRef.posX);
                    if (screenRef.body != null) {
                        screenRef.posZ += distance;
                    }


                    // Once the total drag reaches 30, the gesture no longer counts as a hold.
                    if ((counter += distance) >= 30) {
                        MainCanvas.clearPointer();
                    }
                    // a long leftward swipe marks the top panel for closing
                    if (screenRef.count - mouseX >= canvasDefault) {
                        UiScreen lastScreen;
                        if (!GameController.hasFlag(4) &&
                                (lastScreen = peekPanel()) != null) {
                            UiScreen lastRef0 = lastScreen;
                            int panelState;
                            // States 11, 12, 13, 99 and 100 cannot be closed by a swipe.
                            switch (panelState = lastRef0.state) {
                                case 11:
                                case 12:
                                case 13:
                                case 99:
                                case 100:
                                    break;
                                default:
                                    lastRef0.setFlagBit(true, 2);
                                    break;
                            }
                        }

                        // This is set even when the panel refused to close. It stops one swipe
                        // from marking more than once and makes the release that ends the swipe be
                        // swallowed.
                        GameController.setFlag(true, 4);
                    }
                    // The next drag delta is measured from here.
                    screenRef.posX = mouseX;
                    screenRef.posY = mouseY;
                    if (screenRef.body != null) {
                        PlayerSprite spriteRef;
                        if ((spriteRef = screenRef.body.getScroller())
                                != null) {
                            int trackLength;
                            // With a scrollbar sprite, the vertical delta is scaled from track
                            // length to content length. For example, height 130, content 400 and
                            // delta 5 give 5 * 400 / (130 - 30) = 20. Multiplying before dividing
                            // keeps integer precision, and a track of 30 or less leaves the delta
                            // unscaled.
                            if ((trackLength = (spriteRef.getPosY()
                                    - 30)) > 0) {
                                deltaY = deltaY * spriteRef.getExtent() / trackLength;
                            }
                        }

                        // A drag that started on the scrollbar moves the content in the opposite
                        // direction to a drag on the content itself.
                        if (screenRef.hasFlagBit(4)) {
                            deltaY = -deltaY;
                        }
                        screenRef.body.scrollBy(0, deltaY);
                    }
                    MainCanvas.moveX = Integer.MIN_VALUE;
                }
            }

            UiScreen lastRef1; if ((lastRef1 = lastRef).layout != null) {
                int mouseX1;
                int mouseY1;
                if ((mouseX1 = MainCanvas.unpackX(MainCanvas.upX)) !=
                        -1 && (mouseY1 = MainCanvas.unpackY(MainCanvas.upX)) != -1) {
                    // A release after a swipe only clears the swipe flag and fires no tap.
                    if (GameController.hasFlag(4)) {
                        GameController.setFlag(false, 4);
                    } else {
                        UiRenderer.showTip(mouseX1, mouseY1, 1);
                        lastRef1.setFlagBit(true, 8);

                        target = lastRef1.layout.findAt(mouseX1, mouseY1);
                        lastRef1.setCurrentTarget(target);

                        // Key -7 is sent only when all of these hold: the release is on nothing,
                        // the drag is under 30, bit 16 is set, the point is outside the layout
                        // bounds, and the panel is not in mode 1.
                        if (target == null) {
                            if (target == null &&
                                    lastRef1.posZ < 30 &&
                                    lastRef1.hasFlagBit(16) &&
                                    !Utils.rectContains(lastRef1.layout.getTotalX(),
                                            lastRef1.layout.getTotalY(),
                                            lastRef1.layout.getPosX(),
                                            lastRef1.layout.getPosY(),
                                            mouseX1, mouseY1) &&
                                    lastRef1.getHeightOrDefault() != 1) {
                                lastRef1.handleKey(-7);
                            }

                        } else if (target instanceof PlayerSprite) {
                            PlayerSprite spriteRef1 = (PlayerSprite) target;
                            // A scrollbar release counts as a tap only within 10 of drag. The half
                            // of the bar that was tapped picks the scroll direction.
                            if (lastRef1.posZ <= 10) {
                                Component compRef;
                                if ((compRef = spriteRef1.getTarget()) != null) {
                                    if (spriteRef1.contains(mouseX1, mouseY1)) {
                                        compRef.scrollUp();

                                    } else {
                                        compRef.scrollDown();
                                    }
                                }
                            }
                        } else if (lastRef1.posZ < 30) {
                            processScreenEvent(target);
                            if (target.getType() == 99) {
                                lastRef1.handleKey(-7);
                            } else {
                                lastRef1.handleKey(53);
                            }
                        }
                    }
                }
            }

            UiScreen lastRef2 = lastRef;
            // While the pointer is pressed, the hold target is found once per press, guarded by
            // bit 32. Its handler fires on every frame in which the hold point stays valid.
            if (MainCanvas.isLongPress()) {
                int holdX;
                int holdY;
                if ((holdX = MainCanvas.unpackX(MainCanvas.downX)) !=
                        -1 && (holdY = MainCanvas.unpackY(MainCanvas.downX)) != -1) {
                    if (!lastRef2.hasFlagBit(32)) {
                        activeWidget = lastRef2.layout.findAt(holdX, holdY);
                        lastRef2.setFlagBit(true, 32);
                    }
                    if (activeWidget != null) {
                        lastRef2.setCurrentTarget(activeWidget);
                        processScreenEvent(activeWidget);
                        lastRef2.fireHandler(0);
                    }
                }
            }
            // Keys are passed after pointer handling. clearInput then drops this frame's input so
            // nothing is handled twice.
            lastRef.handleKey(MainCanvas.keyCode);
            MainCanvas.clearKeys();
            if (MainCanvas.upX !=
                    Integer.MIN_VALUE) {
                MainCanvas.clearPointers();
            }
        }

        // Checked last, so a close requested by any step above, or by a missing layout, pops the
        // panel in the same frame.
        if (lastRef.hasFlagBit(2)) {
            popPanel(lastRef);
        }
    }


    /**
     * Builds and pushes panel 13 with one cell per slot in grid 1301. An empty slot shows sprite
     * 1205 and is set inactive, while a filled slot shows its role's layer and is set active. If
     * an exception is thrown, the grid may be left partly filled but the panel is still pushed.
     */
    public static void refreshSlotList() {
        UiScreen screenRef;
        int rows = 0;
        screenRef = createPanel(13);
        screenRef.background = Action.create();
        screenRef.centerRoot();
        UiScreen lastRef; if ((lastRef = screenRef)
                != null) {
            try {
                FigureIcon figureRef;
                MapNode nodeRef;
                SelectableGrid gridRef;
                if ((gridRef = lastRef.getPanelAt(1301)) != null) {
                    // The grid builds its items lazily, so build(0) runs only the first time.
                    if (gridRef.items == null) {
                        gridRef.doLayout();
                    }
                    rows = 4;
                    int columns = 2;
                    // Holds one row of cell X/Y per slot, with four rows.
                    int[][] cells = new int[rows][columns];
                    int slot = 0;
                    while (slot < gridRef.getChildCount()) {
                        if ((figureRef = (FigureIcon)
                                gridRef.getChild(slot)) != null) {
                            cells[slot][0] = figureRef.getTotalX();
                            cells[slot][1] = figureRef.getTotalY();
                            if ((nodeRef = MainCanvas.getUnit(slot)) == null) {
                                GameSprite spriteRef;
                                spriteRef = GameSprite.loadSprite(1205, false);

                                figureRef.setFigure(spriteRef);
                                figureRef.setAnimating(false);
                            } else {
                                GameSprite layerSprite;
                                layerSprite = nodeRef.createLayer(false);
                                figureRef.setFigure(layerSprite);
                                figureRef.setAnimating(true);
                            }
                        }
                        slot++;
                    }


                    FriendInfo infoRef;
                    // The detail text follows the grid's current selection.
                    infoRef = MainCanvas.getUnit(gridRef.selectedIndex);
                    showPropertyDetail(lastRef, infoRef);

                }
            } catch (Exception exception) {
            }
        }
        pushPanel(screenRef);
    }


    /**
     * Fills detail text 1304 for a role and sets label 1303 from status bit 4. A null role clears
     * 1304 and leaves 1303 unchanged. A missing element or an exception ends the method quietly.
     */
    public static final void showPropertyDetail(UiScreen screenRef,
                                                FriendInfo infoRef) {
        try {
            Button buttonRef;
            if ((buttonRef = (Button)
                    screenRef.getElementByKey(1304)) == null) {
                return;
            }
            if (infoRef == null) {
                buttonRef.setText("");

            } else {
                String info;
                if (infoRef == null) {
                    info = "";
                } else {
                    StringBuffer sb;
                    sb = new StringBuffer();
                    sb.append(new StringBuffer().append(infoRef.getName()).
                            append("(").
                            append(GameDescriptions.getJobName(infoRef.getCode())).
                            append(")").append(" ").append(infoRef.getWeight()).
                            append("\u7ea7").append("\n").toString());

                    sb.append(new StringBuffer().append(GameDescriptions.getSexName(infoRef.getRank())).
                            append("\n").toString());

                    sb.append(new StringBuffer().append("\u5730\u56fe:").
                            append(infoRef.mapName).append("\n").toString());

                    // Status fragments each end in a space and are appended in a fixed order. The
                    // status line is added only when at least one fragment applies.
                    String statusText;
                    String info1 = "";
                    // Status 4 and extended status 512 show a remaining time from refreshLayer().
                    // Each is skipped when that call returns empty.
                    if (infoRef.hasStatus(4) &&
                            !Utils.isBlank(statusText = infoRef.refreshLayer())) {

                        info1 = new StringBuffer().append(info1).
                                append("\u4e34\u65f6\u5220\u9664\u5269\u4f59").
                                append(statusText).append(" ").
                                toString();

                    }
                    if (infoRef.hasStatus(8)) {
                        info1 = new StringBuffer().append(info1).
                                append("\u51bb\u7ed3\u8d44\u4ea7\u4e2d ").
                                toString();

                    }
                    if (infoRef.hasStatus(16)) {
                        info1 = new StringBuffer().append(info1).append("\u51fa\u79df\u4e2d ").
                                toString();

                    }
                    if (infoRef.hasStatus(32)) {
                        info1 = new StringBuffer().append(info1).append("\u96c7\u4f63\u4e2d ").
                                toString();

                    }
                    if (infoRef.hasStatus(64)) {
                        info1 = new StringBuffer().append(info1).append("\u5c01\u53f7\u4e2d ").
                                toString();

                    }
                    if (infoRef.hasStatus(128)) {
                        info1 = new StringBuffer().append(info1).append("\u7981\u8a00\u4e2d ").
                                toString();

                    }
                    if (infoRef.hasStatus(512) &&
                            !Utils.isBlank(statusText = infoRef.refreshLayer())) {

                        String info2;
                        info2 = new StringBuffer().append(info1).
                                append("\u6267\u884c\u79bb\u7ebf\u4efb\u52a1").
                                append(infoRef.getTaskName()).toString();

                        info1 = new StringBuffer().append(info2).
                                append(",\u5269\u4f59").append(statusText).
                                append(" ").toString();

                    }
                    if (infoRef.hasStatus(256)) {
                        info1 = new StringBuffer().append(info1).
                                append("\u7981\u6b62\u8bc4\u8bba(\u76f8\u518c)\u4e2d ").
                                toString();

                    }
                    if (!Utils.isBlank(info1)) {

                        sb.append(new StringBuffer().
                                append("\u72b6\u6001:").append(info1).
                                toString());
                    }
                    info = sb.toString();
                }
                buttonRef.setText(info);
                TextBox boxRef;
                if ((boxRef = (TextBox)
                        screenRef.getElementByKey(1303)) == null) {
                    return;
                }
                // The label flips on status bit 4, the same bit that adds the remaining time
                // above.
                if (infoRef.hasStatus(4)) {
                    boxRef.setText("\u6062\u590d\u5220\u9664");

                } else {
                    boxRef.setText("\u5220\u9664\u89d2\u8272");


                }

            }
        }
        catch (Exception exception) {
        }
    }


    /**
     * Opens panel 99 with bit 16 cleared, so a tap outside its layout does not send key -7.
     */
    public static void openPlatformCenter() {
        {
            UiScreen screenRef;
            (screenRef = createPanel(99)).setFlagBit(false, 16);

            screenRef.background = Action.create();
            screenRef.centerRoot();
            refreshAccountInfo(screenRef);

            TextBox boxRef;
            if ((boxRef = (TextBox)
                    screenRef.getElementByKey(1107)) != null) {
                boxRef.setText("\u5e73\u53f0\u4e2d\u5fc3");
                boxRef.setId(21061);
            }
            pushPanel(screenRef);

        }
    }


    /**
     * Copies account settings into elements 1101, 1103, 1102 and 1105, skipping any that are
     * missing. An exception stops the remaining fields.
     */
    public static void refreshAccountInfo(UiScreen screenRef) {
        if (screenRef == null) {
            return;
        }
        try {
            TextBox boxRef;
            if ((boxRef = (TextBox)
                    screenRef.getElementByKey(1101)) != null) {
                boxRef.setText(GameController.hostAddress);
            }

            TextBox boxRef1;
            if ((boxRef1 = (TextBox)
                    screenRef.getElementByKey(1103)) != null) {
                String info;
                // A non-empty password hash is shown masked, and an empty one is shown as it is.
                if (!Utils.isBlank(info = GameController.passwordHash)) {
                    info = "******";
                }
                boxRef1.setText(info);
            }

            TextBox boxRef0;
            if ((boxRef0 = (TextBox)
                    screenRef.getElementByKey(1102)) != null) {
                TextBox boxRef2 = boxRef0;
                // Without a check icon, the element falls back to a text mark.
                if (boxRef0.getIcon() == null) {
                    boxRef2.setText(GameController.autoConnect ? "√" : "");

                } else {
                    boxRef0.setVisibleFlag(GameController.autoConnect);

                }
            }

            TextBox boxRef3;
            if ((boxRef3 = (TextBox)
                    screenRef.getElementByKey(1105)) != null) {
                boxRef3.setText(ServerZone.getSelectedLabel());
            }
        } catch (Exception exception) {
        }
    }


    /**
     * Runs only when promptRegister() returns false. It builds a new role with random gender and
     * job, names it from the job, and shows it on panel 10.
     */
    public static void openRegion(int region) {
        if (!(GameController.promptRegister())) {
            MainCanvas.stateProgress = region;
            FriendInfo regionInfo;
            (regionInfo = new FriendInfo()).setTargetId((byte) Utils.randomRange(0, 1));
            regionInfo.setCode((byte) Utils.randomRange(1, 3));
            regionInfo.updateRelation();
            FriendInfo playerRef = regionInfo;
            // The inventory is attached before fillPropertyPanel reads equipment from the role.
            Inventory inventoryRef = new Inventory(playerRef);

            playerRef.skills = inventoryRef;
            playerRef.setName(GameController.queryString(playerRef.getCode()));
            UiScreen screenRef;
            screenRef = createPanel(10);
            screenRef.background = Action.create();
            screenRef.centerRoot();
            fillPropertyPanel(screenRef, playerRef);
            pushPanel(screenRef);


        }
    }


    /**
     * A null panel or null role does nothing. bindRole runs first, so later elements read the
     * bound role.
     */
    public static void fillPropertyPanel(UiScreen screenRef, FriendInfo playerRef) {
        if (screenRef == null) {

            return;
        }
        if (playerRef == null) {
            return;
        }
        try {
            screenRef.layout.setUserData(playerRef);
            TextBox boxRef;
            if ((boxRef = (TextBox)
                    screenRef.getElementByKey(1008)) != null) {
                boxRef.setText(playerRef.getName());
            }

            Button buttonRef;
            if ((buttonRef = (Button)
                    screenRef.getElementByKey(1006)) != null) {
                buttonRef.setText(GameDescriptions.getSexName(playerRef.getRank()));
            }
            SelectableGrid gridRef;
            if ((gridRef = screenRef.getPanelAt(1016)) != null) {
                gridRef.setItems(playerRef.getLevelItems());
            }
            // Stats and sprite are recalculated before the sprite is taken, so the portrait
            // reflects them.
            playerRef.hasPackedStats();
            playerRef.applyLayer();
            FigureIcon figureRef;
            if ((figureRef = (FigureIcon)
                    screenRef.getElementByKey(1001)) != null) {
                GameSprite spriteRef;
                GameSprite spriteRef0;
                // Animation 5 is set on the sprite returned by cloneSprite, not on the one held by
                // the role.
                spriteRef = GameSprite.cloneSprite(spriteRef0 = playerRef.getLayer(), true);
                GameSprite gameSprite = spriteRef;


                gameSprite.setActionAndFrame(5, -1);
                figureRef.setFigure(spriteRef);
            }
            ProgressIconItem itemRef;
            if ((itemRef = (ProgressIconItem)
                    screenRef.getElementByKey(1015)) != null) {
                itemRef.setIcon(UiRenderer.getSprite(playerRef.getRankImageId()), 0, 0, 3);


            }
        } catch (Exception exception) {
        }
    }


    /**
     * The welcome text and default portrait are set only when withPortrait is true. The message
     * text is always set.
     */
    public static final void fillMessagePanel(UiScreen screenRef, String info, boolean withPortrait) {
        if (screenRef == null) {
            return;
        }
        try {
            if (withPortrait) {
                Button buttonRef;
                if ((buttonRef = (Button)
                        screenRef.getElementByKey(10001)) != null) {
                    buttonRef.setText(Constants.getWelcomeMessage());

                }
                FigureIcon figureRef;
                if ((figureRef = (FigureIcon)
                        screenRef.getElementByKey(10002)) != null) {
                    figureRef.setFigure(GameSprite.reloadLast());

                }
            }


            TextBox boxRef;
            if ((boxRef = (TextBox)
                    screenRef.getElementByKey(10003)) != null) {
                boxRef.setText(info);


            }
        } catch (Exception exception) {
        }
    }


    /**
     * Needs a parent panel whose Pager has a selected item and definition, plus a layout; if any
     * is missing, nothing changes. statsMode shows the item's stats and icon, otherwise its header
     * and description.
     */
    public static void refreshItemDetail(UiScreen screenRef, boolean statsMode) {
        if (screenRef == null) {
            return;
        }
        try {
            UiScreen parentRef;
            if ((parentRef = screenRef.parent) == null) {
                return;
            }
            Pager pagerRef;
            if ((pagerRef = parentRef.getStateData()) == null) {
                return;
            }
            Equipment itemRef;
            if ((itemRef = pagerRef.getStatusBar()) == null) {
                return;
            }
            Equipment defRef;
            if ((defRef = pagerRef.getStatusBar()) == null) {
                return;
            }
            Component layoutRef;
            if ((layoutRef = screenRef.layout) == null) {
                return;
            }
            layoutRef.resetScroll();
            Component styleRef = (SelectableGrid) screenRef.getElementByKey(2702);
            LayoutNode extraNode = screenRef.getElementByKey(2710);
            // The extent of node 2710 is read before the node is hidden. When the node stays
            // hidden, the text view grows by that amount, but only for style 2.
            int extra = 0;
            if (extraNode != null) {
                extra = extraNode.getPosY();
            }
            layoutRef.attachChild(extraNode, false);
            if (statsMode) {
                // In stats mode, node 2710 goes back in as the first child.
                layoutRef.addChildAt(extraNode, 0);
            } else {
                layoutRef.attachChild(extraNode, false);
            }
            LayoutNode footerNode = screenRef.getElementByKey(2713);
            // The footer is taken out here and re-added 28 higher after centerRoot, so it takes no
            // part in centering.
            layoutRef.attachChild(footerNode, false);
            Button buttonRef;
            if ((buttonRef = (Button)
                    screenRef.getElementByKey(2701)) != null) {
                if (styleRef != null && styleRef.layout[0] == 2) {
                    if (statsMode) {
                        buttonRef.setViewHeight(buttonRef.getPosY());
                    } else {
                        buttonRef.setViewHeight(buttonRef.getPosY() + extra);
                    }
                }
                buttonRef.setScrollRange(buttonRef.getTextHeight());
                String text = null;
                if (statsMode) {
                    if (pagerRef.getResources() != null) {
                        text = Equipment.compareText(defRef, Inventory.findByType(pagerRef.getResources().skills, defRef.itemType), (byte) 0);
                        FigureIcon figureRef;
                        if ((figureRef = (FigureIcon)
                                screenRef.getElementByKey(2712)) != null) {
                            figureRef.setFigure(Unit.buildUpgrade(pagerRef.getResources(), itemRef));
                        }
                    }
                } else {
                    String header = defRef.getNameText(true);
                    // Category 15 shows only the name. Other categories add the count (" x ") and the price.
                    if (defRef.getCategory() != 15) {
                        header = new StringBuffer().append(header).append(Constants.getText(64)).
                                append(defRef.grade).append("  ").append(ColorText.getText(2, 2)).
                                append(defRef.getPower()).toString();
                    }
                    String headerLine = new StringBuffer().append(header).append("\n").toString();
                    text = new StringBuffer().append(headerLine).
                            append(itemRef.getInfoAt(pagerRef.getResources(), buttonRef.getPosX() - 14)).toString();
                }
                buttonRef.setText(text);
                buttonRef.resetScroll();
            }
            screenRef.centerRoot();
            if (footerNode != null) {
                layoutRef.addChild(footerNode);
                footerNode.moveBy(0, -28);
            }
        } catch (Exception exception) {
        }
    }


    /**
     * Opens panel 44. The six counters are read as shorts, in this order, only when the last
     * response is OK and another response is queued; otherwise they keep their initial values.
     */
    public static void openMailSystem() {
        UiScreen screenRef = createPanel(44);
        Mail mailRef = new Mail();

        DataBuffer db;
        if (Network.isSuccess(db = Network.requestMailCounts())
                && (db = Network.getResponse()) != null) {
            mailRef.counters[0] = db.readShort();
            mailRef.counters[1] = db.readShort();
            mailRef.counters[2] = db.readShort();
            mailRef.counters[3] = db.readShort();
            mailRef.counters[4] = db.readShort();
            mailRef.counters[5] = db.readShort();
        }


        // The Pager and its Mail are attached before populateMailSystem, which reads them back
        // through getStateData().
        Pager generatorRef = Pager.create(screenRef);

        generatorRef.setGenerator(mailRef);
        populateMailSystem(screenRef);
        screenRef.background = Action.create();

        screenRef.centerRoot();
        pushPanel(screenRef);
        // Player flags 8192 and 262144 are cleared once the panel is open.
        GameController.setPlayerFlag(GameController.player, 8192, false);

        GameController.
                setPlayerFlag(GameController.player, 262144, false);


    }


    /**
     * Rebuilds grid 4401 from templates 4402 (section header) and 4403 (entry), in three sections.
     * clearItems runs first, so a repeat call does not duplicate rows. A count of -1 marks an
     * entry with no counter.
     */
    public static void populateMailSystem(UiScreen screenRef) {
        try {
            Mail mailRef = screenRef.getStateData().getGenerator();
            TextBox boxRef;
            if ((boxRef = (TextBox)
                    screenRef.getElementByKey(4406)) != null) {
                boxRef.setText("\u90ae\u4ef6\u7cfb\u7edf");
            }
            SelectableGrid gridRef;
            if ((gridRef = screenRef.getPanelAt(4401)) == null) {
                return;
            }
            gridRef.removeAllChildren();
            TextBox boxRef0;
            if ((boxRef0 = (TextBox)
                    screenRef.getElementByKey(4402)) == null) {
                return;
            }
            Entry entryRef;
            if ((entryRef = (Entry)
                    screenRef.getElementByKey(4403)) == null) {
                return;
            }
            addMailButton(gridRef, boxRef0, 55);
            addMailItem(gridRef, entryRef, -1, 68, "\u5199\u4fe1", 21020);

            addMailItem(gridRef, entryRef, -1, 56, "\u5199\u4fe1", 21021);

            addMailButton(gridRef, boxRef0, 43);
            addMailItem(gridRef, entryRef, mailRef.counters[0], 48, "\u67e5\u770b",
                    21022);

            addMailItem(gridRef, entryRef, mailRef.counters[1], 46, "\u67e5\u770b",
                    21023);

            addMailItem(gridRef, entryRef, mailRef.counters[2], 45, "\u67e5\u770b",
                    21024);

            addMailItem(gridRef, entryRef, mailRef.counters[3], 47, "\u67e5\u770b",
                    21025);

            addMailButton(gridRef, boxRef0, 70);
            addMailItem(gridRef, entryRef, -1, 53, "\u67e5\u770b", 21026);

            addMailItem(gridRef, entryRef, mailRef.counters[4], 49, "\u67e5\u770b",
                    21027);

            addMailItem(gridRef, entryRef, mailRef.counters[5], 170, "\u67e5\u770b",
                    21028);

            gridRef.doLayout();


        } catch (Exception exception) {
        }
    }


    private static void addMailButton(SelectableGrid gridRef, TextBox boxRef, int textId) {
        TextBox boxRef0;
        (boxRef0 = (TextBox)
                boxRef.copy()).setText(Constants.getText(textId));
        gridRef.addChild(boxRef0);

    }


    /**
     * Copies the entry template and sets its text, title and action. A count above 0 is appended
     * in colour, so 3 gives the title plus " (3)"; a count of 0 or -1 shows the title alone.
     */
    private static void addMailItem(SelectableGrid gridRef, Entry entryRef, int count, int textId, String title, int actionId) {
        Entry entryRef0;
        TextBox boxRef;
        (boxRef = (TextBox)
                (entryRef0 = (Entry) entryRef.copy()).findChild(4404)).setText(Constants.getText(textId));
        TextBox boxRef0 = (TextBox)
                entryRef0.findChild(4405);
        String title0 = title;
        if (count > 0) {
            title0 = new StringBuffer().append(title).append(" ").
                    append(ColorText.colorize(new StringBuffer().
                    append("(").append(count).append(")").
                    toString(), 0)).
                    toString();

        }
        boxRef0.setRichText(title0);
        entryRef0.setId(actionId);
        gridRef.addChild(entryRef0);
    }


    /**
     * Opens panel 45 for mailType. Given a source panel, it links that panel as parent and shares
     * its mail generator. The panel is not pushed when template 4510 or grid 4502 is missing, and
     * when the first page is empty a message is shown instead.
     */
    public static void openMailEditor(int mailType, String title,
                                      UiScreen screenRef) {
        Pager generatorRef;
        UiScreen screenRef0;
        screenRef0 = createPanel(45);
        generatorRef = new Pager(screenRef0);
        generatorRef.mode = mailType;

        if (screenRef != null) {
            screenRef0.parent = screenRef;
            generatorRef.setGenerator(screenRef.getStateData().getGenerator());
        }
        screenRef0.background = Action.create();

        screenRef0.centerRoot();
        TextBox boxRef;
        if ((boxRef = (TextBox)
                screenRef0.getElementByKey(4501)) != null) {
            boxRef.setText(title);
        }
        TextBox contentRef = (TextBox) screenRef0.getElementByKey(4508);
        Entry entryRef;
        entryRef = (Entry) screenRef0.getElementByKey(4510);

        if (contentRef != null) {
            contentRef.setText("\u90ae\u4ef6\u6807\u9898");

        }
        LayoutNode entryRef0;
        if ((entryRef0 = screenRef0.getElementByKey(4515)) != null) {
            entryRef0.setFlag8(Mail.isSendableType(mailType));

        }
        if (entryRef == null) {
            return;
        }
        SelectableGrid gridRef;
        if ((gridRef = screenRef0.getPanelAt(4502)) == null) {
            return;
        }
        gridRef.addChild(entryRef);
        // One page holds as many mails as the grid has rows.
        generatorRef.setPageSize(gridRef.getChildCount());
        if (!(generatorRef.updatePage())) {
            showMessageDialog(title, "\u90ae\u4ef6\u5217\u8868\u4e2d\u6ca1\u6709\u90ae\u4ef6\uff01", true);


        } else {
            pushPanel(screenRef0);


        }
    }


    /**
     * Shows one mail per row in grid 4502. Rows past the end of the list get a null mail and empty
     * text, so a short page clears leftover content.
     */
    public static void updateMailEntries(UiScreen screenRef, Vector mails) {
        SelectableGrid gridRef;
        if ((gridRef = screenRef.getPanelAt(4502)) == null) {
            return;
        }
        if (gridRef.items == null) {
            gridRef.doLayout();
        }
        Entry entryRef = null;
        TextBox boxRef = null;
        TextBox boxRef0 = null;
        Mail mailRef = null;
        for (int i = 0; i < gridRef.getChildCount(); i++) {
            mailRef = null;
            if (!(Utils.isInvalidIndex(i, mails))) {
                mailRef = (Mail) mails.elementAt(i);

            }
            if ((entryRef = (Entry)
                    gridRef.getChild(i)) != null) {
                entryRef.setUserData(mailRef);
                if ((boxRef = (TextBox)
                        entryRef.findChild(4506)) != null) {
                    boxRef.setText(mailRef != null ? mailRef.title : "");


                }
                if ((boxRef0 = (TextBox)
                        entryRef.findChild(4507)) != null) {
                    boxRef0.setText((mailRef != null) ? mailRef.getStatusText() : "");

                }
            }
        }
    }


    /**
     * Opens panel 46 with a fresh Mail carrying the folder's send type and title. The Pager is set
     * before updateItemView runs.
     */
    public static void openMailFolder(String title, byte sendType) {
        Mail mailRef;

        UiScreen screenRef;
        screenRef = createPanel(46);
        screenRef.background = Action.create();

        screenRef.centerRoot();
        mailRef = new Mail();
        mailRef.sendType = sendType;
        mailRef.title = title;
        Pager generatorRef;
        generatorRef = Pager.create(screenRef);

        generatorRef.setGenerator(mailRef);
        updateItemView(screenRef);
        pushPanel(screenRef);


    }

	/**
	 * Returns quietly when the panel, pager or Mail is missing. Any exception is swallowed, which
	 * leaves the view partly updated.
	 */
	public static void updateItemView(UiScreen panel) {
		if (panel == null)
			return;
		try {
			Pager data;
			if ((data = panel.getStateData()) == null)
				return;
			Mail t;
			if ((t = data.getGenerator()) == null)
				return;

			TextBox bx;
			if ((bx = (TextBox) panel.getElementByKey(4605)) != null)
				bx.setText(t.getPeerNameOrHint(true));
			if ((bx = (TextBox) panel.getElementByKey(4607)) != null)
				bx.setText(t.giftAmountOne + "");
			if ((bx = (TextBox) panel.getElementByKey(4608)) != null)
				bx.setText(t.giftAmountThree + "");
			if ((bx = (TextBox) panel.getElementByKey(4602)) != null)
				bx.setText(t.feeOne + "");
			if ((bx = (TextBox) panel.getElementByKey(4603)) != null)
				bx.setText(t.feeThree + "");
			Button content;
			if ((content = (Button) panel.getElementByKey(4609)) != null)
				content.setText(t.getContentOrHint(true));

			SelectableGrid tab;
			if ((tab = panel.getPanelAt(4601)) == null)
				return;
			if (tab.selected == null)
				tab.selectAt(0);
			// attachments are handed out to the matching entries in order
			int slot = 0;
			Equipment g = null;
			for (int i = 0; i < tab.getChildCount(); i++) {
				LayoutNode item;
				if ((item = tab.getChild(i)) == null)
					continue;
				// Operator precedence means this skips anything that is not a Component, and any
				// Component whose id is none of 4611, 4616, 4617 or 4618.
				if (!(item instanceof Component)
						|| item.getPriority() != 4611
					&& item.getPriority() != 4616
					&& item.getPriority() != 4617
					&& item.getPriority() != 4618
					)
					continue;
				g = null;
				// The slot only advances when an attachment is handed out, so the four entry kinds
				// share one running index. Once attachments run out or are null, every later entry
				// gets null and shows the placeholder label.
				if (t.attachments != null && slot >= 0
						&& slot < t.attachments.length) {
					g = t.attachments[slot];
					slot++;
				}
				item.setUserData(g);
				Component cp = (Component) item;
				ProgressIconItem bar;
				if ((bar = (ProgressIconItem) cp
						.findChild(4612)) != null) {
					// Passing -1 for both quality and rarity marks an empty slot.
					bar.setIndex(g != null ? (int) g.quality : -1,
							g != null ? (int) g.rarity : -1);
					// The grade count is shown only above 1. A grade of 0 or 1, or no attachment,
					// sets the count to 0.
					bar.setCount(g != null && g.grade > 1 ? (int) g.grade : 0);
				}
				if ((bx = (TextBox) cp
						.findChild(4613)) != null)
					bx.setText(g != null ? g.itemName : "<添加道具>");
				if ((bx = (TextBox) cp
						.findChild(4614)) != null)
					bx.setFlag8(g != null);
			}
		} catch (Exception ex) {

		}
	}


	public static void openTradeWindow(UiScreen parent, Country c, byte mode) {
		if (c == null)
			return;
		UiScreen p = UiScreen.createPanel(108);
		Pager.create(p).setReader(c);
		// refreshTradeWindow reads kind to pick donation or exchange tables, so it must be set
		// before the refresh.
		p.kind = mode;
		p.parent = parent;
		p.background = Action.createBackdrop();
		p.centerRoot();
		// Only modes 0 and 1 request a list. For any other mode, refreshTradeWindow returns before
		// building the list or the totals.
		if (mode == 0)
			c.initNameTables();
		else if (mode == 1)
			c.loadTables();
		// The window is filled before pushPanel so it first appears populated.
		refreshTradeWindow(p, true);
		pushPanel(p);
	}

	public static void refreshTradeWindow(UiScreen panel, boolean flag) {
		if (panel == null)
			return;
		try {
			byte mode = panel.kind;
			Country c;
			if ((c = panel.getStateData().getReader()) == null)
				return;
			TextBox b;
			// A true flag rebuilds the tabs and list from the selected tab. A false flag only
			// refreshes the five resource totals.
			if (flag) {
				SelectableGrid tab;
				if ((tab = panel.getPanelAt(10801)) == null)
					return;
				// Exchange mode hides tabs 10802 and 10803.
				if (mode == 1) {
					tab.findChild(10802).setFlag8(false);
					tab.findChild(10803).setFlag8(false);
				}
				if (tab.selected == null)
					tab.selectAt(0);
				b = (TextBox) panel.getElementByKey(10807);
				String[][] nameT = null;
				int[][] valueT = null;
				// The selected tab's id is passed to Country as the table key.
				int tabNo = tab.selected.getPriority();
				if (mode == 0) {
					nameT = c.getNameTable(tabNo);
					valueT = c.getIntTable(tabNo);
					if (b != null)
						b.setText("捐赠");
				} else if (mode == 1) {
					nameT = c.getLabelTable(tabNo);
					valueT = c.getValueTable(tabNo);
					if (b != null)
						b.setText("兑换");
				}
				if (nameT == null)
					return;
				if (valueT == null)
					return;
				tab = panel.getPanelAt(10808);
				if (tab == null)
					return;
				tab.removeAllChildren();
				Component ent = (Component) panel.getElementByKey(10809);
				if (ent == null)
					return;
				// valueT is indexed by the same i, so it needs at least nameT.length rows, and
				// each nameT row needs two columns. If not, the exception ends the rebuild with
				// the list partly filled.
				for (int i = 0; i < nameT.length; i++) {
					Component entry;
					(entry = (Component) ent.copy()).setUserData((Object) valueT[i]);
					if ((b = (TextBox) entry
							.findChild(10810)) != null)
						b.setText(nameT[i][0]);
					if ((b = (TextBox) entry
							.findChild(10811)) != null)
						b.setText(nameT[i][1]);
					tab.addChild(entry);
				}
				if (tab.selected == null)
					tab.selectAt(0);
				tab.doLayout();
			}
			if ((b = (TextBox) panel.getElementByKey(10812)) != null)
				b.setText(Utils.formatAmount(c.food, 1));
			if ((b = (TextBox) panel.getElementByKey(10813)) != null)
				b.setText(Utils.formatAmount(c.gold2, 1));
			if ((b = (TextBox) panel.getElementByKey(10814)) != null)
				b.setText(Utils.formatAmount(c.wood, 1));
			if ((b = (TextBox) panel.getElementByKey(10815)) != null)
				b.setText(Utils.formatAmount(c.stone, 1));
			if ((b = (TextBox) panel.getElementByKey(10816)) != null)
				b.setText(Utils.formatAmount(c.iron, 1));

		} catch (Exception ex) {
		}
	}

	public static void openInviteWindow(Country country, UiScreen parent, byte isDeclareWar) {
		if (country == null)
			return;
		UiScreen dlg = UiScreen.createPanel(104);
		dlg.kind = isDeclareWar;
		dlg.parent = parent;
		Pager.create(dlg).setReader(country);
		LayoutNode b;
		// Tab 10404 is hidden unless the player manages this country.
		if (!country.isLeaderOf(GameController.player)
			&& (b = dlg
				.getElementByKey(10404)) != null)
			b.setFlag8(false);
		refreshDetailPanel(dlg, true);
		dlg.background = Action.createBackdrop();
		pushPanel(dlg);
	}

	/**
	 * A true struct re-attaches the page for the active tab and re-centres the root. A false
	 * struct only refreshes the texts of the active page.
	 */
	public static void refreshDetailPanel(UiScreen panel, boolean struct) {
		if (panel == null)
			return;
		try {
			Pager dp;
			if ((dp = panel.getStateData()) == null)
				return;
			Country country;
			if ((country = dp.getReader()) == null)
				return; 
			Component curPanel = panel.layout; 
			if (struct) {
				// detach all side pages before showing the selected one
				curPanel.removeChild(
					panel.getElementByKey(10405),
					false);
				curPanel
					.removeChild(panel
						.getElementByKey(10601),
						false);
				curPanel
					.removeChild(panel
						.getElementByKey(10501),
						false);
			}
			// This falls back to 10402 when no tab is selected or the grid is missing. selectNode
			// then makes that choice visible.
			int activeCat = 10402;
			SelectableGrid tab;
			if ((tab = panel
				.getPanelAt(10401)) != null) {
				if (tab.selected != null)
					activeCat = tab.selected.getPriority();
				tab.setSelected(tab.findChild(activeCat));
			}
			if (struct) {
				switch (activeCat) {
				case 10402: {
					LayoutNode mc = panel
						.getElementByKey(10405);
					curPanel.addChild(mc);
					break;
				}
				case 10403: {
					LayoutNode mc = panel
						.getElementByKey(10501);
					// Pages 10501 and 10601 are built on first visit by attaching child screens
					// 105 and 106, then looked up again.
					if (mc == null) {
						panel.copyChildrenFrom(UiScreen.createPanel(105));
						mc = panel
							.getElementByKey(10501);
					}
					curPanel.addChild(mc);
					tab = (SelectableGrid) panel
						.getElementByKey(10511);
					if (tab != null) {
						// The pager's item count follows the number of rows the roster grid
						// already has.
						dp.setItemCount(tab.getChildCount());
						dp.setFlag(false, 4);
					}
					break;
				}
				case 10404: {
					LayoutNode mc = panel
						.getElementByKey(10601);
					if (mc == null) {
						panel.copyChildrenFrom(UiScreen.createPanel(106));
						mc = panel
							.getElementByKey(10601);
					}
					curPanel.addChild(mc);
					break;
				}
				}
				panel.centerRoot();
			}

			switch (activeCat) {
			case 10402: {
				UiScreen p = panel;
				Pager dp2;
				Country c;
				if (p == null || (dp2 = p.getStateData()) == null
					|| (c = dp2.getReader()) == null)
					break;
				TextBox b;
				if ((b = (TextBox) p
					.getElementByKey(10406)) != null)
					b.setText(c.allianceName);
				if ((b = (TextBox) p
					.getElementByKey(10407)) != null)
					b.setText(c.countryName);
				if ((b = (TextBox) p
					.getElementByKey(10408)) != null)
					b
						.setText((c.level + 1)
							+ "级");
				if ((b = (TextBox) p
					.getElementByKey(10409)) != null)
					b.setText(""
						+ (c.gold));
				if ((b = (TextBox) p
					.getElementByKey(10410)) != null)
					b.setText(c.ruler);
				if ((b = (TextBox) p
					.getElementByKey(10411)) != null)
					b.setText(""
						+ (c.army));
				if ((b = (TextBox) p
					.getElementByKey(10412)) != null)
					b.setText(""
						+ (c.morale));
				if ((b = (TextBox) p
					.getElementByKey(10413)) != null)
					b.setText(""
						+ (c.applicantCount));
				if ((b = (TextBox) p
					.getElementByKey(10414)) != null)
					b.setText((c.taxRate)
						+ "%");
				if ((b = (TextBox) p
					.getElementByKey(10415)) != null)
					b.setText((c.cityCount)
						+ "/" + (c.cityTotal) + "");
				if ((b = (TextBox) p
					.getElementByKey(10416)) != null)
					b.setText((c.office) + "");
				if ((b = (TextBox) p
					.getElementByKey(10417)) != null)
					b.setText((c.nationType)
						+ "%");
				if ((b = (TextBox) p
					.getElementByKey(10418)) != null)
					b.setText((c.commandBooks) + "");
				if ((b = (TextBox) p
					.getElementByKey(10419)) != null)
					b.setText((c.prosperity)
						+ " / " + (c.populationLimit));
				if ((b = (TextBox) p
					.getElementByKey(10420)) != null)
					b.setText(Utils.formatAmount(c.reserve, 1));
				if ((b = (TextBox) p
					.getElementByKey(10421)) != null)
					b.setText(Utils.formatAmount(c.capacity, 1));
				if ((b = (TextBox) p
					.getElementByKey(10422)) != null)
					b.setText(Utils.formatAmount(c.food, 1));
				if ((b = (TextBox) p
					.getElementByKey(10423)) != null)
					b.setText(Utils.formatAmount(c.silver, 1));
				if ((b = (TextBox) p
					.getElementByKey(10424)) != null)
					b.setText(Utils.formatAmount(c.gold2, 1));
				if ((b = (TextBox) p
					.getElementByKey(10425)) != null)
					b.setText(Utils.formatAmount(c.wood, 1));
				if ((b = (TextBox) p
					.getElementByKey(10426)) != null)
					b.setText(Utils.formatAmount(c.stone, 1));
				if ((b = (TextBox) p
					.getElementByKey(10427)) != null)
					b.setText(Utils.formatAmount(c.iron, 1));
				boolean selfProvince = false, peace = false;

				Unit u;
				if ((u = GameController.player) != null) {
					// The player's country id being 0 or less counts as selfProvince. Without a
					// player, both flags stay false and both markers are hidden.
					selfProvince = GameController.player.getTargetId() <= 0;
					peace = (c.countryId == GameController.player.getTargetId());
				}
				if ((b = (TextBox) p
					.getElementByKey(10429)) != null)
					b.setFlag8(selfProvince);
				if ((b = (TextBox) p
					.getElementByKey(10428)) != null)
					b.setFlag8(peace);
			}
				break;
			case 10403:
				refreshRosterPanel(panel);
				break;
			case 10404:
				refreshCooldownPanel(panel);
				break;
			}

		} catch (Exception ex) {

		}
	}

	private static void refreshRosterPanel(UiScreen panel) {
		if (panel == null)
			return;
		Pager dp;
		if ((dp = panel.getStateData()) == null)
			return;
		Country country;
		if ((country = dp.getReader()) == null)
			return;
		// viewMode 3 selects the alternate row template and shows 10506 instead of 10510. The two
		// branches below fill different cells.
		boolean spy = country.queryType == 3;
		LayoutNode b;
		if ((b = (Entry) panel
			.getElementByKey(10510)) != null)
			b.setFlag8(!spy);
		if ((b = (Entry) panel
			.getElementByKey(10506)) != null)
			b.setFlag8(spy);
		Entry re = null;
		if (spy)
			re = (Entry) panel
				.getElementByKey(10520);
		else
			re = (Entry) panel
				.getElementByKey(10512);
		SelectableGrid g;
		if ((g = (SelectableGrid) panel
			.getElementByKey(10511)) == null)
			return;
		g.replaceChildren(re);
		Vector li;
		if ((li = country.members) == null)
			return;
		// This loops over the grid's existing rows, not the member list. Rows past the end of
		// members get null and blank text, and members beyond the last row are not shown.
		for (int i = 0; i < g.getChildCount(); i++) {
			FriendInfo d = null;
			// members carrying flag 64 are shown as empty rows
			if (!Utils.isInvalidIndex(i, li)
				&& (d = (FriendInfo) li.elementAt(i)).hasFlag(64))
				d = null;
			Component cp = (Component) g.getChild(i);
			if (cp != null) {
				cp.setUserData(d);
				TextBox b2 = (TextBox) cp.findChild(10513);
				// The colour changes only for a present member, so empty rows keep their previous
				// colour.
				if (d != null && b2 != null)
					b2.normalColor = (d.activity > 0
						? Constants.highlightColor
						: Constants.normalColor);
				if ((b2 = (TextBox) cp
					.findChild(10514)) != null)
					b2.setText(d != null ? d.getName() : "");
				if ((b2 = (TextBox) cp
					.findChild(10516)) != null)
					b2.setText(d != null ? ((((d.getWeight()) + "级") + GameDescriptions.getJobName(d.getGrade()))) : "");
				if (spy) {
					if ((b2 = (TextBox) cp
						.findChild(10521)) != null)
						b2.setFlag8(d != null);
					if ((b2 = (TextBox) cp
						.findChild(10522)) != null)
						b2.setFlag8(d != null);
				} else {
					if ((b2 = (TextBox) cp
						.findChild(10515)) != null)
						b2.setText(d != null ? d.getDisplayName() : "");
					if ((b2 = (TextBox) cp
						.findChild(10517)) != null)
						b2.setText(d != null ? ("" + (d.contribution)) : "");
					if ((b2 = (TextBox) cp
						.findChild(10518)) != null)
						b2.setText(d != null ? ("指令书数:" + (d.orderBookCount)) : "");
					if ((b2 = (TextBox) cp
						.findChild(10519)) != null) {
						String dt;
						// Status 1 shows the online label. Otherwise an empty formatted duration
						// shows "--".
						b2.setText(d != null
								? ((d.hasStatus(1) ? "在线"
										: (Utils.isBlank(dt = Formatter.formatDuration((int) d.expireTime,
										false)) ? "--" : (dt + "前"))))
								: "");
					}
				}
			}
		}
		if (g.selected == null)
			g.selectAt(0);
		TextBox tb;
		if ((tb = (TextBox) panel
			.getElementByKey(10523)) != null)
			tb.setText((dp.getItemCount())
				+ "人");
		if ((tb = (TextBox) panel
			.getElementByKey(10509)) != null) {
			String exp = "筛选";
			// A filterIndex of 0 keeps the default label. Any positive value must be a valid index
			// into filterNames.
			if (country.queryFilter > 0)
				exp = (GameDescriptions.filterNames[country.queryFilter]);
			tb.setText(exp);
		}
		if ((tb = (TextBox) panel
			.getElementByKey(10505)) != null)
			tb.setFlag8(country.isLeaderOf(GameController.player));
	}

	private static void refreshCooldownPanel(UiScreen panel) {
		if (panel == null)
			return;
		Pager dp;
		if ((dp = panel.getStateData()) == null)
			return;
		Country player;
		if ((player = dp.getReader()) == null)
			return;
		SelectableGrid g = (SelectableGrid) panel
			.getElementByKey(10612);
		Entry ent = (Entry) panel
			.getElementByKey(10613);
		if (g != null && ent != null) {
			// clear grid and reset selection
			g.removeAllChildren();
			// The scroll is reset so the rebuilt list starts at the top.
			if (g.getScroller() != null)
				g.getScroller().reset();

			byte[] codes = Country.getDefaultBytes();
			for (int i = 0; i < codes.length; i++) {
				Entry r;
				TextBox b;
				r = (Entry) ent.copy();
				if ((b = (TextBox) r
					.findChild(10614)) != null)
					b.setText(GameDescriptions.getCountryBookName(codes[i]));
				Object[] flags = null;
				boolean ready = false;
				if (player.commandUsage != null && i >= 0
					&& i < player.commandUsage.length) {
					// actionStates is read at the same position i as codes, so its rows must line
					// up with Country.getActionTypes().
					flags = player.commandUsage[i];
					// A state row whose first cell is not a Boolean drops the whole grid row
					// through continue, so the grid can end up with fewer rows than codes. With no
					// state row at all, the row is still added as not ready, with 10615 hidden.
					if (flags[0] != null && flags[0] instanceof Boolean)
						ready = (Boolean) flags[0];
					else
						continue;
				}
				if ((b = (TextBox) r
					.findChild(10616)) != null)
					b.setText(ready ? "冷却中" : "执行");
				if ((b = (TextBox) r
					.findChild(10615)) != null) {
					b.setFlag8(flags != null);
					if (flags != null) {
						// flags[1] must hold an Integer whenever flags[0] is a Boolean. Otherwise
						// the cast throws out of this method and only the catch in
						// refreshDetailPanel stops it.
						String l = Formatter.formatDuration(
							((Integer) flags[1]).intValue(), true);
						b.setText(ready ? ("剩余" + l)
								: (l
									+ "冷却"));
					}
				}

				// Each row keeps its ready flag as user data.
				r.setUserData(new Boolean(ready));
				g.addChild(r);
			}
			g.doLayout();
			if (g.selected == null)
				g.selectAt(0);

		}
		TextBox b;
		if ((b = (TextBox) panel
			.getElementByKey(10604)) != null)
			b.setText((player.nationType)
				+ "%");
		if ((b = (TextBox) panel
			.getElementByKey(10611)) != null)
			b.setTextWithFont(("" + (player.commandBooks)), 150);
		if ((b = (TextBox) panel
			.getElementByKey(10606)) != null)
			b.setText(("" + (player.reserve)));
		if ((b = (TextBox) panel
			.getElementByKey(10607)) != null)
			b.setText(("" + (player.capacity)));
		if ((b = (TextBox) panel
			.getElementByKey(10603)) != null) {
			// With an icon, the element's visibility follows maskFlag. Without one, it falls back
			// to a text marker driven by GameController.showMarkers.
			if (b.getIcon() != null)
				b.setVisibleFlag(player.visible);
			else
				b.setText(GameController.showMarkers ? "X" : "");
		}
		if ((b = (TextBox) panel
			.getElementByKey(10609)) != null)
			b
				.setText(player.housingLevel <= 0
						? "可执行"
						: ((player.housingLevel) + "天冷却"));
	}

    /**
     * Screen object built from a numbered layout; the static helpers create a panel with createPanel,
     * attach a Pager for their state, fill elements looked up by numeric key and then push the panel.
     */

    public static void fillMailForm(Mail mail) {
        if (mail == null) {
            return;
        }

        UiScreen layout = UiScreen.createPanel(47);
        Pager state = new Pager(layout);
        state.setGenerator(mail);
        layout.background = Action.create();
        layout.centerRoot();

        if (layout != null) {
            try {
                TextBox subjectLabel = (TextBox) layout.getElementByKey(4703);
                if (subjectLabel != null) {
                    subjectLabel.setText(mail.title);
                }

                TextBox typeLabel = (TextBox) layout.getElementByKey(4709);
                if (typeLabel != null) {
                    if (mail.hasFlag(1)) {
                        typeLabel.setText("\u53d6\u56de\u90ae\u4ef6");
                    } else if (mail.hasFlag(64)) {
                        typeLabel.setText("\u9000\u8fd8\u90ae\u4ef6");
                    } else if (mail.hasFlag(128)) {
                        typeLabel.setText("\u56de\u6267\u90ae\u4ef6");
                    } else {
                        typeLabel.setText("\u6536\u90ae\u4ef6");
                    }
                }

                TextBox partyLabel = (TextBox) layout.getElementByKey(4710);
                if (partyLabel != null) {
                    if (mail.hasFlag(1)) {
                        partyLabel.setText("\u6536\u4ef6\u4eba:" + mail.getPeerName());
                    } else {
                        partyLabel.setText("\u53d1\u4ef6\u4eba:" + mail.getPeerName());
                    }
                }

                SelectableGrid slots = layout.getPanelAt(4701);
                if (slots != null) {
                    // Hide the marker of every attachment row before filling them
                    for (int i = 0; i < slots.getChildCount(); i++) {
                        Component row = (Component) slots.getChild(i);
                        LayoutNode marker;
                        // Markers are cleared first so rows with no attachment this time don't
                        // keep a marker from an earlier fill.
                        if (row != null && (marker = row.findChild(4708)) != null) {
                            marker.setFlag8(false);
                        }
                    }

                    // A selection must exist before the rows are filled; the first visible row is
                    // taken when none is set.
                    if (slots.selected == null) {
                        slots.selectVisible(0);
                    }

                    // Only non-empty attachments take up a row
                    int slot = 0;
                    // The slot counter advances only for non-null attachments, so filled rows stay
                    // packed: attachments {A, null, B} go into rows 0 and 1, not 0 and 2.
                    for (int i = 0; mail.attachments != null && i < mail.attachments.length; i++) {
                        Equipment item;
                        Component row;
                        if ((item = mail.attachments[i]) != null && (row = (Component) slots.getChild(slot++)) != null) {
                            row.setUserData(item);

                            ProgressIconItem icon = (ProgressIconItem) row.findChild(4706);
                            if (icon != null) {
                                icon.setIndex(item.quality, item.rarity);
                                if (item.grade > 1) {
                                    icon.setCount(item.grade);
                                }
                            }

                            TextBox nameLabel = (TextBox) row.findChild(4707);
                            if (nameLabel != null) {
                                nameLabel.setText(item.itemName);
                            }

                            LayoutNode marker = (TextBox) row.findChild(4708);
                            if (marker != null) {
                                marker.setFlag8(item != null);
                            }
                        }
                    }

                    // Money goes in as three parts in high, mid, low order; the cost row below
                    // uses the same order.
                    fillRangeLabels(new int[]{mail.giftAmountOne, mail.giftAmountTwo, mail.giftAmountThree}, (Component) layout.getElementByKey(4712), true);
                    fillRangeLabels(new int[]{mail.feeOne, mail.feeTwo, mail.feeThree}, (Component) layout.getElementByKey(4713), true);

                    Button bodyButton = (Button) layout.getElementByKey(4704);
                    if (bodyButton != null) {
                        bodyButton.setText(mail.getContentSummary());
                    }

                    Component actionList = layout.getPanelAt(4711);
                    if (actionList != null) {
                        // Labels and handlers are read at the same index below, so every branch
                        // must add to both vectors, in the same order.
                        Vector labels = new Vector();
                        Vector handlers = new Vector();
                        if (mail != null) {
                            if (mail.hasFlag(32)) {
                                labels.addElement(Constants.getText(58));
                                handlers.addElement(new Integer(25401));
                            }
                            if (mail.hasAttachmentsOrFees()) {
                                if (mail.hasFlag(1)) {
                                    labels.addElement(Constants.getText(54));
                                    handlers.addElement(new Integer(25403));
                                } else {
                                    if (mail.hasFlag(32)) {
                                        labels.addElement(Constants.getText(76));
                                        handlers.addElement(new Integer(25402));
                                    }
                                    labels.addElement(Constants.getText(51));
                                    handlers.addElement(new Integer(25404));
                                }
                            } else {
                                labels.addElement(Constants.getText(52));
                                handlers.addElement(new Integer(25405));
                            }
                        }

                        // Options are filled from the last row upwards; rows left over are hidden
                        int used = 0;
                        // The first label lands in the last row; with three rows and two options,
                        // row 2 gets option 0, row 1 gets option 1, and row 0 is hidden. The used
                        // counter advances only when a row is filled.
                        for (int i = actionList.getChildCount() - 1; i >= 0; i--) {
                            TextBox option = (TextBox) actionList.getChild(i);
                            if (option != null) {
                                if (Utils.isInvalidIndex(used, labels)) {
                                    option.setFlag8(false);
                                } else {
                                    String text = (String) labels.elementAt(used);
                                    Integer handler = (Integer) handlers.elementAt(used);
                                    option.setTextWithFont(text, 247);
                                    option.setUserData(handler);
                                    used++;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {

            }
        }

        // The panel is pushed even when filling threw part way, since the exception is swallowed
        // above.
        pushPanel(layout);
    }

    public static void updateNavigation(UiScreen window, int direction, boolean useBuyPrice) {
        try {
            Button button = (Button) window.getElementByKey(203);
            if (direction > 0) {
                // In buy-price mode, going forward from the last page fires handler 1 and returns
                // instead of advancing, so the page indicator is left unchanged.
                if (useBuyPrice && button.current + 1 == button.total) {
                    window.fireHandler(1);
                    return;
                }
                button.advance();
            } else if (direction < 0) {
                button.retreat();
            }

            TextBox label = (TextBox) window.getElementByKey(207);
            if (label != null) {
                // The indicator is 1-based: current 0 of total 3 shows "1/3".
                label.setText((button.current + 1) + "/" + button.total);
            }
        } catch (Exception ignored) {

        }
    }

    public static void showCountryList(Country country, byte subType) {
        clearPanels();
        UiScreen layout = UiScreen.createPanel(101);

        // The kind is set before the Pager is created and the detail is filled.
        layout.kind = subType;
        Pager state = Pager.create(layout);
        state.setReader(country);
        layout.background = Action.create();
        layout.centerRoot();
        refreshCountryDetail(layout, true);
        pushPanel(layout);
    }

    public static void refreshCountryDetail(UiScreen layout, boolean changed) {
        if (layout == null) {
            return;
        }

        try {
            Pager browseState = layout.getStateData();
            if (browseState == null) {
                return;
            }

            Country country = browseState.getReader();
            if (country == null) {
                return;
            }

            SelectableGrid pager = layout.getPanelAt(10101);
            // The focus defaults to 10102 when there is no tab grid or nothing is selected;
            // otherwise the selected tab's priority is the focus id.
            int focusId = 10102;
            if (pager != null) {
                if (pager.selected != null) {
                    focusId = pager.selected.getPriority();
                }
                pager.setSelected(pager.findChild(focusId));
            }

            // On a change, all three sub-panels are hidden first and exactly one is made active
            // below.
            if (changed) {
                Component root = layout.layout;
                root.attachChild(layout.getElementByKey(10104), false);
                root.attachChild(layout.getElementByKey(10201), false);
                root.attachChild(layout.getElementByKey(10301), false);

                switch (focusId) {
                    case 10102: {
                        LayoutNode active;
                        if (country.isInvalid()) {
                            if ((active = layout.getElementByKey(10201)) == null) {
                                // Sub-panel 102 is built on first need by copying its children
                                // into this screen; later calls find 10201 by key and don't copy
                                // again.
                                layout.copyChildrenFrom(UiScreen.createPanel(102));
                                active = layout.getElementByKey(10201);
                            }
                        } else {
                            active = layout.getElementByKey(10104);
                        }

                        root.addChild(active);
                        break;
                    }

                    case 10103: {
                        LayoutNode upgrade = layout.getElementByKey(10301);
                        if (upgrade == null) {
                            // Same lazy build for sub-panel 103, keyed by 10301.
                            layout.copyChildrenFrom(UiScreen.createPanel(103));
                            upgrade = layout.getElementByKey(10301);
                        }

                        Component grid = layout.getPanelAt(10303);
                        if (grid == null) {
                            return;
                        }

                        // The page size follows the grid's row count, so paging matches the rows
                        // on screen.
                        browseState.setPageSize(grid.getChildCount());
                        root.addChild(upgrade);
                        break;
                    }

                    default:
                        break;
                }

                root.doLayout();
            }

            // Content is refilled on every call, whether or not the sub-panel was switched above.
            switch (focusId) {
                case 10102: {
                    Pager detailState;
                    Country current;
                    Unit hero;
                    if (layout != null && (detailState = layout.getStateData()) != null
                            && (current = detailState.getReader()) != null && (hero = GameController.player) != null) {
                        // For this kind of country, the fields of sub-panel 102 are filled instead
                        // of the detail fields.
                        if (current.isInvalid()) {
                            Button flagButton = (Button) layout.getElementByKey(10204);
                            if (flagButton != null) {
                                flagButton.setText(current.title);
                            }

                            TextBox countryLabel = (TextBox) layout.getElementByKey(10202);
                            if (countryLabel != null) {
                                countryLabel.setText(current.countryName != null ? current.countryName : "\u8bf7\u8f93\u5165\u56fd\u5bb6\u540d");
                                return;
                            }
                            break;
                        }

                        LayoutNode warLabel = (TextBox) layout.getElementByKey(10116);
                        if (warLabel != null) {
                            warLabel.setFlag8(current.getWarState() == 2);
                        }

                        // 入境 (10140, Country.enterCountry) is offered on another country's page.
                        LayoutNode enterButton = layout.getElementByKey(10140);
                        if (enterButton != null) {
                            enterButton.setFlag8(!current.isSameCountry(hero));
                        }

                        TextBox nameLabel = (TextBox) layout.getElementByKey(10105);
                        if (nameLabel != null) {
                            // The level is shown 1-based: level 4 is shown as 5.
                            nameLabel.setText(current.countryName + "(" + (current.level + 1) + "\u7ea7)");
                        }

                        TextBox heroLabel = (TextBox) layout.getElementByKey(10106);
                        if (heroLabel != null) {
                            heroLabel.setText(hero.getDisplayName());
                        }

                        TextBox prestigeValue = (TextBox) layout.getElementByKey(10108);
                        if (prestigeValue != null) {
                            prestigeValue.setText("" + hero.prestige);
                        }

                        TextBox cityCountValue = (TextBox) layout.getElementByKey(10109);
                        if (cityCountValue != null) {
                            cityCountValue.setText("" + current.cityCount);
                        }

                        TextBox taxRate = (TextBox) layout.getElementByKey(10107);
                        if (taxRate != null) {
                            taxRate.setText(current.taxRate + "%");
                        }

                        Button announcementButton = (Button) layout.getElementByKey(10115);
                        if (announcementButton != null) {
                            announcementButton.setText(current.announcement);
                        }
                    }
                    break;
                }

                case 10103:
                    // Case 10103 only fills the recipient rows.
                    updateRecipientRows(layout);
                    return;

                default:
                    return;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Row i shows the i-th related country. Rows past the end of the list get null data, hidden
     * labels and empty text, so entries from an earlier fill don't remain.
     */
    private static void updateRecipientRows(UiScreen layout) {
        if (layout == null) {
            return;
        }

        Pager browseState = layout.getStateData();
        if (browseState == null) {
            return;
        }

        Country country = browseState.getReader();
        if (country == null) {
            return;
        }

        SelectableGrid grid = (SelectableGrid) layout.getElementByKey(10303);
        if (grid == null) {
            return;
        }

        // Takes the first visible row when nothing is selected.
        if (grid.selected == null) {
            grid.selectVisible(0);
        }

        Vector countries = country.relatedCountries;
        if (countries == null) {
            return;
        }

        TextBox ownerName = (TextBox) layout.getElementByKey(10302);
        if (ownerName != null) {
            ownerName.setText(GameDescriptions.getBuildingName((int) country.parentId));
        }

        for (int i = 0; i < grid.getChildCount(); i++) {
            Component item = (Component) grid.getChild(i);
            if (item == null) {
                continue;
            }

            Country current = null;
            if (!Utils.isInvalidIndex(i, countries)) {
                current = (Country) countries.elementAt(i);
            }

            item.setUserData(current);
            boolean hasEntry = current != null;
            LayoutNode rankLabel = (TextBox) item.findChild(10307);
            if (rankLabel != null) {
                rankLabel.setFlag8(hasEntry);
            }

            LayoutNode partyLabel = (TextBox) item.findChild(10308);
            if (partyLabel != null) {
                partyLabel.setFlag8(hasEntry);
            }

            TextBox nameLabel = (TextBox) item.findChild(10305);
            if (nameLabel != null) {
                nameLabel.setText(hasEntry ? current.countryName : "");
            }

            TextBox levelLabel = (TextBox) item.findChild(10306);
            if (levelLabel != null) {
                // The rank is computed relative to the parent id of the country being browsed.
                levelLabel.setText(hasEntry ? (current.getRankLevel(country.parentId) + "\u7ea7") : "");
            }
        }
    }

    /**
     * Returns null, without pushing, only when grid 6501 is absent. Other exceptions are
     * swallowed, and the panel is still centered and pushed.
     */
    public static UiScreen buildListPanel() {
        UiScreen panel = UiScreen.createPanel(65);
        try {
            SelectableGrid view = (SelectableGrid) panel.getElementByKey(6501);
            if (view == null) {
                return null;
            }

            view.setDirty(true);

            for (int i = 0; i < view.getChildCount(); i++) {
                ProgressIconItem item = (ProgressIconItem) view.getChild(i);
                if (item != null) {
                    // Each icon gets its own row index.
                    item.setIconIndex(i);
                }
            }

            if (view.selected == null) {
                view.selectVisible(0);
            }
        } catch (Exception ex) {

        }

        panel.centerRoot();
        pushPanel(panel);
        return panel;
    }

    public static void openHelpScreen() {
        // This only raises bit 2 (value 4) of the pending flags; no screen is built here.
        MainCanvas.setPendingFlag(1 << 2, true);
    }

    public static void updateToolbarState(UiScreen screen, byte mode) {
        if (screen == null) {
            return;
        }

        Unit hero = GameController.player;
        if (hero == null) {
            return;
        }

        Unit pet = (Pet) hero.getParent();

        try {
            GaugeBar barMp = (GaugeBar) screen.getElementByKey(20006);
            if (barMp != null) {
                barMp.setRange(hero.mp, hero.hp);
            }

            // Mode 0 also refreshes the icon, the level and the second gauge; other modes update
            // only gauge 20006.
            if (mode == 0) {
                FigureIcon icon = (FigureIcon) screen.getElementByKey(20005);
                if (icon != null) {
                    icon.setFigure(MapNode.activeLayer);
                }

                TextLabel levelLabel = (TextLabel) screen.getElementByKey(20004);
                if (levelLabel != null) {
                    levelLabel.setText(String.valueOf(hero.getAttribute(106)));
                }

                GaugeBar barHp = (GaugeBar) screen.getElementByKey(20007);
                if (barHp != null) {
                    barHp.setRange(hero.getAttribute(1), hero.getAttribute(0));
                }
            }

            LayoutNode subBar = screen.getElementByKey(20011);
            if (subBar == null) {
                return;
            }

            // The follower bar is shown first and hidden again when there is no follower, so it is
            // visible only when its gauges are filled.
            subBar.setFlag8(true);
            if (pet == null) {
                subBar.setFlag8(false);
                return;
            }

            GaugeBar subMp = (GaugeBar) screen.getElementByKey(20009);
            if (subMp != null) {
                subMp.setRange(pet.mp, pet.hp);
            }

            if (mode == 0) {
                TextLabel subLevel = (TextLabel) screen.getElementByKey(20008);
                if (subLevel != null) {
                    subLevel.setText(String.valueOf(pet.getAttribute(106)));
                }

                GaugeBar subHp = (GaugeBar) screen.getElementByKey(20010);
                if (subHp != null) {
                    subHp.setRange(pet.getAttribute(1), pet.getAttribute(0));
                }
            }

        } catch (Exception ignored) {

        }
    }

    public static void openSettings() {
        // This only raises bit 1 (value 2) of the pending flags.
        MainCanvas.setPendingFlag(1 << 1, true);
    }

    public static void updateRadioOptions(UiScreen panel) {
        if (panel == null) {
            return;
        }

        try {
            Unit hero = GameController.player;
            if (hero == null) {
                return;
            }

            boolean hasTeam = hero.hasStatus(1);
            boolean isAncestor = hero.hasFlag(8192);
            boolean isLeader = hero.hasFlag(262144);
            boolean isReady = hero.isReady();

            LayoutNode label = null;
            label = panel.getElementByKey(21037);
            if (label != null) {
                label.setFlag8(hasTeam);
            }

            label = panel.getElementByKey(21036);
            if (label != null) {
                label.setFlag8(isAncestor);
            }

            label = panel.getElementByKey(21052);
            if (label != null) {
                label.setFlag8(isLeader);
            }

            // 21038 and 21039 take opposite values, so exactly one of them is visible.
            label = panel.getElementByKey(21038);
            if (label != null) {
                label.setFlag8(isReady);
            }

            label = panel.getElementByKey(21039);
            if (label != null) {
                label.setFlag8(!isReady);
            }

        } catch (Exception ignored) {

        }
    }

    public static void refreshTaskList() {
        UiScreen window = AutoRoute.ui;
        if (window == null) {
            return;
        }

        Pager state = window.getStateData();
        if (state == null) {
            return;
        }

        Unit player = GameController.player;
        if (player == null) {
            return;
        }

        // The list stays null when the player has no array and is empty when every entry is null;
        // hasContent is false in both cases.
        Task[] taskList = player.units;
        Vector candidates = null;
        if (taskList != null) {
            candidates = new Vector();
            Task task = null;
            for (int i = 0; i < taskList.length; i++) {
                task = taskList[i];
                if (task != null) {
                    candidates.addElement(task);
                }
            }
        }

        boolean isNotification = state.mode == 1502;
        boolean hasContent = candidates != null && candidates.size() > 0;

        // Button 1502 is enabled only outside mode 1502 and the rest only inside it; 1505 and 1506
        // exclude each other depending on whether there are tasks.
        UiRefresher.setButtonEnabled(window, 1502, !isNotification);
        UiRefresher.setButtonEnabled(window, 1503, isNotification);
        UiRefresher.setButtonEnabled(window, 1505, isNotification && !hasContent);
        UiRefresher.setButtonEnabled(window, 1506, isNotification && hasContent);
        UiRefresher.setButtonEnabled(window, 1508, isNotification);
        UiRefresher.setButtonEnabled(window, 1504, isNotification);

        if (!isNotification) {
            return;
        }

        Task entry;
        if (!hasContent) {
            Button button = (Button) window.getElementByKey(1505);
            if (button != null) {
                button.setText("\u70b9\u51fb\u63a5\u83b7/cff00d2\u65b0\u4efb\u52a1/p");
            }
            return;
        }

        TextBox profile = (TextBox) window.getElementByKey(1507);
        if (profile == null) {
            return;
        }

        Component panel = window.getPanelAt(1506);
        if (panel == null) {
            return;
        }

        // The list is cleared before it is rebuilt so rows don't pile up across refreshes.
        panel.removeAllChildren();
        panel.setId(105);

        for (int i = 0; i < candidates.size(); i++) {
            entry = (Task) candidates.elementAt(i);
            if (entry != null) {
                // Each row is a copy of template 1507; the template itself is not added.
                TextBox item = (TextBox) profile.copy();
                // The minimum level is shown 1-based, the same way as the country level.
                String text = entry.name + "(" + (entry.minLevel + 1) + "\u7ea7)";

                // Tasks whose goals the player already meets are tinted with 0xFF00.
                if (entry.meetsGoals(GameController.player)) {
                    text = ColorText.colorize(text, 0xFF00);
                }

                item.setRichText(text);
                item.setUserData(entry);
                panel.addChild(item);
            }
        }

        panel.doLayout();
    }

    public static void openMailEditor(UiScreen previous, Equipment mail, Unit recipient, UiScreen form, Equipment itemA, int itemB, String statusText) {
        if (form == null) {
            // Without a given form, a default dialog of kind 54 is built on top of the previous
            // screen.
            form = createListDialog(null, null, null, Action.create(), (byte) 54, previous);
        }

        Pager state = Pager.create(form);
        state.setStatusBar(itemA);
        state.setResources(recipient);
        state.mode = itemB;

        Vector options = new Vector();
        options.addElement(Constants.getText(4));
        options.addElement(Constants.getText(152));
        // Two options are always offered; the third is added only when itemB isn't 2.
        if (itemB != 2) {
            options.addElement(Constants.getText(153));
        }

        refreshListDialog(form, statusText, Utils.toStringArray(options), mail, false);
    }

    /**
     * Returns false when there is no state, no city, or an exception; returns true otherwise,
     * including when grid 13001 is absent.
     */
    public static boolean saveColumnWidths(UiScreen panel, boolean skipGaps) {
        if (panel == null) {
            return false;
        }

        try {
            Pager urgentState = panel.getStateData();
            if (urgentState == null) {
                return false;
            }

            WarScene city = urgentState.getConverter();
            if (city == null) {
                return false;
            }

            SelectableGrid grid = panel.getPanelAt(13001);

            if (skipGaps) {
                if (grid != null) {
                    if (grid.selected == null) {
                        grid.selectVisible(0);
                    }
                    grid.setDirty(true);
                }

                for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
                    LayoutNode node = grid.getChild(i);
                    if (node == null) {
                        continue;
                    }

                    // Priorities 1 to 12 map to rows 0 to 11 of buildingRects; any other priority
                    // is skipped.
                    int priority = node.getPriority() - 1;
                    if (priority < 0 || priority >= 12) {
                        continue;
                    }

                    // Each entry holds the total X, total Y, position X and position Y, in that
                    // order.
                    city.buildingRects[priority][0] = node.getTotalX();
                    city.buildingRects[priority][1] = node.getTotalY();
                    city.buildingRects[priority][2] = node.getPosX();
                    city.buildingRects[priority][3] = node.getPosY();
                }

                LayoutNode attackerLabel = (TextBox) panel.getElementByKey(13005);
                if (attackerLabel != null) {
                    // Only the attacker label is offset, by 2 pixels on each axis.
                    city.infoPositions[0][0] = attackerLabel.getTotalX() + 2;
                    city.infoPositions[0][1] = attackerLabel.getTotalY() + 2;
                }

                LayoutNode defenderLabel = (TextBox) panel.getElementByKey(13006);
                if (defenderLabel != null) {
                    city.infoPositions[1][0] = defenderLabel.getTotalX();
                    city.infoPositions[1][1] = defenderLabel.getTotalY();
                }

                LayoutNode resultLabel = (TextBox) panel.getElementByKey(13007);
                if (resultLabel != null) {
                    city.infoPositions[2][0] = resultLabel.getTotalX();
                    city.infoPositions[2][1] = resultLabel.getTotalY();
                }
            }

            // Without the grid only the positions above could be stored, and that still counts as
            // success.
            if (grid == null) {
                return true;
            }

            if (city.buildings != null) {
                for (int i = 0; i < grid.getChildCount(); i++) {
                    ProgressIconItem cell = (ProgressIconItem) grid.getChild(i);
                    if (cell == null) {
                        continue;
                    }

                    int priority = cell.getPriority() - 1;
                    BitmapFont2 bitmapFont = city.spriteSet;

                    int state;
                    // Icon state order: a missing or destroyed building gives 4 before any other
                    // test, even at priority 0. Then priority 0 gives 0, priority 6 gives 11, and
                    // an unavailable building gives 5.
                    BuildingInfo building = city.findBuilding(priority);
                    if (building == null || building.isDestroyed()) {
                        state = 4;
                    } else if (priority == 0) {
                        state = 0;
                    } else if (priority == 6) {
                        state = 11;
                    } else if (!city.isBuildingAvailable(priority)) {
                        state = 5;
                    } else {
                        boolean defender = city.hasFlag(2);
                        boolean attacker = WarScene.isAttackerSide(priority);
                        // This is true when defender and attacker differ, i.e. the building
                        // belongs to the other side; that gives 3.
                        if ((!defender && attacker) || (defender && !attacker)) {
                            state = 3;
                        } else {
                            // On the player's own side, priority 3 gives 2 and priority 7 gives 1;
                            // priorities not listed fall back to 4.
                            switch (priority) {
                                case 1:
                                case 2:
                                case 7:
                                case 8:
                                    state = 1;
                                    break;

                                case 3:
                                case 4:
                                case 5:
                                case 9:
                                case 10:
                                case 11:
                                    state = 2;
                                    break;

                                default:
                                    state = 4;
                                    break;
                            }
                        }
                    }

                    cell.setIcon(bitmapFont, state, 0, 3);
                }
            }
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    public static void createGridPanel(WarScene city, byte layer, int mode, int index) {
        if (city == null) {
            return;
        }

        UiScreen overlay = UiScreen.createPanel(131);

        overlay.background = Action.create();
        overlay.centerRoot();
        overlay.kind = layer;
        Pager state = Pager.create(overlay);
        // The mode starts at -1 and the type holds the caller's mode.
        state.mode = -1;
        state.type = mode;
        state.setConverter(city);
        Component list = overlay.getPanelAt(13104);
        if (list != null) {
            state.setPageSize(list.getChildCount());
        }

        SelectableGrid tabs = overlay.getPanelAt(13110);
        // Without the tab grid the panel is neither filled nor pushed.
        if (tabs == null) {
            return;
        }

        LayoutNode tabNode = tabs.findChild(index);
        if (tabNode != null) {
            tabs.setSelected(tabNode);
        } else {
            // Falls back to the first visible tab when index names no child.
            tabs.selectVisible(0);
        }

        updateRecruitPanel(overlay, true);
        pushPanel(overlay);
    }

    // UI screens for the siege war: recruiting, building details, war menu,
    // battle plans, battle report and country panels.

	/**
	 * 更新征兵界面数据
	 * @param fullRefresh true: 刷新详情面板; false: 刷新军官列表
	 */
	public static boolean updateRecruitPanel(UiScreen panel, boolean fullRefresh) {
		if (panel == null) return false;
		try {
			Pager st = panel.getStateData();
			if (st == null) return false;
			WarScene mgr = st.getConverter();
			if (mgr == null) return false;

			SelectableGrid groupList = panel.getPanelAt(13110);
			if (groupList == null) return false;
			// With no group selected, the first visible entry is selected so that getPriority
			// below has a target.
			if (groupList.selected == null) groupList.selectVisible(0);
			int selectedId = (groupList.selected).getPriority();

			// A full refresh updates only the detail texts and page, then returns. The officer
			// list is refreshed only when fullRefresh is false.
			if (fullRefresh) {
				// 更新详情面板
				TextBox infoA = (TextBox)panel.getElementByKey(13102);
				TextBox infoB = (TextBox)panel.getElementByKey(13103);

				if (selectedId == 13111) {
					if (panel.kind == 0) {
						BuildingInfo building = mgr.findBuilding(st.type);
						if (infoA != null && building != null) {
							String detail = building.name + " " + "耐久度:" + building.durability;

							infoA.setText(detail);
						}
						if (infoB != null) {
							infoB.setFlag8(true);
							infoB.setText("加入军队");
							panel.setChildAttribute(infoB, 30050);
						}
						// With kind 0 the mode follows the panel's own building type. Group 13112
						// always sets mode -1, whatever the kind.
						st.mode = st.type;
					} else if (panel.kind == 1) {
						if (infoA != null) infoA.setText("");
						if (infoB != null) {
							infoB.setFlag8(true);
							infoB.setText("筛选");
							panel.setChildAttribute(infoB, 30058);
						}
						// Mode -2 is the same value the "全部" entry carries in showFilterByLevel.
						// Any negative mode makes the filter button show "筛选" instead of a
						// building name.
						st.mode = -2;
					}
				} else if (selectedId == 13112) {
					if (infoA != null) {
						infoA.setText("预备军加入出战军后才可战斗！");
					}
					if (infoB != null) infoB.setFlag8(false);
					st.mode = -1;
				}

				st.updatePage();
				return true;
			}

			// Only kind 1 panels have the filter button. It is looked up by 30058, the value given
			// to it at the full refresh.
			if (panel.kind == 1) {
				TextBox infoB = (TextBox)panel.getElementByKey(30058);
				if (infoB != null) {
					if (st.mode < 0) infoB.setText("筛选");
					else infoB.setText(WarScene.buildingName(st.mode, true));
				}
			}
			SelectableGrid officerList = panel.getPanelAt(13104);
			if (officerList == null) return false;

			if (officerList.selected == null) officerList.selectVisible(0);

			for (int i = 0; i < officerList.getChildCount(); i++) {
				Component row = (Component)officerList.getChild(i);
				if (row == null) continue;

				ItemMenu menu = null;
				row.setUserData(menu);

				TextBox nameLabel = (TextBox)row.findChild(13106);
				if (nameLabel != null) {
					nameLabel.setFlag8(false);
					if (menu != null) {
						String value = "【" + "0人】" + menu.getTargetName();

						// A negative type leaves the label without a building prefix.
						if (menu.type >= 0) {
							value = "【" + WarScene.buildingName(menu.type, true) + "】" + value;
						}

						nameLabel.setFlag8(true);
						nameLabel.setRichText(value);
					}
				}

				// A fresh list is built for each row. Its first two entries feed boxes 13107 and
				// 13108, and each box is hidden when its text is null.
				Vector labels = new Vector();
				ItemMenu.buildMenu(menu, labels, new Vector(), selectedId, false);

				TextBox infoFirst = (TextBox)row.findChild(13107);
				if (infoFirst != null) {
					String mes6 = null;
					if (!labels.isEmpty()) {
						mes6 = (String)labels.elementAt(0);
					}
					infoFirst.setText(mes6);
					infoFirst.setFlag8(mes6 != null);
				}

				TextBox infoSecond = (TextBox)row.findChild(13108);
				if (infoSecond != null) {
					String mes7 = null;
					if (!labels.isEmpty()) {
						mes7 = (String)labels.elementAt(1);
					}
					infoSecond.setText(mes7);
					infoSecond.setFlag8(mes7 != null);
				}
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

    /**
	 * 显示建筑详情与操作菜单
	 */
	public static void showUnitDetail(UiScreen parent, WarScene mgr, int buildingType) {
		if (mgr == null) return;
		BuildingInfo building = mgr.findBuilding(buildingType);
		if (building == null) return;
		
		Vector optLabels = new Vector();
		Vector optActions = new Vector();
		
		// 检查是否是进攻方建筑
		boolean isAttacker = mgr.isSameFaction(buildingType);
		
		// 进攻/驻守按钮
		String verb = isAttacker ? "进攻" : "驻守";
		// Labels and actions are added in pairs, so an option's index is the same in both vectors.
		// 30050 is also the action set on the recruit panel's join button.
		Utils.addOption(optLabels, verb + WarScene.buildingName(buildingType, false), optActions, 30050);
		
		// 管理军队 / 查看军队
		String manageLabel = WarScene.isOfficerRank(GameController.player) ? "管理军队" : "查看军队";
		Utils.addOption(optLabels, manageLabel, optActions, 30069);
		
		// 返回
		Utils.addOption(optLabels, "返回", optActions, -1);
		
		// 构建详情文本 - 使用颜色标签标注加成
		WarScene warMgr = MainCanvas.warScene;
		BuildingInfo b = building;
		StringBuffer infoText = new StringBuffer();
		
		// 标题行
		String nameLine = b.name + "(" + b.level + "级)";
		infoText.append(nameLine + "\n");
		
		// 核心数据
		infoText.append("耐久度：" + b.durability + "\n");
		infoText.append("军队：" + b.grade + "\n");
		infoText.append("士兵：" + b.category + "\n");
		
		// 加成描述
		String enhanceText;
		if (warMgr == null) {
			enhanceText = "";
		} else {
			StringBuffer enhanceBuf = new StringBuffer();
			// An effect is listed only when both its type and its parameter are non-zero. The sign
			// of the parameter picks its color.
			if (b.selfEffectType != 0 && b.selfEffectParam != 0) {
				String effAction = GameDescriptions.describePowerEffect(b.selfEffectType, b.selfEffectParam);
				int effColor = b.selfEffectParam > 0 ? 427264 : 16711680;
				enhanceBuf.append(ColorText.colorize(effAction, effColor) + "  ");
			}
			if (b.selfEffect2Type != 0 && b.selfEffect2Param != 0) {
				String effAction = GameDescriptions.describePowerEffect(b.selfEffect2Type, b.selfEffect2Param);
				int effColor = b.selfEffect2Param > 0 ? 427264 : 16711680;
				enhanceBuf.append(ColorText.colorize(effAction, effColor) + "  ");
			}
			// When no effect was added, the whole bonus sentence is left out. The side word is
			// "敌方" when the building matches warMgr's side.
			enhanceText = Utils.isBlank(enhanceBuf.toString()) ? "" :
				"在" + (warMgr.isSameFaction(b.typeId) ? "敌方" : "我方") + "的"
				+ WarScene.buildingName(b.typeId, false)
				+ "下，" + "你的" + enhanceBuf.toString();
		}
		
		infoText.append(enhanceText);
		
		createListDialog(infoText.toString(), Utils.toStringArray(optLabels),
			optActions, Action.create(), (byte) 19, parent);
	}
	
	/**
	 * 军官菜单
	 */
	public static void showOfficerMenu(UiScreen parent, ItemMenu menu) {
		if (parent == null || menu == null) return;
		
		Vector optLabels = new Vector();
		Vector optActions = new Vector();
		
		// 按当前选中的分组决定菜单内容
		int groupId = 13111;
		SelectableGrid groupList = parent.getPanelAt(13110);
		if (groupList != null && groupList.selected != null) {
			groupId = groupList.selected.getPriority();
		}
		
		// 添加军官操作选项
		ItemMenu.buildMenu(menu, optLabels, optActions, groupId, true);
		
		// 返回
		Utils.addOption(optLabels, "返回", optActions, -1);
		
		createSelectDialog(Utils.toStringArray(optLabels),
				optActions, -1, Action.create(), (byte) 27, parent);
	}
	
	/**
	 * 战场菜单
	 */
	public static void showWarMenu(UiScreen parent) {
		Vector optLabels = new Vector();
		Vector optActions = new Vector();
		
		// The option order fixes the indexes noted beside each line. Reordering them changes which
		// index maps to which action.
		Utils.addOption(optLabels, "视察战况", optActions, 30059);     // [0] SITUATION
		Utils.addOption(optLabels, "战场军队", optActions, 30053);     // [1] UNIT
		Utils.addOption(optLabels, "军事谋略", optActions, 30061);     // [2] plan
		Utils.addOption(optLabels, "战场排行", optActions, 30054);     // [3] rank
		Utils.addOption(optLabels, "国家信息", optActions, 30070);     // [4] country info
		Utils.addOption(optLabels, "返回", optActions, -1);
		
		createSelectDialog(Utils.toStringArray(optLabels),
			optActions, -1, Action.create(), (byte) 26, parent);
	}
	
	/**
	 * 按建筑筛选
	 */
	public static void showFilterByLevel(UiScreen parent) {
		Vector optLabels = new Vector();
		Vector optActions = new Vector();
		
		optLabels.addElement("全部");
		optActions.addElement(new Integer(-2));
		
		// Building types 0 to 11 are listed, and each entry's action is its type number.
		for (int i = 0; i < 12; i++) {
			optLabels.addElement(WarScene.buildingName(i, true));
			optActions.addElement(new Integer(i));
		}
		
		optLabels.addElement("返回");
		// The return entry carries a null action, not the -1 used by the other menus.
		optActions.addElement(null);
		
		createSelectDialog(Utils.toStringArray(optLabels),
			optActions, -1, Action.create(), (byte) 28, parent);
	}
	
	/**
	 * 创建组队面板
	 */
	public static void showCreateTeam(WarScene mgr) {
		// 检查是否有队伍
		if (!GameController.player.hasSlot()) {
			// Without a team, only the notice is shown and no panel is created.
			showMessageDialog("温馨提示",
				"你还没有开始组队呢，军队中只有你一人！", true);
			return;
		}
		
		UiScreen panel = createPanel(133);
		Pager st = Pager.create(panel);
		st.setConverter(mgr);
		
		UiScreen screen2 = panel;
		screen2.background = Action.create();
		
		panel.centerRoot();
		
		// 填充战场成员列表
		UiScreen screen5 = panel;
		if (screen5 != null) {
			try {
				SelectableGrid spMembers = screen5.getPanelAt(13301);
				if (spMembers != null) {
					if (spMembers.selected == null) {
						spMembers.selectVisible(0);
					}
					
					Vector members = null;
					
					for (int i = 0; i < spMembers.getChildCount(); i++) {
						MapNode m0 = null;
						if (!Utils.isInvalidIndex(i, members)) {
							m0 = (MapNode)members.elementAt(i);
						}
						Component cellA = (Component)spMembers.getChild(i);
						cellA.setUserData(m0);

						fillMemberPanel(cellA, m0, -1);
					}
				}
			} catch (Exception e) { }
		}
		
		pushPanel(panel);
	}
	
	/**
	 * 打开兵位调动面板
	 * @param mgr SiegeWar 管理器
	 * @param mn 军官数据（ItemMenu）
	 * @param parentMenu 父界面
	 */
	public static void openMoveOrder(WarScene mgr, ItemMenu mn,
			UiScreen parentMenu) {
		if (mgr == null || mn == null) return;
		
		UiScreen panel = createPanel(132);

		// 保存父界面引用
		UiScreen screen3 = panel;
		// The new panel keeps a reference to the menu it was opened from.
		screen3.parent = parentMenu;

		Pager st = Pager.create(panel);
		st.setConverter(mgr);
		st.setDecoder(mn);

		UiScreen screen2 = panel;
		screen2.background = Action.create();
		
		panel.centerRoot();
		
		SelectableGrid spStrategy = panel.getPanelAt(13201);
		if (spStrategy != null) {
			spStrategy.selectVisible(0);

			spStrategy.setDirty(true);
		}
		
		pushPanel(panel);
	}
	
	/**
	 * 加载战场计谋列表，解析后显示
	 */
	public static void loadBattlePlans(WarScene mgr) {
		if (mgr == null) return;
		
		// 请求并读取两组指令列表
		boolean isLoad = false;
		DataBuffer request = Network.buildPlanListRequest();
		if (Network.isSuccess(request)) {
			DataBuffer reply = Network.getResponse();
			if (reply != null) {
				// The reply is read strictly in order: one short and two ints skipped, then
				// planHeader, then a counted list of player cards, then a counted list of message
				// cards. Any change to the reply layout must keep this sequence.
				reply.readShort();
				reply.readInt();
				reply.readInt();
				mgr.pendingCount = reply.readInt();
				// The count is read as a signed short, so a negative value leaves the list empty
				// instead of failing.
				short playerCount = (short) reply.readShort();
				mgr.playerList = new Vector();
				for (int i = 0; i < playerCount; i++) {
					mgr.playerList.addElement(CardInfo.read(reply));
				}
				short messageCount = (short) reply.readShort();
				mgr.messageList = new Vector();
				for (int i = 0; i < messageCount; i++) {
					mgr.messageList.addElement(CardInfo.read(reply));
				}
				isLoad = true;
			}
		}
		// If the send fails or no reply arrives, only the error dialog is shown, no panel opens,
		// and the manager's lists are left as they were.
		if (!isLoad) {
			showMessageDialog("温馨提示", "获取战场计谋列表出错", true);
			return;
		}
		
		UiScreen panel;
		Pager st = Pager.create(panel = createPanel(135));
		st.setConverter(mgr);
		
		UiScreen screen2 = panel;
		screen2.background = Action.create();
		
		panel.centerRoot();
		
		// 填充计划列表
		UiScreen screen5 = panel; Pager st5;
		if (screen5 != null) {
			try {
				if ((st5 = screen5.getStateData()) != null) {
					WarScene mgr5;
					if ((mgr5 = st5.getConverter()) != null) {
						SelectableGrid grid = screen5.getPanelAt(13501);
						if (grid != null) {
							// The grid is cleared before refilling, so reopening does not
							// duplicate entries.
							grid.removeAllChildren();
							Component cellA = (Component)screen5.getElementByKey(13502);
							TextBox headA = (TextBox)screen5.getElementByKey(13506);
							if (cellA != null && headA != null) {
								// 添加指令列表
								fillOrderList(mgr5.playerList, grid, cellA, headA, "指令1");
								fillOrderList(mgr5.messageList, grid, cellA, headA, "指令2");
								
								if (grid.selected == null) {
									grid.selectVisible(0);
								}
								// This commits once, after both sections and the default selection
								// are in place.
								grid.doLayout();
							}
						}
					}
				}
			} catch (Exception e) { }
		}
		
		pushPanel(panel);
	}
	
	/**
	 * 填充指令列表
	 */
	private static void fillOrderList(Vector vec, SelectableGrid grid, Component cellBase,
			TextBox headBase, String title) {
		// A null or empty list adds nothing, not even its heading.
		if (vec == null || vec.size() <= 0) return;
		
		// 添加分组标题
		TextBox head = (TextBox)headBase.copy();
		head.setText(title);
		grid.addChild(head);
		
		// 添加各个指令
		for (int i = 0; i <vec.size(); i++) {
			CardInfo cmd = (CardInfo)vec.elementAt(i);
			if (cmd == null) continue;

			Component cellA = (Component)cellBase.copy();
			cellA.setUserData(cmd);
			TextBox mesA = (TextBox)cellA.findChild(13503);
			
			if (mesA != null) {
				String desc = cmd.getTitle();
				mesA.setRichText(desc);
			}
			grid.addChild(cellA);
		}
	}
	
	/**
	 * 显示战报面板
	 */
	public static void showBattleReport(WarScene mgr) {
		if (mgr == null) return;
		
		// The manager's lists are cleared before the report panel is built and filled.
		mgr.clearLists();
		
		UiScreen panel;
		Pager st = Pager.create(panel = createPanel(143));
		st.setConverter(mgr);
		
		UiScreen screen2 = panel;
		screen2.background = Action.create();
		
		panel.centerRoot();
		
		// 填充战报内容
		refreshBattleInfo(panel);
		
		pushPanel(panel);
	}
	
	/**
	 * 刷新战报内容（根据选中的组显示不同数据）
	 */
	public static void refreshBattleInfo(UiScreen panel) {
		if (panel == null) return;
		try {
			Pager st = panel.getStateData();
			if (st == null) return;
			WarScene mgr = st.getConverter();
			if (mgr == null) return;
			
			SelectableGrid groupList = panel.getPanelAt(14305);
			if (groupList == null) return;
			if (groupList.selected == null) groupList.selectVisible(0);
			
			int groupId = groupList.selected.getPriority();
			
			SelectableGrid contentList = panel.getPanelAt(14304);
			if (contentList == null) return;
			contentList.removeAllChildren();
			
			// 刷新标题名称
			TextBox mesHeadA = (TextBox)panel.getElementByKey(14301);
			TextBox mesHeadB = (TextBox)panel.getElementByKey(14302);
			TextBox mesHeadC = (TextBox)panel.getElementByKey(14303);
			
			// Only groups 14306, 14316 and 14307 fill the list. Any other id leaves the list empty
			// and the headers unchanged.
			if (groupId == 14306) {
				
				if (mesHeadA != null) mesHeadA.setText("位置");
				if (mesHeadB != null) mesHeadB.setText("耐久");
				if (mesHeadC != null) mesHeadC.setText("军队/士兵");
				
				Component sp1 = (Component)panel.getElementByKey(14308);
				// Returning here skips the selection and commit at the end, so the content list
				// stays cleared.
				if (sp1 == null) return;
				
				for (int i = 0; i < mgr.buildings.length; i++) {
					Component cellA = (Component)sp1.copy();
					BuildingInfo building = mgr.buildings[i];
					if (building == null) continue;
					
					TextBox mesA = (TextBox)cellA.findChild(14309);
					if (mesA != null) mesA.setText(building.name);
					
					TextBox mesB = (TextBox)cellA.findChild(14310);
					if (mesB != null) mesB.setText(building.getDurabilityText());
					
					TextBox mesC = (TextBox)cellA.findChild(14311);
					if (mesC != null) {
						mesC.setText(building.grade + "/" + building.category);
					}
					
					contentList.addChild(cellA);
				}
			} else if (groupId == 14316) {
				
				if (mesHeadA != null) mesHeadA.setText("回合战况");
				if (mesHeadB != null) mesHeadB.setText("");
				if (mesHeadC != null) mesHeadC.setText("");
				
				Button sp2 = (Button)panel.getElementByKey(14317);
				if (sp2 == null) return;
				
				if (mgr.logLines == null) return;
				for (int i = 0; i < mgr.logLines.size(); i++) {
					String line = (String)mgr.logLines.elementAt(i);
					// Blank log lines add no row.
					if (Utils.isBlank(line)) continue;
					
					Button cellA = (Button)sp2.copy();
					cellA.setText(line);
					contentList.addChild(cellA);
				}
			} else if (groupId == 14307) {
				
				if (mesHeadA != null) mesHeadA.setText("位置");
				if (mesHeadB != null) mesHeadB.setText("出战军");
				if (mesHeadC != null) mesHeadC.setText("");
				
				Component sp3 = (Component)panel.getElementByKey(14312);
				if (sp3 == null) return;
				if (mgr.recruitList == null) return;
				
				for (int i = 0; i < mgr.recruitList.size(); i++) {
					ItemMenu menu = (ItemMenu)mgr.recruitList.elementAt(i);
					if (menu == null) continue;
					
					Component cellA = (Component)sp3.copy();
					cellA.setUserData(menu);
					TextBox mesX = (TextBox)cellA.findChild(14313);
					if (mesX != null) {
						String posName = WarScene.buildingName(menu.type, true);
						String mesVal = "【" + posName + "】";
						// For example, type 3 with unused 5 gives "【name】  【5人】" followed by the
						// target's name, or "未知" when there is no target.
						mesVal += "  【" + menu.unused + "人】";
						mesVal += (menu.target != null
							? menu.target.getName() : "未知");
						mesX.setText(mesVal);
					}
					contentList.addChild(cellA);
				}
			}
			
			if (contentList.selected == null) {
				contentList.selectVisible(0);
			}
			contentList.doLayout();
		} catch (Exception e) { }
	}
	
	/**
	 * 显示国家详情面板
	 */
	public static void showDeployment() {
		// Without country data, no panel opens.
		Country country = Country.fetchCountry();
		if (country == null) return;
		
		UiScreen panel;
		Pager st = Pager.create(panel = createPanel(136));
		st.setReader(country);
		
		UiScreen screen2 = panel;
		screen2.background = Action.create();
		
		panel.centerRoot();
		
		// 初始显示国家信息面板
		refreshDeployment(panel, country, true);
		
		pushPanel(panel);
	}
	
	/**
	 * 刷新国家详情面板
	 */
	public static void refreshDeployment(UiScreen panel,
			Country country, boolean isSend) {
		if (panel == null) return;
		try {
			LayoutNode infoView = panel.getElementByKey(13631);
			LayoutNode formView = panel.getElementByKey(13809);
			LayoutNode squadView = panel.getElementByKey(13906);
			
			// 隐藏所有面板
			Component op = panel.layout;
			// All three views are hidden first, and only the one for the selected group is made
			// active again.
			op.attachChild(infoView, false);
			op.attachChild(formView, false);
			op.attachChild(squadView, false);
			
			int groupId = 13623;
			SelectableGrid gridA = panel.getPanelAt(13630);
			if (gridA != null && gridA.selected != null) {
				groupId = gridA.selected.getPriority();
			}
			// This selects the group again by its index, so the grid matches the group actually
			// shown, including the 13623 default.
			if (gridA != null) {
				int idx = gridA.indexOfId(groupId);
				gridA.selectById(idx);
			}
			
			// 根据组ID切换显示对应的内容面板
			LayoutNode contentPanel;
			// An unknown group id activates no view, so all three stay hidden.
			switch (groupId) {
				case 13623: // INFO → 信息面板
					contentPanel = infoView; op.addChild(infoView);
					break;
				case 13624: // formation → 编制面板
					// The formation and squad views are created lazily. On first use the children
					// of panel 138 or 139 are copied in, and the node is then looked up again.
					if ((contentPanel = panel
							.getElementByKey(13809)) == null) {
						UiScreen screen3 = createPanel(138);
						panel.copyChildrenFrom(screen3);
						contentPanel = panel.getElementByKey(13809);
					}
					op.addChild(contentPanel);
					break;
				case 13625: // squad → 军团面板
					if ((contentPanel = panel
							.getElementByKey(13906)) == null) {
						UiScreen screen3 = createPanel(139);
						panel.copyChildrenFrom(screen3);
						contentPanel = panel.getElementByKey(13906);
					}
					op.addChild(contentPanel);
					break;
			}
			
			switch (groupId) {
			case 13623: // INFO → fillInfoPanel
				fillInfoPanel(panel, country);
				break;
			case 13624: // formation → updateFormation
				updateFormation(panel, country);
				break;
			case 13625: // squad → refreshSquadList
				// The regions it lists are asked for once per country (Country.loadRegions).
				Country.loadRegions(country);
				refreshSquadList(panel, country, true);
				break;
			}
			
			panel.centerRoot();
		} catch (Exception e) { }
	}
	
	/**
	 * 刷新编制面板（官员列表）
	 */
	public static void updateFormation(UiScreen panel, Country country) {
		if (panel == null || country == null) return;
		try {
			Pager st = panel.getStateData();
			if (st == null) return;
			
			// npc is 0 only when applyLevel is 1. It decides which header (13802 or 13804) is
			// shown and which row template is used.
			int npc = (country.applyLevel != 1) ? 1 : 0;
			
			Component sp1 = (Component)panel.getElementByKey(13802);
			if (sp1 != null) sp1.setFlag8(npc == 0);
			
			Component sp2 = (Component)panel.getElementByKey(13804);
			if (sp2 != null) sp2.setFlag8(npc == 1);
			
			// 更新侧边标签选中状态
			SelectableGrid sideGroup = panel.getPanelAt(13813);
			if (sideGroup != null) {
				// applyLevel is 1-based, so applyLevel 1 selects index 0.
				sideGroup.selectVisible(country.applyLevel - 1);
			}

			TextBox mesHeadA = (TextBox)panel.getElementByKey(13803);
			if (mesHeadA != null) {
				String text = "筛选";
				// A negative permission keeps the "筛选" header text.
				if (country.permission >= 0) {
					text = GameDescriptions.getOfficialTitle(
						country.permission);
				}
				mesHeadA.setText(text);
			}

			// The army's applications: 申请士兵 (13810) is offered to each member, 全部同意 and
			// 全部拒绝 (13811, 13812) to the officers who handle them (offices 1 to 4).
			byte office = GameController.player != null ? GameController.player.getCode() : 0;
			LayoutNode handle;
			if ((handle = panel.getElementByKey(13811)) != null) handle.setFlag8(office >= 1 && office <= 4);
			if ((handle = panel.getElementByKey(13812)) != null) handle.setFlag8(office >= 1 && office <= 4);
			
			// 选择列表模板
			Component cellA = null;
			if (npc != 0) {
				cellA = (Component)panel.getElementByKey(13808);
			} else {
				cellA = (Component)panel.getElementByKey(13807);
			}
			
			// 填充官员列表
			SelectableGrid uiGrid =
				panel.getPanelAt(13801);
			if (uiGrid != null) {
				uiGrid.replaceChildren(cellA);
				// The page size equals the number of rows the template produced.
				st.setPageSize(uiGrid.getChildCount());
				
				for (int i = 0; i < uiGrid.getChildCount(); i++) {
					MapNode mn = country.getOfficial(i);
					// An official with flag bit 64 is shown as an empty row, with null user data.
					if (mn != null && mn.hasFlagBit(64))
						mn = null;

					Component sp5 = (Component)uiGrid.getChild(i);
					if (sp5 != null) sp5.setUserData(mn);

					fillMemberPanel(sp5, mn, -1);
				}
				
				if (uiGrid.selected == null) uiGrid.selectVisible(0);
			}
		} catch (Exception e) { }
	}
	
	/**
	 * 刷新军团管理面板
	 */
	public static void refreshSquadList(UiScreen panel, Country country,
			boolean isSend) {
		if (panel == null) return;
		try {
			// 更新国家详情面板
			fillInfoPanel(panel, country);
			
			// 更新地域列表
			SelectableGrid uiGrid =
				panel.getPanelAt(13901);
			if (uiGrid == null) return;
			
			for (int i = 0; i < uiGrid.getChildCount(); i++) {
				BuildingInfo bi = country.getRegion(i);
				// A missing region skips the row and leaves its old content and user data in
				// place.
				if (bi == null) continue;

				Component sp5 = (Component)uiGrid.getChild(i);
				if (sp5 == null) continue;
				sp5.setUserData(bi);

				TextBox mesA = (TextBox)sp5.findChild(13903);
				if (mesA != null) {
					mesA.setText((bi != null) ? bi.getTitle() : "");
				}

				TextBox spArrow = (TextBox)sp5.findChild(13905);
				if (spArrow != null) {
					boolean isActive = (bi != null)
						? (bi.next != null) : false;
					spArrow.setFlag8(isActive);
				}

				TextBox spEdge = (TextBox)sp5.findChild(13904);
				if (spEdge != null) {
					spEdge.setFlag8(bi != null);
				}
			}
			
			if (uiGrid.selected == null) uiGrid.selectVisible(0);
		} catch (Exception e) { }
	}

    /**
     * Builds and fills the game's panels and choice dialogs. Element keys are numeric, and each
     * panel's children use keys in that panel's own range (14101.. for panel 141, 14201.. for panel
     * 142).
     */

	/**
	 * Fills the country info panel. Every label is optional: a key the panel lacks is skipped. Any
	 * exception ends the fill silently, so labels after the failing one keep their old text.
	 */
	private static void fillInfoPanel(UiScreen panel, Country country)
	{
		if (panel == null) return;
		if (country == null) return;
		try
		{
			TextBox label;
			if ((label = (TextBox)panel.getElementByKey(13601)) != null)
			{
				label.setText(country.countryName);
			}
			if ((label = (TextBox)panel.getElementByKey(13602)) != null)
			{
				label.setText(country.ruler);
			}
			if ((label = (TextBox)panel.getElementByKey(13603)) != null)
			{
				// Appends the "级" (level) suffix, so ranking 7 shows as "7级".
				label.setText(country.ranking + "级");
			}
			if ((label = (TextBox)panel.getElementByKey(13604)) != null)
			{
				label.setText(country.getAllianceName());
			}
			if ((label = (TextBox)panel.getElementByKey(13605)) != null)
			{
				label.setText(country.allianceRank + "");
			}
			if ((label = (TextBox)panel.getElementByKey(13606)) != null)
			{
				label.setText(country.reserve + "");
			}
			if ((label = (TextBox)panel.getElementByKey(13607)) != null)
			{
				label.setText(country.score + "");
			}
			if ((label = (TextBox)panel.getElementByKey(13608)) != null)
			{
				// Two values share one label, so 3 and 10 show as "3 / 10".
				label.setText(country.stat1 + " / " + country.stat2);
			}
			if ((label = (TextBox)panel.getElementByKey(13609)) != null)
			{
				label.setText(country.stat3 + " / " + country.stat4);
			}
			if ((label = (TextBox)panel.getElementByKey(13610)) != null)
			{
				label.setText(country.cityTotal + "");
			}
			if ((label = (TextBox)panel.getElementByKey(13611)) != null)
			{
				// Appends a percent sign, so 40 shows as "40%".
				label.setText(country.nationType + "%");
			}
			if ((label = (TextBox)panel.getElementByKey(13612)) != null)
			{
				label.setText(country.getEnemyName());
			}
			if ((label = (TextBox)panel.getElementByKey(13613)) != null)
			{
				label.setText(country.getWarTimeLeft());
			}
			if ((label = (TextBox)panel.getElementByKey(13614)) != null)
			{
				label.setText(country.getWagerFoodText());
			}
			if ((label = (TextBox)panel.getElementByKey(13615)) != null)
			{
				label.setText(country.getWagerGoldText());
			}
			if ((label = (TextBox)panel.getElementByKey(13617)) != null)
			{
				label.setText(country.getFoodText());
			}
			if ((label = (TextBox)panel.getElementByKey(13618)) != null)
			{
				label.setText(country.getSilverText());
			}
			if ((label = (TextBox)panel.getElementByKey(13619)) != null)
			{
				label.setText(country.getGoldText());
			}
			if ((label = (TextBox)panel.getElementByKey(13620)) != null)
			{
				label.setText(country.getWoodText());
			}
			if ((label = (TextBox)panel.getElementByKey(13621)) != null)
			{
				label.setText(country.getStoneText());
			}
			if ((label = (TextBox)panel.getElementByKey(13622)) != null)
			{
				label.setText(country.getIronText());
			}
			if ((label = (TextBox)panel.getElementByKey(13632)) != null)
			{
				label.setText(country.commandBooks + "");
			}
		}
		catch (Exception e)
		{
		}
	}

	public static void showActionMenu(UiScreen screen, BuildingInfo building)
	{
		// The dialog body comes from building.next, so a building without a next entry gets no
		// menu.
		if (building == null || building.next == null) return;
		final Vector choiceText = new Vector();
		final Vector choiceIds = new Vector();

		Utils.addOption(choiceText, "升级", choiceIds, 30103);
		Utils.addOption(choiceText, "返回", choiceIds, -1);
		createListDialog(building.next.describe(true), Utils.toStringArray(choiceText), choiceIds, Action.getInstance(), (byte)21, screen);
	}

	/**
	 * Both "全部" and "返回" carry id -1, so the handler for dialog type 29 receives the same id for
	 * either choice.
	 */
	public static void showFilterMenu(UiScreen owner)
	{
		final Vector choiceText;
		(choiceText = new Vector()).addElement("全部");
		final Vector choiceIds;
		(choiceIds = new Vector()).addElement(new Integer(-1));
		Utils.addOption(choiceText, GameDescriptions.getOfficialTitle((byte)6), choiceIds, 6);
		Utils.addOption(choiceText, GameDescriptions.getOfficialTitle((byte)7), choiceIds, 7);
		Utils.addOption(choiceText, GameDescriptions.getOfficialTitle((byte)8), choiceIds, 8);
		Utils.addOption(choiceText, GameDescriptions.getOfficialTitle((byte)9), choiceIds, 9);
		Utils.addOption(choiceText, GameDescriptions.getOfficialTitle((byte)10), choiceIds, 10);
		Utils.addOption(choiceText, GameDescriptions.getOfficialTitle((byte)13), choiceIds, 13);

		Utils.addOption(choiceText, "返回", choiceIds, -1);
		createSelectDialog(Utils.toStringArray(choiceText), choiceIds, -1, Action.getInstance(), (byte)29, owner);
	}

	/**
	 * The roster's 筛选 (10509 of the members tab, kind 105): the filters of
	 * GameDescriptions.filterNames with their index (Country.queryFilter; 所有 is 0, so the
	 * entries are added as they are, not through Utils.addOption), then "返回" (null).
	 */
	public static void showRosterFilter(UiScreen owner)
	{
		final Vector choiceText = new Vector();
		final Vector choiceIds = new Vector();
		for (int i = 0; i < GameDescriptions.filterNames.length; ++i)
		{
			choiceText.addElement(GameDescriptions.filterNames[i]);
			choiceIds.addElement(new Integer(i));
		}
		choiceText.addElement("返回");
		choiceIds.addElement(null);
		createSelectDialog(Utils.toStringArray(choiceText), choiceIds, -1, Action.getInstance(), (byte)105, owner);
	}

	/**
	 * Opens the country detail screen. If there is no player, or the archive list is missing or
	 * has nothing selectable, it returns before pushPanel and nothing is shown.
	 */
	public static void openCountryDetail()
	{
		final MapNode player;
		if ((player = GameController.player) == null) return;
		final UiScreen screen = UiScreen.createPanel(141);
		final Pager pager;
		pager = Pager.create(screen);
		pager.setReader(new Country(player.getTargetId()));
		screen.background = Action.getInstance();
		screen.centerRoot();
		// Must come before the 14205/14206 lookups below, because those lists belong to panel 142
		// and exist only after its children are copied in.
		screen.copyChildrenFrom(UiScreen.createPanel(142));
		final SelectableGrid archiveList;
		if ((archiveList = screen.getPanelAt(14101)) == null) return;
		archiveList.selectVisible(0);
		if (archiveList.selected == null) return;
		final Component allianceList = screen.getPanelAt(14205);
		final LayoutNode selMilitaryTech;
		// Each tab gets a pager entry sized to the row count of the list it shows. The 14102 tab
		// gets none.
		if ((selMilitaryTech = screen.getElementByKey(14103)) != null && allianceList != null)
		{
			pager.addEntry(selMilitaryTech.getPriority(), allianceList.getChildCount(), 0, null);
		}
		final LayoutNode selFaction;
		if ((selFaction = screen.getElementByKey(14104)) != null && allianceList != null)
		{
			pager.addEntry(selFaction.getPriority(), allianceList.getChildCount(), 0, null);
		}
		final LayoutNode selGarrison;
		final Component militaryList;
		if ((selGarrison = screen.getElementByKey(14105)) != null && (militaryList = screen.getPanelAt(14206)) != null)
		{
			pager.addEntry(selGarrison.getPriority(), militaryList.getChildCount(), 0, null);
		}
		// Runs before pushPanel, so the first tab is filled before the screen is shown.
		Action.selectCountryTab(screen, archiveList.selected.getPriority());
		UiScreen.pushPanel(screen);
	}

	/**
	 * Refreshes the country screen for the selected archive tab, defaulting to 14102 when nothing
	 * is selected. With fillDetails set, all four sub-panes are hidden first, then only the one(s)
	 * for the tab are shown. This keeps two tabs from being visible at once.
	 */
	public static void refreshDetails(UiScreen screen, Country country, boolean fillDetails)
	{
		if (screen == null) return;
		try
		{
			final UiScreen owner = screen;
			final Component pane = screen.layout;
			LayoutNode panel;
			if (fillDetails)
			{
				pane.attachChild(screen.getElementByKey(14201), false);
				pane.attachChild(screen.getElementByKey(14207), false);
				pane.attachChild(screen.getElementByKey(14205), false);
				pane.attachChild(screen.getElementByKey(14206), false);
			}
			int choiceId = 14102;
			SelectableGrid archiveList;
			if ((archiveList = screen.getPanelAt(14101)) != null && archiveList.selected != null)
			{
				choiceId = archiveList.selected.getPriority();
			}
			if (archiveList != null) archiveList.setSelected(archiveList.findChild(choiceId));
			if (fillDetails)
			{
				switch (choiceId)
				{
					case 14102:
						pane.addChild(screen.getElementByKey(14201));
						pane.addChild(screen.getElementByKey(14207));
						break;
					case 14103:
					case 14104:
						pane.addChild(screen.getElementByKey(14205));
						break;
					case 14105:
						pane.addChild(screen.getElementByKey(14206));
						break;
				}
			}
			switch (choiceId)
			{
				case 14102:
					final Country country2 = country;
					if ((screen = owner) == null) break;
					try
					{
						if ((panel = (Component)screen.getElementByKey(14106)) != null) panel.setFlag8(false);
						// allianceId above 0 counts as belonging to an alliance. The member pane
						// (14201) and the no-alliance pane (14207) are always shown exclusively.
						final boolean isAlly = country2.allianceId > 0;
						if ((panel = (Component)screen.getElementByKey(14201)) != null) panel.setFlag8(isAlly);
						if ((panel = (Component)screen.getElementByKey(14207)) != null) panel.setFlag8(!isAlly);
						TextBox label;
						if (isAlly)
						{
							if ((label = (TextBox)screen.getElementByKey(14203)) != null)
							{
								label.setText(country2.allianceName);
							}
							final Component item = (Component)screen.getElementByKey(14215);
							final SelectableGrid grid;
							if ((grid = screen.getPanelAt(14202)) != null && item != null)
							{
								// The grid is rebuilt from scratch on each refresh by copying
								// template 14215 once per member. Null or missing members get no
								// row.
								grid.removeAllChildren();
								for (int i = 0; country2.allianceMembers != null && i < country2.allianceMembers.size(); ++i)
								{
									if (Utils.isInvalidIndex(i, country2.allianceMembers)) continue;
									final Country friend;
									if ((friend = (Country)country2.allianceMembers.elementAt(i)) == null) continue;
									final Component clone;
									(clone = (Component)item.copy()).setUserData(friend);
									if ((label = (TextBox)clone.findChild(14216)) != null)
									{
										label.setText(friend.getStatusText());
									}
									if ((label = (TextBox)clone.findChild(14217)) != null)
									{
										// The war-state label and the two applicant labels
										// (14218/14219) are mutually exclusive per row, depending
										// on isApplying().
										label.setFlag8(!friend.isApplying());
										label.setText(Country.getStateName(friend.getWarState()));
									}
									if ((label = (TextBox)clone.findChild(14218)) != null)
									{
										label.setFlag8(friend.isApplying());
									}
									if ((label = (TextBox)clone.findChild(14219)) != null)
									{
										label.setFlag8(friend.isApplying());
									}
									grid.addChild(clone);
								}
								// finishUpdate must precede selectVisible so the selection is made
								// against the rebuilt rows.
								grid.doLayout();
								if (grid.selected == null) grid.selectVisible(0);
							}
							// 退出势力 (14210) is offered to a member country that does not lead the
							// alliance (the leader's row carries bit 8388608).
							boolean leads = false;
							for (int i = 0; country2.allianceMembers != null && i < country2.allianceMembers.size(); ++i)
							{
								final Country member = (Country)country2.allianceMembers.elementAt(i);
								leads |= member != null && member.countryId == country2.countryId && member.hasFlag(8388608);
							}
							if ((panel = screen.getElementByKey(14210)) != null) panel.setFlag8(!leads);
						}
						else
						{
							final TextBox notice;
							if ((notice = (TextBox)screen.getElementByKey(14208)) != null)
							{
								notice.setText("您的国家并不属于任何势力。您可以创建自己的势力，或者通过“其它势力”选择一个适合自己的势力加入。（加入势力需要国家等级达到5级或以上）\n\n创建势力需国家国库支付：（国家等级8级或以上）\n" + ColorText.colorize(Constants.firstLabel + 100, 0) + "  " + ColorText.colorize(Constants.thirdLabel + 1000000, 0) + "  " + "指令书" + 5);
							}
						}
					}
					catch (Exception ignore)
					{
					}
					break;
				case 14103:
					fillSelectionList(screen, null);
					break;
				case 14104:
					fillSelectionList(screen, null);
					break;
				case 14105:
					fillArmyList(screen, country);
					break;
			}
			if (fillDetails)
			{
				screen.centerRoot();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Binds row i of grid 14205 to entries[i]. A row with no entry has all its children hidden and
	 * is not filled further.
	 */
	private static void fillSelectionList(UiScreen screen, Vector entries)
	{
		if (screen == null) return;
		try
		{
			final LayoutNode panel;
			if ((panel = (Component)screen.getElementByKey(14106)) != null) panel.setFlag8(true);
			final SelectableGrid grid;
			if ((grid = screen.getPanelAt(14205)) == null) return;
			if (grid.selected == null) grid.selectVisible(0);
			Country country = null;
			TextBox label;
			for (int i = 0; i < grid.getChildCount(); ++i)
			{
				Component item = null;
				if ((item = (Component)grid.getChild(i)) == null) continue;
				country = null;
				if (Utils.isInvalidIndex(i, entries) == false)
				{
					country = (Country)entries.elementAt(i);
				}
				item.setUserData(country);
				for (int j = 0; j < item.getChildCount(); ++j)
				{
					item.getChild(j).setFlag8(country != null);
				}
				if (country == null) continue;
				if ((label = (TextBox)item.findChild(14211)) != null)
				{
					label.setText((String)null);
				}
				if ((label = (TextBox)item.findChild(14213)) != null)
				{
					label.setText((String)null);
				}
				if ((label = (TextBox)item.findChild(14214)) != null)
				{
					label.setText(country.warTime);
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Same row-binding rule as fillSelectionList, for grid 14206. Here an empty row keeps its
	 * children and only has 14222 cleared and 14223/14224 hidden.
	 */
	private static void fillArmyList(UiScreen screen, Country other)
	{
		if (screen == null) return;
		try
		{
			final LayoutNode panel;
			if ((panel = (Component)screen.getElementByKey(14106)) != null) panel.setFlag8(true);
			final SelectableGrid grid;
			if ((grid = screen.getPanelAt(14206)) == null) return;
			if (grid.selected == null) grid.selectVisible(0);
			Country member = null;
			TextBox label;
			for (int i = 0; i < grid.getChildCount(); ++i)
			{
				Component item = null;
				if ((item = (Component)grid.getChild(i)) == null) continue;
				member = null;
				if (Utils.isInvalidIndex(i, null) == false)
				{
					member = (Country)((Vector)null).elementAt(i);
				}
				item.setUserData(member);
				if ((label = (TextBox)item.findChild(14222)) != null)
				{
					label.setText(member != null ? member.getCountryLabel() : "");
				}
				if ((label = (TextBox)item.findChild(14223)) != null)
				{
					label.setFlag8(member != null);
				}
				if ((label = (TextBox)item.findChild(14224)) != null)
				{
					label.setFlag8(member != null);
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The choices depend on war state. States 2 and 3 add the enemy entry, and only state 2 adds
	 * the reinforcement request. A null target gives a dialog with empty text and only "返回".
	 */
	public static void showArmyCommands(Country targetCountry, UiScreen owner, Country selectedCountry)
	{
		String text = "";
		final Vector choiceText;
		choiceText = new Vector();
		final Vector choiceIds;
		choiceIds = new Vector();
		if (targetCountry != null)
		{
			final byte state;
			state = targetCountry.getWarState();
			text = targetCountry.getWarSummary();
			Utils.addOption(choiceText, targetCountry.countryName, choiceIds, 14220);
			if (state == 2 || state == 3)
			{
				Utils.addOption(choiceText, targetCountry.enemyName + "(敌)", choiceIds, 14290);
				if (state == 2)
				{
					Utils.addOption(choiceText, "申请援军", choiceIds, 30110);
				}
			}
			// With this flag clear, kick/transfer are offered, and only while
			// GameController.isActive(1). With it set, accept/reject of an application are offered
			// instead.
			if (targetCountry.hasFlag(4194304) == false)
			{
				if (GameController.isActive((byte)1))
				{
					Utils.addOption(choiceText, "踢出势力", choiceIds, 30107);
					Utils.addOption(choiceText, "转让盟主", choiceIds, 30108);
				}
			}
			else
			{
				Utils.addOption(choiceText, "同意申请", choiceIds, 14218);
				Utils.addOption(choiceText, "拒绝申请", choiceIds, 14219);
			}
		}
		Utils.addOption(choiceText, "返回", choiceIds, -1);
		createListDialog(text, Utils.toStringArray(choiceText), choiceIds, Action.getInstance(), (byte)23, owner);
	}

	/**
	 * Lists alliance members by display name, keyed by countryId. It has no owner screen and no
	 * "返回" entry. Null members are skipped.
	 */
	public static void showArmyGroupMenu(Country sourceCountry)
	{
		if (sourceCountry == null) return;
		if (sourceCountry.allianceMembers == null || sourceCountry.allianceMembers.isEmpty()) return;
		final Vector choiceText;
		choiceText = new Vector();
		final Vector choiceIds;
		choiceIds = new Vector();
		Country target = null;
		for (int i = 0; i < sourceCountry.allianceMembers.size(); ++i)
		{
			if ((target = (Country)sourceCountry.allianceMembers.elementAt(i)) != null)
			{
				Utils.addOption(choiceText, target.getDisplayName(), choiceIds, target.countryId);
			}
		}
		createSelectDialog(Utils.toStringArray(choiceText), choiceIds, -1, Action.getInstance(), (byte)31, null);
	}

	public static void showAttackDefendMenu(Country sourceCountry, UiScreen screen)
	{
		if (sourceCountry == null) return;
		Pager state;
		// Shows no dialog unless the screen has pager state data.
		if (screen == null || (state = screen.getStateData()) == null) return;
		String text;
		text = sourceCountry.getWarStatusText();
		final Vector choiceText;
		choiceText = new Vector();
		final Vector choiceIds;
		choiceIds = new Vector();
		Utils.addOption(choiceText, (String)null + " (攻)", choiceIds, 0);
		Utils.addOption(choiceText, (String)null + " (守)", choiceIds, 0);
		// The reinforcement choice is added directly with id -10, which sets it apart from the 0
		// ids of the attack/defend entries.
		if (sourceCountry.enemyId > 0)
		{
			choiceText.addElement("申请援军");
			choiceIds.addElement(new Integer(-10));
		}
		Utils.addOption(choiceText, "返回", choiceIds, -1);
		createListDialog(text, Utils.toStringArray(choiceText), choiceIds, Action.getInstance(), (byte)24, screen);
	}

	/**
	 * The mode argument is not used; screen.kind is always set to 1. Tabs 14003 and 14004 are
	 * hidden, and 14002 is forced selected. Every tab's pager entry uses the row count of list
	 * 14007.
	 */
	public static void openGovernorMenu(byte mode)
	{
		final UiScreen screen = UiScreen.createPanel(140);
		final Pager pager = Pager.create(screen);
		screen.kind = (byte)1;
		pager.setReader(new Country(-1));

		final Component src;
		if ((src = screen.getPanelAt(14007)) == null) return;

		final SelectableGrid list;
		if ((list = screen.getPanelAt(14001)) == null) return;

		LayoutNode tab;
		if ((tab = list.findChild(14003)) != null)
		{
			tab.setFlag8(false);
		}
		if ((tab = list.findChild(14004)) != null)
		{
			tab.setFlag8(false);
		}
		list.setSelected(list.findChild(14002));

		int unit = src.getChildCount();
		for (int i = 0; i < list.getChildCount(); ++i)
		{
			pager.addEntry(list.getChild(i).getPriority(), unit, 0, null);
		}
		screen.background = Action.getInstance();
		screen.centerRoot();
		// The screen is pushed before selectGovernorTab, unlike openCountryDetail.
		UiScreen.pushPanel(screen);
		if (list.selected == null) list.selectVisible(0);
		Action.selectGovernorTab(screen, list.selected.getPriority());
	}

	/**
	 * Both sub-panes are hidden first, then the one for the tab is shown. For a choiceId outside
	 * 14002–14004, neither is shown and no list is filled, but the screen is still re-centred.
	 */
	public static void refreshGovernorList(UiScreen screen, Country country, boolean fillDetails)
	{
		if (screen == null) return;
		try
		{
			final UiScreen owner = screen;
			final Component pane = screen.layout;
			pane.attachChild(screen.getElementByKey(14005), false);
			pane.attachChild(screen.getElementByKey(14006), false);
			int choiceId = 14002;
			SelectableGrid list;
			if ((list = screen.getPanelAt(14001)) != null && list.selected != null)
			{
				choiceId = list.selected.getPriority();
			}
			if (list != null) list.setSelected(list.findChild(choiceId));
			switch (choiceId)
			{
				case 14002:
				case 14003:
					pane.addChild(screen.getElementByKey(14005));
					break;
				case 14004:
					pane.addChild(screen.getElementByKey(14006));
					break;
			}
			// Layout is finished before the rows are filled.
			pane.doLayout();
			switch (choiceId)
			{
				case 14002:
				case 14003:
					final Country country2 = country;
					if ((screen = owner) == null || country2 == null) break;
					Component item;
					TextBox label;
					try
					{
						if ((list = screen.getPanelAt(14007)) == null) break;
						MapNode friend = null;
						for (int i = 0; i < list.getChildCount(); ++i)
						{
							friend = null;
							if (Utils.isInvalidIndex(i, null) == false)
							{
								friend = (FriendInfo)((Vector)null).elementAt(i);
							}
							if ((item = (Component)list.getChild(i)) != null)
							{
								item.setUserData(friend);
								if ((label = (TextBox)item.findChild(14009)) != null)
								{
									label.setText(friend != null ? friend.getName() + " (" + friend.getWeight() + "级 " + GameDescriptions.getJobName(friend.getGrade()) + ")" : "");
								}
								if ((label = (TextBox)item.findChild(14010)) != null)
								{
									label.setText(friend != null ? null : "");
								}
							}
						}
						if (list.selected == null) list.selectVisible(0);
					}
					catch (Exception ignore)
					{
					}
					break;
				case 14004:
					fillGovernorList(screen, country);
					break;
			}
			screen.centerRoot();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Fills list 14007 rows as "name( level级 )". Rows beyond the data are bound to null and their
	 * labels are set to "".
	 */
	private static void fillGovernorList(UiScreen screen, Country country)
	{
		if (screen == null || country == null) return;
		try
		{
			final SelectableGrid list;
			if ((list = screen.getPanelAt(14007)) == null) return;
			Country item = null;
			Component ui;
			TextBox label;
			for (int i = 0; i < list.getChildCount(); ++i)
			{
				item = null;
				if (Utils.isInvalidIndex(i, null) == false)
				{
					item = (Country)((Vector)null).elementAt(i);
				}
				if ((ui = (Component)list.getChild(i)) != null)
				{
					ui.setUserData(item);
					if ((label = (TextBox)ui.findChild(14009)) != null)
					{
						label.setText(item != null ? item.countryName + "( " + item.getLevel() + "级 )" : "");
					}
					if ((label = (TextBox)ui.findChild(14010)) != null)
					{
						label.setText(item != null ? null : "");
					}
				}
			}
			if (list.selected == null) list.selectVisible(0);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Offers only "查看国家" (14090) and "返回". Nothing is shown unless the owner has pager state data.
	 */
	public static void showNationInfo(UiScreen owner, Country entry)
	{
		if (owner == null || entry == null) return;
		Pager state;
		if ((state = owner.getStateData()) == null) return;

		final Vector choiceText;
		choiceText = new Vector();

		final Vector choiceIds;
		choiceIds = new Vector();

		Utils.addOption(choiceText, "查看国家", choiceIds, 14090);

		Utils.addOption(choiceText, "返回", choiceIds, -1);
		createSelectDialog(Utils.toStringArray(choiceText), choiceIds, -1, Action.getInstance(), (byte)34, owner);
	}

	/**
	 * Shows panel 16 with icon frame 0 for rank 0 and frame 9 for any other rank. The panel is
	 * pushed before the guide checks, so a guide step opened below appears over it.
	 */
	public static void handleStateTransitions()
	{
		UiScreen screen;
		screen = UiScreen.createPanel(16);
		final ProgressIconItem item;
		if ((item = (ProgressIconItem)screen.getElementByKey(21005)) != null)
		{
			BitmapFont2 font;
			font = BitmapFont2.load("/common/", (short)307, true);
			if (GameController.player.getRank() == 0)
			{
				item.setIcon(font, 0, 0, 3);
			}
			else
			{
				item.setIcon(font, 9, 0, 3);
			}
		}
		screen.centerRoot();
		screen.background = Action.getInstance();
		UiScreen.pushPanel(screen);
		// When the player cannot act, the panel stays shown but no guide step advances.
		if (GameController.canAct() == false) return;
		// At most one guide transition runs per call: 6→11, 20→26, 26→33, 31→39. guideStep is
		// reset to 0 before the next step is shown.
		if (GameController.guideStep == 6)
		{
			GameController.guideStep = 0;
			GameController.showGuideStep(11, null, false);
		}
		else if (GameController.guideStep == 20)
		{
			GameController.guideStep = 0;
			GameController.showGuideStep(26, null, false);
		}
		else if (GameController.guideStep == 26)
		{
			GameController.guideStep = 0;
			GameController.showGuideStep(33, null, false);
		}
		else if (GameController.guideStep == 31)
		{
			GameController.guideStep = 0;
			GameController.showGuideStep(39, null, false);
		}
	}

	/**
	 * eventIndex is not passed on. create always receives 1 as its last argument.
	 */
	public static void showTimedMenu(byte screenType, long reward, byte eventIndex)
	{
		open(null, null, null, null, null, screenType, reward, (byte)1);
	}

    /**
     * Opens the treasure screen for a mail entry, always asking with mode 3 and kind 2.
     */
    public static void openMailEntry(Mail mail, Equipment prize, byte modeA, long composite, byte kindHint) {
        open(mail, null, null, null, prize, (byte) 3, composite, (byte) 2);
    }

    /**
     * Opens the treasure screen for a unit, quest and task, always asking with mode 1 and kind 0.
     */
    public static void openFromList(Unit unit, Quest quest, Task task, Equipment prize, byte modeB, long composite, byte kindHint) {
        open(null, unit, quest, task, prize, (byte) 1, composite, (byte) 0);
    }

    /**
     * Builds treasure panel 50. The pager gets defaults before the request, so a failed send or
     * read still leaves four empty result slots and a level of 0 for refreshPage to show.
     */
    private static void open(Mail mail, Unit unit, Quest quest, Task task, Equipment prize, byte modeB, long composite, byte kindHint) {
        UiScreen screen = UiScreen.createPanel(50);
        screen.kind = kindHint;
        Pager pager = Pager.create(screen);
        pager.results = new Equipment[4];
        pager.option = 0;
        pager.type = 0;
        pager.mode = modeB;
        pager.variant = -1;
        // The key kept on the pager is the same composite value sent in the request below.
        pager.lastTime = composite;

        if (pager != null) {
            DataBuffer buffer = Network.requestTreasure(modeB, composite);
            if (Network.isSuccess(buffer)) {
                DataBuffer response = Network.getResponse();
                if (response != null) {
                    try {
                        // The read order must match the reply exactly: level byte, count byte,
                        // then for each prize a type byte and a presence flag. A present prize
                        // then has a grade byte and the equipment body.
                        byte combatLevel = response.readByte();
                        byte prizeCount = response.readByte();
                        pager.option = combatLevel;
                        // Each slot becomes Object[]{Integer type, Equipment or null}, the shape
                        // refreshPage expects. A negative count throws inside the try, so results
                        // keeps its four-slot default while param already holds the level.
                        pager.results = new Object[prizeCount];
                        for (int i = 0; i < prizeCount; i++) {
                            byte prizeType = response.readByte();
                            boolean hasPrize = response.readBoolean();
                            Equipment prizeObj = null;
                            if (hasPrize) {
                                prizeObj = new Equipment();
                                // The grade byte comes before the equipment body, so it must be
                                // read first.
                                prizeObj.grade = (short) response.readByte();
                                Equipment.decode(prizeObj, response);
                            }
                            pager.results[i] = new Object[]{new Integer(prizeType), prizeObj};
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        pager.setGenerator(mail);
        pager.setResources(unit);
        pager.setPainter(quest);
        pager.setTheme(task);
        pager.setStatusBar(prize);
        // Layout is built before refreshPage because the refresh finds its widgets by id.
        screen.centerRoot();
        screen.background = Action.currentBackdrop();
        refreshPage(screen);
        pushPanel(screen);
    }

    /**
     * Rebuilds the chest rows of list 5001 from pager.results. Rows past the prize count stay
     * unchanged, and prizes past the row count are not shown. Any exception ends the refresh
     * silently.
     */
    public static void refreshPage(UiScreen screen) {
        if (screen == null) return;
        try {
            Pager pager = screen.getStateData();
            if (pager == null) return;

            Unit player = GameController.player;
            if (player == null) return;

            Object[] prizes = pager.results;
            if (prizes == null) return;

            SelectableGrid list = screen.getPanelAt(5001);
            if (list == null) return;
            // Makes sure some row is selected before the rows are filled.
            if (list.selected == null) {
                list.selectVisible(0);
            }

            // Status 1 is the all-collected state. Label 5005 is shown only while status is
            // anything else.
            boolean allCollected = (pager.type == 1);

            for (int i = 0; i < list.getChildCount(); i++) {
                // Skips rows with no matching prize slot, including slots left null by a partial
                // read.
                if (i < 0 || i > prizes.length - 1) continue;
                if (!(prizes[i] instanceof Object[])) continue;

                Object[] entry = (Object[]) prizes[i];
                Equipment prizeObj = null;
                if (entry[1] instanceof Equipment) prizeObj = (Equipment) entry[1];

                Component item = (Component) list.getChild(i);
                item.setUserData(entry);

                ProgressIconItem bgIcon = (ProgressIconItem) item.findChild(5008);
                if (bgIcon != null && entry[0] instanceof Integer) {
                    Integer typeObj = (Integer) entry[0];
                    // frame index in image 725: closed chests 0-2, opened chests 3-5
                    int index = 25;
                    // A row holding a prize uses the frame three above its empty one, so type 2
                    // gives frame 1 empty and 4 with a prize. A type outside 1-3 keeps frame 25.
                    switch (typeObj.intValue()) {
                        case 1:
                            index = (prizeObj == null) ? 2 : 5;
                            break;
                        case 2:
                            index = (prizeObj == null) ? 1 : 4;
                            break;
                        case 3:
                            index = (prizeObj == null) ? 0 : 3;
                            break;
                    }
                    bgIcon.setIcon(UiRenderer.getSprite(725), index, 0, 3);
                }

                ProgressIconItem prizeIcon = (ProgressIconItem) item.findChild(5003);
                if (prizeIcon != null) {
                    // With no prize the icon gets -1 for group, index and count, and is also
                    // hidden.
                    prizeIcon.setIndex((prizeObj != null ? (int) prizeObj.quality : -1),
                            (prizeObj != null ? (int) prizeObj.rarity : -1));
                    prizeIcon.setCount((prizeObj != null ? (int) prizeObj.grade : -1));
                    prizeIcon.setFlag8(prizeObj != null);
                }

                TextBox emptyLabel = (TextBox) item.findChild(5004);
                if (emptyLabel != null) emptyLabel.setFlag8(prizeObj == null);

                TextBox takenLabel = (TextBox) item.findChild(5005);
                if (takenLabel != null) takenLabel.setFlag8(!allCollected);
            }

            TextBox remainingLabel = (TextBox) screen.getElementByKey(5006);
            // Shows pager.option, which holds the level byte from the treasure reply.
            if (remainingLabel != null) remainingLabel.setTextWithFont(new StringBuffer().append("").append(pager.option).toString(), 0x96);

            // The shown level is the sum of skills 15 and 33; for example 40 and 12 show 52.
            int skillLevel = player.skills.countOfType(15);
            int sectLevel = player.skills.countOfType(33);
            int totalLevel = skillLevel + sectLevel;

            TextBox levelLabel = (TextBox) screen.getElementByKey(5007);
            if (levelLabel != null) levelLabel.setTextWithFont(new StringBuffer().append("").append(totalLevel).toString(), 0x96);

            TextBox hint = (TextBox) screen.getElementByKey(4714);
            if (hint != null) hint.setRichText("提示：点击偷看可以/cff0000透视/p宝箱");
        } catch (Exception e) {
            // a failed refresh leaves the screen as it is
        }
    }

    /**
     * Builds a tip from the prize name and description. The take option (action 5005) is offered
     * only when status is not 1, and back (action -1) is always last.
     */
    public static void showPrizeOptions(UiScreen screen, Equipment prize) {
        if (screen == null || prize == null) return;
        Pager pager = screen.getStateData();
        boolean allCollected = (pager.type == 1);

        java.util.Vector buttons = new java.util.Vector();
        java.util.Vector actions = new java.util.Vector();

        StringBuffer tipBuf = new StringBuffer();
        tipBuf.append(prize.getNameText(true)).append("\n");
        tipBuf.append(prize.getInfoFull(GameController.player, -1, false));
        String message = tipBuf.toString();

        if (!allCollected) {
            Utils.addOption(buttons, "我要这个", actions, 5005);
        }
        Utils.addOption(buttons, "返回", actions, -1);

        createListDialog(message, Utils.toStringArray(buttons), actions, Action.currentBackdrop(), (byte) 52, screen);
    }

    /**
     * Opens shop panel 49. The shop type is stored in param and sent with the request.
     */
    public static void openItemList(short shopType) {
        UiScreen screen = UiScreen.createPanel(49);
        Pager pager = Pager.create(screen);

        pager.option = shopType;

		if (screen != null) {
			Pager prC = screen.getStateData();
			if (prC != null) {
				DataBuffer buffer = Network.requestShopItems(prC.option);
				if (Network.isSuccess(buffer)) {
					DataBuffer response = Network.getResponse();
					if (response != null) {
						try {
							// Each item is read as a name string, an id, ingot, prestige and coin
							// prices as ints, then a quantity byte. A count of zero or less leaves
							// results unset, so the list stays empty.
							byte size = response.readByte();
							if (size > 0) {
								ShopItem[] shopItems = new ShopItem[size];
								for (int i = 0; i < size; i++) {
									ShopItem shopItem = new ShopItem();
									shopItem.itemName = response.readString();
									shopItem.itemId = response.readInt();
									shopItem.strengthBonus = response.readInt();
									shopItem.agilityBonus = response.readInt();
									shopItem.intelligenceBonus = response.readInt();
									shopItem.grade = (short) response.readByte();
									shopItems[i] = shopItem;
								}
								prC.results = shopItems;
							}
						} catch (Exception ignored) {}
					}
				}
			}
		}

        // The layout must exist before fillItemList looks up the template and list.
        screen.background = Action.currentBackdrop();
        screen.centerRoot();
        fillItemList(screen, true);
        pushPanel(screen);
    }

    /**
     * With built false it returns without touching any widget. Rows are appended to list 4902
     * without clearing it first, so each call adds a full set of rows cloned from template 4903.
     */
    public static void fillItemList(UiScreen screen, boolean built) {
        if (screen == null) return;
        try {
            Pager pager = screen.getStateData();
            if (pager == null) return;
            ShopItem[] items = (ShopItem[]) pager.results;
            if (items == null) return;

            Entry entryTemplate = (Entry) screen.getElementByKey(4903);
            if (entryTemplate == null) return;

            if (!built) return;

            Button infoLabel = (Button) screen.getElementByKey(4901);
            if (infoLabel != null) {
                infoLabel.setText("您当前的物品不够，请选择购买！");
            }
            Component list = screen.getPanelAt(4902);
            if (list != null) {
                for (int i = 0; i < items.length; i++) {
                    ShopItem si = items[i];
                    Component row = (Entry) entryTemplate.copy();
                    row.setUserData(si);

                    Button priceBtn = (Button) row.findChild(4904);
                    if (priceBtn != null) {
                        String price = "";
                        // Only the first positive price among ingot, prestige and coin is shown.
                        // For example ingot 0, prestige 30, quantity 5 gives "30声望5个" followed by
                        // the name. With all prices zero the text starts at the quantity.
                        if (si.strengthBonus > 0) price = new StringBuffer().append(price).append(si.strengthBonus).append("元宝").toString();
                        else if (si.agilityBonus > 0) price = new StringBuffer().append(price).append(si.agilityBonus).append("声望").toString();
                        else if (si.intelligenceBonus > 0) price = new StringBuffer().append(price).append(si.intelligenceBonus).append("铜钱").toString();
                        price = new StringBuffer().append(price).append(si.grade).append("个").append(si.itemName).toString();
                        priceBtn.setText(price);
                    }
                    list.addChild(row);
                }
                screen.centerRoot();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Opens summary panel 51 with items cleared, key 0 and param 5103. The first visible group is
     * selected and handed to Action.selectGroup before showing. Without list 5101 the screen
     * is never shown.
     */
    public static void openSummary() {
        UiScreen screen = UiScreen.createPanel(51);
        Pager prC = Pager.create(screen);
        prC.items = null;
        prC.lastTime = 0L;
        prC.option = 5103;
        screen.background = Action.currentBackdrop();
        screen.centerRoot();
        SelectableGrid groups = screen.getPanelAt(5101);
        if (groups == null) return;
        groups.selectVisible(0);
        int selectedId = groups.selected.getPriority();
        Action.selectGroup(screen, selectedId);
        pushPanel(screen);
    }

    /**
     * List 5104 is cleared first, so repeated refreshes do not stack rows. Null items or null
     * entries give an empty or shorter list.
     */
    public static void refreshSummary(UiScreen screen) {
        if (screen == null) return;
        try {
            Pager pager = screen.getStateData();
            if (pager == null) return;
            Component itemList = screen.getPanelAt(5104);
            if (itemList == null) return;
            itemList.removeAllChildren();

            Component itemTemplate = (Component) screen.getElementByKey(5105);
            if (itemTemplate == null) return;

            java.util.Vector contents = pager.items;
            for (int i = 0; contents != null && i < contents.size(); i++) {
                ShopItemInfo sii = (ShopItemInfo) contents.elementAt(i);
                if (sii == null) continue;

                Component row = (Component) itemTemplate.copy();
                row.setUserData(sii);

                TextBox levelLabel = (TextBox) row.findChild(5106);
                if (levelLabel != null) {
                    // For example a range of 30 to 39 shows "30-39级".
                    levelLabel.setText(new StringBuffer().append(sii.minLevel).append("-").append(sii.maxLevel).append("级").toString());
                }
                TextBox npcName = (TextBox) row.findChild(5108);
                if (npcName != null) {
                    npcName.setText(sii.npc.getName());
                }
                FigureIcon icon = (FigureIcon) row.findChild(5107);
                if (icon != null) {
                    GameSprite gs = sii.npc.getLayer();
                    icon.setFigure(GameSprite.cloneSprite(gs, true));
                }
                TextBox countLabel = (TextBox) row.findChild(5109);
                if (countLabel != null) {
                    countLabel.setText(new StringBuffer().append(sii.times).append("次").toString());
                }
                TextBox stateType = (TextBox) row.findChild(5110);
                if (stateType != null) {
                    stateType.setText(new StringBuffer().append(sii.amount).append(MapNode.currencyName(sii.unitType)).toString());
                }
                TextBox status = (TextBox) row.findChild(5111);
                if (status != null) {
                    StringBuffer sb = new StringBuffer();
                    // Only on channel 10022 is the quota prefixed with a per-person word.
                    if (GameController.channelId == 10022) {
                        sb.append("每人");
                    }
                    sb.append(sii.quota);
                    sb.append(MapNode.currencyName(sii.unitType));
                    status.setText(sb.toString());
                }
                itemList.addChild(row);
            }
            itemList.doLayout();
        } catch (Exception ignored) {}
    }

    /**
     * Opens ranking panel 52 with data cleared, so the first refresh shows zeros. The page size
     * equals the row count of list 5206, and one page is set up per group index. A missing list
     * returns before the screen is shown.
     */
    public static void openRanking(byte mode) {
        UiScreen screen = UiScreen.createPanel(52);
        screen.kind = (byte)0;

        Pager prC = Pager.create(screen);
        prC.target = null;
        prC.option = 0;

        SelectableGrid groups = screen.getPanelAt(5201);
        if (groups == null) return;
        groups.selectVisible(0);

        Component rankList = screen.getPanelAt(5206);
        if (rankList == null) return;
        int rankCount = rankList.getChildCount();
        prC.setPageSize(rankCount);
        for (int i = 0; i < groups.getChildCount(); i++) {
            int groupId = groups.getChild(i).getPriority();
            int idx = ShopItemInfo.groupIndex(groupId);
            prC.addEntry(idx, rankCount, 0, null);
        }

        Action.focus(screen, 5202);
        screen.background = Action.currentBackdrop();
        pushPanel(screen);
    }

    public static void refreshRanking(UiScreen screen) {
        if (screen == null) return;
        try {
            Pager prC = screen.getStateData();
            if (prC == null) return;
            SelectableGrid groups = (SelectableGrid) screen.getElementByKey(5201);
            if (groups == null) return;
            // The selected group's id maps to the row of prC.data to use and to the column shown.
            int selectedId = groups.selected.getPriority();

            Component list = screen.getPanelAt(5206);
            if (list == null) return;
            list.removeAllChildren();

            Entry rowTemplate = (Entry) screen.getElementByKey(5207);
            if (rowTemplate == null) return;

            int wins = 0, points = 0, total = 0;
            String title = null;

            int index = ShopItemInfo.groupIndex(selectedId);
            if (prC.target != null) {
                // per group: rank, points, win streak
                int[][] win = (int[][]) prC.target;
                wins = win[index][0];
                points = win[index][1];
                total = win[index][2];
            }

            TextBox rankLabel = (TextBox) screen.getElementByKey(5205);
            if (rankLabel != null) {
                // A negative rank prints the beyond-100 text. For example rank 7, streak 3, points
                // 120 gives "您的排名为：7名  连胜:3次  积分：120".
                rankLabel.setText("您的排名为：" + (wins < 0 ? "100名以外  " : (wins + "名  ")) + "连胜:" + total + "次  积分：" + points);
            }
            TextBox scoreHeader = (TextBox) screen.getElementByKey(5212);
            if (scoreHeader != null) {
                // Index 0 heads the column with win streak, 1 and 2 with attempts. Any other index
                // sets a null title.
                switch (index) {
                    case 0: title = "连胜次数"; break;
                    case 2:
                    case 1: title = "挑战次数"; break;
                }
                scoreHeader.setText(title);
            }

            java.util.Vector data = prC.getPageItems();

            for (int i = 0; i < data.size(); i++) {
                ShopItemInfo sii = (ShopItemInfo) data.elementAt(i);
                // A null entry ends the loop, so no rows after it are added.
                if (sii == null) return;

                Component row = (Entry) rowTemplate.copy();
                row.setUserData(sii);

                TextBox rankNo = (TextBox) row.findChild(5211);
                if (rankNo != null) {
                    // The rank number comes from the pager's getRank(i), not from the entry.
                    rankNo.setText(new StringBuffer().append(prC.itemIndex(i)).append("").toString());
                }
                TextBox name = (TextBox) row.findChild(5208);
                if (name != null) {
                    name.setText(sii.playerName);
                }
                TextBox score = (TextBox) row.findChild(5209);
                if (score != null) {
                    int val = 0;
                    // Must stay in step with the header switch above: index 0 shows winStreak, 1
                    // and 2 show times.
                    switch (index) {
                        case 2:
                        case 1: val = sii.times; break;
                        case 0: val = sii.winStreak; break;
                    }
                    score.setText(new StringBuffer().append(val).append("").toString());
                }
                TextBox reward = (TextBox) row.findChild(5210);
                if (reward != null) {
                    reward.setText(new StringBuffer().append(sii.points).append("").toString());
                }
                list.addChild(row);
            }
            screen.centerRoot();
        } catch (Exception ignored) {}
    }

    /**
     * Only when opened is true: stores panel 5302's position in positions[0] and the screen's root
     * layout position in positions[1].
     */
    public static void savePanelPositions(UiScreen screen, boolean opened) {
        if (screen == null) return;
        try {
            Pager pager = screen.getStateData();
            if (pager == null) return;
            Parser parser = pager.getParser();
            if (parser == null) return;

            if (opened) {
                Component topPanel = (Component) screen.getElementByKey(5302);
                if (topPanel != null) {
                    parser.gridOffsets[0][0] = topPanel.getPosX();
                    parser.gridOffsets[0][1] = topPanel.getPosY();
                }
                Component bottomPanel = screen.layout;
                if (bottomPanel != null) {
                    parser.gridOffsets[1][0] = bottomPanel.getPosX();
                    parser.gridOffsets[1][1] = bottomPanel.getPosY();
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * A null info returns before panel 54 is created. For npc, master and spirit, a null member
     * hides its name, gauge, tip and percent widgets.
     */
    public static void openItemInfo(ItemInfo info, Parser parser) {
        if (info == null) return;
        UiScreen screen = UiScreen.createPanel(54);
        Pager prC = Pager.create(screen);
        prC.target = info;
        prC.setParser(parser);
        screen.background = Action.currentBackdrop();
        screen.centerRoot();
        if (screen != null) {
            try {
                Pager pager = screen.getStateData();
                ItemInfo obj;
                if (pager != null && (obj = (ItemInfo) pager.target) != null) {

                TextBox tipLabel = null;

                TextBox labelA = (TextBox) screen.getElementByKey(5401);
                if (labelA != null) labelA.setText(obj.name);

                Button descBtn = (Button) screen.getElementByKey(5402);
                if (descBtn != null) descBtn.setText(obj.description);

                TextBox npcName = (TextBox) screen.getElementByKey(5404);
                if (npcName != null) {
                    if (obj.npc == null) {
                        npcName.setFlag8(false);
                    } else {
                        npcName.setText(obj.npc.getName());
                    }
                }
                GaugeBar npcExp = (GaugeBar) screen.getElementByKey(5405);
                if (npcName != null) {
                    if (obj.npc == null) {
                        npcExp.setFlag8(false);
                    } else {
                        npcExp.setRange(obj.npc.maxExp, obj.npc.exp);
                    }
                }
                tipLabel = (TextBox) screen.getElementByKey(5414);
                if (tipLabel != null && obj.npc == null) tipLabel.setFlag8(false);

                TextBox expPercent = (TextBox) screen.getElementByKey(5415);
                if (expPercent != null) {
                    if (obj.npc == null) {
                        expPercent.setFlag8(false);
                    } else {
                        expPercent.setText(new StringBuffer().append(Utils.percent(obj.npc.exp, obj.npc.maxExp)).append("%").toString());
                    }
                }

                TextBox master1 = (TextBox) screen.getElementByKey(5406);
                if (master1 != null) {
                    if (obj.master == null) {
                        master1.setFlag8(false);
                    } else {
                        master1.setText(obj.master.getName());
                    }
                }
                GaugeBar master1Exp = (GaugeBar) screen.getElementByKey(5407);
                if (master1 != null) {
                    if (obj.master == null) {
                        master1Exp.setFlag8(false);
                    } else {
                        master1Exp.setRange(obj.master.maxExp, obj.master.exp);
                    }
                }
                tipLabel = (TextBox) screen.getElementByKey(5416);
                if (tipLabel != null && obj.master == null) tipLabel.setFlag8(false);

                TextBox master1ExpPct = (TextBox) screen.getElementByKey(5417);
                if (master1ExpPct != null) {
                    if (obj.master == null) {
                        master1ExpPct.setFlag8(false);
                    } else {
                        master1ExpPct.setText(new StringBuffer().append(Utils.percent(obj.master.exp, obj.master.maxExp)).append("%").toString());
                    }
                }

                TextBox spiritName = (TextBox) screen.getElementByKey(5408);
                if (spiritName != null) {
                    if (obj.spirit == null) {
                        spiritName.setFlag8(false);
                    } else {
                        spiritName.setText(obj.spirit.getName());
                    }
                }
                GaugeBar spiritExp = (GaugeBar) screen.getElementByKey(5409);
                if (spiritName != null) {
                    if (obj.spirit == null) {
                        spiritExp.setFlag8(false);
                    } else {
                        spiritExp.setRange(obj.spirit.maxExp, obj.spirit.exp);
                    }
                }
                tipLabel = (TextBox) screen.getElementByKey(5418);
                if (tipLabel != null && obj.spirit == null) tipLabel.setFlag8(false);

                TextBox spiritExpPct = (TextBox) screen.getElementByKey(5419);
                if (spiritExpPct != null) {
                    if (obj.spirit == null) {
                        spiritExpPct.setFlag8(false);
                    } else {
                        spiritExpPct.setText(new StringBuffer().append(Utils.percent(obj.spirit.exp, obj.spirit.maxExp)).append("%").toString());
                    }
                }

                TextBox valueLabel = (TextBox) screen.getElementByKey(5410);
                if (valueLabel != null) {
                    String v = "无";
                    // A price of zero or less keeps the default text. Currency types 8, 9 and 10
                    // pick a name, and any other type shows the bare number. For example type 9
                    // and price 200 show otherMoneyName followed by 200.
                    if (obj.price > 0) {
                        String name = "";
                        switch (obj.currencyType) {
                            case 8: name = Constants.firstLabel; break;
                            case 9: name = Constants.secondLabel; break;
                            case 10: name = Constants.thirdLabel; break;
                        }
                        v = new StringBuffer().append(name).append(obj.price).toString();
                    }
                    valueLabel.setRichText(v);
                }

                TextBox rewardLabel = (TextBox) screen.getElementByKey(5420);
                if (rewardLabel != null) {
                    String header = "";
                    String content = "";
                    // Amounts are joined with no separator in binding, other, official order. If
                    // all are zero the header stays empty and the label is cleared.
                    if (obj.bindingMoneyReward > 0) content += Constants.firstLabel + obj.bindingMoneyReward;
                    if (obj.otherMoneyReward > 0) content += Constants.secondLabel + obj.otherMoneyReward;
                    if (obj.officialReward > 0) content += Constants.thirdLabel + obj.officialReward;
                    if (!Utils.isBlank(content)) {
                        header += "金钱奖励：" + content + "\n";
                    }
                    rewardLabel.setRichText(header);
                }

                Button rewardBtn = (Button) screen.getElementByKey(5411);
                if (rewardBtn != null) {
                    String header = "";
                    String content = "";
                    if (obj.rewardItems != null && obj.rewardItems.length > 0) {
                        // Null reward items are skipped, and each remaining one adds a line of
                        // name, "x" and grade.
                        for (int i = 0; i < obj.rewardItems.length; i++) {
                            Equipment item = obj.rewardItems[i];
                            if (item == null) continue;
                            content += item.getNameText(true) + "x" + item.grade + "\n";
                        }
                    }
                    if (!Utils.isBlank(content)) {
                        header += "物品奖励：" + content + "\n";
                    }
                    rewardBtn.setText(ColorText.parse(header));
                }
                }
            } catch (Exception ignored) {}
        }
        pushPanel(screen);
    }

    /**
     * Asks for blessings with -1. If the send fails or no reply arrives, nothing opens. The
     * default entry is selected before popup 76 opens, and the popup's parent is the passed
     * screen.
     */
    public static void openBlessing(UiScreen screen) {
        DataBuffer buffer = null;
        Blessing content = null;

        buffer = Network.requestBlessing(-1);
        if (Network.isSuccess(buffer)) {
            DataBuffer response = Network.getResponse();
            if (response == null) return;
            Blessing notice = Blessing.fromBuffer(response);
            notice.setAttributes(notice.getBonus());
            content = notice;
        }

        if (content == null) {
            return;
        }

        UiScreen up = screen;
        UiScreen popup2 = UiScreen.createPanel(76);
        Pager prC = Pager.create(popup2);
        prC.target = content;
        popup2.parent = up;
        popup2.background = Action.currentBackdrop();
        popup2.centerRoot();
        showRewardResult(popup2);
        pushPanel(popup2);
    }

	public static void showRewardResult(UiScreen bk1) {
		if (bk1 == null)
			return;
		Pager bi1;
		if ((bi1 = bk1.getStateData()) == null)
			return;
		if (bi1.target != null && bi1.target instanceof Blessing) {
			Blessing b1 = (Blessing) bi1.target;
			TextBox r1;
			if ((r1 = (TextBox) bk1.getElementByKey(7601)) != null)
				r1.setText(new StringBuffer().append("开奖时间:").append(b1.getName()).toString());
			Equipment q1 = b1.getItem();
			TextBox r2;
			if ((r2 = (TextBox) bk1.getElementByKey(7602)) != null) {
				r2.setFlag8(q1 != null);
				r2.setRichText(((q1 == null) ? "" : q1.getNameText(false)));
			}
			ProgressIconItem cp1;
			if ((cp1 = (ProgressIconItem) bk1.getElementByKey(7616)) != null)
				cp1.setIndex(((q1 != null) ? (int) q1.quality : -1), ((q1 != null) ? (int) q1.rarity : -1));
			TextBox r3;
			if ((r3 = (TextBox) bk1.getElementByKey(7603)) != null)
				r3.setText(new StringBuffer().append("").append(b1.getGoldReward()).toString());
			TextBox r4;
			if ((r4 = (TextBox) bk1.getElementByKey(7604)) != null)
				r4.setText(new StringBuffer().append("").append(b1.getSilverReward()).toString());
			LayoutNode bf1;
			if ((bf1 = (TextBox) bk1.getElementByKey(7608)) != null) {
				// The integer user data tags which option each of these buttons stands for: 2 for
				// 7608, 3 for 7610 and 0 for 7609.
				bf1.setUserData(new Integer(2));
				bf1.setFlag8((!b1.canAffordGold()));
			}
			if ((bf1 = (TextBox) bk1.getElementByKey(7610)) != null) {
				bf1.setUserData(new Integer(3));
				bf1.setFlag8((!b1.canAffordSilver()));
			}
			if ((bf1 = (TextBox) bk1.getElementByKey(7609)) != null) {
				bf1.setUserData(new Integer(0));
				bf1.setFlag8(b1.hasFreeChance());
			}
			if ((bf1 = (TextBox) bk1.getElementByKey(7615)) != null)
				bf1.setFlag8(b1.isLocked());
			TextBox r5;
			if ((r5 = (TextBox) bk1.getElementByKey(7611)) != null)
				r5.setText((b1.isUnlimited() ? "尚未进行过祈福" : new StringBuffer().append("").append(b1.getBonus()).toString()));
			SelectableGrid w1;
			if ((w1 = bk1.getPanelAt(7606)) == null)
				return;
			w1.setFlag8(true);
			int i1 = w1.getChildCount();
			// Each row of grid 7606 shows getAttribute at that row's index.
			for (int b2 = 0; b2 < i1; b2++) {
				TextBox r6;
				if ((r6 = (TextBox) w1.getChild(b2)) != null) {
					r6.align = 3;
					r6.setTextWithFont(new StringBuffer().append("").append(b1.getAttribute(b2)).toString(), 151);
				}
			}
			FigureIcon ap1;
			if ((ap1 = (FigureIcon) bk1.getElementByKey(7605)) != null) {
				ap1.setFigure(GameSprite.loadSprite(1234, false));
				ap1.setFlag8(false);
			}
		}
	}

	public static void setButtonsEnabled(UiScreen bk1, boolean flag) {
		LayoutNode bf1;
		// Grid 7606 and figure 7605 are shown in opposite states, so exactly one of them is
		// visible.
		if ((bf1 = bk1.getPanelAt(7606)) != null)
			bf1.setFlag8(!flag);
		if ((bf1 = (FigureIcon) bk1.getElementByKey(7605)) != null)
			bf1.setFlag8(flag);
	}

	public static byte runRound(UiScreen bk1, Blessing b2) {
		UiScreen bk2;
		Pager bi2;
		(bi2 = Pager.create(bk2 = createPanel(80))).target = b2;
		// Mode starts at 3 and is the value runRound returns when the dialog closes.
		bi2.mode = 3;
		bk2.parent = bk1;
		bk2.background = Action.defaultListener();
		bk2.setFlagBit(false, 16);
		bk2.centerRoot();
		UiScreen bk4;
		Pager bi3;
		if ((bk2 != null) && ((bi3 = (bk4 = bk2).getStateData()) != null) && (bi3.target != null)
				&& (bi3.target instanceof Blessing)) {
			Blessing b3 = (Blessing) bi3.target;
			TextBox r1;
			if ((r1 = (TextBox) bk4.getElementByKey(8001)) != null) {
				r1.align = 3;
				r1.setTextWithFont(new StringBuffer().append("").append(b3.getAttribute(2)).toString(), 151);
			}
			Button b1;
			if ((b1 = (Button) bk4.getElementByKey(8002)) != null) {
				Blessing b4 = b3;
				StringBuffer stringbuffer;
				(stringbuffer = new StringBuffer("明王似乎已经感觉到了你的虔诚！\n")).append(b4.describeStats());
				if (!Utils.isBlank(b4.getMessage())) {
					stringbuffer.append("天上掉下一个东西！\n");
					stringbuffer.append(b4.getMessage());
				}
				b1.setText(stringbuffer.toString());
			}
		}
		pushPanel(bk2);
		MainCanvas.clearKeys();
		MainCanvas.clearPointers();
		// modal loop until the dialog is closed
		while (true) {
			// This loop blocks the caller until the dialog sets flag bit 2. It redraws every 50 ms
			// and returns whatever the dialog left in mode, which is 3 if nothing changed it.
			MainCanvas.instance.update();
			if (bk2.hasFlagBit(2))
				return (byte) bi2.mode;
			MainCanvas.instance.repaintNow();
			Utils.sleep(50L);
		}
	}

	public static void initPrizeView(UiScreen bk7) {
		UiScreen bk6;
		Pager bi4 = Pager.create(bk6 = createPanel(77));
		bk6.parent = bk7;
		bk6.background = Action.defaultListener();
		bk6.centerRoot();
		Component t1;
		if ((t1 = bk6.getPanelAt(7701)) == null)
			return;
		bi4.setPageSize(t1.getChildCount());
		fillRows(bk6, null, true);
		pushPanel(bk6);
	}

	public static void fillRows(UiScreen bk7, Vector vector, boolean flag) {
		if (bk7 == null)
			return;
		Pager bi4;
		if ((bi4 = bk7.getStateData()) == null)
			return;
		// When flag is true, the pager refreshes its page and the vector is ignored.
		if (flag) {
			bi4.updatePage();
			return;
		}
		if (vector == null)
			return;
		Component t1;
		if ((t1 = bk7.getPanelAt(7701)) == null)
			return;
		Component t2 = null;
		int i1 = 0;
		i1 += vector.size();
		int j1;
		for (j1 = 0; j1 < i1; j1++) {
			String as1[];
			// Entries that are null or not exactly three strings are skipped and keep their row's
			// previous text. Element 0 fills 7703, element 1 fills 7704, and element 2 becomes the
			// row's user data.
			if ((as1 = (String[]) (String[]) vector.elementAt(j1)) == null)
				continue;
			if (as1.length != 3)
				continue;
			(t2 = (Component) t1
					.getChild(j1))
					.setUserData(as1[2]);
			TextBox r1;
			if ((r1 = (TextBox) t2.findChild(7703)) != null)
				r1.setText(as1[0]);
			TextBox r2;
			if ((r2 = (TextBox) t2.findChild(7704)) != null)
				r2.setText(as1[1]);
		}
		// clear the remaining rows
		int k1 = t1.getChildCount();
		// Rows past the last entry have both texts blanked.
		for (; j1 < k1; j1++) {
			Component t3;
			TextBox r3;
			if ((r3 = (TextBox) (t3 = (Component) t1.getChild(j1)).findChild(7703)) != null)
				r3.setText("");
			TextBox r4;
			if ((r4 = (TextBox) t3.findChild(7704)) != null)
				r4.setText("");
		}
	}

	public static void showPrizes(LoginRewardPanel e1) {
		if (e1 == null)
			return;
		UiScreen bk9;
		Pager bi5;
		(bi5 = Pager.create(bk9 = createPanel(79))).target = e1;
		bi5.mode = 1;
		bk9.background = Action.defaultListener();
		bk9.setFlagBit(false, 16);
		// Tooltip width is two thirds of the screen, computed as (w / 3) << 1. A 240-pixel screen
		// gives 160.
		bk9.layout.addTooltip(new Tooltip((MainCanvas.screenWidth / 3) << 1, 2, true));
		Component t1;
		if ((t1 = bk9.getPanelAt(7902)) == null)
			return;
		// Page size must be read from the slot count here, because refreshPrizeList clears those
		// slots with removeAllChildren.
		e1.setPageSize(t1.getChildCount());
		bi5.type = e1.getPageCount();
		refreshPrizeList(bk9);
		pushPanel(bk9);
	}

	public static void refreshPrizeList(UiScreen bk11) {
		if (bk11 == null)
			return;
		Pager bi6;
		if ((bi6 = bk11.getStateData()) == null)
			return;
		if (bi6.target == null)
			return;
		if (!(bi6.target instanceof LoginRewardPanel))
			return;
		LoginRewardPanel e2;
		Vector vector;
		// An empty or missing page only shows a notice. The current rows are left as they are,
		// because the return happens before removeAllChildren.
		if ((vector = (e2 = (LoginRewardPanel) bi6.target).getPage(bi6.mode)) == null || vector.size() == 0) {
			showMessageDialog("温馨提示", "没有更多奖励！", true);
			return;
		}
		TextBox r4;
		if ((r4 = (TextBox) bk11.getElementByKey(7901)) != null) {
			r4.align = 3;
			r4.setTextWithFont(new StringBuffer().append("").append(e2.getStreak()).toString(), 151);
		}
		TextBox r6;
		if ((r6 = (TextBox) bk11.getElementByKey(7913)) != null)
			r6.setRichText(e2.describe());
		TextBox r7;
		// This reads as "page/total". The total is set from getPageCount in showPrizes, for
		// example "2/5".
		if ((r7 = (TextBox) bk11.getElementByKey(7909)) != null)
			r7.setTextWithFont(new StringBuffer().append(bi6.mode).append("/").append(bi6.type).toString(), 150);
		Component t1;
		if ((t1 = bk11.getPanelAt(7902)) == null)
			return;
		t1.removeAllChildren();
		Component t2;
		if ((t2 = (Component) bk11.getElementByKey(7903)) == null)
			return;
		Component t3 = null;
		LoginRewardTier h1 = null;
		int i2 = vector.size();
		for (int j2 = 0; j2 < i2; j2++) {
			Object obj1;
			if ((obj1 = vector.elementAt(j2)) == null)
				continue;
			if (!(obj1 instanceof LoginRewardTier))
				continue;
			h1 = (LoginRewardTier) obj1;
			(t3 = (Component) t2.copy()).setUserData(h1);
			TextBox r11;
			if ((r11 = (TextBox) t3.findChild(7905)) != null) {
				r11.align = 3;
				StringBuffer stringbuffer = new StringBuffer().append("");
				r11.setTextWithFont(stringbuffer.append(h1.requiredDays).toString(), 150);
			}
			Equipment e3 = Utils.isInvalidIndex(0, h1.items) ? null
					: (Equipment) h1.items.elementAt(0);
			Button b5;
			if ((b5 = (Button) t3.findChild(7908)) != null) {
				// The text button shows only when the tier has no first item. The icon and name
				// show only when it does.
				b5.setFlag8((e3 == null));
				b5.setText(h1.formatHeader(false, false));
			}
			ProgressIconItem cp2;
			if ((cp2 = (ProgressIconItem) t3.findChild(7906)) != null) {
				cp2.setFlag8((e3 != null));
				if (e3 != null) {
					cp2.setCount(e3.grade);
					cp2.setIndex(e3.quality, e3.rarity);
				}
			}
			TextBox r13;
			if ((r13 = (TextBox) t3.findChild(7907)) != null) {
				r13.setFlag8((e3 != null));
				if (e3 != null) {
					// names longer than 7 characters are cut to 5 plus "..."
					String s1 = (Utils.isBlank(e3.itemName) ? ""
							: (7 >= e3.itemName.length() ? ColorText.colorize(e3.itemName,
									GameDescriptions.getQualityColor((int) e3.rarity))
									: ColorText.colorize(new StringBuffer()
											.append(e3.itemName.substring(0, 5)).append("...").toString(),
											GameDescriptions.getQualityColor((int) e3.rarity))));
					r13.setRichText(s1);
				}
			}
			ProgressIconItem cp3;
			if ((cp3 = (ProgressIconItem) t3.findChild(7904)) != null) {
				int l3 = e2.getStreak();
				// The tier icon is dimmed while the current points are below the tier's
				// requirement.
				cp3.setLocked((l3 < h1.requiredDays));
			}
			t1.addChild(t3);
		}
		LayoutNode bf8;
		// After the loop, t3 and h1 refer to the last tier added, so the 7912 marker carries that
		// tier's requirement.
		if ((bf8 = (TextBox) t3.findChild(7912)) != null) {
			bf8.setUserData(new Integer(h1.requiredDays));
			bf8.setFlag8((!e2.isClaimed()));
		}
		bk11.centerRoot();
	}

	public static void openRankPanel() {
		GuardPool fh1;
		// If loading fails, the panel is not opened at all.
		if (!GuardPool.loadInfo(fh1 = new GuardPool()))
			return;
		UiScreen bk12;
		Pager bi7;
		(bi7 = Pager.create(bk12 = createPanel(90))).setIndex(fh1);
		bi7.mode = 0;
		bi7.type = 0;
		bi7.option = 0;
		bk12.background = Action.defaultListener();
		updatePanel(bk12, true);
		pushPanel(bk12);
	}

	public static void updatePanel(UiScreen bk14, boolean flag) {
		if (bk14 == null)
			return;
		try {
			Pager bi8;
			if ((bi8 = bk14.getStateData()) == null)
				return;
			SelectableGrid w2;
			if ((w2 = bk14.getPanelAt(9024)) == null)
				return;
			// With nothing selected, the first visible tab is chosen so that getPriority below has
			// a target.
			if (w2.selected == null) {
				w2.selectVisible(0);
			}
			int i4 = w2.selected.getPriority();
			if (flag) {
				Component al1;
				if ((al1 = bk14.layout) == null)
					return;
				Component t4 = null;
				Component t5 = (Component) bk14.getElementByKey(9023);
				// All three pages are detached and only the selected one is re-added, so exactly
				// one page is attached after the switch.
				al1.removeChild(t5, false);
				Component t6 = (Component) bk14.getElementByKey(9215);
				al1.removeChild(t6, false);
				Component t7 = (Component) bk14.getElementByKey(9306);
				al1.removeChild(t7, false);
				switch (i4) {
					case 9019:
						t4 = t5;
						al1.addChild(t5);
						break;
					case 9020: {
						t4 = t6;
						// Pages 9215 and 9306 are built on first use by copying every element of
						// template screen 92 or 93 into this screen, then looked up by key.
						if (t6 == null) {
							// load the page's elements from its template screen
							UiScreen bk16;
							Enumeration enumeration = (bk16 = createPanel(92)).attributes.keys();
							while (enumeration.hasMoreElements()) {
								Integer integer = (Integer) enumeration.nextElement();
								bk14.addChild((LayoutNode) bk16.attributes.get(integer));
							}
							t6 = (Component) bk14.getElementByKey(9215);
						}
						al1.addChild(t6);
						Component t10;
						// Page size is taken from the slot count only once, while it is still
						// unset (zero or less).
						if ((t10 = bk14.getPanelAt(9201)) != null && bi8.getPageSize() <= 0) {
							bi8.setPageSize(t10.getChildCount());
						}
						break;
					}
					case 9021:
						t4 = t7;
						if (t7 == null) {
							UiScreen bk16;
							Enumeration enumeration = (bk16 = createPanel(93)).attributes.keys();
							while (enumeration.hasMoreElements()) {
								Integer integer = (Integer) enumeration.nextElement();
								bk14.addChild((LayoutNode) bk16.attributes.get(integer));
							}
							t7 = (Component) bk14.getElementByKey(9306);
						}
						al1.addChild(t7);
						break;
					default:
						break;
				}
				// Keys 9001–9005 are re-added from the page just attached, before the fill below
				// reads them by key.
				if (t4 != null) {
					bk14.addChild(t4.findChild(9001));
					bk14.addChild(t4.findChild(9002));
					bk14.addChild(t4.findChild(9003));
					bk14.addChild(t4.findChild(9004));
					bk14.addChild(t4.findChild(9005));
				}
			}
			switch (i4) {
				case 9019: {
					UiScreen bk15 = bk14;
					if (bk15 == null)
						break;
					try {
						Pager bi9;
						GuardPool fh2;
						MapNode gw1;
						if ((bi9 = bk15.getStateData()) == null
								|| (fh2 = bi9.getIndex()) == null
								|| (gw1 = GameController.player) == null)
							break;
						ProgressIconItem cp4;
						if ((cp4 = (ProgressIconItem) bk15
								.getElementByKey(9001)) != null)
							cp4.setIconIndex(gw1.getCode());
						TextBox r19;
						if ((r19 = (TextBox) bk15.getElementByKey(9002)) != null)
							r19.setText(new StringBuffer().append(gw1.getWeight()).append("级")
									.append(GameDescriptions.getJobName(gw1.getGrade())).toString());
						TextBox r20;
						if ((r20 = (TextBox) bk15.getElementByKey(9003)) != null)
							r20.setText(gw1.getName());
						TextBox r21;
						if ((r21 = (TextBox) bk15.getElementByKey(9004)) != null)
							r21.setText(GuardPool.formatCount(fh2.count));

						TextBox r22;
						if ((r22 = (TextBox) bk15.getElementByKey(9005)) != null)
							r22.setText(new StringBuffer().append(fh2.state).append("%").toString());
						ProgressIconItem cp5;
						if ((cp5 = (ProgressIconItem) bk15.getElementByKey(9006)) != null)
							cp5.setIconIndex(fh2.grade - 1);
						if ((cp5 = (ProgressIconItem) bk15.getElementByKey(9007)) != null)
							cp5.setIconIndex(fh2.grade);
						TextBox r23;
						if ((r23 = (TextBox) bk15.getElementByKey(9008)) != null)
							r23.setText(new StringBuffer().append(fh2.power).append(" / ").append(fh2.capacity).toString());
						GaugeBar q4;
						if ((q4 = (GaugeBar) bk15.getElementByKey(9009)) != null)
							q4.setRange(fh2.capacity, fh2.power);
						TextBox r24;
						if ((r24 = (TextBox) bk15.getElementByKey(9010)) != null)
							r24.setText(Formatter.formatDuration(fh2.cooldown, true));
						TextBox r25;
						if ((r25 = (TextBox) bk15.getElementByKey(9012)) != null)
							r25.setText(new StringBuffer().append(fh2.reputationNeeded).append("").toString());
						Component t8;
						if ((t8 = bk15.getPanelAt(9014)) == null)
							break;
						// Mode, type and option are reused here as counters of units with no buff
						// flags. Option counts the top group, type the middle and mode the bottom,
						// so all three must be zeroed before the loop.
						bi9.mode = 0;
						bi9.type = 0;
						bi9.option = 0;
						int i5 = 0;
						i5 += t8.getChildCount();
						// slots are split into three groups of equal size
						for (int k4 = 0; k4 < i5; k4++) {
							Component t9;
							if ((t9 = (Component) t8.getChild(k4)) == null)
								continue;
							Vector vector1;
							if (k4 < i5 / 3) {
								vector1 = fh2.guardsA;
							} else if (k4 < (i5 / 3) << 1)
								vector1 = fh2.guardsB;
							else {
								vector1 = fh2.guardsC;
							}
							MapNode h9 = null;
							if (!Utils.isInvalidIndex((k4 % 5), vector1))
								h9 = (MapNode) vector1
										.elementAt(k4 % 5);
							t9.setUserData(h9);
							// A slot with no unit is hidden and its counters are skipped, but its
							// user data is still cleared to null.
							if (h9 == null) {
								t9.setFlag8(false);
								continue;
							}
							ProgressIconItem cp6;
							if ((cp6 = (ProgressIconItem) t9
									.findChild(9016)) != null)
								cp6.setIconIndex(h9.getCode());
							TextBox r27;
							if ((r27 = (TextBox) t9
									.findChild(9017)) != null) {
								r27.setText(new StringBuffer().append("LV:").append(h9.getWeight()).toString());
							}
							TextBox r28;
							if ((r28 = (TextBox) t9
									.findChild(9029)) != null) {
								r28.setText(h9.getName());
							}
							boolean flag2 = (h9.getBuffFlags() == 0);
							LayoutNode bf17;
							if ((bf17 = (TextBox) t9
									.findChild(9018)) != null) {
								bf17.setFlag8(flag2);
							}
							if (flag2) {
								if (k4 < i5 / 3) {
									bi9.option++;
								} else if (k4 < (i5 / 3) << 1) {
									bi9.type++;
								} else {
									bi9.mode++;
								}
							}
						}

						ProgressIconItem cp7;
						// Each group's frame depends on whether fewer than 5 of its units have no
						// buff flags. The bottom group gives frame 1 or 0, the middle 2 or 3, and
						// the top 5 or 4.
						if ((cp7 = (ProgressIconItem) bk15
								.getElementByKey(9026)) != null)
							cp7.setIconIndex(((bi9.mode < 5) ? 1 : 0));
						if ((cp7 = (ProgressIconItem) bk15
								.getElementByKey(9027)) != null)
							cp7.setIconIndex(((bi9.type < 5) ? 2 : 3));
						if ((cp7 = (ProgressIconItem) bk15
								.getElementByKey(9028)) != null)
							cp7.setIconIndex(((bi9.option < 5) ? 5 : 4));
						break;
					} catch (Exception _ex) {
						break;
					}
				}
				case 9020:
					fillSummary(bk14, flag);
					break;
				case 9021:
					fillRecords(bk14, flag);
					break;
				default:
					break;
			}
			bk14.centerRoot();
		} catch (Exception _ex) {
		}
	}

    /**
     * Builds and fills game windows. Element keys carry their panel number as a prefix: panel 91 uses
     * 9101 to 9107, panel 109 uses 10901 to 10907 and panel 110 uses 11001 to 11008. The fill methods
     * look elements up by key and skip any that are missing.
     */

   /**
    * Fills the player header and one row per guard pool member. Returns early when the state data,
    * pool, player, list panel or any row template is missing.
    */
   private static void fillSummary(UiScreen screen, boolean flag) {
      if(screen == null) {
         return;
      } else {
         try {
            Pager stateData;
            if((stateData = screen.getStateData()) == null) {
               return;
            } else {
               GuardPool pool;
               if((pool = stateData.getIndex()) == null) {
                  return;
               } else {
                  MapNode player;
                  if((player = GameController.player) == null) {
                     return;
                  } else {
                     Object unusedFirst = null;
                     Object unusedSecond = null;
                     ProgressIconItem avatarIcon;
                     if((avatarIcon = (ProgressIconItem)screen.getElementByKey(9001)) != null) {
                        avatarIcon.setIconIndex(player.getCode());
                     }

                     TextBox levelText;
                     if((levelText = (TextBox)screen.getElementByKey(9002)) != null) {
                        // A level of 12 renders as "12级" followed by the grade name.
                        levelText.setText(new StringBuffer().append(player.getWeight()).append("级").append(GameDescriptions.getJobName(player.getGrade())).toString());
                     }

                     TextBox nameText;
                     if((nameText = (TextBox)screen.getElementByKey(9003)) != null) {
                        nameText.setText(player.getName());
                     }

                     TextBox countText;
                     if((countText = (TextBox)screen.getElementByKey(9004)) != null) {
                        countText.setText(GuardPool.formatCount(pool.id));
                     }

                     TextBox percentText;
                     if((percentText = (TextBox)screen.getElementByKey(9005)) != null) {
                        percentText.setText(new StringBuffer().append(pool.state).append("%").toString());
                     }

                     Component list;
                     if((list = screen.getPanelAt(9201)) == null) {
                        return;
                     } else {
                        // The list is cleared before the templates are checked, so a missing
                        // template leaves it empty rather than showing old rows.
                        list.removeAllChildren();
                        Component firstTierTemplate;
                        if((firstTierTemplate = (Component)screen.getElementByKey(9202)) == null) {
                           return;
                        } else {
                           Component secondTierTemplate;
                           if((secondTierTemplate = (Component)screen.getElementByKey(9203)) == null) {
                              return;
                           } else {
                              Component thirdTierTemplate;
                              if((thirdTierTemplate = (Component)screen.getElementByKey(9204)) == null) {
                                 return;
                              } else {
                                 Component otherTemplate;
                                 if((otherTemplate = (Component)screen.getElementByKey(9213)) == null) {
                                    return;
                                 } else {
                                    Vector members;
                                    if((members = pool.members) == null) {
                                       return;
                                    } else {
                                       // Rows are added in member order, and null members are
                                       // skipped.
                                       for(int i = 0; i < members.size(); ++i) {
                                          Unit member;
                                          if((member = (Unit)members.elementAt(i)) != null) {
                                             Object unusedRow = null;
                                             int tier;
                                             Component row;
                                             // the first three tiers have their own row template
                                             switch(tier = member.tier) {
                                             case 1:
                                                row = (Component)firstTierTemplate.copy();
                                                break;
                                             case 2:
                                                row = (Component)secondTierTemplate.copy();
                                                break;
                                             case 3:
                                                row = (Component)thirdTierTemplate.copy();
                                                break;
                                             // This also covers tiers below 1 or above 3.
                                             default:
                                                row = (Component)otherTemplate.copy();
                                             }

                                             row.setUserData(member);
                                             TextBox nameLabel;
                                             if((nameLabel = (TextBox)row.findChild(9206)) != null) {
                                                nameLabel.setText(member.getName());
                                             }

                                             TextBox levelLabel;
                                             if((levelLabel = (TextBox)row.findChild(9207)) != null) {
                                                levelLabel.setText(new StringBuffer().append(member.getWeight()).append("级").append(GameDescriptions.getJobName(member.getGrade())).toString());
                                             }

                                             TextBox troopsLabel;
                                             if((troopsLabel = (TextBox)row.findChild(9208)) != null) {
                                                // Appending an empty string only turns the troop
                                                // count into text.
                                                troopsLabel.setText(new StringBuffer().append(member.score).append("").toString());
                                             }

                                             TextBox progressLabel;
                                             if((progressLabel = (TextBox)row.findChild(9209)) != null) {
                                                progressLabel.setText(new StringBuffer().append(member.getDescription()).append("%").toString());
                                             }

                                             TextBox rankLabel;
                                             if((rankLabel = (TextBox)row.findChild(9214)) != null) {
                                                // The rank text is the tier followed by a dot, so
                                                // tier 2 becomes "2.".
                                                rankLabel.setText(new StringBuffer().append(tier).append(".").toString());
                                             }

                                             ProgressIconItem rankIcon;
                                             if((rankIcon = (ProgressIconItem)row.findChild(9205)) != null) {
                                                // Rank icons start at index 6, so tier 1 shows icon
                                                // 6 and tier 3 shows icon 8. Tiers outside 1 to 3
                                                // still shift by five, so tier 4 gives 9 and tier 0
                                                // gives 5.
                                                rankIcon.setIconIndex(tier + 6 - 1);
                                             }

                                             ProgressIconItem memberIcon;
                                             if((memberIcon = (ProgressIconItem)row.findChild(9210)) != null) {
                                                memberIcon.setIconIndex(member.getCode());
                                             }

                                             ProgressIconItem powerIcon;
                                             if((powerIcon = (ProgressIconItem)row.findChild(9211)) != null) {
                                                // With max taking the larger value, power 3 selects
                                                // icon 2, and a power of 0 or below selects icon 0,
                                                // so the index never goes negative.
                                                powerIcon.setIconIndex(Math.max(member.getKind(), 1) - 1);
                                             }

                                             ProgressIconItem statusIcon;
                                             if((statusIcon = (ProgressIconItem)row.findChild(9212)) != null) {
                                                // A max level of zero shows status icon 2; any other
                                                // value shows icon 5.
                                                statusIcon.setIconIndex(member.getStatus() == 0?2:5);
                                             }

                                             list.addChild(row);
                                          }
                                       }

                                       return;
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         } catch (Exception e) {
            // Any exception stops the fill, and rows already added stay in the list.
            return;
         }
      }
   }

   /**
    * Fills the same header as fillSummary, then one row per candidate of the pool.
    */
   private static void fillRecords(UiScreen screen, boolean flag) {
      if(screen == null) {
         return;
      } else {
         try {
            Pager stateData;
            if((stateData = screen.getStateData()) == null) {
               return;
            } else {
               GuardPool pool;
               if((pool = stateData.getIndex()) == null) {
                  return;
               } else {
                  MapNode player;
                  if((player = GameController.player) == null) {
                     return;
                  } else {
                     Object unusedFirst = null;
                     Object unusedSecond = null;
                     ProgressIconItem avatarIcon;
                     if((avatarIcon = (ProgressIconItem)screen.getElementByKey(9001)) != null) {
                        avatarIcon.setIconIndex(player.getCode());
                     }

                     TextBox levelText;
                     if((levelText = (TextBox)screen.getElementByKey(9002)) != null) {
                        levelText.setText(new StringBuffer().append(player.getWeight()).append("级").append(GameDescriptions.getJobName(player.getGrade())).toString());
                     }

                     TextBox nameText;
                     if((nameText = (TextBox)screen.getElementByKey(9003)) != null) {
                        nameText.setText(player.getName());
                     }

                     TextBox countText;
                     if((countText = (TextBox)screen.getElementByKey(9004)) != null) {
                        countText.setText(GuardPool.formatCount(pool.id));
                     }

                     TextBox percentText;
                     if((percentText = (TextBox)screen.getElementByKey(9005)) != null) {
                        percentText.setText(new StringBuffer().append(pool.state).append("%").toString());
                     }

                     Component list;
                     if((list = screen.getPanelAt(9301)) == null) {
                        return;
                     } else {
                        // Cleared before the template checks, as in fillSummary, so a missing
                        // template leaves the list empty.
                        list.removeAllChildren();
                        Component flaggedTemplate;
                        if((flaggedTemplate = (Component)screen.getElementByKey(9302)) == null) {
                           return;
                        } else {
                           Component plainTemplate;
                           if((plainTemplate = (Component)screen.getElementByKey(9305)) == null) {
                              return;
                           } else {
                              Vector candidates = pool.candidates;

                              for(int i = 0; i < candidates.size(); ++i) {
                                 MapNode candidate;
                                 if((candidate = (FriendInfo)candidates.elementAt(i)) != null) {
                                    Object unusedRow = null;
                                    Component row;
                                    // A candidate with any buff flag set uses the flagged
                                    // template. Flags of zero use the plain one.
                                    if(candidate.getBuffFlags() == 0) {
                                       row = (Component)plainTemplate.copy();
                                    } else {
                                       row = (Component)flaggedTemplate.copy();
                                    }

                                    row.setUserData(candidate);
                                    TextBox nameLabel;
                                    if((nameLabel = (TextBox)row.findChild(9303)) != null) {
                                       nameLabel.setText(candidate.getName());
                                    }

                                    list.addChild(row);
                                 }
                              }

                              return;
                           }
                        }
                     }
                  }
               }
            }
         } catch (Exception e) {
            // Any exception stops the fill, and rows already added stay in the list.
            return;
         }
      }
   }

   /**
    * Opens panel 91 for the given pool and panel and stores kind on the screen. Row 0 describes
    * the local player and later rows the other side.
    */
   public static void openDetailWindow(GuardPool pool, FriendInfo panel, byte kind) {
      UiScreen screen = createPanel(91);
      UiScreen target = screen;
      byte newKind = kind;
      UiScreen alias = screen;
      screen.kind = newKind;
      Pager stateData;
      (stateData = Pager.create(target)).setIndex(pool);
      stateData.setDataSource(panel);
      UiScreen filled = target;
      if(filled != null) {
         try {
            Pager loaded;
            GuardPool loadedPool;
            Component list;
            if((loaded = filled.getStateData()) != null && (loadedPool = loaded.getIndex()) != null && (list = filled.getPanelAt(9101)) != null) {
               for(int i = 0; i < list.getChildCount(); ++i) {
                  Component row;
                  if((row = (Component)list.getChild(i)) != null) {
                     Object unusedRow = null;
                     Unit player;
                     // the first row shows the local player, the second the other side
                     if(i == 0) {
                        player = GameController.player;
                     } else {
                        // Every row after the first is given the same player taken from the state
                        // data.
                        player = loaded.getDataSource();
                     }

                     if(player != null) {
                        // Rows after the first show the other player's own troops and name count.
                        // The first row overrides both with the pool's power and id just below.
                        int troops = player.troops;
                        String countText = GuardPool.formatCount(player.score);
                        if(i == 0) {
                           troops = loadedPool.power;
                           countText = GuardPool.formatCount(loadedPool.id);
                        }

                        FigureIcon figure;
                        if((figure = (FigureIcon)row.findChild(9103)) != null) {
                           GameSprite sprite;
                           GameSprite spriteCopy;
                           // The highlight is set only on the first row, and only when the sprite
                           // clone is non-null. setFigure below still runs when the clone is null.
                           if((spriteCopy = GameSprite.cloneSprite(sprite = player.getLayer(), true)) != null && i == 0) {
                              figure.setHighlighted(true);
                           }

                           figure.setFigure(spriteCopy);
                        }

                        TextBox nameText;
                        if((nameText = (TextBox)row.findChild(9104)) != null) {
                           nameText.setText(player.getName());
                        }

                        TextBox levelText;
                        if((levelText = (TextBox)row.findChild(9105)) != null) {
                           levelText.setText(new StringBuffer().append(player.getWeight()).append("级").append(GameDescriptions.getJobName(player.getGrade())).toString());
                        }

                        TextBox troopsText;
                        if((troopsText = (TextBox)row.findChild(9106)) != null) {
                           troopsText.setText(new StringBuffer().append(troops).append("").toString());
                        }

                        TextBox countLabel;
                        if((countLabel = (TextBox)row.findChild(9107)) != null) {
                           countLabel.setText(countText);
                        }
                     }
                  }
               }
            }
         } catch (Exception e) {
            // A failure while filling rows is ignored, so the window still opens with whatever
            // rows were filled before it.
            ;
         }
      }

      UiScreen opened = target;
      target.background = Action.getInstance();
      target.centerRoot();
      pushPanel(target);
   }

   /**
    * Requests the reports for the item and opens panel 109 listing them. A null item opens
    * nothing.
    */
   public static void openItemListWindow(Quest item) {
      MapNode actor = item;
      Vector vector;
      if(item == null) {
         vector = null;
      } else {
         DataBuffer response;
         if(!Network.isSuccess(response = Network.requestReports(actor.getId()))) {
            vector = null;
         } else {
            DataBuffer reader;
            if((reader = Network.getResponse()) == null) {
               vector = null;
            } else {
               // The count is a signed byte. A value above 127 reads as negative, and then no
               // reports are read.
               byte count = reader.readByte();
               Vector reports = new Vector();
               Object unusedReport = null;

               for(int i = 0; i < count; ++i) {
                  reports.addElement(ResultReport.readFrom(reader));
               }

               vector = reports;
            }
         }
      }

      Vector results = vector;
      // No window opens when the request is invalid, no reader is available or no reports came
      // back.
      if(vector != null && !results.isEmpty()) {
         UiScreen screen;
         Pager stateData;
         (stateData = Pager.create(screen = createPanel(109))).setPainter(item);
         stateData.pending = results;
         // Passing true builds the list and selects the first row before the panel is centered and
         // pushed.
         fillRequirementDetails(screen, true);
         screen.centerRoot();
         UiScreen alias = screen;
         screen.background = Action.getInstance();
         pushPanel(screen);
      }
   }

   /**
    * Fills the report list and the detail text of the selected report.
    */
   public static void fillRequirementDetails(UiScreen screen, boolean flag) {
      if(screen == null) {
         return;
      } else {
         try {
            Pager stateData;
            if((stateData = screen.getStateData()) == null) {
               return;
            } else {
               Vector results = stateData.pending;
               SelectableGrid list;
               if((list = screen.getPanelAt(10903)) == null) {
                  return;
               } else {
                  Object unusedReport = null;
                  // With flag true the list is rebuilt from the results. With false only the
                  // detail area is redrawn for the current selection.
                  if(flag) {
                     list.removeAllChildren();
                     Component template;
                     if((template = (Component)screen.getElementByKey(10904)) == null) {
                        return;
                     }

                     for(int i = 0; i < results.size(); ++i) {
                        ResultReport report;
                        if((report = (ResultReport)results.elementAt(i)) != null) {
                           Component row;
                           (row = (Component)template.copy()).setUserData(report);
                           TextBox titleLabel;
                           if((titleLabel = (TextBox)row.findChild(10905)) != null) {
                              titleLabel.setText(report.title);
                           }

                           TextBox timeLabel;
                           if((timeLabel = (TextBox)row.findChild(10906)) != null) {
                              timeLabel.setText(report.getTimeText());
                           }

                           list.addChild(row);
                        }
                     }

                     // The refresh runs before the selection check. If nothing is selected
                     // afterwards, the first row is selected so the detail area has a report to
                     // show.
                     list.doLayout();
                     if(list.selected == null) {
                        SelectableGrid alias = list;
                        list.selectAt(0);
                     }
                  }

                  // An empty list leaves nothing selected, and the detail area keeps its earlier
                  // contents.
                  if(list.selected == null) {
                     return;
                  } else {
                     ResultReport report;
                     if((report = (ResultReport)list.selected.getUserData()) != null) {
                        TextBox titleText;
                        if((titleText = (TextBox)screen.getElementByKey(10907)) != null) {
                           titleText.setText(report.title);
                        }

                        TextBox detailLabel;
                        if((detailLabel = (TextBox)screen.getElementByKey(10901)) != null) {
                           ResultReport shown = report;
                           String intro = "";
                           if(Utils.isBlank(shown.description)) {
                              intro = new StringBuffer().append(intro).append(shown.description).append("\n").toString();
                           }

                           // The requirement line always holds the time text. Each cost follows
                           // only when it is positive, and each is followed by a space.
                           String needs = new StringBuffer().append(intro).append("需求:").toString();
                           String costs = new StringBuffer().append(needs).append(shown.getTimeText()).append(" ").toString();
                           if(shown.ingotCost > 0) {
                              costs = new StringBuffer().append(costs).append("元宝").append(shown.ingotCost).append(" ").toString();
                           }

                           if(shown.prestigeCost > 0) {
                              costs = new StringBuffer().append(costs).append("声望").append(shown.prestigeCost).append(" ").toString();
                           }

                           if(shown.copperCost > 0) {
                              costs = new StringBuffer().append(costs).append("铜钱").append(shown.copperCost).append(" ").toString();
                           }

                           if(shown.requiredItem != null) {
                              costs = new StringBuffer().append(costs).append(shown.requiredItem.getListLine()).toString();
                           }

                           String text = new StringBuffer().append(costs).append("\n").toString();
                           String bonuses = "";
                           // Bonuses are separated by two spaces. The reward line is added only
                           // when at least one bonus is positive.
                           if(shown.growthBonus > 0) {
                              bonuses = new StringBuffer().append(bonuses).append("繁荣度+").append(shown.growthBonus).append("  ").toString();
                           }

                           if(shown.experienceBonus > 0) {
                              bonuses = new StringBuffer().append(bonuses).append("经验+").append(shown.experienceBonus).toString();
                           }

                           if(!Utils.isBlank(bonuses)) {
                              text = new StringBuffer().append(text).append("奖励:").append(bonuses).append("\n").toString();
                           }

                           String randomRewards = "";
                           if(shown.prosperity > 0) {
                              randomRewards = new StringBuffer().append(randomRewards).append("元宝:").append(shown.prosperity).append("\n").toString();
                           }

                           if(shown.military > 0) {
                              randomRewards = new StringBuffer().append(randomRewards).append("声望:").append(shown.military).append("\n").toString();
                           }

                           if(shown.land > 0) {
                              randomRewards = new StringBuffer().append(randomRewards).append("铜钱:").append(shown.land).append("\n").toString();
                           }

                           if(shown.strengthReward > 0) {
                              randomRewards = new StringBuffer().append(randomRewards).append("军力值:").append(shown.strengthReward).append("\n").toString();
                           }

                           if(shown.contributionReward > 0) {
                              randomRewards = new StringBuffer().append(randomRewards).append("贡献度:").append(shown.contributionReward).append("\n").toString();
                           }

                           if(shown.territoryReward > 0) {
                              randomRewards = new StringBuffer().append(randomRewards).append("土地:").append(shown.territoryReward).append("\n").toString();
                           }

                           if(shown.population > 0) {
                              randomRewards = new StringBuffer().append(randomRewards).append("人口:").append(shown.population).append("\n").toString();
                           }

                           if(shown.subItems != null && shown.subItems.length != 0) {
                              randomRewards = new StringBuffer().append(randomRewards).append(Equipment.joinList(shown.subItems)).append("\n").toString();
                           }

                           if(!Utils.isBlank(randomRewards)) {
                              // The header gives shown.level as the number of random rewards. Each
                              // random reward is on its own line, and the block is skipped when no
                              // amount is positive and there are no sub-items.
                              text = new StringBuffer().append(text).append("及随机获得以下的").append(shown.level).append("项奖励:").append("\n").append(randomRewards).toString();
                           }

                           if(!Utils.isBlank(shown.description)) {
                              text = new StringBuffer().append(text).append(shown.description).append("\n").toString();
                           }

                           // The composed text goes through ColorText.parse before it is shown.
                           detailLabel.setText(ColorText.parse(text));
                        }

                        return;
                     } else {
                        return;
                     }
                  }
               }
            }
         } catch (Exception e) {
            return;
         }
      }
   }

   /**
    * Opens panel 110 listing the building levels for the item.
    */
   public static void openTroopListWindow(Quest item) {
      // Loading runs before getLevels is read into the state data.
      BuildingUpgrade.loadLevels();
      UiScreen screen;
      Pager stateData;
      (stateData = Pager.create(screen = createPanel(110))).setPainter(item);
      stateData.pending = BuildingUpgrade.getLevels();
      fillTroopDetails(screen, true);
      UiScreen alias = screen;
      screen.background = Action.getInstance();
      screen.centerRoot();
      pushPanel(screen);
   }

   /**
    * Fills the level list and the selected level's figure, name and summary. The flag works as in
    * fillRequirementDetails.
    */
   public static void fillTroopDetails(UiScreen screen, boolean flag) {
      if(screen == null) {
         return;
      } else {
         try {
            Pager stateData;
            if((stateData = screen.getStateData()) == null) {
               return;
            } else {
               SelectableGrid list;
               if((list = screen.getPanelAt(11006)) == null) {
                  return;
               } else {
                  if(flag) {
                     list.removeAllChildren();
                     Component template;
                     if((template = (Component)screen.getElementByKey(11007)) == null) {
                        return;
                     }

                     Vector levels;
                     // A null level list leaves the just-cleared list empty.
                     if((levels = stateData.pending) == null) {
                        return;
                     }

                     for(int i = 0; i < levels.size(); ++i) {
                        BuildingUpgrade upgrade;
                        if((upgrade = (BuildingUpgrade)levels.elementAt(i)) != null) {
                           Component row;
                           (row = (Component)template.copy()).setUserData(upgrade);
                           TextBox nameLabel;
                           if((nameLabel = (TextBox)row.findChild(11008)) != null) {
                              nameLabel.setText(GameDescriptions.getBuildingName(upgrade.buildingType));
                           }

                           list.addChild(row);
                        }
                     }

                     list.doLayout();
                     if(list.selected == null) {
                        SelectableGrid alias = list;
                        list.selectAt(0);
                     }
                  }

                  if(list.selected == null) {
                     return;
                  } else {
                     BuildingUpgrade upgrade;
                     if((upgrade = (BuildingUpgrade)list.selected.getUserData()) != null) {
                        FigureIcon figure;
                        if((figure = (FigureIcon)screen.getElementByKey(11001)) != null) {
                           int resourceId;
                           // The sprite is chosen by the resource id derived from the building
                           // type.
                           figure.setFigure(GameSprite.loadSprite(resourceId = BuildingUpgrade.toResourceId(upgrade.buildingType), false));
                        }

                        TextBox nameText;
                        if((nameText = (TextBox)screen.getElementByKey(11002)) != null) {
                           nameText.setText(GameDescriptions.getBuildingName(upgrade.buildingType));
                        }

                        TextBox summaryLabel;
                        if((summaryLabel = (TextBox)screen.getElementByKey(11004)) != null) {
                           summaryLabel.setText(upgrade.getSummary());
                        }

                        return;
                     } else {
                        return;
                     }
                  }
               }
            }
         } catch (Exception e) {
            return;
         }
      }
   }

    /**
     * This screen as the chat panel (layout 72), or null for any other screen.
     */
    public final UiScreen getChatPanel() {
        return state == 72 ? this : null;
    }

    /**
     * The message bound to the selected row of the chat list, or null when nothing is selected.
     */
    public final ChatMessage getSelectedMessage() {
        SelectableGrid chatLog = getPanelAt(LINK_INVENTORY_BAR);
        if (chatLog == null || chatLog.selected == null) {
            return null;
        }
        Object data = chatLog.selected.getUserData();
        return data instanceof ChatMessage ? (ChatMessage) data : null;
    }


}
