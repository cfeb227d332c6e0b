/*
 * Handles the OK button of the text editor the same way the Enter key does. Non-empty text hides
 * the soft keyboard and goes to the handler as a TEXT_EDIT action with the layout and the label
 * id. Empty text leaves everything as it is, and the click is simply dropped.
 */
package com.belvaren.massistant.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.belvaren.massistant.engine.ActionHandler;
import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.StateType;

/**
 * Listens for pressing "OK" button and submits the entered text.
 */
final class TextEditOkListener implements View.OnClickListener {
    private TextEditFactory owner;
    private Context ctx;
    private RelativeLayout layout;
    private EditText editText;
    private ActionHandler handler;
    private ActionLabel inputType;

    TextEditOkListener(TextEditFactory owner, Context ctx, RelativeLayout layout, EditText editText, ActionHandler handler, ActionLabel inputType) {
        this.owner = owner;
        this.ctx = ctx;
        this.layout = layout;
        this.editText = editText;
        this.handler = handler;
        this.inputType = inputType;
    }

    @Override
        public void onClick(View view) {
            String text = editText.getText().toString();
            int inputTypeId = inputType.getId();
            if (text.length() != 0) {
                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is closed through the layout's window token before the text is
                // handed on to the handler.
                imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
                this.handler.onDialogAction(StateType.TEXT_EDIT, this.layout, inputTypeId, text);
            }
        }

}
