/*
 * View interface the state machine drives. It shows steps with integer view codes, shows messages
 * and text, lists positions, clears, hides and finishes.
 */
package com.belvaren.massistant.engine;

import com.belvaren.massistant.service.Position;

public interface StateCallback {
	void hide();
	
	void showState(StateMachine sm, ScriptStep step, int view, int need_wait_state);

	void showMessage(String message);

	void showSteps(Position... state);

	void clear();

	void showText(String text);

	void finish();
}
