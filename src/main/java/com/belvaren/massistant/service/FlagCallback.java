/*
 * Callback interface that receives the new state when a flag is toggled.
 */
package com.belvaren.massistant.service;

public interface FlagCallback {

    void onToggle(boolean newState);
}
