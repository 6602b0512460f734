/*
 * Turns pointer input into UI actions once per tick. A press picks the node under the finger as
 * the scroll target, drags scroll that target by the pointer movement, and a release activates the
 * node under it. A release that no panel node handles goes to the game world instead, and until
 * openPanel sets ui every release takes that world path. Press and move coordinates come packed
 * from MainCanvas and are reset to Integer.MIN_VALUE once consumed.
 */
package unnamed;

import java.util.Vector;

public final class AutoRoute
{
	public static Vector pending = new Vector();
	public static UiScreen ui;
	private static Component target;
	private static int lastX;
	private static int lastY;
	/**
	 * Total pointer travel since the last press, counted only while a target is set.
	 */
	private static int distance;

	public static void openPanel(int index) {
		Pager pager;
		(pager = Pager.create(ui = UiScreen.createPanel(15))).mode = 1502;
		ui.initHandler();
		ui.centerRoot();
		ui.getElementByKey(1507);
		ui.getLayout().addTooltip(new Tooltip(MainCanvas.screenWidth / 3 + 20, 2, true));
		MessageBoard.applyLayout(ui, true);
	}

	public static void autoMove(int tick) {
		// 是否存在遮挡面板
		if(UiScreen.hasOpenPanel()){
			return;
		}
		boolean handled;
		if(ui == null){
			handled = false;
		} else {
			int pressX = MainCanvas.unpackX(MainCanvas.pressX);
			int pressY = MainCanvas.unpackY(MainCanvas.pressX);
			// A coordinate of -1 means there is no pending event of that kind.
			if(pressX != -1 && pressY != -1) {
				target = null;
				ui.setFlagBit(false, 4);
				LayoutNode node;
				if((node = ui.getLayout().findNodeAt(pressX, pressY)) != null) {
					if(node instanceof Component) {
						target = (Component)node;
					} else if(node instanceof PlayerSprite) {
						target = ((PlayerSprite)node).getTarget();
						// Flag bit 4 marks a drag on a scroller, which reverses the scroll
						// direction below.
						ui.setFlagBit(true, 4);
					}
				}

				lastX = pressX;
				lastY = pressY;
				distance = 0;
				MainCanvas.pressX = Integer.MIN_VALUE;
			}

			int dragX = MainCanvas.unpackX(MainCanvas.moveX);
			int dragY = MainCanvas.unpackY(MainCanvas.moveX);
			if(dragX != -1 && dragY != -1) {
				int deltaY = dragY - lastY;
				int moved = Math.abs(deltaY) + Math.abs(dragX - lastX);
				if(target != null) {
					distance += moved;
				}

				lastX = dragX;
				lastY = dragY;
				if(target != null) {
					PlayerSprite scroller;
					int viewRange;
					if((scroller = target.getScroller()) != null && (viewRange = scroller.getPosY() - 30) > 0) {
						// Scales a drag along the scrollbar to content distance; for example, a
						// drag of 10 with extent 400 and posY 230 gives 10 * 400 / 200 = 20.
						deltaY = deltaY * scroller.getExtent() / viewRange;
					}

					if(ui.hasFlagBit(4)) {
						deltaY = -deltaY;
					}

					target.scrollBy(0, deltaY);
				}

				MainCanvas.moveX = Integer.MIN_VALUE;
			}

			int releaseX = MainCanvas.unpackX(MainCanvas.upX);
			int releaseY = MainCanvas.unpackY(MainCanvas.upX);
			if(releaseX != -1 && releaseY != -1) {
				Component layout;
				if((layout = ui.getLayout()) == null) {
					handled = false;
				} else {
					LayoutNode node;
					if((node = layout.findAt(releaseX, releaseY)) == null) {
						handled = false;
					} else {
						UiRenderer.showTip(releaseX, releaseY, 1);
						ui.setCurrentTarget(node);
						UiScreen.processScreenEvent(node);
						ui.fireHandler(0);
						handled = true;
					}
				}
			} else {
				handled = false;
			}
		}

		// For a release outside any node, a set GameController flag 4 swallows this one tap;
		// otherwise a monster at that point is tried, and tip 0 is shown if there is none.
		if(!handled) {
			int releaseX = MainCanvas.unpackX(MainCanvas.upX);
			int releaseY = MainCanvas.unpackY(MainCanvas.upX);
			if(releaseX != -1 && releaseY != -1) {
				if(GameController.hasMFlag(4)) {
					GameController.setMFlag(false, 4);
				} else {
					if(!GameController.tryTriggerMonster(releaseX, releaseY)) {
						UiRenderer.showTip(releaseX, releaseY, 0);
					}
				}
			}
		}

	}

	public static byte directionOf(int dx, int dy, boolean flag) {
		// Horizontal movement wins over vertical, and no movement gives 8; for example, (3, -5)
		// gives 0 and (0, -2) gives 3.
		return (byte)(dx > 0 ? 0 : (dx < 0 ? 1 : (dy > 0 ? 2 : (dy < 0 ? 3 : 8))));
	}

	public static int offsetPosition(int x, int y, int direction) {
		int newX = x;
		int newY = y;
		switch(direction) {
		case 0:
			newX++;
			break;
		case 1:
			newX--;
			break;
		case 2:
			newY++;
			break;
		case 3:
			newY--;
			break;
		case 4:
			newX--;
			newY--;
			break;
		case 5:
			newX--;
			newY++;
			break;
		case 6:
			newX++;
			newY--;
			break;
		case 7:
			newX++;
			newY++;
		}

		// Returns the neighbouring cell packed into one int; directions 4 to 7 are diagonals, and
		// any other value returns the starting cell unchanged.
		return Utils.packShorts(newX, newY);
	}
}
