/*
 * Builds layered sprites from a binary stream that holds frame-set ids, then part layouts
 * (SlotList) indexing those frame sets, then actions (AnimationPlayer) whose frames index the
 * parts. Creation first tries to clone a sprite with the same id that battle units, player nodes,
 * monsters or map objects already hold, and parses bytes only when none matches; frame sets are
 * likewise borrowed through findAnimation before new ones are created. applyParams decodes packed
 * equipment words and swaps each frame-set slot for another id chosen by slot type. Each instance
 * keeps a flag word, a packed width and height, an offset and a current action: update advances
 * that action per tick, and draw renders it together with an optional child and overlay. Static
 * fields remember the last loadSpriteByParams arguments so reloadLast can rebuild that sprite.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏精灵类 / Game Sprite Class
 * <p>
 * 职责:
 *   1. 从数据流解析部件组装体 (多级精灵: part + action + anim)。
 *   2. 管理精灵的偏移、动画播放和标志位。
 *   3. 复用已加载的精灵和帧资源。
 * <p>
 * Responsibilities:
 *   1. Parse part assembly from a data stream (multi-level sprites: part + action + anim).
 *   2. Manage sprite offset, animation playback and flags.
 *   3. Reuse already loaded sprites and frame resources.
 */
public final class GameSprite {

    // ---- 精灵标志位 / Sprite flags ----
    public static final int FLAG_ANIMATION = 0x0001;
    /**
     * When set, update clears FLAG_PLAYING once a counted action has used up its repeats, so the
     * sprite stops on its last frame.
     */
    public static final int FLAG_LOOP = 0x0002;
    public static final int FLAG_PLAYING = 0x0004;
    /**
     * draw renders only while this bit and FLAG_PLAYING are both set; the constructor sets both.
     */
    public static final int FLAG_PAUSED = 0x0008;
    /**
     * draw passes this bit as the mirrored argument of every image and action draw call.
     */
    public static final int FLAG_HIDDEN = 0x0010;
    /**
     * createSpriteInternal sets this from its addToList argument and then uses it to decide
     * whether frame images are loaded while the stream is parsed.
     */
    public static final int FLAG_FACING_LEFT = 0x0020;
    /**
     * Read and written only through setLocked and isLocked.
     */
    public static final int FLAG_DISCARDED = 0x0040;
    /**
     * Marks an image-only sprite: with no current action, draw shows image only when this bit is
     * set. cloneSprite carries it over.
     */
    public static final int FLAG_FLIPPED = 0x0080;
    /**
     * Set by loadSpriteByParams for effect 5 outside battle, read through isAtEnd, and carried
     * over by cloneSprite.
     */
    public static final int FLAG_AT_END = 0x0100;

    // ---- 精灵实例字段 / Sprite instance fields ----
    private int size;
    /**
     * Resource id this sprite was built from; every reuse lookup compares it against the requested
     * id.
     */
    private int spriteId = -1;
    /**
     * Frame sets addressed by the slot ids stored in parts; entries may be copies of sets held by
     * other sprites, and cloneSprite copies each slot.
     */
    SpriteFrames[] images = null;
    /**
     * Part layouts read by readParts; cloneSprite shares this array with the copy instead of
     * copying it.
     */
    SlotList[] parts = null;
    /**
     * Actions read by readActions; each one points back to its owning sprite through map.
     */
    private AnimationPlayer[] actions = null;

    /**
     * Optional attached sprite, updated after this one and drawn at its own offset.
     */
    GameSprite child;

    /**
     * Second attached sprite, drawn like child but not advanced by update.
     */
    public GameSprite overlay;
    /**
     * Whole image used in place of actions when a record of kind 2 is loaded.
     */
    private Image image;
    private AnimationPlayer currentAction;

    // ---- static fields: 槽位参数状态保存 / Slot parameter state ----
    private static int lastParam1;
    private static int lastParam2;
    private static int lastParam3;

    private int flags;
    public short offsetX;
    public short offsetY;


    public final AnimationPlayer getCurrentAction() {
        return currentAction;
    }

    /**
     * The current action's lastIndex serves as its id, the same value findAction matches; -1 when
     * no action is selected.
     */
    public final int getActionId() {
        return currentAction != null ? currentAction.lastIndex : -1;
    }

