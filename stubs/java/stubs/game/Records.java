/*
 * STAND-IN GAME SERVER (not the real game server): writers of the records the client reads in
 * more than one reply: items (Equipment/ShopItem readers), the shared result block
 * (Network.applyResult), the map stream (TileMap.load), the map objects (Quest.parseQuests),
 * tasks (Task.fromBytes), skills (Skill.readSimple/readFull), followers (Pet.readFields) and the
 * role's state block (Unit.readState). Each method names the client reader it matches.
 */
package stubs.game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

final class Records {
    private Records() {
    }

    // ---- Items ----

    /** Equipment.decodeHeader: count, gem, slot (bindType), flags (16 可鉴定 while unidentified) [, expiry minutes]. */
    static void itemHeader(Out o, Item it) {
        o.writeShort(it.count).writeByte(it.gemLevel).writeByte(it.gemAttrType).writeShort(it.gemAttrValue);
        o.writeShort(it.slot).writeByte(it.flags | (it.identified ? 0 : 16));
        if ((it.flags & 1) != 0) {
            o.writeInt(60 * 24);
        }
    }

    /** Equipment.decodeDetail: the item's kind, by its category layout. */
    static void itemDetail(Out o, Item it) {
        ItemDef d = it.def;
        o.writeByte(d.type);
        int cat = d.category();
        if (cat == 3) {
            o.writeString(it.name != null ? it.name : d.name).writeByte(d.quality).writeString(d.description).writeByte(d.rarity).writeByte(0);
            o.writeShort(d.skillValue).writeByte(d.level);
            return;
        }
        o.writeShort(d.id).writeString(d.name).writeByte(d.quality).writeString(d.description).writeByte(d.rarity);
        o.writeByte(0).writeByte(d.stack);
        boolean attrs = it.identified;
        switch (cat) {
            case 1:
            case 2:
                o.writeShort(d.skillValue).writeShort(d.durability).writeShort(d.power).writeByte(d.gemSlots);
                o.writeByte(0).writeByte(d.level).writeShort(0).writeShort(0).writeShort(0);
                o.writeShort(d.armor).writeShort(d.hpBonus);
                for (int i = 0; i < 4; i++) {
                    o.writeByte(attrs ? d.attrTypes[i] : 0).writeShort(attrs ? d.attrValues[i] : 0);
                }
                if (cat == 1) {
                    o.writeByte(1).writeShort(d.minDamage).writeShort(d.maxDamage).writeByte(90);
                } else if (d.type == 19) {
                    o.writeInt(0).writeInt(0).writeInt(0);
                }
                break;
            case 4:
                o.writeByte(d.level).writeShort(d.durability).writeShort(d.power).writeByte(0).writeByte(0);
                o.writeShort(d.attrTypes[0]).writeShort(d.attrValues[0]).writeShort(d.attrTypes[1]).writeShort(d.attrValues[1]);
                break;
            case 5:
                o.writeShort(d.power);
                break;
            case 6:
                o.writeShort(d.power).writeByte(d.attrTypes[0]).writeShort(d.attrValues[0]);
                break;
            default:
                break;
        }
    }

    /** Equipment.decodeWithDefaults (header, then detail). */
    static void item(Out o, Item it) {
        itemHeader(o, it);
        itemDetail(o, it);
    }

    /** Equipment.decodeBase: id, count, name, quality, rarity. */
    static void itemBase(Out o, ItemDef d, int count) {
        o.writeShort(d.id).writeByte(count).writeString(d.name).writeByte(d.quality).writeByte(d.rarity);
    }

    /** Equipment.decodeFull: decodeBase, then the type and the slot. */
    static void itemFull(Out o, Item it) {
        itemBase(o, it.def, it.count);
        o.writeByte(it.def.type).writeShort(it.slot);
    }

    /** ShopItem.parseCompact: detail, the three prices, flags. */
    static void shopCompact(Out o, Item it) {
        itemDetail(o, it);
        o.writeInt(it.def.price8).writeInt(it.def.price9).writeInt(it.def.price10).writeByte(it.flags);
    }

    /** ShopItem.parseShop: header, detail, count, price in 元宝 and in 铜钱. */
    static void shopItem(Out o, Item it) {
        item(o, it);
        o.writeByte(it.count).writeInt(it.def.price8).writeInt(it.def.price10);
    }

    /** ShopItem.parseDetailed: header, detail, listing id, count, prices 8 and 10, expiry. */
    static void shopDetailed(Out o, World.Listing l) {
        item(o, l.item);
        o.writeLong(l.id).writeByte(l.count).writeInt(l.price8).writeInt(l.price10).writeLong(0);
    }

