/*
 * STAND-IN GAME SERVER (not the real game server): the session area: login (an unknown account is
 * registered by its first login, taking over the roles of the handset's guest account if there is
 * one; no account and no password log in a guest under the handset id),
 * role list, role creation, deletion (a mark kept DELETE_DELAY, then the role is gone) and renaming, the account's password, entering the game, the map and its units, map changes, the role's
 * state, chat (each line pushed to its receivers, the sender included), the sprite images the
 * client caches, and the small session requests.
 */
package stubs.game;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

final class SessionArea implements Area {
    static final int MAX_ROLES = 4;
    /** How long a role marked for deletion is kept (and can be restored). */
    static final long DELETE_DELAY = 7L * 24 * 3600 * 1000;
    static final int SCENE_MAP = 0;
    static final int SCENE_UNITS = 9216;

    public void register(GameStandIn server) {
        server.on(Op.LOGIN, SessionArea::login);
        server.on(Op.CREATE_ROLE, SessionArea::createRole);
        server.on(Op.ENTER_GAME, SessionArea::enterGame);
        server.on(Op.SCENE, SessionArea::scene);
        server.on(Op.HEARTBEAT, (s, req, reply) -> { });
        server.on(Op.STRING_REQUEST, SessionArea::stringRequest);
        server.on(Op.CACHE, SessionArea::cache);
        server.on(Op.CHANGE_MAP, SessionArea::changeMap);
        server.on(Op.PLAYER_ACTION, SessionArea::playerAction);
        server.on(Op.CHAT, SessionArea::chat);
        server.on(Op.SET_TYPE, SessionArea::setType);
        server.on(Op.ROLE_NAME, SessionArea::roleName);
        server.on(Op.PASSWORD, SessionArea::password);
        server.on(Op.DELETE_ROLE, SessionArea::deleteRole);
        server.on(Op.SELECT_UNIT, (s, req, reply) -> { });
    }

    /** The role playing on the session; requests of the game proper need one. */
    static Role role(Session s) {
        if (s.role == null) {
            throw new IllegalStateException("no role has entered the game on this connection");
        }
        return s.role;
    }

    // ---- Login and roles ----

    /** String account, String password, String handset id, short channel. */
    static void login(Session s, In req, Out reply) {
        String name = req.readString().trim();
        String password = req.readString();
        String handset = req.readString().trim();
        req.readShort();
        if (name.isEmpty() && password.isEmpty() && !handset.isEmpty()) {
            // a guest: the handset's own account (the client's GameController.isGuestAccount)
            name = handset;
        } else if (name.isEmpty() || password.isEmpty()) {
            reply.writeStatusError("账号和密码不能为空");
            return;
        }
        Account a = s.world.accounts.get(name);
        Account guest = s.world.accounts.get(handset);
        if (a == null && guest != null && guest.password.isEmpty() && !handset.equals(name)) {
            // a guest upgraded (修改游客): the handset's guest account and its roles take the name
            s.world.accounts.remove(handset);
            a = guest;
            a.name = name;
            a.password = password;
            s.world.accounts.put(name, a);
            s.server.log("guest account " + handset + " registered as " + name);
        } else if (a == null) {
            a = new Account(name, password);
            s.world.accounts.put(name, a);
            s.server.log("account registered: " + name);
        } else if (!a.password.equals(password)) {
            reply.writeStatusError("密码错误，请重新输入");
            return;
        }
        s.account = a;
        s.role = null;
        reply.writeByte(0).writeInt(s.hashCode() & 0x7FFFFFFF).writeLong(System.currentTimeMillis()).writeString(a.name);
        roleList(reply, s.world, a);
    }

