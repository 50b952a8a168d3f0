/*
 * Passes the cancelling of a JavaScript dialog on to the page. When the user dismisses the dialog,
 * the waiting JsResult gets its cancel outcome and the page's call can finish.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class PromptOnCancelListener implements DialogInterface.OnCancelListener {

	private BrowserChromeClient	chromeClient;
	private JsResult		result;

	PromptOnCancelListener(final BrowserChromeClient chromeClient,
			final JsResult result) {
		super();
		this.chromeClient = chromeClient;
		this.result = result;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		result.cancel();
	}
}
