/*
 * Timed on-screen text banners in five modes, drawn with the dialog sprite sheet. Factories fix
 * the mode and position; the first paint parses the color markup, lays out the text and sets
 * endTime per mode, and later paints place text by time elapsed since then. isFinished compares
 * endTime with the clock and latches FLAG_FINISHED, after which paint draws nothing. Without a
 * sprite style the banner ends at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextScroller {
    
    public static final byte MODE_NONE = 0;      
    public static final byte MODE_ADS = 1;       
    public static final byte MODE_STATIC = 2;    
    public static final byte MODE_SCROLL_H = 3;  
    public static final byte MODE_CHAT = 4;      
    public static final byte MODE_CARGO = 5;     
    
    
    private static final int FLAG_INITED = 1;
    private static final int FLAG_FINISHED = 2;
    
    
    /**
     * Computed once at class load; a 240-pixel-wide screen gives 180.
     */
    private static int WRAP_WIDTH = MainCanvas.screenWidth * 3 / 4;
    /**
     * Top of the MODE_ADS band: a sixth of the screen height plus the font baseline.
     */
    private static final int TOP_MARGIN = MainCanvas.screenHeight / 6 + Formatter.baseline;
    
    
    // Height of ribbon frame 3, used as clip height in MODE_CARGO
    private int[] progress = new int[1];  
    private String text;   
    private final int mode;
    private int offsetX;
    /**
     * Public so callers can move the banner vertically between paints.
     */
    public int yOffset;
    private BitmapFont2 style;   
    private long startTime;
    private long endTime;
    private int flags;
    private ColorText singleLine;
    private ColorText[] lines;
    
    private boolean hasFlag(int flag) { return Utils.hasBits(flag, flags); }
    private void setFlag(boolean enabled, int flag) { flags = Utils.setBits(enabled, flag, flags); }
    
    private TextScroller(String text, int mode) { 
        this.text = text;
        this.mode = mode;
        this.style = UiRenderer.dialogSprites;
    }
    
    private TextScroller(String text, int mode, int x, int y) { 
        this(text, mode);
        this.offsetX = x;
        this.yOffset = y;
    }
    
    
    public final boolean isFinished() {
        // endTime 0, before the first paint, never counts as ended.
        boolean ended = (endTime > 0 && endTime <= System.currentTimeMillis());
        if (ended) setFlag(true, FLAG_FINISHED);
        return ended;
    }
    
    
    public final void paint(Graphics g) {
        if (hasFlag(FLAG_FINISHED)) return;
        
        // Setup is deferred to the first paint, so timing starts when the banner is first drawn,
        // not when it is created.
        if (!hasFlag(FLAG_INITED)) {
            setFlag(true, FLAG_INITED);
            startTime = System.currentTimeMillis();
            if (style == null) {
                // endTime 1 lies in the past, so the next isFinished call returns true with
                // nothing drawn.
                endTime = 1;
                return;
            }
            
            text = ColorText.parse(text);
            switch (mode) {
                case MODE_ADS:
                    lines = ColorText.wrap(text, Formatter.font, MainCanvas.screenWidth - 10);
                    // Three seconds per wrapped line; 4 lines last 12 s.
                    endTime = startTime + 3000 * lines.length;
                    break;
                case MODE_STATIC:
                    singleLine = ColorText.layout(text, Formatter.font);
                    // Text scrolls 2 px per 65 ms, so the run covers the text width plus centerX;
                    // width 200 and centerX 120 give (160 + 1) * 65 = 10465 ms.
                    endTime = startTime + ((singleLine.getWidth() + MainCanvas.centerX) / 2 + 1) * 65;
                    break;
                case MODE_SCROLL_H:
                    lines = ColorText.wrap(text, Formatter.font, WRAP_WIDTH);
                    // Lines show three per page for 3 s each; 7 lines make 3 pages, or 9000 ms.
                    endTime = startTime + (lines.length / 3 + (lines.length % 3 > 0 ? 1 : 0)) * 3 * 1000;
                    break;
                case MODE_CHAT:
                    int fillW = MainCanvas.screenWidth;
                    int borderW = style.getFrameWidth(0);
                    // Wrap width is the screen minus 4, minus 10, minus both borders; 240 wide
                    // with 8-px borders gives 210.
                    fillW -= 4; fillW -= 10; fillW -= borderW << 1;
                    lines = ColorText.wrap(text, Formatter.font, fillW);
                    endTime = startTime + lines.length * 3000;
                    break;
                case MODE_CARGO:
                    singleLine = ColorText.layout(text, Formatter.font);
                    endTime = startTime + 2000;
                    progress[0] = style.getFrameHeight(3);
                    break;
            }
        }
        
        switch (mode) {
            case MODE_ADS:
                if (lines != null) {
                    // The band is never taller than two lines.
                    int y = TOP_MARGIN, w = MainCanvas.screenWidth, h = Formatter.lineHeight * (lines.length > 2 ? 2 : lines.length);
                    UiRenderer.fillColorRect(g, 0xA0000000, 0, y, w, h);
                    g.setClip(0, y, w, h);
                    g.setColor(0xffffff);
                    int offset = 0;
                    long elapsed = System.currentTimeMillis() - startTime;
                    // Text rises one whole line every 3 s; in the last 600 ms of each slot it
                    // slides up in sixths of a line. At elapsed 2800 ms rest is 2, so with
                    // lineHeight 18 it adds 3 * 4 = 12 px.
                    offset += elapsed / 3000 * Formatter.lineHeight;
                    
                    long rest = 3000 - elapsed % 3000;
                    if ((rest /= 100) < 6) offset += Formatter.lineHeight / 6 * (6 - rest);
                    
                    for (int i = 0; i < lines.length; ++i) {
                        lines[i].draw(g, w / 2, y - offset, Graphics.HCENTER | Graphics.TOP);
                        y += Formatter.lineHeight;
                    }
                    // The clip is reset to the full screen so later drawing is not cut off.
                    g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                }
                break;
            case MODE_STATIC:
                if (singleLine != null) {
                    // Frame 2 gives the end caps and frame 3 the ribbon tiled between them.
                    int borderW = style.getFrameWidth(2), ribbonW = style.getFrameWidth(3), ribbonH = style.getFrameHeight(3);
                    int w = MainCanvas.screenWidth;
                    int x = 0, y = 10;
                    style.drawAligned(g, 2, x, y, 0, Graphics.LEFT | Graphics.TOP);
                    style.drawAligned(g, 2, x + w, y, 1, Graphics.RIGHT | Graphics.TOP);
                    g.setClip(x + borderW, y, w - borderW * 2 + 1, ribbonH);
                    for (x = 0; x < w; x += ribbonW)
                        style.drawAligned(g, 3, x, y, 0, Graphics.LEFT | Graphics.TOP);
                    g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    g.setColor(0xffffff);
                    // Text starts at screen centre and moves 2 px left per 65 ms; after 650 ms it
                    // is 20 px left.
                    int off = (int)(System.currentTimeMillis() - startTime) / 65 << 1;
                    singleLine.draw(g, w / 2 - off, ribbonH / 2 + y - Formatter.baseline, Graphics.LEFT | Graphics.TOP);
                }
                break;
            case MODE_SCROLL_H:
                if (lines != null) {
                    int borderW = style.getFrameWidth(2), ribbonW = style.getFrameWidth(3), ribbonH = style.getFrameHeight(3);
                    int x = offsetX, y = yOffset;
                    long elapsed = System.currentTimeMillis() - startTime;
                    // Each 3 s page shows the next group of three lines.
                    int page = (int)(elapsed / 3000);
                    
                    for (int idx = 0; idx < 3; ++idx) {
                        int i = page * 3 + idx;
                        // The last page may hold fewer than three lines; indexes past the end are
                        // skipped.
                        if (i < 0 || i >= lines.length) continue;
                        ColorText ct = lines[i];
                        int w = ct.getWidth(), h = ct.getHeight();
                        style.drawAligned(g, 2, x, y, 0, Graphics.LEFT | Graphics.TOP);
                        x += borderW;
                        // The right cap goes at x + w after x has moved past the left border.
                        style.drawAligned(g, 2, x + w, y, 1, Graphics.LEFT | Graphics.TOP);
                        g.setClip(x, y, w, ribbonH);
                        for (int j = x; j < x + w; j += ribbonW)
                            style.drawAligned(g, 3, j, y, 0, Graphics.LEFT | Graphics.TOP);
                        g.setColor(0xffffff);
                        ct.draw(g, x, y + ribbonH / 2 - Formatter.baseline, Graphics.LEFT | Graphics.TOP);
                        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                        // Each line starts again at offsetX and moves down by its own height plus
                        // 3 px.
                        x = offsetX;
                        y += h + 3;
                    }
                }
                break;
            case MODE_CHAT:
                if (lines != null && style != null) {
                    int borderW = style.getFrameWidth(0), ribbonW = style.getFrameWidth(1), ribbonH = style.getFrameHeight(1);
                    int w = MainCanvas.screenWidth, h = MainCanvas.screenHeight;
                    int x = 2, y = yOffset, fillW = w - 4 - (borderW << 1);
                    style.drawAligned(g, 0, x, y, 0, Graphics.LEFT | Graphics.TOP);
                    style.drawAligned(g, 0, w - x, y, 1, Graphics.RIGHT | Graphics.TOP);
                    g.setClip(x + borderW, y, fillW + 1, ribbonH);
                    for (int i = 0; i < w; i += ribbonW)
                        style.drawAligned(g, 1, i, y, 0, Graphics.LEFT | Graphics.TOP);
                    g.setColor(0xffffff);
                    // One line per 3 s; once the index passes the last line nothing is drawn until
                    // the banner is finished.
                    int idx = (int)((System.currentTimeMillis() - startTime) / 3000);
                    if (idx >= 0 && idx < lines.length)
                        lines[idx].draw(g, MainCanvas.centerX, y + ribbonH / 2 - Formatter.baseline, Graphics.HCENTER | Graphics.TOP);
                    g.setClip(0, 0, w, h);
                }
                break;
            case MODE_CARGO:
                if (singleLine != null) {
                    int ribbonW = style.getFrameWidth(3);
                    // A fixed 100-px box starting at offsetX.
                    int x1 = offsetX, x2 = x1 + 100;
                    style.drawAligned(g, 2, x1, yOffset, 0, Graphics.RIGHT | Graphics.TOP);
                    style.drawAligned(g, 2, x2, yOffset, 1, Graphics.LEFT | Graphics.TOP);
                    // Clip height is the frame 3 height stored on the first paint.
                    g.setClip(x1, yOffset, 100, progress[0]);
                    for (int x = offsetX; x < x2; x += ribbonW)
                        style.drawAligned(g, 3, x, yOffset, 0, Graphics.LEFT | Graphics.TOP);
                    g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                    g.setColor(0xffffff);
                    singleLine.draw(g, MainCanvas.centerX, yOffset, Graphics.HCENTER | Graphics.TOP);
                }
                break;
        }
    }
    
    
    public static TextScroller createPanel(String text, int x, int y) {
        // A position off the screen falls back to the left edge, four line heights above the
        // bottom.
        if (x < 0 || x > MainCanvas.screenWidth || y < 0 || y > MainCanvas.screenHeight) {
            x = 0;
            y = MainCanvas.screenHeight - (Formatter.lineHeight << 2);
        }
        return new TextScroller(text, MODE_CHAT, x, y);
    }
    
    public static TextScroller createStatic(String text) {
        return new TextScroller(text, MODE_STATIC);
    }
    
    public static TextScroller createCarousel(String text, int x, int y) {
        return new TextScroller(text, MODE_SCROLL_H, x, y);
    }
    
    public static TextScroller createAligned(String text, int align) {
        int x = 0;
        // Align 1 puts the 100-px slot against the right edge; any other value keeps the left
        // edge.
        switch (align) {
            case 1: x = MainCanvas.screenWidth - 100; break;
        }
        return new TextScroller(text, MODE_SCROLL_H, x, 0);
    }
    
    public static TextScroller createSingleLine(String text) {
        // Centres the 100-px box that MODE_CARGO draws.
        int x = MainCanvas.centerX - 50;
        return new TextScroller(text, MODE_CARGO, x, 0);
    }
    
    
    /**
     * Zero until the first MODE_CARGO paint stores the frame height; other modes leave it zero.
     */
    public final int getProgress() { return progress[0]; }
    
}
