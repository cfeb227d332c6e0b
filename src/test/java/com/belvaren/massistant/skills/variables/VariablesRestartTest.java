package com.belvaren.massistant.skills.variables;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.belvaren.massistant.RunningService;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.skills.variables.types.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Variables keep their values when the app's process starts again. */
@RunWith(RobolectricTestRunner.class)
public class VariablesRestartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A new process: the service starts (declarations read again), a skill declares its own. */
    private VariableStore restart() throws Exception {
        VariableStore store = VariableStore.getInstance(RunningService.start());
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
}
