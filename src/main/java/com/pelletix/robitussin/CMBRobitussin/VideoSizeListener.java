/*
 * Sets videoSized on a non-zero size and starts playback if the player is already prepared, the
 * mirror of VideoPreparedListener.
 */
package com.pelletix.robitussin.CMBRobitussin;

import android.media.MediaPlayer;

final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
	private GrappleActivity activity;

	VideoSizeListener(GrappleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// MediaPlayer reports zero width or height when no size is known yet, so such calls are
		// ignored.
		if (width != 0 && height != 0) {
			activity.videoSized = true;
			if (activity.prepared && activity.videoSized) {
				activity.player.start();
			}
		}
	}
}
