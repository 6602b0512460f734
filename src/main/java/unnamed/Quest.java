/*
 * Reads a binary list of map objects from a byte array and drives their wandering movement and
 * click interaction. parseQuests wraps the bytes in a stream, and readQuests reads a count and
 * then each record through readQuest. readQuest reads a fixed header followed by a tail chosen by
 * type, using readGatherLists for types 5 and 11. initQuests then loads sprites and fills up to
 * three static tracked slots. At runtime, update either counts down a cooldown or, every few
 * seconds, queues a one-tile step that stays within rangeX/rangeY of the home tile. A click goes
 * through handleQuestClick, which may fetch sub-tasks and then opens an options, target or task
 * dialog; each choice carries an Object[] action whose first Integer selects a branch of
 * runAction.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A map node built with kind 1. Its active and available state lives in buffFlags bits 0x1 and
 * 0x2, and setActiveFlag forwards the active state to the sprite layer.
 */
public final class Quest extends MapNode
{
  public short level;
  private String title;
  public Tooltip panel;
  /**
   * Maximum tile distance from tileX/tileY that a wandering step may reach and isInRange accepts.
   * If either value is zero or negative, update never moves the quest.
   */
  private byte rangeX = 0;
  private byte rangeY = 0;
  public short areaX;
  public short areaY;
  public short areaW;
  public short areaH;
  /**
   * Home tile, set once at the end of readQuest as pixel position divided by 16. update declares
   * locals with the same names for the current tile, so range checks there must read quest.tileX
   * and quest.tileY.
   */
  public int tileX = 0;
  public int tileY = 0;
  private short targetCount;
  public byte productCount;
  /**
   * Absolute end time in milliseconds, computed at parse time from a remaining duration. runAction
   * sets it to -1 on cancel, so addGatherOptions treats production as finished.
   */
  public long produceEndTime;
  /**
   * If this is positive once production has ended, addGatherOptions applies the result instead of
   * listing options.
   */
  public byte produceLeft;
  /**
   * Parallel arrays of equal length, filled only for type 11 with a positive count; otherwise they
   * stay null.
   */
  private String[] produceNames;
  private short[] produceIds;
  private short[] produceAmounts;
  private byte[] produceFlags;
  /**
   * For types 5 and 11 these four arrays and the two below are parallel and of equal length. Types
   * 3 and 8 fill only gatherIds, gatherCounts and gatherFlags, each with one element. gatherIds
   * entries are map ids passed to GameController.changeMap.
   */
  private String[] gatherNames;
  private short[] gatherIds;
  private byte[] gatherCounts;
  private byte[] gatherFlags;

  /**
   * The (id, flag) pair that addGatherOptions passes to Task.checkAccess to decide whether gather
   * entry i is offered.
   */
  private short[] gatherItemIds;
  private byte[] gatherItemFlags;
  /**
   * npcIds[i] is the target for GameController.requestAction, and npcX/npcFlags is the checkAccess
   * pair. Type 1 fills only npcIds, with one element.
   */
  private String[] npcNames;
  public short[] npcIds;
  private short[] npcX;
  private byte[] npcFlags;
  /**
   * killIds feed GameController.handleNpcAction and killX/killFlags gate the choice; type 2 fills
   * only killIds[0].
   */
  private String[] killNames;
  private short[] killIds;
  private short[] killX;
  private byte[] killFlags;
  /**
   * talkIds feed UiScreen.showSkillLearn and talkX/talkFlags gate the choice; type 7 fills only
   * talkIds[0].
   */
  private String[] talkNames;
  private short[] talkIds;
  private short[] talkX;
  private byte[] talkFlags;
  /**
   * Tasks fetched by queryQuestList. This is null until the first successful fetch, and each later
   * fetch replaces the whole Vector.
   */
  public Vector subTasks = null;
  /**
   * Label of the single choice built by handleUnavailableQuest for types 2, 3, 7, 8 and 9.
   */
  private String targetName;
  public String displayName;
  /**
   * Selects both the record tail read in readQuest and the branch taken on click.
   */
  public byte type;
  public byte category;
  /**
   * Read only when buffFlags bit 8 is set. [0]/[1] and [2]/[3] are two (id, flag) pairs for
   * Task.checkAccess, and an id of zero or less disables its check.
   */
  private short[] conditionIds;

  /**
   * Number of update calls left in which the quest neither moves nor runs super.update. -1 means
   * no cooldown is running.
   */
  private short cooldownTimer = -1;


  /**
   * Earliest wall-clock time in milliseconds for the next wandering attempt.
   */
  private long nextCheckTime = 0;

  /**
   * Marker bits kept through setFlagBit/hasFlagBit. They record that the first or second condition
   * in refreshLayer has fired, so each fires only once until hasPackedStats clears them.
   */
  private static final int ACTIVE = 0x0400;
  private static final int AVAILABLE = 0x0800;

  /**
   * Applies the two one-shot conditions. The first makes the quest active and available; the
   * second makes it inactive and unavailable and drops any cooldown. Both checks can pass in one
   * call, and then the second wins. Example: conditionIds {5,1,0,0} runs only the first check;
   * once Task.checkAccess(player,5,1) is true the quest turns on, and later calls skip it because
   * ACTIVE is set.
   */
  public final void refreshLayer()
  {
    if (this.conditionIds == null)
    {
      return;
    }
    if (!hasFlagBit(ACTIVE) && this.conditionIds[0] > 0)
    {
      boolean match = Task.checkAccess(GameController.player, this.conditionIds[0], (byte)this.conditionIds[1]);
      if (match)
      {
        setFlagBit(true, ACTIVE);
        setActiveFlag(true);
        setAvailableFlag(true);
      }
    }
    if (!hasFlagBit(AVAILABLE) && this.conditionIds[2] > 0)
    {
      boolean match = Task.checkAccess(GameController.player, this.conditionIds[2], (byte)this.conditionIds[3]);
      if (match)
      {
        setFlagBit(true, AVAILABLE);
        setActiveFlag(false);
        setAvailableFlag(false);
        // Without this reset, a running cooldown would reach zero in update and turn both flags
        // back on.
        this.cooldownTimer = -1;
      }
    }
  }

