package com.belvaren.massistant;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ClipDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.speech.SpeechRecognizer;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.common.animation.Animations;
import com.belvaren.massistant.account.wallet.WalletActivity;
import com.belvaren.massistant.animation.AnimationHost;
import com.belvaren.massistant.animation.AnimationTypeSet;
import com.belvaren.massistant.animation.GirlAnimator;
import com.belvaren.massistant.animation.GirlView;
import com.belvaren.massistant.animation.ViewModeListener;
import com.belvaren.massistant.d.SpeechStateMachine;
import com.belvaren.massistant.dock.DockItem;
import com.belvaren.massistant.dock.DockView;
import com.belvaren.massistant.dock.ItemClickListener;
import com.belvaren.massistant.dock.OrderStore;
import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.AssetLoader;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.engine.ScriptState;
import com.belvaren.massistant.engine.ScriptStep;
import com.belvaren.massistant.engine.StateMachine;
import com.belvaren.massistant.engine.StateType;
import com.belvaren.massistant.service.AnimationDataListener;
import com.belvaren.massistant.service.AnimationService;
import com.belvaren.massistant.service.FlagCallback;
import com.belvaren.massistant.service.MediaPlayer;
import com.belvaren.massistant.service.SkillsService;
import com.belvaren.massistant.service.SpeechService;
import com.belvaren.massistant.service.StatisticsService;
import com.belvaren.massistant.service.UtilityService;
import com.belvaren.massistant.skills.SkillBase;
import com.belvaren.massistant.skills.DirectorySkill;
import com.belvaren.massistant.skills.SkillListener;
import com.belvaren.massistant.skills.SkillManager;
import com.belvaren.massistant.skills.ThemeSkill;
import com.belvaren.massistant.skills.error.SkillException;
import com.belvaren.massistant.skills.variables.TaskResetReceiver;
import com.belvaren.massistant.skills.variables.VariableStore;
import com.belvaren.massistant.speech.SpeechDialog;
import com.belvaren.massistant.theme.ThemeConfig;
import com.belvaren.massistant.theme.ThemeRegistry;
import com.belvaren.massistant.view.AutoSelectionButton;
import com.belvaren.massistant.view.ReactsIndicatedGallery;
import com.belvaren.massistant.view.ViewUtil;
import com.belvaren.massistant.web.AppWebViewClient;
import com.belvaren.massistant.web.WebAppState;
import com.belvaren.massistant.web.WebInteraction;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The main screen: the character speaks the phrases of the current dialog, the answers are offered
 * below her, the dock holds the skills. Every dialog step comes from the engine through
 * MainEventListener and is run on the UI thread; while a step is being shown (status other than
 * IDLE, PROCESSING_STATE or WAITING) the next ones wait in pendingActions.
 */
public class Main extends Activity implements SkillListener, ItemClickListener, ResultCallback, AnimationDataListener {
    static final String TAG = Main.class.getSimpleName();
    static final String ACTION_START_VOICE_RECOGNITION = "com.belvaren.massistant.action.START_VOICE_RECOGNITION";
    static final String ACTION_REACT = "com.belvaren.massistant.action.REACT";
    static final String ACTION_SWITCH_DIALOG = "com.belvaren.massistant.action.SWITCH_DIALOG";
    static final String ACTION_RESET_DIALOG = "com.belvaren.massistant.action.RESET_DIALOG";
    private static final String EXTRA_STATE = "com.belvaren.massistant.extra.STATE";
    private static final String JS_INTERFACE = "WebInteraction";
    private static final String ON_MIC_LEVEL_METHOD = "javascript:onMicLevel(%d);";
    /** The dock item of the notebook subject (the Notepad screen). */
    static final String NOTEBOOK_ID = "notebook";
    static final String WALLET_ID = "wallet";
    /** The dock's built-in subjects (res/raw/themes), ThemeSkills by id, as setupDock made them. */
    final Map themeSkills = new LinkedHashMap();
    /** The screen the engine last showed, "dialog.state". */
    static String currentScreen;

