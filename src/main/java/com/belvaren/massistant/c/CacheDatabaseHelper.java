package com.belvaren.massistant.c;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDatabaseHelper extends SQLiteOpenHelper {
	
	private static final String TAG = CacheDatabaseHelper.class.getSimpleName();
	
	//Database parameters
	//Database is versioned: must change version if table
	//structure changes
	final private static String DATABASE_NAME = "cache.db"; //$NON-NLS-1$
	/**
	 * Any change to this number runs onUpgrade, which discards every cached row.
	 */
	final private static int DATABASE_VERSION = 5;

	
	/**
	 * Constructor
	 */
	public CacheDatabaseHelper( Context context ) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	
	@Override
	public void onCreate( SQLiteDatabase db ) {
		db.execSQL("CREATE TABLE events (id TEXT, source TEXT, type TEXT, title TEXT, dateStart NUMERIC, dateEnd NUMERIC, place TEXT, uri TEXT, notified BOOLEAN, allday BOOLEAN, phoneNumber TEXT )"); //$NON-NLS-1$
		db.execSQL("CREATE TABLE news (channel TEXT, title TEXT, source TEXT, link TEXT, image TEXT, date NUMERIC, read BOOLEAN)"); //$NON-NLS-1$
	}
	

	/**
	 * Drops all tables and creates them again.
	 */
	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
		// Every upgrade drops and rebuilds. A lower stored version reaches the default
		// onDowngrade, which throws.
		db.execSQL("DROP TABLE IF EXISTS events"); //$NON-NLS-1$
		db.execSQL("DROP TABLE IF EXISTS news"); //$NON-NLS-1$
		onCreate(db);
	}
}
