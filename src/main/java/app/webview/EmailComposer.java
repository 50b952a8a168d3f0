/*
 * Opens a plain-text send intent prefilled with the recipient, subject and body set earlier by
 * page script. When the chosen app returns, the stored callback body runs through the host's
 * menuBridge. The setters must be called before showComposer, since the intent reads the fields at
 * that moment. Callback and host are static, so the latest composer's values apply to all
 * instances.
 */
package app.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

public final class EmailComposer implements ActivityResultHandler, JsInterface {

	private final static int REQUEST_CODE = 1;
	private final static String JS_NAME = "cjs_email";

	private static MenuManager host;

	private Activity activity;

	/**
	 * Kept until replaced; process runs it for every result without passing any status.
	 */
	private static String pendingCallback;

	private String body;

	private String recipient;

	private String subject;

	public EmailComposer(Activity activity, MenuManager host) {
		this.activity = activity;
		EmailComposer.host = host;
	}

	public final String getBody() {
		return body;
	}

	@Override
	public final int[] getIntentRequestCodes() {
		return new int[] { REQUEST_CODE };
	}

	@Override
	public final String getJSInterfaceName() {
		return JS_NAME;
	}

	public final String getRecipient() {
		return recipient;
	}

	public final String getSubject() {
		return subject;
	}

	@Override
	public final void process(int requestCode, int resultCode, Intent data) {
		if (pendingCallback != null) {
			String script = "javascript: {" + WebViewController.extractJsBody(pendingCallback) + "}";
			host.menuBridge.loadWebView(script, true);

		}
	}

	public final void setBody(String body) {
		this.body = body;
	}

	public final void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public final void setSubject(String subject) {
		this.subject = subject;
	}

	public final void showComposer(String callBack) {
		pendingCallback = callBack;
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// The single recipient is wrapped in a one-element array, the form EXTRA_EMAIL takes.
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);

		try {
			activity.startActivityForResult(sendIntent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			// If no app handles the intent, a toast is shown and the callback never runs.
			Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
}
