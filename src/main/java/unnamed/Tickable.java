package unnamed;

/**
 * A layout node with per-frame work (text scrolling, bar animation); its container calls tick
 * once a frame before painting it.
 */
public interface Tickable {

	void tick();
}
