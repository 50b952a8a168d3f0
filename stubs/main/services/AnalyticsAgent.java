/*
 * Stand-in for the analytics service's client agent, which can't be had here. It keeps sessions
 * and events on the device and sends nothing: each record goes to the Android log under the tag
 * "FlurryAgent".
 */
package services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public final class AnalyticsAgent {
	private static final String TAG = "FlurryAgent";

	static AnalyticsAgent instance = new AnalyticsAgent();

	private static boolean captureUncaughtExceptions = true;
	private static UncaughtReporter reporter;

	private String key;
	private String packageName;
	private long sessionStart;

	public static void startSession(Context context, String key) {
		instance.key = key;
		if (captureUncaughtExceptions && reporter == null) {
			reporter = new UncaughtReporter();
			Thread.setDefaultUncaughtExceptionHandler(reporter);
		}
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new StartSessionTask(instance));
		handler.post(new SessionContextTask(instance, context));
	}

	public static void endSession(Context context) {
		if (instance.sessionStart != 0) {
			Log.i(TAG, "session " + instance.key + " ended after "
					+ (System.currentTimeMillis() - instance.sessionStart) + " ms");
			instance.sessionStart = 0;
		}
	}

	public static void logEvent(String event) {
		Log.i(TAG, "event " + event + " in session " + instance.key);
	}

	public static void logEvent(String event, Map<String, String> parameters) {
		Log.i(TAG, "event " + event + " " + parameters + " in session " + instance.key);
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
		captureUncaughtExceptions = capture;
	}

	final void startSession() {
		sessionStart = System.currentTimeMillis();
	}

	final void updateSession(Context context) {
		packageName = context.getPackageName();
		Log.i(TAG, "session " + key + " started at " + sessionStart + " for " + packageName);
	}

	final void reportException(Throwable exception) {
		Log.e(TAG, "error event in session " + key, exception);
	}
}
