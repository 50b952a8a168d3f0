package app.webview;

import java.util.TimerTask;

final class CheckTimeoutTask extends TimerTask
{
	private BridgeHost context;
	private TimedCallback manager;

	CheckTimeoutTask(TimedCallback timer, BridgeHost host)
	{
		manager = timer;
		context = host;
	}

	@Override
	public final void run()
	{
		manager.app.checkTimeouts();
	}
}
