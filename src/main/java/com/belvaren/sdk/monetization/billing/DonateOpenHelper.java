/*
 * Opens the donate.db SQLite file at schema version 5 and keeps a single static connection that
 * DonateDatabase obtains through getSharedDatabase. A fresh install and an upgrade follow one
 * path: onCreate calls onUpgrade from version 0. That creates the currencies, tariffs,
 * last_tariffs_update and sms_logs tables and then adds payment_methods. close releases the static
 * connection so the next constructor opens a new one.
 */
package com.belvaren.sdk.monetization.billing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DonateOpenHelper extends SQLiteOpenHelper {
    private static String databaseName = "donate.db";

    /**
     * Static, so it outlives any single helper; null before the first constructor and again after
     * close.
     */
    private static SQLiteDatabase sharedDatabase;

    /**
     * Returns null if no helper has been constructed since the last close.
     */
    static SQLiteDatabase getSharedDatabase() {
        return sharedDatabase;
    }

    public DonateOpenHelper(Context context) {
        // getWritableDatabase below runs onCreate or onUpgrade as needed before it returns.
        super(context, databaseName, null, 5);

        // all instances of this class share the same SQLiteDatabase instance
        if (sharedDatabase == null)
            sharedDatabase = getWritableDatabase();
    }

    @Override
    public final void close() {
        if (sharedDatabase != null) {
            // Cleared after closing so a later constructor opens a new handle instead of reusing a
            // closed one.
            sharedDatabase.close();
            sharedDatabase = null;
        }
        super.close();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Passing 0 makes both branches of onUpgrade run, so a new file gets every table.
        onUpgrade(db, 0, 5);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String msg = "onUpgrade: oldVersion: " + oldVersion + ", newVersion=" + newVersion;


        // Only onCreate passes a version this low, so the base tables are created only for a new
        // file.
        if (oldVersion <= 0) {
            StringBuilder sql1 = new StringBuilder();
            sql1.append("CREATE TABLE currencies ");
            sql1.append("( id INTEGER PRIMARY KEY AUTOINCREMENT,  ");
            sql1.append("source_currency TEXT,");
            sql1.append("source_value NUMERIC,");
            sql1.append("destination_currency TEXT,");
            sql1.append("destination_value NUMERIC");
            sql1.append(")");

            msg = "DatabaseHelper, onCreate sql 1: " + sql1.toString();
            db.execSQL(sql1.toString());

            StringBuilder sql2 = new StringBuilder();
            sql2.append("CREATE TABLE tariffs ");
            sql2.append("( id INTEGER PRIMARY KEY AUTOINCREMENT,  ");
            sql2.append("prefix TEXT,");
            sql2.append("amount INTEGER,");
            sql2.append("currency TEXT,");
            sql2.append("service_number TEXT");
            sql2.append(")");

            msg = "DatabaseHelper, onCreate sql 2: " + sql2.toString();
            db.execSQL(sql2.toString());

            StringBuilder sql3 = new StringBuilder();
            sql3.append("CREATE TABLE last_tariffs_update");
            sql3.append("(");
            sql3.append("mnc TEXT,");
            sql3.append("mcc TEXT,");
            sql3.append("date_update TEXT");
            sql3.append(")");

            db.execSQL(sql3.toString());

            StringBuilder sql4 = new StringBuilder();
            sql4.append("CREATE TABLE sms_logs ");
            sql4.append("( id INTEGER PRIMARY KEY AUTOINCREMENT,  ");
            sql4.append("guid TEXT,");
            sql4.append("meta_info TEXT,");
            sql4.append("product_id TEXT, ");
            sql4.append("is_received INTEGER,");
            sql4.append("is_confirmed INTEGER,  ");
            sql4.append("date_create TEXT,");
            sql4.append("date_modify TEXT");
            sql4.append(")");

            msg = "DatabaseHelper, onCreate sql 2: " + sql4.toString();
            db.execSQL(sql4.toString());
        }

        // Upgrades from versions 2 to 4 match neither branch and run no statements.
        if (oldVersion < 2) {
            upgradeToVersion2(db);
        }
    }


    private void upgradeToVersion2(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE payment_methods ");
        sql.append("( id INTEGER PRIMARY KEY AUTOINCREMENT,  ");
        sql.append("payment_method TEXT");
        sql.append(")");

        String msg = "DatabaseHelper, upgradeToVersion2: " + sql.toString();
        db.execSQL(sql.toString());

        // With the table empty, isTariffUpdateExpired returns true for every mcc/mnc pair.
        db.execSQL("DELETE from last_tariffs_update");
    }
}
