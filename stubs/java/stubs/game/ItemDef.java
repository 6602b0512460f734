/*
 * STAND-IN GAME SERVER (not the real game server): one kind of item of the stand-in world's
 * catalog (World.items). The fields follow what the client's Equipment readers show.
 */
package stubs.game;

final class ItemDef {
    final int id;
    final String name;
    /** Equipment.itemType: 1-6 equipment, 20 follower, 22-24/27 gems, 26 book, else goods. */
    final int type;
    final String description;
    /** Stack limit (Equipment.useCount); 1 = not stackable. */
    int stack = 1;
    int quality = 1;
    int rarity = 1;
    int level = 1;
    int power;
    int durability = 100;
    int armor;
    int hpBonus;
    int minDamage;
    int maxDamage;
    int gemSlots;
    /** Follower items: the sprite id; books: the skill id taught. */
    int skillValue;
    /** Buying price in the currencies 8 (元宝), 9 (声望), 10 (铜钱). */
    int price8;
    int price9;
    int price10;
    /** Copper paid when the item is sold to an NPC shop. */
    int sellPrice;
    /** Up to 4 (attribute type, value) pairs. */
    final int[] attrTypes = new int[4];
    final int[] attrValues = new int[4];
    /** New pieces of this kind must be identified (鉴定) before their attributes show. */
    boolean needsIdentify;
    /** What using the item does: "heal" (+hp), "exp" (+exp), "copper" (+copper), "" nothing. */
    String useEffect = "";
    int useValue;

    ItemDef(int id, String name, int type, String description) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.description = description;
    }

    /** Equipment.getCategory of the client: the layout of the item's detail record. */
    int category() {
        if (type == 20) {
            return 3;
        }
        if (type == 26) {
            return 6;
        }
        if (type == 21 || type == 25 || type == 28) {
            return 5;
        }
        if (type >= 1 && type <= 6) {
            return 1;
        }
        if (type >= 22 && type <= 24 || type == 27) {
            return 4;
        }
        return 2;
    }

    /** Weapons (1) and the other worn things (2): what Inventory.typeGroup gives a slot. */
    boolean isEquipment() {
        return category() == 1 || category() == 2 && type < 20;
    }

    /** 宝石 (type 26, the client's category 6). */
    boolean isGem() {
        return type == 26;
    }

    /** The worn slot of the type, as the client's Inventory.typeGroup places it (-1 none). */
    int wornSlot() {
        int[] slots = { -1, 8, 8, 8, 8, 8, 8, 7, 5, 11, 12, 10, 4, 9, 6, 0, 2, 13, 14, 3, 1 };
        return type >= 1 && type < slots.length ? slots[type] : -1;
    }
}
