/*
 * Holds the login-streak reward state read from a server buffer, pages its reward tiers for a
 * grid, and handles that screen's buttons. read fills the streak, the claimed flag, the tier list
 * and the bonus tier in stream order. handleButton finds the panel through the screen's Pager,
 * whose mode is the 1-based page number used by getPage and getPageCount. On a claim it calls the
 * network, deducts the spent days from the streak and refreshes the list.
 */
package unnamed;

import java.util.Vector;

public final class LoginRewardPanel {
    // 连续登录奖励 Start
    private LoginRewardTier bonus;

    private int streak;

    private boolean claimed = false;

    private Vector items;

    /**
     * Number of tiers per page; getPage and getPageCount both work with it, and getPageCount
     * divides by it.
     */
    private int pageSize = 6;

    // 连续登录奖励 End

    public static LoginRewardPanel read(DataBuffer r) {
        if (r == null) return null;
        LoginRewardPanel panel = new LoginRewardPanel();
        // Fields follow the stream order: a short streak, a boolean, the tier list, then the bonus
        // tier. Reading them in any other order would misread every later field.
        panel.streak = r.readShort();
        panel.claimed = r.readBoolean();
        panel.items = LoginRewardTier.readList(r);
        panel.bonus = LoginRewardTier.read(r);
        return panel;
    }

    public static void handleButton(UiScreen screen, int action) {
        int n;
        if (screen == null) return;
        SelectableGrid grid;
        // Only action 0 is handled. The pressed widget's priority picks the button, and panel 7902
        // is the reward grid.
        if (action == 0) {
            Pager pager;
            if ((pager = screen.getStateData()) == null) return;
            if (pager.target == null || !(pager.target instanceof LoginRewardPanel)) return;
            LoginRewardPanel panel = (LoginRewardPanel) pager.target;
            n = (screen.getCurrentTarget()).getPriority();
            grid = screen.getPanelAt(7902);
            LoginRewardTier quest;
            int days;
            // Tooltips are cleared before any branch runs, so each press replaces the previous
            // text.
            Tooltip.resetAll(screen);
            switch (n) {
                case 7903:
                    Object selectedData;
                    if (grid == null || grid.selected == null) return;
                    // Puts the selected tier's required days and reward text into the grid's slot
                    // view; a selection that is not a tier does nothing.
                    if ((selectedData = grid.selected.getUserData()) != null && selectedData instanceof LoginRewardTier) {
                        quest = (LoginRewardTier) selectedData;
                        UiRefresher.setSlotTextView(screen, grid,
                                (new StringBuffer()).append("\u8fde\u7eed\u767b\u9646").append(quest.requiredDays).append("\u5929\u53ef\u9886\u53d6\n").append(quest.formatRewards(2, false)).toString());
                        return;
                    }
                    return;
                case 7910:
                    // pager.mode is the 1-based page, so on page 1 a reminder is shown instead of
                    // moving to page 0.
                    if (pager.mode <= 1) {
                        UiScreen.showReminder("\u5df2\u5230\u9996\u9875\uff01");
                        return;
                    }

                    --pager.mode;
                    UiScreen.refreshPrizeList(screen);
                    return;
                case 7911:
                    // The upper bound is getPageCount, which is at least 1 even when there are no
                    // tiers.
                    if (pager.mode >= panel.getPageCount()) {
                        UiScreen.showReminder("\u5df2\u5230\u5c3e\u9875\uff01");
                        return;
                    }

                    ++pager.mode;
                    UiScreen.refreshPrizeList(screen);
                    break;
                case 7912:
                    if (grid != null && grid.selected != null) {
                        Object rewardData;
                        if ((rewardData = grid.selected.getUserData()) != null
                                && rewardData instanceof LoginRewardTier) {
                            quest = (LoginRewardTier) rewardData;
                            days = quest.requiredDays;
                            // A claim needs a streak of at least requiredDays. For example, a
                            // streak of 5 against a 7-day tier shows that 2 more days are needed.
                            if (quest.requiredDays > panel.streak) {
                                UiScreen.showReminder((new StringBuffer()).append("\u518d\u767b\u9646").append(days - panel.streak).append("\u5929\u624d\u80fd\u9886\u53d6\u8be5\u5956\u52b1").toString());
                                return;
                            }

                            // Only a confirm result of 1 goes on; any other answer leaves the
                            // panel unchanged.
                            if ((n = UiScreen.showConfirm("\u6e29\u99a8\u63d0\u793a", (new StringBuffer()).append("\u9886\u53d6\u8be5\u5956\u52b1\u4f1a\u6263\u9664").append(days).append("\u5929\u8fde\u7eed\u767b\u5f55\u5929\u6570\u3002\n\u786e\u5b9a\u9886\u53d6\u8be5\u5956\u52b1\uff1f").toString())) != 1)
                                return;
                            DataBuffer response;
                            String reward;
                            // A failed request, a missing response or blank reward text returns
                            // before any local state changes, so the streak is deducted only after
                            // the server sends a reward.
                            if (Utils.isBlank(reward = !Network.isSuccess(Network.requestLoginReward(days)) ? null
                                    : ((response = Network.getResponse()) == null) ? null : LoginRewardTier.readRewardText(response)))
                                return;
                            panel.claimed = true;
                            // Claiming spends days: a streak of 10 becomes 3 after a 7-day claim.
                            panel.streak -= days;
                            UiScreen.showMessage("\u9886\u53d6\u5956\u52b1", (new StringBuffer()).append("\u6263\u9664").append(days).append("\u5929\u8fde\u7eed\u5929\u6570\n\u83b7\u5f97\uff1a").append(reward).toString());
                            UiScreen.refreshPrizeList(screen);
                            return;
                        }

                        return;
                    }

                    UiScreen.showReminder("\u6ca1\u6709\u9009\u53d6\u9886\u53d6\u5956\u52b1");
                    break;
            }
        }
    }

    // 返回第 page 页(从1开始)的奖励列表
    public final Vector getPage(int page) {
        int n2;
        if (this.items != null && this.items.size() != 0) {
            Vector vector = new Vector();
            int n;
            // page is 1-based and must be at least 1. With 14 tiers and size 6, page 3 ends at
            // min(18, 14) = 14 and starts at 12, giving two tiers. A page past the end gives an
            // empty vector.
            if ((n = page * this.pageSize) > this.items.size())
                n = this.items.size();
            page = (page - 1) * this.pageSize;
            for (n2 = page; n2 < n; ++n2)
                vector.addElement(this.items.elementAt(n2));
            return vector;
        }
        return null;
    }

    public final int getPageCount() {
        if (this.items != null && this.items.size() > 0)
            return (this.items.size() - 1) / this.pageSize + 1;
        return 1;
    }

    public final int getStreak() {
        return this.streak;
    }

    public final boolean isClaimed() {
        return this.claimed;
    }

    public final void setPageSize(int size) {
        this.pageSize = size;
    }

    public final String describe() {
        StringBuffer buffer = new StringBuffer();
        // Built from the bonus tier only: its header followed by its full reward list.
        return buffer.append(this.bonus.formatHeader(true, false)).append(this.bonus.formatRewardList(-1, true, false)).toString();
    }
}
