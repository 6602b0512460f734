/*
 * Mail models one mailbox message and the actions on it. fetchMailList builds header-only objects
 * from a page response, and readFrom later fills the same object with body, gifts, fees,
 * attachments and items from a detail response, so it must run before anything that reads those
 * fields. The static actions (dispatchAction, acceptMail, deleteMail, extractAll) send network
 * requests. On success they set status bit 1, which getStatusText, acceptMail and extractAll check
 * later, and they refresh the backpack screen. The flags bits are shared by header building,
 * parsing and acceptance rules, while mailKind tracks read state.
 */
package unnamed;

import java.util.Vector;

public final class Mail {
    public String title;
    public long mailId;
    public byte sendType;
    private String peerName;
    private String content;
    public int giftAmountOne;
    public int giftAmountTwo;
    public int giftAmountThree;
    public int feeOne;
    public int feeTwo;
    public int feeThree;
    /**
     * Values 1–3 and 4–6 pair up; markRead maps 1 to 4, 2 to 5 and 3 to 6, and getStatusText and
     * buildHeader read it.
     */
    private byte mailKind;
    public long timestamp;
    /**
     * Set at the end of readFrom. When true, dispatchAction opens the entry screen instead of
     * accepting, acceptMail turns a negative inventoryIndex into 0, and isEmpty rejects the mail.
     */
    private boolean locked;
    /**
     * Slots filled either by setAttachment, which allocates three lazily, or by readFrom, which
     * sizes the array from the stream count.
     */
    public Equipment[] attachments;
    /**
     * Filled by readFrom. When any entry is non-null, acceptMail requests one of them and isEmpty
     * keeps the mail out of bulk extraction.
     */
    public Equipment[] items;
    public int[] counters = new int[6];
    /**
     * Set to the mailbox number in fetchMailList or read from the detail stream. Bits 1 and 64
     * choose the header wording, bits 64 and 128 skip fee confirmation, and readFrom compares the
     * exact values 8, 2 and 256.
     */
    private int flags;
    /**
     * Only bit 1 is ever set, through setStatusFlag, and nothing shown clears it.
     */
    private int statusFlags;

