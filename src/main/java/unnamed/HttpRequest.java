package unnamed;

/**
 * One request on the photo channel (HTTP to the game server's host). Flag 2: the request carries
 * a body (header) and is a POST; flag 4: it has finished. cmd is the HTTP status, parseEntry the
 * reply body read as a packet (u16 length, s16 opcode, payload).
 */
public final class HttpRequest {

    public String url;
    public byte[] header;
    public int cmd;
    public byte[] body;
    private int flags;

    public HttpRequest(String url) {
        this.url = url;
    }

    public final void setFlag(boolean on, int bits) {
        synchronized (this) {
            flags = on ? flags | bits : flags & ~bits;
        }
    }

    public final boolean hasFlag(int bits) {
        synchronized (this) {
            return (flags & bits) != 0;
        }
    }

    public final DataBuffer parseEntry() {
        if (body == null || body.length < 4) {
            return null;
        }
        int length = ((body[0] & 0xFF) << 8) | (body[1] & 0xFF);
        short code = (short) (((body[2] & 0xFF) << 8) | (body[3] & 0xFF));
        if (length < 4 || length > body.length) {
            return null;
        }
        byte[] payload = new byte[length - 4];
        System.arraycopy(body, 4, payload, 0, payload.length);
        return new DataBuffer(code, payload);
    }
}
