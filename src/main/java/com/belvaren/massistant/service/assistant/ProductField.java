/*
 * Names the three Product values that Product.getField can return.
 */
package com.belvaren.massistant.service.assistant;

public enum ProductField 
{
	price,	
	id,
	alias;
}
