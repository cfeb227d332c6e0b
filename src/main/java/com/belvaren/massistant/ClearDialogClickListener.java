/*
 * On confirmation, shows dialog 43 and posts message 45, which NotepadHandler turns into a
 * background DeleteNoteRunnable that ends by dismissing that dialog.
 */
package com.belvaren.massistant;

import android.content.DialogInterface;

final class ClearDialogClickListener implements DialogInterface.OnClickListener {
	
	private Notepad notepad;
	
	ClearDialogClickListener(Notepad notepad) {
		this.notepad = notepad;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		notepad.showDialog(43);
		notepad.handler.sendEmptyMessage(45);
	}
}
