/*
 * Draws a key drawable above a pocket drawable at the bottom of this view and turns taps and
 * upward flings on the key into clicks. slideKeyFrom copies a view's look into the key and starts
 * two animations, an arc from that view into the key slot and a pocket animation whose alpha
 * drives the pocket's opacity. onDraw samples both every frame and keeps redrawing until both end.
 * onTouchEvent starts a gesture only for a down inside the key's bounds and passes it to the
 * gesture detector, whose onSingleTapUp and onFling call performClick.
 */
package com.belvaren.massistant.dock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.belvaren.massistant.R;

/**
 * The pull key that introduces a drawable key from either
 * the basement or the carousel into the pull slot.
 */
public class PullKeyView extends View implements GestureDetector.OnGestureListener {

    private final GestureDetector gestureDetector;

    /**
     * Shared by both animations in onDraw and cleared before each sample.
     */
    private final Transformation transformation = new Transformation();

    private final int animFromDuration;

    /**
     * Height the slide arc rises above the higher of its start and end points.
     */
    private final int animElevation;
    /**
     * Distance by which the key is raised: its top sits half its own height plus this value above
     * the bottom edge.
     */
    private final int elevation;

    private Animation slideAnimation;
    private Animation pocketAnimation;

    /**
     * Minimum upward fling speed, in pixels per second, that counts as a pull.
     */
    private final int flingVelocity;

    /**
     * Replaced by setDrawable and setDrawableFrom; the highlight drawable loaded in the
     * constructor is only a default.
     */
    private Drawable keyDrawable;
    private Drawable pocketDrawable;

    public PullKeyView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        Resources r = context.getResources();

        gestureDetector = new GestureDetector(context, this);

        keyDrawable = r.getDrawable(R.drawable.bg_pull_key_highlight);
        pocketDrawable = r.getDrawable(R.drawable.bg_dock_pocket);

        flingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();

        animElevation = r.getDimensionPixelSize(R.dimen.anim_pull_key_elevation);
        elevation = r.getDimensionPixelSize(R.dimen.pull_key_elevation);

