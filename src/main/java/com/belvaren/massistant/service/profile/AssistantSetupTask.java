package com.belvaren.massistant.service.profile;

import android.content.Context;

import com.common.network.NetworkUtils;
import com.belvaren.massistant.ActionScheduler;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.service.assistant.Assistant;
import com.belvaren.massistant.service.assistant.AssistantPrefs;
import com.belvaren.massistant.service.assistant.ProductRepository;
import com.belvaren.massistant.service.assistant.PurchaseException;
import com.belvaren.massistant.service.trigger.ActionTrigger;

import java.io.IOException;

/**
 * Sets the assistant up after the first login: the assistant in use (found on the server by its
 * alias while none is stored), its configuration id, and the name the user gave it there
 * (RETRIEVE_ASSISTANT_PREFERENCES). Runs from the scheduler; offline it waits for start(), after a
 * failure it tries again in 30 minutes.
 */
public final class AssistantSetupTask implements ActionTrigger {
    private static final long RETRY_MILLIS = 30 * 60 * 1000L;

    private final Context context;
    private final AssistantSettings settings;
    private final ActionScheduler scheduler;
    private volatile boolean pending;

    public AssistantSetupTask(Context context, AssistantSettings settings, ActionScheduler scheduler) {
        this.context = context;
        this.settings = settings;
        this.scheduler = scheduler;
    }

    /** True while the task waits for the network. */
    public final boolean isPending() {
        return pending;
    }

    public final void start() {
        pending = false;
        scheduler.schedule(this, System.currentTimeMillis());
    }

    @Override
    public final String getAction() {
        return "com.belvaren.massistant.ACTION_ASSISTANT_SETUP";
    }

    @Override
    public final void execute() {
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        if (prefs.getBoolean("current_assistant_and_suite_id_received", false)) {
            return;
        }
        if (!NetworkUtils.isConnected(context)) {
            pending = true;
            return;
        }
        ProductRepository repository = ProductRepository.getInstance(context);
        try {
            Assistant assistant = (Assistant) prefs.getSerializable("current_assistant_product");
            if (assistant == null) {
                assistant = repository.getAssistantByAlias(settings.getAssistantAlias(context));
                if (assistant == null) {
                    throw new PurchaseException("no assistant " + settings.getAssistantAlias(context));
                }
                prefs.put("current_assistant_product", assistant);
            }
            AssistantPrefs assistantPrefs = repository.getAssistantPreferences(assistant.getId());
            if (assistantPrefs.getName() != null) {
                settings.setAssistantName(assistantPrefs.getName());
            }
            settings.setConfigId(assistant.getConfigId());
            prefs.putBoolean("current_assistant_and_suite_id_received", true);
        } catch (PurchaseException e) {
            scheduler.schedule(this, System.currentTimeMillis() + RETRY_MILLIS);
        } catch (IOException e) {
            scheduler.schedule(this, System.currentTimeMillis() + RETRY_MILLIS);
        }
    }
}
