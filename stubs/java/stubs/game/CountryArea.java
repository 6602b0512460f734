/*
 * STAND-IN GAME SERVER (not the real game server): the country area (国家, opcodes 601-641): the
 * country list and details, creating and activating a country, applying, entering (entry costs
 * paid into the treasury), leaving, members and applicants, offices and the throne, tax, entry
 * costs, name, visibility and announcement, command books, donations and resource exchange, the
 * warehouse and welfare items, the army and its applicants, regions (the war buildings) and their
 * upgrades, alliances (势力) and the war declarations. The state is CountryState. Each reply has
 * the layout the client's Country reader expects; a refused request changes nothing (Session.refuse).
 */
package stubs.game;

import java.util.ArrayList;
import java.util.List;

final class CountryArea implements Area {

    public void register(GameStandIn server) {
        CountryState.of(server.world);
        server.on(Op.COUNTRY_NAME, CountryArea::countryName);
        server.on(Op.ACTIVATE_COUNTRY, CountryArea::activate);
        server.on(Op.COUNTRY_BY_NAME, CountryArea::create);
        server.on(Op.SET_ANNOUNCEMENT, CountryArea::announcement);
        server.on(Op.JOIN_APPLICATION, CountryArea::apply);
        server.on(Op.SET_TAX_RATE, CountryArea::taxRate);
        server.on(Op.SET_ENTRY_COST, CountryArea::entryCost);
        server.on(Op.SET_COUNTRY_NAME, CountryArea::rename);
        server.on(Op.SET_VISIBLE, CountryArea::visible);
        server.on(Op.COUNTRY_INFO, CountryArea::info);
        server.on(Op.USE_COMMAND_BOOK, CountryArea::commandBook);
        server.on(Op.ENTRY_COST, CountryArea::teamEntryCost);
        server.on(Op.ENTER_NATION, CountryArea::enter);
        server.on(Op.LEAVE_COUNTRY, CountryArea::leave);
        server.on(Op.MEMBER_LIST, CountryArea::members);
        server.on(Op.MEMBER_LIST_ALL, CountryArea::applicants);
        server.on(Op.HANDLE_APPLICATION, CountryArea::handleApplication);
        server.on(Op.EXPEL_MEMBER, CountryArea::expel);
        server.on(Op.RELATED_COUNTRIES, CountryArea::countries);
        server.on(Op.SLOTS, CountryArea::slots);
        server.on(Op.APPOINT_OFFICE, CountryArea::appoint);
        server.on(Op.TRANSFER_THRONE, CountryArea::abdicate);
        server.on(Op.DONATE, CountryArea::donate);
        server.on(Op.EXCHANGE, CountryArea::exchange);
        server.on(Op.NATION_TABLES, CountryArea::tables);
        server.on(Op.REINFORCE, CountryArea::reinforce);
        server.on(Op.TRANSFER_LEADERSHIP, CountryArea::transferLeadership);
        server.on(Op.KICK_FROM_ALLIANCE, CountryArea::kickFromAlliance);
        server.on(Op.RESPOND_ALLIANCE, CountryArea::respondAlliance);
        server.on(Op.ALLIANCE_JOIN, CountryArea::joinAlliance);
        server.on(Op.LEAVE_ALLIANCE, CountryArea::leaveAlliance);
        server.on(Op.CREATE_ALLIANCE, CountryArea::createAlliance);
        server.on(Op.LOAD_ALLIANCE, CountryArea::loadAlliance);
        server.on(Op.FETCH_COUNTRY, CountryArea::fetchCountry);
        server.on(Op.REPLY_ALL, CountryArea::replyArmy);
        server.on(Op.EXPEL_FROM_ARMY, CountryArea::expelFromArmy);
        server.on(Op.APPLY_SOLDIER, CountryArea::applySoldier);
        server.on(Op.LOAD_REGIONS, CountryArea::regions);
        server.on(Op.UPGRADE_REGION, CountryArea::upgradeRegion);
        server.on(Op.WAR_DECLARATION, CountryArea::declaration);
        server.on(Op.WAR_FUND, CountryArea::warFund);
    }

    // ---- Helpers ----

    static CountryState state(Session s) {
        return CountryState.of(s.world);
    }

    /** Refuses the request (Session.refuse): the client shows the reason and reads no reply. */
    static void refuse(Session s, Role r, String text) {
        s.refuse(text);
    }

    /** The role's country, or null after telling the role it has none. */
    static CountryState.Nation own(Session s, Role r) {
        CountryState.Nation n = state(s).nationOf(r.id);
        if (n == null) {
            refuse(s, r, "你还没有加入任何国家！");
        }
        return n;
    }

    /** The role's country when the role holds one of the offices 1..maxOffice, else null (refused). */
    static CountryState.Nation ownWithOffice(Session s, Role r, int maxOffice, String refusal) {
        CountryState.Nation n = own(s, r);
        if (n == null) {
            return null;
        }
        int office = n.office(r.id);
        if (office < 1 || office > maxOffice) {
            refuse(s, r, refusal);
            return null;
        }
        return n;
    }

    /** Country.readCountryData: the shared country block. */
    static void dataBlock(Out o, CountryState cs, CountryState.Nation n) {
        o.writeByte(n.level).writeInt(n.gold).writeInt(n.reserve).writeInt(n.capacity).writeInt(n.armyTroops());
        o.writeInt(cs.rankOf(n)).writeInt(n.morale).writeLong(n.allianceId).writeShort(n.commandBooks);
        o.writeBoolean(n.visible).writeInt(n.food).writeInt(n.silver).writeInt(n.gold2).writeInt(n.wood);
        o.writeInt(n.stone).writeInt(n.iron).writeByte(0).writeByte(0).writeInt(n.prosperity).writeInt(n.populationLimit);
    }

    /** Prosperity a country needs for its next level. */
    static int levelProsperity(CountryState.Nation n) {
        return 1000 * (n.level + 1);
    }

    /** Adds prosperity; a full level's worth raises the level and clears it (Country.useCommandBook). */
    static void addProsperity(CountryState.Nation n, int amount) {
        n.prosperity += amount;
        if (n.level < 9 && n.prosperity >= levelProsperity(n)) {
            n.prosperity = 0;
            n.level++;
            n.populationLimit += 500;
            n.capacity += 100;
        }
    }

    // ---- Country list, details, creation ----

    /** The text of the create-country panel (a role without a country). */
    static void countryName(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        CountryState.Nation n = state(s).nationOf(r.id);
        reply.writeString(n != null ? "你已是" + n.name + "的成员"
            : "建立国家需要花费" + CountryState.CREATE_PRICE + "铜钱，建国后激活即可招募国民。");
    }

