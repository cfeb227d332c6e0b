/*
 * Lets the user pick a track from external audio storage. onCreate shows a progress dialog and
 * starts an asynchronous query sorted by title; SoundQueryHandler then stores the cursor and shows
 * a single-choice list. Tapping a row records its title and URI and plays a preview after a short
 * delay, and the buttons set result and finish. On pause the choice is handed to
 * AlarmClockService, or deferred through pendingApply until SoundServiceCallback delivers the
 * service.
 */
package com.belvaren.massistant.service.alarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.ServiceBindingCallback;
import com.belvaren.massistant.service.AlarmClockService;

/**
 * Activity to pick a sound from the external audio library and pass it to the AlarmClockService.
 */
public class PickSoundActivity extends PickerActivity implements DialogInterface.OnClickListener {

	/**
	 * Bound to the thread that creates the activity; it is used to delay and cancel the preview
	 * task.
	 */
	private final Handler handler = new Handler();
	private Runnable playTask;
	private String selectedTitle;
	private ServiceBindingCallback serviceCallback;

	/**
	 * Stays CANCELED unless the positive button is pressed, so back, an outside touch or
	 * cancelling the query all report a cancel.
	 */
	private AlarmResult result = AlarmResult.CANCELED;

	MediaPlayer player;
	/**
	 * First holds the incoming URI only to preselect a row, and afterwards the URI of the row
	 * tapped in this session.
	 */
	Uri selectedUri;
	/**
	 * Set by SoundQueryHandler and null until the query completes.
	 */
	Cursor cursor;

	MAssistantService service;
	boolean pendingApply = false;

	public PickSoundActivity() {
		playTask = new SoundPlayerTask(this);
		serviceCallback = new SoundServiceCallback(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle extras = getIntent().getExtras();
		// A missing value or one that is not a Uri leaves selectedUri null, so no row is
		// preselected.
		Parcelable param = extras.getParcelable("selected_ringtone");
		if (param instanceof Uri)
			selectedUri = (Uri) param;
		player = new MediaPlayer();
		String[] cursorColumns = new String[] {
			MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.DATA
		};
		// Dialog 43 is the progress dialog; dialog 42, the list, needs the cursor and is shown
		// only after the query returns.
		showDialog(43);
		new SoundQueryHandler(this, getContentResolver()).
			startQuery(0, null, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursorColumns,
			   null, null, MediaStore.Audio.Media.TITLE + " ASC");
		MAssistantService.start2(this);
		MAssistantService.bindConnection(this, serviceCallback);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 42://list of available sounds
				// findPosition runs when the list dialog is created, which happens after
				// SoundQueryHandler has set the cursor.
				final int pickedPosition = findPosition(selectedUri);
				// Cleared so that only a row tapped now, and not the preselected tone, is treated
				// as a new choice by applyResult.
				selectedUri = null;
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.pick_sound_dialog_title)
						.setPositiveButton(R.string.pick_sound_dialog_ok, this)
						.setNegativeButton(R.string.pick_sound_dialog_cancel, this)
						.setSingleChoiceItems(cursor, pickedPosition, MediaStore.Audio.Media.TITLE, this)
						.create();
				dialog.setOnDismissListener(new SoundDismissListener(this));
				break;
			case 43://progressbar
				dialog = new ProgressDialog(this);
				((ProgressDialog) dialog).setMessage(getString(R.string.pick_sound_dialog_wait_text));
				dialog.setOnCancelListener(new SoundCancelListener(this));
			break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Maps the URI's numeric last segment to the cursor row with that _ID; for example,
	 * .../media/57 matches the row whose column 0 is 57. It returns -1 for a null URI, an empty
	 * cursor, a non-numeric or negative id, or no match, and then no row is checked.
	 */
	private int findPosition(Uri pickedTone) {
		int result = -1;
		if (pickedTone != null &&
			cursor != null &&
			cursor.getCount() != 0) {
			final String lastSegment = pickedTone.getLastPathSegment();
			if (!TextUtils.isEmpty(lastSegment)) {
				final int uriId;
				try {
					uriId = Integer.parseInt(lastSegment);
					if (uriId < 0)
						return result;
				} catch(NumberFormatException ignored) {
					return result;
				}
				// Scans linearly from the first row and leaves the cursor on the match or past the
				// end.
				cursor.moveToFirst();
				do {
					if (cursor.getInt(0) == uriId)
						return cursor.getPosition();
				} while (cursor.moveToNext());
			}
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The picker does not outlive a pause: it finishes, drops any pending preview, closes the
		// list and then reports the result.
		if (!isFinishing())
			finish();
		handler.removeCallbacks(playTask);
		try {
			// dismissDialog throws IllegalArgumentException if dialog 42 was never shown, for
			// example when the pause comes during the query.
			dismissDialog(42);
		} catch (IllegalArgumentException ignored) { }
		// applyResult needs the service; if binding has not completed yet, pendingApply makes
		// onConnected call it later.
		if (service != null)
			applyResult();
		else
			pendingApply = true;
	}

	/**
	 * Applies the currently obtained ringtone selection to the AlarmClockService API.
	 * Requires the service variable to be present.
	 */
	final void applyResult() {
		AlarmClockService c =
			(AlarmClockService) service.findService("alarmClock");
		if (c != null) {
			// The ringtone is set only when a row was chosen and confirmed, but the pick result is always
			// reported.
			if (selectedUri != null && result == AlarmResult.OK)
				c.setRingtone(selectedTitle, selectedUri);
			c.setPickResult(result);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The buttons only set result and finish; the result reaches the service later, from
		// onPause.
		switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				result = AlarmResult.CANCELED;
				finish();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				result = AlarmResult.OK;
				finish();
				break;
			// Any other value of which is a row index from the single-choice list.
			default:
				// Drops a preview that is still waiting and stops the one playing before a new
				// selection is made.
				handler.removeCallbacks(playTask);
				if (player.isPlaying())
					player.stop();
				if (cursor != null && which >= 0 && which < cursor.getCount()) {
					cursor.moveToPosition(which);
					selectedTitle = cursor.getString(1);
					int uriId = cursor.getInt(0);
					selectedUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
													   String.valueOf(uriId));
					// The 300 ms delay means quick successive taps preview only the last row,
					// because each tap removes the earlier pending task.
					handler.postDelayed(playTask, 300);
				}
		}
	}

	//ensure that we are released as a service listener
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released here and must not be used after this point.
		player.release();
		if (service != null) {
			MAssistantService.unbindConnection(this, serviceCallback);
			service = null;
		}
	}
}
