/*
 * Submits both fields of the two-field form when Done or an Enter key-down arrives on the second
 * field. If both fields are non-empty, it hides the keyboard and sends TWO_TEXT_EDITS with the
 * layout, the label id and a two-element array in field order. It then returns true to consume the
 * event; otherwise it returns false and nothing is sent.
 */
package com.belvaren.massistant.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvaren.massistant.engine.ActionHandler;
import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.StateType;

/**
 * Listens for the done or enter key and submits both entered texts.
 */
final
class TwoTextEditListener implements TextView.OnEditorActionListener {
    private EditText first;
    private EditText second;
    private Context ctx;
    private LinearLayout layout;
    private ActionHandler handler;
    private ActionLabel inputType;

    TwoTextEditListener(EditText first, EditText second, Context ctx, LinearLayout layout, ActionHandler handler, ActionLabel inputType) {
        this.first = first;
        this.second = second;
        this.ctx = ctx;
        this.layout = layout;
        this.handler = handler;
        this.inputType = inputType;
    }

    @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
    boolean result = false;
    // keyEvent is null for IME actions, hence the null check before reading the key code; Enter
    // key-up events are ignored, so a single press submits once.
    if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
            && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
        // Both fields must be filled: a first field of abc with an empty second field returns
        // false and sends nothing.
        if (first.getText().length() != 0 && second.getText().length() != 0) {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
            String[] texts = new String[] {first.getText().toString(),
                                           second.getText().toString()};
            handler.onDialogAction(StateType.TWO_TEXT_EDITS,
                                                         layout,
                                                         inputType.getId(),
                                                         texts);
            result = true;
        }
    }
    return result;
    }

}