  /**
   * Returns true only if n passes RecordCache.isHighId and no layer sprite is loaded. A gated
   * quest that is not yet active passes only if it is type 1 and its first condition has fired but
   * its second has not. On success it also sets flag bit 65536.
   */
  public final boolean canAcceptTask(int n) {
    if (!RecordCache.isHighId(n)) {
      return false;
    }
    if (this.layer != null) {
      return false;
    }

    if ((this.conditionIds != null) && (!isActive2()))
    {
      if (this.type != 1) {
        return false;
      }
      if ((!hasFlagBit(ACTIVE)) || (hasFlagBit(AVAILABLE))) {
        return false;
      }
    }

    setFlagBit(true, 65536);

    return true;
  }

  /**
   * Clears both condition markers so refreshLayer may fire again. It restores active and available
   * from the 0x400/0x800 copies that readQuests stored in buffFlags, and cancels any cooldown.
   */
  public final void hasPackedStats() {
    setFlagBit(false, 1024);

    setFlagBit(false, 2048);

    setActiveFlag((this.buffFlags & 0x400) != 0);

    setAvailableFlag((this.buffFlags & 0x800) != 0);

    this.cooldownTimer = -1;
  }

  /**
   * Linear search over subTasks that skips null entries; if ids repeat, the first match wins.
   * Returns null when no sub-tasks have been fetched or none matches.
   */
  public final Task findTask(short wTaskId)
  {
    if (this.subTasks == null)
    {
      return null;
    }
    Task ret = null;
    for (int i1 = 0; i1 < this.subTasks.size(); i1++)
    {
      ret = (Task)this.subTasks.elementAt(i1);
      if ((ret != null) && (ret.getId() == wTaskId))
      {
        return ret;
      }
    }
    return null;
  }

  public Quest()
  {
    super((byte)1);
  }

  /**
   * Has an effect only on an active quest: it makes the quest inactive and unavailable for 150
   * update calls, after which update restores both flags.
   */
  public final void startCooldown(boolean n)
  {
    if (!isActive2())
    {
      return;
    }
    this.setActiveFlag(false);
    this.setAvailableFlag(false);

    cooldownTimer = 150;
  }

  /**
   * During a cooldown each call counts down once and returns before super.update, so nothing else
   * runs. Example: after startCooldown sets 150, the 150th call reaches 0 and turns the quest back
   * on.
   */
  public final void update()
  {
     if (cooldownTimer > 0)
    {
      cooldownTimer--;

       if (cooldownTimer <= 0)
      {
        setActiveFlag(true);
        setAvailableFlag(true);
      }
      return;
    }

    super.update();

     // A step is queued only when no effect is pending, so this code never stacks up more than one
     // step.
     if (!effects.isEmpty())
    {
      return;
    }
     if (System.currentTimeMillis() <= nextCheckTime)
    {
      return;
    }
    // Visibility test: a 24×50 pixel box, starting 4 pixels left of and 50 above the pixel
    // position and shifted by the camera (Y plus 16), must overlap the view. Quests off screen do
    // not wander.
    int cameraX = TileMap.cameraX;
    int cameraY = TileMap.cameraY + 16;
    if (!Utils.rectsOverlap(pixelX + cameraX - 4, pixelY + cameraY - 50, 24, 50, 0, 0, TileMap.viewWidth, TileMap.viewHeight))
    {
      return;
    }
    Quest quest = this;
     if ((!isActive2()) || (!quest.isAvailable()))
    {
      return;
    }
     if (quest.type == 8)
    {
      return;
    }
     if ((quest.rangeX <= 0) || (quest.rangeY <= 0))
    {
      return;
    }

    TileMap map = GameController.mapData;
     if (map == null)
    {
      return;
    }
    // The deadline is set before the neighbour search, so even a failed search waits a random
    // whole number of seconds, from Utils.randomRange(2, 5), before the next try.
    long n = Utils.randomRange(2, 5) * 1000;
    quest.nextCheckTime = (System.currentTimeMillis() + n);

    // The loop increments before use, so the first direction tried is start+1 modulo 8, and the
    // eight passes visit every direction from 0 to 7 once. Example: a start of 7 tries 0, 1, …, 7.
    int direction = Utils.randomRange(0, 7);

    int tileX = quest.pixelX / 16;
    int tileY = quest.pixelY / 16;

    // try the neighbouring tiles in turn and queue a step to the first one that is walkable and within range
    for (int i = 0; i < 8; i++) {
      direction = (direction + 1) % 8;
      if (direction == 8) {
        continue;
      }
      // The neighbour tile comes back packed into one int; lowWord gives x and highWord gives y.
      int n2 = AutoRoute.offsetPosition(tileX, tileY, direction);

      int x = Utils.lowWord(n2);
      int y = Utils.highWord(n2);

      // A neighbour is accepted only if it is on the grid, passes map.isInBounds, and is within
      // range of the home tile rather than the current tile. Example: with home (10,10) and rangeX
      // 2, x = 13 is rejected.
      if (x >= 0 && x < map.columnCount && y >= 0 && y < map.rowCount && map.isInBounds(x, y) && Math.abs(x - quest.tileX) <= quest.rangeX && Math.abs(y - quest.tileY) <= quest.rangeY) {
        ScriptCommand cmd = ScriptCommand.createCommand(quest.id, (byte)direction, (byte)2, quest.getKind());

        quest.effects.addElement(cmd);
         return;
      }
    }
  }

  /**
   * strength doubles as this node's kind. setKind2 maps any value outside 0..5 to 0, so a read
   * byte of -1 or 6 becomes 0.
   */
  public final int getKind2()
  {
    return strength;
  }

  public final void setKind2(byte kind) {
    if ((kind < 0) || (kind > 5))
    {
      kind = 0;
    }
    strength = kind;
  }

