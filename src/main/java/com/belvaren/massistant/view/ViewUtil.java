/*
 * A single shared instance drives the question screen. showQuestion stores the root group, gallery
 * container, handler, histories and level that later posted tasks and the static helpers read. It
 * lays out the phrase bubble and the web view found under id 48, and builds the input view through
 * a ContentViewFactory chosen by step type. It then slides the girlView and background views up or
 * down, one animation at a time, through the animating flag and pendingMoves. Phrase text goes to
 * the web view as HTML or a URL, or is rendered into a bubble image by posted tasks. History holds
 * the two parcelable slots shown by showHistory.
 */
package com.belvaren.massistant.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.ActionHandler;
import com.belvaren.massistant.engine.ScriptStep;
import com.belvaren.massistant.engine.StateType;
import com.belvaren.massistant.service.Position;

import java.net.URL;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Pattern;

public class ViewUtil {
    static final String TAG = ViewUtil.class.getSimpleName();
    /**
     * Shared by every renderToBitmap call, and keeps the last bitmap attached until the next call
     * replaces it.
     */
    final Canvas canvas = new Canvas();
    final Rect tempRect = new Rect();
    ViewGroup rootGroup;
    ViewGroup galleryContainer;
    private Context context;
    Handler handler;
    /**
     * Two slots, index 0 newest and index 1 older; set by showQuestion or shiftHistory and read by
     * showHistory.
     */
    History[] histories;
    /**
     * True from the start of a moveGirl animation until stopAnimating clears it; while set,
     * queueMove parks requests in pendingMoves instead of animating.
     */
    boolean animating;
    /**
     * Level passed to showQuestion; level 1 blanks plain-text phrases, shows the small progress
     * bar and leaves the newest history's view mode unchanged.
     */
    int level;
    String phraseText;
    static ViewUtil instance;
    /**
     * Paired by index with histories: slot 0 fills previousPhrase and previousAnswer, slot 1 the
     * pre-previous views.
     */
    final int[] historyImageIds = new int[]{R.id.previousPhrase, R.id.prePreviousPhrase};
    final int[] historyTextIds = new int[]{R.id.previousAnswer, R.id.prePreviousAnswer};
    /**
     * Last state requested from moveGirl, compared there so that asking for the current state
     * again does not animate.
     */
    private boolean girlUp = false;
    /**
     * Matched with find(), so an html block anywhere in the text, with at least one character
     * inside and spanning newlines, sends the text to the web view as markup.
     */
    private final Pattern htmlPattern = Pattern.compile("<html>(.|\n)+</html>");
    ViewMode viewMode = ViewMode.NORMAL_MODE;
    boolean busy = false;
    int pendingScale = 0;
    /**
     * Raw list of ModeViewPair entries; runPendingMove takes from the tail, so the latest queued
     * move runs first and earlier ones keep waiting.
     */
    private LinkedList pendingMoves = new LinkedList();
    final Runnable scrollToBottom = new ViewUtilUpdateTask(this);
    /**
     * Built once per instance and shared by every view passed to fadeIn, fadeOut and
     * holdInvisible.
     */
    private Animation fadeInAnimation, fadeOutAnimation, holdAnimation;

    /**
     * Both fades run 750 ms and keep their end alpha; holdAnimation goes from 0 to 0 with no
     * duration set, so with fillAfter it only keeps a view fully transparent.
     */
    private ViewUtil() {
        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(750);
        fadeInAnimation.setFillAfter(true);

        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(750);
        fadeOutAnimation.setFillAfter(true);

        holdAnimation = new AlphaAnimation(0, 0);
        holdAnimation.setFillAfter(true);
    }

    /**
     * Created lazily on first call; after reset() the next call builds a fresh instance with
     * default state and new animations.
     */
    public static ViewUtil getInstance() {
        if (instance == null) {
            instance = new ViewUtil();
        }
        return instance;
    }

