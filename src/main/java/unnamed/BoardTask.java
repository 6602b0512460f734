package unnamed;

import java.util.Vector;

/**
 * One unit's attack or skill on a list of targets, run by an ActionTask of type 8 (built by the
 * type 1 task from a battle command). The actor plays action attackAction once. When effectId is
 * set, a HitEffect of kind effectType flies from the actor to the targets and the attack lands
 * when its key particle does; otherwise it lands when the actor's action has played. On landing
 * the buffered child tasks (damage texts, recoils, hit moves, attribute changes) start on the
 * battle view, staggered as they were built.
 */
public final class BoardTask {
    private BattleView game;
    private Unit actor;
    private Unit[] targets;
    // 0 start, 1 waiting for the hit, 2 waiting for the actor's action to end
    private byte step;
    private byte effectType;
    private int attackAction;
    private int effectId;
    private Vector bufferedTasks;
    private HitEffect effect;

    public BoardTask(BattleView game, Unit actor, Unit[] targets, byte step, byte effectType, int attackAction, int effectId, Vector bufferedTasks) {
        this.game = game;
        this.actor = actor;
        this.targets = targets;
        this.step = step;
        this.effectType = effectType;
        this.attackAction = attackAction;
        this.effectId = effectId;
        this.bufferedTasks = bufferedTasks;
    }

    /**
     * One tick. Returns true once the attack has landed and the actor's action has ended.
     */
    public final boolean advance() {
        GameSprite sprite = actor != null ? actor.upgradeTarget : null;
        if (step == 0) {
            step = 1;
            if (sprite != null && !sprite.setActionId(attackAction)) {
                sprite = null;
            }
            if (sprite != null) {
                sprite.setFrame(1);
            }
            if (effectId > 0) {
                GameSprite template = ActionTask.getSprite(game, effectId);
                if (template != null) {
                    effect = new HitEffect(game, effectType, actor, targets, template);
                    game.addEffect(effect);
                }
            }
            return false;
        }
        boolean acting = sprite != null && sprite.getActionId() == attackAction && sprite.getFrame() > 0;
        if (step == 1) {
            boolean landed;
            if (effect != null) {
                landed = effect.applyCellValues() || effect.isDone();
            } else {
                landed = !acting;
            }
            if (!landed) {
                return false;
            }
            if (bufferedTasks != null) {
                for (int i = 0; i < bufferedTasks.size(); i++) {
                    game.addEffect((ActionTask) bufferedTasks.elementAt(i));
                }
                bufferedTasks = null;
            }
            step = 2;
        }
        return !acting;
    }
}
