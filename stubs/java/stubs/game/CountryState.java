/*
 * STAND-IN GAME SERVER (not the real game server): the countries (国家) of the stand-in world, kept
 * in World.extras under "country.state": each country with its members and offices, applicants,
 * army, tax and entry costs, treasury and materials, regions (the six war buildings), command
 * books, warehouse and welfare items, and the alliances (势力) and war declarations between them.
 * Two countries ruled by NPC roles exist from the start: 大秦 (its capital is map 1) and 北燕
 * (map 2); a role can create its own. CountryArea changes this state as requests arrive.
 */
package stubs.game;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CountryState {
    static final String KEY = "country.state";
    /** Role.extras keys kept in step with the membership (for the enter-game attributes 116 and 115). */
    static final String ROLE_COUNTRY = "country.id";
    static final String ROLE_OFFICE = "country.office";

    /**
     * Offices (GameDescriptions.officialTitleNames): 1 皇帝, 2 丞相, 3 元帅, 4 都指挥使, ... 13 士兵, the office of
     * a member without another (FriendInfo's member menu lets higher offices act on larger ones).
     */
    static final int EMPEROR = 1, CHANCELLOR = 2, MARSHAL = 3, COMMANDER = 4, REINFORCEMENT = 12, SOLDIER = 13;
    /** Activation cost: Country.requirements = {currency 8, 200}. */
    static final int ACTIVATE_PRICE = 200;
    /** Creating a country costs copper. */
    static final int CREATE_PRICE = 1000;
    /** A command book's cooldown after its use, in minutes (a day), as the client shows it (Formatter.formatDuration). */
    static final int BOOK_COOLDOWN = 1440;

    final Map<Integer, Nation> nations = new LinkedHashMap<Integer, Nation>();
    final Map<Integer, Alliance> alliances = new LinkedHashMap<Integer, Alliance>();
    private int nextNationId = 1;
    private int nextAllianceId = 1;
    private int nextDeclarationId = 1;

    static CountryState of(World w) {
        CountryState s = (CountryState) w.extras.get(KEY);
        if (s == null) {
            s = new CountryState(w);
            w.extras.put(KEY, s);
        }
        return s;
    }

    /** A member of a country. */
    static final class Member {
        final int roleId;
        int office;
        int contribution;

        Member(int roleId, int office) {
            this.roleId = roleId;
            this.office = office;
        }
    }

    /** A soldier of a country's army: a member's troops (or an ally's reinforcement). */
    static final class Soldier {
        final int id;
        final String name;
        int troops;

        Soldier(int id, String name, int troops) {
            this.id = id;
            this.name = name;
            this.troops = troops;
        }
    }

    /** A war declaration (宣战) or a practice invitation (演习) waiting for the answer of a country. */
    static final class Declaration {
        final int id;
        final int from;
        final int to;
        final boolean practice;
        final int food;
        final int gold;

        Declaration(int id, int from, int to, boolean practice, int food, int gold) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.practice = practice;
            this.food = food;
            this.gold = gold;
        }
    }

    static final class Nation {
        final int id;
        String name;
        /** Ruling role (office 1). */
        int rulerId;
        /** Ruled by an NPC role: applications are approved at once. */
        final boolean npc;
        int mapId;
        final long created = System.currentTimeMillis();
        /** 0-based level. */
        int level;
        boolean active;
        boolean visible = true;
        /** 0 正常, 1 保护, 2 国战, 3 演习. */
        int warState;
        int taxRate = 5;
        /** Entry costs: food in 元宝 (8), gold in 铜钱 (10). */
        int entryFood;
        int entryGold;
        String announcement = "";
        /** Treasury: food 元宝, silver 声望, gold2 铜钱; materials. */
        int food;
        int silver;
        int gold2;
        int wood;
        int stone;
        int iron;
        int gold;
        int reserve;
        int capacity = 500;
        int morale = 100;
        int prosperity = 100;
        int populationLimit = 1000;
        int housingLevel = 1;
        int land = 100;
        int commandBooks = 5;
        int cityCount = 1;
        int allianceId;
        /** Members by role id, in joining order. */
        final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
        final List<Integer> applicants = new ArrayList<Integer>();
        /** The army (军队): soldiers by id (role ids; negative ids for NPC and ally armies). */
        final Map<Integer, Soldier> army = new LinkedHashMap<Integer, Soldier>();
        final List<Integer> armyApplicants = new ArrayList<Integer>();
        /** Region (war building) type 0..5 -> level and durability. */
        final int[] regionLevel = { 1, 1, 1, 1, 1, 1 };
        /** When each command book type 1..8 was last used (ms, 0 never). */
        final long[] bookUsed = new long[9];
        /** Items of the country warehouse (国家仓库) and welfare (国家福利). */
        final List<Item> store = new ArrayList<Item>();
        final List<Item> welfare = new ArrayList<Item>();
        /** The declaration this country has to answer (null none). */
        Declaration declaration;
        /** The war in progress (its enemy, the end time and stakes), for the country panels. */
        int enemyId = -1;
        boolean attacker;
        long warEnd;
        int wagerFood;
        int wagerGold;
        /** 0 未决定, 1 同意, 2 拒绝 (the defender's answer to the stakes). */
        int defenseResponse;
        String warTime = "";

        Nation(int id, String name, int rulerId, boolean npc, int mapId) {
            this.id = id;
            this.name = name;
            this.rulerId = rulerId;
            this.npc = npc;
            this.mapId = mapId;
        }

        Member member(int roleId) {
            return members.get(roleId);
        }

        int office(int roleId) {
            Member m = members.get(roleId);
            return m == null ? 0 : m.office;
        }

        /** The sum the country ranking is computed from. */
        int power() {
            int troops = 0;
            for (Soldier s : army.values()) {
                troops += s.troops;
            }
            return prosperity + troops * 10 + (level + 1) * 1000 + members.size() * 50;
        }

        int armyTroops() {
            int troops = 0;
            for (Soldier s : army.values()) {
                troops += s.troops;
            }
            return troops;
        }

        /** Minutes left of a command book's cooldown (0: it may be used). */
        int bookCooldown(int book) {
            long left = bookUsed[book] + BOOK_COOLDOWN * 60000L - System.currentTimeMillis();
            return bookUsed[book] == 0 || left <= 0 ? 0 : (int) (left / 60000);
        }

        /** A command book is used: one book less, its cooldown starts. */
        void useBook(int book) {
            commandBooks--;
            bookUsed[book] = System.currentTimeMillis();
        }
    }

    /** An alliance of countries (势力): the first member is the leader. */
    static final class Alliance {
        final int id;
        final String name;
        final List<Integer> members = new ArrayList<Integer>();
        final List<Integer> applicants = new ArrayList<Integer>();

        Alliance(int id, String name) {
            this.id = id;
            this.name = name;
        }

        int leader() {
            return members.isEmpty() ? 0 : members.get(0);
        }
    }

    private CountryState(World w) {
        Account npc = w.accounts.get("npc");
        if (npc == null) {
            npc = new Account("npc", "npc-only-" + w.startTime);
            w.accounts.put(npc.name, npc);
        }
        Role qin = npcRole(w, npc, "秦王", 1, 30);
        Role yan = npcRole(w, npc, "燕王", 2, 28);
        Role general = npcRole(w, npc, "燕将", 1, 20);

        Nation n = create("大秦", qin, true, 1);
        n.active = true;
        n.level = 4;
        n.entryFood = 0;
        n.entryGold = 50;
        n.announcement = "大秦欢迎各路英雄，入国申请即时批准。";
        n.food = 2000;
        n.silver = 500;
        n.gold2 = 800000;
        n.wood = 3000;
        n.stone = 3000;
        n.iron = 1500;
        n.prosperity = 4000;
        n.commandBooks = 20;
        n.cityCount = 3;
        Role merchant = w.roleByName("商人甲");
        if (merchant != null) {
            join(w, n, merchant, SOLDIER);
            n.members.get(merchant.id).contribution = 120;
        }
        n.army.put(-1, new Soldier(-1, "秦军前锋", 60));
        n.army.put(-2, new Soldier(-2, "秦军弓营", 45));
        n.store.add(new Item(w.item(2001), 20));
        n.store.add(new Item(w.item(1003), 2));
        n.welfare.add(new Item(w.item(2002), 5));

        Nation m = create("北燕", yan, true, 2);
        m.active = true;
        m.level = 3;
        m.entryFood = 5;
        m.entryGold = 100;
        m.announcement = "燕地苦寒，犯我者必诛。";
        m.food = 1500;
        m.gold2 = 400000;
        m.wood = 2000;
        m.stone = 2500;
        m.iron = 2000;
        m.prosperity = 3000;
        m.commandBooks = 10;
        m.cityCount = 2;
        join(w, m, general, MARSHAL);
        m.army.put(-11, new Soldier(-11, "燕山铁骑", 70));
        m.army.put(-12, new Soldier(-12, "燕北刀营", 55));
        m.army.put(-13, new Soldier(-13, "燕北弓营", 40));
        m.store.add(new Item(w.item(2001), 10));

        Alliance a = new Alliance(nextAllianceId++, "合纵");
        a.members.add(n.id);
        alliances.put(a.id, a);
        n.allianceId = a.id;
        // 北燕 has declared war on 大秦; its rulers have not answered yet.
        n.declaration = new Declaration(nextDeclarationId++, m.id, n.id, false, 100, 20000);
    }

    private static Role npcRole(World w, Account a, String name, int job, int level) {
        Role r = w.roleByName(name);
        if (r == null) {
            r = w.createRole(a, name, job, 0);
            r.setAttr(Role.LEVEL, level);
            r.setAttr(15, level / 2);
            r.setAttr(Role.HP, r.maxHp());
        }
        return r;
    }

    Nation create(String name, Role ruler, boolean npc, int mapId) {
        Nation n = new Nation(nextNationId++, name, ruler.id, npc, mapId);
        nations.put(n.id, n);
        n.members.put(ruler.id, new Member(ruler.id, EMPEROR));
        sync(ruler, n);
        return n;
    }

    Nation nation(int id) {
        return nations.get(id);
    }

    Nation nationByName(String name) {
        for (Nation n : nations.values()) {
            if (n.name.equals(name)) {
                return n;
            }
        }
        return null;
    }

    /** The country the role belongs to (null none). */
    Nation nationOf(int roleId) {
        for (Nation n : nations.values()) {
            if (n.members.containsKey(roleId)) {
                return n;
            }
        }
        return null;
    }

    Alliance alliance(int id) {
        return alliances.get(id);
    }

    Alliance createAlliance(String name, Nation leader) {
        Alliance a = new Alliance(nextAllianceId++, name);
        a.members.add(leader.id);
        alliances.put(a.id, a);
        leader.allianceId = a.id;
        return a;
    }

    Declaration declare(Nation from, Nation to, boolean practice, int food, int gold) {
        return new Declaration(nextDeclarationId++, from.id, to.id, practice, food, gold);
    }

    static void join(World w, Nation n, Role r, int office) {
        n.members.put(r.id, new Member(r.id, office));
        n.applicants.remove(Integer.valueOf(r.id));
        sync(r, n);
    }

    static void leave(Nation n, Role r) {
        n.members.remove(r.id);
        n.army.remove(r.id);
        n.armyApplicants.remove(Integer.valueOf(r.id));
        r.extras.remove(ROLE_COUNTRY);
        r.extras.remove(ROLE_OFFICE);
    }

    /** Keeps the role's country id and office in Role.extras. */
    static void sync(Role r, Nation n) {
        Member m = n.member(r.id);
        if (m == null) {
            r.extras.remove(ROLE_COUNTRY);
            r.extras.remove(ROLE_OFFICE);
            return;
        }
        r.extras.put(ROLE_COUNTRY, n.id);
        r.extras.put(ROLE_OFFICE, m.office);
    }

    /** 1-based rank of a country by power among the active ones. */
    int rankOf(Nation n) {
        int rank = 1;
        for (Nation o : nations.values()) {
            if (o != n && o.active && o.power() > n.power()) {
                rank++;
            }
        }
        return rank;
    }
}
