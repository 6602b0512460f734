/*
 * Forwards results: a success first marks the SdkManager initialized, then each event is passed on
 * as a new SdkEvent whose last field is null.
 */
package unnamed;

final class ResultForwarder implements ResultListener
{

	private SdkManager owner;
	private final ResultListener listener;

	ResultForwarder(final SdkManager sd, ResultListener lnr)
	{
		this.owner = sd;
		this.listener = lnr;
	}

	public final void onResult(SdkEvent event)
	{
		if (event.success)
		{
			SdkManager.markInitialized(owner);
		}
		listener.onResult(new SdkEvent(event.success, event.msg, event.errCode, null));
	}
}
