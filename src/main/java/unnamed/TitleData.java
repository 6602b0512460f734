/*
 * Holds a player's title and achievement data read from Network responses, and drives the title
 * screens. loadInto fills the current title state: selected title, effect summary, rank, expiry,
 * status and a 4×3 value table. fetchTitleList builds a page of achievement entries. showTitleList
 * fetches and caches the switchable-title table, then offers it in a select dialog whose chosen
 * row useTitle applies. handleTitleEntryAction shows an entry's details or claims its reward, then
 * rereads the title info. Each network method checks the request status and then the response
 * buffer, and gives null or false if either fails.
 */
package unnamed;

import java.util.Vector;

public final class TitleData {
    /**
     * CATEGORY_IDS and CATEGORY_NAMES are parallel arrays: an index from 0 to 3 selects a matching
     * id and label through categoryIdAt and categoryNameAt.
     */
    private static int[] CATEGORY_IDS = new int[]{1, 2, 3, 4};
    private static String[] CATEGORY_NAMES = new String[]{"个人成长", "任务指数", "荣耀指数", "综合能力"};
    private String name;
    private int id;

    /**
     * Compared with 1, 2 and 3 by isTier1, getTooltip and isTier3; read as one byte per list
     * entry.
     */
    private byte tier;
    private String description;

    /**
     * 成就描述.
     */
    private String summary;

    /**
     * Shown in a fixed color as the granted title in the detail text, but only when it is not
     * blank.
     */
    private String rewardName;

    private int points;
    /**
     * 经验.
     */
    private int experience;
    private int bonusA;
    private int bonusB;
    private int bonusC;

    /**
     * Set only when the entry's flag byte is not -1; its name text ends the detail view.
     */
    private Equipment extraInfo;
    private String selectedTitle;
    private int rank;
    /**
     * Read as a short; getExpLabel turns -1 into "200以外".
     */
    private int expiry;
    private int status;
    /**
     * Four rows of three shorts, filled row by row from the title info response. Column 0 is read
     * by getFirstValue, and columns 1 and 2 by describeProgress.
     */
    private int[][] levelValues = new int[4][3];
    private int progress;

    /**
     * The switchable-title table that showTitleList keeps between calls. loadInto sets it to null
     * so the next call requests it again.
     */
    private Object[][] cachedList;
    /**
     * Set after a successful reward check, so a second claim on this entry is refused locally
     * without any request.
     */
    private boolean rewarded;

    /**
     * Returns progress minus one, so an unset progress of 0 gives -1.
     */
    public final int getLevel() {
        return (this.progress - 1);
    }

    /**
     * An out-of-range index returns -1 instead of throwing.
     */
    public static int categoryIdAt(int index) {
        if (index < 0 || index >= CATEGORY_IDS.length) {
            return -1;
        }
        return CATEGORY_IDS[index];
    }

    /**
     * An out-of-range index returns the literal string "null".
     */
    public static String categoryNameAt(int index) {
        if (index < 0 || index >= CATEGORY_NAMES.length) {
            return "null";
        }
        return CATEGORY_NAMES[index];
    }

    /**
     * Maps ids 5802, 5803, 5804 and 5805 to 1, 2, 3 and 4; any other id gives -1.
     */
    public static int toCategoryIndex(int categoryId) {
        switch (categoryId) {
        case 5802:
            return 1;
        case 5803:
            return 2;
        case 5804:
            return 3;
        case 5805:
            return 4;
        default:
            return -1;
        }
    }

    /**
     * Checks both indexes and returns -1 if either is out of range, so a bad row never throws.
     */
    private int valueAt(int row, int col) {
        if (row < 0 || row >= this.levelValues.length) {
            return -1;
        }
        if (col < 0 || col >= this.levelValues[row].length) {
            return -1;
        }
        return this.levelValues[row][col];
    }

    public final int getFirstValue(int row) {
        return valueAt(row, 0);
    }

    /**
     * Builds "达成:" followed by columns 1 and 2 joined by '/'. For a row {5, 3, 10} the result is
     * "达成:3/10"; a bad row gives "达成:-1/-1".
     */
    public final String describeProgress(int row) {
        StringBuffer sb = new StringBuffer("达成:");
        int value1 = valueAt(row, 1);
        String str = new StringBuffer().append(value1).append("/").toString();
        value1 = valueAt(row, 2);
        str = new StringBuffer().append(str).append(value1).toString();
        sb.append(str);
        return sb.toString();
    }


    /**
     * Reads into a new object; returns null when the request or the response fails.
     */
    public static TitleData loadCurrent() {
        return loadInto(null);
    }

