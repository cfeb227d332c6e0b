package com.belvaren.massistant.command;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belvaren.massistant.service.social.ActionCallback;

/**
 * Opens the user's mail program with a letter to the address given as input.
 */
public final class SendMailAction implements Action {
	private Context context;

	public SendMailAction(Context context) {
		this.context = context;
	}

	@Override
	public final void execute2(Object input, ActionCallback callback) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (input == null ? "" : input)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no mail program
		}
	}
}
