/*
 * Catalog item built from skill product JSON, holding an id, a price and a required alias, with
 * the values also readable through ProductField.
 */
package com.belvaren.massistant.service.assistant;

import com.common.util.ArrayChecks;

import java.io.Serializable;

public final class Product implements Priceable, Serializable 
{
	private long id;
	private int price;
	
	private String alias;
	
	public Product(long id, int price, String alias) {
		this.id = id;
		this.price = price;
		
		// A null or empty alias is rejected with IllegalArgumentException.
		if (ArrayChecks.isNullOrEmpty(alias)) {
			throw new IllegalArgumentException("alias null or empty");
		}
		this.alias = alias;
	}
	
	@Override
	public long getId() { return id; }

	@Override
	public int getPrice() { return price; }
	
	public String getAlias() {
		return alias;
	}
	
	/**
	 * Returns the field value boxed as Long, Integer or String.
	 */
	public Object getField(ProductField field) {
		
		Object result = null;
		
		switch (field) {
		case alias: result = alias; break;
		case id: result = id; break;
		case price: result = price;
		}
		
		return result;
	}
}
