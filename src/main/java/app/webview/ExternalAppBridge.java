/*
 * Lets the page open another installed app by its package name, using the package manager's launch
 * intent, and tells the page whether anything was started.
 */
package app.webview;

import android.app.Activity;
import android.content.Intent;

public final class ExternalAppBridge implements JsInterface {

	private final static String JS_NAME = "cjs_externalApp";

	private Activity activity;

	public ExternalAppBridge(ApplicationBridge app, Activity activity) {
		this.activity = activity;
	}

	@Override
	public final String getJSInterfaceName() {
		return JS_NAME;
	}

	/**
	 * Starts the installed app's launch activity. Returns 1 when started, 0 when no such app is
	 * installed.
	 */
	public final int launchApp(String packageName) {
		Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		// A null launch intent means the package is not installed or has no launcher activity, so
		// nothing is started.
		if (launchIntent == null) {
			return 0;
		}
		activity.startActivity(launchIntent);
		return 1;
	}
}