    /**
     * u8 count of (int id, String name, byte level, byte job, byte gender, byte rank, String map,
     * int status (4: marked for deletion), long ms left until the deletion), then the jobs. A role
     * whose deletion time has come is deleted and not listed.
     */
    static void roleList(Out reply, World w, Account a) {
        long now = System.currentTimeMillis();
        purgeDeleted(w, a);
        reply.writeByte(a.roles.size());
        for (Role r : a.roles) {
            GameMap m = w.map(r.mapId);
            reply.writeInt(r.id).writeString(r.name).writeByte(r.level()).writeByte(r.job).writeByte(r.gender);
            reply.writeByte(r.rank).writeString(m == null ? "" : m.name);
            reply.writeInt(r.deleteAt != 0 ? 4 : 0).writeLong(r.deleteAt != 0 ? r.deleteAt - now : 0);
        }
        reply.writeByte(World.JOBS.length - 1);
        for (int j = 1; j < World.JOBS.length; j++) {
            reply.writeByte(j).writeString(World.JOBS[j]);
        }
    }

    /** The account's roles whose deletion time has come are deleted. */
    static void purgeDeleted(World w, Account a) {
        for (Role r : new ArrayList<Role>(a.roles)) {
            if (r.deleteAt != 0 && r.deleteAt <= System.currentTimeMillis()) {
                a.roles.remove(r);
                w.roles.remove(r.id);
            }
        }
    }

    /** String name, byte gender, byte job. */
    static void createRole(Session s, In req, Out reply) {
        String name = req.readString().trim();
        int gender = req.readByte();
        int job = req.readByte();
        if (s.account == null) {
            reply.writeStatusError("请先登录");
            return;
        }
        if (name.isEmpty()) {
            reply.writeStatusError("角色名不能为空");
            return;
        }
        if (s.world.roleByName(name) != null) {
            reply.writeStatusError("角色名<" + name + ">已被使用");
            return;
        }
        if (s.account.roles.size() >= MAX_ROLES) {
            reply.writeStatusError("角色数量已达上限");
            return;
        }
        if (job < 1 || job >= World.JOBS.length || gender < 0 || gender > 1) {
            reply.writeStatusError("职业或性别不正确");
            return;
        }
        Role r = s.world.createRole(s.account, name, job, gender);
        s.server.log("role created: " + r.name + " (" + r.id + ") for " + s.account.name);
        reply.writeByte(0);
        roleList(reply, s.world, s.account);
    }

    /**
     * int role id, boolean delete (删除角色; false 恢复删除): the account's role is marked for deletion
     * in DELETE_DELAY, or the mark is taken off: byte status, the role list.
     */
    static void deleteRole(Session s, In req, Out reply) {
        if (s.account != null) {
            purgeDeleted(s.world, s.account);
        }
        Role r = s.world.role(req.readInt());
        boolean delete = req.readBoolean();
        if (s.account == null || r == null || r.account != s.account) {
            reply.writeError("角色不存在");
            return;
        }
        r.deleteAt = delete ? System.currentTimeMillis() + DELETE_DELAY : 0;
        s.server.log("role " + r.name + (delete ? " marked for deletion" : " restored"));
        reply.writeByte(0);
        roleList(reply, s.world, s.account);
    }

    /**
     * String name (修改角色): the role's new name, 2~12 characters a Chinese one counting two, not
     * taken: byte status, String message.
     */
    static void roleName(Session s, In req, Out reply) {
        Role r = role(s);
        String name = req.readString().trim();
        int width = name.codePoints().map(c -> c < 0x80 ? 1 : 2).sum();
        if (width < 2 || width > 12) {
            reply.writeError("角色名须为2~12个字符,中文不超过6个");
            return;
        }
        if (s.world.roleByName(name) != null) {
            reply.writeError("角色名<" + name + ">已被使用");
            return;
        }
        s.server.log("role " + r.name + " renamed " + name);
        r.name = name;
        reply.writeByte(0).writeString("角色名已改为" + name);
    }

    /** String account, String password, String new password (更改密码): byte status, String message. */
    static void password(Session s, In req, Out reply) {
        String name = req.readString().trim();
        String old = req.readString();
        String password = req.readString().trim();
        Account a = s.account;
        if (a == null || !a.name.equals(name) || !a.password.equals(old)) {
            reply.writeError("账号或原密码错误");
            return;
        }
        a.password = password;
        stubs.sdk.SdkStandIn.passwordChanged(name, password);
        s.server.log("password of " + a.name + " changed");
        reply.writeByte(0).writeString("密码已修改，请用新密码登录");
    }

