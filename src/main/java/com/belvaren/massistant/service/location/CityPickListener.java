/*
 * Callback for the city picker: the chosen address, or cancellation by the back key.
 */
package com.belvaren.massistant.service.location;

public interface CityPickListener {
    void onAddressPicked(MAddress address);
    void onCancel();
}
