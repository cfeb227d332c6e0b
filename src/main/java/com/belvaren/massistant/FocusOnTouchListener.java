/*
 * On press and on release it gives the touched view focus, if the view does not already have it.
 */
package com.belvaren.massistant;

import android.view.MotionEvent;
import android.view.View;

/**
 * Устанавливает фокус на view при касании.
 */
final class FocusOnTouchListener implements View.OnTouchListener {

    FocusOnTouchListener() {
    	super();
    }
    
    @Override
    public final boolean onTouch(final View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            	if (!view.hasFocus())
            		view.requestFocus();
            	break;
        }
        // Returning false leaves the event unconsumed, so the view still handles the touch itself.
        return false;
    }
}
