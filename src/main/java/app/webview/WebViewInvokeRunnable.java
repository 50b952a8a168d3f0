/*
 * Runnable that later calls showWebView with the stored URL, pattern and parameters plus the first
 * four values of the position array, which must hold at least four ints.
 */
package app.webview;

final class WebViewInvokeRunnable implements Runnable
{
	private String parameters;
	private String urlPattern;
	private BrowserBridge target;
	private String webviewUrl;
	private int[] position;

	WebViewInvokeRunnable(BrowserBridge bridge, String urlPattern, String parameters, String url,
			int[] position)
	{
		target = bridge;
		this.urlPattern = urlPattern;
		this.parameters = parameters;
		webviewUrl = url;
		this.position = position;
	}

	@Override
	public final void run()
	{
		target.showWebView(this.webviewUrl, urlPattern, parameters, this.position[0], this.position[1],
				this.position[2], this.position[3]);
	}
}