    boolean destroyed = false;
    Handler uiHandler;
    RecognizerState status = RecognizerState.IDLE;
    List pendingActions = new ArrayList();
    StateMachine currentDialog;
    /** The dialog that ran the current one (runDialog, or a value it lacked): it goes on when this one ends. */
    StateMachine callerDialog;
    DialogSession dialogSession;
    StateType inputMode;
    View selectedView;
    ViewModeListener animationSettings;
    GirlAnimator animationController;
    SpeechStateMachine speechMachine;
    ViewGroup rootLayout;
    DialogAnimationEndListener themeAnimCallback = new DialogAnimationEndListener(this, (byte) 0);
    ViewGroup historyVisible;
    ViewGroup historyInvisible;
    ViewUtil.History[] histories;
    ViewGroup reactionPanelVisible;
    ViewGroup reactionPanelInvisible;
    DockView dockView;
    WebView entertainmentWebView;
    AppWebViewClient entertainmentWebClient;
    WebInteraction webInteraction;
    WebAppState webAppState;
    View innerWebLayout;
    View mainLayout;
    ImageView backgroundView;
    MAssistantService assistantService;
    SpeechService speechService;
    FlagCallback speechListener = new SpeechStateListener(this);
    InformerManager informerManager;
    ClipDrawable secondaryMicDrawable;
    String pendingText;
    String[] reactList = {};

    private ViewGroup girlContainer;
    private GirlView girlView;
    private View loadingView;
    private View voiceButton;
    private WebView innerWebView;
    private MainEventListener eventListener;
    private ListResultListener resultListener;
    private WeakDialogListener weakListener;
    private ServiceBindingCallback sessionListener;
    private List statisticsTasks = new ArrayList();
    private ScreenStateReceiver screenReceiver;
    private NewIntentReceiver newIntentReceiver;
    private SkillInfoReceiver skillInfoReceiver;
    private OnceReceiver onceReceiver;
    private VolumeDialog volumeDialog;
    private SpeechDialog speechDialog;
    private EditText focusedEdit;
    private boolean paused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        uiHandler = new DialogAnimationHandler(this);
        dialogSession = new DialogSession(this);
        informerManager = new InformerManager(this);
        webAppState = WebAppState.getInstance();
        rootLayout = (ViewGroup) findViewById(R.id.main_root);
        mainLayout = findViewById(R.id.main_content);
        loadingView = findViewById(R.id.loading_progress);
        girlContainer = (ViewGroup) findViewById(R.id.girl_container);
        girlView = (GirlView) findViewById(R.id.girlView);
        backgroundView = (ImageView) findViewById(R.id.background);
        // The panels are found by role from here on: 42/43 the history on show and the one being
        // prepared, 44/45 the same for the answers. ViewUtil and HtmlService find the phrase
        // renderer by its id 48.
        historyVisible = (ViewGroup) findViewById(R.id.history_first);
        historyInvisible = (ViewGroup) findViewById(R.id.history_second);
        reactionPanelVisible = (ViewGroup) findViewById(R.id.reactions_first);
        reactionPanelInvisible = (ViewGroup) findViewById(R.id.reactions_second);
        historyVisible.setId(42);
        historyInvisible.setId(43);
        reactionPanelVisible.setId(44);
        reactionPanelInvisible.setId(45);
        findViewById(R.id.phrase_webview).setId(48);
        dockView = (DockView) findViewById(R.id.dock);
        dockView.setOnItemClickListener(this);
        innerWebLayout = findViewById(R.id.inner_web);
        innerWebView = (WebView) findViewById(R.id.inner_webview);
        innerWebView.setWebViewClient(new ProgressWebViewClient(this, (ProgressBar) findViewById(R.id.inner_web_progress)));
        innerWebView.setOnTouchListener(new FocusOnTouchListener());
        entertainmentWebView = (WebView) findViewById(R.id.entertainment_webview);
        entertainmentWebView.getSettings().setJavaScriptEnabled(true);
        entertainmentWebClient = new AppWebViewClient(this);
        entertainmentWebView.setWebViewClient(entertainmentWebClient);
        webInteraction = new WebInteraction(this);
        entertainmentWebView.addJavascriptInterface(webInteraction, JS_INTERFACE);
        voiceButton = findViewById(R.id.voice_button);
        voiceButton.setOnClickListener(new ActionClickListener(this));
        histories = new ViewUtil.History[] {new ViewUtil.History(), new ViewUtil.History()};
        if (savedInstanceState != null) {
            Parcelable[] saved = savedInstanceState.getParcelableArray("histories");
            if (saved != null && saved.length == histories.length) {
                for (int i = 0; i < saved.length; i++) {
                    histories[i] = (ViewUtil.History) saved[i];
                }
            }
        }
        loadDefaultBackground(backgroundView);
        MAssistantService.start2(this);
        sessionListener = new MainSessionListener(this);
        MAssistantService.bindConnection(this, sessionListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArray("histories", histories);
    }

