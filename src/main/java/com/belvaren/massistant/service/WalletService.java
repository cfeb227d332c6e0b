/*
 * Exposes wallet data and payment actions through ServiceAdapter's string-keyed getProperty,
 * setProperty and invoke, handing any name it does not know to the superclass. A PaymentManager
 * created in onCreate does the wallet work, so every property and call that touches it needs
 * onCreate to have run first. State carries across calls: invoke getPayCards fills the card list
 * that list paths and getRefillCardById search, setProperty picks the card and method the pay
 * calls use, and findSmsOffer copies the card's offer into the SMS tariff. format2 renders such
 * values as display text.
 */
package com.belvaren.massistant.service;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.RawResourceIds;
import com.belvaren.massistant.account.payment.PaymentManager;
import com.belvaren.massistant.account.payment.PurchaseResult;
import com.belvaren.massistant.account.billing.payment.PaymentRecord;
import com.belvaren.massistant.account.billing.payment.RefillCard;
import com.belvaren.massistant.account.billing.payment.RefillException;
import com.belvaren.massistant.engine.AssetLoader;
import com.belvaren.massistant.service.profile.AssistantSettings;
import com.belvaren.sdk.monetization.PaymentMethod;
import com.belvaren.sdk.monetization.PaymentParams;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class WalletService extends ServiceAdapter implements RawResourceIds, ValueFormatter {

	/**
	 * Null until onCreate. Only onDestroy checks for null before using it.
	 */
	private PaymentManager walletManager;

	/**
	 * Written only by setProperty, which rejects null, so once set it stays non-null.
	 */
	private RefillCard selectedCard;
	private PaymentMethod selectedPaymentMethod;
	/**
	 * Holds the last executePayment result. A call that throws leaves the earlier value in place.
	 */
	private PurchaseResult purchaseStatus;

	/**
	 * Filled only by invoke findSmsOffer, from the selected card's offer.
	 */
	private PaymentParams selectedSmsTariff;

	/**
	 * Replaced on each invoke getPayCards. List paths and getRefillCardById look up cards here.
	 */
	List payCards;

	public WalletService(MAssistantService assistantCore) {
		super(assistantCore);
	}

	@Override
	public final void onCreate() {
		super.onCreate();

		this.walletManager = new PaymentManager(context.getApplicationContext());
		// The manager receives whatever findService returns for the statistics name.
		StatisticsService stats = (StatisticsService) service.findService("statistics");
		walletManager.setStatistics(stats);
	}

	@Override
	public final String getName() {
		return "wallet";
	}

	@Override
	public final String format2(String variableKey, Object value) {

		String ret = null;

		// valueOf throws IllegalArgumentException for a key that names no WalletVariable. The
		// default branch covers only constants that have no case here.
		WalletVariable wv = WalletVariable.valueOf(variableKey);

		switch (wv) {
		case smsprice:

			if (value == null) {
				ret = "";
			} else if (value instanceof PaymentParams) {
				PaymentParams tariff = (PaymentParams) value;
				String code = tariff.getToken();
				// Priority is divided by 100 for display, so a priority of 150 gives 1.5, which is
				// shown with the token in the confirmation text.
				float summ = tariff.getPriority().intValue() / 100.0F;
				ret = context.getResources().getString(
						R.string.sms_payment_confirmation_message_summ_format, Float.toString(summ), code);
			} else {
				// Values of any other type fall back to their string form.
				ret = String.valueOf(value);
			}
			break;

		case payment_method:

			if (value == null) {
				ret = "";
			} else if (value instanceof PaymentMethod) {
				PaymentMethod method = (PaymentMethod) value;
				switch (method) {
				case GOOGLE_APP_IN:
					// Returning at once here gives the same result as assigning ret and breaking.
					return context.getString(R.string.google_payment_type_description);

				case SMS:
					ret = context.getString(R.string.sms_payment_type_description);
					break;

				case PAYPAL:
					ret = context.getString(R.string.paypal_payment_type_description);
					break;

				default:
					// Methods without their own text show the lower-cased constant name.
					ret = method.toString().toLowerCase();
					break;
				}
			} else {
				ret = String.valueOf(value);
			}
			break;

		case price:

			// The cast throws ClassCastException for a non-Integer value, such as a String.
			Integer price = (Integer) value;
			ret = context.getResources().getString(R.string.price_in_virtual_currency, price);
			break;

		default:
			throw new NotImplementedException(String.format("Format %s is NOT implemented in %s", wv, "wallet"));
		}

		return ret;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();

		if (walletManager != null) {
			walletManager.release();
		}
	}

	@Override
	public final Object getProperty(String name) {

		Object retVal = null;

		// Any name under the push prefix reads as false, with no further lookup.
		if (isPushVariable(name)) {
			return false;
		}

		// Names are dot paths. For example, list.2.x splits into list, 2 and x, and only the first
		// part picks the action.
		String[] keys = name.split("\\.");

		WalletAction action;

		try {
			action = WalletAction.valueOf(keys[0]);
		} catch (IllegalArgumentException e) {
			// For an unknown action only the first segment goes to the superclass, and the rest of
			// the path is dropped.
			return super.getProperty(keys[0]);
		}

		switch (action) {

		case lastKnownBallance:
		case balance:

			retVal = getBalance();
			break;

		case selectedSmsTariff:

			retVal = selectedSmsTariff;
			break;

		case selectedCard:

			// One segment returns the card, two return the attribute named by the second, and
			// longer paths return null.
			if (selectedCard == null) {
				retVal = null;

			} else if (keys.length == 1) {
				retVal = selectedCard;

			} else if (keys.length == 2) {
				retVal = selectedCard.getAttribute(keys[1]);

			} else {
				retVal = null;
			}
			break;

		case selectedPaymentMethod:

			retVal = selectedPaymentMethod;
			break;

		case paymentMethodsForSelectedCard:
			List methods = walletManager.getPaymentMethods(selectedCard);

			if (keys.length == 1) {
				retVal = new PaymentMethodList(methods);

			} else {
				// Indexes are one-based, so paymentMethodsForSelectedCard.1 reads element 0. A
				// non-numeric index throws NumberFormatException.
				Integer index = Integer.valueOf(keys[1]);

				if (methods == null) {
					retVal = null;
				} else {
					PaymentMethod method = (PaymentMethod) methods.get(index - 1);

					retVal = method;
				}
			}
			break;

		case paymentHistoryTitle:

			retVal = context.getString(R.string.wallet_payment_history_title);
			break;

		case paymentHistoryHtml:

			// Renders the wallet's getPaymentHistory records. A missing history or a missing
			// template gives an empty string.
			if (walletManager.getWallet().getPaymentHistory() == null) {
				retVal = "";
			} else {
				StringBuilder sb = new StringBuilder();
				String template = AssetLoader.loadAsset(context, "wallet", "payment_history_item.html");

				if (template == null) {
					retVal = "";

				} else {
					String units = context.getString(R.string.virtual_currency_name);

					Calendar calendar = Calendar.getInstance(Locale.getDefault());

					PaymentRecord[] records = walletManager.getWallet().getPaymentHistory();

					for (PaymentRecord record : records) {

						// Each record starts from a fresh copy of the template, whose
						// html.-prefixed placeholders, named by the lower-cased TemplateKey
						// strings, are replaced one by one.
						String html = new String(template);
						html = html.replace(String.format("html.%s", TemplateKey.PRICE_UNITS.toString().toLowerCase()),
								units);

						String paymentAmount = record.getAmount();
						// Income records get a sign, so an amount of 50 renders as + 50.
						if (record.isIncome()) {
							paymentAmount = "+ " + paymentAmount;
						}

						html = html.replace(String.format("html.%s", TemplateKey.PRICE.toString().toLowerCase()),
								paymentAmount);

						// One Calendar is reused, reset to each record's timestamp, and formatted
						// as day, short month and year.
						calendar.setTimeInMillis(record.getTimestamp());
						CharSequence date = DateFormat.format("dd MMM yyyy", calendar.getTime());

						html = html.replace(String.format("html.%s", TemplateKey.DATE.toString().toLowerCase()),
								date.toString());
						html = html.replace(String.format("html.%s", TemplateKey.TITLE.toString().toLowerCase()),
								record.getDescription());

						sb.append(html);
					}

					retVal = sb.toString();
				}

			}

			break;

		case purchaseResult:

			retVal = purchaseStatus == null ? null : purchaseStatus.getValue();
			break;

		case list:

			if (keys.length == 1) {
				// A bare list returns a RefillCardList built over this service.
				retVal = new RefillCardList(this, (byte) 0);

			} else {
				// One-based, like the payment methods. list.2 returns the second card from the
				// last getPayCards and list.2.x that card's attribute x, while paths of four or
				// more segments return the card itself.
				Integer index = Integer.valueOf(keys[1]);

				if (payCards == null) {
					retVal = null;
				} else {
					RefillCard card = (RefillCard) payCards.get(index - 1);
					retVal = card;

					if (keys.length == 3) {
						retVal = card.getAttribute(keys[2]);
					}
				}
			}

			break;

		default:

			// Reached only for WalletAction constants that have no case here, and the full dotted
			// name is passed on.
			retVal = super.getProperty(name);
		}

		return retVal;
	}

	private String getBalance() {
		return walletManager.getWallet().getBalance();
	}

	@Override
	public final void setProperty(String key, Object value) {

		if (isPushVariable(key)) {
			return;
		}

		WalletAction action;

		try {
			// Unlike getProperty, the whole key is matched, so a dotted key never names an action
			// and goes to the superclass.
			action = WalletAction.valueOf(key);
		} catch (IllegalArgumentException e) {
			super.setProperty(key, value);
			return;
		}

		switch (action) {

		case selectedPaymentMethod:

			// Both selections reject null and wrong types with IllegalArgumentException, so a
			// selection can be replaced but never cleared.
			if (value == null) {
				throw new IllegalArgumentException("variable null");
			}

			if (!(value instanceof PaymentMethod)) {
				throw new IllegalArgumentException("NOT a payment method");
			}

			this.selectedPaymentMethod = (PaymentMethod) value;
			break;

		case selectedCard:

			if (value == null) {
				throw new IllegalArgumentException("variable null");
			}

			if (!(value instanceof RefillCard)) {
				throw new IllegalArgumentException("NOT a refill card");
			}

			selectedCard = (RefillCard) value;

			break;

		default:
			super.setProperty(key, value);
		}
	}

	/**
	 * A null key throws NullPointerException here, before any other check.
	 */
	private static boolean isPushVariable(String key) {
		return key.startsWith(WalletAction.push.toString() + ".");
	}

	@Override
	public final Object invoke(Activity reference, String method, Object value) {

		Object retVal = Boolean.FALSE;

		WalletCall op;

		try {
			op = WalletCall.valueOf(method);
		} catch (IllegalArgumentException e) {
			return super.invoke(reference, method, value);
		}

		switch (op) {

		case getRefillCardById: {

			Long id;

			// Only a Long id is accepted. An Integer or String id yields null, the same as a card
			// that is not found.
			if (value instanceof Long) {
				id = (Long) value;
			} else {
				id = null;
			}

			if (id == null) {
				retVal = null;
			} else {
				long cardId = id;

				retVal = null;

				// A linear search of the cards loaded by getPayCards. It gives null when they were
				// never loaded or when no id matches.
				if (payCards != null) {
					for (Object card : payCards) {

						if (((RefillCard) card).getId() == cardId) {
							retVal = card;
							break;
						}
					}
				}
			}

			break;
		}

		case has:

			Integer price;

			// A string price is parsed, so "25" becomes 25. A non-numeric string throws
			// NumberFormatException, and null goes through to isEnoughMoneyFor, which answers
			// false.
			if (value instanceof String) {
				price = Integer.parseInt((String) value);
			} else {
				price = (Integer) value;
			}

			retVal = isEnoughMoneyFor(price);
			break;

		case payWithGoogle:

			retVal = pay(PaymentMethod.GOOGLE_APP_IN);
			break;

		case payWithPaypal:

			retVal = pay(PaymentMethod.PAYPAL);
			break;

		case payWithSms:

			retVal = pay(PaymentMethod.SMS);
			break;

		case replenish:

			// This only reports whether an activity was passed.
			retVal = reference == null ? Boolean.FALSE : Boolean.TRUE;
			break;

		case main:

			// Uses the same test as replenish. syncState runs only when an activity was passed.
			retVal = reference == null ? Boolean.FALSE : Boolean.TRUE;

			if ((Boolean) retVal) {
				syncState();
			}

			break;

		case updateBalance:

			retVal = updateBalance();
			break;

		case getPaymentHistory:

			retVal = loadPaymentHistory();
			break;

		case getPayCards:

			// The list is stored either way, and the answer is true only when it is non-null and
			// non-empty.
			this.payCards = walletManager.getRefillCards();
			retVal = false;
			if (payCards != null) {
				if (payCards.size() != 0) {
					retVal = true;
				}
			}
			break;

		case findSmsOffer:

			// Answers false when no card is selected or the card has no offer, and the earlier
			// tariff stays in place.
			if (selectedCard == null || selectedCard.getSdkOffer() == null) {
				retVal = false;
			} else {
				selectedSmsTariff = selectedCard.getSdkOffer();
				retVal = true;
			}
			break;

		default:
			retVal = super.invoke(reference, method, value);
			break;
		}

		return retVal;
	}

	/**
	 * Each route calls executePayment with the selected card and the selectedPaymentMethod field.
	 * Any other method returns false.
	 */
	private boolean pay(PaymentMethod method) {
		boolean status;

		switch (method) {
		case GOOGLE_APP_IN:
			status = payWithGoogle();
			break;

		case PAYPAL:
			status = payWithPaypal();
			break;

		case SMS:
			status = payWithSms();
			break;

		default:
			return Boolean.FALSE;
		}

		if (status) {
			// announce the first successful payment only once
			AssistantSettings settings = AssistantSettings.getInstance(context);
			if (!settings.isFirstPaymentDone()) {
				// The flag is stored before the broadcast goes out, so later payments find it
				// already set.
				settings.setFirstPaymentDone();
				Intent intent = new Intent("com.belvaren.massistant.service.ProfileService.FIRST_PAYMENT_INTENT_ACTION");
				context.sendBroadcast(intent);
			}
		}

		return status;
	}

	private synchronized void syncState() {
	}

	/**
	 * With no selected card this answers false and charges nothing. A RefillException also answers
	 * false and leaves purchaseStatus unchanged. Only PurchaseResult.OK counts as success, and
	 * payWithPaypal and payWithGoogle follow the same steps.
	 */
	private boolean payWithSms() {
		boolean status = false;

		if (selectedCard != null) {

			try {
				purchaseStatus = walletManager.executePayment(selectedCard, selectedPaymentMethod);

			} catch (RefillException e) {
				return Boolean.FALSE;
			}

			status = purchaseStatus != PurchaseResult.OK ? Boolean.FALSE : Boolean.TRUE;
		}

		return status;
	}

	private boolean payWithPaypal() {
		boolean status = false;

		if (selectedCard != null) {

			try {
				purchaseStatus = walletManager.executePayment(selectedCard, selectedPaymentMethod);

			} catch (RefillException e) {
				return Boolean.FALSE;
			}

			status = purchaseStatus != PurchaseResult.OK ? Boolean.FALSE : Boolean.TRUE;
		}

		return status;
	}

	private boolean payWithGoogle() {
		boolean ret = false;

		if (selectedCard != null) {

			try {
				purchaseStatus = walletManager.executePayment(selectedCard, selectedPaymentMethod);

			} catch (RefillException e) {
				return Boolean.FALSE;
			}

			ret = purchaseStatus != PurchaseResult.OK ? Boolean.FALSE : Boolean.TRUE;
		}

		return ret;
	}

	/**
	 * A thrown RefillException or a null array gives FAIL, zero records give EMPTY, and anything
	 * else gives SUCCESS.
	 */
	private PaymentHistoryStatus loadPaymentHistory() {
		PaymentRecord[] records = null;

		try {
			records = walletManager.getWallet().fetchPaymentHistory();

		} catch (RefillException e) {
			return PaymentHistoryStatus.FAIL;
		}

		PaymentHistoryStatus ret;

		if (records == null) {
			ret = PaymentHistoryStatus.FAIL;
		} else {
			ret = records.length == 0 ? PaymentHistoryStatus.EMPTY : PaymentHistoryStatus.SUCCESS;
		}

		return ret;
	}

	/**
	 * Answers true only when fetchBalance returns without throwing.
	 */
	private boolean updateBalance() {
		boolean retVal = false;

		try {
			walletManager.getWallet().fetchBalance();
			retVal = true;

		} catch (RefillException e) {
			// balance stays unknown
		}

		return retVal;
	}

	/**
	 * A null price is logged when the statistics service is found, and the answer is false.
	 * Otherwise the fetched balance is parsed and compared, so a price of 30 against a balance of
	 * "50" gives true, and an equal price also counts. A failed fetch answers false, and a
	 * non-numeric balance throws NumberFormatException.
	 */
	private boolean isEnoughMoneyFor(Integer price) {
		boolean ret;

		if (price == null) {
			StatisticsService stats = (StatisticsService) service.findService("statistics");
			if (stats != null) {
				StatisticsService.logError("WalletService", "isEnoughMoneyFor: price is null", "price is null value");
			}

			ret = false;
		} else {
			String balanceStr;

			try {
				balanceStr = walletManager.getWallet().fetchBalance();

			} catch (RefillException e) {
				e.printStackTrace();
				return false;
			}

			Integer balance = Integer.valueOf(balanceStr);
			ret = price <= balance;
		}

		return ret;
	}
}
