package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A damage or status text rising over a battle unit (ActionTask type 3 moves and draws it): the
 * digits in a sprite font of the style, or a plain text, or only an image.
 */
public final class FloatingText {

	/** The unit whose sprite gives the start point; cleared once the point is taken. */
	public Unit owner;

	/** Sprite font id of the digits (2000 damage, 2001 healing, 2003 critical); -1 none. */
	public int style;

	public int baseX;
	public int baseY;
	public int offsetX;
	public int offsetY;
	public int speedX;
	public int speedY;

	/** Ticks left of the last bounce; 0 while still flying. */
	public int count;

	public BitmapFont2 item;

	/** Frame of the font the text starts from. */
	public int itemId;

	public String text;

	public Image image;

	public FloatingText(Unit owner, int style, int itemId, String text, int speedX, int speedY) {
		this.owner = owner;
		this.style = style;
		this.itemId = itemId;
		this.text = text;
		this.speedX = speedX;
		this.speedY = speedY;
		if (style >= 0 && text != null) {
			item = UiRenderer.getSprite(style);
		}
	}
}
