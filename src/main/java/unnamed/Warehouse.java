package unnamed;

import java.util.Hashtable;

/**
 * The player's materials, counted by item type (wood 2, stone 3, iron 4).
 */
public final class Warehouse {

    private final Hashtable amounts = new Hashtable();

    public final int getAmount(int type) {
        Integer amount = (Integer) amounts.get(new Integer(type));
        return amount == null ? 0 : amount.intValue();
    }

    public final void setItem(short itemId, int count) {
        amounts.put(new Integer(itemId), new Integer(count));
    }
}
