/*
 * Builds a dock from a hatch, which holds an icon carousel and a basement list, and a pull key
 * shown while the hatch is hidden. addItem keeps items in descending order, lists basement items
 * in the basement and copies them into the carousel by the saved order or, lacking one, the first
 * ten. An item tap goes to the item click listener and may collapse the hatch into the pull key,
 * and a pull key tap reopens it. A long press starts a drag whose snapshot follows the finger in
 * its own window; endDrag then moves, adds or drops carousel copies and saves the carousel order.
 */
package com.belvaren.massistant.dock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvaren.massistant.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main dock widget.
 *
 * <p>This is the main entry point into the dock module. To configure
 * dock items, see {@link #addItem(String, boolean, DockItem)} and
 * {@link #setOnItemClickListener(ItemClickListener)}.</p>
 *
 * <p>The hatch is shown with {@link #openHatch()} or {@link #showHatchSilently()}
 * and hidden with {@link #hideHatch()}, {@link #hideHatchSilently()} or
 * {@link #hideHatchInstantly()}. {@link #setOnOpeningListener(OpeningListener)}
 * is notified of these changes.</p>
 *
 */
public class DockView extends FrameLayout
    implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    private static final String LOG_TAG = DockView.class.getSimpleName();

    /** Opacity listener set before the hatch was inflated. */
    private OpacityListener pendingOpacityListener;

    /**
     * Child views found in onFinishInflate; they stay null until then, so the public methods that
     * touch them need inflation to be complete.
     */
    private BasementHatchView hatch;
    private CarouselView carousel;
    private BasementView basement;
    private ScrollView basementScroll;
    private PullKeyView pullKey;

    private ItemClickListener itemClickListener;
    private OpeningListener openingListener;

    // GLOBAL DRAG STATE ////

    private boolean dragging;
    /**
     * Floating snapshot of the dragged view, added to the window manager; it is null outside a
     * drag, and null while dragging means the next touch event must build it.
     */
    private ImageView dragView;
    private WindowManager.LayoutParams dragParams;
    private WindowManager windowManager;
    /**
     * Touch position inside the dragged view, kept so the snapshot stays under the finger at the
     * same spot while it moves.
     */
    private Point dragOffset = new Point();

    // STATE ////

    /** A list of items. */
    private ArrayList<DockItem> items = new ArrayList<DockItem>();

    /** Tags of the items, in item order. */
    private ArrayList<String> order  = new ArrayList<String>();

    /**
     * A list of all corresponding carousel indexes for the tags in the input
     * order.
     */
    private List<Integer> insertedIndexes = new ArrayList<Integer>();

    /** This is the order saved previously. */
    private List<String> savedOrder;

    /** Tag of the dragged item. */
    private Object dragTag = null;

    /**
     * Item data by skill id, filled by addItem and read by setSelectedItem and endDrag to rebuild
     * a carousel copy of a dragged item.
     */
    private final Map<Object,DockItem> itemData = new HashMap<Object,DockItem>();
    /**
     * Whether the user already knows each item; setInformed only acts on ids present here, so
     * calls for ids not yet added are ignored.
     */
    private final Map<Object,Boolean> informedStates = new HashMap<Object,Boolean>();


    /**
     * The layout is inflated into this view here, but its children are looked up in
     * onFinishInflate.
     */
    public DockView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        inflate(context, R.layout.incl_dock, this);
    }

    @Override
    protected void onFinishInflate() {
        hatch = (BasementHatchView) findViewById(R.id.dock_hatch);
        // A listener passed to setOpacityListener before this point was parked and is handed to
        // the hatch now.
        if (pendingOpacityListener != null) {
            hatch.setOpacityListener(pendingOpacityListener);
        }
        carousel = (CarouselView) findViewById(R.id.dock_carousel);
        basement = (BasementView) findViewById(R.id.dock_basement);
        basementScroll = (ScrollView) findViewById(R.id.dock_basement_scroll);
        pullKey = (PullKeyView) findViewById(R.id.dock_pull_key);
        pullKey.setOnClickListener(this);
    }

    /**
     * Shows or hides the new label on the item's views in both the carousel and the basement;
     * unknown ids and unchanged states return early, so repeated calls do nothing.
     */
    public final void setInformed(String skillId, boolean informed) {

        // Ensure data is valid.
        if (!informedStates.containsKey(skillId)) {
            return;
        }
        else if (informedStates.get(skillId) == informed) {
            return;
        }

        informedStates.put(skillId, informed);

        // Update carousel items.
        ViewGroup itemGroup = (ViewGroup)carousel.findViewWithTag(skillId);
        if (itemGroup != null) {

            if (informed) {

                View v = itemGroup.findViewById(R.id.itm_new_label);
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
            }
            else {
                // A stub is found only while it was never inflated; once inflated it is replaced
                // by the label, so the else branch shows that label again.
                ViewStub stub = (ViewStub) itemGroup.findViewById(R.id.itm_new_label_stub);
                if (stub != null) {
                    stub.inflate();
                }
                else {
                    // The stub was already inflated; show the label again.
                    View v = itemGroup.findViewById(R.id.itm_new_label);
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // Update basement pane items.
        itemGroup = (ViewGroup)basement.findViewWithTag(skillId);
        // An item can sit in both panes at once, so the basement view is updated as well.
        if (itemGroup != null) {

            if (informed) {

                View v = itemGroup.findViewById(R.id.itm_new_label);
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
            }
            else {
                ViewStub stub = (ViewStub) itemGroup.findViewById(R.id.itm_new_label_stub);
                if (stub != null) {
                    stub.inflate();
                }
                else {
                    // The stub was already inflated; show the label again.
                    View v = itemGroup.findViewById(R.id.itm_new_label);
                    if (v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Add a dock item.
     *
     * @param skillId an item identifier
     * @param informed whether the item is already known to the user
     * @param item dock item data
     */
    public final void addItem(String skillId, boolean informed, DockItem item) {

        // Find the corresponding item and basement indexes.
        int itemIndex = 0, carouselBasementsSeen = 0;
        // Items stay in descending order: the scan stops at the first item with a lower order and
        // passes equal orders, so a new item lands after its ties. With orders 5 and 3, adding 4
        // gives itemIndex 1, and carouselBasementsSeen counts only the basement items passed.
        for (DockItem checkItem : items) {

            if (checkItem.order < item.order) break;

            if (checkItem.inBasement) {

                ++carouselBasementsSeen;
            }

            ++itemIndex;
        }

        informedStates.put(skillId, informed);

        // Save the data.
        itemData.put(skillId, item);

        // Basement items are added right away.
        if (item.inBasement) {

            // Only basement items get views; other items live only in the lists and maps and reach
            // the screen through setSelectedItem as the pull key drawable.
            LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewGroup itemGroup =
                    (ViewGroup) inflater.inflate(R.layout.itm_basement, basement, false);

            itemGroup.setOnClickListener(this);
            itemGroup.setOnLongClickListener(this);
            itemGroup.setOnTouchListener(this);
            itemGroup.setTag(skillId);

            ImageView icon = (ImageView) itemGroup.findViewById(R.id.itm_dock_icon);

            icon.setImageDrawable(item.icon);

            TextView title = (TextView) itemGroup.findViewById(R.id.itm_basement_title);
            title.setText(item.title);

            if (!informed) {
                ((ViewStub)itemGroup.findViewById(R.id.itm_new_label_stub)).inflate();
            }

            // Basement views follow the same descending order, since carouselBasementsSeen is the
            // number of basement items ahead of this one.
            basement.addView(itemGroup, carouselBasementsSeen);

            // Items are added to the carousel once the order is determined.  If the
            // order is not known, add the basement icon directly.
            if (savedOrder == null) {
                // Without a saved order the carousel mirrors the basement order but holds at most
                // ten icons: an index of ten or more is skipped, and a copy that pushes the count
                // past ten drops the last one.
                insertCarouselItemCapped(
                        carouselBasementsSeen, informed, item.icon, skillId, 10);
            }
            else {

                // Add the basement icon to the carousel by the applicable index, or
                // mark that it's not in the carousel if unspecified.
                int myIndex = savedOrder.indexOf(skillId);

                // Items missing from the saved order get no carousel copy.
                if (myIndex >= 0) {

                    // Add the basement icon to the carousel according to the specified order.

                    // How many basement icons already come before the given index?
                    int carouselInsertIndex = 0;
                    // insertedIndexes holds the saved-order positions of carousel copies in
                    // ascending order, so counting the entries not above myIndex gives the
                    // carousel slot. With [1, 4] and myIndex 3 the slot is 1 and the list becomes
                    // [1, 3, 4].
                    for (int index : insertedIndexes) {

                        if (myIndex < index) break;

                        ++carouselInsertIndex;
                    }

                    insertedIndexes.add(carouselInsertIndex, myIndex);

                    insertCarouselItem(carouselInsertIndex, informed, item.icon, skillId);
                }
            }
        }

        // Add all items to the insertion list.
        items.add(itemIndex, item);
        // order mirrors items by position, holding the skill id of each entry.
        order.add(itemIndex, skillId);
    }

    /**
     * Uncapped insertion, used by the saved-order path and by drops into the carousel.
     */
    private void insertCarouselItem(int carouselInsertIndex, boolean informed, Drawable icon, Object tag) {
        insertCarouselItemCapped(carouselInsertIndex, informed, icon, tag, Integer.MAX_VALUE);
    }

    private void insertCarouselItemCapped(int carouselInsertIndex, boolean informed, Drawable icon, Object tag, int max) {

        // An index at or past the cap would be dropped right after insertion, so nothing is built.
        if (carouselInsertIndex >= max) return;

        int carouselSize = carousel.getChildCount();
        // Indexes beyond the current child count become an append, since addView rejects positions
        // past the end.
        if (carouselInsertIndex > carouselSize) {
            carouselInsertIndex = carouselSize;
        }

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup itemGroup = (ViewGroup) inflater.inflate(R.layout.itm_carousel, carousel, false);
        itemGroup.setOnClickListener(this);
        itemGroup.setOnLongClickListener(this);
        itemGroup.setOnTouchListener(this);
        // The skill id tag is how setInformed, setSelectedItem, endDrag and saveCarouselOrder find
        // this view again.
        itemGroup.setTag(tag);

        ImageView iconView = (ImageView) itemGroup.findViewById(R.id.itm_dock_icon);

        iconView.setImageDrawable(icon);

        if (!informed) {
            ((ViewStub)itemGroup.findViewById(R.id.itm_new_label_stub)).inflate();
        }

        // Insert icon.
        carousel.addView(itemGroup, carouselInsertIndex);

        // Drop the last item once the cap is exceeded.
        carouselSize = carousel.getChildCount();
        // With a cap of ten and ten children, inserting at 3 makes eleven, and the icon then at
        // the end is removed.
        if (carouselSize > max) {
            View removedView = carousel.getChildAt(carouselSize - 1);
            carousel.removeView(removedView);
        }
    }


    /**
     * Swaps the hatch for the pull key; animate only affects the hatch, since the pull key always
     * animates in, and notify decides whether onClosing is sent.
     */
    private void showPullKey(boolean animate, boolean notify) {

        setVisibilityAnimated(pullKey, View.VISIBLE, R.anim.pull_key_enter);
        if (animate) {
            setVisibilityAnimated(hatch, View.INVISIBLE, R.anim.carousel_exit);
        }
        else {
            hatch.setVisibility(View.INVISIBLE);
        }

        if (notify && openingListener != null) {
            openingListener.onClosing();
        }

    }

    /**
     * Hides the hatch without its exit animation but still notifies; hideHatchSilently animates
     * without notifying, and hideHatch does both.
     */
    public final void hideHatchInstantly() {
        showPullKey(false, true);
    }

    public final void hideHatchSilently() {
        showPullKey(true, false);
    }

    public final void hideHatch() {
        showPullKey(true, true);
    }

    public final void showHatchSilently() {
        showHatch(false);
    }

    public final void openHatch() {
        showHatch(true);
    }

    /**
     * Opens the hatch scrolled to the selected carousel icon; when the carousel has no icons and
     * the basement is closed, the basement is opened first.
     */
    private void showHatch(boolean notify) {

        int index = carousel.getSelectedIndex();

        if (index >= 0) {
            carousel.scrollToItem(index, true);
        }

        // Show the basement when the carousel is empty.
        if (carousel.getChildCount() == 0 && hatch.isBasementClosed()) {
            hatch.openBasement();
        }

        setVisibilityAnimated(hatch, View.VISIBLE, R.anim.carousel_enter);
        setVisibilityAnimated(pullKey, View.INVISIBLE, R.anim.pull_key_exit);

        if (notify && openingListener != null) {
            // The opening listener receives the hatch's current opacity along with the opening.
            openingListener.onOpening(hatch.isOpaque());
        }
    }

    /**
     * Chooses by the hatch's visibility, so it also reopens a hatch that resetToPullKey hid.
     */
    public final void toggleHatch() {
        if (isHatchVisible()) {
            showPullKey(true, true);
        }
        else {
            showHatch(true);
        }
    }

    private void setVisibilityAnimated(View v, int visibility, int animResourceId) {
        // The animation is loaded fresh on each call and started before the visibility change, so
        // a view being hidden still plays its exit animation.
        v.startAnimation(AnimationUtils.loadAnimation(getContext(), animResourceId));
        v.setVisibility(visibility);
    }

    /**
     * Jumps straight to the pull key state with no animation and no listener call.
     */
    public final void resetToPullKey() {
        hatch.setVisibility(View.INVISIBLE);
        pullKey.setVisibility(View.VISIBLE);
    }

    public final boolean isHatchVisible() {
        return hatch.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dock_pull_key:

                int index = carousel.getSelectedIndex();

                if (index >= 0) {
                    carousel.scrollToItem(index, true);
                }

                showHatch(true);
                break;

            case R.id.itm_carousel:
            case R.id.itm_basement:
                Object tag = v.getTag();
                // Selection changes when no listener is set or when the listener returns true; a
                // false return leaves the hatch and the selection untouched.
                boolean changeSelection = itemClickListener == null || itemClickListener.onItemClick(tag);
                if (changeSelection) {

                    ImageView icon = (ImageView) v.findViewById(R.id.itm_dock_icon);
                    // indexOfChild returns -1 for a basement view, so a basement tap clears the
                    // carousel selection.
                    carousel.setSelectedIndex(carousel.indexOfChild(v));

                    setVisibilityAnimated(hatch, View.INVISIBLE, R.anim.carousel_exit);
                    // The pull key takes a snapshot of the tapped icon, animates it into its slot
                    // and makes itself visible.
                    pullKey.slideKeyFrom(icon);
                    if (openingListener != null) {
                        openingListener.onClosing();
                    }
                }
                break;
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnOpeningListener(OpeningListener openingListener) {
        this.openingListener = openingListener;
    }

    /**
     * Mirrors a selection made elsewhere onto the dock: a basement item is looked up by tag, first
     * in the carousel, where it is also selected and scrolled to, then in the basement; other
     * items put their own icon on the pull key and clear the selection. Unknown tags change
     * nothing.
     */
    public void setSelectedItem(Object tag, boolean animate) {

        DockItem item = itemData.get(tag);

        if (item != null) {
            if (item.inBasement) {

                int carouselIndex = -1;
                int childCount = carousel.getChildCount();
                for (int n = 0; n < childCount; ++n) {

                    View child = carousel.getChildAt(n);
                    Object itmTag = child.getTag();
                    if (tag.equals(itmTag)) {

                        View icon = child.findViewById(R.id.itm_dock_icon);
                        pullKey.setDrawableFrom(icon);
                        carouselIndex = n;
                        carousel.setSelectedIndex(carouselIndex);
                        carousel.scrollToItem(carouselIndex, animate);
                        break;
                    }
                }

                // If the drawable is not in the carousel, check the basement.
                if (carouselIndex < 0) {

                    // Check the basement view.
                    childCount = basement.getChildCount();
                    for (int n = 0; n < childCount; ++n) {

                        View child = basement.getChildAt(n);
                        Object itmTag = child.getTag();
                        if (tag.equals(itmTag)) {

                            View icon = child.findViewById(R.id.itm_dock_icon);
                            pullKey.setDrawableFrom(icon);
                            break;
                        }
                    }
                }

                // Applies the search result again, which is -1 when the item was found only in the
                // basement, clearing any earlier carousel selection.
                carousel.setSelectedIndex(carouselIndex);
            }
            else {
                pullKey.setDrawable(item.icon);
                carousel.setSelectedIndex(-1);
            }
        }
    }

    /**
     * Only marks a drag as started; the drag itself is built from the next touch event this view
     * receives in onTouch.
     */
    @Override
    public boolean onLongClick(View v) {

        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        dragging = true;
        invalidate();

        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int eventX = (int) event.getX();
        int eventY = (int) event.getY();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        boolean result = false;

        // Outside a drag, touches are not consumed, so clicks and long presses still reach the
        // item views.
        if (dragging) {
            result = true;

            // Disable scrolling in the scroll view, since
            // it will interfere with drag gestures.

            basementScroll.requestDisallowInterceptTouchEvent(true);
            carousel.requestDisallowInterceptTouchEvent(true);
            hatch.requestDisallowInterceptTouchEvent(true);

            // Drag setup.

            if (dragView == null) {

                // The drawing cache is forced on just long enough to turn it into a bitmap, then
                // set back to its former state.
                final boolean cacheEnabled = v.isDrawingCacheEnabled();
                v.setDrawingCacheEnabled(true);

                final Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
                ImageView imageView = new ImageView(getContext());
                imageView.setImageBitmap(bitmap);

                v.setDrawingCacheEnabled(cacheEnabled);

                dragTag = v.getTag();

                dragView = imageView;

                // Get touch offsets.

                dragOffset.y = eventY - dragView.getTop();
                // The new image view has not been laid out, so its top and left are zero and the
                // offset is the touch point inside the dragged view.
                dragOffset.x = eventX - dragView.getLeft();

                // Set up parameters for the window manager.

                dragParams = new WindowManager.LayoutParams();
                dragParams.gravity = Gravity.TOP | Gravity.LEFT;
                // Placing the window at the raw point minus the offset keeps the grab point under
                // the finger: a touch at 30,20 in the view and 230,820 on screen puts the window
                // at 200,800.
                dragParams.x = rawX - dragOffset.x;
                dragParams.y = rawY - dragOffset.y;
                dragParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dragParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The snapshot window takes no focus and no touches, so it cannot catch the finger
                // it follows.
                dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                dragParams.format = PixelFormat.TRANSLUCENT;
                dragParams.windowAnimations = 0;

                windowManager = (WindowManager) getContext().getSystemService("window");
                windowManager.addView(dragView, dragParams);

                dragView.setVisibility(View.VISIBLE);
                // The original is hidden rather than removed, leaving only the snapshot visible
                // during the drag.
                v.setVisibility(View.INVISIBLE);
            }

            // Continue.

            switch (event.getAction()) {
                // A down falls through to the move handling, so the snapshot is positioned at
                // once.
                case MotionEvent.ACTION_DOWN: // pass

                case MotionEvent.ACTION_MOVE:

                    dragParams.x = rawX - dragOffset.x;
                    dragParams.y = rawY - dragOffset.y;
                    windowManager.updateViewLayout(dragView, dragParams);

                    // Raw screen coordinates let the carousel work out its insertion index, which
                    // endDrag reads.
                    carousel.setInsertionCoordinates(rawX, rawY);
                    break;

                case MotionEvent.ACTION_UP: // pass

                case MotionEvent.ACTION_CANCEL:

                    // Up and cancel both end the drag, so a cancel still commits the drop at the
                    // last insertion index.
                    endDrag(v);

                    break;
            }
        }

        return result;
    }

    /**
     * Saves the carousel order as the tag strings of its children, left to right; children without
     * a tag are left out.
     */
    private void saveCarouselOrder() {

        OrderStore store = OrderStore.getInstance(getContext());
        List<String> order = new ArrayList<String>();

        int childCount = carousel.getChildCount();
        for (int n = 0; n < childCount; ++n) {

            View child = carousel.getChildAt(n);
            Object tag = child.getTag();

            if (tag != null) {
                order.add(tag.toString());
            }
        }

        store.saveOrder(order);
    }

    /**
     * Removes the floating snapshot and then applies the drop: moving an icon within the carousel,
     * copying a basement item into it, or removing a carousel icon dropped outside it. The
     * basement itself is never changed here.
     */
    private void endDrag(final View v) {

        if (dragView != null) {

            WindowManager windowManager = (WindowManager) getContext().getSystemService("window");
            windowManager.removeView(dragView);

            dragView.setImageDrawable(null);
            dragView = null;
        }

        v.setVisibility(View.VISIBLE);
        v.setPressed(false);

        dragging = false;

        final ViewParent parent = v.getParent();

        // Carousel insertion.

        int insertIndex = carousel.getInsertionIndex();
        // A negative insertion index means the drop was not over the carousel.
        if (insertIndex >= 0) {

            final int carouselSize = carousel.getChildCount();
            final int containerIndex;

            // Find the dragged item in the carousel, if present.

            {
                // containerIndex is the carousel position of the dragged item's copy, or -1 if it
                // has none; a basement drag can have one too.
                int checkIndex = -1;

                for (int n = 0; n < carouselSize; ++n) {

                    Object carouselTag = carousel.getChildAt(n).getTag();
                    if (dragTag.equals(carouselTag)) {

                        checkIndex = n;
                        break;
                    }
                }

                containerIndex = checkIndex;
            }

            if (parent == carousel) {

                int deltaIndex = insertIndex - containerIndex;

                // A delta of 0 or 1 drops the icon in front of or right after itself, which leaves
                // the order unchanged, so nothing is moved or saved. Moving from 2 to 5 gives
                // delta 3 and a final index of 4 once the icon is removed.
                if (containerIndex >= 0 && (deltaIndex < 0 || deltaIndex > 1)) {

                    // This is here to compensate for the fact that when the
                    // dock item for the drag has already moved, the insertion
                    // index is still oblivious to that and expects the carousel
                    // to contain the index item.

                    if (containerIndex < insertIndex) {
                        --insertIndex;
                    }

                    // Clamp to the carousel size.

                    if (insertIndex > carouselSize) {
                        insertIndex = carouselSize;
                    }

                    // The same view is removed and re-added, so its listeners, tag and label state
                    // travel with it.
                    carousel.removeViewAt(containerIndex);

                    carousel.addView(v, insertIndex);

                    saveCarouselOrder();
                }
            } else {

                // For a basement drag the same rule applies when a carousel copy already exists;
                // without one, any insertion index adds a new copy.
                boolean presentInCarousel = containerIndex >= 0;

                // Basement icon being inserted into carousel.

                if (!presentInCarousel || (presentInCarousel && (insertIndex - containerIndex < 0 || insertIndex - containerIndex > 1))) {

                    DockItem item = itemData.get(dragTag);
                    boolean informed = informedStates.get(dragTag);

                    // Remove the item if it's in the carousel. Otherwise
                    // this is a new addition.

                    if (presentInCarousel) {

                        // Also decrement the insertion index like above.

                        if (containerIndex < insertIndex) {
                            --insertIndex;
                        }

                        // The old copy is dropped, and a new one is built from the stored item
                        // data and informed state.
                        carousel.removeViewAt(containerIndex);
                    }

                    // insertCarouselItem clamps the index to the child count.
                    insertCarouselItem(insertIndex, informed, item.icon, dragTag);

                    saveCarouselOrder();
                }
            }
        } else if (parent == carousel) {

            // Basement icon removed from carousel.

            carousel.removeView(v);

            // The saved order then omits this id, so a later refill with that order gives the item
            // no carousel copy.
            saveCarouselOrder();
        }

        dragTag = null;

        // The insertion index is cleared so the next drag starts without an old target.
        carousel.clearInsertionIndex();

        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }


    /**
     * Empties every list, map and pane; savedOrder and the listeners are kept, so a later refill
     * follows the same saved order.
     */
    public final void clearAll() {
        items.clear();
        order.clear();
        insertedIndexes.clear();
        itemData.clear();
        informedStates.clear();
        carousel.setSelectedIndex(-1);
        carousel.removeAllViews();
        basement.removeAllViews();
    }

    /**
     * Counts child views in both panes, so an item with a basement entry and a carousel copy
     * counts twice.
     */
    public final int getItemCount() {
        return basement.getChildCount() + carousel.getChildCount();
    }

    /**
     * Only affects items added after this call, since addItem reads it while adding; the list is
     * stored as given.
     */
    public void setSkillsSavedOrder(List<String> order) {
        savedOrder = order;
    }

    /**
     * Until inflation has finished the hatch is unknown, so the listener is parked for
     * onFinishInflate.
     */
    public void setOpacityListener(OpacityListener listener) {
        if (hatch != null) {
            hatch.setOpacityListener(listener);
        }
        else {
            pendingOpacityListener = listener;
        }
    }
}
