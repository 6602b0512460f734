package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Rich text: the static helpers write the markup, and an instance is one laid-out line of runs
 * (Widget: text, icons, emoji glyphs). Markup: "/cRRGGBB" starts a colour and "/p" ends it (and an
 * underline); "/u" starts an underline; "/iT,P,I,R;" is an icon (Widget.setIcon(T, P, I, R != 0));
 * "/eN;" is emoji glyph N. Lines break at '\n' and, when wrapping, at the width.
 */
public final class ColorText {

	private final Vector runs = new Vector();

	private final Font font;

	private int width;

	private int height;

	private ColorText(Font font) {
		this.font = font;
		height = font.getHeight();
	}

	private void add(Widget run) {
		runs.addElement(run);
		width += run.getWidth();
		if (run.getHeight() > height) {
			height = run.getHeight();
		}
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	/**
	 * Draws the line with its top-left, top-centre or top-right at (x, y) as the anchor says; runs
	 * without a colour of their own use the Graphics colour.
	 */
	public final void draw(Graphics g, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= width >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= height >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= height;
		}
		int baseColor = g.getColor();
		g.setFont(font);
		int centerY = y + (height >> 1);
		for (int i = 0; i < runs.size(); i++) {
			Widget run = (Widget) runs.elementAt(i);
			if (run.color == -1 || !run.isText()) {
				g.setColor(baseColor);
			}
			run.paint(g, x, centerY, 0);
			x += run.getWidth();
		}
		g.setColor(baseColor);
	}

	// ---- layout

	/** The text as one line; line breaks are left out. */
	public static ColorText layout(String text, Font font) {
		Vector lines = new Vector();
		build(text, font, 0, lines);
		if (lines.size() == 1) {
			return (ColorText) lines.elementAt(0);
		}
		ColorText line = new ColorText(font);
		for (int i = 0; i < lines.size(); i++) {
			Vector runs = ((ColorText) lines.elementAt(i)).runs;
			for (int j = 0; j < runs.size(); j++) {
				line.add((Widget) runs.elementAt(j));
			}
		}
		return line;
	}

	/** The text broken at '\n' and wrapped to the width; colours carry over to the next line. */
	public static ColorText[] wrap(String text, Font font, int maxWidth) {
		Vector lines = new Vector();
		build(text, font, maxWidth <= 0 ? 1 : maxWidth, lines);
		ColorText[] result = new ColorText[lines.size()];
		lines.copyInto(result);
		return result;
	}

