package com.belvaren.massistant.command;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belvaren.massistant.service.social.ActionCallback;

/**
 * Opens given text URL in user's preferred browser.
 * 
 */
public final class OpenUrlAction implements Action {
	private Context context;

	/**
	 * Instantiate this action within application context.
	 * 
	 * @param context
	 *            application context
	 */
	public OpenUrlAction(Context context) {
		this.context = context;
	}

	@Override
	public final void execute2(Object input, ActionCallback callback) {
		// Non-String input is ignored, and callback is never invoked.
		if (input instanceof String) {
			String data = (String) input;
			// Uri.parse does not validate. Text without a handler, such as one lacking a scheme,
			// lands in the catch below.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
			// NEW_TASK is required when the context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				String message = "data = " + input + " can't be viewed";
			}
		} else {
			String message = "data is " + input;
		}
	}

}
