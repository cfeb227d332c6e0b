/*
 * Reports the dialog's result to its AlarmResultCallback when the dialog is dismissed, so OK and
 * cancel reach the caller through a single path.
 */
package com.belvaren.massistant.service.alarm;

import android.content.DialogInterface;

/**
 * OnDismissListener for the days of week dialog
 */
final class DayOfWeekDismissListener implements DialogInterface.OnDismissListener {

	private DayOfWeekDialog dialog;

	DayOfWeekDismissListener(DayOfWeekDialog dialogue) {
		dialog = dialogue;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// If no callback was set, the result is not reported.
		if (this.dialog.callback != null) {
			this.dialog.callback.onResult(this.dialog.result);
		}
	}
}