    /**
     * Pushes the image's drawable into slot 0 and moves slot 0's into slot 1, dropping the old
     * slot 1; needs at least two entries. Because History.setDrawable ignores null and non-bitmap
     * drawables, such an image leaves slot 0 unchanged while slot 1 still receives slot 0's
     * drawable.
     */
    public static void rotateHistory(History[] histories, ImageView image) {
        if (histories != null) {
            histories[1].setDrawable(histories[0].getDrawable());
            histories[0].setDrawable(image.getDrawable());
        }
    }

    /**
     * Same shift for answer texts, which also remembers the array for showHistory; unlike
     * rotateHistory it does not accept a null array.
     */
    public final void shiftHistory(History[] histories, String answer) {
        this.histories = histories;
        histories[1].setText(histories[0].getText());
        histories[0].setText(answer);
    }

    /**
     * Uses the context stored by showQuestion or moveGirl; that context may be null only once the
     * display metrics are already cached.
     */
    int toPixels(int dp) {
        return dpToPx(context, dp);
    }

    private static volatile DisplayMetrics displayMetrics;

    /**
     * Double-checked locking on the volatile field: the first caller's context supplies the
     * default display's metrics once, and they are reused afterwards; reset() does not clear them
     * and nothing here reads them again.
     */
    private static DisplayMetrics getDisplayMetrics(Context ctx) {
        if (displayMetrics == null) {
            synchronized (ViewUtil.class) {
                if (displayMetrics == null) {
                    displayMetrics = new DisplayMetrics();
                    WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    display.getMetrics(displayMetrics);
                }
            }
        }
        return displayMetrics;
    }

    public static void reset() {
        instance = null;
    }

    /**
     * Scales by densityDpi / 160 and rounds: at 240 dpi, 90 dp gives 90 × 1.5 = 135 px, and −55 dp
     * gives −82.5, which Math.round turns into −82.
     */
    public final static int dpToPx(Context context, int dp) {
        float density = getDisplayMetrics(context).densityDpi;
        float ratio = density / 160.0f;
        return Math.round(((float) dp) * ratio);
    }

    public static void init() {
    }

    private void setRightMarginDp(View v, int margin) {
        setRightMargin(v, toPixels(margin));
    }

    /**
     * Inverse of dpToPx without rounding: 135 px at 240 dpi gives 90.0 dp.
     */
    public final static float pxToDp(Context context, int px) {
        return px / (getDisplayMetrics(context).densityDpi / 160f);
    }

    /**
     * The view's layout params must be MarginLayoutParams or the cast throws; setting them back
     * makes the change take effect on the next layout.
     */
    static void setRightMargin(final View view, final int marginPx) {
        final ViewGroup.MarginLayoutParams viewLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        viewLayoutParams.rightMargin = marginPx;
        view.setLayoutParams(viewLayoutParams);
    }

    /**
     * Runs when the requested state already holds; it removes only the newest queued move and
     * hands it to queueMove, which runs it or queues it again if an animation is running.
     */
    final void runPendingMove() {
        if (!pendingMoves.isEmpty()) {
            ModeViewPair pair = (ModeViewPair) pendingMoves.removeLast();
            queueMove(pair.getMode(), pair.getContainer());
        }
    }

    /**
     * Moves the girlView and background views by 90 dp together with one shared
     * TranslateAnimation. Going up runs from 0 to −90 dp, and going down from −90 dp back to 0;
     * fillAfter keeps the end offset. At 160 dpi that is 0 to −90 px or −90 to 0 px. animating
     * stays true until stopAnimating runs.
     */
    public final void moveGirl(final boolean upState, final ViewGroup group) {
        new StringBuilder("girl is ").append(girlUp ? "up" : "down").append(" and wants to go ").append(upState ? "up" : "down").toString();
        // Nothing to animate, so the next pending move is started here so queued requests still
        // get processed.
        if (upState == girlUp) {
            runPendingMove();
            return;
        }
        girlUp = upState;
        animating = true;
        // Stored before the toPixels calls below, which read this field.
        context = group.getContext();
        final int girlAnimationDistance = toPixels(upState ? -90 : 90);

        final View girlView = group.findViewById(R.id.girlView);
        final View backgroundView = group.findViewById(R.id.background);
        final int startDelta = toPixels(upState ? 0 : -90);

        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, startDelta, Animation.ABSOLUTE, startDelta + girlAnimationDistance);
        animation.setDuration(2000);
        animation.setFillAfter(true);

