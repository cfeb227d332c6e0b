/*
 * Ends the sound picker when the user cancels the progress dialog shown during the media query.
 */
package com.belvaren.massistant.service.alarm;

import android.content.DialogInterface;

/**
 * CancelListener for progressbar-style sound query dialog
 * @see com.belvaren.massistant.service.alarm.PickSoundActivity
 */
final class SoundCancelListener implements DialogInterface.OnCancelListener {

	private PickSoundActivity activity;

	SoundCancelListener(PickSoundActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// selectedUri still holds the incoming ringtone at this point, and clearing it leaves
		// nothing for applyResult to set.
		activity.selectedUri = null;
		activity.finish();
	}
}
