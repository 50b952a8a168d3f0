package app.webview;

/**
 * Holds a soft-input mode so the setSoftInputMode call can be queued and run later on whichever
 * thread executes it.
 */
final class SoftInputRunnable implements Runnable {

	private ControlManager manager;
	private int mode;

	public SoftInputRunnable(ControlManager manager, int mode) {
		this.manager = manager;
		this.mode = mode;
	}

	@Override
	public final void run() {
		manager.setSoftInputMode(mode);
	}

}