    @Override
    protected void onStart() {
        super.onStart();
        new StatsBindCallback(this).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        new StatsLogCallback(this).execute();
        if (assistantService != null) {
            assistantService.setActivity(this);
        }
        // the session goes on: its Reset=session skill variables stay
        TaskResetReceiver.getInstance(this).register();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        new StatsFlushCallback(this).execute();
        // half an hour away ends the session (Reset=session skill variables)
        TaskResetReceiver.getInstance(this).scheduleReset();
    }

    @Override
    protected void onStop() {
        super.onStop();
        new StatsSessionCallback(this).execute();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            unregisterReceiver(newIntentReceiver);
            unregisterReceiver(skillInfoReceiver);
            unregisterReceiver(onceReceiver);
            screenReceiver = null;
        }
        closeDialogs();
        informerManager.flush();
        if (speechMachine != null) {
            speechMachine.stopSpeech();
            speechMachine.release();
        }
        if (animationController != null) {
            animationController.release();
            animationController = null;
        }
        SkillManager.getInstance(this).removeListener(this);
        if (assistantService != null) {
            AnimationService animations = (AnimationService) assistantService.findService("animations");
            if (animations != null) {
                animations.removeConfigListener(this);
            }
            if (assistantService.getActivity() == this) {
                assistantService.setActivity(null);
            }
        }
        MAssistantService.unbindConnection(this, sessionListener);
        innerWebView.destroy();
        entertainmentWebView.destroy();
        super.onDestroy();
    }

    /**
     * START_DIALOG (and the notification intents the service forwards) start the dialog named by
     * the extras; START_VOICE_RECOGNITION also opens the voice dialog. REACT, SWITCH_DIALOG and
     * RESET_DIALOG come from SpeechDialog through NewIntentReceiver.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Before the service is attached the intent waits, requestInitialDialog takes it.
        if (assistantService == null) {
            setIntent(intent);
            return;
        }
        String action = intent.getAction();
        if (ACTION_REACT.equals(action)) {
            int index = intent.getIntExtra(SpeechDialog.EXTRA_REACT_INDEX, 0);
            if (webAppState.isEntertainmentMode()) {
                onReactSelected(index);
            } else if (status == RecognizerState.IDLE && currentDialog != null) {
                setStatus(RecognizerState.PROCESSING_STATE);
                dialogSession.begin();
                currentDialog.goToTransition(index, null);
            }
        } else if (ACTION_SWITCH_DIALOG.equals(action)) {
            switchDialog(intent.getStringExtra(EXTRA_STATE), intent.getStringExtra(SpeechDialog.EXTRA_REACT_TEXT));
        } else if (ACTION_RESET_DIALOG.equals(action)) {
            // Nothing was recognised: the current state is shown again.
            if (status == RecognizerState.IDLE && currentDialog != null && !webAppState.isEntertainmentMode()) {
                startDialog(assistantService.getDialogByName(currentDialog.getModelName()), currentDialog.getCurrentStateName());
            }
        } else if (startDialogFromIntent(intent) && ACTION_START_VOICE_RECOGNITION.equals(action)) {
            startVoiceRecognition();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (volumeDialog == null) {
                volumeDialog = new VolumeDialog(this);
            }
            if (!volumeDialog.isShowing()) {
                volumeDialog.show();
            }
            Bundle bundle = new Bundle();
            bundle.putInt("initial_action", keyCode);
            volumeDialog.display(assistantService, bundle);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (innerWebLayout.getVisibility() == View.VISIBLE) {
                innerWebView.stopLoading();
                uiHandler.post(new HideLayoutTask(this));
                return true;
            }
            if (webAppState.isEntertainmentMode()) {
                resetWebAppUi(this);
                return true;
            }
            if (dockView.isHatchVisible()) {
                dockView.hideHatch();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    final void registerReceivers() {
        screenReceiver = new ScreenStateReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
        newIntentReceiver = new NewIntentReceiver(this);
        filter = new IntentFilter(ACTION_REACT);
        filter.addAction(ACTION_SWITCH_DIALOG);
        filter.addAction(ACTION_RESET_DIALOG);
        registerReceiver(newIntentReceiver, filter);
        skillInfoReceiver = new SkillInfoReceiver(this, (byte) 0);
        registerReceiver(skillInfoReceiver, new IntentFilter("com.belvaren.massistant.action.INFORMED_CHANGED"));
        onceReceiver = new OnceReceiver(this);
        registerReceiver(onceReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Builds the character and the speech around the bound service; the animation is loaded on a
     * worker thread (MainLoadTask), which then registers the receivers and starts it.
     */
    final void attachService(MAssistantService service) {
        service.setActivity(this);
        speechService = (SpeechService) service.findService("speech");
        speechMachine = new SpeechStateMachine();
        speechMachine.setSpeechService(speechService);
        animationController = new GirlAnimator(girlContainer, girlView, service, speechMachine);
        speechMachine.setAnimation(animationController);
        speechMachine.init();
        if (speechService != null) {
            speechService.setCallback(speechMachine);
        }
        eventListener = new MainEventListener(this);
        resultListener = new ListResultListener(this);
        weakListener = new WeakDialogListener(this);
        AnimationService animations = (AnimationService) service.findService("animations");
        if (animations != null) {
            animations.addConfigListener(this);
        }
        String background = PreferenceStore.getInstance(this).getString("background_path", null);
        uiHandler.post(new BitmapDisplayTask(this, background == null ? null : BitmapFactory.decodeFile(background), background));
        new SpeechInitTask(this).execute(new Object[0]);
        new Thread(new MainLoadTask(this)).start();
    }

    final void closeDialogs() {
        hideVoiceRecognition();
        if (volumeDialog != null && volumeDialog.isShowing()) {
            volumeDialog.dismiss();
        }
    }

    /**
     * IDLE and WAITING let the queued steps run, up to the first one that shows something.
     */
    final void setStatus(RecognizerState state) {
        status = state;
        while ((status == RecognizerState.IDLE || status == RecognizerState.WAITING) && !pendingActions.isEmpty()) {
            SchedulableTask task = (SchedulableTask) pendingActions.remove(0);
            task.run();
            if (task.isBlocking()) {
                break;
            }
        }
    }

    final boolean isBusy() {
        return status != RecognizerState.IDLE;
    }

    public final boolean isInactive() {
        return paused || isFinishing();
    }

    /**
     * Fills the dock with the loaded skills and the themes' skills, in the order the user left them.
     */
    final void setupDock() {
        dockView.clearAll();
        dockView.setSkillsSavedOrder(OrderStore.getInstance(this).loadOrder());
        List themes = ThemeRegistry.getInstance().getThemes();
        for (int i = 0; themes != null && i < themes.size(); i++) {
            ThemeSkill theme = new ThemeSkill(assistantService, (ThemeConfig) themes.get(i));
            themeSkills.put(theme.getId(), theme);
        }
        List skills = new ArrayList(SkillManager.getInstance(this).getLoadedSkills());
        skills.addAll(themeSkills.values());
        for (Iterator iterator = skills.iterator(); iterator.hasNext();) {
            SkillBase skill = (SkillBase) iterator.next();
            DockItem item = new DockItem();
            item.order = Math.round(skill.getPriority());
            item.inBasement = true;
            item.icon = skill.getIcon();
            item.title = skill.getTitle();
            dockView.addItem(skill.getId(), skill.isInformed(), item);
        }
        // The notebook subject opens the Notepad screen.
        DockItem notebook = new DockItem();
        notebook.inBasement = true;
        notebook.icon = getResources().getDrawable(R.drawable.ic_subject_notebook);
        notebook.title = getString(R.string.menu_notepad);
        dockView.addItem(NOTEBOOK_ID, true, notebook);
        // The wallet subject opens the wallet screen, which brings Main back when it closes.
        DockItem wallet = new DockItem();
        wallet.inBasement = true;
        wallet.icon = getResources().getDrawable(R.drawable.ic_subject_wallet);
        wallet.title = getString(R.string.wallet_menu_item_name);
        dockView.addItem(WALLET_ID, true, wallet);
    }

    @Override
    public final boolean onItemClick(Object tag) {
        if (NOTEBOOK_ID.equals(tag)) {
            startActivity(new Intent(this, Notepad.class));
            return true;
        }
        if (WALLET_ID.equals(tag)) {
            startActivity(new Intent(this, WalletActivity.class).putExtra("launched_from_main", true));
            return true;
        }
        SkillBase skill = SkillManager.getInstance(this).getSkill(String.valueOf(tag));
        if (skill == null) {
            skill = (SkillBase) themeSkills.get(tag);
        }
        if (skill == null || assistantService == null) {
            return false;
        }
        ScheduledSkillTask task = new ScheduledSkillTask(this, skill);
        if (status == RecognizerState.IDLE || status == RecognizerState.WAITING) {
            task.run();
        } else {
            pendingActions.add(task);
        }
        return true;
    }

    final View findEditView() {
        View edit = reactionPanelVisible.findViewById(R.id.editText);
        return edit != null ? edit : reactionPanelVisible.findViewById(R.id.editText1);
    }

    /**
     * The value the state proposes (EditValue) goes into the field that is now on show.
     */
    final void focusEditText(EditText edit) {
        if (pendingText != null) {
            edit.setText(pendingText);
            edit.setSelection(edit.getText().length());
            pendingText = null;
        }
        focusedEdit = edit;
        uiHandler.post(new ShowKeyboardTask(this, edit));
    }

    final void refocusEditText() {
        View edit = findEditView();
        if (edit instanceof EditText) {
            uiHandler.post(new ShowKeyboardTask(this, (EditText) edit));
        } else if (focusedEdit != null) {
            uiHandler.post(new HideKeyboardTask(this, focusedEdit));
            focusedEdit = null;
        }
    }

    /**
     * The phrase just answered goes into the history as an image.
     */
    final void highlightCurrentPhrase() {
        uiHandler.post(new ImageUpdateTask(this, (ImageView) historyVisible.findViewById(R.id.currentPhrase)));
    }

    final void applyBackground(View view, Bitmap bitmap) {
        ((ImageView) view).setImageBitmap(bitmap);
    }

    final void loadDefaultBackground(View view) {
        ((ImageView) view).setImageResource(R.drawable.bg_main);
    }

    /**
     * The inner browser (script action "openwebpage").
     */
    public final void openWebUrl(String url) {
        innerWebView.loadUrl(url);
        uiHandler.post(new ShowLayoutTask(this));
    }

    /**
     * Loads a skill's HTML page as a web app (modules "html" and "webservice"); the callback hears
     * when it is loaded.
     */
    public final void showWebApp(String url, PageLoadCallback callback) {
        runOnUiThread(new PageLoadTask(this, callback, url));
    }

    /**
     * A page of the current skill is read from the skill's folder, else from the assets.
     */
    final String resolveSkillUri(String uri) {
        if (uri == null || uri.indexOf(':') > 0) {
            return uri;
        }
        if (currentDialog != null) {
            SkillBase skill = SkillManager.getInstance(this).getSkill(currentDialog.getModelName());
            if (skill instanceof DirectorySkill) {
                File file = ((DirectorySkill) skill).findFile(uri);
                if (file != null) {
                    return Uri.fromFile(file).toString();
                }
            }
        }
        return AssetLoader.baseUrl() + uri;
    }

    /**
     * Leaves the web app; the text (if any) answers the dialog's current state.
     */
    public final void reloadWebApp(String text) {
        uiHandler.post(new AnimatedRefreshTask(this, text));
    }

    public final void sendTextToDialog(String text) {
        uiHandler.post(new IdleSpeakTask(this, text));
    }

    public final void onReactSelected(int index) {
        uiHandler.post(new AnswerJsTask(this, index));
    }

    public final void setReactList(String[] reacts) {
        reactList = reacts == null ? new String[0] : reacts;
    }

    final void onEntertainmentModeChanged() {
        webInteraction.switchOnEntertainmentMode();
    }

    public final MAssistantService getAssistantService() {
        return assistantService;
    }

    public final AnimationHost getAnimationController() {
        return animationController;
    }

    public final ViewGroup getHistoryPanel() {
        return historyVisible;
    }

    public final ViewGroup getReactionPanel() {
        return reactionPanelVisible;
    }

    public final AppWebViewClient getWebClient() {
        return entertainmentWebClient;
    }

    public final InformerManager getInformer() {
        return informerManager;
    }

    /**
     * The "player" module; its events go to the web app's onPlaybackStatus.
     */
    public final MediaPlayer getMediaPlayer() {
        MediaPlayer player = assistantService == null ? null : (MediaPlayer) assistantService.findService("player");
        if (player != null) {
            player.setListener(this);
        }
        return player;
    }

    @Override
    public final void onEvent(String type, String status) {
        entertainmentWebView.loadUrl(String.format(WebInteraction.ON_PLAYBACK_STATUS_METHOD, type, status));
    }

    public final void hideVoiceRecognition() {
        if (speechDialog != null && speechDialog.isShowing()) {
            speechDialog.dismiss();
        }
    }

    /**
     * The voice dialog; what it hears is matched against the answers on offer (REACT) or sent to
     * the server (SWITCH_DIALOG).
     */
    final void startVoiceRecognition() {
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            showRecognitionError(this);
            return;
        }
        String[] reacts = reactList;
        if (!webAppState.isEntertainmentMode() && currentDialog != null && currentDialog.getCurrentType() != null) {
            List labels = new ArrayList();
            for (Iterator iterator = currentDialog.getTransitions().iterator(); iterator.hasNext();) {
                labels.add(((ActionLabel) iterator.next()).getLabel());
            }
            reacts = (String[]) labels.toArray(new String[labels.size()]);
        }
        if (speechDialog == null) {
            speechDialog = new SpeechDialog(this);
        }
        speechDialog.show();
        Bundle extras = new Bundle();
        extras.putStringArray(SpeechDialog.EXTRA_REACT_LIST, reacts);
        speechDialog.start(extras);
    }

    /**
     * Stops the countdown of an answer that picks itself.
     */
    final void stopReactGallery() {
        View content = reactionPanelVisible.getChildAt(0);
        if (content instanceof ReactsIndicatedGallery) {
            LinearLayout buttons = ((ReactsIndicatedGallery) content).getButtonLayout();
            for (int i = 0; buttons != null && i < buttons.getChildCount(); i++) {
                if (buttons.getChildAt(i) instanceof AutoSelectionButton) {
                    ((AutoSelectionButton) buttons.getChildAt(i)).stop();
                }
            }
        }
    }

    final void startListening() {
        webInteraction.start();
    }

    final void stopListening() {
        webInteraction.stop();
    }

    final void setMicLevel(float level) {
        entertainmentWebView.loadUrl(String.format(ON_MIC_LEVEL_METHOD, Integer.valueOf(Math.round(level))));
    }

    /**
     * In the web app it ends the listening; otherwise (a new animation was installed) the
     * character is reloaded.
     */
    final void requestStop() {
        if (webAppState.isEntertainmentMode()) {
            stopListening();
        } else if (animationController != null) {
            animationController.saveState();
            animationController.restart();
        }
    }

    @Override
    public final void onStart2() {
    }

    @Override
    public final void onError(String name) {
        uiHandler.post(new ErrorToastTask(this, name));
    }

    @Override
    public final void onSkillReady(String phrase, String skillName, SkillException exception) {
        if (exception != null) {
            uiHandler.post(new ErrorToastTask(this, exception.getMessage()));
        }
        uiHandler.post(new ReloadMainTask(this));
    }

    @Override
    public final void onDataChanged(AnimationTypeSet data) {
        uiHandler.post(new BitmapDisplayTask(this, data == null ? null : data.getBitmap(), data == null ? null : data.getBackgroundPath()));
    }

    public static void setCurrentScreen(String screen) {
        currentScreen = screen;
    }

    final void startDialog(ScriptState dialog, String state) {
        StateMachine caller = callerDialog;
        callerDialog = null;
        if (dialog != null && assistantService != null) {
            if (currentDialog != null && (state == null || !currentDialog.getModelName().equals(dialog.getDescription()))) {
                // the dialog left behind forgets its Reset=dialog skill variables; the same dialog
                // entered at one of its states (shown again, or its caller going on) keeps them
                TaskResetReceiver.getInstance(this).resetDialogVariables(currentDialog.getModelName());
            }
            if (caller != null && (state == null || !caller.getModelName().equals(dialog.getDescription()))) {
                // so does a dialog that ran another and does not go on
                TaskResetReceiver.getInstance(this).resetDialogVariables(caller.getModelName());
            }
            currentDialog = new StateMachine(assistantService, resultListener, VariableStore.getInstance(this), dialog);
            currentDialog.start4(state, eventListener);
        }
    }

    /**
     * EXTRA_START_XML_ID (a raw dialog) or EXTRA_START_NAMESPACE (a dialog name), at
     * EXTRA_START_STATE or the dialog's first state.
     */
    final boolean startDialogFromIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        ScriptState dialog = null;
        int xmlId = intent.getIntExtra("EXTRA_START_XML_ID", 0);
        String namespace = intent.getStringExtra("EXTRA_START_NAMESPACE");
        if (xmlId != 0) {
            dialog = assistantService.getDialogById(xmlId);
        } else if (namespace != null) {
            dialog = assistantService.getDialogByName(namespace);
        }
        if (dialog == null) {
            return false;
        }
        dialogSession.begin();
        // EXTRA_TEXT (the code of the e-mail link) goes into the field of the state started
        pendingText = intent.getStringExtra("EXTRA_TEXT");
        startDialog(dialog, intent.getStringExtra("EXTRA_START_STATE"));
        return true;
    }

    /**
     * "dialog.state" found by the server for what the user said; the phrase enters the history.
     * A name that is no dialog is answered to the current state instead.
     */
    final void switchDialog(String name, String text) {
        String[] parts = name == null ? new String[0] : name.split("\\.");
        ScriptState dialog = parts.length > 0 ? assistantService.getDialogByName(parts[0]) : null;
        dialogSession.begin();
        if (dialog != null) {
            if (text != null) {
                uiHandler.post(new ShowTextTask(this, text));
            }
            startDialog(dialog, parts.length > 1 ? parts[1] : null);
        } else if (text != null && currentDialog != null) {
            currentDialog.triggerEvent(text);
        }
    }

    private void speak(String text) {
        if (speechService != null && speechMachine != null && text != null) {
            speechMachine.speak(text);
        }
    }

    static void onAnimationEnded(Main main) {
        // The prepared panels take the place of the ones on show.
        main.status = RecognizerState.SWAPING_LAYRES;
        main.historyInvisible.setVisibility(View.VISIBLE);
        main.reactionPanelInvisible.setVisibility(View.VISIBLE);
        new SwapViewsTask(main).run();
        new SwapPanelTask(main).run();
        main.setStatus(RecognizerState.IDLE);
    }

    static void startAnimation(Main main) {
        main.loadingView.setVisibility(View.GONE);
        Animation fadeIn = Animations.fadeIn();
        fadeIn.setAnimationListener(new MainFadeInListener(main));
        main.mainLayout.startAnimation(fadeIn);
        Display display = main.getWindowManager().getDefaultDisplay();
        main.girlView.setOnTouchListener(new GestureTouchListener(main, main.girlView, main.animationController, display.getWidth(), display.getHeight()));
        main.animationController.queueWaitCodes();
        main.animationController.flushQueue();
    }

    static void showRecognitionError(Main main) {
        Toast.makeText(main.getApplicationContext(), R.string.voice_recognition_is_missing, Toast.LENGTH_SHORT).show();
    }

    /**
     * Codes 2 and 7: runDialog and switchDialog go to "dialog[.state]".
     */
    static void showDialog(Main main, ScriptStep step, boolean animate) {
        ScriptState dialog = main.assistantService.getDialogByName(step.getLabel());
        if (dialog == null) {
            resetState(main);
            return;
        }
        StateMachine caller = main.currentDialog;
        if (!animate) {
            // runDialog: the dialog that runs another goes on when it ends, so it is not left behind
            main.currentDialog = null;
        }
        main.startDialog(dialog, step.getName());
        main.callerDialog = animate ? null : caller;
    }

    /** The dialog has ended: the one that ran it goes on at the state it was going to, if any. */
    static boolean resumeCaller(Main main) {
        StateMachine caller = main.callerDialog;
        if (caller == null || caller.getCurrentStateName() == null) {
            return false;
        }
        main.startDialog(main.assistantService.getDialogByName(caller.getModelName()), caller.getCurrentStateName());
        return true;
    }

    /**
     * Code 0: the state is prepared in the hidden panels and spoken; the panels are swapped when
     * the phrase is rendered and the answer has moved into the history (onAnimationEnded).
     */
    static void resolveDialog(Main main, ScriptStep step, int level) {
        main.setStatus(RecognizerState.UPDATING_NEXT_VIEW);
        ViewUtil.getInstance().showQuestion(main.girlContainer, main.historyInvisible, main.reactionPanelInvisible,
                main.weakListener, main.uiHandler, step, main.histories, level, new MicrophoneClickListener(main));
        // Level 1 shows only the spinner while the state's condition is worked out.
        if (level != 1) {
            main.speak(step.getBody() != null ? step.getBody() : step.getTarget());
        }
    }

    /**
     * Code 1: the dialog has ended; the dialog that ran it goes on, else the dock offers the next
     * subject.
     */
    static void resetState(Main main) {
        main.reactionPanelVisible.removeAllViews();
        main.setStatus(RecognizerState.IDLE);
        if (resumeCaller(main)) {
            return;
        }
        if (main.dockView.getItemCount() > 0) {
            main.dockView.openHatch();
        }
    }

    static void selectSkill(Main main, SkillBase skill) {
        SkillsService skills = (SkillsService) main.assistantService.findService("skills");
        if (skills != null) {
            skills.setSkillSelection(skill);
        }
        main.uiHandler.post(new SelectItemTask(main, skill.getId()));
        String name = skill instanceof ThemeSkill ? ((ThemeSkill) skill).getProduct() : skill.getId();
        main.dialogSession.begin();
        main.startDialog(main.assistantService.getDialogByName(name), null);
    }

    static void resetWebAppUi(Main main) {
        main.uiHandler.post(new AnimatedRefreshTask(main, null));
    }

    /**
     * The dialog the intent names, else the last one, else the greeting.
     */
    static void requestInitialDialog(Main main) {
        Intent intent = main.getIntent();
        if (main.startDialogFromIntent(intent)) {
            if (ACTION_START_VOICE_RECOGNITION.equals(intent.getAction())) {
                main.startVoiceRecognition();
            }
            return;
        }
        String last = PreferenceStore.getInstance(main).getLastDialog();
        ScriptState dialog = last == null ? null : main.assistantService.getDialogByName(last);
        main.startDialog(dialog != null ? dialog : main.assistantService.getDialogById(R.raw.hello), null);
    }

    static void onServiceBound(Main main) {
        // The service is still starting.
        main.loadingView.setVisibility(View.VISIBLE);
    }

    static void onServiceAttached(Main main) {
        List tasks = new ArrayList(main.statisticsTasks);
        main.statisticsTasks.clear();
        for (Iterator iterator = tasks.iterator(); iterator.hasNext();) {
            ((ServiceDependentTask) iterator.next()).execute();
        }
        UtilityService utils = (UtilityService) main.assistantService.findService("utils");
        main.voiceButton.setVisibility(utils != null && utils.isMicVisible().booleanValue() ? View.VISIBLE : View.GONE);
        SkillManager.getInstance(main).addListener(main);
        main.uiHandler.post(new MainRefreshTask(main));
        if (main.assistantService.findService("sn") != null) {
            new Thread(new SocialNetworkNotifyTask(main)).start();
        }
    }

    /**
     * A MENU state: the dock shows the subject of the dialog.
     */
    static void onStateEntered(Main main) {
        if (main.currentDialog != null) {
            main.uiHandler.post(new SelectItemTask(main, main.currentDialog.getModelName()));
        }
    }

    static void queueStatisticsTask(Main main, ServiceDependentTask task) {
        main.statisticsTasks.add(task);
    }

    static StatisticsService getStatisticsService(Main main) {
        return main.assistantService == null ? null : (StatisticsService) main.assistantService.findService("statistics");
    }
}
