package app.webview;

final class MenuDismissTask implements Runnable {

	private ControlManager manager;
	private boolean visible;

	public MenuDismissTask(ControlManager manager, boolean visible) {
		this.manager = manager;
		this.visible = visible;

	}

	@Override
	public final void run() {
		manager.menuDismiss(visible);
	}

}
