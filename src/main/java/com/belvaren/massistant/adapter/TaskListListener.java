package com.belvaren.massistant.adapter;

/**
 * Told when a {@link TaskListAdapter} switches from the recent reminders to all of them.
 */
public interface TaskListListener {
    void onListReset();
}
