/*
 * Clears the active field of the screen it was built with.
 */
package unnamed;

public final class FlagResetter {

	private BaseScreen owner;

	public final void clearFlag() {
		owner.active = false;
	}

	FlagResetter(BaseScreen screen) {
		owner = screen;
	}

}
