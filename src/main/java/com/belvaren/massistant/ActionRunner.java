/*
 * Adapts an ActionTrigger to Runnable so its execute call can run on a separate Thread.
 */
package com.belvaren.massistant;

import com.belvaren.massistant.service.trigger.ActionTrigger;

final class ActionRunner implements Runnable {

	private ActionTrigger action;

	ActionRunner(ActionTrigger action) {
		this.action = action;
	}

	@Override
	public void run() {
		action.execute();
	}

}
