/*
 * A layout node that paints either a vertical bar (mode 2, the default) or a progress bar (mode 1)
 * from its counter and frame values. create builds a fresh node with type-dependent anchor, and
 * copy duplicates every field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlayerSprite extends LayoutNode implements Paintable, Tickable {
	private byte mode;

	int index;
	int frameX;
	int frameY;
	private boolean active;

	int counter;
	private int ticks;

	BitmapFont2 effect;

	/** The container this bar scrolls. */
	Component target;

	public PlayerSprite(int[] arr) {
		super(arr);
		setState(6);
		this.mode = 2;
	}

	public final void tick() {
		this.ticks += 1;
	}

	/**
	 * Sum of the two frame values passed to the bar renderers.
	 */
	public final int getExtent() {
		PlayerSprite detailBar = this;

		return detailBar.frameX + detailBar.frameY;
	}

	public final int getCounter() {
		return this.counter;
	}

	public final void reset() {
		this.counter = 0;
		this.ticks = 0;
		this.frameX = 0;
		this.frameY = 0;
	}

	public final void setWidthLimit(int index) {
		this.counter = 0;
	}

	public final LayoutNode copy() {
		int[] arr = copyAttrs();

		// The copy keeps this bar's mode, effect font and target.
		PlayerSprite copy = new PlayerSprite(arr);
		super.copyFieldsTo(copy);
		copy.mode = this.mode;
		copy.effect = this.effect;
		copy.target = this.target;
		copy.index = this.index;
		copy.frameX = this.frameX;
		copy.frameY = this.frameY;
		copy.active = this.active;
		copy.counter = this.counter;
		copy.ticks = this.ticks;

		return copy;
	}

	public final boolean contains(int x, int y) {
		// Hit area is only the top half of the node's height.
		return Utils.rectContains(this.attrs[6], this.attrs[7], this.attrs[4], this.attrs[5] / 2, x, y);
	}

	public static PlayerSprite create(byte type, int flags, int index, int offsetX, int offsetY) {
		int[] arr = new int[21];

		PlayerSprite sprite;
		(sprite = new PlayerSprite(arr)).setFlag(32, true);

		sprite.setFlag(64, true);
		sprite.mode = type;

		int va = 0;
		// Type 1 adds 4 to the anchor and type 2 adds the list row height; other types add
		// nothing.
		switch (type) {
		case 1:
			va = 4;
			break;
		case 2:
			va = UiRenderer.listItemHeight;
		}
		sprite.setAnchorX(va + flags);

		sprite.setOffsets(offsetX, offsetY);
		sprite.index = index;

		return sprite;
	}

	public final Component getTarget() {
		return target;
	}

	public final void paint() {
		Graphics graphics = MainCanvas.graphics;

		graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		int inset = this.attrs[17];
		int left = this.attrs[6];
		int x = inset + left;
		int y = this.attrs[18] + this.attrs[7];
		int w = this.attrs[4];
		// The bar is inset by attrs[17] horizontally and attrs[18] top and bottom: a height of 100
		// with inset 5 draws 90.
		int h = this.attrs[5] - (this.attrs[18] << 1);
		if (this.mode == 2) {
			UiRenderer.drawVerticalBar(graphics, x, y, w, h, this.counter, this.frameX, this.frameY, this.effect);
		} else if (this.mode == 1) {
			UiRenderer.drawProgressBar(graphics, x, y, w, h, this.counter, this.frameX, this.frameY);
		}

		// The clip is reset to the full screen again so later painting is not cut off by anything
		// the renderers set.
		graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	}
}
