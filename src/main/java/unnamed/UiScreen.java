package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Dialog window: queue of pending screens, group flag helpers, dialog factories and state accessors.
public final class UiScreen {
    public static boolean verbose = false;
    private static Vector pending;
    private static int[][] layoutTable;
    private static String[] labels;
    private static int[][] bonusTable;
    private int windowId;
    private byte kind = -1;
    private UiScreen parent;
    private static Vector openWindows;
    protected int state = 0;
    private Component layout;
    private Hashtable attributes;
    private Vector children = new Vector();
    private LayoutNode previousControl;
    private LayoutNode activeControl;
    private Listener background;
    private Object userData;
    public static byte modeA;
    public static byte modeB;
    private static final Hashtable registry;
    private static int canvasDefault;
    private int savedIndex;
    private Component secondaryLayout;
    private int offsetX;
    private int offsetY;
    private int depth;
    private static LayoutNode activeWidget;
    private static short counter;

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
            value = Utils.setBit(!Utils.hasBit(i2, value), i2, value);
        } else {
            // In a one-of-many group, every member at or above 22021 goes through setBit with
            // false, and then only the chosen id goes through it with true. For example, row
            // {22022, 22000, 22023} with id 22023 passes bits 2 and 4 with false, then bit 4 with
            // true. An id below 22021 only takes the false pass.
            for (int i3 = 0; i3 < bonusTable[i1].length; ++i3) {
                if (bonusTable[i1][i3] >= 22021) {
                    value = Utils.setBit(false, 1 << bonusTable[i1][i3] - 22021, value);
                }
            }

            if (id >= 22021) {
                value = Utils.setBit(true, i2, value);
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
            return this.layout.getHeight();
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
             background.onEvent(this, code);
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

    public final ListPanel getPanelAt(int id) {
        LayoutNode node;
        if ((node = getElementByKey(id)) instanceof ListPanel) {
            return (ListPanel) node;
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
        child.setPriority(value);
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
                    if (Utils.isEmpty(keyText)) {
                        Component selfInit;
                        if ((selfInit = (Component) screen.getElementByKey(106)) != null) {
                            selfInit.setChildVisible(key, false);
                        }
                    } else {
                        key.setText(keyText);
                    }
                }

				int COMMP_TABLE = 102;
				int COMMP_FLAG = 101;
                ListPanel panel1 = (ListPanel) screen.getElementByKey(COMMP_TABLE);
                panel1.setItems((TextBox) screen.getElementByKey(COMMP_FLAG), items, -1);
                panel1.setValues(values);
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
            ListPanel panel = (ListPanel) screen.getElementByKey(COMMP_TABLE);
            panel.setItems((TextBox) screen.getElementByKey(COMMP_FLAG), items, defaults);
            panel.setValues(values);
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
			ListPanel panel = null;
			int COMMP_TABLE = 302;
			int COMMP_FLAG = 303;
			// Failures while filling the list are dropped, so the dialog is still pushed and
			// returned.
			try {
				panel = (ListPanel) dialog.getElementByKey(COMMP_TABLE);
				TextBox display_panel = (TextBox) dialog.getElementByKey(COMMP_FLAG);
				if (panel != null) {
					if (items1 != null) {
						panel.setItemsWithIds(display_panel, items1, null, itemIds, -1);
					}

					panel.setValues(values1);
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
		ListPanel panel = null;
		int COMMP_TABLE = 302;
		int COMMP_FLAG = 303;
		panel = (ListPanel) screen.getElementByKey(COMMP_TABLE);
		TextBox display_panel = (TextBox) screen.getElementByKey(COMMP_FLAG);

							
        // The selection and scroll offset are read before removeAllItems, so they can be put back
        // after the list is rebuilt.
        if (panel != null) {
            panel.setValues(values);
            newx = panel.selectedIndex;
            if (panel.getScroller() != null) {
                offsetY = panel.getScroller().getOffset();
            }

            panel.removeAllItems();
            panel.setAnchorY(0);
            panel.setItems(display_panel, labels, -1);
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
                panel.setSelectedIndex(0);
                panel.ensureVisible(panel.selected);
            } else {
                panel.setSelectedIndex(newx);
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
        if ((button = (Button) screen.getElementByKey(301)) != null && !Utils.isEmpty(text)) {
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
            MainCanvas.clearKeyState();
            MainCanvas.clearPointerState();

            // Runs the frame loop here until the dialog is closed, then returns its result.
            while (true) {
                MainCanvas.instance.processInput();
                UiScreen screen3 = screen;
                if (screen.hasFlagBit(2)) {
                    // The result is the Pager mode, which createButtonDialog starts at 0.
                    return (byte) screen.getStateData().mode;
                }

                MainCanvas.instance.render();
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
                    && !Utils.isEmpty(title)) {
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
                ui_tmpFlag.setVisible(!Utils.isEmpty(leftText));
            }

            TextBox rightBox;
            if ((rightBox = (TextBox) screen.getElementByKey(403)) != null) {
                rightBox.setText(subText);
                rightBox.setVisible(!Utils.isEmpty(subText));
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
                    if (Utils.isEmpty(entryText = (String) textList.elementAt(i1))) {
                        entryBox.setVisible(false);
                    } else {
                        entryBox.setText(entryText);
                        entryBox.setPriority(((Integer) idList.elementAt(i1)).intValue());
                    }
                }

                for (; i1 < tempc; ++i1) {
                    tmpp.setChildVisible(tmpp.getChild(i1), false);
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
        MainCanvas.pendingArgument = GameText.getText(24);
        GameController.queueMessage(127);
    }

    public static UiScreen showWarning(String content) {
        return showMessageDialog(GameText.getText(14), content, true);
    }

    public static UiScreen showInfo(String content) {
        return showMessageDialog(GameText.getText(57), content, true);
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
        if (Utils.isEmpty(content)) {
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
                createDialogWithOwner(panel, 0, bizzaro);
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
            if (target.getDisciple() == null) {
                showMessageDialog("\u6e29\u99a8\u63d0\u793a", "\u8bf7\u88c5\u5907\u4e0a\u5f92\u5f1f\u518d\u8fdb\u5f92\u5f1f\u6b66\u529f\u5b66\u4e60\u5904!", true);
                return;
            }
            target = (Unit) target.getDisciple();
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
        pager.offset = 0;
        pager.priority = 1;
        pager.target = null;
        pager.pages = null;
        panel.background = Action.createDefault();
        panel.kind = module;
        // Only modules 0, 2 and 3 get the tooltip decoration.
        if (module == 0 || module == 3 || module == 2) {
            panel.layout.setDecoration(new Tooltip(Tooltip.MARGIN, 2, true));
        }

        int dis = 3106;
        // A positive component opens that page and focuses its entry in list 3105. Otherwise page
        // 3106 opens.
        if (component > 0) {
            dis = component;
            ListPanel dis_1;
            if ((dis_1 = panel.getPanelAt(3105)) != null) {
                dis_1.setFocusIndex(dis_1.indexOfId(component));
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

}