    /** ShopItem.parseWithBonus: detail, listing id, count still wanted [, delivered], prices 8 and 10, expiry. */
    static void shopWithBonus(Out o, World.Listing l, boolean withDelivered) {
        itemDetail(o, l.item);
        o.writeLong(l.id).writeShort(l.count - l.delivered);
        if (withDelivered) {
            o.writeShort(l.delivered);
        }
        o.writeInt(l.price8).writeInt(l.price10).writeShort(0);
    }

    /** Equipment.readFrom (a DataInputStream record inside task data). */
    static void itemStream(DataOutputStream o, ItemDef d, int count) throws IOException {
        o.writeShort(d.id);
        o.writeByte(count);
        o.writeUTF(d.name);
        o.writeByte(d.quality);
        o.writeByte(d.rarity);
    }

    // ---- The shared result block ----

    /**
     * Network.applyResult: u8 count of (short currency attribute 8/9/10, int new value), then u8
     * count of items gained (decodeWithDefaults records; each holds the pieces gained in one slot).
     */
    static void result(Out o, Role r, int[] currencies, List<Item> gained) {
        o.writeByte(currencies.length);
        for (int a : currencies) {
            o.writeShort(a).writeInt(r.attr(a));
        }
        o.writeByte(gained.size());
        for (Item it : gained) {
            item(o, it);
        }
    }

    // ---- Role ----

    /** Unit.readState, version 2: max hp, the 16 battle stats, 5 shorts. */
    static void roleState(Out o, Role r) {
        int str = r.attr(Role.STR);
        int con = r.attr(Role.CON);
        int spi = r.attr(Role.SPI);
        int weapon = 0;
        int armor = 0;
        for (Item it : r.bag.range(Bag.WORN_FIRST, Bag.WORN_LAST)) {
            weapon += it.def.power;
            armor += it.def.armor;
        }
        o.writeByte(2).writeInt(r.maxHp());
        // Each point moves what StatPanel.refreshDetails previews: 力量 +1 to both damage ends,
        // 体质 +12 生命 (Role.maxHp) and +3 护甲, 敏捷 +3 速度.
        o.writeInt(10 + r.level() + spi * 3);    // speed
        o.writeInt(str + 5 + weapon);            // min damage
        o.writeInt(str + 10 + weapon);           // max damage
        o.writeByte(1);                          // attacks
        o.writeInt(con * 3 + armor);             // armor
        o.writeInt(5 + spi);                     // dodge
        o.writeInt(80 + spi);                    // hit
        o.writeShort(5);                         // critical
        o.writeInt(spi);                         // status resistance
        o.writeInt(con);                         // damage reduction
        o.writeInt(con / 2);                     // block
        o.writeInt(str / 2);                     // armor break
        o.writeInt(str / 3);                     // counter
        o.writeInt(0);                           // life steal
        o.writeInt(con);                         // regeneration
        o.writeInt(con * 2);                     // after-battle regeneration
        o.writeShort(str).writeShort(con).writeShort(spi).writeShort(r.attr(Role.FREE_POINTS)).writeShort(r.level());
    }

    // ---- Map ----

