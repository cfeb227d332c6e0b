package com.belvaren.sdk.monetization.billing;

import android.content.Context;

import com.belvaren.sdk.monetization.MonetizationHelper;
import com.belvaren.sdk.monetization.PaymentMethod;
import com.belvaren.sdk.monetization.util.base64;
import com.belvaren.sdk.monetization.error.MonetizationException;
import com.belvaren.sdk.monetization.error.PromotionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class TransactionLog {
  
	private Context context;
	private MonetizationHelper apiClient;

	public TransactionLog(final Context ctx) {
		context = ctx;
		apiClient = new MonetizationHelper(ctx);
	}
	
	public static void logEvent(Context ctx, String message) {
		TransactionDatabase db = new TransactionDatabase(ctx);
		try {
			db.insertTransaction("no", null, message, true);
		} finally {
			db.close();
		}
	}
	
	public static void logPayment(Context ctx, PaymentMethod paymentMethod, String message) {
		TransactionDatabase db = new TransactionDatabase(ctx);
		try {
			db.insertTransaction(paymentMethod != null ? paymentMethod.toString() : "undefined", null, message, true);
		} finally {
			db.close();
		}
	}
	
	@Deprecated
	public static void logEvent(Context ctx, String message, String r, String amount, boolean paypal) {
		TransactionDatabase db = new TransactionDatabase(ctx);
		try {
			db.insertTransaction(message, r, amount, paypal);
		} finally {
			db.close();
		}
	}
	
	public final void logEventFor(final String message
			, final String r, final String amount, final boolean postFlag) {
		TransactionLog.logEvent(context, message, r, amount, postFlag);
	}
	
	public final void sendLogsToServer2() {
		final TransactionDatabase db = new TransactionDatabase(context);
		Map<Long, String> transactions = new HashMap<Long, String>();
		String gzippedLogs = null;
		try {
			transactions = db.getTransactions();
			if (transactions.size() == 0) {
				return;
			}
			
			StringBuffer sb = new StringBuffer();
			for (Long key : transactions.keySet()) {
				sb.append(transactions.get(key));
				sb.append("\n");
			}
			try {
				byte[] b = EncodingUtils.getBytes(sb.toString(), "UTF-8");
				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				GZIPOutputStream gzipOut = new GZIPOutputStream(bOut);
				gzipOut.write(b);
				gzipOut.finish();
				bOut.close();
				byte[] logBase64 = bOut.toByteArray();
				gzipOut.close();
				
				gzippedLogs = new String(base64.encode(logBase64));
			} catch (IOException e) {
				String msg = "TransactionLog sendLogsToServer(): " + e.toString();
				gzippedLogs = null;
			}
			
			if (gzippedLogs == null) {
				return;
			}
		} finally {
			db.close();
		}
		boolean result = sendLogsRequest(gzippedLogs);
		if (result) {
			// Clear records
			TransactionDatabase db2 = new TransactionDatabase(context);
			try {
				Set<Long> keys = transactions.keySet();
				for (Long key : keys) {
					db2.deleteTransaction(key);
				}
			} finally {
				db2.close();
			}
		}
	}
	
	private boolean sendLogsRequest(final String logsGzipped) {
		if (logsGzipped == null) {
			return false;
		}
		String result = "";
		String url = apiClient.getServerUrl() + "/transaction/clientlogs?";
		String phoneNumber = apiClient.getPhoneNumber();
		String imei = apiClient.getDeviceId2();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("phone_number", phoneNumber));
		nameValuePairs.add(new BasicNameValuePair("imei", imei));

		// Add new param: accounts
		final String accounts = "";
		nameValuePairs.add(new BasicNameValuePair("accounts", apiClient.getAccountNames(accounts)));
		nameValuePairs.add(new BasicNameValuePair("log", logsGzipped));
		
		try {
			nameValuePairs.add(new BasicNameValuePair("promotion", apiClient.getPromotionId()));
		} catch (PromotionException e) {
			String msg = "TransactionLog.httpRequestForSendLog: " + e.toString();
		}
		// Add version info
		nameValuePairs.add(new BasicNameValuePair("vers", String.valueOf(5)));
		
		String answer;
		try {
			answer = MonetizationHelper.httpPost(url, nameValuePairs);
			if(null == answer) {
				return false;
			}
			try {
				JSONObject json = new JSONObject(answer);				
				result = json.getString("result").toString();
			} catch (JSONException jsone) {
				String msg = "TransactionLog: httpRequestForSendLog get JSON object error: "
					+ jsone.toString();
			} catch (Exception e1) {
				String msg = "TransactionLog: httpRequestForSendLog get JSON object error: " + e1.toString();
			}
		} catch (MonetizationException e) {
			String msg = "TransactionLog.httpRequestForSendLog: " + e.getMessage();
			return false;
		}
		
		if(result.toLowerCase().equals("ok")) {			
			return true;
		}
	
		String msg = "TransactionLog httpRequestForSendLog received answer: "
			+ result.toLowerCase();
		return false;
	}
	
}
