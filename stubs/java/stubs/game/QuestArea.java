/*
 * STAND-IN GAME SERVER (not the real game server): the quest area: the tasks on offer (an NPC's, all),
 * accepting, tracking (navigation), handing in and abandoning tasks, offline tasks, the NPC
 * actions of the map (fighting a monster, resting, the task scene), the task scene (寻宝) and the
 * production reports of buildings.
 */
package stubs.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class QuestArea implements Area {
    /** NPC action ids (Quest option ids and Task.resourceId): monsters are World.monsters ids. */
    static final int ACTION_TASK_SCENE = 201;
    static final int ACTION_REST = 301;
    static final int REST_PRICE = 10;
    static final int SCENE_TRIES = 3;

    public void register(GameStandIn server) {
        server.on(Op.QUEST_DATA, QuestArea::questData);
        server.on(Op.QUEST_POOL, QuestArea::questPool);
        server.on(Op.QUEST_RESULT, QuestArea::cancelProduction);
        server.on(Op.TASK_ACCEPT, QuestArea::accept);
        server.on(Op.TASK_SUBMIT, QuestArea::submit);
        server.on(Op.TASK_NAVIGATE, QuestArea::navigate);
        server.on(Op.TASK_ABANDON, QuestArea::abandon);
        server.on(Op.OFFLINE_LIST, QuestArea::offlineList);
        server.on(Op.OFFLINE_ACCEPT, QuestArea::offlineAccept);
        server.on(Op.NPC_ACTION, QuestArea::npcAction);
        server.on(Op.TASKBOARD, QuestArea::boardPoll);
        server.on(Op.TASKBOARD_ACTION, QuestArea::boardDig);
        server.on(Op.TASKBOARD_QUIT, QuestArea::boardQuit);
        server.on(Op.REPORTS, QuestArea::reports);
        server.on(Op.REPORT, QuestArea::report);
    }

    // ---- Tasks ----

    /** short NPC id: byte count of task records (Task.fromBytes) the NPC offers the role now. */
    static void questData(Session s, In req, Out reply) throws Exception {
        Role r = SessionArea.role(s);
        int npc = req.readShort();
        List<TaskDef> offered = new ArrayList<TaskDef>();
        for (TaskDef t : s.world.tasks.values()) {
            boolean here = t.giverMap == r.mapId && t.giverNpc == npc;
            if (here && offered(s.world, r, t)) {
                offered.add(t);
            }
        }
        reply.writeByte(offered.size());
        for (TaskDef t : offered) {
            reply.writeBytes(Records.taskStream(s.world, t, r));
        }
    }

    /**
     * The tasks every giver offers the role now (the quest page's 可接任务): byte count of (task
     * record, String the giver's name, String the giver's map name).
     */
    static void questPool(Session s, In req, Out reply) throws Exception {
        Role r = SessionArea.role(s);
        List<TaskDef> offered = new ArrayList<TaskDef>();
        for (TaskDef t : s.world.tasks.values()) {
            if (offered(s.world, r, t)) {
                offered.add(t);
            }
        }
        reply.writeByte(offered.size());
        for (TaskDef t : offered) {
            GameMap m = s.world.map(t.giverMap);
            reply.writeBytes(Records.taskStream(s.world, t, r)).writeString(m.npc(t.giverNpc).name).writeString(m.name);
        }
    }

    /** Neither done nor held, and its chain open. */
    private static boolean offered(World w, Role r, TaskDef t) {
        return !r.doneTasks.get(t.id) && !r.tasks.containsKey(t.id) && previousDone(w, r, t);
    }

    /** A task of the chain is offered once the task leading to it is done. */
    private static boolean previousDone(World w, Role r, TaskDef t) {
        for (TaskDef p : w.tasks.values()) {
            if (p.next == t.id && !r.doneTasks.get(p.id)) {
                return false;
            }
        }
        return t.after == 0 || r.doneTasks.get(t.after);
    }

    /**
     * short NPC id, short task id: boolean "already held" (false = accepted now, the client adds
     * it); true is followed by byte status (non-zero: String error).
     */
    static void accept(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        req.readShort();
        int id = req.readShort();
        TaskDef t = s.world.tasks.get(id);
        String error = null;
        if (t == null) {
            error = "任务不存在";
        } else if (r.doneTasks.get(id)) {
            error = "你已经完成过该任务";
        } else if (r.level() < t.minLevel) {
            error = "等级不足，需要" + t.minLevel + "级";
        } else if (!r.tasks.containsKey(id) && r.tasks.size() >= 10) {
            error = "同时最多接受10个任务";
        }
        if (error != null) {
            reply.writeBoolean(true).writeByte(-1).writeString(error);
            return;
        }
        // a task held already is taken as accepted again
        r.tasks.put(id, new int[1]);
        reply.writeBoolean(false);
        s.server.log(r.name + " accepted task " + id);
    }

    /**
     * short NPC id, short task id, int chosen item id, int chest (a chest task: the chest chosen on
     * the treasure screen): the result block, then the random box (byte 0: none).
     */
    static void submit(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int npc = req.readShort();
        int id = req.readShort();
        req.readInt();
        int chest = req.readInt();
        TaskDef t = s.world.tasks.get(id);
        String error = null;
        if (t == null || !r.tasks.containsKey(id)) {
            error = "你没有接受该任务";
        } else if (t.handInMap != r.mapId || t.handInNpc != npc) {
            GameMap hm = s.world.map(t.handInMap);
            error = "请到" + hm.name + "找" + hm.npc(t.handInNpc).name + "交任务";
        } else if (t.goalItem > 0 && r.bag.countKind(t.goalItem) < t.goalCount) {
            error = "任务目标尚未完成";
        } else if (!r.bag.canAdd(s.world.item(t.rewardItems.length > 0 ? t.rewardItems[0][0] : 2001), 1)) {
            error = "背包已满，请先整理背包";
        } else if (t.chests && (RewardArea.chestsLeft(s.world, r, RewardArea.TREASURE_TASK, id) <= 0 || chest < 0 || chest > 2)) {
            error = "请先选择宝箱";
        }
        if (error != null) {
            s.refuse(error);
            return;
        }
        if (t.goalItem > 0) {
            r.bag.takeKind(t.goalItem, t.goalCount);
        }
        r.tasks.remove(id);
        r.doneTasks.set(id);
        r.gainExp(t.exp);
        r.addAttr(Role.REPUTATION, t.reputation);
        r.addAttr(Role.COPPER, t.copper);
        List<Item> gained = new ArrayList<Item>();
        Item prize = t.chests ? RewardArea.takeChest(r, RewardArea.TREASURE_TASK, id, chest) : null;
        for (int[] ri : prize != null ? new int[][] { { prize.def.id, prize.count } } : t.rewardItems) {
            gained.addAll(r.bag.addKind(s.world.item(ri[0]), ri[1]));
        }
        Records.result(reply, r, new int[] { Role.REPUTATION, Role.COPPER }, gained);
        if (prize != null) {
            RewardArea.box(reply, r, id);
        } else {
            reply.writeByte(0);
        }
        s.server.log(r.name + " handed in task " + id);
    }

    /**
     * short task id, byte flags (2 held, 1 not): byte status (-111 the target is on this map),
     * boolean map follows (false here), String text.
     */
    static void navigate(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int id = req.readShort();
        int flags = req.readByte();
        TaskDef t = s.world.tasks.get(id);
        if (t == null) {
            reply.writeError("任务不存在");
            return;
        }
        int npcId = flags == 2 ? t.handInNpc : t.giverNpc;
        GameMap m = s.world.map(flags == 2 ? t.handInMap : t.giverMap);
        Npc n = m.npc(npcId);
        if (t.goalItem > 0 && t.action == 0 && flags == 2 && r.bag.countKind(t.goalItem) < t.goalCount) {
            for (GameMap gm : s.world.maps.values()) {
                for (Npc mn : gm.npcs) {
                    if (!mn.actionOptions.isEmpty() && s.world.monsters.containsKey(mn.actionOptions.get(0)[1])) {
                        if (gm.id == r.mapId) {
                            reply.writeByte(-111).writeString(mn.name);
                        } else {
                            reply.writeByte(0).writeBoolean(false).writeString("去" + gm.name + "打败" + mn.name);
                        }
                        return;
                    }
                }
            }
        }
        if (m.id == r.mapId) {
            reply.writeByte(-111).writeString(n.name);
            return;
        }
        reply.writeByte(0).writeBoolean(false).writeString("目标<" + n.name + ">在" + m.name + "(" + n.tileX + "," + n.tileY + ")");
    }

    /** short task id: the task is dropped. */
    static void abandon(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int id = req.readShort();
        if (r.tasks.remove(id) == null) {
            reply.writeError("你没有接受该任务");
            return;
        }
        reply.writeByte(0);
        s.server.log(r.name + " abandoned task " + id);
    }

    /** byte count of (short id, String name, String description, short contribution). */
    static void offlineList(Session s, In req, Out reply) {
        reply.writeByte(s.world.offlineTasks.size());
        for (Object[] t : s.world.offlineTasks) {
            reply.writeShort((Integer) t[0]).writeString((String) t[1]).writeString((String) t[2]).writeShort((Integer) t[3]);
        }
    }

    /** short task id: byte status, String text; the client then goes offline. */
    static void offlineAccept(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int id = req.readShort();
        for (Object[] t : s.world.offlineTasks) {
            if ((Integer) t[0] == id) {
                r.offlineTask = id;
                r.offlineSince = System.currentTimeMillis();
                reply.writeByte(0).writeString("你开始了离线任务<" + t[1] + ">。" + t[2] + "\n再次登录时结算。");
                return;
            }
        }
        reply.writeError("离线任务不存在");
    }

    // ---- NPC actions ----

    /**
     * short action id, int NPC id: byte status, then the result block. Monster
     * ids fight (the battle is pushed after the reply, its loot comes with its last step), 201 opens
     * the task scene, 301 rests.
     */
    static void npcAction(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int action = req.readShort();
        req.readInt();
        World.Monster m = s.world.monsters.get(action);
        if (m != null) {
            if (r.battle != null) {
                reply.writeError("你正在战斗中");
                return;
            }
            if (r.attr(Role.HP) <= 1) {
                reply.writeError("生命值太低，先去驿站休息吧");
                return;
            }
            BattleArea.fight(s, r, m, new StringBuilder());
            reply.writeByte(0);
            Records.result(reply, r, new int[] { Role.COPPER }, Collections.<Item>emptyList());
            return;
        }
        if (action == ACTION_TASK_SCENE) {
            int tries = (Integer) r.extras.getOrDefault("sceneTries", SCENE_TRIES);
            if (tries <= 0) {
                reply.writeError("今天的寻宝次数已用完");
                return;
            }
            r.taskScene = new TaskScene(4, System.nanoTime());
            reply.writeByte(0);
            Records.result(reply, r, new int[0], Collections.<Item>emptyList());
            s.push(Op.PUSH_TASK_SCENE, r.taskScene.startPacket(r));
            return;
        }
        if (action == ACTION_REST) {
            if (r.attr(Role.COPPER) < REST_PRICE) {
                reply.writeError("铜钱不足，休息需要" + REST_PRICE + "铜钱");
                return;
            }
            r.addAttr(Role.COPPER, -REST_PRICE);
            r.setAttr(Role.HP, r.maxHp());
            r.setAttr(Role.MP, r.maxMp());
            reply.writeByte(0);
            Records.result(reply, r, new int[] { Role.COPPER }, Collections.<Item>emptyList());
            return;
        }
        reply.writeError("这里没有可做的事");
    }

    // ---- Task scene ----

    /**
     * short task id: byte type (-1 String error; 0 update: the finds, byte selected, int time
     * left, short task id; 1 end: the finds, boolean success, the result block or String text,
     * byte tries left).
     */
    static void boardPoll(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        req.readShort();
        TaskScene ts = r.taskScene;
        if (ts == null) {
            reply.writeByte(2);
            return;
        }
        boolean end = ts.finished();
        reply.writeByte(end ? 1 : 0);
        reply.writeByte(ts.finds.size());
        for (int[] f : ts.finds) {
            reply.writeByte(f[0]).writeString("挖到了" + f[1] + "铜钱！").writeShort(-1).writeShort(0);
            reply.writeInt(r.attr(Role.HP)).writeInt(r.maxHp()).writeInt(0).writeInt(0);
            reply.writeInt(r.attr(Role.GOLD)).writeInt(r.attr(Role.REPUTATION)).writeInt(r.attr(Role.COPPER));
            reply.writeBoolean(false);
        }
        ts.finds.clear();
        if (!end) {
            reply.writeByte(ts.selected).writeInt(ts.remainingMs()).writeShort(ts.taskId);
            return;
        }
        int tries = (Integer) r.extras.getOrDefault("sceneTries", SCENE_TRIES) - 1;
        r.extras.put("sceneTries", tries);
        r.taskScene = null;
        if (ts.found >= TaskScene.TREASURES) {
            reply.writeBoolean(true);
            r.gainExp(100);
            List<Item> gained = r.bag.addKind(s.world.item(2004), 1);
            Records.result(reply, r, new int[] { Role.COPPER }, gained);
        } else {
            reply.writeBoolean(false).writeString("时间到了，只找到" + ts.found + "处宝藏。");
        }
        reply.writeByte(Math.max(0, tries));
    }

    /** byte block kind: the block is dug; byte count of options (0: none, the client polls at once). */
    static void boardDig(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int kind = req.readByte();
        TaskScene ts = r.taskScene;
        int i = ts == null ? -1 : ts.index(kind);
        if (i < 0 || ts.opened[i]) {
            reply.writeByte(0);
            return;
        }
        ts.opened[i] = true;
        ts.selected = i;
        if (ts.treasure[i]) {
            int copper = 50 + 10 * ts.found;
            ts.found++;
            r.addAttr(Role.COPPER, copper);
            ts.finds.add(new int[] { i, copper });
        }
        reply.writeByte(0);
    }

    static void boardQuit(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        r.taskScene = null;
    }

    // ---- Building productions ----

    /** int NPC id: byte count of production reports (ResultReport.readFrom, no item needed) of the building. */
    static void reports(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int id = req.readInt();
        Npc n = s.world.map(r.mapId).npc(id);
        List<Object[]> prods = n == null ? Collections.<Object[]>emptyList() : n.productions;
        reply.writeByte(prods.size());
        for (Object[] p : prods) {
            int level = n.buildingLevel;
            reply.writeShort((Integer) p[1]).writeString((String) p[0]).writeShort(60).writeInt(10 * level).writeInt(5 * level);
            reply.writeInt(0).writeInt(0).writeInt(0).writeInt(10).writeString("收取" + n.name + "的租金，获得" + 100 * level + "铜钱。");
            reply.writeInt(0).writeInt(0).writeInt(20 * level).writeInt(0).writeInt(level).writeInt(0).writeByte(level);
            reply.writeByte(0).writeBoolean(false);
        }
    }

    /** int NPC id: the production's outcome: 8 ints, the currencies changed, two texts. */
    static void report(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int id = req.readInt();
        Npc n = s.world.map(r.mapId).npc(id);
        int level = n == null ? 1 : Math.max(1, n.buildingLevel);
        r.addAttr(Role.COPPER, 100 * level);
        r.addAttr(Role.CONTRIBUTION, level);
        reply.writeInt(r.attr(Role.GOLD)).writeInt(r.attr(Role.REPUTATION)).writeInt(r.attr(Role.COPPER));
        reply.writeInt(r.attr(Role.CONTRIBUTION)).writeInt(10 * level).writeInt(5 * level).writeInt(0).writeInt(0);
        reply.writeByte(0);
        reply.writeString("生产完成").writeString("获得" + 100 * level + "铜钱。");
    }

    /** int NPC id: the running production is cancelled. */
    static void cancelProduction(Session s, In req, Out reply) {
        SessionArea.role(s);
        req.readInt();
        reply.writeByte(0);
    }
}