  /**
   * The read order must match the record layout exactly: kind, id, category, type, packed, level,
   * three UTF strings, flags, mode, position, range, area, an optional condition block, then the
   * type-specific tail. Any exception, including running out of bytes, discards the record and
   * returns null.
   */
  private static Quest readQuest(DataInputStream dis)
  {
    try
    {
      byte n10 = 0;
      Quest q = new Quest();
      q.setKind2(dis.readByte());
      q.id = dis.readByte();
      q.category = dis.readByte();
      q.type = dis.readByte();
      q.packed = dis.readShort();
      q.level = dis.readShort();
      q.name = dis.readUTF();
      q.title = dis.readUTF();
      q.displayName = dis.readUTF();
      q.buffFlags = Utils.toUnsigned(dis.readByte());
      q.setMode(dis.readByte());
      short rawX = dis.readShort();
      short rawY = dis.readShort();
      // The raw position is scaled to screen pixels. The area rectangle below scales its corner
      // the same way and its size with the Base variants.
      q.setPixelPosition(MainCanvas.scaleX(rawX, true), MainCanvas.scaleY(rawY, true));
      q.rangeX = dis.readByte();
      q.rangeY = dis.readByte();
      rawX = dis.readShort();
      rawY = dis.readShort();
      short rawW = dis.readShort();
      short rawH = dis.readShort();
      short lx = MainCanvas.scaleX(rawX, true);
      short ly = MainCanvas.scaleY(rawY, true);
      short width = MainCanvas.scaleXBase(rawW);
      short height = MainCanvas.scaleYBase(rawH);
      q.areaX = lx;
      q.areaY = ly;
      q.areaW = width;
      q.areaH = height;
      n10 = 0;
      // Without buffFlags bit 8, conditionIds stays null and refreshLayer and canAcceptTask skip
      // all gating.
      if ((q.buffFlags & 8) != 0) n10 = 1;
      if (n10 == 1)
      {
        q.conditionIds = new short[4];
        q.conditionIds[0] = dis.readShort();
        q.conditionIds[1] = dis.readByte();
        q.conditionIds[2] = dis.readShort();
        q.conditionIds[3] = dis.readByte();
      }

      // Types 0, 4 and 10, and any type not listed, have no tail. Example: type 2 reads a UTF
      // targetName and then one short into killIds[0].
      switch (q.type)
      {
        case 0:
        case 10:
          break;
        case 1:
          q.npcIds = new short[1];
          q.npcIds[0] = dis.readShort();
          q.targetCount = Utils.toUnsigned(dis.readByte());
          break;
        case 2:
          q.targetName = dis.readUTF();
          q.killIds = new short[1];
          q.killIds[0] = dis.readShort();
          break;
        case 9:
          q.targetName = dis.readUTF();
          break;
        case 4:
          break;
        case 7:
          q.targetName = dis.readUTF();
          q.talkIds = new short[1];
          q.talkIds[0] = dis.readShort();
          break;
        case 3:
        case 8:
          q.targetName = dis.readUTF();
          q.gatherIds = new short[1];
          q.gatherIds[0] = dis.readShort();
          q.gatherCounts = new byte[1];
          q.gatherCounts[0] = dis.readByte();
          q.gatherFlags = new byte[1];
          q.gatherFlags[0] = dis.readByte();
          break;
        case 5:
          readGatherLists(q, dis);
          break;
        case 11:
          readGatherLists(q, dis);
          q.productCount = dis.readByte();

          byte taskCount = dis.readByte();
          if (taskCount > 0)
          {
            q.produceNames = new String[taskCount];
            q.produceIds = new short[taskCount];
            q.produceAmounts = new short[taskCount];
            q.produceFlags = new byte[taskCount];

            for (int i1 = 0; i1 < taskCount; i1++)
            {
              q.produceNames[i1] = dis.readUTF();
              q.produceIds[i1] = dis.readShort();
              q.produceAmounts[i1] = dis.readShort();
              q.produceFlags[i1] = dis.readByte();
            }
          }
          // The stream holds a remaining duration, so the end time counts from the moment of
          // parsing.
          long durationMillis = dis.readLong();
          q.produceEndTime = (System.currentTimeMillis() + durationMillis);
          q.produceLeft = dis.readByte();
          // For type 11, a weight of zero or less makes handleQuestClick open only the troop list.
          q.weight = dis.readByte();
          break;
      }
      // Integer division: a pixelX of 165 gives tile 10.
      q.tileX = (q.pixelX / 16);
      q.tileY = (q.pixelY / 16);
      return q;
    }
    catch (Exception e)
    {
    }
    return null;
  }

  /**
   * Turns a display rectangle into a screen clip. It offsets the rectangle by the map offset,
   * extends it one text line upward, clamps x and y at 0, and trims the width and height at the
   * screen edges. Example: offsetX 0, displayX 230, width 20 and screen width 240 give a clip
   * width of 10. The width is not shortened when x is clamped.
   */
  public static int[] clipRect(int displayX, int displayY, int displayWidth, int displayHeight, boolean flag)
  {
    int clipX = displayX + TileMap.offsetX;
    int clipY = displayY + TileMap.offsetY - Formatter.lineSpacing;
    int clipWidth = displayWidth;
    int clipHeight = displayHeight + Formatter.lineSpacing;

    if (clipX < 0)
    {
      clipX = 0;
    }
    if (clipY < 0)
    {
      clipY = 0;
    }
    if (clipX + clipWidth > MainCanvas.screenWidth)
    {
      clipWidth = (short)(MainCanvas.screenWidth - clipX);
    }
    if (clipY + clipHeight > MainCanvas.screenHeight)
    {
      clipHeight = (short)(MainCanvas.screenHeight - clipY);
    }
    int[] clip = { clipX, clipY, clipWidth, clipHeight };
    return clip;
  }

