package unnamed;

import static unnamed.GameDriver.button;
import static unnamed.GameDriver.tap;
import static unnamed.GameDriver.waitFor;

/** Taps of the role, item, trade and people tests (J14-J26): the map's buttons and panel nodes. */
final class Steps {
    private Steps() {
    }

    /** A button of the map's bar; waits until a panel is open. */
    static UiScreen hud(int key) throws Exception {
        waitFor(() -> AutoRoute.ui != null && GameController.canAct());
        Thread.sleep(300);
        waitFor(() -> UiScreen.peekPanel() == null);
        tap(AutoRoute.ui.getElementByKey(key));
        waitFor(() -> UiScreen.peekPanel() != null);
        return UiScreen.peekPanel();
    }

    /** Taps the node with the key on the top panel and waits until nothing is in flight. */
    static void key(int key) throws Exception {
        waitFor(() -> UiScreen.peekPanel() != null && UiScreen.peekPanel().getElementByKey(key) != null);
        Thread.sleep(300);
        tap(UiScreen.peekPanel().getElementByKey(key));
        settle();
    }

    /** Taps the node with the text on the top panel. */
    static void text(String text) throws Exception {
        try {
            waitFor(() -> UiScreen.peekPanel() != null && button(UiScreen.peekPanel(), text) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " on panel " + UiScreen.peekPanel().getLevel());
        }
        Thread.sleep(300);
        tap(button(UiScreen.peekPanel(), text));
        settle();
    }

    /** Taps the cell at the index of the top panel's grid. */
    static void cell(int grid, int index) throws Exception {
        waitFor(() -> UiScreen.peekPanel() != null && UiScreen.peekPanel().getPanelAt(grid) != null);
        Thread.sleep(300);
        tap(UiScreen.peekPanel().getPanelAt(grid).getChild(index));
        settle();
    }

    /** The top panel after a tap: no request in flight, no loading panel. */
    static UiScreen settle() throws Exception {
        Thread.sleep(300);
        waitFor(() -> GameController.canAct() && UiScreen.findPanel(100) == null);
        return UiScreen.peekPanel();
    }

    /** Waits until the panel of that level is on top. */
    static UiScreen top(int level) throws Exception {
        waitFor(() -> UiScreen.peekPanel() != null && UiScreen.peekPanel().getLevel() == level);
        return UiScreen.peekPanel();
    }

    /** The text of the message (2) or question (4) panel on top. */
    static String shown() throws Exception {
        waitFor(() -> UiScreen.peekPanel() != null
                && (UiScreen.peekPanel().getLevel() == 2 || UiScreen.peekPanel().getLevel() == 4));
        UiScreen top = UiScreen.peekPanel();
        return GameDriver.text(top.getElementByKey(top.getLevel() == 2 ? 203 : 401));
    }

    /** Waits for the message panel (2), closes the messages shown and returns the last text. */
    static String message() throws Exception {
        waitFor(() -> UiScreen.findPanel(2) != null);
        return GameDriver.closeMessages();
    }

    /** The player's attribute (8 元宝, 9 声望, 10 铜钱, 3 free points, 5-7 力量/体质/敏捷). */
    static int attr(int id) {
        return GameController.player.getAttribute(id);
    }

    /** How many of the item the player's bag holds. */
    static int count(int itemId) {
        Inventory bag = GameController.player.skills;
        int n = 0;
        for (int slot = 0; slot < 200; slot++) {
            Equipment item = bag.get(slot);
            if (item != null && item.itemId == itemId) {
                n += Math.max(1, item.grade);
            }
        }
        return n;
    }
}