    /** TileMap.load: name, size, tile cells, the tiles of each cell (one group per cell), a tile layer and the player layer. */
    static byte[] mapStream(GameMap m) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(buf);
        o.writeUTF(m.name);
        o.writeByte(m.cols);
        o.writeByte(m.rows);
        o.writeByte(m.cells.length);
        for (int c : m.cells) {
            o.writeShort(c);
            o.writeByte(0);
        }
        o.writeByte(m.cells.length * GameMap.CELL_COLS * GameMap.CELL_ROWS);
        o.writeByte(m.cells.length);
        for (int i = 0; i < m.cells.length; i++) {
            o.writeByte(i);
            o.writeByte(0);
            o.writeByte(GameMap.CELL_COLS);
            o.writeByte(GameMap.CELL_ROWS);
        }
        o.writeByte(2);
        o.writeByte(2);
        for (int r = 0; r < m.rows; r++) {
            o.write(m.tiles[r]);
        }
        o.writeByte(4);
        o.writeByte(0);
        o.writeShort(0);
        o.flush();
        return buf.toByteArray();
    }

    /** The raw x the client's MainCanvas.scaleX(raw, true) turns into the pixel x. */
    static int rawX(int px) {
        int raw = (px + 20) * 320 / 360;
        while ((short) (raw * 360 / 320) - 20 < px) {
            raw++;
        }
        return raw;
    }

    static int rawY(int py) {
        int raw = (py + 40) * 560 / 640;
        while ((short) (raw * 640 / 560) - 40 < py) {
            raw++;
        }
        return raw;
    }

    /** Quest.parseQuests: u8 count of map objects (Quest.readQuest records). */
    static byte[] npcStream(GameMap m) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(buf);
        o.writeByte(m.npcs.size());
        for (Npc n : m.npcs) {
            o.writeByte(0);
            o.writeByte(n.id);
            o.writeByte(n.category);
            o.writeByte(n.type);
            o.writeShort(n.sprite);
            o.writeShort(n.level);
            o.writeUTF(n.name);
            o.writeUTF(n.title);
            o.writeUTF(n.text);
            o.writeByte(n.flags & 0xF7);
            o.writeByte(0);
            o.writeShort(rawX(n.tileX * 16 + 8));
            o.writeShort(rawY(n.tileY * 16 + 8));
            o.writeByte(n.rangeX);
            o.writeByte(n.rangeY);
            o.writeShort(rawX(n.tileX * 16));
            o.writeShort(rawY(n.tileY * 16));
            o.writeShort(16 * 320 / 360);
            o.writeShort(16 * 560 / 640);
            switch (n.type) {
                case 2:
                    o.writeUTF(n.targetName);
                    o.writeShort(n.shopId);
                    break;
                case 3:
                case 8:
                    o.writeUTF(n.targetName);
                    o.writeShort(n.targetMap);
                    o.writeByte(1);
                    o.writeByte(0);
                    break;
                case 7:
                    o.writeUTF(n.targetName);
                    o.writeShort(n.skillShop);
                    break;
                case 9:
                    o.writeUTF(n.targetName);
                    break;
                case 5:
                    optionLists(o, n);
                    break;
                case 11:
                    optionLists(o, n);
                    o.writeByte(n.buildingType);
                    o.writeByte(n.productions.size());
                    for (Object[] p : n.productions) {
                        o.writeUTF((String) p[0]);
                        o.writeShort((Integer) p[1]);
                        o.writeShort(0);
                        o.writeByte(0);
                    }
                    o.writeLong(0);
                    o.writeByte(0);
                    o.writeByte(n.buildingLevel);
                    break;
                default:
                    break;
            }
        }
        o.flush();
        return buf.toByteArray();
    }

    /** Quest.readGatherLists: maps (changeMap), actions (OP_NPC_ACTION), shops, skill shops. */
    private static void optionLists(DataOutputStream o, Npc n) throws IOException {
        o.writeByte(n.mapOptions.size());
        for (Object[] p : n.mapOptions) {
            o.writeUTF((String) p[0]);
            o.writeShort((Integer) p[1]);
            o.writeByte(1);
            o.writeByte(0);
            o.writeShort(0);
            o.writeByte(0);
        }
        List<?>[] lists = { n.actionOptions, n.shopOptions, n.skillOptions };
        for (List<?> list : lists) {
            o.writeByte(list.size());
            for (Object e : list) {
                Object[] p = (Object[]) e;
                o.writeUTF((String) p[0]);
                o.writeShort((Integer) p[1]);
                o.writeShort(0);
                o.writeByte(0);
            }
        }
    }

    // ---- Tasks ----

    /** Task.fromBytes: one task record (DataInputStream layout); done marks a finished copy. */
    static byte[] taskStream(World w, TaskDef t, Role r) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(buf);
        long flags = 0;
        if (t.action > 0 || t.next > 0) {
            flags |= 0x400;
        }
        o.writeShort(t.id);
        o.writeUTF(t.name);
        o.writeByte(t.minLevel);
        o.writeUTF("");
        o.writeUTF(t.description);
        o.writeLong(flags);
        o.writeShort(t.handInMap);
        o.writeByte(t.handInNpc);
        o.writeShort(0);
        o.writeByte(0);
        o.writeInt(t.chests ? 1 : 0);
        o.writeShort(0);
        GameMap hand = w.map(t.handInMap);
        Npc handNpc = hand == null ? null : hand.npc(t.handInNpc);
        o.writeUTF(t.brief);
        o.writeUTF(t.brief + (handNpc == null ? "" : "，然后去" + hand.name + "找" + handNpc.name));
        o.writeUTF(t.doneText);
        o.writeInt(t.exp);
        o.writeShort(t.reputation);
        o.writeShort(t.copper);
        if ((flags & 0x400) != 0) {
            o.writeShort(0);
            o.writeShort(0);
            o.writeShort(t.action);
            o.writeShort(0);
            o.writeShort(t.next);
        }
        o.writeByte(t.rewardItems.length);
        for (int[] ri : t.rewardItems) {
            itemStream(o, w.item(ri[0]), ri[1]);
        }
        o.writeByte(0);
        o.writeByte(1);
        condition(o, 1, new int[] { t.minLevel }, null);
        if (t.goalItem > 0) {
            o.writeByte(1);
            ItemDef g = w.item(t.goalItem);
            condition(o, 7, new int[] { t.goalItem, t.goalCount }, g.name);
        } else {
            o.writeByte(0);
        }
        o.writeShort(0);
        o.writeShort(0);
        o.flush();
        return buf.toByteArray();
    }

    /** TaskCondition.read: type, invert, u8 length, payload (type 1 level; type 7 items held). */
    private static void condition(DataOutputStream o, int type, int[] v, String name) throws IOException {
        ByteArrayOutputStream pb = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(pb);
        if (type == 1) {
            p.writeByte(v[0]);
        } else if (type == 7) {
            p.writeInt(v[0]);
            p.writeUTF(name);
            p.writeByte(v[1]);
            p.writeShort(0);
            p.writeByte(0);
        }
        p.flush();
        o.writeByte(type);
        o.writeByte(0);
        o.writeByte(pb.size());
        o.write(pb.toByteArray());
    }

    // ---- Skills ----

    /**
     * Skill.readSimple (and with full, Skill.readFull's learning costs of the level: the last byte is
     * the role level that level needs, which the skill rows show the learned level against; a level
     * past the top is the top level, which needs none, 0: the rows read 已学满).
     */
    static void skill(Out o, World.SkillDef s, int level, boolean enabled, int slot, boolean full) {
        int need = level > s.maxLevel ? 0 : s.minLevel + Math.max(1, level) - 1;
        level = Math.min(level, s.maxLevel);
        o.writeShort(s.id).writeByte(level).writeString(s.name).writeByte(s.type).writeString(s.description).writeByte(0);
        o.writeByte(s.attrType).writeShort(s.attrValue * Math.max(1, level));
        o.writeByte(0).writeShort(0).writeByte(0).writeShort(0);
        if (s.type != 2) {
            o.writeByte(0).writeByte(100).writeByte(0).writeByte(1).writeByte(1).writeByte(1).writeByte(0);
            o.writeShort(5 * Math.max(1, level)).writeByte(0).writeShort(0).writeShort(0);
            o.writeByte(0).writeByte(0).writeByte(0).writeBoolean(enabled).writeByte(slot);
        }
        if (full) {
            o.writeShort(s.energy).writeShort(s.gold * Math.max(1, level)).writeShort(s.reputation * Math.max(1, level));
            o.writeInt(s.copper * Math.max(1, level)).writeByte(s.job).writeByte(need);
        }
    }

    // ---- Followers ----

    /** Pet.readFields: one follower record (its id is a byte). */
    static void follower(Out o, World w, Role.Follower f, Item it) {
        o.writeByte(f.id).writeString(f.name).writeByte(f.level).writeInt(it == null ? 9 : it.def.skillValue);
        o.writeInt(f.hp).writeInt(100 + f.level * 20).writeInt(f.level * 10).writeInt(f.level * 100);
        o.writeShort(5 + f.level).writeShort(5 + f.level).writeShort(5).writeShort(5);
        o.writeShort(8 + f.level * 2).writeShort(f.energy).writeShort(f.maxEnergy);
        o.writeByte(1).writeByte(f.loyalty).writeByte(it == null ? 1 : it.def.quality);
        o.writeLong(30L * 24 * 3600 * 1000).writeShort(1).writeShort(3).writeShort(10).writeByte(f.level);
        o.writeByte(0).writeShort(5).writeShort(5);
        o.writeByte(f.skills.size());
        for (java.util.Map.Entry<Integer, Integer> e : f.skills.entrySet()) {
            skill(o, w.skills.get(e.getKey()), e.getValue(), true, -1, false);
        }
    }

    /** Pet.readExtras: the follower's bonus block. */
    static void followerExtras(Out o, Role.Follower f) {
        int lv = f.level;
        o.writeInt(lv * 20).writeInt(lv * 3).writeInt(lv * 2).writeInt(lv).writeInt(lv).writeInt(lv);
        o.writeShort(0).writeInt(lv).writeInt(lv).writeInt(lv).writeShort(0).writeShort(f.loyalty / 10).writeShort(0);
        o.writeInt(lv).writeByte(0).writeInt(lv).writeShort(0).writeInt(lv).writeInt(lv * 10).writeInt(f.energy).writeShort(0);
    }
}