    /**
     * A passed-in object is overwritten in place and returned. On a failed request or a null
     * response it returns null, and the passed object keeps its old values.
     */
    public static TitleData loadInto(TitleData data) {
        DataBuffer buf = null;

        if (!Network.isSuccess(buf = Network.requestTitleInfo()))
            return null;
        if ((buf = Network.getResponse()) == null) {
            return null;
        }
        if (data == null) {
            data = new TitleData();
        }
        // Fields are read in the response's order: title string, two effect id/value pairs, rank
        // int, expiry and status shorts, then the 4×3 table. Reordering any read would misparse
        // every later field.
        data.selectedTitle = buf.readString();
        // Java evaluates arguments left to right, so the four shorts arrive as first id, first
        // value, second id, second value.
        data.summary = describeTitles(buf.readShort(), buf.readShort(), buf.readShort(), buf.readShort());

        data.rank = buf.readInt();
        data.expiry = buf.readShort();
        data.status = buf.readShort();
        int i = 0;

        while (i < data.levelValues.length) {
            int j = 0;

            while (j < data.levelValues[i].length) {
                data.levelValues[i][j] = buf.readShort();
                j++;
            }
            i++;
        }
        // Clearing the cache makes the next showTitleList fetch the table again, so newly gained
        // titles appear.
        data.cachedList = null;

        return data;
    }

    /**
     * Each pair whose id is above zero adds one line in a fixed color, ending in a newline. If
     * both ids are 0 or below, the result is an empty string. Each value is narrowed to short
     * before formatting.
     */
    private static String describeTitles(int a1, int v1, int a2, int v2) {
        StringBuffer colorStr = new StringBuffer();
        if (a1 > 0) {
            colorStr.append(ColorText.colorize(GameDescriptions.describePowerEffect(a1, (short) v1), 0x068500));
            colorStr.append("\n");
        }
        if (a2 > 0) {
            colorStr.append(ColorText.colorize(GameDescriptions.describePowerEffect(a2, (short) v2), 0x068500));
            colorStr.append("\n");
        }

        return colorStr.toString();
    }

    /**
     * Returns a two-element array: a Vector of TitleData entries and the response's leading int as
     * an Integer. Returns null when the request or the response fails. The request receives
     * totalCurrent before currentPage.
     */
    public static Object[] fetchTitleList(int mastId, int currentPage, int totalCurrent) {
        DataBuffer buf = null;

        if (!Network.isSuccess(buf = Network.requestTitleList(mastId, totalCurrent, currentPage))) {
            return null;
        }
        if ((buf = Network.getResponse()) == null) {
            return null;
        }
        int n = buf.readInt();

        // The entry count is a short; a count of zero gives an empty Vector.
        short len = (short) buf.readShort();
        Vector v = new Vector();

        for (int i = 0; i < len; i++) {
            TitleData t = new TitleData();

            t.id = buf.readShort();
            t.name = buf.readString();
            t.tier = (byte) buf.readByte();
            t.description = buf.readString();
            t.points = buf.readInt();
            t.rewardName = buf.readString();
            t.summary = buf.readString();
            t.experience = buf.readInt();
            t.bonusA = buf.readInt();
            t.bonusB = buf.readInt();
            t.bonusC = buf.readInt();

            // A flag of -1 means no equipment block follows. Any other value is followed by a name
            // string, a quality short and a rarity byte.
            byte flag = buf.readByte();
            if (flag != -1) {
                t.extraInfo = new Equipment();
                t.extraInfo.itemName = buf.readString();
                t.extraInfo.quality = (short) buf.readShort();
                t.extraInfo.rarity = (byte) buf.readByte();
            }
            v.addElement(t);
        }

        Object[] ret = {v, new Integer(n)};
        return ret;
    }

    /**
     * Only the response status decides the result. Network applies the body (the reward's result block).
     */
    public static boolean checkTitleOwned(int a2, int mastId) {
        DataBuffer buf = null;

        if (!Network.isSuccess(buf = Network.requestTitleCheck(a2, mastId))) {
            return false;
        }
        if ((buf = Network.getResponse()) == null) {
            return false;
        }
        return true;
    }

