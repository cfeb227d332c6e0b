package com.belvaren.massistant.service.alarm;

import android.view.View;

/**
 * Listener that handles the day of week cancellation
 */
final class DayOfWeekCancelListener implements View.OnClickListener {

	private DayOfWeekDialog dialog;

	DayOfWeekCancelListener(DayOfWeekDialog dialogue) {
		dialog = dialogue;
	}

	@Override
	public final void onClick(View v) {
		// Set before dismiss because the dismiss listener reads result.
		dialog.result = AlarmResult.CANCELED;
		dialog.dismiss();
	}
}
