/*
 * Base class for modules that supplies default no-op lifecycle hooks, an empty registry load and
 * save, and a property getter that only answers "informed". Calls pass down a chain: invokeNamed
 * drops the target, invokeWithArgs keeps only the first argument, and invoke hands the call to the
 * subclass's handleCommand. Subclasses must supply getName, handleCommand and getTasks, and
 * getName also appears in the property accessors' error messages. Broadcast receivers are
 * registered on the application context of the held service context, and a priority float is
 * stored for callers to read.
 */
package com.belvaren.massistant.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.registry.RegistryObserver;
import com.belvaren.massistant.registry.RegistryStore;
import com.belvaren.massistant.skills.variables.VariableType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractModule extends BaseService implements RegistryStore {
    /**
     * Set only through setObserver and null until then, so subclasses must check it before
     * notifying.
     */
    protected RegistryObserver listener = null;
    /**
     * Stays 0.0f until setPriority is called.
     */
    private float priority;

    public abstract String getName();

    public abstract Object handleCommand(String commandName, Object argument);

    public abstract List getTasks();

    public AbstractModule(MAssistantService context, int id) {
        super(context, id);
    }

    public void onCreate() {
    }

    /**
     * By default only "informed" is readable and returns isReady(); any other name throws
     * NotImplementedException naming the module.
     */
    public Object getProperty(String name) {
        if (name.equals("informed")) {
            return isReady();
        }
        throw new NotImplementedException(
                String.format("Getter for %s is NOT implemented in %s", name, getName()));
    }

    /**
     * By default every property rejects writes, so a subclass must override this method to accept
     * them.
     */
    public void setProperty(String name, Object value) {
        throw new NotImplementedException(
                String.format("Setter for %s is NOT implemented in %s", name, getName()));
    }


    /**
     * Null means the module exposes no variables unless a subclass overrides this method.
     */
    public VariableType findVariable(String variName) {
        return null;
    }


    public Object invoke(Activity activity, String command, Object argument) {
        return handleCommand(command, argument);
    }


    public Object invokeNamed(Activity activity, String target, String command, Object[] args) {
        return invokeWithArgs(activity, command, args);
    }


    public Object invokeWithArgs(Activity activity, String command, Object[] args) {
        // Only the first element is passed on, and a null or empty array becomes a null argument;
        // for example, {"a","b"} forwards "a".
        return invoke(activity, command, args != null && args.length > 0 ? args[0] : null);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    /**
     * Returns a new empty map on each call and saveAll ignores its input, so by default nothing
     * persists.
     */
    public Map loadAll() {
        return new HashMap();
    }

    public void saveAll(Map map) {
    }

    public final void setObserver(RegistryObserver observer) {
        this.listener = observer;
    }

    protected final Intent registerReceiver2(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // Registers on the application context, so unregisterReceiver2 must be called with the
        // same receiver to remove it from there.
        return context.getApplicationContext().registerReceiver(broadcastReceiver, intentFilter);
    }

    protected final void unregisterReceiver2(BroadcastReceiver broadcastReceiver) {
        context.getApplicationContext().unregisterReceiver(broadcastReceiver);
    }

    public final float getPriority() {
        return priority;
    }

    public final void setPriority(float priority) {
        this.priority = priority;
    }
}
