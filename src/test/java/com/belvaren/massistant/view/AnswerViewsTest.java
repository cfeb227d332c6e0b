package com.belvaren.massistant.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvaren.massistant.R;
import com.belvaren.massistant.animation.AnimationEndListener;
import com.belvaren.massistant.animation.AnimationFactory;
import com.belvaren.massistant.engine.ActionHandler;
import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.ScriptStep;
import com.belvaren.massistant.engine.StateType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Questions show their answer views, and a given answer moves into the history. */
@RunWith(RobolectricTestRunner.class)
public class AnswerViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object[]> answers = new ArrayList<Object[]>();
    private final ActionHandler handler = new ActionHandler() {
        @Override
        public void onDialogAction(StateType type, View view, int index, Object data) {
            answers.add(new Object[] {type, view, index, data});
        }
    };

    @Test
    public void chosenButtonMovesIntoHistory() {
        ScriptStep step = step(StateType.SELECT, label(0, "Да", 0), label(1, "Нет", 0));
        ViewGroup root = history(ReactsGalleryFactory.getInstance().createView(activity, handler, step, null, null));
        LinearLayout buttons = ((ReactsIndicatedGallery) root.findViewById(R.id.select_gallery)).getButtonLayout();
        assertEquals(2, buttons.getChildCount());
        Button no = (Button) buttons.getChildAt(1);
        assertEquals("Нет", no.getText().toString());

        no.performClick();
        assertEquals(StateType.SELECT, answers.get(0)[0]);
        assertEquals(1, answers.get(0)[2]);

        final List<String> ended = new ArrayList<String>();
        AnimationFactory.create(StateType.SELECT, no, 0).start(root, new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ended.add("done");
            }
        }, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, ended.size());
        assertEquals(View.INVISIBLE, no.getVisibility());
        assertNotNull(buttons.getChildAt(0).getAnimation());
    }

    @Test
    public void countdownButtonAnswersByItself() {
        ScriptStep step = step(StateType.SELECT, label(0, "Дальше", 3));
        ViewGroup root = history(ReactsGalleryFactory.getInstance().createView(activity, handler, step, null, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, answers.size());
        assertEquals(0, answers.get(0)[2]);
        assertTrue(answers.get(0)[1] instanceof AutoSelectionButton);
        assertEquals(root.findViewById(R.id.select_gallery), ((View) answers.get(0)[1]).getParent().getParent().getParent());
    }

    @Test
    public void editorsGiveTheirAnswers() {
        LinearLayout anchor = new LinearLayout(activity);
        View text = TextEditFactory.getInstance().createView(activity, handler,
                step(StateType.TEXT_EDIT, label(4, null, 0)), anchor, null);
        ((EditText) text.findViewById(R.id.editText)).setText("Мария");
        text.findViewById(R.id.ok_button).performClick();
        assertEquals(StateType.TEXT_EDIT, answers.get(0)[0]);
        assertEquals(4, answers.get(0)[2]);
        assertEquals("Мария", answers.get(0)[3]);

        View two = TwoTextEditFactory.getInstance().createView(activity, handler,
                step(StateType.TWO_TEXT_EDITS, label(2, null, 0)), anchor, null);
        ((EditText) two.findViewById(R.id.editText1)).setText("a@b.ru");
        EditText second = (EditText) two.findViewById(R.id.editText2);
        second.setText("секрет");
        second.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals(StateType.TWO_TEXT_EDITS, answers.get(1)[0]);
        assertEquals("секрет", ((String[]) answers.get(1)[3])[1]);

        View date = DateEditFactory.getInstance().createView(activity, handler,
                step(StateType.DATE_EDIT, label(1, null, 0)), anchor, null);
        date.findViewById(R.id.Button01).performClick();
        assertEquals(StateType.DATE_EDIT, answers.get(2)[0]);

        View time = new TimeEditFactory().createView(activity, handler,
                step(StateType.TIME_EDIT, label(3, null, 0)), anchor, null);
        time.findViewById(R.id.okButton).performClick();
        assertEquals(StateType.TIME_EDIT, answers.get(3)[0]);
        assertEquals(3, answers.get(3)[2]);
    }

    /** The history layers Main marks with ids 42 (shown), 43 (incoming) and 44 (answers). */
    private ViewGroup history(View answerView) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout top = new RelativeLayout(activity);
        top.setId(42);
        ScrollView phrase = new ScrollView(activity);
        phrase.setId(R.id.currentPhraseScroll);
        top.addView(phrase, 200, 50);
        RelativeLayout middle = new RelativeLayout(activity);
        middle.setId(43);
        ImageView previousPhrase = new ImageView(activity);
        previousPhrase.setId(R.id.previousPhrase);
        middle.addView(previousPhrase, 200, 50);
        TextView previousAnswer = new TextView(activity);
        previousAnswer.setId(R.id.previousAnswer);
        middle.addView(previousAnswer, 200, 50);
        LinearLayout bottom = new LinearLayout(activity);
        bottom.setId(44);
        bottom.addView(answerView);
        root.addView(top);
        root.addView(middle);
        root.addView(bottom);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    private static ActionLabel label(int index, String text, int countdown) {
        ActionLabel label = new ActionLabel();
        label.setIndex(index);
        label.setLabel(text);
        label.setAfterSpeakTimer(countdown);
        return label;
    }

    private static ScriptStep step(StateType type, ActionLabel... labels) {
        ScriptStep step = new ScriptStep();
        step.setType(type);
        Map params = new HashMap();
        for (ActionLabel label : labels) {
            params.put(label.getIndex(), label);
        }
        step.setParams(params);
        return step;
    }
}
