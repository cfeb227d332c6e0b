/*
 * Morning oracle push that uses the oracle_pushmorning dialog. refresh shows the dialog only when
 * the "oracle" service reports updateToday as true. scheduleFrom is overridden so that every
 * requested start time goes through scheduleDaily.
 */
package com.belvaren.massistant.push;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.service.OracleService;
import com.belvaren.massistant.service.AbstractModule;

public class OraclePush extends Push {
    public OraclePush(AbstractModule module, MAssistantService service) {
        super(module, service, R.raw.oracle_pushmorning);
    }

    @Override
    public final int getRawResId() {
        return R.raw.oracle_pushmorning;
    }

    @Override
    public final String getAction() {
        return "com.belvaren.massistant.ACTION_ORACLE_PUSH";
    }

    @Override
    public final void refresh() {
        OracleService os = (OracleService) service
                .findService("oracle");
        if (os.updateToday()) {
            showCurrentDialog();
        }
    }

    @Override
    protected final void scheduleFrom(long millis) {
        scheduleDaily(millis);
    }
}
