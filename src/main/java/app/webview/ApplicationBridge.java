/*
 * Exposes device, storage, dialog, sensor and analytics functions to page JavaScript and reports
 * results back by building "javascript:" URLs that are loaded through the shared host's
 * menuBridge. A callback is a string whose first parsed argument name is assigned a result before
 * the callback body runs. The same pattern is used for app state, shakes, URL launches, alerts and
 * viewer results. The lifecycle calls pause and resume update the static app state, fire the state
 * callback, and detach or attach the accelerometer listener. Resource downloads and viewing go
 * through a lazily created WebResourceCache, and activity results from the viewer return through
 * process.
 */
package app.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.pelletix.robitussin.CMBRobitussin.GrappleActivity;

import services.AnalyticsAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public final class ApplicationBridge implements ActivityResultHandler, LifecycleHandler, JsInterface {
	private final String NONE_VALUE = "none";

	String dateCallback;
	String timeCallback;
	private final static String JS_NAME = "cjs_CMApplication";

	private final static char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
			'e', 'f' };
	/**
	 * Static, so every bridge reads the same value; it stays null until the first pause or resume.
	 */
	private static String appState;
	private final String STATE_STARTED = "STARTED";
	private final String STATE_PAUSED = "PAUSED";

	String shakeType;

	float gravityPrev, gravityCur, acceleration;

	/**
	 * Static and overwritten by each constructor call; the static displayAlertCallback and every
	 * callback script rely on it having been set.
	 */
	static MenuManager host;

	private SensorEventListener shakeListener;

	String shakeScript;
	
	String detectAxis;
	
	// Shake directions reported to the shake callback, the axes that can be watched and the thresholds.
	private final String LEFT, RIGHT, UP, DOWN, IN, OUT, NONE, X_AXIS, Y_AXIS, Z_AXIS;
	final float LOW_THRESHOLD;
	/**
	 * Compared against a single axis reading in updateShakeType; with 6.0, an x reading of 7.0 is
	 * a right shake and 5.0 is a left one.
	 */
	private final float SHAKE_THRESHOLD;

	private String stateScript;
	
	/**
	 * Advertised through getIntentRequestCodes so that the viewer started in showResource returns
	 * its result to process.
	 */
	private static final int VIEW_REQUEST_CODE = 13;
	
	/**
	 * Non-null only after setJadProp receives the analytics key; flurryEvent logs nothing while it
	 * is null.
	 */
	public String flurryKey = null;
	/**
	 * Parameters collected by flurryEventParamAdd and attached to the next logged event; a
	 * repeated name overwrites the earlier value.
	 */
	private Map<String, String> flurryParams;
	
	private final String WIFI_TYPE = "WIFI";
	
	/**
	 * Static, so a callback registered through one bridge is used by invokeUrlLaunchAppCallback on
	 * any instance.
	 */
	private static String urlLaunchScript;
	
	Context context;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * Set by showResource and read by process; only the latest request's callback is kept.
	 */
	private String processCallback;

	private WebResourceCache resourceCache;

	/**
	 * The value handed to the viewer callback: the viewed URL when a viewer was launched,
	 * otherwise "No viewer" or "Invalid Url".
	 */
	private String viewerStatus;

	/**
	 * Properties set from page script; "Cache-Control" is read once when the cache is created, and
	 * the analytics key also starts a session.
	 */
	public Map<String, String> jadProps = new HashMap<String, String>();

	public ApplicationBridge(Context context, MenuManager menuManager) {
		LEFT = "left";
		RIGHT = "right";
		UP = "up";
		DOWN = "down";
		IN = "in";
		OUT = "out";
		NONE = "none";
		X_AXIS = "xaxis";
		Y_AXIS = "yaxis";
		Z_AXIS = "zaxis";
		LOW_THRESHOLD = 4.00f;
		SHAKE_THRESHOLD = 6.0f;
		
		flurryParams = new HashMap<String, String>();
		
		this.context = context;
		host = menuManager;
		acceleration = 0.00f;
		gravityPrev = SensorManager.GRAVITY_EARTH;
		gravityCur = SensorManager.GRAVITY_EARTH;
		// Nothing is watched until setDetectShakeType chooses an axis, and the shake type reads
		// "none" until then.
		shakeType = NONE;
		detectAxis = NONE;
		
	}
	

	private static String randomHexId() {
		String ret = "";
		for (int i = 0; i < 32; i++) {
			ret += HEX_DIGITS[(new Random()).nextInt(16)];
		}
		return ret;
	}
	
	/**
	 * Only the axis named in detectAxis matters. A reading above SHAKE_THRESHOLD gives the
	 * positive direction and anything else, including negative values, gives the opposite one; on
	 * the y axis, 8.0 gives "up" and -3.0 gives "down". An unknown axis name yields "none".
	 */
	void updateShakeType(float x, float y, float z)
	{
		if (detectAxis.equals(X_AXIS))
		{
			if (x > SHAKE_THRESHOLD)
				shakeType = RIGHT;
			else
				shakeType = LEFT;
		}
		else if (detectAxis.equals(Y_AXIS))
		{
			if (y > SHAKE_THRESHOLD)
				shakeType = UP;
			else
				shakeType = DOWN;
		}
		else if (detectAxis.equals(Z_AXIS))
		{
			if (z > SHAKE_THRESHOLD)
				shakeType = OUT;
			else
				shakeType = IN;
		}
		else
			shakeType = NONE;
		
	}
	/**
	 * Deletes children depth first and then the directory itself, because a directory can only be
	 * deleted once it is empty; a missing file is ignored.
	 */
	private void deleteRecursively(File file) {
		File files[];
		if (file.exists()) {
			files = file.listFiles();
			for (File sub : files) {
				if (sub.isDirectory())
					deleteRecursively(sub);
				else
					sub.delete();
			}
			file.delete();
		}
	}

	private static void setAppState(String state) {
		appState = state;
	}

	/**
	 * Created on first use, so the Cache-Control property must be set before the first cache call;
	 * later changes are not applied to an existing cache.
	 */
	private WebResourceCache getResourceCache() {
		if (resourceCache == null) {
			resourceCache = new WebResourceCache(context, host);
			if (jadProps.containsKey("Cache-Control")) {
				resourceCache.setMaxAge(Integer.parseInt(jadProps.get("Cache-Control")));
			}
		}
		return resourceCache;
	}

	private static String guessMimeType(String url) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		if (mimeType == null)
			mimeType = "media/*";
		return mimeType;
	}
	
	/**
	 * When the callback's first argument is s, this builds javascript: {{s= "PAUSED";} body} so
	 * the callback sees the current state; without arguments only the body runs. Nothing happens
	 * when no listener is set or the listener is empty.
	 */
	private void fireStateScript() {
		if (stateScript != null && stateScript.length() > 0) {
			String[] args = WebViewController.parseArgs(stateScript);
			String script = 
				"javascript: {" + (args.length > 0 ? "{" + args[0] + "= \"" + getAppState() + "\";} " : "") + 
					WebViewController.extractJsBody(stateScript) + "}";
			host.menuBridge.loadWebView(script, true);
		}
	}
	
	private void setShakeType(String _shakeType)
	{
		shakeType = _shakeType;
		return;
	}
	
	private String getDetectAxis()
	{
		return detectAxis;
	}
	
	/**
	 * Static, so it works without a bridge reference but needs host to have been set by a
	 * constructor; with first argument r and status 2, the script is javascript: {r=2;body}.
	 */
	public static void displayAlertCallback(String callback, int status) {
		String[] args = WebViewController.parseArgs(callback);
		String script = "javascript: {" + (args != null && args.length > 0 ? args[0] + "=" + status + ";" : "")
				+ WebViewController.extractJsBody(callback) + "}";
		host.menuBridge.loadWebView(script, true);
	}
	
	/**
	 * Does nothing until setShakeListener has created the listener; registration uses the default
	 * accelerometer at the normal delay.
	 */
	private void registerShakeListener()
	{
		if (shakeListener != null)
		{
			SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	private void unregisterShakeListener()
	{
		if (shakeListener != null)
		{
			SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(shakeListener);
		}
	}
	
	/**
	 * Same scheme as fireStateScript, but assigns the current shake direction, such as "left".
	 */
	void fireShakeScript() {
		if (shakeScript != null && shakeScript.length() > 0) {
			String[] args = WebViewController.parseArgs(shakeScript);
			String script = 
				"javascript: {" + (args.length > 0 ? "{" + args[0] + "= \"" + getShakeType() + "\";} " : "") + 
					WebViewController.extractJsBody(shakeScript) + "}";
			host.menuBridge.loadWebView(script, true);
		}
	}

	// Escapes a value for use inside a quoted JavaScript string literal.
	private static String escapeJs(String value) {
		// Null becomes the bare text null, which the callers then wrap in quotes. Backslashes are
		// doubled first so that the escapes added afterwards are not escaped again; a"b becomes
		// a\"b.
		if (value == null)
			return "null";
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
	
	public final void abortCaching() {
		getResourceCache().suspend();
	}

	public final void clearResources(String urls) {
		getResourceCache().deleteCacheFiles(urls);
	}

	public final void clearSessionCookie() {
		CookieManager.getInstance().removeSessionCookie();
	}

	/**
	 * Opens or creates the private webviewCache.db, empties its cache table, then removes the
	 * webviewCache folder under the app cache directory; if the database cannot be opened, neither
	 * step runs.
	 */
	public final void clearWebViewCache() {
		SQLiteDatabase db = null;
		try {
			db = context.openOrCreateDatabase("webviewCache.db", Context.MODE_PRIVATE, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		if (db != null) {
			db.delete("cache", null, null);
			db.close();
			File cache = context.getCacheDir();
			if (cache.exists()) {
				File webViewCache = new File(cache, "webviewCache");
				if (webViewCache.exists() && webViewCache.isDirectory()) {
					deleteRecursively(webViewCache);
				}
			}
		}
	}

	@Override
	public final void close() {

	}

	@Override
	public final void configChange() {

	}

	/**
	 * Returns 1 only when an active network exists and is both available and connected; otherwise
	 * it returns 0, including when there is no active network.
	 */
	public final int connectedToNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		boolean connected = activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
		return connected ? 1 : 0;
	}

	public final void dial(String number) {
		// ACTION_DIAL only opens the dialer with the number filled in; the number is appended
		// without encoding.
		Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+number));
		context.startActivity(dial);
	}

	/**
	 * Labels are split on ";;" and at most three are used, assigned in order to the positive,
	 * negative and neutral buttons, so "Yes;;No" gives two buttons. The return value is always 0;
	 * the choice reaches page script through the listeners, which are given the callback.
	 */
	public final int displayAlert(String title, String message, String buttonLabels, String callback) {
		final int MAX_BUTTON_NUMBER = 3;
		String[] labels = buttonLabels.split(";;");
		int buttonCount = labels.length > MAX_BUTTON_NUMBER ? MAX_BUTTON_NUMBER : labels.length;
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(title).setMessage(message);
		for (int i = 0; i < buttonCount; i++) {
			switch (i) {
			case 0:
				alertBuilder.setPositiveButton(labels[i], new AlertCancelClickListener(this, callback));
				break;
			case 1:
				alertBuilder.setNegativeButton(labels[i], new AlertConfirmClickListener(this, callback));
				break;
			case 2:
				alertBuilder.setNeutralButton(labels[i], new AlertNeutralClickListener(this, callback));
				break;
			}
		}
		alertBuilder.show();
		return 0;
	}

	/**
	 * Dialog creation is handed to menuBridge.runOnUIThread rather than done on the calling
	 * thread.
	 */
	public final void displayDatePicker(String callback, String initialDate) {
		host.menuBridge.runOnUIThread(new DatePickerRunnable(this, callback, initialDate));
	}

	public final void displayTimePicker(String callback, String initialTime) {
		host.menuBridge.runOnUIThread(new TimePickerRunnable(this, callback, initialTime));
	}

	/**
	 * Logs only after an analytics key has been set. Collected parameters are sent once and then
	 * cleared; while no key is set they are kept.
	 */
	public final void flurryEvent(String event) {
		if (flurryKey != null) {
			if (flurryParams.size() > 0) {
				AnalyticsAgent.logEvent(event, flurryParams);
				flurryParams.clear();
			}
			else
				AnalyticsAgent.logEvent(event);
		}
	}

	public final void flurryEventParamAdd(String name, String value) {
		flurryParams.put(name, value);

	}

	public final void flurryEventParamReset() {
		flurryParams.clear();
	}

	/**
	 * Only requests a collection and always returns true.
	 */
	public final boolean garbageCollect() {
		Runtime.getRuntime().gc();
		return true;
	}

	public final String getAppState() {
		return appState;
	}

	public final String getDeviceID() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public final void getHostedVersion(String script) {
		new JavascriptLoaderThread(this, script).start();
	}

	/**
	 * Returns a 32-character hex id kept in the "Grapple" preferences. A stored value of "none"
	 * means no id exists yet, so the first call generates one and commits it, and later calls
	 * return the same string.
	 */
	public final String getID() {
		String id = "";
		prefs = context.getSharedPreferences("Grapple", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		id = prefs.getString("id", "none");
		if (id.compareTo("none") == 0) {
			id = "";
			for (int i = 0; i < 32; i++) {
				id += HEX_DIGITS[(new Random()).nextInt(16)];
			}
			prefsEditor.putString("id", id);
			prefsEditor.commit();
		}
		return id;
	}

	/**
	 * Reads only an asset's image bounds, without decoding pixels, and returns text such as
	 * {width:120, height:80}; an asset that cannot be opened gives 0 for both.
	 */
	public final String getImageDimensions(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		InputStream is = null;
		o.inJustDecodeBounds = true;
		try {
			is = context.getAssets().open(path);
			BitmapFactory.decodeStream(is, null, o);
		} catch (IOException e) {
			o.outWidth = 0;
			o.outHeight = 0;
		}
		if (is != null)
			try {
				is.close();
			} catch (IOException e) {
			}
		return "{width:" + o.outWidth + ", height:" + o.outHeight + "}";
	}

	@Override
	public final int[] getIntentRequestCodes() {
		return new int[] { VIEW_REQUEST_CODE };
	}

	@Override
	public final String getJSInterfaceName() {
		
		return JS_NAME;
	}
	
	public final String getJadProp(String name) {
		return jadProps.get(name);
	}

	public final String getLanguage() {
		return Locale.getDefault().getDisplayLanguage();
	}

	public final String getRegion() {
		return Locale.getDefault().getDisplayCountry();
	}

	public final int getResourceURL(String url, String id, String callback) {
		WebResourceCache cache = getResourceCache();
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		int indexOfPath = url.indexOf(path);
		if (!path.equals("") && indexOfPath != -1) {
			url = url.substring(0, indexOfPath) + Uri.encode(path, "/") + url.substring(indexOfPath + path.length());
		}
		cache.loadResource(url, id, callback);
		return 0;
	}

	/**
	 * Returns 0 at once; the cache is given the url, id and callback to report on its own.
	 */
	public final int getResourceURLSize(String url, String id, String callback) {

		getResourceCache().reportCacheInfo(url, id, callback);
		return 0;
	}

	public final String getShakeType() {
		return shakeType;
	}

	/**
	 * Runs a collection first so the free figure reflects reclaimed memory; both values describe
	 * the Java heap, not the whole device.
	 */
	public final long get_freeMemory() {
		Runtime.getRuntime().gc();
		return Runtime.getRuntime().freeMemory();
	}

	public final long get_totalMemory() {
		Runtime.getRuntime().gc();
		return Runtime.getRuntime().totalMemory();
	}

	public final boolean invokeUrlLaunchAppCallback(Uri uri) {	
		if (urlLaunchScript != null && urlLaunchScript.length() > 0) {
			// This local host shadows the static field, which is why the load below names
			// ApplicationBridge.host explicitly.
			String host = uri.getHost();
			List<String> path = uri.getPathSegments();
			String[] queryParams = uri.getQuery() != null ? uri.getQuery().split("&") : new String[0];
			String query = "{";
			for( int i=0; i<queryParams.length; i++) {
				// Splits on every "=", so only the text between the first and second "=" becomes
				// the value; a=1=2 yields "1".
				String[] pair = queryParams[i].split("=");
				query += "'" + escapeJs(pair[0]) + "':\"" + escapeJs(pair.length > 1 ? pair[1] : "") + "\"" + ",";
			}
			// Removes the trailing comma left by the loop; with no parameters the result is {}.
			if( query.endsWith(",") ) {
				query = query.substring(0, query.length() - 1);
			}
			query += "}";
			String url = uri.toString();
			String json = "{'host':\"" + escapeJs(host) + "\",'path':\"" + escapeJs(String.valueOf(path)) + "\",'query':"
					+ query + ",'url':\"" + escapeJs(url) + "\"}";
			
			
			String[] args = WebViewController.parseArgs(urlLaunchScript);
			
			String script = "javascript: {"
					+ (args.length > 0 ? "{" + args[0] + "= " + json + ";} " : "")
					+ WebViewController.extractJsBody(urlLaunchScript) + "}";
			ApplicationBridge.host.menuBridge.loadWebView(script, true);
			return true;
		}
		return false;
	}

	/**
	 * Only the exact text "WIFI" selects the Wi-Fi network; any other value checks the mobile
	 * network.
	 */
	public final boolean isConnected(String networkType) {
		ConnectivityManager connman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = networkType.equals(WIFI_TYPE) ? connman.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				: connman.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return info != null && info.getState() == NetworkInfo.State.CONNECTED;
	}

	/**
	 * No active network counts as not roaming.
	 */
	public final boolean isDataRoaming() {
		ConnectivityManager connman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connman.getActiveNetworkInfo();
		if (info == null)
			return false;
		return info.isRoaming();
	}

	public final boolean isVoiceRoaming() {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.isNetworkRoaming();
	}

	@Override
	public final void pause() {
		// The state is set before the script fires so the callback reads the new value.
		ApplicationBridge.setAppState(STATE_PAUSED);
		fireStateScript();
		unregisterShakeListener();
	}

	/**
	 * Ignores the request and result codes. It is also called directly by showResource on failure,
	 * so the callback always receives viewerStatus, escaped and quoted.
	 */
	@Override
	public final void process(int requestCode, int resultCode, Intent data) {
		if (processCallback != null) {
			String[] args = WebViewController.parseArgs(processCallback);
			String body = WebViewController.extractJsBody(processCallback);
			String callback = 
				"javascript: {" + (args.length > 0 ? "{" + args[0] + "=\"" + escapeJs(viewerStatus) + "\";} " : "") + body + "}";
			host.menuBridge.loadWebView(callback, true);
		}

		
	}
	
	public final void requestRepaint() {
		
	}

	@Override
	public final void resume() {
		ApplicationBridge.setAppState(STATE_STARTED);
		fireStateScript();
		registerShakeListener();
	}
	
	/**
	 * Any value other than "none" attaches the listener, even an unknown axis name, which then
	 * makes updateShakeType report "none".
	 */
	public final void setDetectShakeType(String _detectType) {
		if(_detectType.equals(NONE))
		{
			unregisterShakeListener();
		}
		else
			registerShakeListener();
		
		detectAxis = _detectType;
		
	}

	/**
	 * The analytics key name is matched ignoring case, but every property is stored under the name
	 * exactly as given, so getJadProp lookups are case-sensitive.
	 */
	public final void setJadProp(String name, String value) {
		if (name.equalsIgnoreCase("Flurry-API-Key")) {
			AnalyticsAgent.setCaptureUncaughtExceptions(false);
			AnalyticsAgent.startSession(context, value);
			flurryKey = value;
		}	
		jadProps.put(name, value);
	}

	/**
	 * The listener object is made once and reused; later calls only replace the script. Creating
	 * it does not register it; that needs setDetectShakeType or resume.
	 */
	public final void setShakeListener(String callback) {
		shakeScript = callback;
		if (shakeListener == null)
			shakeListener = new ShakeSensorListener(this);
	}

	public final void setStateListener(String callback) {
		stateScript = callback;
	}

	public final void setUrlLaunchCallback(String callback) {
		urlLaunchScript = callback;
	}

	public final void showResource(String url, String id, String callback, String type) {
		processCallback = callback;
		WebResourceCache cache = getResourceCache();
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		int indexOfPath = url.indexOf(path);
		if (!path.equals("") && indexOfPath != -1) {
			url = url.substring(0, indexOfPath) + Uri.encode(path, "/") + url.substring(indexOfPath + path.length());
		}
		if (type.equals("")) {
			String extension = MimeTypeMap.getFileExtensionFromUrl(url);
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			if (type == null)
				type = "media/*";
		}
		uri = cache.resolveUri(url, id, callback);
		if (uri != null) {
			viewerStatus = url;
			
			// see if a viewer can handle it...
			PackageManager pm = context.getPackageManager();
			// The query uses the type alone, so the check only asks whether any activity accepts
			// that type before the data is attached.
			Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
			mediaIntent.setType(type);
			List<ResolveInfo> activities = pm.queryIntentActivities(mediaIntent,
					PackageManager.MATCH_DEFAULT_ONLY);
			if (activities.size() > 0) {
				mediaIntent.setDataAndType(uri, type);
				// context must be an Activity here, and the result comes back under
				// VIEW_REQUEST_CODE.
				try {
					((Activity) context).startActivityForResult(mediaIntent, VIEW_REQUEST_CODE);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, "There are no viewer supported for type: " + type + " installed.", Toast.LENGTH_SHORT).show();
				}
			} else {
				viewerStatus = "No viewer";
				process(VIEW_REQUEST_CODE, 0, null);
			}
		} else {
			viewerStatus = "Invalid Url";
			process(VIEW_REQUEST_CODE, 0, null);
		}
	}

	/**
	 * Written at debug level with the GrappleActivity class name as tag.
	 */
	public final void toConsole(String msg) {
		android.util.Log.d(GrappleActivity.class.getName(), msg);		
	}



	/**
	 * Instance initialisers run before the constructor body, so these handlers receive this bridge
	 * before context and host are assigned.
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DateSetHandler(this);
	TimePickerDialog.OnTimeSetListener timeListener = new TimeSetHandler(this);
}
