/*
 * Receives a method condition's result and turns it into text with String.valueOf, so null becomes
 * "null". It then passes it to ConditionDispatcher.applyField with the stored state and
 * controller.
 */
package com.belvaren.massistant.engine;

import com.belvaren.massistant.command.ResultCallback;

final class MethodCallback extends ResultCallback {
	private State state;
	private ControllerRef controller;

	MethodCallback(State state, ControllerRef controller) {
		this.state = state;
		this.controller = controller;
	}
	
	@Override
	public final void onResult(Object result) {
		String value = String.valueOf(result);
		ConditionDispatcher.applyField(state, value, controller);
	}
}
