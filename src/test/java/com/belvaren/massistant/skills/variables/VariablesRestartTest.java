package com.belvaren.massistant.skills.variables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.skills.core.SkillVariableLoader;
import com.belvaren.massistant.skills.variables.types.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Variables keep their values when the app's process starts again. */
@RunWith(RobolectricTestRunner.class)
public class VariablesRestartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** What a new process starts with: no singletons, declarations read again. */
    private VariableStore restart() throws Exception {
        for (Class<?> c : new Class<?>[] {VariableStore.class, PreferenceStore.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        VariableStore store = VariableStore.getInstance(context);
        store.addVariables(SkillVariableLoader.getInstance(context).loadVariables());
        store.addVariables(declarations());
        return store;
    }

    private static List declarations() {
        List list = new ArrayList();
        VariableDefinition count = new VariableDefinition();
        count.setName("hello.count");
        count.setType(VariableType.INTEGER);
        count.setDefaultValue("0");
        list.add(count);
        VariableDefinition day = new VariableDefinition();
        day.setName("hello.day");
        day.setType(VariableType.DATE);
        list.add(day);
        return list;
    }

    @Test
    public void valuesSurviveRestart() throws Exception {
        VariableStore store = restart();
        assertEquals(0, store.getValue("hello.count"));
        store.setValue("hello.count", "3");
        store.put("hello.task.alarm", new Time(7, 30));
        PreferenceStore.getInstance(context).set("user_name", "Аня");

        store = restart();
        assertEquals(3, store.getValue("hello.count"));
        assertEquals(new Time(7, 30), store.get("hello.task.alarm"));
        assertEquals("Аня", PreferenceStore.getInstance(context).getString("user_name"));
        assertEquals(VariableType.STRING, store.getDefinition("profile.name").getType());
    }

    @Test
    public void unparsableDateStoresNoValue() throws Exception {
        VariableStore store = restart();
        store.setValue("hello.day", "31.12.2024");
        assertEquals(Calendar.DECEMBER, ((Calendar) store.getValue("hello.day")).get(Calendar.MONTH));
        store.setValue("hello.day", "не дата");
        assertNull(store.getValue("hello.day"));
    }
}
