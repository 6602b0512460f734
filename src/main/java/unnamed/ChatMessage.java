package unnamed;

import java.util.Vector;

/**
 * One chat line (type = channel: 1 world, 2 area, 3 country, 4 team, 5 private, 6 system) and the
 * chat records: the recent lines shown by the chat screen (panel 72) and the recent private-chat
 * partners offered by the chat form.
 */
public final class ChatMessage {

    /** Recent lines, newest first, at most MAX_MESSAGES. */
    public static Vector allMessages = new Vector();

    /** Recent private-chat partners (MapNode), newest first, at most MAX_RECENT. */
    public static Vector recentItems = new Vector();

    private static final int MAX_MESSAGES = 20;

    private static final int MAX_RECENT = 10;

    public int type;

    public int senderId;

    public String name;

    public String text;

    /** The sender's figure, shown beside the line on the chat screen. */
    public GameSprite richText;

    private ColorText[] lines;

    private int lineHeight;

    public ChatMessage(int type, int senderId, String name, String text) {
        this.type = type;
        this.senderId = senderId;
        this.name = name;
        this.text = text;
    }

    /**
     * Records a line; an open chat screen shows it on top at once. show also puts it in the
     * message board's history overlay.
     */
    public static void addMessage(ChatMessage message, boolean show) {
        if (message == null) {
            return;
        }
        allMessages.insertElementAt(message, 0);
        if (allMessages.size() > MAX_MESSAGES) {
            allMessages.removeElementAt(MAX_MESSAGES);
        }
        UiScreen panel = UiScreen.findPanel(72);
        SelectableGrid tabs;
        if (panel != null && (tabs = panel.getPanelAt(7206)) != null) {
            UiScreen.refreshInventoryGrid(panel, message, Action.channelOf(tabs));
        }
        if (show) {
            MessageBoard.addHistory(message);
        }
    }

    /** The chat screen's tabs: the channel names (texts 102 to 107) and channels 1 to 6. */
    public static void addChannelTabs(Vector labels, Vector values) {
        for (int i = 1; i <= 6; i++) {
            labels.addElement(Constants.getText(101 + i));
            values.addElement(new Integer(i));
        }
    }

    /** The recorded lines of one channel, newest first; type 10 gives all of them. */
    public static Vector listForType(int type) {
        Vector list = new Vector();
        for (int i = 0; i < allMessages.size(); i++) {
            ChatMessage message = (ChatMessage) allMessages.elementAt(i);
            if (type == 10 || message.type == type) {
                list.addElement(message);
            }
        }
        return list;
    }

    /** The recent partners with current added in front when it is not among them. */
    public static Vector withRecentFirst(MapNode current) {
        Vector list = new Vector();
        for (int i = 0; i < recentItems.size(); i++) {
            list.addElement(recentItems.elementAt(i));
        }
        if (indexOf(current, list) < 0) {
            list.insertElementAt(current, 0);
        }
        return list;
    }

    /** The index of node's id in list, 0 when absent. */
    public static int indexOfItem(MapNode node, Vector list) {
        int index = indexOf(node, list);
        return index < 0 ? 0 : index;
    }

    /** current or the recent partner with that name, or null. */
    public static MapNode findItemByName(MapNode current, String name) {
        if (current != null && current.getName() != null && current.getName().equals(name)) {
            return current;
        }
        for (int i = 0; i < recentItems.size(); i++) {
            MapNode node = (MapNode) recentItems.elementAt(i);
            if (node.getName() != null && node.getName().equals(name)) {
                return node;
            }
        }
        return null;
    }

    /** Moves node to the front of the recent partners. */
    public static void addRecent(MapNode node) {
        if (node == null) {
            return;
        }
        int index = indexOf(node, recentItems);
        if (index >= 0) {
            recentItems.removeElementAt(index);
        }
        recentItems.insertElementAt(node, 0);
        if (recentItems.size() > MAX_RECENT) {
            recentItems.removeElementAt(MAX_RECENT);
        }
    }

    private static int indexOf(MapNode node, Vector list) {
        if (node == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (((MapNode) list.elementAt(i)).getId() == node.getId()) {
                return i;
            }
        }
        return -1;
    }

    /** "[channel]name: text", the channel tag coloured. */
    public final String getColoredText() {
        StringBuffer sb = new StringBuffer();
        if (type >= 1 && type <= 6) {
            sb.append(ColorText.colorize("[" + Constants.getText(101 + type) + "]", 0xfada89));
        }
        if (!Utils.isBlank(name)) {
            sb.append(name).append(":");
        }
        if (text != null) {
            sb.append(text);
        }
        return sb.toString();
    }

    /** The sender's figure, built once from the sender while he is on the map. */
    public final GameSprite getRichText() {
        if (richText == null && senderId >= 0) {
            MapNode sender = GameController.findPlayer(senderId);
            if (sender != null) {
                richText = sender.createLayer(false);
            }
        }
        return richText;
    }

    /** The line wrapped to width w (cached until clearLayout); h is the panel height. */
    public final ColorText[] layoutLines(short w, short h) {
        if (lines == null) {
            lines = ColorText.wrap(getColoredText(), Formatter.font, w);
            lineHeight = 0;
            for (int i = 0; i < lines.length; i++) {
                lineHeight += lines[i].getHeight();
            }
        }
        return lines;
    }

    /** The height of the laid-out lines. */
    public final int getLineCount() {
        return lineHeight;
    }

    public final void clearLayout() {
        lines = null;
        lineHeight = 0;
    }

    /** A system line (the chat screen's system tag). */
    public final boolean isRecalled() {
        return type == 6;
    }

    /** An area line (the chat screen's room tag). */
    public final boolean isHighlighted() {
        return type == 2;
    }

    /** The line links a saved battle record (ColorText.indexTag). */
    public final boolean canViewBattle() {
        return hasTag("/u[\u6218\u6597");
    }

    /** A battle link from a sender who is fighting on this map now. */
    public final boolean canAssistBattle() {
        if (!canViewBattle()) {
            return false;
        }
        MapNode sender = GameController.findPlayer(senderId);
        return sender != null && sender.isActive();
    }

    /** The line links an item (ColorText.itemTag). */
    public final boolean canViewItems() {
        return hasTag("/u[\u7269\u54c1");
    }

    /** The line links a task (ColorText.taskTag). */
    public final boolean canViewTasks() {
        return hasTag("/u[\u4efb\u52a1");
    }

    /** The line links the sender's country (the chat form's "<c>"). */
    public final boolean canViewCountry() {
        return hasTag("<c>");
    }

    private boolean hasTag(String tag) {
        return text != null && text.indexOf(tag) >= 0;
    }
}
