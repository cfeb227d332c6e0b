/*
 * Four template keys: title, date, price and price units.
 */
package com.belvaren.massistant.service;

enum TemplateKey {
	TITLE,
	DATE,
	PRICE,
	PRICE_UNITS;
}