    /** int country id: the founder pays the activation; reply byte attribute, int its new value. */
    static void activate(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        CountryState.Nation n = state(s).nation(req.readInt());
        reply.writeByte(Role.GOLD);
        if (n == null || n.office(r.id) != CountryState.EMPEROR) {
            refuse(s, r, "只有皇帝才能激活国家！");
        } else if (n.active) {
            refuse(s, r, "国家已经激活！");
        } else if (r.attr(Role.GOLD) < CountryState.ACTIVATE_PRICE) {
            refuse(s, r, "元宝不足，激活需要" + CountryState.ACTIVATE_PRICE + "元宝！");
        } else {
            r.addAttr(Role.GOLD, -CountryState.ACTIVATE_PRICE);
            n.active = true;
            n.warState = 1;
            // A new country is watched by 北燕, which declares a war on it.
            CountryState cs = state(s);
            CountryState.Nation yan = cs.nationByName("北燕");
            if (yan != null && yan != n && n.declaration == null) {
                n.declaration = cs.declare(yan, n, false, 50, 5000);
            }
            s.server.log(r.name + " activated country " + n.name);
        }
        reply.writeInt(r.attr(Role.GOLD));
    }

    /** String name: a new country with the role as emperor; int id, short attribute, int its new value. */
    static void create(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        String name = req.readString().trim();
        CountryState cs = state(s);
        String error = null;
        if (cs.nationOf(r.id) != null) {
            error = "你已经有国家了，不能再建国！";
        } else if (name.isEmpty() || name.length() > 6) {
            error = "国家名须为1到6个字！";
        } else if (cs.nationByName(name) != null) {
            error = "国家名<" + name + ">已被使用！";
        } else if (r.attr(Role.COPPER) < CountryState.CREATE_PRICE) {
            error = "铜钱不足，建国需要" + CountryState.CREATE_PRICE + "铜钱！";
        }
        if (error != null) {
            // The reply has no status: an id of 0 and the unchanged copper.
            refuse(s, r, error);
            reply.writeInt(0).writeShort(Role.COPPER).writeInt(r.attr(Role.COPPER));
            return;
        }
        r.addAttr(Role.COPPER, -CountryState.CREATE_PRICE);
        CountryState.Nation n = cs.create(name, r, false, r.mapId);
        n.entryGold = 10;
        s.server.log(r.name + " founded country " + name + " (" + n.id + ")");
        reply.writeInt(n.id).writeShort(Role.COPPER).writeInt(r.attr(Role.COPPER));
    }

    /** String text: the announcement (offices 1-3); the stored text is echoed. */
    static void announcement(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        String text = req.readString().trim();
        CountryState.Nation n = ownWithOffice(s, r, CountryState.MARSHAL, "只有皇帝、丞相和元帅才能修改公告!");
        if (n != null) {
            n.announcement = text.length() > 100 ? text.substring(0, 100) : text;
        }
        CountryState.Nation shown = n != null ? n : state(s).nationOf(r.id);
        reply.writeString(shown == null ? "" : shown.announcement);
    }

    /** int country id, byte type: 0 the full record, 2 the command-book table, 4 the data block, 5 entry costs. */
    static void info(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        CountryState cs = state(s);
        CountryState.Nation n = cs.nation(req.readInt());
        int type = req.readByte();
        if (n == null) {
            // Any other type reads nothing on the client.
            reply.writeByte(-1);
            return;
        }
        reply.writeByte(type);
        switch (type) {
            case 0: {
                reply.writeShort(n.cityCount).writeInt(n.id).writeString(n.name).writeLong(n.created);
                reply.writeByte(n.warState).writeInt(n.taxRate).writeInt(n.entryFood).writeInt(n.entryGold);
                Role ruler = s.world.role(n.rulerId);
                CountryState.Alliance a = cs.alliance(n.allianceId);
                reply.writeString(ruler == null ? "" : ruler.name).writeString(n.announcement);
                reply.writeString(a == null ? "" : a.name).writeShort(cs.nations.size()).writeByte(n.npc ? 1 : 0);
                reply.writeInt(n.applicants.size());
                dataBlock(reply, cs, n);
                CountryState.Member m = n.member(r.id);
                reply.writeByte(m == null ? 0 : m.office).writeInt(m == null ? -1 : m.contribution);
                break;
            }
            case 2: {
                // A state for each book of Country.getDefaultBytes (1-8), as UiScreen's commands tab
                // shows it: cooling down and the minutes left (冷却中, 剩余…), or not and the
                // cooldown a use starts (执行, …冷却).
                reply.writeInt(n.housingLevel).writeByte(8);
                for (int b = 1; b <= 8; b++) {
                    int left = n.bookCooldown(b);
                    reply.writeByte(b).writeBoolean(left > 0).writeInt(left > 0 ? left : CountryState.BOOK_COOLDOWN);
                }
                break;
            }
            case 4:
                dataBlock(reply, cs, n);
                break;
            case 5:
                reply.writeInt(n.entryFood).writeInt(n.entryGold);
                break;
            default:
                break;
        }
    }

    /** byte book type: one command book is used (emperor); bool, then the data block. */
    static void commandBook(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int type = req.readByte();
        CountryState cs = state(s);
        CountryState.Nation n = ownWithOffice(s, r, CountryState.EMPEROR, "您不是皇帝没有权利操作!");
        if (n == null) {
            reply.writeBoolean(false);
            return;
        }
        if (type < 1 || type > 8) {
            refuse(s, r, "没有这种指令书！");
        } else if (n.commandBooks <= 0) {
            refuse(s, r, "国家的指令书已经用完！");
        } else if (n.bookCooldown(type) > 0) {
            refuse(s, r, "该指令书冷却中！");
        } else {
            boolean used = true;
            switch (type) {
                case 2: {
                    int gain = Math.max(10, 90 - n.level * 10);
                    addProsperity(n, n.prosperity * gain / 100);
                    break;
                }
                case 4:
                    n.populationLimit = Math.max(n.populationLimit, n.populationLimit + 300 + n.housingLevel * 50);
                    break;
                case 5:
                    n.land += 500 + n.level * 50;
                    break;
                case 6:
                    if (n.prosperity < 100) {
                        refuse(s, r, "繁荣度不足100！");
                        used = false;
                    } else {
                        n.prosperity -= 100;
                        n.populationLimit += 200;
                    }
                    break;
                case 7: {
                    CountryState.Soldier strongest = null;
                    for (CountryState.Soldier so : n.army.values()) {
                        if (strongest == null || so.troops > strongest.troops) {
                            strongest = so;
                        }
                    }
                    if (strongest == null || strongest.troops < 10) {
                        refuse(s, r, "军力不足！");
                        used = false;
                    } else {
                        strongest.troops -= 10;
                        n.populationLimit += 200;
                    }
                    break;
                }
                case 8:
                    // 发布当日国民BUFF: the members' buff of the day (nothing in this world reads it).
                    s.server.log(n.name + " posted the day's buff");
                    break;
                default:
                    refuse(s, r, "该指令书只能在其他界面使用！");
                    used = false;
                    break;
            }
            if (used) {
                n.useBook(type);
            }
        }
        reply.writeBoolean(true);
        dataBlock(reply, cs, n);
    }

