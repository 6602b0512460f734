package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A container node (layout type 50): lays out, paints and hit-tests its children, finds them by
 * key, scrolls its content when it clips, and paints its overlay tooltips on top.
 * The geometry array (setGeometry, stream tag 2) holds: [0] arrangement (0 children keep their own
 * x and y, 1 vertical stack, 2 horizontal row, 4 and 8 grid filled row by row), [1] columns,
 * [2] horizontal gap, [3] vertical gap, [4] keys taken (256 key 2, 512 key 8, 1024 key 4, 2048
 * key 6), [5] 1 to clip and scroll the content.
 */
public class Component extends LayoutNode implements Paintable {

	public Vector children = new Vector();

	/** Overlays painted over the children; the layout's tooltips. */
	public Vector items;

	/** The window of labels a SelectableGrid shows. */
	int firstVisible;
	int lastVisible;

	/** Takes the arrow keys. */
	public boolean focused = true;

	public int[] layout;

	/** Sized to the content even with a declared size. */
	public boolean autoSize;

	/** Clips the children to the content box and lets them scroll. */
	boolean scrolls;

	boolean dirty = true;

	int scrollX;
	int scrollY;
	int contentWidth;
	int contentHeight;

	PlayerSprite scroller;

	/** Sprite set and offsets of the frame drawn behind the children. */
	BitmapFont2 frameSet;
	int frameSetX;
	int frameSetY;

	public Component(int[] attrs) {
		super(attrs);
		setState(50);
	}

	public final void setGeometry(int arrangement, int columns, int gapX, int gapY, int keys, int clip) {
		layout = new int[] { arrangement, columns, gapX, gapY, keys, clip };
		scrolls = clip != 0;
		invalidate();
	}

	public final void setScrollable(boolean scrollable) {
		scrolls = scrollable;
	}

	public final int getColumns() {
		if (layout != null && layout[1] > 0) {
			return layout[1];
		}
		return 1;
	}

	public final boolean acceptsKey(int keyMask) {
		int keys = attrs[12];
		if (layout != null) {
			keys |= layout[4];
		}
		return (keys & keyMask) != 0;
	}

	// ---- children

	/** Appends the child, or only shows it again when it is already here; a child of another container moves here. */
	public void addChild(LayoutNode child) {
		if (child == null) {
			return;
		}
		child.setFlag(DETACHED, false);
		if (child.parent != this) {
			if (child.parent != null) {
				child.parent.removeChild(child, false);
			}
			children.addElement(child);
			adopt(child);
		}
		invalidate();
	}

	public final void addChildAt(LayoutNode child, int index) {
		if (child == null) {
			return;
		}
		if (child.parent != null) {
			child.parent.removeChild(child, false);
		}
		child.setFlag(DETACHED, false);
		if (index < 0 || index > children.size()) {
			index = children.size();
		}
		children.insertElementAt(child, index);
		adopt(child);
		invalidate();
	}

	private void adopt(LayoutNode child) {
		child.parent = this;
		child.listener = this;
		if (child instanceof PlayerSprite) {
			// A scroll bar scrolls the text view beside it, or else this container.
			Component target = this;
			for (int i = children.size() - 1; i >= 0; i--) {
				if (children.elementAt(i) instanceof Button) {
					target = (Component) children.elementAt(i);
					break;
				}
			}
			PlayerSprite bar = (PlayerSprite) child;
			bar.target = target;
			target.scroller = bar;
			target.scrolls = true;
			target.syncScroller();
		}
		child.updatePosition();
	}

	/** Adds the child when it is absent, then shows it or leaves it out of layout, paint and taps. */
	public final void attachChild(LayoutNode child, boolean shown) {
		if (child == null) {
			return;
		}
		if (shown) {
			addChild(child);
			return;
		}
		if (child.parent == null) {
			children.addElement(child);
			adopt(child);
		}
		child.setFlag(DETACHED, true);
		invalidate();
	}

	public final void removeChild(LayoutNode child, boolean layoutNow) {
		if (child == null || !children.removeElement(child)) {
			return;
		}
		child.parent = null;
		if (scroller == child) {
			scroller = null;
		}
		invalidate();
		if (layoutNow) {
			doLayout();
		}
	}

	public final void removeAllChildren() {
		for (int i = 0; i < children.size(); i++) {
			((LayoutNode) children.elementAt(i)).parent = null;
		}
		children.removeAllElements();
		scrollX = 0;
		scrollY = 0;
		invalidate();
	}

