/*
 * STAND-IN GAME SERVER (not the real game server): the reward area: titles and achievements
 * (成就/称号, OP_TITLE_*), the daily blessing (明王祈福, OP_BLESSING, OP_BLESSING_LIST,
 * OP_ATTRIBUTE_CHANGE: rounds that close each midnight and give the most devout role the prize),
 * the consecutive-login reward (OP_LOGIN_REWARD, and 218 for the reward table, which unnamed.Network
 * does not name yet), the rankings (OP_SHOP_ITEMS_PAGE, read by ShopItemInfo.parseShopItems for
 * panel 52; this replaces the earlier area's handler of that opcode), the activity summary (OP_SUMMARY,
 * panel 51: the world's tasks by giver and level band), the treasure chests (OP_TREASURE: chests
 * of a taken stronghold, a task or a mail) and the daily activities and their rewards
 * (OP_ACTIVITY_LIST, OP_ACTIVITY_CLAIM: the 活动奖励 tab of the quest panel). Achievements, rankings, the
 * streak and the activities are computed from the roles; the rest is kept in World.extras / Role.extras.
 */
package stubs.game;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.ToIntFunction;

final class RewardArea implements Area {
    /** The login-reward table (LoginRewardPanel.read); not in unnamed.Network's table yet. */
    static final short LOGIN_REWARD_INFO = 218;
    /** Treasure modes (requestTreasure's first field). */
    static final int TREASURE_TASK = 1, TREASURE_STRONGHOLD = 2, TREASURE_MAIL = 3;

    private static final Random RANDOM = new Random();

