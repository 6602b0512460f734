package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonResponseHandler implements ResultListener {
	private final String channel;
	private final String version;
	private final ResultListener delegate;

	JsonResponseHandler(String channel, String version, ResultListener delegate) {
		this.channel = channel;
		this.version = version;
		this.delegate = delegate;
	}
	/**
	 * On success, event.data is replaced by a GameInfo holding the JSON fields plus the stored
	 * channel and version. If decoding fails, event.data keeps the raw JSON, the event is marked
	 * failed and the error is logged.
	 */
	public final void onResult(SdkEvent event) {
		if (event.success) try {
			GameInfo info = new GameInfo();
			JSONObject json = (JSONObject)event.data;
			info.gameName = json.getString("gameName");
			info.ucid = json.getString("ucid");
			info.sid = json.getString("sid");
			info.timeout = json.getInt("timeout");
			info.channel = this.channel;
			info.version = this.version;
			event.data = info;
		} catch (JSONException e) {
			e.printStackTrace();
			RegisterCtrl.getLogger().log(0, new StringBuffer("method=register`state=json_decode failed`err=").append(e.toString()).toString());
			event.success = false;
		}
		// The delegate is called in every case, including failure.
		delegate.onResult(event);
	}
}
