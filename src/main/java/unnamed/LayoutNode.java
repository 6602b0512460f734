package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Base of every node of a panel layout. The node keeps its geometry, flags and key in the int[21]
 * attribute array that the layout stream fills (see StreamLoader): 0 and 1 the position inside the
 * parent's content box, 2 and 3 the declared size (0 = from the content), 4 and 5 the laid-out size,
 * 6 and 7 the absolute position, 8 to 11 the insets, 12 the flags, 13 and 14 the preferred content
 * size, 15 and 16 the size limits, 17 and 18 the content offset, 19 the element key and 20 the
 * panel display mode.
 */
public abstract class LayoutNode {

	/** Flag bits kept in attrs[12]. */
	static final int HIDDEN = 1;
	static final int FOCUSED = 2;
	static final int DISABLED = 4;
	static final int DETACHED = 16;
	static final int FLOATING = 32;

	/** A frame spec that no stream can produce, compared by identity. */
	public static final int[] NO_TAGS = new int[0];

	protected int[] attrs;

	protected Font font;

	/** Frame spec of the normal look (see UiRenderer.drawFramedBox). */
	protected int[] extras;

	private int[] cornerOffsets;
	private int[] extentsA;
	private int[] baseCoords;
	private int[] scaledCoords;
	private int[] extentsB;

	private int type;
	private int anchor;
	private Object userData;

	Component parent;

	/** The screen whose layout stream built this node. */
	public UiScreen owner;

	/** Told when the grid holding this node moves its selection: the container holding it. */
	public Component listener;

	public LayoutNode(int[] attrs) {
		if (attrs == null || attrs.length < 21) {
			int[] full = new int[21];
			full[19] = -1;
			if (attrs != null) {
				System.arraycopy(attrs, 0, full, 0, attrs.length);
			}
			attrs = full;
		}
		this.attrs = attrs;
		// A size written into the laid-out slots counts as declared.
		if (attrs[2] <= 0) {
			attrs[2] = attrs[4];
		}
		if (attrs[3] <= 0) {
			attrs[3] = attrs[5];
		}
		attrs[4] = attrs[2];
		attrs[5] = attrs[3];
		font = Formatter.font;
	}

	// ---- type, key, payload

	public final void setState(int type) {
		this.type = type;
	}

	public final int getType() {
		return type;
	}

	public final int getPriority() {
		return attrs[19];
	}

	/** Changes the element key; UiScreen registers a node under its key when it is added. */
	public final void setId(int key) {
		attrs[19] = key;
	}

	/** The panel display mode of a layout root: 0 clear screen, 1 dim and cover, 3 cover. */
	public final int getIndex() {
		return attrs[20];
	}

	public final void setIndex(int mode) {
		attrs[20] = mode;
	}

	public final Object getUserData() {
		return userData;
	}

	public final void setUserData(Object data) {
		userData = data;
	}

	// ---- flags

	public final void setFlag(int bit, boolean on) {
		if (on) {
			attrs[12] |= bit;
		} else {
			attrs[12] &= ~bit;
		}
	}

	public final boolean hasFlag(int bit) {
		return (attrs[12] & bit) != 0;
	}

	/** Shows or hides the node; a hidden node keeps its place in the layout. */
	public final void setFlag8(boolean shown) {
		setFlag(HIDDEN, !shown);
	}

	public final boolean isVisible() {
		return (attrs[12] & (HIDDEN | DETACHED)) == 0;
	}

	/** The focused (highlighted) look: focused colours and the focused frame. */
	public void setVisibleFlag(boolean focused) {
		setFlag(FOCUSED, focused);
	}

	public final boolean isVisibleFlag() {
		return hasFlag(FOCUSED);
	}

	public final void setEnabled(boolean enabled) {
		setFlag(DISABLED, !enabled);
	}

	/** True unless disabled: the node takes taps and focus (grids skip disabled items). */
	public final boolean isSelectable() {
		return !hasFlag(DISABLED);
	}

	// ---- geometry

	/** Width after layout. */
	public final int getPosX() {
		return attrs[4];
	}

	/** Height after layout. */
	public final int getPosY() {
		return attrs[5];
	}

	public final void setHeight(int height) {
		attrs[3] = height;
		attrs[5] = height;
		invalidate();
	}

	public final int getTotalX() {
		return attrs[6];
	}

	public final int getTotalY() {
		return attrs[7];
	}

	public final Component getParent() {
		return parent;
	}

	public void setBounds(int x, int y, int w, int h) {
		attrs[0] = x;
		attrs[1] = y;
		setPos(w, h);
		updatePosition();
	}

	/** Sets the position inside the parent's content box (for a root: on the screen). */
	public final void setSize(int x, int y) {
		attrs[0] = x;
		attrs[1] = y;
		updatePosition();
	}

	/** Declares the size; 0 leaves that side to the content. */
	public final void setPos(int w, int h) {
		attrs[2] = w;
		attrs[3] = h;
		attrs[4] = w;
		attrs[5] = h;
		invalidate();
	}

	public final void moveBy(int dx, int dy) {
		setSize(attrs[0] + dx, attrs[1] + dy);
	}

	public final void setMargins(byte left, byte top, byte right, byte bottom) {
		attrs[8] = left;
		attrs[9] = top;
		attrs[10] = right;
		attrs[11] = bottom;
		invalidate();
	}

	/** The smallest content size; text widgets grow it to their content. */
	public final void setMinMax(int w, int h) {
		attrs[13] = w;
		attrs[14] = h;
		invalidate();
	}

	public final void setLimits(int maxW, int maxH) {
		attrs[15] = maxW;
		attrs[16] = maxH;
		invalidate();
	}

