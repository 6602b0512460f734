/*
 * STAND-IN GAME SERVER (not the real game server): a task of the quest chain. The giver offers it
 * (OP_QUEST_DATA), the player accepts it, meets its goal and hands it in at the hand-in NPC.
 */
package stubs.game;

final class TaskDef {
    final int id;
    final String name;
    /** The giver's map and NPC id, and where the task is handed in. */
    final int giverMap;
    final int giverNpc;
    final int handInMap;
    final int handInNpc;
    String description = "";
    String brief = "";
    String doneText = "";
    int minLevel = 1;
    /** Goal: collect goalCount of item goalItem (0 = no goal: hand in at once). */
    int goalItem;
    int goalCount;
    /** Rewards: experience, the currencies 9 and 10, and items {itemId, count}. */
    int exp;
    int reputation;
    int copper;
    int[][] rewardItems = new int[0][];
    /** The task offered next by the same giver once this one is handed in (0 = none). */
    int next;
    /** A task to be done before this one is offered (0 = none). */
    int after;
    /** An NPC action run when the task is accepted (Task.resourceId; 0 = none). */
    int action;
    /** The rewards come as chests (Task.rewardFlag): the hand-in gives the one the role chose. */
    boolean chests;

    TaskDef(int id, String name, int giverMap, int giverNpc, int handInMap, int handInNpc) {
        this.id = id;
        this.name = name;
        this.giverMap = giverMap;
        this.giverNpc = giverNpc;
        this.handInMap = handInMap;
        this.handInNpc = handInNpc;
    }
}
