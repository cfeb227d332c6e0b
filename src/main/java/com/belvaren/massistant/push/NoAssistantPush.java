/*
 * Push for the NO_SUITE-style NO_ASSISTANT_PUSH action that uses the noassistant_push dialog;
 * refresh shows the current dialog every time, with no condition.
 */
package com.belvaren.massistant.push;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.service.AbstractModule;

public class NoAssistantPush extends Push {
    public NoAssistantPush(AbstractModule module, MAssistantService service) {
        super(module, service, R.raw.noassistant_push);
    }

    @Override
    public final String getAction() {
        return "com.belvaren.massistant.NO_ASSISTANT_PUSH";
    }

    @Override
    public final int getRawResId() {
        return R.raw.noassistant_push;
    }

    @Override
    public final void refresh() {
        showCurrentDialog();
    }
}
