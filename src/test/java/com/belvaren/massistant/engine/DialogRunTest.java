package com.belvaren.massistant.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.animation.AnimationCallback;
import com.belvaren.massistant.service.Position;
import com.belvaren.massistant.service.TimeService;
import com.belvaren.massistant.skills.variables.VariableDefinition;
import com.belvaren.massistant.skills.variables.VariableStore;
import com.belvaren.massistant.skills.variables.VariableType;
import com.belvaren.massistant.skills.variables.types.Time;
import com.common.util.ArrayChecks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

// STAGED (issue 4): passes in /tmp/h4-h against stand-ins for the not-yet-compiling Main,
// MAssistantService, SkillManager, DirectorySkill, StatisticsService, NotificationStore and
// HttpSkillClient. To land it: replace "service.services.put("time", ...)" with the real start-up
// of the modules (the "time" module from services.xml), and move it to src/test once
// MAssistantService and StateMachine are out of the pom's left-out list.
/** A dialog runs through StateMachine: states shown, answers taken, conditions and actions run. */
@RunWith(RobolectricTestRunner.class)
public class DialogRunTest {

    private static final String QUIZ = "<Machine Name='quiz' Idle='START'>"
            + "<State Name='START' Label='Привет, {quiz.name}!'><React Event='Дальше' Tr='AGE'/>"
            + "<React Event='Куда-то' Tr='NOWHERE'/><React Event='Питомец' Tr='PET'/></State>"
            + "<State Name='AGE' Type='textEdit' Label='Сколько тебе лет?'><React Tr='CHECK' Action='{quiz.age}=textEdit'/></State>"
            + "<State Name='CHECK' Type='if' Label='{quiz.age} &gt;= 18'><React Event='true' Tr='DAY'/><React Event='false' Tr='START'/></State>"
            + "<State Name='DAY' Type='dateEdit' Label='Когда день рождения?'><React Tr='WAKE' Action='{quiz.day}=dateEdit'/></State>"
            + "<State Name='WAKE' Type='timeEdit' Label='Во сколько будить?'><React Tr='MOOD' Action='{quiz.wake}=timeEdit'/></State>"
            + "<State Name='MOOD' Type='if' Label='{quiz.mood}'><React Event='грустно' Tr='START'/><React Event='весело' Tr='CALL'/></State>"
            + "<State Name='CALL' Type='if' Label='time.inform()'><React Event='false' Tr='START'/><React Event='true' Tr='END'/></State>"
            + "<State Name='END' Label='Готово: {quiz.age}, {quiz.wake}'><React Event='Ещё' Tr='START'><ActionList>"
            + "<ActionListItem Action='{quiz.mood}=грустно'/><ActionListItem Action='time.inform()'/>"
            + "<ActionListItem Action='runDialog' ActionParams='pets.START'/></ActionList></React>"
            + "<React Event='Выход' Tr='START' Action='exit'/></State>"
            + "<State Name='LIST' Label='Выбери'><React-List Item='i' Source='{quiz.table}' Event='{quiz.table[i][0]}' Tr='START'/><React Event='Назад' Tr='START'/></State>"
            + "<State Name='PET' Label='Как дела у {quiz.pet}?'><React Event='Хорошо' Tr='START'/></State>"
            + "</Machine>";

    private static final String PETS = "<Machine Name='pets' Idle='START'>"
            + "<State Name='START' Type='textEdit' Label='Как зовут питомца?'><React Action='{quiz.pet}=textEdit'/></State>"
            + "</Machine>";

    private MAssistantService service;
    private Activity activity;
    private final Screen screen = new Screen();

    /** What Main would show: the steps and the echoed answers. */
    static final class Screen implements StateCallback {
        final List<String> shown = new ArrayList<String>();
        final List<String> answers = new ArrayList<String>();
        ScriptStep step;
        int code = -1;

        public void hide() {}
        public void showState(StateMachine sm, ScriptStep step, int view, int wait) {
            code = view;
            this.step = step;
            if (view == 0) {
                shown.add(step.getTarget());
            }
        }
        public void showMessage(String message) { answers.add(message); }
        public void showSteps(Position... state) {}
        public void clear() {}
        public void showText(String text) {}
        public void finish() {}
    }

    private static final AnimationCallback ANIMATION = new AnimationCallback() {
        public void onItemsUpdated(List items) {}
        public void onComplete() {}
    };

    private static ScriptState parse(String xml) {
        return (ScriptState) ArrayChecks.parseDialogs(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).get(0);
    }

    private static VariableDefinition variable(String name, VariableType type, String value, String dialog) {
        VariableDefinition definition = new VariableDefinition();
        definition.setName(name);
        definition.setType(type);
        definition.setDefaultValue(value);
        definition.setDefiningDialog(dialog);
        return definition;
    }

