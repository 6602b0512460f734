/*
 * Stores a grid of byte tile indexes for a TileMap, loaded row by row from a stream. It draws them
 * as 16-pixel cells over the owner's visible column and row range. Each index looks up, in the
 * owner's tables, the tile's source frame, its offset within that image and its transform; index
 * 255 is left empty.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileLayer extends UiElement
{
	private byte[][] tiles;

	public TileLayer(TileMap map) {
		super(2, map);
	}

	public final void draw(Graphics g, int x, int y, int offsetY) {
		if(this.tiles == null){
			return;
		}

		Frame[] frames;
		if((frames = this.owner.cells) == null){
			return;
		}

		int firstCol = this.owner.firstCol;
		int firstRow = this.owner.firstRow;
		int lastCol = this.owner.lastCol;
		int lastRow = this.owner.lastRow;
		if(x < 0) {
			// A negative origin keeps only its offset within one 16-pixel cell; for example, -37
			// becomes -5, so drawing starts just past the screen edge.
			x %= 16;
		}

		if(y < 0) {
			y %= 16;
		}

		y += offsetY;

		for(int row = firstRow; row <= lastRow; ++row) {
			int drawX = x;

			for(int col = firstCol; col <= lastCol; ++col) {
				int tile;
				// Masking with 255 reads the stored bytes as 0 to 255.
				if((tile = this.tiles[row][col] & 255) >= 0 && tile != '\u00ff') {
					Image image;
					if((image = frames[this.owner.tileImages[tile]].getImage()) != null) {
						Formatter.drawRegion(g, image, this.owner.tileOffsetX[tile], this.owner.tileOffsetY[tile], 16, 16, this.owner.tileTypes[tile], drawX, y, 20);
					}
				}

				drawX += 16;
			}

			y += 16;
		}
	}

	public final void paint(Graphics g, int x, int y, int width, int height, boolean flag) {
	}

	public final void load(DataInputStream in) throws IOException {
		// Needs the owner's rowCount and columnCount set beforehand; each byte is one cell, read
		// in row-major order.
		this.tiles = new byte[this.owner.rowCount][this.owner.columnCount];

		for(int row = 0; row < this.owner.rowCount; ++row) {
			for(int col = 0; col < this.owner.columnCount; ++col) {
				this.tiles[row][col] = in.readByte();
			}
		}

	}
}
