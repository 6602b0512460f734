/*
 * Holds one guard pool's state, filled from server replies by static methods that take the pool as
 * an argument. loadInfo reads the pool's scalar fields and then its three guard lists.
 * confirmRefresh asks the user, checks the player's two resources, requests a refresh and rebuilds
 * the lists from the reply. refreshGuard fetches a guard's details once and opens its detail
 * window, and loadMembers fetches one page of members. Each network call sends a request that must
 * report success, then takes getResponse and reads its fields in a fixed order that matches the
 * reply's layout.
 */
package unnamed;

import java.util.Vector;

public final class GuardPool
{
    public String name;
    public short cooldown;
    public byte grade;
    public byte state;
    public int count;
    public int capacity;
    public int power;
    public long expireTime;
    int reputationNeeded;
    public Vector guardsA;
    public Vector guardsB;
    public Vector guardsC;
    public int id;
    public Vector members;
    public Vector candidates;

    /**
     * Any negative count gives a fixed text; any other value gives its decimal text, so 42 gives
     * "42".
     */
    public static String formatCount(int n) {
        if (n < 0) {
            return "5000\u540d\u4ee5\u5916";
        }
        return new StringBuffer().append(n).append("").toString();
    }

    public static boolean loadInfo(GuardPool target) {
        DataBuffer req;
        if (!Network.isSuccess(req = Network.guardInfoRequest())) {
            return false;
        }
        DataBuffer rsp;
        if ((rsp = Network.getResponse()) == null) {
            return false;
        }
        target.id = rsp.readInt();
        target.state = rsp.readByte();
        target.power = rsp.readInt();
        target.capacity = rsp.readInt();
        target.grade = rsp.readByte();
        // The value read is relative to now; adding the current clock turns expireTime into an
        // absolute millisecond timestamp.
        target.expireTime = rsp.readLong() + System.currentTimeMillis();
        target.cooldown = rsp.readShort();
        target.reputationNeeded = rsp.readInt();
        target.count = rsp.readInt();
        // The guard lists come after the scalar fields in the same reply, so they must be read
        // after the reads above.
        readGuardLists(target, rsp);
        return true;
    }

    /**
     * Replaces all three lists with new Vectors. Each section is a one-byte count followed by that
     * many records of id, name, weight, grade, code and kind. The group field records which list
     * an entry belongs to: 0, 1 or 2. A null pool or reply leaves the lists as they were, and a
     * count byte read as negative gives an empty list.
     */
    private static void readGuardLists(GuardPool target, DataBuffer rsp) {
        if (target == null) {
            return;
        }
        if (rsp == null) {
            return;
        }
        target.guardsA = new Vector();
        byte sizeA = rsp.readByte();
        for (int i = 0; i < sizeA; ++i) {
            FriendInfo fi;
            (fi = new FriendInfo()).setId(rsp.readInt());
            fi.setName(rsp.readString());
            fi.setWeight(rsp.readByte());
            fi.setGrade(rsp.readByte());
            fi.setCode(rsp.readByte());
            fi.setKind(rsp.readByte());
            fi.group = 0;
            target.guardsA.addElement(fi);
        }
        target.guardsB = new Vector();
        byte sizeB = rsp.readByte();
        for (int i = 0; i < sizeB; ++i) {
            FriendInfo fi;
            (fi = new FriendInfo()).setId(rsp.readInt());
            fi.setName(rsp.readString());
            fi.setWeight(rsp.readByte());
            fi.setGrade(rsp.readByte());
            fi.setCode(rsp.readByte());
            fi.setKind(rsp.readByte());
            fi.group = 1;
            target.guardsB.addElement(fi);
        }
        target.guardsC = new Vector();
        byte size = rsp.readByte();
        for (int i = 0; i < size; ++i) {
            FriendInfo fi;
            (fi = new FriendInfo()).setId(rsp.readInt());
            fi.setName(rsp.readString());
            fi.setWeight(rsp.readByte());
            fi.setGrade(rsp.readByte());
            fi.setCode(rsp.readByte());
            fi.setKind(rsp.readByte());
            fi.group = 2;
            target.guardsC.addElement(fi);
        }
    }

    /**
     * Flag bit 131072 marks a guard whose details have already been requested, and such a guard
     * opens the window at once. Otherwise the bit is set before the request. If the request fails
     * or the response is null, the method returns without opening the window, and a later call
     * takes the first branch.
     */
    public static void refreshGuard(GuardPool pool, FriendInfo target, byte callbackId) {
        if (target == null) {
            return;
        }
        if (target.hasFlagBit(131072)) {
            UiScreen.openDetailWindow(pool, target, callbackId);
        } else {
            target.setFlagBit(true, 131072);
            DataBuffer req;
            if (!Network.isSuccess(req = Network.guardDetailRequest(target.getId()))) {
                return;
            }
            DataBuffer rsp;
            if ((rsp = Network.getResponse()) == null) {
                return;
            }
            target.setName(rsp.readString());
            target.setWeight(rsp.readByte());
            target.setCode(rsp.readByte());
            target.attack = rsp.readInt();
            target.setDefense(rsp.readInt());
            target.hp = rsp.readInt();
            target.score = rsp.readInt();
            target.troops = rsp.readInt();
            // The description is rebuilt from the stats just read, so the window shows the new
            // values.
            target.setDescription(target.describe(false));
            UiScreen.openDetailWindow(pool, target, callbackId);
        }
    }

