package unnamed;

/**
 * One block of the task board: its kind, its centre relative to the board's origin, its look
 * (width 0 draws frame 0, else frame height) and the kinds it links to.
 */
public final class SpriteInfo {

	public byte kind;

	public int posX;

	public int posY;

	public byte width;

	public byte height;

	/** Kinds of the blocks this one is linked to. */
	public byte[] data;

	public final int offsetX(int originX) {
		return originX + posX;
	}

	public final int offsetY(int originY) {
		return originY + posY;
	}
}