    @Before
    public void setUp() {
        service = Robolectric.setupService(MAssistantService.class);
        activity = Robolectric.setupActivity(Activity.class);
        service.setActivity(activity);
        service.services.put("time", new TimeService(service));
        service.putDialog("quiz", parse(QUIZ));
        service.putDialog("pets", parse(PETS));
        VariableStore.getInstance(service).addVariables(Arrays.asList(
                variable("quiz.name", VariableType.STRING, "Аня", null),
                variable("quiz.age", VariableType.INTEGER, null, null),
                variable("quiz.day", VariableType.DATE, null, null),
                variable("quiz.wake", VariableType.TIME, null, null),
                variable("quiz.mood", VariableType.STRING, "весело", null),
                variable("quiz.pet", VariableType.STRING, null, "pets"),
                variable("quiz.table", VariableType.TABLE, "[[\"кот\"],[\"пёс\"]]", null)));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private StateMachine start(String dialog, String state) {
        StateMachine machine = new StateMachine(service, ANIMATION, VariableStore.getInstance(service),
                service.getDialogByName(dialog));
        machine.startAt(state, screen, 0);
        return machine;
    }

    @Test
    public void answersMoveTheDialogAndAreRecorded() {
        StateMachine quiz = start("quiz", null);
        assertEquals("Привет, Аня!", screen.shown.get(0));

        quiz.goToTransition(0, null);
        assertEquals("Сколько тебе лет?", screen.step.getTarget());
        quiz.goToTransition(0, "20");
        assertEquals("Когда день рождения?", screen.step.getTarget());
        Calendar day = Calendar.getInstance();
        day.set(2000, Calendar.MAY, 9);
        quiz.goToTransition(0, day);
        assertEquals("Во сколько будить?", screen.step.getTarget());
        quiz.goToTransition(0, new Time(7, 30));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("Дальше", "20", "09 мая 2000"), screen.answers.subList(0, 3));
        assertTrue(screen.answers.get(3).startsWith("07:30"));
        VariableStore store = VariableStore.getInstance(service);
        assertEquals(20, store.getValue("quiz.age"));
        assertEquals(9, ((Calendar) store.getValue("quiz.day")).get(Calendar.DAY_OF_MONTH));
        assertEquals(new Time(7, 30), store.getValue("quiz.wake"));
        // CHECK compared 20 >= 18, MOOD took the variable's value, CALL took time.inform()'s answer
        assertEquals("Готово: 20, 7:30", screen.step.getTarget());
    }

    @Test
    public void actionListRunsInOrder() {
        StateMachine quiz = start("quiz", "END");
        quiz.goToTransition(0, null);
        assertEquals("грустно", VariableStore.getInstance(service).getValue("quiz.mood"));
        assertEquals(2, screen.code);
        assertEquals("pets", screen.step.getLabel());
        assertEquals("START", screen.step.getName());

        start("quiz", "END").goToTransition(1, null);
        assertTrue(activity.isFinishing());
        assertEquals("Привет, Аня!", screen.step.getTarget());
    }

    @Test
    public void missingValueSendsToDefiningDialogAndBack() {
        StateMachine quiz = start("quiz", null);
        quiz.goToTransition(2, null);
        assertEquals(2, screen.code);
        assertEquals("pets", screen.step.getLabel());

        StateMachine pets = start("pets", null);
        assertEquals("Как зовут питомца?", screen.step.getTarget());
        pets.goToTransition(0, "Барсик");
        assertEquals(1, screen.code);

        quiz.startAt(quiz.getCurrentStateName(), screen, 0);
        assertEquals("Как дела у Барсик?", screen.step.getTarget());
    }

    @Test
    public void listExpands() {
        StateMachine quiz = start("quiz", "LIST");
        java.util.Map params = screen.step.getParams();
        assertEquals(3, params.size());
        List<String> labels = new ArrayList<String>();
        for (Object o : params.values()) labels.add(((ActionLabel) o).getLabel());
        java.util.Collections.sort(labels);
        assertEquals(Arrays.asList("Назад", "кот", "пёс"), labels);
    }

    @Test
    public void unknownStateAndIndexOutOfRangeLeaveTheStateShown() {
        StateMachine quiz = start("quiz", null);
        quiz.goToTransition(7, null);
        assertTrue(screen.answers.isEmpty());
        assertEquals(0, screen.code);

        quiz.goToTransition(1, null);
        assertEquals(1, screen.code);
        assertNull(screen.step);
        assertEquals(StateType.SELECT, quiz.getCurrentType());
        quiz.triggerEvent("Дальше");
        assertEquals("Сколько тебе лет?", screen.step.getTarget());
    }
}
