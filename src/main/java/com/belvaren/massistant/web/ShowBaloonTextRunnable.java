/*
 * Sets the balloon text and then shows it. The text is always set, but showWebAppBaloon fades it
 * in only during entertainment mode.
 */
package com.belvaren.massistant.web;

final class ShowBaloonTextRunnable implements java.lang.Runnable {
	
	private WebInteraction interaction;
	private String text;
	
	ShowBaloonTextRunnable(WebInteraction interaction, String text) {
		this.interaction = interaction;
		this.text = text;
	}

	@Override
	public final void run() {
		interaction.webAppBaloonView.setText(text);
		interaction.showWebAppBaloon();
	}
	
}
