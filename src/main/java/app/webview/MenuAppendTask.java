/*
 * Replays a menuAppend call with its stored key, label, dismiss flag and handler name once posted
 * to the ControlManager's thread.
 */
package app.webview;

final class MenuAppendTask implements Runnable {

	private ControlManager manager;
	private String key;
	private String label;
	private int dismiss;
	private String handler;

	public MenuAppendTask(ControlManager manager, String key, String label, int dismiss, String handler) {
		this.manager = manager;
		this.key = key;
		this.label = label;
		this.dismiss = dismiss;
		this.handler = handler;

	}

	@Override
	public final void run() {
		manager.menuAppend(key, label, dismiss, handler);
	}

}
