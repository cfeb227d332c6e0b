/*
 * Reminds the user about email setup while no account is set, no connection exists, the inbox has
 * been scanned and the instructions are still unread. Its schedule comes from the
 * email_reminder_push resource. Enabled state is derived from those settings rather than stored,
 * and each shown reminder is recorded through the email settings.
 */
package com.belvaren.massistant.push;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.service.AbstractModule;
import com.belvaren.massistant.service.profile.AssistantSettings;

public final class EmailRemainderPush extends Push {
    private AssistantSettings emailSettings;

    /**
     * The super constructor calls isEnabled() before emailSettings is assigned; the override
     * returns false then, so the first scheduling happens here instead.
     */
    public EmailRemainderPush(AbstractModule status, MAssistantService service, AssistantSettings emailSettings) {
        super(status, service, R.raw.email_reminder_push);

        this.emailSettings = emailSettings;

        if (shouldRemind()) {
            scheduleNext();
        }
    }

    private boolean shouldRemind() {
        boolean hasAccount = emailSettings.hasAccount();

        boolean isConnected = AssistantSettings.isConnected(service);
        boolean scannedInbox = emailSettings.isInboxScanned();
        boolean readInstructions = emailSettings.isInstructionsRead();

        // All four conditions must hold; a connected or configured user, an unscanned inbox or
        // read instructions stop the reminder.
        boolean result = !hasAccount && !isConnected && scannedInbox && !readInstructions;

        return result;
    }

    @Override
    public final String getAction() {
        return "com.belvaren.massistant.EmailRemainderPush.ACTION";
    }

    @Override
    public final void refresh() {
        // Conditions are checked again at firing time because they may have changed since
        // scheduling.
        if (shouldRemind()) {
            showCurrentDialog();

            emailSettings.markReminderShown();

            scheduleNext();
        }
    }

    @Override
    public final int getRawResId() {
        return R.raw.email_reminder_push;
    }

    /**
     * Only disabling has an effect; being enabled is computed by isEnabled() from the email
     * settings.
     */
    @Override
    public final void setEnabled(boolean enabled) {
        if (!enabled) {
            scheduler.cancel(this);
        }
    }

    @Override
    public final boolean isEnabled() {
        return emailSettings != null && shouldRemind();
    }

    @Override
    public final boolean isReady() {
        return true;
    }
}
