/*
 * STAND-IN GAME SERVER (not the real game server): the wars and the siege field of the stand-in
 * world, kept in World.extras under "war.state". A country war (国战) has twelve buildings (0-5
 * the attacker's, 6-11 the defender's: palace, two walls, three towers, as WarScene names them),
 * the armies of both sides (in a building or in reserve, 预备军), the turn and phase (1 preparing,
 * 2 fighting), the battle log of each turn and the orders given (军事谋略). The siege field (征战地图)
 * has regions with strongholds that roles attack for their country. WarArea runs both.
 */
package stubs.game;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class WarState {
    static final String KEY = "war.state";
    static final int MAX_TURNS = 10;
    /** Phase lengths; the system properties stubs.game.warPrepareMs / warBattleMs shorten them (tests). */
    static final long PREPARE_MS = Long.getLong("stubs.game.warPrepareMs", 20000L);
    static final long FIRST_PREPARE_MS = PREPARE_MS * 3 / 2;
    static final long BATTLE_MS = Long.getLong("stubs.game.warBattleMs", 6000L);

    final List<War> wars = new ArrayList<War>();
    final Map<Integer, Region> regions = new LinkedHashMap<Integer, Region>();
    final Map<Integer, Stronghold> strongholds = new LinkedHashMap<Integer, Stronghold>();
    private int nextWarId = 1;

    static WarState of(World w) {
        WarState s = (WarState) w.extras.get(KEY);
        if (s == null) {
            s = new WarState();
            w.extras.put(KEY, s);
        }
        return s;
    }

    /** One building of a war. */
    static final class Building {
        final int type;
        final int level;
        final int max;
        int durability;

        Building(int type, int level, int max) {
            this.type = type;
            this.level = level;
            this.max = max;
            this.durability = max;
        }

        boolean destroyed() {
            return durability <= 0;
        }
    }

    /** An army: a role's troops (actor id &gt; 0) or an NPC officer's (actor id &lt; 0). */
    static final class Army {
        final int actorId;
        final String name;
        final boolean attackerSide;
        int troops;
        /** Building type it is in, -1 in reserve. */
        int building = -1;
        /** Enemy troops it has killed (the battlefield ranking, 战场排行). */
        int kills;
        /** Deployed by the stand-in itself each turn (NPC officers); reserves wait for an officer. */
        final boolean auto;

        Army(int actorId, String name, boolean attackerSide, int troops, boolean auto) {
            this.actorId = actorId;
            this.name = name;
            this.attackerSide = attackerSide;
            this.troops = troops;
            this.auto = auto;
        }
    }

    static final class War {
        final int id;
        final int attacker;
        final int defender;
        final boolean practice;
        final int food;
        final int gold;
        /** The defender's answer to the stakes: 1 paid, 2 refused. */
        final int response;
        final long started = System.currentTimeMillis();
        int turn = 1;
        int phase = 1;
        long phaseEnd;
        final Building[] buildings = new Building[12];
        final List<Army> armies = new ArrayList<Army>();
        /** Roles taking part: role id -&gt; attacker side. */
        final Map<Integer, Boolean> participants = new LinkedHashMap<Integer, Boolean>();
        /** Battle log lines by turn (index 0 = turn 1). */
        final List<List<String>> log = new ArrayList<List<String>>();
        /** Orders given by turn, for each side (0 attacker, 1 defender). */
        final List<List<String>> orders = new ArrayList<List<String>>();
        boolean ended;
        /** The winning country id (after the end). */
        int winner;

        War(int id, int attacker, int defender, boolean practice, int food, int gold, int response) {
            this.id = id;
            this.attacker = attacker;
            this.defender = defender;
            this.practice = practice;
            this.food = food;
            this.gold = gold;
            this.response = response;
            orders.add(new ArrayList<String>());
            orders.add(new ArrayList<String>());
        }

        Building building(int type) {
            return type >= 0 && type < buildings.length ? buildings[type] : null;
        }

        /** WarScene.isBuildingAvailable: towers at once, a wall after one of its towers, the palace after a wall. */
        boolean available(int type) {
            Building b = building(type);
            if (b == null || b.destroyed()) {
                return false;
            }
            int base = type >= 6 ? 6 : 0;
            switch (type - base) {
                case 0:
                    return destroyed(base + 1) || destroyed(base + 2);
                case 1:
                    return destroyed(base + 3) || destroyed(base + 4);
                case 2:
                    return destroyed(base + 5) || destroyed(base + 4);
                default:
                    return true;
            }
        }

        boolean destroyed(int type) {
            Building b = building(type);
            return b != null && b.destroyed();
        }

        int power(boolean attackerSide) {
            int p = 0;
            for (Army a : armies) {
                if (a.attackerSide == attackerSide) {
                    p += a.troops;
                }
            }
            return p;
        }

        Army armyOf(int actorId) {
            for (Army a : armies) {
                if (a.actorId == actorId) {
                    return a;
                }
            }
            return null;
        }

        List<String> turnLog() {
            while (log.size() < turn) {
                log.add(new ArrayList<String>());
            }
            return log.get(turn - 1);
        }

        int nation(boolean attackerSide) {
            return attackerSide ? attacker : defender;
        }
    }

    War newWar(int attacker, int defender, boolean practice, int food, int gold, int response) {
        War w = new War(nextWarId++, attacker, defender, practice, food, gold, response);
        wars.add(w);
        return w;
    }

    // ---- The siege field ----

    /** A region of the siege field (a marker on the world map of the siege scene). */
    static final class Region {
        final int id;
        final String name;
        final int x;
        final int y;
        final List<Integer> strongholds = new ArrayList<Integer>();

        Region(int id, String name, int x, int y) {
            this.id = id;
            this.name = name;
            this.x = x;
            this.y = y;
        }
    }

    /** A stronghold of a region: its defenders, walls and morale, the price of an attack and its rewards. */
    static final class Stronghold {
        final int id;
        final int region;
        final String name;
        final int x;
        final int y;
        /** The owning country (0 = 山贼, nobody's). */
        int owner;
        String defender;
        int troops;
        final int maxTroops;
        int walls;
        final int maxWalls;
        int morale = 100;
        final int price;
        /** Rewards of the conquest: copper, reputation, contribution, and items {id, count}. */
        final int copper;
        final int reputation;
        final int contribution;
        final int[][] items;

        Stronghold(int id, int region, String name, int x, int y, String defender, int troops, int walls, int price, int copper,
            int reputation, int contribution, int[][] items) {
            this.id = id;
            this.region = region;
            this.name = name;
            this.x = x;
            this.y = y;
            this.defender = defender;
            this.troops = troops;
            this.maxTroops = troops;
            this.walls = walls;
            this.maxWalls = walls;
            this.price = price;
            this.copper = copper;
            this.reputation = reputation;
            this.contribution = contribution;
            this.items = items;
        }
    }

    private WarState() {
        region(new Region(1, "雁门关", 140, 220));
        region(new Region(2, "函谷关", 300, 430));
        region(new Region(3, "虎牢关", 170, 620));
        hold(new Stronghold(11, 1, "雁门烽台", 60, 120, "山贼头目", 80, 20, 50, 300, 10, 5, new int[][] { { 2001, 3 } }));
        hold(new Stronghold(12, 1, "雁门城楼", 180, 260, "雁门守将", 150, 40, 100, 600, 20, 10, new int[][] { { 1002, 1 } }));
        hold(new Stronghold(13, 1, "雁门粮仓", 240, 380, "山贼军师", 100, 30, 80, 500, 15, 8, new int[][] { { 2004, 2 } }));
        hold(new Stronghold(21, 2, "函谷前哨", 80, 200, "函谷校尉", 120, 30, 80, 400, 15, 8, new int[][] { { 2002, 1 } }));
        hold(new Stronghold(22, 2, "函谷关城", 200, 340, "函谷守将", 200, 60, 150, 1000, 30, 15, new int[][] { { 3001, 1 } }));
        hold(new Stronghold(31, 3, "虎牢营寨", 120, 180, "虎牢都尉", 160, 40, 120, 800, 25, 12, new int[][] { { 1003, 1 } }));
        hold(new Stronghold(32, 3, "虎牢雄关", 220, 400, "虎牢大将", 260, 80, 200, 1500, 40, 20, new int[][] { { 1004, 1 }, { 2002, 2 } }));
    }

    private void region(Region r) {
        regions.put(r.id, r);
    }

    private void hold(Stronghold h) {
        strongholds.put(h.id, h);
        regions.get(h.region).strongholds.add(h.id);
    }
}
