/*
 * Controller for a date question. formatSelectedDate reads day, month and year from the DatePicker
 * and takes the month name from the months string array. playAnimation resets at position 2 and
 * otherwise animates the previous-answer text with a DateAnswerListener.
 */
package com.belvaren.massistant.animation;

import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvaren.massistant.R;

public final class DatePickerQuestion extends BaseAnimationController {

	// Text of the picked date as "<day> <month name> <year>"
	static String formatSelectedDate(DatePickerQuestion question, View view) {
		DatePicker datePicker = (DatePicker) view.findViewById(R.id.DatePicker01);
		int day = datePicker.getDayOfMonth();
		int monthIndex = datePicker.getMonth();
		int year = datePicker.getYear();
		String[] monthNames = question.context.getResources().getStringArray(R.array.months);
		// getMonth is zero-based and indexes the array directly, so month 2 picks the third name.
		return String.valueOf(day) + " " + monthNames[monthIndex] + " " + String.valueOf(year);
	}

	@Override
	public final void playAnimation() {
		if (position == 2) {
			reset();
        } else {
            TextView content = (TextView) middleLayer.findViewById(R.id.previousAnswer);
            LinearLayout previous = (LinearLayout) target;
            this.animateIn(previous, previous, content, new DateAnswerListener(this, content, previous));
        }
	}
}
