/*
 * Theme kinds, matched by exact constant name against a Theme element's type attribute.
 */
package com.belvaren.massistant.theme;

public enum ThemeType {
	NOTEPAD,
	ALARM,
	ORACLE,
	GIRL,
	EVENTS,
	NEWS,
	SAMSUNG_NEWS, 
	WALLET
}
