/*
 * Cancels the pending JsResult when the confirm dialog's Cancel button is pressed.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class ConfirmCancelListener implements DialogInterface.OnClickListener {
	
	private BrowserChromeClient	chromeClient;
	private JsResult result;

	ConfirmCancelListener(final BrowserChromeClient chromeClient, final JsResult	result) {
		super();
		this.chromeClient = chromeClient;
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Cancelling makes the page's confirm call return false.
		this.result.cancel();
	}
}
