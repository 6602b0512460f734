package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZStream;

/**
 * Inflates the compressed blobs the server sends (RecordCache.readCacheBlob), with JZlib. A blob
 * that starts with a zlib header is read as a zlib stream, anything else as raw deflate data.
 */
public final class Compression {

    /**
     * Throws IOException when the data is not a complete deflate stream.
     */
    public static byte[] inflate(byte[] data) throws IOException {
        ZStream stream = new ZStream();
        stream.inflateInit(!hasZlibHeader(data));
        stream.next_in = data;
        stream.next_in_index = 0;
        stream.avail_in = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length << 2);
        byte[] buffer = new byte[4096];
        try {
            while (true) {
                stream.next_out = buffer;
                stream.next_out_index = 0;
                stream.avail_out = buffer.length;
                int result = stream.inflate(JZlib.Z_NO_FLUSH);
                out.write(buffer, 0, buffer.length - stream.avail_out);
                if (result == JZlib.Z_STREAM_END) {
                    return out.toByteArray();
                }
                // Z_BUF_ERROR with input left over cannot happen while output room is given, so
                // it means the input ended before the stream did.
                if (result != JZlib.Z_OK) {
                    throw new IOException("inflate failed: " + result);
                }
            }
        } finally {
            stream.inflateEnd();
        }
    }

    // The two header bytes of a zlib stream: method 8 (deflate) and a check value that makes
    // them a multiple of 31.
    private static boolean hasZlibHeader(byte[] data) {
        if (data.length < 2) {
            return false;
        }
        int cmf = data[0] & 0xff;
        int flg = data[1] & 0xff;
        return (cmf & 0x0f) == 8 && ((cmf << 8) | flg) % 31 == 0;
    }
}
