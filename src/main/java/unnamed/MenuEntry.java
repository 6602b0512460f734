/*
 * Holds a label, a count and a vector of items, all empty by default.
 */
package unnamed;

import java.util.Vector;

public final class MenuEntry {

    public String label;
    public int count;
    public Vector items;

    public MenuEntry() {
        label = null;
        count = 0;
        items = null;
    }
}
