/*
 * Click listener for the date step's submit button. It reads day, month and year from the
 * DatePicker inside the wrapper view, puts them into a Calendar from DateUtils.nowGmt, and sends
 * that Calendar to the handler as a DATE_EDIT action with the label's index.
 */
package com.belvaren.massistant.view;

import android.view.View;
import android.widget.DatePicker;

import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.ActionHandler;
import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.StateType;
import com.belvaren.massistant.util.DateUtils;

import java.util.Calendar;

/**
 * Submit date selected to handler.
 *
 */
final class DateSubmitListener implements View.OnClickListener {
    private ActionLabel label;
    private View view;
    private ActionHandler handler;

    public DateSubmitListener(final View view, final ActionHandler handler, ActionLabel action) {
        this.handler = handler;
        this.view = view;
        this.label = action;
    }

    /**
     * Submit date selected to callback.
     */
    @Override
    public final void onClick(final View button) {
        final DatePicker dpView = (DatePicker) view.findViewById(R.id.DatePicker01);
        // If the wrapper has no picker, the click does nothing.
        if (dpView != null) {
            final int dayOfMonth = dpView.getDayOfMonth();
            final int monthOfYear = dpView.getMonth();
            final int year = dpView.getYear();
            final Calendar date = DateUtils.nowGmt();
            // clear() resets every field, including the time, so after set() the Calendar holds
            // only the picked date at 00:00:00.000; for example, picking 15 November 1990 gives
            // that day at midnight.
            date.clear();
            date.set(year, monthOfYear, dayOfMonth);

            // The wrapper, not the clicked button, is passed as the source view.
            handler.onDialogAction(StateType.DATE_EDIT, view, label.getIndex(), date);
        }
    }
}
