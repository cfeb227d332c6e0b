package com.belvaren.massistant.service.alarm;

import android.view.View;

/**
 * Listener that handles the day of week state save on dismissal
 */
final class DayOfWeekOkListener implements View.OnClickListener {

	private DayOfWeekDialog dialog;

	DayOfWeekOkListener(DayOfWeekDialog dialogue) {
		dialog = dialogue;
	}

	@Override
	public final void onClick(View v) {
		// The listener receives the mask before result becomes OK and the dialog is dismissed.
		if (dialog.listener != null)
			dialog.listener.onDaysChanged(dialog.selectedDays);
		dialog.result = AlarmResult.OK;
		dialog.dismiss();
	}
}
