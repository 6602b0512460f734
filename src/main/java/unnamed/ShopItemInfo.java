/*
 * Describes one shop slot entry and parses a page of entries from the network. parseShopItems
 * sends a request built from item type, category and page, and stores three header numbers for
 * that type in a table kept on the screen's Pager. It then turns the listed entries into
 * ShopItemInfo objects and returns them with the total count the server reports.
 */
package unnamed;

import java.util.Vector;

/**
 * 商品信息
 *
 */
public final class ShopItemInfo {
    /**
     * 商品槽类型
     */
    public byte slotType;

    /**
     * 商品槽索引
     */
    public int slotIndex;

    /**
     * 商品槽状态
     */
    public byte slotState;

    /**
     * 物品名称
     */
    public String title;

    /**
     * 物品图标
     */
    public String playerName;

    /**
     * 物品价格
     */
    public int price;

    /**
     * 物品折扣
     */
    public short discount;

    /**
     * 物品宽度
     */
    public int points;

    /**
     * 物品高度
     */
    public int winStreak;

    /**
     * 具体商品对应的编码
     */
    public short times;

    /**
     * 商品数量
     */
    public int quantity;

    /**
     * 商品数量
     */
    public int itemCount;

    /**
     * 附加数据描述
     */
    public ShopItem extraData;

    /**
     * 一些标记
     */
    public byte flags;

    /** The activity summary rows (panel 51): level range, NPC, times, amount, quota and their unit. */
    public int minLevel;

    public int maxLevel;

    public MapNode npc;

    public int amount;

    public int quota;

    public int unitType;

    /**
     * 读取成功则返回[商品列表,Integer总数量]
     *
     * @param pageId 页码
     */
    public static Object[] parseShopItems(final UiScreen screen,
            final int itemType, final int categoryId, final int pageId) {
        // Returns null when the screen, its Pager, the request or the response is missing, leaving
        // the header table as it was.
        if (screen == null) {
            return null;
        }
        final Pager holder =
                screen.getStateData();
        if (holder == null) {
            return null;
        }

        // The arguments are narrowed to byte, byte and short, so values outside those ranges wrap
        // before being sent.
        if (!Network.isSuccess(
                Network.createPacket((byte)itemType,
                        (byte)categoryId, (short)pageId))) {
            return null;
        }
        final DataBuffer dis = Network.getResponse();
        if (null == dis) {
            return null;
        }
        // The table is reused from holder.target when present and created as 3x3 otherwise.
        // itemType indexes its rows, so it must be 0, 1 or 2.
        int[][] mZones = null;
        if (holder.target != null) {
            mZones = (int[][])holder.target;
        } else {
            mZones = new int[3][3];
        }
        // Row itemType gets the page number and the two ints that follow, overwriting earlier
        // values for that type.
        mZones[itemType][0] = dis.readShort(); // 页码
        mZones[itemType][1] = dis.readInt();
        mZones[itemType][2] = dis.readInt();
        holder.target = mZones;
        final Vector items = new Vector();
        // count is the server's total, while realCount is how many entries this response lists;
        // with count 0 or less no entry data is read. Example: count 23 and realCount 10 yield ten
        // entries and Integer 23.
        final short count = dis.readShort(); // 总数量
        if (count > 0) {
            final byte realCount = dis.readByte();
            for (int i = 0; i < realCount; i++) {
                final ShopItemInfo tmp =
                        new ShopItemInfo();
                // The numeric id goes into title as a decimal string, the icon into playerName,
                // width and height into points and winStreak, and the type into times, narrowed to
                // short.
                tmp.title = dis.readInt() + ""; // 对应的id
                tmp.playerName = dis.readString(); // icon
                tmp.points = dis.readInt(); // width
                tmp.winStreak = dis.readInt(); // height
                tmp.times = (short)dis.readInt(); // 类型
                items.addElement(tmp);
            }
        }
        // Element 0 is the Vector of ShopItemInfo, and element 1 is the Integer total.
        return new Object[] {
            items, new Integer(count)
        };
    }

    /**
     * Maps codes 5202, 5203 and 5204 to 0, 1 and 2; any other code gives -1.
     */
    public static int groupIndex(final int code) {
        switch (code) {
        case 5202:
            return 0;

        case 5203:
            return 1;

        case 5204:
            return 2;

        default:
            return -1;
        }
    }
}
