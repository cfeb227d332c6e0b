/*
 * On the UI thread, resets the dock to its pull key; say with reactions posts this when the dock
 * hatch is showing.
 */
package com.belvaren.massistant.web;

final class DockRefreshRunnable implements java.lang.Runnable {
	
	private WebInteraction interaction;

	DockRefreshRunnable(WebInteraction interaction) {
		this.interaction = interaction;
	}

	@Override
	public final void run() {
		interaction.dock.resetToPullKey();
	}
	
}