	public final LayoutNode getChild(int index) {
		if (index < 0 || index >= children.size()) {
			return null;
		}
		return (LayoutNode) children.elementAt(index);
	}

	public final int getChildCount() {
		return children.size();
	}

	public final int indexOf(LayoutNode child) {
		return children.indexOf(child);
	}

	public final int indexOfId(int key) {
		for (int i = 0; i < children.size(); i++) {
			if (((LayoutNode) children.elementAt(i)).getPriority() == key) {
				return i;
			}
		}
		return -1;
	}

	/** The first node below this one with the element key, searched depth first. */
	public final LayoutNode findChild(int key) {
		for (int i = 0; i < children.size(); i++) {
			LayoutNode child = (LayoutNode) children.elementAt(i);
			if (child.getPriority() == key) {
				return child;
			}
			if (child instanceof Component) {
				LayoutNode found = ((Component) child).findChild(key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first shown, focused container below this one that takes the key mask (any with first set). */
	public final Component findChild(boolean first, int keyMask) {
		for (int i = 0; i < children.size(); i++) {
			LayoutNode child = (LayoutNode) children.elementAt(i);
			if (!(child instanceof Component) || !child.isVisible()) {
				continue;
			}
			Component c = (Component) child;
			if (c.focused && (first || c.acceptsKey(keyMask))) {
				return c;
			}
			Component found = c.findChild(first, keyMask);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Leaves the children out; a grid uses the listener call to scroll its new selection into view. */
	public void onFocusChanged(LayoutNode previous, LayoutNode current) {
		ensureVisible(current);
	}

	// ---- overlays

	public final void addTooltip(Tooltip tooltip) {
		if (items == null) {
			items = new Vector();
		}
		items.addElement(tooltip);
	}

	public final Tooltip getOverlay(int index) {
		if (items == null || index < 0 || index >= items.size()) {
			return null;
		}
		return (Tooltip) items.elementAt(index);
	}

	// ---- layout

	public final boolean isDirty() {
		return dirty;
	}

	/** Sizes and places the children, then this node, then sets the absolute positions below it. */
	public final void doLayout() {
		arrange();
		updatePosition();
	}

	/** A container measures by laying out its children. */
	void measure() {
		arrange();
	}

	void arrange() {
		dirty = false;
		int mode = layout != null ? layout[0] : 0;
		int gapX = layout != null ? layout[2] : 0;
		int gapY = layout != null ? layout[3] : 0;
		int columns = getColumns();
		int cellW = 0;
		int cellH = 0;
		for (int i = 0; i < children.size(); i++) {
			LayoutNode child = (LayoutNode) children.elementAt(i);
			if (child.hasFlag(DETACHED)) {
				continue;
			}
			if (child instanceof Component) {
				((Component) child).arrange();
			} else {
				child.measure();
			}
			if (!child.hasFlag(FLOATING)) {
				cellW = Math.max(cellW, child.attrs[4]);
				cellH = Math.max(cellH, child.attrs[5]);
			}
		}
		int x = 0;
		int y = 0;
		int n = 0;
		int right = 0;
		int bottom = 0;
		for (int i = 0; i < children.size(); i++) {
			LayoutNode child = (LayoutNode) children.elementAt(i);
			if (child.hasFlag(DETACHED) || child.hasFlag(FLOATING)) {
				continue;
			}
			switch (mode) {
			case 1:
				child.attrs[0] = 0;
				child.attrs[1] = y;
				y += child.attrs[5] + gapY;
				break;
			case 2:
				child.attrs[0] = x;
				child.attrs[1] = 0;
				x += child.attrs[4] + gapX;
				break;
			case 4:
			case 8:
				child.attrs[0] = n % columns * (cellW + gapX);
				child.attrs[1] = n / columns * (cellH + gapY);
				break;
			default:
				break;
			}
			n++;
			right = Math.max(right, child.attrs[0] + child.attrs[4]);
			bottom = Math.max(bottom, child.attrs[1] + child.attrs[5]);
		}
		contentWidth = right;
		contentHeight = bottom;
		sizeToContent(right, bottom);
		// Scroll bars run down the right edge of the content box.
		for (int i = 0; i < children.size(); i++) {
			LayoutNode child = (LayoutNode) children.elementAt(i);
			if (child.hasFlag(FLOATING) && !child.hasFlag(DETACHED)) {
				child.attrs[0] = viewWidth() - child.attrs[4];
				child.attrs[1] = 0;
				child.attrs[5] = viewHeight();
			}
		}
		clampScroll();
	}

	void sizeToContent(int right, int bottom) {
		int w = attrs[2] > 0 && !autoSize ? attrs[2] : Math.max(attrs[13], right) + attrs[8] + attrs[10];
		int h = attrs[3] > 0 && !autoSize ? attrs[3] : Math.max(attrs[14], bottom) + attrs[9] + attrs[11];
		attrs[4] = Math.min(w, getWidthLimit());
		attrs[5] = Math.min(h, getHeightLimit());
	}

	void updatePosition() {
		super.updatePosition();
		for (int i = 0; i < children.size(); i++) {
			((LayoutNode) children.elementAt(i)).updatePosition();
		}
	}

	final int contentX() {
		return attrs[6] + attrs[8] - scrollX;
	}

	final int contentY() {
		return attrs[7] + attrs[9] - scrollY;
	}

	final int viewWidth() {
		return attrs[4] - attrs[8] - attrs[10];
	}

	final int viewHeight() {
		return attrs[5] - attrs[9] - attrs[11];
	}

	// ---- scrolling

	public final PlayerSprite getScroller() {
		return scroller;
	}

	/** Moves the content by (dx, dy): a positive dy shows what lies above. */
	public void scrollBy(int dx, int dy) {
		if (!scrolls) {
			return;
		}
		scrollX -= dx;
		scrollY -= dy;
		clampScroll();
		updatePosition();
	}

	public final void scrollUp() {
		scrollBy(0, viewHeight() >> 1);
	}

	public final void scrollDown() {
		scrollBy(0, -(viewHeight() >> 1));
	}

	public final void resetScroll() {
		scrollX = 0;
		scrollY = 0;
		clampScroll();
		updatePosition();
	}

	/** Scrolls the least distance that brings the node inside the content box. */
	public final void ensureVisible(LayoutNode node) {
		if (node == null || !scrolls) {
			return;
		}
		int top = attrs[7] + attrs[9];
		int bottom = top + viewHeight();
		if (node.attrs[7] < top) {
			scrollBy(0, top - node.attrs[7]);
		} else if (node.attrs[7] + node.attrs[5] > bottom) {
			scrollBy(0, bottom - node.attrs[7] - node.attrs[5]);
		}
	}

	int contentHeight() {
		return contentHeight;
	}

	final void clampScroll() {
		int maxY = Math.max(0, contentHeight() - viewHeight());
		int maxX = Math.max(0, contentWidth - viewWidth());
		scrollY = Math.max(0, Math.min(scrollY, maxY));
		scrollX = Math.max(0, Math.min(scrollX, maxX));
		syncScroller();
	}

	/** The bar shows the scroll position against the hidden length and the view length. */
	void syncScroller() {
		if (scroller != null) {
			int view = viewHeight();
			scroller.counter = scrollY;
			scroller.frameX = Math.max(0, contentHeight() - view);
			scroller.frameY = view;
		}
	}

	// ---- keys: 2 (mask 256), 8 (512), 4 (1024), 6 (2048); SelectableGrid moves its selection instead

	public void keyLeft() {
		scrollUp();
	}

	public void keyRight() {
		scrollDown();
	}

	public void keyUp() {
		scrollBy(viewWidth() >> 1, 0);
	}

	public void keyDown() {
		scrollBy(-(viewWidth() >> 1), 0);
	}

	/** Number keys 1 to 9 pick the matching shown item of a grid. */
	public final void handleEvent(int keyCode) {
		if (this instanceof SelectableGrid && keyCode >= '1' && keyCode <= '9') {
			((SelectableGrid) this).selectVisible(keyCode - '1');
		}
	}

	// ---- hit tests

	/**
	 * Press: the deepest shown container or scroll bar under the point. A panel's root that has no
	 * key and does not scroll is transparent, so a press on its empty area reaches the scene below.
	 */
	public final LayoutNode findNodeAt(int x, int y) {
		if (!isVisible() || !contains(x, y, true)) {
			return null;
		}
		for (int i = children.size() - 1; i >= 0; i--) {
			LayoutNode child = (LayoutNode) children.elementAt(i);
			if (!child.isVisible()) {
				continue;
			}
			if (child instanceof Component) {
				LayoutNode found = ((Component) child).findNodeAt(x, y);
				if (found != null) {
					return found;
				}
			} else if (child instanceof PlayerSprite && child.contains(x, y, true)) {
				return child;
			}
		}
		return isTarget() ? this : null;
	}

	/**
	 * Release or hold: the deepest shown selectable node or scroll bar under the point; the empty
	 * area of an unkeyed, unscrolled root is no target.
	 */
	public final LayoutNode findAt(int x, int y) {
		if (!isVisible() || !contains(x, y, true)) {
			return null;
		}
		for (int i = children.size() - 1; i >= 0; i--) {
			LayoutNode child = (LayoutNode) children.elementAt(i);
			if (!child.isVisible()) {
				continue;
			}
			if (child instanceof Component) {
				LayoutNode found = ((Component) child).findAt(x, y);
				if (found != null) {
					return found;
				}
			} else if ((child.isSelectable() || child instanceof PlayerSprite) && child.contains(x, y, true)) {
				return child;
			}
		}
		return isSelectable() && isTarget() ? this : null;
	}

	private boolean isTarget() {
		return scrolls || getParent() != null || getPriority() >= 0;
	}

	// ---- paint

	public void paint() {
		if (dirty && parent == null) {
			doLayout();
		}
		Graphics g = MainCanvas.graphics;
		int[] clip = getAbsoluteBounds();
		if (clip[2] <= 0 || clip[3] <= 0) {
			return;
		}
		g.setClip(clip[0], clip[1], clip[2], clip[3]);
		if (isVisibleFlag() && getBaseCoords() != null) {
			UiRenderer.drawFramedBox(g, attrs[6], attrs[7], attrs[4], attrs[5], getBaseCoords(), getScaledCoords(),
					getExtentsB(), frameSet, frameSetX, frameSetY);
		} else if (extras != null) {
			UiRenderer.drawFramedBox(g, attrs[6], attrs[7], attrs[4], attrs[5], extras, getCornerOffsets(),
					getExtentsA(), frameSet, frameSetX, frameSetY);
		}
		paintContent(g);
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		for (int i = 0; i < children.size(); i++) {
			LayoutNode child = (LayoutNode) children.elementAt(i);
			if (!child.isVisible()) {
				continue;
			}
			if (child instanceof Tickable) {
				((Tickable) child).tick();
			}
			if (child instanceof Paintable) {
				((Paintable) child).paint();
			}
		}
		if (scroller != null && scroller.parent != this && scroller.parent == null) {
			scroller.paint();
		}
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				((Tooltip) items.elementAt(i)).draw();
			}
		}
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}

	/** What a container draws itself between its frame and its children. */
	void paintContent(Graphics g) {
	}

	// ---- copies

	public LayoutNode copy() {
		Component copy = new Component(copyAttrs());
		copyFieldsTo(copy);
		copyState(copy);
		return copy;
	}

	/** Copies the container settings and a copy of every child (replacing the target's children). */
	protected final void copyState(Component target) {
		target.layout = layout;
		target.autoSize = autoSize;
		target.scrolls = scrolls;
		target.focused = focused;
		target.frameSet = frameSet;
		target.frameSetX = frameSetX;
		target.frameSetY = frameSetY;
		target.removeAllChildren();
		for (int i = 0; i < children.size(); i++) {
			LayoutNode child = (LayoutNode) children.elementAt(i);
			LayoutNode childCopy = child.copy();
			if (child.hasFlag(DETACHED)) {
				target.attachChild(childCopy, false);
			} else {
				target.addChild(childCopy);
			}
		}
	}

	/**
	 * Fills this container from a node stored earlier in the stream: one copy of it per label, with
	 * the label as text, the key from keys and the place from the pairs in places.
	 */
	public final void setupChild(UiScreen screen, LayoutNode template, int selected, int[] places, String[] labels, int[] keys) {
		if (template == null || labels == null) {
			return;
		}
		for (int i = 0; i < labels.length; i++) {
			LayoutNode row = template.copy();
			if (row instanceof TextBox) {
				((TextBox) row).setText(labels[i]);
			} else if (row instanceof Button) {
				((Button) row).setText(labels[i]);
			}
			if (keys != null && i < keys.length) {
				row.setId(keys[i]);
				if (screen != null) {
					screen.addChild(row);
				}
			}
			if (places != null && 2 * i + 1 < places.length) {
				row.setSize(places[2 * i], places[2 * i + 1]);
			}
			row.setVisibleFlag(i == selected);
			addChild(row);
		}
	}
}
