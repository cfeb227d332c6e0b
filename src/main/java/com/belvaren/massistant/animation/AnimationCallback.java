package com.belvaren.massistant.animation;

import java.util.List;

/**
 * Receives the animation codes a dialog asks for, and the end of its list.
 */
public interface AnimationCallback {
    void onItemsUpdated(List items);

    void onComplete();
}
