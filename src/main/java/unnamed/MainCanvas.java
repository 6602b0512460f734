/*
 * Drives the game as a numbered scene state machine on its own thread. run() loops until the state
 * becomes 99, calling update() and then an immediate repaint each frame, with a sleep whose length
 * Utils.clampValue derives from the frame's cost. handleState runs one state for one phase: enter,
 * update, leave or paint. update() takes the key latched by keyPressed and runs the current
 * state's update phase; a nonzero result that differs from the current state makes the old state
 * leave and the new one enter. Input callbacks and the static setters fill shared static fields,
 * and the map, war, siege and task states consume them on later frames.
 */
package unnamed;

import com.hz.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas implements Runnable {
    /**
     * Not assigned anywhere in this class, but waitWithMessage repaints through it, so it must be
     * non-null before that is called.
     */
    public static MainCanvas instance;
    /**
     * The Graphics object of the paint call in progress; only valid while a paint-phase handler
     * runs.
     */
    public static Graphics graphics = null;
    /**
     * Starts at 1, the logo sequence; run() enters it first, and the loop ends when it becomes 99.
     */
    public static int sceneState = 1;
    /**
     * Sub-step counter for the network states 51, 52, 55 and 56, so that each sends its packet
     * only on the first update frame.
     */
    private static int stateStep = 0;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    /**
     * The key latched by keyPressed; update() hands it to one update phase and zeroes it, so each
     * press is seen once.
     */
    public static int keyCode = 0;
    /**
     * Set on press and cleared on release or by a completed '*' combo.
     */
    private static int prevKeyCode = 0;
    /**
     * Holds '*' shifted left by 8 while a combo is armed; zero when no combo is pending.
     */
    private static int comboKeyCode = 0;
    private static long comboKeyTimer = 0L;
    // pointer positions are packed as x | y << 15
    public static int moveX = Integer.MIN_VALUE;
    /**
     * Packed position of the last press; kept until clearPointers runs on the frame after a
     * release.
     */
    public static int pressX = Integer.MIN_VALUE;
    /**
     * Packed position of the last release; update() clears every pointer field after any frame in
     * which this is set.
     */
    public static int upX = Integer.MIN_VALUE;
    /**
     * Packed position while the pointer is down; reset to Integer.MIN_VALUE on release, which is
     * what isLongPress tests.
     */
    public static int downX = Integer.MIN_VALUE;
    /**
     * Time of the last press, used by isLongPress.
     */
    private static long pointerHoldStart;
    /**
     * Shared by two states: the time after which state 1 may show the next logo, and the second
     * fade ramp (0 to 255) in state 63.
     */
    private static long cutInterval;
    /**
     * Per-state counter: the logo index in state 1 (-1 before the first logo), the first fade ramp
     * in state 63, and reset by several other states.
     */
    public static int stateProgress;
    /**
     * Message body that state 127 shows.
     */
    public static String pendingArgument;
    /**
     * Entries may be null; countUnits and getUnit skip or tolerate them.
     */
    public static FriendInfo[] leftPanel = null;
    /**
     * Frame counter incremented once per loop and wrapped to 0 after 9999.
     */
    public static int actionTimer = 0;
    /**
     * Flips between 0 and 1 every 8 frames; blinking prompts are drawn only while it is 1.
     */
    public static int blinkState = 0;
    /** The leftward drag distance (px) at which a swipe closes the top panel; UiScreen reads it. A third of the screen width. */
    public static int defaultValue;

    /**
     * Milliseconds spent on update plus repaint in the last frame; used to size the frame delay.
     */
    private long frameCost;
    /**
     * True until the first state has been entered; while set, paint only fills the screen black
     * and pointer events are ignored.
     */
    private static boolean loading = true;
    /**
     * URL opened after the loop ends, when it is not blank.
     */
    private static String exitTip;
    /**
     * Shared level-100 message panel made by showDialog; several enter phases null it so the next
     * showDialog builds a fresh one.
     */
    static UiScreen dialog = null;
    private Image logo = null;
    /**
     * Bit set of pending jobs; the map state (60) reads bits 1, 2, 4, 8, 16 and 32, while states
     * 71, 75 and 77 read only bit 4. Each reader zeroes it.
     */
    private static int statusFlags;
    /**
     * Object that goes with bit 16 (a DataBuffer) or bit 32 (a LoginRewardPanel); it is dropped
     * after the bit is handled.
     */
    private static Object statusObj;
    public static String hrefTip = null;
    /**
     * Pending title and content shown once by the map state; the content being null means nothing
     * is pending.
     */
    private static String dialogTitle = null;
    private static String dialogContent = null;
    /**
     * Pending timed menu; states 75 and 77 show it when the value is positive and then reset both
     * to -1.
     */
    private static byte actFunType = -1;
    private static int actFunValue = -1;
    private static Image playImageBg;
    private static Image playImage1;
    private static Image playImage2;
    /**
     * Selects the play_<titleIndex>_1/_2 images loaded by state 63.
     */
    private static byte titleIndex;
    public static Formation battleScene;
    public static BattleView mapScene;
    public static TaskBoard taskScene = null;
    public static Parser siegeScene;
    public static WarScene warScene;

    /**
     * Scales a coordinate from a 320-wide layout to 360 with integer division, optionally shifting
     * it left by 20; e.g. 100 gives 36000/320 = 112, or 92 when shift is true.
     */
    public static final short scaleX(int value, boolean shift) {
        short scaled = (short)(value * 360 / 320);
        if(shift) {
            scaled = (short)(scaled - 20);
        }

        return scaled;
    }

    /**
     * Scales from a 560-high layout to 640, optionally shifting up by 40; e.g. 560 gives 640, or
     * 600 when shift is true.
     */
    public static final short scaleY(int value, boolean shift) {
        short scaled = (short)(value * 640 / 560);
        if(shift) {
            scaled = (short)(scaled - 40);
        }

        return scaled;
    }

    public static final short scaleXBase(int value) {
        return (short)(value * 360 / 320);
    }

    public static final short scaleYBase(int value) {
        return (short)(value * 640 / 560);
    }

    public static boolean isBattleState() {
        return sceneState == 61 || sceneState == 62;
    }

    /**
     * Counts the non-null entries; null or empty arrays give 0.
     */
    private static int countUnits() {
        if(leftPanel == null) {
            return 0;
        } else {
            int count = 0;

            for(int index = 0; index < leftPanel.length; ++index) {
                if(leftPanel[index] != null) {
                    ++count;
                }
            }

            return count;
        }
    }

    /**
     * Returns null for a missing array or an out-of-range index rather than throwing.
     */
    public static FriendInfo getUnit(int index) {
        if(leftPanel == null) {
            return null;
        } else {
            return index >= 0 && index < leftPanel.length?leftPanel[index]:null;
        }
    }

    /**
     * Swaps the first entry whose id matches into slot 0. E.g. with [A(3), null, B(7)] and id 7,
     * the inner loop leaves index at 3, the decrement makes it 2, and the swap gives [B, null, A].
     * With no match, or a match already at 0, nothing moves.
     */
    static void moveUnitToFront(int id) {
        if(leftPanel != null) {
            int index = 0;

            while(true) {
                MapNode actor;
                do {
                    if(index >= leftPanel.length) {
                        return;
                    }

                    actor = leftPanel[index++];
                } while(actor == null || actor.getId() != id);

                // The post-increment in the loop overshoots by one, so this step points the index
                // back at the match.
                --index;
                if(index != 0) {
                    FriendInfo first = leftPanel[0];
                    leftPanel[0] = leftPanel[index];
                    leftPanel[index] = first;
                }

                return;
            }
        }
    }

    /**
     * Sets full-screen mode before reading the size, so the stored width, height and centre are
     * those of the whole screen.
     */
    public MainCanvas() {
        this.setFullScreenMode(true);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        defaultValue = screenWidth / 3;
        MessageBoard.getInstance();
        String channel;
        // A non-blank "cp" application property overrides the server port, parsed by
        // Utils.parseInt with 0 given as its second argument.
        if(!Utils.isBlank(channel = GameMIDlet.instance.getAppProperty("cp"))) {
            GameController.serverPort = (short)Utils.parseInt(channel.trim(), 0);
        }

    }

    /**
     * Runs on the thread that owns the canvas as a Runnable; it ends the application once the
     * state becomes 99.
     */
    public final void run() {
        // Paints once while loading is still true, which only blanks the screen, before the first
        // state's enter phase runs.
        this.repaintNow();
        this.changeState(sceneState, 1, 0);
        loading = false;

        try {
            while(sceneState != 99) {
                long frameStart = System.currentTimeMillis();
                ++actionTimer;
                // Every eighth frame toggles blinkState, giving the blink period used by the "tap
                // to continue" prompts.
                if((actionTimer & 7) == 0) {
                    blinkState = 1 - blinkState;
                }

                if(actionTimer > 9999) {
                    actionTimer = 0;
                }

                this.update();
                this.repaintNow();
                this.frameCost = System.currentTimeMillis() - frameStart;
                long delay = (long)Utils.clampValue(65, (int)(-this.frameCost), 5, 65);
                Utils.sleep(delay);
            }
        } catch (Exception e) {
            Form form = new Form("运行错误");
            form.append(e.toString());
            GameMIDlet.display.setCurrent(form);
            return;
        }

        // Normal shutdown path, reached only when the state becomes 99: it saves, closes the
        // network and audio, optionally opens exitTip, then destroys the MIDlet.
        PersistentState.saveState();
        Network.reset();
        Audio.stop();
        Http.close();
        if(!Utils.isBlank(exitTip)) {
            Utils.sleep(200L);
            Utils.openUrl(exitTip);
        }

        GameMIDlet.instance.notifyDestroyed();
    }

    /**
     * Exits asynchronously by queuing 99; the update phase returns a queued state that differs
     * from the current one, and that result ends the run loop.
     */
    public static void requestExit(String tip) {
        exitTip = tip;
        GameController.queueMessage(99);
    }

    public final void update() {
        // While this flag is set the frame does nothing but paint; paint then shows the
        // reconnecting banner under the same flag.
        if(GameController.hasMFlag(1)) {
            return;
        }

        Network.pump();
        if(GameController.canAct()) {
            GameController.runPendingGuide();
        }

        MessageBoard.updateQueues();
        UiScreen.handleInput();
        Network.flush();
        // Latches and clears the key before dispatch, so a press that arrives during the update is
        // kept for the next frame.
        int pressedKey = keyCode;
        keyCode = 0;
        int nextState;
        // Leave runs on the old state before sceneState changes, and enter runs after, so each
        // handler always sees its own state number. A result of 0 or the current state means no
        // change.
        if((nextState = this.changeState(sceneState, 2, pressedKey)) != 0 && nextState != sceneState) {
            this.changeState(sceneState, 3, 0);
            sceneState = nextState;
            this.changeState(sceneState, 1, 0);
        }

        // Pointer data stays visible across frames while the finger is down and is cleared only
        // after a release has been seen for one frame.
        if(upX != Integer.MIN_VALUE) {
            clearPointers();
        }

    }

    private int changeState(int state, int phase, int key) {
        return handleState(state, phase, key, false);
    }

    // phase: 1 enter, 2 update, 3 leave, 4 paint
    private int handleState(int state, int phase, int key, boolean overlay) {
        int result = 0;

        if (phase == 2) {
            int queued;
            // Before any state-specific update logic, a queued state that differs from the current
            // one takes priority and is returned at once.
            Network.prepare();
            if ((queued = GameController.pollQueue()) != 0 && queued != state) {
                return queued;
            }

            // While an input form is active, its pending command runs and all key and pointer
            // state is cleared.
            if (GameInputForm.current != null) {
                GameInputForm.current.dispatchPendingCommand();
                clearKeys();
                clearPointers();
            }
        }

        switch(state) {

            case 1:
                switch(phase) {
                    // On a first launch (flag 1 unset) the counter starts at -1, so the first
                    // advance loads /logo/0.png; later launches start at 0 and the first advance
                    // loads /logo/1.png.
                    case 1:
                        PersistentState.loadState();
                        stateProgress = 0;
                        if(!PersistentState.hasFlag(1)) {
                            stateProgress = -1;
                        }
                        break;
                    case 2:
                        // Only positive key codes skip the logos, so the negative codes stored
                        // unmapped by keyPressed do not; reaching 3 also ends the sequence and
                        // moves on to state 2.
                        if(key > 0 || stateProgress >= 3) {
                            return 2;
                        }

                        // On a first launch, logo 0 stays up until a key or a pointer release,
                        // whatever the timer says.
                        if(stateProgress == 0 && !PersistentState.hasFlag(1) && key == 0 && upX == Integer.MIN_VALUE) {
                            break;
                        }

                        // Advances at most once per 2000 ms. If an image fails to load, the loop
                        // tries the next index in the same frame, and stops at 3 so the next
                        // update leaves the state.
                        if(System.currentTimeMillis() > cutInterval) {
                            while(stateProgress < 3) {
                                ++stateProgress;
                                this.logo = null;
                                this.logo = Formatter.loadImage("/logo/" + stateProgress + ".png");
                                cutInterval = System.currentTimeMillis() + 2000L;
                                if(this.logo != null) {
                                    break;
                                }
                            }
                        }
                        break;
                    case 3:
                        this.logo = null;
                        stateProgress = 0;
                        // Marks the first launch as done, so later launches skip the wait on logo
                        // 0.
                        if(!PersistentState.hasFlag(1)) {
                            PersistentState.setFlag(true, 1);
                        }

                        System.gc();
                        break;
                    case 4:
                        // Nothing is drawn until a logo has loaded. Logo 0 is drawn top-centred
                        // (anchor 17 is HCENTER|TOP) and the others are centred (anchor 3); logo
                        // 1's background is white (16777215) for the listed serverPort/100 values
                        // and black otherwise.
                        if(this.logo != null) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, screenWidth, screenHeight);
                            if(stateProgress == 0) {
                                graphics.drawImage(this.logo, centerX, 0, 17);
                            } else {
                                if(stateProgress == 1) {
                                    switch(GameController.serverPort / 100) {
                                        case 13:
                                        case 21:
                                        case 22:
                                        case 32:
                                        case 84:
                                            graphics.setColor(16777215);
                                            break;
                                        default:
                                            graphics.setColor(0);
                                    }
                                }

                                graphics.fillRect(0, 0, screenWidth, screenHeight);
                                graphics.drawImage(this.logo, centerX, centerY, 3);
                            }

                            if(stateProgress == 0 && !PersistentState.hasFlag(1) && blinkState != 0) {
                                UiRenderer.drawOutlinedText(graphics, 0, 16777215, "点击继续", centerX, screenHeight - 20, 33);
                            }
                        }
                }
                break;
            case 2:
                switch(phase) {
                    case 1:
                        // Repaints before the heavy loading; sceneState is already 2 here, so the
                        // loading screen is shown while the resources load.
                        this.repaintNow();
                        AnimationLoader.loadTables();
                        UiRenderer.loadResources();
                        TileMap.updateViewport();
                        GameController.preloadCache();
                        String version;
                        // The MIDlet-Version property is stored as serverHost, which drawSplash
                        // shows after a "v".
                        if(!Utils.isBlank(version = GameMIDlet.instance.getAppProperty("MIDlet-Version"))) {
                            GameController.serverHost = version.trim();
                        }

                        String handsetId;
                        if(!Utils.isBlank(handsetId = GameController.getHandsetId())) {
                            GameController.loginUser = handsetId.trim();
                        }

                        String quitUrl;
                        if(!Utils.isBlank(quitUrl = GameMIDlet.instance.getAppProperty("quitUrl"))) {
                            GameController.gameUrl = quitUrl.trim();
                        }

                        LoadingScreen.init();
                        break;
                    case 2:
                        // Waits for LoadingScreen to finish, then goes to state 5.
                        if(LoadingScreen.done) {
                            return 5;
                        }
                        break;
                    case 4:
                        UiRenderer.drawLoading(graphics);
                }
                break;

            case 4:
                switch(phase) {
                    case 1:
                        UiScreen.clearPanels();
                        loadTitleImage();
                        break;
                    case 2:
                        // A key press or a pointer release leaves the splash for state 5.
                        if(key != 0 || upX != Integer.MIN_VALUE) {
                            return 5;
                        }
                        break;
                    case 4:
                        drawSplash(graphics);
                        if(blinkState != 0) {
                            UiRenderer.drawOutlinedText(graphics, 0, 16777215, "点击继续", centerX, screenHeight - 50, 33);
                        }
                }
                break;

            case 5:
                // Has no update branch, so it is left only through the queued-state check at the
                // top of the update phase; states 6, 7 and 90 are left the same way.
                switch(phase) {
                    case 1:
                        dialog = null;
                        GameController.resetAll();
                        UiScreen.clearPanels();
                        loadTitleImage();
                        UiScreen.openPlatformCenter();
                        break;
                    case 3:
                        // Drops the title image loaded on entry; loadTitleImage reloads it only
                        // while it is null.
                        UiRenderer.splashImage = null;
                        System.gc();
                        break;
                    case 4:
                        drawSplash(graphics);
                }
                break;
            case 6:
                switch(phase) {
                    case 1:
                        UiScreen.clearPanels();
                        UiScreen.openServerList();
                        GameController.enterServerSelect();
                        break;
                    case 3:
                        CityState.current = null;
                        GameController.clearPending();
                    default:
                        break;
                }
                break;
            case 7:
                switch(phase) {
                    case 1:
                        dialog = null;
                        GameController.resetAll();
                        stateProgress = -1;
                        UiScreen.clearPanels();
                        // serverFlags holds the player id stored by state 51's leave phase, so
                        // that unit is moved into the first slot.
                        moveUnitToFront(GameController.serverFlags);
                        UiScreen.refreshSlotList();
                        // With no units in the list, region 0 is opened.
                        if(countUnits() <= 0) {
                            UiScreen.openRegion(0);
                        }
                        break;
                    case 3:
                        leftPanel = null;
                        System.gc();
                        stateProgress = 0;
                        break;
                    case 4:
                        UiRenderer.clearScreen(graphics);
                    default:
                        break;
                }
                break;

            case 51:
                switch(phase) {
                    case 1:
                        UiScreen.clearPanels();
                        showDialog(Constants.getText(25));
                        stateStep = 0;
                        break;
                    case 2:
                        // The stateStep guard sends the packet once; the state then stays until a
                        // queued state replaces it.
                        if(stateStep == 0) {
                            Network.isSuccessWithTimeout(Network.buildPacket(GameController.getPlayerId()), 90, 180);
                            ++stateStep;
                        }
                        break;
                    case 3:
                        // Stores the player id that state 7 later uses to choose the unit shown
                        // first.
                        GameController.serverFlags = GameController.getPlayerId();
                        PersistentState.saveState();
                        UiScreen.clearPanels();
                        break;
                    case 4:
                        UiRenderer.clearScreen(graphics);
                }
                break;
            case 52:
                switch(phase) {
                    case 1:
                        UiScreen.clearPanels();
                        showDialog(Constants.getText(25));
                        stateStep = 0;
                        break;
                    case 2:
                        if(stateStep == 0) {
                            boolean sent;
                            // A failed send goes straight to the map state; on success the state
                            // waits for a queued state.
                            sent = Network.isSuccessWithTimeout(Network.pendingRequest, 90, 180);
                            if (!sent) {
                                return 60;
                            }
                            ++stateStep;
                        }
                        break;
                    case 3:
                        UiScreen.clearPanels();
                        Network.pendingRequest = null;
                        break;
                    case 4:
                        UiRenderer.clearScreen(graphics);
                }
                break;
            case 54:
            case 53:
                // State 54 sends with the flag true; state 53 also does when the map is special
                // and no task scene exists.
                boolean isLogic = state == 54;
                switch(phase) {
                    case 1:
                        UiScreen.clearPanels();
                        showDialog(Constants.getText(25));
                        break;
                    case 2:
                        int mapId = GameController.getMapId();
                        if(GameDescriptions.isSpecialMap(mapId) && taskScene == null) {
                            isLogic = true;
                        }

                        // Sends on every update frame. As long as a type-81 message is queued the
                        // state stays; otherwise it goes to 55 when map data exists without flag
                        // 8, and to 60 in every other case.
                        Network.isSuccessWithTimeout(Network.encodePacket(0, isLogic), 90, 180);
                        if(!GameController.hasQueuedType(81)) {
                            boolean needsLoad = GameController.mapData != null && !GameController.mapData.hasFlag((byte)8);
                            return needsLoad?55:60;
                        }
                        break;
                    case 3:
                        UiScreen.clearPanels();
                        break;
                    case 4:
                        UiRenderer.clearScreen(graphics);
                }
                break;
            case 56:
            case 55:
                // State 56 differs from 55 only in the flag passed to the 9216 packet sent on
                // entry.
                boolean isRelogin = state == 56;
                switch(phase) {
                    case 1:
                        stateProgress = 0;
                        stateStep = 0;
                        UiScreen.clearPanels();
                        // showDialog fills the message only when it creates the panel, so a dialog
                        // left over from the previous state keeps its old text.
                        showDialog(Constants.getText(26));
                        RecordCache.trimCaches();
                        GameController.checkRefineGuide();
                        if(!GameDescriptions.isNormalMap(GameController.getMapId())) {
                            Army.clear();
                        }

                        Network.isSuccessWithTimeout(Network.encodePacket(9216, isRelogin), 90, 180);
                        break;
                    case 2:
                        // The first frame only changes the dialog text; the second needs map data
                        // and then enters the map, and without map data it shows an error and
                        // stays.
                        if(stateStep == 0) {
                            UiScreen.fillMessagePanel(dialog, "创建场景中...", false);
                            ++stateStep;
                        } else {
                            if(GameController.mapData == null) {
                                UiScreen.showMessageWithKind("错误", "gameMap为空！", (byte)5, true);
                                break;
                            }

                            GameController.mapData.updateCamera();
                            return 60;
                        }
                        break;
                    case 3:
                        Network.pendingMode = 0;
                        stateProgress = 0;
                        UiScreen.clearPanels();
                        AnimationLoader.clearCache();
                        System.gc();
                        break;
                    case 4:
                        UiRenderer.clearScreen(graphics);
                }
                break;
            case 60:
                switch(phase) {
                    case 1:
                        // Frees any battle view before the map screens are built.
                        releaseScene();
                        warScene = null;
                        siegeScene = null;
                        dialog = null;
                        UiScreen.clearPanels();
                        if(AutoRoute.ui == null) {
                            AutoRoute.openPanel(1502);
                        }

                        UiScreen.openHelpScreen();
                        UiScreen.openSettings();
                        UiScreen.refreshTaskList();
                        MessageBoard.applyLayout(AutoRoute.ui, false);
                        UiScreen.flushPending();
                        break;
                    case 2:
                        DataBuffer request;
                        // A pending mode builds the request for this frame: mode A encodes a fresh
                        // packet, mode B takes the queued one, and any other value gives null. The
                        // rest of the frame is then skipped.
                        if(Network.pendingMode != 0) {
                            request = null;
                            if(Network.pendingMode == Network.modeA) {
                                request = Network.encodePacket(0, true);
                            } else if(Network.pendingMode == Network.modeB) {
                                request = Network.takeQueued();
                            }

                            Network.pendingMode = 0;
                            Network.setPending(request);
                            UiScreen.openSettings();
                            break;
                        }

                        // Each set bit runs its job once, and then the whole set is cleared. Bits
                        // 16 and 32 both drop statusObj, so with 0x30 set and a DataBuffer
                        // pending, the battle group starts and the prize panel sees null.
                        if(statusFlags > 0) {
                            if(Utils.hasBits(8, statusFlags)) {
                                GameController.openNearestTask(false);
                            }

                            if(Utils.hasBits(1, statusFlags)) {
                                GameController.showAccountMenu(true, true);
                            }

                            if(Utils.hasBits(4, statusFlags)) {
                                UiScreen.updateToolbarState(AutoRoute.ui, (byte)0);
                            }

                            if(Utils.hasBits(2, statusFlags)) {
                                UiScreen.updateRadioOptions(AutoRoute.ui);
                            }

                            if(Utils.hasBits(16, statusFlags)) {
                                if(statusObj != null && statusObj instanceof DataBuffer) {
                                    GameController.startBattleGroup((DataBuffer)statusObj);
                                }

                                statusObj = null;
                            }

                            if(Utils.hasBits(32, statusFlags)) {
                                if(statusObj != null && statusObj instanceof LoginRewardPanel) {
                                    UiScreen.showPrizes((LoginRewardPanel)statusObj);
                                }

                                statusObj = null;
                            }

                            statusFlags = 0;
                        }

                        // The dialog stored by setPendingDialog is shown once and then forgotten.
                        if(dialogContent != null) {
                            UiScreen.showMessageWithType(dialogTitle, dialogContent, 3, true);
                            dialogTitle = null;
                            dialogContent = null;
                        }

                        TileMap map;
                        if((map = GameController.mapData) != null && !UiScreen.hasOpenPanel() && GameMIDlet.display.getCurrent() != this) {
                        }

                        GameController.checkMonsters();
                        AutoRoute.autoMove(key);
                        FlyingEffect.updateAll();

                        // Tutorial triggers run only when no panel is open: step 9 (with flag 1
                        // unset) presses menu key 1, and steps 24 and 30 open guide steps 29 and
                        // 38 when no battle view exists.
                        if(GameController.canAct() && !UiScreen.hasOpenPanel()) {
                            if(!GameController.hasFlag(1) && GameController.guideStep == 9) {
                                GameController.guideStep = 0;
                                GameController.handleMenuKey(1);
                            } else if(mapScene == null && battleScene == null) {
                                if(GameController.guideStep == 24) {
                                    GameController.guideStep = 0;
                                    GameController.showGuideStep(29, null, false);
                                } else if(GameController.guideStep == 30) {
                                    GameController.guideStep = 0;
                                    GameController.showGuideStep(38, null, false);
                                }
                            }
                        }

                        Network.dispatch();
                        break;
                    case 4:
                        // paint() calls this phase twice for state 60. The normal pass draws the
                        // map, audio, route UI and effects; the overlay pass runs after the panels
                        // and message queues. Neither draws unless UiRenderer.paused is true.
                        if(UiRenderer.paused) {
                            if(!overlay) {
                                UiRenderer.clearScreen(graphics);
                                if(GameController.mapData != null) {
                                    GameController.mapData.draw(graphics, false);
                                }

                                Audio.draw(graphics);
                                if(AutoRoute.ui != null) {
                                    AutoRoute.ui.paint(graphics);
                                }

                                FlyingEffect.drawAll(graphics);
                            } else {
                                UiRenderer.renderPanels(graphics);
                            }
                        }
                }
                break;
            case 61:
                switch(phase) {
                    case 1:
                        UiScreen.clearPanels();
                        UiRenderer.clearImageCaches();
                        break;
                    case 2:
                        // If setup did not provide a battle before this update, the error is
                        // reported and the state falls back to 54; otherwise the battle starts and
                        // moves to 62.
                        if(battleScene == null) {
                            Utils.error((Object)"battle初始化失败");
                            return 54;
                        }

                        BattleHelper.begin();
                        return 62;
                    case 4:
                        UiRenderer.drawLoading(graphics);
                }
                break;
            case 62:
                switch(phase) {
                    case 1:
                        dialog = null;
                        if(mapScene != null) {
                            mapScene.sendSignal((byte)0);
                        }
                        break;
                    case 2:
                        if(mapScene != null) {
                            Effects.update();
                            mapScene.tick(key);
                        }
                        break;
                    case 3:
                        if(mapScene != null) {
                            BattleView.stopAll();
                        }

                        Effects.clear();
                        break;
                    case 4:
                        if(mapScene != null) {
                            mapScene.paint(graphics);
                            Effects.draw(graphics);
                        }
                }
                break;
            case 63:
                switch(phase) {
                    case 1:
                        UiScreen.clearPanels();
                        playImageBg = Formatter.loadImage("/common/playImage.jpg");
                        playImage1 = Formatter.loadImage("/common/play_" + titleIndex + "_1" + ".png");
                        playImage2 = Formatter.loadImage("/common/play_" + titleIndex + "_2" + ".png");
                        stateProgress = 0;
                        cutInterval = 0L;
                        break;
                    case 2:
                        // Two ramps run one after the other: stateProgress rises by 8 per frame to
                        // 255 (32 frames, 256 clamped), then cutInterval by 5 to 255 (51 frames).
                        if(stateProgress < 255) {
                            stateProgress += 8;
                            if(stateProgress > 255) {
                                stateProgress = 255;
                            }
                        } else if(cutInterval < 255L) {
                            cutInterval += 5L;
                            if(cutInterval > 255L) {
                                cutInterval = 255L;
                            }
                        }

                        // Input before the second ramp ends returns 0, which update() ignores;
                        // after that, input goes to the map state.
                        if(key != 0 || upX != Integer.MIN_VALUE) {
                            if(cutInterval != 255L) {
                                return 0;
                            }

                            return 60;
                        }
                        break;
                    case 3:
                        playImageBg = null;
                        playImage1 = null;
                        playImage2 = null;
                        stateProgress = 0;
                        cutInterval = 0L;
                        System.gc();
                        break;
                    case 4:
                        // Anchors: the background HCENTER|TOP (17), image 1 RIGHT|TOP (24) 5 px
                        // from the right edge, image 2 HCENTER|TOP (17) at y 200. The skip prompt
                        // is anchored RIGHT|BOTTOM (40).
                        graphics.drawImage(playImageBg, centerX, 0, 17);
                        int xRight = screenWidth - 5;
                        graphics.drawImage(playImage1, xRight, 20, 24);
                        int cx = centerX;
                        graphics.drawImage(playImage2, cx, 200, 17);
                        if(blinkState != 0 && cutInterval == 255L) {
                            UiRenderer.drawOutlinedText(graphics, 0, 16777215, "点击跳过", screenWidth - 5, screenHeight - 5, 40);
                        }
                }
                break;
            case 70:
                switch(phase) {
                    case 1:
                        UiScreen.clearPanels();
                        UiRenderer.clearImageCaches();
                        break;
                    case 2:
                        // As with the battle: a missing war scene falls back to 54, otherwise the
                        // war starts and moves to 71.
                        if(warScene == null) {
                            Utils.error("War初始化失败");
                            return 54;
                        }

                        warScene.enterWar();
                        return 71;
                    case 4:
                        UiRenderer.drawLoading(graphics);
                }
                break;
            case 71:
                switch(phase) {
                    case 1:
                        releaseScene();
                        UiScreen.openHelpScreen();
                        break;
                    case 2:
                        if(warScene != null) {
                            warScene.tick(key);
                            if(statusFlags > 0) {
                                if(Utils.hasBits(4, statusFlags)) {
                                    UiScreen.updateToolbarState(warScene.screen, (byte)0);
                                }

                                statusFlags = 0;
                            }
                        }
                        break;
                    case 4:
                        if(warScene != null) {
                            warScene.paint(graphics);
                        }
                }
                break;
            case 74:
                switch(phase) {
                    case 1:
                        UiScreen.clearPanels();
                        UiRenderer.clearImageCaches();
                        break;
                    case 2:
                        // A missing siege scene falls back to 54; otherwise the world map opens
                        // and the state moves to 75.
                        if(siegeScene == null) {
                            Utils.error("攻城初始化失败！");
                            return 54;
                        }

                        siegeScene.openWorldMap();
                        return 75;
                    case 4:
                        UiRenderer.drawLoading(graphics);
                }
                break;
            case 75:
                switch(phase) {
                    case 1:
                        releaseScene();
                        UiScreen.openHelpScreen();
                        break;
                    case 2:
                        if(siegeScene != null) {
                            siegeScene.update();
                            // The key (none while a panel is open: UiScreen.handleInput takes it)
                            // goes to the shown map's panel: the back key leaves it (Action.back).
                            UiScreen shown = siegeScene.battleMap != null ? siegeScene.battleMap : siegeScene.worldMap;
                            if(shown != null) {
                                shown.handleKey(key);
                            }

                            if(statusFlags > 0) {
                                if(Utils.hasBits(4, statusFlags)) {
                                    UiScreen.updateToolbarState(siegeScene.worldMap, (byte)0);
                                    UiScreen.updateToolbarState(siegeScene.battleMap, (byte)0);
                                }

                                statusFlags = 0;
                            }

                            // A timed menu stored by setPendingAction opens once and is then
                            // cleared.
                            if(actFunValue > 0) {
                                UiScreen.showTimedMenu(actFunType, actFunValue, (byte)1);
                                clearPendingAction();
                            }
                        }
                        break;
                    case 3:
                        Audio.stop();
                        break;
                    case 4:
                        UiRenderer.clearScreen(graphics);
                        if(siegeScene != null) {
                            siegeScene.render(graphics);
                            Audio.draw(graphics);
                        }
                }
                break;
            case 76:
                switch(phase) {
                    case 1:
                        UiScreen.clearPanels();
                        UiRenderer.clearImageCaches();
                        break;
                    case 2:
                        // A missing task scene falls back to 54; otherwise it loads and the state
                        // moves to 77.
                        if(taskScene == null) {
                            Utils.error("任务初始化失败！");
                            return 54;
                        }

                        taskScene.load();
                        return 77;
                    case 4:
                        UiRenderer.drawLoading(graphics);
                }
                break;
            case 77:
                switch(phase) {
                    case 1:
                        releaseScene();
                        UiScreen.openHelpScreen();
                        break;
                    case 2:
                        if(taskScene != null) {
                            taskScene.update();
                            DataBuffer request;
                            // Handles a pending network mode the same way as state 60, skipping
                            // the rest of the frame.
                            if(Network.pendingMode != 0) {
                                request = null;
                                if(Network.pendingMode == Network.modeA) {
                                    request = Network.encodePacket(0, true);
                                } else if(Network.pendingMode == Network.modeB) {
                                    request = Network.takeQueued();
                                }

                                Network.pendingMode = 0;
                                Network.setPending(request);
                                UiScreen.openSettings();
                                break;
                            }

                            if(statusFlags > 0) {
                                if(Utils.hasBits(4, statusFlags)) {
                                    UiScreen.updateToolbarState(taskScene.dialog, (byte)0);
                                }

                                statusFlags = 0;
                            }

                            if(actFunValue > 0) {
                                UiScreen.showTimedMenu(actFunType, actFunValue, (byte)1);
                                clearPendingAction();
                            }
                        }

                        // The scene has ended (its end or its leave button): back to the map,
                        // which shows the scene's closing message.
                        if(taskScene == null) {
                            return 60;
                        }
                        break;
                    case 3:
                        Audio.stop();
                        Unit player;
                        // Clears the player's records when the task scene is left.
                        if((player = GameController.player) != null) {
                            player.clearRecords();
                        }
                        break;
                    case 4:
                        if(taskScene != null) {
                            taskScene.paint(graphics);
                            Audio.draw(graphics);
                        }
                }
                break;
            case 90:
                switch(phase) {
                    case 1:
                        UiScreen.clearPanels();
                        MapPanel.update(false);
                        break;
                    case 2:
                        MapPanel.handleInput(key);
                        break;
                    case 3:
                        MapPanel.destroy();
                        break;
                    case 4:
                        MapPanel.paint(graphics);
                }
                break;
            case 127:
                switch(phase) {
                    case 1:
                        Network.reset();
                        UiScreen.clearPanels();
                        break;
                    case 2:
                        // Shows the error text with title text 14 whenever no panel is open, so
                        // closing the message brings it back on the next frame.
                        if(!UiScreen.hasOpenPanel()) {
                            UiScreen.showMessageWithKind(Constants.getText(14), pendingArgument, (byte)5, true);
                        }
                        break;
                    case 3:
                        pendingArgument = null;
                        UiScreen.clearPanels();
                }
        }

        return result;
    }

    /**
     * Builds the level-100 message panel only when none exists, and pushes it only when the top
     * panel is not already level 100, so repeated calls do not stack copies.
     */
    private static final void showDialog(String message) {
        if(dialog == null) {
            dialog = UiScreen.createPanel(100);
            UiScreen.fillMessagePanel(dialog, message, true);
            dialog.centerRoot();
        }

        UiScreen top;
        if((top = UiScreen.peekPanel()) == null || top.getLevel() != 100) {
            UiScreen.pushPanel(dialog);
        }

    }

    /**
     * Sets or clears the given bits through Utils.setBits; the jobs run on the next update of a
     * state that reads them.
     */
    public static void setPendingFlag(int flag, boolean enabled) {
        statusFlags = Utils.setBits(enabled, flag, statusFlags);
    }

    public static void setPendingObject(Object value) {
        statusObj = value;
    }

    /**
     * Blank content is ignored, and a blank title becomes the default "温馨提示".
     */
    public static void setPendingDialog(String title, String content) {
        if(Utils.isBlank(content)) {
            return;
        }

        if(Utils.isBlank(title)) {
            title = "温馨提示";
        }

        dialogTitle = title;
        dialogContent = content;
    }

    public static void setPendingAction(byte type, int value) {
        actFunType = type;
        actFunValue = value;
    }

    private static void clearPendingAction() {
        actFunType = -1;
        actFunValue = -1;
    }

    public static void setPlatformVariant(int variant) {
        titleIndex = (byte)variant;
    }

    /**
     * Drops the battle and clears the back references in the 34 slots of the battle view, along
     * with its action list, before running the collector; does nothing more when no view exists.
     */
    public static void releaseScene() {
        battleScene = null;
        if(mapScene != null) {
            BattleView scene = mapScene;
            for(int index = 0; index < 34; ++index) {
                Unit unit;
                if((unit = scene.getSlot(index)) != null) {
                    unit.upgradeTarget = null;
                    unit.baseForm = null;
                    unit.effectSprites = null;
                    unit.activeSlots = null;
                    unit.owner = null;
                }
            }

            scene.actionList = null;
            mapScene = null;
            System.gc();
        }

    }

    private static void loadTitleImage() {
        if(UiRenderer.splashImage == null) {
            UiRenderer.splashImage = Formatter.loadImage("/common/ti.png");
        }

    }

    /**
     * Resets the clip to the full screen first, so drawing here is not limited by an earlier clip.
     * The version is anchored RIGHT|TOP (24) and the credit line HCENTER|BOTTOM (33).
     */
    private static void drawSplash(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        UiRenderer.clearScreen(g);
        if(UiRenderer.splashImage != null) {
            g.drawImage(UiRenderer.splashImage, centerX, 0, 17);
        }

        g.setColor(16777215);
        UiRenderer.drawOutlinedText(g, 0, 16777215, "v" + GameController.serverHost, screenWidth, 0, 24);
        UiRenderer.drawOutlinedText(g, 0, 16777215, "©2012 星河工作室", centerX, screenHeight, 33);
    }

    /**
     * serviceRepaints blocks until paint has run, so the frame has been drawn by the time this
     * returns.
     */
    public final void repaintNow() {
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Draw order: state scene, highlight, message history, panels, message queues, the map overlay
     * in state 60, the network loading box (only when no dialog exists), the tip, the hint, then
     * the reconnect banner in yellow (16776960) two lines above centre.
     */
    public final void paint(Graphics g) {
        if(loading) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
        } else {
            graphics = g;
            if(g.getFont() != Formatter.font) {
                graphics.setFont(Formatter.font);
            }
            this.changeState(sceneState, 4, 0);
            UiRenderer.renderHighlight(graphics);
            MessageBoard.pruneHistory(graphics);
            UiScreen.paintPanels(graphics);
            MessageBoard.drawQueues(graphics);
            if(sceneState == 60) {
                this.handleState(sceneState, 4, 0, true);
            }

            if(Network.showLoading && dialog == null) {
                Network.drawLoading(graphics);
            }

            UiRenderer.renderTip(graphics);
            if(GameController.canAct() && GameController.hintView != null) {
                GameController.hintView.draw();
            }

            if(GameController.hasMFlag(1)) {
                UiRenderer.drawOutlinedText(graphics, 16776960, "链接已断开，正在自动登陆...", centerX, centerY - (Formatter.lineHeight << 1), 17);
            }
        }
    }

    /**
     * The codes -6 and -7 are stored as they are. Other keys with a game action become the digit
     * keys '2', '4', '5', '6' and '8', so handlers see one code per direction.
     */
    protected final void keyPressed(int code) {
        if(code == -6 || code == -7) {
            keyCode = code;
            prevKeyCode = code;
            return;
        }

        switch(this.getGameAction(code)) {
            case Canvas.UP:
                code = '2';
                break;
            case Canvas.FIRE:
                code = '5';
                break;
            case Canvas.LEFT:
                code = '4';
                break;
            case Canvas.RIGHT:
                code = '6';
                break;
            case Canvas.DOWN:
                code = '8';
        }

        keyCode = code;
        prevKeyCode = code;
        // '*' arms a combo: a key pressed within 500 ms is ORed with '*' shifted left by 8. E.g.
        // '*' (42) then '5' (53) gives 10752 | 53 = 10805. A later key is delivered plain and
        // disarms the combo.
        if(comboKeyCode == 0) {
            if(keyCode == '*') {
                comboKeyCode = keyCode << 8;
                comboKeyTimer = System.currentTimeMillis();
            }

        } else {
            if(System.currentTimeMillis() - comboKeyTimer < 500L) {
                keyCode = keyCode | comboKeyCode;
                comboKeyTimer = 0L;
                prevKeyCode = 0;
            }

            comboKeyCode = 0;
        }
    }

    protected final void keyReleased(int code) {
        prevKeyCode = 0;
    }

    /**
     * Packs x into the low 15 bits and y above them; e.g. (100, 200) gives 200 << 15 | 100 =
     * 6553700.
     */
    protected final void pointerPressed(int x, int y) {
        if(!loading) {
            pointerHoldStart = System.currentTimeMillis();
            downX = x | y << 15;
            pressX = x | y << 15;
        }
    }

    protected final void pointerDragged(int x, int y) {
        if(!loading) {
            moveX = x | y << 15;
        }
    }

    protected final void pointerReleased(int x, int y) {
        if(!loading) {
            downX = Integer.MIN_VALUE;
            upX = x | y << 15;
        }
    }

    /**
     * True while the pointer is held for 500 ms or more since the press.
     */
    public static boolean isLongPress() {
        return downX != Integer.MIN_VALUE && System.currentTimeMillis() - pointerHoldStart >= 500L;
    }

    public static void clearPointer() {
        downX = Integer.MIN_VALUE;
    }

    /**
     * Returns -1 when no position is stored; otherwise the low 15 bits (100 for the packed 6553700
     * above).
     */
    public static int unpackX(int packed) {
        return packed == Integer.MIN_VALUE?-1:packed & 32767;
    }

    /**
     * Returns -1 when no position is stored; otherwise bits 15 to 29 (200 for the packed 6553700
     * above).
     */
    public static int unpackY(int packed) {
        return packed == Integer.MIN_VALUE?-1:packed >> 15 & 32767;
    }

    public static void clearKeys() {
        keyCode = 0;
        prevKeyCode = 0;
    }

    public static void clearPointers() {
        pressX = Integer.MIN_VALUE;
        moveX = Integer.MIN_VALUE;
        upX = Integer.MIN_VALUE;
        downX = Integer.MIN_VALUE;
    }

    /**
     * Blocks the caller for delayMs while pumping and dispatching the network and repainting about
     * every 50 ms; it also records the start time in Network.loadStart.
     */
    public static final void waitWithMessage(int delayMs) {
        String message = null;
        if(!Utils.isBlank((String)message)) {
            Network.loadingText = message;
            Network.showLoading = true;
        }

        long endTime = (Network.loadStart = System.currentTimeMillis()) + (long)delayMs;

        while(System.currentTimeMillis() < endTime) {
            Network.pump();
            Network.dispatch();
            instance.repaintNow();
            Utils.sleep(50L);
        }

        if(!Utils.isBlank(message)) {
            Network.showLoading = false;
            Network.loadingText = "请稍候...";
        }

    }
}
