/*
 * Shows a form holding a running gauge with a label. The four-argument constructor and update can
 * attach a cancel command. Cancel restores the previous screen and calls clearFlag on the current
 * FlagResetter. update replaces the label and resetter and shows cancel only when canCancel is
 * true.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

// 进度条界面
public final class ProgressScreen extends BaseScreen implements CommandListener {
	private Form form;
	private Gauge gauge;
	private Command cancelCommand;
	private FlagResetter callback;

	public ProgressScreen(Display display, Displayable formBack, String label, FlagResetter resetter) {
		super(display, formBack);
		this.callback = resetter;
		this.form = new Form("");
		// A maximum of -1 is Gauge.INDEFINITE, and 2 is CONTINUOUS_RUNNING, so the gauge animates
		// with no end value.
		this.gauge = new Gauge(label, false, -1, 0x02);
		this.cancelCommand = new Command("取消", 0x03, 1);
		this.form.append(this.gauge);
		this.form.addCommand(this.cancelCommand);
		this.form.setCommandListener(this);
	}

	protected final void onHide() {
	}

	/**
	 * This constructor adds no command or listener, so cancel is offered only after update is
	 * called with canCancel true.
	 */
	public ProgressScreen(Display display, Displayable formBack, String label) {
		super(display, formBack);
		this.form = new Form("");
		this.gauge = new Gauge(label, false, -1, 0x02);
		this.form.append(this.gauge);
	}

	public final void update(String label, FlagResetter resetter, boolean canCancel) {
		this.gauge.setLabel(label);
		this.callback = resetter;
		// Removing the command first keeps repeated update calls from adding cancel more than
		// once.
		this.form.removeCommand(this.cancelCommand);
		if (canCancel) {
			if (this.cancelCommand == null) {
				this.cancelCommand = new Command("取消", 0x03, 1);
			}
			this.form.addCommand(this.cancelCommand);
			this.form.setCommandListener(this);
		}
	}

	public final Displayable getScreen() {
		return this.form;
	}

	public final void onShow() {
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == this.cancelCommand) {
			super.display.setCurrent(super.previous);
			this.callback.clearFlag();
		}
	}
}
