/*
 * A text box that, once a bitmap font type is set, draws its text through a BitmapText built from
 * that font instead of the inherited drawing. setEffectType only chooses the font, and the
 * renderer exists only after recalculate runs. Until then, drawing and both size queries fall back
 * to the TextBox versions. When the visible flag is set, drawing uses the focused colour, font
 * index and, if one is set, the alternate parameter array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 使用位图字体绘制文本的文本框
public class AnimatedSprite extends TextBox {
    private BitmapText effectRenderer; // 位图文本渲染器
    private BitmapFont effect;         // 位图字体
    private int[] frames;              // 绘制参数数组
    private int[] alternateFrames;     // 聚焦时的绘制参数数组

    // 构造函数
    public AnimatedSprite(int[] attrs) {
        super(attrs);
        // State 5 is set for every instance, including the ones that copy creates.
        setState(5);
    }

    // 绘制文本
    protected final void drawText(Graphics g, int x, int y, int width) {
        if (effectRenderer == null) {
            super.drawText(g, x, y, width);
            return;
        }
        int color = normalColor;
        int fontId = normalFontIndex;
        int[] animFrames = frames;
        if (isVisibleFlag()) {
            color = focusedColor;
            fontId = focusedFontIndex;
            if (alternateFrames != null) {
                animFrames = alternateFrames;
            }
        }
        // A font index of -1 skips both styled paths and draws plain glyphs. Otherwise
        // setWidthLimit(128) chooses shadow over outline.
        if (fontId != -1) {
            if (setWidthLimit(128)) {
                effectRenderer.drawShadow(g, fontId, color, x, y, width, animFrames);
            } else {
                effectRenderer.drawOutlined(g, fontId, color, x, y, width, animFrames);
            }
        } else {
            effectRenderer.drawGlyphs(g, x, y, width, color, animFrames);
        }
    }

    // 获取内容高度
    public final int getContentHeight() {
        if (effectRenderer == null) {
            return super.getContentHeight();
        }
        return effectRenderer.getHeight();
    }

    // 获取内容宽度
    protected final int getContentWidth() {
        if (effectRenderer == null) {
            return super.getContentWidth();
        }
        return effectRenderer.getWidth();
    }

    // 重新计算
    protected final void recalculate() {
        if (effect != null) {
            // The renderer is rebuilt from the current text on each call, so text changed after
            // setEffectType shows only after the next recalculate.
            effectRenderer = new BitmapText(text, effect);
        }
        super.recalculate();
    }

    // 设置字体类型
    public final void setEffectType(int type) {
        effect = BitmapFont.get(type);
    }

    // 设置绘制参数数组
    public final void setFrames(int[] frames) {
        this.frames = frames;
    }

    // 设置聚焦时的绘制参数数组
    public final void setAlternateFrames(int[] alternate) {
        alternateFrames = alternate;
    }

    // 复制
    public LayoutNode copy() {
        int[] copiedAttrs = copyAttrs();
        AnimatedSprite copy = new AnimatedSprite(copiedAttrs);
        super.copyFieldsTo(copy);
        super.copyTo(copy);
        copyTo(copy);
        return copy;
    }

    // 复制到另一个实例
    protected final void copyTo(AnimatedSprite target) {
        target.effect = effect;
        target.frames = frames;
        target.alternateFrames = alternateFrames;
        // The renderer is shared by reference, so the copy draws the source's text until its own
        // recalculate builds a new one.
        target.effectRenderer = effectRenderer;
    }
}
