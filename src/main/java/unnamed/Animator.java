package unnamed;

/**
 * Frame timing questions about a playing sprite.
 */
public final class Animator {

	private Animator() {
	}

	/**
	 * True once the sprite's current action has reached its key frame (the frame index stored
	 * with the action); an action without one counts from its end.
	 */
	public static boolean isKeyFrame(GameSprite sprite) {
		if (sprite == null) {
			return false;
		}
		AnimationPlayer action = sprite.getCurrentAction();
		if (action == null) {
			return true;
		}
		int key = action.getCurrentIndex();
		if (key < 0) {
			return sprite.isAtEnd();
		}
		return action.frame >= key;
	}
}
