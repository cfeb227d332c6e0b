/*
 * Stops the preview and finishes the sound picker whenever the list dialog closes, whether by a
 * button, by back or by dismissDialog in onPause.
 */
package com.belvaren.massistant.service.alarm;

import android.content.DialogInterface;

/**
 * DismissListener for the sound list dialog
 * @see com.belvaren.massistant.service.alarm.PickSoundActivity
 */
final class SoundDismissListener implements DialogInterface.OnDismissListener {

	private PickSoundActivity activity;

	SoundDismissListener(PickSoundActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Only the current playback is stopped here; a delayed preview still in the queue is
		// removed in onPause.
		if (activity.player.isPlaying())
			activity.player.stop();
		activity.finish();
	}
}
