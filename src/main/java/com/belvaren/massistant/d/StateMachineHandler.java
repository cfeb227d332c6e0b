package com.belvaren.massistant.d;

import android.os.Handler;
import android.os.Message;

/**
 * Handler class to handle passing speech events to the current state
 */
final class StateMachineHandler extends Handler {
	
	private SpeechStateMachine machine;

	StateMachineHandler(SpeechStateMachine p) {
		super();
		this.machine = p;
	}
	
	
	
	@Override
	public final void handleMessage(Message msg) {
		if (machine.currentState == null) {
			// no current state: the machine is not initialised or was released
			return;
		}
		
		Object data = msg.obj;
		// Decodes the ordinal written by sendEvent.
		SpeechEvent event = SpeechEvent.values()[msg.arg1];
		
		AnimationMode next = machine.currentState.handleEvent(event, data);
		// A mode with no mapped state yields null, after which every later event is dropped.
		SpeechState nextState = (SpeechState) machine.stateMap.get(next);

		machine.currentState = nextState;
	}
}
