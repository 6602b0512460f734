/*
 * STAND-IN GAME SERVER (not the real game server): mail and friends. A sent mail lands in the
 * receiver's box at once; taking the attachments gives the gifts and items to the receiver and
 * pays the fees to the sender; a mail can be returned to its sender or deleted. Friends: the
 * friend and block lists, a player's details, tracking a player, adding/blocking/removing.
 *
 * Mail boxes: the box codes the action dispatcher sends (Action.onMailBox) and the client's
 * Mail.readFrom expects back: 32 player mail, 8 task rewards, 4 recharge, 2 (18, 16) system,
 * 1 sent, 64 (192, 128) returned, 256 battle reports.
 */
package stubs.game;

import java.util.ArrayList;
import java.util.List;

final class MailArea implements Area {
    static final int BOX_PLAYER = 32, BOX_REWARD = 8, BOX_RECHARGE = 4, BOX_SYSTEM = 2, BOX_SENT = 1, BOX_RETURNED = 64,
        BOX_BATTLE = 256;
    static final int TRACKING_ITEM = 2003;

    public void register(GameStandIn server) {
        server.on(Op.MAIL_COUNTS, MailArea::counts);
        server.on(Op.MAIL_PAGE, MailArea::page);
        server.on(Op.MAIL, MailArea::read);
        server.on(Op.MAIL_ATTACHMENT, MailArea::take);
        server.on(Op.MAIL_DELETE, MailArea::delete);
        server.on(Op.MAIL_RETURN, MailArea::giveBack);
        server.on(Op.MAIL_SEND, MailArea::send);
        server.on(Op.FRIEND_LIST, MailArea::friendList);
        server.on(Op.FRIEND_INFO, MailArea::friendInfo);
        server.on(Op.TRACK, MailArea::track);
        server.on(Op.RELATION, MailArea::relation);
    }

    /** The box a mail shows in for the role (0: none). */
    static int box(MailMsg m, Role r) {
        if (m.to == r.id) {
            if (m.returned) {
                return BOX_RETURNED;
            }
            switch (m.kind) {
                case 1:
                    return BOX_REWARD;
                case 2:
                    return BOX_RECHARGE;
                case 3:
                    return BOX_BATTLE;
                case 4:
                    return BOX_SYSTEM;
                default:
                    return BOX_PLAYER;
            }
        }
        return m.from == r.id && !m.returned ? BOX_SENT : 0;
    }

    /** The box asked for (OP_MAIL_PAGE's short), the dispatcher's aliases folded. */
    static int normalize(int box) {
        switch (box) {
            case 16:
            case 18:
                return BOX_SYSTEM;
            case 128:
            case 192:
                return BOX_RETURNED;
            default:
                return box;
        }
    }

    static MailMsg mail(Session s, Role r, long id) {
        for (MailMsg m : s.world.mails) {
            if (m.id == id && box(m, r) != 0) {
                return m;
            }
        }
        return null;
    }

    /** 6 shorts: unread mails in the player, reward, recharge, system, returned and battle boxes. */
    static void counts(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int[] boxes = { BOX_PLAYER, BOX_REWARD, BOX_RECHARGE, BOX_SYSTEM, BOX_RETURNED, BOX_BATTLE };
        for (int b : boxes) {
            int n = 0;
            for (MailMsg m : s.world.mails) {
                if (box(m, r) == b && !m.read) {
                    n++;
                }
            }
            reply.writeShort(n);
        }
    }

    /**
     * short box, byte page size, short page: short total, byte count of (long id, String peer, byte
     * kind, boolean, String title); the kind is Mail.mailKind: 1 new, 4 read (a sent mail is read).
     */
    static void page(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int box = normalize(req.readShort());
        int size = req.readByte();
        int page = req.readShort();
        List<MailMsg> all = new ArrayList<MailMsg>();
        for (int i = s.world.mails.size() - 1; i >= 0; i--) {
            MailMsg m = s.world.mails.get(i);
            int b = box(m, r);
            if (b != 0 && b == box) {
                all.add(m);
            }
        }
        List<MailMsg> p = ItemArea.page(all, size, Math.max(1, page));
        reply.writeShort(all.size()).writeByte(p.size());
        for (MailMsg m : p) {
            String peer = m.to == r.id ? m.fromName : nameOf(s.world, m.to);
            reply.writeLong(m.id).writeString(peer).writeByte(m.read || m.to != r.id ? 4 : 1).writeBoolean(true).writeString(m.title);
        }
    }

