/*
 * Handles a task list reset: sets the task_list_abc text via the callback, refreshes the adapter
 * and brings the list back to its top.
 */
package com.belvaren.massistant;

import android.os.Build;

import com.belvaren.massistant.adapter.NoteListAdapter;
import com.belvaren.massistant.adapter.TaskListListener;
import com.belvaren.massistant.adapter.TextSetter;

final class TaskListResetListener implements TaskListListener {
	private Notepad notepad;
	private TextSetter callback;
	private NoteListAdapter adapter;
	
	TaskListResetListener(Notepad notepad, TextSetter callback, NoteListAdapter adapter) {
		this.notepad = notepad;
		this.callback = callback;
		this.adapter = adapter;
	}
	
	@Override
	public final void onListReset() {
		final String abcText = notepad.getString(R.string.task_list_abc);
		callback.setText(abcText);
		
		adapter.notifyDataSetChanged();
		// SDK_INT above 7 means API 8 or later, where smoothScrollToPosition exists; older
		// versions jump to row 0 with no offset instead.
		if (Build.VERSION.SDK_INT > 7){
			notepad.listView.smoothScrollToPosition(0);
		} else {
			notepad.listView.setSelectionFromTop(0, 0);
		}
	}
}
