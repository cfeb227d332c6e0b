/*
 * Shows a dialog with a checkable list of days from Monday to Sunday and holds the choice as a
 * seven-bit byte that the adapter and listeners share. The OK listener passes the byte to the
 * DayOfWeekCallback and sets result to OK. The dismiss listener installed in onCreate then reports
 * result to the AlarmResultCallback, if setCallback supplied one.
 */
package com.belvaren.massistant.service.alarm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.belvaren.massistant.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Custom dialog, that represents the days of week selector for an alarm format
 */
public final class DayOfWeekDialog extends Dialog implements DayOfWeekPicker {

	/**
	 * The EEEE pattern gives the full weekday name in the default locale that is current when the
	 * class loads.
	 */
	private static final SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
	private static final Calendar calendar = Calendar.getInstance();
	final DayOfWeekCallback listener;

	/**
	 * Bit 0 is Monday through bit 6 Sunday, which matches the row order built in onCreate.
	 */
	byte selectedDays;
	/**
	 * Starts as CANCELED, so any dismissal other than through the OK button reports a cancel.
	 */
	AlarmResult result;
	AlarmResultCallback callback;

	public DayOfWeekDialog(Context context, DayOfWeekCallback listener,
						   byte initialSelection) {
		super(context);
		selectedDays = 0;
		result = AlarmResult.CANCELED;
		selectedDays = initialSelection;
		this.listener = listener;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			final Context ctx = getContext();
		setContentView(R.layout.day_of_week_dialog);
		setTitle(R.string.day_of_week_dialog_title);
		setOnDismissListener(new DayOfWeekDismissListener(this));
		((Button)findViewById(R.id.cancelButton)).setOnClickListener(new DayOfWeekCancelListener(this));
		((Button)findViewById(R.id.okButton)).setOnClickListener(new DayOfWeekOkListener(this));
		ListView list = (ListView) findViewById(R.id.daysList);
		if (list != null) {
			String[] days = new String[7];
			StringBuilder builder = new StringBuilder();
			// The order is fixed to start on Monday whatever the locale's first day, so row index
			// i always equals bit i of selectedDays.
			Integer[] sortedFields = new Integer[] {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
													Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY,
													Calendar.SUNDAY};
			String name;
			for (int i = 0; i < 7; i++) {
				// Only DAY_OF_WEEK changes on the shared calendar, so formatting its time yields
				// that weekday's name.
				calendar.set(Calendar.DAY_OF_WEEK, sortedFields[i]);
				name = dayFormat.format(calendar.getTime());
				builder.setLength(0);
				// Upper-cases the first letter because some locales give lower-case names; for
				// example, "lundi" becomes "Lundi".
				builder.append(Character.toUpperCase(name.charAt(0))).append(name.substring(1));
				days[i] = builder.toString();
			}
			list.setAdapter(new DayOfWeekAdapter(this, ctx, days));
		}
	}


	@Override
	public final void setCallback(AlarmResultCallback value) {
		callback = value;
	}
}
