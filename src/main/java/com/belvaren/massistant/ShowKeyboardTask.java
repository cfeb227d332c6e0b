/*
 * Focuses the given text field, then asks the input method manager to show the soft keyboard for
 * it.
 */
package com.belvaren.massistant;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Переводит фокус на {@link #text} и показывает для него клавиатуру.
 */
final class ShowKeyboardTask implements Runnable {

    private Main main;
    private EditText text;

    ShowKeyboardTask(Main main, EditText text) {
        this.main = main;
        this.text = text;
    }

    @Override
    public final void run() {
    	// showSoftInput acts on the view that currently takes input, so focus is requested first.
    	this.text.requestFocus();

    	final InputMethodManager inputManager = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(this.text, 0);
    }
}
