/*
 * STAND-IN GAME SERVER (not the real game server): the exchange (交易所) and the stalls (摆摊):
 * goods consigned by roles (World.listings; a role's listings are its stall), buying them,
 * orders for goods (World.orders: 求购), supplying orders, withdrawing what was delivered, and
 * the list of stalls. Money moves between the roles: a sale pays the seller, an order's price is
 * held when it is placed and paid to the supplier.
 */
package stubs.game;

import java.util.ArrayList;
import java.util.List;

final class TradeArea implements Area {
    static final int MAX_LISTINGS = 24;

    public void register(GameStandIn server) {
        server.on(Op.SELL_LIST, TradeArea::sellList);
        server.on(Op.BUY_GOODS, TradeArea::buyGoods);
        server.on(Op.SELL_GOODS, TradeArea::stall);
        server.on(Op.CONSIGN, TradeArea::consign);
        server.on(Op.CANCEL_CONSIGN, TradeArea::cancelConsign);
        server.on(Op.PAGE_TOKEN, TradeArea::stallName);
        server.on(Op.ALLOWED_IDS, TradeArea::allowedIds);
        server.on(Op.PENDING_LIST, TradeArea::pendingList);
        server.on(Op.SUPPLY_GOODS, TradeArea::supply);
        server.on(Op.OWNED_LIST, TradeArea::ownedList);
        server.on(Op.PLACE_ORDER, TradeArea::placeOrder);
        server.on(Op.ORDERS, TradeArea::orders);
        server.on(Op.WITHDRAW, TradeArea::withdraw);
        server.on(Op.CANCEL_ORDER, TradeArea::cancelOrder);
        server.on(Op.SHOP_GOODS, TradeArea::shopList);
        server.on(Op.SHOP_PAGE, TradeArea::shopPage);
    }

    static World.Listing find(List<World.Listing> list, long id) {
        for (World.Listing l : list) {
            if (l.id == id) {
                return l;
            }
        }
        return null;
    }

    static List<World.Listing> of(World w, int owner) {
        List<World.Listing> list = new ArrayList<World.Listing>();
        for (World.Listing l : w.listings) {
            if (l.owner == owner) {
                list.add(l);
            }
        }
        return list;
    }

    /** Pays a role (online or not); an online role is told by a system chat line. */
    static void pay(Role to, int gold, int copper, String why) {
        to.addAttr(Role.GOLD, gold);
        to.addAttr(Role.COPPER, copper);
        SessionArea.push(to, 6, 0, "系统", why);
    }

    /**
     * byte sort (1 上架时间: the newest first; else 交易量: the kinds most bought here first), byte quality (the
     * rarity; -1 any), byte level (the client's Goods.gradeIds: n for levels 10n-9 to 10n; 0 any), byte, byte,
     * String key, short page size, int page: int total, short count of goods on sale (ShopItem.parseDetailed),
     * the name containing the key.
     */
    static void sellList(Session s, In req, Out reply) {
        SessionArea.role(s);
        int sort = req.readByte();
        int rarity = req.readByte();
        int grade = req.readByte();
        req.readByte();
        req.readByte();
        String key = req.readString().trim();
        int size = req.readShort();
        int page = req.readInt();
        List<World.Listing> all = new ArrayList<World.Listing>();
        for (World.Listing l : s.world.listings) {
            ItemDef d = l.item.def;
            if ((key.isEmpty() || d.name.contains(key)) && (rarity < 0 || d.rarity == rarity)
                    && (grade <= 0 || (d.level + 9) / 10 == grade)) {
                all.add(l);
            }
        }
        if (sort == 1) {
            all.sort((a, b) -> Long.compare(b.id, a.id));
        } else {
            all.sort((a, b) -> s.world.traded.getOrDefault(b.item.def.id, 0) - s.world.traded.getOrDefault(a.item.def.id, 0));
        }
        List<World.Listing> p = ItemArea.page(all, size, Math.max(1, page));
        reply.writeInt(all.size()).writeShort(p.size());
        for (World.Listing l : p) {
            Records.shopDetailed(reply, l);
        }
    }

