package app.webview;

final class MenuAppendTask implements Runnable {

	private ControlManager manager;
	private String key;
	private String label;
	private int index;
	private String handler;

	public MenuAppendTask(ControlManager manager, String key, String label, int index, String handler) {
		this.manager = manager;
		this.key = key;
		this.label = label;
		this.index = index;
		this.handler = handler;

	}

	@Override
	public final void run() {
		manager.menuAppend(key, label, index, handler);
	}

}
