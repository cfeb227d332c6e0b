package com.belvaren.massistant.service;

import static org.junit.Assert.assertEquals;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.RunningService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Units: the defaults follow the device's country; notebook_units changes them, the weather's formats follow. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class UnitsTest {
    @Test
    public void defaultsFollowTheCountryAndTheNotebookChangesThem() throws Exception {
        MAssistantService service = RunningService.start();
        UnitsService units = (UnitsService) service.findService("units");
        for (int i = 0; i < 100 && units.getWindspeed() == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("F", units.getDegree());
        assertEquals("+68", units.format2("degree_short", "20.2"));
        assertEquals("22 миль/ч", units.format2("windspeed_full", 10));

        RunningService.Dialog dialog = new RunningService.Dialog(service, "notebook_units").start(null);
        dialog.press("В градусах Цельсия").press("В метрах в секунду");
        assertEquals("Запомнила: градусы Цельсия, метры в секунду.", dialog.text());
        assertEquals("-3..+5", units.format2("degree_short", "-3.4..5"));
        assertEquals("10 м/с", units.format2("windspeed_full", 10));
    }
}