    /** long listing id: the goods go to the buyer's bag, the price to the seller; byte 0, the result block. */
    static void buyGoods(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        World.Listing l = find(s.world.listings, req.readLong());
        if (l == null) {
            reply.writeError("该物品已售出");
            return;
        }
        if (l.owner == r.id) {
            reply.writeError("不能购买自己的物品");
            return;
        }
        // The prices of a consignment are what all its pieces cost (the client's form asks for the total).
        int gold = l.price8;
        int copper = l.price10;
        if (!r.canPay(gold, 0, copper)) {
            reply.writeError(r.attr(Role.GOLD) < gold ? "元宝不足" : "铜钱不足");
            return;
        }
        Item it = l.item;
        it.flags &= ~4;
        it.count = l.count;
        if (r.bag.add(it) < 0) {
            it.flags |= 4;
            reply.writeError("背包已满");
            return;
        }
        s.world.listings.remove(l);
        s.world.traded.merge(it.def.id, l.count, Integer::sum);
        r.pay(gold, 0, copper);
        Role seller = s.world.role(l.owner);
        if (seller != null) {
            pay(seller, gold, copper, "你出售的" + it.def.name + "x" + l.count + "已被" + r.name + "买走。");
        }
        reply.writeByte(0);
        Records.result(reply, r, new int[] { Role.GOLD, Role.COPPER }, java.util.Collections.singletonList(it));
        s.server.log(r.name + " bought listing " + l.id);
    }

    /** byte type, int player id: byte count (&gt;0: String stall name) of the player's goods (parseDetailed). */
    static void stall(Session s, In req, Out reply) {
        SessionArea.role(s);
        req.readByte();
        Role owner = s.world.role(req.readInt());
        List<World.Listing> list = owner == null ? new ArrayList<World.Listing>() : of(s.world, owner.id);
        reply.writeByte(list.size());
        if (!list.isEmpty()) {
            reply.writeString(owner.stallName.isEmpty() ? owner.name + "的摊位" : owner.stallName);
        }
        for (World.Listing l : list) {
            Records.shopDetailed(reply, l);
        }
    }

    /** int item id, byte count, int price 元宝, int price 铜钱 (each): long the listing id. */
    static void consign(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int itemId = req.readInt();
        int count = req.readByte();
        int price8 = req.readInt();
        int price10 = req.readInt();
        Item it = null;
        for (Item o : r.bag.range(Bag.BAG_FIRST, Bag.BAG_LAST)) {
            if (o.def.id == itemId && !o.isBound() && (o.flags & 4) == 0 && o.count >= count) {
                it = o;
                break;
            }
        }
        String error = null;
        if (it == null) {
            error = "背包中没有足够的可交易物品";
        } else if (count <= 0 || price8 < 0 || price10 < 0 || price8 + price10 <= 0) {
            error = "价格或数量不正确";
        } else if (of(s.world, r.id).size() >= MAX_LISTINGS) {
            error = "挂售物品不能超过24个！";
        }
        if (error != null) {
            s.refuse(error);
            return;
        }
        r.bag.take(it.slot, count);
        Item listed = it.copy(count);
        listed.flags |= 4;
        World.Listing l = new World.Listing(s.world.nextListingId(), r.id, listed, count);
        l.price8 = price8;
        l.price10 = price10;
        s.world.listings.add(l);
        reply.writeLong(l.id);
        s.server.log(r.name + " consigned " + it.def.name + " x" + count + " as " + l.id);
    }

    /** long listing id: the goods come back to the bag; byte 0, the result block. */
    static void cancelConsign(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        World.Listing l = find(s.world.listings, req.readLong());
        if (l == null || l.owner != r.id) {
            reply.writeError("该物品不在挂售中");
            return;
        }
        l.item.flags &= ~4;
        if (r.bag.add(l.item) < 0) {
            l.item.flags |= 4;
            reply.writeError("背包已满");
            return;
        }
        s.world.listings.remove(l);
        reply.writeByte(0);
        Records.result(reply, r, new int[0], java.util.Collections.singletonList(l.item));
    }