    static String nameOf(World w, int id) {
        Role o = w.role(id);
        return o == null ? "" : o.name;
    }

    /** long mail id: the mail (Mail.readFrom). It is marked read. */
    static void read(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        MailMsg m = mail(s, r, req.readLong());
        if (m == null) {
            throw new IllegalArgumentException("no such mail");
        }
        int box = box(m, r);
        if (m.to == r.id) {
            m.read = true;
        }
        reply.writeInt(0).writeShort(box).writeBoolean(m.taken || m.to != r.id).writeString(m.content).writeString("");
        reply.writeInt(m.gifts[0]).writeInt(m.gifts[1]).writeInt(m.gifts[2]);
        reply.writeInt(m.fees[0]).writeInt(m.fees[1]).writeInt(m.fees[2]);
        // The attachments (Mail.attachments, shown on the mail), then no further items.
        List<Item> items = m.taken ? new ArrayList<Item>() : m.items;
        reply.writeByte(items.size());
        for (int i = 0; i < items.size(); i++) {
            Item it = items.get(i);
            it.slot = i;
            Records.itemFull(reply, it);
        }
        reply.writeByte(0);
        if (box == 8 || box == 2) {
            reply.writeString(m.title);
        }
        if (box == 256) {
            reply.writeLong(m.time);
        }
        reply.writeBoolean(m.locked && !m.taken);
    }

    /**
     * long mail id, int item id, int bag index (a locked mail: the chest chosen): the gifts and items
     * go to the receiver, the fees to the sender.
     */
    static void take(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        MailMsg m = mail(s, r, req.readLong());
        req.readInt();
        int chest = req.readInt();
        if (m == null || m.to != r.id) {
            reply.writeError("邮件不存在");
            return;
        }
        if (m.taken) {
            reply.writeError("附件已经提取过了");
            return;
        }
        if (!r.canPay(m.fees[0], m.fees[1], m.fees[2])) {
            reply.writeError("金钱不足，无法支付邮件费用");
            return;
        }
        if (r.bag.freeSlots() < m.items.size()) {
            reply.writeError("背包空间不足");
            return;
        }
        if (m.locked) {
            Item prize = RewardArea.takeChest(r, RewardArea.TREASURE_MAIL, m.id, chest);
            if (prize == null) {
                reply.writeError("请先选择宝箱");
                return;
            }
            m.items.clear();
            m.items.add(new Item(prize.def, prize.count));
        }
        r.pay(m.fees[0], m.fees[1], m.fees[2]);
        r.addAttr(Role.GOLD, m.gifts[0]);
        r.addAttr(Role.REPUTATION, m.gifts[1]);
        r.addAttr(Role.COPPER, m.gifts[2]);
        StringBuilder got = new StringBuilder();
        List<Item> gained = new ArrayList<Item>(m.items);
        for (Item it : m.items) {
            it.slot = -1;
            r.bag.add(it);
            got.append(it.def.name).append("x").append(it.count).append(" ");
        }
        Role sender = s.world.role(m.from);
        if (sender != null && (m.fees[0] > 0 || m.fees[1] > 0 || m.fees[2] > 0)) {
            sender.addAttr(Role.GOLD, m.fees[0]);
            sender.addAttr(Role.REPUTATION, m.fees[1]);
            sender.addAttr(Role.COPPER, m.fees[2]);
            SessionArea.push(sender, 6, 0, "系统", r.name + "收取了你的邮件，支付了邮件费用。");
        }
        m.items.clear();
        java.util.Arrays.fill(m.gifts, 0);
        java.util.Arrays.fill(m.fees, 0);
        m.taken = true;
        m.read = true;
        reply.writeByte(0);
        Records.result(reply, r, new int[] { Role.GOLD, Role.REPUTATION, Role.COPPER }, gained);
        if (got.length() > 0) {
            SessionArea.push(r, 6, 0, "系统", "提取附件：" + got);
        }
    }

    /** long mail id: the mail is deleted (a battle report's battle can no longer be played). */
    static void delete(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        MailMsg m = mail(s, r, req.readLong());
        if (m == null) {
            reply.writeError("邮件不存在");
            return;
        }
        s.world.mails.remove(m);
        reply.writeByte(0);
    }

