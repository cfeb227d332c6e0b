/*
 * Shows a line of text in the balloon together with a gallery of reply options; it runs on the UI
 * thread for WebInteraction.say with reactions. Outside entertainment mode it does nothing.
 * Otherwise it builds one ActionLabel per option and lets ReactionClickListener report the chosen
 * option back to Main.
 */
package com.belvaren.massistant.web;

import android.view.View;

import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.view.ViewUtil;

import java.util.HashMap;
import java.util.Map;

final class ShowReactionsRunnable implements java.lang.Runnable {

	/**
	 * Package-visible so that ReactionClickListener can reach Main through it.
	 */
	final WebInteraction interaction;
	private String text;
	private String[] options;

	ShowReactionsRunnable(WebInteraction interaction, String text,
			String[] options) {
		this.interaction = interaction;
		this.text = text;
		this.options = options;
	}

	@Override
	public final void run() {
		if (!interaction.webAppState.isEntertainmentMode()) {
			return;
		}
		// While the dock hatch is showing, webAppShowDialogs is not called; only the dialogs flag
		// is set.
		if (!interaction.dock.isHatchVisible()) {
			interaction.webAppShowDialogs();
		} else {
			interaction.webAppState.enableDialogs();
		}
		interaction.webAppBaloonView.setText(text);
		ViewUtil.getInstance().fadeIn(interaction.webAppBaloonView);
		interaction.webAppBaloonView.setVisibility(View.VISIBLE);
		final Map<Integer, ActionLabel> reactions = new HashMap<Integer, ActionLabel>();
		// Map keys and label ids are array indexes; for example, options {"Yes","No"} give 0→Yes
		// and 1→No.
		for (int i = 0; i < options.length; ++i) {
			final ActionLabel react = new ActionLabel();
			react.setId(i);
			react.setLabel(options[i]);
			reactions.put(i, react);
		}
		ViewUtil.getInstance().showGallery(interaction.main,
				interaction.reactionsWebApp, reactions,
				new ReactionClickListener(this));
		ViewUtil.getInstance().animateGalleryItems(
				interaction.reactionsWebApp);
	}

}
