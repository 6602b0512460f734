package unnamed;

/**
 * The data of a move task (ActionTask type 5): the unit's sprite plays actionId for frames
 * repeats, shifted by stepDelta on x while it plays, then rests on finalAction (-99 keeps the
 * action it ended on). lastAction is the action the move started; needsInit is cleared once it
 * has. active marks a move whose unit follows up when the move ends (ActionTask.updateMove).
 */
public final class MoveTask {
    public BattleView game;
    public Unit unit;
    public int actionId;
    public int finalAction;
    public int frames;
    public int stepDelta;
    public int lastAction = -1;
    public boolean needsInit = true;
    public boolean active;

    public MoveTask(BattleView game, Unit unit, int actionId, int finalAction, int frames, int stepDelta, boolean active) {
        this.game = game;
        this.unit = unit;
        this.actionId = actionId;
        this.finalAction = finalAction;
        this.frames = frames;
        this.stepDelta = stepDelta;
        this.active = active;
    }
}
