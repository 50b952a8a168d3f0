/*
 * Marks the video as done. If the page has already loaded, it releases the player and hides the
 * video view; otherwise WebPageClient does both when the page finishes.
 */
package com.pelletix.robitussin.CMBRobitussin;

import android.media.MediaPlayer;
import android.view.View;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	private GrappleActivity activity;

	VideoCompletionListener(GrappleActivity activity) {
		this.activity = activity;

	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		activity.videoDone = true;
		if (activity.pageLoaded) {
			activity.releasePlayer();
			activity.videoView.setVisibility(View.GONE);
		}
	}
}
