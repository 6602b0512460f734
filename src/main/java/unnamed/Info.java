/*
 * Plain display entry: enabled starts true, and the four text fields start null.
 */
package unnamed;

public final class Info {

    public boolean enabled = true;
    public String label = null;
    public String description = null;
    public String icon = null;
    public String extra = null;
}
