/*
 * Shows page-script alert, confirm and prompt requests as native dialogs, and passes page load
 * progress to the activity. Each dialog gets small listener objects that complete the JsResult
 * with confirm or cancel. When setSuppressDialogs(true) is in effect, every request is cancelled
 * at once and no dialog appears. Each handler returns true, telling the WebView the request was
 * handled here.
 */
package app.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelletix.robitussin.CMBRobitussin.R;

public final class BrowserChromeClient extends WebChromeClient {

	private boolean suppressDialogs;
	private Context context;
	private Activity activity;

	public BrowserChromeClient(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	/**
	 * Applies to every dialog requested after the call. Dialogs already showing are unaffected.
	 */
	public final void setSuppressDialogs(boolean value) {
		this.suppressDialogs = value;
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// The alert cannot be cancelled, so it ends only through OK, which completes the JsResult.
		if (!this.suppressDialogs) { 
			new AlertDialog.Builder(context)
			.setTitle(R.string.alert_title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new JsResultConfirmListener(this, result))
			.setCancelable(false)
			.setOnKeyListener(new BackKeyListener(this))
			.show();
		} else {
			result.cancel();
		}
		return true;
	}

	@Override
	public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		if (!this.suppressDialogs) {
			// Cancel and dismissal both cancel the result, so script sees false for anything
			// except OK.
			new AlertDialog.Builder(context)
			.setTitle("Confirm")
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new ConfirmOkListener(this, result))
			.setNegativeButton(android.R.string.cancel, new ConfirmCancelListener(this, result))
			.setOnCancelListener(new PromptOnCancelListener(this, result))
			.setOnKeyListener(new ConfirmBackKeyListener(this))
			.show();
		} else {
			result.cancel();
		}
		return true;
	}
	
	@Override
	public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		if (!this.suppressDialogs) {
			// The prompt layout is inflated with no parent and filled with the message and default
			// value before the dialog is built.
			View inputView = LayoutInflater.from(context).inflate(R.layout.prompt, null);
			((TextView) inputView.findViewById(R.id.prompt_message)).setText(message);
			((EditText) inputView.findViewById(R.id.prompt_input)).setText(defaultValue);
			
			new AlertDialog.Builder(context)
			.setView(inputView)
			.setTitle("Prompt")
			.setPositiveButton(android.R.string.ok, new JsPromptConfirmListener(this, inputView, result))
			.setNegativeButton(android.R.string.cancel, new PromptCancelListener(this, result))
			.setOnCancelListener(new PromptOnCancelListener(this, result))
			.setOnKeyListener(new PromptBackKeyListener(this))
			.show();
		} else {
			result.cancel();
		}
		return true;
	}
	
	@Override
	public final void onProgressChanged(WebView view, int progress)  {
		// WebView progress runs 0 to 100, while the activity's progress scale runs 0 to 10000. So
		// 50 becomes 5000.
		this.activity.setProgress(progress * 100);
		super.onProgressChanged(view, progress);
	}
}
