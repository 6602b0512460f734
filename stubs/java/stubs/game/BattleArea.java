/*
 * STAND-IN GAME SERVER (not the real game server): the battle area. A fight starts from an NPC
 * action on a monster (QuestArea calls fight): the outcome is worked out at once, the reply
 * carries the loot, and OP_PUSH_BATTLE_START opens the battle. The client then asks for each step
 * (OP_BATTLE_MOVE, OP_BATTLE_ACTION, OP_BATTLE_STATE) and gets OP_PUSH_BATTLE_STEP; retreat ends
 * the battle. A finished fight is mailed to the role as a battle report (战报邮件) that OP_RECORD
 * plays again.
 */
package stubs.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

final class BattleArea implements Area {
    private static final Random RANDOM = new Random();
    static final int MAX_ROUNDS = 10;
    /** The battles a role can keep (the role panel lists three). */
    static final int SAVED_MAX = 3;

    public void register(GameStandIn server) {
        server.on(Op.BATTLE_MOVE, BattleArea::step);
        server.on(Op.BATTLE_ACTION, BattleArea::step);
        server.on(Op.BATTLE_STATE, BattleArea::state);
        server.on(Op.BATTLE_RETREAT, BattleArea::retreat);
        server.on(Op.RECORD, BattleArea::record);
        server.on(Op.SAVE_BATTLE, BattleArea::save);
        server.on(Op.SUB_PLAYERS, BattleArea::saved);
    }

    /** A battle kept by 保存战斗: its name and what it was. */
    static final class Saved {
        final String name;
        final Battle.Record record;

        Saved(String name, Battle.Record record) {
            this.name = name;
            this.record = record;
        }
    }

    @SuppressWarnings("unchecked")
    static List<Saved> savedOf(Role r) {
        return (List<Saved>) r.extras.computeIfAbsent("savedBattles", k -> new ArrayList<Saved>());
    }

    /**
     * long mail id, String name: the battle of the report is kept under the name (at most
     * SAVED_MAX, the oldest dropped). byte status, String message.
     */
    static void save(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        long id = req.readLong();
        String name = req.readString().trim();
        MailMsg mail = null;
        for (MailMsg m : s.world.mails) {
            if (m.to == r.id && m.id == id && m.record != null) {
                mail = m;
            }
        }
        if (mail == null) {
            reply.writeError("没有找到该战斗记录");
            return;
        }
        if (name.isEmpty()) {
            reply.writeError("请输入战斗的名字");
            return;
        }
        List<Saved> saved = savedOf(r);
        if (saved.size() >= SAVED_MAX) {
            saved.remove(0);
        }
        saved.add(new Saved(name, mail.record));
        reply.writeByte(0).writeString("战斗已保存为“" + name + "”");
    }

    /** int role id: the battles the role saved, u8 count of (int record id, String name). */
    static void saved(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        req.readInt();
        List<Saved> saved = savedOf(r);
        reply.writeByte(saved.size());
        for (Saved b : saved) {
            reply.writeInt((int) b.record.id).writeString(b.name);
        }
    }

