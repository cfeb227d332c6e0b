/*
 * Contract shared by Assistant and Product: an id and an integer price.
 */
package com.belvaren.massistant.service.assistant;

public interface Priceable 
{
	long getId();
	int getPrice();
}
