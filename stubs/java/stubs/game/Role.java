/*
 * STAND-IN GAME SERVER (not the real game server): a playing role (character) and everything the
 * world keeps for it. Attribute ids are the client's (Unit.setAttribute / getAttribute): 0 exp,
 * 1 exp to the next level, 2 hp, 3 free points, 4 mp, 5/6/7 strength/constitution/spirit,
 * 8 元宝, 9 声望, 10 铜钱, 11 grade, 12 contribution, 14 honor, 15 wins, 16 losses, 17 fame,
 * 106 level.
 */
package stubs.game;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Role {
    static final int EXP = 0, EXP_NEXT = 1, HP = 2, FREE_POINTS = 3, MP = 4, STR = 5, CON = 6, SPI = 7;
    static final int GOLD = 8, REPUTATION = 9, COPPER = 10, GRADE = 11, CONTRIBUTION = 12, LEVEL = 106;

    final int id;
    final Account account;
    String name;
    final int job;
    final int gender;
    int rank;
    /** 种族 (0 东方, 1 西方), sent with the role when it enters the game. */
    int race;
    int mapId;
    int tileX;
    int tileY;
    /** Attribute id -> value (see the class comment). */
    final Map<Integer, Integer> attrs = new HashMap<Integer, Integer>();
    final Bag bag = new Bag();
    /** Tasks held: task id -> the goal counts reached (kept in the task's order). */
    final Map<Integer, int[]> tasks = new LinkedHashMap<Integer, int[]>();
    /** Finished tasks (by id). */
    final BitSet doneTasks = new BitSet();
    /** Learned skills: skill id -> {level, enabled 0/1, slot}. */
    final Map<Integer, int[]> skills = new LinkedHashMap<Integer, int[]>();
    /** Followers: bag item uid -> follower state. */
    final Map<Long, Follower> followers = new LinkedHashMap<Long, Follower>();
    /** The follower whose page the client asked for last (its record, skills, commands): the one a follower's 放弃 means. */
    Follower followerShown;
    /** Friend ids (kind 1) and blocked ids (kind 2). */
    final List<Integer> friends = new ArrayList<Integer>();
    final List<Integer> blocked = new ArrayList<Integer>();
    /** Soldiers recruited: recruit type id -> {count, level}. */
    final Map<Integer, int[]> soldiers = new LinkedHashMap<Integer, int[]>();
    /** Recruit type id -> time (ms) when it can be recruited again. */
    final Map<Integer, Long> recruitCooldown = new HashMap<Integer, Long>();
    /** Guards hired, guard candidates, guards beaten (ids of World.guards). */
    final List<Integer> guards = new ArrayList<Integer>();
    final List<Integer> guardCandidates = new ArrayList<Integer>();
    final List<Integer> guardsBeaten = new ArrayList<Integer>();
    long guardRefreshAt;
    /** The guards (ids) and the soldiers (recruit type ids) sent out to fight (出战). */
    final Set<Integer> guardsOut = new LinkedHashSet<Integer>();
    final Set<Integer> soldiersOut = new LinkedHashSet<Integer>();
    /** Stall (摆摊) name and the exchange's page name. */
    String stallName = "";
    /** Offline task being done (0 none) and when it began. */
    int offlineTask;
    long offlineSince;
    /** When the role marked for deletion (删除角色) is deleted (0: not marked). */
    long deleteAt;
    /** The battle being played (null outside battles). */
    Battle battle;
    /** The task scene being played (null outside it). */
    TaskScene taskScene;
    /** Team: the leader's role id (0 = no team). */
    int teamLeader;
    /** The connection playing the role (null when offline). */
    Session session;
    /** Free storage for areas added later (country, war, rewards, photos). */
    final Map<String, Object> extras = new HashMap<String, Object>();

    Role(int id, Account account, String name, int job, int gender) {
        this.id = id;
        this.account = account;
        this.name = name;
        this.job = job;
        this.gender = gender;
    }

    int attr(int id) {
        Integer v = attrs.get(id);
        return v == null ? 0 : v;
    }

    void setAttr(int id, int value) {
        attrs.put(id, value);
    }

    void addAttr(int id, int delta) {
        attrs.put(id, attr(id) + delta);
    }

    int level() {
        return attr(LEVEL);
    }

    int maxHp() {
        return 100 + level() * 20 + attr(CON) * 12;
    }

    int maxMp() {
        return 50 + level() * 10 + attr(SPI) * 5;
    }

    /** A role the world keeps on its map without a client (the other player a lone tester meets). */
    boolean resident;

    boolean online() {
        return session != null || resident;
    }

    /** Adds experience; each full EXP_NEXT raises the level and gives 5 free points. */
    void gainExp(int n) {
        addAttr(EXP, n);
        while (attr(EXP) >= attr(EXP_NEXT) && level() < 99) {
            addAttr(EXP, -attr(EXP_NEXT));
            addAttr(LEVEL, 1);
            addAttr(FREE_POINTS, 5);
            setAttr(EXP_NEXT, 100 * level());
            setAttr(HP, maxHp());
        }
    }

    /** Whether the three currencies can pay the amounts. */
    boolean canPay(int gold, int reputation, int copper) {
        return attr(GOLD) >= gold && attr(REPUTATION) >= reputation && attr(COPPER) >= copper;
    }

    void pay(int gold, int reputation, int copper) {
        addAttr(GOLD, -gold);
        addAttr(REPUTATION, -reputation);
        addAttr(COPPER, -copper);
    }

    /** A follower's state: the follower is a bag item of type 20. */
    static final class Follower {
        final int id;
        String name;
        int level = 1;
        int hp = 120;
        int energy = 60;
        int maxEnergy = 100;
        int loyalty = 80;
        final Map<Integer, Integer> skills = new LinkedHashMap<Integer, Integer>();

        Follower(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
