/*
 * Sends raw HTTP requests under MIDP, first probing how the network can be reached. Each request
 * opens a test connection to the configured probe host, directly and then through the configured
 * gateway with an x-online-host header. The result is recorded in the static connMode. The real
 * request then uses the route that worked, its URL and headers shaped to match. Only a 200 reply's
 * body is returned, and every failure is printed and turned into null. post is the only public
 * entry point.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// HTTP transport
public final class NetUtil {
  private static Logger log = Logger.getLogger("NetUtil");
  /**
   * Route chosen by the latest probe: 6 direct, 5 through the gateway, 4 while the gateway is
   * being tried, 3 when both fail. Being static, it is rewritten by every call, from whatever
   * thread makes it.
   */
  private static int connMode = 0;

  /**
   * Returns null, after logging, if request throws an IOException. request itself also returns
   * null on most failures.
   */
  public static byte[] post(String host, String path, byte[] body) {
    try {
      return request(host, path, body, "POST");
    } catch (IOException e) {
      e.printStackTrace();
      log.log(0, (new StringBuffer()).append("msg=post err`err=").append(e.getMessage()).toString());
      return null;
    }
  }

  private static byte[] request(String host, String path, byte[] body, String method) throws IOException {
    HttpConnection http = null;
    InputStream inStream = null;
    OutputStream outStream = null;
    // Reset so that only a successful probe in this call can select a route.
    connMode = 0;
    try {
      HttpConnection conn = null;
      DataInputStream dis = null;
      try {
        // attempt direct connection
        conn = (HttpConnection) Connector.open("http://" + ConfigData.getInstance().probeHost + "/", 3, true);
        dis = conn.openDataInputStream();
        connMode = 6;
      } catch (Exception e) {
        System.out.println((new StringBuffer()).append(">>> direct connect failed: ").append(e.getMessage()).toString());
        if (dis != null) {
          dis.close();
          dis = null;
        }
        if (conn != null) {
          conn.close();
          conn = null;
        }
        connMode = 4;
        System.out.println("cmwap checking");
        try {
          // try CMWAP proxy route
          conn = (HttpConnection) Connector.open("http://" + ConfigData.getInstance().gateway + "/", 3, true);
          conn.setRequestProperty("x-online-host", ConfigData.getInstance().probeHost);
          dis = conn.openDataInputStream();
          connMode = 5;
        } catch (Exception e2) {
          e2.printStackTrace();
          connMode = 3;
        } finally {
          if (dis != null) {
            dis.close();
            dis = null;
          }
          if (conn != null) {
            conn.close();
            conn = null;
          }
        }
      } finally {
        if (dis != null)
          dis.close();
        if (conn != null)
          conn.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Requests a garbage collection once probing is over, whatever its outcome.
      Runtime.getRuntime().gc();
    }
    // Modes 3 and 4 mean neither route answered, so no request is attempted.
    if (connMode != 6 && connMode != 5)
      return null;
    // Direct mode targets host plus path. Gateway mode sends the same path to the gateway and
    // names the host in X-Online-Host below.
    String url = connMode == 6 ? (new StringBuffer()).append("http://").append(host).append(path).toString() : (new StringBuffer()).append(
        "http://" + ConfigData.getInstance().gateway).append(path).toString();
    try {
      http = (HttpConnection) Connector.open(url, 3, true);
      if (connMode == 5)
        http.setRequestProperty("X-Online-Host", host);
      http.setRequestMethod(method);
      // post always passes the literal "POST", which is the value compared here. Other methods
      // send no body.
      if (method == "POST") {
        outStream = http.openOutputStream();
        outStream.write(body);
      }
      String contentType;
      // If a WML page comes back instead of the expected reply, the connection is closed and the
      // identical request is sent once more. The second Content-Type is read but not checked
      // again.
      if ((contentType = http.getHeaderField("Content-Type")) != null && contentType.indexOf("text/vnd.wap.wml") != -1) {
        if (http != null) {
          http.close();
          http = null;
        }
        if (outStream != null) {
          outStream.close();
          outStream = null;
        }
        http = (HttpConnection) Connector.open(url, 3, true);
        if (connMode == 5)
          http.setRequestProperty("X-Online-Host", host);
        http.setRequestMethod(method);
        if (method == "POST") {
          outStream = http.openOutputStream();
          outStream.write(body);
        }
        http.getHeaderField("Content-Type");
      }
      // Any status other than 200 gives null, and the finally block still closes the connection
      // and any output stream.
      if (http.getResponseCode() != 200)
        return null;
      inStream = http.openInputStream();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int bytesRead = 0;
      while (true) {
        // Reads up to 1024 bytes at a time until end of stream, collecting them in a growable
        // buffer.
        bytesRead = inStream.read(buffer, 0, 1024);
        if (bytesRead == -1)
          break;
        out.write(buffer, 0, bytesRead);
      }
      byte[] response = out.toByteArray();
      out.close();
      inStream.close();
      // Streams and connection are closed and nulled here so the finally block finds nothing left
      // to close.
      inStream = null;
      http.close();
      http = null;
      return response;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (outStream != null)
          outStream.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
      try {
        if (http != null)
          http.close();
        if (inStream != null)
          inStream.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
      Runtime.getRuntime().gc();
    }
    return null;
  }
}
