package com.belvaren.massistant.animation;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The animations of one animation set: each code of the global attribute set joined with the
 * set's record of that type (its frame lists and where they lie).
 */
public class AnimationLibrary {
    private final Context context;
    private final AnimationTypeSet animationSet;
    private final AnimationLoader attributeSet;
    private final Map<String, AnimationCode> codes = new HashMap<String, AnimationCode>();

    public AnimationLibrary(Context context, AnimationTypeSet animationSet, AnimationLoader attributeSet) {
        this.context = context;
        this.animationSet = animationSet;
        this.attributeSet = attributeSet;
        for (String name : attributeSet.getAnimationNames()) {
            codes.put(name, new AnimationCode(this, name, attributeSet.getAnimation(name)));
        }
    }

    /**
     * Any code the attribute set knows, installed or not; null for an unknown code.
     */
    public final AnimationCode getCode(String code) {
        return codes.get(code);
    }

    /**
     * A code that can be played: known and installed in the set; otherwise null.
     */
    public final AnimationCode getAnimation(String code) {
        AnimationCode animation = codes.get(code);
        return animation == null || animation.isLocked() ? null : animation;
    }

    /**
     * The codes of a named sequence ("wait", "speak"...); empty when there is none.
     */
    public final List<String> getCodes(String label) {
        Map sequences = attributeSet.getSequences();
        List<String> list = sequences == null ? null : (List<String>) sequences.get(label);
        return list == null ? Collections.<String>emptyList() : list;
    }

    public final TransitionGraph getTransitions() {
        TransitionGraph graph = attributeSet.getTransitionGraph();
        return graph == null ? new TransitionGraph() : graph;
    }

    public final AnimationTypeSet getAnimationSet() {
        return animationSet;
    }

    final AnimationLoader getAttributeSet() {
        return attributeSet;
    }

    final Context getContext() {
        return context;
    }

    public final void setDirectory(String directory) {
        animationSet.setDirectory(directory);
    }
}
