/*
 * Web view client for the activity. On page finish it starts the splash fade, then either hides
 * the finished video or records that the page has loaded. It also sends certain map and login
 * links to an external viewer.
 */
package com.pelletix.robitussin.CMBRobitussin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebPageClient extends WebViewClient {
	private GrappleActivity activity;

	WebPageClient(GrappleActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onLoadResource(WebView view, String url) {
		// Only resource loads whose URL contains this exact login address are considered. All
		// others load normally.
		if (url.contains("https://login.portal.example/personal/logon/login.jsp?testenv=&mobile=false")) {
			// Only a load tied to a hit element opens an external viewer and stops the WebView load.
			if (view.getHitTestResult().getType() > WebView.HitTestResult.UNKNOWN_TYPE) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				view.getContext().startActivity(intent);
				view.stopLoading();
			}
		}
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		// The fade restarts on every page finish, not only the first.
		activity.splashView.startAnimation(activity.fadeAnimation);

		// If the video already finished and its view is still shown, it is hidden now. Otherwise
		// pageLoaded is set so VideoCompletionListener hides it later. With no video the view is
		// GONE, so only the flag is set.
		if (activity.videoView.getVisibility() == View.VISIBLE && activity.videoDone) {
			activity.releasePlayer();
			activity.videoView.setVisibility(View.GONE);
		} else {
			activity.pageLoaded = true;
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean handled = false;

		// && binds tighter than ||, so terms pages need both the prefix and the suffix, while map
		// links need only the substring. A matching URL opens in another app and returns true, so
		// the web view does not load it. A missing app is ignored, but the URL still counts as
		// handled.
		if (url.startsWith("http://www.google.com/intl/") && url.endsWith("help/terms_maps.html") || url.contains("http://maps.google.com/maps?")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
			handled = true;
		}
		return handled;
	}
}
