/*
 * Drives one dialog model as a state machine: enterState looks a State up by name in the model's
 * threads, may defer to another dialog when a needed variable is defined there, and otherwise
 * keeps the raw State as currentState and a variable-resolved copy as activeState. transitionTo
 * follows one of activeState's transitions by index, shows the chosen value, runs its actions
 * through handleAction and then enters the target state. handleAction either records a pending
 * dialog switch or builds and executes an Action. startAt must run first, since it sets the view
 * and enters the first state that the transition methods read. waitState (0, 1 or 2) and
 * currentStateName carry progress between these calls.
 */
package com.belvaren.massistant.engine;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.a.a.c;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.Main;
import com.belvaren.massistant.R;
import com.belvaren.massistant.animation.AnimationCallback;
import com.belvaren.massistant.binding.ServiceVariableResolver;
import com.belvaren.massistant.command.Action;
import com.belvaren.massistant.command.ActionFactory;
import com.belvaren.massistant.command.ActionType;
import com.belvaren.massistant.service.AbstractModule;
import com.belvaren.massistant.service.ServiceListener;
import com.belvaren.massistant.service.StatisticsService;
import com.belvaren.massistant.service.social.ActionCallback;
import com.belvaren.massistant.skills.SkillBase;
import com.belvaren.massistant.skills.DirectorySkill;
import com.belvaren.massistant.skills.SkillManager;
import com.belvaren.massistant.skills.variables.VariableDefinition;
import com.belvaren.massistant.skills.variables.VariableStore;
import com.belvaren.massistant.skills.variables.types.Time;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * State machine class
 */
public final class StateMachine {
    /** The currentState */
    State currentState;

    /** The activeState */
    private State activeState;

    /** The view */
    StateCallback view;

    /** The snapshot */
    ScriptStep snapshot = new ScriptStep();

    /** The service */
    MAssistantService service;

    /**
     * Set by switchTo to the target dialog name and state; cleared at the start of every non-empty
     * handleAction and by resetPendingSnapshot.
     */
    ScriptStep pendingSnapshot;

    /**
     * True only when the pending switch came from an action name containing switchDialog;
     * runDialog leaves it false.
     */
    boolean switchDialog;

    /** The mediaPlayer */
    MediaPlayer mediaPlayer = null;

    /** The wait state: 0, 1 or 2 */
    int waitState = 0;

    /**
     * Told updateState(true) once a state is fully entered, and updateState(false) when entering
     * stops early or a runDialog action ends a transition.
     */
    StateHandler waitHandler = new StateHandler(this);

    /**
     * Handed to ConditionDispatcher.execute when an IF state's condition runs.
     */
    private ControllerRef callbackHandler = new ControllerRef(this);

    /**
     * Receives transition items and state transition lists, and onComplete when an IF state starts
     * waiting on a backend or method condition.
     */
    AnimationCallback animator;

    /**
     * Looked up by the name statistics; when it is absent, visits are not logged.
     */
    private StatisticsService statistics;

    /**
     * Raised by a setWidjet action and consumed once by takeWidgetPending.
     */
    private boolean widgetPending;

    /**
     * Passed on to ConditionDispatcher and to the Expander that unrolls loop transitions.
     */
    private VariableStore variableStore;

    /**
     * Never null: the constructor throws before assigning a null model.
     */
    final ScriptState model;

    /**
     * Name of the state entered last, or of the transition's target while its actions run; kept
     * when entering defers to another dialog.
     */
    String currentStateName;

    /** Starts listening to the service of the given state */
    static void startListening(StateMachine machine, State state) {
        // The listener is found by the state's script name; the callback gets the state's visible
        // flag and the listener gets its screen name.
        ServiceListener listener = machine.getServiceListener(state.getScript());
        listener.onEvent(new ObserverCallback(machine, listener, state.isVisible()), state.getScreenName());
    }

