package unnamed;

/**
 * A row container (layout type 51): a framed group of nodes that can carry a value. SelectableGrid
 * builds its selectable list on it.
 */
public class Entry extends Component {

	private int value;

	public Entry(int[] attrs) {
		super(attrs);
		setState(51);
	}

	/** Frame spec of the row and the sprite set its frame is cut from; a null set keeps the old one. */
	public final void setEntry(int[] frame, BitmapFont2 set, int x, int y) {
		extras = frame;
		if (set != null) {
			frameSet = set;
			frameSetX = x;
			frameSetY = y;
		}
	}

	public final void setValue(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}

	/** A locked row ignores the arrow keys. */
	public final void setLocked(boolean locked) {
		focused = !locked;
	}

	public LayoutNode copy() {
		Entry copy = new Entry(copyAttrs());
		copyFieldsTo(copy);
		copyState(copy);
		copy.value = value;
		return copy;
	}
}
