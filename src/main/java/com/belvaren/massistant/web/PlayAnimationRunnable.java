/*
 * Copies the page's sentence codes into a list and gives them to Main's animation controller on
 * the UI thread. The codes are queued first, then flushed so they play.
 */
package com.belvaren.massistant.web;

import java.util.ArrayList;
import java.util.List;

final class PlayAnimationRunnable implements java.lang.Runnable {

	private WebInteraction interaction;
	private String[] sentences;
	
	PlayAnimationRunnable(WebInteraction interaction, String[] sentences) {
		this.interaction = interaction;
		this.sentences = sentences;
	}
	
	@Override
	public final void run() {
		List<String> list = new ArrayList<String>();
		for(String s: sentences){
			list.add(s);
		}
		// When Main has no animation controller, the codes are dropped without error.
		if (interaction.main.getAnimationController() != null) {
			interaction.main.getAnimationController().queueCodes(list);
			interaction.main.getAnimationController().flushQueue();
		}
	}
	
}
