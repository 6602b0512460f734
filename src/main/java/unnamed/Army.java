package unnamed;

import java.util.Vector;

/**
 * The members of the player's army (team) as last listed; dropped when the player enters a map
 * that is not a normal map.
 */
public final class Army {

    public static Vector members = new Vector();

    public static void clear() {
        members.removeAllElements();
    }
}
