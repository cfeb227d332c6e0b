/*
 * Opens the sound picker screen from the given activity, preselecting the alarm's current
 * ringtone.
 */
package com.belvaren.massistant.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belvaren.massistant.service.alarm.PickSoundActivity;

final class OpenSoundPickerTask implements Runnable {

	private AlarmClockService service;
	private Activity activity;
	
	OpenSoundPickerTask(AlarmClockService owner, Activity ownerActivity) {
		service = owner;
		activity = ownerActivity;
	}

	@Override
	public final void run() {
		// The ringtone URI is read when the task runs, not when it is created, so a change made
		// after creation is still picked up.
		Uri uri = service.alarmPush.getRingtoneUri();
		Intent intent = new Intent(activity, PickSoundActivity.class);
		intent.putExtra("selected_ringtone", uri);
		intent.putExtra("launched_from_main", true);
		activity.startActivity(intent);
	}

}
