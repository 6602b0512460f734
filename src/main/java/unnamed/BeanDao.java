/*
 * Loads every record of a RecordStore into Bean objects and keeps beans and keys in step, index
 * for index. query filters in memory only. save appends one record, and delete removes the first
 * record whose content matches. Each call opens and closes the store, and any storage exception
 * goes to the caller.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Bean 记录存取
 *
 * <p>构造时读出记录库中的全部记录（按记录号从小到大），每条由原型的 copy() 读入；
 * beans 与 keys（记录号，Integer）一一对应。删除按内容匹配：与传入 bean 的
 * toBytes() 相同的第一条记录被删除，因此也可删除另一个 BeanDao 读出的 bean。</p>
 */
public final class BeanDao {

    public Vector beans = new Vector();

    public Vector keys = new Vector();

    private final String storeName;

    public BeanDao(Bean prototype, String storeName) throws Exception {
        this.storeName = storeName;
        RecordStore rs = RecordStore.openRecordStore(storeName, true);
        try {
            int next = rs.getNextRecordID();
            // Record ids start at 1, and getNextRecordID is one past the highest id ever issued.
            // Deleted ids throw and are skipped: with records 1 and 3 and next = 4, only 1 and 3
            // are read.
            for (int id = 1; id < next; id++) {
                byte[] data;
                try {
                    data = rs.getRecord(id);
                } catch (InvalidRecordIDException deleted) {
                    continue;
                }
                Bean bean = prototype.copy();
                bean.fromBytes(data);
                beans.addElement(bean);
                keys.addElement(new Integer(id));
            }
        } finally {
            // The store is closed even when fromBytes throws, and that exception still leaves the
            // constructor.
            rs.closeRecordStore();
        }
    }

    public final Vector query(BeanMatcher matcher) {
        Vector found = new Vector();
        for (int i = 0; i < beans.size(); i++) {
            Bean bean = (Bean) beans.elementAt(i);
            if (matcher.sameAs(bean)) {
                found.addElement(bean);
            }
        }
        return found;
    }

    public final void save(Bean bean) throws Exception {
        byte[] data = bean.toBytes();
        RecordStore rs = RecordStore.openRecordStore(storeName, true);
        try {
            // A null result from toBytes is stored as an empty record. The lists grow only after
            // addRecord succeeds, so a failure leaves them as they were.
            int id = rs.addRecord(data, 0, data == null ? 0 : data.length);
            beans.addElement(bean);
            keys.addElement(new Integer(id));
        } finally {
            rs.closeRecordStore();
        }
    }

    public final void delete(Bean bean) throws Exception {
        byte[] data = bean.toBytes();
        for (int i = 0; i < beans.size(); i++) {
            // Matching is by serialized content, so beans with identical bytes cannot be told
            // apart and only the lowest index goes. If no bean matches, nothing happens.
            if (sameBytes(data, ((Bean) beans.elementAt(i)).toBytes())) {
                RecordStore rs = RecordStore.openRecordStore(storeName, true);
                try {
                    rs.deleteRecord(((Integer) keys.elementAt(i)).intValue());
                } finally {
                    rs.closeRecordStore();
                }
                // The lists shrink only after deleteRecord succeeds, so a failed delete keeps them
                // in step with the store.
                beans.removeElementAt(i);
                keys.removeElementAt(i);
                return;
            }
        }
    }

    private static boolean sameBytes(byte[] a, byte[] b) {
        if (a == null || b == null) {
            // Two nulls count as equal, while one null against an array does not.
            return a == b;
        }
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }
}
