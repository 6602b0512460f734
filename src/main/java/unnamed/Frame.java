package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One image slot: the atlas of a sprite set, or a map cell (id and colour variant) with its raw
 * image bytes and the decoded image.
 */
public final class Frame {

	private final short id;

	private final int variant;

	private byte[] data;

	private Image image;

	public Frame(short id, int variant) {
		this.id = id;
		this.variant = variant;
	}

	public final short getId() {
		return id;
	}

	public final int getVariant() {
		return variant;
	}

	/** The variant; -1 for an image that is no map cell. */
	public final int getKind() {
		return variant;
	}

	public final Image getImage() {
		return image;
	}

	public final void setImage(Image image) {
		this.image = image;
	}

	public final byte[] getData() {
		return data;
	}

	/** Keeps the cell's image bytes and decodes them, with the variant's palette when given. */
	public final void setData(byte[] pixels, byte[] palette) {
		data = pixels;
		image = Formatter.createImage(pixels, palette);
	}

	/** The same cell: same id and variant, so the image can be shared. */
	public final boolean sameAs(Frame other) {
		return other != null && other.id == id && other.variant == variant;
	}
}
