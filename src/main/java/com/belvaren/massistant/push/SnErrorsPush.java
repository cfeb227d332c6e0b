/*
 * Push for ACTION_SN_ERRORS. On each refresh it looks up the "errors" service and shows the
 * sn_errors_push dialog only when that service exists and hasSnErrors is true. A missing service
 * is caught by the null check, so refresh simply does nothing instead of failing.
 */
package com.belvaren.massistant.push;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.service.ErrorService;
import com.belvaren.massistant.service.AbstractModule;

public class SnErrorsPush extends Push {
    public SnErrorsPush(AbstractModule module, MAssistantService service) {
        super(module, service, R.raw.sn_errors_push);
    }

    @Override
    public final String getAction() {
        return "com.belvaren.massistant.ACTION_SN_ERRORS";
    }

    @Override
    public final int getRawResId() {
        return R.raw.sn_errors_push;
    }

    @Override
    public final void refresh() {
        ErrorService esi = (ErrorService) service.findService("errors");
        if (esi == null) {
            // errors service is not available
        } else if (esi.hasSnErrors()) {
            showCurrentDialog();
        } else {
            // nothing to report
        }
    }
}
