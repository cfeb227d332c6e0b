/*
 * Wraps a push as a ThreadStep with a fixed priority of 0.45 and the push's title.
 */
package com.belvaren.massistant.service;

import com.belvaren.massistant.push.Push;

final class PushEntry implements ThreadStep {
    private Push push;

    PushEntry(Push value) {
        this.push = value;
    }

    @Override
    public final float getPriority() {
        // This is the same value as WidgetEntry, so the two compare as equal by priority.
        return 0.45f;
    }

    public final String getTitle() {
        return this.push.getTitle();
    }
}
