/*
 * Consumes the Back key in a confirm dialog and lets every other key through.
 */
package app.webview;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ConfirmBackKeyListener implements DialogInterface.OnKeyListener {
	
	private BrowserChromeClient	chromeClient;

	ConfirmBackKeyListener(final BrowserChromeClient chromeClient) {
		super();
		this.chromeClient = chromeClient;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true for Back stops the dialog from handling that key itself.
		return (KeyEvent.KEYCODE_BACK == keyCode);
	}

}
