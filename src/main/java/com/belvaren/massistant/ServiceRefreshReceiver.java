/*
 * On any broadcast, it pauses every module in the service's services map and then resets the skill
 * tasks through SkillManager.
 */
package com.belvaren.massistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvaren.massistant.service.AbstractModule;
import com.belvaren.massistant.skills.SkillManager;

import java.util.Collection;

/**
 * По сигналу вызывает {@link AbstractModule#onPause()} у всех модулей сервиса и сбрасывает задачи навыков.
 */
final class ServiceRefreshReceiver extends BroadcastReceiver {

	private MAssistantService service;

	ServiceRefreshReceiver(MAssistantService paramMAssistantService) {
        this.service = paramMAssistantService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Without a services map the pause loop is skipped, but the skill tasks are still reset.
        if (this.service.services != null) {
            // The map's values are cast to AbstractModule, so a value of any other type throws
            // ClassCastException during the loop.
            for (AbstractModule module : (Collection<AbstractModule>) this.service.services.values()) {
                module.onPause();
            }
        }
        SkillManager skillManager = SkillManager.getInstance(service);
        skillManager.resetTasks();
    }
}
