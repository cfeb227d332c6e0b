package com.belvaren.massistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvaren.massistant.skills.DirectorySkill;
import com.belvaren.massistant.skills.SkillManager;
import com.belvaren.massistant.skills.TestSkills;
import com.belvaren.massistant.skills.variables.VariableStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

/** The notebook: reminders with their switches, the personal settings and their dialogs, back to Main. */
@RunWith(RobolectricTestRunner.class)
public class NotepadTest {
    private static final String SKILL = TestSkills.dialog("hello",
            "<Variable Name=\"morning.enabled\" Type=\"BOOLEAN\" DefaultValue=\"true\"/>"
            + "<Machine Name=\"hello\" Idle=\"START\"><State Name=\"START\" Label=\"Привет!\"/></Machine>"
            + "<Task name=\"morning\" timeStart=\"9:00\" frequency=\"daily\"/>"
            + "<Machine Name=\"hello_morning\" Idle=\"DONE\"><State Name=\"DONE\" Label=\"Готово\"/></Machine>");

    private final Context context = RuntimeEnvironment.getApplication();
    private MAssistantService service;

    private void start() throws Exception {
        TestSkills.zip(new File(TestSkills.root(context), "hello.zip"), "hello", SKILL);
        service = RunningService.start();
        // the skill has been opened once, so its task is listed
        ((DirectorySkill) SkillManager.getInstance(context).getSkill("hello")).enable();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, MAssistantService.class), service.onBind(null));
    }

    private Notepad open() {
        Notepad notepad = Robolectric.buildActivity(Notepad.class).setup().get();
        ShadowLooper.idleMainLooper();
        return notepad;
    }

    /** The row of the notebook's list whose first line is this text, as the list shows it. */
    public static View row(Notepad notepad, String text) {
        ListView list = (ListView) notepad.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView first = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(android.R.id.text1);
            if (first != null && text.equals(first.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static String value(View row) {
        return ((TextView) row.findViewById(android.R.id.text2)).getText().toString();
    }

    @Test
    public void remindersAreListedWithTheirStateAndSwitchedOff() throws Exception {
        start();
        Notepad notepad = open();
        View all = row(notepad, "Все задачи");
        if (all != null) {
            all.performClick();
        }

        CheckedTextView push = (CheckedTextView) row(notepad, "Напоминание о том, что я ещё не показала");
        CheckedTextView task = (CheckedTextView) row(notepad, "morning");
        assertTrue(push.isChecked());
        assertTrue(task.isChecked());
        String pushAction = "com.belvaren.massistant.ACTION_SERVICE_PUSH";
        assertTrue(context.getSharedPreferences("scheduler", 0).contains(pushAction));

        push.performClick();
        task.performClick();

        assertFalse(push.isChecked());
        assertFalse(context.getSharedPreferences("scheduler", 0).contains(pushAction));
        assertEquals(Boolean.FALSE, VariableStore.getInstance(context).getValue("hello.morning.enabled"));
        List tasks = SkillManager.getInstance(context).getAllTasks();
        assertFalse(context.getSharedPreferences("scheduler", 0).contains(((com.belvaren.massistant.push.BasePush) tasks.get(0)).getAction()));
        assertFalse(((CheckedTextView) row(open(), "morning")).isChecked());
    }

    @Test
    public void settingRowOpensItsDialogAndShowsTheNewValueAndBackGoesToMainWhoseDockOpensIt() throws Exception {
        start();
        Notepad notepad = open();

        row(notepad, "Ваше имя").performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Main.class.getName(), started.getComponent().getClassName());
        assertEquals(R.raw.notebook_nameuser, started.getIntExtra("EXTRA_START_XML_ID", 0));
        assertTrue(notepad.isFinishing());

        // Main runs the dialog; the user types the name
        RunningService.Dialog dialog = new RunningService.Dialog(service, "notebook_nameuser").start(null);
        dialog.getMachine().goToTransition(0, "Иван");
        ShadowLooper.idleMainLooper();
        assertEquals("ГОТОВО", dialog.state());

        notepad = open();
        View name = row(notepad, "Ваше имя");
        assertNotNull(name);
        assertEquals("Иван", value(name));

        notepad.onBackPressed();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Main.class.getName(), started.getComponent().getClassName());
        assertTrue(notepad.isFinishing());

        // in Main, the notebook subject of the dock opens the notebook again
        Main main = Robolectric.buildActivity(Main.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(main.onItemClick(Main.NOTEBOOK_ID));
        assertEquals(Notepad.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
