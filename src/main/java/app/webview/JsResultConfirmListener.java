package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * Handles the confirm button on the javascript alert dialog
 */
final class JsResultConfirmListener implements DialogInterface.OnClickListener {

	private BrowserChromeClient owner;

	/** The JsResult to confirm. */
	private JsResult result;

	/**
	 * Creates a new JsResultConfirmListener object.
	 * 
	 * @param owner the parent BrowserChromeClient
	 * @param result JsResult
	 */
	JsResultConfirmListener(BrowserChromeClient owner, JsResult result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Resolves the pending page dialog. The page stays blocked until this result is confirmed
		// or cancelled.
		this.result.confirm();
	}
}
