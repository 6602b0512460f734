/*
 * Keeps four display queues of TextScroller objects and a timed history of ChatMessage entries on
 * one lazily created instance. Every static method goes through instance, so getInstance must run
 * before any of them. Most adders skip blank text and append to the tail, while updateQueues and
 * drawQueues work on the heads: each queue shows one entry at a time, except the chat queue, which
 * stacks up to three. History entries sit in historyQueue, and each one's add time sits at the
 * same index in timeQueue. applyLayout reads screen elements into static positions, which
 * setLayout clamps to the screen and which the adders and history drawing use.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Singleton holding the on-screen message queues. updateQueues drops a finished head entry from each queue; drawQueues paints them.
public final class MessageBoard
{
    private static MessageBoard instance = null;
    private Vector popupQueue;
    private Vector toastQueue;
    private Vector infoQueue;
    private Vector chatQueue;
    private Vector historyQueue;
    private Vector timeQueue;
    /**
     * Default history panel height is four times the line spacing, so a 16-pixel spacing gives 64.
     */
    private static final short barHeight = (short)(Formatter.lineSpacing << 2);
    /**
     * Captured once at class load, so a later change to MainCanvas.screenWidth is not seen here.
     */
    private static final short screenWidth = (short)MainCanvas.screenWidth;
    /**
     * Top of the default bar, computed in the static block as screen height minus barHeight.
     */
    private static final short defaultY;
    /**
     * Panel rectangle used by drawHistory; it is set by the static block and afterwards by
     * setLayout.
     */
    private static short panelWidth;
    private static short panelHeight;
    private static short panelX;
    private static short panelY;
    /**
     * Origin passed to createCarousel by addNotice; applyLayout sets it from element 20018.
     */
    private static short baseX;
    private static short baseY;
    /**
     * Origin passed to createPanel by addPopup; applyLayout sets it from element 20019.
     */
    private static short extraX;
    private static short extraY;

    private MessageBoard(int i)
    {
        popupQueue = new Vector();
        toastQueue = new Vector();
        infoQueue = new Vector();
        chatQueue = new Vector();
        historyQueue = new Vector();
        timeQueue = new Vector();
    }

    public static MessageBoard getInstance()
    {
        if (instance == null)
        {
            instance = new MessageBoard(MainCanvas.screenHeight - 10);
        }
        return instance;
    }

    /**
     * Removes at most one finished head per queue per call, so a backlog of finished entries
     * clears over several calls. The history queues are not touched here.
     */
    public static void updateQueues()
    {
        if (instance.popupQueue.size() > 0 && ((TextScroller)instance.popupQueue.elementAt(0)).isFinished())
        {
            instance.popupQueue.removeElementAt(0);
        }
        if (instance.toastQueue.size() > 0 && ((TextScroller)instance.toastQueue.elementAt(0)).isFinished())
        {
            instance.toastQueue.removeElementAt(0);
        }
        if (instance.infoQueue.size() > 0 && ((TextScroller)instance.infoQueue.elementAt(0)).isFinished())
        {
            instance.infoQueue.removeElementAt(0);
        }
        if (instance.chatQueue.size() > 0 && ((TextScroller)instance.chatQueue.elementAt(0)).isFinished())
        {
            instance.chatQueue.removeElementAt(0);
        }
    }

    /**
     * Looks only at the popup queue; toast, info and chat entries do not affect the result.
     */
    public static boolean isQueueEmpty()
    {
        return instance.popupQueue.size() <= 0;
    }

    public static void addPopup(String s)
    {
        if (Utils.isBlank(s))
        {
            return;
        }
        else
        {
            // Popups open at the extraX/extraY origin set by applyLayout with flag true, or at 0,0
            // before that.
            TextScroller textscroller = TextScroller.createPanel(s, extraX, extraY);
            instance.popupQueue.addElement(textscroller);
            return;
        }
    }

    public static void addToast(String s)
    {
        if (Utils.isBlank(s))
        {
            return;
        }
        else
        {
            // Besides the on-screen toast, the same text is logged through ChatMessage.addMessage,
            // built with arguments 6, -1 and an empty string.
            TextScroller textscroller = TextScroller.createStatic(s);
            instance.toastQueue.addElement(textscroller);
            ChatMessage chatmessage = new ChatMessage(6, -1, "", s);
            ChatMessage.addMessage(chatmessage, false);
            return;
        }
    }

    public static void addInfo(String s, int i)
    {
        if (Utils.isBlank(s))
        {
            return;
        }
        else
        {
            TextScroller textscroller = TextScroller.createAligned(s, 1);
            // Shares infoQueue with addNotice, so infos and notices show one at a time in arrival
            // order.
            instance.infoQueue.addElement(textscroller);
            return;
        }
    }

    public static void addNotice(String s)
    {
        if (Utils.isBlank(s))
        {
            return;
        }
        else
        {
            TextScroller textscroller = TextScroller.createCarousel(s, baseX, baseY);
            instance.infoQueue.addElement(textscroller);
            return;
        }
    }

    public static void addChat(String s)
    {
        if (Utils.isBlank(s))
        {
            return;
        }
        else
        {
            TextScroller textscroller = TextScroller.createSingleLine(s);
            instance.chatQueue.addElement(textscroller);
            return;
        }
    }

    public static void addMessage(String s)
    {
        // Sends plain text into the timed history rather than the chat list, and has no blank-text
        // check.
        ChatMessage chatmessage = new ChatMessage(6, -1, "", s);
        addHistory(chatmessage);
    }

    public static void addHistory(ChatMessage chatmessage)
    {
        if (chatmessage == null)
        {
            return;
        }
        // While player flag 1024 is set, new history entries are discarded.
        if (GameController.hasPlayerFlag(1024))
        {
            return;
        }
        // At ten entries, both parallel queues are emptied entirely rather than just the oldest,
        // so the new entry becomes the only one. Clearing both keeps each time at the same index
        // as its message.
        if (instance.historyQueue.size() >= 10)
        {
            instance.historyQueue.removeAllElements();
            instance.timeQueue.removeAllElements();
        }
        instance.historyQueue.addElement(chatmessage);
        // Add time for the entry at the same index; pruneHistory compares it with the clock.
        instance.timeQueue.addElement(new Long(System.currentTimeMillis()));
    }

    // Draws the oldest history entry while it is younger than the display time; expired entries are dropped and the next one's timer restarts.
    public static void pruneHistory(Graphics g)
    {
        int displayMillis = 3000;
        int count = instance.historyQueue.size();
        BitmapFont2 font = UiRenderer.dialogSprites;
        // Without the dialog sprites, nothing is drawn or pruned, so entries wait until the
        // sprites exist.
        if (font == null)
        {
            return;
        }
        int edgeWidth = font.getFrameWidth(2);
        int tileWidth = font.getFrameWidth(3);
        int tileHeight = font.getFrameHeight(3);
        // Bounded by the size at entry. When every entry has expired, the loop removes them all
        // and ends without drawing.
        for (int k = 0; k < count; k++)
        {
            if (System.currentTimeMillis() - ((Long)instance.timeQueue.elementAt(0)).longValue() < (long)displayMillis)
            {
                instance.drawHistory(g, 0, 0, font, edgeWidth, tileWidth, tileHeight);
                break;
            }
            ChatMessage chatmessage = (ChatMessage)instance.historyQueue.elementAt(0);
            if (chatmessage != null)
            {
                chatmessage.clearLayout();
            }
            instance.historyQueue.removeElementAt(0);
            instance.timeQueue.removeElementAt(0);
            // Example: entries added at 0 ms and 500 ms. At 3000 ms the first is dropped and the
            // second's time becomes 3000, so it shows until 6000 instead of 3500.
            if (instance.timeQueue.size() > 0)
            {
                instance.timeQueue.removeElementAt(0);
                instance.timeQueue.insertElementAt(new Long(System.currentTimeMillis()), 0);
            }
        }
    }

    /**
     * Paints the head history message. First comes a background strip of frame 2 end caps and
     * repeated frame 3 tiles, then the message's laid-out lines clipped to the panel. Placement
     * comes from panelX and panelY set by setLayout. Returns the message's line count, or 0 when
     * there is no message or no layout.
     */
    private final int drawHistory(Graphics g, int x, int y, BitmapFont2 font, int edgeWidth, int tileWidth, int tileHeight)
    {
        ChatMessage chatmessage = (ChatMessage)historyQueue.elementAt(0);
        if (chatmessage == null)
        {
            return 0;
        }
        ColorText lines[] = chatmessage.layoutLines(panelWidth, panelHeight);
        if (lines == null)
        {
            return 0;
        }
        int lineCount = chatmessage.getLineCount();
        int left = panelX;
        int top = panelY;
        // When the panel lies below the screen centre, the text start is pushed toward the panel
        // bottom, clamped so it never starts above panelY.
        if (top > MainCanvas.centerY)
        {
            top = panelY + panelHeight - lineCount;
            if (top < panelY)
            {
                top = panelY;
            }
        }
        int width = MainCanvas.screenWidth;
        // One background row per tileHeight step until lineCount is covered.
        for (int rowY = top; rowY < top + lineCount; rowY += tileHeight)
        {
            // A full-screen clip lets the end caps draw at both screen edges; the next clip then
            // keeps the tiles between the caps.
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            font.drawAligned(g, 2, 0, rowY, 0, 20);
            font.drawAligned(g, 2, width, rowY, 1, 24);
            g.setClip(edgeWidth, rowY, (width - (edgeWidth << 1)) + 1, tileHeight);
            for (int tileX = 0; tileX < width; tileX += tileWidth)
            {
                font.drawAligned(g, 3, tileX, rowY, 0, 20);
            }

        }

        g.setClip(left, top, panelWidth, panelHeight);
        g.setColor(0xffffff);
        int index = 0;
        // Each line moves top down by its own height; null entries are skipped and take no space.
        for (int total = lines.length; index < total; index++)
        {
            ColorText colortext = lines[index];
            if (colortext != null)
            {
                colortext.draw(g, left, top, 0);
                top += colortext.getHeight();
            }
        }

        // Restores the full-screen clip for later drawing.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        return lineCount;
    }

    public static void drawQueues(Graphics g)
    {
        // Only the head of each single-slot queue is painted, and queues painted later draw over
        // earlier ones where they overlap.
        if (instance.infoQueue.size() > 0)
        {
            ((TextScroller)instance.infoQueue.elementAt(0)).paint(g);
        }
        if (instance.popupQueue.size() > 0)
        {
            ((TextScroller)instance.popupQueue.elementAt(0)).paint(g);
        }
        if (instance.toastQueue.size() > 0)
        {
            ((TextScroller)instance.toastQueue.elementAt(0)).paint(g);
        }
        if (instance.chatQueue.size() > 0)
        {
            int maxVisible = 3;
            int lineY = 70;
            int size = instance.chatQueue.size();
            // Oldest chat lines beyond three are discarded before drawing; for example, five
            // queued lines lose the first two.
            for (; size > maxVisible; size--)
            {
                instance.chatQueue.removeElementAt(0);
            }

            int shown = 0;
            while (shown < size)
            {
                TextScroller textscroller = (TextScroller)instance.chatQueue.elementAt(shown);
                // A finished line is removed in place without advancing shown, so the next line
                // takes its index and its position.
                if (textscroller.isFinished())
                {
                    instance.chatQueue.removeElementAt(shown);
                    size--;
                    continue;
                }
                textscroller.yOffset = lineY;
                textscroller.paint(g);
                int progress = textscroller.getProgress();
                // The next line goes below this one by its progress plus a 2-pixel gap: a progress
                // of 12 at y 70 puts the next line at 84.
                lineY += progress + 2;
                if (++shown >= maxVisible)
                {
                    break;
                }
            }

        }
    }

    /**
     * Stores the panel rectangle and replaces a non-positive height or width with barHeight or the
     * captured screen width. It then clamps the position onto the screen: with a 320-pixel screen,
     * y 300 and height 40 moves y to 280, and negative coordinates become 0.
     */
    private static void setLayout(int i, int j, int k, int l)
    {
        panelX = (short)i;
        panelY = (short)j;
        panelWidth = (short)k;
        panelHeight = (short)l;
        if (panelHeight <= 0)
        {
            panelHeight = barHeight;
        }
        if (panelWidth <= 0)
        {
            panelWidth = screenWidth;
        }
        if (panelY < 0)
        {
            panelY = 0;
        }
        else if (panelY + panelHeight > MainCanvas.screenHeight)
        {
            panelY = (short)(MainCanvas.screenHeight - panelHeight);
        }
        if (panelX < 0)
        {
            panelX = 0;
        }
        else if (panelX + panelWidth > MainCanvas.screenWidth)
        {
            panelX = (short)(MainCanvas.screenWidth - panelWidth);
        }
    }

    /**
     * With flag set, it only reads the notice and popup origins from elements 20018 and 20019 and
     * returns, leaving the panel unchanged even if neither element exists. Otherwise, element
     * 20016 supplies the history panel: its total position becomes the origin, and getPosX/getPosY
     * are passed as width and height.
     */
    public static void applyLayout(UiScreen uiscreen, boolean flag)
    {
        boolean applied = false;
        LayoutNode layoutnode = null;
        if (uiscreen != null)
        {
            if (flag)
            {
                layoutnode = uiscreen.getElementByKey(20018);
                if (layoutnode != null)
                {
                    layoutnode.setFlag8(false);
                    int x = layoutnode.getTotalX();
                    int y = layoutnode.getTotalY();
                    baseX = (short)x;
                    baseY = (short)y;
                }
                layoutnode = uiscreen.getElementByKey(20019);
                if (layoutnode != null)
                {
                    layoutnode.setFlag8(false);
                    int x = layoutnode.getTotalX();
                    int y = layoutnode.getTotalY();
                    extraX = (short)x;
                    extraY = (short)y;
                }
                return;
            }
            layoutnode = uiscreen.getElementByKey(20016);
            if (layoutnode != null)
            {
                layoutnode.setFlag8(false);
                int x = layoutnode.getTotalX();
                int y = layoutnode.getTotalY();
                int w = layoutnode.getPosX();
                int h = layoutnode.getPosY();
                setLayout(x, y, w, h);
                applied = true;
            }
        }
        // With no screen or no element 20016, it falls back to the full-width bar at the screen
        // bottom.
        if (!applied)
        {
            setLayout(0, defaultY, screenWidth, barHeight);
        }
    }

    static
    {
        // Runs after the barHeight and screenWidth initializers above, which defaultY depends on;
        // for example, a 320-pixel screen with a 64-pixel bar gives defaultY 256.
        defaultY = (short)(MainCanvas.screenHeight - barHeight);
        panelWidth = screenWidth;
        panelHeight = barHeight;
        panelX = 0;
        panelY = defaultY;
        baseX = 0;
        baseY = 0;
        extraX = 0;
        extraY = 0;
    }
}