    /**
     * Package-level entry point to the private recordStateVisit; the next two do the same for
     * enterState and handleAction.
     */
    static void recordVisit(StateMachine machine, ApiErrorType event) {
        machine.recordStateVisit(event);
    }

    static void goToState(StateMachine machine, String stateName) {
        machine.enterState(stateName);
    }

    static void runAction(StateMachine machine, String name, Object data, ActionCallback callback) {
        machine.handleAction(name, data, callback);
    }

    /** Passes the current screen (model.screen, or null) to the main screen */
    static void updateScreen(StateMachine machine, String screen) {
        // Acts only once a state is entered, and a non-null screen is passed only for an enabled
        // state; null clears the screen whatever the state.
        if (machine.model != null && machine.currentState != null
                && (screen == null || machine.currentState.isEnabled())) {
            // The name is description.screen, so description alarm and screen edit give
            // alarm.edit; a MENU state always passes null.
            Main.setCurrentScreen(screen != null && machine.currentState.getType() != StateType.MENU
                    ? String.format("%s.%s", machine.model.getDescription(), screen) : null);
        }
    }

    /**
     * This and resetPendingSnapshot clear one part of a pending dialog switch and return the
     * cleared value, false or null.
     */
    static boolean resetSwitchDialog(StateMachine machine) {
        machine.switchDialog = false;
        return false;
    }

    static ScriptStep resetPendingSnapshot(StateMachine machine) {
        machine.pendingSnapshot = null;
        return null;
    }

    private StateMachine(MAssistantService service, ScriptState model) {
        switchDialog = false;
        this.service = service;
        statistics = (StatisticsService) service.findService("statistics");
        if (model == null) {
            throw new IllegalArgumentException("StateMachine model is null");
        }
        this.model = model;
        snapshot.setLabel(model.getDescription());
        // The model title is the default start state name; startAt also falls back to it when no
        // state is requested.
        currentStateName = model.getTitle();
    }

    /**
     * Returns true once after a setWidjet action, unless a later action cleared the flag first,
     * and false afterwards.
     */
    public final boolean takeWidgetPending() {
        if (widgetPending) {
            widgetPending = false;
            return true;
        }
        return false;
    }

    public final String getCurrentStateName() {
        return currentStateName;
    }

    @Override
    public final String toString() {
        return model != null ? model.getDescription() : super.toString();
    }

    /**
     * Constructor
     * 
     * @param service
     * @param animator
     * @param variableStore
     * @param model
     */
    public StateMachine(MAssistantService service, AnimationCallback animator, VariableStore variableStore,
            ScriptState model) {
        this(service, model);
        this.animator = animator;
        this.variableStore = variableStore;
    }

    /**
     * Get model name
     * 
     * @return model name
     */
    public final String getModelName() {
        return model.getDescription();
    }

    /** Starts the state machine from the given state */
    public final void start4(String startState, StateCallback view) {
        // -1 keeps the current waitState.
        startAt(startState, view, -1);
    }

    /** Starts the state machine from the given state with the given wait state */
    public final void startAt(final String requestedState, StateCallback view, int initialWaitState) {
        // A negative value keeps the waitState left from earlier runs.
        if (initialWaitState >= 0) {
            waitState = initialWaitState;
        }
        this.view = view;
        String dialogKey = model.getDescription();
        SkillBase skill = SkillManager.getInstance(service).getSkill(dialogKey);
        DirectorySkill directorySkill = null;
        if (skill instanceof DirectorySkill) {
            directorySkill = (DirectorySkill) skill;
        }
        // With no requested state, a DirectorySkill that is not ready starts at its own dialog
        // name, falling back to the model title when that is null.
        String startState = requestedState;
        if (startState == null) {
            startState = model.getTitle();
            if (directorySkill != null && !directorySkill.isReady()) {
                startState = directorySkill.getDialogName();
                if (startState == null) {
                    startState = model.getTitle();
                }
            }
        }
        // Enabling comes after the start state is chosen, since that choice depends on isReady
        // still being false.
        if (directorySkill != null && !directorySkill.isReady()) {
            directorySkill.enable();
        }
        // The dialog is stored as the last one before its first state is entered.
        PreferenceStore.getInstance(service).setLastDialog(model.getDescription());
        enterState(startState);
    }

