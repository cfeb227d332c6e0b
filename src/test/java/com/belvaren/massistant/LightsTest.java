package com.belvaren.massistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belvaren.massistant.service.AbstractModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "lights" module: the torch through the camera, and the white screen. */
@RunWith(RobolectricTestRunner.class)
public class LightsTest {

    @Test
    public void theTorchSwitchesAndTheScreenLightOpensAndATapReturnsToMain() throws Exception {
        MAssistantService service = RunningService.start();
        AbstractModule lights = service.findService("lights");
        assertEquals("true", lights.getProperty("isFlashlightSupported"));
        lights.invoke(null, "turnOnFlashlight", null);
        assertEquals("true", lights.getProperty("isFlashLightOn"));
        lights.invoke(null, "turnOffFlashlight", null);
        assertEquals("false", lights.getProperty("isFlashLightOn"));

        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(Boolean.TRUE, lights.invoke(main, "turnOnScreenLight", null));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ScreenLight.class.getName(), opened.getComponent().getClassName());
        ScreenLight light = Robolectric.buildActivity(ScreenLight.class, opened).setup().get();
        assertEquals(1.0f, light.getWindow().getAttributes().screenBrightness, 0.0f);
        ((android.view.ViewGroup) light.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(light.isFinishing());
        assertEquals(Main.class.getName(), shadowOf(light).getNextStartedActivity().getComponent().getClassName());
    }
}
