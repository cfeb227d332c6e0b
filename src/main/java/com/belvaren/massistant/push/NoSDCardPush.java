/*
 * Push with no broadcast action whose work is driven by a MediaStateMonitor rather than by
 * refresh. onCreate attaches a NoSDCardListener to the monitor and onDestroy detaches it by
 * setting null, so card events are handled only between those two calls.
 */
package com.belvaren.massistant.push;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.service.AbstractModule;
import com.belvaren.massistant.util.MediaStateMonitor;
import com.belvaren.massistant.util.SdCardListener;

public class NoSDCardPush extends Push {
    private MediaStateMonitor cardMonitor;
    /**
     * Built with this before the constructor body runs. When events arrive it reads context,
     * service and pushInfo from this object.
     */
    private SdCardListener cardListener = new NoSDCardListener(this);

    public NoSDCardPush(AbstractModule module, MAssistantService service) {
        super(module, service, R.raw.nocard_push);
        cardMonitor = new MediaStateMonitor(service.getApplicationContext());
    }

    @Override
    public final String getAction() {
        return null;
    }

    @Override
    public final int getRawResId() {
        return R.raw.nocard_push;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        cardMonitor.setListener(cardListener);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        cardMonitor.setListener(null);
    }

    @Override
    public final void refresh() {

    }
}
