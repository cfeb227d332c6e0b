/*
 * Reacts to service observer events for the state machine. onStart, onReset and onStop do nothing
 * unless the current state is of type OBSERVER. The constructor rebuilds the machine's snapshot,
 * which the handlers later update and show. onReset and onStop follow the labels stored under keys
 * 42 and 43, recording the visit and going to the label's target. onCheck follows the first label
 * whose value equals the event text.
 */
package com.belvaren.massistant.engine;

import com.belvaren.massistant.service.Position;
import com.belvaren.massistant.service.ServiceListener;
import com.belvaren.massistant.service.ServiceObserver;

import java.util.Iterator;

final class ObserverCallback implements ServiceObserver {
	private StateMachine controller;
	private ServiceListener serviceHandle;

	public ObserverCallback(StateMachine controller,
			ServiceListener serviceHandle, boolean constructor) {
		this.controller = controller;
		this.serviceHandle = serviceHandle;
		// The snapshot is rebuilt before any event arrives; the constructor flag decides whether
		// it is also shown at once.
		controller.snapshot = controller.buildSnapshot();
		if (constructor) {
			controller.view.showState(controller, controller.snapshot, 5, 0);
		}
	}

	@Override
	public final void onStart() {
		// Resolves the state's label text and stores it as the snapshot target. It then shows the
		// snapshot and lists the listener's positions.
		if (controller.currentState.getType() == StateType.OBSERVER) {
			String title = controller.currentState.getLabel();
			String resolved = ValueResolver.resolveText(controller.service, title);
			Position[] targets = serviceHandle.getStates();
			controller.snapshot.setTarget(resolved);
			controller.view.showState(controller, controller.snapshot, 3, 0);

			controller.view.showSteps(targets);
		}
	}

	@Override
	public final void onReset() {
		if (controller.currentState.getType() == StateType.OBSERVER) {
			Integer key = Integer.valueOf(42);
			ActionLabel success = (ActionLabel) controller.currentState
					.getParameters().get(key);
			// Without a label under key 42 the event is ignored and the machine stays in its
			// state.
			if (success == null) {
				String null_pat = "No success thread in "
						+ controller.currentState.getStateName();
				return;
			}
			StateMachine.recordVisit(controller, success);
			String target = success.getTarget();
			controller.view.showState(controller, controller.snapshot, 4, 0);

			StateMachine.goToState(controller, target);
		}
	}

	@Override
	public final void onStop() {
		if (controller.currentState.getType() == StateType.OBSERVER) {
			Integer key = Integer.valueOf(43);
			ActionLabel fail = (ActionLabel) controller.currentState
					.getParameters().get(key);
			// Without a label under key 43 the event is ignored and the machine stays in its
			// state.
			if (fail == null) {
				String null_pat = "No fail thread in "
						+ controller.currentState.getStateName();
				return;
			}
			StateMachine.recordVisit(controller, fail);
			String target = fail.getTarget();
			controller.view.showState(controller, controller.snapshot, 4, 0);

			StateMachine.goToState(controller, target);
		}
	}

	@Override
	public final boolean onCheck(String condition) {
		String pattern = "onObserverEvent, event = " + condition;
		// A null event never matches. Otherwise labels are scanned in key-set order and the first
		// with an equal value wins.
		if (condition == null) {
			return false;
		}
		Iterator<Integer> iterator = controller.currentState.getParameters()
				.keySet().iterator();
		ActionLabel nextLabel;
		while (iterator.hasNext()) {
			Integer key = (Integer) iterator.next();
			nextLabel = (ActionLabel) controller.currentState.getParameters()
					.get(key);
			if (condition.equals(nextLabel.getValue())) {
				int target = nextLabel.getIndex();
				// Unlike onReset and onStop, a match moves by the label's index through
				// transitionTo and records no visit.
				controller.transitionTo(target, null, false);
				controller.view
						.showState(controller, controller.snapshot, 4, 0);
				return true;
			}
		}
		return false;
	}
}
