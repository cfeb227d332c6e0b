/*
 * Shows the seven day names in a list, where each row's checkbox reflects one bit of the dialog's
 * shared selectedDays byte and carries a listener that writes changes back to that byte.
 */
package com.belvaren.massistant.service.alarm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.belvaren.massistant.R;

/**
 * Array adapter that represents the list of days of week with their check state
 */
final class DayOfWeekAdapter extends ArrayAdapter{

	final DayOfWeekDialog dialog;

	public DayOfWeekAdapter(DayOfWeekDialog dialog, Context ctx, String[] days) {
		super(ctx, R.layout.day_of_week_list_item, R.id.list_item_title, days);
		this.dialog = dialog;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		CheckBox mBox = (CheckBox) view.findViewById(R.id.checkBox);
		final DayOfWeekCheckListener listener = new DayOfWeekCheckListener(this, mBox, position);
		// Clearing the listener before setChecked stops the listener left on a recycled row from
		// changing another day's bit while this row's state is restored.
		mBox.setOnCheckedChangeListener(null);
		// Bit n holds row n; for example, selectedDays 0b0000101 at position 2 gives (5 >> 2) & 1
		// = 1, so the box is checked.
		boolean isChecked = ((dialog.selectedDays >> position) & 0x1) != 0;
		mBox.setChecked(isChecked);
		mBox.setOnCheckedChangeListener(listener);
		view.setOnClickListener(listener);
		return view;
	}
}
