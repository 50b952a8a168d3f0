/*
 * Lets page script place, show, hide and tear down one WebView inside the activity's mainView, and
 * launch URLs or set cookies. The WebView is never held in a field: every method finds it again by
 * its tag, the package name, so all of them share that view through the layout. launchWebView
 * records the margins for both orientations and posts creation to the UI thread. configChange
 * later reads those arrays to lay the view out again after a rotation.
 */
package app.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.pelletix.robitussin.CMBRobitussin.R;

public final class BrowserBridge implements LifecycleHandler, JsInterface {

	Activity				activity;
	private MenuManager		host;
	
	/**
	 * Four ints in the order x, y, width, height. They are empty until launchWebView replaces
	 * them.
	 */
	private int[] 			portraitMargins;
	private int[] 			landscapeMargins;
	
	private static final int MODE_NONE = 0;
	private static final int MODE_FIRST = 1;
	private static final int MODE_SECOND = 2;
	private static final int MODE_THIRD = 3;

	private static final String JS_INTERFACE_NAME = "cjs_CMBrowser";

	
	/**
	 * Both margin arrays start empty, so configChange depends on launchWebView having run first.
	 */
	public BrowserBridge(Activity activity, MenuManager host) {
		this.activity = activity;
		this.host = host;
		this.portraitMargins = new int[]{};
		this.landscapeMargins = new int[]{};
	}

	/**
	 * Returns null when mainView holds no child tagged with the package name, meaning no view has
	 * been shown yet or the last one was removed.
	 */
	final WebView getWebView() {
		RelativeLayout mainView = this.activity.findViewById(R.id.mainView);
		return mainView.findViewWithTag(this.activity.getPackageName());
	}
	
	private static String getCookie(String webURL) {
		CookieManager cookiemanager = CookieManager.getInstance();
		return cookiemanager.getCookie(webURL);
	}

	/**
	 * If a view already exists it is only made visible, and the new URL, pattern, parameters and
	 * size are ignored. Otherwise a JavaScript-enabled view is built, loads website, is added at
	 * (xA, yA) with size widthA by heightA, and is tagged so getWebView can find it later.
	 */
	void showWebView(String website, String urlPattern, String parameters, int xA, int yA, int widthA, int heightA) {
		WebView webView = getWebView();
		if (webView != null) webView.setVisibility(View.VISIBLE);
		else {
			webView = new WebView(this.activity);
			webView.requestFocusFromTouch();
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webView.setWebChromeClient(new WebChromeClient());
			webView.setWebViewClient(new UrlRedirectClient(this, urlPattern, parameters));
			webView.setVisibility(View.VISIBLE);
			
			LayoutParams lp = new LayoutParams(widthA, heightA);
			lp.leftMargin = xA;
			lp.topMargin = yA;
			RelativeLayout mainView = this.activity.findViewById(R.id.mainView);
			webView.loadUrl(website);
			mainView.addView(webView,lp);
			webView.setTag(activity.getPackageName());
		}
	}
	
	/**
	 * With hideOnly true the view stays in the layout as GONE and keeps its page. With false it is
	 * also removed and destroyed, so the next showWebView builds a new one.
	 */
	void removeWebView(boolean hideOnly) {
		WebView webView = getWebView();
		if (webView != null) {
			webView.setVisibility(View.GONE);
			if (!hideOnly) {
				RelativeLayout mainView = this.activity.findViewById(R.id.mainView);
				mainView.removeView(webView);
				webView.destroy();
			}
		}
	}

	// LifecycleHandler implementation methods

	@Override
	public final void close() {
	}

	@Override
	public final void configChange() {
		// Removing the view and adding it back with new LayoutParams applies the stored geometry
		// for the current orientation. For example, portraitMargins {10, 20, 300, 400} gives left
		// 10, top 20 and a size of 300 by 400.
		WebView webView = getWebView();
		int orientation = this.activity.getResources().getConfiguration().orientation;
		if (webView != null) {
			int[] margins = (orientation == Configuration.ORIENTATION_PORTRAIT) ? this.portraitMargins : this.landscapeMargins;
			LayoutParams lp = new LayoutParams(margins[2], margins[3]);
			lp.leftMargin = margins[0];
			lp.topMargin = margins[1];
			RelativeLayout mainView = this.activity.findViewById(R.id.mainView);
			mainView.removeView(webView);
			mainView.addView(webView, lp);
		}
	}

	@Override
	public final String getJSInterfaceName() {
		return JS_INTERFACE_NAME;
	}
	
	public final void hideWebView(boolean hideOnly) {
		// The hide is posted to the UI thread rather than done on the calling thread.
		this.host.menuBridge.runOnUIThread(new DelayedCallRunnable(this, hideOnly));
	}
	
	/**
	 * The MIME type comes from a substring match, so "a.mp3?x=1" also gets audio/mp3. Other URLs
	 * keep only the data URI. The URL's cookies go in a Bundle under the
	 * "com.android.browser.headers" extra. If no activity can handle the intent, the exception is
	 * caught and nothing else happens.
	 */
	public final void launchUri(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		String str = null;
		if (url.contains(".mp3")) {
			str = "audio/mp3";
		} else if (url.contains(".3gp")) {
			str = "video/3gp";
		}
		if (str != null) {
			intent.setDataAndType(uri, str);
		}
		try {
			Bundle bundle = new Bundle();
			String cookieString = CookieManager.getInstance().getCookie(url);
			bundle.putString("cookie", cookieString);
			intent.putExtra("com.android.browser.headers", bundle);
			this.activity.startActivity(intent);
		} catch (ActivityNotFoundException be) {
		}
	}
	
	/**
	 * Both orientation geometries are saved for later rotations, but only the one matching the
	 * current orientation is passed on for the initial layout.
	 */
	public final void launchWebView(String urlPattern, String parameters, String website, int xA, int yA, int widthA, int heightA, int xB, int yB, int widthB, int heightB) {
		int orientation = this.activity.getResources().getConfiguration().orientation;
		this.portraitMargins = new int[]{xA, yA, widthA, heightA};
		this.landscapeMargins = new int[]{xB, yB, widthB, heightB};
		
		int[] margins = (orientation == Configuration.ORIENTATION_PORTRAIT) ? this.portraitMargins : this.landscapeMargins;
		this.host.menuBridge.runOnUIThread(new WebViewInvokeRunnable(this, urlPattern, parameters, website, margins));
	}

	@Override
	public final void pause() {
	}

	@Override
	public final void resume() {
	}
	
	public final void setCookie(String name, String value, String website, String expires) {
		// With name "sid", value "42" and expires "X", the string is "sid=42; expires=X".
		String cookieString = name + "=" + value + "; expires=" + expires;
		CookieSyncManager.createInstance(this.activity);
		CookieManager cookiemanager = CookieManager.getInstance();
		// Cookie acceptance is switched on only when it is off, before the cookie is stored.
		if (!cookiemanager.acceptCookie()) cookiemanager.setAcceptCookie(true);
		
        cookiemanager.setCookie(website, cookieString);
        // Syncs so the cookie store is written out before the method returns.
        CookieSyncManager.getInstance().sync();
        WebView webView = getWebView();
        if (webView != null) webView.setHttpAuthUsernamePassword(website, "", name, value);
	}
}
