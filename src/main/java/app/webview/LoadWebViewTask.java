/*
 * Defers a ControlManager.loadWebView call so it runs with the same URL and flag on the manager's
 * own thread.
 */
package app.webview;

final class LoadWebViewTask implements Runnable {

	private ControlManager manager;
	private String url;

	private boolean clear;

	public LoadWebViewTask(ControlManager manager, String url, boolean clear) {
		this.manager = manager;
		this.url = url;

		this.clear = clear;

	}

	@Override
	public final void run() {
		manager.loadWebView(url, clear);
	}

}
