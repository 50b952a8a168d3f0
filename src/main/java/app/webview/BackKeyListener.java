/*
 * Swallows the back key on a dialog by returning true for it, so back cannot dismiss the dialog;
 * every other key gets default handling.
 */
package app.webview;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements android.content.DialogInterface.OnKeyListener {

	private BrowserChromeClient owner;

	BackKeyListener(BrowserChromeClient browserChromeClient) {
		owner = browserChromeClient;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return android.view.KeyEvent.KEYCODE_BACK == keyCode;
	}

}
