package com.belvaren.massistant.dock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belvaren.massistant.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dock lists the skills, opens its hatch and basement, and keeps a reordering. */
@RunWith(RobolectricTestRunner.class)
public class DockViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<String>();

    @Test
    public void listsSkillsOpensBasementAndKeepsReorderingAfterRestart() {
        DockView dock = showDock();
        assertEquals(Arrays.asList("notebook", "alarm", "news"), carouselTags(dock));
        assertEquals(3, ((ViewGroup) dock.findViewById(R.id.dock_basement)).getChildCount());
        assertNull(dock.findViewWithTag("notebook").findViewById(R.id.itm_new_label));
        assertNotNull(dock.findViewWithTag("alarm").findViewById(R.id.itm_new_label));

        dock.openHatch();
        assertTrue(dock.isHatchVisible());
        CarouselView carousel = (CarouselView) dock.findViewById(R.id.dock_carousel);
        BasementHatchView hatch = (BasementHatchView) dock.findViewById(R.id.dock_hatch);
        carousel.toggleBasementHatch();
        assertFalse(hatch.isBasementClosed());
        carousel.toggleBasementHatch();
        assertTrue(hatch.isBasementClosed());
        assertEquals(Arrays.asList("opening false", "opaque", "translucent"), events);
        shadowOf(Looper.getMainLooper()).idle();

        // drag "news" to the front of the carousel
        View news = carousel.getChildAt(2);
        dock.onLongClick(news);
        Rect area = new Rect();
        carousel.getGlobalVisibleRect(area);
        touch(dock, news, MotionEvent.ACTION_DOWN, area);
        touch(dock, news, MotionEvent.ACTION_MOVE, area);
        touch(dock, news, MotionEvent.ACTION_UP, area);
        assertEquals(Arrays.asList("news", "notebook", "alarm"), carouselTags(dock));

        DockView restarted = showDock();
        assertEquals(Arrays.asList("news", "notebook", "alarm"), carouselTags(restarted));
    }

    private DockView showDock() {
        DockView dock = new DockView(activity, null);
        dock.onFinishInflate();
        dock.setSkillsSavedOrder(OrderStore.getInstance(activity).loadOrder());
        dock.setOnOpeningListener(new OpeningListener() {
            @Override
            public void onOpening(boolean opaque) {
                events.add("opening " + opaque);
            }

            @Override
            public void onClosing() {
                events.add("closing");
            }
        });
        dock.setOpacityListener(new OpacityListener() {
            @Override
            public void onOpaque() {
                events.add("opaque");
            }

            @Override
            public void onTranslucent() {
                events.add("translucent");
            }
        });
        dock.addItem("notebook", true, item(3, "Блокнот"));
        dock.addItem("alarm", false, item(2, "Будильник"));
        dock.addItem("news", true, item(1, "Новости"));
        activity.setContentView(dock);
        shadowOf(Looper.getMainLooper()).idle();
        return dock;
    }

    private DockItem item(int order, String title) {
        DockItem item = new DockItem();
        item.order = order;
        item.inBasement = true;
        item.title = title;
        item.icon = activity.getResources().getDrawable(R.drawable.ic_subject_notebook);
        return item;
    }

    private static void touch(DockView dock, View item, int action, Rect area) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, area.left + 1, area.centerY(), 0);
        dock.onTouch(item, event);
        event.recycle();
    }

    private static List<String> carouselTags(DockView dock) {
        ViewGroup carousel = (ViewGroup) dock.findViewById(R.id.dock_carousel);
        List<String> tags = new ArrayList<String>();
        for (int i = 0; i < carousel.getChildCount(); i++) {
            tags.add((String) carousel.getChildAt(i).getTag());
        }
        return tags;
    }
}
