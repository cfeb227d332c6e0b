package com.belvaren.massistant.service.alarm;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.ServiceBindingCallback;
import com.belvaren.massistant.service.AlarmClockService;

/**
 * Helper activity to pick a ringtone with the system ringtone picker and pass it to the AlarmClockService.
 * Follows the same logic as in PickSoundActivity
 */
public class PickRingtoneActivity extends PickerActivity {

	private String ringtoneTitle;
	private Uri pickedUri;
	private AlarmResult result;
	private ServiceBindingCallback callback;

	MAssistantService service;
	boolean pending = false;

	/**
	 * The callback is created once so the same instance is used for both bind and unbind.
	 */
	public PickRingtoneActivity() {
		pickedUri = null;
		callback = new RingtoneServiceCallback(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle extras = getIntent().getExtras();
		Uri pickedTone = null;
		// The launching intent must carry extras; a missing or non-Uri "selected_ringtone" just
		// opens the picker with nothing preselected.
		Parcelable param = extras.getParcelable("selected_ringtone");
		if (param instanceof Uri)
			pickedTone = (Uri) param;
		Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		// NO_HISTORY keeps the system picker off the back stack.
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		i.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.pick_ringtone_dialog_title));
		if (pickedTone != null)
			i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, pickedTone);
		// Request code 42 identifies this picker's answer in onActivityResult.
		startActivityForResult(i, 42);
		// Binding runs in parallel with the picker, so the result may arrive before the service
		// connects.
		MAssistantService.start2(this);
		MAssistantService.bindConnection(this, callback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//handle only the result of the ringtone picker
		if (requestCode == 42) {
			finish();
			// Stays CANCELED unless the picker returned RESULT_OK with a non-null uri.
			result = AlarmResult.CANCELED;
			if(resultCode==Activity.RESULT_OK && (pickedUri =  data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI))!=null) {
				//fallback title if the picked ringtone has none
				ringtoneTitle = "Default ringtone";
				try {
					// If the title query fails or returns no rows, the fallback title is kept.
					Cursor cursor = managedQuery(pickedUri, new String[] {MediaStore.Audio.Media.TITLE}, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						ringtoneTitle = cursor.getString(0);
					}
				} catch (SQLException ignored) { }
				result = AlarmResult.OK;
			}
			// Without a connection the result is deferred; RingtoneServiceCallback.onConnected
			// applies it when pending is set.
			if (service != null)
				applyResult();
			else
				pending = true;
		}
	}

	/**
	 * Applies the currently obtained ringtone selection to the AlarmClockService API.
	 * Requires the service variable to be present.
	 */
	final void applyResult() {
		// service must be non-null here; if no "alarmClock" service is found, the result is
		// dropped.
		AlarmClockService c =
			(AlarmClockService) service.findService("alarmClock");
		if (c != null) {
			// The ringtone is set only when a uri was picked, but the pick result is always
			// reported.
			if (pickedUri != null)
				c.setRingtone(ringtoneTitle, pickedUri);
			c.setPickResult(result);
		}
	}

	//ensure that we are released as a service listener
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A non-null service means onConnected ran, so there is a binding to release.
		if (service != null) {
			MAssistantService.unbindConnection(this, callback);
			service = null;
		}
	}
}
