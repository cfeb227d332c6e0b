/*
 * Push parser that names "Task" as the element tag it collects.
 */
package com.belvaren.massistant.skills.tasks;

import com.belvaren.massistant.parser.BasePushHandler;

public final class TaskStorage extends BasePushHandler {

	@Override
	protected final String getTagName() {
		return "Task";
	}

}
