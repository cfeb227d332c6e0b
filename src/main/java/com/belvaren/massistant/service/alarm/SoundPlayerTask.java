package com.belvaren.massistant.service.alarm;

/**
 * Just helper runnable, which plays ringtone, defined by the activity.selectedUri value
 */
final class SoundPlayerTask implements Runnable {

	private PickSoundActivity activity;

	SoundPlayerTask(PickSoundActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Resets the player to idle so a new data source can be set after an earlier preview.
		activity.player.reset();
		// A failure only skips the preview; the selection still stands.
		try {
			activity.player.setDataSource(activity, activity.selectedUri);
			activity.player.prepare();
			activity.player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