    /**
     * int role id: byte status, int id, String name, byte job, byte rank, byte race, short map, byte x,
     * byte y, the state block (Records.roleState), the attributes, the items, the city (5 ints), the guide,
     * the suits, u8 count of the held tasks (byte[] task record).
     */
    static void enterGame(Session s, In req, Out reply) throws Exception {
        int id = req.readInt();
        Role r = s.world.role(id);
        if (s.account == null || r == null || r.account != s.account) {
            reply.writeStatusError("角色不存在");
            return;
        }
        if (r.session != null && r.session != s) {
            r.session.close();
        }
        s.role = r;
        r.session = s;
        // a battle or task scene left open by a lost connection is over
        r.battle = null;
        r.taskScene = null;
        finishOfflineTask(s.world, r);
        if (r.attr(Role.HP) <= 0) {
            r.setAttr(Role.HP, r.maxHp());
        }
        reply.writeByte(0).writeInt(r.id).writeString(r.name).writeByte(r.job).writeByte(r.rank).writeByte(r.race);
        reply.writeShort(r.mapId).writeByte(r.tileX).writeByte(r.tileY);
        Records.roleState(reply, r);
        int[] ids = { Role.LEVEL, Role.EXP_NEXT, Role.EXP, Role.HP, Role.FREE_POINTS, Role.MP, Role.STR, Role.CON, Role.SPI,
            Role.GOLD, Role.REPUTATION, Role.COPPER, Role.CONTRIBUTION, 14, 15, 16, 17 };
        Object country = r.extras.get("country.id");
        Object office = r.extras.get("country.office");
        reply.writeByte(ids.length + (country instanceof Integer ? 1 : 0) + (office instanceof Integer ? 1 : 0));
        for (int a : ids) {
            reply.writeShort(a).writeInt(r.attr(a));
        }
        // the country (MapNode 't', the target id) and the office in it (MapNode 's', the code)
        if (country instanceof Integer) {
            reply.writeShort('t').writeInt((Integer) country);
        }
        if (office instanceof Integer) {
            reply.writeShort('s').writeInt((Integer) office);
        }
        List<Item> items = r.bag.relayForClient();
        reply.writeByte(items.size());
        for (Item it : items) {
            Records.item(reply, it);
        }
        reply.writeInt(1).writeInt(1).writeInt(100).writeInt(50).writeInt(0);
        // then the city's wood, stone and iron, which the client's material donations are judged by
        int[] city = UnitArea.cityResources(s.world);
        reply.writeInt(city[0]).writeInt(city[1]).writeInt(city[2]);
        boolean fresh = r.doneTasks.isEmpty() && r.tasks.isEmpty();
        reply.writeByte(fresh ? 1 : 0);
        reply.writeByte(2);
        reply.writeByte(1).writeString("欢迎来到新手村！点击村长，接受你的第一个任务。");
        reply.writeByte(2).writeString("任务完成后，回到交任务的NPC处领取奖励。");
        reply.writeByte(1);
        reply.writeShort(1).writeByte(2);
        reply.writeByte(0);
        // the tasks held, which the client shows again (task records as OP_QUEST_DATA's)
        reply.writeByte(r.tasks.size());
        for (int task : r.tasks.keySet()) {
            reply.writeBytes(Records.taskStream(s.world, s.world.tasks.get(task), r));
        }
        // the follower out (slot 1) with its record: the player's main follower
        Item out = r.bag.get(1);
        reply.writeBoolean(out != null && out.def.type == 20);
        if (out != null && out.def.type == 20) {
            Records.follower(reply, s.world, UnitArea.state(r, out), out);
        }
        // the skills learned (Skill.readSimple records), which the client lists as its own
        reply.writeByte(r.skills.size());
        for (java.util.Map.Entry<Integer, int[]> e : r.skills.entrySet()) {
            int[] v = e.getValue();
            Records.skill(reply, s.world.skills.get(e.getKey()), v[0], v[1] == 1, v[2], false);
        }
        mapEntered(s.world, r, r.mapId);
        s.server.log(r.name + " entered the game on map " + r.mapId);
    }

