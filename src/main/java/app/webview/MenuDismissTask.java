/*
 * Replays menuDismiss with the stored full flag on the ControlManager's thread.
 */
package app.webview;

final class MenuDismissTask implements Runnable {

	private ControlManager manager;
	private boolean full;

	public MenuDismissTask(ControlManager manager, boolean full) {
		this.manager = manager;
		this.full = full;

	}

	@Override
	public final void run() {
		manager.menuDismiss(full);
	}

}
