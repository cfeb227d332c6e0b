/*
 * Keeps one row's checkbox and the dialog's selectedDays bitmask in step: a click on the row
 * toggles the box, and each change of the box sets or clears the bit for that row's position.
 */
package com.belvaren.massistant.service.alarm;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Listener, that handles the checkbox events and modifies the list model
 */
final class DayOfWeekCheckListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private DayOfWeekAdapter adapter;
	private final int position;
	private final CheckBox checkBox;

	public DayOfWeekCheckListener(DayOfWeekAdapter adapter, CheckBox checkBox, int position) {
		this.adapter = adapter;
		this.checkBox = checkBox;
		this.position = position;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// For position 3 the mask is 0b1000 (8); OR sets that day, and AND with ~8 clears it while
		// leaving the other days' bits untouched.
		byte mask = (byte)(1 << position);
		if (isChecked)
			adapter.dialog.selectedDays |= mask;
		else
			adapter.dialog.selectedDays &= ~mask;
	}

	@Override
	public final void onClick(View v) {
		// Only the box is toggled here, which fires onCheckedChanged, and that is what updates the
		// mask.
		checkBox.setChecked(!checkBox.isChecked());
	}
}
