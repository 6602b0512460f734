package unnamed;

import java.util.Vector;

/**
 * One row of the daily activity panel (layout 33, list 3305). Page kind 3 lists the activities:
 * title, progress towards target and status (7 = reward taken, 9 = can be taken). Page kinds 4
 * and 5 list the rewards for a number of finished activities: requiredCount, and the currency
 * amounts (attributes 8, 9 and 10) and items the reward gives.
 */
public final class ActivityReward {

    public String title;

    public int progress;

    public int target;

    public int status;

    public int requiredCount;

    public int gold;

    public int reputation;

    public int copper;

    /** Equipment */
    public Vector items = new Vector();

    /**
     * What the reward gives: the currency amounts, one to a line, then the items, perRow to a row
     * (four spaces between, a newline after a row; perRow of 0 or less gives each its own row).
     * shortNames uses the currency labels of Constants and leaves out the items' count prefix.
     */
    public final String describe(int perRow, boolean shortNames) {
        StringBuffer sb = new StringBuffer(shortNames ? Utils.formatCosts(gold, reputation, copper, true)
                : Utils.formatRewards(gold, reputation, copper, true));
        int n = items.size();
        for (int i = 0; i < n; i++) {
            Equipment item = (Equipment) items.elementAt(i);
            sb.append(shortNames ? item.getNameText(false) : item.getListLine());
            if (i < n - 1) {
                sb.append(perRow > 0 && (i + 1) % perRow != 0 ? "    " : "\n");
            }
        }
        return sb.toString();
    }
}
