package com.belvaren.massistant.service;

import com.belvaren.massistant.account.billing.payment.RefillCard;
import com.belvaren.massistant.engine.ActionArg;
import com.belvaren.massistant.engine.ActionLabel;
import com.belvaren.massistant.engine.DataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Обеспечивает список карт для пополнения счета. Обеспечивает информацию
 * только в том случае, если список уже известен.
 * 
 */
final class RefillCardList implements DataProvider {

	private WalletService service;
	
	/**
	 * Конструктор закрыт
	 * 
	 * @param owner - сервис, на основании которого работаем
	 */
	private RefillCardList(WalletService owner) {
		service = owner;
	}

	/**
	 * Package-level entry point that delegates to the private constructor; the byte argument is
	 * ignored.
	 */
	RefillCardList(WalletService owner, byte unused) {
		this(owner);
	}

	@Override
	public final List getItems(String query) {
		List methodList = new ArrayList();
		// Null cards give an immutable empty list; otherwise there is one label per card.
		if (service.payCards == null)
			// карты еще не известны
			methodList = Collections.emptyList();
		else {
			for (Object item: service.payCards) {
				ActionLabel label = new ActionLabel();
				label.setTitle(((RefillCard) item).getDescription());
				// choosing the item selects its card (wallet.list counts from 1)
				label.setArgs(new ActionArg[] {new ActionArg(String.format("{wallet.selectedCard}={wallet.list.%d}",
						methodList.size() + 1), "")});
				methodList.add(label);
			}
			Object[] args = new Object[1];
			args[0] = methodList.size();
		}
		return methodList;
	}
}
