package com.belvaren.massistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.ActionHandler;
import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.StateType;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A scrolling row with one button per answer, in the order of their indexes. An answer with a
 * countdown gets an AutoSelectionButton, which selects itself when the countdown runs out.
 */
public class ReactsGallery extends HorizontalScrollView {

    /**
     * Hears any click on an answer of the gallery.
     */
    public interface GalleryListener {
        void onReactClicked();
    }

    StateType stateType;
    GalleryListener galleryListener;
    private final LinearLayout itemsLayout;

    public ReactsGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(itemsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public final View getItemsLayout() {
        return itemsLayout;
    }

    /**
     * Visible answers with a label become buttons; the others are left out.
     */
    final void setItems(Map params, ActionHandler handler, StateType type) {
        stateType = type;
        itemsLayout.removeAllViews();
        int margin = ViewUtil.dpToPx(getContext(), 5);
        Iterator items = new TreeMap(params).values().iterator();
        while (items.hasNext()) {
            ActionLabel item = (ActionLabel) items.next();
            String label = item.getLabel();
            if (!item.isVisible() || label == null || label.length() == 0) {
                continue;
            }
            View button;
            if (item.getCountdown() > 0) {
                button = new AutoSelectionButton(getContext(), item, handler);
            } else {
                Button plain = new Button(getContext());
                plain.setText(label);
                plain.setBackgroundResource(R.drawable.btn);
                button = plain;
            }
            button.setOnClickListener(new ReactClickListener(this, handler, item));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = layoutParams.rightMargin = margin;
            itemsLayout.addView(button, layoutParams);
        }
    }

    /**
     * Stops a running countdown, so an answer given by hand is the only one sent.
     */
    final void clearSelection() {
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View child = itemsLayout.getChildAt(i);
            if (child instanceof AutoSelectionButton) {
                ((AutoSelectionButton) child).stop();
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getParent() instanceof ReactsIndicatedGallery) {
            ((ReactsIndicatedGallery) getParent()).getIndicator().update();
        }
    }
}
