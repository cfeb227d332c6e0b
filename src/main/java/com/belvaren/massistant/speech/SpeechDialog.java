/*
 * Full-screen voice prompt. start reads the expected reactions and binds to MAssistantService, and
 * recognition begins once the binding connects. If a recognized phrase normalizes to one of the
 * reactions, the result is a REACT intent with that reaction's index; otherwise ResultsTask asks
 * the server to recognize a skill, giving SWITCH_DIALOG with state and text, or an error toast.
 * Every path ends in dismiss, whose listener unbinds, stops the recognizer and broadcasts the
 * chosen intent, or RESET_DIALOG when none was set. onCreate must run before start, which uses the
 * views that onCreate looks up.
 */
package com.belvaren.massistant.speech;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.ServiceBindingCallback;
import com.belvaren.massistant.api.ApiRequestException;
import com.belvaren.massistant.api.ApiRequest;
import com.belvaren.massistant.api.ApiResponse;
import com.belvaren.massistant.api.RequestManager;
import com.belvaren.massistant.service.profile.AssistantSettings;
import com.belvaren.massistant.skills.SkillManager;
import com.belvaren.massistant.skills.SkillUpdater;
import com.belvaren.massistant.skills.recognition.RecognitionException;
import com.belvaren.massistant.skills.recognition.RecognitionParser;
import com.belvaren.massistant.skills.recognition.RecognitionResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * The simple speech recognition popup dialog, provides visual feed-back for user. When dismissed,
 * it broadcasts an <code>Intent</code> with REACT, SWITCH_DIALOG or RESET_DIALOG action.
 */
