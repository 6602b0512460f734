package unnamed;

/**
 * The last start-up loading step (state 2): a background thread decodes the shared sprite sets
 * that panels and battles take by id (badges, gauges, digit fonts), while the canvas keeps showing
 * the loading text; done turns true when it has finished.
 */
public final class LoadingScreen implements Runnable {

	/** Sprite sets read through UiRenderer.getSprite after start-up. */
	private static final int[] SPRITE_IDS = { 6, 10, 11, 12, 150, 151, 307, 2000, 2001, 2003 };

	public static volatile boolean done;

	private LoadingScreen() {
	}

	public static void init() {
		done = false;
		new Thread(new LoadingScreen()).start();
	}

	public void run() {
		try {
			for (int i = 0; i < SPRITE_IDS.length; i++) {
				UiRenderer.getSprite(SPRITE_IDS[i]);
			}
		} catch (Exception e) {
		}
		done = true;
	}
}