    /** An offline task done while away: experience or copper for the minutes spent. */
    private static void finishOfflineTask(World w, Role r) {
        if (r.offlineTask == 0) {
            return;
        }
        long minutes = Math.max(1, (System.currentTimeMillis() - r.offlineSince) / 60000L);
        for (Object[] t : w.offlineTasks) {
            if ((Integer) t[0] == r.offlineTask) {
                int exp = (Integer) t[4];
                if (exp > 0) {
                    r.gainExp((int) (exp * minutes));
                } else {
                    r.addAttr(Role.COPPER, (int) (20 * minutes));
                }
                w.sendMail(0, "系统", r.id, 1, "离线任务完成", "你完成了离线任务<" + t[1] + ">，共" + minutes + "分钟。");
            }
        }
        r.offlineTask = 0;
    }

    /** int kind (0 the map, 9216 its units), boolean flag. */
    static void scene(Session s, In req, Out reply) throws IOException {
        Role r = role(s);
        int kind = req.readInt();
        GameMap m = s.world.map(r.mapId);
        reply.writeInt(kind);
        if (kind == SCENE_MAP) {
            reply.writeShort(m.id).writeBytes(Records.mapStream(m));
            return;
        }
        reply.writeBytes(Records.npcStream(m));
        List<Role> others = new ArrayList<Role>();
        for (Role o : s.world.online(m.id)) {
            if (o != r) {
                others.add(o);
            }
        }
        reply.writeByte(others.size());
        for (Role o : others) {
            reply.writeInt(o.id).writeString(o.name).writeByte(o.tileX).writeByte(o.tileY);
        }
    }

    /** short map id: the role moves to the map's entry; the client then asks for the map. */
    static void changeMap(Session s, In req, Out reply) {
        Role r = role(s);
        int id = req.readShort();
        GameMap m = s.world.map(id);
        if (m == null) {
            reply.writeError("该地图暂未开放");
            return;
        }
        if (r.battle != null) {
            reply.writeError("战斗中不能切换地图");
            return;
        }
        int from = r.mapId;
        r.mapId = m.id;
        r.tileX = m.startX;
        r.tileY = m.startY;
        reply.writeByte(0).writeByte(r.tileX).writeByte(r.tileY);
        mapEntered(s.world, r, from);
        mapEntered(s.world, r, m.id);
        s.server.log(r.name + " moved to map " + m.id);
    }

    /**
     * A role came to or left a map: the other roles on it get OP_PUSH_MAP_CHANGED mode 1, so that
     * their client asks for the map and its units again (those in a battle or a task scene are
     * left alone).
     */
    static void mapEntered(World w, Role r, int mapId) {
        for (Role o : w.online(mapId)) {
            if (o != r && o.session != null && o.battle == null && o.taskScene == null) {
                o.session.push(Op.PUSH_MAP_CHANGED, new Out().writeByte(1));
            }
        }
    }

    /** byte kind, int unit id (kind 2: then short 力量, 体质, 敏捷): kind 2 answers the unit's state block; kind 0 is a script command. */
    static void playerAction(Session s, In req, Out reply) {
        Role r = role(s);
        int kind = req.readByte();
        int id = req.readInt();
        if (kind == 2) {
            Role u = s.world.role(id);
            if (u != r) {
                Records.roleState(reply, u == null ? r : u);
                return;
            }
            // The player's state for the 力量, 体质 and 敏捷 the client sends (free points placed
            // but not yet sent count); the role keeps its own.
            int[] ids = {Role.STR, Role.CON, Role.SPI};
            int[] kept = new int[3];
            for (int i = 0; i < 3; i++) {
                kept[i] = r.attr(ids[i]);
                r.setAttr(ids[i], req.readShort());
            }
            Records.roleState(reply, r);
            for (int i = 0; i < 3; i++) {
                r.setAttr(ids[i], kept[i]);
            }
        }
    }

