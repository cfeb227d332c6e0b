/*
 * Hooks for a bound client: onBound runs while the service is still starting, and onConnected runs
 * once it has started.
 */
package com.belvaren.massistant;

import android.content.ServiceConnection;

public abstract class ServiceBindingCallback {
    ServiceConnection serviceConnection;

    public void onBound() {
    };

    public abstract void onConnected(AssistantServiceBinder serviceBinder);

    public abstract void onDisconnected();
}