    // ---- Settings of the emperor ----

    /** int country id, short rate (0-100; emperor). */
    static void taxRate(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        CountryState.Nation n = state(s).nation(req.readInt());
        int rate = req.readShort();
        if (n == null || n.office(r.id) != CountryState.EMPEROR) {
            refuse(s, r, "您不是皇帝没有权利操作!");
        } else if (rate < 0 || rate > 100) {
            refuse(s, r, "税率必须在0到100之间！");
        } else {
            n.taxRate = rate;
        }
    }

    /** int country id, int food (元宝), int gold (铜钱): the entry costs (offices 1-2). */
    static void entryCost(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        CountryState.Nation n = state(s).nation(req.readInt());
        int food = req.readInt();
        int gold = req.readInt();
        int office = n == null ? 0 : n.office(r.id);
        if (office != CountryState.EMPEROR && office != CountryState.CHANCELLOR) {
            refuse(s, r, "您没有进行该操作的权利!");
        } else if (food < 0 || gold < 0 || food > 10000 || gold > 1000000) {
            refuse(s, r, "入境费用不正确！");
        } else {
            n.entryFood = food;
            n.entryGold = gold;
        }
    }

    /** String name: the emperor renames the country (a command book 1). */
    static void rename(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        String name = req.readString().trim();
        CountryState cs = state(s);
        CountryState.Nation n = ownWithOffice(s, r, CountryState.EMPEROR, "您不是皇帝没有权利操作!");
        if (n == null) {
            return;
        }
        if (name.isEmpty() || name.length() > 6) {
            refuse(s, r, "国家名须为1到6个字！");
        } else if (cs.nationByName(name) != null) {
            refuse(s, r, "国家名<" + name + ">已被使用！");
        } else if (n.commandBooks <= 0) {
            refuse(s, r, "修改国家名称需要1个指令书！");
        } else if (n.bookCooldown(1) > 0) {
            refuse(s, r, "该指令书冷却中！");
        } else {
            n.useBook(1);
            n.name = name;
        }
    }

    /** int country id, boolean visible: shown in the country list or not (emperor). */
    static void visible(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        CountryState.Nation n = state(s).nation(req.readInt());
        boolean visible = req.readBoolean();
        if (n == null || n.office(r.id) != CountryState.EMPEROR) {
            refuse(s, r, "您不是皇帝没有权利操作!");
            return;
        }
        n.visible = visible;
    }

    // ---- Joining, entering, leaving ----

    /** int country id: an application; a country ruled by an NPC approves it at once. */
    static void apply(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        CountryState cs = state(s);
        CountryState.Nation n = cs.nation(req.readInt());
        CountryState.Nation mine = cs.nationOf(r.id);
        if (n == null || !n.active) {
            refuse(s, r, "该国家不存在或未激活！");
        } else if (mine != null) {
            refuse(s, r, mine == n ? "您已经是该国家的成员!" : "请先离开" + mine.name + "再申请！");
        } else if (n.npc) {
            CountryState.join(s.world, n, r, CountryState.SOLDIER);
            for (CountryState.Nation o : cs.nations.values()) {
                o.applicants.remove(Integer.valueOf(r.id));
            }
            s.server.log(r.name + " joined " + n.name);
            SessionArea.message(r, "入国申请", n.name + "批准了你的入国申请，欢迎成为" + n.name + "的国民！");
        } else if (!n.applicants.contains(r.id)) {
            n.applicants.add(r.id);
            Role ruler = s.world.role(n.rulerId);
            if (ruler != null) {
                SessionArea.message(ruler, "入国申请", r.name + "申请加入" + n.name + "。");
            }
        }
    }

    /** int country id: the entry costs of the role and its team (team members pay too). */
    static void teamEntryCost(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        CountryState.Nation n = state(s).nation(req.readInt());
        int people = teamSize(s.world, r);
        reply.writeInt(n == null ? 0 : n.entryFood * people).writeInt(n == null ? 0 : n.entryGold * people);
    }

    static int teamSize(World w, Role r) {
        int leader = r.teamLeader != 0 ? r.teamLeader : r.id;
        int n = 0;
        for (Role o : w.roles.values()) {
            if (o.id == leader || o.teamLeader == leader) {
                n++;
            }
        }
        return Math.max(1, n);
    }

    /**
     * int country id, int nation id, int food, int gold (the costs the client showed): byte 1 and
     * the current costs when they changed; else the role pays them into the treasury and travels
     * to the country's capital (byte 0, int gold paid, int food paid); byte -1 and a text on failure.
     */
    static void enter(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        CountryState cs = state(s);
        CountryState.Nation n = cs.nation(req.readInt());
        req.readInt();
        int food = req.readInt();
        int gold = req.readInt();
        if (n == null || !n.active) {
            reply.writeError("该国家不存在或未激活！");
            return;
        }
        if (r.battle != null) {
            reply.writeError("战斗中不能进入其他国家！");
            return;
        }
        CountryState.Nation mine = cs.nationOf(r.id);
        boolean pays = mine != n;
        int payFood = pays ? n.entryFood : 0;
        int payGold = pays ? n.entryGold : 0;
        if (pays && (food != n.entryFood || gold != n.entryGold)) {
            reply.writeByte(1).writeInt(n.entryFood).writeInt(n.entryGold);
            return;
        }
        if (r.attr(Role.GOLD) < payFood) {
            reply.writeError("元宝不足，入境需要" + payFood + "元宝！");
            return;
        }
        if (r.attr(Role.COPPER) < payGold) {
            reply.writeError("铜钱不足，入境需要" + payGold + "铜钱！");
            return;
        }
        GameMap capital = s.world.map(n.mapId);
        if (capital == null) {
            reply.writeError("该国家的都城暂未开放！");
            return;
        }
        r.addAttr(Role.GOLD, -payFood);
        r.addAttr(Role.COPPER, -payGold);
        n.food += payFood;
        n.gold2 += payGold;
        boolean moved = r.mapId != capital.id;
        r.mapId = capital.id;
        r.tileX = capital.startX;
        r.tileY = capital.startY;
        reply.writeByte(0).writeInt(payGold).writeInt(payFood);
        if (moved) {
            // The client asks for the new map when it is back on the map state.
            s.push(Op.PUSH_MAP_CHANGED, new Out().writeByte(1));
        }
        s.server.log(r.name + " entered " + n.name + " (map " + capital.id + ")");
    }

