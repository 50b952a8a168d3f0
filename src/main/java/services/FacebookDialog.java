/*
 * Shows a Facebook page in a WebView inside a dialog, under a bold header with the Facebook icon,
 * sized to the screen minus margins. onCreate creates a progress dialog and a vertical container,
 * adds the header and the web view, picks a web view client by platform API level, and starts
 * loading the URL. Last, it adds the container with its computed size. buildHeader and
 * buildWebView carry the same steps as onCreate's header and web view sections, and both need
 * container to be set first.
 */
package services;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelletix.robitussin.CMBRobitussin.R;

public final class FacebookDialog extends Dialog {
	/**
	 * Extra left padding in pixels, added to headerPadding for the header text and its icon gap.
	 */
	private static int headerBorder = 2;
	private static int headerColor = 0xff6d84b4;
	private static String iconFileName = "icon.png";
	/**
	 * Margins in dp as {horizontal, vertical}, subtracted from the display size in onCreate.
	 * portraitMargins has the same layout.
	 */
	private static float[] landscapeMargins = { 20.0f, 60.0f };
	/**
	 * One static params object shared by every dialog's web view.
	 */
	private static FrameLayout.LayoutParams fullLayoutParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	private static int headerPadding = 4;
	private static float[] portraitMargins = { 40.0f, 60.0f };
	private static String touchParam = "touch";
	ProgressDialog progressDialog;
	WebView webView;
	private LinearLayout container;
	TextView header;
	private String url;
	DialogListener listener;

	public FacebookDialog(Context context, String url, DialogListener listener) {
		super(context);
		this.url = url;
		this.listener = listener;
	}

	/**
	 * container is set only in onCreate, so this method needs onCreate to have run first.
	 */
	private void buildHeader() {
		// It must be requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Drawable drawable = getContext().getResources().getDrawable(R.drawable.facebook_icon);
		header = new TextView(getContext());
		header.setText("Facebook");

		header.setTextColor(Color.WHITE);
		header.setTypeface(Typeface.DEFAULT_BOLD);
		header.setBackgroundColor(headerColor);
		// With the defaults, the left padding is 4 + 2 = 6 pixels and the other sides are 4.
		header.setPadding(headerPadding + headerBorder, headerPadding, headerPadding, headerPadding);
		header.setCompoundDrawablePadding(headerPadding + headerBorder);
		header.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		container.addView(header);
	}

	private void buildWebView() {
		webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		// Build.VERSION.SDK holds the API level as a string. Levels below 8 get
		// LegacyDialogClient.
		String sdk = Build.VERSION.SDK;
		if (Integer.parseInt(sdk) < 8) {
			webView.setWebViewClient(new LegacyDialogClient(this));
		} else {
			webView.setWebViewClient(new DialogClient(this));
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setLayoutParams(fullLayoutParams);
		container.addView(webView);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		float[] dimensions;

		// The progress dialog is created here but not shown.
		progressDialog = new ProgressDialog(getContext());
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("Loading...");
		container = new LinearLayout(getContext());
		// The header stacks above the web view.
		container.setOrientation(LinearLayout.VERTICAL);

		// Must come before addContentView, because window features cannot be requested once
		// content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Drawable drawable = getContext().getResources().getDrawable(R.drawable.facebook_icon);
		header = new TextView(getContext());
		header.setText("Facebook");

		header.setTextColor(Color.WHITE);
		header.setTypeface(Typeface.DEFAULT_BOLD);
		header.setBackgroundColor(headerColor);
		header.setPadding(headerPadding + headerBorder, headerPadding, headerPadding, headerPadding);
		header.setCompoundDrawablePadding(headerPadding + headerBorder);
		header.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		container.addView(header);

		webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		String sdk = Build.VERSION.SDK;
		if (Integer.parseInt(sdk) < 8) {
			webView.setWebViewClient(new LegacyDialogClient(this));
		} else {
			webView.setWebViewClient(new DialogClient(this));
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setLayoutParams(fullLayoutParams);
		container.addView(webView);

		Display display = getWindow().getWindowManager().getDefaultDisplay();
		float density = getContext().getResources().getDisplayMetrics().density;
		// Landscape picks the smaller horizontal margin; every other orientation uses the portrait
		// margins.
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			dimensions = landscapeMargins;
		} else {
			dimensions = portraitMargins;
		}

		// Margins are converted from dp to pixels, and +0.5f rounds to the nearest pixel. For
		// example, at density 2.0 in portrait on a 480x800 display: 480 - (int)(80.5) = 400 and
		// 800 - (int)(120.5) = 680.
		addContentView(container, new LinearLayout.LayoutParams(display.getWidth()	- ((int) (density * dimensions[0] + 0.5f)),	display.getHeight() - ((int) (density * dimensions[1] + 0.5f))));
	}
}