  /**
   * Reads four blocks in a fixed order (gather, npc, kill, talk), each a signed byte count
   * followed by its records. A count of zero or less leaves that block's arrays null but still
   * moves on to the next count, so a count byte of 128 or more reads as negative and is treated as
   * empty.
   */
  private static void readGatherLists(Quest quest, DataInputStream dis)
          throws IOException
  {
    // Returns without reading, leaving the stream at the start of the blocks.
    if (quest == null)
    {
      return;
    }

    byte totalCount = dis.readByte();
    if (totalCount > 0)
    {
      quest.gatherNames = new String[totalCount];
      quest.gatherIds = new short[totalCount];
      quest.gatherCounts = new byte[totalCount];
      quest.gatherFlags = new byte[totalCount];

      quest.gatherItemIds = new short[totalCount];
      quest.gatherItemFlags = new byte[totalCount];
      for (int i = 0; i < totalCount; i++)
      {
        quest.gatherNames[i] = dis.readUTF();
        quest.gatherIds[i] = dis.readShort();
        quest.gatherCounts[i] = dis.readByte();
        quest.gatherFlags[i] = dis.readByte();
        quest.gatherItemIds[i] = dis.readShort();
        quest.gatherItemFlags[i] = dis.readByte();
      }
    }
    totalCount = dis.readByte();
    if (totalCount > 0)
    {
      quest.npcNames = new String[totalCount];
      quest.npcIds = new short[totalCount];
      quest.npcX = new short[totalCount];
      quest.npcFlags = new byte[totalCount];
      for (int i = 0; i < totalCount; i++)
      {
        quest.npcNames[i] = dis.readUTF();
        quest.npcIds[i] = dis.readShort();
        quest.npcX[i] = dis.readShort();
        quest.npcFlags[i] = dis.readByte();
      }
    }
    totalCount = dis.readByte();
    if (totalCount > 0)
    {
      quest.killNames = new String[totalCount];
      quest.killIds = new short[totalCount];
      quest.killX = new short[totalCount];
      quest.killFlags = new byte[totalCount];
      for (int i = 0; i < totalCount; i++)
      {
        quest.killNames[i] = dis.readUTF();
        quest.killIds[i] = dis.readShort();
        quest.killX[i] = dis.readShort();
        quest.killFlags[i] = dis.readByte();
      }
    }
    totalCount = dis.readByte();
    if (totalCount > 0)
    {
      quest.talkNames = new String[totalCount];
      quest.talkIds = new short[totalCount];
      quest.talkX = new short[totalCount];
      quest.talkFlags = new byte[totalCount];
      for (int i = 0; i < totalCount; i++)
      {
        quest.talkNames[i] = dis.readUTF();
        quest.talkIds[i] = dis.readShort();
        quest.talkX[i] = dis.readShort();
        quest.talkFlags[i] = dis.readByte();
      }
    }
  }

  public final boolean isAvailable()
  {
    if ((this.buffFlags & 0x2) != 0) return true;
    return false;
  }

  private void setAvailableFlag(boolean flag)
  {
    if (flag) this.buffFlags |= 0x2;
    else
      this.buffFlags &= ~0x2;
  }

  public final void setActiveFlag(boolean flag)
  {
    if (flag) this.buffFlags |= 0x1;
    else
    {
      this.buffFlags &= ~0x1;
    }
    if (this.layer != null)
      this.layer.setPaused(flag);
  }

  public final boolean isActive2()
  {
    if ((this.buffFlags & 0x1) != 0) return true;
    return false;
  }

  /**
   * Up to three quests filled in first-free-slot order; a fourth qualifying quest is ignored until
   * clearTracked empties the slots.
   */
  private static Quest trackedQuest1 = null;
  private static Quest trackedQuest2 = null;
  private static Quest trackedQuest3 = null;

  public static void clearTracked()
  {
    trackedQuest1 = null;
    trackedQuest2 = null;
    trackedQuest3 = null;
  }

  /**
   * Only active quests with buffFlags bit 0x40 are tracked. A repeated call on the same quest can
   * take a second slot.
   */
  public final void trackIfSelected()
  {
    Quest d = this;
    if (!d.isActive2())
    {
      return;
    }
    if ((d.buffFlags & 0x40) == 0)
    {
      return;
    }
    if (trackedQuest1 == null)
    {
      trackedQuest1 = this;
    }
    else if (trackedQuest2 == null)
    {
      trackedQuest2 = this;
    }
    else if (trackedQuest3 == null)
    {
      trackedQuest3 = this;
    }
  }

  /**
   * Clears the slots before walking the array. The walk stops at the first null entry, so later
   * entries get no sprite and are not tracked. A sprite is loaded only when packed is positive and
   * not a high id; its paused state follows the active flag, and the layer starts disabled.
   */
  public static void initQuests(Quest[] quests)
  {
    clearTracked();

    if (quests == null)
    {
      return;
    }
    for (int i = 0; i < quests.length; i++)
    {
      Quest q = quests[i];
      if (q == null)
      {
        break;
      }
      if ((q.packed > 0) && (!RecordCache.isHighId(q.packed)))
      {
        q.layer = GameSprite.loadSprite(q.packed, false);
        if (q.layer != null)
        {
          q.layer.setPaused(q.isActive2());
        }
        q.setLayerEnabled(false);
      }
      q.trackIfSelected();
    }
  }

  /**
   * Each quest's active and available bits are copied into buffFlags 0x400/0x800 before
   * refreshLayer runs, so hasPackedStats later restores the state as loaded and not as changed by
   * conditions. Example: active but unavailable sets 0x400 and clears 0x800.
   */
  private static Quest[] readQuests(DataInputStream in)
          throws IOException
  {
    short questCount = Utils.toUnsigned(in.readByte());

    Quest[] quests = new Quest[questCount];

    for (int z = 0; z < questCount; z++)
    {
      Quest quest = readQuest(in);
      quest.displayName = Task.formatText(quest.displayName);
      quest.title = Task.formatText(quest.title);

      Quest q = quest;
      if (q.isActive2())
        q.buffFlags |= 1024;
      else
        q.buffFlags &= 0xFFFFFBFF;
      if (q.isAvailable())
        q.buffFlags |= 2048;
      else {
        q.buffFlags &= 0xFFFFF7FF;
      }
      q = quest;
      // A tooltip is built only for a non-blank title on a type other than 1, and flag bit 8
      // records that it exists.
      if ((!Utils.isBlank(q.title)) && (q.type != 1))
      {
        q.panel = new Tooltip(q.title, MainCanvas.screenWidth / 3, 1, 1, true);

        q.setFlagBit(true, 8);
      }
      quest.refreshLayer();
      quests[z] = quest;
    }
    return quests;
  }

