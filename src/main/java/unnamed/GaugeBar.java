/*
 * Draws a gauge of value against maxValue on the shared canvas Graphics, in one of three styles
 * chosen by setStyle. Style 0 paints nested beveled frames, then a fill, edge strips and a framed
 * box cut to the proportional width. Style 1 shows the framed box from the bottom up by clipping.
 * Style 2 tiles sprite frames. Any colour left at -1 is skipped, and paint ends by resetting the
 * clip to the full screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GaugeBar extends LayoutNode implements Paintable {
  private byte style = 0;
  
  private int valueIndex;
  
  private int valueOffset;
  
  private int maxValue;
  
  private int value;
  
  private int topColor = -1;
  
  private int fillColor = -1;
  
  private int bottomColor = -1;
  
  private int outerColor = -1;
  
  private int innerColor = -1;
  
  private int backColor = -1;
  
  public GaugeBar(int[] data) {
    super(data);
    setState(7);
  }
  
  public final void paint() {
    Graphics g = MainCanvas.graphics;
    // When hasFocusedAncestor() holds, the clip comes from getAbsoluteBounds(); otherwise it uses
    // the node's own position (attrs 6, 7) and size (attrs 4, 5).
    if (hasFocusedAncestor()) {
      int rect[] = getAbsoluteBounds();
      g.setClip(rect[0], rect[1], rect[2], rect[3]);
    } else {
      g.setClip(this.attrs[6], this.attrs[7], this.attrs[4], this.attrs[5]);
    } 
    // Drawing starts at the node position shifted by the offset in attrs 17 and 18.
    int startX = this.attrs[17] + this.attrs[6];
    int startY = this.attrs[18] + this.attrs[7];
    int width = this.attrs[4];
    int height = this.attrs[5];
    switch (this.style) {
      case 0:
        if (this.outerColor >= 0) {
          g.setColor(this.outerColor);
          UiRenderer.fillBeveledRect(g, startX, startY, width, height);
        } 
        if (this.innerColor >= 0) {
          g.setColor(this.innerColor);
          UiRenderer.fillThinBeveledRect(g, startX + 1, startY + 1, width - 2, height - 2);
        } 
        if (this.backColor >= 0) {
          g.setColor(this.backColor);
          g.fillRect(startX + 2, startY + 2, width - 4, height - 4);
        } 
        // After a 2-pixel inset on every side, width becomes the filled part. Value 30 of 100 in a
        // 100-pixel bar gives 96 * 30 / 100 = 28 pixels.
        width = setWidthLimit(width - 4);
        startX += 2;
        startY += 2;
        height -= 4;
        if (this.fillColor >= 0) {
          g.setColor(this.fillColor);
          g.fillRect(startX, startY, width, height);
        } 
        if (this.topColor >= 0) {
          g.setColor(this.topColor);
          g.fillRect(startX, startY, width, 1);
        } 
        if (this.bottomColor >= 0) {
          g.setColor(this.bottomColor);
          g.fillRect(startX, startY + height - 2, width, 2);
        } 
        g.setClip(startX, startY, width, height);
        UiRenderer.drawFramedBox(g, startX, startY, width, height, this.extras, getCornerOffsets(), getExtentsA(), null, -1, -1);
        break;
      case 1:
        if (this.value > 0) {
          // The filled height is measured up from the bottom edge, and the clip exposes only that
          // band of the box.
          int filled = setWidthLimit(height);
          g.setClip(startX, startY + height - filled, width, filled);
          UiRenderer.drawFramedBox(g, startX, startY, width, height, this.extras, getCornerOffsets(), getExtentsA(), null, -1, -1);
        } 
        break;
      case 2:
        if (this.value > 0) {
          int index = this.valueIndex;
          BitmapFont2 g2 = UiRenderer.getSprite(index);
          if (g2 != null) {
            int id = this.valueOffset;
            int sw = g2.getFrameWidth(id);
            int sh = g2.getFrameHeight(id);
            int hw = sw / 2;
            if (sw > 0) {
              // Limit counts tens of value, rounded up, and each sprite uses two units. Value 25
              // gives limit 3, so the loop draws twice.
              int limit = this.value / 10;
              if (this.value % 10 > 0)
                limit++; 
              int x = startX;
              int y = startY;
              int remaining = limit;
              while (remaining > 0) {
                // an odd remainder draws only the left half of the last sprite
                if (remaining == 1)
                  g.setClip(x, y, hw, sh); 
                g2.draw(g, id, x, y);
                x += sw;
                remaining -= 2;
              } 
            } 
          } 
        } 
        break;
    } 
    g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
  }
  
  /**
   * Scales widthLimit by value / maxValue in integer math, but any positive value gets at least 1
   * pixel. A maxValue of 0 or less gives 0.
   */
  private final int setWidthLimit(int widthLimit) {
    int w = 0;
    if (this.maxValue > 0) {
      w = widthLimit * this.value / this.maxValue;
      if (w <= 0 && this.value > 0)
        w = 1; 
    } 
    return w;
  }
  
  /**
   * valueIndex picks the sprite set through UiRenderer.getSprite and valueOffset the frame within
   * it; only style 2 reads them.
   */
  public final void setStyle(int style, int valueIndex, int valueOffset) {
    this.style = (byte)style;
    this.valueIndex = valueIndex;
    this.valueOffset = valueOffset;
  }
  
  /**
   * The value is capped at maxValue, and a negative value is kept as given.
   */
  public final void setRange(int maxValue, int value) {
    this.maxValue = maxValue;
    this.value = value;
    if (this.value > this.maxValue)
      this.value = this.maxValue; 
  }
  
  public final void setEdgeColors(int topColor, int fillColor, int bottomColor) {
    this.topColor = topColor;
    this.fillColor = fillColor;
    this.bottomColor = bottomColor;
  }
  
  public final void setBackColors(int outerColor, int innerColor, int backColor) {
    this.outerColor = outerColor;
    this.innerColor = innerColor;
    this.backColor = backColor;
  }
  
  /**
   * Copies the attributes and every gauge setting into a new GaugeBar.
   */
  public final LayoutNode copy() {
    int attrs[] = copyAttrs();
    GaugeBar c = new GaugeBar(attrs);
    super.copyFieldsTo(c);
    c.maxValue = this.maxValue;
    c.value = this.value;
    c.topColor = this.topColor;
    c.fillColor = this.fillColor;
    c.bottomColor = this.bottomColor;
    c.outerColor = this.outerColor;
    c.innerColor = this.innerColor;
    c.backColor = this.backColor;
    c.style = this.style;
    c.valueIndex = this.valueIndex;
    c.valueOffset = this.valueOffset;
    return c;
  }
}
