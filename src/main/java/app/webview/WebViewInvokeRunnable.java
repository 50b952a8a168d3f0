package app.webview;

final class WebViewInvokeRunnable implements Runnable
{
	private String endColor;
	private String startColor;
	private BrowserBridge target;
	private String webviewUrl;
	private int[] position;

	WebViewInvokeRunnable(BrowserBridge bridge, String startColor, String endColor, String url,
			int[] params)
	{
		target = bridge;
		this.startColor = startColor;
		this.endColor = endColor;
		webviewUrl = url;
		position = params;
	}

	@Override
	public final void run()
	{
		target.showWebView(this.webviewUrl, startColor, endColor, this.position[0], this.position[1],
				this.position[2], this.position[3]);
	}
}