    /**
     * @param event
     *                Event for statistics logging.
     */
    private void recordStateVisit(ApiErrorType event) {
        if (statistics != null) {
            statistics.logEventable(event);
        }

    }

    /** Follows the transition whose label equals the given text, else the first one */
    public final void triggerEvent(String label) {
        // label must not be null. If several labels match, map iteration order decides which wins;
        // with no match, transition 0 is taken.
        for (Iterator iterator = activeState.getParameters().entrySet()
                .iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String eventName = ((ActionLabel) entry.getValue()).getLabel();
            if (label.equals(eventName)) {
                // The matched transition's own index is used as the map key for transitionTo.
                transitionTo(((ActionLabel) entry.getValue()).getIndex(), null,
                        true);
                return;
            }
        }
        transitionTo(0, null, true);
    }

    /** Follows the transition with the given index */
    public final void goToTransition(int index, Object data) {
        transitionTo(index, data, true);
    }

    /** Follows the transition with the given index, optionally showing the chosen value */
    public final void transitionTo(int index, Object data, boolean updateView) {
        // activeState's transitions are keyed by index, as copyState stores them, so the int is
        // boxed to an Integer key.
        ActionLabel transition = (ActionLabel) activeState.getParameters()
                .get(index);
        if (transition == null && currentState.getType() == StateType.OBSERVER) {
            // an observer's success and fail (42, 43), which its copy leaves out of the answers
            transition = (ActionLabel) currentState.getParameters().get(index);
        }
        if (transition == null) {
            return;
        }
        // The transition itself is logged as an event to statistics.
        recordStateVisit(transition);
        List items = transition.getItems();
        // Only a non-empty item list reaches the animator.
        if ((items != null) && (items.size() > 0)) {
            animator.onItemsUpdated(items);
        }
        currentStateName = transition.getTargetState();
        if (updateView && service != null) {
            // The shown value is a String as is, the first element of a String array, or
            // String.valueOf for anything else, so null data reads null.
            String valueText;
            if (data instanceof String) {
                valueText = (String) data;
            } else {
                if (data instanceof String[]) {
                    valueText = ((String[]) data)[0];
                } else {
                    valueText = String.valueOf(data);
                }
            }
            // SELECT and OBSERVER states speak the transition label; every other type speaks the
            // value.
            String textToSpeech = transition.getLabel();
            StateType curStateType = currentState.getType();
            if (curStateType != StateType.SELECT
                    && curStateType != StateType.OBSERVER) {
                textToSpeech = valueText;
            }
            // DATE_EDIT data must be a Calendar; it is shown as day, month name taken from
            // R.array.months, and four-digit year.
            if (curStateType == StateType.DATE_EDIT) {
                DateFormatSymbols symbols = new DateFormatSymbols();
                symbols.setMonths(service.getResources().getStringArray(
                        R.array.months));
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "dd MMMM yyyy", symbols);
                try {
                    textToSpeech = formatter.format(((Calendar) data).getTime());
                } catch (NumberFormatException e) {
                    // the text stays unformatted
                }
            }
            if (curStateType == StateType.TIME_EDIT) {
                SimpleDateFormat format;
                // The choice between a 12-hour pattern with AM/PM marker and a 24-hour pattern
                // rests on c.b(service).
                if (!c.b(service)) {
                    format = new SimpleDateFormat("hh:mm a");
                } else {
                    format = new SimpleDateFormat("HH:mm");
                }
                // GMT keeps any local offset out, so seconds since midnight format directly: 3723
                // seconds become 3,723,000 ms and show as 01:02, or 01:02 AM.
                format.getCalendar().setTimeZone(TimeZone.getTimeZone("GMT"));
                textToSpeech = format.format(
                        ((Time) (data)).getTotalSeconds() * 1000L).toString();
            }
            // WEB_SERVICE states show no message.
            if (curStateType != StateType.WEB_SERVICE) {
                view.showMessage(textToSpeech);
            }
        }
        // Without actions the target state is entered at once.
        if (transition.getActionCount() == 0) {
            String target = currentStateName;
            enterState(target);
        } else {
            ActionArg[] actions = transition.getActions();
            String command = null;
            for (ActionArg action : actions) {
                command = action.getName();
                Object value = data;
                // Each action gets the transition data, or, when there is none, its own value
                // resolved through ValueResolver.
                if (value == null) {
                    value = ValueResolver.resolveObject(service, action.getValue());
                }
                // Each action runs with a fresh SilentCallback.
                handleAction(command, value, new SilentCallback());
            }
            // Only the last action's name decides what follows: runDialog stops here with the
            // pending switch left in place, setWidjet or hide ask the view for showState code 6,
            // and anything else enters the target state.
            if ("runDialog".equals(command)) {
                waitHandler.updateState(false);
            } else if ("setWidjet".equals(command) || "hide".equals(command)) {
                view.showState(this, null, 6, 0);
            } else {
                enterState(currentStateName);
            }
        }
    }

    /** Executes the condition of the given state */
    private void showLabel(State state) {
        // The label is resolved first, so a label naming an html asset is replaced by that file's
        // content before dispatch.
        String label = state.resolveLabel(service.getApplicationContext());
        ConditionDispatcher.execute(service, model.getDescription(), label, activeState, callbackHandler,
                variableStore);
    }

    private static void addNonNull(List list, String value) {
        if (value != null) {
            list.add(value);
        }
    }

    /**
     * enters state by name
     * 
     * @param stateName
     *            Name of state to enter
     */
    private void enterState(String stateName) {
        // An empty or null name ends entering with updateState(false) and leaves every state field
        // unchanged.
        if (TextUtils.isEmpty(stateName)) {
            waitHandler.updateState(false);
            return;
        }
        String modelName = model.getName();
        if (modelName != null && (statistics != null)) {
            // The keyword is name.description.state, so model m, description alarm and state start
            // give m.alarm.start.
            String keyword = String.format("%s.%s.%s", modelName, model
                    .getDescription(), stateName);
            StatisticsService.logEventParam(keyword, null, null);
        }
        // Leaving an OBSERVER state shows view code 4 and resets its listener, even if the target
        // turns out to be missing.
        if (currentState != null
                && currentState.getType() == StateType.OBSERVER) {
            view.showState(this, null, 4, 0);
            stopListening(currentState);
        }
        State targetState = (State) model.getThreads().get(stateName);
        // An unknown name stops with updateState(false); currentState stays as it was.
        if (targetState == null) {
            waitHandler.updateState(false);
            Object[] arguments = new Object[] {stateName,
                    model.getDescription() };
            return;
        }
        StateType currentStateType = currentState == null ? null : currentState
                .getType();
        StateType newStateType = targetState.getType();
        // Moving from a text editor to a non-text state finishes the view; moving between the two
        // text editor types keeps it.
        if ((currentStateType == StateType.TEXT_EDIT || currentStateType == StateType.TWO_TEXT_EDITS)
                && (newStateType != StateType.TEXT_EDIT && newStateType != StateType.TWO_TEXT_EDITS)) {
            view.finish();
        }

        // props collects every string of the target that may hold a variable, in this order:
        // label, url, hint, then each transition's label, action names and action values.
        List props = new ArrayList();
        String label = targetState.getLabel();
        if (label != null) {
            if (targetState.getType() == StateType.IF) {
                ConditionKind conditionType = ConditionDispatcher
                        .classify(label);
                if (conditionType == ConditionKind.VARIABLE_BACKEND_REQUEST
                        || conditionType == ConditionKind.VARIABLE_BACKEND_GET_REQUEST
                        || conditionType == ConditionKind.VARIABLE_BACKEND_POST_REQUEST) {
                    // For backend request conditions only the text after the first '=' is checked:
                    // x=req yields req, while x=a=b yields only a.
                    String[] split = label.split("=");
                    if (split != null && split.length > 1) {
                        label = split[1];
                    }
                }
            }
            addNonNull(props, label);
        }
        addNonNull(props, targetState.getUrl());
        addNonNull(props, targetState.getHint());
        Collection transitions = targetState.getParameters().values();
        for (Iterator iterator = transitions.iterator(); iterator.hasNext();) {
            ActionLabel transition = (ActionLabel) iterator.next();
            addNonNull(props, transition.getLabel());
            ActionArg[] actions = transition.getActions();
            if (actions != null) {
                for (ActionArg action : actions) {
                    String actionName = action.getName();
                    ActionType actionType = ActionFactory.parseType(actionName);
                    actionName = action.getName();
                    if (actionType == ActionType.SET_VALUE) {
                        // SET_VALUE names keep only what follows the first '='; without one,
                        // indexOf gives -1 and the whole name is kept.
                        actionName = actionName.substring(actionName.indexOf("=") + 1);
                    }
                    addNonNull(props, actionName);
                    addNonNull(props, action.getValue());
                }
            }
        }
        VariableDefinition definition = null;
        // The first string whose parsed value has a variable type stops the scan; later strings
        // are not checked.
        for (Iterator iterator = props.iterator(); iterator.hasNext();) {
            String value = (String) iterator.next();
            definition = ValueResolver.parse(service, value).getType();
            if (definition != null) {
                break;
            }
        }
        if (definition == null) {
            currentState = targetState;
        } else {
            // With no description or no activity, entering stops without switching and without
            // updating waitHandler.
            if (model.getDescription() == null || service.getActivity() == null) {
                String errorMessage = "background state machine stopped at undefined variable: " + definition.getName();
                return;
            }
            String definitionDialog = definition.getDefiningDialog();
            if (definitionDialog != null) {
                String[] dialogParts = ServiceVariableResolver.parseName(definitionDialog);
                boolean navigateToDialog = true;
                // A two-part defining name means dialog and state: staying is allowed only if that
                // is this dialog and exactly the target state.
                if (dialogParts != null && dialogParts.length >= 2) {
                    ScriptState targetDialog = service.getDialogByName(dialogParts[0]);
                    if (model.getDescription().equals(targetDialog.getDescription()) && targetState.getStateName().equals(dialogParts[1])) {
                        navigateToDialog = false;
                    }
                } else {
                    // A one-part name means a dialog's start: staying is allowed only if this is
                    // that dialog and the target is its title state.
                    ScriptState targetDialog = service.getDialogByName(definitionDialog);
                    if (model.getDescription().equals(targetDialog.getDescription()) && targetState.getStateName().equals(targetDialog.getTitle())) {
                        navigateToDialog = false;
                    }
                }
                if (navigateToDialog) {
                    // The switch is only recorded; currentStateName keeps the requested state
                    // while waitHandler is told nothing was entered.
                    switchTo(definitionDialog, false);
                    currentStateName = stateName;
                    waitHandler.updateState(false);
                    return;
                }
                currentState = targetState;
            } else {
                currentState = targetState;
            }
        }
        currentStateName = currentState.getStateName();
        // currentState stays the raw definition; activeState is the copy with variables resolved
        // that the view and transitions use.
        activeState = copyState(currentState);
        if (activeState == null) {
            return;
        }
        // Editor states with a target show its resolved text in the view.
        if (activeState.getTarget() != null
                && ((currentState.getType() == StateType.TEXT_EDIT)
                        || (currentState.getType() == StateType.TWO_TEXT_EDITS)
                        || (currentState.getType() == StateType.DATE_EDIT) || (currentState
                        .getType() == StateType.TIME_EDIT))) {
                String targetName = ValueResolver.resolveText(service, activeState
                    .getTarget());
            view.showText(targetName);
        }
        // Any sound from the previous state is stopped and released before a new one is loaded.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        String soundPath = activeState.getUrl();
        if (soundPath != null && !TextUtils.isEmpty(soundPath)) {
            // A non-empty url is handed to a SoundLoader run on a new thread.
            new Thread(new SoundLoader(this, soundPath)).start();
        }
        // waitState 2 lasts for exactly one entry, then returns to 0.
        if (waitState == 2) {
            waitState = 0;
        }
        switch (currentState.getType()) {
            case IF :
                String resolvedLabel = currentState.resolveLabel(service
                        .getApplicationContext());
                ConditionKind conditionKind = ConditionDispatcher.classify(resolvedLabel);
                // Conditions that are neither method based nor backend requests run at once and
                // end entering, with no snapshot, no visit record and no waitHandler update.
                if (conditionKind != ConditionKind.METHOD_BASED
                        && conditionKind != ConditionKind.VARIABLE_BACKEND_REQUEST
                        && conditionKind != ConditionKind.VARIABLE_BACKEND_GET_REQUEST
                        && conditionKind != ConditionKind.VARIABLE_BACKEND_POST_REQUEST) {
                    showLabel(currentState);
                    return;
                }
                // Re-entering such an IF while already waiting runs the condition directly.
                if (waitState == 1) {
                    showLabel(currentState);
                    return;
                }
                // First entry marks waiting; the condition then runs further down, after the
                // snapshot is built.
                waitState = 1;
                animator.onComplete();
                break;
            case MENU :
                // MENU hides the view and falls through to the default handling.
                this.view.hide();
            case WEB_SERVICE :
            default :
                // Entering any non-IF state while waiting moves waitState from 1 to 2.
                if (waitState == 1) {
                    waitState = 2;
                }
                break;
        }
        // The resolved copy is what gets logged.
        recordStateVisit(activeState);
        // The animator receives the raw state's transition list, not the resolved copies.
        animator.onItemsUpdated(currentState.getTransitions());
        if (currentState.getParameters() == null) {
            waitHandler.updateState(false);
            return;
        }
        // Built only after activeState is set, as buildSnapshot reads it.
        snapshot = buildSnapshot();
        if (waitState == 1) {
            showLabel(currentState);
        }
        waitHandler.updateState(true);
        // WEB_SERVICE states pass the snapshot to the view with code 8.
        if (currentState.getType() == StateType.WEB_SERVICE) {
            view.showState(this, snapshot, 8, 0);
        }
    }

    private ServiceListener getServiceListener(String serviceName) {
        // Null when there is no script name, no service, or the module found is not a
        // ServiceListener.
        if (serviceName == null) {
            return null;
        }
        if (service == null) {
            return null;
        }
        MAssistantService context = this.service;
        if (context == null) {
            return null;
        }
        AbstractModule module = context.findService(serviceName);
        if (module instanceof ServiceListener) {
            return (ServiceListener) module;
        }
        return null;
    }

    private void stopListening(State state) {
        ServiceListener listener = getServiceListener(state.getScript());
        // A state whose script names no listener needs no reset.
        if (listener != null) {
            listener.reset();
        }
    }

    /** Build a ScriptStep from the current State */
    final ScriptStep buildSnapshot() {
        // Text fields come from the resolved activeState, while title, mode, priority and tag come
        // from currentState because copyState does not copy them; the parameter map is shared, not
        // copied.
        ScriptStep snapshot = new ScriptStep();
        snapshot.setTarget(activeState.resolveLabel(service.getApplicationContext()));
        snapshot.setBody(activeState.getHint());
        Map parameters = activeState.getParameters();
        snapshot.setType(currentState.getType());
        snapshot.setParams(parameters);
        snapshot.setName(activeState.getStateName());
        snapshot.setEvent(currentState.getTitle());
        snapshot.setSuccess(currentState.getMode());
        snapshot.setRetries(currentState.getPriority());
        snapshot.setTag(currentState.getTag());
        return snapshot;
    }

    /** Copies the state with all values resolved and loop transitions expanded */
    private State copyState(State state) {
        if (state == null) {
            return null;
        }
        State newState = new State();
        // The label is read through resolveLabel, loading an html asset if it names one, before
        // its variables are resolved.
        String label = state.resolveLabel(service.getApplicationContext());
        newState.setLabel(resolve(label));
        newState.setUrl(resolve(state.getUrl()));
        newState.setHint(resolve(state.getHint()));
        newState.setStateName(state.getStateName());
        newState.setType(state.getType());
        newState.setDescription(state.getDescription());
        Map parameters = new HashMap();
        Collection transitions = state.getParameters().values();
        for (Iterator iterator = transitions.iterator(); iterator.hasNext();) {
            ActionLabel current = (ActionLabel) iterator.next();
            // A loop transition is replaced by its expanded instances, numbered by the map's
            // current size.
            if (current instanceof LoopTransition) {
                LoopTransition loopTransition = (LoopTransition) current;
                Expander expander = new Expander(service, loopTransition, variableStore);
                for (ActionLabel instance : (List<ActionLabel>) expander.expand()) {
                    ActionLabel newTransition = copyTransition(instance);
                    int key = parameters.size();
                    newTransition.setIndex(key);
                    parameters.put(key, newTransition);
                }
                continue;
            }
            ActionLabel newTransition = copyTransition(current);
            // Other transitions keep their index unless it is taken, then take the map size: after
            // a loop yields keys 0 to 2, a transition with index 1 gets key 3.
            int key = newTransition.getIndex();
            if (parameters.containsKey(key)) {
                key = parameters.size();
            }
            newTransition.setIndex(key);
            parameters.put(key, newTransition);
        }
        newState.setParameters(parameters);
        if (newState.getType() == StateType.OBSERVER) {
            // Observer copies drop the transitions at keys 42 and 43 from the answers shown.
            parameters.remove(42);
            parameters.remove(43);
        }
        // The transition list is shared with the source state, not copied.
        newState.setTransitions(state.getTransitions());
        newState.setMetadataName(resolve(state.getMetadataName()));
        newState.setMetadataMap(copyMap(state.getMetadataMap()));
        newState.setOptions(resolve(state.getOptions()));
        newState.setTarget(resolve(state.getTarget()));
        return newState;
    }

    /** Copies the transition with all values resolved */
    private ActionLabel copyTransition(ActionLabel original) {
        if (original == null) {
            return null;
        }
        ActionLabel newTransition = new ActionLabel();
        // Actions are copied with their values unresolved; transitionTo resolves a value only when
        // it runs without data.
        ActionArg[] actions = new ActionArg[original.getActionCount()];
        int size = original.getActionCount();
        for (int i = 0; i < size; i++) {
            ActionArg action = original.getAction(i);
            String actionName = action.getName();
            actions[i] = new ActionArg(actionName, action.getValue());
        }
        newTransition.setActions(actions);
        newTransition.setLabel(original.getLabel());
        newTransition.setIndex(original.getIndex());
        newTransition.setItems(original.getItems());
        newTransition.setTargetState(original.getTargetState());
        newTransition.setIcon(original.getIcon());
        newTransition.setVisible(original.isVisible());
        newTransition.setDescription(original.getDescription());
        // A resolved visibility of invisible or visible overrides the copied flag; any other value
        // keeps the original flag.
        if (original.getVisibility() != null) {
            String visibilityValue = resolve(original.getVisibility());
            if (visibilityValue.equals("invisible")) {
                newTransition.setVisible(false);
            } else if (visibilityValue.equals("visible")) {
                newTransition.setVisible(true);
            } else {
                String message = "Wrong visibility value: " + visibilityValue;
            }
        }
        // The label is resolved only after copying, so the source transition keeps its unresolved
        // text.
        newTransition.setLabel(resolve(newTransition.getLabel()));
        newTransition.setMetadataName(resolve(original.getMetadataName()));
        newTransition.setMetadataMap(copyMap(original.getMetadataMap()));
        newTransition.setOptions(resolve(original.getOptions()));
        return newTransition;
    }

    /** Copies the map with resolved keys and values */
    private Map copyMap(Map metadata) {
        if (metadata == null) {
            return null;
        }
        Map newMap = new HashMap();
        // Keys and values must be Strings; both are resolved, and if two keys resolve to the same
        // text the later one in iteration order wins.
        for (Iterator iterator = metadata.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            String value = (String) metadata.get(key);
            value = resolve(value);
            key = resolve(key);
            newMap.put(key, value);
        }
        return newMap;
    }

    /** Resolves the variables in a non-empty value */
    private String resolve(String value) {
        // Null and empty values pass through unchanged.
        if (!TextUtils.isEmpty(value)) {
            return ValueResolver.resolveText(service, value);
        }
        return value;
    }

    /** Prepares switching to another dialog */
    private void switchTo(String name, boolean resetState) {
        // name has the form dialogName.dialogState
        String[] parts = name.split("\\.");
        // For profile.ask the dialog is profile and the state ask; a name without a dot leaves the
        // state null, and parts after the second are ignored.
        String dialogName = parts[0];
        String state = null;
        if (parts.length > 1) {
            state = parts[1];
        }
        // Only records the switch: the last dialog is saved and the target put in pendingSnapshot;
        // no state is entered here.
        PreferenceStore.getInstance(service).setLastDialog(dialogName);
        pendingSnapshot = new ScriptStep();
        pendingSnapshot.setLabel(dialogName);
        pendingSnapshot.setName(state);
        switchDialog = resetState;
    }

    /** Runs the named action with the given data */
    private void handleAction(String name, Object data, ActionCallback callback) {
    	Object[] arguments = new Object[] {name, data };
        // An empty name does nothing and leaves earlier flags set.
        if (!TextUtils.isEmpty(name)) {
            // Each action starts by clearing any pending switch and widget flag, so only the
            // latest action's effects remain.
            switchDialog = false;
            pendingSnapshot = null;
            widgetPending = false;
            // Names are matched by containment; runDialog and switchDialog take the target from
            // data, so null data becomes the text null before resolution.
            if (name.contains("runDialog") || name.contains("switchDialog")) {
                String value = String.valueOf(data);
                boolean reset = name.contains("switchDialog");
                switchTo(ValueResolver.resolveText(service, value),
                        reset);
            } else {
                if (name.contains("setWidjet")) {
                    widgetPending = true;
                }
                // The action is created for this dialog's description; when none is found, nothing
                // runs and the callback is not called.
                Action action = ActionFactory.createActionWithTarget(service,
                        model.getDescription(), name);
                if (action != null) {
                    arguments = new Object[] {action.getClass().getName() };
                    action.execute2(data, callback);
                }
            }
        }
    }

    /** for observer */
    public final void refreshObserver() {
        // Before any state is entered this does nothing.
        if (currentState == null) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("current state is null in state machine ");
            String modelName = "null";
            if (model != null) {
                modelName = model.getDescription();
            }
            buffer.append(modelName);
            return;
        }
        // Stops an active observer the same way leaving it in enterState does: view code 4, then a
        // listener reset.
        if (currentState.getType() == StateType.OBSERVER) {
            view.showState(this, null, 4, 0);
            stopListening(currentState);
        }
    }

    /** Get current state type */
    public final StateType getCurrentType() {
        // Null until a state has been entered.
        if (currentState != null) {
            return currentState.getType();
        } else {
            return null;
        }
    }

    /** Get active state transitions */
    public final Collection getTransitions() {
        // Reads the resolved copy, so enterState must have set activeState first.
        return activeState.getParameters().values();
    }

    public final int getWaitState() {
        return waitState;
    }
}
