/*
 * Static drawing helpers and shared UI state for a J2ME screen. Sprite sheets and images are
 * loaded from "/common/" by loadResources, and getSprite hands them out by id: eight fixed ids map
 * to preloaded fields, and any other id is loaded lazily into a hashtable. A few animated panels
 * and one tip sprite live in static slots; the show methods arm them, and the per-frame render
 * methods advance and draw them, dropping a panel once it stops playing. drawFramedBox is the main
 * box painter: it draws colour rings, a fill (translucent colours go through cached RGB images),
 * an optional gradient, tiled or sprite commands, and sprite corners and edges. clearImageCaches
 * drops all three caches.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiRenderer {
	/**
	 * Sprite sheets loaded from /common/. loadResources sets most of them, drawItemBadge sets
	 * slotSprites lazily, and getSprite returns eight of them for fixed ids. Each stays null until
	 * its load succeeds.
	 */
	public static BitmapFont2 frameSprites;
	public static BitmapFont2 barSprites;
	public static BitmapFont2 slotSprites;
	private static BitmapFont2 buttonSprites;
	public static BitmapFont2 dialogSprites;
	private static BitmapFont2 iconSprites;
	private static BitmapFont2 tabSprites;
	public static BitmapFont2 fontSprites;
	private static BitmapFont2 listSprites;
	private static BitmapFont2 scrollSprites;
	/**
	 * Defaults to 6. loadResources replaces it with the width of frame 1 of the list sheet when
	 * that sheet loads.
	 */
	public static int listItemHeight;
	/**
	 * loadSprite returns null for any id below this value, which is 500.
	 */
	private static short baseSpriteId;
	public static boolean paused;
	public static int flagValue;
	public static Image blockImage;
	public static Image missImage;
	public static Image v0Image;
	public static Image v0ImageAlias;
	public static int v0Height;
	public static int v0AltHeight;
	public static BitmapFont2 tileSprites;
	public static BitmapFont2 gaugeSprites;
	static Image splashImage;
	private static GameSprite tipPanel;
	/**
	 * Panel slots. showPanelAt loads a sprite into a slot if the slot is empty, and renderPanels
	 * sets the slot back to null once its sprite stops playing.
	 */
	private static GameSprite mainPanel;
	private static GameSprite rightPanel;
	public static GameSprite rightPanelAlt;
	private static GameSprite bottomPanel;
	private static int highlightX;
	private static int highlightY;
	private static int highlightW;
	private static int highlightH;
	/**
	 * Counts the renderHighlight calls left before the rectangle disappears. setHighlight sets it
	 * to 5, and showTip and hideTip reset it to 0.
	 */
	private static int highlightTimer;
	/**
	 * Caches keyed by Integer: spriteCache by sheet id, colorImageCache by ARGB colour, and
	 * barImageCache by packed sheet id and frame.
	 */
	private static Hashtable spriteCache;
	private static Hashtable colorImageCache;
	private static Hashtable barImageCache;
	/**
	 * Frame array for drawFramedBox: entry 0 is the fill colour and entry 1 is a single one-pixel
	 * ring drawn under it.
	 */
	private static final int[] progressFrame = { 512, 512 };
	/**
	 * Same layout as progressFrame: fill colour first, then one outer ring colour.
	 */
	private static final int[] panelColors = { 2367772, 4143666 };
	public static boolean dirty;

	static {
		UiRenderer.dirty = false;
		UiRenderer.listItemHeight = 6;
		UiRenderer.baseSpriteId = 500;
		UiRenderer.paused = true;
	}

	/**
	 * Unlike getSprite, this neither caches nor checks the fixed sheets, so each call loads the
	 * sheet again.
	 */
	public static BitmapFont2 loadSprite(final int n) {
		if (n - UiRenderer.baseSpriteId < 0) {
			return null;
		}
		return BitmapFont2.load("/common/", (short) n, true);
	}

	/**
	 * Drawing order sets stacking: bottomPanel is drawn last and appears on top. Each panel is
	 * updated and drawn before isPlaying is checked, so a panel that stops during update is still
	 * drawn on that pass and its slot is cleared afterwards.
	 */
	public static void renderPanels(final Graphics graphics) {
		if (UiRenderer.mainPanel != null) {
			UiRenderer.mainPanel.update();
			UiRenderer.mainPanel.draw(graphics, 0, 0);
			if (!UiRenderer.mainPanel.isPlaying()) {
				UiRenderer.mainPanel = null;
			}
		}
		if (UiRenderer.rightPanel != null) {
			UiRenderer.rightPanel.update();
			UiRenderer.rightPanel.draw(graphics, 0, 0);
			if (!UiRenderer.rightPanel.isPlaying()) {
				UiRenderer.rightPanel = null;
			}
		}
		if (UiRenderer.rightPanelAlt != null) {
			UiRenderer.rightPanelAlt.update();
			UiRenderer.rightPanelAlt.draw(graphics, 0, 0);
			if (!UiRenderer.rightPanelAlt.isPlaying()) {
				UiRenderer.rightPanelAlt = null;
			}
		}
		if (UiRenderer.bottomPanel != null) {
			UiRenderer.bottomPanel.update();
			UiRenderer.bottomPanel.draw(graphics, 0, 0);
			if (!UiRenderer.bottomPanel.isPlaying()) {
				UiRenderer.bottomPanel = null;
			}
		}
	}

	public static void showPanel(final int n, final boolean b) {
		showPanelAt(n, -1, -1, -1, b);
	}

	/**
	 * An unknown panel id does nothing. An existing sprite in the slot is reused, so showing a
	 * panel that is already playing restarts it rather than adding a second copy.
	 */
	public static void showPanelAt(final int n, final int n2, final int n3, final int actionId, final boolean looping) {
		int centerX = MainCanvas.centerX;
		int centerY = 160;
		// Both coordinates must be positive to override the default of (MainCanvas.centerX, 160).
		// For example, (0, 200) falls back to the default. The two right-side panels ignore this
		// position and always sit 100 px from the right edge and 50 px below the vertical centre.
		if (n2 > 0 && n3 > 0) {
			centerX = n2;
			centerY = n3;
		}
		GameSprite gameSprite = null;
		switch (n) {
		case 1207: {
			if (UiRenderer.mainPanel == null) {
				UiRenderer.mainPanel = GameSprite.loadSprite(1207, false);
			}
			UiRenderer.mainPanel.setOffset(centerX, centerY);
			gameSprite = UiRenderer.mainPanel;
			break;
		}
		case 1232: {
			if (UiRenderer.rightPanel == null) {
				UiRenderer.rightPanel = GameSprite.loadSprite(1232, false);
			}
			UiRenderer.rightPanel.setOffset(MainCanvas.screenWidth - 100, MainCanvas.centerY + 50);
			gameSprite = UiRenderer.rightPanel;
			break;
		}
		case 1233: {
			if (UiRenderer.rightPanelAlt == null) {
				UiRenderer.rightPanelAlt = GameSprite.loadSprite(1233, false);
			}
			UiRenderer.rightPanelAlt.setOffset(MainCanvas.screenWidth - 100, MainCanvas.centerY + 50);
			gameSprite = UiRenderer.rightPanelAlt;
			break;
		}
		case 1236: {
			if (UiRenderer.bottomPanel == null) {
				UiRenderer.bottomPanel = GameSprite.loadSprite(1236, false);
			}
			UiRenderer.bottomPanel.setOffset(centerX, centerY);
			gameSprite = UiRenderer.bottomPanel;
			break;
		}
		}
		if (gameSprite != null) {
			gameSprite.setPlaying(true);
			gameSprite.setLooping(looping);
			// A negative actionId keeps the sprite's current action. In every case playback
			// restarts at frame 1.
			if (actionId >= 0) {
				gameSprite.setActionId(actionId);
			}
			gameSprite.setFrame(1);
		}
	}

	/**
	 * Only clears the playing flag. The next renderPanels call notices this and releases the slot.
	 */
	public static void hidePanel(final GameSprite gameSprite) {
		if (gameSprite == null) {
			return;
		}
		gameSprite.setPlaying(false);
	}

	/**
	 * Does nothing until loadResources has loaded the tip sprite. The stored offset subtracts the
	 * map offset at call time, while renderTip passes the map offset at draw time. Zeroing
	 * highlightTimer cancels any pending highlight.
	 */
	public static void showTip(final int n, final int n2, final int n3) {
		if (UiRenderer.tipPanel == null) {
			return;
		}
		UiRenderer.highlightTimer = 0;
		UiRenderer.tipPanel.setOffset(n - TileMap.offsetX, n2 - TileMap.offsetY);
		UiRenderer.tipPanel.setPlaying(true);
		UiRenderer.tipPanel.setLooping(true);
		UiRenderer.tipPanel.setActionAndFrame(n3, 1);
	}

	public static void renderTip(final Graphics graphics) {
		final int offsetX = TileMap.offsetX;
		final int offsetY = TileMap.offsetY;
		if (UiRenderer.tipPanel == null) {
			return;
		}
		UiRenderer.tipPanel.update();
		UiRenderer.tipPanel.draw(graphics, offsetX, offsetY);
	}

	public static void hideTip() {
		UiRenderer.highlightTimer = 0;
		if (UiRenderer.tipPanel == null) {
			return;
		}
		UiRenderer.tipPanel.setPlaying(false);
	}

	/**
	 * Hiding the tip first means a tip and a highlight are never armed together by this call.
	 */
	public static void setHighlight(final int highlightX, final int highlightY, final int highlightW,
			final int highlightH) {
		hideTip();
		UiRenderer.highlightX = highlightX;
		UiRenderer.highlightY = highlightY;
		UiRenderer.highlightW = highlightW;
		UiRenderer.highlightH = highlightH;
		UiRenderer.highlightTimer = 5;
	}

	/**
	 * The rectangle is drawn in pure red only on calls where actionTimer is even, which makes it
	 * blink. After five calls it stops for good until setHighlight is called again.
	 */
	public static void renderHighlight(final Graphics graphics) {
		if (UiRenderer.highlightTimer > 0) {
			--UiRenderer.highlightTimer;
			if ((MainCanvas.actionTimer & 0x1) == 0x0) {
				graphics.setColor(16711680);
				graphics.drawRect(UiRenderer.highlightX, UiRenderer.highlightY, UiRenderer.highlightW,
						UiRenderer.highlightH);
			}
		}
	}

	/**
	 * Clears only the lazily loaded sheets. The fixed sheets held in fields are untouched.
	 */
	public static void clearSpriteCache(final boolean b) {
		if (UiRenderer.spriteCache != null) {
			UiRenderer.spriteCache.clear();
		}
	}

	/**
	 * A negative id returns null. The eight fixed ids return their fields, which stay null until
	 * loadResources runs. Any other id, including 3 and 99 even though loadResources loads them
	 * into fields, goes through spriteCache. A failed load is not cached, so it is retried on the
	 * next call.
	 */
	public static BitmapFont2 getSprite(final int n) {
		if (n < 0) {
			return null;
		}
		switch (n) {
		case 1: {
			return UiRenderer.iconSprites;
		}
		case 2: {
			return UiRenderer.frameSprites;
		}
		case 4: {
			return UiRenderer.barSprites;
		}
		case 20: {
			return UiRenderer.buttonSprites;
		}
		case 21: {
			return UiRenderer.tabSprites;
		}
		case 50: {
			return UiRenderer.dialogSprites;
		}
		case 103: {
			return UiRenderer.listSprites;
		}
		case 1002: {
			return UiRenderer.scrollSprites;
		}
		default: {
			BitmapFont2 sprite = null;
			if (UiRenderer.spriteCache == null) {
				UiRenderer.spriteCache = new Hashtable();
			}
			final Integer n2 = new Integer(n);
			final Object value = UiRenderer.spriteCache.get(n2);
			if (value != null) {
				sprite = (BitmapFont2) value;
			} else {
				sprite = BitmapFont2.load("/common/", (short) n, true);
				if (sprite != null) {
					UiRenderer.spriteCache.put(n2, sprite);
				}
			}
			return sprite;
		}
		}
	}

	/**
	 * All loading is inside one try. The first exception stops the remaining loads and is
	 * swallowed, so later fields keep their previous values (null on the first run).
	 */
	public static void loadResources() {
		try {
			UiRenderer.barSprites = BitmapFont2.load("/common/", (short) 4, true);
			UiRenderer.fontSprites = BitmapFont2.load("/common/", (short) 99, true);
			UiRenderer.listSprites = BitmapFont2.load("/common/", (short) 103, true);
			UiRenderer.frameSprites = BitmapFont2.load("/common/", (short) 2, true);
			UiRenderer.tileSprites = BitmapFont2.load("/common/", (short) 3, true);
			UiRenderer.scrollSprites = BitmapFont2.load("/common/", (short) 1002, true);
			UiRenderer.buttonSprites = BitmapFont2.load("/common/", (short) 20, true);
			UiRenderer.dialogSprites = BitmapFont2.load("/common/", (short) 50, true);
			UiRenderer.iconSprites = BitmapFont2.load("/common/", (short) 1, true);
			UiRenderer.tabSprites = BitmapFont2.load("/common/", (short) 21, true);
			if (UiRenderer.listSprites != null) {
				UiRenderer.listItemHeight = UiRenderer.listSprites.getFrameWidth(1);
			}
			UiRenderer.iconImages = new Image[10];
			for (int i = 0; i < UiRenderer.iconImages.length; ++i) {
				UiRenderer.iconImages[i] = Formatter.loadImage(new StringBuffer().append("/common/ic")
						.append(i).append(".png").toString());
			}
			Formatter.loadImage("/common/f.png");
			UiRenderer.pointImage = Formatter.loadImage("/common/p.png");
			UiRenderer.blockImage = Formatter.loadImage("/common/block.png");
			UiRenderer.missImage = Formatter.loadImage("/common/miss.png");
			// Both fields point to the same image, so v0Height and v0AltHeight always end up
			// equal.
			UiRenderer.v0Image = (UiRenderer.v0ImageAlias = Formatter.loadImage("/common/v0.png"));
			if (UiRenderer.v0Image != null) {
				UiRenderer.v0Height = UiRenderer.v0Image.getHeight();
			}
			if (UiRenderer.v0ImageAlias != null) {
				UiRenderer.v0AltHeight = UiRenderer.v0ImageAlias.getHeight();
			}
			// The tip sprite is loaded stopped. showTip starts it.
			if ((UiRenderer.tipPanel = GameSprite.loadSprite(1204, false)) != null) {
				UiRenderer.tipPanel.setPlaying(false);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns null before loadResources has run, and for any index outside 0..9.
	 */
	public static Image getIconImage(final int n) {
		if (UiRenderer.iconImages == null) {
			return null;
		}
		if (n >= 0 && n < UiRenderer.iconImages.length) {
			return UiRenderer.iconImages[n];
		}
		return null;
	}

	/**
	 * Three overlapping fills cut a two-step bevel into each corner. For 10x10 at (0,0) they are
	 * (2,0,6,10), (1,1,8,8) and (0,2,10,6). Heights of 4 or less get a plain rectangle.
	 */
	public static void fillBeveledRect(final Graphics graphics, final int n, final int n2, final int n3,
			final int n4) {
		if (n4 <= 4) {
			graphics.fillRect(n, n2, n3, n4);
			return;
		}
		graphics.fillRect(n + 2, n2, n3 - 4, n4);
		graphics.fillRect(n + 1, n2 + 1, n3 - 2, n4 - 2);
		graphics.fillRect(n, n2 + 2, n3, n4 - 4);
	}

	/**
	 * Same idea as fillBeveledRect with a one-pixel notch: for 6x6 at (0,0) the fills are
	 * (0,1,6,4) and (1,0,4,6).
	 */
	public static void fillThinBeveledRect(final Graphics graphics, final int n, final int n2, final int n3,
			final int n4) {
		if (n4 <= 2) {
			graphics.fillRect(n, n2, n3, n4);
			return;
		}
		graphics.fillRect(n, n2 + 1, n3, n4 - 2);
		graphics.fillRect(n + 1, n2, n3 - 2, n4);
	}

	public static void drawFramedBox(final Graphics graphics, final int n, final int n2, final int n3, final int n4,
			final int[] frame, final int[] array, final int[] array2, final BitmapFont2 frameSprite, final int topFrame,
			final int bottomFrame) {
		drawFramedBox(graphics, n, n2, n3, n4, frame, array, array2, frameSprite, topFrame, bottomFrame, false);
	}

	/**
	 * Order of painting: colour rings, fill, gradient, the first command if it is a tiled fill,
	 * frameSprite corners, the remaining commands, and finally border edges with corners on top.
	 * Example: frame {F, A, B} on 20x10 at (0,0) fills A over 20x10, B over (1,1,18,8), and F over
	 * (2,2,16,6).
	 */
	public static void drawFramedBox(final Graphics graphics, final int x, final int y, final int width, final int height,
			final int[] frame, final int[] gradient, final int[] commands, final BitmapFont2 frameSprite, final int topFrame,
			final int bottomFrame, final boolean insetFill) {
		if (frame == null) {
			return;
		}
		final int length = frame.length;
		if (length <= 0) {
			return;
		}
		int fillInsetX = 0;
		int fillInsetY = 0;
		int spriteBorder = 0;
		int boxX = x;
		int boxY = y;
		int boxWidth = width;
		int boxHeight = height;
		// Index 0 is the fill colour, so rings start at 1. A negative entry ends the rings and
		// instead insets the box by 2 px for a sprite border. That border always reads its sheet
		// id as -frame[1] and its frames from entries 2 to 4, or 2 to 7 when the array has 8 or
		// more entries.
		for (int i = 1; i < length; ++i) {
			final int entry = frame[i];
			if (entry < 0) {
				boxX += 2;
				boxY += 2;
				boxWidth -= 4;
				boxHeight -= 4;
				spriteBorder = 1;
				// With insetFill set, the colour fill is pulled in by the corner frame size minus 3
				// so it stays inside rounded sprite corners. An 8x8 corner insets the fill by 5 on
				// each side.
				if (insetFill && frame.length >= 5) {
					final BitmapFont2 sprite;
					if ((sprite = getSprite(-frame[1])) != null) {
						final int topCorner = frame[2];
						fillInsetX = sprite.getFrameWidth(topCorner) - 3;
						fillInsetY = sprite.getFrameHeight(topCorner) - 3;
					}
				}
				break;
			}
			graphics.setColor(entry);
			graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
			++boxX;
			++boxY;
			boxWidth -= 2;
			boxHeight -= 2;
		}
		// A fill of -1 skips both the fill and the gradient. Colours with a partial alpha byte are
		// drawn translucently by fillColorRect.
		final int fillColor = frame[0];
		if (fillColor != -1) {
			fillColorRect(graphics, fillColor, boxX + fillInsetX, boxY + fillInsetY, boxWidth - (fillInsetX << 1),
					boxHeight - (fillInsetY << 1));
			// gradient layout: mode, offset, band height, start color, end color, steps
			if (gradient != null && gradient.length >= 6) {
				final int mode = gradient[0];
				final int offset = gradient[1];
				int bandHeight = gradient[2];
				final int fromColor = gradient[3];
				final int toColor = gradient[4];
				final int steps = gradient[5];
				int bandY = 0;
				// Mode 0 places the band offset pixels below the inner top. Mode 1 ends it offset
				// pixels above the inner bottom, so boxY 10, height 40, offset 4 and band 8 give
				// bandY 38. Mode 2 halves the band and draws it start to end, then end back to
				// start. Any other mode leaves bandY at 0.
				switch (mode) {
				case 0: {
					bandY = boxY + offset;
					break;
				}
				case 1: {
					bandY = boxY + boxHeight - offset - bandHeight;
					break;
				}
				case 2: {
					bandY = boxY + offset;
					bandHeight /= 2;
					break;
				}
				}
				fillGradientBar(graphics, boxX, bandY, boxWidth, bandHeight, fromColor, toColor, steps);
				if (mode == 2) {
					fillGradientBar(graphics, boxX, bandY + bandHeight, boxWidth, bandHeight, toColor, fromColor, steps);
				}
			}
		}
		// The first pass looks only at the first command. If its anchor field is negative, it
		// tiles the inner box and returns 6 so the second pass skips that command; otherwise it
		// returns 0 and the second pass starts at the beginning. This keeps a tiled background
		// under the frameSprite corners.
		final int drawCommands = drawCommands(graphics, boxX, boxY, boxWidth, boxHeight, x, y, commands, 0, true);
		if (frameSprite != null) {
			drawSpriteEdges(graphics, boxX, boxY, boxWidth, boxHeight, frameSprite, topFrame, bottomFrame);
		}
		drawCommands(graphics, boxX, boxY, boxWidth, boxHeight, x, y, commands, drawCommands, false);
		if (spriteBorder != 0 && frame.length >= 5) {
			final int spriteId = -frame[1];
			final int topCorner = frame[2];
			final int leftEdge = frame[3];
			final int topEdge = frame[4];
			int bottomCorner = topCorner;
			int rightEdge = leftEdge;
			int bottomEdge = topEdge;
			if (frame.length >= 8) {
				bottomCorner = frame[5];
				rightEdge = frame[6];
				bottomEdge = frame[7];
			}
			final BitmapFont2 sprite;
			if ((sprite = getSprite(spriteId)) != null) {
				// Edges are clipped to leave the corner size minus 2 free at each end, and are
				// tiled from the outer x or y in steps of the edge frame's size. clipRect only
				// narrows the caller's clip, which is restored after each edge pair.
				final int cornerWidth = sprite.getFrameWidth(topCorner) - 2;
				final int cornerHeight = sprite.getFrameHeight(topCorner) - 2;
				final int right = x + width;
				final int bottom = y + height;
				final int clipX = graphics.getClipX();
				final int clipY = graphics.getClipY();
				final int clipWidth = graphics.getClipWidth();
				final int clipHeight = graphics.getClipHeight();
				final int frameWidth;
				if ((frameWidth = sprite.getFrameWidth(topEdge)) > 0) {
					graphics.clipRect(x + cornerWidth, y, width - (cornerWidth << 1), height);
					for (int j = x; j < right; j += frameWidth) {
						// Anchors are Graphics constants: 36 is BOTTOM|LEFT, 20 is TOP|LEFT, 24 is
						// TOP|RIGHT and 40 is BOTTOM|RIGHT.
						sprite.drawAligned(graphics, bottomEdge, j, bottom, 2, 36);
						sprite.drawAligned(graphics, topEdge, j, y, 0, 20);
					}
					graphics.setClip(clipX, clipY, clipWidth, clipHeight);
				}
				final int frameHeight;
				if ((frameHeight = sprite.getFrameHeight(leftEdge)) > 0) {
					graphics.clipRect(x, y + cornerHeight, width, height - (cornerHeight << 1));
					for (int k = y; k < bottom; k += frameHeight) {
						sprite.drawAligned(graphics, leftEdge, x, k, 0, 20);
						sprite.drawAligned(graphics, rightEdge, right, k, 1, 24);
					}
					graphics.setClip(clipX, clipY, clipWidth, clipHeight);
				}
				// Corners are drawn last, on the outer rectangle, so they cover the ends of the
				// edge tiles.
				drawSpriteEdges(graphics, x, y, width, height, sprite, topCorner, bottomCorner);
			}
		}
	}

	/**
	 * Commands are groups of six ints: sheet id, frame, x and y offsets from the outer box origin
	 * (n5, n6), a value passed through to drawAligned, and an anchor. A negative anchor means:
	 * tile the inner box with that sheet and frame. Returns the index where the next pass should
	 * resume, the array length after a full pass, or 0 on any exception. An exception happens, for
	 * example, when the length is not a multiple of six.
	 */
	private static final int drawCommands(final Graphics graphics, final int n, final int n2, final int n3,
			final int n4, final int n5, final int n6, final int[] array, final int i, final boolean b) {
		if (array == null) {
			return 0;
		}
		try {
			final int length = array.length;
			int next;
			for (int j = i; j < length; j = next) {
				final int n7 = array[j++];
				final int n8 = array[j++];
				final int n9 = array[j++];
				final int n10 = array[j++];
				final int n11 = array[j++];
				final int n12 = array[j++];
				if (b) {
					if (n12 < 0) {
						fillTiledRect(graphics, n, n2, n3, n4, n7, n8);
						return j;
					}
					return 0;
				} else if (n12 < 0) {
					fillTiledRect(graphics, n, n2, n3, n4, n7, n8);
					next = j;
				} else {
					final BitmapFont2 sprite;
					if ((sprite = getSprite(n7)) != null) {
						sprite.drawAligned(graphics, n8, n5 + n9, n6 + n10, n11, n12);
						next = j;
						continue;
					}
					next = j;
				}
			}
			return length;
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * The tiled image is cached per sheet and frame and reused while it is at least as large as
	 * the request, drawing only its top-left region. A cached 100x20 serves 80x20, but 120x20
	 * rebuilds it at 120x20 and replaces the cached entry.
	 */
	private static void fillTiledRect(final Graphics graphics, final int n, final int n2, final int n3, final int n4,
			final int n5, final int n6) {
		if (n3 <= 0 || n4 <= 0) {
			return;
		}
		final BitmapFont2 sprite;
		if ((sprite = getSprite(n5)) == null) {
			return;
		}
		Image image = null;
		if (UiRenderer.barImageCache == null) {
			UiRenderer.barImageCache = new Hashtable();
		}
		final Integer n7 = new Integer(Utils.packShorts(n5, n6));
		final Object value;
		if ((value = UiRenderer.barImageCache.get(n7)) != null) {
			image = (Image) value;
		}
		if (image == null || n3 > image.getWidth() || n4 > image.getHeight()) {
			image = Image.createImage(n3, n4);
			UiRenderer.barImageCache.put(n7, image);
			final Graphics graphics2 = image.getGraphics();
			tileSpriteFill(graphics2, 0, 0, n3, n4, sprite, n6);
		}
		graphics.drawRegion(image, 0, 0, n3, n4, 0, n, n2, 20);
	}

	/**
	 * Tiles from (0,0) left to right, wrapping to the next row when x reaches the width. The clip
	 * trims partial tiles and is restored afterwards. A frame with zero width or height returns
	 * early, because otherwise x would never reach the width and the loop would not end.
	 */
	private static final void tileSpriteFill(final Graphics graphics, final int n, final int n2, final int n3,
			final int n4, final BitmapFont2 sprite, final int n5) {
		if (sprite == null) {
			return;
		}
		final int n6 = n3 + 0;
		final int n7 = n4 + 0;
		final int frameWidth = sprite.getFrameWidth(n5);
		final int frameHeight = sprite.getFrameHeight(n5);
		if (frameWidth <= 0 || frameHeight <= 0) {
			return;
		}
		final int clipX = graphics.getClipX();
		final int clipY = graphics.getClipY();
		final int clipWidth = graphics.getClipWidth();
		final int clipHeight = graphics.getClipHeight();
		graphics.clipRect(0, 0, n3, n4);
		int n8 = 0;
		int i = 0;
		while (i < n7) {
			sprite.draw(graphics, n5, n8, i);
			n8 += frameWidth;
			if (n8 >= n6) {
				n8 = 0;
				i += frameHeight;
			}
		}
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Draws frame n6 at both bottom corners and frame n5 at both top corners of the rectangle. A
	 * negative frame skips its pair.
	 */
	private static void drawSpriteEdges(final Graphics graphics, final int n, final int n2, final int n3,
			final int n4, final BitmapFont2 sprite, final int n5, final int n6) {
		final int n7 = n + n3;
		final int n8 = n2 + n4;
		if (n6 >= 0) {
			sprite.drawAligned(graphics, n6, n, n8, 2, 36);
			sprite.drawAligned(graphics, n6, n7, n8, 4, 40);
		}
		if (n5 >= 0) {
			sprite.drawAligned(graphics, n5, n, n2, 0, 20);
			sprite.drawAligned(graphics, n5, n7, n2, 1, 24);
		}
	}

	/**
	 * The array holds two equal sets of line colours, and b2 selects the second half. With b set,
	 * the lines end on the box's last row: 6 colours, y 10, h 20 give n6 = 3 and lines at rows 27,
	 * 28 and 29. Each line runs from x to x + n3 inclusive.
	 */
	public static void drawColorBands(final Graphics graphics, final int[] array, final int n, int n2, final int n3,
			int n4, final boolean b, boolean b2) {
		if (array == null) {
			return;
		}
		final int n5 = n2;
		if (b) {
			n2 = n5 + n4 - 1;
		}
		int n6 = array.length / 2;
		if (b) {
			n2 -= n6 - 1;
		}
		int n7 = 0;
		if (b2) {
			n7 = n6;
		}
		n6 = n7 + n6;
		for (int n8 = n7; n8 < n6; ++n8) {
			graphics.setColor(array[n8]);
			graphics.drawLine(n, n2, n + n3, n2);
			++n2;
		}
	}

	/**
	 * An alpha byte of 0 or 0xFF draws an opaque rectangle. Any other alpha uses a one-row ARGB
	 * image, screenWidth wide and cached per colour, drawn once per row. Columns more than
	 * screenWidth to the right of n therefore stay unfilled.
	 */
	public static void fillColorRect(final Graphics graphics, final int color, final int n, final int n2,
			final int n3, final int n4) {
		final int n6;
		if ((n6 = (color & 0xFF000000)) == 0x0) {
			graphics.setColor(color);
			graphics.fillRect(n, n2, n3, n4);
			return;
		}
		if (n6 == -16777216) {
			graphics.setColor(0xFFFFFF & color);
			graphics.fillRect(n, n2, n3, n4);
			return;
		}
		if (UiRenderer.colorImageCache == null) {
			UiRenderer.colorImageCache = new Hashtable();
		}
		Image rgbImage;
		if ((rgbImage = (Image) UiRenderer.colorImageCache.get(new Integer(color))) == null) {
			final int[] array = new int[MainCanvas.screenWidth];
			for (int i = 0; i < MainCanvas.screenWidth; ++i) {
				array[i] = color;
			}
			rgbImage = Image.createRGBImage(array, MainCanvas.screenWidth, 1, true);
			UiRenderer.colorImageCache.put(new Integer(color), rgbImage);
		}
		final int clipX = graphics.getClipX();
		final int clipY = graphics.getClipY();
		final int clipWidth = graphics.getClipWidth();
		final int clipHeight = graphics.getClipHeight();
		// Intersecting the clip stops each full-width row image from spilling past the rectangle.
		// The caller's clip is restored afterwards.
		graphics.clipRect(n, n2, n3, n4);
		for (int j = 0; j < n4; ++j) {
			graphics.drawImage(rgbImage, n, n2 + j, 20);
		}
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Dims the whole screen under a covering panel.
	 */
	public static void drawShade(final Graphics graphics) {
		// Leaves the clip set to the full screen rather than restoring the caller's clip.
		graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		fillColorRect(graphics, 0xA0000000, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}

	public static void clearImageCaches() {
		if (UiRenderer.colorImageCache != null) {
			UiRenderer.colorImageCache.clear();
			UiRenderer.colorImageCache = null;
		}
		if (UiRenderer.barImageCache != null) {
			UiRenderer.barImageCache.clear();
			UiRenderer.barImageCache = null;
		}
		clearSpriteCache(true);
	}

	/**
	 * Fixed-width digit font: '0' to '9' map to frame + 0..9, '/' to +10, '+' to +11 and '-' to
	 * +12, and any other character adds its char code to frame. Alignment uses frameWidth × length
	 * without spacing. The return value is the advance including spacing: "12" with width 6,
	 * spacing 1 and HCENTER at x 50 starts at 44 and returns 14.
	 */
	public static int drawSpriteText(final Graphics graphics, final BitmapFont2 sprite, final int frame,
			final String s, int x, int y, final int n, final int n2) {
		if (sprite == null) {
			return 0;
		}
		final int frameWidth = sprite.getFrameWidth(frame);
		final int frameHeight = sprite.getFrameHeight(frame);
		final int length = s.length();
		final int n3 = frameWidth * length;
		if ((n2 & 0x8) != 0x0) {
			x -= n3;
		} else if ((n2 & 0x1) != 0x0) {
			x -= n3 >> 1;
		}
		if ((n2 & 0x20) != 0x0) {
			y -= frameHeight;
		} else if ((n2 & 0x2) != 0x0) {
			y -= frameHeight >> 1;
		}
		int i = 0;
		int n4 = x;
		while (i < length) {
			int charAt;
			if ((charAt = (char) s.charAt(i)) >= 48 && charAt <= 57) {
				charAt -= 48;
			} else if (charAt == 47) {
				charAt = 10;
			} else if (charAt == 43) {
				charAt = 11;
			} else if (charAt == 45) {
				charAt = 12;
			}
			sprite.draw(graphics, charAt + frame, n4, y);
			n4 += frameWidth + n;
			++i;
		}
		return n4 - x;
	}

	/**
	 * Returns without drawing if n6 is zero or less, or n6 + n7 is. The filled segment is
	 * n7/(n6+n7) of the height, and its top is n5/(n6+n7) down. When n5 equals n6 it is pinned to
	 * the bottom: h 100, n6 80, n7 20, n5 80 give height 20 at offset 80.
	 */
	public static void drawProgressBar(final Graphics graphics, final int n, final int n2, final int n3,
			final int n4, final int n5, final int n6, final int n7) {
		if (n6 <= 0) {
			return;
		}
		final int n8;
		if ((n8 = n6 + n7) <= 0) {
			return;
		}
		int n9 = n7 * n4 / n8;
		int n10 = n5 * n4 / n8;
		if (n5 == n6) {
			n10 = n4 - n9;
		}
		drawFramedBox(graphics, n, n2, n3, n4, UiRenderer.progressFrame, (int[]) null, (int[]) null, (BitmapFont2) null, 0,
				0);
		graphics.setColor(10980950);
		graphics.fillRect(n, n2 + n10, n3 - 1, n9);
	}

	/**
	 * Uses the same proportion as drawProgressBar over the track between two end caps (frame 0).
	 * Frame 2 is tiled as the body and frame 1 caps both ends of it. The panel background is
	 * skipped for sheet 104. The body is clipped 3 px inside its ends, then the clip is reset to
	 * the full screen.
	 */
	public static void drawVerticalBar(final Graphics graphics, final int n, final int n2, final int n3, final int n4,
			final int n5, final int n6, final int n7, final BitmapFont2 sprite) {
		if (sprite == null) {
			return;
		}
		final int frameWidth = sprite.getFrameWidth(0);
		final int frameHeight = sprite.getFrameHeight(0);
		final int frameHeight2 = sprite.getFrameHeight(1);
		final int frameHeight3 = sprite.getFrameHeight(2);
		final int frameWidth2 = sprite.getFrameWidth(2);
		final int n8 = n4 - frameHeight * 2;
		final int n9 = frameWidth;
		final int n10 = n2 + frameHeight;
		if (n6 <= 0) {
			return;
		}
		final int n11;
		if ((n11 = n6 + n7) <= 0) {
			return;
		}
		int n12 = n7 * n8 / n11;
		int n13 = n5 * n8 / n11;
		if (n5 == n6) {
			n13 = n8 - n12;
		}
		if (sprite.getId() != 104) {
			drawFramedBox(graphics, n + 1, n10 - 2, n9 - 2, n8 + 4, UiRenderer.panelColors, (int[]) null,
					(int[]) null, (BitmapFont2) null, 0, 0);
		}
		// Rounds up so the last partial tile still reaches the segment's end. For example, 20 px
		// of body with 6 px tiles needs 4 tiles.
		int i = n12 / frameHeight3;
		if (n12 % frameHeight3 != 0) {
			++i;
		}
		// Centres the body tiles horizontally within the width of the end-cap frame.
		final int n14 = n + (frameWidth - frameWidth2) / 2;
		graphics.setClip(n14, n10 + n13 + 3, n9, n12 - 6);
		for (int n15 = n10 + n13, j = 0; j < i; ++j) {
			sprite.drawAligned(graphics, 2, n14, n15, 0, 0);
			n15 += frameHeight3;
		}
		graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		sprite.drawAligned(graphics, 1, n14, n10 + n13, 0, 0);
		sprite.drawAligned(graphics, 1, n14, n10 + n13 + n12 - frameHeight2, 2, 0);
		sprite.drawAligned(graphics, 0, n, n10 - frameHeight, 0, 0);
		sprite.drawAligned(graphics, 0, n, n10 + n8, 2, 0);
	}

	public static void drawOutlinedText(final Graphics graphics, final int n, final String s, final int n2,
			final int n3, final int n4) {
		drawOutlinedText(graphics, 0, n, s, n2, n3, n4);
	}

	/**
	 * Draws the text four times, one pixel left, right, down and up, in the outline colour, then
	 * once in the main colour on top. The shorter overload uses black (0) for the outline.
	 */
	public static void drawOutlinedText(final Graphics graphics, final int n, final int n2, final String s, final int n3,
			final int n4, final int n5) {
		graphics.setColor(n);
		graphics.drawString(s, n3 - 1, n4, n5);
		graphics.drawString(s, n3 + 1, n4, n5);
		graphics.drawString(s, n3, n4 + 1, n5);
		graphics.drawString(s, n3, n4 - 1, n5);
		graphics.setColor(n2);
		graphics.drawString(s, n3, n4, n5);
	}

	/**
	 * The shadow copy is offset one pixel down and right and drawn first, so the main text covers
	 * it.
	 */
	public static void drawShadowText(final Graphics graphics, final int n, final int n2, final String s, final int n3,
			final int n4, final int n5) {
		graphics.setColor(n);
		graphics.drawString(s, n3 + 1, n4 + 1, n5);
		graphics.setColor(n2);
		graphics.drawString(s, n3, n4, n5);
	}

	/**
	 * Splits h into steps bands, and the first h % steps bands are one pixel taller: h 10 with 3
	 * steps gives heights 4, 3, 3. Each channel moves by i·delta/steps, so black to 0x0000FF over
	 * 3 steps gives blues 0, 85 and 170. When h is less than steps, a single start-coloured rect
	 * is drawn.
	 */
	private static void fillGradientBar(final Graphics graphics, final int x, final int y, final int width, final int h,
			final int start, final int end, final int steps) {
		if (h == 0 || steps == 0) {
			return;
		}
		final int bandHeight = h / steps;
		if (bandHeight < 1) {
			graphics.setColor(start);
			graphics.fillRect(x, y, width, h);
			return;
		}
		final int tallerBands = h % steps;
		int bandY = y;
		for (int i = 0; i < steps; ++i) {
			int color;
			if (i == 0) {
				color = start;
			} else if (i == steps) {
				color = end;
			} else {
				final int red = start >> 16 & 0xFF;
				final int green = start >> 8 & 0xFF;
				final int blue = start & 0xFF;
				final int redDelta = (end >> 16 & 0xFF) - red;
				final int greenDelta = (end >> 8 & 0xFF) - green;
				final int blueDelta = (end & 0xFF) - blue;
				color = ((red + i * redDelta / steps & 0xFF) << 16 | (green + i * greenDelta / steps & 0xFF) << 8
						| (blue + i * blueDelta / steps & 0xFF));
			}
			graphics.setColor(color);
			int height = bandHeight;
			if (i < tallerBands) {
				++height;
			}
			graphics.fillRect(x, bandY, width, height);
			bandY += height;
		}
	}

	/**
	 * Draws eight lines from (n2, n3) to x positions n6−4 through n6+3, on a row 8 px above n3, or
	 * 8 px below it when b is 3.
	 */
	public static void drawRays(final Graphics graphics, final int n, final int n2, final int n3, final int n4,
			final int n5, final int n6, final byte b) {
		int n7 = n6 - 4;
		int i = n3 - 8;
		switch (b) {
		case 2: {
			i = n3 - 8;
			break;
		}
		case 3: {
			i = n3 + 8;
			break;
		}
		}
		graphics.setColor(n);
		for (int j = 0; j < 8; ++j) {
			graphics.drawLine(n2, n3, n7 + j, i);
		}
	}

	public static void clearScreen(final Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}

	/**
	 * Anchor 17 is TOP|HCENTER: white text with a black outline, centred 10 px above the screen
	 * centre.
	 */
	public static void drawLoading(final Graphics graphics) {
		clearScreen(graphics);
		drawOutlinedText(graphics, 0, 16777215, "\u52a0\u8f7d\u4e2d...", MainCanvas.centerX, MainCanvas.centerY - 10, 17);
	}

	/**
	 * Only items of kind 11 with produceLeft above 0 get a badge, using frame produceLeft − 1. The
	 * y position rises with MainCanvas.blinkState, and the slot sheet is loaded on first use.
	 */
	public static void drawItemBadge(final Graphics graphics, final Quest gameItem, final int n, final int n2) {
		if (gameItem == null) {
			return;
		}
		if (gameItem.kind == 11 && gameItem.produceLeft > 0) {
			if (UiRenderer.slotSprites == null) {
				UiRenderer.slotSprites = BitmapFont2.load("/common/", (short) 6, true);
			}
			final int n3 = n2 - MainCanvas.blinkState;
			UiRenderer.slotSprites.paint(graphics, gameItem.produceLeft - 1, n, n3, false, 0, 33);
		}
	}

	public static void drawItemCount(final Graphics gameSpriteDraw, final Quest gameItem, final int n,
			final int n2) {
		// The sheet is chosen once, by player rank at the first call (12 if rank is 20 or more,
		// else 11), and kept after that even if the rank changes.
		if (UiRenderer.gaugeSprites == null) {
			if (GameController.getPlayerRank() >= 20) {
				UiRenderer.gaugeSprites = BitmapFont2.load("/common/", (short) 12, true);
			} else {
				UiRenderer.gaugeSprites = BitmapFont2.load("/common/", (short) 11, true);
			}
		}
		final BitmapFont2 gaugeSprites;
		if ((gaugeSprites = UiRenderer.gaugeSprites) == null) {
			return;
		}
		final int kind2;
		if ((kind2 = gameItem.getKind2()) == 0) {
			return;
		}
		// Lifted 1 px plus blinkState, and further by Formatter.labelOffset when the item has a
		// non-blank name. A kind2 of 0 draws nothing; otherwise frame kind2 − 1 is used.
		int n3 = n2 - 1 - MainCanvas.blinkState;
		if (!Utils.isBlank(gameItem.getName())) {
			n3 -= Formatter.labelOffset;
		}
		gaugeSprites.paint(gameSpriteDraw, kind2 - 1, n, n3, false, 0, 33);
	}

	/**
	 * Filled by loadResources with ten images, ic0.png to ic9.png. Entries whose load failed stay
	 * whatever Formatter.loadImage returned.
	 */
	public static Image[] iconImages;

	public static Image pointImage;
}