public class SpeechDialog extends Dialog implements
        DialogInterface.OnDismissListener,
        TextToSpeech.OnInitListener {

    static final String TAG = SpeechDialog.class.getSimpleName();

    // intent actions
    private static final String ACTION_RESET_DIALOG = "com.belvaren.massistant.action.RESET_DIALOG";
    /**
     * Package-visible because ResultsCallback builds the react intent.
     */
    static final String ACTION_REACT = "com.belvaren.massistant.action.REACT";
    private static final String ACTION_SWITCH_DIALOG = "com.belvaren.massistant.action.SWITCH_DIALOG";

    // Bundle param for ACTION_SWITCH_DIALOG intent
    private static final String EXTRA_STATE = "com.belvaren.massistant.extra.STATE";

    // optional Bundle param with the list of expected reactions
    public static final String EXTRA_REACT_LIST = "com.belvaren.massistant.extra.REACT_LIST";

    // optional Bundle param for ACTION_REACT intent
    public static final String EXTRA_REACT_INDEX = "com.belvaren.massistant.extra.REACT_INDEX";

    // optional Bundle param for ACTION_SWITCH_DIALOG intent
    public static final String EXTRA_REACT_TEXT = "com.belvaren.massistant.extra.REACT_TEXT";

    /**
     * Everything but letters and digits, in any script (the answers are Russian).
     */
    private static final Pattern NON_WORD_PATTERN = Pattern.compile("[^\\p{L}\\p{Nd}]");

    /**
     * Looked up in onCreate; null before it runs.
     */
    TextView statusText;
    View progressView;
    View airIndicator;
    /**
     * Level range 0 to 10000, driven by DialogCallbacks.onRmsChanged.
     */
    ClipDrawable micLevel;
    View micContainer;

    /**
     * From EXTRA_REACT_LIST in start; null when the extra is absent, which makes indexOfReaction
     * return -1.
     */
    String[] reactions;

    /**
     * Null until a result is chosen; start clears it for each new prompt.
     */
    Intent resultIntent;

    SpeechListener recognizer;
    /**
     * Set and cleared by DialogServiceListener; findSkillResult reads it on a background thread.
     */
    MAssistantService service;

    private ServiceBindingCallback serviceListener = new DialogServiceListener(this);

    /**
     * Finds the first expected reaction that matches one of the recognized phrases.
     *
     * @param actions the recognized phrases
     * @return the index of the matching reaction or -1
     */
    int indexOfReaction(ArrayList<String> actions) {
        int answer = -1;

        if (reactions != null && reactions.length != 0 && actions != null
                && !actions.isEmpty()) {
            ArrayList<String> inputData = new ArrayList<String>();
            for (String input : actions) {
                inputData.add(normalize(input));
            }

            // Reactions are tried in order, and the first one equal to any phrase wins, whatever
            // that phrase's rank. Example: reactions {"Yes", "No"} and phrases ["no!", "yes"]
            // normalize to "yes", "no" and "no", "yes", so the answer is 0 even though "no" came
            // first. Elements must not be null, since normalize needs a string.
            for (int i = 0; i < reactions.length; i++) {
                String compared = normalize(reactions[i]);
                for (String checkable : inputData) {
                    if (compared.equals(checkable)) {
                        answer = i;
                        break;
                    }
                }

                if (answer >= 0) {
                    break;
                }
            }
        }

        return answer;
    }

    Intent createIntent(String action) {
        Intent intent = new Intent(action);
        // Limits the broadcast to receivers in this app's package.
        intent.setPackage(getContext().getPackageName());

        return intent;
    }

    static void restartAnimation(View view) {
        // The view's background must be an AnimationDrawable. Stopping first makes start play from
        // the first frame, since start on a running animation does nothing.
        final AnimationDrawable animation = (AnimationDrawable) view.getBackground();

        animation.stop();
        animation.start();
    }

    void handleResult(RecognitionResult result) {
        if (result == null) {
            // With no result, resultIntent stays unset, so onDismiss broadcasts RESET_DIALOG.
            showError();
        } else {
            resultIntent = createIntent(ACTION_SWITCH_DIALOG);
            resultIntent.putExtra(EXTRA_STATE, result.state);
            resultIntent.putExtra(EXTRA_REACT_TEXT, result.text);
        }

        dismiss();
    }

    public SpeechDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        Window window = getWindow();
        // The window is flagged to dim but with an amount of 0, so no dimming shows.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.getAttributes().dimAmount = 0f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.speech_recognition);

        statusText = (TextView) findViewById(R.id.status);
        progressView = findViewById(R.id.recognition_progress);
        airIndicator = findViewById(R.id.on_off_air);
        micLevel = (ClipDrawable) ((ImageView) findViewById(R.id.mic_head)).getDrawable();
        micContainer = findViewById(R.id.mic_container);

        // The dialog is its own dismiss listener; onDismiss does the cleanup and the broadcast.
        setOnDismissListener(this);

        // Built on the application context; ResultsCallback routes every recognizer event back to
        // this dialog.
        recognizer = new SpeechListener(getContext().getApplicationContext());
        recognizer.setCallback(new ResultsCallback(this));
    }

    public final void start(Bundle extras) {
        resultIntent = null;

        // extras must not be null; an absent list leaves reactions null.
        reactions = extras.getStringArray(EXTRA_REACT_LIST);

        // Recognition does not start here; DialogServiceListener.onConnected starts it after
        // binding.
        MAssistantService.bindConnection(getContext(), serviceListener);

        statusText.setVisibility(View.INVISIBLE);
        statusText.setText(R.string.voice_recognition_speak);

        progressView.setVisibility(View.INVISIBLE);

        micLevel.setLevel(0);
        airIndicator.setBackgroundResource(R.drawable.off_air);

        // Equal start and end alpha with fill-after hold the mic at 30% opacity until
        // onReadyForSpeech clears the animation.
        AlphaAnimation blinking = new AlphaAnimation(0.3f, 0.3f);
        blinking.setFillAfter(true);
        micContainer.startAnimation(blinking);
    }

    final void showError() {
        Toast.makeText(getContext().getApplicationContext(), R.string.voice_recognition_error,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInit(int status) {
        // not used functionality
    }

    /**
     * Runs on ResultsTask's background thread. Returns null when the request fails, the response
     * doesn't parse, the parser gives null, or the result names a state the service lacks. In that
     * last case it also asks MAssistantService to force a skills download, unless an update or
     * load is already running; the caller still shows an error.
     */
    RecognitionResult findSkillResult(ArrayList<String> actions) {
        RecognitionResult recognizedSkill = null;

        ApiRequest recognitionCommand = ApiRequest.createRecognizeCommand(actions,
                SkillManager.getInstance(getContext().getApplicationContext()),
                AssistantSettings.getInstance(service).getLanguage(getContext()));

        ApiResponse response;
        try {
            response = RequestManager.getInstance(getContext()).sendRequest(
                    recognitionCommand);
        } catch (ApiRequestException e) {
            return recognizedSkill;
        }

        JSONArray array = response.getDataArray();

        final RecognitionParser parser = RecognitionParser.getInstance(getContext()
                .getApplicationContext());
        RecognitionResult result = null;

        try {
            result = parser.parse(array, AssistantSettings.getInstance(service));
        } catch (RecognitionException e) {
            // an invalid response is treated as no result
        }

        if (result != null) {
            // A result counts only when the bound service knows its state.
            if (service.hasVariable(result.state)) {
                recognizedSkill = result;
            } else {
                SkillUpdater updater = SkillUpdater.getInstance(getContext()
                        .getApplicationContext());
                SkillManager manager = SkillManager.getInstance(getContext()
                        .getApplicationContext());

                // the state is unknown: request a skills update unless one is already running
                if (!updater.isUpdating() && !manager.isLoading()) {
                    Intent intent = new Intent(getContext(), MAssistantService.class);

                    intent.setAction("com.belvaren.massistant.service.SkillsService.ACTION_DOWNLOAD_SKILLS_UPDATES");
                    intent.addCategory("CATEGORY_DOWNLOAD_SKILL_UPDATES");
                    intent.putExtra("extra_force_update", true);

                    getContext().startService(intent);
                }
            }
        }

        return recognizedSkill;
    }

    /**
     * Removes all non-word characters and underscores and transforms input into lowercase
     *
     * @param input a string to be normalized, cannot be <code>null</code>
     * @return  normalized result of input
     */
    static String normalize(String input) {
        // Strips every character that isn't a letter or decimal digit, spaces included, then
        // lowercases with the default locale; for example "Yes, please!" becomes "yesplease".
        Matcher matcher = NON_WORD_PATTERN.matcher(input);
        return matcher.replaceAll("").toLowerCase();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismiss path, including errors and timeouts.
        MAssistantService.unbindConnection(getContext(), serviceListener);

        recognizer.stop();

        if (resultIntent == null) {
            resultIntent = createIntent(ACTION_RESET_DIALOG);
        }

        getContext().sendBroadcast(resultIntent);
    }
}
