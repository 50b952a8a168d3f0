/*
 * Robolectric tests of the control manager, the global store, the JSON bridge and the
 * second-WebView browser bridge. They check what the page can do: options-menu items and soft
 * keys, orientation, soft-input mode, vibration and loads requested from other threads. They also
 * check stored values and Base64, JSON round trips, placing the second WebView for each
 * orientation, and launching URIs with their cookies. offUiThread starts a thread and joins it, so
 * the call finishes on a thread other than the main one before the test goes on.
 */
package app.webview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

public class ControlTest extends PageTest {
	private ControlManager controls() {
		return (ControlManager) bridge("cjs_controlManager");
	}

	private void offUiThread(Runnable call) throws InterruptedException {
		Thread thread = new Thread(call);
		thread.start();
		thread.join();
	}

	@Test
	public void pageItemsAndSoftKeysShowInTheOptionsMenuAndRun() {
		// Two page items plus the right soft key give three menu items; the page items come first,
		// in order.
		controls().menuAppend("mi0", "First", 1, null);
		controls().menuAppend("mi1", "Second", 1, null);
		controls().setControlText("rightSoftKey", "Right");
		controls().setControlHandler("rightSoftKey", "function(){right()}");
		Menu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		assertEquals(3, menu.size());
		assertEquals("First", menu.getItem(0).getTitle());
		assertEquals("Second", menu.getItem(1).getTitle());
		assertEquals("Right", menu.getItem(2).getTitle());

		((RoboMenuItem) menu.getItem(1)).click();
		// A page item runs the page's menu holder with its index, while a soft key runs its
		// handler's body.
		assertEquals("javascript: window.menuHolder.execMenuItemWithIndex(1)", lastUrl());
		((RoboMenuItem) menu.getItem(2)).click();
		assertEquals("javascript: {right()}", lastUrl());

		// Clearing empties the menu already built, and preparing it again adds nothing, not even
		// the soft key.
		controls().menuClear();
		assertEquals(0, menu.size());
		activity.onPrepareOptionsMenu(menu);
		assertEquals(0, menu.size());
	}

	@Test
	public void orientationSoftInputVibrationAndLoadsFromAnyThread() throws Exception {
		controls().setOrientation(1);
		assertEquals(1, controls().getOrientation());
		// An argument of 9 leaves the activity's requested orientation at -1, the unspecified
		// value.
		controls().setOrientation(9);
		assertEquals(-1, activity.getRequestedOrientation());

		// 16 is SOFT_INPUT_ADJUST_RESIZE, and 32, used below, is SOFT_INPUT_ADJUST_PAN.
		controls().setSoftInputMode(16);
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, activity.getWindow().getAttributes().softInputMode);
		// Set from another thread, the mode changes only after about three seconds: it is still
		// resize at 2900 ms and pan by 3100 ms.
		offUiThread(() -> controls().setSoftInputMode(32));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, activity.getWindow().getAttributes().softInputMode);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, activity.getWindow().getAttributes().softInputMode);

		controls().vibrate();
		// vibrate asks for 50 ms.
		assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// A load asked for from another thread already shows in lastUrl once the thread is joined,
		// without idling the looper.
		offUiThread(() -> controls().loadWebView("javascript: later()", true));
		assertEquals("javascript: later()", lastUrl());
		controls().loadWebView("file:///android_asset/index.html#next", false);
		assertEquals("file:///android_asset/index.html#next", lastUrl());
	}

	@Test
	public void globalStoreAndJson() {
		GlobalStore store = (GlobalStore) bridge("cjs_global");
		store.put("user", "ann");
		assertEquals("ann", store.get("user"));
		assertNull(store.get("other"));
		// "é" is two UTF-8 bytes, so 13 bytes encode to 20 characters ending in "==" padding.
		assertEquals("aMOpbGxvIHdvcmxkIQ==", store.base64Encode("héllo world!"));

		assertEquals("{\"a\":[1,\"b\"]}", JsonBridge.stringify(JsonBridge.parse("{\"a\":[1,\"b\"]}")));
		// Text that is not JSON parses to null.
		assertNull(JsonBridge.parse("not json"));
	}

	@Test
	public void secondWebViewIsPlacedForTheOrientationAndHiddenOrRemoved() {
		BrowserBridge browser = (BrowserBridge) bridge("cjs_CMBrowser");
		// The first four numbers place the view in portrait and the last four in landscape: width
		// 300 with top margin 20 here, width 500 with left margin 30 after rotating.
		browser.launchWebView("example.com", "?app=1", "http://example.com/page", 10, 20, 300, 400, 30, 40, 500, 200);
		WebView second = browser.getWebView();
		assertEquals("http://example.com/page", shadowOf(second).getLastLoadedUrl());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) second.getLayoutParams();
		assertEquals(300, lp.width);
		assertEquals(20, lp.topMargin);

		shadowOf(second).getWebViewClient().shouldOverrideUrlLoading(second, "http://example.com/next?x=2");
		// The extra query "?app=1" is appended to followed links with "&", since the URL already
		// has a query.
		assertEquals("http://example.com/next?x=2&app=1", shadowOf(second).getLastLoadedUrl());

		// Switches the configuration to landscape so the view is placed again.
		RuntimeEnvironment.setQualifiers("+land");
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		lp = (RelativeLayout.LayoutParams) browser.getWebView().getLayoutParams();
		assertEquals(500, lp.width);
		assertEquals(30, lp.leftMargin);

		browser.hideWebView(true);
		assertEquals(WebView.GONE, browser.getWebView().getVisibility());
		// Hiding with true only makes the view GONE; with false the view is removed and getWebView
		// returns null.
		browser.hideWebView(false);
		assertNull(browser.getWebView());
	}

	@Test
	public void uriLaunchAndCookies() {
		BrowserBridge browser = (BrowserBridge) bridge("cjs_CMBrowser");
		browser.setCookie("sid", "abc", "http://example.com", "Fri, 01 Jan 2100 00:00:00 GMT");
		assertEquals("sid=abc", CookieManager.getInstance().getCookie("http://example.com"));
		// The type comes from the extension, so .mp3 gives "audio/mp3"; the cookie set for the
		// site goes along in the browser headers bundle.
		browser.launchUri("http://example.com/song.mp3");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("audio/mp3", intent.getType());
		assertEquals("http://example.com/song.mp3", intent.getDataString());
		assertEquals("sid=abc", ((Bundle) intent.getParcelableExtra("com.android.browser.headers")).getString("cookie"));
		browser.launchUri("http://example.com/clip.3gp");
		assertEquals("video/3gp", shadowOf(activity).getNextStartedActivity().getType());
	}
}
