/*
 * Message 45 starts DeleteNoteRunnable on a new thread; message 44, posted when it finishes,
 * updates the add button and settings list and dismisses dialog 43 back on this handler's thread.
 */
package com.belvaren.massistant;

import android.os.Handler;
import android.os.Message;

final class NotepadHandler extends Handler {
	
	final Notepad notepad;
	
	NotepadHandler(Notepad notepad) {
		this.notepad = notepad;
	}

	@Override
	public final void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    switch (msg.what) {
		    case 45:
		    	new Thread(new DeleteNoteRunnable(this)).start();
		    	break;
	        case 44:
	        	notepad.updateAddProfileButton();
	    		notepad.settingsAdapter.notifyDataSetChanged();
	        	notepad.dismissDialog(43);
	        	break;
	    }
	}
}