    /**
     * True if any bit of the argument is set, so a multi-bit mask matches when just one of its
     * bits is present.
     */
    public final boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }

    // Both arguments are ignored: this always sets the "handled" bit.
    private void setStatusFlag(boolean on, int mask) {
        this.statusFlags = Utils.setBits(true, 1, this.statusFlags);
    }

    /**
     * Always tests bit 1 of statusFlags whatever mask is passed; every caller in this class passes
     * 1.
     */
    public final boolean hasStatusFlag(int mask) {
        return Utils.hasBits(1, this.statusFlags);
    }

    /**
     * The three slots are allocated before the range check, so a rejected index still leaves an
     * empty array behind. An index outside 0..length-1 returns false, e.g. index 3 on a fresh
     * mail.
     */
    public final boolean setAttachment(Equipment eq, int index) {
        if (this.attachments == null) {
            this.attachments = new Equipment[3];
        }
        if (index < 0 || index >= this.attachments.length) {
            return false;
        }
        this.attachments[index] = eq;
        return true;
    }

    /**
     * Matches by bindType and itemId rather than by identity, so a different Equipment object
     * describing the same item is found. Returns the first matching slot, or -1 for null input, no
     * array, or no match.
     */
    public final int indexOfAttachment(Equipment eq) {
        if (eq == null) {
            return -1;
        }
        if (this.attachments == null) {
            return -1;
        }
        int i = 0;
        while (i < this.attachments.length) {
            if (this.attachments[i] != null && this.attachments[i].bindType == eq.bindType && this.attachments[i].itemId == eq.itemId) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * True if any attachment slot is filled or any of the six gift and fee amounts is positive;
     * zero and negative amounts count as absent.
     */
    public final boolean hasAttachmentsOrFees() {
        if (this.attachments != null && this.attachments.length >= 0) {
            for (int i = 0; i < this.attachments.length; i++) {
                if (this.attachments[i] != null) {
                    return true;
                }
            }
        }
        if (this.giftAmountOne > 0 || this.giftAmountTwo > 0 || this.giftAmountThree > 0 || this.feeOne > 0 || this.feeTwo > 0 || this.feeThree > 0) {
            return true;
        }
        return false;
    }

    /**
     * True only when the items array holds at least one non-null entry; null or all-null arrays
     * give false.
     */
    private boolean hasItems() {
        if (this.items == null || this.items.length < 0) {
            return false;
        }
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i] != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The raw content goes through Task.formatText; getContent returns it unformatted.
     */
    public final String getContentSummary() {
        return Task.formatText(this.content);
    }

    /**
     * Builds the default title in two parts. Flag 1 wraps the peer name in the first prefix form,
     * flag 64 puts the name before the returned wording, and other values put the name before the
     * sent wording. The mailKind word follows. E.g. flags 0, peer "X" and kind 3 give "[X]发给交易邮件".
     */
    private String buildHeader() {
        StringBuffer stringBuffer;
        stringBuffer = new StringBuffer();
        if (hasFlag(1)) {
            stringBuffer.append(new StringBuffer().append("发给[").append(this.peerName).append("]").append("的").toString());
        } else {
            if (hasFlag(64)) {
                stringBuffer.append(new StringBuffer().append("[").append(this.peerName).append("]").append("退回").toString());
            } else {
                stringBuffer.append(new StringBuffer().append("[").append(this.peerName).append("]").append("发给").toString());
            }
        }
        // Kinds 1/4 and 2/5 append the same word; only 3/6 add the trade wording, and any other
        // value appends the unknown marker.
        switch (this.mailKind) {
        case 1:
        case 4:
            stringBuffer.append("邮件");
            break;
        case 2:
        case 5:
            stringBuffer.append("邮件");
            break;
        case 3:
        case 6:
            stringBuffer.append("交易邮件");
            break;
        default:
            stringBuffer.append("未知邮件!");
        }
        return stringBuffer.toString();
    }

    /**
     * A set status bit wins over read state. Kinds 1–3 give the new tag, 4–6 the read tag, and any
     * other kind an empty string.
     */
    public final String getStatusText() {
        if (hasStatusFlag(1)) {
            return "[已删除]";
        }
        switch (this.mailKind) {
        case 1:
        case 2:
        case 3:
            return "(新)";
        case 4:
        case 5:
        case 6:
            return "[已读]";
        default:
            return "";
        }
    }

    /**
     * Kinds outside 1–3, whether already read or unknown, are left unchanged, so calling this
     * twice is harmless.
     */
    public final void markRead() {
        switch (this.mailKind) {
        case 1:
            this.mailKind = 4;
            break;
        case 2:
            this.mailKind = 5;
            break;
        case 3:
            this.mailKind = 6;
            break;
        }
    }

    /**
     * Fills an existing Mail in place and returns the same object. The stream has no tags, so
     * reads must stay in exactly this order. The flags value decided early here controls whether a
     * title and a timestamp appear further on.
     */
    public static Mail readFrom(DataBuffer dataStream, Mail mail) {
        // leading value is read and discarded
        dataStream.readInt();
        // Mail already flagged 1 consumes the short but keeps flags at 1, so its header form does
        // not change.
        if (mail.hasFlag(1)) {
            dataStream.readShort();
            mail.flags = 1;
        } else {
            mail.flags = dataStream.readShort();
        }
        // The boolean can only set the status bit, never clear one already set.
        if (dataStream.readBoolean()) {
            mail.setStatusFlag(true, 1);
        }
        mail.content = dataStream.readString();
        // This second string is read only to advance the stream.
        dataStream.readString();
        mail.giftAmountOne = dataStream.readInt();
        mail.giftAmountTwo = dataStream.readInt();
        mail.giftAmountThree = dataStream.readInt();
        mail.feeOne = dataStream.readInt();
        mail.feeTwo = dataStream.readInt();
        mail.feeThree = dataStream.readInt();
        // The counts are signed bytes. Zero or a negative count leaves the existing array
        // untouched, so attachments from an earlier parse or from setAttachment survive.
        byte b0 = dataStream.readByte();
        if (b0 > 0) {
            mail.attachments = new Equipment[b0];
            for (int i = 0; i < b0; i++) {
                mail.attachments[i] = Equipment.decodeFull(dataStream);
            }
        }
        b0 = dataStream.readByte();
        if (b0 > 0) {
            mail.items = new Equipment[b0];
            for (int i = 0; i < b0; i++) {
                mail.items[i] = Equipment.decodeFull(dataStream);
            }
        }
        // These are exact equality tests, not bit tests. Only flags 8 or 2 carry a title string;
        // otherwise a non-blank title from the list is kept, and a blank one is rebuilt with
        // buildHeader.
        if (mail.flags == 8 || mail.flags == 2) {
            mail.title = dataStream.readString();
        } else {
            if (Utils.isBlank(mail.title)) {
                mail.title = mail.buildHeader();
            }
        }
        // Only flags equal to exactly 256 carry the trailing long; for any other value the next
        // read is the locked boolean.
        if (mail.flags == 256) {
            mail.timestamp = dataStream.readLong();
        }
        mail.locked = dataStream.readBoolean();
        return mail;
    }

    /**
     * Runs after a successful send. Each positive gift is passed negated to setAttribute for
     * attributes 8, 9 and 10, then the inventory count for each attachment is reduced by its
     * bindType and grade. A null skills inventory or an empty attachment array stops the method
     * after the gift step.
     */
    private static void applyDeltas(Unit player, Mail mail) {
        if (player == null) {
            return;
        }
        if (mail == null) {
            return;
        }
        if (mail.giftAmountOne > 0) {
            player.setAttribute(8, -mail.giftAmountOne);
        }
        if (mail.giftAmountTwo > 0) {
            player.setAttribute(9, -mail.giftAmountTwo);
        }
        if (mail.giftAmountThree > 0) {
            player.setAttribute(10, -mail.giftAmountThree);
        }
        Inventory skills;
        if ((skills = player.skills) == null) {
            return;
        }
        Equipment[] sent;
        if ((sent = mail.attachments) == null || sent.length <= 0) {
            return;
        }
        int i = 0;
        while (i < sent.length) {
            Equipment item;
            if ((item = sent[i]) != null) {
                skills.reduceCount(item.bindType, item.grade);
            }
            ++i;
        }
    }

    /**
     * Requests one page and builds Mail objects holding only id, peer, kind and title; content,
     * fees and attachments stay unset until readFrom. Returns null if the request fails or gives
     * no response, otherwise a two-element array of the Vector and the total as an Integer.
     */
    public static final Object[] fetchMailList(int mailBox, int kind, int page) {
        if (!Network.isSuccess(Network.fetchMailPage(mailBox, (byte) kind, (short) page))) {
            return null;
        }
        DataBuffer response;
        if ((response = Network.getResponse()) == null) {
            return null;
        }
        // The first short becomes the returned total; the byte after it is the number of entries
        // parsed from this page.
        short total = response.readShort();
        byte b0 = response.readByte();
        Vector list = new Vector();
        for (int i = 0; i < b0; ++i) {
            Mail mail = new Mail();
            // flags must be set before buildHeader, which reads bits 1 and 64 from it.
            mail.flags = mailBox;
            mail.mailId = response.readLong();
            mail.peerName = response.readString();
            mail.mailKind = response.readByte();
            if (response.readBoolean()) {
                mail.title = response.readString();
            } else {
                mail.title = mail.buildHeader();
            }
            list.addElement(mail);
        }
        return new Object[]{list, new Integer(total)};
    }

    /**
     * Unless the mail has flag 64 or 128, a positive fee triggers a confirmation listing fees,
     * gifts and net totals, followed by an affordability check. It then picks an item, calls
     * requestAttachment, shows the reply and marks the mail. Returns false on any cancel or
     * failure.
     */
    public static final boolean acceptMail(Mail mail, Equipment equipment, int inventoryIndex) {
        if (mail == null) {
            return false;
        }
        if (!mail.hasFlag(64) && !mail.hasFlag(128)) {
            boolean paysFees;
            StringBuffer stringBuilder = new StringBuffer();
            // With no positive fee the whole dialog and affordability check are skipped, even when
            // gifts exist.
            if (mail.feeOne <= 0 && mail.feeTwo <= 0 && mail.feeThree <= 0) {
                paysFees = false;
            } else {
                String feeText = "";
                if (mail.feeOne > 0) {
                    feeText = new StringBuffer().append(feeText).append(ColorText.colorize(new StringBuffer().append(Constants.firstLabel).append(" -").append(mail.feeOne).toString(), 16711680)).append(" ").toString();
                }
                if (mail.feeTwo > 0) {
                    feeText = new StringBuffer().append(feeText).append(ColorText.colorize(new StringBuffer().append(Constants.secondLabel).append(" -").append(mail.feeTwo).toString(), 16711680)).append(" ").toString();
                }
                if (mail.feeThree > 0) {
                    feeText = new StringBuffer().append(feeText).append(ColorText.colorize(new StringBuffer().append(Constants.thirdLabel).append(" -").append(mail.feeThree).toString(), 16711680)).append(" ").toString();
                }
                if (!Utils.isBlank(feeText)) {
                    stringBuilder.append(new StringBuffer().append("付费：").append(feeText).append("\n").toString());
                }
                String giftText = "";
                if (mail.giftAmountOne > 0) {
                    giftText = new StringBuffer().append(giftText).append(Constants.firstLabel).append(" +").append(mail.giftAmountOne).append(" ").toString();
                }
                if (mail.giftAmountTwo > 0) {
                    giftText = new StringBuffer().append(giftText).append(Constants.secondLabel).append(" +").append(mail.giftAmountTwo).append(" ").toString();
                }
                if (mail.giftAmountThree > 0) {
                    giftText = new StringBuffer().append(giftText).append(Constants.thirdLabel).append(" +").append(mail.giftAmountThree).append(" ").toString();
                }
                if (!Utils.isBlank(giftText)) {
                    stringBuilder.append(new StringBuffer().append("赠送：").append(giftText).append("\n").toString());
                }
                String totalLine = "";
                int netAmount;
                boolean neg;
                // The net per currency is gift minus fee, and a zero net is left out. E.g. gift 0
                // and fee 50 give " -50" in the fee colour, while gift 80 and fee 30 give " +50"
                // in the other colour.
                if ((netAmount = mail.giftAmountOne - mail.feeOne) != 0) {
                    neg = netAmount < 0;
                    totalLine = new StringBuffer().append(totalLine).append(ColorText.colorize(new StringBuffer().append(Constants.firstLabel).append(neg ? new StringBuffer().append(" ").append(netAmount).toString() : new StringBuffer().append(" +").append(netAmount).toString()).append(" ").toString(), neg ? 16711680 : 427264)).toString();
                }
                if ((netAmount = mail.giftAmountTwo - mail.feeTwo) != 0) {
                    neg = netAmount < 0;
                    totalLine = new StringBuffer().append(totalLine).append(ColorText.colorize(new StringBuffer().append(Constants.secondLabel).append(neg ? new StringBuffer().append(" ").append(netAmount).toString() : new StringBuffer().append(" +").append(netAmount).toString()).append(" ").toString(), neg ? 16711680 : 427264)).toString();
                }
                if ((netAmount = mail.giftAmountThree - mail.feeThree) != 0) {
                    neg = netAmount < 0;
                    totalLine = new StringBuffer().append(totalLine).append(ColorText.colorize(new StringBuffer().append(Constants.thirdLabel).append(neg ? new StringBuffer().append(" ").append(netAmount).toString() : new StringBuffer().append(" +").append(netAmount).toString()).append(" ").toString(), neg ? 16711680 : 427264)).toString();
                }
                if (!Utils.isBlank(totalLine)) {
                    stringBuilder.append(new StringBuffer().append("总计：").append(totalLine).append("\n").toString());
                }
                paysFees = true;
            }
            if (paysFees) {
                // Any answer other than 1 cancels before anything is sent.
                if (UiScreen.showConfirmWithTimeout("提取附件", new StringBuffer().append("收取该邮件需要付费\n").append(stringBuilder.toString()).append("是否继续？").toString(), 6) != 1) {
                    return false;
                }
                // canAfford receives the three fees and false; a refusal ends the method without a
                // request.
                if (!MapNode.canAfford(mail.feeOne, mail.feeTwo, mail.feeThree, false)) {
                    return false;
                }
            }
        }
        // If the mail has items and the caller passed none, the first non-null item is requested.
        // Without items, any passed equipment is dropped, so itemId becomes 0.
        if (mail.hasItems()) {
            if (equipment == null) {
                for (int i = 0; i < mail.items.length; ++i) {
                    if (mail.items[i] != null) {
                        equipment = mail.items[i];
                        break;
                    }
                }
            }
        } else {
            equipment = null;
        }
        // Locked mail cannot use the -1 slot that dispatchAction passes, so a negative index
        // becomes 0.
        if (mail.locked && inventoryIndex < 0) {
            inventoryIndex = 0;
        }
        int itemId = equipment == null ? 0 : equipment.itemId;
        // Mail with flag 8 that is already marked returns success without any request.
        if (mail.hasFlag(8) && mail.hasStatusFlag(1)) {
            return true;
        }
        if (!Network.isSuccess(Network.requestAttachment(mail, itemId, inventoryIndex))) {
            return false;
        }
        DataBuffer response;
        if ((response = Network.getResponse()) == null) {
            return false;
        }
        // The status bit is set and the backpack refreshed only after a response arrives, so a
        // failed request leaves the mail unmarked and retryable.
        UiScreen.showMessage("提取附件", new StringBuffer().append(response.getFirst()).append(response.getSecond()).toString());
        mail.setStatusFlag(true, 1);
        UiScreen.dispatchToBackpack(45, 111);
        return true;
    }

    /**
     * On success the mail is marked but stays in whatever list holds it; callers see the deletion
     * through hasStatusFlag and getStatusText.
     */
    public static final boolean deleteMail(Mail mail) {
        if (mail == null) {
            return false;
        }
        if (!Network.isSuccess(Network.requestDelete(mail.mailId))) {
            return false;
        }
        mail.setStatusFlag(true, 1);
        UiScreen.dispatchToBackpack(45, 111);
        UiScreen.showReminder("删除邮件成功！");
        return true;
    }

    public static boolean handleAction(UiScreen screen, Mail mail, int action) {
        return dispatchAction(screen, mail, null, action);
    }

    /**
     * Routes a command id to its handler. It returns true only when the action completed, and in
     * that case the screen is marked dirty once at the end.
     */
    public static boolean dispatchAction(UiScreen screen, Mail mail, Equipment equipment, int action) {
        if (screen == null || mail == null) {
            return false;
        }
        boolean handled = false;
        switch (action) {
        // Opens the folder for the peer name and always counts as handled.
        case 25401: {
            UiScreen.openMailFolder(mail.peerName, (byte) 2);
            handled = true;
            break;
        }
        // Both ids send the same return request; success marks the mail and refreshes the backpack
        // like a delete does.
        case 25402:
        case 25403: {
            boolean returned;
            if (!Network.isSuccess(Network.returnMail(mail.mailId))) {
                returned = false;
            } else {
                mail.setStatusFlag(true, 1);
                UiScreen.dispatchToBackpack(45, 111);
                UiScreen.showReminder("返回邮件成功！");
                returned = true;
            }
            handled = returned;
            break;
        }
        // Locked mail opens the entry screen and returns false, so it marks the screen dirty
        // itself because the shared step at the end runs only for handled actions.
        case 25404: {
            if (mail.locked) {
                UiScreen.openMailEntry(mail, equipment, (byte) 3, mail.mailId, (byte) 2);
                screen.markDirty();
                return false;
            }
            handled = Mail.acceptMail(mail, equipment, -1);
            break;
        }
        // Only a confirmation answer of 1 proceeds; any other answer returns before the request.
        case 25405: {
            if (UiScreen.showConfirm("温馨提示", "删除后不可恢复，你确定删除该邮件？") != 1) {
                return false;
            }
            handled = Mail.deleteMail(mail);
            break;
        }
        // Sends the mail being composed, and a blank recipient stops with a notice. Gifts or
        // attachments with no fee require a confirmation first. sendType picks the request: 1
        // parses peerName as a number with 0 as default, 2 sends by name, 3 uses sendToGuild, and
        // any other value sends nothing.
        case 25406: {
            byte sendType = mail.sendType;
            boolean sent = false;
            if (Utils.isBlank(mail.peerName)) {
                UiScreen.showInfo("请先填写收件人在发送邮件！");
            } else {
                StringBuffer summary = new StringBuffer();
                if (mail.attachments != null && mail.attachments.length >= 0) {
                    for (int j = 0; j < mail.attachments.length; ++j) {
                        Equipment item;
                        if ((item = mail.attachments[j]) != null) {
                            summary.append(new StringBuffer().append("附件: ").append(item.getListLine()).append("\n").toString());
                        }
                    }
                }
                if (mail.giftAmountOne > 0) {
                    summary.append(new StringBuffer().append(ColorText.colorize(new StringBuffer().append("赠送: ").append(Constants.firstLabel).append(mail.giftAmountOne).toString(), 0)).append("\n").toString());
                }
                if (mail.giftAmountTwo > 0) {
                    summary.append(new StringBuffer().append(ColorText.colorize(new StringBuffer().append("赠送: ").append(Constants.secondLabel).append(mail.giftAmountTwo).toString(), 0)).append("\n").toString());
                }
                if (mail.giftAmountThree > 0) {
                    summary.append(new StringBuffer().append(ColorText.colorize(new StringBuffer().append("赠送: ").append(Constants.thirdLabel).append(mail.giftAmountThree).toString(), 0)).append("\n").toString());
                }
                // gifts without any fee ask for confirmation before sending
                boolean cancelled = false;
                if (!Utils.isBlank(summary.toString()) && mail.feeOne <= 0 && mail.feeTwo <= 0 && mail.feeThree <= 0) {
                    String question = new StringBuffer().append(summary.toString()).append(ColorText.colorize("但没有填写收取费用", 16711680)).append("，是否继续发送？").toString();
                    if (UiScreen.showConfirmWithTimeout(Constants.getText(57), question, 3) != 1) {
                        cancelled = true;
                    }
                }
                if (!cancelled) {
                    DataBuffer request;
                    switch (sendType) {
                    case 1:
                        request = Network.sendToPlayerId(mail, Utils.parseInt(mail.peerName, 0));
                        break;
                    case 2:
                        request = Network.sendToName(mail, mail.peerName);
                        break;
                    case 3:
                        request = Network.sendToGuild(mail, mail.peerName);
                        break;
                    default:
                        request = null;
                        break;
                    }
                    if (request != null) {
                        if (sent = Network.isSuccess(request)) {
                            // Only after the server accepts does applyDeltas adjust the local
                            // player. When fees were set, the reminder gains two extra hint lines.
                            Mail.applyDeltas(GameController.player, mail);
                            String message = "发送邮件成功!";
                            if (mail.feeOne > 0 || mail.feeTwo > 0 || mail.feeThree > 0) {
                                message = new StringBuffer().append(message).append("\n1)交易成功后，请在/cffff00回执/退回邮件/p里查收").toString();
                                message = new StringBuffer().append(message).append("\n2)如果对方卡邮，长时间没回复，您可以在/cffff00已发交易邮件/p主动收回邮件").toString();
                            }
                            UiScreen.showReminder(message);
                        }
                    }
                }
            }
            handled = sent;
            if (sent) {
                Inventory.applyToAll(GameController.player, 1);
            }
            break;
        }
        // Needs equipment, otherwise nothing happens. Pets load details with the mail id and
        // bindType and open the dialog only if loading succeeds; other items call applyItem. This
        // case never sets handled, so it returns false.
        case 25407: {
            if (equipment == null) {
                break;
            }
            if (equipment.isPet()) {
                Pet peer = new Pet(null);
                peer.petData = equipment;
                Object[] params = new Object[]{new Long(mail.mailId), new Short(equipment.bindType)};
                if (Pet.loadDetailsByRequest(peer, 3, params)) {
                    UiScreen.openSquadDialog(peer, screen, params, (byte) 5);
                }
                break;
            }
            equipment.applyItem(mail);
            break;
        }
        default:
            break;
        }
        if (handled) {
            screen.markDirty();
        }
        return handled;
    }

    /**
     * Only the exact values 8 and 192 pass; extractAll refuses to run for any other type.
     */
    public static boolean isSendableType(int flag) {
        if (flag == 8) return true;
        if (flag == 192) return true;
        return false;
    }

    /**
     * Bulk-takes every unmarked mail in the vector. Each mail is fetched and parsed with readFrom,
     * and if isEmpty accepts it, its attachments are requested with item 0 and slot -1. Money
     * gained is reported as the change in attributes 8–10 measured from before the loop.
     */
    public static void extractAll(Vector vector, int type) {
        if (!Mail.isSendableType(type)) return;
        if (vector == null) return;
        if (vector.size() == 0) {
            return;
        }
        Unit player = GameController.player;
        if (player == null) {
            return;
        }
        int before1 = player.getAttribute(8);
        int before2 = player.getAttribute(9);
        int before3 = player.getAttribute(10);
        StringBuffer feedback = new StringBuffer();
        // Starts at 1 so it doubles as the ordinal in the progress text; a value still at 1 after
        // the loop means nothing was extracted.
        int success = 1;
        try {
            for (int j = 0; j < vector.size(); ++j) {
                Mail mail = (Mail) vector.elementAt(j);
                if (mail == null) continue;
                if (mail.hasStatusFlag(1)) continue;
                Network.statusText = new StringBuffer().append("读取第").append(success).append("封邮件...").toString();
                DataBuffer details;
                // A failed fetch or a missing response skips to the next mail without counting it.
                if (!Network.isSuccess(Network.fetchMail(mail.mailId)) || (details = Network.getResponse()) == null) continue;
                Mail.readFrom(details, mail);
                if (!mail.isEmpty()) continue;
                Network.statusText = new StringBuffer().append("提取第").append(success).append("封邮件...").toString();
                DataBuffer result;
                // A failed extraction also skips silently; only successes add their first reply
                // part to the feedback and get marked.
                if (!Network.isSuccess(Network.requestAttachment(mail, 0, -1)) || (result = Network.getResponse()) == null) continue;
                feedback.append(result.getFirst());
                mail.setStatusFlag(true, 1);
                success++;
            }
        }
        catch (Exception e) {
            UiScreen.showReminder("提取邮件异常");
            Network.errorState = Network.errorCode;
            return;
        }
        if (success == 1) {
            UiScreen.showReminder("当前页没有可提取的邮件");
            return;
        }
        String str = "";
        int i3;
        // E.g. attribute 8 rising from 100 to 250 lists 150; a drop or no change is left out.
        if ((i3 = player.getAttribute(8) - before1) > 0) {
            str = new StringBuffer().append(str).append(ColorText.colorize(new StringBuffer().append(Constants.firstLabel).append(i3).toString(), 0)).append(" ").toString();
        }
        if ((i3 = player.getAttribute(9) - before2) > 0) {
            str = new StringBuffer().append(str).append(ColorText.colorize(new StringBuffer().append(Constants.secondLabel).append(i3).toString(), 0)).append(" ").toString();
        }
        if ((i3 = player.getAttribute(10) - before3) > 0) {
            str = new StringBuffer().append(str).append(ColorText.colorize(new StringBuffer().append(Constants.thirdLabel).append(i3).toString(), 0)).append(" ").toString();
        }
        if (!Utils.isBlank(str)) {
            str = new StringBuffer().append("共提取金钱").append(str).append("\n").toString();
        }
        String code = new StringBuffer().append(str).append(feedback.toString()).toString();
        UiScreen.showMessageWithType("温馨提示", new StringBuffer().append("成功提取当前页邮件\n").append(code).toString(), 6, true);
        UiScreen.dispatchToBackpack(45, 111);
    }

    // true when the mail can be taken without fees, items or lock and carries gifts or attachments
    private boolean isEmpty() {
        // The order matters: a fee, an item or a lock rejects the mail even when it also carries
        // gifts.
        if (this.feeOne > 0 || this.feeTwo > 0 || this.feeThree > 0) {
            return false;
        }
        if (this.hasItems()) {
            return false;
        }
        if (this.locked) {
            return false;
        }
        if (this.giftAmountOne > 0 || this.giftAmountTwo > 0 || this.giftAmountThree > 0) {
            return true;
        }
        if (this.attachments != null && this.attachments.length >= 0) {
            for (int i = 0; i < this.attachments.length; ++i) {
                if (this.attachments[i] != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the content above four options with command ids 25245–25248. The Pager created on the
     * dialog stores the mail as its target.
     */
    public static void showMailMenu(Mail mail) {
        if (mail == null) {
            return;
        }
        String info = new StringBuffer()
				.append(mail.content)
				.append("\n").append("你可以选择保存战斗、删除战斗或者播放战斗！").toString();
        Vector items = new Vector();
        Vector commands = new Vector();
        Utils.addOption(items, "播放战斗", commands, 25245);
        Utils.addOption(items, "删除战斗", commands, 25246);
        Utils.addOption(items, "保存战斗", commands, 25247);
        Utils.addOption(items, "返回", commands, 25248);
        UiScreen dialog;
        Pager.create(dialog = UiScreen.createVectorDialog(info, items, commands, (byte) 2, 6)).target = mail;
    }

    public final String getPeerName() {
        return this.peerName;
    }

    /**
     * The boolean is unused; a blank name yields a placeholder prompt instead of the name.
     */
    public final String getPeerNameOrHint(boolean context) {
        if (Utils.isBlank(this.peerName)) {
            return "<请选择玩家>";
        }
        return this.peerName;
    }

    public final void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public final String getContent() {
        return this.content;
    }

    /**
     * The boolean is unused; blank content yields a placeholder prompt.
     */
    public final String getContentOrHint(boolean context) {
        if (Utils.isBlank(this.content)) {
            return "<请输入内容>";
        }
        return this.content;
    }

    public final void setContent(String content) {
        this.content = content;
    }
}
