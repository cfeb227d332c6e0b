/*
 * Runs on the dialog's handler thread to put the adapter last built by buildAdapter into the
 * result list, and shows the empty view only when that adapter has no rows.
 */
package com.belvaren.massistant.service.location;

import android.view.View;

final class AdapterUpdateTask implements Runnable {
	private CityPickerDialog dialog;

	AdapterUpdateTask(CityPickerDialog dlg) {
		dialog = dlg;
	}

	@Override
	public final void run() {
		if (dialog.resultList != null && dialog.emptyView != null) {
			dialog.resultList.setAdapter(dialog.adapter);
			dialog.emptyView.setVisibility(dialog.adapter.isEmpty() ? View.VISIBLE
					: View.GONE);
		}
	}
}
