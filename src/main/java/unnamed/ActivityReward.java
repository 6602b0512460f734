package unnamed;

import java.util.Vector;

/**
 * One row of the daily activity panel (layout 33, list 3305, the 活动奖励 tab of panel 31). Page
 * kind 3 lists the activities: title, progress towards target, status (参加 3309 shows for
 * status 9, else while progress is below target and status is not 7) and what 参加 opens. Page
 * kinds 4 and 5 list the rewards for a number of finished activities: requiredCount, and the
 * currency amounts (attributes 8, 9 and 10) and items the reward gives; kind 4 those still
 * ahead, kind 5 all.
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

    /** What 参加 opens: 1514 the blessing (over this page), else the tab of panel 31 with that key. */
    public int action;

    /** Equipment */
    public Vector items = new Vector();

    /**
     * Asks the game server for the role's activities and rewards (Network.OP_ACTIVITY_LIST) and
     * puts them on the page's pager, where refreshActivityRewards reads them: option (1 while a
     * reward may still be taken today), mode (activities finished), type (activities), target
     * (the activities) and pending (the rewards). A refusal leaves the pager as it was.
     */
    public static void load(UiScreen page) {
        Pager pager = page.getStateData();
        DataBuffer r;
        if (pager == null || !Network.isSuccess(Network.requestActivities()) || (r = Network.getResponse()) == null) {
            return;
        }
        pager.option = r.readByte();
        pager.mode = r.readShort();
        pager.type = r.readShort();
        Vector activities = new Vector();
        for (int i = r.readByte(); i > 0; i--) {
            ActivityReward a = new ActivityReward();
            a.title = r.readString();
            a.progress = r.readShort();
            a.target = r.readShort();
            a.status = r.readByte();
            a.action = r.readShort();
            activities.addElement(a);
        }
        Vector rewards = new Vector();
        for (int i = r.readByte(); i > 0; i--) {
            ActivityReward a = new ActivityReward();
            a.requiredCount = r.readShort();
            a.gold = r.readInt();
            a.reputation = r.readInt();
            a.copper = r.readInt();
            for (int n = r.readByte(); n > 0; n--) {
                a.items.addElement(Equipment.decodeBase(r));
            }
            rewards.addElement(a);
        }
        pager.target = activities;
        pager.pending = rewards;
    }

    /**
     * 领取: the reward of that many finished activities is taken (Network.OP_ACTIVITY_CLAIM; Network
     * applies the reply's result block to the purse and the bag, a refusal shows its reason); what
     * it gave is shown and the page asks for its list again.
     */
    public static void claim(UiScreen page, ActivityReward reward) {
        if (reward == null || !Network.isSuccess(Network.requestActivityClaim(reward.requiredCount))) {
            return;
        }
        DataBuffer r = Network.getResponse();
        UiScreen.showMessage("领取奖励", r != null ? r.getFirst() : "");
        load(page);
        UiScreen.refreshPage(page, false);
    }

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
