/*
 * Sprite-frame font whose glyphs are drawn as frames through the SpriteFrames paint. Per-frame
 * widths and heights are the inherited flipFlags and blendModes bytes, read through
 * Utils.toUnsigned. selectCharset picks the character string for the font's id, and indexOfChar
 * turns a character into the frame index that callers pass to drawAligned and getFrameWidth.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont2 extends SpriteFrames {

	private String charset;

	private BitmapFont2(short id) {
		super(id);
	}

	/**
	 * The path is prefix, id and ".fr", e.g. prefix "f" and id 150 give "f150.fr". A missing
	 * resource or any exception while loading the image or parts yields null, and the stream is
	 * closed in every case.
	 */
	public static BitmapFont2 load(String prefix, short id, boolean track) {
		BitmapFont2 result = null;
		DataInputStream in = null;
		String path = prefix + (int) id + ".fr";
		InputStream input = Formatter.openResource(path);
		if (input != null) {
			try {
				in = new DataInputStream(input);
				BitmapFont2 font = new BitmapFont2(id);
				font.loadImage(prefix, id);
				font.readParts(in, true);
				result = font;
			} catch (Exception e) {
				result = null;
			} finally {
				Utils.closeQuietly(in);
			}
		} else {
			Utils.closeQuietly((InputStream) null);
			result = null;
		}
		return result;
	}

	/**
	 * A negative or out-of-range index gives 0, so a character missing from the charset (-1 from
	 * indexOfChar) adds no width.
	 */
	public final int getFrameWidth(int index) {
		if (flipFlags == null) {
			return 0;
		}
		return index >= 0 && index < flipFlags.length ? Utils.toUnsigned(flipFlags[index]) : 0;
	}

	public final int getFrameHeight(int index) {
		if (blendModes == null) {
			return 0;
		}
		return index >= 0 && index < blendModes.length ? Utils
				.toUnsigned(blendModes[index]) : 0;
	}

	public final void drawAligned(Graphics g, int frame, int x, int y,
			int transform, int anchor) {
		super.paint(g, frame, x, y, false, Formatter
				.toFlipFlags((byte) transform), anchor);
	}

	public final void draw(Graphics g, int frame, int x, int y) {
		// Anchor 20 is the Graphics TOP|LEFT combination, drawn with no transform.
		drawAligned(g, frame, x, y, 0, 20);
	}

	/**
	 * Ids not listed leave charset unchanged, so indexOfChar keeps returning -1 if none was set
	 * before.
	 */
	public final void selectCharset() {
		switch (getId()) {
		case 274:
			charset = "\u597d\u53cb\u5c4f###\u853d\u4e34\u65f6";
			break;

		case 272:
			charset = "\u7efc\u5408\u4e16\u754c\u533a\u57df\u56fd\u5bb6\u961f\u4f0d\u79c1\u804a\u7cfb\u7edf";
			break;
		case 224:
			charset = "\u6218:12345#########\u6597";
			break;
		case 237:
			charset = "########\u4e0d\u663e\u793a\u5f62\u8c61";
			break;
		case 247:
			charset = "\u56de\u590d\u6536\u90ae\u4ef6\u62d2\u63d0\u53d6\u9644\u5220\u9664##";
			break;
		case 151:
			charset = "0123456789";
			break;
		case 150:
			charset = "0123456789/%\u7ea7";
			break;
		}
	}

	/**
	 * Linear search returning the first match, so a repeated character such as the '#' filler
	 * always maps to its first position.
	 */
	public final int indexOfChar(char c) {
		if (charset == null) {
			return -1;
		}
		for (int i = 0; i < charset.length(); i++) {
			if (charset.charAt(i) == c) {
				return i;
			}
		}
		return -1;
	}
}
