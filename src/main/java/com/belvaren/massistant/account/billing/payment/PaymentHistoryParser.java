/*
 * Turns a JSON history response into PaymentRecord objects, one per element of the top-level
 * "data" array and in the same order. For each element, "type" sets the income flag, "ts" becomes
 * epoch milliseconds, and "desc" and "amount" fill in the record. A missing ts, id, desc or
 * amount, a non-numeric amount, or an unparseable timestamp aborts the whole parse with an
 * exception.
 */
package com.belvaren.massistant.account.billing.payment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PaymentHistoryParser {
	public static PaymentRecord[] parsePaymentHistory(byte[] jsonBytes) throws ParseException, JSONException {
		// The bytes are decoded with the platform default charset.
		JSONObject root = new JSONObject( new String(jsonBytes) );
		JSONArray jEntries = root.getJSONArray("data");
		final PaymentRecord[] entries = new PaymentRecord[jEntries.length()];
		// The pattern has no zone field, so ts is read in the device's default time zone.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		final Calendar calendar = sdf.getCalendar();
		for( int i = 0; i < jEntries.length(); ++i ) {
			final JSONObject jEntry = jEntries.getJSONObject(i);
			
			// A missing or unrecognised type is printed and then skipped, so the entry is treated
			// as outcome (income stays false).
			boolean income = false;
			try {
				final HistoryEntryType type = HistoryEntryType.valueOf( jEntry.getString("type") );
				switch(type) {
					case income :
						income = true;
						break;
					case outcome :
						income = false;
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			final String dateTimeStr = jEntry.getString("ts");
			calendar.setTime(sdf.parse(dateTimeStr));
			final long timestamp = calendar.getTimeInMillis();
			final long id = jEntry.getLong("id");
			final String description = jEntry.getString("desc");
			// The amount is read as an int and stored as its decimal text, so 150 becomes "150".
			final String amount = Integer.toString(jEntry.getInt("amount"));;
			entries[i] = new PaymentRecord(description, amount, income, timestamp);
		}
		return entries;
	}
}
