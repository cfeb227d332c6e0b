/*
 * Singleton trigger that clears skill variables by reset policy. resetDialogVariables removes the
 * DIALOG variables of one skill. execute, the action that scheduleReset schedules, removes the
 * SESSION variables of every loaded skill.
 */
package com.belvaren.massistant.skills.variables;

import android.content.Context;

import com.belvaren.massistant.ActionScheduler;
import com.belvaren.massistant.service.trigger.ActionTrigger;
import com.belvaren.massistant.skills.SkillBase;
import com.belvaren.massistant.skills.DirectorySkill;
import com.belvaren.massistant.skills.SkillManager;

import java.util.List;

public final class TaskResetReceiver implements ActionTrigger {

	/**
	 * Created on the first getInstance call; later calls ignore their context.
	 */
	private static TaskResetReceiver INSTANCE = null;

	private Context appContext;

	private TaskResetReceiver(final Context context) {
		// Only the application context is kept, whatever context is passed in.
		appContext = context.getApplicationContext();
	}

	public static TaskResetReceiver getInstance(final Context context) {
		if (INSTANCE == null) {
			INSTANCE = new TaskResetReceiver(context);
		}
		return INSTANCE;
	}

	public final void resetDialogVariables(final String dialogName) {
		ResetPolicy policy = ResetPolicy.DIALOG;

		SkillBase bs = SkillManager.getInstance(appContext).getSkill(dialogName);
		if (bs instanceof DirectorySkill) {
			resetVariables((DirectorySkill) bs, policy);
		}
	}

	private void resetVariables(final DirectorySkill ds, final ResetPolicy policy) {
		List variables = ds.getItems();
		if (variables == null || variables.isEmpty()) {
			// nothing
		} else {
			VariableStore store = VariableStore.forService(appContext);
			for (VariableDefinition item : (List<VariableDefinition>) variables) {
				// Definitions whose policy is null never equal the given policy, so they are never
				// removed.
				if (policy == item.getResetPolicy()) {
					store.remove(item.getName());
				}
			}
		}
	}

	public final void register() {
		// Only cancels a pending reset for this trigger; it schedules nothing.
		ActionScheduler.getInstance(appContext).cancel(this);
	}

	public final void scheduleReset() {
		// 30 minutes is 1,800,000 ms, well within int range.
		final int inHalfAnHour = (int) (30L * 60L * 1000L);

		ActionScheduler scheduler = ActionScheduler.getInstance(appContext);
		// Cancelling first replaces any pending reset, so each call moves the reset to 30 minutes
		// from now.
		scheduler.cancel(this);
		scheduler.schedule(this, Long.valueOf(System.currentTimeMillis() + inHalfAnHour));
	}

	@Override
	public final String getAction() {
		return "com.belvaren.massistant.RESET_TASK";
	}

	@Override
	public final void execute() {
		for (DirectorySkill ds : (List<DirectorySkill>) SkillManager.getInstance(appContext).getLoadedSkills()) {
			resetVariables(ds, ResetPolicy.SESSION);
		}
	}

}