	public final void setOffsets(int x, int y) {
		attrs[17] = x;
		attrs[18] = y;
	}

	public final int getAnchorX() {
		return attrs[13];
	}

	public final int getAnchorY() {
		return attrs[14];
	}

	public final void setAnchorX(int w) {
		attrs[13] = w;
		invalidate();
	}

	public final void setAnchorY(int h) {
		attrs[14] = h;
		invalidate();
	}

	public final int getWidthLimit() {
		return attrs[15] > 0 ? attrs[15] : Short.MAX_VALUE;
	}

	public final int getHeightLimit() {
		return attrs[16] > 0 ? attrs[16] : Short.MAX_VALUE;
	}

	/** Graphics anchor bits used by setPosition and by text alignment. */
	public final void setAnchor(int anchor) {
		this.anchor = anchor;
	}

	public final int getAnchor() {
		return anchor;
	}

	/** Places the node at an absolute point, aligned by the anchor bits (1 centre, 8 right, 2 middle, 32 bottom). */
	public final void setPosition(int x, int y) {
		if ((anchor & 1) != 0) {
			x -= attrs[4] >> 1;
		} else if ((anchor & 8) != 0) {
			x -= attrs[4];
		}
		if ((anchor & 2) != 0) {
			y -= attrs[5] >> 1;
		} else if ((anchor & 32) != 0) {
			y -= attrs[5];
		}
		if (parent != null) {
			x -= parent.contentX();
			y -= parent.contentY();
		}
		setSize(x, y);
	}

	/** Size from the content: the preferred size plus insets, unless a size is declared. */
	void measure() {
		int w = attrs[2] > 0 ? attrs[2] : attrs[13] + attrs[8] + attrs[10];
		int h = attrs[3] > 0 ? attrs[3] : attrs[14] + attrs[9] + attrs[11];
		attrs[4] = Math.min(w, getWidthLimit());
		attrs[5] = Math.min(h, getHeightLimit());
	}

	/** Recomputes the absolute position from the parent's. */
	void updatePosition() {
		if (parent == null) {
			attrs[6] = attrs[0];
			attrs[7] = attrs[1];
		} else if (hasFlag(FLOATING)) {
			// A floating node (a scroll bar) does not move with the scrolled content.
			attrs[6] = parent.attrs[6] + parent.attrs[8] + attrs[0];
			attrs[7] = parent.attrs[7] + parent.attrs[9] + attrs[1];
		} else {
			attrs[6] = parent.contentX() + attrs[0];
			attrs[7] = parent.contentY() + attrs[1];
		}
	}

	/** Marks the layouts holding this node as out of date. */
	final void invalidate() {
		for (Component c = parent; c != null; c = c.parent) {
			c.dirty = true;
		}
		if (this instanceof Component) {
			((Component) this).dirty = true;
		}
	}

	final boolean contains(int x, int y, boolean clipped) {
		int[] r = clipped ? getAbsoluteBounds() : new int[] { attrs[6], attrs[7], attrs[4], attrs[5] };
		return x >= r[0] && y >= r[1] && x < r[0] + r[2] && y < r[1] + r[3];
	}

	/** True when a scrolling ancestor clips this node. */
	public final boolean hasFocusedAncestor() {
		for (Component c = parent; c != null; c = c.parent) {
			if (c.scrolls) {
				return true;
			}
		}
		return false;
	}

	/** The node's rectangle {x, y, w, h} cut to the content boxes of its scrolling ancestors. */
	public final int[] getAbsoluteBounds() {
		int[] r = new int[] { attrs[6], attrs[7], attrs[4], attrs[5] };
		for (Component c = parent; c != null; c = c.parent) {
			if (c.scrolls) {
				r = Utils.intersectRect(r[0], r[1], r[2], r[3], c.attrs[6] + c.attrs[8], c.attrs[7] + c.attrs[9],
						c.attrs[4] - c.attrs[8] - c.attrs[10], c.attrs[5] - c.attrs[9] - c.attrs[11]);
			}
		}
		return r;
	}

	// ---- frame specs: normal look (extras, corner offsets, extents A), focused look (base, scaled, extents B)

	public final void setExtras(int[] spec) {
		extras = spec;
	}

	public final int[] getCornerOffsets() {
		return cornerOffsets;
	}

	public final void setCornerOffsets(int[] offsets) {
		cornerOffsets = offsets;
	}

	public final int[] getExtentsA() {
		return extentsA;
	}

	public final void setExtentsA(int[] extents) {
		extentsA = extents;
	}

	public final int[] getBaseCoords() {
		return baseCoords;
	}

	public final void setBaseCoords(int[] spec) {
		baseCoords = spec;
	}

	public final int[] getScaledCoords() {
		return scaledCoords;
	}

	public final void setScaledCoords(int[] offsets) {
		scaledCoords = offsets;
	}

	public final int[] getExtentsB() {
		return extentsB;
	}

	public final void setExtentsB(int[] extents) {
		extentsB = extents;
	}

	// ---- copies

	public abstract LayoutNode copy();

	protected final int[] copyAttrs() {
		int[] copy = new int[attrs.length];
		System.arraycopy(attrs, 0, copy, 0, attrs.length);
		return copy;
	}

	protected final void copyFieldsTo(LayoutNode target) {
		System.arraycopy(attrs, 0, target.attrs, 0, attrs.length);
		target.font = font;
		target.extras = extras;
		target.cornerOffsets = cornerOffsets;
		target.extentsA = extentsA;
		target.baseCoords = baseCoords;
		target.scaledCoords = scaledCoords;
		target.extentsB = extentsB;
		target.anchor = anchor;
		target.userData = userData;
		target.owner = owner;
	}
}
