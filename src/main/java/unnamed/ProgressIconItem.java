package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item cell (layout type 1): a frame, the item's icon (sprite id and frame, -1 for an empty
 * cell), an extra icon placed by its anchor bits, a count, a colour mark for the level, and the
 * selected and locked looks.
 */
public final class ProgressIconItem extends LayoutNode implements Paintable {

	/** Mark colours by level index. */
	private static final int[] LEVEL_COLORS = { 0xFFFFFF, 0x00FF00, 0x3399FF, 0xCC33FF, 0xFF9900, 0xFF0000 };

	private BitmapFont2 icon;
	private int iconFrame;
	private int iconTransform;
	private int iconAnchor;
	private int iconOffset;

	private BitmapFont2 regionSprite;
	private int regionFrame;
	private int regionX;
	private int regionY;
	private int regionAnchor;

	private int itemIcon = -1;
	private int itemFrame = -1;
	private int count;
	private int level = -1;
	private boolean selected;
	private boolean locked;

	public ProgressIconItem(int[] attrs) {
		super(attrs);
		setState(1);
	}

	/** The extra icon: a frame of the sprite set, drawn with that transform at the corner the anchor bits name. */
	public final void setIcon(BitmapFont2 set, int frame, int transform, int anchor) {
		icon = set;
		iconFrame = frame;
		iconTransform = transform;
		iconAnchor = anchor;
	}

	public final BitmapFont2 getIcon() {
		return icon;
	}

	public final void setIconIndex(int frame) {
		iconFrame = frame;
	}

	/** Moves the extra icon down by that many pixels. */
	public final void setIconOffset(int offset) {
		iconOffset = offset;
	}

	/** A second icon layer: a frame of the set at (x, y) from the cell's corner, placed by the anchor bits. */
	public final void setIconRegion(BitmapFont2 set, int frame, int x, int y, int anchor) {
		regionSprite = set;
		regionFrame = frame;
		regionX = x;
		regionY = y;
		regionAnchor = anchor;
	}

	/** The item's icon: sprite id and frame, both -1 for an empty cell. */
	public final void setIndex(int iconId, int frame) {
		itemIcon = iconId;
		itemFrame = frame;
	}

	/** The number shown in the corner; 1 or less shows none. */
	public final void setCount(int count) {
		this.count = count;
	}

	/** The colour mark, -1 for none. */
	public final void setLevel(int level) {
		this.level = level;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	private int alignX(int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			return attrs[6] + (attrs[4] >> 1);
		}
		if ((anchor & Graphics.RIGHT) != 0) {
			return attrs[6] + attrs[4];
		}
		return attrs[6];
	}

	private int alignY(int anchor) {
		if ((anchor & Graphics.VCENTER) != 0) {
			return attrs[7] + (attrs[5] >> 1);
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			return attrs[7] + attrs[5];
		}
		return attrs[7];
	}

	public final void paint() {
		Graphics g = MainCanvas.graphics;
		if (hasFocusedAncestor()) {
			int[] r = getAbsoluteBounds();
			g.setClip(r[0], r[1], r[2], r[3]);
		} else {
			g.setClip(attrs[6], attrs[7], attrs[4], attrs[5]);
		}
		int x = attrs[6];
		int y = attrs[7];
		int w = attrs[4];
		int h = attrs[5];
		if (isVisibleFlag() && getBaseCoords() != null) {
			UiRenderer.drawFramedBox(g, x, y, w, h, getBaseCoords(), getScaledCoords(), getExtentsB(), null, -1, -1);
		} else if (extras != null) {
			UiRenderer.drawFramedBox(g, x, y, w, h, extras, getCornerOffsets(), getExtentsA(), null, -1, -1);
		}
		int centerX = x + (w >> 1) + attrs[17];
		int centerY = y + (h >> 1) + attrs[18];
		if (itemIcon >= 0 && itemFrame >= 0) {
			BitmapFont2 items = UiRenderer.getSprite(itemIcon);
			if (items != null) {
				items.drawAligned(g, itemFrame, centerX, centerY, 0, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		if (regionSprite != null) {
			regionSprite.drawAligned(g, regionFrame, alignX(regionAnchor) + regionX, alignY(regionAnchor) + regionY, 0,
					regionAnchor);
		}
		if (icon != null && iconFrame >= 0) {
			icon.drawAligned(g, iconFrame, alignX(iconAnchor), alignY(iconAnchor) + iconOffset, iconTransform, iconAnchor);
		}
		if (level >= 0) {
			g.setColor(LEVEL_COLORS[level % LEVEL_COLORS.length]);
			g.fillRect(x + 2, y + 2, 4, 4);
		}
		if (count > 1) {
			g.setFont(Formatter.defaultFont);
			UiRenderer.drawOutlinedText(g, 0, 0xFFFFFF, String.valueOf(count), x + w - 2, y + h - 1,
					Graphics.RIGHT | Graphics.BOTTOM);
		}
		if (locked) {
			UiRenderer.fillColorRect(g, 0x80000000, x, y, w, h);
		}
		if (selected) {
			g.setColor(0xFFFF00);
			g.drawRect(x, y, w - 1, h - 1);
		}
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}

	public final LayoutNode copy() {
		ProgressIconItem copy = new ProgressIconItem(copyAttrs());
		copyFieldsTo(copy);
		copy.icon = icon;
		copy.iconFrame = iconFrame;
		copy.iconTransform = iconTransform;
		copy.iconAnchor = iconAnchor;
		copy.iconOffset = iconOffset;
		copy.regionSprite = regionSprite;
		copy.regionFrame = regionFrame;
		copy.regionX = regionX;
		copy.regionY = regionY;
		copy.regionAnchor = regionAnchor;
		copy.itemIcon = itemIcon;
		copy.itemFrame = itemFrame;
		copy.count = count;
		copy.level = level;
		copy.selected = selected;
		copy.locked = locked;
		return copy;
	}
}
