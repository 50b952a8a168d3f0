package app.webview;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class PromptOnCancelListener implements DialogInterface.OnCancelListener {

	private BrowserChromeClient	chromeClient;
	private JsPromptResult		result;

	PromptOnCancelListener(final BrowserChromeClient chromeClient,
			final JsPromptResult result) {
		super();
		this.chromeClient = chromeClient;
		this.result = result;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		result.cancel();
	}
}
