package unnamed;

/**
 * A battle unit built from a battle record (ActionTask): its values come from the server, so the
 * battle view does not run update() on it when it takes its slot (BattleView.initSlot).
 */
public final class ActorTile extends Unit {
}
