package com.belvaren.massistant;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

final class BoundServiceConnection implements ServiceConnection {
    final ServiceBindingCallback callback;
    private Context context;

    BoundServiceConnection(ServiceBindingCallback serviceBindingCallback, Context paramContext) {
        callback = serviceBindingCallback;
        context = paramContext;
    }

    // See superclass for documentation
    public final void onServiceDisconnected(ComponentName intent) {
        callback.onDisconnected();
        try {
            // Releases the binding when the service drops. An unbind that fails, for example
            // because the connection is already unbound, is ignored.
            context.unbindService(this);
        } catch (RuntimeException e) {
            // Ignore unbinding failures
        }
    }

    // See superclass for documentation
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast works only for a service in the same process, which returns its own
        // AssistantServiceBinder.
        AssistantServiceBinder serviceBinder = (AssistantServiceBinder) binder;
        MAssistantService service = serviceBinder.getService();
        // The weak reference may be cleared, and then neither callback runs.
        if (service != null) {
            // Before startup the caller gets onBound, and the pair goes to the service. After
            // startup onConnected runs at once.
            if (!service.started) {
                callback.onBound();
                service.addPendingBinding(new ConnectionPair(this, serviceBinder));
            } else {
                callback.onConnected(serviceBinder);
            }
        }
    }
}