    /**
     * Makes the given action current and measures the sprite from its frames; returns false for
     * null and true otherwise. Null only refreshes size from the single image if there is one, and
     * selecting the already current action returns early so its frame and repeat state are kept.
     */
    private boolean setAction(AnimationPlayer player) {
        if (player == null) {
            if (image != null)
                setSize(image.getWidth(), image.getHeight());
            return false;
        } else if (currentAction == player) {
            return true;
        } else {
            currentAction = player;
            // Width is the largest horizontal extent over all frames of the action. Each slot
            // spans values1 plus or minus half its frame width, and min and max start at zero so
            // the origin is always inside; e.g. a slot at 10 with width 20 and one at -30 with
            // width 10 give min -35, max 20, extent 55.
            int w1 = 0;
            if (currentAction.map != null && currentAction.frameIndexes != null && currentAction.map.parts != null) {
                for (int k3 = 0; k3 < currentAction.frameIndexes.length; k3++) {
                    SlotList slotList = currentAction.map.parts[currentAction.frameIndexes[k3]];
                    GameSprite owner = currentAction.map;
                    int extent;
                    if (slotList.slotIds == null)
                        extent = 0;
                    else if (owner.images == null)
                        extent = 0;
                    else {
                        int min = 0;
                        int max = 0;
                        for (int k5 = 0; k5 < slotList.slotIds.length; k5++) {
                            // Slot ids index images directly; a null frame set adds nothing to the
                            // extent.
                            SpriteFrames frames = owner.images[slotList.slotIds[k5]];
                            if (frames != null) {
                                int half = frames.getPartWidth(slotList.slotTypes[k5], slotList.levels[k5]) / 2;
                                min = Math.min(slotList.values1[k5] - half, min);
                                max = Math.max(slotList.values1[k5] + half, max);
                            }
                        }
                        // Because min is at most 0 and max at least 0, this equals max - min.
                        extent = Math.abs(min - max);
                    }
                    if (extent > w1)
                        w1 = extent;
                }
            }
            // Height repeats the width scan with values2 and part heights, and each frame's height
            // is clamped to 100 before the maximum is taken.
            int h1 = 0;
            if (currentAction.map != null && currentAction.map.parts != null && currentAction.frameIndexes != null) {
                for (int l3 = 0; l3 < currentAction.frameIndexes.length; l3++) {
                    SlotList slotList = currentAction.map.parts[currentAction.frameIndexes[l3]];
                    GameSprite owner = currentAction.map;
                    int extent;
                    if (slotList.slotIds == null)
                        extent = 0;
                    else if (owner.images == null)
                        extent = 0;
                    else {
                        int min = 0;
                        int max = 0;
                        for (int i6 = 0; i6 < slotList.slotIds.length; i6++) {
                            SpriteFrames frames = owner.images[slotList.slotIds[i6]];
                            if (frames != null) {
                                int half = frames.getPartHeight(slotList.slotTypes[i6], slotList.levels[i6]) / 2;
                                min = Math.min(min, slotList.values2[i6] - half);
                                max = Math.max(max, slotList.values2[i6] + half);
                            }
                        }
                        extent = Math.abs(min - max);
                        // 高度上限 / Height is capped at 100
                        if (extent > 100)
                            extent = 100;
                    }
                    if (extent > h1)
                        h1 = extent;
                }
            }
            // setSize fills only dimensions still zero, so the first action that produced a
            // nonzero size keeps it.
            setSize(w1, h1);
            // A state of -1 makes update loop this action forever; reset is called only after that
            // is stored.
            currentAction.state = -1;
            currentAction.reset();
            return true;
        }
    }

    /**
     * Each half of size is filled only while it is zero, so the first nonzero value wins; e.g.
     * from size 0, w=30 and h=50 give 30 by 50, and a later call with 40 and 60 leaves it
     * unchanged. Sprite id 1211 gets height 40 whenever its height is first filled.
     */
    private final void setSize(int w, int h) {
        int i1 = Utils.lowWord(size);
        if (i1 == 0)
            i1 = w;
        int j1 = Utils.highWord(size);
        if (j1 == 0) {
            j1 = h;
            if (spriteId == 1211)
                j1 = 40;
        }
        size = Utils.packShorts(i1, j1);
    }

    /**
     * Selects the first action in stream order, which also computes the size; does nothing when no
     * actions were read.
     */
    private void initDefaultAction() {
        if (actions == null) {
            return;
        }
        if (actions.length > 0) {
            setAction(actions[0]);
        }
    }

    /**
     * Looks the action up by id; only for id 4 does it fall back to the action with id 0 when 4 is
     * absent. Returns whether an action was found and made current.
     */
    public final boolean setActionId(int actionId) {
        boolean found = setAction(findAction(actionId));
        if (actionId == 4 && !found) {
            found = setAction(findAction(0));
        }
        return found;
    }

    /**
     * setActionId stores state -1 on a new action, so the value passed here overrides it.
     */
    public final void setActionAndFrame(int actionId, int frame) {
        setActionId(actionId);
        setFrame(frame);
    }

    /**
     * Stores the value, cut to a byte, into state, which update reads as the repeat count: -1
     * loops forever, a positive count plays that many passes, and 0 stops the action advancing.
     */
    public final void setFrame(int frame) {
        if (currentAction != null) {
            currentAction.state = (byte) frame;
            currentAction.reset();
        }
    }

    /**
     * Returns state, the value setFrame wrote, not the index of the frame being shown.
     */
    public final int getFrame() {
        return currentAction != null ? currentAction.state : -1;
    }

    /**
     * Linear search by lastIndex: the first match wins when ids repeat, and null is returned for
     * an unknown id or when no actions exist.
     */
    private final AnimationPlayer findAction(int actionId) {
        if (actions == null) {
            return null;
        }

        for (int i = 0; i < actions.length; i++) {
            AnimationPlayer player = actions[i];
            if (player != null && player.lastIndex == actionId) {
                return player;
            }
        }
        return null;
    }

    public final int getWidth() {
        return Utils.lowWord(size);
    }

    public final int getHeight() {
        return Utils.highWord(size);
    }

    public final int getSpriteId() {
        return spriteId;
    }

    /**
     * Starts with both FLAG_PAUSED and FLAG_PLAYING set, the combination draw requires in order to
     * render anything.
     */
    private GameSprite(int spriteId) {
        this.spriteId = spriteId;
        setPaused(true);
        setPlaying(true);
    }

    // ===================================================================
    // 精灵创建入口 / Sprite creation entry points
    // ===================================================================

    public static GameSprite createSprite(int spriteId) {
        // Non-battle lookup with FLAG_FACING_LEFT set, so frames load during parsing, and without
        // the animation cache.
        return createSpriteInternal(spriteId, true, false, false);
    }

    /**
     * Same as createSprite, but battle changes which existing sprites are searched for reuse.
     */
    public static GameSprite loadSprite(int spriteId, boolean battle) {
        return createSpriteInternal(spriteId, true, false, battle);
    }

    /**
     * Also sets FLAG_ANIMATION, so RecordCache entries are read before the animation loader and
     * cached descriptors are used while reading images.
     */
    public static GameSprite loadBattleSprite(int spriteId, boolean battle) {
        return createSpriteInternal(spriteId, true, true, battle);
    }

