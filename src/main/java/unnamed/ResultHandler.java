/*
 * On success, asks the SdkManager to run the request with the stored target and callback. On
 * failure, starts a ConditionalCallback wrapping this handler, using the manager's forceLogin and
 * listener.
 */
package unnamed;

/**
 * 结果处理器
 */
final class ResultHandler implements ResultListener
{

	final SdkManager owner;
	private final ResultListener target;
	private final Info callback;

	ResultHandler(final SdkManager sd, ResultListener rsh, Info tsk)
	{
		this.owner = sd;
		this.target = rsh;
		this.callback = tsk;
	}

	public final void onResult(SdkEvent event)
	{
		if (event.success)
		{
			owner.requestWithRenderer(target, callback);
			return;
		}
		ConditionalCallback task = new ConditionalCallback(this, target, callback);
		owner.startTask(task, owner.forceLogin, owner.listener);
	}
}
