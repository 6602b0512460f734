package unnamed;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Static methods keep a stack of open panels in openPanels, whose last element is the top, and
 * route pointer and key input to that top panel. Each instance holds one panel's layout, flag bits
 * and drag state.
 */
public final class UiScreen {
    private int windowId;

    private byte kind = -1;

    /**
     * Shared panel stack. paintPanels walks it from bottom to top, and handleInput only ever
     * touches the last element.
     */
    private static Vector openPanels;

    protected int state = 0;

    private Component layout;

    private Hashtable attributes;

    private UiScreen parent;

    private Vector children = new Vector<>();

    private LayoutNode activeControl;

    private LayoutNode currentTarget;

    private Listener background;

    private Object userData;

    public static byte modeA;

    public static byte modeB;

    private static final Hashtable registry;

    /**
     * Minimum leftward travel from the press X for a drag to count as a close swipe.
     */
    private static int defaultMode;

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

    private static int[][] bonusTable;

    private static int[][] layoutTable;

    private static String[] labels;

    private static Vector panelCache;


    /**
     * Paints panels from bottom to top, so later panels draw over earlier ones. A panel whose
     * getHeightOrDefault() is 1 or 3 hides every panel beneath it, and null slots in the stack are
     * skipped.
     */
    public static void paintPanels(Graphics graphics) {
        int openWindows = openPanels.size();
        for (int i = 0; i < openWindows;
                i++) {
            UiScreen screen; if ((screen = (UiScreen)
                    openPanels.elementAt(i)) == null) {
                continue;
            }

            // a panel is only drawn when no later panel covers the screen
            boolean visible = true;
            int above = i + 1;
            while (above < openWindows) {
                // The scan stops at the first later panel in mode 1 or 3. Any other mode lets the
                // lower panel show through.
                int mode; if ((mode = ((UiScreen)
                        openPanels.elementAt(above)).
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
                                fillRect(graphics, Integer.MIN_VALUE, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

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
            last.layout.refresh();
        }


        // Pointer and key input reach the panel only when bit 1 is set and it is not already
        // closing.
        if (!lastRef.hasFlagBit(2) && lastRef.hasFlagBit(1)) {
            int mouseX;
            int mouseY;
            LayoutNode target;
            if (lastRef.layout != null) {
                mouseX = MainCanvas.pointerX(MainCanvas.pressPoint);
                mouseY = MainCanvas.pointerY(MainCanvas.pressPoint);
                // A coordinate of -1 means no event of that kind is pending. Each handled point is
                // then reset to Integer.MIN_VALUE, so it is processed only once.
                if (mouseX != -1 &&
                        mouseY != -1) {
                    lastRef.body = null;
                    lastRef.setFlagBit(false, 4);
                    // A press on a scrollbar sprite scrolls that sprite's target and sets bit 4,
                    // which inverts later drags.
                    target = lastRef.layout.hitTest(mouseX, mouseY);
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
                    MainCanvas.pressPoint = Integer.MIN_VALUE;
                }
            }

            UiScreen screenRef;
            if ((screenRef = lastRef).layout != null) {
                mouseX = MainCanvas.pointerX(MainCanvas.dragPoint);
                mouseY = MainCanvas.pointerY(MainCanvas.dragPoint);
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
                        MainCanvas.cancelHold();
                    }
                    // a long leftward swipe marks the top panel for closing
                    if (screenRef.count - mouseX >= defaultMode) {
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
                        if ((spriteRef = screenRef.body.getAttachedSprite())
                                != null) {
                            int trackLength;
                            // With a scrollbar sprite, the vertical delta is scaled from track
                            // length to content length. For example, height 130, content 400 and
                            // delta 5 give 5 * 400 / (130 - 30) = 20. Multiplying before dividing
                            // keeps integer precision, and a track of 30 or less leaves the delta
                            // unscaled.
                            if ((trackLength = (spriteRef.getHeight()
                                    - 30)) > 0) {
                                deltaY = deltaY * spriteRef.getContentLength() / trackLength;
                            }
                        }

                        // A drag that started on the scrollbar moves the content in the opposite
                        // direction to a drag on the content itself.
                        if (screenRef.hasFlagBit(4)) {
                            deltaY = -deltaY;
                        }
                        screenRef.body.scrollBy(0, deltaY);
                    }
                    MainCanvas.dragPoint = Integer.MIN_VALUE;
                }
            }

            UiScreen lastRef1; if ((lastRef1 = lastRef).layout != null) {
                int mouseX1;
                int mouseY1;
                if ((mouseX1 = MainCanvas.pointerX(MainCanvas.releasePoint)) !=
                        -1 && (mouseY1 = MainCanvas.pointerY(MainCanvas.releasePoint)) != -1) {
                    // A release after a swipe only clears the swipe flag and fires no tap.
                    if (GameController.hasFlag(4)) {
                        GameController.setFlag(false, 4);
                    } else {
                        UiRenderer.showTouch(mouseX1, mouseY1, 1);
                        lastRef1.setFlagBit(true, 8);

                        target = lastRef1.layout.findTarget(mouseX1, mouseY1);
                        lastRef1.setCurrentTarget(target);

                        // Key -7 is sent only when all of these hold: the release is on nothing,
                        // the drag is under 30, bit 16 is set, the point is outside the layout
                        // bounds, and the panel is not in mode 1.
                        if (target == null) {
                            if (target == null &&
                                    lastRef1.posZ < 30 &&
                                    lastRef1.hasFlagBit(16) &&
                                    !Utils.inRect(lastRef1.layout.getLeft(),
                                            lastRef1.layout.getTop(),
                                            lastRef1.layout.getWidth(),
                                            lastRef1.layout.getHeight(),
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
                                    if (spriteRef1.isUpperHalf(mouseX1, mouseY1)) {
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
            if (MainCanvas.isPressed()) {
                int holdX;
                int holdY;
                if ((holdX = MainCanvas.pointerX(MainCanvas.holdPoint)) !=
                        -1 && (holdY = MainCanvas.pointerY(MainCanvas.holdPoint)) != -1) {
                    if (!lastRef2.hasFlagBit(32)) {
                        activeWidget = lastRef2.layout.findHoldTarget(holdX, holdY);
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
            MainCanvas.clearInput();
            if (MainCanvas.releasePoint !=
                    Integer.MIN_VALUE) {
                MainCanvas.clearRelease();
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
                        gridRef.build(0);
                    }
                    rows = 4;
                    int columns = 2;
                    // Holds one row of cell X/Y per slot, with four rows, handed to
                    // setCellPositions after the loop.
                    int[][] cells = new int[rows][columns];
                    int slot = 0;
                    while (slot < gridRef.getItemCount()) {
                        if ((figureRef = (FigureIcon)
                                gridRef.getItem(slot)) != null) {
                            cells[slot][0] = figureRef.getCellX();
                            cells[slot][1] = figureRef.getCellY();
                            if ((nodeRef = MainCanvas.getSlotRole(slot)) == null) {
                                GameSprite spriteRef;
                                spriteRef = GameSprite.loadSprite(1205, false);

                                figureRef.setSprite(spriteRef);
                                figureRef.setActive(false);
                            } else {
                                GameSprite layerSprite;
                                layerSprite = nodeRef.createLayer(false);
                                figureRef.setSprite(layerSprite);
                                figureRef.setActive(true);
                            }
                        }
                        slot++;
                    }


                    gridRef.setCellPositions(cells);
                    FriendInfo infoRef;
                    // The detail text follows the grid's current selection.
                    infoRef = MainCanvas.getSlotRole(gridRef.selectedIndex);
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
                            append(GameDescriptions.getJobName(infoRef.getJob())).
                            append(")").append(" ").append(infoRef.getLevel()).
                            append("\u7ea7").append("\n").toString());

                    sb.append(new StringBuffer().append(GameDescriptions.getRankName(infoRef.getRank())).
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
                            !Utils.isEmpty(statusText = infoRef.refreshLayer())) {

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
                    if (infoRef.hasExtStatus(512) &&
                            !Utils.isEmpty(statusText = infoRef.refreshLayer())) {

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
                    if (!Utils.isEmpty(info1)) {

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
                boxRef.setAction(21061);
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
                if (!Utils.isEmpty(info = GameController.passwordHash)) {
                    info = "******";
                }
                boxRef1.setText(info);
            }

            TextBox boxRef0;
            if ((boxRef0 = (TextBox)
                    screenRef.getElementByKey(1102)) != null) {
                TextBox boxRef2 = boxRef0;
                // Without a check icon, the element falls back to a text mark.
                if (boxRef0.getCheckIcon() == null) {
                    boxRef2.setText(GameController.autoConnect ? "√" : "");

                } else {
                    boxRef0.setChecked(GameController.autoConnect);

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
            MainCanvas.regionId = region;
            FriendInfo regionInfo;
            (regionInfo = new FriendInfo()).setGender((byte) Utils.random(0, 1));
            regionInfo.setJob((byte) Utils.random(1, 3));
            regionInfo.updateRelation();
            FriendInfo playerRef = regionInfo;
            // The inventory is attached before fillPropertyPanel reads equipment from the role.
            Inventory inventoryRef = new Inventory(playerRef);

            playerRef.inventory = inventoryRef;
            playerRef.setName(GameController.queryString(playerRef.getJob()));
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
            screenRef.layout.bindRole(playerRef);
            TextBox boxRef;
            if ((boxRef = (TextBox)
                    screenRef.getElementByKey(1008)) != null) {
                boxRef.setText(playerRef.getName());
            }

            Button buttonRef;
            if ((buttonRef = (Button)
                    screenRef.getElementByKey(1006)) != null) {
                buttonRef.setText(GameDescriptions.getRankDescription(playerRef.getRank()));
            }
            SelectableGrid gridRef;
            if ((gridRef = screenRef.getPanelAt(1016)) != null) {
                gridRef.setItems(playerRef.getEquipment());
            }
            // Stats and sprite are recalculated before the sprite is taken, so the portrait
            // reflects them.
            playerRef.recalcStats();
            playerRef.updateSprite();
            FigureIcon figureRef;
            if ((figureRef = (FigureIcon)
                    screenRef.getElementByKey(1001)) != null) {
                GameSprite spriteRef;
                GameSprite spriteRef0;
                // Animation 5 is set on the sprite returned by cloneSprite, not on the one held by
                // the role.
                spriteRef = GameSprite.cloneSprite(spriteRef0 = playerRef.getSprite(), true);
                GameSprite gameSprite = spriteRef;


                gameSprite.setAnimation(5, -1);
                figureRef.setSprite(spriteRef);
            }
            ProgressIconItem itemRef;
            if ((itemRef = (ProgressIconItem)
                    screenRef.getElementByKey(1015)) != null) {
                itemRef.setIcon(UiRenderer.getIcon(playerRef.getIconId()), 0, 0, 3);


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
                    buttonRef.setText(GameText.getWelcomeMessage());

                }
                FigureIcon figureRef;
                if ((figureRef = (FigureIcon)
                        screenRef.getElementByKey(10002)) != null) {
                    figureRef.setSprite(GameSprite.loadDefaultSprite());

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
            ItemInstance itemRef;
            if ((itemRef = pagerRef.getSelectedItem()) == null) {
                return;
            }
            ItemDef defRef;
            if ((defRef = pagerRef.getSelectedDef()) == null) {
                return;
            }
            Component layoutRef;
            if ((layoutRef = screenRef.layout) == null) {
                return;
            }
            layoutRef.setScrollY(0);
            Component styleRef = (SelectableGrid) screenRef.getElementByKey(2702);
            LayoutNode extraNode = screenRef.getElementByKey(2710);
            // The extent of node 2710 is read before the node is hidden. When the node stays
            // hidden, the text view grows by that amount, but only for style 2.
            int extra = 0;
            if (extraNode != null) {
                extra = extraNode.getExtent();
            }
            layoutRef.setChildShown(extraNode, false);
            if (statsMode) {
                // In stats mode, node 2710 goes back in as the first child.
                layoutRef.addChildAt(extraNode, 0);
            } else {
                layoutRef.setChildShown(extraNode, false);
            }
            LayoutNode footerNode = screenRef.getElementByKey(2713);
            // The footer is taken out here and re-added 28 higher after centerRoot, so it takes no
            // part in centering.
            layoutRef.setChildShown(footerNode, false);
            Button buttonRef;
            if ((buttonRef = (Button)
                    screenRef.getElementByKey(2701)) != null) {
                if (styleRef != null && styleRef.style[0] == 2) {
                    if (statsMode) {
                        buttonRef.setViewHeight(buttonRef.getExtent());
                    } else {
                        buttonRef.setViewHeight(buttonRef.getExtent() + extra);
                    }
                }
                buttonRef.setScrollRange(buttonRef.getTextHeight());
                String text = null;
                if (statsMode) {
                    if (itemRef.slotData != null) {
                        text = ItemDef.formatStats(defRef, Inventory.lookup(itemRef.slotData, defRef.kind), (byte) 0);
                        FigureIcon figureRef;
                        if ((figureRef = (FigureIcon)
                                screenRef.getElementByKey(2712)) != null) {
                            figureRef.setSprite(ItemInstance.getIconSprite(itemRef, defRef));
                        }
                    }
                } else {
                    String header = defRef.getDisplayName(true);
                    // Category 15 shows only the name. Other categories add level and price.
                    if (defRef.category != 15) {
                        header = new StringBuffer().append(header).append(GameText.getText(64)).
                                append(defRef.level).append("  ").append(ColorText.colorCode(2, 2)).
                                append(defRef.price).toString();
                    }
                    String headerLine = new StringBuffer().append(header).append("\n").toString();
                    text = new StringBuffer().append(headerLine).
                            append(defRef.getDescription(itemRef, buttonRef.getWidth() - 14)).toString();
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
        if (Network.isOk(db = Network.getLastResponse())
                && (db = Network.nextResponse()) != null) {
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
            gridRef.clearItems();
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

            gridRef.relayout();


        } catch (Exception exception) {
        }
    }


    private static void addMailButton(SelectableGrid gridRef, TextBox boxRef, int textId) {
        TextBox boxRef0;
        (boxRef0 = (TextBox)
                boxRef.copy()).setText(GameText.getText(textId));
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
                (entryRef0 = (Entry) entryRef.copy()).findChild(4404)).setText(GameText.getText(textId));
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
        entryRef0.setAction(actionId);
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
            entryRef0.setVisible(Mail.isSendableType(mailType));

        }
        if (entryRef == null) {
            return;
        }
        SelectableGrid gridRef;
        if ((gridRef = screenRef0.getPanelAt(4502)) == null) {
            return;
        }
        gridRef.setTemplate(entryRef);
        // One page holds as many mails as the grid has rows.
        generatorRef.setPageSize(gridRef.getItemCount());
        if (!(generatorRef.updatePage())) {
            showMessage(title, "\u90ae\u4ef6\u5217\u8868\u4e2d\u6ca1\u6709\u90ae\u4ef6\uff01", true);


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
            gridRef.build(0);
        }
        Entry entryRef = null;
        TextBox boxRef = null;
        TextBox boxRef0 = null;
        Mail mailRef = null;
        for (int i = 0; i < gridRef.getItemCount(); i++) {
            mailRef = null;
            if (!(Utils.outOfRange(i, mails))) {
                mailRef = (Mail) mails.elementAt(i);

            }
            if ((entryRef = (Entry)
                    gridRef.getItem(i)) != null) {
                entryRef.setMail(mailRef);
                if ((boxRef = (TextBox)
                        entryRef.findChild(4506)) != null) {
                    boxRef.setText(mailRef != null ? mailRef.subject : "");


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
        mailRef.setTitle(title);
        Pager generatorRef;
        generatorRef = Pager.create(screenRef);

        generatorRef.setGenerator(mailRef);
        updateItemView(screenRef);
        pushPanel(screenRef);


    }


}