    /**
     * Fights the monster: the rounds are worked out now; a win gives experience, copper and the
     * loot (added to the bag; the client is sent it with the battle's last step). The battle push
     * follows the reply.
     */
    static void fight(Session s, Role r, World.Monster m, StringBuilder text) {
        Battle.Record rec = new Battle.Record(m.name);
        int hp = r.attr(Role.HP);
        int monsterHp = m.hp;
        int attack = r.attr(Role.STR) * 2 + 5;
        for (Item it : r.bag.range(Bag.WORN_FIRST, Bag.WORN_LAST)) {
            attack += it.def.power;
        }
        int armor = r.attr(Role.CON);
        rec.fighters.add(new Battle.Fighter(0, r.id, r.name, 3, hp, r.maxHp()));
        rec.fighters.add(new Battle.Fighter(20, -m.id, m.name, 1, m.hp, m.hp));
        while (rec.rounds.size() < MAX_ROUNDS && hp > 0 && monsterHp > 0) {
            int dealt = attack + RANDOM.nextInt(5);
            monsterHp -= dealt;
            int taken = 0;
            if (monsterHp > 0) {
                taken = Math.max(1, m.attack + RANDOM.nextInt(4) - armor / 2);
                hp -= taken;
            }
            rec.rounds.add(new int[] { dealt, taken });
        }
        rec.won = monsterHp <= 0 && hp > 0;
        r.setAttr(Role.HP, Math.max(1, hp));
        List<Item> gained = new ArrayList<Item>();
        if (rec.won) {
            r.addAttr(15, 1);
            r.gainExp(m.exp);
            r.addAttr(Role.COPPER, m.copper);
            if (m.lootItem > 0 && r.bag.canAdd(s.world.item(m.lootItem), m.lootCount)) {
                gained.addAll(r.bag.addKind(s.world.item(m.lootItem), m.lootCount));
            }
            rec.summary = "战胜" + m.name + "，获得经验" + m.exp + "、铜钱" + m.copper
                + (gained.isEmpty() ? "" : "、" + s.world.item(m.lootItem).name + "x" + m.lootCount);
        } else {
            r.addAttr(16, 1);
            rec.summary = "不敌" + m.name + "，请提高实力后再来挑战。";
        }
        text.append(rec.summary);
        Battle b = new Battle(rec, false);
        if (rec.won) {
            b.lootItem = m.lootItem;
            b.lootCount = gained.isEmpty() ? 0 : m.lootCount;
            b.loot = gained;
        }
        start(s, r, b);
    }

    /** Opens the battle on the client (OP_PUSH_BATTLE_START after the current reply). */
    static void start(Session s, Role r, Battle b) {
        r.battle = b;
        s.push(Op.PUSH_BATTLE_START, b.startPacket());
        s.server.log(r.name + " battle " + b.id + " (" + b.record.name + ", " + b.record.rounds.size() + " rounds)");
    }

    /** String name, [int flags,] int step, ...: the step asked for is played and pushed. */
    static void step(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        Battle b = r.battle;
        if (b == null) {
            return;
        }
        req.readString();
        if (req.remaining() > 12) {
            req.readInt();
        }
        int asked = req.readInt();
        b.step = Math.min(Math.max(b.step, asked), b.record.rounds.size() + 1);
        if (b.step >= b.record.rounds.size()) {
            end(s, r, b);
        }
        s.push(Op.PUSH_BATTLE_STEP, b.stepPacket());
    }

    /** int flags: the step reached is pushed again. */
    static void state(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        if (r.battle != null) {
            s.push(Op.PUSH_BATTLE_STEP, r.battle.stepPacket());
        }
    }

    /** int flags, int dx, int dy: the role leaves the battle. */
    static void retreat(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        Battle b = r.battle;
        if (b == null) {
            return;
        }
        b.step = b.record.rounds.size() + 1;
        end(s, r, b);
        s.push(Op.PUSH_BATTLE_STEP, b.stepPacket());
    }

    /** The battle is over: a real fight is reported by mail (a battle report that can be replayed). */
    private static void end(Session s, Role r, Battle b) {
        if (b.ended) {
            return;
        }
        b.ended = true;
        r.battle = null;
        if (b.endMessage != null) {
            SessionArea.message(r, "战斗结束", b.endMessage);
        }
        if (!b.replay) {
            MailMsg m = s.world.sendMail(0, "战报", r.id, 3, "战报：" + b.record.name, b.record.summary);
            m.record = b.record;
        }
    }

    /**
     * int record id, byte kind, int player id: plays a battle again. kind 1 replays the battle
     * report mail with that id, kind 2 the saved battle with that record id. byte status (&lt;0:
     * String error); the battle follows as OP_PUSH_BATTLE_START.
     */
    static void record(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int id = req.readInt();
        int kind = req.readByte();
        req.readInt();
        Battle.Record rec = null;
        if (kind == 2) {
            for (Saved b : savedOf(r)) {
                if ((int) b.record.id == id) {
                    rec = b.record;
                }
            }
        } else {
            for (MailMsg m : s.world.mails) {
                if (m.to == r.id && m.record != null && (int) m.id == id) {
                    rec = m.record;
                }
            }
        }
        if (rec == null) {
            reply.writeError("没有找到该战斗记录");
            return;
        }
        if (r.battle != null) {
            reply.writeError("战斗中不能播放战斗");
            return;
        }
        reply.writeByte(0);
        Battle replay = new Battle(rec, true);
        replay.flags = 16;
        start(s, r, replay);
    }
}
