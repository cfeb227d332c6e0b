/*
 * Opens a readable and a writable handle on the cache database through CacheDatabaseHelper, and
 * keeps them for subclasses together with one static lock shared by every instance.
 */
package com.belvaren.massistant.c;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class CacheDatabase {

	//Sync locks
	protected static final Object lock = new Object();

	//Database
	protected final SQLiteDatabase readableDb;
	protected final SQLiteDatabase writableDb;
	
	
	public CacheDatabase(Context context){
		CacheDatabaseHelper helper = new CacheDatabaseHelper(context);
		
		//Database
		readableDb = helper.getReadableDatabase();
		writableDb = helper.getWritableDatabase();
	}


	public final void close() {
		writableDb.close();
		readableDb.close();
	}

}
