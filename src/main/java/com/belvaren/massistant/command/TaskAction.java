package com.belvaren.massistant.command;

import android.content.Context;

import com.belvaren.massistant.engine.ValueResolver;
import com.belvaren.massistant.notification.NotificationItem;
import com.belvaren.massistant.notification.NotificationStore;
import com.belvaren.massistant.service.social.ActionCallback;

/**
 * Hides the ongoing notification of a named task through the NotificationStore.
 * 
 */
public final class TaskAction implements Action {
	private Context context;

	/**
	 * Instantiate this action with context.
	 * 
	 * @param context
	 *            context instance
	 */
	public TaskAction(Context context) {
		this.context = context;
	}

	/**
	 * Input must be a String or null, and its resolved value must be a String too, or the casts
	 * throw ClassCastException.
	 */
	@Override
	public final void execute2(Object input, ActionCallback callback) {
		// input can be a variable
		final String taskName = (String) ValueResolver.resolveValue(context, (String) input);
		startTask(taskName);
	}

	/**
	 * Hides the ongoing notification of the task with the given name.
	 * 
	 * @param taskName
	 *            task name
	 */
	public final void startTask(String taskName) {
		// The id is the prefix plus the name, e.g. "sync" gives "com.belvaren.massistant.task.sync",
		// and a null name gives "...task.null": the id TaskRunner showed the notification under.
		NotificationItem notification = new NotificationItem(String.format("com.belvaren.massistant.task.%s", taskName));
		NotificationStore.getInstance(context).cancelNotification(notification.getId());
	}

}
