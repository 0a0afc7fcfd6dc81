/*
 * Reads and writes cached responses in the data_cache table, keyed by request key. One shared
 * instance wraps a static CacheDbHelper built from the Context of the first getInstance call;
 * later Contexts are ignored. Every method is synchronized, opens the database itself and closes
 * it before returning, so calls on this instance never overlap.
 */
package com.evtalio.ziru.manager.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evtalio.ziru.manager.cache.bean.CacheEntry;

import java.util.ArrayList;
import java.util.List;

public class CacheDao {

	private static CacheDao instance = null;
	private static CacheDbHelper dbHelper = null;

	private CacheDao(Context context) {
		if (dbHelper == null) {
			dbHelper = new CacheDbHelper(context);
		}
	}

	public static synchronized CacheDao getInstance(Context context) {
		if (instance == null) {
			instance = new CacheDao(context);
		}
		return instance;
	}

	/**
	 * 通过key查询是否存在数据
	 *
	 * @param key
	 *            查询关键字
	 * @return
	 */
	public synchronized List<CacheEntry> queryByKey(String key) {
		// Always returns a list, empty when nothing matches or the query throws; rows that share a
		// key all appear, since the table does not make reqkey unique.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<CacheEntry> cacheList = new ArrayList<CacheEntry>();
		Cursor cursor = null;

		try {
			cursor = db.query(CacheDbHelper.TABLE_NAME, new String[] { "reqkey", "starttime", "life", "response" },
					"reqkey=? ", new String[] { key }, null, null, null);

			while (cursor.moveToNext()) {
				CacheEntry entry = new CacheEntry();
				entry.setReqKey(cursor.getString(cursor.getColumnIndex("reqkey")));
				entry.setStartTime(cursor.getString(cursor.getColumnIndex("starttime")));
				entry.setLife(cursor.getString(cursor.getColumnIndex("life")));
				entry.setResponse(cursor.getString(cursor.getColumnIndex("response")));
				cacheList.add(entry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return cacheList;
	}

	/**
	 * 更新数据
	 *
	 * @param entry
	 * @param reqKey
	 */
	public synchronized void update(CacheEntry entry, String reqKey) {
		// The key comes from the reqKey argument, not from entry; when no row has that key,
		// nothing changes and no error is reported.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues v = new ContentValues();
			v.put("starttime", entry.getStartTime());
			v.put("life", entry.getLife());
			v.put("response", entry.getResponse());
			db.update(CacheDbHelper.TABLE_NAME, v, "reqkey=? ", new String[] { reqKey });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 插入数据
	 *
	 * @param entry
	 */
	public synchronized boolean insert(CacheEntry entry) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		boolean result;
		String sql = "insert into " + CacheDbHelper.TABLE_NAME
				+ "(reqkey,starttime,life,response) values (? ,? ,? ,?)";
		try {
			// String.valueOf turns a null field into the text "null", so the table's NOT NULL
			// constraints never reject a null field; e.g. a null life is stored as "null".
			db.execSQL(sql, new Object[] { String.valueOf(entry.getReqKey()), String.valueOf(entry.getStartTime()),
					String.valueOf(entry.getLife()), String.valueOf(entry.getResponse()) });
			result = true;
		} catch (SQLException e) {
			Log.e("err", "insert failed");
			result = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}
}
