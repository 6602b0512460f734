/*
 * Lays out and paints one text field inside a framed box: plain text in a Graphics font, laid-out
 * ColorText rich content, or a string drawn glyph by glyph from a BitmapFont2, with optional icons
 * and an underline. Behaviour is switched by bits in the flags word, set with setFlag3 and tested
 * with setWidthLimit. tick moves scrollOffset and paint adds it to the text's x. Text and bounds
 * changes run recalculate, updateScroll or both, so sizes and scroll state follow the latest
 * content.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextBox extends LayoutNode implements Paintable, Tickable {

	/**
	 * Bit 4 is set by updateScroll when text overflows; bit 1 makes tick move text right; 2, 8 and
	 * 16 shape scrolling; 32 widens the frame; 128 picks shadow over outline; 512 adds an
	 * underline; 1024, 4096 and 8192 choose the icon sprites.
	 */
	private int flags;

	/**
	 * Graphics anchor bits: 1 centers and 8 right-aligns horizontally, 2 centers and 32
	 * bottom-aligns vertically.
	 */
	public int align;

	public int normalColor;

	public int focusedColor;

	int normalFontIndex;

	int focusedFontIndex;

	/**
	 * -1 means no left-side icon; paint handles icons only for 0 and above.
	 */
	private byte iconIndex;
	private BitmapFont2 iconSet;
	private int iconOffsetX;
	private int iconOffsetY;

	// Image-based suffix icon
	private BitmapFont2 suffixIcon;
	private int normalSuffixIndex;
	private int focusedSuffixIndex;
	private int suffixFlags;

	String text;

	private ColorText richContent;

	private int textWidth;

	private int scrollOffset;

	private int scrollSpeed;

	private int scrollDelay;

	/**
	 * Ticks waited since the last step; a step happens once it reaches scrollDelay.
	 */
	private int scrollCounter;

	private int[] borderPixels;

	private BitmapFont2 scrollFont;

	private int scrollTextWidth;

	public final void setFlag3(int flag, boolean on) {
		if (on) {
			flags |= flag;
		} else {
			flags &= ~flag;
		}
	}

	/**
	 * True when any bit of mask is set in flags.
	 */
	protected final boolean setWidthLimit(int mask) {
		if ((flags & mask) != 0) {
			return true;
		}
		return false;
	}

	public final void setIconIndex(byte index, int bit) {
		iconIndex = index;
		setFlag3(bit, true);
	}

	/**
	 * Defaults: no icon, 6-pixel steps, bounce rather than wrap scrolling, and font index -1 so
	 * drawText uses plain drawString.
	 */
	public TextBox(int[] attrs) {
		super(attrs);
		iconIndex = -1;
		scrollSpeed = 6;
		scrollDelay = 3;
		setFlag3(8, false);
		normalFontIndex = -1;
		focusedFontIndex = -1;
		setState(4);
	}

	/**
	 * Grows the anchor size to fit the content, then clamps it to the limits, e.g. content width
	 * 120 with anchor 80 and limit 100 ends at 100.
	 */
	protected void recalculate() {
		int h = getContentHeight();
		textWidth = getContentWidth();
		if (h > getAnchorY()) {
			setAnchorY(h);
		}
		if (textWidth > getAnchorX()) {
			setAnchorX(textWidth);
		}
		if (getAnchorX() > getWidthLimit()) {
			setAnchorX(getWidthLimit());
		}
		if (getAnchorY() > getHeightLimit()) {
			setAnchorY(getHeightLimit());
		}
	}

	/**
	 * Rich content, once set, takes precedence over text for size as well as drawing.
	 */
	protected int getContentHeight() {
		if (richContent != null) {
			return richContent.getHeight();
		}
		return font.getHeight();
	}

	protected int getContentWidth() {
		if (richContent != null) {
			return richContent.getWidth();
		}
		if (text == null) {
			return 0;
		}
		return font.stringWidth(text);
	}

	private void updateScroll() {
		// Visible width is the box width minus the left and right insets; the offset and direction
		// reset so scrolling restarts from the left.
		int visibleWidth = attrs[4] - attrs[8] - attrs[10];
		if (visibleWidth < textWidth) {
			setFlag3(4, true);
		} else {
			setFlag3(4, false);
		}
		scrollOffset = 0;
		setFlag3(1, false);
	}

	public void paint() {
		Graphics g = MainCanvas.graphics;
		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;
		int[] clip = null;
		// With a focused ancestor, the Graphics clip and the later text clip are the absolute
		// bounds; otherwise the text clip starts from the whole screen while the frame is clipped
		// to the box.
		if (hasFocusedAncestor()) {
			clip = getAbsoluteBounds();
			g.setClip(clip[0], clip[1], clip[2], clip[3]);
		} else {
			clip = (new int[] { 0, 0, MainCanvas.screenWidth,
					MainCanvas.screenHeight });
			g.setClip(attrs[6], attrs[7], attrs[4], attrs[5]);
		}

		if (isVisibleFlag()) {
			x = attrs[6];
			y = attrs[7];
			w = attrs[4];
			h = attrs[5];
			int[] bounds = getBaseCoords();

			// Bit 32 widens the frame outward on each side instead of insetting the colour bands
			// vertically.
			if (setWidthLimit(32) && bounds != null) {
				x -= bounds.length;
				w += bounds.length * 2;
			}

			UiRenderer.drawFramedBox(g, x, y, w, h, bounds, getScaledCoords(),
					getExtentsB(), iconSet, iconOffsetX, iconOffsetY);

			int pixelsHeight = 0;
			if (extras != null) {
				pixelsHeight = extras.length - 1;
			}

			if (!setWidthLimit(32)) {
				y += pixelsHeight;
				h -= pixelsHeight * 2;
			}

			int pixelX = x + pixelsHeight;
			int pixelY = y;
			int pixelW = w - pixelsHeight * 2 - 1;
			int pixelH = h;
			UiRenderer.drawColorBands(g, borderPixels, pixelX, pixelY, pixelW,
					pixelH, setWidthLimit(64), true);
		} else {
			// When isVisibleFlag is false, the frame is drawn only if extras is set, using the
			// corner offsets and extents A.
			if (extras != null) {
				x = attrs[6];
				y = attrs[7];
				w = attrs[4];
				h = attrs[5];

				if (setWidthLimit(32)) {
					x -= extras.length;
					w += extras.length * 2;
				}

				UiRenderer.drawFramedBox(g, x, y, w, h, extras,
						getCornerOffsets(), getExtentsA(), iconSet, iconOffsetX,
						iconOffsetY);

				int pixelsHeight = extras.length - 1;
				if (!setWidthLimit(32)) {
					y += pixelsHeight;
					h -= pixelsHeight * 2;
				}

				UiRenderer.drawColorBands(g, borderPixels, x + pixelsHeight, y,
						w - pixelsHeight * 2 - 1, h, setWidthLimit(64), false);
			}
		}

		// Suffix drawing logic using BitmapFont2
		if (suffixIcon != null) {
			int suffixX = attrs[6];
			int suffixY = attrs[7];

			// Bit 1 or 8 moves the suffix by half or all of getPosX(), bit 2 or 32 by half or all
			// of getPosY(); suffixFlags is also the anchor.
			if ((suffixFlags & 1) != 0) {
				suffixX += getPosX() >> 1;
			} else if ((suffixFlags & 8) != 0) {
				suffixX += getPosX();
			}

			if ((suffixFlags & 2) != 0) {
				suffixY += getPosY() >> 1;
			} else if ((suffixFlags & 32) != 0) {
				suffixY += getPosY();
			}

			int suffixFrame = isVisibleFlag() ? focusedSuffixIndex
					: normalSuffixIndex;
			suffixIcon.drawAligned(g, suffixFrame, suffixX, suffixY, 0,
					suffixFlags);
		}

		if (text != null) {
			if (scrollFont != null) {
				// Content origin is the box position plus the insets attrs[8] and attrs[9] and the
				// offsets attrs[17] and attrs[18].
				x = attrs[17] + attrs[6] + attrs[8];
				y = attrs[18] + attrs[7] + attrs[9];

				if ((align & 2) != 0) {
					y += getPosY() >> 1;
				} else if ((align & 32) != 0) {
					y += getPosY();
				}

				// Centered text moves by half getPosX() and back by half the glyph width, e.g. 100
				// and 40 give +30.
				if ((align & 1) != 0) {
					x += getPosX() >> 1;
					x -= scrollTextWidth >> 1;
				} else if ((align & 8) != 0) {
					x += getPosX();
					x -= scrollTextWidth;
				}

				// Anchor 6 is VCENTER|LEFT; characters missing from the charset get width 0 and do
				// not advance x.
				for (int i = 0; i < text.length(); i++) {
					char c = text.charAt(i);
					int index = scrollFont.indexOfChar(c);
					scrollFont.drawAligned(g, index, x, y, 0, 6);
					x += scrollFont.getFrameWidth(index);
				}
			} else {
				x = attrs[17] + attrs[6] + attrs[8];
				y = attrs[18] + attrs[7] + attrs[9];
				w = attrs[4] - attrs[8] - attrs[10];
				h = attrs[5] - attrs[9] - attrs[11];

				int textX = x + scrollOffset;
				int textY = y;
				// Room for the left icon: 1024 or 8192 shift the text 16 and narrow it 16, 4096
				// shifts it 24 and narrows it 12.
				if (iconIndex >= 0) {
					if (!setWidthLimit(1024) && !setWidthLimit(8192)) {
						if (setWidthLimit(4096)) {
							textX += 24;
							w -= 12;
						}
					} else {
						textX += 16;
						w -= 16;
					}
				}

				if ((align & 1) != 0) {
					textX += w / 2;
				} else if ((align & 8) != 0) {
					textX += w;
				}

				// drawString rejects VCENTER, so centering is done by hand and the anchor switched
				// to TOP, e.g. h 30 and content height 16 move the text down 7.
				int a = align;
				if ((a & 2) != 0) {
					a ^= 2;
					textY += (h - getContentHeight()) / 2;
					a |= 16;
				} else if ((a & 32) != 0) {
					textY += h;
				}

				// Clips to the unshifted content area, so scrolled text is cut at the insets.
				int[] tempClip = Utils.intersectRect(clip[0], clip[1], clip[2],
						clip[3], x, y, w, h);
				g.setClip(tempClip[0], tempClip[1], tempClip[2], tempClip[3]);

				drawText(g, textX, textY, a);

				// Underline one pixel above the bottom edge, inset one pixel at each end.
				if (setWidthLimit(512)) {
					int color = isVisibleFlag() ? focusedColor : normalColor;
					int startY = y + h - 1;
					int startX = x + 1;
					int endY = startY;
					int endX = startX + w - 2;

					g.setColor(color);
					g.drawLine(startX, startY, endX, endY);
				}

				// The icon is centered at mid-height near the left edge, from the sprite set
				// chosen by the same flag as the text shift.
				if (iconIndex >= 0) {
					if (setWidthLimit(1024)) {
						if (UiRenderer.tileSprites != null) {
							UiRenderer.tileSprites.drawAligned(g, iconIndex,
									x + 8, y + h / 2, 0, 3);
						}
					} else if (setWidthLimit(4096)) {
						if (UiRenderer.frameSprites != null) {
							UiRenderer.frameSprites.drawAligned(g, iconIndex,
									x + 12, y + h / 2, 0, 3);
						}
					} else if (setWidthLimit(8192)) {
						if (UiRenderer.barSprites != null) {
							UiRenderer.barSprites.drawAligned(g, iconIndex,
									x + 8, y + h / 2, 0, 3);
						}
					}
				}
			}
		}

		// Restores the full-screen clip and default font so later painting is unaffected.
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.setFont(Formatter.defaultFont);
	}

	protected void drawText(Graphics g, int x, int y, int align) {
		int color = isVisibleFlag() ? focusedColor : normalColor;
		if (richContent != null) {
			g.setColor(color);
			richContent.draw(g, x, y, align);
			return;
		}
		// Index -1 means plain drawString; any other index goes to UiRenderer as shadow text under
		// bit 128, outlined text otherwise.
		int index = isVisibleFlag() ? focusedFontIndex : normalFontIndex;
		g.setFont(font);
		if (index != -1) {
			if (setWidthLimit(128)) {
				UiRenderer.drawShadowText(g, index, color, text, x, y, align);
			} else {
				UiRenderer.drawOutlinedText(g, index, color, text, x, y, align);
			}
		} else {
			g.setColor(color);
			g.drawString(text, x, y, align);
		}
	}

	public final void tick() {
		// Steps only when bits 2 and 4 are both set; with delay 3 the offset moves once every
		// fourth call.
		boolean canScroll = true;
		if (!setWidthLimit(2))
			canScroll = false;
		if (!setWidthLimit(4))
			canScroll = false;

		if (canScroll) {
			if (setWidthLimit(16)) {
				if (!isVisibleFlag()) {
					LayoutNode parent = getParent();
					if (parent == null || !parent.isVisibleFlag()) {
						scrollOffset = 0;
						return;
					}
				}
			}

			if (scrollCounter < scrollDelay) {
				scrollCounter++;
				return;
			}
			scrollCounter = 0;

			// Bounce mode: text moves left until the offset falls below limit - 2, then right
			// until it passes 2. Width 100 and text 130 give limit -30, so the offset goes 0, -6 …
			// -36, then back up to 6.
			if (setWidthLimit(1)) {
				if (scrollOffset <= 2) {
					scrollOffset += scrollSpeed;
				} else {
					setFlag3(1, false);
				}
			} else {
				if (!setWidthLimit(8)) {
					int limit = attrs[4] - textWidth - attrs[8] - attrs[10];
					if (scrollOffset < limit - 2) {
						setFlag3(1, true);
						return;
					}
				}

				scrollOffset -= scrollSpeed;

				// Wrap mode (bit 8): once the text is fully off the left edge it restarts at the
				// right edge.
				if (scrollOffset + textWidth < 0 && setWidthLimit(8)) {
					scrollOffset = attrs[4] - attrs[8] - attrs[10];
				}
			}
		}
	}

	public final String getText() {
		return text;
	}

	/**
	 * extras is always replaced; the icon set and its offsets change only when set is non-null.
	 */
	public final void setIconSet(int[] offsets, BitmapFont2 set, int x, int y) {
		extras = offsets;
		if (set != null) {
			iconSet = set;
			iconOffsetX = x;
			iconOffsetY = y;
		}
	}

	/** The suffix icon (a check mark, for example), or null. */
	public final BitmapFont2 getIcon() {
		return suffixIcon;
	}

	public final void setIconOffsetY(int y) {
		iconOffsetY = y;
	}

	// Sets the image suffix icon
	public final void setSuffixIcon(BitmapFont2 set, int normalIdx,
			int focusedIdx, int flags) {
		suffixIcon = set;
		focusedSuffixIndex = focusedIdx;
		normalSuffixIndex = normalIdx;
		suffixFlags = flags;
	}

	public final void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		updateScroll();
	}

	/**
	 * focusedColor -1 means reuse the normal color.
	 */
	public final void setTextAndColors(String text, int normalColor,
			int focusedColor, int align) {
		this.text = text;
		this.normalColor = normalColor;
		this.focusedColor = normalColor;
		if (focusedColor != -1) {
			this.focusedColor = focusedColor;
		}
		this.align = align;
		recalculate();
	}

	public final void setBorderPixels(int[] pixels, boolean enable) {
		borderPixels = pixels;
		setFlag3(64, enable);
	}

	/**
	 * Sets the normal font index; the focused index follows it only while still -1.
	 */
	public final void setNormalColor(int index) {
		normalFontIndex = index;
		if (focusedFontIndex == -1) {
			focusedFontIndex = index;
		}
	}

	public final void setFocusedColor(int index) {
		focusedFontIndex = index;
	}

	public final void setVisibleFlag(boolean visible) {
		super.setVisibleFlag(visible);
		if (!visible) {
			scrollOffset = 0;
		}
	}

	/**
	 * Blank text or an unknown font index leaves the box unchanged. The charset must be selected
	 * before measuring.
	 */
	public final void setTextWithFont(String text, int fontIndex) {
		if (Utils.isBlank(text)) {
			return;
		}
		BitmapFont2 sprite = UiRenderer.getSprite(fontIndex);
		if (sprite == null) {
			return;
		}
		scrollFont = sprite;
		scrollFont.selectCharset();
		setText(text);
		scrollTextWidth = 0;

		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int index = scrollFont.indexOfChar(c);
			scrollTextWidth += scrollFont.getFrameWidth(index);
		}
	}

	public final void setText(String text) {
		this.text = text;
		recalculate();
		updateScroll();
	}

	public final void setRichText(String text) {
		richContent = ColorText.layout(text, font);
		recalculate();
		updateScroll();
	}

	/**
	 * copyTo overwrites the constructor defaults, flags included; object and array fields are
	 * shared by reference.
	 */
	public LayoutNode copy() {
		int[] attrsCopy = copyAttrs();

		TextBox copy = new TextBox(attrsCopy);

		super.copyFieldsTo(copy);
		copyTo(copy);
		return copy;
	}

	protected final void copyTo(TextBox t) {
		t.align = align;
		t.focusedColor = focusedColor;
		t.normalColor = normalColor;
		t.normalFontIndex = normalFontIndex;
		t.focusedFontIndex = focusedFontIndex;
		t.iconSet = iconSet;
		t.iconOffsetX = iconOffsetX;
		t.iconOffsetY = iconOffsetY;
		t.suffixIcon = suffixIcon;
		t.normalSuffixIndex = normalSuffixIndex;
		t.focusedSuffixIndex = focusedSuffixIndex;
		t.suffixFlags = suffixFlags;
		t.text = text;
		t.textWidth = textWidth;
		t.scrollOffset = scrollOffset;
		t.scrollSpeed = scrollSpeed;
		t.scrollDelay = scrollDelay;
		t.scrollCounter = scrollCounter;
		t.borderPixels = borderPixels;
		t.iconIndex = iconIndex;
		t.richContent = richContent;
		t.scrollFont = scrollFont;
		t.scrollTextWidth = scrollTextWidth;
		t.flags = flags;
	}

}
