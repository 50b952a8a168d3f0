/*
 * Hides the activity's splash image when its fade animation ends. WebPageClient starts that fade
 * when a page finishes, so the splash goes away only after loading.
 */
package com.pelletix.robitussin.CMBRobitussin;

import android.view.View;
import android.view.animation.Animation;

final class SplashAnimationListener implements Animation.AnimationListener {
	private GrappleActivity activity;

	SplashAnimationListener(GrappleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		activity.splashView.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
