/*
 * Timer task whose run method, on the timer's thread, asks the host of the given TimedCallback to
 * check its timeouts.
 */
package app.webview;

import java.util.TimerTask;

final class CheckTimeoutTask extends TimerTask
{
	private BridgeHost host;
	private TimedCallback request;

	CheckTimeoutTask(TimedCallback request, BridgeHost host)
	{
		this.request = request;
		this.host = host;
	}

	@Override
	public final void run()
	{
		request.host.checkTimeouts();
	}
}
