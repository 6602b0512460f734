/*
 * Soldier records for recruiting and for an owned list, parsed from server responses and then used
 * by the confirmation and level-change calls. Each fetch method reads a total and a byte entry
 * count. Every entry carries a cooldown, header values, an optional detail block read by
 * readFields and an optional attached sub-record. The list and total come back in a two-element
 * array. confirmRecruit and changeRecruitLevel each send one request and act on the reply only
 * after it succeeds.
 */
package unnamed;

import java.util.Vector;

// 招募士兵数据
public final class Recruit extends Decor {
    // Detail fields, in stream order (readFields).
    public byte recruitType;
    public int cost;
    public short attr1;
    public int attr2;
    public int attr3;
    public byte attr4;
    public short attr5;
    public short attr6;
    public short attr7;
    public short attr8;
    public short attr9;
    public short attr10;
    public short attr11;
    public short attr12;
    public short attr13;
    public short attr14;
    public int bonus;
    public short extra1;
    public short extra2;
    public short extra3;
    public short extra4;
    public short extra5;
    // Local time at which the recruiting cooldown ends.
    public long expireTime;
    /**
     * The three costs appear in gold, wood, iron order in both getRecruitText and confirmRecruit.
     */
    public int goldCost;
    public int woodCost;
    public int ironCost;
    public short typeId;
    // The soldiers' level of their record (fetchRecruitList) and of changeRecruitLevel: their own,
    // not Unit.level (attribute 0, the first value of the pair page 89 shows at 2122).
    public byte level;

    // 招募费用 (the costs confirmRecruit asks for)
    public final String getRecruitText() {
        StringBuffer costStr = new StringBuffer();
        // Zero or negative costs are left out, so a free recruit yields an empty string.
        if (goldCost > 0) {
            costStr.append(goldCost).append(Constants.firstLabel);
        }
        if (woodCost > 0) {
            costStr.append(woodCost).append(Constants.secondLabel);
        }
        if (ironCost > 0) {
            costStr.append(ironCost).append(Constants.thirdLabel);
        }
        return costStr.toString();
    }

    // 无参构造函数，初始化类型为6
    public Recruit() {
        super();
        // Kind 6 is set on every instance, including sub-records built in the fetch methods.
        setKind((byte)6);
    }

    // 从数据缓冲区读取字段
    private static Recruit readFields(Recruit recruit, DataBuffer buf) {
        // Order must match the stream exactly. Both fetch methods call this mid-buffer and keep
        // reading after it.
        recruit.recruitType = buf.readByte();
        recruit.name = buf.readString();                  // 名称
        recruit.cost = buf.readInt();
        recruit.rank = buf.readByte();
        recruit.hp = buf.readInt();
        recruit.birthId = recruit.hp;             // 初始等于 hp
        recruit.attr1 = buf.readShort();
        // Masking keeps raw values 32768 to 65535 positive in the int fields.
        recruit.attr2 = buf.readShort() & 0xFFFF;      // 无符号
        recruit.attr3 = buf.readShort() & 0xFFFF;      // 无符号
        recruit.attr4 = buf.readByte();
        recruit.attr5 = buf.readShort();
        recruit.attr6 = buf.readShort();
        recruit.attr7 = buf.readShort();
        recruit.attr8 = buf.readShort();
        recruit.attr9 = buf.readShort();
        recruit.attr10 = buf.readShort();
        recruit.attr11 = buf.readShort();
        recruit.attr12 = buf.readShort();
        recruit.attr13 = buf.readShort();
        recruit.attr14 = buf.readShort();
        recruit.bonus = buf.readInt();
        recruit.extra1 = buf.readShort();
        recruit.extra2 = buf.readShort();
        recruit.extra3 = buf.readShort();
        recruit.extra4 = buf.readShort();
        recruit.extra5 = buf.readShort();
        return recruit;
    }

