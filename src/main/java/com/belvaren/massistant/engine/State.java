package com.belvaren.massistant.engine;

import android.content.Context;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * State of the state machine
 */
public class State implements ApiErrorType, Serializable {

    private static final String TAG = State.class.getName();
    
    private String stateName;

    /** The parameters */
    private Map parameters;

    /** The label */
    private String label;

    /** The hint */
    private String hint;

    /** The type */
    private StateType type;

    /** The transitions */
    private List transitions;

    /** The script */
    private String script;

    private String url;

    /**
     * Enabled by default; StateMachine passes a non-null screen on to the main screen only while
     * the current state is enabled.
     */
    private boolean enabled = true;

    private String target;

    /**
     * Metadata and options live in final helper objects, so the helpers themselves are never null.
     */
    private final ApiException metadata = new ApiException();

    private final TextHolder options = new TextHolder();

    private String title;

    private String mode;

    private String tag;

    /**
     * Defaults to -1; StateMachine copies it into the snapshot as the retry count.
     */
    private int priority = -1;

    private String screenName;

    /**
     * Defaults to true; handed to ObserverCallback when listening for an observer state
     * starts.
     */
    private boolean visible = true;

    private String description;
    
    /**
     * @return whether the state is enabled
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets whether the state is enabled
     * 
     * @param aEnabled
     */
    public final void setEnabled(boolean aEnabled) {
        enabled = aEnabled;
    }

    /**
     * @return state name
     */
    public final String getStateName() {
        return stateName;
    }

    /**
     * @param aStateName state name
     */
    public final void setStateName(String aStateName) {
        stateName = aStateName;
    }

    /** The parameters setter */
    public final void setParameters(Map parameters) {
        // Values are ActionLabel transitions; in the copies StateMachine builds they are keyed by
        // Integer index.
        this.parameters = parameters;
    }

    /** The parameters getter */
    public final Map getParameters() {
        return parameters;
    }

    /** The label setter */
    public final void setLabel(String label) {
        // A null label is accepted but logged to standard output with the state name.
        if (label == null) {
            System.out.println("Label is null in state " + stateName);
        }
        this.label = label;
    }

    /**
     * Resolves the label, loading it from the assets when it names an html file
     * 
     * @param context
     *                Application context
     * @return label
     */
    public final String resolveLabel(Context context) {
        if (label == null) {
            System.out.println("Label is null in state " + stateName);
            return null;
        }
        if (label.endsWith(".html") && !label.startsWith("http://")) {
            // Overwrites the stored label, so later calls and getLabel return the loaded text, and
            // loading repeats only if that text itself ends in .html.
            label = AssetLoader.load(context, label);
        }
        return label;
    }

    /** The label getter */
    public final String getLabel() {
        if (label == null) {
            String message = "Label is null in state " + stateName;
        }
        return label;
    }

    /** The hint setter */
    public final void setHint(String hint) {
        this.hint = hint;
    }

    /** The hint getter */
    public final String getHint() {
        return hint;
    }

    /** The type setter */
    public final void setType(StateType type) {
        this.type = type;
    }

    /** The type getter */
    public final StateType getType() {
        return type;
    }

    /** The transitions setter */
    public final void setTransitions(List transitions) {
        // Handed to the animator as the state's items; this list is separate from the parameter
        // map.
        this.transitions = transitions;
    }

    /** The transitions getter */
    public final List getTransitions() {
        return transitions;
    }

    /** The script setter */
    public final void setScript(String script) {
        this.script = script;
    }

    /** The script getter */
    public final String getScript() {
        return script;
    }

    /** The url setter */
    public final void setUrl(String url) {
        this.url = url;
    }

    /** The url getter */
    public final String getUrl() {
        return url;
    }

    /** The target setter */
    public final void setTarget(String target) {
        this.target = target;
    }

    /** The target getter */
    public final String getTarget() {
        return target;
    }

    /**
     * These three getters implement ApiErrorType, which lets a State be passed to statistics
     * logging as an event.
     */
    @Override
    public final Map getMetadataMap() {
        return metadata.getMetadataMap();
    }

    /** The metadataMap setter */
    public final void setMetadataMap(Map aMetadataMap) {
        metadata.setMetadataMap(aMetadataMap);
    }

    @Override
    public final String getMetadataName() {
        return metadata.getMetadataName();
    }

    /** The metadataName setter */
    public final void setMetadataName(String aMetadataName) {
        metadata.setMetadataName(aMetadataName);
    }

    @Override
    public final String getOptions() {
        return options.getText();
    }

    /** The options setter */
    public final void setOptions(String options) {
        this.options.setText(options);
    }

    /**
     * The title getter
     * 
     * @return title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * The title setter
     * 
     * @param aTitle
     *            to set
     */
    public final void setTitle(String aTitle) {
        this.title = aTitle;
    }

    /**
     * The mode getter
     * 
     * @return mode
     */
    public final String getMode() {
        return mode;
    }

    /**
     * The mode setter
     * 
     * @param aMode
     *            to set
     */
    public final void setMode(String aMode) {
        this.mode = aMode;
    }

    /**
     * The tag getter
     * 
     * @return tag
     */
    public final String getTag() {
        return tag;
    }

    /**
     * The tag setter
     * 
     * @param aTag
     *            to set
     */
    public final void setTag(String aTag) {
        this.tag = aTag;
    }

    /**
     * The priority getter
     * 
     * @return priority
     */
    public final int getPriority() {
        return priority;
    }

    /**
     * The priority setter
     * 
     * @param aPriority
     *            to set
     */
    public final void setPriority(int aPriority) {
        this.priority = aPriority;
    }

    /**
     * The screenName getter
     * 
     * @return screenName
     */
    public final String getScreenName() {
        return screenName;
    }

    /**
     * The screenName setter
     * 
     * @param aScreenName
     *            to set
     */
    public final void setScreenName(String aScreenName) {
        this.screenName = aScreenName;
    }

    /**
     * The visible getter
     * 
     * @return visible
     */
    public final boolean isVisible() {
        return visible;
    }

    /**
     * The visible setter
     * 
     * @param aVisible
     *            to set
     */
    public final void setVisible(boolean aVisible) {
        this.visible = aVisible;
    }

    /**
     * Getter for description
     * 
     * @return description getter
     */
    public final String getDescription() {
        return description;
    }

    /**
     * Setter for description
     * 
     * @param aDescription
     *            description setter
     */
    public final void setDescription(String aDescription) {
        this.description = aDescription;
    }

}
