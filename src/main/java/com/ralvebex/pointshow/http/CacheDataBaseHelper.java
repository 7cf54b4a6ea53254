/*
 * Opens the cache database at version 1 and defines its single webcache table, whose UNIQUE keyid
 * column is what CacheDBManager.addWebCache relies on to fall back to an update.
 */
package com.ralvebex.pointshow.http;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CacheDataBaseHelper extends SQLiteOpenHelper
{
	/**
	 * Database Version
	 */
	private static final int version = 1;

	/**
	 * Database Name
	 */
	private static final String name = "db_pointat_cache";

	public CacheDataBaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

	}

	public CacheDataBaseHelper(Context context, String name, int version) {
		this(context, name, null, version);

	}

	public CacheDataBaseHelper(Context context) {
		this(context, name, null, version);
	}	

	@Override  
	public void onCreate(SQLiteDatabase db) {  

		db.execSQL("CREATE TABLE IF NOT EXISTS webcache(_id INTEGER PRIMARY KEY AUTOINCREMENT,keyid INTEGER UNIQUE,key nvarchar(500),value ntext)");      

	}  

	/**
	 * Any version change drops the table and recreates it empty, so all cached values are lost on
	 * upgrade; a failed drop is logged and creation still runs.
	 */
	@Override  
	public void onUpgrade(SQLiteDatabase db, int oldVersi, int newVersi) {  

		try
		{
			db.execSQL("DROP TABLE IF EXISTS webcache");

			Log.w("CacheSQLite", "CacheDataBaseHelper onUpgrade");

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		this.onCreate(db);  
	}

}
