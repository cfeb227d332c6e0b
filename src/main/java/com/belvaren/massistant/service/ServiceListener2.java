package com.belvaren.massistant.service;

public interface ServiceListener2 {
    void onReset();
    void onStart();
    /**
     * Returning true ends polling: UtilityCallback then resets the service.
     */
    boolean onCheck(String value);
    void onStop();
}
