/*
 * Single shared access point for the refill API. It sends requests through a shared
 * RequestManager, parses each JSON response, and caches the latest balance, card list and payment
 * history for the getters. Every fetch follows the same path: build an ApiRequest, send it, turn a
 * request failure, null response or JSON error into RefillException, then read the "data" field.
 * Each cached value is replaced only after its parse completes, and it stays null until the first
 * successful fetch.
 */
package com.belvaren.massistant.account.billing.payment;

import android.content.Context;

import com.belvaren.massistant.api.ApiRequestException;
import com.belvaren.massistant.api.ApiResponse;
import com.belvaren.massistant.api.CommandType;
import com.belvaren.massistant.api.ApiRequest;
import com.belvaren.massistant.api.ParamKey;
import com.belvaren.massistant.api.RequestManager;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefillManager {
	/**
	 * Created lazily by getInstance and never reset in this class.
	 */
	private static RefillManager instance;
	private RequestManager client;
	private RefillCard[] refillCards;
	private PaymentRecord[] paymentHistory;
	private PaymentHistoryParser parser;
	private String balance;
	/** When the history was last fetched. */
	private long historyTime;
	/** How long a fetched history is shown without fetching it again. */
	private static final long HISTORY_TTL = 5 * 60 * 1000L;
	
	/**
	 * Only the application context is passed on, because this object lives in a static field and
	 * would otherwise keep a caller's context alive.
	 */
	private RefillManager(Context context) {
		this.client = RequestManager.getInstance(context.getApplicationContext());
		parser = new PaymentHistoryParser();
	}
	
	/**
	 * Double-checked locking: the lock is taken only while instance is null, and the second check
	 * stops two threads that both passed the first check from creating two managers. The context
	 * from the first call is used, and contexts from later calls are ignored.
	 */
	public static RefillManager getInstance(Context context) {
		if (instance == null) {
			synchronized (RefillManager.class) {
				if (instance == null) {
					instance = new RefillManager(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Returns the balance as decimal text and caches it for getBalance, so
	 * {"data":{"balance":120}} gives "120".
	 */
	public String fetchBalance() throws RefillException {
		ApiRequest m = new ApiRequest(CommandType.GET_BALLANCE);
		ApiResponse response;
		try {
			response = client.sendRequest(m);
		} catch (ApiRequestException e) {
			throw new RefillException(e);
		}
		
		if (response == null) {
			throw new RefillException();
		}
		
		// string form is built but not used
		response.toJsonString();

		int newBalance;
		try {
			JSONObject root = new JSONObject( new String(response.toJsonBytes()) );
			newBalance = root.getJSONObject("data").getInt("balance");
		} catch (JSONException e) {
			throw new RefillException(e, (byte) 0);
		}
		
		if (balance != null) {
			if (!balance.equals(Integer.toString(newBalance))) {
				// a changed balance is not handled
			}
		}
		
		balance = Integer.toString(newBalance);
		
		return balance;
	}
	
	/**
	 * Null until the first successful fetchBalance.
	 */
	public String getBalance() {
		return balance;
	}
	
	/**
	 * Builds one RefillCard per element of "data" from its id, name and amount, then attaches a
	 * sub-card for each GOOGLE, SMS or PAYPAL entry in its list. Other method strings are skipped,
	 * and a repeated method replaces the earlier sub-card.
	 */
	public RefillCard[] fetchRefillCards() throws RefillException {	
		ApiRequest m = new ApiRequest(CommandType.RETRIEVE_REFILL_CARD_LIST);
		ApiResponse response;
		try {
			response = client.sendRequest(m);
		} catch (ApiRequestException e) {
			throw new RefillException(e);
		}
		
		if (response == null) {
			throw new RefillException();
		}
		
		// string form is built but not used
		response.toJsonString();
		
		try {
			JSONObject root = new JSONObject( new String(response.toJsonBytes()) );
			JSONArray cards = root.getJSONArray("data");
			RefillCard[] rCards = new RefillCard[cards.length()];
			for (int i = 0; i < cards.length(); i++) {
				JSONObject card = cards.getJSONObject(i);
				long cardId = card.getLong("id");
				String desc = card.getString("name");
				int price = card.getInt("amount");
				
				RefillCard rCard = new RefillCard(cardId, desc, price);
				
				JSONArray methods = card.getJSONArray("list");
				for (int y = 0; y < methods.length(); y++) {
					JSONObject method = methods.getJSONObject(y);
					String paymentMethod = method.getString("method");
					if (paymentMethod != null) {
						if (paymentMethod.equals("GOOGLE")) {
							long ccardId = method.getLong("cardId");
							String productId = method.getString("productId");
							// The Google and SMS card constructors throw an unchecked
							// RuntimeException on bad fields. That exception is not caught here
							// and, like a JSONException, leaves the cached cards unchanged.
							GoogleRefillCard gCard = new GoogleRefillCard(ccardId, productId);
							rCard.setGoogleCard(gCard);
						} else if (paymentMethod.equals("SMS")) {
							long ccardId = method.getLong("cardId");
							String currency = method.getString("currency");
							int value = method.getInt("value");
							int loBound = method.getInt("loBound");
							int hiBound = method.getInt("hiBound");
							SmsRefillCard sCard = new SmsRefillCard(ccardId, currency, value, loBound, hiBound);
							rCard.setSmsCard(sCard);
						} else if (paymentMethod.equals("PAYPAL")) {
							long ccardId = method.getLong("cardId");
							String currency = method.getString("currency");
							int value = method.getInt("value");
							PayPalRefillCard pCard = new PayPalRefillCard(ccardId, currency, value);
							rCard.setPaypalCard(pCard);
						}
					}			
				}
				
				rCards[i] = rCard;
			}
			
			// Assigned only after every card has parsed, so a failure partway through keeps the
			// previous list.
			refillCards = rCards;
		} catch (JSONException e) {
			throw new RefillException(e, (byte) 0);
		}

		return refillCards;
	}
	
	/**
	 * Sends the card id and the method's constant name, such as GOOGLE, and returns the metaInfo
	 * string from the reply. The reply's data must hold method, cardId and metaInfo. A method
	 * string that names no PaymentMethod constant makes valueOf throw IllegalArgumentException,
	 * which is unchecked and not caught here.
	 */
	public String registerPurchase(long refillCardId, PaymentMethod method) throws RefillException {
		ApiRequest m = new ApiRequest(CommandType.REGISTER_REFILL_CARD_PURCHASE);
		m.setLongAttribute(ParamKey.REFILL_CARD_ID, Long.valueOf(refillCardId));
		m.setStringAttribute(ParamKey.PAYMENT_METHOD, method.toString());
		ApiResponse response;
		try {
			response = client.sendRequest(m);
		} catch (ApiRequestException e) {
			throw new RefillException(e);
		}
		
		if (response == null) {
			throw new RefillException();
		}
		
		// string form is built but not used
		response.toJsonString();
		
		PurchaseMetaInfo metaInfo;
		try {
			JSONObject root = new JSONObject( new String( response.toJsonBytes()) );
			JSONObject data = root.getJSONObject("data");
			PaymentMethod resMethod = PaymentMethod.valueOf(data.getString("method"));
			long refillId = data.getLong("cardId");
			String metaI = data.getString("metaInfo");	
			metaInfo = new PurchaseMetaInfo(metaI);
		} catch (JSONException e) {
			throw new RefillException(e, (byte) 0);
		}
		
		return metaInfo.getMetaInfo();
	}
	
	/**
	 * Parses the response with PaymentHistoryParser and stores the records. historyTime is stamped
	 * only after a successful parse, so a failed fetch keeps both the old records and their age.
	 */
	public PaymentRecord[] fetchPaymentHistory() throws RefillException {
		ApiRequest m = new ApiRequest(CommandType.RETRIEVE_PAYMENT_HISTORY);
		ApiResponse response;
		try {
			response = client.sendRequest(m);
		} catch (ApiRequestException e) {
			throw new RefillException(e);
		}
		
		if (response == null) {
			throw new RefillException();
		}
		
		// string form is built but not used
		response.toJsonString();
		
		try {
			paymentHistory = PaymentHistoryParser.parsePaymentHistory(response.toJsonBytes());
			historyTime = System.currentTimeMillis();
		} catch (JSONException e) {
			throw new RefillException(e, (byte) 0);
		} catch (ParseException e) {
			throw new RefillException(e, (byte) 0);
		}

		return paymentHistory;
	}
	
	/**
	 * Null until the first successful fetchPaymentHistory.
	 */
	public PaymentRecord[] getPaymentHistory() {
		return paymentHistory;
	}

	/**
	 * Compares the age against the TTL of 300000 ms using a strict >. A history fetched at time t
	 * is still fresh at t + 300000 and expired from t + 300001. Before any fetch historyTime is 0,
	 * so this returns true.
	 */
	public boolean isPaymentHistoryExpired() {
		return System.currentTimeMillis() - historyTime > HISTORY_TTL;
	}

	/** The cards of the last fetchRefillCards, or null. */
	public RefillCard[] getCards() {
		return refillCards;
	}
}
