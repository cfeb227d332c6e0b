/*
 * Schedule that copies the fields of a parsed PushSchedule and adds the ScriptState that the task
 * runs.
 */
package com.belvaren.massistant.skills.tasks;

import com.belvaren.massistant.engine.ScriptState;
import com.belvaren.massistant.push.PushSchedule;

@SuppressWarnings("serial")
public final class TaskPush extends PushSchedule {

	/**
	 * Marked transient, so Java serialization leaves the machine out and a deserialized copy
	 * returns null from getTask.
	 */
	private final transient ScriptState task;

	public TaskPush(final PushSchedule item, final ScriptState task) {
		super();
		this.task = task;

		// Each property is copied through its setter, so a field added to PushSchedule is not
		// carried over unless it is added here too.
		setIconName(item.getIconName());
		setRepeatCount(item.getRepeatCount());
		setEndDate(item.getEndDate());
		setPriority(item.getPriority());
		setPeriods(item.getPeriods());
		setInterval(item.getInterval());
		setTitle(item.getTitle());
		setDetail(item.getDetail());
		setLink(item.getLink());
		setCategory(item.getCategory());
		setMessage(item.getMessage());
		setSummary(item.getSummary());
		setTimestamp(item.getTimestamp());
		setCount(item.getCount());
		setStartDate(item.getStartDate());
		setRepeating(item.isRepeating());
	}

	public final ScriptState getTask() {
		return task;
	}

}
