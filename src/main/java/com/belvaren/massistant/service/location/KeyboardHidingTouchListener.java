/*
 * Hides the soft keyboard whenever the result list is touched.
 */
package com.belvaren.massistant.service.location;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class KeyboardHidingTouchListener implements View.OnTouchListener {
	private CityPickerDialog dialog;
	
	KeyboardHidingTouchListener(CityPickerDialog dlg) {
		dialog = dlg;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		InputMethodManager keyboard = (InputMethodManager) (dialog.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		keyboard.hideSoftInputFromWindow(dialog.resultList.getWindowToken(), 0);

		// Returning false leaves the touch unconsumed, so the list still scrolls and handles row
		// clicks.
		return false;
	}
}
