/*
 * Dials the number given as String input through an ACTION_CALL intent started from the stored
 * context.
 */
package com.belvaren.massistant.command;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belvaren.massistant.service.social.ActionCallback;
import com.belvaren.massistant.util.AppConfig;

/**
 * An action to make a call.
 * 
 */

public final class CallAction implements Action {
	private Context context;

	/**
	 * Instantiate this action with application context.
	 * 
	 * @param context
	 *            application context
	 */
	public CallAction(Context context) {
		this.context = context;
	}

	@Override
	public final void execute2(Object input, ActionCallback callback) {

		// For example, '5551234' becomes tel:5551234. Other input, null included, is ignored
		// unless the build is debuggable, in which case it throws IllegalArgumentException.
		if (input instanceof String) {
			String phoneNumber = (String) input;
			Intent intent = new Intent();
			// Needed because the context may be a service rather than an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse(String.format("tel:%s", phoneNumber)));
			context.startActivity(intent);
		} else if (AppConfig.isDebuggable(context)) {
			throw new IllegalArgumentException("Invalid argument for phone call");
		}
	}

}
