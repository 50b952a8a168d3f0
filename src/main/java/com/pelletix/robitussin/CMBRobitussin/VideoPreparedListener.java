/*
 * Sets the prepared flag and starts playback if the video size is already known. VideoSizeListener
 * handles the opposite order.
 */
package com.pelletix.robitussin.CMBRobitussin;

import android.media.MediaPlayer;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	private GrappleActivity activity;

	VideoPreparedListener(GrappleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		activity.prepared = true;
		if (activity.prepared && activity.videoSized) {
			activity.player.start();
		}
	}
}
