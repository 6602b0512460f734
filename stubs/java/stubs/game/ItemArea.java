/*
 * STAND-IN GAME SERVER (not the real game server): the item area: the bag pages, items to buy
 * back, the NPC shops (list, buy: the price is taken off the role's money and the item put in the
 * bag; sell), item details, and the item actions (use, equip, identify, inlay,
 * bind, storage, drop, the bag sorted) under the opcodes proposed in S1-core.md (328-334, 336).
 */
package stubs.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class ItemArea implements Area {
    /** Proposed opcodes (see S1-core.md): the item actions of the bag menu. */
    static final short ITEM_USE = 328;
    static final short ITEM_EQUIP = 329;
    static final short ITEM_IDENTIFY = 330;
    static final short ITEM_INLAY = 331;
    static final short ITEM_BIND = 332;
    static final short ITEM_STORE = 333;
    static final short ITEM_DROP = 334;
    static final short ITEM_SORT = 336;

    public void register(GameStandIn server) {
        server.on(Op.ITEM_BAG, ItemArea::bagPage);
        server.on(Op.RESTORE_ITEMS, ItemArea::buyBackPage);
        server.on(Op.ITEM_LIST, ItemArea::shopList);
        server.on(Op.SHOP_ITEMS, ItemArea::shopItems);
        server.on(Op.BUY, ItemArea::buy);
        server.on(Op.SELL, ItemArea::sell);
        server.on(Op.ITEM_INFO, ItemArea::itemInfo);
        server.on(Op.MAIL_ITEM, ItemArea::mailItem);
        server.on(ITEM_USE, ItemArea::use);
        server.on(ITEM_EQUIP, ItemArea::equip);
        server.on(ITEM_IDENTIFY, ItemArea::identify);
        server.on(ITEM_INLAY, ItemArea::inlay);
        server.on(ITEM_BIND, ItemArea::bind);
        server.on(ITEM_STORE, ItemArea::store);
        server.on(ITEM_DROP, ItemArea::drop);
        server.on(ITEM_SORT, ItemArea::sort);
    }

    @SuppressWarnings("unchecked")
    static List<Item> soldItems(Role r) {
        return (List<Item>) r.extras.computeIfAbsent("soldItems", k -> new ArrayList<Item>());
    }

    /** The page (1-based) of a list. */
    static <T> List<T> page(List<T> all, int pageSize, int page) {
        if (pageSize <= 0) {
            pageSize = 10;
        }
        int from = Math.max(0, (page - 1) * pageSize);
        if (from >= all.size()) {
            return Collections.emptyList();
        }
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }

    /** byte page size, short page: short total, u8 count of bag items (ShopItem.parseCompact). */
    static void bagPage(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int size = req.readByte();
        int page = req.readShort();
        List<Item> all = r.bag.range(Bag.BAG_FIRST, Bag.BAG_LAST);
        reply.writeShort(all.size());
        if (!all.isEmpty()) {
            List<Item> p = page(all, size, page);
            reply.writeByte(p.size());
            for (Item it : p) {
                Records.shopCompact(reply, it);
            }
        }
    }

    /** byte page size, short page: short total, u8 count of (parseCompact, 4 attribute pairs) of items sold. */
    static void buyBackPage(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int size = req.readByte();
        int page = req.readShort();
        List<Item> all = soldItems(r);
        reply.writeShort(all.size());
        if (!all.isEmpty()) {
            List<Item> p = page(all, size, page);
            reply.writeByte(p.size());
            for (Item it : p) {
                Records.shopCompact(reply, it);
                for (int i = 0; i < 4; i++) {
                    reply.writeByte(it.def.attrTypes[i]).writeShort(it.def.attrValues[i]);
                }
            }
        }
    }

    private static int[] shop(Session s, int id) {
        int[] ids = s.world.shops.get(id);
        return ids == null ? new int[0] : ids;
    }

    /** short shop id: u8 count of the shop's goods (ShopItem.parseShop). */
    static void shopList(Session s, In req, Out reply) {
        SessionArea.role(s);
        int[] ids = shop(s, req.readShort());
        reply.writeByte(ids.length);
        for (int id : ids) {
            Item it = new Item(s.world.item(id), 1);
            Records.shopItem(reply, it);
        }
    }

    /** int shop id: byte count of (String name, int item id, int price 元宝, int price 声望, int price 铜钱, byte count). */
    static void shopItems(Session s, In req, Out reply) {
        SessionArea.role(s);
        int[] ids = shop(s, req.readInt());
        reply.writeByte(ids.length);
        for (int id : ids) {
            ItemDef d = s.world.item(id);
            reply.writeString(d.name).writeInt(d.id).writeInt(d.price8).writeInt(d.price9).writeInt(d.price10).writeByte(1);
        }
    }

    /**
     * short shop id, int item id, int count: byte result (0: int item id, short
     * slot, byte count, int 元宝, int 声望, int 铜钱 left).
     */
    static void buy(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int shopId = req.readShort();
        int itemId = req.readInt();
        int count = req.readInt();
        ItemDef d = s.world.item(itemId);
        boolean sold = false;
        for (int id : shop(s, shopId)) {
            sold |= id == itemId;
        }
        if (shopId == 0 && d != null && d.price8 > 0) {
            sold = true;
        }
        if (d == null || !sold) {
            reply.writeError("该商店不出售此物品");
            return;
        }
        if (count <= 0 || count > 99) {
            reply.writeError("购买数量不正确");
            return;
        }
        int g = d.price8 * count;
        int p = d.price9 * count;
        int c = d.price10 * count;
        if (!r.canPay(g, p, c)) {
            reply.writeError(r.attr(Role.GOLD) < g ? "元宝不足" : r.attr(Role.REPUTATION) < p ? "声望不足" : "铜钱不足");
            return;
        }
        if (!r.bag.canAdd(d, count)) {
            reply.writeError("背包已满");
            return;
        }
        r.pay(g, p, c);
        List<Item> added = r.bag.addKind(d, count);
        reply.writeByte(0).writeInt(itemId).writeShort(added.isEmpty() ? -1 : added.get(0).slot).writeByte(count);
        reply.writeInt(r.attr(Role.GOLD)).writeInt(r.attr(Role.REPUTATION)).writeInt(r.attr(Role.COPPER));
        s.server.log(r.name + " bought " + d.name + " x" + count);
    }

    /** short shop id, int item id, byte slot, byte count: int the role's copper afterwards. */
    static void sell(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        req.readShort();
        int itemId = req.readInt();
        int slot = req.readByte() & 0xFF;
        int count = req.readByte();
        Item it = r.bag.get(slot);
        if (it == null || it.def.id != itemId) {
            it = r.bag.findKind(itemId);
        }
        if (it != null && count > 0 && (it.flags & 4) == 0) {
            int n = r.bag.take(it.slot < 0 ? slot : it.slot, count);
            r.addAttr(Role.COPPER, it.def.sellPrice * n);
            List<Item> sold = soldItems(r);
            sold.add(0, it.copy(n));
            if (sold.size() > 20) {
                sold.remove(sold.size() - 1);
            }
            s.server.log(r.name + " sold " + it.def.name + " x" + n);
        }
        reply.writeInt(r.attr(Role.COPPER));
    }

    /** int item id: the kind's detail record (Equipment.decodeDetail). */
    static void itemInfo(Session s, In req, Out reply) {
        int id = req.readInt();
        ItemDef d = s.world.item(id);
        if (d == null) {
            throw new IllegalArgumentException("no item " + id);
        }
        Records.itemDetail(reply, new Item(d, 1));
    }

    /** long mail id, byte slot: the mail attachment's record (Equipment.decode: header, detail). */
    static void mailItem(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        long id = req.readLong();
        int slot = req.readByte();
        for (MailMsg m : s.world.mails) {
            if (m.id == id && (m.to == r.id || m.from == r.id)) {
                for (Item it : m.items) {
                    if (it.slot == slot || m.items.size() == 1) {
                        Records.item(reply, it);
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no such attachment");
    }

    // ---- Item actions (proposed opcodes 328-333) ----

    private static Item held(Role r, int slot) {
        Item it = r.bag.get(slot);
        if (it == null) {
            throw new IllegalArgumentException("no item in slot " + slot);
        }
        return it;
    }

    /**
     * ITEM_USE: short slot, short count: byte status, then the result block
     * (currencies and items gained), then int hp and int exp.
     */
    static void use(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int slot = req.readShort();
        int count = Math.max(1, req.readShort());
        Item it = r.bag.get(slot);
        if (it == null || it.def.useEffect.isEmpty()) {
            reply.writeError(it == null ? "物品不存在" : "该物品不能使用");
            return;
        }
        if (it.def.type == 20) {
            reply.writeError("该物品不能使用");
            return;
        }
        int n = r.bag.take(slot, count);
        int[] changed = new int[0];
        switch (it.def.useEffect) {
            case "heal":
                r.setAttr(Role.HP, Math.min(r.maxHp(), r.attr(Role.HP) + it.def.useValue * n));
                break;
            case "exp":
                r.gainExp(it.def.useValue * n);
                break;
            case "copper":
                r.addAttr(Role.COPPER, it.def.useValue * n);
                changed = new int[] { Role.COPPER };
                break;
            default:
                break;
        }
        reply.writeByte(0);
        Records.result(reply, r, changed, Collections.<Item>emptyList());
        reply.writeInt(r.attr(Role.HP)).writeInt(r.attr(Role.EXP));
    }

    /**
     * ITEM_EQUIP: short slot, boolean wear: byte status, short the item's new
     * slot, short the slot of the item it replaced (-1 none). Worn items go to the slot of their
     * type (ItemDef.wornSlot, the client's Inventory.typeGroup).
     */
    static void equip(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        int slot = req.readShort();
        boolean wear = req.readBoolean();
        Item it = r.bag.get(slot);
        if (it == null) {
            reply.writeError("物品不存在");
            return;
        }
        if (wear) {
            // A follower (type 20) goes out to fight in its slot (1) the same way.
            if (!it.def.isEquipment() && it.def.type != 20) {
                reply.writeError("该物品不能装备");
                return;
            }
            if (it.def.level > r.level()) {
                reply.writeError("等级不足，需要" + it.def.level + "级");
                return;
            }
            // The item and what was worn there change places (Inventory.equipItem's swap).
            int target = it.def.wornSlot();
            Item old = r.bag.get(target);
            int oldSlot = old == null ? -1 : slot;
            r.bag.remove(it);
            if (old != null) {
                r.bag.remove(old);
                r.bag.slots[slot] = old;
                old.slot = slot;
            }
            r.bag.slots[target] = it;
            it.slot = target;
            reply.writeByte(0).writeShort(target).writeShort(oldSlot);
            return;
        }
        if (slot > Bag.WORN_LAST) {
            reply.writeError("该物品没有装备");
            return;
        }
        if (r.bag.freeSlots() == 0) {
            reply.writeError("背包已满");
            return;
        }
        r.bag.remove(it);
        reply.writeByte(0).writeShort(r.bag.add(it)).writeShort(-1);
    }

    /** ITEM_IDENTIFY: short slot: byte status, the item's record (decodeWithDefaults), the result block (铜钱). */
    static void identify(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        Item it = held(r, req.readShort());
        if (!it.def.isEquipment()) {
            reply.writeError("只有装备可以鉴定");
            return;
        }
        if (it.identified) {
            reply.writeError("该装备已经鉴定过了");
            return;
        }
        if (r.attr(Role.COPPER) < 50) {
            reply.writeError("铜钱不足，鉴定需要50铜钱");
            return;
        }
        r.addAttr(Role.COPPER, -50);
        it.identified = true;
        reply.writeByte(0);
        Records.item(reply, it);
        Records.result(reply, r, new int[] { Role.COPPER }, Collections.<Item>emptyList());
    }

    /** ITEM_INLAY: short equipment slot, short gem slot: byte status, the equipment's record, an empty result block. */
    static void inlay(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        Item it = held(r, req.readShort());
        Item gem = held(r, req.readShort());
        if (!it.def.isEquipment() || !gem.def.isGem()) {
            reply.writeError("请选择装备和宝石");
            return;
        }
        if (it.def.gemSlots <= it.gemLevel) {
            reply.writeError("该装备没有空余的镶嵌孔");
            return;
        }
        r.bag.take(gem.slot, 1);
        it.gemLevel++;
        it.gemAttrType = gem.def.attrTypes[0];
        it.gemAttrValue += gem.def.attrValues[0];
        reply.writeByte(0);
        Records.item(reply, it);
        Records.result(reply, r, new int[0], Collections.<Item>emptyList());
    }

    /**
     * ITEM_DROP (丢弃, a disciple's 逐出师门): short slot: byte status; the item,
     * and the follower it holds, are gone. A worn item (a follower out) stays.
     */
    static void drop(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        Item it = held(r, req.readShort());
        if (it.slot <= Bag.WORN_LAST) {
            reply.writeError("请先卸下再丢弃");
            return;
        }
        r.bag.remove(it);
        r.followers.remove(it.uid);
        reply.writeByte(0);
    }

    /** ITEM_BIND: short slot: byte status. */
    static void bind(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        Item it = held(r, req.readShort());
        if (it.isBound()) {
            reply.writeError("该物品已经绑定");
            return;
        }
        it.flags |= 2;
        reply.writeByte(0);
    }

    /**
     * ITEM_STORE: short slot, boolean into storage: byte status, short the new
     * slot (storage 102-161, bag 30-65).
     */
    static void store(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        Item it = held(r, req.readShort());
        boolean in = req.readBoolean();
        int first = in ? Bag.STORE_FIRST : Bag.BAG_FIRST;
        int last = in ? Bag.STORE_LAST : Bag.BAG_LAST;
        int from = it.slot;
        r.bag.remove(it);
        int slot = r.bag.place(it, first, last);
        if (slot < 0) {
            r.bag.slots[from] = it;
            it.slot = from;
            reply.writeError(in ? "仓库已满" : "背包已满");
            return;
        }
        reply.writeByte(0).writeShort(slot);
    }

    /**
     * ITEM_SORT (the bag sorted before the warehouse or the exchange opens): the bag's items move
     * to its first slots by type, then id; u8 count, then short the old slot of each in its new order.
     */
    static void sort(Session s, In req, Out reply) {
        Role r = SessionArea.role(s);
        List<Item> items = r.bag.range(Bag.BAG_FIRST, Bag.BAG_LAST);
        items.sort(Comparator.comparingInt((Item it) -> it.def.type).thenComparingInt(it -> it.def.id));
        reply.writeByte(items.size());
        for (Item it : items) {
            reply.writeShort(it.slot);
            r.bag.remove(it);
        }
        for (int i = 0; i < items.size(); i++) {
            r.bag.slots[Bag.BAG_FIRST + i] = items.get(i);
            items.get(i).slot = Bag.BAG_FIRST + i;
        }
    }
}
