/*
 * Turns a login-history record into bytes and back. toBytes writes kind as an int, time as a long
 * and the account with writeUTF, and fromBytes reads the same three fields in that order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * LoginHis 记录：一次登录的账号、登录方式（kind）和时间（毫秒）。
 */
public final class LoginInfo implements Bean {

    public int kind;

    public long time;

    public String account = "";

    private static Logger log = Logger.getLogger("LoginInfo");

    public LoginInfo() {
    }

    public LoginInfo(int kind, String account) {
        this.kind = kind;
        this.account = account;
    }

    public final byte[] toBytes() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(kind);
            dos.writeLong(time);
            dos.writeUTF(account);
            dos.close();
            return bos.toByteArray();
        } catch (Exception e) {
            // On failure the record encodes to null, which callers must check for before storing
            // it.
            log.log(0, "state=encode failed`account=" + account);
            return null;
        }
    }

    public final void fromBytes(byte[] bytes) {
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
            kind = dis.readInt();
            time = dis.readLong();
            account = dis.readUTF();
            dis.close();
        } catch (Exception e) {
            // A failed decode keeps the fields read before the error; for example, kind and time
            // may be new while account stays old.
            log.log(0, "state=decode failed`err=" + e.toString());
        }
    }

    public final Bean copy() {
        // The two-argument constructor leaves time at 0, so time is copied afterwards.
        LoginInfo copy = new LoginInfo(kind, account);
        copy.time = time;
        return copy;
    }
}
