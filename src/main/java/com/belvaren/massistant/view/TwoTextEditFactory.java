/*
 * Builds a two-field text form. It inflates the layout, sets the two labels from the step's event
 * and success strings and attaches a TwoTextEditListener that submits both fields together. The
 * constructor is private, so the shared instance comes only from getInstance.
 */
package com.belvaren.massistant.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.ActionHandler;
import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.ScriptStep;

/**
 * Builds generic set of two edit boxes for entering arbitrary text.
 */
public final class TwoTextEditFactory extends ContentViewFactory {
    private static ContentViewFactory instance;

    private TwoTextEditFactory() {}

    public static ContentViewFactory getInstance() {
        if (instance == null) {
            instance = new TwoTextEditFactory();
        }
        return instance;
    }

    @Override
    public View createView(Context ctx, final ActionHandler handler,
                           ScriptStep descriptor, ViewGroup parent, View.OnClickListener recognizeListener
    ) {
        LinearLayout layout = (LinearLayout) View.inflate(ctx, R.layout.two_text_edits, null);

        final EditText editText1 = (EditText) layout.findViewById(R.id.editText1);
        final EditText editText2 = (EditText) layout.findViewById(R.id.editText2);
        TextView label1 = (TextView) layout.findViewById(R.id.label1);
        TextView label2 = (TextView) layout.findViewById(R.id.label2);
        // The step's event text labels the first field and its success text labels the second.
        label1.setText(descriptor.getEvent());
        label2.setText(descriptor.getSuccess());

        // Only the first parameter value is used, and it must be an ActionLabel; its id is sent
        // along with the two texts.
        ActionLabel inputType = (ActionLabel) descriptor.getParams().values().iterator().next();
        // Only the second field listens for Done or Enter, so the form is submitted from there;
        // the first field gets no action listener here.
        editText2.setOnEditorActionListener(new TwoTextEditListener(editText1, editText2,
                ctx, layout, handler, inputType));
        layout.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));
        return layout;
    }
}
