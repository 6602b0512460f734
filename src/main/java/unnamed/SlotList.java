/*
 * Decodes a count-prefixed list of sprite part records into five parallel arrays, one element per
 * record. Each record's part id is looked up in the caller's id array, and the position found
 * selects a frame set in the sprite. The part index that frame set reports for the record's type
 * is what gets stored.
 */
package unnamed;

import java.io.DataInputStream;

public final class SlotList {
    byte[] slotIds;
    byte[] slotTypes;
    short[] values1;
    short[] values2;
    byte[] levels;
    public SlotList() {
        slotIds = null;
        slotTypes = null;
        values1 = null;
        values2 = null;
        levels = null;
    }

    public final void readFrom(final DataInputStream dataInputStream, final byte[] array, final GameSprite gameSprite) {
        try {
            // The count is read unsigned, so it ranges from 0 to 255; an empty list returns at
            // once and keeps the current arrays.
            final short count = Utils.toUnsigned(dataInputStream.readByte());
            if (count <= 0) {
                return;
            }
            final byte[] slotIds = new byte[count];
            final byte[] slotTypes = new byte[count];
            final short[] values1 = new short[count];
            final short[] values2 = new short[count];
            final byte[] levels = new byte[count];
            // Each record holds a byte part id, a byte part type, two shorts and a byte level.
            for (int i = 0; i < count; ++i) {
                final byte partId = dataInputStream.readByte();
                // index of partId in array, or -1
                byte slotIndex = -1;
                if (array != null) {
                    final int length = array.length;
                    // The search stops at position 127 because the position is kept in a byte; ids
                    // found further along count as not found.
                    for (int j = 0; j < length && j <= Byte.MAX_VALUE; ++j) {
                        if (array[j] == partId) {
                            slotIndex = (byte) j;
                            break;
                        }
                    }
                }
                final byte partType = dataInputStream.readByte();
                final byte frameIndex;
                SpriteFrames frames;
                // frameIndex is -1 when the sprite has no images, when the part id was not found
                // or lies beyond the images, or when the frame set is null.
                if (gameSprite.images == null) {
                    frameIndex = -1;
                }
                else if (slotIndex >= 0 && slotIndex < gameSprite.images.length) {
                    frameIndex = (frames = gameSprite.images[slotIndex]) == null ? -1 : frames.findPartIndex(partType);
                }
                else {
                    frameIndex = -1;
                }
                slotIds[i] = slotIndex;
                slotTypes[i] = frameIndex;
                values1[i] = dataInputStream.readShort();
                values2[i] = dataInputStream.readShort();
                levels[i] = Formatter.toLevel(dataInputStream.readByte());
            }
            // The arrays are assigned together only after every record is read, so an exception
            // midway, including one from a null gameSprite, is caught below and leaves the earlier
            // values in place.
            this.slotIds = slotIds;
            this.slotTypes = slotTypes;
            this.values1 = values1;
            this.values2 = values2;
            this.levels = levels;
        }
        catch (Exception ex) {
        }
    }
}
