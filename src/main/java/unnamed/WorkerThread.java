/*
 * Runs one background thread that loads sprites and layers a little at a time. request ORs stage
 * bits into requestFlags, queues MapNode ids for stages 0x40 and 0x20, and wakes the thread. run
 * waits while no bits are set. Each pass takes requestFlags under the lock, builds the actor (0x8)
 * and quest (0x4) queues, and merges the bits into pendingFlags. Stages are served in the order
 * 0x8, 0x4, 0x10, 0x40, 0x20, one item each per pass. stop clears running and wakes the thread.
 */
package unnamed;

import java.util.Vector;

public final class WorkerThread implements Runnable {
  /**
   * Created when the class loads, which starts the thread at once.
   */
  private static WorkerThread instance = new WorkerThread();
  
  /**
   * Stages accepted but not yet finished; in this code only run reads or changes it.
   */
  private int pendingFlags = 0;
  
  private int requestFlags = 0;
  
  private boolean running = true;
  
  /**
   * Set only while run is inside wait(), so wakeUp notifies just then.
   */
  private boolean waiting = false;
  
  private Vector pendingActors = new Vector();
  
  private Vector pendingNpcs = new Vector();
  
  private Vector pendingObjects = new Vector();
  
  private Vector pendingIds = new Vector();
  
  public static void stop() {
    if (instance != null) {
      instance.running = false;
      instance.wakeUp();
    } 
  }
  
  public WorkerThread() {
    Thread t = new Thread(this);
    t.start();
  }
  
  private synchronized void wakeUp() {
    if (this.waiting)
      notify(); 
  }
  
  private static void sleepQuietly(long ms) {
    try {
      Thread.sleep(ms);
    } catch (Exception e) {}
  }
  
