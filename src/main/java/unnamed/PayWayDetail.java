/*
 * Holds one payment way and converts it to and from the byte form kept in the record store.
 * toBytes writes id, name, type and maxAmount, then the amount and input sections, each as a
 * length-prefixed block. fromBytes reads them back in the same order, so the two must change
 * together. typeIndex is not written, so a restored detail keeps whatever typeIndex the object
 * already had.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 支付方式
 *
 * <p>支付方式列表的一项（typeIndex 是它在列表中的位置），或某一方式的详情：
 * 可选金额（amount）和输入项（input，如充值卡的卡号）。详情按 id 缓存在
 * 记录库 PayWayDetail 中（PayWayDetailDao）。type 为 "upoint" 时用 U点支付，
 * 为 "card" 时用充值卡支付。</p>
 */
public final class PayWayDetail implements Bean {

    public static final String UPOINT = "upoint";

    public static final String CARD = "card";

    public int id;

    public String name = "";

    public String type = "";

    public int maxAmount;

    /**
     * Position in the pay.way.list reply, set by PayWayListHandler; stays 0 for a detail built any
     * other way.
     */
    public int typeIndex;

    public AmountInput amount;

    public InputConstraint input;

    private static Logger log = Logger.getLogger("PayWayDetail");

    public final byte[] toBytes() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(id);
            dos.writeUTF(name);
            dos.writeUTF(type);
            dos.writeInt(maxAmount);
            writePart(dos, amount == null ? null : amount.toBytes());
            writePart(dos, input == null ? null : input.toBytes());
            dos.close();
            return bos.toByteArray();
        } catch (Exception e) {
            // Any write failure, such as a null name or type reaching writeUTF, makes toBytes
            // return null instead of a partial array.
            log.log(0, "state=encode failed`id=" + id);
            return null;
        }
    }

    private static void writePart(DataOutputStream dos, byte[] part) throws Exception {
        if (part == null) {
            // -1 marks an absent section; a present but empty section writes length 0, so the two
            // stay distinct on read.
            dos.writeInt(-1);
            return;
        }
        dos.writeInt(part.length);
        dos.write(part);
    }

    private static byte[] readPart(DataInputStream dis) throws Exception {
        int length = dis.readInt();
        if (length < 0) {
            return null;
        }
        byte[] part = new byte[length];
        dis.readFully(part);
        return part;
    }

    public final void fromBytes(byte[] bytes) {
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
            id = dis.readInt();
            name = dis.readUTF();
            type = dis.readUTF();
            maxAmount = dis.readInt();
            byte[] part = readPart(dis);
            // Cleared first so that a section absent from the bytes does not leave an AmountInput
            // from an earlier load.
            amount = null;
            if (part != null) {
                amount = new AmountInput();
                amount.fromBytes(part);
            }
            part = readPart(dis);
            input = null;
            if (part != null) {
                input = new InputConstraint();
                input.fromBytes(part);
            }
            dis.close();
        } catch (Exception e) {
            log.log(0, "state=decode failed`err=" + e.toString());
        }
    }

    public final Bean copy() {
        PayWayDetail copy = new PayWayDetail();
        copy.id = id;
        copy.name = name;
        copy.type = type;
        copy.maxAmount = maxAmount;
        copy.typeIndex = typeIndex;
        // The nested amount and input objects are shared, not duplicated, between the copy and
        // this object.
        copy.amount = amount;
        copy.input = input;
        return copy;
    }
}
