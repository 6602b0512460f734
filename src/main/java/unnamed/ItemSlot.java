/*
 * Holds one slot's draw data: its owner, a sprite looked up by itemId or a text, and price and
 * count.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemSlot
{
	Unit owner;
	Image image = null;
	int price;
	int count;
	int x;
	int y;
	String text;
	BitmapFont2 item;
	/**
	 * 图片文件编号，小于0表示文字
	 */
	int itemId;
	int value;
	int extra;
	int extraValue;
	byte flag = 0;

	public ItemSlot(Unit owner, int id, int number, String sp, int ext, int count)
	{
		this.owner = owner;
		this.itemId = id;
		// With a negative itemId no sprite is fetched and value stays 0.
		if (this.itemId >= 0)
		{
			item = UiRenderer.getSprite(this.itemId);
			value = number;
		}
		text = sp;
		price = ext;
		this.count = count;
	}
}