    /** The role leaves its country (an emperor must hand over the throne first). */
    static void leave(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        CountryState.Nation n = own(s, r);
        if (n == null) {
            return;
        }
        if (n.office(r.id) == CountryState.EMPEROR) {
            refuse(s, r, "皇帝不能离开国家，请先转让皇位！");
            return;
        }
        CountryState.leave(n, r);
        s.server.log(r.name + " left " + n.name);
    }

    // ---- Members and applicants ----

    /** FriendInfo record of Country.readMembers (the member layout). */
    static void member(Out o, World w, Role m, CountryState.Nation n) {
        CountryState.Member mm = n.member(m.id);
        o.writeInt(m.id).writeString(m.name).writeByte(mm == null ? 0 : mm.office).writeByte(m.job).writeByte(m.rank);
        o.writeByte(0).writeInt(mm == null ? 0 : mm.contribution).writeShort(0).writeByte(m.level());
        o.writeBoolean(m.online());
        if (!m.online()) {
            o.writeInt(RewardArea.minutesAway(w, m));
        }
    }

    /**
     * int country id, byte filter (0 all, 1 online, 2 offline, 3 applicants), short page size,
     * int page (1-based), byte type (0 members, 1 the army, 2 army applicants): int total (&lt;0:
     * String error), short count, member records.
     */
    static void members(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        CountryState.Nation n = state(s).nation(req.readInt());
        int filter = req.readByte();
        int size = req.readShort();
        int page = req.readInt();
        int type = req.readByte();
        if (n == null) {
            reply.writeInt(-1).writeString("该国家不存在！");
            return;
        }
        List<Integer> ids = new ArrayList<Integer>();
        if (filter == 3 || type == 2) {
            int office = n.office(r.id);
            if (office < 1 || office > 7) {
                reply.writeInt(-1).writeString("只有三品轻车都尉及以上官阶才能查看申请！");
                return;
            }
            ids.addAll(filter == 3 ? n.applicants : n.armyApplicants);
        } else if (type == 1) {
            for (int id : n.army.keySet()) {
                if (id > 0) {
                    ids.add(id);
                }
            }
        } else {
            for (int id : n.members.keySet()) {
                Role m = s.world.role(id);
                if (m != null && (filter == 0 || (filter == 1) == m.online())) {
                    ids.add(id);
                }
            }
        }
        List<Integer> shown = page(ids, size, page);
        reply.writeInt(ids.size()).writeShort(shown.size());
        for (int id : shown) {
            member(reply, s.world, s.world.role(id), n);
        }
    }

    /** short page size, int page: the applicants of the role's country (the short layout). */
    static void applicants(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int size = req.readShort();
        int page = req.readInt();
        CountryState.Nation n = state(s).nationOf(r.id);
        if (n == null) {
            reply.writeInt(-1).writeString("你还没有加入任何国家！");
            return;
        }
        List<Integer> shown = page(n.applicants, size, page);
        reply.writeInt(n.applicants.size()).writeShort(shown.size());
        for (int id : shown) {
            Role a = s.world.role(id);
            reply.writeInt(a.id).writeString(a.name).writeByte(0).writeByte(a.job).writeByte(a.rank);
            reply.writeByte(a.level()).writeInt(a.online() ? 0 : RewardArea.minutesAway(s.world, a));
        }
    }

