/*
 * Builds the time entry screen: it inflates the layout, sets 24-hour mode from the device setting
 * and restyles the picker's own child views. It walks the picker's first child, giving each
 * up/text/down spinner custom backgrounds and a read-only value field, and giving any Button child
 * white sans-serif text on the app's button background. The OK button is wired to a TimeOkListener
 * that reads the picker when clicked.
 */
package com.belvaren.massistant.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.common.util.DeviceSettings;
import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.ActionHandler;
import com.belvaren.massistant.engine.ScriptStep;

/**
 * Builds timepicker for entering time argument.
 */
public final class TimeEditFactory extends ContentViewFactory {

    @Override
    @SuppressWarnings({"ConstantConditions"})
    public View createView(Context ctx, ActionHandler handler, ScriptStep descriptor,
                           final ViewGroup parent, View.OnClickListener recognizeListener) {
        View view = View.inflate(ctx, R.layout.time_edit, null);
        TimePicker picker = (TimePicker) view.findViewById(R.id.timePicker);
        picker.setIs24HourView(DeviceSettings.is24HourFormat(picker.getContext()));
        // Assumes the picker's first child is a group whose children are the spinners, possibly
        // with an AM/PM button among them.
        ViewGroup spinners = (ViewGroup) picker.getChildAt(0);
        for (int i = 0; i < spinners.getChildCount(); ++i) {
            View number = spinners.getChildAt(i);
            if (number instanceof ViewGroup) {
                ViewGroup spinner = (ViewGroup) number;
                // Each spinner is expected to hold an up button, a text field and a down button at
                // indices 0, 1 and 2.
                ImageButton upButton = asImageButton(spinner.getChildAt(0));
                TextView input = asTextView(spinner.getChildAt(1));
                ImageButton downButton = asImageButton(spinner.getChildAt(2));

                // A spinner of any other shape ends the whole loop, so the children after it are
                // left unstyled.
                if ((downButton == null) || (upButton == null) || (input == null)) {
                    break;
                }
                upButton.setBackgroundResource(R.drawable.timepicker_up);
                // With no input type and no click or focus, the value can change only through the
                // up and down buttons.
                input.setInputType(InputType.TYPE_NULL);
                input.setClickable(false);
                input.setFocusable(false);
                input.setBackgroundResource(R.drawable.timepicker_input);
                downButton.setBackgroundResource(R.drawable.timepicker_down);
            } else if (number instanceof Button) {
                Button amPmButton = (Button) number;
                amPmButton.setTextColor(Color.WHITE);
                amPmButton.setTypeface(Typeface.SANS_SERIF);
                amPmButton.setBackgroundResource(R.drawable.btn);
            }
        }
        Button okButton = (Button) view.findViewById(R.id.okButton);
        okButton.setOnClickListener(new TimeOkListener(descriptor, handler, view, picker));
        return view;
    }

    /**
     * Returns the view as an ImageButton, or null for null or any other type; asTextView works the
     * same way for TextView.
     */
    private static
    ImageButton asImageButton(View view) {
        ImageButton button = null;
        if ((view != null) && (view instanceof ImageButton)) {
            button = (ImageButton) view;
        }
        return button;
    }

    private static
    TextView asTextView(View view) {
        TextView textView = null;
        if ((view != null) && (view instanceof TextView)) {
            textView = (TextView) view;
        }
        return textView;
    }
}
