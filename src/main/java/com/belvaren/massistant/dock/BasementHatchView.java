package com.belvaren.massistant.dock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belvaren.massistant.R;

/**
 * The dock's hatch: the carousel, and under it the basement, which a tap on the carousel opens
 * and closes. An open basement makes the hatch opaque.
 */
public class BasementHatchView extends LinearLayout {
    private OpacityListener opacityListener;

    public BasementHatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setOpacityListener(OpacityListener listener) {
        opacityListener = listener;
    }

    public final boolean isBasementClosed() {
        return findViewById(R.id.dock_basement_scroll).getVisibility() != View.VISIBLE;
    }

    public final boolean isOpaque() {
        return !isBasementClosed();
    }

    public final void openBasement() {
        findViewById(R.id.dock_basement_scroll).setVisibility(View.VISIBLE);
        if (opacityListener != null) {
            opacityListener.onOpaque();
        }
    }

    public final void closeBasement() {
        findViewById(R.id.dock_basement_scroll).setVisibility(View.GONE);
        if (opacityListener != null) {
            opacityListener.onTranslucent();
        }
    }
}
