/*
 * STAND-IN GAME SERVER (not the real game server): reads a request's payload in the client's
 * DataBuffer encoding (big-endian numbers, boolean as one byte, String = 3-byte char count then
 * UTF-16BE chars, byte[] = 3-byte length then the bytes).
 */
package stubs.game;

final class In {
    private final byte[] data;
    private int pos;

    In(byte[] data) {
        this.data = data;
    }

    int remaining() {
        return data.length - pos;
    }

    byte readByte() {
        return data[pos++];
    }

    boolean readBoolean() {
        return data[pos++] == 1;
    }

    short readShort() {
        int hi = data[pos++] & 255;
        int lo = data[pos++] & 255;
        return (short) ((hi << 8) | lo);
    }

    int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            v = (v << 8) | (data[pos++] & 255);
        }
        return v;
    }

    long readLong() {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            v = (v << 8) | (data[pos++] & 255);
        }
        return v;
    }

    private int readLength() {
        return ((data[pos++] & 255) << 16) | ((data[pos++] & 255) << 8) | (data[pos++] & 255);
    }

    String readString() {
        int n = readLength();
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append((char) (((data[pos++] & 255) << 8) | (data[pos++] & 255)));
        }
        return sb.toString();
    }

    byte[] readBytes() {
        int n = readLength();
        byte[] b = new byte[n];
        System.arraycopy(data, pos, b, 0, n);
        pos += n;
        return b;
    }
}
