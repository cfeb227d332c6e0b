/*
 * Consumes every editor action from the search field, so the keyboard's action key triggers
 * nothing further.
 */
package com.belvaren.massistant.service.location;

import android.view.KeyEvent;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return true;
	}

}
