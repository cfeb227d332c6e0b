/*
 * Posted for a blank query: replaces the list content with an empty adapter and hides the empty
 * view, so neither rows nor the no-results message show.
 */
package com.belvaren.massistant.service.location;

import android.view.View;
import android.widget.ArrayAdapter;

final class EmptyAdapterTask implements Runnable {
	private CityPickerDialog dialog;
	
	EmptyAdapterTask(CityPickerDialog dlg) {
		dialog = dlg;
	}
	
	@Override
	public final void run() {
		ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(
				dialog.getContext(), android.R.layout.simple_list_item_1);
		dialog.resultList.setAdapter(emptyAdapter);
		dialog.emptyView.setVisibility(View.GONE);
	}
}
