/*
 * Consumes the Back key in a prompt dialog and passes every other key on.
 */
package app.webview;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class PromptBackKeyListener implements DialogInterface.OnKeyListener {
	
	private BrowserChromeClient	chromeClient;

	PromptBackKeyListener(final BrowserChromeClient chromeClient) {
		super();
		this.chromeClient = chromeClient;
	}
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only KEYCODE_BACK returns true. All other keys go on to the dialog.
		return (KeyEvent.KEYCODE_BACK == keyCode);
	}

}
