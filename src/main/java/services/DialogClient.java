/*
 * Steers a FacebookDialog's WebView. The progress dialog shows while each page loads, and the
 * header takes each finished page's title. A non-web URL or a load error becomes a single listener
 * call, followed at once by dismissal.
 */
package services;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads http and https pages in the dialog. Any other URL is the dialog's result: its query
 * parameters go to the listener and the dialog closes.
 */
class DialogClient extends WebViewClient {
	private FacebookDialog dialog;

	DialogClient(FacebookDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Uri uri = Uri.parse(url);
		// Returning false lets the WebView load web pages itself; every other scheme ends the
		// dialog.
		if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
			return false;
		}
		Bundle values = new Bundle();
		// Each parameter name keeps a single value, the first one getQueryParameter finds, so
		// repeated names lose their later values.
		for (String name : uri.getQueryParameterNames()) {
			values.putString(name, uri.getQueryParameter(name));
		}
		// The listener is told before dismiss, while the dialog still exists.
		dialog.listener.onComplete(values);
		dialog.dismiss();
		return true;
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Any load error ends the dialog with the WebView's description text.
		dialog.listener.onError(description);
		dialog.dismiss();
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		dialog.progressDialog.show();
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		dialog.progressDialog.dismiss();
		String title = view.getTitle();
		// A null or empty title leaves the header as it was.
		if (title != null && title.length() > 0) {
			dialog.header.setText(title);
		}
	}
}
