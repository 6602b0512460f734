package unnamed;

/**
 * A layout node that draws itself, at its absolute place, on MainCanvas.graphics.
 */
public interface Paintable {

	void paint();
}
