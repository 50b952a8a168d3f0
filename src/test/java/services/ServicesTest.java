/*
 * Checks how the Facebook dialog handles its page and how the reporter deals with uncaught
 * exceptions before passing them to the default handler. A listener records each dialog outcome in
 * results.
 */
package services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebViewClient;

import app.webview.PageTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class ServicesTest extends PageTest {
	/**
	 * Holds Bundles from onComplete and error strings from onError, in call order.
	 */
	private final List<Object> results = new ArrayList<>();
	private final DialogListener listener = new DialogListener() {
		public void onComplete(Bundle values) {
			results.add(values);
		}

		public void onError(String description) {
			results.add(description);
		}
	};

	@Test
	public void dialogShowsAPageUnderItsHeaderAndEndsOnAResultUrl() {
		FacebookDialog dialog = new FacebookDialog(activity, "https://example.com/dialog", listener);
		dialog.show();
		assertEquals("Facebook", dialog.header.getText().toString());
		assertEquals("https://example.com/dialog", shadowOf(dialog.webView).getLastLoadedUrl());
		WebViewClient client = shadowOf(dialog.webView).getWebViewClient();
		// The progress dialog shows while a page loads and hides when it finishes.
		client.onPageStarted(dialog.webView, "https://example.com/dialog", null);
		assertTrue(dialog.progressDialog.isShowing());
		client.onPageFinished(dialog.webView, "https://example.com/dialog");
		assertFalse(dialog.progressDialog.isShowing());

		// An ordinary URL is left to the WebView, and the dialog stays open.
		assertFalse(client.shouldOverrideUrlLoading(dialog.webView, "http://example.com/next"));
		assertTrue(dialog.isShowing());
		// The success URL is consumed: its query pairs reach the listener as a Bundle, and the
		// dialog closes.
		assertTrue(client.shouldOverrideUrlLoading(dialog.webView, "fbconnect://success?access_token=abc&expires=3600"));
		assertEquals("abc", ((Bundle) results.get(0)).getString("access_token"));
		assertEquals("3600", ((Bundle) results.get(0)).getString("expires"));
		assertFalse(dialog.isShowing());

		dialog = new FacebookDialog(activity, "https://example.com/dialog", listener);
		dialog.show();
		// A load error passes its description to onError and closes the dialog.
		shadowOf(dialog.webView).getWebViewClient().onReceivedError(dialog.webView, -2, "Host not found", "https://example.com/dialog");
		assertEquals("Host not found", results.get(1));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void uncaughtExceptionsAreReportedThenHandedOn() {
		// The default handler is process-wide, so it is replaced only for this test and restored
		// in finally.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> results.add(error));
		try {
			RuntimeException boom = new RuntimeException("boom");
			// The reporter logs the throwable under FlurryAgent, then hands the same exception to
			// the default handler set above.
			new UncaughtReporter().uncaughtException(Thread.currentThread(), boom);
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FlurryAgent");
			assertSame(boom, logs.get(logs.size() - 1).throwable);
			assertEquals(List.of(boom), results);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
