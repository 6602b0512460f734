/*
 * Draws a string with a BitmapFont2 sprite font through UiRenderer.drawSpriteText, aligned inside
 * the node's inset content area. Nothing is drawn until setupText has supplied a non-null font and
 * setText a non-null string.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLabel extends LayoutNode implements Paintable {

	private int alignment;

	private int lineIndex;

	private String text;

	private boolean dirty;

	private BitmapFont2 font2;

	private int spacing;

	private int baseline;

	private int fallbackBaseline;

	public TextLabel(int[] attrs) {
		super(attrs);
		setState(3);
	}

	public final void paint() {
		Graphics g = MainCanvas.graphics;
		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;
		int[] clip = null;
		if (hasFocusedAncestor()) {
			clip = getAbsoluteBounds();
			g.setClip(clip[0], clip[1], clip[2], clip[3]);
		} else {
			clip = (new int[] { 0, 0, MainCanvas.screenWidth,
					MainCanvas.screenHeight });
		}

		if (font2 != null && text != null) {

			// The chosen value is both the frame whose height centers the text and the index
			// passed to drawSpriteText.
			int relativeY = lineIndex >= 0 ? baseline : fallbackBaseline;

			x = attrs[17] + attrs[6] + attrs[8];
			y = attrs[18] + attrs[7] + attrs[9];
			w = attrs[4] - attrs[8] - attrs[10];
			h = attrs[5] - attrs[9] - attrs[11];
			int align = alignment;
			if ((align & 1) != 0) {
				x += w / 2;
			} else if ((align & 8) != 0) {
				x += w;
			}
			// Vertical centering is done by hand and the anchor switched to TOP, e.g. h 20 and
			// frame height 12 move the text down 4.
			if ((align & 2) != 0) {
				align ^= 2;
				y += (h - setWidthLimit(relativeY)) / 2;
				align |= 16;
			} else if ((align & 32) != 0) {
				y += h;
			}

			// Clip to the unaligned content area
			int clipX = attrs[17] + attrs[6] + attrs[8];
			int clipY = attrs[18] + attrs[7] + attrs[9];
			int[] tempClip = Utils.intersectRect(clip[0], clip[1], clip[2],
					clip[3], clipX, clipY, w, h);
			g.setClip(tempClip[0], tempClip[1], tempClip[2], tempClip[3]);
			UiRenderer.drawSpriteText(g, font2, relativeY, text, x, y, spacing,
					align);

		}
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}

	/**
	 * A null font is ignored and the previous setup kept; otherwise both baselines reset to 0.
	 */
	public final void setupText(BitmapFont2 font, int spacing, int alignment) {

		if (font == null) {
			return;
		}

		font2 = font;
		baseline = 0;
		fallbackBaseline = 0;
		this.spacing = spacing;
		this.alignment = alignment;
		dirty = true;
	}

	public final void setText(String text) {
		this.text = text;
	}

	/**
	 * Frame height of the given index in font2, or 0 when there is no font.
	 */
	private int setWidthLimit(int index) {
		if (font2 == null) {
			return 0;
		}
		return font2.getFrameHeight(index);
	}

	/**
	 * Copies every field after the LayoutNode fields; font2 is shared, not duplicated.
	 */
	public final LayoutNode copy() {
		int[] attrsCopy = copyAttrs();

		TextLabel copy = new TextLabel(attrsCopy);

		super.copyFieldsTo(copy);
		copy.alignment = alignment;
		copy.lineIndex = lineIndex;
		copy.text = text;
		copy.dirty = dirty;
		copy.font2 = font2;
		copy.spacing = spacing;
		copy.baseline = baseline;
		copy.fallbackBaseline = fallbackBaseline;
		return copy;
	}

}