  public final void run() {
    while (this.running) {
      synchronized (this) {
        // The condition is checked again after every wake, and a wake from stop makes the thread
        // return.
        while (this.pendingFlags == 0 && this.requestFlags == 0) {
          try {
            this.waiting = true;
            wait();
            this.waiting = false;
          } catch (Exception e) {}
          if (!this.running)
            return; 
        } 
      } 
      if (this.pendingFlags == 0 && this.requestFlags == 0)
        continue;
      if (this.requestFlags != 0) {
        int flags;
        synchronized (this) {
          flags = this.requestFlags;
          // XOR with the value just read clears exactly the taken bits while the lock is held, so
          // a later request sets them again.
          this.requestFlags ^= flags;
        }
        // Stage 0x8 rebuilds its queue from the battle slots: units with a high id and kind 1 or 2
        // whose upgrade sprite is missing or has sprite id 1208.
        if ((flags & 0x8) != 0) {
          this.pendingActors.removeAllElements();
          Formation fm;
          if ((fm = MainCanvas.battleScene) != null) {
            Unit[] actors = fm.slots;
            if (actors != null) {
              for (int i = 0; i < actors.length; i++) {
                Unit actor;
                if ((actor = actors[i]) != null && RecordCache.isHighId(actor.getId())) {
                  byte type = actor.getKind();
                  if (type == 2 || type == 1) {
                    GameSprite image = actor.upgradeTarget;
                    if (image == null || image.getSpriteId() == 1208)
                      this.pendingActors.addElement(actor); 
                  } 
                } 
              }  
              if (this.pendingActors.size() > 0);
            } 
          } 
        } 
        // Stage 0x4 queues each monster quest for which canAcceptTask(getPacked()) holds.
        if ((flags & 0x4) != 0) {
          this.pendingNpcs.removeAllElements();
          Quest[] npcs;
          if ((npcs = GameController.getMonsters()) != null) {
            for (int i = 0; i < npcs.length; i++) {
              Quest npc;
              if ((npc = npcs[i]) != null && npc.canAcceptTask(npc.getPacked()))
                this.pendingNpcs.addElement(npc); 
            } 
            if (this.pendingNpcs.size() > 0);
          } 
        } 
        this.pendingFlags |= flags;
      } 
      // the first stage that still has queued work ends this pass
      int stalledFlag = 0;
      // Takes one actor off the queue per pass; a null entry leaves the stage pending.
      if ((this.pendingFlags & 0x8) != 0) {
        boolean completed = false;
        if (this.pendingActors.size() <= 0) {
          completed = true;
        } else {
          Unit actor = (Unit)this.pendingActors.elementAt(0);
          this.pendingActors.removeElementAt(0);
          if (actor == null) {
            completed = false;
          } else {
            GameSprite old = actor.upgradeTarget;
            GameSprite g;
            // The reloaded sprite keeps its own flip state while taking the other flags from the
            // old sprite. On a main tier it is hidden unless its sprite id is 10053.
            if ((g = GameSprite.loadBattleSprite(actor.getId(), true)) != null) {
              boolean flip = g.isFlipped();
              g.copyFlagsFrom(old);
              g.setFlipped(flip);
              actor.upgradeTarget = g;
              if (Formation.isMainTier(actor.kind2))
                switch (actor.upgradeTarget.getSpriteId()) {
                  default:
                    actor.upgradeTarget.setHidden(true);
                    break;
                  case 10053:
                    actor.upgradeTarget.setHidden(false);
                    break;
                }  
            } 
            // The stage ends once the queue is empty, and the XOR below then clears the bit, which
            // is known to be set.
            if (this.pendingActors.size() <= 0)
              completed = true; 
          } 
        } 
        if (completed) {
          this.pendingFlags ^= 0x8; 
        } else {
          stalledFlag = 0x8;
        } 
      } 
      if (stalledFlag == 0 && (this.pendingFlags & 0x4) != 0) {
        boolean completed = false;
        if (this.pendingNpcs.size() <= 0) {
          completed = true;
        } else {
          Quest npc = (Quest)this.pendingNpcs.elementAt(0);
          this.pendingNpcs.removeElementAt(0);
          if (npc == null) {
            completed = false;
          } else {
            GameSprite gameSprite = GameSprite.loadBattleSprite(npc.getPacked(), false);
            npc.setLayer(gameSprite);
            npc.setActiveFlag(npc.isActive2());
            npc.setLayerEnabled(false);
            npc.setFlagBit(false, 65536);
            if (this.pendingNpcs.size() <= 0)
              completed = true; 
          } 
        } 
        if (completed) {
          this.pendingFlags ^= 0x4; 
        } else {
          stalledFlag = 0x4;
        } 
      } 
      // Stage 0x10 loads the first missing high-id object of the player layer and marks its id -1
      // so the next scan passes it. It ends when a scan finds nothing to load, or when the map,
      // layer or arrays are absent or differ in length.
      if (stalledFlag == 0 && (this.pendingFlags & 0x10) != 0) {
        boolean completed = true;
        TileMap map = GameController.mapData;
        if (map != null) {
          MapLayer layer;
          if ((layer = map.getPlayerLayer()) != null) {
            short[] ids = layer.objectIds;
            GameSprite[] objs = layer.objects;
            if (ids == null || ids.length <= 0) {
              completed = true;
            } else if (objs != null && objs.length == ids.length) {
              for (int i = 0; i < ids.length; i++) {
                short id = ids[i];
                if (id > 0 && objs[i] == null && RecordCache.isHighId(id)) {
                  objs[i] = GameSprite.loadBattleSprite(id, false);
                  ids[i] = -1;
                  completed = false;
                  break;
                } 
              } 
            } else {
              completed = true;
            } 
          } else {
            completed = true;
          } 
        } else {
          completed = true;
        } 
        if (completed) {
          this.pendingFlags ^= 0x10; 
        } else {
          stalledFlag = 0x10;
        } 
      } 
      // Stage 0x40 gives the found node's parent a layer if it has none. A missing node or parent
      // leaves the stage pending, and it ends on a later pass once the queue is empty.
      if (stalledFlag == 0 && (this.pendingFlags & 0x40) != 0) {
        boolean completed = false;
        int id = -1;
        MapNode node = null;
        if (this.pendingIds.size() <= 0) {
          completed = true;
        } else {
          Integer key = (Integer)this.pendingIds.elementAt(0);
          this.pendingIds.removeElementAt(0);
          if (key != null)
            id = key.intValue(); 
          if ((node = GameController.findPlayer(id)) == null) {
            completed = false;
          } else if (node.getParent() == null) {
            completed = false;
          } else {
            node = node.getParent();
            if (node.getLayer() == null) {
              node.setLayer(node.createLayer(false));
              node.syncLayerState();
            } 
            if (this.pendingIds.size() <= 0)
              completed = true; 
          } 
        } 
        if (completed) {
          this.pendingFlags ^= 0x40; 
        } else {
          stalledFlag = 0x40;
        } 
      } 
      // Stage 0x20 applies the layer of one queued node per pass.
      if (stalledFlag == 0 && (this.pendingFlags & 0x20) != 0) {
        boolean completed = true;
        int id = -1;
        MapNode node = null;
        if (this.pendingObjects.size() <= 0) {
          completed = true;
        } else {
          Integer key = (Integer)this.pendingObjects.elementAt(0);
          if (key != null)
            id = key.intValue(); 
          this.pendingObjects.removeElementAt(0);
          if ((node = GameController.findPlayer(id)) == null) {
            completed = false;
          } else {
            node.applyLayer();
            MapNode[] neighbors = null;
            if (neighbors != null)
              for (int i = 0; i < neighbors.length; i++) {
                if (neighbors[i] != null)
                  neighbors[i].applyLayer(); 
              }  
            if (this.pendingObjects.size() <= 0) {
              completed = true;
            } else {
              completed = false;
            } 
          } 
        } 
        if (completed) {
          this.pendingFlags ^= 0x20;
        } else {
          stalledFlag = 0x20;
        } 
      } 
      // A quest stall retries after 10 ms, and anything else after 30 ms.
      if (stalledFlag == 0x4) {
        sleepQuietly(10L);
      } else {
        sleepQuietly(30L);
      } 
    } 
  }
  
  /**
   * Data is queued only when it is a MapNode. A request with both 0x40 and 0x20 queues the id for
   * 0x40 alone. The bits are set even without data, and nothing happens when instance is null.
   */
  public static void request(int flags, Object data) {
    if (instance == null)
      return; 
    if ((flags & 0x40) != 0) {
      MapNode node = (data instanceof MapNode) ? (MapNode)data : null;
      if (node != null)
        instance.pendingIds.addElement(new Integer(node.getId())); 
    } else if ((flags & 0x20) != 0) {
      MapNode node = (data instanceof MapNode) ? (MapNode)data : null;
      if (node != null)
        instance.pendingObjects.addElement(new Integer(node.getId())); 
    } 
    synchronized (instance) {
      instance.requestFlags |= flags;
    }
    instance.wakeUp();
  }
}
