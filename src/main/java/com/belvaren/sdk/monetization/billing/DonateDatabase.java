/*
 * Keeps the SMS billing data in one SQLite database shared by every DonateDatabase instance. That
 * data is currency conversion rows, SMS tariffs, the time tariffs were last refreshed per mcc/mnc
 * pair, SMS send logs and the allowed payment methods. The constructor reuses or creates the
 * static DonateOpenHelper and its shared connection, then registers the instance. close2
 * unregisters it and closes the connection once no registered instance is left, so each instance
 * must be closed exactly once. getNearestTariff and getTariff turn a tariffs row into a
 * PaymentParams: amount goes to priority, currency to title, service_number to url and prefix to
 * token.
 */
package com.belvaren.sdk.monetization.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvaren.sdk.monetization.PaymentParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class DonateDatabase {
    /**
     * Created by the first constructor call and shared by all instances until close2 brings the
     * active count to zero.
     */
    private static DonateOpenHelper openHelper;
    /**
     * Number handed out by registerInstance; close2 uses it to unregister exactly this instance.
     */
    private int instanceNumber;
    private static volatile int instanceCounter = 0;

    /**
     * Instances constructed and not yet closed; the shared connection is closed when this returns
     * to 0.
     */
    private static int activeCount = 0;
    /**
     * Numbers of live instances, used to detect a second close2 on the same instance.
     */
    private static Set instanceNumbers = new HashSet();
    private SQLiteDatabase database;

    /**
     * Numbers start at 1 and rise with every construction, so they stay unique for the life of the
     * process. For example, the third instance created gets 3 even if the first two were already
     * closed.
     */
    private synchronized static int registerInstance() {
        activeCount++;
        instanceCounter++;
        instanceNumbers.add(instanceCounter);
        return instanceCounter;
    }


    /**
     * Throws RuntimeException when the number is no longer in the set, which is what a second
     * close2 on the same instance produces.
     */
    private static synchronized void unregisterInstance(Integer instanceNumber) {
        activeCount--;
        if (instanceNumbers.contains(instanceNumber)) {
            instanceNumbers.remove(instanceNumber);
        } else {
            throw new RuntimeException("instance with number " + instanceNumber + " deleted twice!");
        }
    }

    /**
     * Read under the class lock so close2 sees the count last written by any thread.
     */
    private static synchronized int getActiveCount() {

        return activeCount;
    }


    public DonateDatabase(Context context) {
        // String literals are interned, so this block and close2 lock the same object and cannot
        // interleave between checking openHelper and registering.
        synchronized ("DonateDatabaseHelper.getWritableDatabase") {
            instanceNumber = 0;
            if (openHelper == null) {
                // Constructing the helper opens the static connection if none is open, creating
                // the tables on a new install.
                openHelper = new DonateOpenHelper(context);
            }
            // Every instance uses this one shared handle rather than opening its own.
            database = DonateOpenHelper.getSharedDatabase();
            instanceNumber = registerInstance();
        }
    }


    public final void close2() {
        synchronized ("DonateDatabaseHelper.getWritableDatabase") {
            unregisterInstance(instanceNumber);
            // Java lets a thread re-enter a monitor it already holds, so this nested block adds no
            // waiting.
            synchronized ("DonateDatabaseHelper.getWritableDatabase") {
                if (openHelper != null) {
                    // Only the last open instance closes the helper, which closes the shared
                    // connection and clears it so a later constructor reopens it.
                    if (getActiveCount() == 0) {
                        openHelper.close();
                        openHelper = null;
                        database = null;
                    }
                }
            }
        }
    }

    /**
     * Removes every row; afterwards getNearestTariff returns null for any currency other than the
     * tariffs' own until new rows are inserted.
     */
    public final void clearCurrencies() {
        database.delete("currencies", null, null);
    }

    /**
     * Removes every row; afterwards hasTariffs is false and both tariff lookups return null until
     * new rows are inserted.
     */
    public final void clearTariffs() {
        database.delete("tariffs", null, null);
    }

    /**
     * Stores one conversion pair, whose source_value divided by destination_value getNearestTariff
     * later uses to convert amounts. The Double arguments are unboxed, so null throws
     * NullPointerException, and bindString rejects null text. Returns the new row id.
     */
    public final long insertCurrency(String sourceCurrency, Double sourceValue, String destinationCurrency, Double destinationValue) {

        SQLiteStatement sqLiteStatement = database.compileStatement("INSERT INTO currencies(source_currency,source_value,destination_currency,destination_value) values (?,?,?,?)");
        try {
            sqLiteStatement.bindString(1, sourceCurrency);
            sqLiteStatement.bindDouble(2, sourceValue);
            sqLiteStatement.bindString(3, destinationCurrency);
            sqLiteStatement.bindDouble(4, destinationValue);

            return sqLiteStatement.executeInsert();
        } finally {
            sqLiteStatement.close();
        }
    }

    /**
     * Returns the new row id. The amount is unboxed, so null throws NullPointerException, and
     * bindString rejects null text arguments.
     */
    public final long insertTariff(String prefix, Integer amount, String currency, String serviceNumbr) {

        SQLiteStatement sqLiteStatement = database.compileStatement("INSERT INTO tariffs(prefix,amount,currency,service_number) values (?,?,?,?)");
        try {
            sqLiteStatement.bindString(1, prefix);
            sqLiteStatement.bindLong(2, amount);
            sqLiteStatement.bindString(3, currency);
            sqLiteStatement.bindString(4, serviceNumbr);

            return sqLiteStatement.executeInsert();
        } finally {
            sqLiteStatement.close();
        }
    }

    /**
     * Adds a row stamped with the current time in GMT text form, the same form
     * isTariffUpdateExpired parses back with new Date(String). Earlier rows for the same pair stay
     * in the table.
     */
    public final void insertLastTariffsUpdate(String mnc, String mcc) {
        {
            SQLiteStatement sqLiteStatement = database.compileStatement("INSERT INTO last_tariffs_update(mcc,mnc,date_update) values (?,?,?)");
            try {
                // mcc binds first because the column list names mcc before mnc, although the
                // parameters arrive in the opposite order.
                sqLiteStatement.bindString(1, mcc);
                sqLiteStatement.bindString(2, mnc);
                sqLiteStatement.bindString(3, new Date().toGMTString());
                sqLiteStatement.executeInsert();
            } finally {
                sqLiteStatement.close();
            }
        }
    }

    /**
     * interval is in hours. Returns true when no row exists for the pair and false when the stored
     * text cannot be parsed. Otherwise it returns true only if the stored time is older than now
     * minus interval. Example: interval 24 and a row written 30 hours ago give a cutoff 24 hours
     * ago, which is after the stored time, so true; a row 10 hours old gives false. A null
     * interval throws NullPointerException.
     */
    public final boolean isTariffUpdateExpired(Integer interval, String mnc, String mcc) {
        {
            boolean b = false;
            Date now = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            calendar.add(Calendar.HOUR, -1 * interval);
            Date expDate = calendar.getTime();
            Cursor cursor = database.rawQuery("SELECT date_update"
                    + "  FROM last_tariffs_update" + " WHERE mnc=?" + " AND mcc=?"
                    + " LIMIT 1", new String[]{
                    mnc, mcc
            });

            try {
                if (cursor.getCount() == 0) {
                    b = true; //tariff does not exist - need update
                } else {
                    cursor.moveToFirst();
                    String dt = cursor.getString(cursor.getColumnIndex("date_update"));
                    // Closed as soon as the value is read; the finally block checks isClosed so it
                    // does not close it again.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }

                    Date dbTimeUpdate = null;
                    try {
                        dbTimeUpdate = new Date(dt);
                    } catch (Exception e) {
                        dbTimeUpdate = null;
                    }

                    // A stored date that new Date(String) could not parse counts as not expired.
                    if (dbTimeUpdate == null) {
                        b = false;
                    } else {
                        b = expDate.after(dbTimeUpdate); //check database time update against the interval
                    }
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            return b;
        }
    }

    /**
     * Finds a tariff whose amount lies in a window around the requested amount, converted into the
     * tariff currency when the currencies differ. Returns null when there are no tariffs, no
     * conversion row or no amount in the window. Exceptions are caught and not rethrown; the
     * method then returns tariff as it stands, which is null if the failure came before it was
     * created.
     */
    public final PaymentParams getNearestTariff(String currency, Integer amount, Integer rangeMinus, Integer rangePlus) {
        synchronized ("SMS_TARIFF_DB_UPDATE_MUTEX") {
            Cursor cursor = null;
            PaymentParams tariff = null;
            double defaultCurrencyRate = 1;

            int edge = 0;
            double tarifPlus = 0;
            double tarifMinus = 0;

            try {
                // Only the first stored tariff's currency is read and treated as the currency of
                // the whole table.
                cursor = database.rawQuery("SELECT currency"
                        + "  FROM tariffs" + " LIMIT 1", null);
                cursor.moveToFirst();

                if (cursor.getCount()
                        == 0) {
                    return null;
                }

                String tariffCurrency = cursor.getString(cursor.getColumnIndex("currency"));

                // The request is upper-cased but the stored value is compared as stored, so a
                // match needs it in upper case. On a match, amount and ranges are used unchanged.
                if (currency.toUpperCase().equals(tariffCurrency)) {
                    edge = amount;
                    tarifPlus = rangePlus;
                    tarifMinus = rangeMinus;

                } else {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    // Without wildcards, SQLite LIKE acts as an equality test that ignores ASCII
                    // case.
                    cursor = database.rawQuery("SELECT  * "
                            + " FROM currencies" + " WHERE  destination_currency LIKE ?"
                            + " LIMIT 1", new String[]{
                            currency.toUpperCase()

                    });

                    if (cursor.getCount() == 0) {
                        return null;
                    }
                    cursor.moveToFirst();
                    double source = cursor.getDouble(cursor.getColumnIndex("source_value"));
                    double destination = cursor.getDouble(cursor.getColumnIndex("destination_value"));

                    // Converts using the ratio source/destination and rounds. Example:
                    // source_value 60, destination_value 1, amount 10, rangeMinus 2 and rangePlus
                    // 1 give edge 600, tarifMinus 120 and tarifPlus 60, so the window below runs
                    // from 480 to 660.
                    edge = (int) Math.round((source / destination) * Double.parseDouble(amount + ""));

                    if (source != 0) {
                        defaultCurrencyRate = destination / source;
                    }

                    tarifPlus = (int) Math.round((source / destination) * Double.parseDouble(rangePlus + ""));
                    tarifMinus = (int) Math.round((source / destination) * Double.parseDouble(rangeMinus + ""));
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                // Amounts arrive in ascending order, which decides which match the scan below
                // keeps.
                cursor = database.rawQuery("SELECT "
                        + " amount" + " FROM tariffs" + " ORDER BY amount", null);
                cursor.moveToFirst();

                ArrayList<Integer> listIntOfTariffs = new ArrayList<Integer>();
                while (!cursor.isAfterLast()) {
                    Integer amountTariff = cursor.getInt(cursor.getColumnIndex("amount"));
                    listIntOfTariffs.add(amountTariff);
                    cursor.moveToNext();
                }

                Integer[] arrIntOfTariffs = new Integer[listIntOfTariffs.size()];
                arrIntOfTariffs = listIntOfTariffs.toArray(arrIntOfTariffs);


                String nearest = null;
                double min = edge - tarifMinus;
                double max = edge + tarifPlus;

                // Every amount inside the window overwrites nearest, so the largest amount in
                // range wins. With amounts 300, 500, 650 and 700 and the window 480 to 660, it
                // picks 650.
                for (Integer i : arrIntOfTariffs) {
                    if (i >= min && i <= max) {
                        nearest = String.valueOf(i); //convert to string for the query
                    }
                }

                if (nearest == null) {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    return null;
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                // Re-reads the full row for the chosen amount; when several rows share that
                // amount, only one is taken.
                cursor = database.rawQuery("SELECT"
                        + " * " + " FROM tariffs" + " WHERE amount=?"
                        + " limit 1", new String[]{
                        nearest
                });

                // On a fresh cursor moveToNext lands on the first row, and a row exists because
                // the amount was read from this table.
                cursor.moveToNext();
                tariff = new PaymentParams();
                tariff.setPriority(cursor.getInt(cursor.getColumnIndex("amount")));
                tariff.setTitle(cursor.getString(cursor.getColumnIndex("currency")));
                tariff.setUrl(cursor.getString(cursor.getColumnIndex("service_number")));
                tariff.setToken(cursor.getString(cursor.getColumnIndex("prefix")));

                Integer nearestAmount = (int) (defaultCurrencyRate * tariff.getPriority().intValue());

            } catch (Exception e) {
                String msg = "DatabaseHelper, getNearestTariffRate: " + e.toString();

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            return tariff;
        }
    }

    /**
     * True when the tariffs table holds at least one row.
     */
    public final boolean hasTariffs() {
        Cursor cursor = null;
        try {

            cursor = database.rawQuery("SELECT currency"
                    + "  FROM tariffs" + " LIMIT 1", null);

            if (cursor.getCount() > 0) {
                return true;
            }

        } catch (Exception e) {
            // a failed query counts as no tariffs
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Exact match on amount, unlike getNearestTariff's window. Returns null when no row matches,
     * when amountTariff is null or when the query fails.
     */
    public final PaymentParams getTariff(Integer amountTariff) {
        PaymentParams tariff = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT"
                    + " * " + " FROM tariffs" + " WHERE amount=?"
                    + " limit 1", new String[]{
                    amountTariff.toString()
            });

            // The move result is ignored; the getCount check decides whether the row is read.
            cursor.moveToNext();

            if (cursor.getCount() > 0) {
                tariff = new PaymentParams();
                tariff.setPriority(cursor.getInt(cursor.getColumnIndex("amount")));
                tariff.setTitle(cursor.getString(cursor.getColumnIndex("currency")));
                tariff.setUrl(cursor.getString(cursor.getColumnIndex("service_number")));
                tariff.setToken(cursor.getString(cursor.getColumnIndex("prefix")));
            }

        } catch (Exception e) {
            String msg = "DatabaseHelper, getTariff: " + e.toString();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return tariff;
    }

    /**
     * Does nothing when guid is null. A new row starts with is_received and is_confirmed at 0 and
     * both dates set to the same GMT text. markSmsReceived and markSmsConfirmed later set the
     * flags by guid.
     */
    public final void insertSmsLog(String guid, String metaInfo, String product_id) {
        synchronized ("SMS_TARIFF_DB_UPDATE_MUTEX") {
            if (guid != null) {
                SQLiteStatement sqLiteStatement = database.compileStatement("INSERT INTO sms_logs(guid,meta_info,product_id,is_received,is_confirmed,date_create,date_modify) values (?,?,?,?,?,?,?)");
                try {
                    sqLiteStatement.bindString(1, guid);

                    // bindString rejects null, so missing text is stored as an empty string.
                    if (metaInfo != null) {
                        sqLiteStatement.bindString(2, metaInfo);
                    } else {
                        sqLiteStatement.bindString(2, "");
                    }

                    if (product_id != null) {
                        sqLiteStatement.bindString(3, product_id);
                    } else {
                        sqLiteStatement.bindString(3, "");
                    }

                    sqLiteStatement.bindLong(4, 0);
                    sqLiteStatement.bindLong(5, 0);

                    Date date = new Date();
                    sqLiteStatement.bindString(6, date.toGMTString());
                    sqLiteStatement.bindString(7, date.toGMTString());

                    sqLiteStatement.executeInsert();
                } finally {
                    sqLiteStatement.close();
                }
            }
        }
    }

    /**
     * Sets is_confirmed on every row with this guid. Returns true if at least one row matched, and
     * false if the guid was never logged.
     */
    public final boolean markSmsConfirmed(String guid) {
        synchronized ("SMS_TARIFF_DB_UPDATE_MUTEX") {
            boolean b = false;
            ContentValues cv = new ContentValues();
            cv.put("is_confirmed", 1);
            if (database.update("sms_logs", cv, "guid=?", new String[]{guid}) > 0) {
                b = true;
            }

            return b;
        }
    }

    /**
     * Works like markSmsConfirmed but for is_received; the two flags are independent and may be
     * set in either order.
     */
    public final boolean markSmsReceived(String guid) {
        synchronized ("SMS_TARIFF_DB_UPDATE_MUTEX") {
            boolean b = false;
            ContentValues cv = new ContentValues();
            cv.put("is_received", 1);

            if (database.update("sms_logs", cv, "guid=?", new String[]{guid}) > 0) {
                b = true;
            }

            return b;
        }
    }

    /**
     * Empties the list that hasPaymentMethod checks, so every method reads as absent until
     * insertPaymentMethod runs again.
     */
    public final void clearPaymentMethods() {
        database.delete("payment_methods", null, null);
    }

    /**
     * Duplicates are stored as separate rows, which does not change hasPaymentMethod's answer
     * because it only tests existence.
     */
    public final void insertPaymentMethod(String method) {
        {
            SQLiteStatement sqLiteStatement = database.compileStatement("INSERT INTO payment_methods(payment_method) values (?)");
            try {
                sqLiteStatement.bindString(1, method);
                sqLiteStatement.executeInsert();
            } finally {
                sqLiteStatement.close();
            }
        }
    }

    /**
     * Exact, case-sensitive match against the stored text under SQLite's default comparison.
     */
    public final boolean hasPaymentMethod(String paymentMethod) {
        {
            boolean b = false;
            Cursor cursor = database.rawQuery("SELECT payment_method"
                    + " FROM payment_methods" + " WHERE payment_method=?", new String[]{
                    paymentMethod
            });

            try {
                if (cursor.getCount()
                        > 0) {
                    b = true;
                } else {
                    b = false;
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return b;
        }
    }
}
