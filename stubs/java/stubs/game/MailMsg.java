/*
 * STAND-IN GAME SERVER (not the real game server): a mail in a role's box. Gifts are given to the
 * receiver when the attachments are taken, fees are charged to the receiver and paid to the sender.
 */
package stubs.game;

import java.util.ArrayList;
import java.util.List;

final class MailMsg {
    private static long nextId = 1000;

    final long id = nextId++;
    /** The receiver's role id. */
    int to;
    /** The sender's role id (0 = the system) and name. */
    int from;
    String fromName = "";
    String title = "";
    String content = "";
    /** The box it lands in (MailArea.box): 0 player mail, 1 task reward, 2 recharge, 3 battle report, 4 system. */
    int kind;
    boolean read;
    /** Attachments taken (or nothing to take). */
    boolean taken;
    boolean returned;
    final int[] gifts = new int[3];
    final int[] fees = new int[3];
    final List<Item> items = new ArrayList<Item>();
    /** A locked mail (Mail.locked): its attachment is the chest chosen on the treasure screen. */
    boolean locked;
    /** A battle report: the saved battle to replay. */
    Battle.Record record;
    final long time = System.currentTimeMillis();

    boolean hasAttachments() {
        return !items.isEmpty() || gifts[0] > 0 || gifts[1] > 0 || gifts[2] > 0;
    }
}
