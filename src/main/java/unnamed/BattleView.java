/*
 * Lays out and runs a turn-based battle screen whose units sit in 34 formation slots, mirrored
 * into four side arrays for drawing. flushCommands groups the Formation's command entries into a
 * queue. Each tick advances per-unit, pending and overlay animation tasks, and releases the next
 * command group only after every per-unit and pending head task has finished. The same tick runs
 * the end-of-battle countdown, retreat retries and timed action or move requests to Network, and
 * paint draws the background, the units in depth order, the overlays and the counters. The methods
 * coordinate through bit flags in stateFlags rather than return values.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleView {
  public Hashtable pendingEvents;
  /**
   * Static HP/MP values held between setTouchPoints and applyTouchPoints; a negative pendingPetHp
   * makes applyTouchPoints leave the pet alone.
   */
  private static int pendingHp;
  private static int pendingMp;
  private static int pendingPetHp;
  private static int pendingPetMp;
  /**
   * Drawn as the two counters by paint until bit 256 is set; the change since
   * lastCursorX/lastCursorY is what move and retreat requests carry.
   */
  public short cursorX;
  public short cursorY;
  public short turn;
  /**
   * Only the move-request branch of tick copies cursorX/cursorY into these, so a retreat request
   * sends a delta that the next move request sends again.
   */
  private short lastCursorX;// 上次请求服务器的位置
  private short lastCursorY;
  /**
   * paint places the cursorX text at [0][0],[0][1] and the cursorY text at [1][0],[1][1]; both
   * start at 0,0 here.
   */
  public int[][] counterPositions; // 控制台数字坐标
  public String caption;
  public Vector actionList;
  /**
   * Quest entries keyed by Integer id: refreshEntries fills this table from goal conditions of
   * type 2 and secondarySlots from type 7, and advanceEntries picks one of the two tables by its
   * boolean argument.
   */
  private Hashtable primarySlots;
  private Hashtable secondarySlots;
  /**
   * Bit set read through hasFlag. Bit 1 means nothing was left to play on the last tick, 2 that no
   * per-unit or pending head task is still running, 8 that an action or move request is awaiting
   * its 10 s check and 16 that a retreat was requested. Bit 64 marks a quest threshold crossed,
   * 128 finishing, 256 that the end panel was shown, and 512 that the free-slot refresh has
   * happened.
   */
  private int stateFlags;
  private TileMap tileMap;
  private Formation formation;
  /**
   * -1 means no countdown. A positive value is counted down once per tick by tick, which then
   * calls checkEnd.
   */
  private int endCountdown;
  private BuildingPanel hudPanel;
  private Unit[] leftSlots; // 能容纳10个
  private Unit[] rightSlots;
  private Unit[] leftBackSlots; // 能容纳7个
  private Unit[] rightBackSlots;
  private int selectedIndex;
  private int selectedCount;
  int screenWidth;
  int screenHeight;
  public Image backgroundImage;
  public BitmapFont2 fontSmall;
  private BitmapFont2 fontLarge;
  private GameSprite highlightSprite; // GameSprite id = 1200
  public GameSprite panelSprite1; // GameSprite id = 1210
  public GameSprite panelSprite2; // GameSprite id = 1230
  private GameSprite defaultSprite; // GameSprite id = 1208, 默认动画
  /**
   * Row 0 holds x and row 1 holds y for each of the 34 formation slots, written by layoutRow and
   * read through getSlotPosition.
   */
  private short[][] slotPositions;// 站位信息,按索引，x和y 的坐标
  /**
   * Index 0 and 2 hold the row pitch and column spread of the first side, index 1 and 3 those of
   * the second side, as computed by layoutRow.
   */
  private short[] rowMetrics;
  private Vector overlayEffects; // 叠加显示的动画
  private Vector pendingEffects; // 放所有需要等待的动画
  /**
   * Deadline and expiry count for action or move requests; tick forces finishing on the third
   * expiry. retreatTime and retreatCount do the same for retreat requests.
   */
  private long nextCheckTime;
  private byte checkCount;
  private long retreatTime;
  private byte retreatCount;
  /**
   * Queue of groups, each a Vector of ScriptCommand; tick takes one group at a time from the
   * front. It is created lazily by enqueueActions.
   */
  private Vector commandQueue;
  private Vector activeSlots; // 精灵处于锁定状态的单位,绘制前按y坐标排序
  public Image specialImage; // 暴击数字前的图片
  public Hashtable spriteCache = new Hashtable(); // 特效精灵,按精灵id,最多3个

  /**
   * Only stores the four values; nothing changes on the player or pet until applyTouchPoints runs.
   */
  public static void setTouchPoints(int i, int j, int k, int l) {
    pendingHp = i;
    pendingMp = j;
    pendingPetHp = k;
    pendingPetMp = l;
  }

  /**
   * Does nothing while the current battle scene reports isSpecial. The pet is updated only when
   * the player exists, has a parent and pendingPetHp is at least 0.
   */
  public static void applyTouchPoints() {
    Formation battleView = MainCanvas.battleScene;
    if (battleView != null && battleView.isSpecial())
      return;

    Unit unit;
    if ((unit = GameController.player) != null) {
      unit.hp = pendingHp;
      unit.mp = pendingMp;
      unit.update();
    }

    Pet pet;
    if (unit != null && (pet = (Pet) unit.getParent()) != null && pendingPetHp >= 0) {
      pet.hp = pendingPetHp;
      pet.mp = pendingPetMp;
      pet.update();
    }
  }

  /**
   * Rebuilds the quest lookup tables from the goals of the player's units. It is skipped unless a
   * visible formation and a player with units exist. Null tasks, null goal arrays and null
   * conditions are passed over, and condition types other than 2 and 7 are ignored.
   */
  public final void refreshEntries() {
    Unit hero;
    Task[] units;
    if (formation == null || !formation.visible)
      return;

    if ((hero = GameController.player) == null)
      return;

    if ((units = hero.units) == null)
      return;

    for (int i = 0; i < units.length; i++) {
      Task snapshot;
      if ((snapshot = units[i]) == null || snapshot.goals == null)
        continue;

      for (int j = 0; j < snapshot.goals.length; j++) {
        TaskCondition condition1;
        if ((condition1 = snapshot.goals[j]) == null)
          continue;

        if (condition1.getType() == 2)
          condition1.collectInto(primarySlots, snapshot.name);
        else if (condition1.getType() == 7)
          condition1.collectInto(secondarySlots, snapshot.name);
      }
    }
  }

  /**
   * Adds n to the current count of every entry under id i and marks each entry with state 2, so
   * that summarize lists it later. Example: an entry with current 4, max 5 and rank 0, advanced by
   * n=1, reaches 5 >= 5 and sets bit 64. A rank-1 entry sets bit 64 while it is still below max.
   * The entry descriptions are joined and posted to chat only if the result is non-blank.
   */
  public final void advanceEntries(boolean isDead, int i, int n) {
    Hashtable table;
    Vector entries;
    StringBuffer stringBuffer;
    if (isDead)
      table = primarySlots;
    else
      table = secondarySlots;

    // An id with no entries returns before the HUD buttons are refreshed.
    if ((entries = (Vector) table.get(new Integer(i))) == null)
      return;

    stringBuffer = new StringBuffer();
    for (int index = 0; index < entries.size(); index++) {
      QuestEntry entry;
      if ((entry = (QuestEntry) entries.elementAt(index)) != null) {
        entry.current += n;
        entry.setState(true, 2);
        if ((entry.current >= entry.max && entry.rank == 0)
            || (entry.current < entry.max && entry.rank == 1))
          setFlag(64, true);
        stringBuffer.append(entry.describe()); // 转成字符串信息
      }
    }
    if (hudPanel != null)
      hudPanel.refreshButtons(false);
    if (!Utils.isBlank(stringBuffer.toString()))
      MessageBoard.addChat(stringBuffer.toString());// 发送信息到聊天框
  }

  /**
   * Changes only the given bits: setFlag(16, true) on flags 1 gives 17, and setFlag(16, false)
   * then gives 1 again.
   */
  public final void setFlag(int param, boolean flag) {
    if (flag)
      stateFlags |= param;
    else
      stateFlags &= ~param;
  }

  public final boolean hasFlag(int param) {
    if ((stateFlags & param) != 0)
      return true;
    else
      return false;
  }

  /**
   * Bit 1 is set at the start of each tick and by resetBattle. tick clears it when a task is still
   * running or a command group was just dispatched, so this is true only for a locked formation
   * with nothing left to play.
   */
  public final boolean isBattleEnded() {
    Formation battle;
    if ((battle = formation).locked && hasFlag(1))
      return true;
    else
      return false;
  }

  public final Formation getBattleState() {
    return formation;
  }

  // 此处的index是Formation中的阵位索引(0-33)
  public final Unit getSlot(int index) {
    // Returns null before any formation exists, which makes isEmpty report true.
    if (formation == null)
      return null;

    return formation.getSlot(index);
  }

  /**
   * Maps a formation index to its side array by slot type: type 1 uses index/2, type 2 uses
   * (index-1)/2, type 3 uses (index-20)/2 and type 4 uses (index-21)/2. For example, index 25 of
   * type 3 lands at (25-20)/2 = 2. Unknown types and positions outside the array store nothing.
   */
  public final void setSlot(Unit unit, int index) {
    int type = Formation.getSlotType(index);
    Unit[] array = null;
    int position = 0;
    switch (type) {
      case 1:
        array = leftSlots;
        position = index / 2;
        break;
      case 2:
        array = rightSlots;
        position = (index - 1) / 2;
        break;
      case 3:
        array = leftBackSlots;
        position = (index - 20) / 2;
        break;
      case 4:
        array = rightBackSlots;
        position = (index - 20 - 1) / 2;
        break;
    }
    if (array == null)
      return;
    if (position >= 0 && position < array.length)
      array[position] = unit;
  }

  /**
   * Loads the shared images, fonts and sprites that initSlot clones for every unit, so it must
   * complete before layoutSlots(false).
   */
  public BattleView(Formation formation, TileMap map) {
    pendingEvents = new Hashtable();
    cursorX = 0;
    cursorY = 0;
    turn = 0;
    lastCursorX = 0;
    lastCursorY = 0;
    counterPositions = new int[2][2];
    caption = "";
    actionList = new Vector();
    primarySlots = new Hashtable();
    secondarySlots = new Hashtable();
    // Starts with no countdown, so tick begins in the in-battle branch.
    endCountdown = -1;
    leftSlots = new Unit[10];
    rightSlots = new Unit[10];
    leftBackSlots = new Unit[7];
    rightBackSlots = new Unit[7];
    slotPositions = new short[2][34];
    rowMetrics = new short[4];
    overlayEffects = new Vector();
    pendingEffects = new Vector();
    nextCheckTime = 0L;
    checkCount = 0;
    retreatTime = 0L;
    retreatCount = 0;
    activeSlots = new Vector();
    tileMap = map;
    this.formation = formation;
    hudPanel = new BuildingPanel(this);
    backgroundImage = Formatter.loadImage("/common/bo.png");
    fontSmall = BitmapFont2.load("/common/", (short) 10, true);
    fontLarge = BitmapFont2.load("/common/", (short) 150, true);
    highlightSprite = GameSprite.loadSprite(1200, false);
    panelSprite1 = GameSprite.loadSprite(1210, false);
    panelSprite2 = GameSprite.loadSprite(1230, false);
    defaultSprite = GameSprite.loadSprite(1208, false);
    specialImage = Formatter.loadImage("/common/f.png");
    Trig.initTables();
    selectedIndex = 0;
    selectedCount = 0;
    screenWidth = MainCanvas.screenWidth;
    screenHeight = MainCanvas.screenHeight;
  }

  /**
   * True while no formation slot holds a unit.
   */
  public final boolean isEmpty() {
    for (int i = 0; i < 34; i++)
      if (getSlot(i) != null)
        return false;
    return true;
  }

  /**
   * Stops every effect and queued command of the running battle view when the battle scene is
   * left; the units keep their sprites until MainCanvas.releaseScene drops them.
   */
  public static void stopAll() {
    BattleView view = MainCanvas.mapScene;
    if (view == null)
      return;
    view.overlayEffects.removeAllElements();
    view.pendingEffects.removeAllElements();
    view.activeSlots.removeAllElements();
    if (view.commandQueue != null)
      view.commandQueue.removeAllElements();
    view.spriteCache.clear();
  }

  /**
   * Usable height is the screen height minus 40 at the top and 30 at the bottom; for example, a
   * 320-pixel screen leaves 250. The first side is laid out with maxMainLevel rows and the second
   * with maxSubLevel rows. With flag false, the side arrays are rebuilt and every unit gets new
   * sprites through initSlot. With flag true, only the existing sprites move to the new
   * coordinates.
   */
  public final void layoutSlots(boolean flag) {
    if (formation == null)
      return;
    formation.recalcMaxLevels();
    int i = formation.maxMainLevel;
    int j = formation.maxSubLevel;
    int k = screenWidth;
    int l = screenHeight - 40 - 30;
    // The slot coordinates must be computed before initSlot or the offset loop reads them.
    int i1 = computeOffset(l, i);
    layoutRow(0, 40, k, l, i1, i, false);
    i1 = computeOffset(l, j);
    layoutRow(0, 40, k, l, i1, j, true);
    if (!flag) {
      Utils.clearUnits(leftSlots);
      Utils.clearUnits(rightSlots);
      Utils.clearUnits(leftBackSlots);
      Utils.clearUnits(rightBackSlots);
      for (int i2 = 0; i2 < 34; i2++)
        initSlot(getSlot(i2), i2);

    } else {
      for (int j2 = 0; j2 < 34; j2++) {
        Unit unit;
        if ((unit = getSlot(j2)) == null)
          continue;
        short word0;
        short word1;
        word0 = getSlotPosition(j2, 0);
        word1 = getSlotPosition(j2, 1);
        if (unit.upgradeTarget != null)
          unit.upgradeTarget.setOffset(word0, word1);
        if (unit.baseForm != null)
          unit.baseForm.setOffset(word0, word1);
      }

    }
  }

  /**
   * Extra vertical gap added to staggered slots, from the height k and row count l. Zero or 10 and
   * more rows give 0. Otherwise the space left after 40 pixels per row is shared per row and
   * capped at 12. For example, k=250 with l=5 gives (250-200)/5 = 10, while l=3 gives 43, which is
   * capped to 12.
   */
  private static int computeOffset(int k, int l) {
    if (l == 0 || l >= 10)
      return 0;
    int i = 0;
    int j = l * 40;
    if (k > j) {
      i = (k - j) / l;

      if (i < 0)
        i = 0;
      if (i >= 12) // 最大排队距离
        i = 12;
    }
    return i;
  }

  /**
   * Gives the unit fresh task and effect vectors, records its formation index in kind2 and
   * registers it in its side array. It then builds its body sprite (upgradeTarget) and a highlight
   * sprite (baseForm), and finally places both at the slot coordinates, which layoutRow must
   * already have written.
   */
  public final void initSlot(Unit unit, int slot) {
    if (unit == null)
      return;

    unit.activeSlots = new Vector();
    unit.effectSprites = new Vector();
    unit.kind2 = (byte) slot;
    setSlot(unit, slot);
    if (unit != null) {
      byte flag;
      // Kinds 1 and 2 use createLayer unless the id is a high id. High ids use the battle sprite
      // when RecordCache has the item and a clone of the default sprite otherwise. Other kinds
      // fall back to the default clone only when createLayer returns null.
      if ((flag = unit.getKind()) == 2 || flag == 1) {
        int itemId = 0;
        if (!RecordCache.isHighId(itemId = unit.getId())) {
          unit.upgradeTarget = unit.createLayer(true);
        } else {
          RecordCache template = RecordCache.getItem(itemId);
          if (template != null)
            unit.upgradeTarget = GameSprite.loadBattleSprite(itemId, true);
          else
            unit.upgradeTarget = GameSprite.cloneSprite(defaultSprite, true);
        }
      } else {
        unit.upgradeTarget = unit.createLayer(true);
        if (unit.upgradeTarget == null)
          unit.upgradeTarget = GameSprite.cloneSprite(defaultSprite, true);
      }
    }

    if (!(unit instanceof ActorTile)) {
      unit.update();
    }
    unit.baseForm = GameSprite.cloneSprite(highlightSprite, true);
    unit.baseForm.setActionAndFrame(2, -1);
    // Main-tier units call setHidden(true) on the body sprite, except sprite id 10053. Other units
    // hide the highlight sprite instead.
    if (Formation.isMainTier(slot)) { // 主部队
      if (unit.upgradeTarget != null) {
        switch (unit.upgradeTarget.getSpriteId()) {
          case 10053:
            unit.upgradeTarget.setHidden(false);
            break;

          default:
            unit.upgradeTarget.setHidden(true);
            break;
        }
      }
    } else {
      unit.baseForm.setHidden(true);
    }
    if (!Formation.isAvailable(unit) && unit.upgradeTarget != null)
      unit.upgradeTarget.setPaused(false);
    short word0 = getSlotPosition(slot, 0);
    short word1 = getSlotPosition(slot, 1);
    if (unit.upgradeTarget != null)
      unit.upgradeTarget.setOffset(word0, word1);
    if (unit.baseForm != null)
      unit.baseForm.setOffset(word0, word1);
  }

  /**
   * j=0 selects x and j=1 selects y; a slot outside 0..33 returns 0 instead of throwing.
   */
  public final short getSlotPosition(int i, int j) {
    if (i < 0 || i >= slotPositions[0].length)
      return 0;
    else
      return slotPositions[j][i];
  }

  private void setSlotPosition(int i, int j, int k) {
    if (i < 0 || i >= slotPositions[0].length)
      return;
    slotPositions[j][i] = (short) k;
  }

  // 调整站位
  private final void layoutRow(int i, int j, int k, int l, int i1, int j1, boolean flag) {
    // Parameters: i is the left x, j the top y, k the width, l the height, i1 the stagger offset,
    // j1 the row count, and flag the second side. Pitch k1=(l-i1)/j1. The margin j2 is a tenth of
    // (k/2-60), but at least 15, and the spread i3 is 30% of what remains. Example: k=240, l=250,
    // i1=10 and j1=5 give k1=48 and i2=60. j2 is then raised to 15, leaving i2=45 and i3=13. Slot
    // 2 is row 2 at y=40+96=136, and x=0+15+15=30, plus 43 if it is type 2.
    int k1 = (l - i1) / j1;
    int l1 = k / 2;
    int i2 = l1 - 60;
    int j2 = i2 / 10;
    int k2 = 15;
    if (j2 < k2)
      j2 = k2;
    i2 -= j2;
    if (i2 <= 0)
      i2 = 0;
    int i3 = (i2 * 3) / 10;
    if (flag) {
      rowMetrics[1] = (short) k1;
      rowMetrics[3] = (short) i3;
    } else {
      rowMetrics[0] = (short) k1;
      rowMetrics[2] = (short) i3;
    }
    int j3 = 0;
    int k3 = i + j2; // 团队的x坐标
    int l3 = j;
    // The second side fills slots from 20 upward and measures x from the right edge. With k=240
    // and margin 15 it starts at 225, then 210, and type-3 slots move a further i3+30 left.
    if (flag) {
      j3 = 20;
      k3 = (i + k) - j2;
    }
    int i4 = j3 + (j1 << 1);

    int k4 = 0;
    int l4 = 0;
    for (int i5 = j3; i5 < i4; i5++) {
      int j4 = Formation.getSlotType(i5);

      k4 = ((i5 - j3) / 2) + 1; // 行号,从1开始
      int x = k3;
      l4 = l3 + k1 * k4;
      if (j4 == 2 || j4 == 3)
        l4 += i1;

      if (flag) {
        x -= 15;
        if (j4 == 3) // x轴再整体向左移动i3+30
          x -= i3 + 30;
      } else {
        x += 15;
        if (j4 == 2)
          x += i3 + 30;
      }
      // With 10 or more rows, every even row is pushed two thirds of i3 toward the middle so that
      // the dense columns zigzag.
      if (j1 >= 10 && (k4 & 1) == 0) {
        if (flag) {
          x -= (i3 << 1) / 3;
        } else {
          x += (i3 << 1) / 3;
        }
      }
      setSlotPosition(i5, 0, x); // x是Unit的x坐标
      setSlotPosition(i5, 1, l4); // l4是Unit的y坐标
    }
  }

  /**
   * The task joins the unit's own queue, and tick runs only the head of that queue, so tasks for
   * one unit play one after another. A null task or an empty slot drops it.
   */
  private void addSlotEffect(int slot, ActionTask effect) {
    if (effect == null)
      return;
    Unit unit;// 上阵部队,参与战斗的
    if ((unit = getSlot(slot)) == null)
      return;
    unit.activeSlots.addElement(effect);
  }

  /**
   * Overlay tasks all tick together and are painted every frame, and they never hold back the next
   * command group.
   */
  public final void addEffect(ActionTask task) {
    if (task == null)
      return;
    overlayEffects.addElement(task);
  }

  /**
   * Pending tasks play one at a time from the head, and an unfinished head holds back the next
   * command group.
   */
  private void addPendingEffect(ActionTask task) {
    if (task == null)
      return;
    pendingEffects.addElement(task);
  }

  /**
   * With flag true, the user is asked first. flag1 selects the escape wording; otherwise the text
   * lists the quests marked by advanceEntries. A retreat already in progress (bit 16) only shows
   * the waiting reminder. The confirm dialog must return 1 to continue. A locked formation is
   * reset locally instead of sending a request. Otherwise the request is sent, bit 16 is set and
   * tick resends it every 10 s, forcing finishing after three attempts.
   */
  public final void tryRetreat(boolean flag, boolean flag1) {
    if (flag) {
      String s = "";
      String s1 = "";
      String s2;
      String s3;
      if (flag1) {
        s2 = s + "一旦逃跑成功，将无法继续战斗。\n" + "您确定要逃跑吗？";
        s3 = s1 + "正在寻找逃跑机会，请耐心等待战斗脱离！";
      } else {
        s += summarize(primarySlots);
        s += summarize(secondarySlots);
        s2 = s + "你已经完成以上任务,是否打算退出战斗？";
        s3 = s1 + "任务已完成，请耐心等待战斗脱离！";
      }
      if (hasFlag(16)) {
        UiScreen.showReminder(s3);
        return;
      }
      if (UiScreen.showConfirmWithTimeout("温馨提示", s2, 20) != 1)
        return;
    }
    if (formation.locked) {
      resetBattle();
      return;
    }
    int keys = cursorX - lastCursorX;
    int keyc = cursorY - lastCursorY;
    DataBuffer packet = Network.buildRetreatRequest(formation.getFlags(), keys, keyc);
    Network.sendPacket(packet);
    setFlag(16, true);
    retreatTime = System.currentTimeMillis() + 10000L;
  }

  /**
   * Runs only after isBattleEnded and when GameController.hasFlag accepts the formation level; it
   * then finishes with bit 128 cleared.
   */
  public final void setFinishing() {
    if (!isBattleEnded()) {
      UiScreen.showReminder("战场还未结束，请耐心等候结束战斗再保存战报！");
      return;
    }
    if (!GameController.hasFlag(formation.level))
      return;
    setFinishing(false);
  }

  /**
   * Joins "name:description" for every entry carrying state 2 in every vector of the table; a null
   * or empty table gives "".
   */
  private static String summarize(Hashtable input) {
    StringBuffer result = new StringBuffer();
    if (input == null || input.size() <= 0) {
      return result.toString();
    }
    Enumeration enumeration = input.elements();

    while (enumeration.hasMoreElements()) {
      Vector vector;
      QuestEntry entry;
      if ((vector = (Vector) enumeration.nextElement()) == null)
        continue;
      for (int index = 0; index < vector.size(); index++)
        if ((entry = (QuestEntry) vector.elementAt(index)) != null && entry.hasState(2))
          result.append(entry.name + ":" + entry.describe());
    }
    return result.toString();
  }

  /**
   * Wraps one command, built from the player's formation index and keyKind, into a single-command
   * group. It goes to the back of the queue, so it plays after groups already waiting. Nothing
   * happens without a player.
   */
  public final void sendCommand(byte keyKind) {
    Unit unit;// 上阵部队,参与战斗的
    if ((unit = GameController.player) == null)
      return;
    ScriptCommand command = ScriptCommand.create32(unit.kind2, keyKind);
    Vector group = new Vector();
    Vector vector = new Vector();
    group.addElement(command);
    vector.addElement(group);
    enqueueActions(vector);
  }

  /**
   * The request is queued as a pending task, so it waits behind earlier pending tasks and holds
   * back the next command group until it is done.
   */
  protected final void requestStateUpdate() {
    addPendingEffect(Network.toTask(Network.buildStateRequest(formation.getFlags())));
  }

  /**
   * Returns every unit to its idle state. Task and effect lists and owner are cleared, the body
   * sprite is unlocked, set to action 4, moved back to its slot and paused (unpaused if the unit
   * is not available), and the highlight restarts on top of it. Afterwards the global queues are
   * emptied and bit 1 is set, so that a locked formation reads as ended.
   */
  public final void resetBattle() {
    activeSlots.removeAllElements();
    Unit[] unit = formation.slots;
    for (int slot = 0; slot < 34; slot++) {
      Unit unit1;// 上阵部队,参与战斗的
      if ((unit1 = unit[slot]) == null)
        continue;

      unit1.effectSprites.removeAllElements();
      unit1.activeSlots.removeAllElements();
      unit1.owner = null;
      GameSprite sprite;
      if ((sprite = unit1.upgradeTarget) != null) {
        sprite.setLocked(false);
        sprite.setActionAndFrame(4, -1);

        sprite.setOffset(getSlotPosition(unit1.kind2, 0), getSlotPosition(unit1.kind2, 1));
        sprite.setPaused(true);
        if (!Formation.isAvailable(unit1))
          sprite.setPaused(false);
        if (unit1.baseForm != null) {
          unit1.baseForm.setPlaying(true);
          unit1.baseForm.setOffset(sprite.offsetX, sprite.offsetY);
        }
      }
    }
    overlayEffects.removeAllElements();
    pendingEffects.removeAllElements();
    if (commandQueue != null)
      commandQueue.removeAllElements();
    System.gc();
    setFlag(1, true);
    sendSignal((byte) 1);
  }

  /**
   * Records bit 128 and sends the end message at once through checkEnd. Because the countdown
   * restarts at 23, tick calls checkEnd again once it has counted down to 1.
   */
  public final void setFinishing(boolean flag) {
    setFlag(128, flag);
    endCountdown = 23;
    checkEnd();
  }

  /**
   * A set global M-flag 2 is consumed here and turned into bit 128. The queued message id is
   * chosen in this order: 77 with a dialog open, 75 in a siege scene, 53 when finishing or
   * formation flag 4 or 64 is set, and 60 otherwise.
   */
  private final void checkEnd() {
    if (GameController.hasMFlag(2))
      setFlag(128, true);
    GameController.setMFlag(false, 2);
    UiScreen.clearPanels();
    if (MainCanvas.dialog != null)
      GameController.queueMessage(77);
    else if (MainCanvas.siegeScene != null)
      GameController.queueMessage(75);
    else if (hasFlag(128) || formation.hasFlag(4) || formation.hasFlag(64))
      GameController.queueMessage(53);
    else
      GameController.queueMessage(60);
  }

  /**
   * Bit 2 starts true each tick. Any per-unit or pending head task that is still running clears
   * it, while overlay tasks never do. Units whose body sprite is locked are collected again each
   * tick for drawOrder.
   */
  public final void tick(int i) {
    byte[] sequence = null; // 循环的阵位信息
    Vector vector = null;
    setFlag(1, true);
    setFlag(2, true);
    activeSlots.removeAllElements();
    Unit[] unit;
    unit = formation.slots; // 上阵部队,参与战斗的
    for (int offset = 0; offset < 34; offset++) {
      Unit unit1; // 当前循环阵位的unit指向
      GameSprite sprite; // 当前循环阵位unit指向的动画
      if ((unit1 = unit[offset]) == null || (sprite = unit1.upgradeTarget) == null)
        continue;
      sprite.update();
      // Drops an owner once it reports expired, so drawSlot stops positioning its pointer.
      if (unit1.owner != null && unit1.owner.isExpired())
        unit1.owner = null;
      if (unit1.activeSlots.size() > 0) {
        ActionTask task;
        if ((task = (ActionTask) unit1.activeSlots.elementAt(0)) == null)
          unit1.activeSlots.removeElement(task);
        else {
          task.tick();
          if (task.isDone())
            unit1.activeSlots.removeElement(task);
          else
            setFlag(2, false);// 进入循环等待
        }
      }
      if (sprite.isLocked())
        activeSlots.addElement(unit1);

      // The loop walks backwards so that removing a finished effect does not skip the next one. A
      // finished highlight is restarted at the body sprite's position, so the highlight keeps
      // looping.
      for (int index = unit1.effectSprites.size() - 1; index >= 0; index--) {
        GameSprite sprite1;
        if ((sprite1 = (GameSprite) unit1.effectSprites.elementAt(index)) == null)
          continue;
        sprite1.update();
        if (sprite1.isPlaying())
          continue;
        unit1.effectSprites.removeElement(sprite1);
        if (sprite1 == unit1.baseForm) {
          sprite1.setPlaying(true);
          sprite1.setOffset(sprite.offsetX, sprite.offsetY);
        }
      }
    }

    // 需要等待的动画,一次只播放队首的一个
    if (pendingEffects.size() > 0) {
      ActionTask task;// 动画播放
      if ((task = (ActionTask) pendingEffects.elementAt(0)) == null)
        pendingEffects.removeElement(task);
      else {
        task.tick();
        if (task.isDone())
          pendingEffects.removeElement(task); // 移除播放完毕动画
        else
          setFlag(2, false); // 进入循环等待
      }
    }

    for (int slot = overlayEffects.size() - 1; slot >= 0; slot--) {
      ActionTask task;
      if ((task = (ActionTask) overlayEffects.elementAt(slot)) == null) {
        overlayEffects.removeElement(task);
        continue;
      }
      task.tick();
      if (task.isDone()) {
        overlayEffects.removeElement(task);
      }
    }

    // Anything still running means the battle cannot count as ended on this tick.
    if (!hasFlag(2))
      setFlag(1, false);

    // 等待中的动画都播完后才处理下一组指令
    if (hasFlag(2) && commandQueue != null && commandQueue.size() > 0) {
      Vector vector1 = (Vector) commandQueue.elementAt(0);
      commandQueue.removeElementAt(0);
      if (vector1.size() > 0) {
        sequence = new byte[34];
        int delay = 0;

        for (int index = 0; index < vector1.size(); index++) {
          ScriptCommand command;
          if ((command = (ScriptCommand) vector1.elementAt(index)) == null)
            continue;
          // tileX of a command is used as the formation index of the unit that receives its
          // per-unit tasks.
          int side = command.tileX;
          ActionTask task2;
          // Types 31 and 32 go to the unit's queue, and types 20, 35 and 36 go to the pending
          // queue. Type 33 and type 37 go to the overlay list. Any other type is ignored.
          switch (command.type) {
            case 33:
              vector = new Vector();
              ActionTask.buildTasks(this, command, sequence, vector);
              for (int index2 = 0; index2 < vector.size(); index2++)
                addEffect((ActionTask) vector.elementAt(index2));

              break;

            case 31:
              task2 = ActionTask.create(this, command);
              addSlotEffect(side, task2);

              // Successive type-31 commands in one group get delays 0, 3, 6 and so on, so their
              // attacks start staggered.
              task2.delay = delay;
              delay += 3;
              break;

            case 20:
              task2 = new ActionTask(this, (byte) 12);
              task2.data = command;
              addPendingEffect(task2);
              break;

            case 37:
              task2 = new ActionTask(this, (byte) 14);
              task2.data = command;
              addEffect(task2);
              break;

            case 32:
              task2 = new ActionTask(this, (byte) 2);
              task2.data = command;
              addSlotEffect(side, task2);
              break;

            case 36:
              task2 = new ActionTask(this, (byte) 13);
              task2.data = command;
              addPendingEffect(task2);
              break;

            case 35:
              task2 = new ActionTask(this, (byte) 11);
              task2.data = command;
              addPendingEffect(task2);
              break;
          }
        }

        // Dispatching a non-empty group keeps isBattleEnded false for this tick.
        setFlag(1, false);
      }
    }

    // On the first countdown tick of a non-special formation, the end panel is shown once. Bit 256
    // also hides the counters in paint. The countdown decrements to 1, then waits while a type-81
    // message is queued, and then calls checkEnd on every tick.
    if (endCountdown > 0) {
      if (!hasFlag(256) && !formation.isSpecial()) {
        setFlag(256, true);
        hudPanel.refreshButtons(false);
        BuildingPanel panel;
        UiScreen screen;
        (screen = UiScreen.createPanel(18)).setFlagBit(false, 16);
        (panel = hudPanel).updateCells(screen);
        screen.setHandler(panel);
        screen.centerRoot();
        UiScreen.pushPanel(screen);
      }
      if (endCountdown > 1) {
        endCountdown--;
        return;
      }
      if (GameController.hasQueuedType(81))
        return;
      checkEnd();
    } else
      if (isBattleEnded()) {
        UiScreen.clearPanels();
        if (!formation.isSpecial()) {
          // Gives non-special battles 450 ticks of end panel and special ones 23 ticks before
          // checkEnd.
          endCountdown = 450;
        } else {
          endCountdown = 23;
        }
      } else { // 战斗中
        hudPanel.moveCursor();
        // The HUD buttons are refreshed once, the first time the formation reports a free slot.
        if (!hasFlag(512) && formation.hasFreeSlot()) {
          setFlag(512, true);
          hudPanel.refreshButtons(false);
        }
        if (formation.locked)
          return;
        if (hasFlag(16)) {
          if (System.currentTimeMillis() < retreatTime)
            return;
          // Each expired 10 s retreat deadline resends the request and restarts the deadline; the
          // third resend forces finishing.
          tryRetreat(false, true);
          if (++retreatCount >= 3)
            setFinishing(true);
          return;
        }
        // After a request the tick waits for its 10 s deadline. Each expiry counts toward the
        // three that force finishing, and then another request may be sent.
        if (hasFlag(8)) {
          if (System.currentTimeMillis() < nextCheckTime)
            return;
          if (++checkCount >= 3)
            setFinishing(true);
        }
        if (Network.pendingRequest != null && Network.pendingRequest.isBusy())
          return;
        // A request for turn reserved+1 goes out only while reserved does not exceed capacity.
        // Replays (formation flag 16) send an action request with the battle id. Otherwise a move
        // request carries the cursor change; for example, cursorX 5 with lastCursorX 2 sends 3 and
        // stores 5.
        if (formation.reserved - formation.capacity < 1) {
          DataBuffer stringBuffer = null;
          int flags = formation.getFlags();
          if (formation.hasFlag(16)) {
            stringBuffer = Network.buildActionRequest(formation.name, formation.reserved + 1, formation.battleId);
          } else {
            int szurltag = cursorX - lastCursorX;
            int szwholetag = cursorY - lastCursorY;
            lastCursorX = cursorX;
            lastCursorY = cursorY;
            stringBuffer = Network.buildMoveRequest(formation.name, flags, formation.reserved + 1, szurltag,
                szwholetag);
          }

          Network.sendPacket(stringBuffer);
          setFlag(8, true);
          nextCheckTime = System.currentTimeMillis() + 10000L;
        }
      }
  }

  /**
   * 批量推入操作,作用等同直接addElement
   * 
   * @param vector1
   */
  private void enqueueActions(Vector vector1) {
    // Null or empty input is ignored, which includes the null that groupCommands returns on an
    // exception.
    if (vector1 == null || !(!vector1.isEmpty()))
      return;

    int i;
    if (commandQueue == null)
      commandQueue = new Vector();
    for (i = 0; i < vector1.size(); i++)
      commandQueue.addElement(vector1.elementAt(i));
  }

  /**
   * Splits the formation's entries into groups that tick releases one per step. Types 20, 35 and
   * 36 each form a group of their own and close the current group. Types 31 and 32 open a new
   * group when their slot's tier differs from the tier of the previous entry's tileX. Type 33
   * opens a group when the previous type differs. Any other type joins the current group. Example:
   * 31(tier 1), 31(tier 1), 31(tier 2), 33, 33 and 20 give {31,31}, {31}, {33,33} and {20}.
   */
  private Vector groupCommands() {
    try {
      Vector commandSequence = new Vector();
      if (formation.entries == null)
        return commandSequence;

      int currentType = 0;
      byte tileX = 0;

      Vector currentGroup = null;

      for (int offset = 0; offset < formation.entries.size(); offset++) {
        ScriptCommand command;
        if ((command = (ScriptCommand) formation.entries.elementAt(offset)) == null)
          continue;
        int priorType = currentType;
        byte priorTileX = tileX;
        currentType = command.type;
        tileX = command.tileX;
        switch (currentType) {
          // 这些类型各自单独成组
          case 20:
          case 35:
          case 36:
            currentGroup = new Vector();
            currentGroup.addElement(command);
            commandSequence.addElement(currentGroup);
            currentGroup = null;
            continue;

          // 阵营改变时另起一组
          case 31:
          case 32:
            if (Formation.getTier(priorTileX) != Formation.getTier(tileX)) {
              currentGroup = new Vector();
              commandSequence.addElement(currentGroup);
            }
            break;

          // 与上一条类型不同时另起一组
          case 33:
            if (priorType != currentType) {
              currentGroup = new Vector();
              commandSequence.addElement(currentGroup);
            }
            break;
        }

        if (currentGroup == null) {
          currentGroup = new Vector();
          commandSequence.addElement(currentGroup);
        }
        currentGroup.addElement(command);
      }

      return commandSequence;
    } catch (Exception exception) {
    }

    return null;
  }

  /**
   * Entries are cleared after grouping so that each is queued exactly once.
   */
  public final void flushCommands() {
    enqueueActions(groupCommands());
    formation.entries.removeAllElements();
  }

  /**
   * Layers are drawn back to front: the siege background (if any) or the tile map, the lower HUD
   * cells, the unit bodies, the active panel, the upper HUD cells, the owner pointers, the overlay
   * tasks, the status text and the counters.
   */
  public final void paint(Graphics g) {
    g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    UiRenderer.clearScreen(g);
    Image image;
    image = null;
    if (MainCanvas.siegeScene != null)
      image = MainCanvas.siegeScene.battleBackground;
    if (tileMap != null || image != null) {
      if (image != null)
        g.drawImage(image, MainCanvas.centerX, MainCanvas.centerY, 3);
      else if (tileMap != null)
        tileMap.draw(g, true);
    }
    if (hudPanel != null)
      hudPanel.drawCells(g, false);
    drawSlots(g, false);
    if (hudPanel != null) {
      if (hudPanel.activePanel != null)
        hudPanel.activePanel.paint(g);
    }
    if (hudPanel != null)
      hudPanel.drawCells(g, true);

    drawSlots(g, true);
    for (int i = 0; i < overlayEffects.size(); i++) {
      ActionTask task;// 动画播放
      if ((task = (ActionTask) overlayEffects.elementAt(i)) != null)
        task.paint(g);
    }
    // During the countdown, only special formations show the end text. Otherwise a spectating,
    // replay or retreat notice is shown, chosen in that order.
    if (endCountdown > 0) {
      if (formation.isSpecial())
        UiRenderer.drawOutlinedText(g, 0, 0xffffff, "战斗结束", MainCanvas.centerX, MainCanvas.centerY - 10, 17);
    } else {
      String s = "";
      if (formation.hasFlag(8))
        s = "观战中...";
      else if (formation.hasFlag(16))
        s = "播放战斗中...";
      else if (hasFlag(16))
        s = "正在寻找机会脱离";
      if (!Utils.isBlank(s))
        UiRenderer.drawOutlinedText(g, 0, 0xffffff, s, MainCanvas.centerX, MainCanvas.centerY - 10, 17);
    }
    if (!hasFlag(256)) {
      UiRenderer.drawSpriteText(g, fontLarge, 0, cursorX + "", counterPositions[0][0], counterPositions[0][1], 0, 20);
      UiRenderer.drawSpriteText(g, fontLarge, 0, cursorY + "", counterPositions[1][0], counterPositions[1][1], 0, 20);
    }
  }

  // flag为false时绘制单位动画,为true时绘制单位上方的显示
  private final void drawSlots(Graphics g, boolean flag) {
    // 根据Y轴坐标进行从小到大排序
    Vector vector = activeSlots;
    // Insertion is stable: a unit is placed before the first unit with a larger offsetY, so
    // offsets 120, 80 and 120 give 80, then the first 120, then the second. The sorted copy
    // replaces activeSlots.
    Vector sorted = new Vector(vector.size());
    for (int i = 0; i < vector.size(); i++) {
      Unit unit = (Unit) vector.elementAt(i);
      int j = 0;
      for (j = 0; j < sorted.size(); j++) {
        Unit sortedUnit = (Unit) sorted.elementAt(j);
        if (unit.upgradeTarget.offsetY < sortedUnit.upgradeTarget.offsetY) {
          sorted.insertElementAt(unit, j);
          break;
        }
      }
      if (j == sorted.size()) {
        sorted.addElement(unit);
      }
    }
    activeSlots = sorted;

    // 先显示动画未锁定的单位
    drawSlotArray(g, leftSlots, flag);
    drawSlotArray(g, rightSlots, flag);
    drawSlotArray(g, rightBackSlots, flag);
    drawSlotArray(g, leftBackSlots, flag);

    // 再显示动画锁定的单位
    for (int i = 0; i < activeSlots.size(); i++)
      drawSlot(g, (Unit) activeSlots.elementAt(i), flag);
  }

  /**
   * Skips locked sprites, because drawSlots draws those afterwards from activeSlots in depth
   * order.
   */
  private final void drawSlotArray(Graphics g, Unit[] battleunits, boolean flag) {
    Unit unit;
    for (int i = 0; i < battleunits.length; i++)
      if ((unit = battleunits[i]) != null) {
        GameSprite sprite = unit.upgradeTarget;
        if (sprite != null && !sprite.isLocked())
          drawSlot(g, unit, flag);
      }

  }

  /**
   * With flag false, the body is drawn, then the highlight only if the body is not paused and the
   * unit is dead, then the effect sprites from last to first. With flag true, only the owner's
   * pointer is placed 60 pixels above the body, with 3 for main-tier units and 1 otherwise.
   */
  private final void drawSlot(Graphics g, Unit unit, boolean flag) {
    GameSprite sprite;
    if ((sprite = unit.upgradeTarget) == null)
      return;
    if (!flag) {
      sprite.draw(g, 0, 0);
      if (!sprite.isPaused() && unit.isDead()) {
        unit.baseForm.draw(g, 0, 0);
      }
      for (int index = unit.effectSprites.size() - 1; index >= 0; index--)
        ((GameSprite) unit.effectSprites.elementAt(index)).draw(g, 0, 0);

      return;
    }
    if (unit.owner != null) {
      int x = sprite.offsetX;
      int y = sprite.offsetY - 60;
      unit.owner.setPointer(x, y, Formation.isMainTier(unit.kind2) ? 3 : 1);
    }
  }

  public final void sendSignal(byte i) {
    UiScreen.updateToolbarState(hudPanel.activePanel, i);
  }

  /**
   * A player in tier 1 has the turn when the formation mark is 1, and a player in any other tier
   * has it when the mark is 2. A missing formation or player gives false.
   */
  public final boolean isOwnTurn() {
    if (formation == null || GameController.player == null)
      return false;
    if (Formation.getTier(GameController.player.kind2) == 1) {
      if (formation.mark == 1)
        return true;
    } else if (formation.mark == 2)
      return true;
    return false;
  }
}
