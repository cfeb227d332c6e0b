package com.belvaren.massistant.view;

import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Rejects dates later than yesterday, restoring the previous date.
 *
 */
final class DateChangeClamp implements DatePicker.OnDateChangedListener {
    /**
     * The last accepted date. It starts at the same value DateEditFactory passes to init.
     */
    private int year = 1990;
    private int month = 10;
    private int day = 15;

    @Override
    public final void onDateChanged(DatePicker view, int year1, int month1, int day1) {
        final Calendar now;

        final Calendar entered = Calendar.getInstance();
        // Both calendars keep the current time of day, so the date decides. Yesterday is accepted,
        // while today or later is rolled back.
        entered.set(year1, month1, day1);

        now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_MONTH, -1);
        if (entered.after(now)) {
            view.updateDate(year, month, day);
        } else {
            year = year1;
            month = month1;
            day = day1;
        }
    }
}
