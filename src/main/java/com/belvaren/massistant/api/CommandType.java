/*
 * Gives each server command a priority code; compareTo in ApiRequest uses only this code, never
 * the declaration order.
 */
package com.belvaren.massistant.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Codes order ApiRequest instances, and lower codes sort first. Many constants share the same code.
 */
public enum CommandType {
	
	LOGIN(1), 
	RETRIEVE_PROFILE(2), 
	UPDATE_PROFILE(3), 
	COMMAND_RECOGNIZE(4), 
	/**
	 * Declared between codes 4 and 6 but sorts with the code 10 group.
	 */
	GET_BALLANCE(10), 
	RETRIEVE_ALL_REGISTRY_VARIABLES(6), 
	PUSH_REGISTRY_VARIALBES(7), 
	RETRIEVE_PAYMENT_HISTORY(10), 
	RETRIEVE_REFILL_CARD_LIST(10), 
	REGISTER_REFILL_CARD_PURCHASE(10), 
	RETRIEVE_GOOGLE_REFILL_CARD_INFO(10), 
	RETRIEVE_SMS_REFILL_CARD_INFO(10), 
	UPDATE_STATISTICS(10), 
	BUY_PRODUCT(10), 
	RETRIEVE_AVAILABLE_PRODUCTS(10),
	RETRIEVE_VOICES(10),
	RETREIVE_ASSISTANTS(10),
	REQUEST_CONFIRMATION_CODE(10),
	CONFIRM_EMAIL(10),
	RETRIEVE_ANIMATIONS(10),
	RETRIEVE_PRODUCT_INFO_BY_ALIAS(10),
	RETRIEVE_PAYPAL_REFILL_CARD_INFO(10),
	RETRIEVE_FULL_ASSISTANT_INFO_BY_ALIAS(10),
	RETRIEVE_ASSISTANT_PREFERENCES(4),
	UPDATE_ASSISTANT_PREFERENCES(5),
	GET_SKILLS_LIST(10),
	GET_HOROSCOPE(10),
	GET_VERSION(10),
	RETRIEVE_SKILL_PRODUCTS(10);
	
	private final int code;
	/**
	 * Codes repeat, so each key keeps only the last constant declared with that code: 10 maps to
	 * RETRIEVE_SKILL_PRODUCTS and 4 to RETRIEVE_ASSISTANT_PREFERENCES.
	 */
	private static final Map<Integer, CommandType> typesByCode = new HashMap();

	static {
		for (CommandType type : values()) {
			typesByCode.put(Integer.valueOf(type.code), type);
		}
	}

	private CommandType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return this.code;
	}
}
