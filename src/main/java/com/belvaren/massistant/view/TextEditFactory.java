/*
 * Builds the single-line text entry screen for a script step. It inflates the layout and limits
 * and filters what can be typed, using the step's retries value and tag. It picks a keyboard type
 * from the tag and wires the Enter key, the OK button and the choice gallery to the same
 * ActionHandler. Both submit listeners send TEXT_EDIT with the layout, the id of the step's first
 * parameter label and the typed text.
 */
package com.belvaren.massistant.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.ActionHandler;
import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.ScriptStep;
import com.belvaren.massistant.engine.StateType;

/**
 * Builds edit box for entering arbitrary text and adds special processing for choosing from
 * predefined set.
 */
public final class TextEditFactory extends ContentViewFactory {
    /**
     * Created by the first getInstance call and handed out to every later caller.
     */
    private static ContentViewFactory instance;

    public static ContentViewFactory getInstance() {
        if (instance == null) {
            instance = new TextEditFactory();
        }
        return instance;
    }

    @Override
    public View createView(Context ctx, final ActionHandler handler, ScriptStep step,
                           ViewGroup parent, View.OnClickListener recognizeListener) {
        RelativeLayout layout = (RelativeLayout) View.inflate(ctx, R.layout.textedit, null);
        final EditText editText = (EditText) layout.findViewById(R.id.editText);
        Button okButton = (Button) layout.findViewById(R.id.ok_button);
        View microphone = layout.findViewById(R.id.microphone);
        ReactsIndicatedGallery gallery = (ReactsIndicatedGallery) layout.findViewById(R.id.select_gallery);

        // Without a recognize listener, the microphone keeps whatever clickability the layout
        // gives it.
        if (recognizeListener != null) {
            microphone.setClickable(true);
            microphone.setOnClickListener(recognizeListener);
        }
        // The step's parameters must hold at least one entry, and the first value in the map's
        // iteration order must be an ActionLabel; an empty map makes next() throw
        // NoSuchElementException.
        ActionLabel inputType = (ActionLabel) step.getParams().values().iterator().next();
        int maxLen = step.getRetries();
        String tag = step.getTag();
        // A retries value of zero or less means no length limit; a value of 10 caps the input at
        // ten characters.
        InputFilter lengthFilter = maxLen > 0 ? new InputFilter.LengthFilter(maxLen) : null;
        InputFilter typeFilter = null;
        if ("digits_latin_lower_case".equals(tag)) {
            typeFilter = new AlphanumericLowercaseFilter();
        } else if ("digits".equals(tag)) {
            typeFilter = new DigitsOnlyFilter();
        } else if ("email".equalsIgnoreCase(tag)) {
            typeFilter = new EmailCharFilter();
        }
        // The length filter comes first, then the type filter. With neither, setFilters is not
        // called and the layout's own filters stay in place. Retries 10 with tag digits gives both
        // filters.
        InputFilter[] filters = null;
        if (lengthFilter != null) {
            if (typeFilter != null) {
                filters = new InputFilter[] {lengthFilter, typeFilter};
            } else {
                filters = new InputFilter[] {lengthFilter};
            }
        } else if (typeFilter != null) {
            filters = new InputFilter[] {typeFilter};
        }
        if (filters != null) {
            editText.setFilters(filters);
        }
        // The keyboard type is chosen apart from the filters, so tag digits_latin_lower_case gets
        // the lowercase filter but a plain text keyboard.
        editText.setInputType(getInputType(tag));
        editText.setOnEditorActionListener(
                new TextEditEnterListener(this,
                        ctx, layout, editText, handler, inputType));
        okButton.setOnClickListener(
                new TextEditOkListener(this,
                        ctx, layout, editText, handler, inputType));
        gallery.setChoices(step.getParams(), handler, StateType.TEXT_EDIT);
        ((LinearLayout) parent).setGravity(Gravity.BOTTOM);
        layout.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                              LinearLayout.LayoutParams.FILL_PARENT));
        return layout;
    }

    /**
     * Maps a tag to an InputType by upper-casing it and looking it up in TextInputType, so email
     * becomes text with the email-address variation and phone becomes the phone class. A null tag,
     * or a name with no matching constant, throws inside the try and falls back to
     * TYPE_CLASS_TEXT.
     */
    private static
    int getInputType(String tag) {
        TextInputType inputType = null;
        int result = InputType.TYPE_CLASS_TEXT;
        try {
            inputType = TextInputType.valueOf(tag.toUpperCase());
        } catch (Exception e) {
            return result;
        }
        if (inputType == null) {
            return result;
        }
        switch (inputType) {
            case DIGITS:
                result = InputType.TYPE_CLASS_NUMBER;
                break;
            case PHONE:
                result = InputType.TYPE_CLASS_PHONE;
                break;
            case EMAIL:
                result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case URL:
                result = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                break;
            default: break;
        }
        return result;
    }
}