    /** byte channel (1 world, 2 area, 3 country, 4 team, 5 private), String text, int target id. */
    static void chat(Session s, In req, Out reply) {
        Role r = role(s);
        int channel = req.readByte();
        String text = req.readString();
        int target = req.readInt();
        if (text.trim().isEmpty()) {
            return;
        }
        List<Role> to = new ArrayList<Role>();
        switch (channel) {
            case 2:
                to.addAll(s.world.online(r.mapId));
                break;
            case 3: {
                Object country = r.extras.get("country.id");
                if (country == null) {
                    push(r, 6, 0, "系统", "你还没有加入国家，不能在国家频道发言。");
                    return;
                }
                for (Role o : s.world.online(0)) {
                    if (country.equals(o.extras.get("country.id"))) {
                        to.add(o);
                    }
                }
                break;
            }
            case 4:
                if (r.teamLeader == 0) {
                    push(r, 6, 0, "系统", "你还没有队伍，不能在队伍频道发言。");
                    return;
                }
                for (Role o : s.world.online(0)) {
                    if (o.teamLeader == r.teamLeader || o.id == r.teamLeader) {
                        to.add(o);
                    }
                }
                break;
            case 5: {
                Role t = s.world.role(target);
                if (t == null || !t.online()) {
                    push(r, 6, 0, "系统", "对方不在线，消息未能送达。");
                    return;
                }
                if (t.blocked.contains(r.id)) {
                    push(r, 6, 0, "系统", "对方拒绝接收你的消息。");
                    return;
                }
                to.add(t);
                to.add(r);
                break;
            }
            default:
                to.addAll(s.world.online(0));
                break;
        }
        for (Role o : to) {
            if (!o.blocked.contains(r.id)) {
                push(o, channel, r.id, r.name, text);
            }
        }
    }

    /** OP_PUSH_CHAT: byte channel, int sender id, String sender, String text. */
    static void push(Role to, int channel, int senderId, String sender, String text) {
        if (to.session == null) {
            return;
        }
        to.session.push(Op.PUSH_CHAT, new Out().writeByte(channel).writeInt(senderId).writeString(sender).writeString(text));
    }

    /** OP_PUSH_MESSAGE: String title, String text (a dialog shown on the map). */
    static void message(Role to, String title, String text) {
        if (to.session != null) {
            to.session.push(Op.PUSH_MESSAGE, new Out().writeString(title).writeString(text));
        }
    }

    /**
     * String text of form 40 (the server transfer request, asked after a login on a new server):
     * byte status, String message. The logged-in account keeps it.
     */
    static void stringRequest(Session s, In req, Out reply) {
        String text = req.readString().trim();
        if (text.isEmpty()) {
            reply.writeError("请输入内容");
            return;
        }
        if (s.account != null) {
            s.account.transferText = text;
        }
        reply.writeByte(0).writeString("已提交申请：" + text);
    }

    /** int type: the role's rank choice (StatPanel). */
    static void setType(Session s, In req, Out reply) {
        Role r = role(s);
        int type = req.readInt();
        if (type < 0 || type > 14) {
            reply.writeError("选择无效");
            return;
        }
        r.rank = type;
        reply.writeByte(0);
    }

    /** short n ids, short n ids held: u8 count of (short id, byte[] PNG image) for the ids asked. */
    static void cache(Session s, In req, Out reply) throws IOException {
        int n = req.readShort();
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < n; i++) {
            ids.add((int) req.readShort());
        }
        if (ids.size() > 40) {
            ids = ids.subList(0, 40);
        }
        reply.writeByte(ids.size());
        for (int id : ids) {
            reply.writeShort(id).writeBytes(image(id));
        }
    }

    /** A small PNG for a sprite id the client asks for: a tinted square, its colour from the id. */
    static byte[] image(int id) throws IOException {
        BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((id % 37) / 37f, 0.6f, 0.9f)));
        g.fillRoundRect(1, 1, 22, 22, 6, 6);
        g.setColor(Color.DARK_GRAY);
        g.drawRoundRect(1, 1, 21, 21, 6, 6);
        g.dispose();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ImageIO.write(img, "png", buf);
        return buf.toByteArray();
    }
}
