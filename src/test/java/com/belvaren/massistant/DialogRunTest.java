package com.belvaren.massistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.belvaren.massistant.animation.AnimationCallback;
import com.belvaren.massistant.engine.ScriptState;
import com.belvaren.massistant.engine.ScriptStep;
import com.belvaren.massistant.engine.StateCallback;
import com.belvaren.massistant.engine.StateMachine;
import com.belvaren.massistant.service.Position;
import com.belvaren.massistant.skills.SkillManager;
import com.belvaren.massistant.skills.TestSkills;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A dialog runs from the program's start: its states shown with their variables, the
 * answers taken, conditions and actions run, other dialogs run through Main; the error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogRunTest {
    private static final String QUIZ = "<Machine Name='quiz' Idle='START'>"
            + "<State Name='START' Label='Привет, {quiz.name}!'><React Event='Дальше' Tr='AGE'/>"
            + "<React Event='Куда-то' Tr='NOWHERE'/><React Event='Питомец' Tr='PET'/><React Event='День' Tr='DAYTEXT'/></State>"
            + "<State Name='AGE' Type='textEdit' Label='Сколько тебе лет?'><React Tr='CHECK' Action='{quiz.age}=textEdit'/></State>"
            + "<State Name='CHECK' Type='if' Label='{quiz.age} &gt;= 18'><React Event='true' Tr='DAY'/><React Event='false' Tr='START'/></State>"
            + "<State Name='DAY' Type='dateEdit' Label='Когда день рождения?'><React Tr='WAKE' Action='{quiz.day}=dateEdit'/></State>"
            + "<State Name='WAKE' Type='timeEdit' Label='Во сколько будить?'><React Tr='MOOD' Action='{quiz.wake}=timeEdit'/></State>"
            + "<State Name='MOOD' Type='if' Label='{quiz.mood}'><React Event='грустно' Tr='START'/><React Event='весело' Tr='CALL'/></State>"
            + "<State Name='CALL' Type='if' Label='time.inform()'><React Event='false' Tr='START'/><React Event='true' Tr='END'/></State>"
            + "<State Name='END' Label='Готово: {quiz.age}, {quiz.wake}'><React Event='Ещё' Tr='START'><ActionList>"
            + "<ActionListItem Action='{quiz.mood}=грустно'/><ActionListItem Action='utils.getFirstWord({quiz.mood} день)'/>"
            + "<ActionListItem Action='runDialog' ActionParams='pets'/></ActionList></React>"
            + "<React Event='Заново' Action='switchDialog' ActionParams='pets.START'/>"
            + "<React Event='Выход' Action='exit'/></State>"
            + "<State Name='PET' Label='Как дела у {quiz.pet}?'><React Event='Хорошо' Tr='START'/></State>"
            + "<State Name='DAYTEXT' Type='textEdit' Label='Какое сегодня число?'><React Tr='START' Action='{quiz.day}=textEdit'/></State>"
            + "<State Name='WAIT' Type='observer' Service='utils' ServiceMethod='quiz.status.toString' Label='Ждём'>"
            + "<React Event='success' Tr='AGE'/><React Event='fail' Tr='START'/><React Event='Скрыть' Action='hide'/></State>"
            + "</Machine>";

    private static final String PETS = "<Machine Name='pets' Idle='START'>"
            + "<State Name='START' Type='textEdit' Label='Как зовут питомца?'><React Action='{quiz.pet}=textEdit'/></State>"
            + "</Machine>";

    private final Application app = RuntimeEnvironment.getApplication();
    private MAssistantService service;
    private final Screen screen = new Screen();

    /** What Main would show: the steps and the answers echoed into the history. */
    static final class Screen implements StateCallback {
        final List<String> answers = new ArrayList<String>();
        ScriptStep step;
        int code = -1;

        public void showState(StateMachine sm, ScriptStep step, int view, int wait) {
            code = view;
            this.step = step;
        }

        public void showMessage(String message) {
            answers.add(message);
        }

        public void hide() {
        }

        public void showSteps(Position... state) {
        }

        public void clear() {
        }

        public void showText(String text) {
        }

        public void finish() {
        }
    }

    private static VariableDefinition variable(String name, VariableType type, String value, String dialog) {
        VariableDefinition definition = new VariableDefinition();
        definition.setName(name);
        definition.setType(type);
        definition.setDefaultValue(value);
        definition.setDefiningDialog(dialog);
        return definition;
    }

    private static ScriptState parse(String xml) {
        return (ScriptState) ArrayChecks.parseDialogs(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).get(0);
    }

    @Before
    public void start() throws Exception {
        service = RunningService.start();
        service.putDialog("quiz", parse(QUIZ));
        service.putDialog("pets", parse(PETS));
        VariableStore.getInstance(service).addVariables(Arrays.asList(
                variable("quiz.name", VariableType.STRING, "Аня", null),
                variable("quiz.age", VariableType.INTEGER, null, null),
                variable("quiz.day", VariableType.DATE, null, null),
                variable("quiz.wake", VariableType.TIME, null, null),
                variable("quiz.mood", VariableType.STRING, "весело", null),
                variable("quiz.pet", VariableType.STRING, null, "pets"),
                variable("quiz.status", VariableType.STRING, "ждём", null)));
        // a module call of an IF state answers on the main thread, as Main's answers come
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private StateMachine dialog(String name, String state) {
        StateMachine machine = new StateMachine(service, new AnimationCallback() {
            public void onItemsUpdated(List items) {
            }

            public void onComplete() {
            }
        }, VariableStore.getInstance(service), service.getDialogByName(name));
        machine.startAt(state, screen, 0);
        return machine;
    }

    /** Main, started as the launcher starts it once the service runs, showing that dialog. */
    private Main main(String dialog, String state) throws Exception {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MAssistantService.class),
                service.onBind(null));
        Intent intent = new Intent(app, Main.class).putExtra("EXTRA_START_NAMESPACE", dialog)
                .putExtra("EXTRA_START_STATE", state);
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        waitFor(main, dialog, state);
        return main;
    }

    /** Runs the main thread until Main shows that state of that dialog and waits for an answer. */
    private static void waitFor(Main main, String dialog, String state) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        while (!(main.currentDialog != null && dialog.equals(main.currentDialog.getModelName())
                && state.equals(main.currentDialog.getCurrentStateName()) && !main.isBusy())
                && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(5);
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            } else {
                looper.runOneTask();
            }
        }
        assertEquals(dialog, main.currentDialog.getModelName());
        assertEquals(state, main.currentDialog.getCurrentStateName());
    }

    @Test
    public void answersMoveTheDialogAlongItsConditionsAndAreRecorded() {
        StateMachine quiz = dialog("quiz", null);
        assertEquals("Привет, Аня!", screen.step.getTarget());

        quiz.goToTransition(0, null);
        assertEquals("Сколько тебе лет?", screen.step.getTarget());
        quiz.goToTransition(0, "20");
        assertEquals("Когда день рождения?", screen.step.getTarget());
        Calendar day = Calendar.getInstance();
        day.set(2000, Calendar.MAY, 9);
        quiz.goToTransition(0, day);
        assertEquals("Во сколько будить?", screen.step.getTarget());
        quiz.goToTransition(0, new Time(7, 30));
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("Дальше", "20", "09 мая 2000"), screen.answers.subList(0, 3));
        assertTrue(screen.answers.get(3).startsWith("07:30"));
        VariableStore store = VariableStore.getInstance(service);
        assertEquals(20, store.getValue("quiz.age"));
        assertEquals(9, ((Calendar) store.getValue("quiz.day")).get(Calendar.DAY_OF_MONTH));
        assertEquals(new Time(7, 30), store.getValue("quiz.wake"));
        // CHECK compared 20 >= 18, MOOD took the variable's value, CALL the time module's answer
        assertEquals("END", quiz.getCurrentStateName());
        assertEquals("Готово: 20, 7:30", screen.step.getTarget());
    }

    @Test
    public void actionsRunInOrderAndRunSwitchOrLeaveTheDialogThroughMain() throws Exception {
        Main main = main("quiz", "END");
        main.currentDialog.goToTransition(0, null);
        // the variable was set before the module call read it; runDialog opened the other dialog
        waitFor(main, "pets", "START");
        assertEquals("грустно", VariableStore.getInstance(service).getValue("quiz.mood"));
        assertEquals("грустно", service.findService("utils").getProperty("firstWord"));

        main.startDialog(service.getDialogByName("quiz"), "END");
        waitFor(main, "quiz", "END");
        main.currentDialog.goToTransition(1, null);
        waitFor(main, "pets", "START");

        main.startDialog(service.getDialogByName("quiz"), "END");
        waitFor(main, "quiz", "END");
        main.currentDialog.goToTransition(2, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aMissingValueSendsToItsDefiningDialogAndBack() throws Exception {
        Main main = main("quiz", "START");
        main.currentDialog.goToTransition(2, null);
        waitFor(main, "pets", "START");
        main.currentDialog.goToTransition(0, "Барсик");
        waitFor(main, "quiz", "PET");
        assertEquals("Барсик", VariableStore.getInstance(service).getValue("quiz.pet"));
    }

    @Test
    public void aSkillDialogThatRunsAnotherKeepsItsDialogValuesWhenItGoesOn() throws Exception {
        TestSkills.zip(new File(TestSkills.root(app), "count.zip"), "count", TestSkills.dialog("count",
                "<Variable Name='n' Type='INTEGER' DefaultValue='0' Reset='dialog'/><Machine Name='count' Idle='START'>"
                + "<State Name='START' Label='Счёт: {count.n}'><React Event='Питомец' Tr='START' Action='runDialog' ActionParams='pets'/>"
                + "</State></Machine>"));
        SkillManager.getInstance(service).loadSkills(service);
        VariableStore.getInstance(service).setValue("count.n", 3);
        Main main = main("count", "START");
        main.currentDialog.goToTransition(0, null);
        waitFor(main, "pets", "START");
        main.currentDialog.goToTransition(0, "Барсик");
        waitFor(main, "count", "START");
        assertEquals(3, VariableStore.getInstance(service).getValue("count.n"));
    }

    @Test
    public void anObserverStateGoesToItsSuccessBranchWhenThePollAnswersSo() {
        dialog("quiz", "WAIT");
        ShadowLooper.idleMainLooper();
        assertEquals("Ждём", screen.step.getTarget());
        VariableStore.getInstance(service).setValue("quiz.status", "success");
        // the utils module polls every 5 s
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("Сколько тебе лет?", screen.step.getTarget());
    }

    @Test
    public void aTimeDefaultAlreadyPastTodayKeepsItsHour() {
        // midnight has always passed today
        VariableStore.getInstance(service).addVariables(Arrays.asList(variable("quiz.alarm", VariableType.TIME, "(0:00)", null)));
        assertEquals(new Time(0, 0), VariableStore.getInstance(service).getValue("quiz.alarm"));
    }

    @Test
    public void unknownStateIndexOutOfRangeAndUnparsableDateLeaveTheDialogGoing() {
        StateMachine quiz = dialog("quiz", null);
        quiz.goToTransition(7, null);
        assertTrue(screen.answers.isEmpty());
        assertEquals(0, screen.code);

        quiz.goToTransition(1, null);
        assertEquals(1, screen.code);
        assertNull(screen.step);
        quiz.triggerEvent("День");
        assertEquals("Какое сегодня число?", screen.step.getTarget());

        quiz.goToTransition(0, "не дата");
        assertNull(VariableStore.getInstance(service).getValue("quiz.day"));
        assertEquals("Привет, Аня!", screen.step.getTarget());
        quiz.triggerEvent("День");
        quiz.goToTransition(0, "31.12.2024");
        assertEquals(Calendar.DECEMBER, ((Calendar) VariableStore.getInstance(service).getValue("quiz.day")).get(Calendar.MONTH));
    }
}
