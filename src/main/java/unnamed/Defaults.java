/*
 * Holds no state; both constructors do nothing beyond delegation.
 */
package unnamed;

public final class Defaults {
    public Defaults(byte b) {}

    public Defaults() {
        this((byte) 0);
    }
}