    /**
     * Returns a ready sprite or null: ids of zero or below give null, and any exception during
     * lookup or parsing is caught and turned into null. An existing sprite with the same id is
     * cloned when found; otherwise a new sprite is parsed from cached or loaded bytes.
     */
    private static final GameSprite createSpriteInternal(int nameID, boolean addToList, boolean animated, boolean battle) {
        if (nameID <= 0) {
            return null;
        }
        try {
            GameSprite found = null;

            // In battle, the units' upgradeTarget sprites are checked first, then monsters; map
            // objects and player nodes are not searched.
            if (battle) {
                if (MainCanvas.battleScene != null && MainCanvas.battleScene.slots != null) {
                    Unit[] units = MainCanvas.battleScene.slots;
                    for (int k = 0; k < units.length; k++) {
                        Unit unit = units[k];
                        if (unit != null && unit.upgradeTarget != null
                                && unit.upgradeTarget.spriteId == nameID) {
                            found = cloneSprite(unit.upgradeTarget, false);
                            break;
                        }
                    }
                }
                if (found == null) {
                    found = findSpriteInList(nameID);
                }
            } else {
                // Outside battle the order is the current player node, every node in the player
                // cache, monsters, then objects on the map's player layer; the player-node search
                // runs only when the cache exists.
                Hashtable playerCache = GameController.playerCache;
                if (playerCache != null) {
                    found = findSpriteInOwner(GameController.player, nameID);
                    if (found != null) {
                        found = cloneSprite(found, false);
                    } else {
                        Enumeration enumeration = playerCache.elements();
                        do {
                            if (!enumeration.hasMoreElements()) {
                                break;
                            }
                            MapNode player = (MapNode) enumeration.nextElement();
                            found = findSpriteInOwner(player, nameID);
                            if (found != null) {
                                found = cloneSprite(found, false);
                                break;
                            }
                        } while (true);
                    }
                }
                if (found == null) {
                    found = findSpriteInList(nameID);
                }
                if (found == null) {
                    TileMap mapData = GameController.mapData;
                    MapLayer layer;
                    GameSprite[] sprites;
                    if (mapData != null
                            && (layer = mapData.getPlayerLayer()) != null
                            && (sprites = layer.objects) != null) {
                        for (int l = 0; l < sprites.length; l++) {
                            GameSprite candidate = sprites[l];
                            if (candidate != null && candidate.spriteId == nameID) {
                                // Map objects are cloned together with their child; the other
                                // sources clone without it.
                                found = cloneSprite(candidate, true);
                                break;
                            }
                        }
                    }
                }
            }
            // A clone keeps only the flipped and at-end bits of its source, so the facing and
            // animation bits requested by the caller are set here.
            if (found != null) {
                found.setFacingLeft(addToList);
                found.setAnimated(animated);
                return found;
            }
            GameSprite sprite = new GameSprite(nameID);
            sprite.setFacingLeft(addToList);
            sprite.setAnimated(animated);
            DataInputStream dataInputStream = null;

            // 动画缓存命中 / Animation cache hits
            if (animated) {
                // A cache record supplies the sprite bytes when animation is requested; kind 2
                // holds a whole image instead of a sprite stream.
                RecordCache record = RecordCache.getItem(nameID);
                if (record != null) {
                    byte[] recordData = record.data;
                    // kind 2: 单张图片 / kind 2: a single image
                    if (record.kind == 2) {
                        // The flipped bit is what lets draw show image, since this sprite will
                        // never have an action.
                        sprite.setFlipped(true);
                        sprite.image = Formatter.createImage(recordData, null);
                        return sprite;
                    }
                    dataInputStream = new DataInputStream(
                            new ByteArrayInputStream(recordData));
                }
            }

            // Used when animation was not requested, no cache record exists, or the record was of
            // another kind.
            if (dataInputStream == null) {
                byte[] animData = AnimationLoader.loadMonsterAnim(nameID);
                if (animData != null) {
                    dataInputStream = new DataInputStream(
                            new ByteArrayInputStream(animData));
                }
            }
            // With no byte source at all, the failure is logged and null is returned.
            if (dataInputStream == null) {
                Utils.debug("GameSprite.createSprite() dis is null, nameID="
                        + nameID + ",battle=" + battle);
                return null;
            }

            // Frames load during parsing only when FLAG_FACING_LEFT is set; e.g.
            // createEffectSprite passes addToList false, so its frames start unloaded and
            // applyParams loads the ones it keeps or swaps in.
            boolean loadNow = (sprite.flags & GameSprite.FLAG_FACING_LEFT) != 0;

            // The stream order is fixed: images, then parts, which need the per-image flag bytes,
            // then actions. Reading in any other order would misalign every later field.
            byte[] imageFlags = sprite.readImages(dataInputStream, battle, loadNow,
                    (sprite.flags & FLAG_ANIMATION) != 0);
            sprite.readParts(dataInputStream, imageFlags);
            sprite.readActions(dataInputStream);
            // Runs last because measuring the default action needs parts and images already read.
            sprite.initDefaultAction();
            return sprite;
        } catch (Exception ex) {
            return null;
        }
    }

    // ===================================================================
    // 精灵克隆方法 / Sprite copy methods
    // ===================================================================

    public static GameSprite withAnimation(GameSprite sprite,
            int animFrame) {
        // Bit 0 picks side 0 or 1, e.g. animFrame 5 gives side 1 and default id 1202. With no
        // sprite given, the active layer is cloned when the player's rank equals that side,
        // otherwise a default sprite is created; the packed value then goes to applyParams as
        // param1 with the other words zero.
        int side = animFrame & 1;
        int defaultId = side == 0 ? 1201 : 1202;
        if (sprite == null) {
            if (GameController.player != null
                    && GameController.player.getRank() == side
                    && MapNode.activeLayer != null) {
                sprite = cloneSprite(MapNode.activeLayer, true);
            } else {
                sprite = createSprite(defaultId);
            }
        }

        sprite.applyParams(animFrame, 0, 0, side, 0, 0, 0, false);
        return sprite;
    }

