/*
 * Holds the static maxItems value, which is set to 250 when the class loads.
 */
package unnamed;

public final class GameLimits
{
    public static int maxItems;

    public GameLimits()
    {
    }

    static
    {
        maxItems = 250;
    }
}
