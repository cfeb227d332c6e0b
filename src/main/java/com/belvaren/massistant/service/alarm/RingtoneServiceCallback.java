/*
 * Links PickRingtoneActivity to the bound service: on connect it stores the service and applies
 * any waiting result, and on disconnect it clears the reference and finishes the activity.
 */
package com.belvaren.massistant.service.alarm;

import com.belvaren.massistant.AssistantServiceBinder;
import com.belvaren.massistant.ServiceBindingCallback;

/**
 * ServiceBindingCallback for the PickRingtoneActivity
 * @see com.belvaren.massistant.service.alarm.PickRingtoneActivity
 */
final class RingtoneServiceCallback extends ServiceBindingCallback {

	private PickRingtoneActivity activity;

	RingtoneServiceCallback(PickRingtoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDisconnected() {
		activity.service = null;
		activity.finish();
	}

	@Override
	public final void onConnected(AssistantServiceBinder binder) {
		activity.service = binder.getService();
		// pending is set when the picker result arrived before the binding, so the result is
		// applied now rather than lost.
		if (activity.pending)
			activity.applyResult();
	}
}
