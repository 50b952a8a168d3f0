package app.webview;

import android.content.DialogInterface;

/**
 * Handles the cancel button on the javascript alert dialog
 */
final class AlertCancelClickListener implements DialogInterface.OnClickListener {

	private ApplicationBridge owner;

	/** The message to pass to the alert callback. */
	private String message;

	/**
	 * Constructs a new AlertCancelClickListener.
	 * 
	 * @param owner the parent ApplicationBridge
	 * @param message the message to pass to the alert callback
	 */
	AlertCancelClickListener(ApplicationBridge owner, String message) {
		this.owner = owner;
		this.message = message;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Cancel reports button code 0, confirm reports 1 and neutral reports 2, so the callback
		// can tell which button closed the dialog.
		ApplicationBridge.displayAlertCallback(this.message , 0);
	}
}
