/*
 * On the UI thread, hides Main's voice recognition UI, then tells Main's informer to start
 * listening, at the page's request.
 */
package com.belvaren.massistant.web;

final class RequestVoiceInputRunnable implements java.lang.Runnable {
	
	private WebInteraction interaction;
	
	RequestVoiceInputRunnable(WebInteraction interaction) {
		this.interaction = interaction;
	}
	
	@Override
	public final void run() {
		interaction.main.hideVoiceRecognition();
		interaction.main.getInformer().startListening();
	}
	
}
