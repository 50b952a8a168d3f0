/*
 * Robolectric tests of the geolocation, external-app, email and calendar bridges. Each one drives
 * a bridge the way the page would. It then checks either the intent the activity started or the
 * javascript: URL loaded back into the page. Intents that cannot be resolved are tested by making
 * activity starts fail, which should lead to a toast.
 */
package app.webview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.provider.CalendarContract;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class BridgesTest extends PageTest {
	@Test
	public void currentPositionReachesTheSuccessCallbackOrTimesOut() throws Exception {
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Only GPS is enabled, so the request below registers for GPS updates.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		BridgeHost geo = (BridgeHost) bridge("cjs_geolocation");
		geo.getCurrentPosition("function(p){at(p)}", "function(e){fail(e)}", 100);
		// No fix arrives within 100 ms, so the timeout, checked off the main thread, answers with
		// code 3; awaitUrl waits for that load.
		assertEquals("javascript: {{e= {code: 3, message: \"Timeout\"};} {fail(e)}}", awaitUrl("Timeout"));
		geo.getCurrentPosition("function(p){at(p)}", "function(e){fail(e)}", 60000);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.85);
		fix.setLongitude(2.35);
		// The fix is delivered through the main looper the listener was registered on, so the
		// looper is idled before checking.
		shadowOf(locations).simulateLocation(fix);
		shadowOf(getMainLooper()).idle();
		// The position is passed as a coords object, starting with latitude and longitude.
		assertTrue(lastUrl(), lastUrl().startsWith("javascript: {{p= {coords: {latitude:48.85, longitude:2.35, "));
		assertTrue(lastUrl().endsWith(";} {at(p)}}"));


		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// With both providers off, the error with code 2 is sent at once and no request is queued.
		geo.getCurrentPosition("function(p){at(p)}", "function(e){fail(e)}", 60000);
		assertTrue(lastUrl().startsWith("javascript: {{e= {code: 2, "));
	}

	@Test
	public void installedAppsAreOpened() throws Exception {
		ComponentName main = new ComponentName("com.other.app", "com.other.app.Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// A MAIN/LAUNCHER filter is what gives the package a launch intent.
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
		ExternalAppBridge apps = (ExternalAppBridge) bridge("cjs_externalApp");
		assertEquals(1, apps.launchApp("com.other.app"));
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
		assertEquals(0, apps.launchApp("com.missing.app"));
		// A missing package starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void mailComposerGetsTheMessageOrSaysNoClientExists() {
		EmailComposer mail = (EmailComposer) bridge("cjs_email");
		mail.setRecipient("ann@example.com");
		mail.setSubject("Hi");
		mail.setBody("Text");
		mail.showComposer("function(){sent()}");
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] { "ann@example.com" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", send.getStringExtra(Intent.EXTRA_TEXT));

		// From here, starting an activity that nothing resolves throws ActivityNotFoundException,
		// which the bridges are expected to turn into a toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		mail.showComposer("function(){sent()}");
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void calendarInsertCarriesTheEventAndItsResultRunsTheCallback() {
		CalendarBridge calendar = (CalendarBridge) bridge("cjs_calendar");
		calendar.addEvent("Meet", "Plans", "Office", 1000, 2000, "function(){added()}");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Intent insert = started.intent;
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
		assertEquals("Meet", insert.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("Plans", insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
		assertEquals("Office", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		assertEquals(1000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(2000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		shadowOf(activity).receiveResult(insert, Activity.RESULT_OK, null);
		// The callback runs with no arguments: its body alone becomes the script.
		assertEquals("javascript: {{added()}}", lastUrl());

		shadowOf(activity.getApplication()).checkActivities(true);
		calendar.addEvent("Meet", "", "", 0, 0, "function(){added()}");
		assertEquals("There are no calendar apps installed.", ShadowToast.getTextOfLatestToast());
	}
}
