package com.belvaren.massistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fixed ids that the code inlines resolve to the resources of their names. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fixedIdsNameTheirResources() {
        assertEquals("hello", context.getResources().getResourceEntryName(StringIds.hello));
        assertEquals(context.getString(R.string.app_name), context.getString(StringIds.app_name));
        assertEquals("web_canvas", context.getResources().getResourceEntryName(DrawableIds.web_canvas));
        assertNotNull(context.getDrawable(DrawableIds.icon));
        assertEquals(R.attr.foreground, VolumeIndicatorStyleable.VolumeIndicator[VolumeIndicatorStyleable.VolumeIndicator_foreground]);
    }
}
