/*
 * Draws a text box with an optional pointer, icon and attached image or sprite, placed around an
 * anchor point and kept inside stored bounds. All layout lives in params: init stores the width
 * limit, bounds, pointer mode and frame style, and setText stores the text size. attachTo,
 * setPointer and showAt set the anchor and pointer positions that draw reads. Text must be set
 * before draw, since draw returns early while lines is null. A timed tooltip loses one tick per
 * draw or per isExpired call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tooltip {
  /**
   * Two thirds of the screen width in integer steps. Example: a width of 240 gives 80 << 1 = 160.
   */
  public static final int MARGIN;
  
  /**
   * Slots 0–1 hold the anchor, 2–3 the text size, 4–7 the top, bottom, left and right bounds, and
   * 8 the width limit. Slots 9 and 10 hold the pointer mode and frame style, 11–12 the pointer
   * base and tip X, and 13 the content placement.
   */
  private int[] params = new int[14];
  
  private Object content;
  
  private Image icon;
  
  private ColorText[] lines;
  
  private boolean drawIcon = true;
  
  private boolean drawText = true;
  
  private boolean timed = false;
  
  private int timer = 0;
  
  static {
    MARGIN = MainCanvas.screenWidth / 3 << 1;
  }
  
  /**
   * Counts newline characters, not lines, in steps of two. Example: "a\nb\nc\nd" has 3 newlines
   * and gives 60, and 9 or more give 150.
   */
  public static int estimateHeight(String text) {
    if (Utils.isBlank(text))
      return 30; 
    int count = 0;
    int pos;
    for (pos = text.indexOf("\n"); pos != -1; pos = text.indexOf("\n", pos + 1))
      count++; 
    if (count < 3)
      return 30; 
    if (count < 5)
      return 60; 
    if (count < 7)
      return 90; 
    if (count < 9)
      return 120; 
    return 150;
  }
  
  /**
   * The index argument is ignored. It returns the width limit in params[8].
   */
  public final int getWidth(int index) {
    if (Utils.isInvalidIndex(8, this.params))
      return -1; 
    return this.params[8];
  }
  
  /**
   * Wrapped lines are limited to params[8]. A single line shrinks the box width to that line's own
   * width. Example: 3 lines with a lineHeight of 12 give params[3] = 36. For blank text only lines
   * is cleared and the sizes are left as they were.
   */
  private void setText(String text) {
    ColorText[] result;
    if (text != null && text.trim().length() > 0) {
      this.params[2] = this.params[8];
      ColorText[] wrapped = ColorText.wrap(text, Formatter.font, this.params[2]);
      if (wrapped.length == 1)
        this.params[2] = Math.min(this.params[8], 
            wrapped[0].getWidth()); 
      this.params[3] = Formatter.lineHeight * wrapped.length;
      result = wrapped;
    } else {
      result = null;
    } 
    this.lines = result;
  }
  
  public final void setTimer(int ticks) {
    this
      .timer = ticks;
  }
  
  /**
   * Example: after setTimer(2), successive calls return false, false, then true.
   */
  public final boolean isExpired() {
    this.timer--;
    if (this.timer < 0)
      return true; 
    return false;
  }
  
  public Tooltip(int width, int posY, boolean timedFlag) {
    init(null, width, -1, 2, timedFlag, 
        0, MainCanvas.screenHeight, 0, MainCanvas.screenWidth);
  }
  
  public Tooltip(String text, int width, int posX, int posY, boolean timed) {
    init(text, width, 1, 1, 
        timed, 0, MainCanvas.screenHeight, 0, MainCanvas.screenWidth);
  }
  
  public Tooltip(int style) {
    this.icon = Formatter.loadImage("/common/guide.png");
    init("", MainCanvas.centerX + 10, -1, 1, false, 
        0, MainCanvas.screenHeight, 2, MainCanvas.screenWidth - 2);
  }
  
  /**
   * The top bound is always stored as 0, whatever the top argument holds.
   */
  private void init(String text, int width, int pointerMode, int frameStyle, 
      boolean timed, int top, int bottom, int left, int right) {
    this.timed = timed;
    this.params[8] = width;
    this.params[9] = pointerMode;
    this.params[10] = frameStyle;
    this.params[4] = 0;
    this.params[5] = bottom;
    this.params[6] = left;
    this.params[7] = right;
    setText(text);
  }
  
  public final void draw() {
    Graphics graphics = MainCanvas.graphics;
    int anchorX = this.params[0];
    int anchorY = this.params[1];
    int pointerBaseX = this.params[11];
    int pointerTipX = this.params[12];
    if (this.drawText && this.lines == null)
      return; 
    if (this.timed && --this.timer < 0)
      return; 
    // 4 pixels of padding on each side, matching the text offset below.
    int boxWidth = this.params[2] + 8;
    int boxHeight = this.params[3] + 8;
    int boxX = anchorX - boxWidth / 2;
    // Pointer mode 1 puts the box above the anchor. Other modes hang it below.
    int boxY = anchorY - ((this.params[9] == 1) ? boxHeight : 0);
    // keep the box inside the bounds stored in params[4..7]
    if (boxX < this.params[6])
      boxX = this.params[6] + 5; 
    if (boxX + boxWidth > this.params[7])
      boxX = this.params[7] - boxWidth - 5; 
    if (boxY < this.params[4])
      boxY = this.params[4] + 5; 
    if (boxY + boxHeight > this.params[5])
      boxY = this.params[5] - boxHeight - 5; 
    if (pointerTipX < boxX)
      pointerTipX = boxX + 1; 
    if (pointerTipX > boxX + boxWidth)
      pointerTipX = boxX + boxWidth - 1; 
    // fillColor is passed to drawRays so the pointer is drawn with fillColor.
    int fillColor = 0;
    switch (this.params[10]) {
      case 1:
        graphics.setColor(4352372);
        UiRenderer.fillBeveledRect(graphics, boxX, boxY, boxWidth, boxHeight);
        graphics.setColor(14414311);
        UiRenderer.fillBeveledRect(graphics, boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
        fillColor = 14414311;
        break;
      case 2:
        UiRenderer.fillColorRect(graphics, -285213222, boxX, boxY, 
            boxWidth, boxHeight);
        fillColor = 16776666;
        break;
    } 
    if (this.drawIcon)
      switch (this.params[9]) {
        case 1:
          // Mode 1 draws the pointer under the box, reaching toward the anchor below.
          UiRenderer.drawRays(graphics, fillColor, pointerBaseX, boxY + boxHeight + 8 - 1, 8, 8, pointerTipX, (byte)2);
          break;
        case 2:
          UiRenderer.drawRays(graphics, fillColor, pointerBaseX, boxY - 8 + 1, 8, 8, pointerTipX, (byte)3);
          break;
        case 3:
          // The icon shifts 2 pixels as blinkState changes. Anchor 33 is HCENTER|BOTTOM in MIDP.
          if (this.icon != null)
            if (MainCanvas.blinkState == 1) {
              Formatter.drawImage(graphics, this.icon, anchorX, boxY + 2, 33, 2);
            } else {
              Formatter.drawImage(graphics, this.icon, anchorX, boxY + 4, 33, 2);
            }  
          break;
        case 4:
          if (this.icon != null)
            if (MainCanvas.blinkState == 1) {
              graphics.drawImage(this.icon, anchorX, boxY + boxHeight - 2, 17);
            } else {
              graphics.drawImage(this.icon, anchorX, boxY + boxHeight - 4, 17);
            }  
          break;
      }  
    if (this.content != null) {
      int contentX = boxX, contentY = 0, contentAnchor = 0;
      // Anchor 36 is BOTTOM|LEFT, so case 0 sits above the box. Anchor 20 is TOP|LEFT, so case 1
      // hangs below it.
      switch (this.params[13]) {
        case 0:
          contentY = boxY;
          contentAnchor = 36;
          break;
        case 1:
          contentY = boxY + boxHeight;
          contentAnchor = 20;
          break;
        case 2:
          contentX = boxX + boxWidth / 2;
          contentY = boxY + boxHeight;
          break;
      } 
      if (this.content instanceof Image)
        graphics.drawImage((Image)this.content, contentX, contentY, contentAnchor); 
      if (this.content instanceof GameSprite)
        ((GameSprite)this.content).draw(graphics, contentX, contentY); 
    } 
    if (this.drawText) {
      graphics.setColor(0);
      int textX = boxX + 4, textY = boxY + 4;
      for (int i = 0; i < this.lines.length; i++) {
        ColorText colorText;
        if ((colorText = this.lines[i]) != null) {
          colorText.draw(graphics, textX, textY, 0);
          textY += colorText.getHeight();
        } 
      } 
    } 
  }
  
  /**
   * The node's getPosX value serves as the width and getPosY as the height. The anchor is the
   * node's horizontal centre, at its top or bottom edge.
   */
  public final void attachTo(String text, LayoutNode node, boolean below, int side) {
    if (node == null)
      return; 
    int width = node.getPosX();
    int height = node.getPosY();
    int centerX = node.getTotalX() + width / 2;
    int anchorY = 0;
    if (below)
      anchorY += height; 
    anchorY += node.getTotalY();
    // the pointer is always centred here; the side argument is not used
    int fixedSide = 2;
    int pointerBaseX = centerX, pointerTipX = centerX;
    switch (fixedSide) {
      case 1:
        pointerBaseX = centerX - 2;
        pointerTipX = centerX - 7;
        break;
      case 3:
        pointerBaseX = centerX + 2;
        pointerTipX = centerX + 7;
        break;
    } 
    this.params[0] = centerX;
    this.params[1] = anchorY;
    this.params[11] = pointerBaseX;
    this.params[12] = pointerTipX;
    // Below the node the box hangs downward with its pointer on top (mode 2). Otherwise the box
    // sits above (mode 1).
    this.params[9] = below ? 2 : 1;
    setText(text);
  }
  
  /**
   * Side 1 moves the pointer base 2 and the tip 7 pixels left, and side 3 moves them right. It
   * draws at once.
   */
  public final void setPointer(int x, int y, int side) {
    int pointerBaseX = x, pointerTipX = x;
    switch (side) {
      case 1:
        pointerBaseX = x - 2;
        pointerTipX = x - 7;
        break;
      case 3:
        pointerBaseX = x + 2;
        pointerTipX = x + 7;
        break;
    } 
    this.params[0] = x;
    this.params[1] = y;
    this.params[11] = pointerBaseX;
    this.params[12] = pointerTipX;
    draw();
  }
  
  /**
   * Needs the icon, which only the one-argument constructor loads.
   */
  public final void showAt(String text, int x, int y, int mode) {
    if (this.icon == null)
      return; 
    // The text must be set first, because mode 4 lifts y by the new text height in params[3] as
    // well as the icon height.
    setText(text);
    int iconHeight = this.icon.getHeight();
    if (mode == 4) {
      y -= iconHeight + this.params[3];
    } else if (mode == 3) {
      y += iconHeight;
    } 
    this.params[0] = x;
    this.params[1] = y;
    this.params[9] = mode;
  }
  
  /**
   * Resets every Tooltip among the screen layout's items: timer, text, content and content
   * placement.
   */
  public static void resetAll(UiScreen screen) {
    if (screen == null)
      return; 
    Component component;
    if ((component = screen.getLayout()) == null)
      return; 
    if (component.items == null)
      return; 
    for (int i = 0; i < component.items.size(); i++) {
      Object object;
      if ((object = component.items.elementAt(i)) != null && 
        object instanceof Tooltip) {
        Tooltip tooltip = (Tooltip)object;
        tooltip.timer = 0;
        tooltip.setText(null);
        tooltip.content = null;
        tooltip.params[13] = 0;
      } 
    } 
  }
}
