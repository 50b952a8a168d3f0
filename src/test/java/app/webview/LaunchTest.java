/*
 * Robolectric checks of what a fresh launch gives. The splash image shows on its colored
 * background, the page loads from the asset index, and every bridge name resolves. It also checks
 * that activity results reach the bridge that started the activity.
 */
package app.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.pelletix.robitussin.CMBRobitussin.R;

import org.junit.Test;

public class LaunchTest extends PageTest {
	@Test
	public void splashAndPageLoadWithEveryBridge() {
		ImageView splash = (ImageView) activity.findViewById(R.id.ImageView01);
		// The splash background must be exactly this opaque color, with an image drawn on it.
		assertEquals(0xff1f4e79, ((ColorDrawable) splash.getBackground()).getColor());
		assertNotNull(splash.getDrawable());
		assertEquals("file:///android_asset/index.html", lastUrl());
		// Every listed JavaScript name must give a bridge after launch.
		String[] names = { "cjs_CMApplication", "cjs_controlManager", "cjs_global", "cjs_CMBrowser", "cjs_geolocation",
				"cjs_json", "cjs_externalApp", "cjs_email", "cjs_calendar", "cjs_twitter" };
		for (String name : names) {
			assertNotNull(name, bridge(name));
		}
	}

	@Test
	public void activityResultsReachTheBridgeOfTheirRequestCode() {
		((EmailComposer) bridge("cjs_email")).showComposer("function(){sent()}");
		((CalendarBridge) bridge("cjs_calendar")).addEvent("Meet", "", "", 0, 0, "function(){added()}");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		// The test expects each result to reach the bridge whose request code it carries: the
		// calendar result runs added() and the email result runs sent().
		assertEquals("javascript: {{added()}}", lastUrl());
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals("javascript: {{sent()}}", lastUrl());
	}
}