    public static GameSprite createEffectSprite(
            int effectParams, boolean battle) {
        // Bits 0 to 7 carry the effect id and bits 8 and 9 a variant; e.g. 0x0203 gives effect 3,
        // variant 2 and resource id 502. The variant is passed to applyParams as decoration and
        // the effect id as effect, which drive the swaps for slot types 5, 12 and 14.
        int effectId = effectParams & 0xff;
        int variant = (effectParams >> 8) & 3;
        if (effectId <= 0) {
            return null;
        }
        int nameId = 500 + (effectId - 1);
        GameSprite sprite = createSpriteInternal(nameId, false, false, battle);
        if (sprite == null) {
            return sprite;
        }
        sprite.applyParams(effectParams, 0, 0, 0, 0, variant, effectId, battle);
        return sprite;
    }

    public static GameSprite reloadLast() {
        // Rebuilds from the parameters remembered by the last loadSpriteByParams call, outside
        // battle, and selects action 2; before any such call all three words are zero.
        GameSprite sprite = loadSpriteByParams(lastParam1, lastParam2, lastParam3,
                false);
        if (sprite != null) {
            sprite.setActionId(2);
        }
        return sprite;
    }

    public static GameSprite loadSpriteByParams(int param1,
            int param2, int param3, boolean battle) {
        // Stored before any lookup, so even a call that returns null changes what reloadLast
        // rebuilds.
        lastParam1 = param1;
        lastParam2 = param2;
        lastParam3 = param3;
        // rank is bit 0 of param1, hairStyle bits 6 to 13 of param2, decoration bits 0 to 3 and
        // effect bits 22 to 25 of param3.
        int rank = param1 & 1;
        int hairStyle = (param2 >> 6) & 0xff;
        int decoration = param3 & 0xf;
        int effect = (param3 >> 22) & 0xf;
        int nameID;
        // 资源编号: 基础编号 + 每 32 级一档 / Resource id: base + one step per 32 levels
        if (effect <= 0)
        {
            // Without an effect the base is 100 or 300 by rank, plus one step per 32 hairStyle
            // values: 1 to 32 add 1, 33 to 64 add 2, so rank 1 with hairStyle 40 gives 302.
            nameID = rank != 0 ? 300 : 100;
            int index = 0;
            if (hairStyle > 0)
                index = 1 + ((hairStyle - 1) >> 5);
            switch (index) {
            case 0:
                break;

            default:
                nameID += index;
                break;
            }
        } else {
            // With an effect, each effect owns a block of 7 ids from 700 or 900; e.g. rank 0,
            // effect 3 and hairStyle 0 give 700 + 14 = 714.
            nameID = (rank != 0 ? 900 : 700) + (effect - 1) * 7;
            int index = 0;
            if (hairStyle > 0)
                index = 1 + ((hairStyle - 1) >> 5);
            nameID += index;
        }

        GameSprite sprite = createSpriteInternal(nameID, false, false, battle);
        if (sprite == null) {
            return sprite;
        }
        sprite.applyParams(param1, param2, param3, rank, hairStyle,
                decoration, effect, battle);
        if (decoration > 0)
        {
            // A decoration adds a child built from id 1100 + decoration and given the same
            // parameters; the child is created with addToList true, so its frames load during
            // parsing.
            int childId = decoration + 1100;

            sprite.child = createSpriteInternal(childId, true, false, battle);
            if (sprite.child != null) {
                sprite.child.applyParams(param1, param2, param3, rank, hairStyle,
                        decoration, effect, battle);
            }
        }
        // Only outside battle; a battle sprite with effect 5 keeps FLAG_AT_END clear.
        if (effect == 5 && !battle)
        {
            sprite.setAtEnd(true);
        }
        return sprite;
    }

