/*
 * Maps the two alarm buttons onto dismiss broadcasts sent through the owning activity: the
 * positive choice requests a snooze, the negative one a cancel.
 */
package com.belvaren.massistant;

import com.belvaren.massistant.alarm.AlarmListener;

final class AlarmActionListener implements AlarmListener {
	
	private AlarmActivity activity;
	
	AlarmActionListener(AlarmActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPositive() {
		activity.sendDismissBroadcast("com.belvaren.massistant.ACTION_SNOOZE");
	}

	@Override
	public final void onNegative() {
		activity.sendDismissBroadcast("com.belvaren.massistant.ACTION_CANCEL");
	}
}
