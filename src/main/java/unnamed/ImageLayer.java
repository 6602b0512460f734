/*
 * Draws a list of placed images taken from the owning TileMap's frame cells. load fills four
 * parallel arrays from the stream, one entry per image: the x and y offsets as shorts, a cell id
 * read from one byte through Utils.toUnsigned, and a transform byte. paint walks the same indexes,
 * looks each id up in owner.cells and draws that frame's image at its offset from the given
 * origin. The arrays start null, so load must run before paint.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLayer extends UiElement {

    private short[] xOffsets;
    private short[] yOffsets;
    private short[] imageIds;
    private byte[] transforms;

    public ImageLayer(final TileMap owner) {
        super(3, owner);
        xOffsets = null;
        yOffsets = null;
        imageIds = null;
        transforms = null;
    }

    public final void paint(final Graphics graphics, final int originX, final int originY, final int clipWidth, final int clipHeight, final boolean extended) {
        final int top;
        final int bottom;
        final int right;

        // The visible band starts below UiRenderer.v0Height unless extended. For example, v0Height
        // 20 and clipHeight 200 give rows 20 to 219, or rows 0 to 199 when extended.
        top = 0 + (extended ? 0 : UiRenderer.v0Height);
        bottom = top + clipHeight;
        right = 0 + clipWidth;

        for (int i = 0; i < imageIds.length; i++) {
            final int id;
            final Frame frame;
            final Image image;

            id = imageIds[i];
            // Negative ids, empty cells and frames with no image are skipped without drawing
            // anything.
            if (id < 0 || (frame = owner.cells[id]) == null || (image = frame.getImage()) == null) {
                continue;
            }

            final int drawX;
            final int drawY;
            final int width;
            final int height;
            final boolean fixedPosition;

            drawX = xOffsets[i] + originX;
            drawY = yOffsets[i] + originY;
            width = image.getWidth();
            height = image.getHeight();
            // Skips images that lie wholly outside the band or past the clip width, using the
            // image's own size.
            if (drawX + width <= 0 || drawX >= right || drawY + height <= top || drawY >= bottom) {
                continue;
            }
            // Frames whose kind Formatter.isFixed accepts are passed 0,0 instead of their offset
            // position.
            fixedPosition = Formatter.isFixed(frame.getKind());
            Formatter.drawRegion(
                    graphics,
                    image,
                    0,
                    0,
                    width,
                    height,
                    transforms[i],
                    fixedPosition ? 0 : drawX,
                    fixedPosition ? 0 : drawY,
                    20);
        }
    }

    public final void load(final DataInputStream input) throws IOException {
        final short count;

        count = input.readShort();
        xOffsets = new short[count];
        yOffsets = new short[count];
        imageIds = new short[count];
        transforms = new byte[count];
        for (int i = 0; i < count; i++) {
            xOffsets[i] = input.readShort();
            yOffsets[i] = input.readShort();
            imageIds[i] = Utils.toUnsigned(input.readByte());
            transforms[i] = input.readByte();
        }
    }
}