    // 获取状态文本
    public final String getStatusText() {
        // With no cooldown, expireTime stays 0 and is below the current time, so the entry shows
        // as available.
        return (expireTime < System.currentTimeMillis())
            ? "可招募"                          // 可招募
            : Formatter.formatTime(expireTime) + "冷却";  // 冷却中
    }

    // 从服务器获取招募列表
    public static Object[] fetchRecruits(int param1, int param2) {
        DataBuffer response = Network.requestRecruits(10011, param1, param2);
        if (!Network.isSuccess(response)) {
            return null;
        }
        DataBuffer data = Network.getResponse();
        if (data == null) {
            return null;
        }

        // 读取总记录数
        int totalCount = data.readInt();
        // 读取返回记录数
        byte returnedCount = data.readByte();
        Vector recruits = new Vector();

        // 遍历所有招募数据
        for (int i = 0; i < returnedCount; i++) {
            Recruit recruit = new Recruit();

            // 读取过期时间
            long expire = data.readLong();
            // The server sends remaining milliseconds, and adding the current time gives a local
            // end time: 60000 received means available one minute from now.
            if (expire > 0L) {
                recruit.expireTime = expire + System.currentTimeMillis();
            }

            // 读取基本信息
            recruit.weight = data.readByte();
            recruit.goldCost = data.readInt();
            recruit.woodCost = data.readInt();
            recruit.ironCost = data.readInt();
            // This id is what confirmRecruit sends with the recruit request.
            recruit.id = data.readShort();

            // 读取详细字段 (如果存在)
            boolean hasFields = data.readBoolean();
            if (hasFields) {
                // readFields continues from the same buffer position, so this flag must be read
                // before the detail block and the sub-record flag after it.
                readFields(recruit, data);
            }

            // 创建图形层
            GameSprite layer = recruit.createLayer(false);
            recruit.layer = layer;

            // 读取子招募数据
            boolean hasSub = data.readBoolean();
            if (hasSub) {
                Recruit subRecruit = new Recruit();
                readFields(subRecruit, data);
                GameSprite subLayer = subRecruit.createLayer(false);
                subRecruit.layer = subLayer;
                // The sub-record takes the parent's weight and is linked with attachTo.
                subRecruit.weight = recruit.weight;
                recruit.attachTo(subRecruit);
            }

            recruits.addElement(recruit);
        }

        // Index 0 holds the Vector of entries and index 1 the total as an Integer.
        return new Object[] {recruits, new Integer(totalCount)};
    }

    // 确认招募
    public static boolean confirmRecruit(Recruit recruit, UiScreen screen) {
        if (recruit == null) {
            return false;
        }

        // 构建费用描述
        StringBuffer costStr = new StringBuffer();
        // This builds the same cost text as getRecruitText. A blank result drops the spend part
        // from the question.
        if (recruit.goldCost > 0) {
            costStr.append(recruit.goldCost).append(Constants.firstLabel);
        }
        if (recruit.woodCost > 0) {
            costStr.append(recruit.woodCost).append(Constants.secondLabel);
        }
        if (recruit.ironCost > 0) {
            costStr.append(recruit.ironCost).append(Constants.thirdLabel);
        }

        // 显示确认对话框
        byte choice = UiScreen.showConfirm(
            "温馨提示",
            "确定" + (Utils.isBlank(costStr.toString()) ? ""
                : "花费" + costStr.toString()) + "招募士兵<" + recruit.name + ">?");

        // Any choice other than 1 cancels without a request.
        if (choice != 1) {
            return false;
        }

        // 发送招募请求
        DataBuffer response = Network.requestRecruit(10011, recruit.id);
        if (!Network.isSuccess(response)) {
            return false;
        }
        DataBuffer data = Network.getResponse();
        if (data == null) {
            return false;
        }

        // 读取冷却时间和新的资源数值
        recruit.expireTime = data.readLong() + System.currentTimeMillis();
        // The cooldown was read just above as remaining milliseconds. These three ints are the
        // player's new totals, which overwrite resistA, resistB and resistC.
        int gold = data.readInt();
        int wood = data.readInt();
        int iron = data.readInt();

        // 更新玩家资源
        Unit player = GameController.player;
        if (player != null) {
            player.resistA = gold;
            player.resistB = wood;
            player.resistC = iron;
        }

        // 触发界面刷新
        if (screen != null) {
            // Screens of kind 89 are also marked dirty; handler 83 is fired on any non-null
            // screen.
            if (screen.getKind() == 89) {
                screen.markDirty();
            }
            screen.fireHandler(83);
        }

        // 显示成功提示
        UiScreen.showReminder("招募士兵<" + recruit.name + ">成功！");
        return true;
    }

