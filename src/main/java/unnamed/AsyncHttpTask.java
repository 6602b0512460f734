/*
 * Performs one blocking HTTP request when run and passes the outcome to a ResultListener as an
 * SdkEvent. HttpUtil.postAsync wraps each task in a new thread. The event carries the parsed JSON
 * reply, or null when the request yields nothing or throws.
 */
package unnamed;

import org.json.JSONObject;

// async HTTP request runner
final class AsyncHttpTask implements Runnable {
  private final String url;
  private final String data;
  private final ResultListener callback;
  /**
   * Filled from the startTime argument of HttpUtil.postAsync and passed through to SdkEvent
   * unchanged.
   */
  private final long timeout;

  AsyncHttpTask(String url, String data, ResultListener callback, long timeout) {
    this.url = url;
    this.data = data;
    this.callback = callback;
    this.timeout = timeout;
  }

  public final void run() {
    try {
      JSONObject response = HttpUtil.requestSync(url, data);
      callback.onResult(new SdkEvent(response, timeout));
    } catch (Exception e) {
      HttpUtil.getLog().log(2,
          (new StringBuffer()).append("msg=err in asyncSdkHttpPos thread run()!`url=").append(url).append("`err=").append(
              e.toString()).toString());
      callback.onResult(new SdkEvent(null, timeout));
    }
  }
}
