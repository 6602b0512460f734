/*
 * Matches a bean whose PayWayDetail id equals the id of the detail given at construction.
 */
package unnamed;

final class PayWayDetailMatcher implements BeanMatcher {
    private final PayWayDetail target;

    PayWayDetailMatcher(PayWayDetail t) {
        this.target = t;
    }

    @Override
    public final boolean sameAs(Bean obj) {
        return ((PayWayDetail) obj).id == target.id;
    }
}
