package unnamed;

import java.util.Vector;

/**
 * One tier of the consecutive-login reward (LoginRewardPanel): the login days it needs, its
 * amounts of the three currencies (attributes 8, 9 and 10) and its items.
 */
public final class LoginRewardTier {

    public int requiredDays;

    public int gold;

    public int reputation;

    public int copper;

    /** Equipment */
    public Vector items = new Vector();

    /**
     * A byte count followed by that many tiers.
     */
    public static Vector readList(DataBuffer r) {
        Vector list = new Vector();
        byte count = r.readByte();
        for (int i = 0; i < count; i++) {
            list.addElement(read(r));
        }
        return list;
    }

    /**
     * Layout: days (short), the three currency amounts (int each), a byte count, then that many
     * items as Equipment.decodeBase reads them (grade is the count).
     */
    public static LoginRewardTier read(DataBuffer r) {
        LoginRewardTier tier = new LoginRewardTier();
        tier.requiredDays = r.readShort();
        tier.gold = r.readInt();
        tier.reputation = r.readInt();
        tier.copper = r.readInt();
        byte count = r.readByte();
        for (int i = 0; i < count; i++) {
            tier.items.addElement(Equipment.decodeBase(r));
        }
        return tier;
    }

    /**
     * The reply to a claimed reward: a status byte (negative: an error text follows, which is
     * shown, and null is returned), the player's new currency totals (int each, applied the way
     * ResultReport.applyResult does), a byte count and the items received (Equipment records, added
     * to the player's bag). Returns the text of what was gained.
     */
    public static String readRewardText(DataBuffer r) {
        byte status = r.readByte();
        if (status < 0) {
            UiScreen.showWarning(r.readString());
            return null;
        }
        StringBuffer text = new StringBuffer();
        MapNode.applyCost(r.readInt(), r.readInt(), r.readInt(), text, false, 0);
        byte count = r.readByte();
        for (int i = 0; i < count; i++) {
            Equipment item = Equipment.decodeWithDefaults(r);
            GameController.player.skills.add(item);
            text.append(item.getListLine()).append("\n");
        }
        return text.toString();
    }

    /**
     * The currency amounts, each followed by a newline (breakLines) or a space; shortNames uses
     * the currency labels of Constants instead of the names.
     */
    public final String formatHeader(boolean breakLines, boolean shortNames) {
        if (shortNames) {
            return Utils.formatCosts(gold, reputation, copper, breakLines);
        }
        return Utils.formatRewards(gold, reputation, copper, breakLines);
    }

    /**
     * The items, perRow to a row as Equipment.joinList lays out two (four spaces between, a
     * newline after a row); perRow of 0 or less gives each item its own row. shortNames leaves out
     * the grade prefix.
     */
    public final String formatRewardList(int perRow, boolean endWithBreak, boolean shortNames) {
        StringBuffer sb = new StringBuffer();
        int n = items.size();
        for (int i = 0; i < n; i++) {
            Equipment item = (Equipment) items.elementAt(i);
            sb.append(shortNames ? item.getNameText(false) : item.getListLine());
            if (i == n - 1) {
                break;
            }
            sb.append(perRow > 0 && (i + 1) % perRow != 0 ? "    " : "\n");
        }
        if (endWithBreak && n > 0) {
            sb.append("\n");
        }
        return sb.toString();
    }

    public final String formatRewards(int perRow, boolean shortNames) {
        return formatHeader(true, shortNames) + formatRewardList(perRow, false, shortNames);
    }
}
