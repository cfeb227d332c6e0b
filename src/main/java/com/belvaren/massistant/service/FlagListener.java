/*
 * Listener interface that is told whether a switch is now on or off.
 */
package com.belvaren.massistant.service;

public interface FlagListener {
    void onSwitch(boolean on);
}
