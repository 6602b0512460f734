/*
 * Runs HTTP requests on worker threads through one static slot, so only one runs at a time. The
 * worker opens the request URL and POSTs the header bytes when flag 2 is set and a header exists,
 * otherwise it sends a GET. It stores the status code in cmd and the response bytes in body, then
 * frees the slot.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The photo channel: one request at a time on a background thread (send is refused while one
 * runs). The caller polls the request's flag 4 for the end.
 */
public final class Http implements Runnable {

    private static HttpRequest current;
    private static Thread thread;
    private static HttpConnection connection;

    private final HttpRequest request;

    private Http(HttpRequest request) {
        this.request = request;
    }

    public static boolean send(HttpRequest request) {
        synchronized (Http.class) {
            // A null request, or any request while another is in flight, makes send return false
            // without starting a thread.
            if (request == null || current != null) {
                return false;
            }
            current = request;
            thread = new Thread(new Http(request));
        }
        thread.start();
        return true;
    }

    /** Closes a request still running (at exit). */
    public static void close() {
        HttpConnection c = connection;
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
            }
        }
    }

    public void run() {
        HttpConnection c = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            c = (HttpConnection) Connector.open(request.url);
            // Publishing the connection lets close abort this request from another thread; finally
            // clears it again.
            connection = c;
            if (request.hasFlag(2) && request.header != null) {
                c.setRequestMethod(HttpConnection.POST);
                c.setRequestProperty("Content-Type", "application/octet-stream");
                c.setRequestProperty("Content-Length", String.valueOf(request.header.length));
                out = c.openOutputStream();
                out.write(request.header);
                out.flush();
            } else {
                c.setRequestMethod(HttpConnection.GET);
            }
            request.cmd = c.getResponseCode();
            in = c.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // Reads in 1 KB chunks until read returns 0 or -1, holding the whole body in memory.
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            request.body = bytes.toByteArray();
        } catch (Exception e) {
            Utils.error(e);
        } finally {
            Utils.closeQuietly(in);
            Utils.closeQuietly(out);
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                }
            }
            connection = null;
            synchronized (Http.class) {
                current = null;
            }
            // Flag 4 is set last, after the slot is freed, and even after an exception, so a
            // poller always sees an end and can send again at once.
            request.setFlag(true, 4);
        }
    }
}
