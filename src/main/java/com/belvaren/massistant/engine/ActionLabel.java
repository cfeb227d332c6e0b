package com.belvaren.massistant.engine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A React of a state: the answer's label, the state it leads to, its index among the state's
 * Reacts, the actions it runs, its animations and its statistics event.
 */
public class ActionLabel implements ApiErrorType, Serializable {

    private static boolean timeoutEnabled;

    private String label;

    private String targetState;

    private int index;

    private List actions = new ArrayList();

    private List items;

    private String visibility;

    private boolean visible = true;

    private String icon;

    private String description;

    private int screen;

    private ReactPosition position;

    private int afterSpeakTimer;

    private String metadataName;

    private Map metadataMap;

    private String options;

    /** Set when a React of any dialog gives a Timeout. */
    public static void enableTimeout() {
        timeoutEnabled = true;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEvent(String event) {
        setLabel(event);
    }

    public void setTitle(String title) {
        setLabel(title);
    }

    public String getResult() {
        return label;
    }

    public String getText() {
        return label;
    }

    public String getValue() {
        return label;
    }

    public String getTargetState() {
        return targetState;
    }

    public void setTargetState(String targetState) {
        this.targetState = targetState;
    }

    public void setTransition(String transition) {
        setTargetState(transition);
    }

    public String getTarget() {
        return targetState;
    }

    public String getNextState() {
        return targetState;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setKey(int key) {
        setIndex(key);
    }

    public int getId() {
        return index;
    }

    public void setId(int id) {
        setIndex(id);
    }

    public ActionArg[] getActions() {
        return (ActionArg[]) actions.toArray(new ActionArg[actions.size()]);
    }

    /** An ActionList given after the inline Action replaces it. */
    public void setActions(ActionArg[] actions) {
        this.actions = new ArrayList();
        for (ActionArg action : actions) {
            this.actions.add(action);
        }
    }

    public void addAction(ActionArg action) {
        actions.add(action);
    }

    public ActionArg getAction(int i) {
        return (ActionArg) actions.get(i);
    }

    public int getActionCount() {
        return actions.size();
    }

    public ActionArg[] getArgs() {
        return getActions();
    }

    public void setArgs(ActionArg[] args) {
        setActions(args);
    }

    public void addArg(ActionArg arg) {
        addAction(arg);
    }

    public List getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public List getAnimations() {
        return items;
    }

    public void setAnimations(List animations) {
        setItems(animations);
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public void setPosition(ReactPosition position) {
        this.position = position;
    }

    public void setAfterSpeakTimer(int afterSpeakTimer) {
        this.afterSpeakTimer = afterSpeakTimer;
    }

    /** Seconds after which the answer's button selects itself (AfterSpeakTimer); 0 for none. */
    public int getCountdown() {
        return afterSpeakTimer;
    }

    @Override
    public String getMetadataName() {
        return metadataName;
    }

    public void setMetadataName(String metadataName) {
        this.metadataName = metadataName;
    }

    public void setFlurryEvent(String event) {
        setMetadataName(event);
    }

    public void setEventName(String event) {
        setMetadataName(event);
    }

    @Override
    public Map getMetadataMap() {
        return metadataMap;
    }

    public void setMetadataMap(Map metadataMap) {
        this.metadataMap = metadataMap;
    }

    public void setFlurryParams(Map params) {
        setMetadataMap(params);
    }

    /** Statistics parameters as text, "k=v;k=v". */
    public void setAction(String params) {
        Map map = new HashMap();
        for (String token : params.split(";")) {
            int pos = token.indexOf('=');
            if (pos >= 0) {
                map.put(token.substring(0, pos), token.substring(pos + 1));
            }
        }
        setMetadataMap(map);
    }

    @Override
    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public void setStatService(String statService) {
        setOptions(statService);
    }
}
