/*
 * STAND-IN GAME SERVER (not the real game server): a map object the client reads as a Quest
 * record (Quest.readQuest): an NPC, a portal, a shop keeper, a monster or a building. type is the
 * client's Quest.type: 0 task giver, 2 shop (shopId), 3 portal (to map targetMap), 5 function NPC
 * with option lists, 7 skill teacher (skillShop), 9 home, 10 the offline tasks (World.offlineTasks),
 * 11 building.
 */
package stubs.game;

import java.util.ArrayList;
import java.util.List;

final class Npc {
    final int id;
    final int type;
    final String name;
    String title = "";
    String text = "";
    /** The sprite id (below 4000: read from the game's /ani resources). */
    int sprite;
    int level = 1;
    int category;
    /** Quest.buffFlags: 1 active, 2 available, 0x10 fetch the task list on every click. */
    int flags = 3;
    int tileX;
    int tileY;
    int rangeX;
    int rangeY;
    /** type 2: the shop; type 3: the map led to; type 7: the skill shop. */
    String targetName = "";
    int shopId;
    int targetMap;
    int skillShop;
    /** type 5 and 11 options: {name, id} pairs of the four lists (maps, actions, shops, skill shops). */
    final List<Object[]> mapOptions = new ArrayList<Object[]>();
    final List<Object[]> actionOptions = new ArrayList<Object[]>();
    final List<Object[]> shopOptions = new ArrayList<Object[]>();
    final List<Object[]> skillOptions = new ArrayList<Object[]>();
    /** type 11 (building): the building type (Quest.productCount) and its level (Quest.weight). */
    int buildingType;
    int buildingLevel;
    /** type 11: productions offered ({name, id}). */
    final List<Object[]> productions = new ArrayList<Object[]>();

    Npc(int id, int type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }
}
