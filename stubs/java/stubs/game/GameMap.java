/*
 * STAND-IN GAME SERVER (not the real game server): one map: its name, its 16-pixel tiles (indexes
 * into the tiles of the map's cells; 255 = empty) and the NPCs standing on it.
 */
package stubs.game;

import java.util.ArrayList;
import java.util.List;

final class GameMap {
    final int id;
    final String name;
    final int cols;
    final int rows;
    final byte[][] tiles;
    /**
     * The tile cell ids (each is read from the game's /map/&lt;1000+id&gt;.pd resource); each cell
     * image holds CELL_COLS x CELL_ROWS tiles of 16 pixels, numbered row by row, cell after cell.
     */
    final int[] cells;
    static final int CELL_COLS = 2;
    static final int CELL_ROWS = 2;
    final int startX;
    final int startY;
    final List<Npc> npcs = new ArrayList<Npc>();

    GameMap(int id, String name, int cols, int rows, int[] cells, int startX, int startY) {
        this.id = id;
        this.name = name;
        this.cols = cols;
        this.rows = rows;
        this.cells = cells;
        this.tiles = new byte[rows][cols];
        this.startX = startX;
        this.startY = startY;
    }

    Npc npc(int id) {
        for (Npc n : npcs) {
            if (n.id == id) {
                return n;
            }
        }
        return null;
    }
}
