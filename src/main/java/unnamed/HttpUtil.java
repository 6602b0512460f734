/*
 * Posts a string payload over HTTP and parses the reply as JSON, either on the caller's thread or
 * on a new thread per call. requestSync resolves the host and path, encodes the payload with
 * PayloadCodec and hands it to NetUtil.post. It then decodes the reply bytes into a JSONObject,
 * logging the request, the reply and any failure under one shared logger.
 */
package unnamed;

import org.json.JSONObject;

// HTTP utility class
public final class HttpUtil {
  private static Logger log = Logger.getLogger("SdkHttplUtil");

  /**
   * startTime lands in the task's timeout slot and reaches the listener unchanged inside the
   * SdkEvent.
   */
  public static void postAsync(String url, String params, long startTime, ResultListener callback) {
    (new Thread(new AsyncHttpTask(url, params, callback, startTime))).start();
  }

  public static JSONObject requestSync(String url, String params) {
    ConfigData config = ConfigData.getInstance();
    String host = config.sdkHost;
    String path = url;
    if (url.startsWith("http://")) {
      int location = path.indexOf("/", 7);
      host = url.substring(7, location);
      path = url.substring(location);
    }
    JSONObject result = null;
    log.log(2, (new StringBuffer()).append("msg=req`url=").append(url).append("`data=").append(params).toString());
    try {
      byte[] data;
      // NetUtil.post returns null when no route works, on a non-200 status or on an I/O failure,
      // so all of these end here.
      if ((data = NetUtil.post(host, path, PayloadCodec.encodeBlob(params))) == null) {
        log.log(2, (new StringBuffer()).append("msg=no response`url=").append(url).append("`data=").append(params).toString());
        return null;
      }
      result = new JSONObject(PayloadCodec.decodeBytes(data));
      log.log(2, (new StringBuffer()).append("msg=res`url=").append(url).append("`data=").append(result).toString());
      return result;
    } catch (Exception e) {
      log.log(2, (new StringBuffer()).append("msg=err in network!`url=").append(url).append("`err=").append(e.toString())
          .toString());
      return result;
    }
  }

  static Logger getLog() {
    return log;
  }
}
