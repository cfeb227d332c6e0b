/*
 * Holds the product being bought and the last cart result, exposed through "cur_product", "result"
 * and any key ending in "price". The result can be set either as a property or through the
 * "setResult" command.
 */
package com.belvaren.massistant.service;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.service.assistant.Priceable;

public class CartService extends ServiceAdapter {

	private static final String logTag = CartService.class.getSimpleName();
	private Priceable currentProduct;
	private CartResult cartResult;

	public CartService(MAssistantService m) {
		super(m);
	}

	@Override
	public final Object getProperty(String key) {
		Object rv = null;
		
		if("result".equals(key))
		{
			// Returns the result's string form, or null before any result has been set.
			rv = cartResult == null ? null : cartResult.toString();
		}
		else if("cur_product".equals(key))
		{
			rv = currentProduct;
		}
		else
		{
			// Any key ending in "price", such as "total_price", returns the current product's
			// price, or 0 when no product is set.
			if(key.endsWith("price"))
			{
				int price = 0;
				
				if(currentProduct != null)
				{
					price = currentProduct.getPrice();
				}
				
				rv = price;
			}
			else
			{
				rv = super.getProperty(key);
			}
		}
		
		return rv;
	}

	@Override
	public final void setProperty(String type, Object key) {
		if("result".equals(type))
		{
			String resStr = String.valueOf(key);
			cartResult = CartResult.fromValue(resStr);
		}
		else if("cur_product".equals(type))
		{
			// A value that is not Priceable is ignored, and the previous product is kept.
			if (key instanceof Priceable) {
				this.currentProduct = (Priceable) key;
			}
		}
		else
		{
			super.setProperty(type, key);
		}
	}
	
	@Override
	public final String getName()
	{ return "cart"; }

	@Override
	public final Object handleCommand(String key, Object obj) {
		Object rv = null;
		// Parses the value the same way as setting "result" does, but answers Boolean.TRUE.
		if("setResult".equals(key))
		{
			String res = String.valueOf(obj);
			cartResult = CartResult.fromValue(res);
			rv = Boolean.TRUE;
		}
		else
		{
			rv = super.handleCommand(key, obj);
		}
		return rv;
	}
}
