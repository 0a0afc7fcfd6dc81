/*
 * Creates and opens the cache database file, at version 1, holding the single data_cache table
 * that CacheDao uses. onCreate runs when the file does not yet exist and defines an autoincrement
 * _id plus four NOT NULL text columns. reqkey is not unique, so several rows can share a key.
 */
package com.evtalio.ziru.manager.cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDbHelper extends SQLiteOpenHelper {

	private static String DB_NAME = "cachedata_ziru.db";
	public static String TABLE_NAME = "data_cache";

	public CacheDbHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT," + "reqkey TEXT  NOT NULL,"
				+ "starttime VARCHAR NOT NULL," + "life VARCHAR NOT NULL," + "response TEXT NOT NULL);";
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
