package unnamed;

import com.hz.GameMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;

/**
 * Resources, images, the text font and text formatting: reads files from the jar (a missing file
 * gives null), decodes and draws images, and writes the coloured texts of the panels.
 */
public final class Formatter {

	/** The text font of the game and what painters reset to. */
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font defaultFont = font;

	public static final int fontHeight = font.getHeight();
	public static final int lineHeight = fontHeight;
	/** Line pitch of stacked texts: a line and a 2 px gap. */
	public static final int lineSpacing = fontHeight + 2;
	/** Half the line height: lifts TOP-anchored text so it sits centred on a y. */
	public static final int baseline = fontHeight >> 1;
	/** Room taken by a name label above a sprite. */
	public static final int labelOffset = lineHeight;
	/** The unit of layout values: one text line. */
	public static final int unitFactor = lineHeight;

	private static final int GREEN = 0x00FF00;
	private static final int RED = 0xFF0000;

	private Formatter() {
	}

	// ---- resources

	/** A resource of the jar, or null when it is missing. */
	public static InputStream openResource(String path) {
		return Formatter.class.getResourceAsStream(path);
	}

	/** All bytes of the stream, which is closed; null for a null stream or a read error. */
	public static byte[] readAll(InputStream input) {
		if (input == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = input.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			try {
				input.close();
			} catch (IOException e) {
			}
		}
	}

	public static byte[] readResource(String path) {
		return readAll(openResource(path));
	}

	// ---- images

	public static Image loadImage(String path) {
		byte[] data = readResource(path);
		return data == null ? null : createImage(data, null);
	}

	/** An image by id: a picture the server sent (RecordCache kind 2), else /common/id.png. */
	public static Image loadImage(short id) {
		RecordCache record = RecordCache.getItem(id);
		if (record != null && record.kind == 2 && record.data != null) {
			return createImage(record.data, null);
		}
		return loadImage("/common/" + id + ".png");
	}

