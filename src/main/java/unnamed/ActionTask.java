/*
 * Drives timed battle animations, one small state machine per task, selected by a numeric type and
 * stepped once per frame by tick() until finish() sets the done flag. The public factory create
 * turns a ScriptCommand and its children into a type 1 task. Its buildTasks helper converts each
 * child's flag bits into shakes, reveals, sprite moves, floating damage or status text and
 * attribute updates. Script tasks (types 1, 2 and 11) build a list of sub-tasks and run them one
 * after another through advanceSubTasks. Types 11 to 13 instead decode binary slot records from
 * the command data into the game's Formation. paint draws only the floating-text type, and most
 * tasks share state by moving the unit sprite stored in upgradeTarget and adding to each unit's
 * effectSprites list.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ActionTask {
    public BattleView game;
    /**
     * Tick budget for the move (5) and board (8) types: it counts down from 60, and when it
     * reaches 0 the task finishes even if its animation has not.
     */
    private byte pauseTicks;
    /**
     * Payload whose class depends on type: FloatingText for 3, MoveTask for 5, GameSprite for 7
     * (attached on arrival), BoardTask for 8 and an int pair {key, value} for 10.
     */
    private Object target;
    Unit cell;
    byte type;
    public ScriptCommand data;
    /**
     * For the script types, 0 means the setup step has not run yet. The shake type (4) uses it as
     * a countdown, and the glide type (7) uses it as a tick counter.
     */
    int phase;
    /**
     * Home position for the shake type and destination for the glide type.
     */
    private int offsetX;
    private int offsetY;
    private boolean done;
    private ActionTask[] subTasks;
    /**
     * Index into subTasks of the entry currently being ticked. It starts at 0, and each task calls
     * setSubTasks at most once.
     */
    private int stepIndex;
    /**
     * Tasks from children of kind 34, handed straight to the game when the script task starts
     * instead of being queued.
     */
    private Vector deferredTasks;
    /**
     * Tasks from all other children. They are passed in one list to the BoardTask that the type 1
     * task runs first.
     */
    private Vector bufferedTasks;
    /**
     * Frames to wait before tick or paint acts. The default -1 and 0 both mean no wait, and
     * applyStagger sets it to twice the stagger count.
     */
    int delay;

    public ActionTask(BattleView game, byte type) {
        this.done = false;
        this.stepIndex = 0;
        // The type is zeroed and then set from the argument two lines below, so the final value
        // always comes from the caller.
        this.type = 0;
        this.pauseTicks = 60;
        this.delay = -1;
        this.game = game;
        this.type = type;
    }

    /**
     * Type 13, which takes two ticks. The first tick reads a count byte followed by (byte slot,
     * int value) pairs and stores each value in flags2 of the unit already in that slot, skipping
     * empty slots. The second tick finishes. For example, the bytes 2, 3, v1, 7, v2 update slots 3
     * and 7. A count byte above 127 reads as negative, so no pairs are applied.
     */
    private void applyCellValues() {
        if (this.game == null || this.game.getBattleState() == null || this.data == null || this.data.data == null) {
            finish();
            return;
        }
        if (this.phase == 0) {
            if (this.game.getBattleState() != null) {
                // Each data-driven type first copies the command key into the battle state before
                // doing its work.
                this.game.getBattleState().effectKey = this.data.key;
            }
            // Phase is bumped before parsing, so a parse exception still lets the next tick reach
            // finish().
            this.phase++;
            ByteArrayInputStream bais = new ByteArrayInputStream(this.data.data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                Formation state = this.game.getBattleState();
                byte count = dis.readByte();
                for (int i = 0; i < count; i++) {
                    byte index = dis.readByte();
                    int flags_ = dis.readInt();
                    Unit cell = state.getSlot(index);
                    if (cell != null) {
                        cell.flags2 = flags_;
                    }
                }
            } catch (Exception e) {
            } finally {
                Utils.closeQuietly(dis);
            }
        } else {
            finish();
        }
    }

    /**
     * Type 12 replaces the whole formation with the records in the data. Each record holds an int
     * id, a byte slot, a byte kind, a UTF name, and three ints (hp, attack, flags2). Kinds 1, 2
     * and 4 then carry one more int, which becomes packed; every other kind carries three (packed,
     * strength, defense).
     */
    private void loadCellsFromData() {
        if (this.game == null || this.game.getBattleState() == null || this.data == null || this.data.data == null) {
            finish();
            return;
        }
        if (this.phase == 0) {
            if (this.game.getBattleState() != null) {
                this.game.getBattleState().effectKey = this.data.key;
            }
            this.phase++;
            ByteArrayInputStream input = new ByteArrayInputStream(this.data.data);
            DataInputStream st = new DataInputStream(input);
            try {
                // Indexed by slot number, so a record whose slot is outside 0..33 throws. The
                // catch then abandons the whole load, and nothing from this data reaches the
                // formation.
                Unit[] cells = new Unit[34];
                byte count = st.readByte();
                for (int i = 0; i < count; i++) {
                    int id = st.readInt();
                    byte slotId = st.readByte();
                    byte type = st.readByte();
                    String name = st.readUTF();
                    int flags = st.readInt();
                    int attack = st.readInt();
                    int flags2 = st.readInt();
                    int val1 = 0;
                    int val2 = 0;
                    int val3 = 0;
                    switch (type) {
                        case 1:
                        case 2:
                        case 4:
                            val1 = st.readInt();
                            break;
                        default:
                            val1 = st.readInt();
                            val2 = st.readInt();
                            val3 = st.readInt();
                            break;
                    }
                    ActorTile cell = new ActorTile();
                    cell.setId(id);
                    cell.setKind(type);
                    cell.setName(name);
                    cell.kind2 = slotId;
                    cell.hp = flags;
                    cell.attack = attack;
                    cell.flags2 = flags2;
                    cell.setPacked(val1);
                    cell.setStrength(val2);
                    cell.setDefense(val3);
                    // Records are placed by their own slot byte, not by their order in the stream,
                    // so a later record for the same slot overwrites an earlier one.
                    cells[cell.kind2] = cell;
                }
                Formation battleState = this.game.getBattleState();
                Unit[] oldCells = battleState.slots;
                // Before syncing, old units that isAvailable rejects are cleared from both the
                // slot array and the view, unless their kind is 3, 4 or 5.
                for (int i2 = 0; i2 < oldCells.length; i2++) {
                    Unit cell2 = oldCells[i2];
                    if (cell2 != null && !Formation.isAvailable(cell2) && cell2.getKind() != 3 && cell2.getKind() != 4 && cell2.getKind() != 5) {
                        oldCells[i2] = null;
                        this.game.setSlot(null, cell2.kind2);
                    }
                }
                // The new array is only installed, and missing records requested and the layout
                // redone, when syncSlots returns something other than 1.
                int result = battleState.syncSlots(cells);
                if (result != 1) {
                    battleState.slots = cells;
                    RecordCache.requestMissing();
                    this.game.layoutSlots(false);
                }
            } catch (Exception e) {
            } finally {
                Utils.closeQuietly(st);
            }
        } else {
            finish();
        }
    }

    /**
     * Type 11 merges the records into the existing formation rather than replacing it. It then
     * flies each new unit in from the screen edge, one after another. The record format is the
     * same as in loadCellsFromData.
     */
    private void loadGroupData() {
        if (this.game == null || this.game.getBattleState() == null || this.data == null || this.data.data == null) {
            finish();
            return;
        }
        if (this.phase == 0) {
            if (this.game.getBattleState() != null) {
                this.game.getBattleState().effectKey = this.data.key;
            }
            this.phase++;
            ByteArrayInputStream input = new ByteArrayInputStream(this.data.data);
            DataInputStream inputStream = new DataInputStream(input);
            try {
                Formation battleState = this.game.getBattleState();
                int oldMainLevel = battleState.maxMainLevel;
                int oldSubLevel = battleState.maxSubLevel;
                byte count = inputStream.readByte();
                // Sized by the count byte, so a count above 127 reads as negative and throws here.
                // The catch then leaves subTasks null, and the next tick finishes the task at
                // once.
                Unit[] cells = new Unit[count];
                for (int i = 0; i < count; i++) {
                    int id = inputStream.readInt();
                    byte slotId = inputStream.readByte();
                    byte type = inputStream.readByte();
                    String name = inputStream.readUTF();
                    int flags = inputStream.readInt();
                    int attack = inputStream.readInt();
                    int flags2 = inputStream.readInt();
                    int val1 = 0;
                    int val2 = 0;
                    int val3 = 0;
                    switch (type) {
                        case 1:
                        case 2:
                        case 4:
                            val1 = inputStream.readInt();
                            break;
                        default:
                            val1 = inputStream.readInt();
                            val2 = inputStream.readInt();
                            val3 = inputStream.readInt();
                            break;
                    }
                    ActorTile cell = new ActorTile();
                    cell.setId(id);
                    cell.setKind(type);
                    cell.setName(name);
                    cell.kind2 = slotId;
                    cell.hp = flags;
                    cell.attack = attack;
                    cell.flags2 = flags2;
                    cell.setPacked(val1);
                    cell.setStrength(val2);
                    cell.setDefense(val3);
                    cells[i] = cell;
                    // Written straight into the live slot array at the record's slot index,
                    // overwriting whatever unit was there.
                    battleState.slots[cell.kind2] = cell;
                }
                RecordCache.requestMissing();
                battleState.recalcMaxLevels();
                // The slot layout is only redone when either maximum level went up compared with
                // before this merge.
                if (battleState.maxMainLevel > oldMainLevel || battleState.maxSubLevel > oldSubLevel) {
                    this.game.layoutSlots(true);
                }
                Vector tasks = new Vector();
                for (int i2 = 0; i2 < cells.length; i2++) {
                    Unit cell2 = cells[i2];
                    byte slot = cell2.kind2;
                    this.game.initSlot(cell2, slot);
                    GameSprite target = cell2.upgradeTarget;
                    // After initSlot, the sprite's offset is its resting place. That point is
                    // saved as the glide destination before the sprite is moved away.
                    int oldX = target.offsetX;
                    int oldY = target.offsetY;
                    // Slots below 20 start from the left edge (x 0) and the others from the right
                    // edge (screenWidth), 50 pixels above the resting y.
                    target.setOffset(slot < 20 ? 0 : MainCanvas.screenWidth, oldY - 50);
                    GameSprite sprite = GameSprite.cloneSprite(this.game.panelSprite2, true);
                    // Each glide carries its own clone of panelSprite2, which the type 7 step
                    // attaches to the unit once it arrives.
                    tasks.addElement(attachBattleSprite(this.game, cell2.kind2, oldX, oldY, sprite));
                }
                // The glides run in record order, and the next unit starts only when the previous
                // one has arrived.
                setSubTasks(tasks);
            } catch (Exception e) {
            } finally {
                Utils.closeQuietly(inputStream);
            }
        } else if (advanceSubTasks()) {
            finish();
        }
    }

    /**
     * Runs when a move task ends. It only acts on a unit whose sprite is still paused and whose
     * move is marked active. It then unpauses the sprite and adds the unit's baseForm as a looping
     * effect placed at the sprite.
     */
    private void updateMove(MoveTask taskData) {
        if (taskData == null) {
            return;
        }
        Unit cell = taskData.unit;
        if (cell == null) {
            return;
        }
        GameSprite sprite = cell.upgradeTarget;
        if (sprite == null) {
            return;
        }
        if (!sprite.isPaused()) {
            return;
        }
        if (!taskData.active) {
            return;
        }
        sprite.setPaused(false);
        GameSprite sprite2 = cell.baseForm;
        if (sprite2 == null) {
            return;
        }
        sprite2.setActionAndFrame(1, 1);
        sprite2.setLooping(true);
        sprite2.setOffset(sprite.offsetX, sprite.offsetY);
        cell.effectSprites.addElement(sprite2);
        // Units of kind 2 also call advanceEntries with their id, provided the formation is not
        // special. If the state is not locked afterwards, they get a random effect action 4 or 5.
        if (this.game != null && cell.getKind() == 2) {
            Formation battleState = this.game.getBattleState();
            if (!battleState.isSpecial()) {
                this.game.advanceEntries(true, cell.getId(), 1);
                Formation battleState2 = this.game.getBattleState();
                if (battleState2 == null || battleState2.locked) {
                    return;
                }
                int action = Utils.randomRange(4, 5);
                int cnt = 0;
                // The count is randomRange(1, 5) / 4 in integer division, so it is nonzero only
                // when the draw is 4 or more. Only the first three such calls, counted by
                // game.turn, get a chance at a nonzero count.
                if (this.game.turn < 3) {
                    cnt = Utils.randomRange(1, 5) / 4;
                    this.game.turn++;
                }
                Effects.attachEffect(sprite, action, cnt);
            }
        }
    }

    public void tick() {
        // For example, a delay of 4 makes the task skip four ticks and act on the fifth.
        if (this.delay > 0) {
            this.delay--;
            return;
        }
        switch (this.type) {
            // Type 1, built by create. The first tick decodes the header and starts a two-step
            // sequence: the BoardTask with the buffered child tasks, then a move of the acting
            // unit with action 4. Later ticks advance that sequence and finally put the unit back
            // on its slot.
            case 1:
                if (this.game == null || this.data == null || this.data.data == null) {
                    finish();
                    return;
                }
                if (this.phase == 0) {
                    if (this.game.getBattleState() != null) {
                        this.game.getBattleState().effectKey = this.data.key;
                    }
                    this.phase++;
                    ByteArrayInputStream bais = new ByteArrayInputStream(this.data.data);
                    DataInputStream dis = new DataInputStream(bais);
                    try {
                        // The slot that performs the action comes from tileX. argBytes lists the
                        // slots it targets, which are resolved to units here, with null for empty
                        // slots.
                        byte cellId = this.data.tileX;
                        byte[] argBytes = this.data.argBytes;
                        if (argBytes == null || argBytes.length <= 0) {
                            finish();
                            return;
                        }
                        Unit[] argCells = new Unit[argBytes.length];
                        for (int i = 0; i < argBytes.length; i++) {
                            argCells[i] = this.game.getSlot(argBytes[i]);
                        }
                        byte argByte = dis.readByte();
                        byte cellType = dis.readByte();
                        // The header byte is read first. Bit 4 adds a second unsigned short and
                        // bit 2 adds a UTF display name. Masking with 65535 turns each short into
                        // an unsigned value from 0 to 65535.
                        int flags = dis.readShort() & 65535;
                        int flags2 = 0;
                        if (Utils.hasBits(4, argByte)) {
                            flags2 = dis.readShort() & 65535;
                        }
                        String displayName = null;
                        if (Utils.hasBits(2, argByte)) {
                            displayName = dis.readUTF();
                        }
                        this.cell = this.game.getSlot(cellId);
                        if (this.cell == null || this.cell.upgradeTarget == null) {
                            finish();
                        } else {
                            Unit cell = this.cell;
                            // Blank or whitespace-only names get no tooltip. Other names get a
                            // tooltip one third of the screen wide with a timer of 20.
                            if (displayName != null && displayName.trim().length() > 0) {
                                cell.owner = new Tooltip(displayName, MainCanvas.screenWidth / 3, 1, 1, false);
                                cell.owner.setTimer(20);
                            }
                            if (this.deferredTasks != null) {
                                // Deferred tasks are handed to the game here, so they run
                                // alongside this task rather than inside the board sequence.
                                for (int i2 = 0; i2 < this.deferredTasks.size(); i2++) {
                                    ActionTask task = (ActionTask) this.deferredTasks.elementAt(i2);
                                    this.game.addEffect(task);
                                }
                            }
                            // Locked while the sequence runs. placeCell unlocks the sprite after
                            // it has been moved back to its slot position.
                            this.cell.upgradeTarget.setLocked(true);
                            Vector tasks = new Vector();
                            ActionTask boardTask = new ActionTask(this.game, (byte) 8);
                            boardTask.target = new BoardTask(this.game, this.cell, argCells, (byte) 0, cellType, flags, flags2, this.bufferedTasks);
                            tasks.addElement(boardTask);
                            tasks.addElement(createTimedMove(this.game, cellId, 4, -99, -1, 0, false));
                            setSubTasks(tasks);
                        }
                        // The finally block still closes the stream after these returns. Because
                        // phase is already 1, a failed setup ends on the next tick when
                        // advanceSubTasks finds no sub-tasks.
                        return;
                    } catch (Exception e) {
                        return;
                    } finally {
                        Utils.closeQuietly(dis);
                    }
                }
                if (advanceSubTasks()) {
                    placeCell(this.cell);
                    finish();
                    return;
                }
                return;
            // Type 2 is not built by any factory here. It reads the slot from tileX and a count
            // from tileY.
            case 2:
                if (this.game == null || this.data == null) {
                    finish();
                    return;
                }
                if (this.phase == 0) {
                    if (this.game.getBattleState() != null) {
                        this.game.getBattleState().effectKey = this.data.key;
                    }
                    this.phase++;
                    try {
                        byte cellId2 = this.data.tileX;
                        int count = this.data.tileY;
                        this.cell = this.game.getSlot(cellId2);
                        if (this.cell == null) {
                            finish();
                            return;
                        }
                        Vector tasks2 = new Vector();
                        // A count of 0 only plays a standalone move (action 8, final action 4, 20
                        // steps) through the game and finishes at once, without the exit sequence.
                        if (count == 0) {
                            this.game.addEffect(createTimedMove(this.game, cellId2, 8, 4, 20, 0, false));
                            finish();
                            return;
                        }
                        tasks2.addElement(createShow(this.game, cellId2));
                        tasks2.addElement(createTimedMove(this.game, cellId2, 8, -99, 1, 0, false));
                        // Index 1 of getSlotPosition is the y coordinate, as placeCell shows. The
                        // glide therefore targets x = -5 for main-tier slots or screenWidth + 5
                        // otherwise, at 50 pixels below the slot, which takes the unit off screen.
                        int tx = this.game.getSlotPosition(cellId2, 1) + 50;
                        int startX = Formation.isMainTier(cellId2) ? -5 : MainCanvas.screenWidth + 5;
                        tasks2.addElement(attachBattleSprite(this.game, cellId2, startX, tx, null));
                        tasks2.addElement(createTimedMove(this.game, cellId2, 4, -99, -1, 0, false));
                        setSubTasks(tasks2);
                        return;
                    } catch (Exception e2) {
                        return;
                    }
                }
                // After the sequence, the unit is put back on its slot, unpaused (the show step
                // paused it) and given setSlot(1).
                if (advanceSubTasks()) {
                    if (this.cell != null && this.cell.upgradeTarget != null) {
                        placeCell(this.cell);
                        this.cell.upgradeTarget.setPaused(false);
                        this.cell.setSlot(1);
                    }
                    finish();
                    return;
                }
                return;
            // Type 3 is a floating text or icon that flies, falls, bounces once and then ends.
            case 3:
                if (this.target == null) {
                    finish();
                    return;
                }
                if (this.target instanceof FloatingText) {
                    FloatingText exh = (FloatingText) this.target;
                    // On the first tick the text is anchored to its owner's sprite: 16 pixels
                    // above it, or 60 above for style 2001. The owner is then cleared so the
                    // anchor is never recomputed.
                    if (exh.owner != null) {
                        Unit cell3 = exh.owner;
                        if (cell3 != null) {
                            GameSprite sprite3 = cell3.upgradeTarget;
                            if (sprite3 != null) {
                                int existingX = sprite3.offsetX;
                                int startY = sprite3.offsetY - 16;
                                if (exh.style == 2001) {
                                    startY = sprite3.offsetY - 60;
                                }
                                exh.baseX = existingX;
                                exh.baseY = startY;
                            }
                        }
                        exh.owner = null;
                    }
                    exh.offsetX += exh.speedX;
                    if (exh.item != null && exh.text != null && exh.speedX != 0) {
                        // Half the width of the text in sprite-font frames. It is used to test
                        // whether the left or right edge of the text has reached the screen
                        // border.
                        int textWidth = (exh.item.getFrameWidth(exh.itemId) * exh.text.length()) >> 1;
                        if (exh.speedX > 0) {
                            int totalX = exh.baseX + exh.offsetX + textWidth;
                            if (totalX >= MainCanvas.screenWidth) {
                                // Reaching the border reverses the drift and doubles it, so a
                                // speed of 1 becomes -2 and the text rebounds faster.
                                exh.speedX = -(exh.speedX << 1);
                            }
                        } else {
                            int totalX2 = (exh.baseX + exh.offsetX) - textWidth;
                            if (totalX2 <= 0) {
                                exh.speedX = -(exh.speedX << 1);
                            }
                        }
                    }
                    exh.offsetY += exh.speedY;
                    boolean finished = false;
                    // A positive count means the text has already bounced. The text keeps falling,
                    // and the tick on which count reaches 0 ends it. For example, starting at
                    // offset 0 with speedY -3 and count 0, offsetY goes -3, -5, -6, -6, -5, -3, 0.
                    // The bounce then sets speedY to -1 and count to 4, and offsetY goes -1, -1,
                    // 0, 2 before the text finishes.
                    if (exh.count > 0) {
                        exh.speedY++;
                        exh.count--;
                        if (exh.count == 0) {
                            finished = true;
                        }
                    } else {
                        // Drifting texts fall 12 pixels below their start before bouncing, while
                        // vertical-only texts bounce at their start height.
                        int floor = exh.speedX == 0 ? 0 : 12;
                        if (exh.offsetY >= floor) {
                            exh.speedY = (-exh.speedY) / 2;
                            exh.count = 4;
                        } else {
                            exh.speedY++;
                        }
                    }
                    if (finished) {
                        finish();
                        return;
                    }
                    return;
                }
                finish();
                return;
            // Type 4 is a shake. buildTasks sets phase to 6 and stores the sprite's home position.
            // Phases 5 down to 1 alternate x by +2 and -2 with a random y jitter of -1 to 1, and
            // phase 0 restores the home position and finishes.
            case 4:
                if (this.cell == null || this.cell.upgradeTarget == null) {
                    finish();
                    return;
                }
                this.phase--;
                int dx = 0;
                int dy = 0;
                if (this.phase > 0) {
                    dx = (this.phase & 1) == 0 ? -2 : 2;
                    dy = Utils.randomRange(-1, 1);
                }
                this.cell.upgradeTarget.setOffset(this.offsetX + dx, this.offsetY + dy);
                if (this.phase <= 0) {
                    this.cell.upgradeTarget.setOffset(this.offsetX, this.offsetY);
                    finish();
                    return;
                }
                return;
            // Type 5 plays one action on a unit's sprite and then undoes the sideways step it
            // applied at the start.
            case 5:
                if (this.target == null) {
                    finish();
                    return;
                }
                if (this.target instanceof MoveTask) {
                    MoveTask move = (MoveTask) this.target;
                    boolean finished2 = false;
                    if (move.unit == null) {
                        finished2 = true;
                    } else {
                        GameSprite sprite4 = move.unit.upgradeTarget;
                        if (sprite4 == null) {
                            finished2 = true;
                        } else {
                            if (move.needsInit) {
                                boolean exists = sprite4.setActionId(move.actionId);
                                // When the sprite has no such action, a positive frame count is
                                // cut to 1. The step then still starts and ends almost at once
                                // instead of waiting on an action that never plays.
                                if (!exists && move.frames > 0) {
                                    move.frames = 1;
                                }
                                sprite4.setFrame(move.frames);
                                if (move.frames <= 0) {
                                    finished2 = true;
                                } else {
                                    move.lastAction = sprite4.getActionId();
                                    sprite4.setOffset(sprite4.offsetX + move.stepDelta, sprite4.offsetY);
                                    // Action 12 also attaches a clone of panelSprite1, 5 pixels
                                    // below the sprite.
                                    if (move.actionId == 12) {
                                        GameSprite effect = GameSprite.cloneSprite(move.game.panelSprite1, true);
                                        if (effect != null) {
                                            attachSprite(effect, 1, move.unit);
                                            effect.setOffset(sprite4.offsetX, sprite4.offsetY + 5);
                                        }
                                    }
                                    move.needsInit = false;
                                }
                            }
                            if (!finished2) {
                                int actionId = sprite4.getActionId();
                                int savedId = move.lastAction;
                                // The action counts as finished when its frame counter drops to 0
                                // or below. If some other code switched the sprite to a different
                                // action, this move stops too. In both cases the stepDelta shift
                                // is reversed, so the sprite returns to where it began.
                                if (actionId >= 0 && savedId >= 0 && actionId == savedId) {
                                    int frame = sprite4.getFrame();
                                    if (frame <= 0) {
                                        if (move.finalAction != -99) {
                                            sprite4.setActionAndFrame(move.finalAction, -1);
                                        }
                                        sprite4.setOffset(sprite4.offsetX - move.stepDelta, sprite4.offsetY);
                                        finished2 = true;
                                    }
                                } else {
                                    sprite4.setOffset(sprite4.offsetX - move.stepDelta, sprite4.offsetY);
                                    finished2 = true;
                                }
                            }
                        }
                    }
                    // finish() only sets the flag, so the pause countdown below still runs on this
                    // tick. Any caller that checks isDone ends the task regardless.
                    if (finished2) {
                        updateMove(move);
                        finish();
                    }
                    if (this.pauseTicks > 0) {
                        this.pauseTicks = (byte) (this.pauseTicks - 1);
                        return;
                    } else {
                        updateMove(move);
                        finish();
                        return;
                    }
                }
                finish();
                return;
            // Type 6 only pauses the unit's sprite, and it finishes on its first tick.
            case 6:
                if (this.cell != null && this.cell.upgradeTarget != null) {
                    this.cell.upgradeTarget.setPaused(true);
                }
                finish();
                return;
            // Type 7 glides the sprite toward the stored target with Utils.smooth. After 16 ticks
            // (phase above 15) it snaps to the target, so a glide can last at most 16 ticks.
            case 7:
                if (this.cell == null || this.cell.upgradeTarget == null) {
                    finish();
                    return;
                }
                int targetX = this.offsetX;
                int targetY = this.offsetY;
                this.cell.upgradeTarget.offsetX = (short) Utils.smooth(this.cell.upgradeTarget.offsetX, targetX, true);
                this.cell.upgradeTarget.offsetY = (short) Utils.smooth(this.cell.upgradeTarget.offsetY, targetY, true);
                this.phase++;
                if (this.phase > 15) {
                    this.cell.upgradeTarget.setOffset(targetX, targetY);
                }
                if (this.cell.upgradeTarget.offsetX == targetX && this.cell.upgradeTarget.offsetY == targetY) {
                    // The carried sprite is attached once the unit arrives. With a null target, as
                    // type 2 uses, the glide only moves the unit.
                    if (this.target instanceof GameSprite) {
                        GameSprite effect2 = (GameSprite) this.target;
                        attachSprite(effect2, 1, this.cell);
                        effect2.setOffset(this.cell.upgradeTarget.offsetX, this.cell.upgradeTarget.offsetY + 5);
                    }
                    finish();
                    return;
                }
                return;
            // Type 8 steps the BoardTask until advance returns true, or until the 60-tick budget
            // runs out.
            case 8:
                if (this.target == null || !(this.target instanceof BoardTask)) {
                    finish();
                    return;
                }
                BoardTask queue = (BoardTask) this.target;
                if (queue.advance()) {
                    finish();
                }
                if (this.pauseTicks > 0) {
                    this.pauseTicks = (byte) (this.pauseTicks - 1);
                    return;
                }
                finish();
                return;
            // Type 10 applies one attribute change, given as {key, value}. buildTasks uses key 2
            // with the hit amount. If the unit is the player or the player's parent, the game is
            // also sent signal 1.
            case 10:
                if (this.target == null || this.cell == null) {
                    finish();
                    return;
                }
                int[] arr = (int[]) this.target;
                if (arr != null && arr.length >= 2) {
                    int key = arr[0];
                    int value = arr[1];
                    this.cell.setAttribute(key, value);
                }
                boolean isPlayer = false;
                if (this.cell == GameController.player) {
                    isPlayer = true;
                } else if (this.cell == GameController.player.getParent()) {
                    isPlayer = true;
                }
                if (isPlayer) {
                    this.game.sendSignal((byte) 1);
                }
                finish();
                return;
            case 11:
                loadGroupData();
                return;
            case 12:
                loadCellsFromData();
                return;
            case 13:
                applyCellValues();
                return;
            // Type 14 takes two ticks. The first tick reads an id from param, a count from tileX
            // and a flag from tileY, and then breaks out without finishing. The second tick
            // finishes.
            case 14:
                if (this.game == null || this.data == null) {
                    finish();
                    return;
                }
                if (this.phase == 0) {
                    this.phase++;
                    try {
                        int actionId = this.data.param;
                        int cnt2 = this.data.tileX;
                        int back = this.data.tileY;
                        // When the flag is 1 and the count is 0 or less, only the info message is
                        // posted and advanceEntries is skipped.
                        if (back == 1 && cnt2 <= 0) {
                            MessageBoard.addInfo("背包已满", 1);
                            break;
                        }
                        this.game.advanceEntries(false, actionId, cnt2);
                        break;
                    } catch (Exception ex2) {
                        break;
                    }
                } else {
                    finish();
                    return;
                }
            default:
                break;
        }
    }

    /**
     * Only floating text (type 3) draws anything, and not before its stagger delay has passed.
     */
    public void paint(Graphics g) {
        switch (this.type) {
            case 3:
                int imgX = 0;
                int imgY = 0;
                if (this.target != null && (this.target instanceof FloatingText) && this.delay <= 0) {
                    FloatingText exh = (FloatingText) this.target;
                    int textHeight = Formatter.fontHeight;
                    if (exh.item != null) {
                        textHeight = exh.item.getFrameHeight(exh.itemId);
                    }
                    int paintX = imgX + exh.baseX + exh.offsetX;
                    int paintY = imgY + exh.baseY + exh.offsetY;
                    // A text-less entry draws only its image, as used for the miss and block
                    // icons.
                    if (exh.text == null) {
                        Formatter.drawImage(g, exh.image, paintX, paintY, 33);
                        return;
                    } else if (exh.item == null) {
                        // Without a sprite font, the text is drawn in the system font on a filled
                        // box one pixel wider than the text on each side, ending at paintY. Anchor
                        // 0 in drawString is the default top-left anchor.
                        int textW = Formatter.font.stringWidth(exh.text);
                        int textX = (paintX - (textW >> 1)) - 1;
                        int textY = paintY - Formatter.fontHeight;
                        g.setColor(3758425);
                        g.fillRect(textX, textY, textW + 2, Formatter.fontHeight);
                        g.setColor(16776960);
                        g.drawString(exh.text, textX + 1, textY, 0);
                        return;
                    } else {
                        if (exh.image != null) {
                            // With a sprite font, the optional image (the critical marker) sits
                            // just left of the text. The text width is estimated as frame width
                            // times character count, and the image is vertically centred on the
                            // text height.
                            int extraOffset = (exh.item.getFrameWidth(exh.itemId) * exh.text.length()) >> 1;
                            Formatter.drawImage(g, exh.image, (paintX - extraOffset) + 3, paintY - (textHeight / 2), 3);
                        }
                        UiRenderer.drawSpriteText(g, exh.item, exh.itemId, exh.text, paintX, paintY, 0, 33);
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    public final boolean isDone() {
        return this.done;
    }

    public final void finish() {
        this.done = true;
    }

    /**
     * Moves the unit's sprite to the slot's resting position, using index 0 for x and 1 for y, and
     * unlocks it.
     */
    private void placeCell(Unit cell) {
        if (this.game == null) {
            return;
        }
        if (cell == null || cell.upgradeTarget == null) {
            return;
        }
        int x = this.game.getSlotPosition(cell.kind2, 0);
        int y = this.game.getSlotPosition(cell.kind2, 1);
        cell.upgradeTarget.setOffset(x, y);
        cell.upgradeTarget.setLocked(false);
    }

    /**
     * Returns true once every sub-task is done, or when there are none. A null entry is skipped at
     * the cost of one tick. When the current sub-task finishes, the next one is ticked in the same
     * call, so hand-offs lose no frame. At most two sub-tasks run per call.
     */
    private boolean advanceSubTasks() {
        if (this.subTasks == null || this.stepIndex < 0 || this.stepIndex >= this.subTasks.length) {
            return true;
        }
        if (this.subTasks[this.stepIndex] == null) {
            this.stepIndex++;
        } else {
            this.subTasks[this.stepIndex].tick();
            if (this.subTasks[this.stepIndex].done) {
                this.stepIndex++;
                if (this.subTasks == null || this.stepIndex < 0 || this.stepIndex >= this.subTasks.length) {
                    return true;
                }
                if (this.stepIndex < this.subTasks.length) {
                    this.subTasks[this.stepIndex].tick();
                    if (this.subTasks[this.stepIndex].done) {
                        this.stepIndex++;
                        if (this.subTasks == null || this.stepIndex < 0 || this.stepIndex >= this.subTasks.length) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The vector may contain null entries, because the factories return null for an empty slot.
     * advanceSubTasks skips those entries.
     */
    private void setSubTasks(Vector tasks) {
        this.subTasks = new ActionTask[tasks.size()];
        for (int i = 0; i < tasks.size(); i++) {
            this.subTasks[i] = (ActionTask) tasks.elementAt(i);
        }
    }

    /**
     * Builds a type 7 glide. The two coordinates become the destination, not the start, and target
     * is the sprite to attach on arrival, which may be null. It returns null when the game or the
     * slot's unit is missing.
     */
    private static ActionTask attachBattleSprite(BattleView game, int index, int oldX, int oldY, GameSprite target) {
        if (game == null) {
            return null;
        }
        Unit cell = game.getSlot(index);
        if (cell == null) {
            return null;
        }
        ActionTask task = new ActionTask(game, (byte) 7);
        task.cell = cell;
        task.offsetX = oldX;
        task.offsetY = oldY;
        task.target = target;
        return task;
    }

    /**
     * Builds a type 6 step that pauses the unit's sprite. It returns null when the slot has no
     * unit.
     */
    private static ActionTask createShow(BattleView game, int index) {
        if (game == null) {
            return null;
        }
        Unit cell = game.getSlot(index);
        if (cell == null) {
            return null;
        }
        ActionTask task = new ActionTask(game, (byte) 6);
        task.cell = cell;
        return task;
    }

    /**
     * The task returned is never null when both arguments are present. It keeps the command and
     * sorts the children into the two lists.
     */
    public static ActionTask create(BattleView game, ScriptCommand data) {
        if (game == null) {
            return null;
        }
        if (data == null) {
            return null;
        }
        ActionTask task = new ActionTask(game, (byte) 1);
        task.data = data;
        ScriptCommand[] children = data.children;
        if (game != null && (children != null && children.length > 0)) {
            // One stagger counter per slot (34), shared by all buffered children. Several texts on
            // the same slot then start later and rise faster, as applyStagger describes.
            byte[] staggers = new byte[34];
            if (task.bufferedTasks == null) {
                task.bufferedTasks = new Vector();
            }
            if (task.deferredTasks == null) {
                task.deferredTasks = new Vector();
            }
            for (int i = 0; i < children.length; i++) {
                ScriptCommand child = children[i];
                if (child != null) {
                    // kind 34 entries run on their own once the task starts
                    if (child.type == 34) {
                        buildTasks(game, child, null, task.deferredTasks);
                    } else {
                        buildTasks(game, child, staggers, task.bufferedTasks);
                    }
                }
            }
        }
        return task;
    }

    /**
     * Builds a type 3 floating text owned by the given unit. A null text gives an image-only
     * popup. The baseOffset argument is not passed on.
     */
    private static final ActionTask createFloatingText(BattleView game, String text, Unit owner, int style, int baseOffset, int speedX, int speedY, Image image) {
        ActionTask task = new ActionTask(game, (byte) 3);
        FloatingText floating = new FloatingText(owner, style, 0, text, speedX, speedY);
        floating.image = image;
        task.target = floating;
        return task;
    }

    /**
     * Negative amounts are damage: style 2000, drifting away from the slot's side (-1 for
     * main-tier slots, +1 otherwise) with speedY -4. Zero or positive amounts use style 2001 and
     * rise straight up with speedY -3. A critical hit switches to style 2003 and the special
     * image.
     */
    private static ActionTask createDamageText(BattleView game, int amount, int slot, boolean critical) {
        if (game == null) {
            return null;
        }
        Unit cell = game.getSlot(slot);
        if (cell == null) {
            return null;
        }
        if (cell.upgradeTarget == null) {
            return null;
        }
        int speedX;
        if (Formation.isMainTier(slot)) {
            speedX = -1;
        } else {
            speedX = 1;
        }
        int speedY = -4;
        int style = 2000;
        if (amount >= 0) {
            style = 2001;
            speedX = 0;
            speedY = -3;
        }
        // Only the magnitude is shown, so -25 and 25 both display as "25". The sign only affects
        // the style and motion.
        if (amount < 0) {
            amount = -amount;
        }
        Image image = null;
        if (critical) {
            image = game.specialImage;
            style = 2003;
        }
        return createFloatingText(game, new StringBuffer().append("").append(amount).toString(), cell, style, 0, speedX, speedY, image);
    }

    /**
     * Forwards to createMove with autoFinish and secondary both false.
     */
    private static ActionTask createTimedMove(BattleView game, int index, int action, int finalAction, int steps, int stepDelta, boolean autoFinish) {
        return createMove(game, index, action, finalAction, steps, stepDelta, false, false);
    }

    /**
     * Builds a type 5 move for the unit in the slot, or returns null when there is no unit. The
     * MoveTask holds the action, final action, frame count and sideways step.
     */
    private static ActionTask createMove(BattleView game, int index, int action, int finalAction, int steps, int stepDelta, boolean autoFinish, boolean secondary) {
        if (game == null) {
            return null;
        }
        Unit cell = game.getSlot(index);
        if (cell == null) {
            return null;
        }
        ActionTask task = new ActionTask(game, (byte) 5);
        task.target = new MoveTask(game, cell, action, finalAction, steps, stepDelta, autoFinish);
        return task;
    }

    /**
     * Adds an effect sprite to a unit, paused and looping at frame 1 on the unit's current
     * position. It is mirrored for slots outside the main tier. Nothing happens when the unit, its
     * sprite or the effect is null.
     */
    public static void attachSprite(GameSprite sprite, int frame, Unit cell) {
        if (cell != null && cell.upgradeTarget != null) {
            if (sprite == null) {
                return;
            }
            if (cell.effectSprites == null) {
                cell.effectSprites = new Vector();
            }
            sprite.setPaused(true);
            sprite.setLooping(true);
            sprite.setFrame(1);
            sprite.setOffset(cell.upgradeTarget.offsetX, cell.upgradeTarget.offsetY);
            if (!Formation.isMainTier(cell.kind2)) {
                sprite.setFlipped(true);
            }
            cell.effectSprites.addElement(sprite);
        }
    }

    /**
     * Lookup order: the two panel sprites by fixed ids (1210, 1230), then GameController's shared
     * effect sprite, then a clone from the cache, then a clone found on any unit, then a fresh
     * load.
     */
    protected static GameSprite getSprite(BattleView game, int spriteId) {
        if (game == null) {
            return null;
        }
        if (spriteId == 1210) {
            return GameSprite.cloneSprite(game.panelSprite1, true);
        }
        if (spriteId == 1230) {
            return GameSprite.cloneSprite(game.panelSprite2, true);
        }
        GameSprite shared = GameController.getEffectSprite(spriteId);
        if (shared != null) {
            return shared;
        }
        // On a cache miss, the found or loaded sprite is returned and also stored in the cache, so
        // later hits clone that same stored instance.
        GameSprite sprite = GameSprite.cloneSprite((GameSprite) game.spriteCache.get(new Integer(spriteId)), true);
        if (sprite == null) {
            sprite = findSprite(game, spriteId);
            if (sprite == null) {
                sprite = GameSprite.loadSprite(spriteId, true);
            }
            if (sprite != null) {
                Integer key = new Integer(sprite.getSpriteId());
                // keep at most three sprites cached
                if (game.spriteCache.get(key) == null && (byte) game.spriteCache.size() < 3) {
                    game.spriteCache.put(key, sprite);
                }
            }
        }
        return sprite;
    }

    /**
     * Scans all 34 slots and returns a clone of the first effect sprite with a matching id, or
     * null if none matches.
     */
    private static GameSprite findSprite(BattleView game, int spriteId) {
        if (game == null) {
            return null;
        }
        for (int slot = 0; slot < 34; slot++) {
            Unit cell = game.getSlot(slot);
            Vector sprites;
            if (cell != null && (sprites = cell.effectSprites) != null) {
                int size = sprites.size();
                for (int i = 0; i < size; i++) {
                    GameSprite sprite = (GameSprite) sprites.elementAt(i);
                    if (sprite != null && sprite.getSpriteId() == spriteId) {
                        return GameSprite.cloneSprite(sprite, true);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Turns one child command into tasks appended to the list. The slot comes from tileX, the
     * amount from param and the effect sprite id from extra. The flags in state select the pieces:
     * 1 block, 2 hit, 4 critical, 8 and 128 move options, 16 show, 32 shake and 256 zero-amount
     * text. Any exception stops building, and tasks already added remain.
     */
    public static void buildTasks(BattleView game, ScriptCommand effect, byte[] staggers, Vector tasks) {
        if (effect == null) {
            return;
        }
        if (game == null) {
            return;
        }
        if (tasks == null) {
            return;
        }
        try {
            byte slot = effect.tileX;
            int flags = effect.state;
            int amount = effect.param;
            int spriteId = effect.extra;
            boolean critical = Formation.hasBit(flags, 4);
            boolean flag8 = Formation.hasBit(flags, 8);
            boolean hit = Formation.hasBit(flags, 2);
            boolean show = Formation.hasBit(flags, 16);
            boolean shake = Formation.hasBit(flags, 32);
            boolean altStatus = Formation.hasBit(flags, 1);
            boolean flag128 = Formation.hasBit(flags, 128);
            boolean flag256 = Formation.hasBit(flags, 256);
            // The effect sprite is attached immediately while the tasks are built, not when a task
            // runs.
            if (spriteId > 0) {
                attachSprite(getSprite(game, spriteId), 1, game.getSlot((int) slot));
            }
            if (shake) {
                ActionTask shakeTask = null;
                Unit shaken = game.getSlot((int) slot);
                if (shaken != null && shaken.upgradeTarget != null) {
                    shakeTask = new ActionTask(game, (byte) 4);
                    shakeTask.cell = shaken;
                    shakeTask.phase = 6;
                    shakeTask.offsetX = shaken.upgradeTarget.offsetX;
                    shakeTask.offsetY = shaken.upgradeTarget.offsetY;
                }
                // Added even when null, as for an empty slot. advanceSubTasks skips null entries.
                tasks.addElement(shakeTask);
            }
            if (show) {
                tasks.addElement(createShow(game, slot));
            }
            // A non-hit becomes a block or a miss. A block shows only the block icon. A miss also
            // plays a dodge (action 8 for 10 frames) that steps 3 pixels toward the slot's outer
            // side, -3 for main-tier slots. Nothing else is built for a non-hit.
            if (!hit) {
                Image image;
                if (altStatus) {
                    image = UiRenderer.blockImage;
                } else {
                    int stepDelta = 3;
                    if (Formation.isMainTier(slot)) {
                        stepDelta = -3;
                    }
                    tasks.addElement(createTimedMove(game, slot, 8, 4, 10, stepDelta, false));
                    image = UiRenderer.missImage;
                }
                ActionTask statusTask = createFloatingText(game, null, game.getSlot((int) slot), -1, 0, 0, -1, image);
                applyStagger(statusTask, staggers, slot);
                tasks.addElement(statusTask);
                return;
            }
            // A nonzero amount puts its number text at the front of the list and adds an attribute
            // change {2, amount}. For example, amount -30 with flags 2 gives the text "30", the
            // attribute task and an action 12 move.
            if (amount != 0) {
                ActionTask textTask = createDamageText(game, amount, slot, critical);
                applyStagger(textTask, staggers, slot);
                tasks.insertElementAt(textTask, 0);
                ActionTask attributeTask = new ActionTask(game, (byte) 10);
                attributeTask.cell = game.getSlot((int) slot);
                attributeTask.target = new int[]{2, amount};
                tasks.addElement(attributeTask);
            } else if (flag256) {
                ActionTask textTask = createDamageText(game, amount, slot, critical);
                if (textTask != null) {
                    FloatingText floating = (FloatingText) textTask.target;
                    floating.style = 2000;
                    floating.item = UiRenderer.getSprite(floating.style);
                }
                applyStagger(textTask, staggers, slot);
                tasks.insertElementAt(textTask, 0);
            }
            // A hit move with action 12 is added only for negative amounts or when bit 128 or 256
            // is set. Healing such as amount 15 with flags 2 therefore gets the text and the
            // attribute change but no move.
            if (amount >= 0 && !flag128 && !flag256) {
                return;
            }
            tasks.addElement(createMove(game, slot, 12, 4, 1, 0, flag8, flag128));
        } catch (Exception e) {}
    }

    // Texts stacked on the same slot start later and fly higher
    private static final void applyStagger(ActionTask task, byte[] staggers, int slot) {
        if (task == null) {
            return;
        }
        if (staggers == null) {
            return;
        }
        // For example, the third text on slot 5 sees count 2, so it waits 4 ticks and starts 2
        // faster upward. Slots outside the array get no stagger.
        if (slot >= 0 && slot < staggers.length) {
            byte count = staggers[slot];
            task.delay = count << 1;
            int lift = -count;
            if (task.target != null && task.target instanceof FloatingText) {
                ((FloatingText) task.target).speedY += lift;
            }
            staggers[slot]++;
        }
    }
}
