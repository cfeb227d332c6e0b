/*
 * Runs on a worker thread started by NotepadHandler for message 45, removing the pending profile
 * through the service and the adapter, then posting message 44 so the handler refreshes views and
 * dismisses the dialog.
 */
package com.belvaren.massistant;

import com.belvaren.massistant.service.SocialNetworkService;

final class DeleteNoteRunnable implements Runnable {
	
	private NotepadHandler handler;
	
	DeleteNoteRunnable(NotepadHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		
		if (handler.notepad.pendingProfile != null) {
			SocialNetworkService service = (SocialNetworkService) handler.notepad.service.findService("sn");
			final String command = String.format("%s.%s", handler.notepad.pendingProfile.getNetwork(), "remove");
			service.invoke(handler.notepad, command , handler.notepad.pendingProfile);
			handler.notepad.socialAdapter.remove(handler.notepad.pendingProfile);
		}

		handler.notepad.handler.sendEmptyMessage(44);
	}
}