	private static void build(String text, Font font, int maxWidth, Vector lines) {
		if (font == null) {
			font = Formatter.font;
		}
		if (text == null) {
			text = "";
		}
		int color = -1;
		boolean underline = false;
		ColorText line = new ColorText(font);
		StringBuffer run = new StringBuffer();
		int runWidth = 0;
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char ch = text.charAt(i);
			if (ch == '/' && i + 1 < length) {
				char tag = text.charAt(i + 1);
				if (tag == 'c' && i + 8 <= length && isHex(text, i + 2, 6)) {
					flush(line, run, color, underline, font);
					runWidth = 0;
					color = Integer.parseInt(text.substring(i + 2, i + 8), 16);
					i += 7;
					continue;
				}
				if (tag == 'p' || tag == 'u') {
					flush(line, run, color, underline, font);
					runWidth = 0;
					if (tag == 'p') {
						color = -1;
						underline = false;
					} else {
						underline = true;
					}
					i++;
					continue;
				}
				int end = text.indexOf(';', i);
				if ((tag == 'i' || tag == 'e') && end > i + 2) {
					Widget icon = toIcon(tag, text.substring(i + 2, end));
					if (icon != null) {
						flush(line, run, color, underline, font);
						runWidth = 0;
						if (maxWidth > 0 && line.width > 0 && line.width + icon.getWidth() > maxWidth) {
							lines.addElement(line);
							line = new ColorText(font);
						}
						line.add(icon);
						i = end;
						continue;
					}
				}
			}
			if (ch == '\r') {
				continue;
			}
			if (ch == '\n') {
				if (maxWidth > 0) {
					flush(line, run, color, underline, font);
					runWidth = 0;
					lines.addElement(line);
					line = new ColorText(font);
				}
				continue;
			}
			int charWidth = font.charWidth(ch);
			if (maxWidth > 0 && line.width + runWidth > 0 && line.width + runWidth + charWidth > maxWidth) {
				flush(line, run, color, underline, font);
				runWidth = 0;
				lines.addElement(line);
				line = new ColorText(font);
			}
			run.append(ch);
			runWidth += charWidth;
		}
		flush(line, run, color, underline, font);
		lines.addElement(line);
	}

	private static void flush(ColorText line, StringBuffer run, int color, boolean underline, Font font) {
		if (run.length() == 0) {
			return;
		}
		Widget widget = new Widget((byte) 1);
		widget.setText(run.toString(), color, underline, font);
		line.add(widget);
		run.setLength(0);
	}

	private static Widget toIcon(char tag, String fields) {
		int[] values = new int[4];
		int count = 0;
		int start = 0;
		try {
			while (count < values.length) {
				int comma = fields.indexOf(',', start);
				String field = comma < 0 ? fields.substring(start) : fields.substring(start, comma);
				values[count++] = Integer.parseInt(field.trim());
				if (comma < 0) {
					break;
				}
				start = comma + 1;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		Widget widget;
		if (tag == 'e') {
			widget = new Widget((byte) 4);
			widget.setItem(values[0]);
		} else {
			widget = new Widget((byte) 3);
			widget.setIcon(values[0], values[1], values[2], values[3] != 0);
		}
		return widget;
	}

	private static boolean isHex(String text, int start, int count) {
		for (int i = start; i < start + count; i++) {
			if (Character.digit(text.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	// ---- markup writers

	/** The text in the colour 0xRRGGBB. */
	public static String colorize(String text, int rgb) {
		String hex = Integer.toHexString(rgb & 0xFFFFFF);
		StringBuffer sb = new StringBuffer("/c");
		for (int i = hex.length(); i < 6; i++) {
			sb.append('0');
		}
		return sb.append(hex).append(text).append("/p").toString();
	}

	/** An icon: frame of a UI sprite set (UiRenderer.getSprite), such as the currency marks. */
	public static String getText(int spriteId, int frame) {
		return iconTag(spriteId, frame, 0, false);
	}

	/** An item's icon on the background of its rarity, with the grade as a badge. */
	public static String qualityPrefix(short icon, byte rarity, int grade) {
		return iconTag(grade, icon, rarity + 1, false);
	}

	private static String iconTag(int type, int frame, int index, boolean right) {
		return new StringBuffer("/i").append(type).append(',').append(frame).append(',').append(index).append(',')
				.append(right ? 1 : 0).append(';').toString();
	}

	public static String emojiTag(int index) {
		return "/e" + index + ";";
	}

	/** A link to a saved battle record, shown underlined. */
	public static String indexTag(int index) {
		return "/u[\u6218\u6597" + (index + 1) + "]/p";
	}

	/** A link to a task, shown underlined. */
	public static String taskTag(short taskId) {
		return "/u[\u4efb\u52a1" + taskId + "]/p";
	}

	/** A link to an item, shown underlined. */
	public static String itemTag(short itemId) {
		return "/u[\u7269\u54c1" + itemId + "]/p";
	}

	/** The markup made well formed: null gives "", and a colour left open is closed at the end. */
	public static String parse(String text) {
		if (text == null) {
			return "";
		}
		int open = 0;
		for (int i = text.indexOf('/'); i >= 0 && i + 1 < text.length(); i = text.indexOf('/', i + 1)) {
			char tag = text.charAt(i + 1);
			if ((tag == 'c' && i + 8 <= text.length() && isHex(text, i + 2, 6)) || tag == 'u') {
				open++;
			} else if (tag == 'p' && open > 0) {
				open--;
			}
		}
		if (open == 0) {
			return text;
		}
		StringBuffer sb = new StringBuffer(text);
		while (open-- > 0) {
			sb.append("/p");
		}
		return sb.toString();
	}
}