    // 从服务器获取招募列表 (另一个接口)
    public static Object[] fetchRecruitList(int param1, int param2) {
        DataBuffer response = Network.requestRecruitList(param1, param2);
        if (!Network.isSuccess(response)) {
            return null;
        }
        DataBuffer data = Network.getResponse();
        if (data == null) {
            return null;
        }

        // 读取总记录数和返回记录数
        int totalCount = data.readInt();
        byte returnedCount = data.readByte();
        Vector recruits = new Vector();

        // 遍历所有招募数据
        for (int i = 0; i < returnedCount; i++) {
            Recruit recruit = new Recruit();

            // 读取过期时间
            long expire = data.readLong();
            if (expire > 0L) {
                recruit.expireTime = expire + System.currentTimeMillis();
            }

            // 读取基本信息
            recruit.weight = data.readByte();
            // This list adds level, typeId and a flags int to the header, and reads an extra
            // birthId after each detail block.
            recruit.level = data.readByte();
            recruit.typeId = data.readShort();
            // Their state (isActive: sent out, 出战).
            recruit.setFlags(data.readInt());

            // 读取详细字段
            boolean hasFields = data.readBoolean();
            if (hasFields) {
                readFields(recruit, data);
                // This overwrites the birthId that readFields set equal to hp.
                recruit.birthId = data.readInt();
            }

            // 创建图形层
            GameSprite layer = recruit.createLayer(false);
            recruit.layer = layer;

            // 读取子招募数据
            boolean hasSub = data.readBoolean();
            if (hasSub) {
                Recruit subRecruit = new Recruit();
                readFields(subRecruit, data);
                subRecruit.birthId = data.readInt();
                GameSprite subLayer = subRecruit.createLayer(false);
                subRecruit.layer = subLayer;
                subRecruit.weight = recruit.weight;
                recruit.attachTo(subRecruit);
            }

            recruits.addElement(recruit);
        }

        return new Object[] {recruits, new Integer(totalCount)};
    }

    // 改变招募等级
    public static boolean changeRecruitLevel(Recruit recruit, byte newLevel, UiScreen screen) {
        // The request is keyed by typeId, not id. A null recruit returns false without any
        // request.
        if (recruit == null) {
            return false;
        }

        // 发送等级变更请求
        DataBuffer response = Network.requestRecruitLevel(recruit.typeId, newLevel);
        // The local level changes only after the server accepts; the reply is the purse after the price.
        if (!Network.isSuccess(response)) {
            return false;
        }

        DataBuffer data = Network.getResponse();
        if (data == null) {
            return false;
        }
        // The three ints are passed to canAffordReport with a null fourth argument.
        MapNode.canAffordReport(data.readInt(), data.readInt(), data.readInt(), null);

        // 更新等级
        recruit.level = newLevel;
        // The level shown (page 89, the rows) is the weight.
        recruit.setWeight(newLevel);
        if (screen != null) {
            // Handler 83 is fired as in confirmRecruit, and only after the local level and weight
            // are set.
            screen.fireHandler(83);
        }

        return true;
    }
}