    /**
     * The table is requested only while cachedList is null. A failed fetch stores null, so the
     * next call tries again, and the dialog reports that no titles are available.
     */
    public final void showTitleList(UiScreen screen) {
        Object[][] list = null;
        DataBuffer buf = null;

        if (this.cachedList == null) {
            if (!Network.isSuccess(buf = Network.requestTitleTable())) {
                list = null;
            } else {
                if ((buf = Network.getResponse()) == null) {
                    list = null;
                } else {
                    // The row count is a single signed byte.
                    int len = buf.readByte();

                    // Each row holds id, name, then two effect id/value pairs with the ids read as
                    // unsigned bytes; useTitle reads columns 2 to 5 as those pairs.
                    list = new Object[len][6];
                    for (int i = 0; i < len; i++) {
                        list[i][0] = new Integer(buf.readShort());
                        list[i][1] = buf.readString();
                        list[i][2] = new Integer(Utils.toUnsigned(buf.readByte()));
                        list[i][3] = new Integer(buf.readShort());
                        list[i][4] = new Integer(Utils.toUnsigned(buf.readByte()));
                        list[i][5] = new Integer(buf.readShort());
                    }
                }
            }

            this.cachedList = list;
        }
        showTitleDialog(screen, this.cachedList);
    }

    private static void showTitleDialog(UiScreen screen, Object[][] titles) {
        if (titles == null || titles.length <= 0) {
            UiScreen.showReminder("您还没有其它可供切换的称号!");
        } else {
            Vector vTitle = new Vector();
            Vector vValue = new Vector();

            // Labels and values are added in step, so the chosen index picks the matching value.
            // Index 0 returns with null, and index 1 carries {-1}, which useTitle treats as
            // cancelling the title. Later indexes carry whole table rows.
            vTitle.addElement("返回");
            vValue.addElement(null);
            vTitle.addElement("取消称号");
            vValue.addElement(new Object[]{new Integer(-1)});
            for (int i = 0; i < titles.length; i++) {
                vValue.addElement(titles[i]);
                vTitle.addElement(titles[i][1]);
            }
            UiScreen.createSelectDialog(Utils.toStringArray(vTitle), vValue, -1, Action.getListener(),
                    (byte) 76, screen);
        }

    }


    /**
     * Returns false without any request if an input, the page, the tracker or the player is
     * missing, or if the confirm answer is not 1. It also returns false if the request fails. On
     * success it applies the response's title and four shorts to the player and the tracker.
     */
    public static boolean useTitle(UiScreen screen, Object[] values) {
        if (values == null || screen == null) {
            return false;
        }
        Pager curPage = screen.getStateData();
        if (curPage == null) {
            return false;
        }
        TitleData tracker = curPage.getTracker();
        if (tracker == null) {
            return false;
        }
        Unit u = GameController.player;
        if (u == null) {
            return false;
        }
        // The cancel row holds only values[0], so the other columns are read only in the else
        // branch.
        int key = ((Integer) values[0]).intValue();
        String v11 = "";
        // The tracker's summary is set before confirmation and is restored if the user
        // declines or the request fails.
        String oldSummary = tracker.summary;
        tracker.summary = "";

        String tips;

        if (key == -1) {
            tips = "你确定要取消称号吗？";
        } else {
            String newTitle = (String) values[1];

            int a1 = ((Integer) values[2]).intValue();
            int v1 = ((Integer) values[3]).intValue();
            int a2 = ((Integer) values[4]).intValue();
            int v2 = ((Integer) values[5]).intValue();

            v11 = describeTitles(a1, v1, a2, v2);
            tracker.summary = v11;
            tips = new StringBuffer().append(v11).append("你确定要使用称号").append
                            (ColorText.colorize(newTitle, 0xE000D3))
                            .append("吗？").toString();
        }

        // Only an answer of 1 goes on to the request.
        byte ret = UiScreen.showConfirmWithTimeout("使用称号", tips, 3);
        if (ret != 1) {
            tracker.summary = oldSummary;
            return false;
        }
        DataBuffer buf = null;

        if (!Network.isSuccess(buf = Network.requestUseTitle(key))) {
            tracker.summary = oldSummary;
            return false;
        }
        if ((buf = Network.getResponse()) == null) {
            tracker.summary = oldSummary;
            return false;
        }
        // The response holds the new title string followed by four shorts, which are copied in
        // order to the player's bonus fields. The tracker keeps the preview summary built above,
        // which is empty when cancelling.
        String newTitle = buf.readString();
        short bonusV1 = buf.readShort();
        short bonusV2 = buf.readShort();
        short bonusV3 = buf.readShort();
        short bonusV4 = buf.readShort();
        u.setLabel(newTitle);
        tracker.setSelectedTitle(newTitle);
        u.bonusIdA = bonusV1;
        u.bonusValA = bonusV2;
        u.bonusIdF = bonusV3;
        u.bonusValF = bonusV4;
        UiScreen.openHelpScreen();


        return true;
    }

