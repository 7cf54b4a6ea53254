/*
 * Keeps one open SQLite handle on the webcache table and stores string values under both a numeric
 * key id and a string key. getInstance opens the database on its first call and hands the same
 * manager to every later caller. This lasts until closeDB closes it and clears the instance, after
 * which the next getInstance reopens it. Both addWebCache and getWebCache work through the shared
 * db field.
 */
package com.ralvebex.pointshow.http;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public class CacheDBManager {

	private CacheDataBaseHelper helper;

	private SQLiteDatabase db;

	private static CacheDBManager dbManager = null;

	private static final String TAG = "CacheSQLite";
	private CacheDBManager(Context context)
	{
		helper = new CacheDataBaseHelper(context);
		db = helper.getWritableDatabase();
	}

	public static synchronized CacheDBManager getInstance(Context context) 
	{
		if (dbManager == null) {
			dbManager = new CacheDBManager(context);
		}
		return dbManager;
	}

	/**
	 * Add WebCache; an entry with the same key id is updated instead
	 */
	public boolean addWebCache(Integer KeyID,String Key, String Value) 
	{
		boolean iRet = false;
		// Deleting then inserting makes the string key behave as unique, and an insert that hits
		// the UNIQUE keyid makes the row owning that keyid get rewritten instead. Example: a row
		// has keyid 5 and key a; addWebCache(5, b, v) deletes nothing, the insert fails on keyid
		// 5, and that row becomes key b with value v.
		db.beginTransaction();
		try {

			db.delete("webcache", "key=?", new String[] { Key });

			try
			{
				db.execSQL("INSERT INTO webcache VALUES(null,?,?,?)", new Object[] { KeyID, Key, Value });
				db.setTransactionSuccessful();
				iRet = true;
			}catch(SQLiteConstraintException sqle)
			{	
				ContentValues cv = new ContentValues();
				cv.put("key", Key);
				cv.put("value", Value);

				db.update("webcache", cv, "keyid=?", new String[] { KeyID.toString() });	

				db.setTransactionSuccessful();

				iRet = true;

				Log.e(TAG,"update data");
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
			Log.e(TAG,"fail add "+e.toString());
			iRet = false;
		}finally
		{

			db.endTransaction();
		}
		return iRet;
	}

	public String getWebCache(String Key) 
	{	
		// An empty string comes back both when no row matches and when the query throws.
		String webCache = "";
		Cursor c = null;
		try {

			c = db.rawQuery("SELECT value FROM webcache WHERE key=?", new String[]{Key});

			if(c.moveToNext())
			{	
				webCache = c.getString(0);			
			}

		} catch (SQLiteException e) {
			Log.e(TAG, "fail getCompanys:"+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			if(c!=null)
			{	
				c.close();
			}

		}
		return webCache;
	}

	public static synchronized void closeDB() 
	{
		if (dbManager != null) {
			synchronized (dbManager) {
				if (dbManager.db != null) {
					dbManager.db.close();
				}
				if (dbManager.helper != null) {
					dbManager.helper.close();
				}
			}
		}
		dbManager = null;
	}
}
