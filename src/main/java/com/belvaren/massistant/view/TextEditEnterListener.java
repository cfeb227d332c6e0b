package com.belvaren.massistant.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvaren.massistant.engine.ActionHandler;
import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.StateType;

/**
 * Listens for the done or enter key on keyboard and submits the entered text.
 */
final class TextEditEnterListener
        implements TextView.OnEditorActionListener {
    private TextEditFactory owner;
    private Context ctx;
    private RelativeLayout layout;
    private EditText editText;
    private ActionHandler handler;
    private ActionLabel inputType;

    TextEditEnterListener(TextEditFactory owner, Context ctx, RelativeLayout layout, EditText editText, ActionHandler handler, ActionLabel inputType) {
        this.owner = owner;
        this.ctx = ctx;
        this.layout = layout;
        this.editText = editText;
        this.handler = handler;
        this.inputType = inputType;
    }

    /**
     * Submits on the IME Done action or on an Enter key-down event; for IME actions keyEvent may be
     * null. Empty text is ignored and returns false, so the editor keeps its default handling.
     */
    @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
    boolean result = false;
    if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
            && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
        String text = editText.getText().toString();
        int inputTypeId = inputType.getId();
        if (text.length() != 0) {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The soft keyboard is hidden before the input is handed to the handler.
            imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
            handler.onDialogAction(StateType.TEXT_EDIT, layout, inputTypeId, text);
            result = true;
        }
    }
    return  result;
    }

}
