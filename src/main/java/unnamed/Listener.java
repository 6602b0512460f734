/*
 * Callback receiving a UiScreen event, optionally with an integer container index.
 */
package unnamed;

public interface Listener {

	void onEvent(UiScreen element);

	void onEventWithCode(UiScreen element, int containerIndex);
}
