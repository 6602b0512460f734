/*
 * Builds entries from a DataBuffer in a fixed order: short id, string name, two shorts of base
 * position, byte type, and a short sprite id resolved through UiRenderer.getSprite. It also turns
 * the stored base position into screen coordinates. Neither reader fills the remaining public
 * fields.
 */
package unnamed;

// Entry read from a DataBuffer: id, name, base position, type and sprite. getScreenX/getScreenY center the base position on larger screens.
public final class ItemInfo
{
    public short id;
    public String name;
    private short baseX;
    private short baseY;
    public byte type;
    public BitmapFont2 image;
    public Equipment[] rewardItems;
    public String description;
    public StatusRecord npc;
    public StatusRecord master;
    public StatusRecord spirit;
    public int price;
    public int currencyType;
    public int bindingMoneyReward;
    public int otherMoneyReward;
    public int officialReward;

    public ItemInfo()
    {
    }

    public static ItemInfo readInfo(DataBuffer databuffer)
    {
        ItemInfo iteminfo = new ItemInfo();
        iteminfo.id = databuffer.readShort();
        iteminfo.name = databuffer.readString();
        iteminfo.baseX = databuffer.readShort();
        iteminfo.baseY = databuffer.readShort();
        iteminfo.type = databuffer.readByte();
        iteminfo.image = UiRenderer.getSprite(databuffer.readShort());
        return iteminfo;
    }

    public static ItemInfo readInfoScaled(DataBuffer databuffer)
    {
        ItemInfo iteminfo = new ItemInfo();
        iteminfo.id = databuffer.readShort();
        iteminfo.name = databuffer.readString();
        iteminfo.baseX = databuffer.readShort();
        iteminfo.baseY = databuffer.readShort();
        iteminfo.type = databuffer.readByte();
        iteminfo.image = UiRenderer.getSprite(databuffer.readShort());
        // The only difference from readInfo is that the base position is scaled to the current
        // screen after reading.
        iteminfo.baseX = MainCanvas.scaleX(iteminfo.baseX, false);
        iteminfo.baseY = MainCanvas.scaleY(iteminfo.baseY, false);
        return iteminfo;
    }

    /**
     * The argument is the width the position was laid out for. For example, screen width 240,
     * argument 176 and baseX 10 give 10 + 32 = 42; a screen no wider than the argument returns
     * baseX unchanged.
     */
    public final short getScreenX(int i)
    {
        if (MainCanvas.screenWidth > i)
        {
            return (short)(baseX + (MainCanvas.screenWidth - i) / 2);
        }
        else
        {
            return baseX;
        }
    }

    public final short getScreenY(int i)
    {
        if (MainCanvas.screenHeight > i)
        {
            return (short)(baseY + (MainCanvas.screenHeight - i) / 2);
        }
        else
        {
            return baseY;
        }
    }
}
