/*
 * Defines the main local database with twelve tables, all created by onCreate and all dropped and
 * recreated by onUpgrade. The tables are recfile, expo, company, contact, product, qrcode, demand
 * and barproduct, plus _tome variants of expo, company, contact and barproduct, which differ only
 * in UNIQUE rules. The short constructor fixes the file name and version 10, and a version above
 * the one stored on the device is what makes the framework call onUpgrade.
 */
package com.ralvebex.pointshow.http;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper
{

	/**
	 * Database Version
	 */
	private static final int version = 10;

	/**
	 * Database Name
	 */
	private static final String name = "db_pointat";

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);

	}
	public DatabaseHelper(Context context, String name, int version) {
		this(context, name, null, version);

	}

	/**
	 * Uses the default file and version; passing another name or version through the other
	 * constructors opens a separate or differently versioned database.
	 */
	public DatabaseHelper(Context context) {
		this(context, name, null, version);
	}	


	/**
	 * UNIQUE columns decide which inserts fail: expo has both qrid and expoid unique while
	 * expo_tome keeps only expoid, company and company_tome leave companyid free and company_tome
	 * also frees qrid, and contact and contact_tome both keep contactid unique. CREATE TABLE IF
	 * NOT EXISTS lets this run again from onUpgrade without failing on any table that survived.
	 */
	@Override  
	public void onCreate(SQLiteDatabase db) {  

		//接收的文件
		db.execSQL("CREATE TABLE IF NOT EXISTS recfile (bendilujing varchar(500), fuwuqilujing varchar(500), sender varchar(100))");  

		//展会
		db.execSQL("CREATE TABLE IF NOT EXISTS expo (_id INTEGER PRIMARY KEY AUTOINCREMENT,qrid INTEGER UNIQUE,expoid INTEGER UNIQUE,exponame varchar(127),mobileno varchar(127),officeno varchar(127),fax varchar(127),email varchar(127),addr varchar(127),label varchar(255))");

		//企业
		db.execSQL("CREATE TABLE IF NOT EXISTS company (_id INTEGER PRIMARY KEY AUTOINCREMENT,qrid INTEGER UNIQUE,companyid INTEGER,companyname varchar(127),mobileno varchar(127),officeno varchar(127),fax varchar(127),email varchar(127),addr varchar(127),label varchar(255),expoid INTEGER)");

		//联系人
		db.execSQL("CREATE TABLE IF NOT EXISTS contact (_id INTEGER PRIMARY KEY AUTOINCREMENT,qrid INTEGER UNIQUE,contactid INTEGER UNIQUE,contactname varchar(127),mobileno varchar(127),officeno varchar(127),fax varchar(127),email varchar(127),addr varchar(127),label varchar(255),companyid INTEGER)");

		//展示产品信息
		db.execSQL("CREATE TABLE IF NOT EXISTS product (_id INTEGER PRIMARY KEY AUTOINCREMENT,qrid INTEGER UNIQUE,productid INTEGER,productname varchar(127),mobileno varchar(127),officeno varchar(127),fax varchar(127),email varchar(127),addr varchar(127),label varchar(255),companyid INTEGER,expoid INTEGER,demandid INTEGER)");

		//扫描过的二维码
		db.execSQL("CREATE TABLE IF NOT EXISTS qrcode (_id INTEGER PRIMARY KEY AUTOINCREMENT,qrid INTEGER UNIQUE,type INTEGER,state INTEGER)");  

		//需求
		db.execSQL("CREATE TABLE IF NOT EXISTS demand (_id INTEGER PRIMARY KEY AUTOINCREMENT,companyid INTEGER,expoid INTEGER,contactid INTEGER,type INTEGER,state INTEGER)");  

		//条码表
		db.execSQL("CREATE TABLE IF NOT EXISTS barproduct (_id INTEGER PRIMARY KEY AUTOINCREMENT,barcode varchar(127),remark varchar(255),count varchar(127),expoid INTEGER,companyid INTEGER,demandid INTEGER,state INTEGER)");
		
		//我的展会
		db.execSQL("CREATE TABLE IF NOT EXISTS expo_tome (_id INTEGER PRIMARY KEY AUTOINCREMENT,qrid INTEGER,expoid INTEGER UNIQUE,exponame varchar(127),mobileno varchar(127),officeno varchar(127),fax varchar(127),email varchar(127),addr varchar(127),label varchar(255))");
        
		//我的企业
		db.execSQL("CREATE TABLE IF NOT EXISTS company_tome (_id INTEGER PRIMARY KEY AUTOINCREMENT,qrid INTEGER,companyid INTEGER,companyname varchar(127),mobileno varchar(127),officeno varchar(127),fax varchar(127),email varchar(127),addr varchar(127),label varchar(255),expoid INTEGER)");

		//我的展会联系人
		db.execSQL("CREATE TABLE IF NOT EXISTS contact_tome (_id INTEGER PRIMARY KEY AUTOINCREMENT,qrid INTEGER,contactid INTEGER UNIQUE,contactname varchar(127),mobileno varchar(127),officeno varchar(127),fax varchar(127),email varchar(127),addr varchar(127),label varchar(255),companyid INTEGER)");

		//我的条码表
		db.execSQL("CREATE TABLE IF NOT EXISTS barproduct_tome (_id INTEGER PRIMARY KEY AUTOINCREMENT,barcode varchar(127),remark varchar(255),count varchar(127),expoid INTEGER,companyid INTEGER,demandid INTEGER,state INTEGER)");


	}  

	/**
	 * Drops every table whatever the old and new version numbers are, so an upgrade wipes all
	 * local data. A new table has to be added here and in onCreate, and the version raised, before
	 * existing installs get it.
	 */
	@Override  
	public void onUpgrade(SQLiteDatabase db, int oldVersi, int newVersi) {  

		try
		{

			db.execSQL("DROP TABLE IF EXISTS recfile");
			db.execSQL("DROP TABLE IF EXISTS expo");
			db.execSQL("DROP TABLE IF EXISTS company");
			db.execSQL("DROP TABLE IF EXISTS contact");			
			db.execSQL("DROP TABLE IF EXISTS product");
			db.execSQL("DROP TABLE IF EXISTS qrcode");
			db.execSQL("DROP TABLE IF EXISTS demand");
			db.execSQL("DROP TABLE IF EXISTS barproduct");
			
			db.execSQL("DROP TABLE IF EXISTS expo_tome");
			db.execSQL("DROP TABLE IF EXISTS company_tome");
			db.execSQL("DROP TABLE IF EXISTS contact_tome");
			db.execSQL("DROP TABLE IF EXISTS barproduct_tome");

			Log.w("SQLite", "DatabaseHelper onUpgrade");

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Runs even when a drop threw, so the schema is rebuilt over whatever tables remain.
		this.onCreate(db);  
	}

}
