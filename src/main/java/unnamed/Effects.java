package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Drops flying out of fallen battle units (state 62): each is a Projectile on a copy of the unit's
 * sprite playing the drop action, moved every tick until it lands and expires.
 */
public final class Effects {

	private static final Vector drops = new Vector();

	private Effects() {
	}

	/** Throws count drops out of the sprite's place, each a copy of the sprite looping that action. */
	public static void attachEffect(GameSprite sprite, int action, int count) {
		if (sprite == null) {
			return;
		}
		for (int i = 0; i < count; i++) {
			GameSprite drop = GameSprite.cloneSprite(sprite, false);
			if (drop == null) {
				continue;
			}
			drop.setActionAndFrame(action, -1);
			drop.setPlaying(true);
			drops.addElement(new Projectile(sprite.offsetX, sprite.offsetY, drop));
		}
	}

	/** Moves every drop one step and removes those that arrived or expired. */
	public static void update() {
		for (int i = drops.size() - 1; i >= 0; i--) {
			if (((Projectile) drops.elementAt(i)).advance()) {
				drops.removeElementAt(i);
			}
		}
	}

	public static void draw(Graphics g) {
		for (int i = 0; i < drops.size(); i++) {
			((Projectile) drops.elementAt(i)).render(g);
		}
	}

	public static void clear() {
		drops.removeAllElements();
	}
}
