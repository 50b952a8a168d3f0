package app.webview;

import android.content.DialogInterface;

/**
 * Handles the confirm button on the displayed javascript alert dialog
 */
final class AlertConfirmClickListener implements DialogInterface.OnClickListener {

	private ApplicationBridge owner;

	/** The message to pass to the alert callback. */
	private String message;

	/**
	 * Constructs a new AlertConfirmClickListener
	 * 
	 * @param owner parent ApplicationBridge
	 * @param message the message to pass to the alert callback
	 */
	AlertConfirmClickListener(ApplicationBridge owner, String message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Code 1 marks the confirm button; cancel sends 0 and neutral sends 2, both with the same
		// message.
		ApplicationBridge.displayAlertCallback(this.message, 1);
	}
}