	/**
	 * Decodes PNG bytes; a palette replaces the contents of the PLTE chunk first (colour
	 * variants). Null or undecodable data gives null.
	 */
	public static Image createImage(byte[] data, byte[] palette) {
		if (data == null) {
			return null;
		}
		if (palette != null) {
			data = replacePalette(data, palette);
		}
		try {
			return Image.createImage(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] replacePalette(byte[] png, byte[] palette) {
		int pos = 8;
		while (pos + 8 <= png.length) {
			int length = readInt(png, pos);
			if (length < 0 || pos + 12 + length > png.length) {
				break;
			}
			if (png[pos + 4] == 'P' && png[pos + 5] == 'L' && png[pos + 6] == 'T' && png[pos + 7] == 'E') {
				byte[] out = new byte[png.length - length + palette.length];
				System.arraycopy(png, 0, out, 0, pos);
				writeInt(out, pos, palette.length);
				System.arraycopy(png, pos + 4, out, pos + 4, 4);
				System.arraycopy(palette, 0, out, pos + 8, palette.length);
				writeInt(out, pos + 8 + palette.length, crc(out, pos + 4, 4 + palette.length));
				System.arraycopy(png, pos + 12 + length, out, pos + 12 + palette.length, png.length - pos - 12 - length);
				return out;
			}
			pos += 12 + length;
		}
		return png;
	}

	private static int readInt(byte[] b, int at) {
		return (b[at] & 255) << 24 | (b[at + 1] & 255) << 16 | (b[at + 2] & 255) << 8 | (b[at + 3] & 255);
	}

	private static void writeInt(byte[] b, int at, int value) {
		b[at] = (byte) (value >>> 24);
		b[at + 1] = (byte) (value >>> 16);
		b[at + 2] = (byte) (value >>> 8);
		b[at + 3] = (byte) value;
	}

	private static int crc(byte[] b, int start, int count) {
		int c = 0xFFFFFFFF;
		for (int i = start; i < start + count; i++) {
			c ^= b[i] & 255;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? (c >>> 1) ^ 0xEDB88320 : c >>> 1;
			}
		}
		return ~c;
	}

	/** The image scaled to w x h (nearest pixel); keepAspect fits it inside that box instead. */
	public static Image scaleImage(Image source, int w, int h, boolean keepAspect) {
		if (source == null || w <= 0 || h <= 0) {
			return null;
		}
		int sw = source.getWidth();
		int sh = source.getHeight();
		if (keepAspect) {
			if (sw * h > sh * w) {
				h = Math.max(1, sh * w / sw);
			} else {
				w = Math.max(1, sw * h / sh);
			}
		}
		int[] from = new int[sw * sh];
		source.getRGB(from, 0, sw, 0, 0, sw, sh);
		int[] to = new int[w * h];
		for (int y = 0; y < h; y++) {
			int row = y * sh / h * sw;
			for (int x = 0; x < w; x++) {
				to[y * w + x] = from[row + x * sw / w];
			}
		}
		return Image.createRGBImage(to, w, h, true);
	}

	/** The game's flip bits (1 mirror left-right, 2 upside down) as a MIDP transform. */
	public static int toFlipFlags(byte flip) {
		switch (flip & 3) {
		case 1:
			return Sprite.TRANS_MIRROR;
		case 2:
			return Sprite.TRANS_MIRROR_ROT180;
		case 3:
			return Sprite.TRANS_ROT180;
		default:
			return Sprite.TRANS_NONE;
		}
	}

	/** The transform mirrored left-right. */
	public static int flipTransform(int transform) {
		switch (transform) {
		case Sprite.TRANS_NONE:
			return Sprite.TRANS_MIRROR;
		case Sprite.TRANS_MIRROR:
			return Sprite.TRANS_NONE;
		case Sprite.TRANS_MIRROR_ROT180:
			return Sprite.TRANS_ROT180;
		case Sprite.TRANS_ROT180:
			return Sprite.TRANS_MIRROR_ROT180;
		case Sprite.TRANS_MIRROR_ROT270:
			return Sprite.TRANS_ROT270;
		case Sprite.TRANS_ROT270:
			return Sprite.TRANS_MIRROR_ROT270;
		case Sprite.TRANS_ROT90:
			return Sprite.TRANS_MIRROR_ROT90;
		case Sprite.TRANS_MIRROR_ROT90:
			return Sprite.TRANS_ROT90;
		default:
			return transform;
		}
	}

	/** Draws the image (nothing for null). */
	public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
		if (image != null) {
			g.drawImage(image, x, y, anchor);
		}
	}

