package unnamed;

final class JsonResponseHandler implements Callback {
	private final String channel;
	private final String version;
	private final Callback delegate;

	JsonResponseHandler(String channel, String version, Callback delegate) {
		this.channel = channel;
		this.version = version;
		this.delegate = delegate;
	}
	/**
	 * On success, event.data is replaced by a GameInfo holding the JSON fields plus the stored
	 * channel and version. If decoding fails, event.data keeps the raw JSON and the error is
	 * logged.
	 */
	public final void onResult(SdkEvent event) {
		if (event.success) try {
			GameInfo info = new GameInfo();
			JsonObject json = (JsonObject)event.data;
			info.gameName = json.getString("gameName");
			info.ucid = json.getString("ucid");
			info.sid = json.getString("sid");
			info.timeout = json.getInt("timeout");
			info.channel = this.channel;
			info.version = this.version;
			event.data = info;
		} catch (JsonException e) {
			e.printStackTrace();
			RegisterCtrl.getLogger().log(0, new StringBuffer("method=register`state=json_decode failed`err=").append(e.toString()).toString());
		}
		// The delegate is called in every case, including failure.
		delegate.onResult(event);
	}
}
