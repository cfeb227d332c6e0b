/*
 * Push for the NO_SUITE_PUSH action that uses the noanimation_push dialog and, on every refresh,
 * shows the current dialog with no further check.
 */
package com.belvaren.massistant.push;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.service.AbstractModule;

public class NoSuitePush extends Push {
    public NoSuitePush(AbstractModule module, MAssistantService service) {
        super(module, service, R.raw.noanimation_push);
    }

    @Override
    public final String getAction() {
        return "com.belvaren.massistant.NO_SUITE_PUSH";
    }

    @Override
    public final int getRawResId() {
        return R.raw.noanimation_push;
    }

    @Override
    public final void refresh() {
        showCurrentDialog();
    }
}
