/*
 * A drawable element holding either text or a sprite frame. Width and height are packed into one
 * int; type, style and an underline bit are packed into another. setText, setIcon or setItem fill
 * the content and measure it, and paint then draws it centred vertically on y, choosing by the
 * type given at construction: 1 draws text, 3 and 4 draw sprites.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Widget
{
	private Object content;
	protected int color;
	private byte iconIndex = -1;
	private byte badgeCount = 0;
	
	/**
	 * Bits 0-14 hold the width and bits 15-29 the height.
	 */
	private int packedSize; 
	/**
	 * Bits 0-7 hold the type, bits 8-23 the style and bit 24 the underline flag.
	 */
	private int packedFlags; 

	protected Widget(byte type)
	{
		packedFlags &= 0xffffff00;
		packedFlags |= (type & 0xff);
	}

	protected final void setText(String text, int color, boolean underline, Font font)
	{
		this.content = text;
		this.color = color;
		
		// The underline bit is cleared first, so a reused widget doesn't keep an old underline.
		packedFlags &= 0xfeffffff;
		if (underline)
			packedFlags |= (1 << 24);

		setWidth(font.stringWidth(text));
		setHeight(font.getHeight());
		// For text, the style field stores the text length.
		setStyle(text.length());
	}

	protected final void setIcon(int type, int parameters, int index, boolean right)
	{
		// index is 1-based; 0 or less means no icon image. With an image, the incoming type is
		// kept as the badge count and sprite 21 or 1 is used instead.
		iconIndex = (byte)(index - 1);
		if (iconIndex >= 0)
		{
			badgeCount = (byte)type;
			type = right ? 21 : 1;
		}
		BitmapFont2 m = UiRenderer.getSprite(type);
		content = m;
		color = parameters;
		
		setStyle(7);

		if (m != null)
		{
			// Right-side icons use image entries shifted by 5; for example, index 2 gives image 6.
			if (right && iconIndex >= 0)
				iconIndex += 5;
			if (iconIndex>=0 && UiRenderer.iconImages != null && UiRenderer.iconImages.length > 0)
			{
				Image img = UiRenderer.iconImages[iconIndex];
				if (img != null)
				{
					// The width is one pixel wider than the image; without an image, the sprite
					// frame size is used.
					setWidth((img.getWidth()+1));
					setHeight((img.getHeight()));	
					return;
				}
			}
			setWidth(m.getFrameWidth(parameters));
			setHeight(m.getFrameHeight(parameters));
		}
	}

	protected final void setItem(int index)
	{
		this.content = UiRenderer.fontSprites;
		this.color = index;
		
		if (UiRenderer.fontSprites != null)
		{
			setWidth(UiRenderer.fontSprites.getFrameWidth(index));
			setHeight(UiRenderer.fontSprites.getFrameHeight(index));
		}
		setStyle(4);
	}

	protected final void paint(Graphics g, int x, int y, int style)
	{
		// Shifts y up by half the height so the given y is the centre; for example, height 20 at y
		// 100 draws from 90.
		y -= (getHeight() >> 1);
		switch (getType())
		{
		case 1:
			if (color != -1)
				g.setColor(color);
			if (content != null)
				g.drawString((String)content, x, y, 20);
			if (isUnderlined())
			{
				// The underline is drawn 2 pixels above the bottom, inset 1 pixel on the left and
				// 2 on the right.
				y += (getHeight() - 2);
				g.drawLine(x + 1, y, (x + getWidth()) - 2, y);
			}
			break;

		default:
			break;

		case 3:
		case 4:
			BitmapFont2 m;
			// For sprite types, color holds the frame index; a negative value draws nothing.
			if ((m = (BitmapFont2)content) != null && color >= 0)
			{
				if (iconIndex >= 0)
				{
					Formatter.drawImage(g, UiRenderer.getIconImage(iconIndex), x, y, 20);
					
					// The frame is centred over the icon image, and a positive badge count is
					// drawn at the bottom-right corner.
					m.drawAligned(g, color, x + (getWidth() >> 1), y + (getHeight() >> 1), 0, 3);
					if (badgeCount > 0)
						UiRenderer.drawSpriteText(
								g, 
								UiRenderer.getSprite(1002), 
								0, 
								"" + badgeCount, 
								x + getWidth() - 1, 
								y + getHeight() - 1, 0, 40);
				}
				else
				{
					m.draw(g, color, x, y);
				}
			}
			break;
		}
	}
	
	/**
	 * 设置宽度
	 * @param width
	 */
	private void setWidth(int width)
	{
		// The width is ORed in unmasked, so it must fit 15 bits (0 to 32767).
		packedSize &= ~0x00007fff;
		packedSize |= width;
	}
	
	/**
	 * 设置高度
	 * @param hegith
	 */
	private void setHeight(int hegith)
	{
		// The mask keeps the width bits and the top two bits before the height is shifted in.
		packedSize &= 0xc0007fff;
		packedSize |= ( hegith<< 15);
	}
	
	protected final int getWidth()
	{
		return packedSize & 0x00007fff;
	}
	
	protected final int getHeight()
	{
		return (packedSize >> 15) & 0x00007fff;
	}
	
	protected final int getType()
	{
		return packedFlags & 0x000000ff;
	}
	
	protected final int getStyle()
	{
		return (packedFlags >> 8) & 0x0000ffff;
	}
	
	protected final void setStyle(int style)
	{
		// Clears bits 8-23; the style must fit 16 bits to leave the type and underline bits
		// intact.
		packedFlags &= 0xff0000ff;
		packedFlags |= ( style << 8);
	}
	
	protected final boolean isUnderlined()
	{
		return (((packedFlags >> 24) & 0x00000001) == 1);
	}

	protected final boolean isText()
	{
		return (content != null && (content instanceof String)) ;
	}
	
	protected final String getText()
	{
		if (!isText())
		{
			return "";
		}
		String text = (String)content;
		return text;
	}
}
