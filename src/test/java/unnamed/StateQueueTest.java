package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The queue of scene states that replies and menus fill and MainCanvas takes once a frame. */
public class StateQueueTest {

    @Test
    public void statesComeOutInOrderWhileTheMapWaitStays() {
        GameController.resetAll();
        GameController.queueMessage(53);
        GameController.queueMessage(81);
        GameController.queueMessage(81);
        GameController.queueMessage(55);
        assertTrue(GameController.hasQueuedType(55));
        assertEquals(53, GameController.pollQueue());
        assertEquals(55, GameController.pollQueue());
        assertFalse(GameController.hasQueuedType(55));
        // 81 (the map is still expected) is never handed out: state 53 waits while it is queued.
        assertEquals(0, GameController.pollQueue());
        assertTrue(GameController.hasQueuedType(81));
        GameController.resetAll();
        assertFalse(GameController.hasQueuedType(81));
    }
}