    /** long mail id: a player's mail goes back to its sender, with what it carried. */
    static void giveBack(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        MailMsg m = mail(s, r, req.readLong());
        // The receiver sends it back, or the sender takes back a trade mail not yet settled.
        boolean withdraw = m != null && m.from == r.id && m.to != r.id;
        if (m == null || m.to != r.id && !withdraw || m.from == 0 || m.returned || withdraw && m.taken) {
            reply.writeError("该邮件不能退回");
            return;
        }
        Role other = s.world.role(withdraw ? m.to : r.id);
        m.to = m.from;
        m.from = other == null ? 0 : other.id;
        m.fromName = other == null ? "" : other.name;
        m.returned = true;
        m.read = false;
        m.taken = !m.hasAttachments();
        m.title = "退回：" + m.title;
        java.util.Arrays.fill(m.fees, 0);
        reply.writeByte(0);
        Role back = s.world.role(m.to);
        if (back != null && !withdraw) {
            SessionArea.push(back, 6, 0, "系统", r.name + "退回了你的邮件。");
        }
    }

    /**
     * byte kind (0 role id, 1 name, 2 guild), String to, String title, String content; an optional
     * tail (proposed, see S1-core.md): int gifts 元宝/声望/铜钱, int fees 元宝/声望/铜钱, byte count of
     * (short bag slot, short count) attachments.
     */
    static void send(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int kind = req.readByte();
        String to = req.readString().trim();
        String title = req.readString().trim();
        String content = req.readString();
        int[] gifts = new int[3];
        int[] fees = new int[3];
        List<int[]> attach = new ArrayList<int[]>();
        if (req.remaining() > 0) {
            for (int i = 0; i < 3; i++) {
                gifts[i] = Math.max(0, req.readInt());
            }
            for (int i = 0; i < 3; i++) {
                fees[i] = Math.max(0, req.readInt());
            }
            int n = req.readByte();
            for (int i = 0; i < n; i++) {
                attach.add(new int[] { req.readShort(), req.readShort() });
            }
        }
        List<Role> receivers = new ArrayList<Role>();
        if (kind == 2) {
            Object group = r.extras.get("country.id");
            if (group == null) {
                reply.writeError("你还没有加入国家，不能发送国家邮件");
                return;
            }
            for (Role o : s.world.roles.values()) {
                if (o != r && group.equals(o.extras.get("country.id"))) {
                    receivers.add(o);
                }
            }
        } else {
            Role o = kind == 0 ? s.world.role(parse(to)) : s.world.roleByName(to);
            if (o == null) {
                reply.writeError("收件人<" + to + ">不存在");
                return;
            }
            if (o == r) {
                reply.writeError("不能给自己发邮件");
                return;
            }
            if (o.blocked.contains(r.id)) {
                reply.writeError("对方拒绝接收你的邮件");
                return;
            }
            receivers.add(o);
        }
        if (receivers.isEmpty()) {
            reply.writeError("没有收件人");
            return;
        }
        boolean trade = gifts[0] + gifts[1] + gifts[2] > 0 || !attach.isEmpty();
        if (trade && receivers.size() > 1) {
            reply.writeError("国家邮件不能携带附件");
            return;
        }
        if (!r.canPay(gifts[0], gifts[1], gifts[2])) {
            reply.writeError("金钱不足");
            return;
        }
        List<Item> items = new ArrayList<Item>();
        for (int[] a : attach) {
            Item it = r.bag.get(a[0]);
            if (it == null || it.isBound() || a[1] <= 0 || a[1] > it.count) {
                reply.writeError("附件物品不能邮寄");
                return;
            }
        }
        for (int[] a : attach) {
            Item it = r.bag.get(a[0]);
            int n = r.bag.take(a[0], a[1]);
            items.add(it.copy(n));
        }
        r.pay(gifts[0], gifts[1], gifts[2]);
        for (Role o : receivers) {
            MailMsg m = s.world.sendMail(r.id, r.name, o.id, kind == 2 ? 4 : 0, title.isEmpty() ? "无标题" : title, content);
            m.taken = !trade && fees[0] + fees[1] + fees[2] == 0;
            System.arraycopy(gifts, 0, m.gifts, 0, 3);
            System.arraycopy(fees, 0, m.fees, 0, 3);
            m.items.addAll(items);
            SessionArea.push(o, 6, 0, "系统", "你收到了" + r.name + "的邮件。");
        }
        reply.writeByte(0);
        s.server.log(r.name + " mailed " + receivers.size() + " role(s)");
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- Friends ----

    /**
     * byte kind (0 friends, 1 blocked), byte page size, short page: short total, byte count
     * [, byte relation for kinds 3 and 4] of (int id, String name, byte level, boolean online
     * [, String where]).
     */
    static void friendList(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int kind = req.readByte();
        int size = req.readByte();
        int page = req.readShort();
        List<Integer> ids = kind == 1 ? r.blocked : r.friends;
        reply.writeShort(ids.size());
        if (ids.isEmpty()) {
            return;
        }
        List<Integer> p = ItemArea.page(ids, size, Math.max(1, page));
        reply.writeByte(p.size());
        if (kind == 3 || kind == 4) {
            reply.writeByte(kind);
        }
        for (int id : p) {
            Role o = s.world.role(id);
            reply.writeInt(id).writeString(o.name).writeByte(o.level()).writeBoolean(o.online());
            if (o.online()) {
                reply.writeString(s.world.map(o.mapId).name);
            }
        }
    }

    /** int role id: boolean online, then the player's details and worn items. */
    static void friendInfo(Session s, In req, Out reply) {
        SessionArea.role(s);
        Role o = s.world.role(req.readInt());
        if (o == null || !o.online()) {
            reply.writeBoolean(false);
            return;
        }
        reply.writeBoolean(true).writeInt(o.id).writeString(o.name).writeByte(o.level()).writeByte(o.job).writeByte(o.rank);
        reply.writeInt(o.gender).writeInt(o.attr(Role.STR)).writeInt(o.attr(Role.CON)).writeInt(0);
        reply.writeString(s.world.map(o.mapId).name);
        reply.writeInt(o.attr(15)).writeInt(o.attr(16)).writeInt(o.attr(Role.CONTRIBUTION)).writeInt(0);
        // The office in the player's country (FriendInfo.code, shown as 状态; 0 none).
        Object office = o.extras.get(CountryState.ROLE_OFFICE);
        reply.writeString(o.stallName).writeByte(office instanceof Integer ? (Integer) office : 0).writeByte(0);
        reply.writeByte(0);
        List<Item> worn = o.bag.range(Bag.WORN_FIRST, Bag.WORN_LAST);
        reply.writeByte(worn.size());
        for (Item it : worn) {
            Records.item(reply, it);
        }
    }

    /**
     * int role id, byte use item: byte result (-1 no tracking item, -2 ask to use one, other
     * negative: String error; else short the bag slot of the item used, 0 none). The place is shown in a message.
     */
    static void track(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        Role o = s.world.role(req.readInt());
        boolean useItem = req.readByte() == 1;
        if (o == null || !o.online()) {
            reply.writeByte(-3).writeString("对方不在线");
            return;
        }
        boolean mutual = r.friends.contains(o.id) && o.friends.contains(r.id);
        int used = 0;
        if (!mutual) {
            if (r.bag.countKind(TRACKING_ITEM) <= 0) {
                reply.writeByte(-1);
                return;
            }
            if (!useItem) {
                reply.writeByte(-2);
                return;
            }
            used = r.bag.findKind(TRACKING_ITEM).slot;
            r.bag.take(used, 1);
        }
        reply.writeByte(0).writeShort(used);
        SessionArea.message(r, "跟踪", o.name + "在" + s.world.map(o.mapId).name + "(" + o.tileX + "," + o.tileY + ")");
    }

    /** byte type (0 add friend, 1 block, 2 remove), int role id (0: a String name follows). */
    static void relation(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int type = req.readByte();
        int who = req.readInt();
        // Id 0 with a name after it: the add-friend form by name.
        Role o = who == 0 && req.remaining() > 0 ? s.world.roleByName(req.readString().trim()) : s.world.role(who);
        if (o == null || o == r) {
            reply.writeError("玩家不存在");
            return;
        }
        Integer id = o.id;
        switch (type) {
            case 0:
                r.blocked.remove(id);
                if (!r.friends.contains(id)) {
                    r.friends.add(id);
                    SessionArea.push(o, 6, 0, "系统", r.name + "把你加为好友。");
                }
                break;
            case 1:
                r.friends.remove(id);
                if (!r.blocked.contains(id)) {
                    r.blocked.add(id);
                }
                break;
            default:
                r.friends.remove(id);
                r.blocked.remove(id);
                break;
        }
        reply.writeByte(0);
    }
}
