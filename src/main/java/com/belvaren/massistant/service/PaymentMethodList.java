/*
 * Turns a given list of payment methods into selectable action labels, one per method. Each
 * label's title and argument are templates that point at that method's 1-based slot in
 * wallet.paymentMethodsForSelectedCard.
 */
package com.belvaren.massistant.service;

import com.belvaren.massistant.engine.ActionArg;
import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.DataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PaymentMethodList implements DataProvider {

	private List items;
	
	public PaymentMethodList(List methodList) {
		items = methodList;
	}

	@Override
	public final List getItems(String query) {
		// A null list gives an immutable empty list, so callers must not add to the result.
		List methodList = new ArrayList();
		if (items == null)
			// методы не инициализированы
			methodList = Collections.emptyList();
		else {
			for (Object item: items) {
				ActionLabel label = new ActionLabel();
				// the method's name as the wallet formats it; choosing it selects it (counted from 1)
				int number = methodList.size() + 1;
				// For the third method the title becomes {wallet.paymentMethodsForSelectedCard.3,
				// wallet.payment_method}.
				label.setTitle(String.format("{wallet.paymentMethodsForSelectedCard.%d, wallet.payment_method}", number));
				label.setArgs(new ActionArg[] {new ActionArg(String.format(
						"{wallet.selectedPaymentMethod}={wallet.paymentMethodsForSelectedCard.%d}", number), "")});
				methodList.add(label);
			}
			Object[] args = new Object[1];
			args[0] = methodList.size();
		}
		return methodList;
	}

}
