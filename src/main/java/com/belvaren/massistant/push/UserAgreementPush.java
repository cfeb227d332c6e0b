/*
 * Reminds the user to accept the agreement held in AssistantSettings. The constructor schedules
 * the first run if the agreement is not yet accepted, and each refresh shows the dialog and
 * schedules the next run until it is. isEnabled is true exactly while the agreement is unaccepted.
 * setEnabled(false) cancels the scheduler entry, setEnabled(true) does nothing, and markInformed
 * is empty.
 */
package com.belvaren.massistant.push;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.service.AbstractModule;
import com.belvaren.massistant.service.profile.AssistantSettings;

public class UserAgreementPush extends Push {
    private AssistantSettings agreement;

    public UserAgreementPush(AbstractModule module, MAssistantService service, AssistantSettings agreement) {
        super(module, service, R.raw.agreement_push);
        this.agreement = agreement;
        if (!this.agreement.isAgreementAccepted()) {
            scheduleNext();
        }
    }

    @Override
    public final String getAction() {
        return "com.belvaren.massistant.UserAgreementPush.ACTION";
    }

    @Override
    public final int getRawResId() {
        return R.raw.agreement_push;
    }

    @Override
    public final void refresh() {
        if (!agreement.isAgreementAccepted()) {
            showCurrentDialog();
            scheduleNext();
        }
    }

    @Override
    public final void setEnabled(boolean enabled) {
        if (!enabled) {
            // super.setEnabled is not called, so no "enabled" key is written; the enabled state
            // comes from the agreement instead.
            scheduler.cancel(this);
        }
    }

    @Override
    public final void markInformed() {
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final boolean isEnabled() {
        return agreement != null && !agreement.isAgreementAccepted();
    }
}