  /**
   * Null or empty input returns null, as does any exception during reading. Both streams are
   * closed in every case.
   */
  public static final Quest[] parseQuests(byte[] data)
  {
    if ((data == null) || (data.length <= 0))
    {
      return null;
    }
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bais);
    try
    {
      return readQuests(dis);
    }
    catch (Exception e)
    {
    }
    finally
    {
      Utils.closeQuietly(bais);
      Utils.closeQuietly(dis);
    }
    return null;
  }

  /**
   * Returns false only for a null or unavailable quest or a missing player; every other path
   * returns true, even when no dialog opens.
   */
  public static boolean handleQuestClick(Quest quest)
  {
    if ((quest == null) || (!quest.isAvailable()))
    {
      return false;
    }

    byte n = quest.type;
    Unit player = GameController.player;
    if (player == null)
    {
      return false;
    }
    // Type 11 with no weight shows the troop list to country managers only. Others get nothing,
    // but the click still counts as handled.
    if ((n == 11) && (quest.weight <= 0))
    {
      if (Country.isCountryManager()) UiScreen.openTroopListWindow(quest);
      return true;
    }

    // Types 0, 5 and 11 fetch sub-tasks on the first click, marked by flag bit 4, or on every
    // click while buffFlags bit 0x10 is set.
    if ((n == 0) || (n == 5) || (n == 11))
    {
      if (((quest.buffFlags & 0x10) != 0) || (!quest.hasFlagBit(4))) {
        queryQuestList(quest);
        quest.setFlagBit(true, 4);
      }
    }

    // Order of preference: an available task opens the options; otherwise the target dialog;
    // otherwise the options, unless the quest has neither a display name nor sub-tasks, in which
    // case only type 11 still gets them.
    if (Task.hasAvailableTask(player, quest))
    {
      showOptions(player, quest);
      return true;
    }

    boolean handled = handleUnavailableQuest(quest, player);
    if (handled)
    {
      return true;
    }

    if ((quest.displayName == null) && ((quest.subTasks == null) || (quest.subTasks.size() <= 0)))
    {
      if (n == 11)
      {
        showOptions(player, quest);
        return true;
      }
      return true;
    }
    showOptions(player, quest);
    return true;
  }

  /**
   * Runs a request and reads its response in turn. On any failure subTasks keeps its previous
   * value. On success the Task.fromBytes results, including any nulls, replace the list; findTask
   * and showOptions skip nulls.
   */
  private static void queryQuestList(Quest quest)
  {
    if (quest == null)
    {
      return;
    }

    DataBuffer request = Network.fetchQuestData((short)quest.id);
    if (!Network.isSuccess(request))
    {
      return;
    }

    DataBuffer response = Network.getResponse();
    if (response == null)
    {
      return;
    }

    byte taskCount = response.readByte();
    Vector taskList = new Vector();
    for (int i = 0; i < taskCount; i++)
    {
      Task task = Task.fromBytes(response.readBytes());
      taskList.addElement(task);
    }
    quest.subTasks = taskList;
  }

  /**
   * Maps type to an action code: 3 or 8 → 3, 2 → 4, 7 → 5, 9 → 6; any other type returns false.
   * Types 3 and 8 with exactly one gather id skip the dialog and change map at once. Example: type
   * 7 builds the action {5, quest}, which runAction turns into showSkillLearn(talkIds[0]).
   */
  private static boolean handleUnavailableQuest(Quest quest, Unit unit)
  {
    if (quest == null)
    {
      return false;
    }

    Vector choices = new Vector();
    Vector actions = new Vector();

    byte questKindIndex = -1;

    if ((quest.type == 3) || (quest.type == 8))
    {
      questKindIndex = 3;
      if ((quest.gatherIds != null) && (quest.gatherIds.length == 1))
      {
        GameController.changeMap(quest.gatherIds[0]);
        return true;
      }
    }
    else if (quest.type == 7) questKindIndex = 5;
    else if (quest.type == 2) questKindIndex = 4;
    else if (quest.type == 9) questKindIndex = 6;

    if (questKindIndex < 0)
    {
      return false;
    }
    Object[] choiceData = { quest.targetName };
    choices.addElement(choiceData);
    actions.addElement(new Object[] { new Integer(questKindIndex), quest });

    Pager desc = new Pager(null);
    desc.setResources(unit);
    desc.setPainter(quest);
    String detailText = quest.displayName;
    UiScreen.createDialog(quest.name, detailText, null, null, choices, actions, (byte)1, desc);
    return true;
  }

  /**
   * Picks the dialog kind. A held task gives 10 if its goals are met and it is available here,
   * otherwise 8. A task not held that meets its requirements gives 4 if completed, else 5 if flags
   * bit 1 is set, else 7. If requirements are not met, a reminder shows the task name and summary.
   */
  public static void dispatchTask(Task task, Quest quest)
  {
    Unit player = GameController.player;
    if ((player == null) || (task == null) || (quest == null))
    {
      return;
    }
    // A non-null result from findUnit means the player already holds the task.
    boolean hasTask = player.findUnit(task.getId()) != null;

    if (hasTask) {
      boolean ready = (task.meetsGoals(player)) && (task.isAvailableFor(quest, GameController.getMapId()));

      if (ready)
      {
        showTaskDialog(player, task, quest, (byte)10);
      }
      else {
        showTaskDialog(player, task, quest, (byte)8);
      }
      return;
    }
    boolean canAccept = task.meetsRequirements(player);
    if (canAccept)
    {
      byte action = 7;
      if (task.isCompleted())
      {
        action = 4;
      }
      else if ((task.flags & 1L) > 0L)
      {
        action = 5;
      }

      showTaskDialog(player, task, quest, action);
    }
    else
    {
      UiScreen.showReminder("任务<" + task.name + ">未达到接受条件。\n" + task.summary);
    }
  }

  /**
   * Shows a mail with one choice, labelled by text 4 when status flag 1 is set and by text 67
   * otherwise. Rewards are described by a temporary Task with id -1 that carries the mail's
   * amounts and attachments, with giftAmountOne passed to describeRewards.
   */
  public static void showNotice(Mail mail)
  {
    Pager dlg = new Pager(null);
    dlg.setGenerator(mail);

    Vector choices = new Vector();
    Vector actions = new Vector();

    String choiceText = Constants.getText(67);
    if (mail.hasStatusFlag(1))
    {
      choiceText = Constants.getText(4);
    }
    choices.addElement(new Object[] { choiceText });
    actions.addElement(new Integer(25404));

    String header = mail.title;
    String bodyText = mail.getContentSummary();

    // the mail's rewards are described through a temporary task
    StringBuffer reward = new StringBuffer();
    Task rewardTask = new Task((short)-1);
    rewardTask.reputation = mail.giftAmountTwo;
    rewardTask.copper = mail.giftAmountThree;
    rewardTask.rewards = mail.attachments;
    reward.append(rewardTask.describeRewards(mail.giftAmountOne));

    UiScreen.createDialog(header, bodyText, reward.toString(), mail.items, choices, actions, (byte)11, dlg);
  }

  public static void showTaskDialog(Unit player, Task task, Quest quest, byte kind)
  {
    showTaskDialogWithCallback(player, task, quest, kind, null);
  }

  /**
   * The kind selects the detail text, reward text, extra items and choices. Each action is an
   * Integer code, and the kind itself is passed on to the dialog. Kind 11 and any kind not listed
   * open a dialog with empty texts and no choices.
   */
  public static void showTaskDialogWithCallback(Unit player, Task task, Quest quest, byte kind, UiScreen callback)
  {
    Pager dlg = new Pager(null);
    dlg.setResources(player);
    dlg.setTheme(task);
    dlg.setPainter(quest);

    String detailText = "";
    String rewardText = "";

    Vector choices = new Vector();
    Vector actions = new Vector();

    Equipment[] extraItems = null;

    switch (kind) {
      case 3:
        // Kind 3 appends the task's contribution value formatted as a time.
        detailText = task.description + "\n" + "\n" + "任务时间：" + ColorText.colorize(Formatter.formatTime(task.contribution, false), 0);

        choices.addElement(new Object[] { "接受任务" });
        actions.addElement(new Integer(25307));
        break;
      case 4:
        detailText = task.description + "\n" + "\n";

        String depositText = "";
        // A deposit section appears only for a completed task with at least three extra values;
        // each positive amount is followed by currency name 8, 9 or 10. Example: {100,0,5} gives
        // "100" + name 8 + " 5" + name 10 + " ".
        if ((task.isCompleted()) && (task.extraValues != null) && (task.extraValues.length >= 3))
        {
          if (task.extraValues[0] > 0) depositText = depositText + task.extraValues[0] + MapNode.currencyName(8) + " ";
          if (task.extraValues[1] > 0) depositText = depositText + task.extraValues[1] + MapNode.currencyName(9) + " ";
          if (task.extraValues[2] > 0) depositText = depositText + task.extraValues[2] + MapNode.currencyName(10) + " ";
                                       if (!Utils.isBlank(depositText))
        {
          detailText = detailText + ColorText.colorize("任务押金：", 11862302) + "\n";
          detailText = detailText + depositText + "\n";
        }

        }

        rewardText = task.describeRewards(0);
        extraItems = task.optionalItems;

        choices.addElement(new Object[] { "接受并执行任务" });
        actions.addElement(new Integer(25301));
        break;
      case 5:
        detailText = task.description;

        // Kind 5 offers a single choice; its action code depends on whether the reward text is
        // blank.
        if (Utils.isBlank(task.reward))
        {
          choices.addElement(new Object[] { "确认" });
          actions.addElement(new Integer(25304));
        }
        else {
          choices.addElement(new Object[] { "继续" });
          actions.addElement(new Integer(25308));
        }
        break;
      case 6:
        detailText = task.reward;
        choices.addElement(new Object[] { "确认" });
        actions.addElement(new Integer(25304));
        break;
      case 7:
        detailText = task.buildDetail(false, false);

        rewardText = task.describeRewards(0);
        extraItems = task.optionalItems;
        choices.addElement(new Object[] { "接受任务" });
        actions.addElement(new Integer(25301));
        break;
      case 8:
        detailText = task.buildSummary(false);

        // Kind 8 adds a second choice before tracking only when the task has a positive
        // resourceId.
        if (task.resourceId > 0)
        {
          choices.addElement(new Object[] { "继续挑战" });
          actions.addElement(new Integer(25306));
        }
        choices.addElement(new Object[] { "跟踪" });
        actions.addElement(new Integer(25302));
        break;
      case 9:
        detailText = task.buildDetail(true, false);

        rewardText = task.describeRewards(0);
        extraItems = task.optionalItems;
        // The tracking and abandon choices appear only when no map scene is open; inside one the
        // single choice has action -1.
        if (MainCanvas.mapScene == null)
        {
          choices.addElement(new Object[] { "跟踪" });
          actions.addElement(new Integer(25302));

          choices.addElement(new Object[] { "放弃任务" });
          actions.addElement(new Integer(25303));
        }
        else {
          choices.addElement(new Object[] { "离开" });
          actions.addElement(new Integer(-1));
        }

        break;
      case 10:
        detailText = task.reward + "\n";

        String objectiveText = Task.joinDescriptions(task.goals);
        if (!Utils.isBlank(objectiveText))
        {
          detailText = detailText + ColorText.colorize("完成：", 11862302) + objectiveText;

          detailText = detailText + "\n";
        }

        rewardText = task.describeRewards(0);
        extraItems = task.optionalItems;
        choices.addElement(new Object[] { "完成任务" });
        actions.addElement(new Integer(25304));
        break;
      case 11:
        break;
      case 12:
        // Kind 12 uses the task title and falls back to a generated sentence with the coloured
        // task name. Goals and a navigation question follow.
        String startText = task.title;

        if (Utils.isBlank(startText))
        {
          startText = "你已接受任务<" + ColorText.colorize(task.name, 14680275) + ">";

        }

        String objectiveText2 = Task.joinDescriptions(task.goals);
        if (!Utils.isBlank(objectiveText2))
        {
          startText = startText + "\n" + ColorText.colorize("目标：", 0) + objectiveText2;

        }

        detailText = startText + "\n" + "是否使用任务导航自动寻路?";

        choices.addElement(new Object[] { "跟踪" });
        actions.addElement(new Integer(25302));
        break;
      case 13:
        detailText = "你已完成任务" + "" + "<" + task.name + ">";
        detailText = detailText + "\n";

        detailText = detailText + "是否使用任务导航自动寻路?";

        choices.addElement(new Object[] { "跟踪" });
        actions.addElement(new Integer(25302));
    }

    UiScreen.createDialogWithOwner(task.name, detailText, rewardText, extraItems, choices, actions, kind, dlg, callback);
  }

  /**
   * action[0] selects the branch and the remaining elements depend on it. For 0 it is a string,
   * for 1 a Task, and for 2 a category and an index into the matching array as built by
   * addGatherOptions. Codes 3–5 use element 0 of the gather, kill or talk ids, so those arrays
   * must be non-null.
   */
  public static void runAction(Quest quest, Object[] action)
  {
    int actionType = ((Integer)action[0]).intValue();

    switch (actionType)
    {
      case 0:
        UiScreen.showReminder((String)action[1]);
        return;
      case 1:
        Task task = (Task)action[1];

        dispatchTask(task, quest);
        return;
      case 2:
        byte categoryKind = ((Integer)action[1]).byteValue();

        byte categoryIndex = ((Integer)action[2]).byteValue();
        switch (categoryKind)
        {
          case 0:
            GameController.changeMap(quest.gatherIds[categoryIndex]);
            return;
          case 1:
            short npcUnitId = quest.npcIds[categoryIndex];
            GameController.requestAction(npcUnitId, quest.id);
            return;
          case 2:
            short questId = quest.killIds[categoryIndex];
            GameController.handleNpcAction(questId, quest);
            return;
          case 3:
            short skillId = quest.talkIds[categoryIndex];
            UiScreen.showSkillLearn(skillId);
            return;
        }return;
      case 3:
        GameController.changeMap(quest.gatherIds[0]);
        return;
      case 4:
        GameController.handleNpcAction(quest.killIds[0], quest);
        return;
      case 5:
        UiScreen.showSkillLearn(quest.talkIds[0]);
        return;
      case 6:
        // The warehouse opens only when a player exists and lacks flag 2.
        Unit u = GameController.player;
        if ((u == null) || (u.hasFlag(2))) {
          return;
        }
        UiScreen.clearPanels();
        UiScreen.openWarehouse((byte) 0, u);
        return;
      case 7:
        UiScreen.clearPanels();
        return;
      case 8:
        BuildingUpgrade.showUpgradeDialog(quest);
        return;
      case 9:
        UiScreen.openItemListWindow(quest);
        return;
      case 12:
        UiScreen.clearPanels();
        UiScreen.openDismissPanel();
        return;
      case 14:
        UiScreen.clearPanels();
        // The quest id is stored in currentAction before the guard list opens.
        GameController.currentAction = (short) quest.id;
        UiScreen.openGuardList((byte) 0);
        return;
      case 10:
        if (quest == null)
        {
          return;
        }
        // Cancelling production needs selection 1 from the timed confirmation and a successful
        // request with a response. Only then are both production fields set to -1, after which
        // addGatherOptions shows neither a running production nor a pending result.
        byte selection = UiScreen.showConfirmWithTimeout("温馨提示", "任务执行中，取消任务将会损失投入的资源，是否继续？", 6);

        if (selection != 1)
        {
          return;
        }
        DataBuffer request = Network.fetchQuestResult(quest.id);
        if (!Network.isSuccess(request))
        {
          return;
        }
        DataBuffer response = Network.getResponse();
        if (response == null)
        {
          return;
        }
        quest.produceEndTime = -1L;
        quest.produceLeft = -1;

        UiScreen.showReminder("取消任务执行成功！");
        return;
      case 11:
        ResultReport.applyResult(quest);
        return;
      case 13:
        Task.showOfflineTasks(quest);
    }
  }

  /**
   * Types 1 and 4 get no dialog. Choices come first from the player's held tasks that are
   * available here, then from sub-tasks the player neither holds nor has marked by bit. Tasks with
   * status 0 are also remembered as defaults.
   */
  private static void showOptions(Unit player, Quest quest)
  {
    if ((player == null) || (quest == null))
    {
      return;
    }
    if ((quest.type == 1) || (quest.type == 4))
    {
      return;
    }
    int mapId = GameController.getMapId();

    Vector choices = new Vector();
    Vector actions = new Vector();
    Vector defaultActions = new Vector();

    Task[] ownerTasks = player.units;
    if ((ownerTasks != null) && (ownerTasks.length > 0))
    {
      for (int i1 = 0; i1 < ownerTasks.length; i1++)
      {
        Task task = ownerTasks[i1];
        if ((task != null) && (task.isAvailableFor(quest, mapId)))
        {
          byte status = task.getStatus(player);
          String choiceText = task.name;
          choices.addElement(new Object[] { choiceText, new Integer(status) });

          Object[] action = { new Integer(1), task };
          actions.addElement(action);

          if (status == 0)
          {
            defaultActions.addElement(action);
          }
        }
      }
    }
    Vector subTasks = quest.subTasks;
    if ((subTasks != null) && (subTasks.size() > 0))
    {
      for (int i1 = 0; i1 < subTasks.size(); i1++)
      {
        Task task = (Task)subTasks.elementAt(i1);
        if (task == null)
        {
          continue;
        }
        if ((player.findUnit(task.getId()) == null) && (!Task.hasBit(player, task.getId())))
        {
          byte status = task.getStatus(player);
          // A status-3 sub-task is listed only if it has more than one requirement and its first
          // requirement has a non-zero type and is satisfied.
          if (status == 3)
          {
            Unit unit = player;
            Task taskDef = task;
            boolean qualifies = false;
            if ((unit != null) && (taskDef.requirements != null) && (taskDef.requirements.length > 1))
            {
              TaskCondition mainRequirement = taskDef.requirements[0];
              if ((mainRequirement.getType() != 0) && (mainRequirement.isSatisfied(unit)))
              {
                qualifies = true;
              }
            }

            if (!qualifies)
            {
              continue;
            }
          }

          String choiceText = task.name;
          choices.addElement(new Object[] { choiceText, new Integer(status) });

          Object[] action = { new Integer(1), task };
          actions.addElement(action);

          if (status == 0)
          {
            defaultActions.addElement(action);
          }
        }
      }
    }
    if ((quest.type == 5) || (quest.type == 11))
    {
      // A true result means a finished production was just applied, so no dialog opens and the
      // choices built so far are dropped.
      boolean hasParticipation = addGatherOptions(player, quest, choices, actions);
      if (hasParticipation)
      {
        return;
      }
      // The barracks (building type 2) hire soldiers (UiScreen.openDismissPanel).
      if ((quest.type == 11) && (quest.productCount == 2))
      {
        choices.addElement(new Object[] { "招募士兵" });
        actions.addElement(new Object[] { new Integer(12) });
        // The guard shop (侍卫商店): its pages are the NPC page of this function.
        choices.addElement(new Object[] { "雇佣侍卫" });
        actions.addElement(new Object[] { new Integer(14) });
      }
      if ((quest.type == 11) && (Country.isCountryManager()))
      {
        choices.addElement(new Object[] { "升级或拆除建筑" });
        actions.addElement(new Object[] { new Integer(8) });
      }
    }
    // The offline-task keeper (type 10) lists the offline tasks (Task.showOfflineTasks).
    if (quest.type == 10)
    {
      choices.addElement(new Object[] { "离线任务" });
      actions.addElement(new Object[] { new Integer(13) });
    }
    // Shortcuts: if there is exactly one choice and it is a task, runAction runs it without a
    // dialog. Otherwise a type 0 quest with exactly one status-0 task runs that task. Example:
    // type 0 with three tasks, one of status 0, opens that task directly.
    if ((choices.size() == 1) && (actions.size() == 1))
    {
      Object[] singleAction = (Object[])actions.elementAt(0);
      if (singleAction != null)
      {
        int actionType = ((Integer)singleAction[0]).intValue();
        if (actionType == 1)
        {
          runAction(quest, singleAction);
          return;
        }
      }
    } else if ((defaultActions.size() == 1) && (quest.type == 0))
    {
      runAction(quest, (Object[])defaultActions.elementAt(0));
      return;
    }

    Pager dlg = new Pager(null);
    dlg.setResources(player);
    dlg.setPainter(quest);

    String detailText = quest.displayName;
    UiScreen.createDialog(quest.name, detailText, null, null, choices, actions, (byte)1, dlg);
  }

  /**
   * Adds one choice per list entry that passes Task.checkAccess, with action {2, category, index};
   * npc choices also carry status 4. The production part runs only when the current target is the
   * player's targetId. Returns true only when production has ended with produceLeft positive,
   * after applying the result at once. Example: an end time in the past and produceLeft 2 call
   * applyResult and return true.
   */
  private static boolean addGatherOptions(Unit player, Quest quest, Vector choices, Vector actions)
  {
    if (quest == null)
    {
      return false;
    }

    if ((quest.gatherNames != null) && (quest.gatherNames.length > 0))
    {
      for (int i = 0; i < quest.gatherNames.length; i++)
      {
        boolean ok = Task.checkAccess(player, quest.gatherItemIds[i], quest.gatherItemFlags[i]);
        if (ok)
        {
          choices.addElement(new Object[] { quest.gatherNames[i] });

          actions.addElement(new Object[] { new Integer(2), new Integer(0), new Integer((byte)i) });
        }
      }
    }
    if ((quest.npcNames != null) && (quest.npcNames.length > 0))
    {
      for (int i = 0; i < quest.npcNames.length; i++)
      {
        boolean ok = Task.checkAccess(player, quest.npcX[i], quest.npcFlags[i]);
        if (ok)
        {
          choices.addElement(new Object[] { quest.npcNames[i], new Integer(4) });

          actions.addElement(new Object[] { new Integer(2), new Integer(1), new Integer((byte)i) });
        }
      }
    }
    if ((quest.killNames != null) && (quest.killNames.length > 0))
    {
      for (int i = 0; i < quest.killNames.length; i++)
      {
        boolean ok = Task.checkAccess(player, quest.killX[i], quest.killFlags[i]);
        if (ok)
        {
          choices.addElement(new Object[] { quest.killNames[i] });

          actions.addElement(new Object[] { new Integer(2), new Integer(2), new Integer((byte)i) });
        }
      }
    }
    if ((quest.talkNames != null) && (quest.talkNames.length > 0))
    {
      for (int i = 0; i < quest.talkNames.length; i++)
      {
        boolean ok = Task.checkAccess(player, quest.talkX[i], quest.talkFlags[i]);
        if (ok)
        {
          choices.addElement(new Object[] { quest.talkNames[i] });

          actions.addElement(new Object[] { new Integer(2), new Integer(3), new Integer((byte)i) });
        }
      }
    }
    if (GameController.currentTarget == player.targetId)
    {
      boolean hasProduce = false;
      // Production choices need a type 11 quest with at least one produce entry whose (amount,
      // flag) pair passes checkAccess.
      if ((quest.produceIds != null) && (quest.produceIds.length > 0) && (quest.type == 11))
      {
        for (int i = 0; i < quest.produceIds.length; i++)
        {
          if (Task.checkAccess(player, quest.produceAmounts[i], quest.produceFlags[i]))
          {
            hasProduce = true;
            break;
          }
        }
      }

      // While production runs, only the running-production entry (action 10, cancel) is offered,
      // whatever hasProduce is.
      if (quest.produceEndTime > System.currentTimeMillis())
      {
        choices.addElement(new Object[] { "执行生产任务中" });

        actions.addElement(new Object[] { new Integer(10) });
      } else {
        if (quest.produceLeft > 0)
        {
          ResultReport.applyResult(quest);
          return true;
        }
        if (hasProduce)
        {
          choices.addElement(new Object[] { "打开生产任务列表" });

          actions.addElement(new Object[] { new Integer(9) });
        }
      }
    }
    return false;
  }

  /**
   * Inclusive box around the home tile. Example: home (10,10) with range (2,1) accepts (12,11) and
   * rejects (13,10).
   */
  public final boolean isInRange(int tx, int ty)
  {
    if ((tx >= this.tileX - this.rangeX) && (tx <= this.tileX + this.rangeX) && (ty >= this.tileY - this.rangeY) && (ty <= this.tileY + this.rangeY)) return true;
    return false;
  }
}