    /**
     * Decodes equipment fields from the three packed words and, for each frame-set slot, chooses a
     * replacement id from the slot type, id / 1000. A slot whose driving field is zero gets -1 and
     * its image is released; a different id is looked up among loaded sprites or created from
     * /ani/, and the chosen set is loaded if its image is missing.
     */
    private final void applyParams(int param1, int param2, int param3, int rank,
            int hairStyle, int decoration, int effect, boolean battle) {
        // Cosmetic
        int clothes = (param1 >> 3) & 0xf;
        int cap = (param1 >> 7) & 7;
        int hair = (param1 >> 10) & 0xf;
        int armor = (param1 >> 14) & 3;
        int shield = (param1 >> 16) & 3;
        int boots = (param1 >> 18) & 3;
        int gloves = (param1 >> 20) & 3;
        int weapon = (param1 >> 22) & 0x3f;
        int mount = (param1 >> 28) & 3;

        // Equipment
        int hat = param2 & 0xf;
        int mantle = (param2 >> 4) & 3;
        int sword = (param2 >> 14) & 3;
        int wing = (param2 >> 18) & 7;

        // Accessories
        int neck = (param3 >> 4) & 3;
        int ring = (param3 >> 6) & 0x3f;
        int title1 = (param3 >> 12) & 3;
        int necklace = (param3 >> 14) & 0x3f;
        int title2 = (param3 >> 20) & 3;
        int waistband = (param3 >> 26) & 3;

        // A zero ring falls back by clothes: 2 gives 3, 3 gives 2, and every other value gives 1,
        // so type 6 slots are never released.
        if (ring <= 0) {
            switch (clothes) {
            case 0:
            case 4:
            default:
                ring = 1;
                break;

            case 1:
                ring = 1;
                break;

            case 2:
                ring = 3;
                break;

            case 3:
                ring = 2;
                break;
            }
        }

        // Same fallback as ring, so type 7 slots are never released either.
        if (necklace <= 0) {
            switch (clothes) {
            case 0:
            case 4:
            default:
                necklace = 1;
                break;

            case 1:
                necklace = 1;
                break;

            case 2:
                necklace = 3;
                break;

            case 3:
                necklace = 2;
                break;
            }
        }

        if (images == null) {
            return;
        }
        for (int i = 0; i < images.length; i++) {
            SpriteFrames anim = images[i];
            if (anim == null) {
                continue;
            }
            int id = anim.getId();
            // Frame-set ids are grouped by thousands, and the quotient picks which decoded field
            // drives the replacement.
            int type = id / 1000;
            int animPair = -1;

            switch (type) {
            // Types without a rule keep their frames and only load an image that is missing.
            default:
                if (anim.isImageMissing()) {
                    anim.loadImage("/ani/", (short) id);
                }
                continue;

            case 0:
            case 10:
                if (weapon > 0) {
                    // Types 0 and 10 share one rule: a weapon wins and gives an id from 10000,
                    // otherwise the cap gives one below 1000. Blocks are 8 wide, value << 3 minus
                    // 7, plus 4 for rank 1, plus a modifier; e.g. weapon 2, rank 1, mount 3 give
                    // 10000 + 16 - 7 + 4 + 3 = 10016.
                    animPair = 10000 + (weapon << 3) - 7 + (rank << 2) + mount;
                } else if (cap > 0) {
                    animPair = (cap << 3) - 7 + (rank << 2);
                }
                break;

            case 1:
                if (hair > 0) {
                    animPair = 1000 + (hair << 3) - 7 + (rank << 2);
                }
                break;

            case 2:
                if (armor > 0) {
                    animPair = 2000 + (armor << 3) - 7 + (rank << 2)
                            + shield;
                }
                break;

            case 3:
                if (boots > 0) {
                    animPair = 3000 + (boots << 3) - 7 + (rank << 2)
                            + gloves;
                }
                break;

            case 4:
                if (hat > 0) {
                    animPair = 4000 + (hat << 3) - 7 + (rank << 2)
                            + mantle;
                }
                break;

            case 5:
                if (decoration > 0) {
                    // Blocks of 4 without rank: decoration 2 with neck 1 gives 5000 + 8 - 3 + 1 =
                    // 5006.
                    animPair = 5000 + (decoration << 2) - 3 + neck;
                }
                break;

            case 6:
                if (ring > 0) {
                    animPair = 6000 + (ring << 3) - 7 + (rank << 2)
                            + title1;
                }
                break;

            case 7:
                if (necklace > 0) {
                    animPair = 7000 + (necklace << 3) - 7 + (rank << 2)
                            + title2;
                }
                break;

            case 8:
                if (hairStyle > 0) {
                    animPair = 8000 + (hairStyle << 2) - 3 + sword;
                }
                break;

            case 12:
                if (effect > 0) {
                    // Types 12, 14 and 15 keep the id's own block of 4 and pick a position inside
                    // it: id - ((id - 1) & 3) is the block's first id, e.g. 12007 gives 12005,
                    // then the field is added.
                    animPair = id - ((id - 1) & 3) + decoration;
                }
                break;

            case 14:
                if (effect > 0) {
                    animPair = id - ((id - 1) & 3) + waistband;
                }
                break;

            case 15:
                if (wing > 0) {
                    animPair = id - ((id - 1) & 3) + (wing - 1);
                }
                break;
            }
            // No matching equipment means the slot stays in place but its image is freed.
            if (animPair == -1) {
                anim.releaseImage();
            } else {
                // A swap happens only when the id differs; a set already loaded elsewhere is
                // reused as a copy, otherwise one is created with its image loaded.
                if (animPair != id) {
                    SpriteFrames newAnim = findAnimation((short) animPair,
                            battle);
                    if (newAnim == null) {
                        newAnim = SpriteFrames.create(
                                "/ani/", (short) animPair, true,
                                null, null);
                    } else if (newAnim.isImageMissing()) {
                        newAnim.loadImage("/ani/", (short) animPair);
                    }
                    anim = newAnim;

                    if (newAnim == null) {
                        images[i].releaseImage();
                    } else {
                        images[i] = anim;
                    }
                }
                // Covers the case where the id did not change but the set was never loaded.
                if (anim != null && anim.isImageMissing()) {
                    anim.loadImage("/ani/", (short) animPair);
                }
            }
        }
    }

    /**
     * Checks the node's layer sprite, then that sprite's child, then only the parent's layer
     * sprite and not the parent's child; a match is returned as a clone without child.
     */
    private static final GameSprite findSpriteInOwner(MapNode mapnode,
            int spriteId) {
        if (mapnode == null) {
            return null;
        }
        GameSprite sprite = mapnode.getLayer();
        if (sprite != null) {
            if (sprite.spriteId == spriteId) {
                return cloneSprite(sprite, false);
            }
            if (sprite.child != null && sprite.child.spriteId == spriteId) {
                return cloneSprite(sprite.child, false);
            }
        }
        MapNode parent = mapnode.getParent();
        if (parent == null) {
            return null;
        }
        sprite = parent.getLayer();
        if (sprite != null && sprite.spriteId == spriteId) {
            return cloneSprite(sprite, false);
        }
        return null;
    }

    /**
     * Same search order as findSpriteInOwner but for frame sets; returns a copy of the first set
     * whose image is loaded.
     */
    private static final SpriteFrames findAnimationInOwner(
            MapNode mapnode, short animId) {
        if (mapnode == null) {
            return null;
        }
        GameSprite sprite = mapnode.getLayer();
        if (sprite != null) {
            SpriteFrames frames = sprite.findImage(animId);
            if (frames != null) {
                return SpriteFrames.copy(frames);
            }
            if (sprite.child != null) {
                frames = sprite.child.findImage(animId);
                if (frames != null) {
                    return SpriteFrames.copy(frames);
                }
            }
        }
        MapNode parent = mapnode.getParent();
        if (parent == null) {
            return null;
        }
        sprite = parent.getLayer();
        if (sprite != null) {
            SpriteFrames frames = sprite.findImage(animId);
            if (frames != null) {
                return SpriteFrames.copy(frames);
            }
        }
        return null;
    }

