package com.belvaren.sdk.monetization.billing;

import android.content.Context;

import com.belvaren.sdk.monetization.MonetizationHelper;
import com.belvaren.sdk.monetization.error.MonetizationException;
import com.belvaren.sdk.monetization.error.PromotionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class that is capable of retrieving available currencies and tariffs from server and saving them to the local database.
 */
public final class TariffUpdater {
	private Context context;
	private MonetizationHelper apiClient;
	private String promotionId = "";
	
	public TariffUpdater(final Context ctx) {
		context = ctx;
		apiClient = new MonetizationHelper(ctx);
		try {
			promotionId = apiClient.getPromotionId();
		} catch (PromotionException e) {
			String msg = "UpdateTariffs: unable to initialize PROMOTION_ID: " + e;
		}
	}
	
	/**
	 * Update tariffs and currencies by sending requests to the server. Do nothing if tariffs are fresh.
	 */
	public final void updateAll() {
		if(!isUpdateRequired()) {
			return;
		}
		
		String reqUrl = apiClient.getServerUrl() + "/api1/update/get_currencies?";
		reqUrl += "MNC=" + apiClient.getMnc();
		reqUrl += "&MCC=" + apiClient.getMcc();
		reqUrl += "&imei=" + apiClient.getDeviceId2();
		
		String response = null;
		boolean responseReceived = false;
		try {
			response = MonetizationHelper.httpGet(reqUrl);
			responseReceived = true;
		} catch (MonetizationException e) {
			String msg = "UpdateTariffs, unable to receive http result: " + e.toString();
		}
		
		if (responseReceived) {
			// synchronized block
			synchronized ("SMS_TARIFF_DB_UPDATE_MUTEX") {
				DonateDatabase db = new DonateDatabase(context);
				try {
					JSONArray currencyJSONArray = new JSONArray(response);
					if (currencyJSONArray.length() > 0) {
						db.clearCurrencies();
						db.insertLastTariffsUpdate(apiClient.getMnc(), apiClient.getMcc());
					}
					for (int i = 0; i < currencyJSONArray.length(); i ++) {
						JSONObject currency = currencyJSONArray.getJSONObject(i);
						db.insertCurrency(currency.getString("source_currency"),
								currency.getDouble("source_value"),
								currency.getString("destination_currency"),
								currency.getDouble("destination_value"));
					}
				} catch (JSONException jsone) {
					String msg = "UpdateTariffs, updateCurrencies: " + jsone.toString();
				} catch (Exception e1) {
					String msg = "UpdateTariffs, updateCurrencies: " + e1.toString();
				} finally {
					db.close2();
				}
			}
		}
		
		DonateDatabase db = new DonateDatabase(context);
		try {
            // Load tarrifs
            String reqUrl2 = apiClient.getServerUrl() + "/api1/update/get_tariffs?";
            reqUrl2 += "MNC=" + apiClient.getMnc();
            reqUrl2 += "&MCC=" + apiClient.getMcc();
            reqUrl2 += "&imei=" + apiClient.getDeviceId2();
            reqUrl2 += "&promotion=" + promotionId;
            String response2 = null;
            
            try {
            	response2 = MonetizationHelper.httpGet(reqUrl2);
            } catch (MonetizationException e) {
                String message = "UpdateTariffs, updateTariffs, http error: " + e.toString();
            }

            if (response2 != null) {
				try {
					JSONObject json = new JSONObject(response2);
					String successful = json.getString("successful").toString();
					if (successful.equals("false")) {
						String message = "UpdateTariffs, json processing error: "
								+ json.getString("description").toString();
						return;
					}
					
					JSONArray currencies = new JSONArray(json.getString("currencies"));
					saveTariffs(db, currencies);
				} catch (JSONException jsone) {
					String message = "UpdateTariffs, updateTariffs: " + jsone.toString();
				} catch (Exception e2) {
					String message = "UpdateTariffs, updateTariffs: " + e2.toString();
				}
            }
		} finally {
			db.close2();
		}
	}
	
	/**
	 * Checks whether the locally stored tariffs have expired.
	 */
	public final boolean isUpdateRequired() {
		DonateDatabase db = new DonateDatabase(context);
		try {
			return db.isTariffUpdateExpired(12,
					apiClient.getMnc(), apiClient.getMcc());
		} finally {
			db.close2();
		}
	}
	
	private void saveTariffs(final DonateDatabase db, final JSONArray tariffs) throws JSONException {
		// synchronized block
		synchronized ("SMS_TARIFF_DB_UPDATE_MUTEX") {
			if (tariffs.length() > 0) {
				db.clearTariffs();
				db.insertLastTariffsUpdate(apiClient.getMnc(), apiClient.getMcc());
			}
			
			for (int i = 0; i < tariffs.length(); i ++) {
				JSONObject tariff = tariffs.getJSONObject(i);
				db.insertTariff(tariff.getString("prefix"),
						tariff.getInt("amount"),
						tariff.getString("currency"),
						tariff.getString("service_number"));
			}
		}
	}
}
