/*
 * Cancels the pending prompt result when the prompt dialog's Cancel button is pressed.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class PromptCancelListener implements DialogInterface.OnClickListener {
	
	private BrowserChromeClient	chromeClient;
	private JsPromptResult		result;
	
	PromptCancelListener(final BrowserChromeClient chromeClient,
			final JsPromptResult result) {
		super();
		this.chromeClient = chromeClient;
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// A cancelled prompt returns null to script, whatever text was typed.
		result.cancel();
	}
}
