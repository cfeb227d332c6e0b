/*
 * Refreshes the view after a state change. A pending snapshot is shown first when there is one.
 * Otherwise a soft update clears and redraws around the current state and shows the snapshot with
 * the machine's wait state. A hard update resets the screen and shows no step.
 */
package com.belvaren.massistant.engine;

public final class StateHandler {
	private StateMachine controller;

	StateHandler(StateMachine controller) {
		this.controller = controller;
	}

	public final void updateState(boolean soft) {
		StateType oldType = null;
		// A pending snapshot takes priority. It is shown once (view 7 when switching dialog, else
		// 2) and cleared; those views take no wait state. Nothing else runs.
		if (controller.pendingSnapshot != null) {
			int flag = controller.switchDialog ? 7 : 2;
			controller.view.showState(controller, controller.pendingSnapshot,
					flag, 0);
			StateMachine.resetPendingSnapshot(controller);
			StateMachine.resetSwitchDialog(controller);
			return;
		}
		// MENU states keep their view contents, and IF and OBSERVER states skip updateScreen.
		if (soft) {
			if (controller.currentState != null) {
				String exitStateName = "state = "
						+ controller.currentState.getStateName();
				oldType = controller.currentState.getType();
				if (oldType != StateType.MENU) {
					controller.view.clear();
				}
				if (oldType != StateType.IF && oldType != StateType.OBSERVER) {
					StateMachine.updateScreen(controller,
							controller.currentState.getStateName());
				}
			}
			controller.view.showState(controller, controller.snapshot, 0,
					controller.waitState);
			// oldType is set only when a current state existed, so listening starts after the
			// snapshot is shown and only for observer states.
			if (oldType == StateType.OBSERVER) {
				StateMachine.startListening(controller,
						controller.currentState);
			}
		} else {
			// A hard update, such as the one after runDialog in applyField, passes null to both
			// updateScreen and showState.
			StateMachine.updateScreen(controller, null);
			controller.view.showState(controller, null, 1, 0);
		}
	}
}
