/*
 * Builds a one-level tree of game servers from an app property and tracks which server is chosen.
 * Each top-level row in all is either a plain server or a group; a group holds servers in
 * children, and a server inside a group points back through parent. The choice lives in the static
 * selected and savedName, so load can run before or after init. A name loaded first is matched
 * when init reads the list, and one loaded later is matched at once.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import com.hz.GameMIDlet;

/**
 * The game servers that state 6 lists. The list comes from the app property "gameServers":
 * entries separated by ';', each "name,host,port[,flag[,hot]]"; a name "group/name" puts the
 * server under the group's row. The chosen server is kept in the "ucdf" record (load/save).
 */
public final class ServerZone {

    public static final String PROPERTY = "gameServers";

    /**
     * Null until init runs; after that it holds rows in order of first appearance, with a group
     * taking the position of its first server.
     */
    public static Vector all;
    private static ServerZone selected;
    /**
     * Name of the chosen server, from load or select, kept even when no server by that name
     * exists.
     */
    private static String savedName = "";

    public String name;
    public String host;
    public int port;
    public int flag;
    /** A new server: the text of form 40 is asked before it is entered; cleared once accepted. */
    public boolean hot;
    private ServerZone parent;
    private Vector children;

    private ServerZone(String name) {
        this.name = name;
    }

    /** Reads the list from the setting, once. */
    public static void init() {
        if (all != null) {
            return;
        }
        all = new Vector();
        String text = null;
        if (GameMIDlet.instance != null) {
            text = GameMIDlet.instance.getAppProperty(PROPERTY);
        }
        parse(text);
        // With no property, all stays empty and selected ends up null.
        selected = find(savedName);
        if (selected == null) {
            selected = firstLeaf();
        }
    }

    static void parse(String text) {
        if (text == null) {
            return;
        }
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(';', start);
            if (end < 0) {
                end = text.length();
            }
            String entry = text.substring(start, end).trim();
            start = end + 1;
            String[] f = split(entry);
            // Entries with fewer than three fields are skipped, including empty ones such as after
            // a trailing ';'.
            if (f.length < 3) {
                continue;
            }
            String zoneName = f[0];
            ServerZone group = null;
            int slash = zoneName.indexOf('/');
            // slash > 0, so a name starting with '/' is taken as a plain server name with the
            // slash kept. Example: "A/s1,h,80;s2,h2,81,1,1" gives group A holding s1, then a
            // top-level s2 with flag 1 and hot set.
            if (slash > 0) {
                group = findGroup(zoneName.substring(0, slash));
                zoneName = zoneName.substring(slash + 1);
            }
            ServerZone zone = new ServerZone(zoneName);
            zone.host = f[1];
            zone.port = Utils.parseInt(f[2], 0);
            if (f.length > 3) {
                zone.flag = Utils.parseInt(f[3], 0);
            }
            zone.hot = f.length > 4 && "1".equals(f[4]);
            if (group == null) {
                all.addElement(zone);
            } else {
                zone.parent = group;
                group.children.addElement(zone);
            }
        }
    }

    private static String[] split(String entry) {
        Vector parts = new Vector();
        int start = 0;
        while (true) {
            int end = entry.indexOf(',', start);
            if (end < 0) {
                parts.addElement(entry.substring(start).trim());
                break;
            }
            parts.addElement(entry.substring(start, end).trim());
            start = end + 1;
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    private static ServerZone findGroup(String groupName) {
        for (int i = 0; i < all.size(); i++) {
            ServerZone z = (ServerZone) all.elementAt(i);
            // Only group rows match, so a plain server with the same name does not collect group
            // members.
            if (z.children != null && z.name.equals(groupName)) {
                return z;
            }
        }
        // A group is created at its first member and appended, so it is never empty once parse
        // finishes.
        ServerZone group = new ServerZone(groupName);
        group.children = new Vector();
        all.addElement(group);
        return group;
    }

    private static ServerZone find(String serverName) {
        if (Utils.isBlank(serverName)) {
            return null;
        }
        for (int i = 0; i < all.size(); i++) {
            ServerZone z = (ServerZone) all.elementAt(i);
            if (z.isLeaf()) {
                // Search goes one level into groups; with duplicate names the first in row order
                // wins.
                if (z.name.equals(serverName)) {
                    return z;
                }
            } else {
                for (int k = 0; k < z.children.size(); k++) {
                    ServerZone c = (ServerZone) z.children.elementAt(k);
                    if (c.name.equals(serverName)) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    private static ServerZone firstLeaf() {
        for (int i = 0; i < all.size(); i++) {
            ServerZone z = (ServerZone) all.elementAt(i);
            if (z.isLeaf()) {
                return z;
            }
            if (z.children.size() > 0) {
                return (ServerZone) z.children.elementAt(0);
            }
        }
        return null;
    }

    public static ServerZone getSelected() {
        // Reads the list on first use.
        init();
        return selected;
    }

    /** A server row chosen in state 6; a group row only opens its servers. */
    public static void select(ServerZone zone) {
        if (zone != null && zone.isLeaf()) {
            selected = zone;
            savedName = zone.name;
        }
    }

    public static String getSelectedLabel() {
        ServerZone zone = getSelected();
        return zone == null ? "" : zone.name;
    }

    /** The record part: the chosen server's name. */
    public static void load(DataInputStream in) throws IOException {
        savedName = in.readUTF();
        // If the list is not read yet, init matches savedName later; an unknown name leaves the
        // current choice in place.
        if (all != null) {
            ServerZone zone = find(savedName);
            if (zone != null) {
                selected = zone;
            }
        }
    }

    public static void save(DataOutputStream out) throws IOException {
        // Falls back to savedName, so a name that matched no server is still written back.
        out.writeUTF(selected == null ? savedName : selected.name);
    }

    public boolean isLeaf() {
        return children == null;
    }

    public Vector getChildren() {
        return children;
    }

    /** A group row names the chosen server inside it. */
    public String getSubtitleLabel() {
        // Only a group shows a label, and only when the chosen server sits inside it.
        if (!isLeaf() && selected != null && selected.parent == this) {
            return "(" + selected.name + ")";
        }
        return "";
    }

    public String getTip() {
        return hot ? "新服" : "";
    }

    /** The stored choice is this server, or for a group one of its servers. */
    public boolean sameServer(Object choice) {
        if (!(choice instanceof ServerZone)) {
            return false;
        }
        ServerZone other = (ServerZone) choice;
        // For a group this is true for any of its servers; for a plain server, only for itself.
        return other == this || other.parent == this;
    }
}
