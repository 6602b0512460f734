package unnamed;

/**
 * The city the player is in; cleared when the server list is left.
 */
public final class CityState {

    public static CityState current;
}
