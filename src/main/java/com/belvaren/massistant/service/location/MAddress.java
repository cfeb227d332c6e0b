/*
 * Address subclass used for picked cities; the copying constructor carries over locale, country,
 * locality, admin area and coordinates only, so other Address fields stay unset.
 */
package com.belvaren.massistant.service.location;

import android.location.Address;

import java.util.Locale;

public class MAddress extends Address {

	public MAddress(Locale locale) {
		super(locale);
	}

	public MAddress(Address address) {
		super(address.getLocale());
		setCountryName(address.getCountryName());
		setCountryCode(address.getCountryCode());
		setLocality(address.getLocality());
		setAdminArea(address.getAdminArea());
		setLatitude(address.getLatitude());
		setLongitude(address.getLongitude());
	}
}
