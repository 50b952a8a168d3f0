package app.webview;

final class LoadWebViewTask implements Runnable {

	private ControlManager manager;
	private String url;

	private boolean evaluate;

	public LoadWebViewTask(ControlManager manager, String url, boolean evaluate) {
		this.manager = manager;
		this.url = url;

		this.evaluate = evaluate;

	}

	@Override
	public final void run() {
		manager.loadWebView(url, evaluate);
	}

}
