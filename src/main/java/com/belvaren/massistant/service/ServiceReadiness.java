/*
 * A one-method contract through which a service reports whether it is ready.
 */
package com.belvaren.massistant.service;

public interface ServiceReadiness {

    public boolean isReady();
}
