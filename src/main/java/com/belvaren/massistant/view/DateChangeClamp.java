/*
 * Date-change listener that keeps the last accepted date in its fields. When the picker moves to a
 * date after yesterday, it resets the picker to that stored date.
 */
package com.belvaren.massistant.view;

import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Rejects dates later than yesterday, restoring the previous date.
 *
 */
final class DateChangeClamp implements DatePicker.OnDateChangedListener {
    /**
     * The starting date matches the one DateEditFactory passes to init; the month is zero-based,
     * so 10 is November.
     */
    private int year = 1990;
    private int month = 10;
    private int day = 15;

    @Override
    public final void onDateChanged(DatePicker view, int newYear, int newMonth, int newDay) {
        final Calendar now;

        final Calendar entered = Calendar.getInstance();
        entered.set(newYear, newMonth, newDay);

        now = Calendar.getInstance();
        // The cutoff keeps the current time of day, so yesterday is accepted while today or any
        // later date is rejected.
        now.add(Calendar.DAY_OF_MONTH, -1);
        if (entered.after(now)) {
            view.updateDate(year, month, day);
        } else {
            year = newYear;
            month = newMonth;
            day = newDay;
        }
    }
}
