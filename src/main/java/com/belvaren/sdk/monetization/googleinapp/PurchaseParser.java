package com.belvaren.sdk.monetization.googleinapp;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads the market's signed purchase data. Only data whose signature verifies with the app's
 * public key (base64, set by the app; none is set, so nothing verifies) and whose nonce this app
 * sent is accepted.
 */
public final class PurchaseParser {
    public static String publicKey;
    private static final Set<Long> nonces = new HashSet<Long>();

    private PurchaseParser() {
    }

    public static synchronized void addNonce(long nonce) {
        nonces.add(nonce);
    }

    /** The orders, or null when the data can't be verified. */
    public static ArrayList parse(String signedData, String signature) {
        if (signedData == null || TextUtils.isEmpty(signature) || TextUtils.isEmpty(publicKey)) {
            return null;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, 0)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            if (!verifier.verify(Base64.decode(signature, 0))) {
                return null;
            }
            JSONObject data = new JSONObject(signedData);
            synchronized (PurchaseParser.class) {
                if (!nonces.remove(data.optLong("nonce"))) {
                    return null;
                }
            }
            JSONArray orders = data.optJSONArray("orders");
            ArrayList records = new ArrayList();
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                PurchaseRecord record = new PurchaseRecord();
                record.state = PurchaseState.values()[order.getInt("purchaseState")];
                record.signedData = order.optString("notificationId", null);
                record.metaInfo = order.optString("developerPayload", null);
                record.transactionId = order.getString("productId");
                record.orderId = order.optString("orderId", "");
                record.purchaseTime = order.getLong("purchaseTime");
                records.add(record);
            }
            return records;
        } catch (Exception e) {
            return null;
        }
    }
}
