/*
 * Draws one animation frame of a GameSprite. The current frame index picks a SlotList from the
 * sprite's parts, and each slot paints one SpriteFrames image at the draw position plus that
 * slot's offsets, mirrored horizontally when flipped. In attach-only mode nothing is painted;
 * instead the child and overlay sprites are moved to the first slot whose image id falls from 6000
 * to 6999. reset and randomizeFrame set the frame and offsets that draw reads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimationPlayer
{
	GameSprite map = null;
	int lastIndex = -1;
	int currentIndex = -1;
	byte[] frameIndexes = null;
	byte[] flags;
	byte[] overlayIndexes = null;
	byte[] effectIndexes = null;
	int offsetX = 0;
	int offsetY = 0;
	public byte state = -1;
	public short frame;
	public short tick;

	public final void reset(){
		this.frame = 0;
		this.tick = 0;
		this.offsetX = 0;
		this.offsetY = 0;
	}

	public final void randomizeFrame(){
		if(!(this.frameIndexes == null || this.frameIndexes.length <= 0)){
			// Keeps the chosen frame inside frameIndexes so draw's bounds check passes; with 4
			// frames the range is 0 to 3.
			this.frame = (short)Utils.randomRange(0, this.frameIndexes.length - 1);
		}
	}

	public final void draw(Graphics g, int x, int y, boolean flipped, boolean attachOnly){
		if(this.map == null){
			return;
		}

		SlotList[] parts;
		if((parts = this.map.parts) == null){
			return;
		}

		if(this.frameIndexes == null){
			return;
		}

		// A frame outside the array draws nothing rather than throwing.
		if(this.frame >= 0 && this.frame < this.frameIndexes.length){
			SlotList slots;
			// Frame entries are stored as bytes, so converting to unsigned lets indexes up to 255
			// address parts.
			if((slots = parts[Utils.toUnsigned(this.frameIndexes[this.frame])]) == null){
				return;
			}

			if(flipped){
				// Flipped drawing mirrors the horizontal offset only; offsetY is added the same
				// way in both cases.
				x -= this.offsetX;
			} else {
				x += this.offsetX;
			}

			y += this.offsetY;

			if(attachOnly){
				SpriteFrames[] images;
				if((images = this.map.images) == null || slots.slotIds == null){
					return;
				}

				// position the attached sprites at the first slot whose id is in the 6000 range
				GameSprite child = this.map.child;
				GameSprite overlay = this.map.overlay;
				for(int i = 0; i < slots.slotIds.length; ++i) {
					SpriteFrames frames;
					// Integer division keeps ids 6000 to 6999; for example 6012 / 1000 is 6 and
					// matches, while 5999 gives 5 and does not.
					if ((frames = images[slots.slotIds[i]]) != null && frames.getId() / 1000 == 6) {
						int slotX;
						if (flipped) {
							slotX = x - slots.values1[i];
						} else {
							slotX = x + slots.values1[i];
						}

						int slotY = y + slots.values2[i];
						if (child != null) {
							child.setOffset(slotX, slotY);
						}

						if (overlay != null) {
							overlay.setOffset(slotX, slotY);
						}

						// Only the first matching slot positions the attachments; later slots are
						// ignored.
						return;
					}
				}
				return;
			}

			SpriteFrames[] images;
			if ((images = this.map.images) == null) {
				return;
			}

			if (slots.slotIds == null) {
				return;
			}

			for (int i = 0; i < slots.slotIds.length; ++i) {
				SpriteFrames frames;
				if ((frames = images[slots.slotIds[i]]) != null) {
					byte slotType = slots.slotTypes[i];
					byte level = slots.levels[i];
					int slotX;
					if (flipped) {
						slotX = x - slots.values1[i];
					} else {
						slotX = x + slots.values1[i];
					}

					frames.paint(g, slotType, slotX, y + slots.values2[i], flipped, level, 3);
				}
			}
		}
	}

	public final int getCurrentIndex(){
		return this.currentIndex;
	}
}