    /**
     * Action 5807 uses the focused node itself, and every other action uses its parent. Nothing
     * happens unless that node's user data is a TitleData.
     */
    public static void handleTitleEntryAction(int action, UiScreen s) {
        if (s == null) {
            return;
        }
        Pager pager = s.getStateData();

        if (pager == null) {
            return;
        }
        Object data = null;
        LayoutNode target = null;

        if (action == 5807) {
            target = s.getCurrentTarget();
        } else {
            target = s.getCurrentTarget().getParent();
        }
        if (target == null) {
            return;
        }
        data = target.getUserData();
        if (data != null && data instanceof TitleData) {
            TitleData t = (TitleData) data;

            switch (action) {
            case 5807: {
                // Builds the detail text line by line. Experience, points and the three bonuses
                // are added only when above zero, and the granted title only when it is not blank.
                StringBuffer sb = new StringBuffer();
                String tmp = new StringBuffer().append("成就名:").append(t.name).append("\n")
                        .toString();

                sb.append(tmp);

                tmp = new StringBuffer().append("成就描述:")
                              .append(t.summary)
                              .append("\n").toString();
                sb.append(tmp);

                if (!Utils.isBlank(t.rewardName)) {
                    tmp = ColorText.colorize(t.rewardName, 427264);

                    tmp = new StringBuffer().append("获得成就称号:").append(tmp).append("\n").toString();
                    sb.append(tmp);
                }
                if (t.experience > 0) {
                    tmp = new StringBuffer().append("经验:").append(t.experience).append("\n").toString();
                    sb.append(tmp);
                }
                if (t.points > 0) {
                    tmp = new StringBuffer().append("成就点数:").append(t.points).append("\n").toString();
                    sb.append(tmp);
                }
                if (t.bonusA > 0) {
                    tmp = new StringBuffer().append(Constants.firstLabel).append(":")
                                  .append(t.bonusA)
                                  .append("\n").toString();
                    sb.append(tmp);
                }
                if (t.bonusB > 0) {
                    tmp = new StringBuffer().append(Constants.secondLabel).append(":")
                                  .append(t.bonusB)
                                  .append("\n").toString();
                    sb.append(tmp);
                }
                if (t.bonusC > 0) {
                    tmp = new StringBuffer().append(Constants.thirdLabel).append(":")
                                  .append(t.bonusC)
                                  .append("\n").toString();
                    sb.append(tmp);
                }

                if (t.extraInfo != null) {
                    sb.append(t.extraInfo.getNameText(true));
                }
                UiScreen.showMessageWithType("成就信息", sb.toString(), 6, true);
                break;
            }
            case 5811: {
                // pager.mode is sent as the second argument of the reward check, and it also
                // selects the entry that refreshEntry redraws.
                int tid = pager.mode;
                boolean f = false;
                TitleData d = t;

                if (t == null) {
                    f = false;
                } else if (d.rewarded) {
                    UiScreen.showReminder("该成就已经领取过奖励!");
                    f = false;
                } else {
                    f = checkTitleOwned(t.id, tid);
                    if (f) {
                        d.rewarded = true;
                    }
                }

                if (f) {
                    // A reward can bring a title: the title info is read again, which drops the
                    // cached list, so 选择称号 offers it.
                    loadInto(pager.getTracker());
                    pager.type = 1;
                    pager.refreshEntry(pager.mode);
                    pager.refreshPage();
                    UiScreen.fillTitleSlots(s, (Vector) null, true);
                }
                break;
            }
            default:
                // Every other action is handed to Action.dispatch with no data.
                Action.dispatch(s, action, null);
                break;
            }
            return;
        }

    }

    public final String getName() {
        return this.name;
    }

    public final boolean isTier3() {
        return this.tier == 3;
    }

    public final boolean isTier1() {
        return this.tier == 1;
    }

    /**
     * Tier 2 descriptions get one fixed color and every other tier another; a blank description
     * gives "".
     */
    public final String getTooltip() {
        if (Utils.isBlank(this.description)) {
            return "";
        }
        return ColorText.colorize(this.description, this.tier == 2 ? 0xB5011E : 0x6CE6);
    }

    public final int getCount() {
        return this.points;
    }

    public final String getSummary() {
        if (Utils.isBlank(this.summary)) {
            return "";
        }
        return this.summary;
    }

    /**
     * A blank title shows the placeholder "<选择称号>".
     */
    public final String getSelectedTitle() {
        if (Utils.isBlank(this.selectedTitle)) {
            return "<选择称号>";
        }
        return this.selectedTitle;
    }

    public final void setSelectedTitle(String x) {
        this.selectedTitle = x;
    }

    public final int getRank() {
        return this.rank;
    }

    /**
     * An expiry of -1 shows "200以外"; any other value is shown as its decimal digits.
     */
    public final String getExpLabel() {
        if (this.expiry == -1) {
            return "200以外";
        }
        return new StringBuffer().append(this.expiry).append("").toString();
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setProgress(int p) {
        this.progress = p;
    }
}
