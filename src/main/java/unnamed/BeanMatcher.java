package unnamed;

/**
 * Picks the stored beans that BeanDao.query returns.
 */
public interface BeanMatcher {

    public abstract boolean sameAs(Bean bean);
}
