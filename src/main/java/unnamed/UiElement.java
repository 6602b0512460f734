/*
 * Abstract base for drawable elements tied to a TileMap: subclasses paint into a rectangle and
 * load their data from a stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class UiElement {
    public UiElement(int idx, TileMap mapRef) {
        owner = null;
        owner = mapRef;
    }

    public TileMap owner;
    public abstract void paint(Graphics g, int x, int y, int w, int h,
            boolean pressed);

    public abstract void load(DataInputStream dis) throws IOException;
}
