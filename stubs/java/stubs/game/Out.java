/*
 * STAND-IN GAME SERVER (not the real game server): builds a reply or push payload in the client's
 * DataBuffer encoding (see In). Every write returns this, so records can be chained.
 */
package stubs.game;

import java.io.ByteArrayOutputStream;

final class Out {
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    /** Set by writeError: the request is refused (see Session.serve), whatever else was written. */
    String refusal;

    Out writeByte(int v) {
        buf.write(v);
        return this;
    }

    Out writeBoolean(boolean v) {
        buf.write(v ? 1 : 0);
        return this;
    }

    Out writeShort(int v) {
        buf.write(v >>> 8);
        buf.write(v);
        return this;
    }

    Out writeInt(int v) {
        writeShort(v >>> 16);
        writeShort(v);
        return this;
    }

    Out writeLong(long v) {
        writeInt((int) (v >>> 32));
        writeInt((int) v);
        return this;
    }

    private void writeLength(int n) {
        buf.write(n >>> 16);
        buf.write(n >>> 8);
        buf.write(n);
    }

    /** A null String is written as an empty one, as the client's DataBuffer does. */
    Out writeString(String s) {
        if (s == null) {
            s = "";
        }
        writeLength(s.length());
        for (int i = 0; i < s.length(); i++) {
            writeShort(s.charAt(i));
        }
        return this;
    }

    Out writeBytes(byte[] b) {
        writeLength(b.length);
        buf.write(b, 0, b.length);
        return this;
    }

    /** Appends bytes as they are (no length prefix). */
    Out writeRaw(byte[] b) {
        buf.write(b, 0, b.length);
        return this;
    }

    /** Refuses the request with the reason, which the client shows. */
    Out writeError(String text) {
        refusal = text;
        return this;
    }

    /** The status form that the login and role replies' readers read: byte -1, String reason. */
    Out writeStatusError(String text) {
        return writeByte(-1).writeString(text);
    }

    int size() {
        return buf.size();
    }

    byte[] toByteArray() {
        return buf.toByteArray();
    }
}