    /**
     * Checks each monster node's layer sprite by id and returns a clone without child of the first
     * match.
     */
    private static final GameSprite findSpriteInList(int spriteId) {
        Quest[] monsters = GameController.getMonsters();

        if (monsters == null) {
            return null;
        }
        // monsters
        for (int i = 0; i < monsters.length; i++) {
            MapNode monster = monsters[i];
            if (monster != null) {
                GameSprite sprite = monster.getLayer();
                if (sprite != null && sprite.spriteId == spriteId) {
                    return cloneSprite(sprite, false);
                }
            }
        }
        return null;
    }

    /**
     * Returns a copy of the first loaded frame set with this id, or null. Order: chat messages'
     * rich text while panel 72 is open; in battle, unit upgrade targets and the map scene's sprite
     * cache; then the player node and player cache, monsters, the item cache, map player-layer
     * objects and map panel markers.
     */
    private static SpriteFrames findAnimation(short animId,
            boolean battle) {
        SpriteFrames frames = null;
        if (UiScreen.findPanel(72) != null) {
            Vector vector = ChatMessage.allMessages;
            if (vector != null && vector.size() > 0) {
                for (int i = 0; i < vector.size(); i++) {
                    ChatMessage chatmessage = (ChatMessage) vector.elementAt(i);
                    if (chatmessage != null && chatmessage.richText != null) {
                        frames = chatmessage.richText.findImage(animId);
                        if (frames != null) {
                            frames = SpriteFrames.copy(frames);
                            break;
                        }
                    }
                }
            }
        }

        if (frames != null) {
            return frames;
        }
        if (battle) {
            if (MainCanvas.battleScene != null && MainCanvas.battleScene.slots != null) {
                Unit[] units = MainCanvas.battleScene.slots;
                for (int j = 0; j < units.length; j++) {
                    Unit unit = units[j];
                    if (unit != null && unit.upgradeTarget != null) {
                        frames = unit.upgradeTarget.findImage(animId);
                        if (frames != null) {
                            frames = SpriteFrames.copy(frames);
                            break;
                        }
                    }
                }
            }

            if (frames != null) {
                return frames;
            }

            if (MainCanvas.mapScene != null) {
                Hashtable hashtable = MainCanvas.mapScene.spriteCache;
                if (hashtable != null && hashtable.size() > 0) {
                    Enumeration enumeration = hashtable.elements();
                    do {
                        if (!enumeration.hasMoreElements()) {
                            break;
                        }
                        GameSprite sprite = (GameSprite) enumeration.nextElement();
                        if (sprite != null) {
                            frames = sprite.findImage(animId);
                            if (frames != null) {
                                frames = SpriteFrames.copy(frames);
                                break;
                            }
                        }
                    } while (true);
                }
            }

            if (frames != null) {
                return frames;
            }
        }

        Hashtable playerCache = GameController.playerCache;
        if (playerCache != null) {
            frames = findAnimationInOwner(GameController.player, animId);
            if (frames != null) {
                return frames;
            }
            Enumeration enumeration1 = playerCache.elements();
            do {
                if (!enumeration1.hasMoreElements()) {
                    break;
                }
                MapNode mapnode = (MapNode) enumeration1.nextElement();
                frames = findAnimationInOwner(mapnode, animId);
                if (frames != null) {
                    return frames;
                }
            } while (true);
        }

        Quest[] monsters = GameController.getMonsters();
        if (monsters != null) {
            for (int i1 = 0; i1 < monsters.length; i1++) {
                Quest monster = monsters[i1];
                if (monster != null) {
                    frames = findAnimationInOwner(monster, animId);
                    if (frames != null) {
                        return frames;
                    }
                }
            }
        }

        Hashtable itemCache = GameController.itemCache;
        if (itemCache != null
                && itemCache.size() > 0) {
            Enumeration enumeration2 = itemCache.elements();
            do {
                if (!enumeration2.hasMoreElements()) {
                    break;
                }
                GameSprite sprite = (GameSprite) enumeration2.nextElement();
                if (sprite != null) {
                    frames = sprite.findImage(animId);
                    if (frames != null) {
                        frames = SpriteFrames.copy(frames);
                        break;
                    }
                }
            } while (true);
        }

        if (frames != null) {
            return frames;
        }

        TileMap mapData = GameController.mapData;
        MapLayer layer;
        GameSprite[] sprites;
        if (mapData != null
                && (layer = mapData.getPlayerLayer()) != null
                && (sprites = layer.objects) != null) {
            for (int i2 = 0; i2 < sprites.length; i2++) {
                GameSprite sprite = sprites[i2];
                if (sprite != null) {
                    frames = sprite.findImage(animId);
                    if (frames != null) {
                        return SpriteFrames.copy(frames);
                    }
                }
            }
        }

        Vector entries = MapPanel.markers;
        if (entries == null || entries.size() <= 0) {
            return null;
        }
        for (int j1 = 0; j1 < entries.size(); j1++) {
            QuestEntry taskrecord = (QuestEntry) entries.elementAt(j1);
            if (taskrecord != null) {
                GameSprite sprite = taskrecord.getImage();
                if (sprite != null) {
                    frames = sprite.findImage(animId);
                    if (frames != null) {
                        return SpriteFrames.copy(frames);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Unlike the lookups in createSpriteInternal, this copy includes the child.
     */
    public static GameSprite copySprite(GameSprite source) {
        return cloneSprite(source, true);
    }

    /**
     * Builds a sprite that shares the source's image and parts array, copies each frame set, and
     * creates fresh actions that share the source's frame, duration and movement arrays. Flags
     * start from the constructor plus the flipped and at-end bits; the size is measured anew and
     * the source's current action and frame are not carried over.
     */
    public static GameSprite cloneSprite(GameSprite source,
            boolean withChild) {
        if (source == null) {
            return null;
        }
        GameSprite copy = new GameSprite(source.spriteId);
        copy.image = source.image;
        copy.setFlipped(source.isFlipped());
        copy.setAtEnd(source.isAtEnd());
        copy.parts = source.parts;
        if (source.images != null) {
            int imgLen = source.images.length;
            copy.images = new SpriteFrames[imgLen];
            for (int k = 0; k < imgLen; k++) {
                copy.images[k] = SpriteFrames.copy(source.images[k]);
            }
        }

        if (source.actions != null) {
            int actionLen = source.actions.length;
            copy.actions = new AnimationPlayer[actionLen];
            for (int k = 0; k < actionLen; k++) {
                AnimationPlayer original = source.actions[k];
                AnimationPlayer action = null;
                if (original != null) {
                    action = new AnimationPlayer();
                    // map must point at the copy so that setAction measures with the copy's own
                    // frame sets.
                    action.map = copy;
                    action.lastIndex = original.lastIndex;
                    action.currentIndex = original.currentIndex;
                    action.frameIndexes = original.frameIndexes;
                    action.flags = original.flags;
                    action.overlayIndexes = original.overlayIndexes;
                    action.effectIndexes = original.effectIndexes;
                }
                copy.actions[k] = action;
            }

            // A source without actions leaves the copy with no current action and a zero size.
            copy.initDefaultAction();
        }
        if (withChild && source.child != null) {
            // The child is cloned without its own child, so only one level is carried.
            copy.child = cloneSprite(source.child, false);
        }
        return copy;
    }

    /**
     * Reads an unsigned count, then per image a flag byte and a frame-set id. Returns the flag
     * bytes for readParts, or null with images left null when the count is zero.
     */
    private final byte[] readImages(DataInputStream stream,
            boolean battle, boolean loadNow, boolean useCache) throws IOException {
        short imgNum = Utils.toUnsigned(stream.readByte());
        if (imgNum <= 0) {
            return null;
        }
        images = new SpriteFrames[imgNum];
        byte[] imageFlags = new byte[imgNum];
        for (int i = 0; i < imgNum; i++) {
            imageFlags[i] = stream.readByte();
            short animId = stream.readShort();
            byte[] descriptorRef = null;
            byte[] descriptor = null;
            if (useCache) {
                // With the animation flag, a cached descriptor for the id is used: a reused set
                // receives only the extra bytes, a new set receives both.
                RecordCache record = RecordCache.getExtra(animId);
                if (record != null) {
                    descriptorRef = record.data;
                    descriptor = record.extra;
                }
            }
            // A loaded set found elsewhere is reused as a copy; it is loaded here only when
            // loadNow is set and its image is missing.
            SpriteFrames frames = findAnimation(animId, battle);
            if (frames != null) {
                if (frames.isImageMissing() && loadNow) {
                    frames.loadImageFrom("/ani/", animId, descriptor);
                }
                images[i] = frames;
            } else {
                images[i] = SpriteFrames.create("/ani/", animId,
                        loadNow, descriptorRef, descriptor);
            }
        }

        return imageFlags;
    }

    private final void readParts(DataInputStream dataInputStream,
            byte[] imageFlags) throws IOException {
        // Each SlotList reads its own fields and receives the image flags and this sprite; a zero
        // count leaves parts null, which setAction treats as zero size.
        int partsNum = Utils.toUnsigned(dataInputStream.readByte());
        if (partsNum <= 0) {
            return;
        }
        parts = new SlotList[partsNum];
        for (int k = 0; k < partsNum; k++) {
            SlotList slotList = new SlotList();
            slotList.readFrom(dataInputStream, imageFlags, this);
            parts[k] = slotList;
        }
    }

    /**
     * Per action: unsigned frame count, a format byte, the id stored in lastIndex and a byte
     * stored in currentIndex, then one record per frame. Only format 16 adds two movement bytes
     * per frame; other formats leave them zero, so update moves nothing.
     */
    private final void readActions(DataInputStream dataInputStream) throws IOException {
        int actionNum = Utils.toUnsigned(dataInputStream.readByte());
        if (actionNum <= 0) {
            return;
        }
        actions = new AnimationPlayer[actionNum];
        for (int i = 0; i < actionNum; i++) {
            AnimationPlayer action = new AnimationPlayer();
            action.map = this;
            int frameCount = Utils.toUnsigned(dataInputStream.readByte());
            int format = dataInputStream.readByte();
            action.lastIndex = dataInputStream.readByte();
            action.currentIndex = dataInputStream.readByte();
            action.frameIndexes = new byte[frameCount];
            action.flags = new byte[frameCount];
            action.overlayIndexes = new byte[frameCount];
            action.effectIndexes = new byte[frameCount];
            for (int i1 = 0; i1 < frameCount; i1++) {
                action.frameIndexes[i1] = dataInputStream.readByte();
                // update reads this byte as the number of ticks the frame stays shown.
                action.flags[i1] = dataInputStream.readByte();
                // 格式 16 带每帧位移 / Format 16 carries per-frame movement
                if (format == 16) {
                    action.overlayIndexes[i1] = dataInputStream.readByte();
                    action.effectIndexes[i1] = dataInputStream.readByte();
                }
            }

            actions[i] = action;
        }
    }

    /**
     * Only sets with a loaded image count, so an unloaded set with the same id is skipped and
     * callers create a new set instead.
     */
    private SpriteFrames findImage(short animId) {
        if (images == null) {
            return null;
        }
        int imgLen = images.length;
        for (int i = 0; i < imgLen; i++) {
            SpriteFrames frames = images[i];
            if (frames != null && frames.image != null) {
                if (frames.getId() == animId) {
                    return frames;
                }
            }
        }
        return null;
    }

    /**
     * Copies every flag bit and the offset, but no action, frames or attached sprites.
     */
    public final void copyFlagsFrom(GameSprite source) {
        if (source == null) {
            return;
        }
        flags = source.flags;
        offsetX = source.offsetX;
        offsetY = source.offsetY;
    }

    public final void setFlipped(boolean flipped) {
        // Each setter clears its own bit and sets it again only when asked, leaving the other bits
        // untouched.
        flags = flags & ~FLAG_FLIPPED;
        if (flipped) {
            flags = flags | FLAG_FLIPPED;
        }
    }

    public final boolean isFlipped() {
        return (flags & FLAG_FLIPPED) != 0;
    }

    private void setAnimated(boolean flag) {
        flags = flags & ~FLAG_ANIMATION;
        if (flag) {
            flags = flags | FLAG_ANIMATION;
        }
    }

    public final void setLooping(boolean flag) {
        flags = flags & ~FLAG_LOOP;
        if (flag) {
            flags = flags | FLAG_LOOP;
        }
    }

    public final void setPlaying(boolean flag) {
        flags = flags & ~FLAG_PLAYING;
        if (flag) {
            flags = flags | FLAG_PLAYING;
        }
    }

    public final boolean isPlaying() {
        return (flags & FLAG_PLAYING) != 0;
    }

    public final void setPaused(boolean flag) {
        flags = flags & ~FLAG_PAUSED;
        if (flag) {
            flags = flags | FLAG_PAUSED;
        }
    }

    public final boolean isPaused() {
        return (flags & FLAG_PAUSED) != 0;
    }

    public final void setHidden(boolean flag) {
        flags = flags & ~FLAG_HIDDEN;
        if (flag) {
            flags = flags | FLAG_HIDDEN;
        }
    }

    public final boolean isHidden() {
        return (flags & FLAG_HIDDEN) != 0;
    }

    public final void setLocked(boolean flag) {
        // Stored in the FLAG_DISCARDED bit.
        flags = flags & ~FLAG_DISCARDED;
        if (flag) {
            flags = flags | FLAG_DISCARDED;
        }
    }

    public final boolean isLocked() {
        return (flags & FLAG_DISCARDED) != 0;
    }

    private void setFacingLeft(boolean flag) {
        // Its value decides whether frames load during parsing; changing it later does not reload
        // them.
        flags = flags & ~FLAG_FACING_LEFT;
        if (flag) {
            flags = flags | FLAG_FACING_LEFT;
        }
    }

    private void setAtEnd(boolean flag) {
        flags = flags & ~FLAG_AT_END;
        if (flag) {
            flags = flags | FLAG_AT_END;
        }
    }

    public final boolean isAtEnd() {
        return (flags & FLAG_AT_END) != 0;
    }

    public final void setOffset(int x, int y) {
        offsetX = (short) x;
        offsetY = (short) y;
    }

    /**
     * Advances the current action by one tick: the frame's movement is added to the action offset,
     * ticks are counted against the frame duration, and the end of the frame list is handled by
     * the repeat count in state. Nothing advances while state is 0. The child is updated
     * afterwards unless this sprite is not playing or has no current action.
     */
    public final void update() {
        if (!isPlaying()) {
            return;
        }
        AnimationPlayer ani = currentAction;
        if (ani == null) {
            return;
        }
        if (ani.frameIndexes != null) {
            if (ani.frame >= 0
                    && ani.frame < ani.frameIndexes.length
                    && ani.state != 0) {
                ani.offsetX += ani.overlayIndexes[ani.frame];
                ani.offsetY += ani.effectIndexes[ani.frame];
                ani.tick++;
                // Ticks are counted before the comparison, so a duration of 3 moves on after the
                // third update on that frame, and 0 or 1 moves on every update.
                if (ani.tick >= ani.flags[ani.frame]) {
                    ani.tick = 0;
                    ani.frame++;
                }
                if (ani.frame >= ani.frameIndexes.length) {
                    // state: -1 无限循环, >0 剩余次数 / -1 loops forever, >0 remaining repeats
                    if (ani.state == -1) {
                        ani.frame = 0;
                    } else if (ani.state > 0) {
                        ani.state--;
                        ani.frame = 0;
                        if (ani.state <= 0) {
                            ani.frame = (short) (ani.frameIndexes.length - 1);

                            if (ani.map != null
                                    && (ani.map.flags & FLAG_LOOP) != 0) {
                                ani.map.setPlaying(false);
                            }
                        }
                    } else {
                        ani.frame = (short) (ani.frameIndexes.length - 1);
                    }
                }
            }

        }
        if (child != null) {
            child.update();
        }
    }

    /**
     * Renders only while both FLAG_PAUSED and FLAG_PLAYING are set. Without an action, an
     * image-only sprite draws its image at the offset position with anchor value 33 and the hidden
     * bit as the transform choice.
     */
    public final void draw(Graphics graphics, int x, int y) {
        if (!isPaused() || !isPlaying()) {
            return;
        }
        if (currentAction == null) {
            if (isFlipped()) {
                if (image != null) {
                    boolean mirrored = isHidden();
                    int x1 = x + offsetX;
                    int y1 = y + offsetY;

                    Formatter.drawImage(graphics, image, x1, y1, 33, mirrored ? 1 : 0);
                }
            }
            return;
        }
        boolean mirrored = isHidden();
        int xx = x + offsetX;
        int yy = y + offsetY;
        AnimationPlayer ani;
        // With a child or overlay, the main action is first drawn with true as its last argument,
        // then the attached action is drawn at the attached sprite's own offset, and the main
        // action is drawn with false at the end.
        if (child != null && child.currentAction != null) {
            ani = child.currentAction;
            currentAction.draw(graphics, xx, yy, mirrored, true);
            ani.draw(graphics, child.offsetX, child.offsetY, mirrored, false);
        }
        if (overlay != null && overlay.currentAction != null) {
            ani = overlay.currentAction;
            currentAction.draw(graphics, xx, yy, mirrored, true);
            ani.draw(graphics, overlay.offsetX, overlay.offsetY, mirrored, false);
        }

        currentAction.draw(graphics, xx, yy, mirrored, false);
    }
}