    /** String name: the stall's name, the shop's name in 商会 (form 53: 15 characters at most). */
    static void stallName(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        String name = req.readString().trim();
        if (name.isEmpty() || name.length() > 15) {
            reply.writeError("摊位名称不正确");
            return;
        }
        r.stallName = name;
        reply.writeByte(0);
    }

    /** short count of the item ids that orders ask for. */
    static void allowedIds(Session s, In req, Out reply) {
        List<Integer> ids = new ArrayList<Integer>();
        for (World.Listing o : s.world.orders) {
            if (!ids.contains(o.item.def.id) && o.count > o.delivered) {
                ids.add(o.item.def.id);
            }
        }
        reply.writeShort(ids.size());
        for (int id : ids) {
            reply.writeShort(id);
        }
    }

    /** int shop, int item id (0 all), byte, byte, short page size, int page: int total, short count of orders. */
    static void pendingList(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        req.readInt();
        int itemId = req.readInt();
        req.readByte();
        req.readByte();
        int size = req.readShort();
        int page = req.readInt();
        List<World.Listing> all = new ArrayList<World.Listing>();
        for (World.Listing o : s.world.orders) {
            if (o.owner != r.id && o.count > o.delivered && (itemId == 0 || o.item.def.id == itemId)) {
                all.add(o);
            }
        }
        List<World.Listing> p = ItemArea.page(all, size, Math.max(1, page));
        reply.writeInt(all.size()).writeShort(p.size());
        for (World.Listing o : p) {
            Records.shopWithBonus(reply, o, false);
        }
    }

    /**
     * long order id, int count: the pieces leave the supplier's bag, the order's price is paid. byte 0, int item id,
     * short pieces taken from the bag, the result block (the purse).
     */
    static void supply(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        World.Listing o = find(s.world.orders, req.readLong());
        int count = req.readInt();
        if (o == null || o.count <= o.delivered) {
            reply.writeError("该订单已完成");
            return;
        }
        count = Math.min(count, o.count - o.delivered);
        if (count <= 0 || !r.bag.takeKind(o.item.def.id, count)) {
            reply.writeError("背包中没有足够的" + o.item.def.name);
            return;
        }
        o.delivered += count;
        r.addAttr(Role.GOLD, o.price8 * count);
        r.addAttr(Role.COPPER, o.price10 * count);
        reply.writeByte(0).writeInt(o.item.def.id).writeShort(count);
        Records.result(reply, r, new int[] { Role.GOLD, Role.COPPER }, new ArrayList<Item>());
    }

    /**
     * int id (unused), short page size, int page: int total, short count of the goods that orders may ask for (收购:
     * neither equipment nor followers; decodeDetail records).
     */
    static void ownedList(Session s, In req, Out reply) {
        SessionArea.role(s);
        req.readInt();
        int size = req.readShort();
        int page = req.readInt();
        List<ItemDef> all = new ArrayList<ItemDef>();
        for (ItemDef d : s.world.items.values()) {
            if (!d.isEquipment() && d.type != 20) {
                all.add(d);
            }
        }
        List<ItemDef> p = ItemArea.page(all, size, Math.max(1, page));
        reply.writeInt(all.size()).writeShort(p.size());
        for (ItemDef d : p) {
            Records.itemDetail(reply, new Item(d, 1));
        }
    }

    /** int item id, short count, int price 元宝, int price 铜钱 (each): the price of all is held. */
    static void placeOrder(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        ItemDef d = s.world.item(req.readInt());
        int count = req.readShort();
        int price8 = req.readInt();
        int price10 = req.readInt();
        if (d == null || count <= 0 || price8 < 0 || price10 < 0 || price8 + price10 <= 0) {
            reply.writeError("订单不正确");
            return;
        }
        if (!r.canPay(price8 * count, 0, price10 * count)) {
            reply.writeError("金钱不足");
            return;
        }
        r.pay(price8 * count, 0, price10 * count);
        World.Listing o = new World.Listing(s.world.nextListingId(), r.id, new Item(d, count), count);
        o.price8 = price8;
        o.price10 = price10;
        s.world.orders.add(o);
        reply.writeByte(0);
    }

