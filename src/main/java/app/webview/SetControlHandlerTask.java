/*
 * Replays setControlHandler with the stored event key and handler name on the ControlManager's
 * thread.
 */
package app.webview;

final class SetControlHandlerTask implements Runnable {

	private ControlManager manager;
	private String key;
	private String handler;

	public SetControlHandlerTask(ControlManager manager, String key, String handler) {
		this.manager = manager;
		this.key = key;
		this.handler = handler;

	}

	@Override
	public final void run() {
		manager.setControlHandler(key, handler);
	}

}
