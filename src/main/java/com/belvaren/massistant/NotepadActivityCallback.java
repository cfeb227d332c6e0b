/*
 * Tracks Notepad's service binding: connecting stores the service before filling the lists;
 * disconnecting clears it and closes the screen with a slide transition.
 */
package com.belvaren.massistant;

final class NotepadActivityCallback extends ServiceBindingCallback {
	
	private Notepad notepad;
	
	NotepadActivityCallback(Notepad notepad) {
		this.notepad = notepad;
	}

	@Override
	public final void onDisconnected() {
		notepad.service = null;
		notepad.finish();
		notepad.overridePendingTransition(R.anim.no_animation, R.anim.slide_bottom_to_top);
	}

	@Override
	public final void onConnected(AssistantServiceBinder binder) {
		notepad.service = binder.getService();
	    
		notepad.populateLists();
	}
}
