/*
 * Matches a bean whose PayWayDetail id equals the id fixed at construction; a bean of another type
 * fails the cast.
 */
package unnamed;

final class DetailIdMatcher implements BeanMatcher {
    private final int detailId;

    DetailIdMatcher(int id) {
        this.detailId = id;
    }

    @Override
    public final boolean sameAs(Bean obj) {
        return ((PayWayDetail) obj).id == detailId;
    }
}