        animFromDuration = r.getInteger(R.integer.anim_pull_key_from_duration);
    }

    public final void slideKeyFrom(View v) {

        // The drawable must be swapped before slide-in.
        setDrawableFrom(v);

        Rect sourceRect = new Rect();
        v.getGlobalVisibleRect(sourceRect);

        Rect targetRect = new Rect();
        getGlobalVisibleRect(targetRect);

        // Start is the source's top-left relative to this view, taken from the screen rectangles
        // of both.
        final int startX = sourceRect.left - targetRect.left;
        final int startY = sourceRect.top - targetRect.top;

        // End is the key's rest position as onDraw lays it out, without the padding.
        final int endX = (getWidth() - keyDrawable.getIntrinsicWidth()) / 2;
        final int endY = getHeight()
                - (keyDrawable.getIntrinsicHeight() / 2)
                - elevation;

        final int firstAnimDuration = animFromDuration / 2;
        // The second half takes the remainder, so an odd total of 301 ms splits into 150 and 151.
        final int secondAnimDuration = animFromDuration - firstAnimDuration;

        // Arc from the source view up to an anchor point,
        // then down into the key slot.

        int anchorY = Math.min(startY, endY) - animElevation;

        // The anchor is halfway across and animElevation above the higher point: start -200,-300,
        // end 50,100 and an elevation of 40 give an anchor of -75,-340.
        int anchorX =
                startX + (endX - startX) / 2;

        // The set does not share one interpolator, so each translation keeps its own. Each
        // translation runs from an offset to zero and the set adds them; before their start offset
        // the second pair already applies its start value, so at time zero the x offsets sum to
        // startX - endX and the key is drawn over the source, and after the first half only the
        // second pair remains, leaving it at the anchor.
        AnimationSet set = new AnimationSet(false);

        // Icon in invisible view at startX, startY.

        Animation a = new TranslateAnimation(startX - anchorX, 0, 0, 0);
        a.setDuration(firstAnimDuration);
        a.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                android.R.anim.accelerate_interpolator));
        set.addAnimation(a);

        // Icon at anchorX, anchorY.

        a = new TranslateAnimation(0, 0, startY - anchorY, 0);
        a.setDuration(firstAnimDuration);
        a.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                android.R.anim.decelerate_interpolator));
        set.addAnimation(a);

        // Icon at anchorX, bottom.

        a = new TranslateAnimation(anchorX - endX, 0, 0, 0);
        a.setStartOffset(firstAnimDuration);
        a.setDuration(secondAnimDuration);
        a.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                android.R.anim.decelerate_interpolator));
        set.addAnimation(a);

        // Icon in proper pull key position.

        a = new TranslateAnimation(0, 0, anchorY - endY, 0);
        a.setStartOffset(firstAnimDuration);
        a.setDuration(secondAnimDuration);
        a.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
                android.R.anim.accelerate_interpolator));
        set.addAnimation(a);

        slideAnimation = set;
        // Initialized with this view's size and started by hand because onDraw samples the
        // animations itself instead of attaching them to a view.
        slideAnimation.initialize(getWidth(), getHeight(), 0, 0);
        slideAnimation.start();

        pocketAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pocket_enter);
        pocketAnimation.initialize(getWidth(), getHeight(), 0, 0);
        pocketAnimation.start();

        invalidate();
        // The view makes itself visible, so callers need not show it.
        setVisibility(View.VISIBLE);
    }

    /**
     * Accepts the down only in the band from the key's top to the bottom edge; a false here makes
     * onTouchEvent return false for the down, and the view then gets no more of that gesture.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        int ky = getHeight()
                - (keyDrawable.getIntrinsicHeight() / 2)
                - elevation;
        return e.getY() > ky && e.getY() < getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final boolean animPocket = pocketAnimation != null && !pocketAnimation.hasEnded();
        final boolean animKey = slideAnimation != null && !slideAnimation.hasEnded();

        // Draw the key, then the pocket.

        if (keyDrawable != null) {
            // The drawable state carries the pressed flag, which makes the state list from
            // setDrawableFrom show the haloed icon.
            keyDrawable.setState(getDrawableState());

            canvas.save();
            if (animKey) {

                transformation.clear();
                // Sampled with wall-clock time; the resulting matrix offsets the key from its rest
                // position.
                slideAnimation.getTransformation(System.currentTimeMillis(), transformation);

                Matrix m = transformation.getMatrix();
                canvas.concat(m);
            }

            final int paddedWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            final int paddedHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            final int intrinsicWidth = keyDrawable.getIntrinsicWidth();
            final int intrinsicHeight = keyDrawable.getIntrinsicHeight();

            final int x = (paddedWidth - intrinsicWidth) / 2;
            // With a height of 200, no padding, a key 80 high and an elevation of 10, the key's
            // top is at 150, so its lower part falls past the bottom edge.
            final int y = paddedHeight - (intrinsicHeight / 2) - elevation;

            keyDrawable.setBounds(x, y, x + intrinsicWidth, y + intrinsicHeight);
            keyDrawable.draw(canvas);
            canvas.restore();
        }

        canvas.save();
        if (animPocket) {

            transformation.clear();
            pocketAnimation.getTransformation(System.currentTimeMillis(), transformation);

            float alpha = transformation.getAlpha();
            // The animation's alpha is inverted before use: an alpha of 0.25 gives the pocket 191.
            pocketDrawable.setAlpha((int) (255 * (1 - alpha)));
        }

        final int paddedWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int paddedHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int intrinsicWidth = pocketDrawable.getIntrinsicWidth();
        final int intrinsicHeight = pocketDrawable.getIntrinsicHeight();

        final int x = (paddedWidth - intrinsicWidth) / 2;
        // The pocket sits on the bottom edge and is drawn after the key, so it covers the key's
        // lower part.
        final int y = paddedHeight - intrinsicHeight;

        pocketDrawable.setBounds(x, y, x + intrinsicWidth, y + intrinsicHeight);
        pocketDrawable.draw(canvas);
        canvas.restore();

        // Keeps asking for frames while either animation runs and stops once both have ended.
        if (animKey || animPocket) {
            invalidate();
        }
    }

    @Override
    public boolean onFling(
            MotionEvent e1,
            MotionEvent e2,
            float velocityX,
            float velocityY) {

        boolean didFling = false;

        // Upwards velocity.
        float absVelY = -velocityY;
        // Fling velocity is negative for upward motion, so it is negated first: a velocityY of
        // -900 beats a minimum of 50 and clicks, while a downward fling never does.
        if (absVelY > flingVelocity) {

            performClick();

            didFling = true;
        }

        return didFling;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(
            MotionEvent e1,
            MotionEvent e2,
            float distanceX,
            float distanceY) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The click goes to the click listener, which in DockView reopens the hatch.
        performClick();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int paddedWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int paddedHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int intrinsicWidth = keyDrawable.getIntrinsicWidth();
        final int intrinsicHeight = keyDrawable.getIntrinsicHeight();
        final int tx = (int) event.getX();
        final int ty = (int) event.getY();

        // The key's bounds match onDraw: centered across the padded width, with the top half its
        // height plus elevation above the padded bottom.
        final int kx = (paddedWidth - intrinsicWidth) / 2;
        final int ky = paddedHeight
                - (keyDrawable.getIntrinsicHeight() / 2)
                - elevation;

        // Only a down on the key's bounds starts a gesture; the rest of that gesture reaches the
        // gesture detector wherever it goes. Returning false on a down elsewhere hands the whole
        // gesture to the views below.
        boolean handle = event.getAction() != MotionEvent.ACTION_DOWN
                || (tx >= kx
                && tx <= kx + intrinsicWidth
                && ty >= ky
                && ty <= ky + intrinsicHeight);

        if (handle) {
            handle = gestureDetector.onTouchEvent(event);

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    if (handle) {
                        // Pressed is set only when onDown also accepted the down and is cleared on
                        // up or cancel, which switches the key between its haloed and plain look.
                        setPressed(true);
                        invalidate();
                    }
                    break;

                case MotionEvent.ACTION_CANCEL: // pass
                case MotionEvent.ACTION_UP:

                    setPressed(false);
                    invalidate();
                    break;
            }
        }

        return handle;
    }

    /**
     * The drawable is used as given, with no halo added; DockView passes the icons of non-basement
     * items here.
     */
    public void setDrawable(Drawable keyDrawable) {
        this.keyDrawable = keyDrawable;
        invalidate();
    }

    public void setDrawableFrom(View v) {

        // When the cache is null the view is drawn into a fresh bitmap instead, and a zero-sized
        // view yields a blank 10 by 10 bitmap.
        v.buildDrawingCache();

        Bitmap cached = v.getDrawingCache();
        Bitmap bitmap;

        if (cached != null) {
            bitmap = Bitmap.createBitmap(cached);
        } else {
            int width = v.getWidth();
            int height = v.getHeight();

            if (width == 0 || height == 0) {
                bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setDensity(Bitmap.DENSITY_NONE);
                v.draw(new Canvas(bitmap));
            }
        }

        Drawable icon = new BitmapDrawable(getResources(), bitmap);

        // Surround with halo.

        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();

        StateListDrawable states = new StateListDrawable();

        Drawable halo = getResources().getDrawable(R.drawable.bg_pull_key_highlight);
        int haloWidth = halo.getIntrinsicWidth();
        int haloHeight = halo.getIntrinsicHeight();

        LayerDrawable composite = new LayerDrawable(new Drawable[] { halo, icon });

        // Centers the icon inside the halo: a 96 pixel halo around a 64 pixel icon gives an inset
        // of 16 on each side.
        int insetX = (haloWidth - width) / 2;
        int insetY = (haloHeight - height) / 2;

        composite.setLayerInset(1, insetX, insetY, insetX, insetY);

        // Pressed and enabled must be added before the empty set, which matches every state and
        // would otherwise always win.
        states.addState(PRESSED_ENABLED_STATE_SET, composite);
        states.addState(EMPTY_STATE_SET, icon);

        setDrawable(states);
    }

}
