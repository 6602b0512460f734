package unnamed;

/**
 * Starts the battle scene (state 61) once the battle formation has arrived.
 */
public final class BattleHelper {

    /**
     * Builds the battle view from MainCanvas.battleScene over the current map, lays out its units
     * and queues the commands that came with the formation; state 62 then ticks and paints it.
     */
    public static void begin() {
        Formation formation = MainCanvas.battleScene;
        if (formation == null) {
            return;
        }
        BattleView view = new BattleView(formation, GameController.mapData);
        // The goals of the held tasks that a fight advances (kills, items): their counts now, which
        // the battle's commands add to and tell in the chat (advanceEntries).
        view.refreshEntries();
        view.layoutSlots(false);
        if (formation.entries != null) {
            view.flushCommands();
        }
        MainCanvas.mapScene = view;
    }
}
