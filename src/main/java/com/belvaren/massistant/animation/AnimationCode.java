package com.belvaren.massistant.animation;

import com.belvaren.massistant.animation.config.AnimationListItem;
import com.belvaren.massistant.view.AnimationTypeEntry;

import java.util.List;

/**
 * One animation code of a library: its attributes (state, speaking, neighbor) and its frame lists.
 * The first list is the track it plays; the second, or else the neighbor's track, is the one a
 * rotation scrolls through.
 */
public final class AnimationCode implements AnimationItem {
    private final AnimationLibrary library;
    private final String code;
    private final AnimationInfo info;

    AnimationCode(AnimationLibrary library, String code, AnimationInfo info) {
        this.library = library;
        this.code = code;
        this.info = info;
    }

    public final String getCode() {
        return code;
    }

    /**
     * The state the code shows the character in; "default" when the attribute set names none.
     */
    public final String getType() {
        String state = info.getDescription();
        return state == null ? "default" : state;
    }

    public final boolean isSpeech() {
        return info.isEnabled();
    }

    /**
     * True while the set has not installed this type.
     */
    public final boolean isLocked() {
        return library.getAnimationSet().getAnimationType(code) == null;
    }

    public final boolean hasDependency() {
        return info.getLabel() != null;
    }

    public final AnimationTrack getTrack() {
        return createTrack(0, null);
    }

    public final AnimationTrack getAnimation() {
        return getTrack();
    }

    /**
     * The second frame list, or the neighbor's first one; its dependent animation is the neighbor.
     */
    public final AnimationTrack getSecondaryTrack() {
        AnimationCode neighbor = info.getLabel() == null ? null : library.getAnimation(info.getLabel());
        AnimationTrack track = createTrack(1, neighbor);
        if (track == null && neighbor != null) {
            track = neighbor.createTrack(0, neighbor);
        }
        return track;
    }

    private AnimationTrack createTrack(int index, AnimationItem dependent) {
        AnimationTypeEntry type = library.getAnimationSet().getAnimationType(code);
        List lists = type == null ? null : type.getAttachments();
        if (lists == null || lists.size() <= index) {
            return null;
        }
        AnimationListItem list = (AnimationListItem) lists.get(index);
        return new AnimationTrack(library, info, type, list, dependent);
    }
}
