/*
 * Wraps text into a self-checking binary blob and unwraps it again; encodeBlob and decodeBytes
 * share the header layout that putInt writes and getInt reads.
 */
package unnamed;

/**
 * SDK 报文体的编码
 *
 * <p>报文 = 8 字节头 + UTF-8 文本。头：正文长度（4 字节，大端），
 * 正文的 Adler-32 校验值（4 字节，大端）。长度或校验不符的应答解码为 null。</p>
 */
public final class PayloadCodec {

    static final String ENCODING = "UTF-8";

    public static byte[] encodeBlob(String text) {
        byte[] body = StringUtil.getBytes(text, ENCODING);
        byte[] blob = new byte[8 + body.length];
        putInt(blob, 0, body.length);
        putInt(blob, 4, checksum(body, 0, body.length));
        System.arraycopy(body, 0, blob, 8, body.length);
        return blob;
    }

    public static String decodeBytes(byte[] blob) {
        if (blob == null || blob.length < 8) {
            return null;
        }
        int length = getInt(blob, 0);
        // The length is compared first, so the checksum only runs over bytes known to exist; a
        // negative or oversized length simply fails the match.
        if (length != blob.length - 8 || getInt(blob, 4) != checksum(blob, 8, length)) {
            return null;
        }
        return StringUtil.decode(blob, length, ENCODING);
    }

    static int checksum(byte[] data, int offset, int length) {
        int a = 1;
        int b = 0;
        for (int i = offset; i < offset + length; i++) {
            // Example: a body of one byte 65 gives a=66 and b=66, so the result is (66 << 16) |
            // 66; an empty body gives 1.
            a = (a + (data[i] & 0xFF)) % 65521;
            b = (b + a) % 65521;
        }
        return (b << 16) | a;
    }

    private static void putInt(byte[] data, int offset, int value) {
        // Big-endian: 300 is stored as the bytes 0, 0, 1, 44.
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }

    private static int getInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }
}
