/*
 * Stores a single string in the record form used by the Bean interface: toBytes writes it with
 * writeUTF, and fromBytes reads it back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * SdkCore 记录：si.apply 取得的 si（字段名 version）。
 */
public final class SdkInfo implements Bean {

    public String version = "";

    private static Logger log = Logger.getLogger("SdkInfo");

    public SdkInfo() {
    }

    public SdkInfo(String si) {
        this.version = si;
    }

    public final byte[] toBytes() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeUTF(version);
            dos.close();
            return bos.toByteArray();
        } catch (Exception e) {
            // A null version makes writeUTF fail, so encoding returns null.
            log.log(0, "state=encode failed`err=" + e.toString());
            return null;
        }
    }

    public final void fromBytes(byte[] bytes) {
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
            // If reading fails, this assignment never happens and version keeps its previous
            // value.
            version = dis.readUTF();
            dis.close();
        } catch (Exception e) {
            log.log(0, "state=decode failed`err=" + e.toString());
        }
    }

    public final Bean copy() {
        return new SdkInfo(version);
    }
}
