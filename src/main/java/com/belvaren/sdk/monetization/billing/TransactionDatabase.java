/*
 * Logs billing transactions in transactions.db, a separate SQLite file at schema version 1 with
 * one table, transaction_log. The constructor opens a writable handle that the object keeps until
 * close. insertTransaction appends a row stamped with the current GMT time, and getTransactions
 * reads every row into a map keyed by row id. deleteTransaction removes a single row by that id.
 */
package com.belvaren.sdk.monetization.billing;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.HashMap;

public final class TransactionDatabase extends SQLiteOpenHelper {
    private static String databaseName = "transactions.db";
    /**
     * Opened in the constructor and used by every query until close.
     */
    private SQLiteDatabase database;

    public TransactionDatabase(Context context) {
        super(context, databaseName, null, 1);

        synchronized ("TransactionDatabaseHelper.getWritableDatabase") {
            // The lock is an interned string literal, so constructors on any thread take turns
            // opening the file, which also runs onCreate on first use.
            database = getWritableDatabase();
        }
    }

    @Override
    public final synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        StringBuilder sql1 = new StringBuilder();
        sql1.append("CREATE TABLE transaction_log ");
        sql1.append("( id INTEGER PRIMARY KEY AUTOINCREMENT,  ");
        sql1.append("payment_method TEXT,");
        sql1.append("guid TEXT,");
        sql1.append("message TEXT,");
        sql1.append("date_create TEXT,");
        sql1.append("is_error INTEGER");
        sql1.append(")");
        String msg = "TransactionDatabaseHelper, onCreate sql 1: " + sql1.toString();
        db.execSQL(sql1.toString());
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Null text arguments are stored as empty strings because bindString rejects null, and
     * is_error is stored as 1 or 0. Returns the new row id, which becomes the key in
     * getTransactions and the argument deleteTransaction takes.
     */
    public final long insertTransaction(String paymentMethod, String guid, String message, boolean isError) {
        {
            SQLiteStatement sqLiteStatement = database.compileStatement("INSERT INTO transaction_log(payment_method,guid,message,date_create,is_error) values (?,?,?,?,?)");

            try {
                if (paymentMethod != null) {
                    sqLiteStatement.bindString(1, paymentMethod);
                } else {
                    sqLiteStatement.bindString(1, "");
                }

                if (guid != null) {
                    sqLiteStatement.bindString(2, guid);
                } else {
                    sqLiteStatement.bindString(2, "");
                }

                if (message != null) {
                    sqLiteStatement.bindString(3, message);
                } else {
                    sqLiteStatement.bindString(3, "");
                }

                Date date = new Date();
                sqLiteStatement.bindString(4, date.toGMTString());

                if (isError) {
                    sqLiteStatement.bindLong(5, 1);
                } else {
                    sqLiteStatement.bindLong(5, 0);
                }

                return sqLiteStatement.executeInsert();
            } finally {
                sqLiteStatement.close();
            }
        }
    }

    /**
     * Maps each row id (Long) to its payment method, guid, message, creation date and error flag,
     * joined in that order. The separator is the five-character text "&amp;", not a bare "&", and
     * the flag appears as "0" or "1". An empty log yields an empty map, never null.
     */
    public final HashMap getTransactions() {
        synchronized ("TRANSACTIONS_DB_UPDATE_MUTEX") {
            HashMap transactions = new HashMap();

            Cursor cursor = database.rawQuery("SELECT * "
                    + " FROM transaction_log", null);
            if (cursor.getCount() == 0) {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return transactions;
            }

            cursor.moveToFirst();


            while (!cursor.isAfterLast()) {

                StringBuffer dataRow = new StringBuffer();
                // Inserts replace null with empty text, so none of these fields appends as the
                // text null.
                dataRow.append(cursor.getString(cursor.getColumnIndex("payment_method")));
                dataRow.append("&amp;");
                dataRow.append(cursor.getString(cursor.getColumnIndex("guid")));
                dataRow.append("&amp;");
                dataRow.append(cursor.getString(cursor.getColumnIndex("message")));
                dataRow.append("&amp;");
                dataRow.append(cursor.getString(cursor.getColumnIndex("date_create")));
                dataRow.append("&amp;");
                dataRow.append(cursor.getString(cursor.getColumnIndex("is_error")));

                // Keys are Long row ids, so passing one to deleteTransaction removes exactly the
                // row this entry came from.
                transactions.put(cursor.getLong(cursor.getColumnIndex("id")), dataRow.toString());
                cursor.moveToNext();
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            return transactions;
        }
    }

    /**
     * The id is concatenated into the where clause. A null id yields id=null, which SQL matches
     * against no row, so nothing is deleted.
     */
    public final void deleteTransaction(Long id) {
        database.delete("transaction_log", "id=" + id, null);
    }
}
