/*
 * Keys under which ApiRequest stores extra long or string values.
 */
package com.belvaren.massistant.api;

public enum ParamKey {
	REFILL_CARD_ID, PAYMENT_METHOD, PRODUCT_ID, LAST_UPDATE_TIMESTRING, 
	CONFIRMATION_CODE, PRODUCT_ALIAS, LATITUDE, LONGITUDE, PERIOD, DAYS, BIRTHDAY, 
	SEX, TIME, MARKET, VERSION, DOMAIN;
}