    static <T> List<T> page(List<T> all, int size, int page) {
        if (size <= 0) {
            size = 10;
        }
        if (page < 1) {
            page = 1;
        }
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** int player id (-1 all), boolean accept: applications to the role's country (offices 1-7). */
    static void handleApplication(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int id = req.readInt();
        boolean accept = req.readBoolean();
        CountryState cs = state(s);
        CountryState.Nation n = ownWithOffice(s, r, 7, "只有三品轻车都尉及以上官阶才能处理玩家申请！");
        if (n == null) {
            return;
        }
        List<Integer> handled = new ArrayList<Integer>();
        for (int a : n.applicants) {
            if (id == -1 || a == id) {
                handled.add(a);
            }
        }
        for (int a : handled) {
            n.applicants.remove(Integer.valueOf(a));
            Role applicant = s.world.role(a);
            if (applicant == null) {
                continue;
            }
            if (accept && cs.nationOf(a) == null) {
                CountryState.join(s.world, n, applicant, CountryState.SOLDIER);
                SessionArea.message(applicant, "入国申请", n.name + "批准了你的入国申请！");
            } else {
                SessionArea.message(applicant, "入国申请", n.name + "拒绝了你的入国申请。");
            }
        }
        if (handled.isEmpty()) {
            refuse(s, r, "没有找到该申请！");
        }
    }

    /** int player id: a member is expelled (by a higher office). */
    static void expel(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int id = req.readInt();
        CountryState.Nation n = ownWithOffice(s, r, CountryState.MARSHAL, "只有皇帝、丞相和元帅才能踢除成员！");
        if (n == null) {
            return;
        }
        CountryState.Member m = n.member(id);
        Role target = s.world.role(id);
        if (m == null || target == null) {
            refuse(s, r, "该玩家不是本国成员！");
        } else if (m.office != 0 && m.office <= n.office(r.id)) {
            refuse(s, r, "不能踢除官职比自己高的成员！");
        } else {
            CountryState.leave(n, target);
            SessionArea.message(target, "国家", "你被踢出了" + n.name + "。");
        }
    }

    /**
     * int parent id, short page size, int page: int total, short count, (int id, String name, int
     * entry food, int entry gold, byte level). Parent 0 lists the active, visible countries; a
     * country id lists the members of its alliance.
     */
    static void countries(Session s, In req, Out reply) {
        CountryState cs = state(s);
        int parent = req.readInt();
        int size = req.readShort();
        int page = req.readInt();
        List<CountryState.Nation> all = new ArrayList<CountryState.Nation>();
        if (parent <= 0) {
            for (CountryState.Nation n : cs.nations.values()) {
                if (n.active && n.visible) {
                    all.add(n);
                }
            }
            all.sort((a, b) -> b.power() - a.power());
        } else {
            CountryState.Nation p = cs.nation(parent);
            CountryState.Alliance a = p == null ? null : cs.alliance(p.allianceId);
            if (a != null) {
                for (int id : a.members) {
                    all.add(cs.nation(id));
                }
            }
        }
        List<CountryState.Nation> shown = page(all, size, page);
        reply.writeInt(all.size()).writeShort(shown.size());
        for (CountryState.Nation n : shown) {
            reply.writeInt(n.id).writeString(n.name).writeInt(n.entryFood).writeInt(n.entryGold);
            reply.writeByte(parent <= 0 ? n.level : cs.rankOf(n));
        }
    }

    /** boolean welfare: byte slot count (-1 all), short count, ShopItem.parseFull records. */
    static void slots(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        boolean welfare = req.readBoolean();
        CountryState.Nation n = state(s).nationOf(r.id);
        if (n == null) {
            reply.writeByte(0).writeShort(0);
            return;
        }
        List<Item> items = welfare ? n.welfare : n.store;
        reply.writeByte(welfare ? -1 : 10 + n.level * 5).writeShort(items.size());
        for (Item it : items) {
            reply.writeLong(it.uid).writeInt(it.def.id);
            Records.item(reply, it);
        }
    }

    // ---- Offices ----

    /** int player id, byte type (1 appoint, 2 dismiss), byte office: byte the member's new office. */
    static void appoint(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int id = req.readInt();
        int type = req.readByte();
        int office = req.readByte();
        CountryState.Nation n = state(s).nationOf(r.id);
        CountryState.Member m = n == null ? null : n.member(id);
        int mine = n == null ? 0 : n.office(r.id);
        if (m == null) {
            refuse(s, r, "该玩家不是本国成员！");
            reply.writeByte(0);
            return;
        }
        if (mine < 1 || mine > CountryState.MARSHAL || (m.office != 0 && m.office <= mine)) {
            refuse(s, r, "您没有任免该职位的权利！");
        } else if (type == 2) {
            m.office = CountryState.SOLDIER;
        } else if (office <= mine || office > CountryState.COMMANDER) {
            refuse(s, r, "您没有任免该职位的权利！");
        } else {
            // Offices 2 to 4 have one holder each: the previous holder is dismissed.
            for (CountryState.Member o : n.members.values()) {
                if (o != m && o.office == office) {
                    o.office = 0;
                    Role prev = s.world.role(o.roleId);
                    if (prev != null) {
                        CountryState.sync(prev, n);
                    }
                }
            }
            m.office = office;
        }
        Role target = s.world.role(id);
        if (target != null) {
            CountryState.sync(target, n);
        }
        reply.writeByte(m.office);
    }

    /** int player id: the emperor hands the throne to a member; byte own new office, byte own office. */
    static void abdicate(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int id = req.readInt();
        CountryState.Nation n = state(s).nationOf(r.id);
        CountryState.Member m = n == null ? null : n.member(id);
        if (n == null || n.office(r.id) != CountryState.EMPEROR) {
            refuse(s, r, "您不是皇帝没有权利操作!");
        } else if (m == null || id == r.id) {
            refuse(s, r, "该玩家不是本国成员！");
        } else {
            m.office = CountryState.EMPEROR;
            n.member(r.id).office = CountryState.SOLDIER;
            n.rulerId = id;
            CountryState.sync(r, n);
            Role target = s.world.role(id);
            if (target != null) {
                CountryState.sync(target, n);
                SessionArea.message(target, "国家", r.name + "将" + n.name + "的皇位让给了你！");
            }
        }
        int office = n == null ? 0 : n.office(r.id);
        reply.writeByte(office).writeByte(office);
    }

    // ---- Treasury ----

    /**
     * byte type (1 铜钱, 2 元宝, 3 木材, 4 石材, 5 铁矿), int amount: the role's goods go to the
     * treasury and earn contribution. Reply: byte count of (short material, byte count, int count),
     * int contribution, int 元宝, int 铜钱.
     */
    static void donate(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int type = req.readByte();
        int amount = req.readInt();
        CountryState.Nation n = own(s, r);
        int[] city = UnitArea.cityResources(s.world);
        int material = type >= 3 && type <= 5 ? type - 3 : -1;
        boolean done = false;
        if (n != null) {
            if (amount <= 0) {
                refuse(s, r, "捐献数量不正确！");
            } else if (type == 1 && r.attr(Role.COPPER) >= amount) {
                r.addAttr(Role.COPPER, -amount);
                n.gold2 += amount;
                done = true;
            } else if (type == 2 && r.attr(Role.GOLD) >= amount) {
                r.addAttr(Role.GOLD, -amount);
                n.food += amount;
                n.member(r.id).contribution += amount;
                r.addAttr(Role.CONTRIBUTION, amount);
                done = true;
            } else if (material >= 0 && city[material] >= amount) {
                city[material] -= amount;
                if (material == 0) {
                    n.wood += amount;
                } else if (material == 1) {
                    n.stone += amount;
                } else {
                    n.iron += amount;
                }
                n.member(r.id).contribution += amount / 5;
                r.addAttr(Role.CONTRIBUTION, amount / 5);
                done = true;
            } else {
                refuse(s, r, "捐赠的数量不够！");
            }
        }
        if (done) {
            s.server.log(r.name + " donated " + amount + " (type " + type + ") to " + n.name);
        }
        reply.writeByte(3);
        for (int i = 0; i < 3; i++) {
            reply.writeShort(i + 2).writeByte(Math.min(127, city[i])).writeInt(city[i]);
        }
        reply.writeInt(n == null ? 0 : n.member(r.id).contribution);
        reply.writeInt(r.attr(Role.GOLD)).writeInt(r.attr(Role.COPPER));
    }

    /** The three exchange tables: rows {code, material given, amount, material got, amount}. */
    static final int[][][] EXCHANGE = {
        { { 101, 2, 100, 3, 60 }, { 102, 2, 100, 4, 40 } },
        { { 201, 3, 100, 2, 60 }, { 202, 3, 100, 4, 40 } },
        { { 301, 4, 100, 2, 80 }, { 302, 4, 100, 3, 80 } },
    };

    static void tables(Session s, In req, Out reply) {
        for (int[][] group : EXCHANGE) {
            reply.writeByte(group.length);
            for (int[] row : group) {
                for (int v : row) {
                    reply.writeShort(v);
                }
            }
        }
    }

    /** byte type (3 materials), int row code: the treasury's materials are exchanged (offices 1-2); bool, data block. */
    static void exchange(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        req.readByte();
        int code = req.readInt();
        CountryState cs = state(s);
        CountryState.Nation n = ownWithOffice(s, r, CountryState.CHANCELLOR, "只有皇帝和丞相才能兑换资源！");
        if (n == null) {
            reply.writeBoolean(false);
            return;
        }
        int[] row = null;
        for (int[][] group : EXCHANGE) {
            for (int[] g : group) {
                if (g[0] == code) {
                    row = g;
                }
            }
        }
        if (row == null) {
            refuse(s, r, "兑换数据出错！");
        } else if (material(n, row[1]) < row[2]) {
            refuse(s, r, "国库资源不足，兑换失败！");
        } else {
            addMaterial(n, row[1], -row[2]);
            addMaterial(n, row[3], row[4]);
        }
        reply.writeBoolean(true);
        dataBlock(reply, cs, n);
    }

    static int material(CountryState.Nation n, int type) {
        return type == 2 ? n.wood : type == 3 ? n.stone : n.iron;
    }

    static void addMaterial(CountryState.Nation n, int type, int amount) {
        if (type == 2) {
            n.wood += amount;
        } else if (type == 3) {
            n.stone += amount;
        } else {
            n.iron += amount;
        }
    }

    // ---- Alliances ----

    /** The alliance the role's country leads, or null (refused). */
    static CountryState.Alliance led(Session s, Role r, CountryState.Nation n) {
        CountryState.Alliance a = n == null ? null : state(s).alliance(n.allianceId);
        if (a == null || a.leader() != n.id || n.office(r.id) != CountryState.EMPEROR) {
            refuse(s, r, "只有盟主国家的皇帝才能操作！");
            return null;
        }
        return a;
    }

    /** int country id: an ally is asked for troops; an ally ruled by an NPC sends them at once. */
    static void reinforce(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        CountryState cs = state(s);
        CountryState.Nation ally = cs.nation(req.readInt());
        CountryState.Nation n = ownWithOffice(s, r, CountryState.COMMANDER, "只有都指挥使及以上官阶才能申请援军！");
        if (n == null) {
            return;
        }
        if (ally == null || ally == n || ally.allianceId == 0 || ally.allianceId != n.allianceId) {
            refuse(s, r, "只能向同一势力的盟国申请援军！");
        } else if (!ally.npc) {
            Role ruler = s.world.role(ally.rulerId);
            if (ruler != null) {
                SessionArea.message(ruler, "援军", n.name + "向你的国家申请援军。");
            }
        } else {
            int id = -1000 - ally.id;
            CountryState.Soldier so = n.army.get(id);
            if (so == null) {
                n.army.put(id, new CountryState.Soldier(id, ally.name + "援军", 40));
            } else {
                so.troops = Math.min(127, so.troops + 20);
            }
            SessionArea.message(r, "援军", ally.name + "派出了援军，援军已加入" + n.name + "的军队。");
        }
    }

    /** int country id: the leader hands the alliance to a member country. */
    static void transferLeadership(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int id = req.readInt();
        CountryState.Nation n = state(s).nationOf(r.id);
        CountryState.Alliance a = led(s, r, n);
        if (a == null) {
            return;
        }
        if (!a.members.contains(id) || id == n.id) {
            refuse(s, r, "该国家不是势力成员！");
            return;
        }
        a.members.remove(Integer.valueOf(id));
        a.members.add(0, id);
    }

    /** int country id: the leader removes a member country. */
    static void kickFromAlliance(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int id = req.readInt();
        CountryState cs = state(s);
        CountryState.Nation n = cs.nationOf(r.id);
        CountryState.Alliance a = led(s, r, n);
        if (a == null) {
            return;
        }
        if (!a.members.contains(id) || id == n.id) {
            refuse(s, r, "该国家不是势力成员！");
            return;
        }
        a.members.remove(Integer.valueOf(id));
        cs.nation(id).allianceId = 0;
    }

    /** int country id, boolean confirm: the leader answers a country applying to join. */
    static void respondAlliance(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int id = req.readInt();
        boolean confirm = req.readBoolean();
        CountryState cs = state(s);
        CountryState.Nation n = cs.nationOf(r.id);
        CountryState.Alliance a = led(s, r, n);
        if (a == null) {
            return;
        }
        if (!a.applicants.remove(Integer.valueOf(id))) {
            refuse(s, r, "没有找到该申请！");
            return;
        }
        CountryState.Nation applicant = cs.nation(id);
        if (confirm && applicant != null && applicant.allianceId == 0) {
            a.members.add(id);
            applicant.allianceId = a.id;
        }
    }

    /** Joining an alliance: level 5, 5 command books, 100 元宝 and 500000 铜钱 from the treasury. */
    static void joinAlliance(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        long id = req.readLong();
        CountryState cs = state(s);
        CountryState.Alliance a = cs.alliance((int) id);
        CountryState.Nation n = ownWithOffice(s, r, CountryState.EMPEROR, "只有皇帝才能申请加入势力！");
        if (n == null) {
            return;
        }
        if (a == null) {
            refuse(s, r, "该势力不存在！");
        } else if (n.allianceId != 0) {
            refuse(s, r, "你的国家已经加入了势力！");
        } else if (n.level < 4 || n.commandBooks < 5 || n.food < 100 || n.gold2 < 500000) {
            refuse(s, r, "申请加入势力需要国家5级、5个指令书、国库100元宝和500000铜钱！");
        } else if (!a.applicants.contains(n.id)) {
            n.commandBooks -= 5;
            n.food -= 100;
            n.gold2 -= 500000;
            CountryState.Nation leader = cs.nation(a.leader());
            if (leader != null && leader.npc) {
                a.members.add(n.id);
                n.allianceId = a.id;
                SessionArea.message(r, "势力", leader.name + "同意了你的国家加入" + a.name + "。");
            } else {
                a.applicants.add(n.id);
            }
        }
    }

    /** The role's country leaves its alliance (the leader's leaving hands it on or ends it). */
    static void leaveAlliance(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        CountryState cs = state(s);
        CountryState.Nation n = ownWithOffice(s, r, CountryState.EMPEROR, "只有皇帝才能退出势力！");
        CountryState.Alliance a = n == null ? null : cs.alliance(n.allianceId);
        if (n == null) {
            return;
        }
        if (a == null) {
            refuse(s, r, "你的国家没有加入势力！");
            return;
        }
        a.members.remove(Integer.valueOf(n.id));
        n.allianceId = 0;
        if (a.members.isEmpty()) {
            cs.alliances.remove(a.id);
            for (int id : a.applicants) {
                CountryState.Nation o = cs.nation(id);
                if (o != null && o.allianceId == a.id) {
                    o.allianceId = 0;
                }
            }
        }
    }

    /**
     * String name: the emperor founds an alliance, paid by the treasury (country level 8, 5 command
     * books, 100 元宝 and 1000000 铜钱, as the client's no-alliance notice says); int its id (-1 refused).
     */
    static void createAlliance(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        String name = req.readString().trim();
        CountryState cs = state(s);
        CountryState.Nation n = ownWithOffice(s, r, CountryState.EMPEROR, "只有皇帝才能创建势力！");
        if (n == null) {
            reply.writeInt(-1);
            return;
        }
        boolean used = false;
        for (CountryState.Alliance a : cs.alliances.values()) {
            used |= a.name.equals(name);
        }
        if (n.allianceId != 0) {
            refuse(s, r, "你的国家已经加入了势力！");
            reply.writeInt(n.allianceId);
        } else if (name.isEmpty() || used) {
            refuse(s, r, "势力名不能为空或重复！");
            reply.writeInt(-1);
        } else if (n.level < 7 || n.commandBooks < 5 || n.food < 100 || n.gold2 < 1000000) {
            refuse(s, r, "创建势力需要国家8级、5个指令书、国库100元宝和1000000铜钱！");
            reply.writeInt(-1);
        } else {
            n.commandBooks -= 5;
            n.food -= 100;
            n.gold2 -= 1000000;
            reply.writeInt(cs.createAlliance(name, n).id);
        }
    }

    /** The alliance of the role's country: byte level, bool, members and applicants. */
    static void loadAlliance(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        CountryState cs = state(s);
        CountryState.Nation n = cs.nationOf(r.id);
        if (n == null) {
            reply.writeError("你还没有加入任何国家！");
            return;
        }
        reply.writeByte(n.level);
        CountryState.Alliance a = cs.alliance(n.allianceId);
        reply.writeBoolean(a != null);
        if (a == null) {
            return;
        }
        reply.writeInt(a.id).writeString(a.name).writeByte(a.members.size());
        for (int id : a.members) {
            CountryState.Nation m = cs.nation(id);
            reply.writeInt(m.id).writeString(m.name).writeByte(m.level).writeByte(m.warState);
            if (m.warState == 2 || m.warState == 3) {
                CountryState.Nation enemy = cs.nation(m.enemyId);
                reply.writeString(enemy == null ? "" : enemy.name).writeInt(m.enemyId).writeString(m.warTime);
                reply.writeBoolean(m.attacker).writeInt(m.wagerFood).writeInt(m.wagerGold).writeByte(m.defenseResponse);
            }
        }
        reply.writeByte(a.applicants.size());
        for (int id : a.applicants) {
            CountryState.Nation m = cs.nation(id);
            reply.writeInt(m.id).writeString(m.name).writeByte(m.level);
        }
    }

    /** The role's country for the siege panels (Country.fetchCountry). */
    static void fetchCountry(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        CountryState cs = state(s);
        CountryState.Nation n = cs.nationOf(r.id);
        if (n == null) {
            reply.writeInt(-1).writeString("").writeInt(0).writeString("").writeByte(0).writeLong(0);
            reply.writeInt(0).writeInt(0).writeShort(0).writeShort(0).writeShort(0).writeShort(0).writeShort(0);
            reply.writeByte(0).writeInt(-1);
            for (int i = 0; i < 6; i++) {
                reply.writeInt(0);
            }
            reply.writeShort(0);
            return;
        }
        Role ruler = s.world.role(n.rulerId);
        CountryState.Alliance a = cs.alliance(n.allianceId);
        reply.writeInt(n.id).writeString(n.name).writeInt(n.members.size()).writeString(ruler == null ? "" : ruler.name);
        reply.writeByte(cs.rankOf(n)).writeLong(a == null ? 0 : a.id);
        if (a != null) {
            reply.writeString(a.name).writeByte(a.members.indexOf(n.id) + 1);
        }
        reply.writeInt(n.reserve).writeInt(n.power());
        reply.writeShort(n.members.size()).writeShort(n.army.size()).writeShort(n.armyTroops()).writeShort(n.commandBooks);
        reply.writeShort(n.cityCount).writeByte(n.npc ? 1 : 0);
        CountryState.Nation enemy = cs.nation(n.enemyId);
        if (enemy == null) {
            reply.writeInt(-1);
        } else {
            reply.writeInt(enemy.id).writeString(enemy.name).writeLong(Math.max(0, n.warEnd - System.currentTimeMillis()));
            reply.writeInt(n.wagerFood).writeInt(n.wagerGold);
        }
        reply.writeInt(n.food).writeInt(n.silver).writeInt(n.gold2).writeInt(n.wood).writeInt(n.stone).writeInt(n.iron);
        reply.writeShort(n.commandBooks);
    }

    // ---- The army (军队) ----

    /** A role's troops: 10, two per level and its recruited soldiers. */
    static int troops(Role r) {
        int n = 10 + r.level() * 2;
        for (int[] so : r.soldiers.values()) {
            n += so[0];
        }
        return Math.min(127, n);
    }

    /** int player id (-1 all), boolean accept, byte level: army applications (offices 1-4). */
    static void replyArmy(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int id = req.readInt();
        boolean accept = req.readBoolean();
        req.readByte();
        CountryState.Nation n = ownWithOffice(s, r, CountryState.COMMANDER, "只有都指挥使及以上官阶才能处理军队申请！");
        if (n == null) {
            return;
        }
        List<Integer> handled = new ArrayList<Integer>();
        for (int a : n.armyApplicants) {
            if (id == -1 || a == id) {
                handled.add(a);
            }
        }
        for (int a : handled) {
            n.armyApplicants.remove(Integer.valueOf(a));
            Role soldier = s.world.role(a);
            if (accept && soldier != null && n.members.containsKey(a)) {
                n.army.put(a, new CountryState.Soldier(a, soldier.name, troops(soldier)));
            }
        }
    }

    /** int player id: a soldier leaves the army (offices 1-4). */
    static void expelFromArmy(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int id = req.readInt();
        CountryState.Nation n = ownWithOffice(s, r, CountryState.COMMANDER, "只有都指挥使及以上官阶才能操作军队！");
        if (n == null) {
            return;
        }
        if (n.army.remove(id) == null) {
            refuse(s, r, "该玩家不在军队中！");
        }
    }

    /** The role applies to serve in its country's army; an NPC-ruled country takes it at once. */
    static void applySoldier(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        CountryState.Nation n = own(s, r);
        if (n == null) {
            return;
        }
        if (n.army.containsKey(r.id)) {
            refuse(s, r, "你已经是军队的一员！");
        } else if (n.npc) {
            n.army.put(r.id, new CountryState.Soldier(r.id, r.name, troops(r)));
            SessionArea.message(r, "军队", "你已加入" + n.name + "的军队。");
        } else if (!n.armyApplicants.contains(r.id)) {
            n.armyApplicants.add(r.id);
        }
    }

    // ---- Regions (the six war buildings of the country) ----

    /** Effects of a region level: {self type, self value, enemy type, enemy value}. */
    static int[] effects(int type, int level) {
        if (type == 0) {
            return new int[] { 3, 10 * level, 0, 0 };
        }
        if (type <= 2) {
            return new int[] { 3, 5 * level, 1, -2 * level };
        }
        return new int[] { 1, 4 * level, 3, -2 * level };
    }

    static int durability(int level) {
        return 2 + level;
    }

    /** BuildingInfo.read: one region; with the upgrade block when requirements is set. */
    static void region(Out o, int type, int level, boolean requirements) {
        int[] e = effects(type, level);
        String[] desc = { "国家的中枢，被攻陷即告战败。", "城墙挡住进攻的军队。", "城墙挡住进攻的军队。", "箭塔削弱来犯之敌。",
            "箭塔削弱来犯之敌。", "箭塔削弱来犯之敌。" };
        o.writeByte(type).writeByte(durability(level)).writeByte(level).writeString(desc[type]);
        o.writeByte(e[0]).writeShort(e[1]).writeByte(0).writeShort(0).writeByte(e[2]).writeShort(e[3]).writeByte(0).writeShort(0);
        if (requirements) {
            int[] c = upgradeCost(level - 1);
            o.writeInt(c[0]).writeInt(c[1]).writeInt(c[2]).writeInt(c[3]).writeInt(c[4]).writeByte(c[5]);
            o.writeInt(c[6]).writeInt(c[7]).writeByte(c[8]).writeInt(c[9]);
        }
    }

    /**
     * The cost of raising a region from the level: {palace level needed, country level needed,
     * iron, wood, stone, command books, troops, prosperity, office, land}.
     */
    static int[] upgradeCost(int level) {
        return new int[] { level, level, 100 * level, 200 * level, 200 * level, 1, 10 * level, 100 * level, CountryState.CHANCELLOR,
            10 * level };
    }

    static final int MAX_REGION_LEVEL = 10;

    /** byte count, per region: the region, bool, the next level with its requirements. */
    static void regions(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        CountryState.Nation n = state(s).nationOf(r.id);
        if (n == null) {
            reply.writeByte(0);
            return;
        }
        reply.writeByte(6);
        for (int type = 0; type < 6; type++) {
            int level = n.regionLevel[type];
            region(reply, type, level, false);
            reply.writeBoolean(level < MAX_REGION_LEVEL);
            if (level < MAX_REGION_LEVEL) {
                region(reply, type, level + 1, true);
            }
        }
    }

    /** byte region type: the region goes up a level (offices 1-2); bool, the level after it. */
    static void upgradeRegion(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int type = req.readByte();
        CountryState.Nation n = ownWithOffice(s, r, CountryState.CHANCELLOR, "只有皇帝和丞相才能升级建筑！");
        if (n == null || type < 0 || type > 5) {
            reply.writeBoolean(false);
            return;
        }
        int level = n.regionLevel[type];
        int[] c = upgradeCost(level);
        String error = null;
        if (level >= MAX_REGION_LEVEL) {
            error = "该建筑已经是最高级！";
        } else if (type != 0 && n.regionLevel[0] < c[0]) {
            error = "皇宫等级不足" + c[0] + "级！";
        } else if (n.level + 1 < c[1]) {
            error = "国家等级不足" + c[1] + "级！";
        } else if (n.iron < c[2] || n.wood < c[3] || n.stone < c[4]) {
            error = "国库的材料不足！";
        } else if (n.commandBooks < c[5]) {
            error = "指令书不足！";
        } else if (n.armyTroops() < c[6]) {
            error = "军力不足" + c[6] + "！";
        } else if (n.prosperity < c[7]) {
            error = "繁荣度不足" + c[7] + "！";
        } else if (n.land < c[9]) {
            error = "空余土地不足" + c[9] + "！";
        }
        if (error != null) {
            refuse(s, r, "升级失败：" + error);
            reply.writeBoolean(level < MAX_REGION_LEVEL);
            if (level < MAX_REGION_LEVEL) {
                region(reply, type, level + 1, true);
            }
            return;
        }
        n.iron -= c[2];
        n.wood -= c[3];
        n.stone -= c[4];
        n.commandBooks -= c[5];
        n.prosperity -= c[7];
        n.land -= c[9];
        n.regionLevel[type] = ++level;
        s.server.log(n.name + " raised region " + type + " to level " + level);
        reply.writeBoolean(level < MAX_REGION_LEVEL);
        if (level < MAX_REGION_LEVEL) {
            region(reply, type, level + 1, true);
        }
    }

    // ---- War declarations ----

    /**
     * The declaration the role's country has to answer: the pending war for its offices 1-3, else
     * a practice invitation (演习) from the country's rival. int id (the declaring country), String
     * its name, byte its level, int food, int gold, bool practice.
     */
    static void declaration(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        CountryState cs = state(s);
        CountryState.Declaration d = pendingFor(cs, r);
        CountryState.Nation from = cs.nation(d.from);
        reply.writeInt(from.id).writeString(from.name).writeByte(from.level).writeInt(d.food).writeInt(d.gold);
        reply.writeBoolean(d.practice);
    }

    static CountryState.Declaration pendingFor(CountryState cs, Role r) {
        CountryState.Nation n = cs.nationOf(r.id);
        if (n != null && n.declaration != null) {
            int office = n.office(r.id);
            if (n.declaration.practice || (office >= 1 && office <= CountryState.MARSHAL)) {
                return n.declaration;
            }
        }
        CountryState.Nation rival = cs.nationByName(n != null && n.name.equals("北燕") ? "大秦" : "北燕");
        return cs.declare(rival, n != null ? n : rival, true, 0, 0);
    }

    /**
     * int choice (1 agree / pay the stakes, 2 refuse): a war declaration is answered and the war
     * begins (a practice invitation refused is declined).
     */
    static void warFund(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int choice = req.readInt();
        CountryState cs = state(s);
        CountryState.Nation n = own(s, r);
        if (n == null || (choice != 1 && choice != 2)) {
            return;
        }
        CountryState.Declaration d = pendingFor(cs, r);
        CountryState.Nation from = cs.nation(d.from);
        if (d.to != n.id || from == n) {
            refuse(s, r, "没有需要回应的宣战！");
            return;
        }
        if (WarArea.warOf(s.world, n.id) != null || WarArea.warOf(s.world, from.id) != null) {
            refuse(s, r, "国战正在进行中！");
            return;
        }
        if (d.practice && choice == 2) {
            n.declaration = null;
            SessionArea.message(r, "国战演习", "你拒绝了" + from.name + "的演习邀请。");
            return;
        }
        int response = choice;
        if (!d.practice && choice == 1) {
            if (n.food < d.food || n.gold2 < d.gold) {
                refuse(s, r, "国库资金不足，视为拒绝支付国战资金！");
                response = 2;
            } else {
                n.food -= d.food;
                n.gold2 -= d.gold;
            }
        }
        n.declaration = null;
        WarArea.startWar(s, from, n, d.practice, d.food, d.gold, response);
    }
}
