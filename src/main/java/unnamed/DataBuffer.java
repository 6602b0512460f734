/*
 * Writes and reads big-endian values in a byte array, using one position cursor for both reads and
 * writes, and frames the written bytes as a packet with a message code. A buffer is either created
 * empty with 1024 bytes for writing or wraps received data for reading, and reset rewinds the
 * cursor. There are no bounds checks, so reading or writing past the end of the array throws
 * ArrayIndexOutOfBoundsException. It also holds two text accumulators.
 */
package unnamed;

public final class DataBuffer {
    private short code = 0;
    private byte[] buffer = null;
    private int position = 0;
    /**
     * Accumulates text: appending null does nothing, and getFirst returns empty text until
     * something has been appended.
     */
    private StringBuffer firstText;
    // Set by Network while this request waits for its reply.
    private boolean busy;

    public final void setBusy(boolean value) {
        busy = value;
    }

    public final boolean isBusy() {
        return busy;
    }

    public final void appendFirst(String txt) {
        if (txt == null) {
            return;
        }
        if (firstText == null) {
            firstText = new StringBuffer();
        }
        firstText.append(txt);
    }

    public final String getFirst() {
        if (firstText == null) {
            return "";
        }
        return firstText.toString();
    }
    /**
     * Same contract as firstText, through appendSecond and getSecond.
     */
    private StringBuffer secondText;

    public final void appendSecond(String txt) {
        if (txt == null) {
            return;
        }
        if (secondText == null) {
            secondText = new StringBuffer();
        }
        secondText.append(txt);
    }

    public final String getSecond() {
        if (secondText == null) {
            return "";
        }
        return secondText.toString();
    }

    public DataBuffer(int msgCode) {
        code = (short) msgCode;
        buffer = new byte[1024];
        position = 0;
    }

    /**
     * Wraps data as given, without copying; reads start at offset 0.
     */
    public DataBuffer(int msgCode, byte[] data) {
        code = (short) msgCode;
        buffer = data;
        position = 0;
    }

    public final void reset() {
        position = 0;
    }

    public final void writeBoolean(boolean val) {
        buffer[position++] = (byte) (val ? 1 : 0);
    }

    /**
     * Only the byte value 1 reads as true.
     */
    public final boolean readBoolean() {
        return buffer[position++] == 1;
    }

    public final void writeByte(byte val) {
        buffer[position++] = val;
    }

    public final byte readByte() {
        return buffer[position++];
    }

    /**
     * Reads a 3-byte length prefix, then that many bytes.
     */
    public final byte[] readBytes() {
        byte[] arr = new byte[readLength()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = readByte();
        }
        return arr;
    }

    public final void writeShort(short val) {
        buffer[position++] = (byte) (val >>> 8);
        buffer[position++] = (byte) val;
    }

    public final short readShort() {
        // Masking with 255 stops sign extension: bytes FF 38 give 65336, which the short cast
        // turns into -200.
        int i = buffer[position++] & 255;
        int j = buffer[position++] & 255;
        return (short) ((i << 8) + j);
    }

    public final void writeInt(int val) {
        buffer[position++] = (byte) (val >>> 24);
        buffer[position++] = (byte) (val >>> 16);
        buffer[position++] = (byte) (val >>> 8);
        buffer[position++] = (byte) val;
    }

    /**
     * Joins four unsigned bytes, most significant first, matching writeInt.
     */
    public final int readInt() {
        return ((buffer[position++] & 255) << 24) +
                ((buffer[position++] & 255) << 16) +
                ((buffer[position++] & 255) << 8) +
                (buffer[position++] & 255);
    }

    // 3-byte big-endian length
    private int readLength() {
        // Yields values from 0 to 16,777,215.
        int i = buffer[position++] & 255;
        int j = buffer[position++] & 255;
        int k = buffer[position++] & 255;
        return (i << 16) + (j << 8) + k;
    }

    public final void writeLong(long l) {
        buffer[position++] = (byte) (int) ((l >>> 56) & 255L);
        buffer[position++] = (byte) (int) ((l >>> 48) & 255L);
        buffer[position++] = (byte) (int) ((l >>> 40) & 255L);
        buffer[position++] = (byte) (int) ((l >>> 32) & 255L);
        buffer[position++] = (byte) (int) ((l >>> 24) & 255L);
        buffer[position++] = (byte) (int) ((l >>> 16) & 255L);
        buffer[position++] = (byte) (int) ((l >>> 8) & 255L);
        buffer[position++] = (byte) (int) (l & 255L);
    }

    public final long readLong() {
        return ((long) (buffer[position++] & 255) << 56) +
                ((long) (buffer[position++] & 255) << 48) +
                ((long) (buffer[position++] & 255) << 40) +
                ((long) (buffer[position++] & 255) << 32) +
                ((long) (buffer[position++] & 255) << 24) +
                ((long) (buffer[position++] & 255) << 16) +
                ((long) (buffer[position++] & 255) << 8) +
                (long) (buffer[position++] & 255);
    }

    /**
     * Writes a 3-byte char count, then each char as two bytes, high byte first; null is written as
     * empty text. A length above 24 bits loses its high bits.
     */
    public final void writeString(String s) {
        if (s == null) {
            s = "";
        }
        int i = s.length();
        buffer[position++] = (byte) (i >>> 16);
        buffer[position++] = (byte) (i >>> 8);
        buffer[position++] = (byte) i;
        for (int j = 0; j < s.length(); j++) {
            char ch = s.charAt(j);
            buffer[position++] = (byte) (ch >>> 8);
            buffer[position++] = (byte) ch;
        }
    }

    /**
     * Mirror of writeString: reads the count with readLength, then two bytes per char.
     */
    public final String readString() {
        int i = readLength();
        StringBuffer sb = new StringBuffer(i);
        for (int j = 0; j < i; j++) {
            int k = buffer[position++] & 255;
            int l = buffer[position++] & 255;
            char ch = (char) ((k << 8) + l);
            sb.append(ch);
        }
        return sb.toString();
    }

    public final short getCode() {
        return code;
    }

    // the argument is ignored; the code is always set to 15005
    public final void setCode(short val) {
        code = 15005;
    }

    // packet layout: 2-byte total length, 2-byte code, payload
    public final byte[] toPacket() {
        // The length counts the 4-byte header: a 10-byte payload gives a 14-byte packet starting
        // 00 0E. A total above 32767 returns null.
        byte[] packet = new byte[position + 4];
        if (packet.length > Short.MAX_VALUE || code > Short.MAX_VALUE) {
            return null;
        }
        packet[0] = (byte) (packet.length >>> 8);
        packet[1] = (byte) packet.length;
        packet[2] = (byte) (code >>> 8);
        packet[3] = (byte) code;
        // An empty payload skips the copy, giving a packet that is only the header.
        if (position > 0) {
            System.arraycopy(buffer, 0, packet, 4, position);
        }
        return packet;
    }
}
