package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The battle's screen furniture: the status bar of the player and the follower (layout 200,
 * gauges 20006/20007/20009/20010, levels 20004/20008, figure 20005, filled by
 * UiScreen.updateToolbarState), the ground marks under the fighters, and the handler of the battle
 * end panel (layout 18).
 */
public final class BuildingPanel implements Listener {

	/** Fighter slots of a battle (Formation holds 34). */
	private static final int SLOTS = 34;

	private final BattleView view;

	/** The status bar, painted by the battle between the fighters and their overlays. */
	public UiScreen activePanel;

	public BuildingPanel(BattleView view) {
		this.view = view;
		activePanel = UiScreen.createPanel(200);
		activePanel.centerRoot();
		refreshButtons(false);
	}

	/** Refreshes the status bar: everything, or with gaugesOnly the player's first gauge alone. */
	public final void refreshButtons(boolean gaugesOnly) {
		UiScreen.updateToolbarState(activePanel, (byte) (gaugesOnly ? 1 : 0));
	}

	/** One battle tick: the gauges follow the values the last round left. */
	public final void moveCursor() {
		refreshButtons(true);
	}

	/** Makes the end panel this battle's: its status bar is refreshed for the last time. */
	public final void updateCells(UiScreen endPanel) {
		refreshButtons(false);
		UiScreen.updateToolbarState(endPanel, (byte) 0);
	}

	/** Under the fighters a ground shadow marks each taken slot; nothing is drawn over them. */
	public final void drawCells(Graphics g, boolean overFighters) {
		if (overFighters) {
			return;
		}
		g.setColor(0x202020);
		for (int i = 0; i < SLOTS; i++) {
			if (view.getSlot(i) == null) {
				continue;
			}
			int x = view.getSlotPosition(i, 0);
			int y = view.getSlotPosition(i, 1);
			g.fillArc(x - 14, y - 5, 28, 10, 0, 360);
		}
	}

	/** Any command of the end panel closes it and leaves the battle. */
	public final void onEvent(UiScreen screen) {
		onEventWithCode(screen, 1);
	}

	public final void onEventWithCode(UiScreen screen, int code) {
		screen.markDirty();
		view.setFinishing(true);
	}
}
