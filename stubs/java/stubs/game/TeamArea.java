/*
 * STAND-IN GAME SERVER (not the real game server): teams and duels (Network.OP_TEAM 116 and
 * OP_DUEL 117, sent by the menu of another player and the team page) and the players the team
 * page lists (OP_PLAYERS 119). Team members see each other's team chat (channel 4); a duel is a
 * battle between two roles, pushed to both.
 */
package stubs.game;

import java.util.ArrayList;
import java.util.List;

final class TeamArea implements Area {
    static final int MAX_MEMBERS = 5;
    /** TEAM kinds: 1 ask to join the target's team, 2 invite the target, 3 leave, 4 disband, 5 kick the target, 6 make the target leader. */
    static final int JOIN = 1, INVITE = 2, LEAVE = 3, DISBAND = 4, KICK = 5, PROMOTE = 6;

    public void register(GameStandIn server) {
        server.on(Op.TEAM, TeamArea::team);
        server.on(Op.DUEL, TeamArea::duel);
        server.on(Op.PLAYERS, TeamArea::players);
    }

    /** The members of the team led by leader (the leader first). */
    static List<Role> members(World w, int leader) {
        List<Role> list = new ArrayList<Role>();
        if (leader == 0) {
            return list;
        }
        Role l = w.role(leader);
        if (l != null) {
            list.add(l);
        }
        for (Role o : w.roles.values()) {
            if (o.teamLeader == leader && o.id != leader) {
                list.add(o);
            }
        }
        return list;
    }

    static void tell(World w, int leader, String text) {
        for (Role o : members(w, leader)) {
            SessionArea.push(o, 4, 0, "队伍", text);
        }
    }

    /**
     * byte tab (0 the other players of the map, 1 the team leaders, 2 the role's team), byte page
     * size, short page: short total, u8 count of (int id, String name, byte level, byte job).
     */
    static void players(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int tab = req.readByte();
        int size = req.readByte();
        int page = req.readShort();
        List<Role> all = new ArrayList<Role>();
        if (tab == 2) {
            all.addAll(members(s.world, r.teamLeader));
        } else {
            for (Role o : s.world.online(tab == 0 ? r.mapId : 0)) {
                if (tab == 0 ? o != r : o.teamLeader == o.id) {
                    all.add(o);
                }
            }
        }
        List<Role> p = ItemArea.page(all, size, Math.max(1, page));
        reply.writeShort(all.size()).writeByte(p.size());
        for (Role o : p) {
            reply.writeInt(o.id).writeString(o.name).writeByte(o.level()).writeByte(o.job);
        }
    }

    /**
     * byte kind, int target role id: byte status, int the role's team leader
     * (0: none), String what happened.
     */
    static void team(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int kind = req.readByte();
        Role t = s.world.role(req.readInt());
        World w = s.world;
        String done;
        switch (kind) {
            case JOIN:
            case INVITE: {
                if (t == null || !t.online() || t == r) {
                    reply.writeError("对方不在线");
                    return;
                }
                Role leader = kind == JOIN ? t : r;
                Role joiner = kind == JOIN ? r : t;
                if (joiner.teamLeader != 0) {
                    reply.writeError(joiner == r ? "你已经在队伍中" : "对方已经在队伍中");
                    return;
                }
                if (leader.teamLeader != 0 && leader.teamLeader != leader.id) {
                    reply.writeError("只有队长可以招收队员");
                    return;
                }
                if (members(w, leader.id).size() >= MAX_MEMBERS) {
                    reply.writeError("队伍已满");
                    return;
                }
                leader.teamLeader = leader.id;
                joiner.teamLeader = leader.id;
                done = joiner.name + "加入了" + leader.name + "的队伍";
                tell(w, leader.id, done);
                break;
            }
            case LEAVE:
                if (r.teamLeader == 0) {
                    reply.writeError("你不在队伍中");
                    return;
                }
                int old = r.teamLeader;
                done = r.name + "离开了队伍";
                tell(w, old, done);
                if (old == r.id) {
                    disband(w, old);
                } else {
                    r.teamLeader = 0;
                    if (members(w, old).size() <= 1) {
                        disband(w, old);
                    }
                }
                break;
            case DISBAND:
                if (r.teamLeader != r.id) {
                    reply.writeError("只有队长可以解散队伍");
                    return;
                }
                done = "队伍已解散";
                tell(w, r.id, done);
                disband(w, r.id);
                break;
            case KICK:
            case PROMOTE:
                if (r.teamLeader != r.id || t == null || t.teamLeader != r.id || t == r) {
                    reply.writeError(r.teamLeader != r.id ? "只有队长可以这样做" : "对方不是你的队员");
                    return;
                }
                if (kind == KICK) {
                    done = t.name + "被请出了队伍";
                    tell(w, r.id, done);
                    t.teamLeader = 0;
                    if (members(w, r.id).size() <= 1) {
                        disband(w, r.id);
                    }
                } else {
                    for (Role o : members(w, r.id)) {
                        o.teamLeader = t.id;
                    }
                    done = t.name + "成为了队长";
                    tell(w, t.id, done);
                }
                break;
            default:
                reply.writeError("操作无效");
                return;
        }
        reply.writeByte(0).writeInt(r.teamLeader).writeString(done);
    }

    static void disband(World w, int leader) {
        for (Role o : members(w, leader)) {
            o.teamLeader = 0;
        }
    }

    /** int target role id: byte status; the duel's battle is pushed to both roles. */
    static void duel(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        Role t = s.world.role(req.readInt());
        if (t == null || !t.online() || t == r || t.mapId != r.mapId) {
            reply.writeError("对方不在附近");
            return;
        }
        if (r.battle != null || t.battle != null) {
            reply.writeError("战斗中不能决斗");
            return;
        }
        Battle.Record rec = new Battle.Record(r.name + "决斗" + t.name);
        int hpA = r.attr(Role.HP);
        int hpB = t.attr(Role.HP);
        rec.fighters.add(new Battle.Fighter(0, r.id, r.name, 3, hpA, r.maxHp()));
        rec.fighters.add(new Battle.Fighter(20, t.id, t.name, 3, hpB, t.maxHp()));
        int atkA = 5 + 2 * r.attr(Role.STR);
        int atkB = 5 + 2 * t.attr(Role.STR);
        while (rec.rounds.size() < BattleArea.MAX_ROUNDS && hpA > 0 && hpB > 0) {
            hpB -= atkA;
            int back = hpB > 0 ? atkB : 0;
            hpA -= back;
            rec.rounds.add(new int[] { atkA, back });
        }
        rec.won = hpB <= 0 || hpA > hpB;
        Role winner = rec.won ? r : t;
        rec.summary = winner.name + "赢得了决斗";
        reply.writeByte(0);
        Battle mine = new Battle(rec, true);
        mine.endMessage = rec.summary;
        BattleArea.start(s, r, mine);
        if (t.session != null) {
            t.battle = new Battle(rec, true);
            t.battle.endMessage = rec.summary;
            t.session.push(Op.PUSH_BATTLE_START, t.battle.startPacket());
        }
        winner.addAttr(15, 1);
        (winner == r ? t : r).addAttr(16, 1);
    }
}
