/*
 * Increments loadingCount and shows the progress bar; paired with ProgressHideTask so overlapping
 * searches keep it visible.
 */
package com.belvaren.massistant.service.location;

import android.view.View;

final class ProgressShowTask implements Runnable {
	private CityPickerDialog dialog;

	ProgressShowTask(CityPickerDialog dlg) {
		dialog = dlg;
	}

	@Override
	public final void run() {
		++dialog.loadingCount;
		dialog.progressBar.setVisibility(View.VISIBLE);
	}
}