    /** byte count of the role's orders (ShopItem.parseWithBonus with the pieces delivered). */
    static void orders(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        List<World.Listing> mine = new ArrayList<World.Listing>();
        for (World.Listing o : s.world.orders) {
            if (o.owner == r.id) {
                mine.add(o);
            }
        }
        reply.writeByte(mine.size());
        for (World.Listing o : mine) {
            Records.shopWithBonus(reply, o, true);
        }
    }

    /** long order id: short the pieces moved to the bag, the result block (what the bag gained). */
    static void withdraw(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        World.Listing o = find(s.world.orders, req.readLong());
        if (o == null || o.owner != r.id) {
            reply.writeError("订单不存在");
            return;
        }
        if (o.delivered <= 0) {
            reply.writeError("还没有人供应该物品");
            return;
        }
        if (!r.bag.canAdd(o.item.def, o.delivered)) {
            reply.writeError("背包已满");
            return;
        }
        int n = o.delivered;
        List<Item> gained = r.bag.addKind(o.item.def, n);
        o.count -= n;
        o.delivered = 0;
        if (o.count <= 0) {
            s.world.orders.remove(o);
        }
        reply.writeShort(n);
        Records.result(reply, r, new int[0], gained);
    }

    /** long order id: the money held for the pieces not delivered comes back; byte 0, the result block (the purse, the pieces delivered). */
    static void cancelOrder(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        World.Listing o = find(s.world.orders, req.readLong());
        if (o == null || o.owner != r.id) {
            reply.writeError("订单不存在");
            return;
        }
        int left = o.count - o.delivered;
        r.addAttr(Role.GOLD, o.price8 * left);
        r.addAttr(Role.COPPER, o.price10 * left);
        List<Item> gained = o.delivered > 0 ? r.bag.addKind(o.item.def, o.delivered) : new ArrayList<Item>();
        s.world.orders.remove(o);
        reply.writeByte(0);
        Records.result(reply, r, new int[] { Role.GOLD, Role.COPPER }, gained);
    }

    /** The roles with goods on sale, in the order of their first listing: the 商会's list. */
    static List<Role> sellers(World w) {
        List<Role> owners = new ArrayList<Role>();
        for (World.Listing l : w.listings) {
            Role o = w.role(l.owner);
            if (o != null && !owners.contains(o)) {
                owners.add(o);
            }
        }
        return owners;
    }

    /** int shop type, int sub type, short page size, int page: int total, byte count of stalls (int id, String name, String caption). */
    static void shopList(Session s, In req, Out reply) {
        SessionArea.role(s);
        req.readInt();
        req.readInt();
        int size = req.readShort();
        int page = req.readInt();
        List<Role> owners = sellers(s.world);
        List<Role> p = ItemArea.page(owners, size, Math.max(1, page));
        reply.writeInt(owners.size()).writeByte(p.size());
        for (Role o : p) {
            reply.writeInt(o.id).writeString(o.stallName.isEmpty() ? o.name + "的摊位" : o.stallName);
            reply.writeString(o.name + " 出售" + of(s.world, o.id).size() + "件物品");
        }
    }

    /**
     * int stall (role) id, int place, int shop type, int sub type: the seller at that place (1-based;
     * negative when stepping back) of the 商会's list, kept within the list: int place, int id, byte
     * count (&gt;0: String name) of his goods (parseDetailed).
     */
    static void shopPage(Session s, In req, Out reply) {
        SessionArea.role(s);
        req.readInt();
        int place = Math.abs(req.readInt());
        List<Role> owners = sellers(s.world);
        place = Math.max(1, Math.min(owners.size(), place));
        Role o = owners.isEmpty() ? null : owners.get(place - 1);
        List<World.Listing> all = o == null ? new ArrayList<World.Listing>() : of(s.world, o.id);
        reply.writeInt(o == null ? 0 : place).writeInt(o == null ? 0 : o.id).writeByte(all.size());
        if (!all.isEmpty()) {
            reply.writeString(o.stallName.isEmpty() ? o.name + "的摊位" : o.stallName);
        }
        for (World.Listing l : all) {
            Records.shopDetailed(reply, l);
        }
    }
}
