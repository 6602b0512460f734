/*
 * A layout node that paints an optional framed box, a centred image, an aligned icon glyph and an
 * animated sprite. paint sets the clip to the absolute bounds when an ancestor has focus, and
 * otherwise to the node's own rectangle from attrs (6 and 7 are x and y, 4 and 5 are width and
 * height). The icon and sprite are drawn by paintIcon, which widens the clip to the whole screen
 * before drawing the sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 图标显示节点 - 显示图形精灵、图标及图片
public final class FigureIcon extends LayoutNode implements Paintable {
    private BitmapFont2 icon; // 图标
    private GameSprite figure; // 图形精灵
    private int alignFlags;    // 对齐标志
    private boolean highlighted = false; // 高亮
    private boolean animating; // 是否正在动画
    private Image image;       // 居中绘制的图片
    private int iconIndex;     // 图标索引

    // 设置图片
    public final void setImage(Image img) {
        this.image = img;
    }

    // 构造函数
    public FigureIcon(int[] attrs) {
        super(attrs);
        animating = true;
        // Animation starts on; setAnimating(false) stops sprite updates while the sprite is still
        // drawn.
        setState(2);
    }

    // 绘制内容
    public final void paint() {
        Graphics g = MainCanvas.graphics;
        if (hasFocusedAncestor()) {
            int[] bounds = getAbsoluteBounds();
            g.setClip(bounds[0], bounds[1], bounds[2], bounds[3]);
        } else {
            g.setClip(attrs[6], attrs[7], attrs[4], attrs[5]);
        }
        int clipStart = 0;
        int x = 0;
        int y = 0;
        int w = 0;
        int h = 0;
        if (isVisibleFlag()) {
            x = attrs[6];
            y = attrs[7];
            w = attrs[4];
            h = attrs[5];
            int[] offset = getBaseCoords();
            int[] corners = NO_TAGS;
            // This is an identity comparison. Only when getBaseCoords returns the NO_TAGS array
            // itself is the icon painted before the frame; clipStart then stops it being painted
            // again after the image.
            if (corners == offset) {
                paintIcon(g);
                clipStart = 1;
            }
            UiRenderer.drawFramedBox(g, x, y, w, h, offset, getScaledCoords(),
                                     getExtentsB(), null, -1, -1);
        } else if (extras != null) {
            int x0 = attrs[6];
            int y0 = attrs[7];
            int w0 = attrs[4];
            int h0 = attrs[5];
            UiRenderer.drawFramedBox(g, x0, y0, w0, h0, extras, getCornerOffsets(),
                                     getExtentsA(), null, -1, -1);
        }
        // The image gets the node's centre point: x 10 with width 40 gives 30.
        Formatter.drawImage(g, image, attrs[6] + attrs[4] / 2,
                                    attrs[7] + attrs[5] / 2, 3);
        if (clipStart == 0) {
            paintIcon(g);
        }
    }

    // 绘制图标和图形精灵
    private void paintIcon(Graphics g) {
        if (icon != null) {
            int iconX = attrs[6];
            int iconY = attrs[7];
            if ((alignFlags & 1) != 0) {
                // Flag 1 shifts the icon by half of getPosX and flag 8 by all of it. Flags 2 and
                // 32 do the same vertically, and the full flags are also passed on to drawAligned.
                iconX += getPosX() >> 1;
            } else if ((alignFlags & 8) != 0) {
                iconX += getPosX();
            }
            if ((alignFlags & 2) != 0) {
                iconY += getPosY() >> 1;
            } else if ((alignFlags & 32) != 0) {
                iconY += getPosY();
            }
            icon.drawAligned(g, iconIndex, iconX, iconY, 0, alignFlags);
        }
        if (figure == null) {
            return;
        }
        if (animating) {
            figure.update();
        }
        // The sprite is drawn with the whole screen as clip, so it can reach past the node's
        // bounds.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        int ax = attrs[17] + attrs[6];
        int x = ax + attrs[4] / 2;
        int ay = attrs[18] + attrs[7];
        // The sprite sits at the horizontal centre and the bottom edge, offset by attrs 17 and 18.
        // When isAtEnd is true it is lowered by another 20 pixels.
        int y = ay + attrs[5];
        if (figure.isAtEnd()) {
            y += 20;
        }
        figure.draw(g, x, y);
    }

    // 设置高亮
    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        if (figure != null) {
            // Highlighting hides the sprite. setFigure reapplies the current state, so a newly set
            // sprite follows it.
            figure.setHidden(highlighted);
        }
    }

    // 设置图形精灵
    public final void setFigure(GameSprite f) {
        this.figure = f;
        setHighlighted(highlighted);
    }

    // 设置动画
    public final void setAnimating(boolean a) {
        this.animating = a;
    }

    // 设置图标
    public final void setIcon(BitmapFont2 i, int index, int flags) {
        this.icon = i;
        this.iconIndex = index;
        this.alignFlags = flags;
    }

    // 复制
    public final LayoutNode copy() {
        int[] copiedAttrs = copyAttrs();
        FigureIcon copy = new FigureIcon(copiedAttrs);
        super.copyFieldsTo(copy);
        // The sprite goes through cloneSprite, while the icon font is shared by reference.
        copy.figure = GameSprite.cloneSprite(figure, true);
        copy.highlighted = highlighted;
        copy.animating = animating;
        copy.iconIndex = iconIndex;
        copy.icon = icon;
        copy.alignFlags = alignFlags;
        return copy;
    }
}
