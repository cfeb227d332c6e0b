/*
 * Shows a city picker dialog in the given context with the supplied listener attached. The
 * listener is set before show, so the dialog's pick or cancel events reach it.
 */
package com.belvaren.massistant.service;

import android.content.Context;

import com.belvaren.massistant.service.location.CityPickListener;
import com.belvaren.massistant.service.location.CityPickerDialog;

final class ShowCityPickerTask implements Runnable {

	private Context context;
	
	private CityPickListener listener;
	
	ShowCityPickerTask(Context appContext, CityPickListener callback) {
		context = appContext;
		listener = callback;
	}

	@Override
	public final void run() {
		CityPickerDialog dlg = new CityPickerDialog(context);
		dlg.setListener(listener);
		dlg.show();
	}

}
