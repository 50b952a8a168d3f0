package app.webview;

final class DelayedCallRunnable implements Runnable
{
	private BrowserBridge target;
	private boolean callbackFlag;

	DelayedCallRunnable(BrowserBridge webView, boolean flag)
	{
		target = webView;

		callbackFlag = flag;
	}

	@Override
	public final void run()
	{
		target.removeWebView(callbackFlag);
	}
}
