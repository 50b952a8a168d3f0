/*
 * Runs WebViewController.init for the given activity. The shown caller invokes run directly, not
 * start.
 */
package com.pelletix.robitussin.CMBRobitussin;

import app.webview.WebViewController;

final class LoaderThread extends Thread {
	private GrappleActivity activity;

	LoaderThread(GrappleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		WebViewController.init(activity);
	}
}
