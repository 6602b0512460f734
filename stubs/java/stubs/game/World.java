/*
 * STAND-IN GAME SERVER (not the real game server): the small world it keeps in memory, built when
 * the server starts and changed by the requests: accounts and roles, two maps with NPCs, a
 * monster and buildings, the item catalog and the shops, a quest chain, skills, mails, the
 * exchange, recruits and guards. All access happens under the world's lock (Session holds it while
 * a handler runs). Nothing is saved.
 */
package stubs.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class World {

    /** The jobs a new role can take (Quest/GameDescriptions job ids) and their names. */
    static final String[] JOBS = { "", "武圣", "医仙", "神偷" };

    final Map<String, Account> accounts = new HashMap<String, Account>();
    final Map<Integer, Role> roles = new LinkedHashMap<Integer, Role>();
    final Map<Integer, GameMap> maps = new LinkedHashMap<Integer, GameMap>();
    final Map<Integer, ItemDef> items = new LinkedHashMap<Integer, ItemDef>();
    /** Shop id -> the item ids it sells. */
    final Map<Integer, int[]> shops = new HashMap<Integer, int[]>();
    final Map<Integer, TaskDef> tasks = new LinkedHashMap<Integer, TaskDef>();
    /** Offline tasks: {id, name, description, contribution, exp per minute}. */
    final List<Object[]> offlineTasks = new ArrayList<Object[]>();
    final Map<Integer, SkillDef> skills = new LinkedHashMap<Integer, SkillDef>();
    /** Skill shop id -> the skill ids it teaches. */
    final Map<Integer, int[]> skillShops = new HashMap<Integer, int[]>();
    final Map<Integer, Monster> monsters = new HashMap<Integer, Monster>();
    final List<MailMsg> mails = new ArrayList<MailMsg>();
    /** The exchange: goods consigned (挂售) and orders placed (求购). */
    final List<Listing> listings = new ArrayList<Listing>();
    final List<Listing> orders = new ArrayList<Listing>();
    /** The pieces of each item kind (id) bought at the exchange: its 交易量. */
    final Map<Integer, Integer> traded = new HashMap<Integer, Integer>();
    final Map<Integer, RecruitType> recruitTypes = new LinkedHashMap<Integer, RecruitType>();
    final Map<Integer, Guard> guards = new LinkedHashMap<Integer, Guard>();
    /** Building type -> level -> the upgrade's costs {gold, copper, wood, stone, iron, land}. */
    final Map<Integer, int[][]> buildingCosts = new HashMap<Integer, int[][]>();
    /** Free storage for areas added later (country, war, rewards, photos). */
    final Map<String, Object> extras = new HashMap<String, Object>();
    private int nextRoleId = 10001;
    private long nextListingId = 5001;
    final long startTime = System.currentTimeMillis();

    World() {
        buildItems();
        buildMaps();
        buildTasks();
        buildSkills();
        buildUnits();
        buildPeople();
    }

    // ---- Lookups and helpers used by every area ----

    Role role(int id) {
        return roles.get(id);
    }

    Role roleByName(String name) {
        for (Role r : roles.values()) {
            if (r.name.equals(name)) {
                return r;
            }
        }
        return null;
    }

    GameMap map(int id) {
        return maps.get(id);
    }

    ItemDef item(int id) {
        return items.get(id);
    }

    /** The roles online, on the map when mapId &gt; 0. */
    List<Role> online(int mapId) {
        List<Role> list = new ArrayList<Role>();
        for (Role r : roles.values()) {
            if (r.online() && (mapId <= 0 || r.mapId == mapId)) {
                list.add(r);
            }
        }
        return list;
    }

    Role createRole(Account account, String name, int job, int gender) {
        Role r = new Role(nextRoleId++, account, name, job, gender);
        GameMap start = maps.get(1);
        r.mapId = start.id;
        r.tileX = start.startX;
        r.tileY = start.startY;
        r.setAttr(Role.LEVEL, 1);
        r.setAttr(Role.EXP_NEXT, 100);
        r.setAttr(Role.STR, 5);
        r.setAttr(Role.CON, 5);
        r.setAttr(Role.SPI, 5);
        r.setAttr(Role.FREE_POINTS, 5);
        r.setAttr(Role.GOLD, 300);
        r.setAttr(Role.REPUTATION, 50);
        r.setAttr(Role.COPPER, 1000);
        r.setAttr(Role.GRADE, job);
        r.setAttr(Role.HP, r.maxHp());
        r.setAttr(Role.MP, r.maxMp());
        r.bag.addKind(item(1001), 1);
        r.bag.addKind(item(2001), 5);
        r.bag.addKind(item(5001), 1);
        r.bag.addKind(item(1005), 1);
        r.bag.addKind(item(3001), 1);
        r.guards.add(1);
        r.guards.add(2);
        account.roles.add(r);
        roles.put(r.id, r);
        return r;
    }

    /** Sends a mail from the system or a role; the receiver's box gets it at once. */
    MailMsg sendMail(int from, String fromName, int to, int kind, String title, String content) {
        MailMsg m = new MailMsg();
        m.from = from;
        m.fromName = fromName;
        m.to = to;
        m.kind = kind;
        m.title = title;
        m.content = content;
        m.taken = true;
        mails.add(m);
        return m;
    }

    long nextListingId() {
        return nextListingId++;
    }

    // ---- Catalog ----

    private ItemDef def(int id, String name, int type, String desc) {
        ItemDef d = new ItemDef(id, name, type, desc);
        items.put(id, d);
        return d;
    }

    private void buildItems() {
        ItemDef d = def(1001, "木剑", 1, "新手用的木剑。");
        d.power = 12; d.minDamage = 8; d.maxDamage = 14; d.price10 = 200; d.sellPrice = 80;
        d.attrTypes[0] = 1; d.attrValues[0] = 2;
        d = def(1002, "铁剑", 1, "铁匠打造的长剑。");
        d.power = 25; d.minDamage = 16; d.maxDamage = 28; d.level = 5; d.price10 = 800; d.sellPrice = 300;
        d.quality = 2; d.rarity = 2; d.gemSlots = 1; d.needsIdentify = true;
        d.attrTypes[0] = 1; d.attrValues[0] = 6; d.attrTypes[1] = 3; d.attrValues[1] = 4;
        d = def(1005, "锈剑", 1, "锈迹斑斑的剑，鉴定后方知好坏。");
        d.power = 15; d.minDamage = 10; d.maxDamage = 18; d.sellPrice = 50; d.gemSlots = 1; d.needsIdentify = true;
        d.attrTypes[0] = 1; d.attrValues[0] = 4; d.attrTypes[1] = 3; d.attrValues[1] = 2;
        d = def(1003, "布衣", 8, "粗布缝制的衣服。");
        d.armor = 10; d.hpBonus = 20; d.price10 = 150; d.sellPrice = 60;
        d = def(1004, "皮靴", 13, "结实的皮靴。");
        d.armor = 5; d.price10 = 100; d.sellPrice = 40;
        d = def(2001, "金创药", 24, "恢复100点生命。");
        d.stack = 20; d.price10 = 20; d.sellPrice = 5; d.useEffect = "heal"; d.useValue = 100;
        d = def(2002, "经验丹", 24, "服用后获得200点经验。");
        d.stack = 10; d.price8 = 5; d.sellPrice = 10; d.useEffect = "exp"; d.useValue = 200;
        d = def(2003, "跟踪符", 23, "跟踪好友所在的位置。");
        d.stack = 10; d.price10 = 50; d.sellPrice = 10;
        d = def(2004, "钱袋", 24, "打开获得500铜钱。");
        d.stack = 10; d.sellPrice = 50; d.useEffect = "copper"; d.useValue = 500;
        d = def(3001, "红宝石", 26, "镶嵌后增加攻击。");
        d.price10 = 500; d.sellPrice = 100; d.rarity = 3; d.power = 5; d.attrTypes[0] = 1; d.attrValues[0] = 5;
        d = def(4001, "狼皮", 21, "野狼身上剥下的皮。");
        d.stack = 20; d.sellPrice = 10;
        d = def(5001, "书童", 20, "跟随你的书童，可以学习武功。");
        d.skillValue = 1; d.level = 1;
        d = def(3002, "蓝宝石", 26, "镶嵌后增加体质。");
        d.price10 = 300; d.sellPrice = 60; d.rarity = 3; d.power = 3; d.attrTypes[0] = 3; d.attrValues[0] = 3;
        shops.put(1, new int[] { 2001, 2003, 1001, 1003, 1004, 3001, 3002 });
        shops.put(2, new int[] { 1002, 1001, 1003 });
        shops.put(3, new int[] { 2002, 2001 });
    }

    // ---- Maps and NPCs ----

    private void buildMaps() {
        // tiles of cell 35: 0 grass, 1 dark grass, 2 sand path, 3 water
        GameMap m = new GameMap(1, "新手村", 30, 40, new int[] { 35 }, 10, 14);
        for (int r = 0; r < m.rows; r++) {
            for (int c = 0; c < m.cols; c++) {
                boolean path = r == 14 || c == 10;
                boolean pond = r >= 30 && r <= 34 && c >= 18 && c <= 24;
                m.tiles[r][c] = (byte) (path ? 2 : pond ? 3 : (r + c) % 7 == 0 ? 1 : 0);
            }
        }
        Npc n = npc(m, 1, 0, "村长", 1, 8, 11);
        n.title = "有事找我";
        n.text = "年轻人，村子附近最近不太平。";
        n.flags = 0x13;
        n = npc(m, 2, 2, "杂货商", 1, 13, 11);
        n.text = "走过路过不要错过。";
        n.targetName = "购买物品";
        n.shopId = 1;
        n = npc(m, 3, 7, "武师", 1, 16, 11);
        n.text = "想学武功吗？";
        n.targetName = "学习武功";
        n.skillShop = 1;
        n = npc(m, 4, 3, "村口车夫", 1, 10, 30);
        n.text = "坐车去野外吗？";
        n.targetName = "前往野外";
        n.targetMap = 2;
        n = npc(m, 5, 5, "野狼", 2, 20, 20);
        n.text = "一只饥饿的野狼。";
        n.rangeX = 2;
        n.rangeY = 2;
        n.actionOptions.add(new Object[] { "攻击野狼", 101 });
        n = npc(m, 6, 5, "驿站掌柜", 1, 6, 16);
        n.text = "客官需要什么？";
        n.actionOptions.add(new Object[] { "休息(10铜钱)", 301 });
        n.mapOptions.add(new Object[] { "前往野外", 2 });
        n.shopOptions.add(new Object[] { "购买丹药", 3 });
        n = npc(m, 7, 11, "民居", 1, 4, 20);
        n.text = "城中的民居。";
        n.buildingType = 4;
        n.buildingLevel = 1;
        n.productions.add(new Object[] { "收取租金", 401 });
        n = npc(m, 8, 11, "兵部", 1, 4, 24);
        n.text = "招募士兵的地方。";
        n.buildingType = 2;
        n.buildingLevel = 1;
        n = npc(m, 9, 9, "仓库管理员", 1, 13, 16);
        n.text = "东西可以存在我这里。";
        n.targetName = "打开仓库";
        n = npc(m, 10, 0, "老货郎", 1, 12, 8);
        n.text = "老汉走南闯北，攒下不少好东西。";
        n.flags = 0x13;
        n = npc(m, 11, 10, "云游道人", 1, 5, 12);
        n.text = "少侠要离开一阵？贫道可为你安排离线修炼。";
        maps.put(m.id, m);

        m = new GameMap(2, "野外", 30, 40, new int[] { 35 }, 10, 8);
        for (int r = 0; r < m.rows; r++) {
            for (int c = 0; c < m.cols; c++) {
                boolean path = c == 10 || (r == 20 && c >= 10);
                m.tiles[r][c] = (byte) (path ? 2 : (r * 3 + c) % 5 == 0 ? 1 : 0);
            }
        }
        n = npc(m, 1, 3, "车夫", 1, 10, 6);
        n.text = "回新手村吗？";
        n.targetName = "返回新手村";
        n.targetMap = 1;
        n = npc(m, 2, 0, "铁匠", 1, 14, 18);
        n.title = "打铁咯";
        n.text = "要好兵器就来找我。";
        n.flags = 0x13;
        n = npc(m, 3, 5, "狼王", 2, 22, 24);
        n.text = "野狼的首领，十分凶猛。";
        n.level = 5;
        n.rangeX = 1;
        n.rangeY = 1;
        n.actionOptions.add(new Object[] { "挑战狼王", 102 });
        n = npc(m, 4, 2, "兵器铺", 1, 16, 18);
        n.targetName = "购买兵器";
        n.shopId = 2;
        maps.put(m.id, m);

        buildingCosts.put(4, new int[][] { { 0, 0, 0, 0, 0, 0 }, { 10, 500, 100, 100, 50, 1 }, { 20, 1000, 200, 200, 100, 2 },
            { 40, 2000, 400, 400, 200, 3 } });
        buildingCosts.put(2, new int[][] { { 0, 0, 0, 0, 0, 0 }, { 20, 800, 200, 100, 100, 1 }, { 40, 1600, 400, 200, 200, 2 } });
    }

    private Npc npc(GameMap m, int id, int type, String name, int sprite, int x, int y) {
        Npc n = new Npc(id, type, name);
        n.sprite = sprite;
        n.tileX = x;
        n.tileY = y;
        m.npcs.add(n);
        return n;
    }

    // ---- Quest chain ----

    private void buildTasks() {
        TaskDef t = new TaskDef(1, "初入江湖", 1, 1, 1, 1);
        t.description = "{1}，初来乍到，先来认识一下村长吧。";
        t.brief = "与村长对话";
        t.doneText = "很好，以后常来村里走动。";
        t.exp = 50;
        t.copper = 100;
        t.rewardItems = new int[][] { { 2001, 5 } };
        t.next = 2;
        tasks.put(t.id, t);
        t = new TaskDef(2, "野狼之患", 1, 1, 1, 1);
        t.description = "村外的野狼常来骚扰村民，去收集3张狼皮回来。";
        t.brief = "收集3张狼皮";
        t.doneText = "干得好，村子安全多了！";
        t.goalItem = 4001;
        t.goalCount = 3;
        t.exp = 150;
        t.reputation = 20;
        t.copper = 300;
        t.rewardItems = new int[][] { { 1002, 1 } };
        t.next = 3;
        tasks.put(t.id, t);
        t = new TaskDef(3, "拜访铁匠", 1, 1, 2, 2);
        t.description = "野外的铁匠是我的老朋友，去拜访一下他。";
        t.brief = "到野外找铁匠";
        t.doneText = "村长让你来的？欢迎欢迎。";
        t.exp = 100;
        t.rewardItems = new int[][] { { 2003, 2 } };
        tasks.put(t.id, t);
        t = new TaskDef(4, "寻宝", 2, 2, 2, 2);
        t.description = "野外埋着不少宝物，去探一探吧。";
        t.brief = "完成寻宝";
        t.doneText = "收获不小嘛。";
        // the purse a finished hunt gives (a hunt left keeps the task open: 继续挑战)
        t.goalItem = 2004;
        t.goalCount = 1;
        t.exp = 200;
        t.copper = 200;
        t.rewardItems = new int[][] { { 2002, 1 } };
        t.action = 201;
        t.after = 3;
        tasks.put(t.id, t);
        t = new TaskDef(5, "货郎的谢礼", 1, 10, 1, 10);
        t.description = "老货郎备了三个宝箱，挑一个吧。";
        t.brief = "挑一个宝箱";
        t.doneText = "拿好，后会有期。";
        t.rewardItems = new int[][] { { 2002, 1 }, { 2001, 3 }, { 2004, 1 } };
        t.chests = true;
        tasks.put(t.id, t);
        offlineTasks.add(new Object[] { 9001, "闭关修炼", "离线闭关，每分钟获得10点经验。", 10, 10 });
        offlineTasks.add(new Object[] { 9002, "外出经商", "离线经商，每分钟获得20铜钱。", 5, 0 });
    }

    // ---- Skills ----

    static final class SkillDef {
        final int id;
        final String name;
        final int type;
        final String description;
        int maxLevel = 5;
        /** Learning cost per level in the currencies 8, 9, 10, and the energy a follower spends. */
        int gold;
        int reputation;
        int copper;
        int energy = 5;
        int job;
        int minLevel = 1;
        int attrType;
        int attrValue;

        SkillDef(int id, String name, int type, String description) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.description = description;
        }
    }

    private void buildSkills() {
        SkillDef s = new SkillDef(101, "基础剑法", 1, "基础的剑招，造成额外伤害。");
        s.copper = 100; s.attrType = 1; s.attrValue = 5;
        skills.put(s.id, s);
        s = new SkillDef(102, "回春术", 1, "恢复少量生命。");
        s.copper = 200; s.reputation = 5; s.attrType = 2; s.attrValue = 20; s.minLevel = 2;
        skills.put(s.id, s);
        s = new SkillDef(103, "疾风步", 2, "被动：提高速度。");
        s.gold = 10; s.attrType = 3; s.attrValue = 3;
        skills.put(s.id, s);
        skillShops.put(1, new int[] { 101, 102, 103 });
    }

    // ---- Monsters, recruits, guards ----

    static final class Monster {
        final int id;
        final String name;
        final int level;
        final int hp;
        final int attack;
        final int exp;
        final int copper;
        final int lootItem;
        final int lootCount;

        Monster(int id, String name, int level, int hp, int attack, int exp, int copper, int lootItem, int lootCount) {
            this.id = id;
            this.name = name;
            this.level = level;
            this.hp = hp;
            this.attack = attack;
            this.exp = exp;
            this.copper = copper;
            this.lootItem = lootItem;
            this.lootCount = lootCount;
        }
    }

    static final class RecruitType {
        final int id;
        final String name;
        final int gold;
        final int reputation;
        final int copper;
        final int hp;
        final int attack;
        final long cooldownMs;

        RecruitType(int id, String name, int gold, int reputation, int copper, int hp, int attack, long cooldownMs) {
            this.id = id;
            this.name = name;
            this.gold = gold;
            this.reputation = reputation;
            this.copper = copper;
            this.hp = hp;
            this.attack = attack;
            this.cooldownMs = cooldownMs;
        }
    }

    static final class Guard {
        final int id;
        final String name;
        final int level;
        final int job;
        final int attack;
        final int defense;
        final int hp;
        final int troops;

        Guard(int id, String name, int level, int job, int attack, int defense, int hp, int troops) {
            this.id = id;
            this.name = name;
            this.level = level;
            this.job = job;
            this.attack = attack;
            this.defense = defense;
            this.hp = hp;
            this.troops = troops;
        }

        int score() {
            return attack * 2 + defense + hp / 10 + troops;
        }

        /** What the guard shop (雇佣侍卫 of a 兵部) hires the guard for, in 铜钱. */
        int price() {
            return level * 100;
        }
    }

    private void buildUnits() {
        monsters.put(101, new Monster(101, "野狼", 1, 60, 6, 20, 30, 4001, 1));
        monsters.put(102, new Monster(102, "狼王", 5, 220, 14, 120, 200, 4001, 3));
        recruitTypes.put(1, new RecruitType(1, "刀兵", 0, 0, 100, 80, 10, 30000L));
        recruitTypes.put(2, new RecruitType(2, "弓手", 0, 0, 150, 60, 14, 30000L));
        recruitTypes.put(3, new RecruitType(3, "骑兵", 0, 10, 300, 120, 18, 60000L));
        String[] names = { "张勇", "李猛", "王刚", "赵虎", "钱豹", "孙武", "周全", "吴用", "郑义", "冯仁" };
        for (int i = 0; i < names.length; i++) {
            guards.put(i + 1, new Guard(i + 1, names[i], 1 + i, 1 + i % 3, 10 + i * 3, 8 + i * 2, 150 + i * 30, 20 + i * 5));
        }
    }

    /**
     * Another role, so that friends, mail, chat, teams, duels and the exchange have someone to
     * meet: it stays on the village map (resident) and takes what it is asked (a team invite).
     */
    private void buildPeople() {
        Account a = new Account("npc", "npc-only-" + startTime);
        accounts.put(a.name, a);
        Role r = createRole(a, "商人甲", 2, 0);
        r.resident = true;
        r.tileX = 12;
        r.tileY = 16;
        r.setAttr(Role.LEVEL, 8);
        r.stallName = "甲记杂货";
        r.bag.addKind(item(3001), 1);
        Item gem = r.bag.findKind(3001);
        if (gem != null) {
            r.bag.remove(gem);
            Listing l = new Listing(nextListingId(), r.id, gem, 1);
            l.price8 = 0;
            l.price10 = 400;
            gem.flags |= 4;
            listings.add(l);
        }
        Item sword = new Item(item(1002), 1);
        sword.flags |= 4;
        Listing s = new Listing(nextListingId(), r.id, sword, 1);
        s.price8 = 500;
        listings.add(s);
        Item follower = new Item(item(5001), 1);
        follower.flags |= 4;
        Listing f = new Listing(nextListingId(), r.id, follower, 1);
        f.price10 = 200;
        listings.add(f);
        Listing o = new Listing(nextListingId(), r.id, new Item(item(4001), 5), 5);
        o.price10 = 20;
        orders.add(o);
    }

    /** An exchange entry: goods consigned by a seller, or an order (求购) for goods. */
    static final class Listing {
        final long id;
        final int owner;
        final Item item;
        int count;
        /** Price per piece in 元宝 (8) and 铜钱 (10). */
        int price8;
        int price10;
        /** Orders: the pieces delivered and not yet withdrawn. */
        int delivered;
        final long time = System.currentTimeMillis();

        Listing(long id, int owner, Item item, int count) {
            this.id = id;
            this.owner = owner;
            this.item = item;
            this.count = count;
        }
    }
}
