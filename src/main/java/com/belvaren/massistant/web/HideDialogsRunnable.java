/*
 * Runs on the UI thread for hideAllDialogs: it fades out the balloon, then clears the dialogs flag
 * and hides the reaction gallery.
 */
package com.belvaren.massistant.web;

final class HideDialogsRunnable implements java.lang.Runnable {

	private WebInteraction interaction;

	HideDialogsRunnable(WebInteraction interaction) {
		this.interaction = interaction;
	}

	@Override
	public final void run() {
		interaction.hideWebAppBaloon();
		interaction.webAppHideDialogs();
	}

}
