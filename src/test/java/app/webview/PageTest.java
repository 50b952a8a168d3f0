/*
 * Each test starts from a fresh GrappleActivity taken through Robolectric's full setup. Bridges
 * are fetched by the name they were registered under. Their answers are read as the WebView's last
 * loaded URL, after the main looper has run what was posted to it.
 */
package app.webview;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.pelletix.robitussin.CMBRobitussin.GrappleActivity;
import com.pelletix.robitussin.CMBRobitussin.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Launches the activity as the program does and plays its page: calls the bridges the WebView
 * holds and reads what they load back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTest {
	protected ActivityController<GrappleActivity> controller;
	protected GrappleActivity activity;
	protected WebView webView;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(GrappleActivity.class).setup();
		activity = controller.get();
		webView = (WebView) activity.findViewById(R.id.webview);
	}

	protected Object bridge(String name) {
		// Returns null when no interface was added under that name, so the caller's cast also
		// gives null.
		return shadowOf(webView).getJavascriptInterface(name);
	}

	protected String lastUrl() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** Waits up to five seconds for a script, loaded from another thread, that contains the text. */
	protected String awaitUrl(String text) throws InterruptedException {
		// Each check goes through lastUrl, which also idles the main looper. If nothing matches in
		// time, the last URL is returned anyway, so callers must check it.
		for (int i = 0; i < 100 && (lastUrl() == null || !lastUrl().contains(text)); i++) {
			Thread.sleep(50);
		}
		return lastUrl();
	}
}
