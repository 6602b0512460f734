/*
 * STAND-IN GAME SERVER (not the real game server): the war area: the world map (OP_WORLD_PENDING,
 * OP_WORLD_ACTION: travelling between maps, and into the siege field), the country war (国战:
 * OP_PUSH_WAR_START, the OP_WAR_DATA status pushed at each phase, joining, leaving and moving
 * armies, the armies, the battle log, the orders and the ranking by kills) and the siege field (征战地图:
 * OP_PUSH_SIEGE_START, regions, strongholds, attacks). A war is started by CountryArea when a
 * declaration is answered; a daemon timer then runs its turns (30 s to prepare the first, 20 s
 * the others, 6 s of fighting, at most 10 turns) and pushes the status to the roles taking part.
 * The state is WarState.
 */
package stubs.game;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class WarArea implements Area {
    /** The world-map marker of the siege field. */
    static final int SIEGE_MARKER = 100;
    /** The image of a region's battle map. */
    static final int BATTLE_MAP_IMAGE = 1100;
    /** OP_WORLD_ACTION's answer that takes the client back to the map without travelling. */
    static final int ALREADY_THERE = -111;

    public void register(GameStandIn server) {
        WarState.of(server.world);
        server.on(Op.WORLD_PENDING, WarArea::worldMap);
        server.on(Op.WORLD_ACTION, WarArea::travel);
        server.on(Op.WAR_DATA, WarArea::warData);
        server.on(Op.WAR_CANCEL, WarArea::warData);
        server.on(Op.WAR_ACTION, WarArea::warAction);
        server.on(Op.WAR_RECRUITS, WarArea::armies);
        server.on(Op.WAR_LOG, WarArea::battleLog);
        server.on(Op.PLAN_LIST, WarArea::plans);
        server.on(Op.WAR_RANKING, WarArea::ranking);
        server.on(Op.BATTLE_MAP, WarArea::battleMap);
        server.on(Op.BATTLE_DETAIL, WarArea::strongholdDetail);
        server.on(Op.REGION_RESULT, WarArea::attackStronghold);
        final World world = server.world;
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (world) {
                    try {
                        tick(server);
                    } catch (RuntimeException e) {
                        server.log("war timer: " + e);
                    }
                }
            }
        }, "game-stand-in-war");
        t.setDaemon(true);
        t.start();
    }

    // ---- The world map ----

    /** short current marker, bool true, byte count of (short id, String name, short x, short y, short icon, byte state). */
    static void worldMap(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        boolean member = CountryState.of(s.world).nationOf(r.id) != null;
        int[][] places = { { 1, 120, 520 }, { 2, 260, 320 }, { SIEGE_MARKER, 330, 140 } };
        List<int[]> shown = new ArrayList<int[]>();
        for (int[] p : places) {
            if (p[0] == SIEGE_MARKER || s.world.map(p[0]) != null) {
                shown.add(p);
            }
        }
        reply.writeShort(r.mapId).writeBoolean(true).writeByte(shown.size());
        for (int[] p : shown) {
            String name = p[0] == SIEGE_MARKER ? "征战地图" : s.world.map(p[0]).name;
            // State 2: the condition is not met (the siege field is for country members).
            int state = p[0] == SIEGE_MARKER && !member ? 2 : 1;
            reply.writeShort(p[0]).writeString(name).writeShort(p[1]).writeShort(p[2]).writeShort(0).writeByte(state);
        }
    }

    /**
     * int marker: the role travels there. byte result (-111 already there), byte 0
     * (no item used). A map is changed at once (the client asks for it back on the map state); the
     * siege field opens its scene (OP_PUSH_SIEGE_START).
     */
    static void travel(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int id = req.readInt();
        if (r.battle != null) {
            reply.writeError("战斗中不能移动！");
            return;
        }
        if (id == SIEGE_MARKER) {
            if (CountryState.of(s.world).nationOf(r.id) == null) {
                reply.writeError("只有国家成员才能进入征战地图！");
                return;
            }
            reply.writeByte(0).writeByte(0);
            s.push(Op.PUSH_SIEGE_START, siegeField(s.world, r));
            s.server.log(r.name + " entered the siege field");
            return;
        }
        GameMap m = s.world.map(id);
        if (m == null) {
            reply.writeError("该地图暂未开放！");
            return;
        }
        if (m.id == r.mapId) {
            reply.writeByte(ALREADY_THERE);
            return;
        }
        r.mapId = m.id;
        r.tileX = m.startX;
        r.tileY = m.startY;
        reply.writeByte(0).writeByte(0);
        s.push(Op.PUSH_MAP_CHANGED, new Out().writeByte(1));
        s.server.log(r.name + " travelled to map " + m.id);
    }

    // ---- The siege field ----

    /** The regions (ItemInfo.readInfo records); the frame shows how many strongholds the role's country holds there. */
    static Out siegeField(World w, Role r) {
        WarState ws = WarState.of(w);
        int side = side(w, r);
        Out o = new Out().writeByte(ws.regions.size());
        for (WarState.Region g : ws.regions.values()) {
            int held = 0;
            for (int id : g.strongholds) {
                if (ws.strongholds.get(id).owner == side) {
                    held++;
                }
            }
            o.writeShort(g.id).writeString(g.name).writeShort(g.x).writeShort(g.y).writeByte(Math.min(3, held)).writeShort(6);
        }
        return o;
    }

    /** The country a role fights for on the siege field (its country id, or minus its own id). */
    static int side(World w, Role r) {
        CountryState.Nation n = CountryState.of(w).nationOf(r.id);
        return n != null ? n.id : -r.id;
    }

    static String ownerName(World w, int owner) {
        if (owner == 0) {
            return "山贼";
        }
        if (owner < 0) {
            Role r = w.role(-owner);
            return r == null ? "无主" : r.name;
        }
        CountryState.Nation n = CountryState.of(w).nation(owner);
        return n == null ? "无主" : n.name;
    }

    /**
     * int region: short image id (the battle map's background, /common/1100.png: the screen's size,
     * which the client's map and view follow), byte count of strongholds (ItemInfo records, scaled).
     */
    static void battleMap(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        WarState ws = WarState.of(s.world);
        WarState.Region g = ws.regions.get(req.readInt());
        reply.writeShort(BATTLE_MAP_IMAGE);
        if (g == null) {
            reply.writeByte(0);
            return;
        }
        int side = side(s.world, r);
        reply.writeByte(g.strongholds.size());
        for (int id : g.strongholds) {
            WarState.Stronghold h = ws.strongholds.get(id);
            // Frame of sprite 307: 9 for the role's own strongholds, else by the defenders left.
            int frame = h.owner == side ? 9 : Math.min(8, h.troops * 8 / Math.max(1, h.maxTroops));
            reply.writeShort(h.id).writeString(h.name).writeShort(h.x).writeShort(h.y).writeByte(frame).writeShort(307);
        }
    }

    /**
     * int stronghold, int region: byte 1 and the treasure key when the role's side holds it and its
     * chests are not all opened; else byte 0 and the details (text, price, currency, the bars of
     * defenders, walls and morale, the rewards).
     */
    static void strongholdDetail(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        WarState ws = WarState.of(s.world);
        WarState.Stronghold h = ws.strongholds.get(req.readInt());
        req.readInt();
        if (h == null) {
            reply.writeByte(0).writeString("该据点不存在。").writeInt(0).writeByte(10).writeByte(0).writeByte(0);
            reply.writeInt(0).writeInt(0).writeInt(0);
            return;
        }
        if (h.owner == side(s.world, r) && RewardArea.chestsLeft(s.world, r, RewardArea.TREASURE_STRONGHOLD, h.id) > 0) {
            reply.writeByte(1).writeInt(h.id);
            return;
        }
        String text = "守将：" + h.defender + "\n归属：" + ownerName(s.world, h.owner) + "\n"
            + (h.owner == side(s.world, r) ? "该据点已归你方所有。" : "每次进攻需要" + h.price + "铜钱，击溃守军即可占领。");
        reply.writeByte(0).writeString(text).writeInt(h.price).writeByte(Role.COPPER);
        reply.writeByte(3);
        reply.writeString(h.defender).writeInt(h.troops).writeInt(h.maxTroops);
        reply.writeString("城防").writeInt(h.walls).writeInt(h.maxWalls);
        reply.writeString("士气").writeInt(h.morale).writeInt(100);
        reply.writeByte(h.items.length);
        for (int[] it : h.items) {
            ItemDef d = s.world.item(it[0]);
            reply.writeString(d.name).writeByte(it[1]).writeByte(d.quality).writeByte(d.rarity);
        }
        reply.writeInt(h.copper).writeInt(h.reputation).writeInt(h.contribution);
    }

    /**
     * int stronghold, int region: the role attacks it (paying the price in copper); when its
     * defenders are beaten the role's side holds it and the role gets the rewards. The reply is
     * the role's 元宝, 声望 and 铜钱 afterwards.
     */
    static void attackStronghold(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        WarState ws = WarState.of(s.world);
        WarState.Stronghold h = ws.strongholds.get(req.readInt());
        req.readInt();
        int side = side(s.world, r);
        if (h == null) {
            CountryArea.refuse(s, r, "该据点不存在！");
        } else if (h.owner == side) {
            CountryArea.refuse(s, r, "该据点已经归你方所有！");
        } else if (r.attr(Role.COPPER) < h.price) {
            CountryArea.refuse(s, r, "铜钱不足，进攻需要" + h.price + "铜钱！");
        } else {
            r.addAttr(Role.COPPER, -h.price);
            int damage = 20 + r.level() * 3 + r.attr(Role.STR) * 2 + CountryArea.troops(r) / 2;
            int onWalls = Math.min(h.walls, damage / 3);
            h.walls -= onWalls;
            h.troops = Math.max(0, h.troops - (damage - onWalls));
            h.morale = Math.max(0, h.morale - 10);
            if (h.troops == 0) {
                h.owner = side;
                h.defender = r.name;
                h.troops = h.maxTroops;
                h.walls = h.maxWalls;
                h.morale = 100;
                r.addAttr(Role.COPPER, h.copper);
                r.addAttr(Role.REPUTATION, h.reputation);
                r.addAttr(Role.CONTRIBUTION, h.contribution);
                CountryState.Nation n = CountryState.of(s.world).nation(side);
                if (n != null && n.member(r.id) != null) {
                    n.member(r.id).contribution += h.contribution;
                }
                RewardArea.fillChests(s.world, r, RewardArea.TREASURE_STRONGHOLD, h.id, h.items);
                SessionArea.message(r, "征战", "你攻占了" + h.name + "！获得铜钱" + h.copper + "、声望" + h.reputation + "、贡献"
                    + h.contribution + "，据点的宝箱等你开启。");
                s.server.log(r.name + " took stronghold " + h.name);
            } else {
                SessionArea.message(r, "征战", "你对" + h.name + "造成了" + damage + "点伤害，守军还剩" + h.troops + "人。");
            }
        }
        reply.writeInt(r.attr(Role.GOLD)).writeInt(r.attr(Role.REPUTATION)).writeInt(r.attr(Role.COPPER));
    }

    // ---- The country war ----

    static WarState.War warOf(World w, int nationId) {
        for (WarState.War war : WarState.of(w).wars) {
            if (!war.ended && (war.attacker == nationId || war.defender == nationId)) {
                return war;
            }
        }
        return null;
    }

    /** The war the role's country fights, with the role's side (null none). */
    static WarState.War warOfRole(World w, Role r) {
        CountryState.Nation n = CountryState.of(w).nationOf(r.id);
        return n == null ? null : warOf(w, n.id);
    }

    static boolean attackerSide(WarState.War war, World w, Role r) {
        CountryState.Nation n = CountryState.of(w).nationOf(r.id);
        return n != null && n.id == war.attacker;
    }

    static final String[] BUILDINGS = { "皇宫", "上城墙", "下城墙", "上箭塔", "中箭塔", "下箭塔" };

    static String buildingName(int type) {
        return BUILDINGS[type % 6] + (type < 6 ? "(攻)" : "(守)");
    }

    /** Starts a war between two countries: buildings from their regions, their armies, the roles online. */
    static void startWar(Session s, CountryState.Nation attacker, CountryState.Nation defender, boolean practice, int food,
        int gold, int response) {
        World w = s.world;
        WarState.War war = WarState.of(w).newWar(attacker.id, defender.id, practice, food, gold, response);
        for (int t = 0; t < 12; t++) {
            CountryState.Nation owner = t < 6 ? attacker : defender;
            int level = owner.regionLevel[t % 6];
            war.buildings[t] = new WarState.Building(t, level, CountryArea.durability(level));
        }
        boolean[] sides = { true, false };
        for (boolean side : sides) {
            CountryState.Nation n = side ? attacker : defender;
            for (CountryState.Soldier so : n.army.values()) {
                Role soldier = so.id > 0 ? w.role(so.id) : null;
                if (soldier != null && soldier.online()) {
                    continue;
                }
                war.armies.add(new WarState.Army(so.id, so.name, side, Math.max(1, so.troops), so.id > -1000));
            }
            for (int id : n.members.keySet()) {
                Role m = w.role(id);
                if (m != null && m.online()) {
                    war.participants.put(id, side);
                }
            }
        }
        if (!practice) {
            // The attacker's stake leaves its treasury now; the pot goes to the winner.
            attacker.food = Math.max(0, attacker.food - food);
            attacker.gold2 = Math.max(0, attacker.gold2 - gold);
        }
        long now = System.currentTimeMillis();
        war.phaseEnd = now + WarState.FIRST_PREPARE_MS;
        String time = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        long end = now + WarState.FIRST_PREPARE_MS + WarState.MAX_TURNS * (WarState.PREPARE_MS + WarState.BATTLE_MS);
        for (CountryState.Nation n : new CountryState.Nation[] { attacker, defender }) {
            n.warState = practice ? 3 : 2;
            n.enemyId = n == attacker ? defender.id : attacker.id;
            n.attacker = n == attacker;
            n.warEnd = end;
            n.wagerFood = food;
            n.wagerGold = gold;
            n.defenseResponse = response;
            n.warTime = time + "开战";
        }
        war.turnLog().add(attacker.name + (practice ? "与" + defender.name + "的国战演习开始！" : "向" + defender.name + "发起的国战开始！"));
        deploy(w, war);
        for (int id : war.participants.keySet()) {
            Role m = w.role(id);
            if (m != null && m.session != null) {
                m.session.push(Op.PUSH_WAR_START, warStart(w, war, m));
            }
        }
        s.server.log("war " + war.id + " started: " + attacker.name + " vs " + defender.name + (practice ? " (practice)" : ""));
    }

    /** WarScene.readState: flag, in war, turns, side, the buildings, the status, the building effects. */
    static Out warStart(World w, WarState.War war, Role r) {
        Out o = new Out().writeBoolean(war.practice).writeBoolean(war.participants.containsKey(r.id));
        o.writeByte(WarState.MAX_TURNS).writeBoolean(attackerSide(war, w, r)).writeByte(war.buildings.length);
        for (WarState.Building b : war.buildings) {
            o.writeByte(b.type).writeByte(b.durability).writeByte(b.max).writeByte(b.level);
        }
        statusBlock(o, war, r.id);
        o.writeByte(war.buildings.length);
        for (WarState.Building b : war.buildings) {
            int[] e = CountryArea.effects(b.type % 6, b.level);
            o.writeByte(b.type).writeByte(e[0]);
            if (e[0] > 0) {
                o.writeShort(e[1]);
            }
            o.writeByte(e[2]);
            if (e[2] > 0) {
                o.writeShort(e[3]);
            }
        }
        return o;
    }

    /** WarScene.readBuildingStatus: turn, phase, ms left, powers, the role's building, troops per building. */
    static void statusBlock(Out o, WarState.War war, int roleId) {
        long left = Math.max(0, war.phaseEnd - System.currentTimeMillis());
        o.writeByte(war.turn).writeByte(war.phase).writeInt((int) left);
        o.writeShort(Math.min(32767, war.power(true))).writeShort(Math.min(32767, war.power(false)));
        WarState.Army mine = war.armyOf(roleId);
        o.writeByte(mine == null ? -1 : mine.building);
        o.writeByte(war.buildings.length);
        for (WarState.Building b : war.buildings) {
            int armies = 0;
            boolean contested = false;
            for (WarState.Army a : war.armies) {
                if (a.building == b.type) {
                    armies++;
                    contested |= a.attackerSide == (b.type >= 6);
                }
            }
            o.writeByte(b.type).writeByte(Math.min(127, armies)).writeByte(contested ? 1 : 0);
        }
    }

    static Out status(WarState.War war, int roleId) {
        Out o = new Out().writeByte(0);
        statusBlock(o, war, roleId);
        return o;
    }

    /** Pushes the war's status (OP_WAR_DATA) to every role taking part that is online. */
    static void pushStatus(World w, WarState.War war) {
        for (int id : war.participants.keySet()) {
            Role m = w.role(id);
            if (m != null && m.session != null) {
                m.session.push(Op.WAR_DATA, war.ended ? new Out().writeByte(2) : status(war, id));
            }
        }
    }

    /** boolean side (OP_WAR_DATA) or nothing (OP_WAR_CANCEL): the status of the role's war. */
    static void warData(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        WarState.War war = warOfRole(s.world, r);
        if (war == null) {
            reply.writeError("当前没有进行中的国战！");
            return;
        }
        reply.writeByte(0);
        statusBlock(reply, war, r.id);
    }

    /**
     * int building, int player: the role's army joins a building (its own to defend it, the
     * enemy's to attack it); building -2 leaves the war; player -1 sends a reserve army (an
     * officer of office 1-4).
     */
    static void warAction(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int building = req.readInt();
        int player = req.readInt();
        WarState.War war = warOfRole(s.world, r);
        if (war == null) {
            CountryArea.refuse(s, r, "当前没有进行中的国战！");
            return;
        }
        boolean side = attackerSide(war, s.world, r);
        if (building == -2) {
            WarState.Army a = war.armyOf(r.id);
            if (a != null) {
                war.armies.remove(a);
            }
            war.participants.remove(r.id);
            war.turnLog().add(r.name + "离开了战场。");
            pushStatus(s.world, war);
            return;
        }
        if (war.phase != 1) {
            CountryArea.refuse(s, r, "战斗阶段不能调动军队，请在准备阶段再来！");
            return;
        }
        WarState.Building b = war.building(building);
        boolean enemy = b != null && (building < 6) != side;
        if (b == null || b.destroyed()) {
            CountryArea.refuse(s, r, "该据点已被摧毁！");
            return;
        }
        if (enemy && !war.available(building)) {
            CountryArea.refuse(s, r, "该据点还不能进攻，请先攻破外围！");
            return;
        }
        WarState.Army army;
        if (player == -1) {
            CountryState.Nation n = CountryState.of(s.world).nationOf(r.id);
            int office = n == null ? 0 : n.office(r.id);
            if (office < 1 || office > CountryState.COMMANDER) {
                CountryArea.refuse(s, r, "只有将军或将军以上阶层才能操作军队");
                return;
            }
            army = null;
            for (WarState.Army a : war.armies) {
                if (a.attackerSide == side && a.actorId < 0 && a.building == -1) {
                    army = a;
                    break;
                }
            }
            if (army == null) {
                CountryArea.refuse(s, r, "没有可调动的预备军！");
                return;
            }
        } else {
            army = war.armyOf(r.id);
            if (army == null) {
                army = new WarState.Army(r.id, r.name, side, CountryArea.troops(r), false);
                war.armies.add(army);
            }
            war.participants.put(r.id, side);
        }
        army.building = building;
        String order = "第" + war.turn + "回合：" + army.name + "【" + army.troops + "人】" + (enemy ? "进攻" : "驻守")
            + buildingName(building);
        war.orders.get(side ? 0 : 1).add(order);
        war.turnLog().add(order);
        pushStatus(s.world, war);
    }

    /** The armies: byte count of (byte troops, byte building, int actor id, String name). */
    static void armies(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        WarState.War war = warOfRole(s.world, r);
        if (war == null) {
            reply.writeByte(0);
            return;
        }
        boolean side = attackerSide(war, s.world, r);
        List<WarState.Army> shown = new ArrayList<WarState.Army>();
        for (WarState.Army a : war.armies) {
            if (a.building >= 0 || a.attackerSide == side) {
                shown.add(a);
            }
        }
        shown = shown.subList(0, Math.min(127, shown.size()));
        reply.writeByte(shown.size());
        for (WarState.Army a : shown) {
            reply.writeByte(Math.max(1, Math.min(127, a.troops))).writeByte(a.building).writeInt(a.actorId).writeString(a.name);
        }
    }

    /** int building (-1 all): the battle log, byte turns of (byte turn, byte count, Strings). */
    static void battleLog(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        req.readInt();
        WarState.War war = warOfRole(s.world, r);
        if (war == null) {
            reply.writeByte(0);
            return;
        }
        reply.writeByte(war.log.size());
        for (int t = 0; t < war.log.size(); t++) {
            List<String> lines = war.log.get(t);
            List<String> last = lines.subList(Math.max(0, lines.size() - 30), lines.size());
            reply.writeByte(t + 1).writeByte(last.size());
            for (String line : last) {
                reply.writeString(line);
            }
        }
    }

    /**
     * The orders (军事谋略): short turn, int attack power, int defence power, int reserves of the
     * role's side, short count of the side's orders, short count of the last turn's battle lines.
     */
    static void plans(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        WarState.War war = warOfRole(s.world, r);
        if (war == null) {
            reply.writeShort(0).writeInt(0).writeInt(0).writeInt(0).writeShort(0).writeShort(0);
            return;
        }
        boolean side = attackerSide(war, s.world, r);
        int reserves = 0;
        for (WarState.Army a : war.armies) {
            if (a.attackerSide == side && a.building == -1) {
                reserves++;
            }
        }
        reply.writeShort(war.turn).writeInt(war.power(true)).writeInt(war.power(false)).writeInt(reserves);
        List<String> orders = war.orders.get(side ? 0 : 1);
        List<String> recent = orders.subList(Math.max(0, orders.size() - 20), orders.size());
        reply.writeShort(recent.size());
        for (String o : recent) {
            reply.writeString(o);
        }
        List<String> last = war.turn > 1 ? war.log.get(war.turn - 2) : war.turnLog();
        last = last.subList(Math.max(0, last.size() - 20), last.size());
        reply.writeShort(last.size());
        for (String line : last) {
            reply.writeString(line);
        }
    }

    /**
     * The battlefield ranking (战场排行): the armies of the role's war by the enemy troops they
     * killed, then by their troops; byte count of (String name, bool attacker side, int kills, int troops).
     */
    static void ranking(Session s, In req, Out reply) {
        WarState.War war = warOfRole(s.world, SessionArea.role(s));
        List<WarState.Army> ranked = war == null ? new ArrayList<WarState.Army>() : new ArrayList<WarState.Army>(war.armies);
        ranked.sort((a, b) -> a.kills != b.kills ? b.kills - a.kills : b.troops - a.troops);
        ranked = ranked.subList(0, Math.min(10, ranked.size()));
        reply.writeByte(ranked.size());
        for (WarState.Army a : ranked) {
            reply.writeString(a.name).writeBoolean(a.attackerSide).writeInt(a.kills).writeInt(a.troops);
        }
    }

    // ---- The war's turns (the timer) ----

    static void tick(GameStandIn server) {
        World w = server.world;
        long now = System.currentTimeMillis();
        List<WarState.War> wars = new ArrayList<WarState.War>(WarState.of(w).wars);
        for (WarState.War war : wars) {
            if (war.ended || now < war.phaseEnd) {
                continue;
            }
            if (war.phase == 1) {
                war.phase = 2;
                war.phaseEnd = now + WarState.BATTLE_MS;
                war.turnLog().add("第" + war.turn + "回合战斗开始！");
            } else {
                resolve(war);
                if (finished(war)) {
                    finish(server, war);
                    continue;
                }
                war.turn++;
                war.phase = 1;
                war.phaseEnd = now + WarState.PREPARE_MS;
                deploy(w, war);
            }
            pushStatus(w, war);
        }
    }

    /** The NPC armies take their posts: the attackers go for the weakest building they can reach, the defenders guard those. */
    static void deploy(World w, WarState.War war) {
        boolean[] sides = { true, false };
        for (boolean side : sides) {
            List<Integer> targets = new ArrayList<Integer>();
            int enemyBase = side ? 6 : 0;
            int ownBase = side ? 0 : 6;
            for (int t = enemyBase; t < enemyBase + 6; t++) {
                if (war.available(t)) {
                    targets.add(t);
                }
            }
            List<Integer> guard = new ArrayList<Integer>();
            for (int t = ownBase; t < ownBase + 6; t++) {
                if (war.available(t)) {
                    guard.add(t);
                }
            }
            targets.sort((a, b) -> war.building(a).durability - war.building(b).durability);
            int i = 0;
            for (WarState.Army a : war.armies) {
                if (a.attackerSide != side || !a.auto) {
                    continue;
                }
                List<Integer> posts = side ? targets : guard;
                if (posts.isEmpty()) {
                    posts = side ? guard : targets;
                }
                if (posts.isEmpty()) {
                    a.building = -1;
                    continue;
                }
                int post = posts.get(i++ % posts.size());
                if (a.building != post) {
                    a.building = post;
                    boolean attack = (post < 6) != side;
                    String order = "第" + war.turn + "回合：" + a.name + "【" + a.troops + "人】" + (attack ? "进攻" : "驻守")
                        + buildingName(post);
                    war.orders.get(side ? 0 : 1).add(order);
                }
            }
        }
    }

    /** A turn's fighting: at each building the attackers against its defenders and walls. */
    static void resolve(WarState.War war) {
        List<String> log = war.turnLog();
        for (WarState.Building b : war.buildings) {
            boolean ownerAttacker = b.type < 6;
            List<WarState.Army> atk = new ArrayList<WarState.Army>();
            List<WarState.Army> def = new ArrayList<WarState.Army>();
            for (WarState.Army a : war.armies) {
                if (a.building == b.type) {
                    (a.attackerSide == ownerAttacker ? def : atk).add(a);
                }
            }
            if (atk.isEmpty()) {
                continue;
            }
            String name = buildingName(b.type);
            if (!war.available(b.type)) {
                log.add("进攻" + name + "的军队被外围据点阻挡。");
                continue;
            }
            int attack = troops(atk);
            int defense = troops(def) + b.level * 5;
            if (attack > defense) {
                int damage = 1 + (attack - defense) / 40;
                b.durability = Math.max(0, b.durability - damage);
                log.add(name + "遭到" + attack + "兵力进攻，耐久度-" + damage + (b.destroyed() ? "，已被摧毁！" : "。"));
            } else {
                log.add(name + "以" + defense + "守备挡住了" + attack + "兵力的进攻。");
            }
            int lostAtk = losses(atk, defense / 4);
            int lostDef = losses(def, attack / 4);
            credit(atk, lostDef);
            credit(def, lostAtk);
        }
        List<WarState.Army> beaten = new ArrayList<WarState.Army>();
        for (WarState.Army a : war.armies) {
            if (a.troops <= 0) {
                beaten.add(a);
                log.add(a.name + "全军覆没。");
            } else if (a.building >= 0 && war.building(a.building).destroyed()) {
                a.building = -1;
            }
        }
        war.armies.removeAll(beaten);
        log.add("兵力值 攻方" + war.power(true) + " / 守方" + war.power(false));
    }

    static int troops(List<WarState.Army> armies) {
        int n = 0;
        for (WarState.Army a : armies) {
            n += a.troops;
        }
        return n;
    }

    /** The enemy troops a side killed, shared among its armies by their troops. */
    static void credit(List<WarState.Army> armies, int killed) {
        int all = troops(armies);
        for (WarState.Army a : armies) {
            a.kills += all > 0 ? killed * a.troops / all : 0;
        }
    }

    /** The side loses about total troops, shared among its armies by their troops: the troops lost. */
    static int losses(List<WarState.Army> armies, int total) {
        int all = troops(armies);
        if (all <= 0 || total <= 0) {
            return 0;
        }
        int lost = 0;
        for (WarState.Army a : armies) {
            int n = Math.max(1, total * a.troops / all);
            a.troops -= n;
            lost += n;
        }
        return lost;
    }

    /** Whether the war is over: a palace taken, a side without troops, or the last turn fought. */
    static boolean finished(WarState.War war) {
        if (war.destroyed(6) || war.power(false) <= 0) {
            war.winner = war.attacker;
        } else if (war.destroyed(0) || war.power(true) <= 0 || war.turn >= WarState.MAX_TURNS) {
            war.winner = war.defender;
        } else {
            return false;
        }
        return true;
    }

    /** The end: the stakes go to the winner; a real war's loser pays and is protected; everyone is told. */
    static void finish(GameStandIn server, WarState.War war) {
        World w = server.world;
        CountryState cs = CountryState.of(w);
        CountryState.Nation winner = cs.nation(war.winner);
        CountryState.Nation loser = cs.nation(war.winner == war.attacker ? war.defender : war.attacker);
        war.ended = true;
        String result = winner.name + "在" + (war.practice ? "国战演习" : "国战") + "中战胜了" + loser.name + "！";
        war.turnLog().add(result);
        if (!war.practice) {
            // The pot: the attacker's stake, and the defender's when it paid.
            int shares = war.response == 1 ? 2 : 1;
            winner.food += war.food * shares;
            winner.gold2 += war.gold * shares;
            if (loser.id == war.defender && war.response != 1) {
                // A defender that refused to pay and lost: 15% of the treasury, 30% of the
                // prosperity and a building level.
                loser.food -= loser.food * 15 / 100;
                loser.gold2 -= loser.gold2 * 15 / 100;
                loser.wood -= loser.wood * 15 / 100;
                loser.stone -= loser.stone * 15 / 100;
                loser.iron -= loser.iron * 15 / 100;
                loser.prosperity -= loser.prosperity * 30 / 100;
                for (int t = 1; t < 6; t++) {
                    if (loser.regionLevel[t] > 1) {
                        loser.regionLevel[t]--;
                        break;
                    }
                }
            }
        }
        for (CountryState.Nation n : new CountryState.Nation[] { winner, loser }) {
            n.warState = !war.practice && n == loser ? 1 : 0;
            n.enemyId = -1;
            n.warEnd = 0;
            n.wagerFood = 0;
            n.wagerGold = 0;
        }
        pushStatus(w, war);
        for (int id : war.participants.keySet()) {
            w.sendMail(0, "系统", id, 1, war.practice ? "国战演习结束" : "国战结束", result);
        }
        WarState.of(w).wars.remove(war);
        server.log("war " + war.id + " ended: " + result);
    }
}
