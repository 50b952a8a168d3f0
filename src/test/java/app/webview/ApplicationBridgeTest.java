/*
 * Robolectric tests of the application bridge, which PageTest finds by its JavaScript name. They
 * cover alerts and pickers, device and network facts, analytics logging, shake detection, resource
 * caching and viewing, and cookie and cache clearing. Each test reads the bridge's answer as the
 * javascript: URL it loads, through lastUrl or awaitUrl, often after idling the main looper so
 * posted work runs. A local HTTP server answers every path with the path itself and counts its
 * hits.
 */
package app.webview;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.GregorianCalendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

public class ApplicationBridgeTest extends PageTest {
	private ApplicationBridge app;
	private HttpServer server;
	private String base;
	private final AtomicInteger hits = new AtomicInteger();
	/**
	 * Opened once by the resource test, to free the blocked "/slow" handler.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	@Before
	public void serve() throws Exception {
		app = (ApplicationBridge) bridge("cjs_CMApplication");
		// Port 0 lets the system pick a free port; base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			if (exchange.getRequestURI().getPath().equals("/slow")) {
				try {
					// Holds this request on the server's thread until release opens, so a download
					// can be aborted while it is still in flight.
					release.await();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
			// The body is the path's bytes, so "/a.txt" serves 6 bytes, the size checked later.
			byte[] body = exchange.getRequestURI().getPath().getBytes();
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void alertButtonsReportTheirIndexUpToThree() {
		// Labels split on ";;". The third label, "C", sits on the neutral button and reports index
		// 2; the assertions reach no further than the third button.
		app.displayAlert("Title", "Pick", "A;;B;;C;;D", "function(i){pick(i)}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("C", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(getMainLooper()).idle();
		// Here the index is written as "i=2;" with no space, unlike the "{d= ...;} " form the
		// shake callback uses.
		assertEquals("javascript: {i=2;{pick(i)}}", lastUrl());

		app.displayAlert("Title", "Sure", "Yes;;No", "function(i){pick(i)}");
		// With two labels, the second one is on the negative button and reports index 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("javascript: {i=1;{pick(i)}}", lastUrl());

		app.displayAlert("Title", "Done", "OK", "function(){ok()}");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// A callback with no parameter gets only its body wrapped.
		assertEquals("javascript: {{ok()}}", lastUrl());
	}

	@Test
	public void pickersStartAtTheGivenValueAndReportThePick() {
		// 2024-02-29 is a valid leap day; DatePicker months are zero-based, so February reads as
		// 1.
		app.displayDatePicker("function(d){date(d)}", "2024-02-29");
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, date.getDatePicker().getMonth());
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// The expected value is local midnight of that date in epoch milliseconds.
		assertEquals("javascript: {d=" + new GregorianCalendar(2024, 1, 29).getTimeInMillis() + ";{date(d)}}", lastUrl());

		app.displayTimePicker("function(t){time(t)}", "7:05");
		// button1 is the platform's id for a dialog's positive button.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		shadowOf(getMainLooper()).idle();
		// "7:05" comes back as "7:5": the minute is not zero-padded and is passed as a quoted
		// string.
		assertEquals("javascript: {t=\"7:5\"; {time(t)}}", lastUrl());
	}

	@Test
	public void deviceFacts() {
		String id = app.getID();
		// The ID is 32 lowercase hex digits and is the same on every call.
		assertTrue(id.matches("[0-9a-f]{32}"));
		assertEquals(id, app.getID());
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("356938035643809", app.getDeviceID());
		assertTrue(app.get_totalMemory() >= app.get_freeMemory());
		assertTrue(app.garbageCollect());
		// A missing image gives zero dimensions rather than an error.
		assertEquals("{width:0, height:0}", app.getImageDimensions("missing.png"));
		app.toConsole("hello");
		// Console text is logged under the activity's class name as its tag.
		assertEquals("hello", ShadowLog.getLogsForTag(activity.getClass().getName()).get(0).msg);
	}

	@Test
	public void networkStateAndRoaming() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is the active, connected network and is flagged as roaming; mobile is registered
		// as disconnected.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		wifi.setRoaming(true);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals(1, app.connectedToNetwork());
		assertTrue(app.isConnected("WIFI"));
		assertFalse(app.isConnected("MOBILE"));
		// Having no info at all for a network type also counts as not connected.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(app.isConnected("MOBILE"));
		// Data roaming follows the active network's flag, so it turns false once no network is
		// active.
		assertTrue(app.isDataRoaming());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, app.connectedToNetwork());
		assertFalse(app.isDataRoaming());
		// Voice roaming comes from TelephonyManager, not from connectivity.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
		assertTrue(app.isVoiceRoaming());
	}

	@Test
	public void dialStartsTheDialer() {
		app.dial("5551234");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number becomes a tel: URI for the dial action, which opens the dialer rather than
		// placing a call.
		assertEquals("tel:5551234", dial.getDataString());
	}

	@Test
	public void jadPropertiesAndAnalyticsEvents() {
		app.setJadProp("CM-Publisher-ID", "42");
		assertEquals("42", app.getJadProp("CM-Publisher-ID"));
		// This event comes before any Flurry key is set and, as the expected log shows, is never
		// logged.
		app.flurryEvent("unkeyed");
		app.setJadProp("Flurry-API-Key", "key");
		// Lets the session start that follows setting the key run on the main looper.
		shadowOf(getMainLooper()).idle();
		// The parameter goes only with the next event: "won" carries {level=3} and "lost" carries
		// none.
		app.flurryEventParamAdd("level", "3");
		app.flurryEvent("won");
		app.flurryEvent("lost");
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			log.append(item.msg).append('\n');
		}
		// The whole log must be exactly these three lines; only the session start time may vary.
		assertTrue(log.toString(), log.toString().matches("session key started at \\d+ for "
				+ activity.getPackageName() + "\nevent won \\{level=3\\} in session key\nevent lost in session key\n"));
	}

	@Test
	public void shakeReportsItsDirectionAboveTheThresholdOnTheWatchedAxis() {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		app.setShakeListener("function(d){shake(d)}");
		app.setDetectShakeType("xaxis");
		// This reading reports nothing on the x axis, even with 9 on y.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 3, 9, 2 }).build());
		assertFalse(lastUrl().contains("shake"));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 20, 0, 0 }).build());
		// A positive x reading beyond the threshold reports "right"; later, negative y reports
		// "down" and positive z reports "out".
		assertEquals("javascript: {{d= \"right\";} {shake(d)}}", lastUrl());

		app.setDetectShakeType("yaxis");
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, -30, 0 }).build());
		assertEquals("javascript: {{d= \"down\";} {shake(d)}}", lastUrl());
		app.setDetectShakeType("zaxis");
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 60 }).build());
		assertEquals("javascript: {{d= \"out\";} {shake(d)}}", lastUrl());

		app.setDetectShakeType("none");
		// "none" unregisters the accelerometer listener.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void resourcesAreDownloadedCachedMeasuredAndCleared() throws Exception {
		// This bridge is asked before Cache-Control is set, and it answers at once with the remote
		// URL unchanged.
		new ApplicationBridge(activity, ApplicationBridge.host).getResourceURL(base + "/plain.txt", "p", "function(r){got(r)}");
		assertEquals("javascript:{r={id:\"p\", url:\"" + base + "/plain.txt\"};{got(r)};}", lastUrl());

		// With Cache-Control set, the file is downloaded and the callback gets a local file: URL;
		// awaitUrl waits for that download to finish.
		app.setJadProp("Cache-Control", "60");
		String url = base + "/a.txt";
		app.getResourceURL(url, "a", "function(r){got(r)}");
		String script = awaitUrl("file:");
		assertTrue(script, script.matches("javascript:\\{r=\\{id:\"a\", url:\"file:[^\"]+\"\\};\\{got\\(r\\)\\};\\}"));
		app.getResourceURL(url, "a", "function(r){got(r)}");
		assertEquals(script, lastUrl());
		// One hit covers both requests for "/a.txt": the second is served from the cache, and the
		// uncached request above fetched nothing.
		assertEquals(1, hits.get());
		app.getResourceURLSize(url, "a", "function(r){size(r)}");
		// The size is 6, the byte length of the "/a.txt" body.
		assertTrue(lastUrl(), lastUrl().contains(", size:6};"));

		app.getResourceURL(base + "/slow", "s", "function(r){slow(r)}");
		// Aborting while "/slow" is blocked means that once the server is released, no callback
		// arrives and nothing is cached, so the size is -1.
		app.abortCaching();
		release.countDown();
		Thread.sleep(500);
		assertFalse(lastUrl().contains("slow"));
		app.getResourceURLSize(base + "/slow", "s", "function(r){size(r)}");
		assertTrue(lastUrl().contains(", size:-1};"));

		app.clearResources(url);
		// Clearing finishes asynchronously, so the size is polled for up to about two seconds
		// until it reads -1.
		for (int i = 0; i < 100 && !lastUrl().contains("size:-1"); i++) {
			Thread.sleep(20);
			app.getResourceURLSize(url, "a", "function(r){size(r)}");
		}
		assertTrue(lastUrl().contains(", size:-1};"));

		// Destroying and relaunching the activity checks that a new bridge can still cache a
		// download.
		controller.pause().stop().destroy();
		launch();
		app = (ApplicationBridge) bridge("cjs_CMApplication");
		app.setJadProp("Cache-Control", "60");
		app.getResourceURL(base + "/b.txt", "b", "function(r){got(r)}");
		assertTrue(awaitUrl("id:\"b\"").contains("url:\"file:"));
	}

	@Test
	public void showResourceOpensAViewerAndReportsItsStatus() throws Exception {
		new ApplicationBridge(activity, ApplicationBridge.host).showResource(base + "/doc.txt", "d", "function(s){shown(s)}", "text/plain");
		// This bridge has no Cache-Control at this point and reports "Invalid Url".
		assertEquals("javascript: {{s=\"Invalid Url\";} {shown(s)}}", lastUrl());

		app.setJadProp("Cache-Control", "60");
		app.showResource(base + "/doc.txt", "d", "function(s){shown(s)}", "text/plain");
		assertEquals("javascript: {{s=\"No viewer\";} {shown(s)}}", lastUrl());
		// The second request, with the file already fetched, still reports "No viewer" while
		// nothing handles text/plain.
		app.showResource(base + "/doc.txt", "d", "function(s){shown(s)}", "text/plain");
		assertEquals("javascript: {{s=\"No viewer\";} {shown(s)}}", lastUrl());

		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "viewer";
		viewer.activityInfo.name = "viewer.View";
		// Registers an activity for text/plain views so the next request finds a viewer.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("text/plain"), viewer);
		app.showResource(base + "/doc2.txt", "d", "function(s){shown(s)}", "text/plain");
		Intent view = shadowOf(activity).getNextStartedActivity();
		// The viewer gets the local file: copy with the MIME type given, not the remote URL.
		assertTrue(view.getDataString().startsWith("file:"));
		assertEquals("text/plain", view.getType());
		shadowOf(activity).receiveResult(view, Activity.RESULT_OK, null);
		// Once the viewer returns, the callback gets the original remote URL.
		assertEquals("javascript: {{s=\"" + base + "/doc2.txt\";} {shown(s)}}", lastUrl());
	}

	@Test
	public void hostedVersionResetsTheFirstFiveNames() throws Exception {
		app.getHostedVersion("function(a,b,c,d,e,f){run()}");
		// With six names, the first five are set to null, 0 and three empty strings, and the sixth
		// is left alone.
		assertEquals("javascript: {a=null;b=0;c=\"\"; d=\"\"; e=\"\"; }{run()}", awaitUrl("run"));
		app.getHostedVersion("function(a){again()}");
		// A single parameter name gets no assignment block at all; only the body runs.
		assertEquals("javascript: {again()}", awaitUrl("again"));
	}

	@Test
	public void sessionCookieAndWebViewCacheAreCleared() throws Exception {
		CookieManager.getInstance().setCookie("http://example.com", "s=1");
		app.clearSessionCookie();
		// A cookie set with no expiry is removed by clearSessionCookie.
		assertNull(CookieManager.getInstance().getCookie("http://example.com"));

		// Builds a webviewCache.db table row and a file under the cache directory's webviewCache
		// folder; clearWebViewCache must empty the table and delete the file.
		SQLiteDatabase db = activity.openOrCreateDatabase("webviewCache.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE cache (url TEXT)");
		db.execSQL("INSERT INTO cache VALUES ('http://example.com/')");
		db.close();
		File page = new File(activity.getCacheDir(), "webviewCache/page");
		assertTrue(page.getParentFile().mkdirs() && page.createNewFile());
		app.clearWebViewCache();
		db = activity.openOrCreateDatabase("webviewCache.db", Context.MODE_PRIVATE, null);
		assertEquals(0, db.rawQuery("SELECT * FROM cache", null).getCount());
		db.close();
		assertFalse(page.exists());
	}
}
