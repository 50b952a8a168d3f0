package app.webview;

import android.content.DialogInterface;

/**
 * Handles the neutral button on the javascript alert dialog
 */
final class AlertNeutralClickListener implements DialogInterface.OnClickListener {

	private ApplicationBridge owner;

	/** The message to pass to the alert callback. */
	private String message;

	/**
	 * Constructs a new AlertNeutralClickListener
	 * 
	 * @param owner the parent ApplicationBridge
	 * @param message the message to pass to the alert callback
	 */
	AlertNeutralClickListener(ApplicationBridge owner, String message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Code 2 marks the neutral button; cancel sends 0 and confirm sends 1, both with the same
		// message.
		ApplicationBridge.displayAlertCallback(this.message, 2);
	}
}
