/*
 * Stores the bound service in PickSoundActivity on connection and applies a result that onPause
 * deferred; on disconnection it clears the reference and finishes the activity.
 */
package com.belvaren.massistant.service.alarm;

import com.belvaren.massistant.AssistantServiceBinder;
import com.belvaren.massistant.ServiceBindingCallback;

/**
 * ServiceBindingCallback to ensure service connection
 */
final class SoundServiceCallback extends ServiceBindingCallback {

	private PickSoundActivity activity;

	SoundServiceCallback(PickSoundActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDisconnected() {
		activity.service = null;
		activity.finish();
	}

	@Override
	public final void onConnected(AssistantServiceBinder binder) {
		// pendingApply is set when onPause ran before the connection existed, so the result is
		// applied now.
		activity.service = binder.getService();
		if (activity.pendingApply)
			activity.applyResult();
	}
}
