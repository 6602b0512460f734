/*
 * Finds and replaces PayWayDetail records through BeanDao, matching by id and logging errors
 * instead of throwing.
 */
package unnamed;

import java.util.Vector;

public final class PayWayDetailDao {
    private static Logger logger = Logger.getLogger("PayWayDetailDao");

    /**
     * Returns the first record with the given id, or null when none matches or the query fails.
     */
    public static PayWayDetail getById(int id) {
        try {
            BeanDao dao = new BeanDao(new PayWayDetail(), "PayWayDetail");
            Vector lst =
                    dao.query(new DetailIdMatcher(id));
            if (lst.size() <= 0) {
                return null;
            }
            return (PayWayDetail) lst.elementAt(0);
        } catch (Exception e) {
            logger.log(0, "method=getById`err=" + e.toString());
            return null;
        }
    }

    /**
     * Replaces a record by deleting the first one with the same id and then saving pwd; with no
     * match it only saves.
     */
    public static void update(PayWayDetail pwd) {
        try {
            BeanDao dao = new BeanDao(new PayWayDetail(), "PayWayDetail");
            Vector lst = dao.query(new PayWayDetailMatcher(pwd));
            if (lst.size() > 0) {
                dao.delete((PayWayDetail) lst.elementAt(0));
            }
            dao.save(pwd);
        } catch (Exception e) {
            logger.log(0, "method=updateBean`err=" + e.toString());
        }
    }
}
