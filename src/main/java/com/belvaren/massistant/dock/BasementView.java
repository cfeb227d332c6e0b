package com.belvaren.massistant.dock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The list of all dock items under the carousel.
 */
public class BasementView extends LinearLayout {

    public BasementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
