package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A text view (layout type 52): rich text (ColorText markup) wrapped to the node's width. Text
 * longer than the view scrolls, page by page with advance and retreat, by dragging, or by itself
 * every setDuration ticks.
 */
public class Button extends Component implements Tickable {

	public int styleId;

	public int colorId;

	/** The text is longer than the view. */
	public boolean scrollable;

	/** Page shown (from 0) and page count. */
	public int current;
	public int total = 1;

	private String text;
	private ColorText[] lines;
	private int textHeight;
	private int maxLines;
	private int normalColor;
	private int focusedColor;
	private int duration;
	private int ticks;

	public Button(int[] attrs) {
		super(attrs);
		setState(52);
		scrolls = true;
	}

	/** Frame spec of the view and the sprite set its frame is cut from; a null set keeps the old one. */
	public final void setFrameSet(int[] frame, BitmapFont2 set, short offset) {
		extras = frame;
		if (set != null) {
			frameSet = set;
			frameSetX = offset;
			frameSetY = offset;
		}
	}

	/** Text with its colours; -1 as the focused colour reuses the normal one. */
	public final void setCaption(String text, int color, int focusedColor, boolean centered) {
		normalColor = color;
		this.focusedColor = focusedColor == -1 ? color : focusedColor;
		setAnchor(centered ? 1 : 0);
		setText(text);
	}

	public final void setText(String text) {
		this.text = text;
		layoutText();
		resetScroll();
	}

	/** Lines shown at once (0 = all); more lines make the view scroll. */
	public final void setWidthLimit(int lines) {
		maxLines = lines;
		layoutText();
	}

	/** Turns the page by itself every so many ticks (0 = never). */
	public final void setDuration(int ticks) {
		duration = ticks;
		this.ticks = 0;
	}

	public final int getTextHeight() {
		return textHeight;
	}

	/** Sets the height of the whole view. */
	public final void setViewHeight(int height) {
		setPos(attrs[2], height);
		layoutText();
	}

	/** Sets how far the content reaches, for the scroll limits. */
	public final void setScrollRange(int height) {
		textHeight = height;
		clampScroll();
	}

	/** Width of one wrapped line, 0 past the end. */
	public final int measureText(int line) {
		if (lines == null || line < 0 || line >= lines.length || lines[line] == null) {
			return 0;
		}
		return lines[line].getWidth();
	}

	public final void advance() {
		scrollBy(0, -viewHeight());
	}

	public final void retreat() {
		scrollBy(0, viewHeight());
	}

	public final void tick() {
		if (duration <= 0 || !scrollable) {
			return;
		}
		if (++ticks < duration) {
			return;
		}
		ticks = 0;
		if (current + 1 < total) {
			advance();
		} else {
			resetScroll();
		}
	}

	private int wrapWidth() {
		int width = attrs[2] > 0 ? attrs[2] : attrs[15] > 0 ? attrs[15] : MainCanvas.screenWidth - 20;
		return width - attrs[8] - attrs[10];
	}

	private int linesHeight(int count) {
		int h = 0;
		for (int i = 0; lines != null && i < count && i < lines.length; i++) {
			if (lines[i] != null) {
				h += lines[i].getHeight();
			}
		}
		return h;
	}

	/** The view height the text is shown in, without insets. */
	private int textViewHeight() {
		if (attrs[3] > 0) {
			return attrs[3] - attrs[9] - attrs[11];
		}
		if (maxLines > 0 && lines != null && lines.length > maxLines) {
			return linesHeight(maxLines);
		}
		return textHeight;
	}

	private void layoutText() {
		lines = text == null ? null : ColorText.wrap(text, font, wrapWidth());
		textHeight = linesHeight(lines == null ? 0 : lines.length);
		scrollable = textHeight > textViewHeight();
		int width = 0;
		for (int i = 0; lines != null && i < lines.length; i++) {
			width = Math.max(width, measureText(i));
		}
		attrs[13] = width;
		attrs[14] = textViewHeight();
		sizeToContent(0, 0);
		invalidate();
		clampScroll();
	}

	void sizeToContent(int right, int bottom) {
		super.sizeToContent(Math.max(right, attrs[13]), Math.max(bottom, textViewHeight()));
	}

	int contentHeight() {
		return Math.max(textHeight, super.contentHeight());
	}

	void syncScroller() {
		super.syncScroller();
		int view = viewHeight();
		if (view > 0) {
			total = Math.max(1, (textHeight + view - 1) / view);
			current = (scrollY + view - 1) / view;
			if (current >= total) {
				current = total - 1;
			}
		}
	}

	void paintContent(Graphics g) {
		if (lines == null) {
			return;
		}
		int left = attrs[6] + attrs[8];
		int top = attrs[7] + attrs[9];
		int[] clip = Utils.intersectRect(left, top, viewWidth(), viewHeight(), g.getClipX(), g.getClipY(),
				g.getClipWidth(), g.getClipHeight());
		g.setClip(clip[0], clip[1], clip[2], clip[3]);
		int x = left;
		int anchor = Graphics.LEFT | Graphics.TOP;
		if ((getAnchor() & Graphics.HCENTER) != 0) {
			x += viewWidth() >> 1;
			anchor = Graphics.HCENTER | Graphics.TOP;
		}
		int y = top - scrollY;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i] == null) {
				continue;
			}
			int h = lines[i].getHeight();
			if (y + h > top && y < top + viewHeight()) {
				g.setColor(isVisibleFlag() ? focusedColor : normalColor);
				lines[i].draw(g, x, y, anchor);
			}
			y += h;
		}
	}

	public LayoutNode copy() {
		Button copy = new Button(copyAttrs());
		copyFieldsTo(copy);
		copyState(copy);
		copy.styleId = styleId;
		copy.colorId = colorId;
		copy.normalColor = normalColor;
		copy.focusedColor = focusedColor;
		copy.maxLines = maxLines;
		copy.duration = duration;
		copy.setText(text);
		return copy;
	}
}
