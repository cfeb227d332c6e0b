package com.belvaren.massistant.animation;

import android.view.View;

import com.belvaren.massistant.engine.StateType;

/**
 * Picks the animation that moves a given answer into the history.
 */
public final class AnimationFactory {

    private AnimationFactory() {
    }

    /**
     * Null for an input that has no such animation (a typed text moves nothing).
     */
    public static BaseAnimationController create(StateType type, View selected, int level) {
        BaseAnimationController controller;
        if (type == StateType.SELECT) {
            controller = new PreviousAnswerAnimation();
        } else if (type == StateType.DATE_EDIT) {
            controller = new DatePickerQuestion();
        } else if (type == StateType.TIME_EDIT) {
            controller = new TimePickerAnimation();
        } else if (type == StateType.TWO_TEXT_EDITS) {
            controller = new EditTextAnimation();
        } else {
            return null;
        }
        controller.target = selected;
        return controller;
    }
}
