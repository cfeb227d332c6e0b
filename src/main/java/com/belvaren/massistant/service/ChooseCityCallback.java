/*
 * Hands the city picker's result to a thread waiting on a shared monitor. A pick stores the
 * address under key city1 and sets the shared flag true, a cancel sets it false, and both wake the
 * waiting thread.
 */
package com.belvaren.massistant.service;

import com.belvaren.massistant.service.location.BooleanHolder;
import com.belvaren.massistant.service.location.CityPickListener;
import com.belvaren.massistant.service.location.MAddress;

final class ChooseCityCallback implements CityPickListener {

    private CityService service;
    
	private BooleanHolder accepted;
	
	private Object lock;
	
	ChooseCityCallback(CityService module, BooleanHolder isAccepted, Object monitor) {
		service = module; 
		accepted = isAccepted;
		lock = monitor;
	}

	@Override
	public final void onAddressPicked(MAddress city) {
		accepted.value = true;
		BooleanHolder holder = accepted;
		service.cityResults.put("city1", city);
		String format = "onCitySelected fired: city = '%s', accepted = '%b'";
		Object[] args = new Object[2];
		args[0] = service.cityResults.get("city1");
		args[1] = accepted.value;
		String message = String.format(format, args);
		notifyWaiter();
	}

	@Override
	public final void onCancel() {
		accepted.value = false;
		notifyWaiter();
	}

	/**
	 * notify must be called while holding the monitor, or Java throws
	 * IllegalMonitorStateException; it wakes one thread waiting on it.
	 */
	private void notifyWaiter() {
		synchronized (lock) {
			lock.notify();
		}
	}
}
