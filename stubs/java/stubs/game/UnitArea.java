/*
 * STAND-IN GAME SERVER (not the real game server): the role's units: attribute points, skills
 * (the teacher's list, learning, levels, slots, switching on/off, abandoning), followers (徒弟:
 * bag items of type 20, with their own state, skills, energy and name), recruited soldiers,
 * guards (护卫) and the buildings of the map (levels, upgrade, demolish).
 */
package stubs.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class UnitArea implements Area {
    /** Removing a point costs 2 声望 (StatPanel.LIMITS), at most 100 in all. */
    static final int UNASSIGN_PRICE = 2;
    static final int UNASSIGN_CAP = 100;
    static final int RENAME_PRICE = 50;
    static final int FOLLOWER_SKILL_SLOTS = 4;
    static final int GUARD_REFRESH_PRICE = 20;

    public void register(GameStandIn server) {
        server.on(Op.ASSIGN, UnitArea::assign);
        server.on(Op.SKILL_SHOP, UnitArea::skillShop);
        server.on(Op.LEARN_SKILL, UnitArea::learn);
        server.on(Op.PET_LEARN_SKILL, UnitArea::followerLearn);
        server.on(Op.SKILL_LEVEL, UnitArea::skillSlot);
        server.on(Op.SKILL_TRANSFER, UnitArea::abandonSkill);
        server.on(Op.SKILL_TOGGLE, UnitArea::toggleSkill);
        server.on(Op.MASTER_SKILLS, UnitArea::ownSkills);
        server.on(Op.PET_SKILLS, UnitArea::followerSkills);
        server.on(Op.ENERGY, UnitArea::energy);
        server.on(Op.PET, UnitArea::follower);
        server.on(Op.PET_REQUEST, UnitArea::followerRequest);
        server.on(Op.PET_NAME, UnitArea::rename);
        server.on(Op.FOLLOWER, UnitArea::followerCommand);
        server.on(Op.RECRUITS, UnitArea::recruitTypes);
        server.on(Op.RECRUIT, UnitArea::recruit);
        server.on(Op.RECRUIT_LIST, UnitArea::soldiers);
        server.on(Op.RECRUIT_LEVEL, UnitArea::soldierLevel);
        server.on(Op.GUARD_INFO, UnitArea::guardInfo);
        server.on(Op.GUARD_DETAIL, UnitArea::guardDetail);
        server.on(Op.GUARD_REFRESH, UnitArea::guardRefresh);
        server.on(Op.GUARD_MEMBERS, UnitArea::guardMembers);
        server.on(Op.NPC_PAGE, UnitArea::guardPage);
        server.on(Op.UNIT_COMMAND, UnitArea::unitCommand);
        server.on(Op.BUILDING_LEVELS, UnitArea::buildingLevels);
        server.on(Op.BUILDING_INFO, UnitArea::buildingInfo);
        server.on(Op.START_BUILD, UnitArea::build);
        server.on(Op.DEMOLISH, UnitArea::demolish);
    }

    // ---- Attribute points ----

    /** byte count of (short attribute 5/6/7, int points added; negative takes points back for 声望). */
    static void assign(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int n = req.readByte();
        int[][] changes = new int[n][];
        int added = 0;
        int removed = 0;
        for (int i = 0; i < n; i++) {
            changes[i] = new int[] { req.readShort(), req.readInt() };
            int a = changes[i][0];
            if (a < Role.STR || a > Role.SPI || r.attr(a) + changes[i][1] < 0) {
                reply.writeError("属性分配不正确");
                return;
            }
            if (changes[i][1] > 0) {
                added += changes[i][1];
            } else {
                removed -= changes[i][1];
            }
        }
        int price = Math.min(UNASSIGN_CAP, removed * UNASSIGN_PRICE);
        if (added > r.attr(Role.FREE_POINTS) + removed) {
            reply.writeError("可分配点数不足");
            return;
        }
        if (r.attr(Role.REPUTATION) < price) {
            reply.writeError("声望不足");
            return;
        }
        r.addAttr(Role.REPUTATION, -price);
        for (int[] c : changes) {
            r.addAttr(c[0], c[1]);
        }
        r.addAttr(Role.FREE_POINTS, removed - added);
        reply.writeByte(0);
        Records.result(reply, r, new int[] { Role.REPUTATION }, new ArrayList<Item>());
    }

    // ---- Skills ----

    static World.SkillDef skillDef(Session s, int id) {
        World.SkillDef d = s.world.skills.get(id);
        if (d == null) {
            throw new IllegalArgumentException("no skill " + id);
        }
        return d;
    }

    /** short skill shop: u8 count of the skills taught (Skill.readFull) at the level the role would learn next (past the top: learned). */
    static void skillShop(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int[] ids = s.world.skillShops.get((int) req.readShort());
        if (ids == null) {
            ids = new int[0];
        }
        reply.writeByte(ids.length);
        for (int id : ids) {
            World.SkillDef d = skillDef(s, id);
            int[] own = r.skills.get(id);
            int level = own == null ? 1 : own[0] + 1;
            Records.skill(reply, d, level, own == null || own[1] == 1, own == null ? -1 : own[2], true);
        }
    }

    /**
     * short skill shop, int skill id: byte result, int hp, int mp, int skill id,
     * short state, int 元宝/声望/铜钱 left, byte next level (&gt;0: its Skill.readFull record).
     */
    static void learn(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        req.readShort();
        int id = req.readInt();
        World.SkillDef d = s.world.skills.get(id);
        if (d == null) {
            reply.writeError("没有这种武功");
            return;
        }
        int[] own = r.skills.get(id);
        int level = own == null ? 1 : own[0] + 1;
        if (level > d.maxLevel) {
            reply.writeError(d.name + "已经学到最高级");
            return;
        }
        if (r.level() < d.minLevel + level - 1) {
            reply.writeError("等级不足，需要" + (d.minLevel + level - 1) + "级");
            return;
        }
        if (d.job > 0 && d.job != r.job) {
            reply.writeError("你的职业不能学习" + d.name);
            return;
        }
        if (!r.canPay(d.gold * level, d.reputation * level, d.copper * level)) {
            reply.writeError("学习" + d.name + "需要" + costText(d, level));
            return;
        }
        r.pay(d.gold * level, d.reputation * level, d.copper * level);
        r.skills.put(id, new int[] { level, own == null ? 1 : own[1], own == null ? -1 : own[2] });
        reply.writeByte(0).writeInt(r.attr(Role.HP)).writeInt(r.attr(Role.MP)).writeInt(id).writeShort(0);
        reply.writeInt(r.attr(Role.GOLD)).writeInt(r.attr(Role.REPUTATION)).writeInt(r.attr(Role.COPPER));
        nextLevel(reply, d, level);
        s.server.log(r.name + " learned " + d.name + " " + level);
    }

    private static void nextLevel(Out reply, World.SkillDef d, int level) {
        if (level < d.maxLevel) {
            reply.writeByte(level + 1);
            Records.skill(reply, d, level + 1, true, -1, true);
        } else {
            reply.writeByte(0);
        }
    }

    static String costText(World.SkillDef d, int level) {
        StringBuilder sb = new StringBuilder();
        if (d.gold > 0) {
            sb.append(d.gold * level).append("元宝");
        }
        if (d.reputation > 0) {
            sb.append(d.reputation * level).append("声望");
        }
        if (d.copper > 0) {
            sb.append(d.copper * level).append("铜钱");
        }
        return sb.toString();
    }

    /** short skill id, byte slot, byte unit kind: the skill is put in the slot. */
    static void skillSlot(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int id = req.readShort();
        int slot = req.readByte();
        int[] own = r.skills.get(id);
        if (own == null) {
            reply.writeError("你还没有学会这种武功");
            return;
        }
        for (int[] o : r.skills.values()) {
            if (o[2] == slot) {
                o[2] = -1;
            }
        }
        own[2] = slot;
        reply.writeByte(0);
    }

    /** short skill id, byte enable, byte unit kind: the skill is switched on or off. */
    static void toggleSkill(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int id = req.readShort();
        int enable = req.readByte();
        int[] own = r.skills.get(id);
        if (own == null) {
            reply.writeError("你还没有学会这种武功");
            return;
        }
        own[1] = enable == 0 ? 0 : 1;
        reply.writeByte(0);
    }

    /**
     * short skill id, byte type (0 the role, 1 the follower whose page is shown, Role.followerShown):
     * the skill is given up. int hp, int mp (the role's, or the follower's), int skill id, short
     * state, int 元宝/声望/铜钱 left.
     */
    static void abandonSkill(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int id = req.readShort();
        int type = req.readByte();
        Role.Follower f = r.followerShown;
        if (type == 1) {
            if (f == null || f.skills.remove(id) == null) {
                reply.writeError("徒弟没有这种武功");
                return;
            }
            reply.writeInt(f.hp).writeInt(f.level * 10);
        } else {
            r.skills.remove(id);
            reply.writeInt(r.attr(Role.HP)).writeInt(r.attr(Role.MP));
        }
        reply.writeInt(id).writeShort(0);
        reply.writeInt(r.attr(Role.GOLD)).writeInt(r.attr(Role.REPUTATION)).writeInt(r.attr(Role.COPPER));
    }

    /**
     * int unit id: u8 count of the role's skills (Skill.readFull, as the skill shop sends them: at
     * the level the role would learn next, past the top: learned).
     */
    static void ownSkills(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        req.readInt();
        reply.writeByte(r.skills.size());
        for (Map.Entry<Integer, int[]> e : r.skills.entrySet()) {
            int[] v = e.getValue();
            Records.skill(reply, skillDef(s, e.getKey()), v[0] + 1, v[1] == 1, v[2], true);
        }
    }

    // ---- Followers ----

    /** The role's followers: one per follower item (type 20) in the bag, made on first sight. */
    static List<Role.Follower> followerStates(Session s, Role r) {
        List<Role.Follower> list = new ArrayList<Role.Follower>();
        for (Item it : r.bag.range(0, Bag.STORE_LAST)) {
            if (it.def.type == 20) {
                list.add(state(r, it));
            }
        }
        return list;
    }

    static Role.Follower state(Role r, Item it) {
        Role.Follower f = r.followers.get(it.uid);
        if (f == null) {
            f = new Role.Follower(r.followers.size() + 1, it.def.name);
            r.followers.put(it.uid, f);
        }
        return f;
    }

    static Item itemOf(Role r, Role.Follower f) {
        for (Item it : r.bag.range(0, Bag.STORE_LAST)) {
            if (it.def.type == 20 && r.followers.get(it.uid) == f) {
                return it;
            }
        }
        return null;
    }

    static Role.Follower followerById(Session s, Role r, int id) {
        for (Role.Follower f : followerStates(s, r)) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }

    /** The energy of the role's first follower. */
    static void energy(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        List<Role.Follower> list = followerStates(s, r);
        reply.writeShort(list.isEmpty() ? 0 : list.get(0).energy);
    }

    /** short bag slot of the follower item: its follower record. */
    static void follower(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        Item it = r.bag.get(req.readShort());
        if (it == null || it.def.type != 20) {
            reply.writeByte(-1);
            return;
        }
        Records.follower(reply, s.world, state(r, it), it);
    }

    /**
     * int request id, the tagged arguments: request 2 with a listing id gives the follower record
     * of a follower on sale; any other gives the role's first follower.
     */
    static void followerRequest(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int requestId = req.readInt();
        List<Object> args = readArgs(req);
        if (requestId == 2 && !args.isEmpty() && args.get(0) instanceof Long) {
            World.Listing l = TradeArea.find(s.world.listings, (Long) args.get(0));
            if (l != null && l.item.def.type == 20) {
                Records.follower(reply, s.world, new Role.Follower(0, l.item.def.name), l.item);
                return;
            }
            reply.writeByte(-1);
            return;
        }
        List<Role.Follower> list = followerStates(s, r);
        if (list.isEmpty()) {
            reply.writeByte(-1);
            return;
        }
        Records.follower(reply, s.world, list.get(0), itemOf(r, list.get(0)));
    }

    /** The arguments of Network.writeArgs: u8 count of (tag 0 String, 1 int, 2 long, 3 boolean; value). */
    static List<Object> readArgs(In req) {
        List<Object> args = new ArrayList<Object>();
        int n = req.remaining() > 0 ? req.readByte() : 0;
        for (int i = 0; i < n; i++) {
            switch (req.readByte()) {
                case 1:
                    args.add(req.readInt());
                    break;
                case 2:
                    args.add(req.readLong());
                    break;
                case 3:
                    args.add(req.readBoolean());
                    break;
                default:
                    args.add(req.readString());
                    break;
            }
        }
        return args;
    }

    /**
     * short bag slot, String name: the follower is renamed for 50 声望, the 声望 short of it paid in
     * 元宝, one for one (the client asks the player first: 声望不够，需要…元宝代替); int 元宝/声望/铜钱 left.
     */
    static void rename(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        Item it = r.bag.get(req.readShort());
        String name = req.readString().trim();
        int inGold = Math.max(0, RENAME_PRICE - r.attr(Role.REPUTATION));
        if (it != null && it.def.type == 20 && !name.isEmpty() && name.length() <= 8 && r.attr(Role.GOLD) >= inGold) {
            r.pay(inGold, RENAME_PRICE - inGold, 0);
            state(r, it).name = it.name = name;
        } else {
            s.refuse("改名失败：" + (it == null ? "徒弟不存在" : name.isEmpty() ? "名字不能为空" : name.length() > 8 ? "名字太长" : "声望不足"));
        }
        reply.writeInt(r.attr(Role.GOLD)).writeInt(r.attr(Role.REPUTATION)).writeInt(r.attr(Role.COPPER));
    }

    /** int follower id, byte stage, the tagged arguments: the follower's bonus block (Pet.readExtras). */
    static void followerCommand(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        Role.Follower f = followerById(s, r, req.readInt());
        req.readByte();
        readArgs(req);
        if (f == null) {
            List<Role.Follower> list = followerStates(s, r);
            f = list.isEmpty() ? new Role.Follower(0, "") : list.get(0);
        }
        r.followerShown = f;
        Records.followerExtras(reply, f);
    }

    /** int follower id: u8 count of the skills it can learn (Skill.readFull, at its next level), byte skill slots. */
    static void followerSkills(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        Role.Follower f = followerById(s, r, req.readInt());
        r.followerShown = f;
        reply.writeByte(f == null ? 0 : s.world.skills.size());
        for (World.SkillDef d : f == null ? new ArrayList<World.SkillDef>() : s.world.skills.values()) {
            Integer have = f.skills.get(d.id);
            Records.skill(reply, d, have == null ? 1 : have + 1, true, -1, true);
        }
        reply.writeByte(FOLLOWER_SKILL_SLOTS);
    }

    /**
     * int follower id, int skill id: byte result (1 failed: short energy left;
     * 0: int hp, int mp, int skill id, short state, short energy, byte next level [readFull]).
     * Learning needs the follower's level as the role's learning needs the role's, takes 5 energy
     * and succeeds with the follower's loyalty as its chance.
     */
    static void followerLearn(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        Role.Follower f = followerById(s, r, req.readInt());
        World.SkillDef d = s.world.skills.get(req.readInt());
        if (f == null || d == null) {
            reply.writeError("徒弟或武功不存在");
            return;
        }
        Integer have = f.skills.get(d.id);
        int level = have == null ? 1 : have + 1;
        if (level > d.maxLevel) {
            reply.writeError(d.name + "已经学到最高级");
            return;
        }
        if (f.level < d.minLevel + level - 1) {
            reply.writeError("等级不足，需要" + (d.minLevel + level - 1) + "级");
            return;
        }
        if (have == null && f.skills.size() >= FOLLOWER_SKILL_SLOTS) {
            reply.writeError("徒弟的武功栏已满");
            return;
        }
        if (f.energy < d.energy) {
            reply.writeError("徒弟精力不足");
            return;
        }
        f.energy -= d.energy;
        if ((f.id * 31 + level * 17 + f.energy) % 100 >= f.loyalty) {
            reply.writeByte(1).writeShort(f.energy);
            return;
        }
        f.skills.put(d.id, level);
        reply.writeByte(0).writeInt(f.hp).writeInt(f.level * 10).writeInt(d.id).writeShort(0).writeShort(f.energy);
        nextLevel(reply, d, level);
    }

    // ---- Recruits ----

    static void recruitFields(Out o, World.RecruitType t, int level) {
        o.writeByte(t.id).writeString(t.name).writeInt(t.copper).writeByte(level).writeInt(t.hp + 10 * (level - 1));
        o.writeShort(t.attack + 2 * (level - 1)).writeShort(t.hp).writeShort(t.hp).writeByte(1);
        for (int i = 0; i < 10; i++) {
            o.writeShort(i == 0 ? t.attack : 0);
        }
        o.writeInt(0);
        for (int i = 0; i < 5; i++) {
            o.writeShort(0);
        }
    }

    static long cooldown(Role r, int type) {
        Long until = r.recruitCooldown.get(type);
        return until == null ? 0 : Math.max(0, until - System.currentTimeMillis());
    }

    /** int action, int page, int page size: int total, byte count of recruit types with their costs and cooldowns. */
    static void recruitTypes(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        req.readInt();
        int size = req.readInt();
        int page = req.readInt();
        List<World.RecruitType> all = new ArrayList<World.RecruitType>(s.world.recruitTypes.values());
        List<World.RecruitType> p = ItemArea.page(all, size, Math.max(1, page));
        reply.writeInt(all.size()).writeByte(p.size());
        for (World.RecruitType t : p) {
            reply.writeLong(cooldown(r, t.id)).writeByte(1).writeInt(t.gold).writeInt(t.reputation).writeInt(t.copper);
            reply.writeShort(t.id).writeBoolean(true);
            recruitFields(reply, t, 1);
            reply.writeBoolean(false);
        }
    }

    /** int action, int type id: long cooldown, int 元宝/声望/铜钱 left. */
    static void recruit(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        req.readInt();
        World.RecruitType t = s.world.recruitTypes.get(req.readInt());
        String error = null;
        if (t == null) {
            error = "没有这种士兵";
        } else if (cooldown(r, t.id) > 0) {
            error = "招募冷却中";
        } else if (!r.canPay(t.gold, t.reputation, t.copper)) {
            error = "招募" + t.name + "的费用不足";
        }
        if (error != null) {
            s.refuse(error);
        } else {
            r.pay(t.gold, t.reputation, t.copper);
            int[] have = r.soldiers.get(t.id);
            if (have == null) {
                r.soldiers.put(t.id, new int[] { 1, 1 });
            } else {
                have[0]++;
            }
            r.recruitCooldown.put(t.id, System.currentTimeMillis() + t.cooldownMs);
        }
        reply.writeLong(t == null ? 0 : cooldown(r, t.id));
        reply.writeInt(r.attr(Role.GOLD)).writeInt(r.attr(Role.REPUTATION)).writeInt(r.attr(Role.COPPER));
    }

    /**
     * int page, int page size: int total, byte count of the role's soldiers (by type: byte level, byte
     * level, short type, int state flags (OUT when sent out), then their fields).
     */
    static void soldiers(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int size = req.readInt();
        int page = req.readInt();
        List<Integer> all = new ArrayList<Integer>(r.soldiers.keySet());
        List<Integer> p = ItemArea.page(all, size, Math.max(1, page));
        reply.writeInt(all.size()).writeByte(p.size());
        for (int id : p) {
            World.RecruitType t = s.world.recruitTypes.get(id);
            int[] have = r.soldiers.get(id);
            reply.writeLong(cooldown(r, id)).writeByte(have[1]).writeByte(have[1]).writeShort(id);
            reply.writeInt(r.soldiersOut.contains(id) ? OUT : 0).writeBoolean(true);
            recruitFields(reply, t, have[1]);
            reply.writeInt(t.hp + 10 * (have[1] - 1)).writeBoolean(false);
        }
    }

    /**
     * int type id, int level: the soldiers' level (up to the role's level; 50 铜钱 per level raised):
     * int 元宝/声望/铜钱 left.
     */
    static void soldierLevel(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int[] have = r.soldiers.get(req.readInt());
        int level = req.readInt();
        if (have == null || level < 1 || level > r.level()) {
            reply.writeError("不能调整到该等级");
            return;
        }
        int price = Math.max(0, level - have[1]) * 50;
        if (r.attr(Role.COPPER) < price) {
            reply.writeError("铜钱不足");
            return;
        }
        r.addAttr(Role.COPPER, -price);
        have[1] = level;
        reply.writeInt(r.attr(Role.GOLD)).writeInt(r.attr(Role.REPUTATION)).writeInt(r.attr(Role.COPPER));
    }

    // ---- Guards ----

    /** The guards on offer are drawn again when the role has none or asks for a refresh. */
    static void drawGuards(Session s, Role r) {
        r.guardCandidates.clear();
        List<Integer> ids = new ArrayList<Integer>(s.world.guards.keySet());
        java.util.Collections.shuffle(ids);
        for (int id : ids) {
            if (!r.guards.contains(id) && r.guardCandidates.size() < 4) {
                r.guardCandidates.add(id);
            }
        }
        r.guardsBeaten.clear();
        r.guardRefreshAt = System.currentTimeMillis();
    }

    static void guardLists(Session s, Role r, Out reply) {
        List<List<Integer>> lists = new ArrayList<List<Integer>>();
        lists.add(r.guardCandidates);
        lists.add(r.guardsBeaten);
        lists.add(r.guards);
        for (List<Integer> list : lists) {
            reply.writeByte(list.size());
            for (int id : list) {
                World.Guard g = s.world.guards.get(id);
                reply.writeInt(g.id).writeString(g.name).writeByte(g.level).writeByte(1).writeByte(g.job).writeByte(3);
            }
        }
    }

    /**
     * The guard pool: the role's rank (-1, "5000名以外": the ranking of guardMembers holds guards
     * only), state, power, capacity, grade, time to refresh, cooldown, refresh price, count, the
     * three lists.
     */
    static void guardInfo(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        if (r.guardCandidates.isEmpty() && r.guardRefreshAt == 0) {
            drawGuards(s, r);
        }
        int power = 0;
        for (int id : r.guards) {
            power += s.world.guards.get(id).score();
        }
        long next = Math.max(0, r.guardRefreshAt + 3600000L - System.currentTimeMillis());
        reply.writeInt(-1).writeByte(0).writeInt(power).writeInt(4).writeByte(1).writeLong(next).writeShort(0);
        reply.writeInt(GUARD_REFRESH_PRICE).writeInt(r.guards.size());
        guardLists(s, r, reply);
    }

    /** int guard id: String name, byte level, byte job, int attack, int defense, int hp, int score, int troops. */
    static void guardDetail(Session s, In req, Out reply) {
        World.Guard g = s.world.guards.get(req.readInt());
        if (g == null) {
            throw new IllegalArgumentException("no such guard");
        }
        reply.writeString(g.name).writeByte(g.level).writeByte(g.job).writeInt(g.attack).writeInt(g.defense);
        reply.writeInt(g.hp).writeInt(g.score()).writeInt(g.troops);
    }

    /** A refresh costs 20 声望 (元宝 make up what is missing): int 元宝, int 声望, the new lists. */
    static void guardRefresh(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int rep = Math.min(GUARD_REFRESH_PRICE, r.attr(Role.REPUTATION));
        int gold = GUARD_REFRESH_PRICE - rep;
        if (r.attr(Role.GOLD) >= gold) {
            r.addAttr(Role.REPUTATION, -rep);
            r.addAttr(Role.GOLD, -gold);
            drawGuards(s, r);
        } else {
            s.refuse("您的声望不足！");
        }
        reply.writeInt(r.attr(Role.GOLD)).writeInt(r.attr(Role.REPUTATION));
        guardLists(s, r, reply);
    }

    /**
     * int page size, int page (the pager's level 90: pages after the first hold two more, and the
     * size sent is already the larger one): int total, byte count of (int rank, int id, String name,
     * byte job, byte kind, byte level, int score, byte state, byte troops/10).
     */
    static void guardMembers(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int size = req.readInt();
        int page = req.readInt();
        List<Integer> all = new ArrayList<Integer>(s.world.guards.keySet());
        all.sort((a, b) -> s.world.guards.get(b).score() - s.world.guards.get(a).score());
        int from = Math.min(all.size(), page > 1 ? (page - 1) * size - 2 : 0);
        List<Integer> p = all.subList(from, Math.min(all.size(), from + size));
        reply.writeInt(all.size()).writeByte(p.size());
        for (int id : p) {
            World.Guard g = s.world.guards.get(id);
            reply.writeInt(all.indexOf(id) + 1).writeInt(g.id).writeString(g.name).writeByte(g.job).writeByte(3);
            reply.writeByte(g.level).writeInt(g.score()).writeByte(r.guards.contains(id) ? 1 : 0).writeByte(g.troops / 10);
        }
    }

    /** The state flag of a guard or of soldiers sent out (Unit.isActive). */
    static final int OUT = 0x10;

    /** The NPC of the role's map with the id is a 兵部, whose 雇佣侍卫 opens the guard shop. */
    static boolean isGuardShop(Session s, Role r, int npcId) {
        Npc n = npcId > 0 ? s.world.map(r.mapId).npc(npcId) : null;
        return n != null && n.type == 11 && n.buildingType == 2;
    }

    /**
     * short action (0: the role's guards; a 兵部's NPC id: the guards its shop offers, those the
     * role has not hired), byte page size, short page: short total, byte count of guards
     * (Decor.readEntry with details: the state flags, OUT for a guard out; last the three prices
     * 元宝, 声望, 铜钱 of a guard on offer).
     */
    static void guardPage(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        boolean shop = isGuardShop(s, r, req.readShort());
        int size = req.readByte();
        int page = req.readShort();
        List<Integer> all = r.guards;
        if (shop) {
            all = new ArrayList<Integer>(s.world.guards.keySet());
            all.removeAll(r.guards);
        }
        reply.writeShort(all.size());
        if (all.isEmpty()) {
            return;
        }
        List<Integer> p = ItemArea.page(all, size, Math.max(1, page));
        reply.writeByte(p.size());
        for (int id : p) {
            World.Guard g = s.world.guards.get(id);
            reply.writeInt(g.id).writeString(g.name).writeByte(g.level).writeInt(g.job).writeInt(g.hp).writeInt(g.hp);
            reply.writeInt(r.guardsOut.contains(id) ? OUT : 0).writeByte(0).writeByte(1).writeInt(0);
            reply.writeInt(10).writeInt(g.attack).writeInt(g.attack + 5).writeByte(1).writeInt(g.defense).writeInt(5);
            reply.writeInt(80).writeShort(5);
            for (int i = 0; i < 8; i++) {
                reply.writeInt(0);
            }
            for (int i = 0; i < 5; i++) {
                reply.writeShort(0);
            }
            reply.writeInt(0).writeInt(0).writeInt(shop ? g.price() : 0);
        }
    }

    /**
     * byte command (1 出战, 2 休息, 3 解雇, 4 雇佣), boolean soldiers (the id is a recruit type the
     * role holds) or a guard, int id, short action (雇佣: the 兵部 whose guard shop offers the guard):
     * int the unit's state flags (OUT when out), int 元宝/声望/铜钱 left.
     */
    static void unitCommand(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int command = req.readByte();
        boolean soldiers = req.readBoolean();
        int id = req.readInt();
        int action = req.readShort();
        Set<Integer> out = soldiers ? r.soldiersOut : r.guardsOut;
        World.Guard g = s.world.guards.get(id);
        if (command == 4) {
            if (soldiers || g == null || r.guards.contains(id) || !isGuardShop(s, r, action)) {
                reply.writeError("没有这个侍卫");
                return;
            }
            if (r.attr(Role.COPPER) < g.price()) {
                reply.writeError("铜钱不足，雇佣" + g.name + "需要" + g.price() + "铜钱");
                return;
            }
            r.addAttr(Role.COPPER, -g.price());
            r.guards.add(id);
        } else if (soldiers ? !r.soldiers.containsKey(id) : !r.guards.contains(id)) {
            reply.writeError(soldiers ? "没有这种士兵" : "没有这个侍卫");
            return;
        } else if (command == 1) {
            out.add(id);
        } else if (command == 2) {
            out.remove(id);
        } else {
            out.remove(id);
            if (soldiers) {
                r.soldiers.remove(id);
            } else {
                r.guards.remove(Integer.valueOf(id));
            }
        }
        reply.writeInt(out.contains(id) ? OUT : 0);
        reply.writeInt(r.attr(Role.GOLD)).writeInt(r.attr(Role.REPUTATION)).writeInt(r.attr(Role.COPPER));
        s.server.log(r.name + " " + (soldiers ? "soldiers " : "guard ") + id + " command " + command);
    }

    // ---- Buildings ----

    static Npc building(Session s, Role r, int id) {
        Npc n = s.world.map(r.mapId).npc(id);
        if (n == null || n.type != 11) {
            throw new IllegalArgumentException("no building " + id);
        }
        return n;
    }

    /** One upgrade level (BuildingUpgrade.readLevel): type, level, the six costs, nation level, prosperity, text. */
    static void level(Out o, int type, int level, int[] c) {
        o.writeByte(type).writeByte(level);
        for (int v : c) {
            o.writeInt(v);
        }
        o.writeByte(1).writeInt(level * 50).writeString("升级到" + level + "级");
    }

    /** byte count of every upgrade level of every building type. */
    static void buildingLevels(Session s, In req, Out reply) {
        List<Object[]> all = new ArrayList<Object[]>();
        for (Map.Entry<Integer, int[][]> e : s.world.buildingCosts.entrySet()) {
            for (int lv = 1; lv < e.getValue().length; lv++) {
                all.add(new Object[] { e.getKey(), lv + 1, e.getValue()[lv] });
            }
        }
        reply.writeByte(all.size());
        for (Object[] a : all) {
            level(reply, (Integer) a[0], (Integer) a[1], (int[]) a[2]);
        }
    }

    /** int building (NPC) id: byte status (2 highest level; else the next level and the current resources). */
    static void buildingInfo(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        Npc n = building(s, r, req.readInt());
        int[][] costs = s.world.buildingCosts.get(n.buildingType);
        if (costs == null || n.buildingLevel >= costs.length) {
            reply.writeByte(2);
            return;
        }
        reply.writeByte(0);
        level(reply, n.buildingType, n.buildingLevel + 1, costs[n.buildingLevel]);
        reply.writeInt(r.attr(Role.GOLD)).writeInt(r.attr(Role.COPPER));
        int[] res = cityResources(s.world);
        // the nation level 0-based, as the country block sends it (the client shows it plus one)
        int nationLevel = CountryState.of(s.world).nationOf(r.id).level;
        reply.writeInt(res[0]).writeInt(res[1]).writeInt(res[2]).writeInt(res[3]).writeByte(nationLevel).writeInt(res[4]);
    }

    /** The city's wood, stone, iron, free land and prosperity (World.extras "city"). */
    static int[] cityResources(World w) {
        return (int[]) w.extras.computeIfAbsent("city", k -> new int[] { 1000, 1000, 500, 10, 100 });
    }

    /**
     * int building (NPC) id, int kind: the building goes up one level; byte 0, then the result
     * block (the 元宝 and 铜钱 left); the map is sent again.
     */
    static void build(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        Npc n = building(s, r, req.readInt());
        req.readInt();
        int[][] costs = s.world.buildingCosts.get(n.buildingType);
        if (costs == null || n.buildingLevel >= costs.length) {
            reply.writeError("该建筑已经是最高级！");
            return;
        }
        int[] c = costs[n.buildingLevel];
        int[] res = cityResources(s.world);
        if (r.attr(Role.GOLD) < c[0] || r.attr(Role.COPPER) < c[1] || res[0] < c[2] || res[1] < c[3] || res[2] < c[4] || res[3] < c[5]) {
            reply.writeError("升级所需资源不足");
            return;
        }
        r.addAttr(Role.GOLD, -c[0]);
        r.addAttr(Role.COPPER, -c[1]);
        for (int i = 0; i < 4; i++) {
            res[i] -= c[i + 2];
        }
        res[4] += 10;
        n.buildingLevel++;
        reply.writeByte(0);
        Records.result(reply, r, new int[] { Role.GOLD, Role.COPPER }, Collections.<Item>emptyList());
        mapChanged(s, r.mapId);
        s.server.log(r.name + " raised " + n.name + " to level " + n.buildingLevel);
    }

    /** int building (NPC) id: the building is pulled down to level 0 and its land comes back. */
    static void demolish(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        Npc n = building(s, r, req.readInt());
        if (n.buildingType == 1 || n.buildingLevel == 0) {
            reply.writeError("该建筑不能拆除!");
            return;
        }
        int[] res = cityResources(s.world);
        res[3] += n.buildingLevel;
        n.buildingLevel = 0;
        reply.writeByte(0);
        mapChanged(s, r.mapId);
    }

    /** OP_PUSH_MAP_CHANGED mode 1 to everyone on the map: their client asks for the map again. */
    static void mapChanged(Session s, int mapId) {
        for (Role o : s.world.online(mapId)) {
            if (o.session != null) {
                o.session.push(Op.PUSH_MAP_CHANGED, new Out().writeByte(1));
            }
        }
    }
}
