package com.belvaren.massistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scroll view over the character that is redrawn with each animation frame.
 */
public class AnimationCoupledScrollView extends ScrollView {

    public AnimationCoupledScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void refresh() {
        invalidate();
        View child = getChildAt(0);
        if (child != null) {
            child.invalidate();
        }
    }
}
