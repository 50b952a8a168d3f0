/*
 * Lets the page add a calendar event by starting the system insert activity for a result, then
 * runs the page's callback when any result comes back. The callback and host are static, so the
 * callback stored by the latest addEvent call on any instance is the one process runs. The
 * activity is expected to route results with request code 2 to process, the code this bridge lists
 * in getIntentRequestCodes.
 */
package app.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.Toast;

public final class CalendarBridge implements ActivityResultHandler, JsInterface {

	private final static int REQUEST_CODE = 2;
	private final static String JS_NAME = "cjs_calendar";

	private static MenuManager host;

	private Activity activity;

	/**
	 * Set by every addEvent call, even one that ends in the no-calendar toast; process only reads
	 * it.
	 */
	private static String pendingCallback;

	public CalendarBridge(Activity activity, MenuManager host, ApplicationBridge app) {
		this.activity = activity;
		CalendarBridge.host = host;
	}

	public final void addEvent(String title, String description, String location, long startMillis,
			long endMillis, String callBack) {
		// Stored before the activity starts so the result can find it.
		pendingCallback = callBack;
		Intent insertIntent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
		insertIntent.putExtra(CalendarContract.Events.TITLE, title);
		insertIntent.putExtra(CalendarContract.Events.DESCRIPTION, description);
		insertIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
		insertIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis);
		insertIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis);

		try {
			// REQUEST_CODE ties the returned result to this bridge; when nothing can handle the
			// intent, the user sees a toast instead and the page gets no result.
			activity.startActivityForResult(insertIntent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "There are no calendar apps installed.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final int[] getIntentRequestCodes() {
		return new int[] { REQUEST_CODE };
	}

	@Override
	public final String getJSInterfaceName() {
		return JS_NAME;
	}

	@Override
	public final void process(int requestCode, int resultCode, Intent data) {
		if (pendingCallback != null) {
			// Only the callback's body is run, with no arguments. For example,
			// "function(){added()}" becomes "javascript: {{added()}}".
			String script = "javascript: {" + WebViewController.extractJsBody(pendingCallback) + "}";
			host.menuBridge.loadWebView(script, true);
		}
	}
}
