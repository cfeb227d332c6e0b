/*
 * Task callback that, on completion, first registers its stored key with the AlarmClockPush and
 * then calls update on that push's updater field, in that order.
 */
package com.belvaren.massistant.push;

import com.belvaren.massistant.util.TaskCallback;

public final class AlarmClockUpdater implements TaskCallback {
    private String key;
    private AlarmClockPush owner;

    public AlarmClockUpdater(AlarmClockPush push, String key) {
        owner = push;
        this.key = key;
    }

    @Override
    public final void onComplete() {
        owner.registerKey(key);
        owner.updater.update();
    }
}
