/*
 * Confirms the pending JsResult when OK is pressed in a confirm dialog.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class ConfirmOkListener implements DialogInterface.OnClickListener {
	
	private BrowserChromeClient	chromeClient;
	private JsResult result;
	
	ConfirmOkListener(final BrowserChromeClient chromeClient, final JsResult	result) {
		super();
		this.chromeClient = chromeClient;
		this.result = result;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Confirming makes the page's confirm call return true.
		this.result.confirm();
	}
}
