package com.belvaren.massistant;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Заставляет Android скрыть клавиатуру, связанную с {@link #text} (если таковая была ранее запущена).
 */
final class HideKeyboardTask implements Runnable {

    private Main main;
    private EditText text;
    
    HideKeyboardTask(Main main, EditText text) {
    	this.main = main;
        this.text = text;
	}

    @Override
    public final void run() {
        InputMethodManager inputManager = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Works through the field's window token, so the field must still be attached for the
        // keyboard to be hidden.
        inputManager.hideSoftInputFromWindow(this.text.getWindowToken(), 0);
    }
}
