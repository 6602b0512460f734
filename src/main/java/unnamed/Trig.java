package unnamed;

/**
 * Fixed-point sine and cosine for whole degrees, scaled by 100000: sin(30) is 50000 and cos(60)
 * is 50000. Callers divide their products by 100000 (Projectile).
 */
public final class Trig {
    public static final int SCALE = 100000;

    private static int[] sines;

    /**
     * Fills the 0..90 degree table once; later calls do nothing.
     */
    public static void initTables() {
        if (sines != null) {
            return;
        }
        int[] table = new int[91];
        for (int deg = 0; deg <= 90; deg++) {
            table[deg] = (int) Math.floor(Math.sin(Math.toRadians(deg)) * SCALE + 0.5);
        }
        sines = table;
    }

    /**
     * Any whole degree, negative ones included: sin(-30) is -50000 and sin(390) is 50000.
     */
    public static int sin(int deg) {
        initTables();
        deg %= 360;
        if (deg < 0) {
            deg += 360;
        }
        if (deg <= 90) {
            return sines[deg];
        }
        if (deg <= 180) {
            return sines[180 - deg];
        }
        if (deg <= 270) {
            return -sines[deg - 180];
        }
        return -sines[360 - deg];
    }

    public static int cos(int deg) {
        return sin(deg + 90);
    }
}
