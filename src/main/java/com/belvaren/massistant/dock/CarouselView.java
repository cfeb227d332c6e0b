/*
 * Lays children out in equal-width columns along the bottom edge, lifting each child by a
 * parabolic offset that grows toward the left and right edges so the row looks curved. Users drag
 * and fling it sideways, and it snaps to column boundaries. It also draws edge arrows and an
 * insertion marker for drops. onMeasure records itemWidth and itemHeight, and every other method
 * repeats the same column math: columns = max(1, viewWidth / itemWidth), itemAndMargin = viewWidth
 * / columns. itemWidth is 0 until onMeasure runs, so layout, drawing and touch handling depend on
 * a measure pass first. A Scroller drives animations, and dispatchDraw steps it each frame and
 * requests layout so the elevations follow the scroll.
 */
package com.belvaren.massistant.dock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.belvaren.massistant.R;

public class CarouselView extends ViewGroup {
    /**
     * Height of the tallest visible child, or a resource fallback, from the last measure; the
     * insertion marker is drawn this tall.
     */
    private int itemHeight;
    private final Drawable leftArrow;
    private final int arrowWidth;
    private final int touchSlop;
    private final Drawable rightArrow;
    private final Drawable insertionDrawable;
    private final int elevation;
    private final GestureDetector gestureDetector;
    private final GestureDetector.OnGestureListener gestureListener;
    private final int maxFlingVelocity;
    private final int minFlingVelocity;
    private final float flingDeceleration;
    private VelocityTracker velocityTracker;
    private float lastTouchX;
    private boolean isDragging;
    private Scroller scroller;
    private int itemWidth;
    /**
     * Gap index where a drop would insert, from 0 before the first child to childCount after the
     * last; -1 means no marker is shown.
     */
    private int insertionIndex = -1;
    /**
     * Static, so every instance shares this one scratch rectangle in setInsertionCoordinates.
     */
    private static final Rect visibleRect = new Rect();

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);

        scroller = new Scroller(context);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        final float density = context.getResources().getDisplayMetrics().density;
        // Density 1 corresponds to 160 dpi, so this is pixels per inch; at density 2 it is 320.
        final float ppi = density * 160.0f;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        // gravity in inches per second squared, scaled to pixels
        flingDeceleration = 386.0878f
                * ppi
                * ViewConfiguration.getScrollFriction();

        leftArrow = context.getResources().getDrawable(R.drawable.carousel_arrow_left);
        rightArrow = context.getResources().getDrawable(R.drawable.carousel_arrow_right);
        insertionDrawable = context.getResources().getDrawable(R.drawable.carousel_insertion);
        elevation = getResources().getDimensionPixelSize(R.dimen.carousel_elevation);

        // Lets content spill into the padding without being clipped, such as the insertion marker
        // at index 0, whose left edge lies half its width left of the content area.
        setClipToPadding(false);

        // The detector only sees events from the bottom arrow strip in onTouchEvent.
        gestureListener = new CarouselTapListener(this);
        gestureDetector = new GestureDetector(gestureListener);

        arrowWidth = getResources().getDimensionPixelSize(R.dimen.carousel_arrow_width);
    }

    // opens or closes the parent hatch
    boolean toggleBasementHatch() {
        // The cast requires the direct parent to be a BasementHatchView, and the method always
        // returns true.
        final BasementHatchView parent = (BasementHatchView) getParent();
        if (!parent.isBasementClosed()) {
            parent.closeBasement();
        } else {
            parent.openBasement();
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draws this view's own content first so arrows, marker and children paint over it.
        super.onDraw(canvas);

        final int childCount = getChildCount();
        final int scroll = getScrollX();

        // draw arrows
        {
            canvas.save();
            // The canvas arrives already shifted by -scrollX, so adding scroll back pins the
            // arrows to the visible edges.
            canvas.translate(scroll, 0);
            canvas.translate(getPaddingLeft(), getPaddingTop());

            final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            final int columns = Math.max(1, viewWidth / itemWidth);
            final int itemAndMargin = viewWidth / columns;

            // The left arrow shows whenever the view is scrolled past the start.
            if (scroll > 0) {
                final int width = leftArrow.getIntrinsicWidth();
                final int height = leftArrow.getIntrinsicHeight();
                int top = (viewHeight / 2) - (height / 2);

                leftArrow.setBounds(0, top, width, top + height);
                leftArrow.draw(canvas);
            }

            // The right arrow shows while the first visible column is before the last full page;
            // with 5 children, 3 columns and itemAndMargin 100, scroll 100 shows it and scroll 200
            // (2 < 2) hides it.
            if ((scroll / itemAndMargin) < (childCount - columns)) {
                final int width = rightArrow.getIntrinsicWidth();
                final int height = rightArrow.getIntrinsicHeight();
                int top = (viewHeight / 2) - (height / 2);

                rightArrow.setBounds(viewWidth - width, top, viewWidth, top + height);
                rightArrow.draw(canvas);
            }

            canvas.restore();
        }

        // draw insertion indicator
        if (insertionIndex >= 0) {
            // No scroll compensation here, so the marker moves with the content like the children
            // do.
            final int scrollX = getScrollX();

            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());

            final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();

            final int columns = Math.max(1, viewWidth / itemWidth);
            final int viewHeight = itemHeight;
            final int itemAndMargin = viewWidth / columns;

            // The marker sits on the boundary before item insertionIndex; index 2 with
            // itemAndMargin 100 centres it at x = 200 in content coordinates.
            int center = insertionIndex * itemAndMargin; // unscrolled

            int width = insertionDrawable.getIntrinsicWidth();
            int left = center - width / 2;
            // Same curve as the children: offset 0 mid-view gives top = elevation, and offset
            // equal to elevation at an edge lifts it to 0.
            int top = elevation - computeElevationOffset(center - scrollX);
            insertionDrawable.setBounds(left, top, left + width, top + viewHeight);
            insertionDrawable.draw(canvas);

            canvas.restore();
        }

        super.dispatchDraw(canvas);

        // Each frame advances the animation, moves the scroll, relayouts so elevations track the
        // new position, and invalidates so this runs again until the Scroller finishes.
        if (!scroller.isFinished()) {
            scroller.computeScrollOffset();
            scrollTo(scroller.getCurrX(), 0);
            requestLayout();
            invalidate();
        }
    }

    /**
     * Returns the first selected child, GONE ones included, or -1 if none is selected.
     */
    public final int getSelectedIndex() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (getChildAt(i).isSelected()) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Once a drag has started, every move goes straight to onTouchEvent.
        if ((action == MotionEvent.ACTION_MOVE) && isDragging) {
            return true;
        }
        final float x = ev.getX();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // lastTouchX is not updated here, so the slop is measured from the down position.
                final int xDiff = (int) Math.abs(x - lastTouchX);
                if (xDiff > touchSlop) {
                    isDragging = true;
                    // Stops ancestors from stealing the gesture once it is a horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                isDragging = !scroller.isFinished(); // if we're animating, we're sort of dragging right now.
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                break;
        }

        return isDragging;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }

        final int scroll = getScrollX();
        final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int columns = Math.max(1, viewWidth / itemWidth);
        // Leftover width is shared across the columns; viewWidth 1000 and itemWidth 300 give 3
        // columns, rightMargin 33, a first left of padding + 16 and a step of 333, which matches
        // itemAndMargin.
        final int rightMargin = (viewWidth - (itemWidth * columns)) / columns;
        // Children are bottom-aligned on the content bottom and then lifted by their elevation
        // offset.
        int top = getHeight() - getPaddingBottom();
        int left = getPaddingLeft() + (rightMargin / 2);

        for (int i = 0; i < childCount; i++) {
            // visible only
            final View child = getChildAt(i);
            // GONE children are skipped without taking a slot.
            if (child.getVisibility() == GONE) {
                continue;
            }

            // The centre is in visible coordinates, so each child's lift depends on where it is on
            // screen; this is why every scroll change requests a layout.
            final int center = left - scroll + (itemWidth / 2);
            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();

            final int offset = computeElevationOffset(center);
            // A child narrower than itemWidth is centred in its slot.
            final int x = left + (itemWidth - width) / 2;
            final int y = top - offset;

            child.layout(x, y-height, x + width, y);
            left += itemWidth + rightMargin;
        }
    }

    private int computeElevationOffset(int center) {
        final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Maps the position to -1 at the left content edge, 0 at the middle and 1 at the right
        // edge, and keeps growing beyond them.
        final float distanceFromCenter = (float) (center - (viewWidth / 2)) / viewWidth * 2;
        // Squared, so the lift is symmetric; with viewWidth 1000 and elevation 40, centre 500
        // gives 0, 250 gives 0.25 × 40 = 10, and 0 gives 40.
        return (int) (distanceFromCenter * distanceFromCenter * elevation);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int childCount = getChildCount();

        int widestChild = 0;
        int tallestChild = 0;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            // Each child is measured against this view's own specs.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            widestChild = Math.max(widestChild, child.getMeasuredWidth());
            tallestChild = Math.max(tallestChild, child.getMeasuredHeight());
        }

        // The layout params must be MarginLayoutParams, and their top and bottom margins are added
        // to the measured height.
        final MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();

        // The resource fallbacks keep itemWidth and itemHeight non-zero when no child is visible,
        // so the column division is defined.
        if (widestChild > 0) {
            itemWidth = widestChild;
        } else {
            itemWidth = getResources().getDimensionPixelSize(R.dimen.carousel_max_item_width);
        }

        if (tallestChild > 0) {
            itemHeight = tallestChild;
        } else {
            itemHeight = getResources().getDimensionPixelSize(R.dimen.carousel_max_item_height);
        }

        final int preferredCellWidth = Math.max(widestChild, getSuggestedMinimumWidth());
        final int preferredCellHeight = Math.max(tallestChild, getSuggestedMinimumHeight());

        final int width = preferredCellWidth + (getPaddingLeft() + getPaddingRight());
        // elevation is added so the space above the tallest child covers the full lift.
        final int height = preferredCellHeight + lp.topMargin + lp.bottomMargin
                + (getPaddingTop() + getPaddingBottom()) + elevation;

        // resolveSize lets an exact spec override the preferred size and an at-most spec cap it.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no children every event is consumed and nothing scrolls.
        if (getChildCount() == 0) {
            return true;
        }

        // check for arrow ticks
        {
            final int y = Math.round(ev.getY());
            // Touches below the content area fall in the arrow strip; only a centred band
            // arrowWidth wide is handled there, and the rest are not consumed.
            if (y > (getHeight() - getPaddingBottom())) {
                final int x = Math.round(ev.getX());
                final int left = (getWidth() - arrowWidth) / 2;
                if ((x < left) || (x > left+arrowWidth)) {
                    return false;
                }

                // handle arrow tapping
                if (gestureDetector.onTouchEvent(ev)) {
                    return true;
                }
            }
        }

        // A down that starts at a screen edge is declined.
        if ((ev.getAction() == MotionEvent.ACTION_DOWN) && (ev.getEdgeFlags() != 0)) {
            return false;
        }

        // The tracker is created lazily for each gesture and recycled on ACTION_UP.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        final int oldScrollX = getScrollX();

        final int action = ev.getAction();
        final float x = ev.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                lastTouchX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Scroll to follow the motion event
                final int deltaX = (int) (lastTouchX - x);
                lastTouchX = x;

                scrollBy(deltaX, 0);
                break;
            case MotionEvent.ACTION_UP:
                // Check if we're moving quickly enough, if so, we want to throw
                final VelocityTracker velocityTracker = this.velocityTracker;
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                boolean isFling = false;

                int initialVelocity = (int) velocityTracker.getXVelocity();
                if (Math.abs(initialVelocity) > minFlingVelocity) {
                    // Negated because finger velocity points opposite to the scroll direction.
                    initialVelocity = -initialVelocity;

                    //
                    // we're throwing, let's see if we can finish the fling with a snap to column
                    //
                    final int distance;
                    final int finalDestination;
                    {
                        final int whereTheFlingStarts = getScrollX();
                        final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                        final int columns = Math.max(1, viewWidth / itemWidth);
                        final int childCount = getChildCount();
                        final int itemAndMargin = viewWidth / columns;

                        // Snap-flinging only runs while the scroll lies between 0 and the last
                        // full page; otherwise the code falls through to the nearest-column snap.
                        if ( (whereTheFlingStarts >= 0)
                             && ((whereTheFlingStarts + (columns * itemAndMargin)) <= (childCount * itemAndMargin)) ) {
                            // Stopping distance v² / 2a; at 3000 px/s against 1853 px/s² that is
                            // 9000000 / 3706 ≈ 2428 px.
                            distance = (int) ((initialVelocity * initialVelocity)
                                    / (2 * flingDeceleration));

                            // Finds the column where a natural fling would stop, then goes one
                            // further in the fling direction, clamped to the last full page;
                            // starting at 0 with itemAndMargin 333 and distance 2428 gives column
                            // 7, then 8.
                            int startColumn = (whereTheFlingStarts + ((initialVelocity>0 ? 1 : -1) * distance)) / itemAndMargin;
                            int endColumn = clamp(initialVelocity>0 ? startColumn +1 : startColumn -1, childCount-columns);

                            finalDestination = endColumn * itemAndMargin;

                            // Distance grows with velocity squared, so scaling velocity by
                            // sqrt(wanted / natural) makes the natural stop match the target; 1200
                            // of 2428 gives times ≈ 0.703, turning 3000 into about 2109.
                            float times = ((float)Math.abs(whereTheFlingStarts - finalDestination)) / distance;
                            int newVelocity = initialVelocity;

                            if ((times <= 0) || (times == 1.0f)) {
                                ; // no adjustments
                            } else {
                                times = (float)Math.sqrt(times);
                                newVelocity *= times;
                            }

                            int maxX = itemAndMargin * (childCount - columns);

                            // if we're accelerating but would be shooting past the destination, reduce initialVelocity by sqrt(multiple of distance)
                            scroller.fling(whereTheFlingStarts, 0, newVelocity, 0, 0, maxX, 0, 0);
                            // Overrides the computed end so the animation settles exactly on the
                            // column boundary.
                            scroller.setFinalX(finalDestination);

                            isFling = true;
                        }
                    }
                }

                // The tracker is released whether or not a fling started.
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }

                if (isFling) {
                    break;
                }
                // fall through to snap to the nearest column
            case MotionEvent.ACTION_CANCEL:
                final int scroll = getScrollX();
                final int width = getWidth();
                final int viewWidth = width - getPaddingLeft() - getPaddingRight();
                final int columns = Math.max(1, viewWidth / itemWidth);
                final int itemAndMargin = viewWidth / columns;
                // Rounds to the nearest column, with ties going to the next one; scroll 450 with
                // itemAndMargin 333 gives floorDiff -117 and ceilDiff 216, so column 1, and scroll
                // -50 truncates to column 0.
                int left_screen = scroll / itemAndMargin;
                int floorDiff = left_screen * itemAndMargin - scroll;
                int ceilDiff = (left_screen + 1) *itemAndMargin - scroll;

                if (Math.abs(floorDiff) < Math.abs(ceilDiff)) {
                    scrollToIndex(left_screen, true);
                } else {
                    scrollToIndex(left_screen + 1, true);
                }
                break;
        }

        // Relayout is needed whenever the scroll moved or an animation is running, so the
        // elevations stay current.
        if ((getScrollX() != oldScrollX) || !scroller.isFinished()) {
            requestLayout();
            invalidate();
        }

        return true;
    }

    private static int clamp(int i, int maxIncl) {
        // The lower bound 0 is applied first and then the upper bound maxIncl.
        return Math.min(Math.max(i, 0), maxIncl);
    }

    public final void scrollToItem(int index, boolean immediate) {
        final int scrollX = getScrollX();
        final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int columns = Math.max(1, viewWidth / itemWidth);
        final int itemAndMargin = viewWidth / columns;

        // Scrolls the least needed to show index: items left of view become the first column, and
        // items right of view become the last. With 3 columns and first column 2, index 1 scrolls
        // to 1, index 6 scrolls to 4, and index 3 stays put.
        final int firstColumn = scrollX / itemAndMargin;
        final int lastColumn = index - columns + 1;

        if (index < firstColumn) {
            scrollToIndex(index, !immediate);
        } else if (lastColumn > firstColumn) {
            scrollToIndex(lastColumn, !immediate);
        }
    }

    private void scrollToIndex(int index, boolean smooth) {
        // Stops any running animation so dispatchDraw no longer moves the scroll against the new
        // target.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        final int scrollX = getScrollX();
        final int width = getWidth();
        final int viewWidth = width - getPaddingLeft() - getPaddingRight();
        final int itemWidth = this.itemWidth;
        final int childCount = getChildCount();

        final int columns = Math.max(1, viewWidth / itemWidth);
        final int itemAndMargin = viewWidth / columns;
        // Clamped to the last full page, or to 0 when all children fit; with 5 children, 3 columns
        // and itemAndMargin 333, index 4 becomes 2 and newX 666.
        int newX = clamp(index, childCount > columns ? childCount - columns : 0)*itemAndMargin;

        if (scrollX != newX) {
            if (smooth) {
                final int delta = newX - scrollX;
                // A smooth scroll only starts the Scroller, and dispatchDraw steps it frame by
                // frame.
                scroller.startScroll(scrollX, 0, delta, 0);
                invalidate();

            } else {
                scrollTo(newX, 0);
                requestLayout();
                invalidate();
            }
        }
    }

    public final int getInsertionIndex() {
        return insertionIndex;
    }

    public final void clearInsertionIndex() {
        if (insertionIndex >= 0) {
            insertionIndex = -1;
            invalidate();
        }
    }

    public void setInsertionCoordinates(int screenX, int screenY) {
        getGlobalVisibleRect(visibleRect);

        final Rect r = visibleRect;
        final Point offset = new Point();
        getGlobalVisibleRect(r, offset);

        int newIndex = -1;
        // A point outside the visible area leaves newIndex at -1, which hides the marker.
        if (r.contains(screenX, screenY)) {
            final int childCount = getChildCount();
            if (childCount > 0) {
                final int pad = getScrollX();
                final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                final int columns = Math.max(1, viewWidth / itemWidth);
                final int itemAndMargin = viewWidth / columns;
                // offset holds the view origin minus its scroll, so adding pad gives the view's left.
                final int globalLeft = offset.x + pad;

                // Adding half a column rounds to the nearest gap; a content position of 450 with
                // itemAndMargin 333 gives (450 + 166) / 333 = 1, capped at childCount for after
                // the last item.
                newIndex = Math.min(childCount,
                        (screenX - globalLeft - getPaddingLeft() + pad + (itemAndMargin / 2)) / itemAndMargin);
            } else {
                // An empty carousel inserts at 0.
                newIndex = 0;
            }
        }

        // fail-quick this
        if (newIndex == insertionIndex) {
            return;
        }

        insertionIndex = newIndex;

        // The view is only redrawn when the index actually changes.
        invalidate();
    }

    public void setSelectedIndex(int selected) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Exactly the matching child becomes selected; -1 or an out-of-range index clears them
            // all.
            getChildAt(i).setSelected(i == selected);
        }
    }
}
