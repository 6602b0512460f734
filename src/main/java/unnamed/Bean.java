package unnamed;

/**
 * A record kept in a RecordStore by BeanDao: it writes itself to bytes, reads itself back and
 * makes a blank copy of its own kind to read the next record into.
 */
public interface Bean {

    public abstract byte[] toBytes();

    public abstract void fromBytes(byte[] bytes);

    public abstract Bean copy();
}
