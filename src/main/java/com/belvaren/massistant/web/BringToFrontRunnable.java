/*
 * Re-inserts the entertainment WebView at child index 0, the bottom of the container's drawing
 * order. It is removed first because a view can have only one parent.
 */
package com.belvaren.massistant.web;

final class BringToFrontRunnable implements java.lang.Runnable {
	
	private WebInteraction interaction;
	
	BringToFrontRunnable(WebInteraction interaction) {
		this.interaction = interaction;
	}
	
	@Override
	public final void run() {
		interaction.webAppContainer.removeView(interaction.entertainmentWebView);
		interaction.webAppContainer.addView(interaction.entertainmentWebView, 0);
	}
	
}
