/*
 * A static hub that wires the single WebView to its JavaScript bridges and relays activity
 * lifecycle events to them. init must run first, after the public webView field has been assigned.
 * It configures the view, builds the menu manager and bridges, registers each non-null bridge, and
 * collects the bridges that take activity results or lifecycle calls. pause, resume and
 * configChange then forward to the collected handlers. destroy closes them and nulls the shared
 * references, so init has to run again before further use.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelletix.robitussin.CMBRobitussin.GrappleActivity;

import services.AnalyticsAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public final class WebViewController {

	private static Activity activity;
	private static BrowserChromeClient chromeClient;
	public static WebView webView;
	private static MenuManager hub;
	private static ApplicationBridge applicationBridge;
	private static ArrayList<LifecycleHandler> lifecycleComponents;
	private static LocationManager locationManager;

	/**
	 * Returns a file, not yet created, under the given path on external storage. Its name is the
	 * current time down to the second plus the suffix, so two calls in the same second get the
	 * same name. Returns null when storage is not mounted.
	 */
	private static File createTimestampedFile(String path,String fileSuffix) {
		File timestampedFile = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard, path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			SimpleDateFormat date_format = new SimpleDateFormat(
					"yyyy.MM.dd.HH.mm.ss");
			String now = date_format.format(new Date());
			timestampedFile = new File(dir, now + fileSuffix);
		}
		return timestampedFile;
	}

	/**
	 * Reads one byte at a time and turns each byte into one char, so only single-byte text comes
	 * through intact. A read error returns whatever was read so far.
	 */
	private static String readStream(InputStream stream) {
		StringBuilder sb = new StringBuilder();
		int c;
		try {
			while (-1 != (c = stream.read())) {
				sb.append((char) c);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Returns the callback from its first brace to the end, so function(r){go(r);} gives {go(r);}.
	 * Returns null when there is no brace.
	 */
	public static String extractJsBody(String callback) {
		int pos = callback.indexOf("{");
		String body = null;
		if (-1 != pos) {
			body = callback.substring(pos, callback.length());
		}
		return body;
	}

	/**
	 * Opens an analytics session only when the application bridge holds a key; stop ends it under
	 * the same check.
	 */
	public static void start() {
		if (applicationBridge.flurryKey != null) {
			AnalyticsAgent.startSession(activity, applicationBridge.flurryKey);
		}
	}

	/**
	 * Deletes the app's private cache directory, which also holds WebResourceCache files when
	 * external storage was not mounted. Any failure is ignored.
	 */
	private static void clearCacheDir(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteRecursive(dir);
			}
		} catch (Exception e) {
			// silent cleanup
		}
	}

	public static void handleIntent(Intent intent) {
		Uri uri = intent.getData();
		if (uri != null) {
			applicationBridge.invokeUrlLaunchAppCallback(uri);
		}
	}

	public static void prepareMenu(Menu menu) {
		hub.prepareMenuItems(menu);
	}

	public static void init(GrappleActivity appActivity) {
		activity = appActivity;
		String baseUrl = "file:///android_asset/index.html";
		WebSettings appWebSettings = webView.getSettings();
		appWebSettings.setJavaScriptEnabled(true);
		appWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		appWebSettings.setSavePassword(false);
		appWebSettings.setSaveFormData(false);
		// Every load skips the WebView's own HTTP cache.
		appWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollbarOverlay(true);
		hub = new MenuManager(webView, activity);
		locationManager = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		applicationBridge = new ApplicationBridge(activity, hub);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		chromeClient = new BrowserChromeClient(activity, activity);
		webView.setWebChromeClient(chromeClient);
		JsInterface[] bridges = { applicationBridge, hub.menuBridge,
				new GlobalStore(), new BrowserBridge(activity, hub), null,
				new BridgeHost(activity, hub, locationManager), null,
				new JsonBridge(),
				new ExternalAppBridge(applicationBridge, activity), null,
				new EmailComposer(activity, hub), null, null, null, null, null, 
				null, new CalendarBridge(activity, hub,applicationBridge),
				new TwitterBridge(activity, hub,applicationBridge), null, null, null, null,
				null };
		lifecycleComponents = new ArrayList<LifecycleHandler>();
		for (int i = 0; i < bridges.length; ++i) {
			// Null slots are skipped. Each bridge is exposed to page script under the name it
			// reports, and may also be registered for activity results and lifecycle calls.
			if (null != bridges[i]) {
				webView.addJavascriptInterface(bridges[i],
						bridges[i].getJSInterfaceName());
				if (bridges[i] instanceof ActivityResultHandler) {
					appActivity.registerHandler((ActivityResultHandler) bridges[i]);
				}
				if (bridges[i] instanceof LifecycleHandler) {
					lifecycleComponents.add((LifecycleHandler) bridges[i]);
				}
			}
		}
		hub.bindJsControl(MenuManager.menuIdBase, MenuManager.leftSoftKeyName);
		hub.bindJsControl(MenuManager.menuIdAlt, MenuManager.rightSoftKeyName);
		webView.loadUrl(baseUrl);
	}

	public static boolean handleBackKey(int keyCode, KeyEvent event) {
		// Only the back key goes to the menu bridge, and its back result is returned. Before init,
		// or after destroy, the method returns false.
		return (KeyEvent.KEYCODE_BACK == keyCode && hub != null) ? hub.menuBridge
				.back() : false;
	}

	/**
	 * Works depth-first, because a directory can be deleted only once it is empty.
	 */
	private static boolean deleteRecursive(File item) {
		if (null != item && item.isDirectory()) {
			String children[] = item.list();
			for (int i = 0; i < children.length; i++) {
				// stop at the first child that cannot be removed
				if (!deleteRecursive(new File(item, children[i]))) {
					return false;
				}
			}
		}
		return item.delete();
	}

	public static void pause() {
		if (chromeClient != null) {
			chromeClient.setSuppressDialogs(true);
		}
		for (Iterator<LifecycleHandler> iter = lifecycleComponents.iterator(); iter.hasNext();) {
			LifecycleHandler l = iter.next();
			l.pause();
		}
	}

	/**
	 * Splits the parameter list between the first ( and the first ) on commas, dropping empty
	 * names. For example, function(a,b){...} gives [a, b] and function(){...} gives []. Commas
	 * after the ) are ignored, because the loop stops once stop passes end.
	 */
	public static String[] parseArgs(String jsFunction) {
		ArrayList<String> list = new ArrayList<String>();
		int start = jsFunction.indexOf("(");
		int stop = jsFunction.indexOf(",");
		int end = jsFunction.indexOf(")");
		while (stop < end && -1 != stop) {
			++start;
			String arg = jsFunction.substring(start, stop);
			if (arg.length() > 0) {
				list.add(arg);
			}
			start = stop;
			stop = jsFunction.indexOf(",", start + 1);
		}
		if (-1 != start && -1 != end) {
			String arg = jsFunction.substring(start + 1, end);
			if (arg.length() > 0) {
				list.add(arg);
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Trims the text and turns every inner space into %20, so " a b " gives a%20b and a double
	 * space gives %20%20.
	 */
	private static String encodeSpaces(String InputText) {
		String Key = "";
		String result = "";
		InputText = InputText.trim();
		String Space[] = InputText.split(" ");
		Key = Uri.encode(" ");
		for (int i = 0; i < Space.length; i++) {
			result = result + Space[i] + Key;
		}
		int k = result.lastIndexOf(Key);
		result = result.substring(0, k);
		return result;
	}

	public static void resume() {
		// Dialogs held back during pause are allowed again before the handlers resume.
		if (chromeClient != null) {
			chromeClient.setSuppressDialogs(false);
		}
		for (Iterator<LifecycleHandler> iter = lifecycleComponents.iterator(); iter.hasNext();) {
			LifecycleHandler l = iter.next();
			l.resume();
		}
		Intent intent = activity.getIntent();
		Uri uri = intent.getData();
		// the launch link is handed to the page once, when its callback is set
		if (uri != null && applicationBridge.invokeUrlLaunchAppCallback(uri)) {
			intent.setData(null);
		}
	}

	public static void configChange() {
		for (Iterator<LifecycleHandler> iter = lifecycleComponents.iterator(); iter.hasNext();) {
			LifecycleHandler l = iter.next();
			l.configChange();
		}
	}

	public static void stop() {
		if (applicationBridge.flurryKey != null) {
			AnalyticsAgent.endSession(activity);
		}
	}

	/**
	 * Runs in order: clears the app cache directory, closes every lifecycle handler, then destroys
	 * the WebView and drops the static references.
	 */
	public static void destroy() {
		clearCacheDir(activity);
		for (Iterator<LifecycleHandler> iter = lifecycleComponents.iterator(); iter.hasNext();) {
			LifecycleHandler l = iter.next();
			l.close();
		}
		lifecycleComponents.clear();
		locationManager = null;
		if (hub != null) {
			hub.onDestroy();
		}
		if (null != webView) {
			webView.clearHistory();
			webView.destroy();
			webView = null;
		}
		chromeClient = null;
		hub = null;
		applicationBridge = null;
	}
}