        animation.setAnimationListener(new AnimationEndHandler(this));

        backgroundView.startAnimation(animation);
        girlView.startAnimation(animation);
    }

    /**
     * Only TEXT_EDIT moves up; every other step type moves down. While an animation runs, the
     * request is queued with its container instead.
     */
    public final void queueMove(final StateType mode, final ViewGroup group) {
        if (animating) {
            pendingMoves.add(new ModeViewPair(mode, group));
            return;
        }
        moveGirl(mode == StateType.TEXT_EDIT, group);
    }

    /**
     * Inflates a new select_gallery, fills it with the params in SELECT mode and replaces whatever
     * the container held.
     */
    public static void showGallery(Context baseContext, ViewGroup galleryContainer, Map params, ActionHandler actionHandler) {
        ReactsIndicatedGallery reactsIndicatedGallery = (ReactsIndicatedGallery) View.inflate(baseContext, R.layout.select_gallery, null);
        reactsIndicatedGallery.setItems(params, actionHandler, StateType.SELECT);
        galleryContainer.removeAllViews();
        galleryContainer.addView(reactsIndicatedGallery);
    }

    /**
     * Entry point for each step. It does nothing for a null step or after reset() cleared the
     * instance. Otherwise it stores the views, handler, histories and level used later, lays out
     * the bubble and web view, and builds the input view unless the step is WEB_SERVICE. It then
     * shows the phrase.
     */
    public final void showQuestion(ViewGroup girlContainer, final ViewGroup rootGroup, ViewGroup galleryContainer, ActionHandler actionHandler, Handler handler, ScriptStep scriptStep, History[] history, int level, final View.OnClickListener onClickListener) {
        if ((scriptStep == null) || (instance == null)) {
            return;
        }

        context = rootGroup.getContext();
        this.handler = handler;

        this.rootGroup = rootGroup;
        this.galleryContainer = galleryContainer;
        histories = history;
        this.level = level;
        phraseText = scriptStep.getTarget();
        // Stops any animation still running on the container before its contents are replaced.
        galleryContainer.clearAnimation();

        final View currentPhraseScroll = this.rootGroup.findViewById(R.id.currentPhraseScroll);
        // The negative bottom margin of −55 dp lets the bubble extend below the top edge of the
        // girlStub it is placed above.
        int bottomMargin = toPixels(-55);
        ViewUtil.setAbove(currentPhraseScroll, R.id.girlStub);
        currentPhraseScroll.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentPhraseScroll.getLayoutParams();
        layoutParams.rightMargin = toPixels(10);
        layoutParams.bottomMargin = bottomMargin;
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        currentPhraseScroll.setLayoutParams(layoutParams);
        currentPhraseScroll.setBackgroundResource(R.drawable.question);
        final Drawable background = currentPhraseScroll.getBackground();
        // mutate() gives this view its own drawable state, so restoring full alpha does not change
        // other users of the question drawable.
        background.mutate().setAlpha(255);

        // Looked up by id 48 in rootGroup's parent, so rootGroup must already be attached to a
        // parent holding that view.
        final View webView = ((ViewGroup) this.rootGroup.getParent()).findViewById(48);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        rlParams.leftMargin = rlParams.rightMargin = toPixels(20);
        // Bottom margin is minus the full display height in pixels, taken from the cached metrics.
        rlParams.bottomMargin = -getDisplayMetrics(context).heightPixels;
        webView.setLayoutParams(rlParams);
        webView.setBackgroundColor(0);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // With animate false this shows currentPhrase, hides and clears the progress text, and
        // hides progressBar2.
        showPhrase(null, this.rootGroup, false);
        StateType mode = scriptStep.getType();
        // WEB_SERVICE steps get no new input view and no move, so the previous gallery contents
        // and position stay.
        if (mode != StateType.WEB_SERVICE) {
            ContentViewFactory factory;
            // IF steps use the select factory and TIME_EDIT gets a new factory on each call. Any
            // other type falls back to the reacts gallery, like SELECT.
            switch (mode) {
                case DATE_EDIT:
                    factory = DateEditFactory.getInstance();
                    break;
                case IF:
                    factory = SelectViewFactory.getInstance();
                    break;
                case SELECT:
                    factory = ReactsGalleryFactory.getInstance();
                    break;
                case TIME_EDIT:
                    factory = new TimeEditFactory();
                    break;
                case TEXT_EDIT:
                    factory = TextEditFactory.getInstance();
                    break;
                case TWO_TEXT_EDITS:
                    factory = TwoTextEditFactory.getInstance();
                    break;
                default:
                    factory = ReactsGalleryFactory.getInstance();
                    break;
            }
            View inputView = factory.createView(rootGroup.getContext(), actionHandler, scriptStep, galleryContainer, onClickListener);
            galleryContainer.removeAllViews();
            galleryContainer.addView(inputView);
            queueMove(scriptStep.getType(), girlContainer);
        }
        // The phrase is shown for every step type, WEB_SERVICE included.
        ImageView currentPhrase = (ImageView) rootGroup.findViewById(R.id.currentPhrase);
        showContent(rootGroup, currentPhrase, phraseText, scriptStep.getType());
        currentPhrase.setVisibility(View.VISIBLE);
    }

    /**
     * data is true for a URL and sets initial scale 0, the WebView default, while inline HTML is
     * shown at 100 percent; the load itself is posted to the web view's queue through
     * WebPageLoader.
     */
    private void loadHtml(WebView webView, String content, boolean data, ImageView image, StateType mode) {
        webView.setInitialScale(data ? 0 : 100);
        webView.post(new WebPageLoader(this, data, webView, image, mode, content));
    }

    void showContent(ViewGroup container, ImageView image, String phraseText, StateType mode) {
        pendingScale = 0;
        if (phraseText != null && htmlPattern.matcher(phraseText).find()) {
            loadHtml((WebView) ((ViewGroup) container.getParent()).findViewById(48), phraseText, false, image, mode);
        } else {
            boolean url = false;
            if (phraseText != null) {
                try {
                    // Only parses: any exception, such as MalformedURLException for text without a
                    // known protocol, leaves url false.
                    new URL(phraseText);
                    url = true;
                } catch (Exception dummy) {
                }

            }

            if (url) {
                loadHtml((WebView) ((ViewGroup) container.getParent()).findViewById(48), phraseText, true, image, mode);
            } else {
                View targetView = container.findViewById(R.id.invisibleTextView);

                // At level 1 the bubble is rendered from empty text instead of the phrase.
                if (level == 1) {
                    ((TextView) targetView).setText("");
                } else {
                    ((TextView) targetView).setText(phraseText);
                }
                showBubble(targetView, image, mode);
            }
        }
    }

    void showBubble(View targetView, ImageView image, StateType mode) {
        postBubble(targetView, image, mode, true, null);
    }

    /**
     * Measurement is deferred by posting MeasureWaitTask to the view's queue; showOnFail and
     * onReady are passed through unchanged.
     */
    private void postBubble(View visibleView, ImageView image, StateType mode, boolean showOnFail, Runnable onReady) {
        visibleView.post(new MeasureWaitTask(this, visibleView, image, showOnFail, mode, onReady));
    }

    /**
     * Needs RelativeLayout params or the cast throws; adds the ABOVE rule without clearing other
     * rules.
     */
    public static void setAbove(View view, int anchorId) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ABOVE, anchorId);
        view.setLayoutParams(layoutParams);
    }


    /**
     * Shows progressBar2 and the progress text in place of currentPhrase, which becomes GONE;
     * showPhrase reverses this.
     */
    public static void showProgressText(final ViewGroup container, String progressText) {
        final View progressBar = container.findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.VISIBLE);
        final TextView progressTextView = (TextView) container.findViewById(R.id.progressTextView);
        progressTextView.setVisibility(View.VISIBLE);
        progressTextView.setText(progressText);
        final View view = container.findViewById(R.id.currentPhrase);
        view.setVisibility(View.GONE);
    }

    public static void setProgressText(final ViewGroup container, String progressText) {
        ((TextView) container.findViewById(R.id.progressTextView)).setText(progressText);
    }

    /**
     * Reads the first Position as x = total and y = progress; either one negative switches to an
     * indeterminate bar with everything zeroed. Otherwise a second Position's y becomes secondary
     * progress: (10, 3) then (0, 7) gives max 10, progress 3 and secondary 7. Null or empty input
     * changes nothing.
     */
    public static void updateProgressBar(ViewGroup container, Position... items) {
        final ProgressBar progressBar = (ProgressBar) container.findViewById(R.id.progressBar2);
        if ((items != null) && (items.length != 0)) {
            Position item = items[0];
            int total = item.getX();
            final int progress = item.getY();
            if ((total < 0) || (progress < 0)) {
                progressBar.setMax(0);
                progressBar.setProgress(0);
                progressBar.setSecondaryProgress(0);
                progressBar.setIndeterminate(true);
                progressBar.refreshDrawableState();
            } else {
                progressBar.setIndeterminate(false);
                progressBar.setMax(total);
                progressBar.setProgress(progress);
                if (items.length > 1) {
                    progressBar.setSecondaryProgress(items[1].getY());
                }
            }

        }
    }

    /**
     * When animating with progress text present, that text is copied into invisibleTextView and
     * captured as a bubble in OBSERVER mode with showOnFail false, and ImageResetTask is handed
     * over to run when ready. Otherwise currentPhrase shows at once and the progress text is
     * hidden and cleared. progressBar2 is hidden either way.
     */
    public final void showPhrase(History[] histories, final ViewGroup container, boolean animate) {
        final TextView progressTextView = (TextView) container.findViewById(R.id.progressTextView);
        final View currentPhrase = container.findViewById(R.id.currentPhrase);
        if (animate && !TextUtils.isEmpty(progressTextView.getText())) {
            ((TextView) container.findViewById(R.id.invisibleTextView)).setText(progressTextView.getText());
            ImageView phraseImageView = (ImageView) container.findViewById(R.id.currentPhrase);
            postBubble(progressTextView, phraseImageView, StateType.OBSERVER, false, new ImageResetTask(histories, phraseImageView, currentPhrase, progressTextView));
        } else {
            currentPhrase.setVisibility(View.VISIBLE);
            progressTextView.setVisibility(View.GONE);
            progressTextView.setText("");
        }

        final View progressBar = container.findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Each item slides up from one parent height below into place over 500 ms, item i starting
     * after (i + 1) × 200 ms: three items start at 200, 400 and 600 ms, and the last finishes at
     * 1100 ms.
     */
    public static void animateGalleryItems(ViewGroup galleryContainer) {
        if (galleryContainer != null) {
            galleryContainer.clearAnimation();
            final ReactsGallery reactsGallery = (ReactsGallery) galleryContainer.findViewById(R.id.gallery);
            if (reactsGallery != null) {
                ViewGroup linearLayout = (ViewGroup) (reactsGallery).getItemsLayout();
                if (linearLayout != null) {
                    int childrenCount = linearLayout.getChildCount();
                    for (int i = 0; i < childrenCount; i++) {
                        TranslateAnimation animation = new TranslateAnimation
                                (Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF, 0f);
                        animation.setStartOffset((i + 1) * 200);
                        animation.setDuration(500);

                        linearLayout.getChildAt(i).startAnimation(animation);
                    }
                }

            }
        }
    }

    /**
     * Same 90 dp that moveGirl translates by.
     */
    public final int getSlideDistance() {
        return toPixels(90);
    }

    public final boolean isGirlUp() {
        return girlUp;
    }

    public final void fadeIn(View textView) {
        if (textView != null) {
            textView.startAnimation(this.fadeInAnimation);
        }
    }

    public final void fadeOut(View textView) {
        if (textView != null) {
            textView.startAnimation(this.fadeOutAnimation);
        }
    }

    public final void holdInvisible(View textView) {
        if (textView != null) {
            textView.startAnimation(this.holdAnimation);
        }
    }

    /**
     * This and the following static forwarders take the ViewUtil instance explicitly and reach its
     * instance helpers and fields through it.
     */
    static int pixelsFor(ViewUtil util, int dp) {
        return util.toPixels(dp);
    }

    /**
     * Draws the view at its current size through the shared canvas into a new ARGB_8888 bitmap.
     * Density 0 marks the bitmap as having no density, so it is not rescaled when drawn. A view
     * with zero width or height makes createBitmap throw.
     */
    static Bitmap renderToBitmap(ViewUtil util, View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            bitmap.setDensity(0);
            util.canvas.setBitmap(bitmap);
            view.draw(util.canvas);
        }
        return bitmap;
    }

    /**
     * A rule value of 0 removes the alignment; views without RelativeLayout params are left
     * untouched.
     */
    static void setAlignParentTop(View view, boolean alignTop) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, alignTop ? RelativeLayout.TRUE : 0);
            view.setLayoutParams(params);
        }
    }

    /**
     * ImageRefreshTask runs 200 ms later rather than on the next pass of the queue.
     */
    static void postBubbleCapture(ViewUtil util, View view, ImageView image, StateType mode) {
        view.postDelayed(new ImageRefreshTask(util, view, image, mode), 200L);
    }

    /**
     * Sets rootGroup's and group's right margins to 40 dp, but adds 40 dp to the web view's
     * current margin, so that margin grows with each call. isQuestionShifted tests for exactly
     * this 40 dp, and clearRightMargin sets a margin back to 0.
     */
    static void moveQuestionToHistory(ViewUtil util, ViewGroup group) {
        util.setRightMarginDp(util.rootGroup, 40);
        View webView = ((ViewGroup) util.rootGroup.getParent()).findViewById(48);
        setRightMargin(webView, ((ViewGroup.MarginLayoutParams) webView.getLayoutParams()).rightMargin + util.toPixels(40));
        group.setBackgroundResource(R.drawable.last_question);
        util.setRightMarginDp(group, 40);
    }

    static void showContentFor(ViewUtil util, ViewGroup container, ImageView image, String phraseText, StateType mode) {
        util.showContent(container, image, phraseText, mode);
    }

    static void postBubbleBitmap(ViewUtil util, ImageView image, Bitmap bitmap, StateType mode) {
        // The image must sit two levels below a ViewGroup, which becomes the parent handed to
        // LayoutAdjustTask.
        ViewGroup parent = (ViewGroup) image.getParent().getParent();
        image.post(new LayoutAdjustTask(util, parent, bitmap, mode, image));
    }

    static void clearRightMargin(ViewUtil util, View view) {
        util.setRightMarginDp(view, 0);
    }

    static void showBubbleFor(ViewUtil util, View targetView, ImageView image, StateType mode) {
        util.showBubble(targetView, image, mode);
    }

    // height left above the topmost visible gallery item, or the view's own height
    static int getAvailableHeight(ViewUtil util, View view) {
        int height = view.getHeight();
        if (util.galleryContainer != null) {
            int[] location = new int[2];
            ReactsGallery gallery = (ReactsGallery) util.galleryContainer.findViewById(R.id.gallery);
            if (gallery != null && gallery.getChildCount() != 0) {
                View itemsView = gallery.getItemsLayout();
                if (itemsView instanceof ViewGroup) {
                    ViewGroup items = (ViewGroup) itemsView;
                    // Keeps the smallest on-screen y among visible items, so items at 900 and 760
                    // give 760, and a bottom background padding of 20 then yields 740. If no item
                    // is visible, the view's own height stays.
                    int top = Integer.MAX_VALUE;
                    for (int i = 0; i < items.getChildCount(); i++) {
                        View child = items.getChildAt(i);
                        if (child.getVisibility() == View.VISIBLE) {
                            child.getLocationOnScreen(location);
                            if (location[1] < top) {
                                top = location[1];
                            }
                        }
                    }
                    if (top != Integer.MAX_VALUE) {
                        // Once a visible item is found, the view must have a background to read
                        // padding from.
                        Drawable background = view.getBackground();
                        Rect padding = new Rect();
                        background.getPadding(padding);
                        height = top - padding.bottom;
                    }
                }
            }
        }
        return height;
    }

    /**
     * Needs showQuestion to have set rootGroup, galleryContainer and handler. Previous answer and
     * phrase are hidden when the bubble has no ABOVE anchor or the input view holds an editText.
     * progressBar is visible only at level 1.
     */
    static void onPhraseShown(ViewUtil util, View view) {
        view.post(util.scrollToBottom);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) util.rootGroup.findViewById(R.id.currentPhraseScroll)
                .getLayoutParams();
        View editText = util.galleryContainer.findViewById(R.id.editText);
        if (layoutParams.getRules()[RelativeLayout.ABOVE] == 0 || editText != null) {
            util.rootGroup.findViewById(R.id.previousAnswer).setVisibility(View.INVISIBLE);
            util.rootGroup.findViewById(R.id.previousPhrase).setVisibility(View.INVISIBLE);
        }
        ProgressBar progressBar = (ProgressBar) util.rootGroup.findViewById(R.id.progressBar);
        if (util.level == 1) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
        // Invalidating the indeterminate drawable asks it to redraw after the visibility change.
        progressBar.getIndeterminateDrawable().invalidateSelf();
        // Message what 48 carries the level in arg1 and the current view mode's ordinal in arg2.
        Message message = new Message();
        message.what = 48;
        message.arg1 = util.level;
        message.arg2 = util.viewMode.ordinal();
        util.handler.sendMessage(message);
    }

    /**
     * True only when rootGroup's right margin equals 40 dp exactly, as moveQuestionToHistory sets
     * it.
     */
    static boolean isQuestionShifted(ViewUtil util) {
        int shift = util.toPixels(40);
        return ((ViewGroup.MarginLayoutParams) util.rootGroup.getLayoutParams()).rightMargin == shift;
    }

    /**
     * Clears the flag that makes queueMove park requests; the result is always false.
     */
    static boolean stopAnimating(ViewUtil util) {
        util.animating = false;
        return false;
    }

    /**
     * Fills both history slots. A phrase image taller than half the display is cropped, and the
     * crop replaces the stored image. Images narrower than 280 dp get the MANY_LETTERS_MODE margin
     * and others the NORMAL_MODE margin; a drawable without a bitmap uses the slot's saved mode. A
     * missing image or text hides the matching view.
     */
    static void showHistory(ViewUtil util) {
        if (util.histories != null) {
            for (int i = 0; i < 2; i++) {
                TextView answerView = (TextView) util.rootGroup.findViewById(util.historyTextIds[i]);
                ImageView phraseView = (ImageView) util.rootGroup.findViewById(util.historyImageIds[i]);
                Context context = util.rootGroup.getContext();
                History history = util.histories[i];
                int maxHeight = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() / 2;
                BitmapDrawable drawable = history.getDrawable();
                // keep only the bottom half-screen of a tall phrase image
                if (drawable != null && drawable.getBitmap().getHeight() > maxHeight) {
                    Bitmap bitmap = drawable.getBitmap();
                    // Display height 1280 gives maxHeight 640, so a 1000 px tall image is cut from
                    // y = 360 to its bottom edge.
                    Bitmap cropped = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - maxHeight, bitmap.getWidth(), maxHeight);
                    String croppedMsg = "new cropped height = " + cropped.getHeight();
                    history.setDrawable(new BitmapDrawable(cropped));
                }
                BitmapDrawable shownDrawable = history.getDrawable();
                if (shownDrawable != null) {
                    phraseView.setImageDrawable(shownDrawable);
                    phraseView.setVisibility(View.VISIBLE);
                    Bitmap bitmap = shownDrawable.getBitmap();
                    int margin;
                    if (bitmap != null) {
                        if (bitmap.getWidth() < util.toPixels(280)) {
                            margin = util.toPixels(ViewMode.MANY_LETTERS_MODE.rightMarginDp);
                        } else {
                            margin = util.toPixels(ViewMode.NORMAL_MODE.rightMarginDp);
                        }
                    } else {
                        margin = util.toPixels(history.viewMode.rightMarginDp);
                    }
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) phraseView.getLayoutParams();
                    layoutParams.rightMargin = margin;
                    phraseView.setLayoutParams(layoutParams);
                    String marginMsg = "history margin = " + margin;
                } else {
                    phraseView.setVisibility(View.INVISIBLE);
                }
                answerView.setBackgroundResource(R.drawable.last_answer);
                String text = history.getText();
                if (text != null) {
                    answerView.setText(text);
                    answerView.setVisibility(View.VISIBLE);
                } else {
                    answerView.setVisibility(View.INVISIBLE);
                }
            }
            // At levels other than 1 the newest slot records the current view mode, used later
            // when its bitmap is missing.
            if (util.level != 1) {
                util.histories[0].viewMode = util.viewMode;
            }
        }
    }

    /**
     * Parcelable record for one history slot: view mode, answer text and phrase bitmap.
     */
    public static class History implements Parcelable {
        public static final Creator CREATOR = new HistoryParcelCreator();
        ViewMode viewMode = ViewMode.NORMAL_MODE;
        private String text;
        private BitmapDrawable drawable;

        public History() {
        }

        /**
         * Reads in the order writeToParcel writes: mode ordinal, text, bitmap. Ordinal 0 or out of
         * range keeps the default mode. Any exception stops reading and leaves the remaining
         * fields at their defaults.
         */
        public History(Parcel parcel) {
            try {
                if (parcel != null) {
                    int mode = parcel.readInt();
                    if ((mode > 0) && (mode < ViewMode.values().length)) {
                        viewMode = ViewMode.values()[mode];
                    }

                    text = parcel.readString();
                    Bitmap bitmap = parcel.readParcelable(null);
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(bitmap);
                    }
                }
            } catch (Exception e) {
                final String msg = "can't read history from parcel, e = " + e.getMessage();
            }
        }

        public final String getText() {
            return text;
        }

        public final void setText(String newText) {
            text = newText;
        }

        public final BitmapDrawable getDrawable() {
            return drawable;
        }

        /**
         * Accepts only BitmapDrawable; null or any other drawable leaves the current one in place,
         * so this cannot clear a slot.
         */
        public final void setDrawable(Drawable drawable) {
            if ((drawable instanceof BitmapDrawable)) {
                this.drawable = (BitmapDrawable) drawable;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // A null mode is written as 0, which the reading constructor treats as the default.
            parcel.writeInt(viewMode == null ? 0 : viewMode.ordinal());
            parcel.writeString(text);
            parcel.writeParcelable(drawable == null ? null : drawable.getBitmap(), flags);
        }
    }
}
