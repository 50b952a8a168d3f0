package app.webview;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsPromptResult;
import android.widget.EditText;

import com.pelletix.robitussin.CMBRobitussin.R;

/**
 * Handles the confirmed action on the javascript prompt dialog.
 */
final class JsPromptConfirmListener implements DialogInterface.OnClickListener {

	private BrowserChromeClient owner;

	/** The view holding the prompt input. */
	private View view;

	/** The js prompt result. */
	private JsPromptResult result;

	/**
	 * Creates a new JsPromptConfirmListener object.
	 * 
	 * @param owner the parent BrowserChromeClient
	 * @param view android View
	 * @param result JsPromptResult
	 */
	JsPromptConfirmListener(BrowserChromeClient owner, View view, JsPromptResult result) {
		this.owner = owner;
		this.view = view;
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The view must be the inflated dialog layout that holds prompt_input; otherwise the
		// lookup fails. Empty input yields "" rather than null.
		String value = ((EditText) this.view.findViewById(R.id.prompt_input)).getText().toString();
		// The entered text becomes the return value of the page's prompt() call.
		this.result.confirm(value);
	}
}
