/*
 * Observer for a service run; when onCheck returns true for a result string, UtilityCallback
 * resets the utility service.
 */
package com.belvaren.massistant.service;

public interface ServiceObserver {
    void onReset();
    void onStart();
    boolean onCheck(String value);
    void onStop();
}
