/*
 * Handles the si.apply reply: it hands the response's si to SdkCoreHolder.report, then tells the
 * initializer's listener of success, or of error code 3 when si cannot be read.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * si.apply 响应回调
 *
 * <p>取出响应中的 si 交给 SdkCoreHolder，并通知初始化结果。</p>
 */
final class SiCallback implements ResultListener {

    private SdkInitializer owner;

    SiCallback(SdkInitializer owner) {
        this.owner = owner;
    }

    public final void onResult(SdkEvent event) {
        // If the reply has no string si, getString throws, so code 3 is reported and report is
        // never called.
        JSONObject json = (JSONObject) event.data;
        try {
            String si = json.getString("si");

            SdkCoreHolder.report(si);
        } catch (JSONException e) {
            SdkInitializer.getLog().log(0, "method=fetchSI`json decode failed!");
            SdkInitializer.getCallback(owner).onResult(new SdkEvent(false, "初始化SDK失败", 3, null));
            return;
        }

        SdkInitializer.getCallback(owner).onResult(new SdkEvent(true, "", 0, null));
    }
}
