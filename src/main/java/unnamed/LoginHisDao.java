/*
 * Keeps login history in a "LoginHis" bean store. Every read reloads the whole store through
 * loadAll, which sorts records by time, largest first. getLast and getFirstByType take the head of
 * that order, and listByType filters it by kind. addLoginHis stamps a record with the current time
 * and replaces an entry for the same account and kind; without such an entry, it removes the
 * oldest entry of that kind once five exist, then saves.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

public final class LoginHisDao {

    private static Logger log = Logger.getLogger("LoginHisDao");

    public static GameInfo store = new GameInfo();

    private static Defaults ranker = new Defaults();

    /**
     * Returns the record with the latest time of any kind, or null when the store is empty or
     * cannot be read.
     */
    public static LoginInfo getLast() {
        try {
            final Vector raw = loadAll();
            if (raw != null && raw.size() > 0) {
                return (LoginInfo)raw.elementAt(0);
            }
            return null;
        } catch (Exception x) {
            x.printStackTrace();
            log.log(0, "method=lastBean`err=" + x.toString());
            return null;
        }
    }

    /**
     * 获取最后一次登录信息
     */
    public static LoginInfo getFirstByType(final int type) {
        final Vector arrts = listByType(type);
        if (arrts != null && arrts.size() > 0) {
            return (LoginInfo)arrts.elementAt(0);
        }
        return null;
    }

    /**
     * Returns a new Vector holding only records whose kind equals type, in the same time order. It
     * is empty when none match and null when loading fails.
     */
    public static Vector listByType(final int type) {
        final Vector raw = loadAll();
        if (raw == null) {
            return null;
        }
        final Vector values = new Vector();
        for (int i = 0; i < raw.size(); i++) {
            final LoginInfo his = (LoginInfo)raw.elementAt(i);
            if (his.kind == type) {
                values.addElement(his);
            }
        }
        return values;
    }

    /**
     * Insertion-sorts the loaded records by time and moves keys in step with beans, so key i still
     * belongs to bean i. Example: times 10, 30, 20 become 30, 10, 20 after i=1 and 30, 20, 10
     * after i=2. Any exception is logged and yields null.
     */
    private static Vector loadAll() {
        try {
            final BeanDao his =
                    new BeanDao(new LoginInfo(), "LoginHis");
            // 按登录时间从新到旧排序
            for (int i = 1; i < his.beans.size(); i++) {
                final Bean hisbean =
                        (Bean)his.beans.elementAt(i);
                final Integer id = (Integer)his.keys.elementAt(i);
                int j = i;
                // The bean being placed is written at j on every step, so the Vector is consistent
                // whenever the loop stops.
                while (j > 0
                        && ((LoginInfo)his.beans.elementAt(j - 1)).time
                                < ((LoginInfo)hisbean).time) {
                    his.beans.setElementAt(
                            his.beans.elementAt(j - 1), j);
                    his.keys.setElementAt(
                            his.keys.elementAt(j - 1), j);
                    j--;
                    his.beans.setElementAt(hisbean, j);
                    his.keys.setElementAt(id, j);
                }
            }
            return his.beans;
        } catch (Exception x) {
            log.log(0, "method=rawBeanLst`err=" + x.toString());
            return null;
        }
    }

    /**
     * 新增登陆历史
     */
    public static void addLoginHis(final LoginInfo with) {
        if (with == null) {
            return;
        }
        // The time is milliseconds since the epoch taken from the current calendar, so this record
        // becomes the newest.
        with.time = Calendar.getInstance().getTime().getTime();

        BeanDao hisDao = null;
        try {
            hisDao = new BeanDao(new LoginInfo(), "LoginHis");
            final Vector list =
                    hisDao.query(new LoginHisMatcher(with));
            // A record matching account and kind is deleted and the new one saved. This moves that
            // account to the front without changing the count for its kind.
            if (list.size() > 0) {
                hisDao.delete(
                        (LoginInfo)list.elementAt(0));
                hisDao.save(with);
                return;
            }

            // Otherwise, with five or more of this kind stored, the last one in the newest-first
            // list is deleted before saving. Example: five stored entries of a kind are five again
            // after the save.
            final Vector cute = listByType(with.kind);
            if (cute.size() >= 5) {
                hisDao.delete((Bean)cute.elementAt(cute.size() - 1));
            }
            hisDao.save(with);
        } catch (Exception x) {
            x.printStackTrace();
            log.log(0, "method=addHis`err=" + x.toString());
        }
    }
}
