/*
 * Passes failed results to the delegate unchanged; on success it first replaces result.data, which
 * must be a JSONObject, with PayService.parseWayDetail's output.
 */
package unnamed;

import org.json.JSONObject;

final class ConvertingHandler implements ResultListener {

	private final ResultListener delegate;

	ConvertingHandler(ResultListener delegate) {
		this.delegate = delegate;
	}

	public final void onResult(SdkEvent result) {
		if (!result.success) {
			delegate.onResult(result);
		} else {
			result.data = PayService
					.parseWayDetail((JSONObject) result.data);
			delegate.onResult(result);
		}
	}
}
