package com.belvaren.sdk.monetization;

import android.content.Context;

import com.belvaren.sdk.monetization.billing.DonateDatabase;
import com.belvaren.sdk.monetization.error.MonetizationException;
import com.belvaren.sdk.monetization.error.PromotionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the payment methods the SDK server enables for this device ("SMS", "GOOGLE", "PAYPAL").
 */
final class PaymentMethodUpdater {

    static void updatePaymentMethods(Context context) {
        MonetizationHelper helper = new MonetizationHelper(context);
        String url = helper.getServerUrl() + "/api1/update/get_payment_methods?MNC=" + helper.getMnc()
                + "&MCC=" + helper.getMcc() + "&imei=" + helper.getDeviceId2();
        try {
            url += "&promotion=" + helper.getPromotionId();
        } catch (PromotionException e) {
            // sent without a promotion
        }
        JSONArray methods;
        try {
            JSONObject json = new JSONObject(MonetizationHelper.httpGet(url));
            if (!json.optBoolean("successful")) {
                return;
            }
            methods = json.getJSONArray("methods");
        } catch (MonetizationException e) {
            return;
        } catch (JSONException e) {
            return;
        }
        DonateDatabase database = new DonateDatabase(context);
        try {
            database.clearPaymentMethods();
            for (int i = 0; i < methods.length(); i++) {
                database.insertPaymentMethod(methods.optString(i));
            }
        } finally {
            database.close2();
        }
    }
}