	/** Draws the image with the game's flip bits (1 mirror left-right, 2 upside down). */
	public static void drawImage(Graphics g, Image image, int x, int y, int anchor, int flip) {
		if (image == null) {
			return;
		}
		if ((flip & 3) == 0) {
			g.drawImage(image, x, y, anchor);
			return;
		}
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), toFlipFlags((byte) flip), x, y, anchor);
	}

	/** Draws part of the image with a MIDP transform; a region outside the image is not drawn. */
	public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int transform, int x, int y,
			int anchor) {
		if (image == null || w <= 0 || h <= 0 || sx < 0 || sy < 0 || sx + w > image.getWidth()
				|| sy + h > image.getHeight()) {
			return;
		}
		g.drawRegion(image, sx, sy, w, h, transform & 7, x, y, anchor);
	}

	public static void drawLine(int x1, int y1, int x2, int y2, int color, Graphics g) {
		g.setColor(color);
		g.drawLine(x1, y1, x2, y2);
	}

	/** Draws the time left until endTime (ms clock), "mm:ss" or "h:mm:ss". */
	public static void drawTime(Graphics g, long endTime, int x, int y, int anchor) {
		g.drawString(formatTime(endTime), x, y, anchor);
	}

	// ---- map and sprite ids

	/** The palette key of a colour variant: variant ids follow their base id. */
	public static int variantKey(int id, int variant) {
		return id + variant;
	}

	/** A map cell whose image is missing falls back to cell 35, the plain ground. */
	public static boolean isWide(int cellId) {
		return cellId != 35;
	}

	/** A frame without a variant (kind -1) is drawn fixed on the screen, not with the map. */
	public static boolean isFixed(int kind) {
		return kind < 0;
	}

	/** List ids are the server's ids. */
	public static int mapId(int id) {
		return id;
	}

	/** Part levels are kept as read; a negative byte means none (0). */
	public static byte toLevel(byte level) {
		return level < 0 ? 0 : level;
	}

	/** Widest of the texts in the game font. */
	public static int width(String[] texts) {
		int widest = 0;
		for (int i = 0; texts != null && i < texts.length; i++) {
			if (texts[i] != null) {
				widest = Math.max(widest, font.stringWidth(texts[i]));
			}
		}
		return widest;
	}

	// ---- input forms

	/** The values of the form's items in order: field text, choice index, check box "true"/"false". */
	public static String[] readFields(GameInputForm form) {
		// Only the input items are fields: a line of text (StringItem) of the form is not read, so
		// the forms' handlers count their fields alone (挂售 18, 收购 20, 充值 41).
		int fields = 0;
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof TextField || form.get(i) instanceof ChoiceGroup) {
				fields++;
			}
		}
		String[] values = new String[fields];
		for (int i = 0, k = 0; i < form.size(); i++) {
			Item item = form.get(i);
			String value = "";
			if (!(item instanceof TextField || item instanceof ChoiceGroup)) {
				continue;
			}
			if (item instanceof TextField) {
				value = ((TextField) item).getString();
			} else if (item instanceof ChoiceGroup) {
				ChoiceGroup choice = (ChoiceGroup) item;
				int selected = choice.getSelectedIndex();
				// A check box list has no single selection: its first box is read.
				if (selected < 0 && choice.size() > 0) {
					value = String.valueOf(choice.isSelected(0));
				} else {
					value = String.valueOf(selected);
				}
			}
			values[k++] = value == null ? "" : value;
		}
		return values;
	}

	/** Shows the message over the form and returns to it when dismissed. */
	public static void alert(String message, GameInputForm form) {
		Alert alert = new Alert("\u63d0\u793a", message, null, AlertType.WARNING);
		alert.setTimeout(Alert.FOREVER);
		GameMIDlet.display.setCurrent(alert, form);
	}

	/** Names and texts may not hold the markup mark '/' or control characters. */
	public static boolean isLegalText(String text) {
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch < ' ' || ch == '/' || ch == '\\') {
				return false;
			}
		}
		return true;
	}

	// ---- text

	/** Replaces each "%U" in turn with the next value. */
	public static String format(String template, String[] values) {
		if (template == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		int from = 0;
		int n = 0;
		int at;
		while ((at = template.indexOf("%U", from)) >= 0) {
			sb.append(template.substring(from, at));
			sb.append(values != null && n < values.length && values[n] != null ? values[n] : "");
			n++;
			from = at + 2;
		}
		return sb.append(template.substring(from)).toString();
	}

	public static String format(String template, String value) {
		return format(template, new String[] { value });
	}

	/** Lines from entries {text, Integer colour or null}; the width is the one they are shown in. */
	public static String format(Vector entries, int width) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; entries != null && i < entries.size(); i++) {
			Object[] entry = (Object[]) entries.elementAt(i);
			if (entry == null || entry[0] == null) {
				continue;
			}
			String text = (String) entry[0];
			if (entry.length > 1 && entry[1] != null) {
				text = ColorText.colorize(text, ((Integer) entry[1]).intValue());
			}
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(text);
		}
		return sb.toString();
	}

	/** Replaces every (or only the first) occurrence. */
	public static String replace(String text, String from, String to, boolean all) {
		if (text == null || from == null || from.length() == 0) {
			return text;
		}
		if (to == null) {
			to = "";
		}
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int at;
		while ((at = text.indexOf(from, start)) >= 0) {
			sb.append(text.substring(start, at)).append(to);
			start = at + from.length();
			if (!all) {
				break;
			}
		}
		return sb.append(text.substring(start)).toString();
	}

	/** "old→new" with the new value green when higher and red when lower; one value when equal. */
	public static String compareValues(int oldValue, int newValue) {
		if (oldValue == newValue) {
			return String.valueOf(newValue);
		}
		return oldValue + "\u2192" + ColorText.colorize(String.valueOf(newValue), newValue > oldValue ? GREEN : RED);
	}

	/** Two ranges compared by their sums, written "min~max". */
	public static String compareRange(short oldMin, short oldMax, short newMin, short newMax, String separator) {
		String oldText = oldMin + separator + oldMax;
		String newText = newMin + separator + newMax;
		if (oldMin == newMin && oldMax == newMax) {
			return newText;
		}
		return oldText + "\u2192"
				+ ColorText.colorize(newText, newMin + newMax > oldMin + oldMax ? GREEN : RED);
	}

	/** Two item effects: the same effect compares its values, another effect shows both. */
	public static String compareEffects(short oldType, short oldValue, short newType, short newValue) {
		if (oldType == newType) {
			if (newType <= 0) {
				return "";
			}
			if (oldValue == newValue) {
				return GameDescriptions.describePowerEffect(newType, newValue);
			}
			return GameDescriptions.describePowerEffect(oldType, oldValue) + "\u2192"
					+ ColorText.colorize(GameDescriptions.describePowerEffect(newType, newValue),
							newValue > oldValue ? GREEN : RED);
		}
		String oldText = oldType > 0 ? GameDescriptions.describePowerEffect(oldType, oldValue) : "";
		String newText = newType > 0 ? GameDescriptions.describePowerEffect(newType, newValue) : "";
		return oldText + "\u2192" + ColorText.colorize(newText, GREEN);
	}

	/** Minutes as days, hours and minutes; without full only the largest unit. "" for none. */
	public static String formatDuration(int minutes, boolean full) {
		if (minutes <= 0) {
			return "";
		}
		int days = minutes / 1440;
		int hours = minutes % 1440 / 60;
		int mins = minutes % 60;
		StringBuffer sb = new StringBuffer();
		if (days > 0) {
			sb.append(days).append("\u5929");
			if (!full) {
				return sb.toString();
			}
		}
		if (hours > 0) {
			sb.append(hours).append("\u5c0f\u65f6");
			if (!full) {
				return sb.toString();
			}
		}
		if (mins > 0) {
			sb.append(mins).append("\u5206\u949f");
		}
		return sb.toString();
	}

	/** The time left until endTime (ms clock), "mm:ss" or "h:mm:ss"; 00:00 once passed. */
	public static String formatTime(long endTime) {
		long left = endTime - System.currentTimeMillis();
		return formatTime(left <= 0L ? 0 : (int) ((left + 999L) / 1000L), false);
	}

	/** Seconds as "mm:ss", or "h:mm:ss" when there are hours or withHours is set. */
	public static String formatTime(int seconds, boolean withHours) {
		if (seconds < 0) {
			seconds = 0;
		}
		int hours = seconds / 3600;
		int mins = seconds % 3600 / 60;
		int secs = seconds % 60;
		StringBuffer sb = new StringBuffer();
		if (hours > 0 || withHours) {
			sb.append(hours).append(':');
		}
		if (mins < 10) {
			sb.append('0');
		}
		sb.append(mins).append(':');
		if (secs < 10) {
			sb.append('0');
		}
		return sb.append(secs).toString();
	}
}
