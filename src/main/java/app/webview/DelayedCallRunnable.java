/*
 * Runnable that, when run later, calls removeWebView on the bridge with the hideOnly flag given at
 * construction.
 */
package app.webview;

final class DelayedCallRunnable implements Runnable
{
	private BrowserBridge target;
	private boolean hideOnly;

	DelayedCallRunnable(BrowserBridge bridge, boolean hideOnly)
	{
		target = bridge;

		this.hideOnly = hideOnly;
	}

	@Override
	public final void run()
	{
		target.removeWebView(hideOnly);
	}
}
