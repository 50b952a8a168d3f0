/*
 * Replays setControlText with the stored event key and text on the ControlManager's thread.
 */
package app.webview;

final class SetControlTextTask implements Runnable {

	private ControlManager manager;
	private String key;
	private String text;

	public SetControlTextTask(ControlManager manager, String key, String text) {
		this.manager = manager;
		this.key = key;
		this.text = text;

	}

	@Override
	public final void run() {
		manager.setControlText(key, text);
	}

}
