/*
 * Closes the Activity given at construction, ignoring input and callback; with a null activity it
 * does nothing.
 */
package com.belvaren.massistant.command;

import android.app.Activity;

import com.belvaren.massistant.service.social.ActionCallback;

public final class FinishAction implements Action {
	private Activity activity;

	public FinishAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void execute2(Object input, ActionCallback callback) {
		if(activity != null) {
			activity.finish();
		}
	}

}