    public void register(GameStandIn server) {
        server.on(Op.TITLE_INFO, RewardArea::titleInfo);
        server.on(Op.TITLE_LIST, RewardArea::titleList);
        server.on(Op.TITLE_CHECK, RewardArea::claimAchievement);
        server.on(Op.TITLE_TABLE, RewardArea::titleTable);
        server.on(Op.USE_TITLE, RewardArea::useTitle);
        server.on(Op.BLESSING, RewardArea::blessing);
        server.on(Op.BLESSING_LIST, RewardArea::blessingList);
        server.on(Op.ATTRIBUTE_CHANGE, RewardArea::takeAttributes);
        server.on(Op.LOGIN_REWARD, RewardArea::claimLoginReward);
        server.on(LOGIN_REWARD_INFO, RewardArea::loginRewardInfo);
        server.on(Op.SHOP_ITEMS_PAGE, RewardArea::ranking);
        server.on(Op.TREASURE, RewardArea::treasure);
        server.on(Op.SUMMARY, RewardArea::summary);
        server.on(Op.ACTIVITY_LIST, RewardArea::activities);
        server.on(Op.ACTIVITY_CLAIM, RewardArea::claimActivityReward);
        // Each entry into the game counts a login day for the streak.
        final Handler enter = server.handler(Op.ENTER_GAME);
        if (enter != null) {
            server.on(Op.ENTER_GAME, (s, req, reply) -> {
                enter.handle(s, req, reply);
                if (s.role != null) {
                    countLogin(s.role);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T extra(Map<String, Object> extras, String key, java.util.function.Supplier<T> make) {
        Object v = extras.get(key);
        if (v == null) {
            v = make.get();
            extras.put(key, v);
        }
        return (T) v;
    }

    /** Gives items to a role: into the bag, or by a system mail when the bag is full. */
    static List<Item> give(World w, Role r, int itemId, int count, String why) {
        ItemDef d = w.item(itemId);
        if (d == null || count <= 0) {
            return new ArrayList<Item>();
        }
        if (r.bag.canAdd(d, count)) {
            return r.bag.addKind(d, count);
        }
        MailMsg m = w.sendMail(0, "系统", r.id, 1, why, "背包已满，" + why + "的物品随邮件送达。");
        m.items.add(new Item(d, count));
        m.taken = false;
        return new ArrayList<Item>();
    }

    // ---- Titles and achievements ----

    /** An achievement: its condition, rewards and the title it gives. */
    static final class Achievement {
        final int id;
        final int category;
        final String name;
        final String condition;
        final int goal;
        final ToIntFunction<Role> value;
        int points;
        int exp;
        int gold;
        int reputation;
        int copper;
        int itemId;
        String title = "";
        int[] effects = { 0, 0, 0, 0 };

        Achievement(int id, int category, String name, String condition, int goal, ToIntFunction<Role> value) {
            this.id = id;
            this.category = category;
            this.name = name;
            this.condition = condition;
            this.goal = goal;
            this.value = value;
        }

        boolean reached(Role r) {
            return value.applyAsInt(r) >= goal;
        }
    }

    static final List<Achievement> ACHIEVEMENTS = new ArrayList<Achievement>();

    static {
        ToIntFunction<Role> level = Role::level;
        ToIntFunction<Role> tasks = r -> r.doneTasks.cardinality();
        ToIntFunction<Role> wins = r -> r.attr(15);
        ToIntFunction<Role> copper = r -> r.attr(Role.COPPER);
        ToIntFunction<Role> country = r -> r.extras.containsKey(CountryState.ROLE_COUNTRY) ? 1 : 0;
        Achievement a = add(new Achievement(101, 1, "初出茅庐", "等级达到3级", 3, level));
        a.points = 10; a.exp = 50; a.copper = 200; a.title = "江湖新秀"; a.effects = new int[] { 1, 3, 0, 0 };
        a = add(new Achievement(102, 1, "小有所成", "等级达到10级", 10, level));
        a.points = 20; a.reputation = 20; a.title = "少年英杰"; a.effects = new int[] { 1, 8, 3, 5 };
        a = add(new Achievement(103, 1, "名满天下", "等级达到30级", 30, level));
        a.points = 50; a.itemId = 1002; a.title = "一代宗师"; a.effects = new int[] { 1, 20, 3, 20 };
        a = add(new Achievement(201, 2, "乐于助人", "完成1个任务", 1, tasks));
        a.points = 10; a.exp = 30; a.copper = 100;
        a = add(new Achievement(202, 2, "有求必应", "完成4个任务", 4, tasks));
        a.points = 20; a.title = "侠义之士"; a.effects = new int[] { 3, 5, 0, 0 }; a.itemId = 2002;
        a = add(new Achievement(301, 3, "初战告捷", "战斗胜利1次", 1, wins));
        a.points = 10; a.title = "勇士"; a.effects = new int[] { 1, 2, 0, 0 };
        a = add(new Achievement(302, 3, "百战不殆", "战斗胜利20次", 20, wins));
        a.points = 40; a.gold = 20; a.title = "战神"; a.effects = new int[] { 1, 10, 3, 10 };
        a = add(new Achievement(401, 4, "家财万贯", "拥有5000铜钱", 5000, copper));
        a.points = 10; a.reputation = 10; a.title = "富甲一方"; a.effects = new int[] { 3, 3, 0, 0 };
        a = add(new Achievement(402, 4, "忠君报国", "加入一个国家", 1, country));
        a.points = 10; a.copper = 300; a.title = "国士"; a.effects = new int[] { 3, 3, 1, 1 };
    }

    private static Achievement add(Achievement a) {
        ACHIEVEMENTS.add(a);
        return a;
    }

    static Achievement achievement(int id) {
        for (Achievement a : ACHIEVEMENTS) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    /** Achievements whose reward the role has taken (Role.extras "title.claimed"). */
    static List<Integer> claimed(Role r) {
        return extra(r.extras, "title.claimed", ArrayList::new);
    }

    static int points(Role r) {
        int p = 0;
        for (int id : claimed(r)) {
            p += achievement(id).points;
        }
        return p;
    }

    /** The title in use (an achievement id, 0 none). */
    static Achievement currentTitle(Role r) {
        Object v = r.extras.get("title.used");
        return v == null ? null : achievement((Integer) v);
    }

    /** 1 reached and not taken, 2 not reached, 3 taken. */
    static int tier(Role r, Achievement a) {
        if (claimed(r).contains(a.id)) {
            return 3;
        }
        return a.reached(r) ? 1 : 2;
    }

    /** The title page: the current title and its effects, points, position, count taken, per category [icon, done, all]. */
    static void titleInfo(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        Achievement t = currentTitle(r);
        reply.writeString(t == null ? "" : t.title);
        int[] e = t == null ? new int[4] : t.effects;
        reply.writeShort(e[0]).writeShort(e[1]).writeShort(e[2]).writeShort(e[3]);
        int points = points(r);
        int position = 1;
        for (Role o : s.world.roles.values()) {
            if (o != r && points(o) > points) {
                position++;
            }
        }
        reply.writeInt(points).writeShort(position > 200 ? -1 : position).writeShort(claimed(r).size());
        for (int c = 1; c <= 4; c++) {
            int done = 0;
            int all = 0;
            for (Achievement a : ACHIEVEMENTS) {
                if (a.category == c) {
                    all++;
                    if (tier(r, a) != 2) {
                        done++;
                    }
                }
            }
            reply.writeShort(done == 0 ? 0 : Math.min(9, done)).writeShort(done).writeShort(all);
        }
    }

    /** int category, int page, int page size: int total, short count, the achievements. */
    static void titleList(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int category = req.readInt();
        int page = req.readInt();
        int size = req.readInt();
        List<Achievement> all = new ArrayList<Achievement>();
        for (Achievement a : ACHIEVEMENTS) {
            if (a.category == category) {
                all.add(a);
            }
        }
        List<Achievement> shown = CountryArea.page(all, size, page);
        reply.writeInt(all.size()).writeShort(shown.size());
        for (Achievement a : shown) {
            int tier = tier(r, a);
            String state = tier == 3 ? "（已领取）" : tier == 1 ? "（已达成，可领取奖励）" : "（" + a.value.applyAsInt(r) + "/" + a.goal + "）";
            reply.writeShort(a.id).writeString(a.name).writeByte(tier).writeString(a.condition + state).writeInt(a.points);
            reply.writeString(a.title).writeString(a.condition).writeInt(a.exp).writeInt(a.gold).writeInt(a.reputation).writeInt(a.copper);
            ItemDef d = a.itemId > 0 ? s.world.item(a.itemId) : null;
            if (d == null) {
                reply.writeByte(-1);
            } else {
                reply.writeByte(1).writeString(d.name).writeShort(d.quality).writeByte(d.rarity);
            }
        }
    }

    /**
     * int achievement, int category: the reward of a reached achievement is taken; byte 0, then the
     * result block (the 元宝, 声望 and 铜钱 held, the item put in the bag).
     */
    static void claimAchievement(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        Achievement a = achievement(req.readInt());
        req.readInt();
        if (a == null) {
            CountryArea.refuse(s, r, "该成就不存在！");
        } else if (claimed(r).contains(a.id)) {
            CountryArea.refuse(s, r, "该成就已经领取过奖励!");
        } else if (!a.reached(r)) {
            CountryArea.refuse(s, r, "还没有达成该成就：" + a.condition + "！");
        } else {
            claimed(r).add(a.id);
            r.gainExp(a.exp);
            r.addAttr(Role.GOLD, a.gold);
            r.addAttr(Role.REPUTATION, a.reputation);
            r.addAttr(Role.COPPER, a.copper);
            List<Item> gained = a.itemId > 0 ? give(s.world, r, a.itemId, 1, "成就奖励") : new ArrayList<Item>();
            reply.writeByte(0);
            Records.result(reply, r, new int[] { Role.GOLD, Role.REPUTATION, Role.COPPER }, gained);
            s.server.log(r.name + " took the reward of achievement " + a.name);
        }
    }

    /** The titles the role may use: byte count of (short id, String title, byte attr, short value, byte attr, short value). */
    static void titleTable(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        List<Achievement> owned = new ArrayList<Achievement>();
        for (int id : claimed(r)) {
            Achievement a = achievement(id);
            if (!a.title.isEmpty()) {
                owned.add(a);
            }
        }
        reply.writeByte(owned.size());
        for (Achievement a : owned) {
            reply.writeShort(a.id).writeString(a.title).writeByte(a.effects[0]).writeShort(a.effects[1]);
            reply.writeByte(a.effects[2]).writeShort(a.effects[3]);
        }
    }

    /** int title (-1 none): String the title in use, its two effects (attr, value, attr, value). */
    static void useTitle(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int key = req.readInt();
        if (key == -1) {
            r.extras.remove("title.used");
        } else {
            Achievement a = achievement(key);
            if (a == null || a.title.isEmpty() || !claimed(r).contains(key)) {
                CountryArea.refuse(s, r, "你还没有获得该称号！");
            } else {
                r.extras.put("title.used", key);
            }
        }
        Achievement t = currentTitle(r);
        int[] e = t == null ? new int[4] : t.effects;
        reply.writeString(t == null ? "" : t.title).writeShort(e[0]).writeShort(e[1]).writeShort(e[2]).writeShort(e[3]);
    }

    // ---- The daily blessing (明王祈福) ----

    static final int FREE_BLESSINGS = 3;
    /** Option 2 costs 声望 (9), option 3 铜钱 (10). */
    static final int REPUTATION_COST = 10;
    static final int COPPER_COST = 500;
    static final int[] BLESSING_PRIZES = { 3001, 1002, 1004, 2002 };

    /** A finished round: the winner's row of the prize list. */
    static final class BlessingWin {
        final String name;
        final int piety;
        final long gold;
        final long silver;
        final int itemId;
        final String round;

        BlessingWin(String name, int piety, long gold, long silver, int itemId, String round) {
            this.name = name;
            this.piety = piety;
            this.gold = gold;
            this.silver = silver;
            this.itemId = itemId;
            this.round = round;
        }
    }

    /** The round of today: its prize, the two prize pools and each role's devotion (虔诚度). */
    static final class BlessingRound {
        LocalDate day;
        int prize;
        long gold = 500;
        long silver = 20000;
        final Map<Integer, Integer> piety = new LinkedHashMap<Integer, Integer>();
        final List<BlessingWin> history = new ArrayList<BlessingWin>();
    }

    static BlessingRound round(World w) {
        BlessingRound b = extra(w.extras, "reward.blessing", () -> {
            BlessingRound n = new BlessingRound();
            n.day = LocalDate.now();
            n.prize = BLESSING_PRIZES[0];
            Role merchant = w.roleByName("商人甲");
            if (merchant != null) {
                n.history.add(new BlessingWin(merchant.name, 36, 500, 20000, 3001, n.day.minusDays(1) + "期"));
            }
            return n;
        });
        if (b.day.isBefore(LocalDate.now())) {
            closeRound(w, b);
        }
        return b;
    }

    /** Closes a round: the most devout roles share the pools and each gets the prize. */
    static void closeRound(World w, BlessingRound b) {
        int best = 0;
        for (int p : b.piety.values()) {
            best = Math.max(best, p);
        }
        List<Role> winners = new ArrayList<Role>();
        for (Map.Entry<Integer, Integer> e : b.piety.entrySet()) {
            if (best > 0 && e.getValue() == best && w.role(e.getKey()) != null) {
                winners.add(w.role(e.getKey()));
            }
        }
        String label = b.day + "期";
        for (Role r : winners) {
            long gold = b.gold / winners.size();
            long silver = b.silver / winners.size();
            r.addAttr(Role.REPUTATION, (int) gold);
            r.addAttr(Role.COPPER, (int) silver);
            give(w, r, b.prize, 1, "祈福奖励");
            w.sendMail(0, "系统", r.id, 1, "明王祈福", "你是" + label + "最虔诚的人，获得声望" + gold + "、铜钱" + silver + "和"
                + w.item(b.prize).name + "。");
            b.history.add(0, new BlessingWin(r.name, best, gold, silver, b.prize, label));
        }
        int index = 0;
        for (int i = 0; i < BLESSING_PRIZES.length; i++) {
            if (BLESSING_PRIZES[i] == b.prize) {
                index = i;
            }
        }
        b.day = LocalDate.now();
        b.prize = BLESSING_PRIZES[(index + 1) % BLESSING_PRIZES.length];
        b.gold = winners.isEmpty() ? b.gold : 500;
        b.silver = winners.isEmpty() ? b.silver : 20000;
        b.piety.clear();
    }

    /** Blessings of the role today: {day as epoch day, blessings done, free ones used}. */
    static int[] blessingsToday(Role r) {
        int[] t = extra(r.extras, "blessing.today", () -> new int[3]);
        int today = (int) LocalDate.now().toEpochDay();
        if (t[0] != today) {
            t[0] = today;
            t[1] = 0;
            t[2] = 0;
        }
        return t;
    }

    /**
     * int option: -1 the round (Blessing.fromBuffer); 0 free, 2 pay 声望, 3 pay 铜钱: the devotion
     * grows and new attributes are rolled (Blessing.performBlessing's layout); every third blessing
     * of a day also gives a gift (the result block).
     */
    static void blessing(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int option = req.readInt();
        BlessingRound b = round(s.world);
        int[] today = blessingsToday(r);
        int free = FREE_BLESSINGS - today[2];
        if (option == -1) {
            reply.writeString(b.day + " 24:00").writeLong(b.gold).writeLong(b.silver).writeInt(REPUTATION_COST).writeInt(COPPER_COST);
            reply.writeByte(free).writeShort(b.piety.getOrDefault(r.id, 0)).writeBoolean(true).writeShort(b.prize);
            Records.itemDetail(reply, new Item(s.world.item(b.prize), 1));
            return;
        }
        int[] taken = extra(r.extras, "blessing.taken", () -> new int[3]);
        int[] rolled = extra(r.extras, "blessing.rolled", () -> new int[3]);
        String error = null;
        int gain = 0;
        if (option == 0) {
            if (free <= 0) {
                error = "今日免费祈福次数已用完！";
            } else {
                today[2]++;
                gain = 5;
            }
        } else if (option == 2) {
            if (r.attr(Role.REPUTATION) < REPUTATION_COST) {
                error = "声望不足！";
            } else {
                r.addAttr(Role.REPUTATION, -REPUTATION_COST);
                b.gold += REPUTATION_COST;
                gain = 10;
            }
        } else if (option == 3) {
            if (r.attr(Role.COPPER) < COPPER_COST) {
                error = "铜钱不足！";
            } else {
                r.addAttr(Role.COPPER, -COPPER_COST);
                b.silver += COPPER_COST;
                gain = 8;
            }
        } else {
            error = "祈福方式不正确！";
        }
        List<Item> gifts = new ArrayList<Item>();
        if (error != null) {
            CountryArea.refuse(s, r, error);
        } else {
            gain += RANDOM.nextInt(5);
            b.piety.put(r.id, b.piety.getOrDefault(r.id, 0) + gain);
            int top = 10 + r.level();
            for (int i = 0; i < 3; i++) {
                rolled[i] = 1 + RANDOM.nextInt(top);
            }
            today[1]++;
            if (today[1] % 3 == 0) {
                gifts = give(s.world, r, 2001, 1, "祈福赠礼");
            }
            s.server.log(r.name + " blessed (option " + option + "), devotion " + b.piety.get(r.id));
        }
        reply.writeShort(b.piety.getOrDefault(r.id, 0));
        reply.writeShort(taken[0]).writeShort(taken[1]).writeShort(taken[2]);
        reply.writeShort(rolled[0]).writeShort(rolled[1]).writeShort(rolled[2]);
        reply.writeByte(FREE_BLESSINGS - today[2]).writeBoolean(!gifts.isEmpty());
        if (!gifts.isEmpty()) {
            Records.result(reply, r, new int[0], gifts);
        }
    }

    /** int page size, int page: short total, byte count of the winners' rows (the newest first). */
    static void blessingList(Session s, In req, Out reply) {
        int size = req.readInt();
        int page = req.readInt();
        BlessingRound b = round(s.world);
        List<BlessingWin> shown = CountryArea.page(b.history, size, page);
        reply.writeShort(b.history.size()).writeByte(shown.size());
        for (BlessingWin w : shown) {
            ItemDef d = s.world.item(w.itemId);
            reply.writeString(w.name).writeShort(w.piety).writeLong(w.gold).writeLong(w.silver);
            reply.writeString(d.name).writeByte(1).writeByte(d.quality).writeByte(d.rarity).writeString(w.round);
        }
    }

    /** The attributes the last blessing rolled replace the role's: byte 0, int hp, int max hp. */
    static void takeAttributes(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int[] rolled = (int[]) r.extras.get("blessing.rolled");
        if (rolled == null || rolled[0] + rolled[1] + rolled[2] == 0) {
            reply.writeError("请先祈福，再替换属性！");
            return;
        }
        int[] taken = extra(r.extras, "blessing.taken", () -> new int[3]);
        System.arraycopy(rolled, 0, taken, 0, 3);
        int max = r.maxHp() + taken[1] * 10;
        int hp = Math.min(max, r.attr(Role.HP) + taken[1] * 10);
        r.setAttr(Role.HP, hp);
        reply.writeByte(0).writeInt(hp).writeInt(max);
    }

    // ---- The consecutive-login reward ----

    /** Tiers: {days, 元宝, 声望, 铜钱, item id, count}. */
    static final int[][] LOGIN_TIERS = {
        { 1, 0, 0, 200, 2001, 2 },
        { 3, 0, 30, 0, 2002, 1 },
        { 5, 20, 0, 0, 2004, 2 },
        { 7, 0, 50, 1000, 1002, 1 },
    };

    /** Role.extras key of the time of the role's last entry into the game. */
    static final String LOGIN_TIME = "login.time";

    /** Minutes since the role last entered the game (since the server started when never). */
    static int minutesAway(World w, Role r) {
        Object t = r.extras.get(LOGIN_TIME);
        long since = t == null ? w.startTime : (Long) t;
        return (int) Math.max(1, (System.currentTimeMillis() - since) / 60000L);
    }

    /** Counts a day of login: the streak grows on consecutive days and starts again after a gap. */
    static void countLogin(Role r) {
        r.extras.put(LOGIN_TIME, System.currentTimeMillis());
        activityDay(r);
        LocalDate today = LocalDate.now();
        LocalDate last = (LocalDate) r.extras.get("login.last");
        int streak = (Integer) r.extras.getOrDefault("login.streak", 0);
        if (today.equals(last)) {
            return;
        }
        streak = last != null && last.plusDays(1).equals(today) ? streak + 1 : 1;
        r.extras.put("login.streak", streak);
        r.extras.put("login.last", today);
    }

    static void tier(Out o, World w, int[] t) {
        o.writeShort(t[0]).writeInt(t[1]).writeInt(t[2]).writeInt(t[3]).writeByte(1);
        Records.itemBase(o, w.item(t[4]), t[5]);
    }

    /** short streak, bool taken today, byte count of tiers (LoginRewardTier), the next tier within reach. */
    static void loginRewardInfo(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int streak = (Integer) r.extras.getOrDefault("login.streak", 0);
        reply.writeShort(streak).writeBoolean(LocalDate.now().equals(r.extras.get("login.claimed")));
        reply.writeByte(LOGIN_TIERS.length);
        int[] next = null;
        for (int[] t : LOGIN_TIERS) {
            tier(reply, s.world, t);
            if (next == null && t[0] > streak) {
                next = t;
            }
        }
        tier(reply, s.world, next != null ? next : LOGIN_TIERS[LOGIN_TIERS.length - 1]);
    }

    /** int days: the tier of that many days is taken and the days are used up (LoginRewardTier.readRewardText). */
    static void claimLoginReward(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int days = req.readInt();
        int streak = (Integer) r.extras.getOrDefault("login.streak", 0);
        int[] tier = null;
        for (int[] t : LOGIN_TIERS) {
            if (t[0] == days) {
                tier = t;
            }
        }
        if (tier == null) {
            reply.writeError("没有该奖励！");
            return;
        }
        if (streak < days) {
            reply.writeError("再登陆" + (days - streak) + "天才能领取该奖励");
            return;
        }
        if (!r.bag.canAdd(s.world.item(tier[4]), tier[5])) {
            reply.writeError("背包已满，请先整理背包！");
            return;
        }
        r.extras.put("login.streak", streak - days);
        r.extras.put("login.claimed", LocalDate.now());
        r.addAttr(Role.GOLD, tier[1]);
        r.addAttr(Role.REPUTATION, tier[2]);
        r.addAttr(Role.COPPER, tier[3]);
        List<Item> gained = r.bag.addKind(s.world.item(tier[4]), tier[5]);
        reply.writeByte(0).writeInt(r.attr(Role.GOLD)).writeInt(r.attr(Role.REPUTATION)).writeInt(r.attr(Role.COPPER));
        reply.writeByte(gained.size());
        for (Item it : gained) {
            Records.item(reply, it);
        }
        s.server.log(r.name + " took the " + days + "-day login reward");
    }

    // ---- Rankings ----

    static int rankPoints(Role r) {
        return r.attr(15) * 10 + r.level() * 5;
    }

    /**
     * byte group (0 wins, 1 battles fought, 2 points), byte page size, short page: short the role's
     * place (-1 beyond 100), int its points, int its wins, short total, byte count of (int id,
     * String name, int points, int wins, int battles).
     */
    static void ranking(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int group = req.readByte();
        int size = req.readByte();
        int page = req.readShort();
        List<Role> all = new ArrayList<Role>(s.world.roles.values());
        ToIntFunction<Role> key = group == 0 ? o -> o.attr(15) : group == 1 ? o -> o.attr(15) + o.attr(16) : RewardArea::rankPoints;
        all.sort((a, b) -> key.applyAsInt(b) != key.applyAsInt(a) ? key.applyAsInt(b) - key.applyAsInt(a) : a.id - b.id);
        if (all.size() > 100) {
            all = all.subList(0, 100);
        }
        int place = all.indexOf(r);
        reply.writeShort(place < 0 ? -1 : place + 1).writeInt(rankPoints(r)).writeInt(r.attr(15));
        reply.writeShort(all.size());
        if (all.isEmpty()) {
            return;
        }
        List<Role> shown = CountryArea.page(all, size, page);
        reply.writeByte(shown.size());
        for (Role o : shown) {
            reply.writeInt(o.id).writeString(o.name).writeInt(rankPoints(o)).writeInt(o.attr(15)).writeInt(o.attr(15) + o.attr(16));
        }
    }

    // ---- The activity summary ----

    /**
     * byte group (0 the tasks paying 铜钱, 1 声望): byte count of rows, one per giver and band of ten
     * levels (by the tasks' lowest level): int min level, int max level, int NPC id, String its name,
     * short its sprite, short how many tasks, int the pay of one (the mean), int all of it, byte unit.
     */
    static void summary(Session s, In req, Out reply) {
        int group = req.readByte();
        Map<String, int[]> rows = new LinkedHashMap<String, int[]>();
        for (TaskDef t : s.world.tasks.values()) {
            int pay = group == 0 ? t.copper : t.reputation;
            if (pay > 0) {
                int band = (t.minLevel - 1) / 10 * 10 + 1;
                int[] row = rows.computeIfAbsent(t.giverMap + ":" + t.giverNpc + ":" + band,
                        k -> new int[] { band, t.giverMap, t.giverNpc, 0, 0 });
                row[3]++;
                row[4] += pay;
            }
        }
        reply.writeByte(rows.size());
        for (int[] row : rows.values()) {
            Npc n = s.world.map(row[1]).npc(row[2]);
            reply.writeInt(row[0]).writeInt(row[0] + 9).writeInt(n.id).writeString(n.name).writeShort(n.sprite);
            reply.writeShort(row[3]).writeInt(row[4] / row[3]).writeInt(row[4]).writeByte(group == 0 ? Role.COPPER : Role.REPUTATION);
        }
    }

    // ---- The daily activities ----

    /**
     * The day's activities: {title, what 参加 opens (1514 the blessing, 3107 the tasks waiting at the
     * NPCs, 0 nothing), target}; their progress is counted from the role (activityProgress).
     */
    static final Object[][] ACTIVITIES = { { "每日登录", 0, 1 }, { "明王祈福", 1514, 1 }, { "完成任务", 3107, 1 } };
    /** The rewards of finished activities: {activities, 元宝, 声望, 铜钱, item id (0 none), count}; each once a day. */
    static final int[][] ACTIVITY_REWARDS = { { 1, 0, 0, 100, 0, 0 }, { 2, 0, 10, 0, 2001, 2 }, { 3, 5, 0, 300, 2004, 1 } };

    /**
     * The role's day of activities: {epoch day, tasks done before it, rewards taken (bit i for
     * ACTIVITY_REWARDS[i])}, begun again on a new day (at entry, or when first asked for).
     */
    static int[] activityDay(Role r) {
        int[] d = extra(r.extras, "activity.day", () -> new int[3]);
        int today = (int) LocalDate.now().toEpochDay();
        if (d[0] != today) {
            d[0] = today;
            d[1] = r.doneTasks.cardinality();
            d[2] = 0;
        }
        return d;
    }

    /** An activity's progress today: 1 for the login, the blessings, the tasks handed in; no more than its target. */
    static int activityProgress(Role r, int index) {
        int done = index == 1 ? blessingsToday(r)[1] : index == 2 ? r.doneTasks.cardinality() - activityDay(r)[1] : 1;
        return Math.min((Integer) ACTIVITIES[index][2], done);
    }

    static int activitiesDone(Role r) {
        int done = 0;
        for (int i = 0; i < ACTIVITIES.length; i++) {
            done += activityProgress(r, i) >= (Integer) ACTIVITIES[i][2] ? 1 : 0;
        }
        return done;
    }

    /**
     * byte 1 while a reward may still be taken today, short activities done, short activities,
     * byte count of (String title, short progress, short target, byte status 0, short what 参加
     * opens), byte count of rewards (short activities, int 元宝, int 声望, int 铜钱, byte count of
     * items as Equipment.decodeBase reads them).
     */
    static void activities(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int taken = activityDay(r)[2];
        reply.writeByte(taken == (1 << ACTIVITY_REWARDS.length) - 1 ? 0 : 1);
        reply.writeShort(activitiesDone(r)).writeShort(ACTIVITIES.length).writeByte(ACTIVITIES.length);
        for (int i = 0; i < ACTIVITIES.length; i++) {
            reply.writeString((String) ACTIVITIES[i][0]).writeShort(activityProgress(r, i)).writeShort((Integer) ACTIVITIES[i][2]);
            reply.writeByte(0).writeShort((Integer) ACTIVITIES[i][1]);
        }
        reply.writeByte(ACTIVITY_REWARDS.length);
        for (int[] t : ACTIVITY_REWARDS) {
            reply.writeShort(t[0]).writeInt(t[1]).writeInt(t[2]).writeInt(t[3]).writeByte(t[4] > 0 ? 1 : 0);
            if (t[4] > 0) {
                Records.itemBase(reply, s.world.item(t[4]), t[5]);
            }
        }
    }

    /**
     * short activities: the reward of that many finished activities is taken, once a day; byte 0,
     * then the result block (the 元宝, 声望 and 铜钱 held, the items put in the bag).
     */
    static void claimActivityReward(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int required = req.readShort();
        int[] day = activityDay(r);
        int index = -1;
        for (int i = 0; i < ACTIVITY_REWARDS.length; i++) {
            index = ACTIVITY_REWARDS[i][0] == required ? i : index;
        }
        int done = activitiesDone(r);
        if (index < 0) {
            CountryArea.refuse(s, r, "没有该奖励！");
        } else if ((day[2] & (1 << index)) != 0) {
            CountryArea.refuse(s, r, "今天已经领取过该奖励！");
        } else if (done < required) {
            CountryArea.refuse(s, r, "还差" + (required - done) + "个活动，完成" + required + "个活动才能领取！");
        } else {
            int[] t = ACTIVITY_REWARDS[index];
            day[2] |= 1 << index;
            r.addAttr(Role.GOLD, t[1]);
            r.addAttr(Role.REPUTATION, t[2]);
            r.addAttr(Role.COPPER, t[3]);
            List<Item> gained = t[4] > 0 ? give(s.world, r, t[4], t[5], "活动奖励") : new ArrayList<Item>();
            reply.writeByte(0);
            Records.result(reply, r, new int[] { Role.GOLD, Role.REPUTATION, Role.COPPER }, gained);
            s.server.log(r.name + " took the reward of " + required + " activities");
        }
    }

    // ---- Treasure chests ----

    /** Three chests (types 3 gold, 2 silver, 1 bronze) with their prizes, and how many may still be opened. */
    static final class Chests {
        final int[] types = { 3, 2, 1 };
        final Item[] prizes = new Item[3];
        final boolean[] opened = new boolean[3];
        int left;
    }

    static Map<String, Chests> chests(Role r) {
        return extra(r.extras, "treasure", HashMap::new);
    }

    /** Chests that the role may still open for a treasure key. */
    static int chestsLeft(World w, Role r, int mode, long key) {
        Chests c = chests(r).get(mode + ":" + key);
        return c == null ? 0 : c.left;
    }

    /** Fills the chests of a treasure: the given items first, then gifts; one chest may be opened. */
    static Chests fillChests(World w, Role r, int mode, long key, int[][] items) {
        Chests c = new Chests();
        int[][] gifts = { { 2001, 3 }, { 2004, 1 }, { 2002, 1 } };
        for (int i = 0; i < 3; i++) {
            int[] it = i < items.length ? items[i] : gifts[(i + (int) (key % 3)) % gifts.length];
            c.prizes[i] = new Item(w.item(it[0]), it[1]);
        }
        c.left = 1;
        chests(r).put(mode + ":" + key, c);
        return c;
    }

    /**
     * int mode (1 a task's reward, 2 a stronghold taken, 3 a locked mail), long key: one closed
     * chest is opened and its prize given while openings are left; a task's or a locked mail's chests
     * are all shown and the hand-in or the attachment taken gives the chosen one (takeChest). byte openings left, byte count of
     * (byte chest type, bool shown, [byte count, the prize's Equipment record]).
     */
    static void treasure(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int mode = req.readInt();
        long key = req.readLong();
        Chests c = chests(r).get(mode + ":" + key);
        if (c == null && mode != TREASURE_STRONGHOLD) {
            TaskDef t = mode == TREASURE_TASK ? s.world.tasks.get((int) key) : null;
            c = fillChests(s.world, r, mode, key, t == null ? new int[0][] : t.rewardItems);
        }
        boolean choose = mode == TREASURE_TASK || mode == TREASURE_MAIL;
        if (c != null && c.left > 0 && !choose) {
            for (int i = 0; i < 3; i++) {
                if (!c.opened[i]) {
                    c.opened[i] = true;
                    c.left--;
                    give(s.world, r, c.prizes[i].def.id, c.prizes[i].count, "宝箱");
                    s.server.log(r.name + " opened a chest: " + c.prizes[i].def.name);
                    break;
                }
            }
        }
        reply.writeByte(c == null ? 0 : c.left).writeByte(3);
        for (int i = 0; i < 3; i++) {
            boolean open = c != null && (c.opened[i] || choose);
            reply.writeByte(c == null ? 3 - i : c.types[i]).writeBoolean(open);
            if (open) {
                reply.writeByte(c.prizes[i].count);
                Records.item(reply, c.prizes[i]);
            }
        }
    }

    /**
     * A chest chosen at a task's hand-in (Task.submit) or a locked mail's attachment taken
     * (Mail.acceptMail): the prize given, or null when none may be taken.
     */
    static Item takeChest(Role r, int mode, long key, int index) {
        Chests c = chests(r).get(mode + ":" + key);
        if (c == null || c.left <= 0 || index < 0 || index >= 3) {
            return null;
        }
        c.opened[index] = true;
        c.left = 0;
        return c.prizes[index];
    }

    /** RandomBoxHandler.readRandomBox: byte count, then each chest's byte count and Equipment detail. */
    static void box(Out reply, Role r, int taskId) {
        Chests c = chests(r).get(TREASURE_TASK + ":" + taskId);
        reply.writeByte(3);
        for (int i = 0; i < 3; i++) {
            reply.writeByte(c.prizes[i].count);
            Records.itemDetail(reply, c.prizes[i]);
        }
    }
}
