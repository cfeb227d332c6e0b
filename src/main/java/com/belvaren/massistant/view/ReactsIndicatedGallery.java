package com.belvaren.massistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.ActionHandler;
import com.belvaren.massistant.engine.StateType;

import java.util.Map;

/**
 * The answer gallery (layout select_gallery) with a page indicator under it: a dot per screenful
 * of buttons, the current one full, and an arrow on each side that lights while there is more that
 * way.
 */
public class ReactsIndicatedGallery extends LinearLayout implements ReactsGallery.GalleryListener {
    private ReactsGallery gallery;
    private Indicator indicator;

    public ReactsIndicatedGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gallery = (ReactsGallery) findViewById(R.id.gallery);
        gallery.galleryListener = this;
        indicator = new Indicator(getContext(), gallery);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public final void setItems(Map params, ActionHandler handler, StateType type) {
        gallery.setItems(params, handler, type);
        indicator.update();
    }

    /**
     * The suggestions under a text field.
     */
    public final void setChoices(Map params, ActionHandler handler, StateType type) {
        setItems(params, handler, type);
    }

    public final LinearLayout getButtonLayout() {
        return (LinearLayout) gallery.getItemsLayout();
    }

    public final Indicator getIndicator() {
        return indicator;
    }

    public final void resetPosition() {
        gallery.scrollTo(0, 0);
        indicator.update();
    }

    @Override
    public final void onReactClicked() {
        indicator.hide();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        indicator.update();
    }

    /**
     * The page dots and arrows.
     */
    public static final class Indicator extends LinearLayout {
        private final ReactsGallery gallery;
        private final ImageView left;
        private final ImageView right;
        private final LinearLayout dots;
        private boolean hidden;

        Indicator(Context context, ReactsGallery gallery) {
            super(context);
            this.gallery = gallery;
            setGravity(Gravity.CENTER);
            left = new ImageView(context);
            right = new ImageView(context);
            dots = new LinearLayout(context);
            addView(left);
            addView(dots);
            addView(right);
        }

        public final void hide() {
            hidden = true;
            setVisibility(View.GONE);
        }

        /**
         * Shown only while the buttons are wider than the gallery.
         */
        final void update() {
            int width = gallery.getWidth();
            int content = gallery.getItemsLayout().getWidth();
            if (hidden || width == 0 || content <= width) {
                setVisibility(hidden ? View.GONE : View.INVISIBLE);
                return;
            }
            setVisibility(View.VISIBLE);
            int pages = (content + width - 1) / width;
            int maxScroll = content - width;
            int page = gallery.getScrollX() >= maxScroll ? pages - 1 : gallery.getScrollX() / width;
            if (dots.getChildCount() != pages) {
                dots.removeAllViews();
                for (int i = 0; i < pages; i++) {
                    dots.addView(new ImageView(getContext()));
                }
            }
            for (int i = 0; i < pages; i++) {
                ((ImageView) dots.getChildAt(i)).setImageResource(i == page ? R.drawable.full_ring : R.drawable.empty_ring);
            }
            left.setImageResource(page > 0 ? R.drawable.left_active : R.drawable.left_passive);
            right.setImageResource(page < pages - 1 ? R.drawable.right_active : R.drawable.right_passive);
        }
    }
}
