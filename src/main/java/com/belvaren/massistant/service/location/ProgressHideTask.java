/*
 * Decrements loadingCount and hides the progress bar at zero; after two shows and one hide it
 * stays visible.
 */
package com.belvaren.massistant.service.location;

import android.view.View;

final class ProgressHideTask implements Runnable {
	private CityPickerDialog dialog;
	
	ProgressHideTask(CityPickerDialog dlg) {
		dialog = dlg;
	}
	
	@Override
	public final void run() {
		--dialog.loadingCount;
		if (dialog.loadingCount == 0) {
			dialog.progressBar.setVisibility(View.GONE);
		}
	}
}
