package unnamed;

import java.util.Vector;

/**
 * A guard (侍卫) of the player: a Unit with its own condition, fight type and kill count. Guards
 * are listed next to the disciples (Pet); Recruit is the soldier kind of guard.
 */
public class Decor extends Unit {

    // The player's own guards.
    private static Vector items = new Vector();

    // Condition in percent (0..100), shown as a bar.
    public byte condition;
    // Fight type id, named by GameDescriptions.getMercenaryFightName.
    public byte fightType;
    public int killCount;
    // The five detail values the stat descriptions use in place of the panel's own ones.
    public short extraB;
    public short extraC;
    public short extraD;
    public short extraE;
    public short extraF;
    // The prices (元宝, 声望, 铜钱) of a guard of the guard shop, shown on its row (UiScreen, mode 6).
    public int levelA;
    public int levelB;
    public int levelC;

    public Decor() {
        super();
    }

    public static Vector getItems() {
        return items;
    }

    /**
     * Reads one guard entry: int id, String name, byte level, int look, int hp, int max hp, int
     * state flags, byte condition, byte fight type, int kill count. With details, the sixteen
     * battle stats follow as in Unit.readState (version 2), then the five detail shorts (extraB..extraF)
     * and the three prices (levelA..levelC).
     */
    public static Decor readEntry(DataBuffer buffer, boolean withDetails) {
        Decor decor = new Decor();
        decor.id = buffer.readInt();
        decor.name = buffer.readString();
        decor.weight = buffer.readByte();
        decor.packed = buffer.readInt();
        decor.hp = buffer.readInt();
        decor.birthId = buffer.readInt();
        decor.stateFlags = buffer.readInt();
        decor.condition = buffer.readByte();
        decor.fightType = buffer.readByte();
        decor.killCount = buffer.readInt();
        if (withDetails) {
            decor.stat1 = buffer.readInt();
            decor.stat2 = buffer.readInt();
            decor.stat3 = buffer.readInt();
            decor.stat4 = buffer.readByte();
            decor.stat5 = buffer.readInt();
            decor.stat6 = buffer.readInt();
            decor.stat7 = buffer.readInt();
            decor.stat8 = buffer.readShort();
            decor.stat9 = buffer.readInt();
            decor.stat10 = buffer.readInt();
            decor.stat11 = buffer.readInt();
            decor.stat12 = buffer.readInt();
            decor.stat13 = buffer.readInt();
            decor.stat14 = buffer.readInt();
            decor.stat15 = buffer.readInt();
            decor.stat16 = buffer.readInt();
            decor.extraB = buffer.readShort();
            decor.extraC = buffer.readShort();
            decor.extraD = buffer.readShort();
            decor.extraE = buffer.readShort();
            decor.extraF = buffer.readShort();
            decor.levelA = buffer.readInt();
            decor.levelB = buffer.readInt();
            decor.levelC = buffer.readInt();
        }
        decor.layer = decor.createLayer(false);
        return decor;
    }

    /**
     * A command to the guard, or to the soldiers of a held Recruit (by their type): 1 出战, 2 休息,
     * 3 解雇 and 4 雇佣 (at the guard shop of the NPC function GameController.currentAction, for its
     * prices) are asked first. The answer gives the unit's state flags (isActive: out) and the
     * purse; a guard dismissed leaves getItems. False when declined or refused.
     */
    public static boolean command(Decor unit, int command) {
        boolean soldiers = unit instanceof Recruit;
        String what = (soldiers ? "士兵<" : "侍卫<") + unit.getName() + ">";
        StringBuffer price = new StringBuffer();
        int[] prices = { unit.levelA, unit.levelB, unit.levelC };
        String[] units = { Constants.firstLabel, Constants.secondLabel, Constants.thirdLabel };
        for (int i = 0; i < prices.length; i++) {
            if (prices[i] > 0) {
                price.append(prices[i]).append(units[i]);
            }
        }
        if (command == 3 && UiScreen.showConfirm("温馨提示", "确定解雇" + what + "?") != 1
                || command == 4 && UiScreen.showConfirm("温馨提示", "确定"
                        + (price.length() > 0 ? "花费" + price : "") + "雇佣" + what + "?") != 1) {
            return false;
        }
        DataBuffer reply;
        if (!Network.isSuccess(Network.requestUnitCommand((byte) command, soldiers,
                soldiers ? ((Recruit) unit).typeId : unit.getId(), GameController.currentAction))
                || (reply = Network.getResponse()) == null) {
            return false;
        }
        unit.setFlags(reply.readInt());
        MapNode.canAffordReport(reply.readInt(), reply.readInt(), reply.readInt(), null);
        if (command == 3) {
            items.removeElement(unit);
            UiScreen.showReminder("已解雇" + what);
        } else if (command == 4) {
            UiScreen.showReminder("雇佣" + what + "成功！");
        }
        return true;
    }

    /**
     * A dead or disabled (buff 1) guard cannot be shown or sent out.
     */
    public final boolean isUnavailable() {
        return !Formation.isAvailable(this);
    }

    public final String getIconName() {
        return name;
    }

    /**
     * On the player's own panel the state is whether the guard is out (出战) or resting; a
     * Recruit elsewhere shows its recruiting cooldown.
     */
    public final String getStatusText(boolean own) {
        if (!own && this instanceof Recruit) {
            return ((Recruit) this).getStatusText();
        }
        return isActive() ? "出战中" : "休息中";
    }
}
