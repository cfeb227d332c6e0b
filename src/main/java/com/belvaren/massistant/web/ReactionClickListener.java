/*
 * Bridges a tap in the reaction gallery to Main.onReactSelected. It passes on only the operation
 * value it receives and ignores the state, the view and the parameter.
 */
package com.belvaren.massistant.web;

import android.view.View;

import com.belvaren.massistant.engine.ActionHandler;
import com.belvaren.massistant.engine.StateType;

final class ReactionClickListener implements ActionHandler {

	private ShowReactionsRunnable owner;

	ReactionClickListener(ShowReactionsRunnable owner) {
		this.owner = owner;
	}

	@Override
	public final void onDialogAction(StateType state, View v, int operation, Object param) {
		owner.interaction.main.onReactSelected(operation);
	}
}
