package unnamed;

final class ConvertingHandler implements Callback {

	private final Callback delegate;

	ConvertingHandler(Callback delegate) {
		this.delegate = delegate;
	}

	/**
	 * On success the data is parsed before forwarding, and the cast expects a JsonObject. Failures
	 * pass through unchanged.
	 */
	public final void onResult(SdkEvent result) {
		if (!result.success) {
			delegate.onResult(result);
		} else {
			result.data = PayService
					.parseWayDetail((JsonObject) result.data);
			delegate.onResult(result);
		}
	}
}