    /**
     * Returns true only when the user confirms, the player can cover the cost, the request
     * succeeds and a response arrives. Each dialog counts as confirmed only when it returns 1.
     */
    public static boolean confirmRefresh(GuardPool target, UiScreen caller) {
        if (target == null) {
            return false;
        }
        Unit player;
        if ((player = GameController.player) == null) {
            return false;
        }
        byte resp;
        if ((resp = UiScreen.showConfirmWithTimeout("\u6e29\u99a8\u63d0\u793a",
                new StringBuffer().append("\u5237\u65b0\u5b88\u536b\u9700\u8981").append(target.reputationNeeded).append("\u58f0\u671b")
                    .append("\uff0c\u5237\u65b0\u540e\u5c1a\u672a\u88ab\u51fb\u8d25\u7684\u5b88\u536b\u5c06\u4f1a\u6362\u4e00\u6279\uff0c\u662f\u5426\u786e\u8ba4\u5237\u65b0\uff1f")
            .toString(),
                3)) != 1) {
            return false;
        }
        // If resistB is short of the cost, resistA must cover the gap. For a cost of 100 with
        // resistB at 60, missing is 40. The refresh is refused if resistA is under 40; otherwise a
        // second dialog naming 40 must be confirmed.
        if (player.resistB < target.reputationNeeded) {
            int missing;
            if (player.resistA < (missing = target.reputationNeeded - player.resistB)) {
                UiScreen.showReminder("\u60a8\u7684\u58f0\u671b\u4e0d\u8db3\uff01");
                return false;
            }
            if ((resp = UiScreen.showConfirmWithTimeout("\u6e29\u99a8\u63d0\u793a",
                    new StringBuffer().append("\u60a8\u7684\u58f0\u671b\u4e0d\u8db3\uff0c\u8fd8\u5dee").append(missing).append("\uff0c\u5c06\u4ee5").append("\u5143\u5b9d")
                        .append("\u62b5\u6263\uff0c\u662f\u5426\u786e\u8ba4\u5237\u65b0\uff1f").toString(),
                    3)) != 1) {
                return false;
            }
        }
        DataBuffer req;
        if (!Network.isSuccess(req = Network.refreshGuardsRequest())) {
            return false;
        }
        DataBuffer rsp;
        if ((rsp = Network.getResponse()) == null) {
            return false;
        }
        // The reply starts with two new totals, applied to the player as stats 8 and 9, and the
        // new guard lists follow.
        int fame = rsp.readInt();
        int wealth = rsp.readInt();
        if (player != null) {
            player.applyStat(8, fame, null);
            player.applyStat(9, wealth, null);
        }
        readGuardLists(target, rsp);
        if (caller != null) {
            // Handler 76 lets the calling screen react after the lists have been replaced.
            caller.fireHandler(76);
        }
        return true;
    }

    /**
     * Returns an array of the member Vector and the server's total as an Integer, or null on any
     * failure. The Vector also replaces target.members.
     */
    public static Object[] loadMembers(GuardPool target, int page, int pageSize) {
        if (target == null) {
            return null;
        }
        // A page size above 1 shifts the page sent by 2: page 0 with size 10 requests page 2.
        if (pageSize > 1) {
            page += 2;
        }
        DataBuffer req;
        if (!Network.isSuccess(req = Network.memberListRequest(page, pageSize))) {
            return null;
        }
        DataBuffer rsp;
        if ((rsp = Network.getResponse()) == null) {
            return null;
        }
        int total = rsp.readInt();
        // The count is a signed byte, so at most 127 records are read.
        byte count = rsp.readByte();
        Vector members = new Vector();
        for (int i = 0; i < count; ++i) {
            FriendInfo fi;
            (fi = new FriendInfo()).tier = rsp.readInt();
            fi.setId(rsp.readInt());
            fi.setName(rsp.readString());
            fi.setCode(rsp.readByte());
            fi.setKind(rsp.readByte());
            fi.setWeight(rsp.readByte());
            fi.score = rsp.readInt();
            fi.status = rsp.readByte();
            // The last byte of each record is stored as decimal text in the description.
            fi.setDescription(new StringBuffer().append(rsp.readByte()).append("").toString());
            members.addElement(fi);
        }
        target.members = members;
        return new Object[]{members, new Integer(total)};
    }
}
