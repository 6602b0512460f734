/*
 * Shows a single-choice list and reports the pick to a ChoiceListener. Each item is a Vector whose
 * element 1 is the label and element 0 the key, and the constructor and refresh fill the list the
 * same way. commandAction returns to the previous screen, then calls log with the index and key,
 * or with -1 and null for back.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

// 列表选择界面
public final class ListScreen extends BaseScreen implements CommandListener {
	private List list;
	private ChoiceListener callback;
	private Vector items;
	private Command backCommand;
	private Command okCommand;

	public ListScreen(Display display, Displayable formBack, Vector items, int selectedIndex, ChoiceListener callback) {
		super(display, formBack);
		this.items = items;
		this.callback = callback;
		// Type 1 is Choice.EXCLUSIVE, so exactly one row is marked.
		this.list = new List("请选择:", 1);
		for (int i = 0; i < items.size(); i++) {
			Vector item = (Vector) items.elementAt(i);
			String label = (String) item.elementAt(1);
			this.list.append(label, null);
		}
		// A negative index keeps the list's default selection.
		if (selectedIndex >= 0) {
			this.list.setSelectedIndex(selectedIndex, true);
		}
		this.backCommand = new Command("返回", 0x03, 1);
		this.okCommand = new Command("确定", 0x04, 2);
		this.list.addCommand(this.backCommand);
		this.list.addCommand(this.okCommand);
		this.list.setCommandListener(this);
	}

	protected final void onHide() {
	}

	public final void refresh(Vector items, int selectedIndex, ChoiceListener callback) {
		this.items = items;
		this.callback = callback;
		this.list.deleteAll();
		for (int i = 0; i < items.size(); i++) {
			Vector item = (Vector) items.elementAt(i);
			String label = (String) item.elementAt(1);
			this.list.append(label, null);
		}
		if (selectedIndex >= 0) {
			this.list.setSelectedIndex(selectedIndex, true);
		}
		Runtime.getRuntime().gc();
	}

	public final void commandAction(Command command, Displayable displayable) {
		// goBack runs first for both commands, so the callback runs with the previous screen
		// already shown.
		this.goBack();
		if (command == this.backCommand) {
			this.items = null;
			this.callback.log(-1, null);
		} else if (command == this.okCommand) {
			int selectedIndex = this.list.getSelectedIndex();
			// The list index maps straight to items because both are filled in the same order.
			Vector selectedItem = (Vector) this.items.elementAt(selectedIndex);
			this.items = null;
			String key = (String) selectedItem.elementAt(0);
			selectedItem.elementAt(1);
			this.callback.log(selectedIndex, key);
		}
	}

	public final Displayable getScreen() {
		return this.list;
	}

	public final void onShow() {
	}
}
