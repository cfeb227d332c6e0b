package com.belvaren.massistant.service.alarm;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * AsyncQueryHandler to ensure background MediaStore.Audio.Media query handling
 * When the query is finished, the dialogue list is displayed
 */
final class SoundQueryHandler extends AsyncQueryHandler {

	private PickSoundActivity activity;

	public SoundQueryHandler(PickSoundActivity activity, ContentResolver cr) {
		super(cr);
		this.activity = activity;
	}

	@Override
	protected final void onQueryComplete(int token, Object cookie, Cursor cur) {
		// A finishing picker only closes the cursor; otherwise the progress dialog is dismissed
		// first, and a null cursor ends the picker.
		if (activity.isFinishing()) {
			if (cur != null)
				cur.close();
			return;
		}
		activity.dismissDialog(43);
		if (cur == null)
			activity.finish();
		else {
			// The cursor is stored before showDialog(42) because onCreateDialog reads it to build
			// the list.
			activity.startManagingCursor(cur);
			activity.cursor = cur;
			activity.showDialog(42);
		}
	}
}
