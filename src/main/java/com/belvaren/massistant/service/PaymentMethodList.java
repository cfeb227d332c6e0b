package com.belvaren.massistant.service;

import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.DataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wraps the list given at construction, one label per item.
 */
final class PaymentMethodList implements DataProvider {

	private List items;
	
	public PaymentMethodList(List methodList) {
		items = methodList;
	}

	@Override
	public final List getItems(String query) {
		List methodList = new ArrayList();
		// A null list yields an immutable empty list, so callers must not add to the result.
		if (items == null)
			// методы не инициализированы
			methodList = Collections.emptyList();
		else {
			for (Object item: items) {
				ActionLabel label = new ActionLabel();
				methodList.add(label);
			}
			Object[] args = new Object[1];
			args[0] = methodList.size();
		}
		return methodList;
	}

}
