package com.belvaren.massistant.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.ActionHandler;
import com.belvaren.massistant.engine.ActionLabel;

/**
 * An answer button with a spinner counting its seconds down; at zero it gives its answer, unless
 * it was stopped before.
 */
public class AutoSelectionButton extends FrameLayout {
    final ImageView spinner;
    final TextView counterText;
    final ActionLabel item;
    final ActionHandler handler;
    boolean stopped;
    private final TextView text;

    AutoSelectionButton(Context context, ActionLabel item, ActionHandler handler) {
        super(context);
        this.item = item;
        this.handler = handler;
        setBackgroundResource(R.drawable.btn);
        text = new TextView(context);
        text.setText(item.getLabel());
        text.setGravity(Gravity.CENTER);
        int padding = ViewUtil.dpToPx(context, 10);
        text.setPadding(padding, padding, padding * 4, padding);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        spinner = new ImageView(context);
        spinner.setImageResource(R.drawable.autospinner);
        spinner.setVisibility(View.INVISIBLE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        counterText = new TextView(context);
        counterText.setVisibility(View.INVISIBLE);
        addView(counterText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        post(new AutoSelectionStarter(this));
    }

    public final void stop() {
        stopped = true;
        spinner.clearAnimation();
        spinner.setVisibility(View.INVISIBLE);
        counterText.setVisibility(View.INVISIBLE);
    }

    public final void setTypeface(Typeface typeface, int style) {
        text.setTypeface(typeface, style);
    }

    public final void setTextSize(float size) {
        text.setTextSize(size);
    }

    public final void setTextGravity(int gravity) {
        text.setGravity(gravity);
    }

    /**
     * Shows the button as a plain answer once it has been restyled.
     */
    public final void refresh() {
        stop();
        text.setPadding(0, 0, 0, 0);
        requestLayout();
        invalidate();
    }
}
