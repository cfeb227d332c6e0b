/*
 * Builds the date-entry step: inflates a layout with a DatePicker and a submit button, and
 * restyles the picker's columns with custom up, input and down backgrounds. The button is wired to
 * a DateSubmitListener, which reports the chosen date to the handler. One static DateChangeClamp
 * serves as the change listener, so its last accepted date is shared by the pickers initialised
 * here.
 */
package com.belvaren.massistant.view;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.ActionHandler;
import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.ScriptStep;

/**
 * Inflate date selection widget.
 *
 */
public final class DateEditFactory extends ContentViewFactory {
    private static ContentViewFactory instance;
    /**
     * Shared by every picker this factory initialises, so the last accepted date carries over
     * between them.
     */
    private static DatePicker.OnDateChangedListener dateChangedListener = new DateChangeClamp();

    /**
     * Creates the shared instance on the first call and returns it afterwards.
     */
    public static ContentViewFactory getInstance() {
        if (instance == null) {
            instance = new DateEditFactory();
        }
        return instance;
    }

    /**
     * Inflate date selection widget.
     */
    @Override
    public final View createView(final Context context, final ActionHandler handler, ScriptStep step,
                                 ViewGroup anchor, View.OnClickListener listener) {
        final View wrapper = View.inflate(context, R.layout.dateedit, null);
        final DatePicker dpView = (DatePicker) wrapper.findViewById(R.id.DatePicker01);

        // restyle the picker columns except on API 11 and 12
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT != Build.VERSION_CODES.HONEYCOMB_MR1) {
            // Expects the picker's first child to hold one ViewGroup per column, each laid out as
            // up button, text input, down button.
            final ViewGroup pickerView = (ViewGroup) dpView.getChildAt(0);
            ImageButton incrBtn;
            TextView input;
            ImageButton decrBtn;
            final int childCount = pickerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = pickerView.getChildAt(i);
                // Children that are not groups are skipped without ending the loop.
                if (!(child instanceof ViewGroup)) {
                    continue;
                }
                final ViewGroup columnContainer = (ViewGroup) child;
                incrBtn = findImageButton(columnContainer.getChildAt(0));
                final View maybeInput = columnContainer.getChildAt(1);
                if (maybeInput != null && maybeInput instanceof TextView) {
                    input = (TextView) maybeInput;
                } else {
                    input = null;
                }
                decrBtn = findImageButton(columnContainer.getChildAt(2));
                if (input != null && incrBtn != null && decrBtn != null) {
                    incrBtn.setBackgroundResource(R.drawable.timepicker_up);
                    input.setBackgroundResource(R.drawable.timepicker_input);
                    // The input text becomes 18sp and can't be clicked or focused, so it can't be
                    // edited by tapping it.
                    input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    input.setClickable(false);
                    input.setFocusable(false);
                    decrBtn.setBackgroundResource(R.drawable.timepicker_down);
                } else {
                    // The first group that doesn't have the up/input/down shape stops restyling of
                    // all remaining columns.
                    break;
                }
            }
            // Sets the starting date (month zero-based) and installs the clamp; on API 11 and 12
            // this is skipped together with the restyling, so no change listener is attached
            // there.
            dpView.init(1990, 10, 15, dateChangedListener);
        }

        final Button submitBtn = (Button) wrapper.findViewById(R.id.Button01);
        // Uses the first value of the step's params as the action label, so params must hold at
        // least one ActionLabel; an empty map throws NoSuchElementException.
        final ActionLabel label = (ActionLabel) step.getParams().values().iterator().next();
        submitBtn.setOnClickListener(new DateSubmitListener(wrapper, handler, label));

        ((LinearLayout) anchor).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        return wrapper;
    }

    /**
     * Returns the view as an ImageButton, or null when it is missing or of another type; a null
     * makes the column fail the shape check above.
     */
    private static ImageButton findImageButton(final View button) {

        if (button != null && button instanceof ImageButton) {
            return (ImageButton) button;
        }
        return null;
    }

    /**
     * Listener that rejects dates later than yesterday,
     * restoring the previous date.
     */
    public static DatePicker.OnDateChangedListener getDateChangedListener() {
        return dateChangedListener;
    }
}
