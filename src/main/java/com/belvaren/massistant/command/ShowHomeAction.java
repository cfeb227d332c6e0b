package com.belvaren.massistant.command;

import android.content.Context;
import android.content.Intent;

import com.belvaren.massistant.service.social.ActionCallback;

/**
 * Shows the home screen.
 */
public final class ShowHomeAction implements Action {
	private Context context;

	public ShowHomeAction(Context context) {
		this.context = context;
	}

	@Override
	public final void execute2(Object input, ActionCallback callback) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
