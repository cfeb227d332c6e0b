/*
 * State callback whose methods all do nothing, so a task's state machine can run with no message,
 * step, text or state shown. Task keeps one shared instance and passes it to start4 in refresh.
 */
package com.belvaren.massistant.skills.tasks;

import com.belvaren.massistant.engine.ScriptStep;
import com.belvaren.massistant.engine.StateCallback;
import com.belvaren.massistant.engine.StateMachine;
import com.belvaren.massistant.service.Position;

final class NoopTaskCallback implements StateCallback {

	@Override
  public final void showMessage(final String statusText) {}

	@Override
  public final void showSteps(final Position... position) {}

	@Override
  public final void showState(final StateMachine stateMachine, final ScriptStep item, final int ind, final int count) {}

	@Override
  public final void hide() {}

	@Override
  public final void showText(String text) {}

	@Override
  public final void clear() {}

	@Override
  public final void finish() {}

}
