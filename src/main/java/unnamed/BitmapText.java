package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 位图文字绘制类。
 * 将文字渲染为像素级位图数据，支持普通、描边、阴影三种绘制模式。
 * 字形数据由 BitmapFont 提供，按行扫描位图并以线段方式绘制。
 *
 * @see BitmapFont
 */
public final class BitmapText {
    static {
        // 预定义的渐变颜色（未被引用）
        int[] gradientColors = {
            -5195, -5195, -5195,
            -1589628, -1589628, -1589628,
            -2716111, -2716111, -2716111,
            -2716111, -2716111, -2716111
        };
    }

    /**
     * Null when the constructor got null text; every draw method then returns at once.
     */
    private BitmapFont font;      // 使用的字体
    private byte[][] glyphs;      // 每个字符对应的字形位图数据
    /**
     * Sum of per-character advances from the constructor, used for right and centre anchoring.
     */
    private int width;            // 文本总宽度

    /**
     * 文本构造方法。
     * 预解析每个字符的字形数据并累计文本宽度。
     *
     * @param text 要绘制的文字
     * @param font 使用的位图字体
     */
    public BitmapText(String text, BitmapFont font) {
        this.font = font;
        // Null text leaves glyphs null and width 0, so nothing is drawn and getWidth returns 0.
        if (text != null) {
            glyphs = new byte[text.length()][];
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                glyphs[i] = font.getGlyph(ch);
                // 可打印字符按半宽计算（英文字符半宽，中文全宽）
                int charWidth = font.getWidth();
                // Printable characters advance half the font width, e.g. 16 becomes 8; others
                // advance the full width.
                if (BitmapFont.isPrintable(ch)) {
                    charWidth /= 2;
                }
                width += charWidth;
            }
        }
    }

    /**
     * 描边绘制方法。
     * 在四个方向偏移1像素各用描边颜色绘制一次文字，再在中心绘制填充颜色文字。
     *
     * @param g         Graphics 上下文
     * @param strokeColor 描边颜色
     * @param fillColor 填充颜色
     * @param x 绘制基准 X
     * @param y 绘制基准 Y
     * @param anchor 锚点方式
     * @param gradient 梯度颜色数组（可为 null）
     */
    public final void drawOutlined(Graphics g, int strokeColor, int fillColor, int x, int y, int anchor, int[] gradient) {
        if (glyphs == null) {
            return;
        }
        // Shifting by 1 first keeps the left and top stroke passes at or right of and below the
        // given point; the fill lands at x+1, y+1.
        x += 1;
        y += 1;
        // The four stroke passes must come before the fill so the fill covers their overlap.
        this.drawPlain(g, x - 1, y, anchor, strokeColor);  // 左偏移描边
        this.drawPlain(g, x + 1, y, anchor, strokeColor);  // 右偏移描边
        this.drawPlain(g, x, y + 1, anchor, strokeColor);  // 下偏移描边
        this.drawPlain(g, x, y - 1, anchor, strokeColor);  // 上偏移描边
        this.drawGlyphs(g, x, y, anchor, fillColor, gradient);  // 中心绘制填充色
    }

    /**
     * 阴影绘制方法。
     * 先在右下偏移位置用阴影颜色绘制文字，再在原位置绘制填充颜色文字。
     *
     * @param g         Graphics 上下文
     * @param shadowColor 阴影颜色
     * @param fillColor 填充颜色
     * @param x 绘制基准 X
     * @param y 绘制基准 Y
     * @param anchor 锚点方式
     * @param gradient 梯度颜色数组（可为 null）
     */
    public final void drawShadow(Graphics g, int shadowColor, int fillColor, int x, int y, int anchor, int[] gradient) {
        if (glyphs == null) {
            return;
        }
        // Same 1-pixel shift as the outline: the fill is drawn at x+1, y+1 and the shadow at x+2,
        // y+2.
        x += 1;
        y += 1;
        // The shadow is painted first so the fill overwrites it where they overlap.
        this.drawPlain(g, x + 1, y + 1, anchor, shadowColor);  // 右下偏移阴影
        this.drawGlyphs(g, x, y, anchor, fillColor, gradient); // 原位置填充色文字
    }

    /**
     * 纯色绘制包装（无渐变）。
     */
    private void drawPlain(Graphics g, int x, int y, int anchor, int color) {
        this.drawGlyphs(g, x, y, anchor, color, null);
    }

    /**
     * 文字绘制核心方法。
     * 逐像素遍历字形位图数据，通过水平扫描合并连续像素为线段绘制。
     * 锚点支持水平居中、右对齐、垂直居中、底对齐等多种组合。
     *
     * @param g   Graphics 上下文
     * @param x   绘制基准 X
     * @param y   绘制基准 Y
     * @param anchor 锚点方式
     * @param color  填充颜色
     * @param gradient 梯度颜色数组（每行一个颜色）
     */
    public final void drawGlyphs(Graphics g, int x, int y, int anchor, int color, int[] gradient) {
        if (glyphs == null) {
            return;
        }

        // 处理锚点对齐调整
        if ((anchor & 8) != 0) {
            x -= width;                  // 右对齐
        } else if ((anchor & 1) != 0) {
            x -= width >> 1;             // 水平居中
        }
        if ((anchor & 0x20) != 0) {
            y -= font.getHeight();        // 底对齐
        } else if ((anchor & 2) != 0) {
            y -= font.getHeight() >> 1;   // 垂直居中
        }

        g.setColor(color);
        int currentX = x;

        for (int i = 0; i < glyphs.length; i++) {
            byte[] glyph = glyphs[i];
            // A null glyph is skipped and adds no advance here.
            if (glyph == null) {
                continue;
            }

            // 判断是否需要半宽绘制
            // 如果位图数据长度小于标准字符大小，则为半宽字符
            boolean halfWidth = glyph.length < font.getGlyphSize();

            // 逐像素扫描字形位图并绘制
            int charWidth = 0;
            byte[] glyphData = glyphs[i];
            if (glyphData != null) {
                int glyphWidth = font.getWidth();
                int glyphHeight = font.getHeight();
                if (halfWidth) {
                    glyphWidth >>= 1;
                }
                int bytesPerRow = halfWidth ? font.getHalfRowBytes() : font.getRowBytes();
                int accum = 0;

                // accum is reset at each row end, so a run never spans two rows.
                for (int row = 0; row < glyphHeight; row++) {
                    // 如果有渐变颜色数组，逐行设置颜色
                    if (gradient != null && row < gradient.length) {
                        g.setColor(gradient[row]);
                    }
                    int drawY = y + row;
                    int rowOffset = row * bytesPerRow;
                    boolean abort = false;

                    for (int col = 0; col < glyphWidth; col++) {
                        int byteIndex = rowOffset + (col >> 3);
                        // When a row's bytes run past the data, the rest of this glyph is skipped,
                        // but the cursor still advances by glyphWidth.
                        if (byteIndex >= glyphData.length) {
                            abort = true;
                            break;
                        }
                        // Bits are read most significant first. For example, col 10 reads byte
                        // rowOffset+1 with mask 0x20.
                        int mask = 1 << (7 - (col & 7));
                        if ((glyphData[byteIndex] & mask) != 0) {
                            accum++;
                        } else if (accum > 0) {
                            // 遇到空白像素，将之前累积的连续同色像素画为一条线段
                            g.drawLine(currentX + col - 1 - (accum - 1), drawY, currentX + col - 1, drawY);
                            accum = 0;
                        }
                    }
                    if (abort) {
                        break;
                    }
                    // 行尾刷出累积的连续像素
                    if (accum > 0) {
                        g.drawLine(currentX + glyphWidth - 1 - (accum - 1), drawY, currentX + glyphWidth - 1, drawY);
                        accum = 0;
                    }
                }
                charWidth = glyphWidth;
            }
            // 前进到下一个字符位置
            currentX += charWidth;
        }
    }

    /**
     * 获取文本总宽度。
     *
     * @return 文本像素宽度
     */
    public final int getWidth() {
        return width;
    }

    /**
     * 获取文本高度。
     *
     * @return 位图字体高度
     */
    public final int getHeight() {
        return font.getHeight();
    }
}
