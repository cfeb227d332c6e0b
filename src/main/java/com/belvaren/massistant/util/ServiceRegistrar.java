package com.belvaren.massistant.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the registered work that waited for the network each time a network comes up.
 */
public final class ServiceRegistrar extends NetworkMonitor {
    private final List<DeferredStartable> startables = new ArrayList<DeferredStartable>();

    public ServiceRegistrar(Context context) {
        super(context);
    }

    public synchronized void register(DeferredStartable startable) {
        startables.add(startable);
    }

    /** Forgets the registered work and stops listening to the network. */
    public synchronized void unregisterAll() {
        startables.clear();
        unregister();
    }

    @Override
    protected void onNetworkTypeChanged(NetworkType lastState, NetworkType state) {
        if (state == NetworkType.OFF) {
            return;
        }
        List<DeferredStartable> copy;
        synchronized (this) {
            copy = new ArrayList<DeferredStartable>(startables);
        }
        for (DeferredStartable startable : copy) {
            startable.startPendingService();
        }
    }
}
