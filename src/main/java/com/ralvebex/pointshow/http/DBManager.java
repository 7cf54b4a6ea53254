/*
 * Stores the app's local records in SQLite: scanned QR codes, exhibitions, companies, contacts,
 * products, barcodes and demand lists. All access goes through one shared DBManager that holds a
 * single writable connection, opened in its constructor. There are two parallel table sets: the
 * plain tables, and the _tome tables written by the *_Tome methods and read when a Type argument
 * is not 0. Demand rows share one table and are told apart by their type column. Adding a company
 * first creates its demand through addDemand. Adding a barcode then looks that demand up by
 * company, expo and type and stores its _id, so a company should be added before its barcodes. The
 * readers return lists of HashMaps and fill in company and expo names with an extra query per row.
 * getSearchDemands merges several keyword filters into one demand list.
 */
package com.ralvebex.pointshow.http;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ralvebex.pointshow.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every method works on the same db handle, so callers share one connection and its transaction
 * state. A write wrapped in beginTransaction/endTransaction is committed only if
 * setTransactionSuccessful ran before endTransaction; otherwise endTransaction rolls it back.
 */
public class DBManager
{
	/**
	 * Log tag for the messages written here; deleteAll logs under its own tag instead.
	 */
	private static final String TAG = "SQLite";
	/**
	 * Kept so that closeDB can close the helper after closing the connection it produced.
	 */
	private DatabaseHelper helper;
	/**
	 * The writable connection, opened once in the constructor. Every query and write in the class
	 * uses it, and it stays open until closeDB runs.
	 */
	private SQLiteDatabase db;

	/**
	 * Shared instance, created lazily by getInstance and reset to null by closeDB. While it is
	 * null, no connection is held by this class.
	 */
	private static DBManager dbManager;

	/**
	 * Private, so instances only come from getInstance. The database is opened right away on the
	 * calling thread rather than on first use.
	 */
	private DBManager(Context context)
	{
		helper = new DatabaseHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * Synchronized on the class, so two threads racing on the first call cannot both open a
	 * connection. The context is used only when no instance exists yet. Later calls ignore their
	 * argument and return the existing manager, even if it was built from another context.
	 */
	public synchronized static DBManager getInstance(Context context)
	{
		if (dbManager == null)
		{
			dbManager = new DBManager(context);
		}
		return dbManager;
	}


	/**
	 * 添加一个二维码到数据库
	 *
	 * @return true:操作成功,false:操作失败.
	 **/
	public boolean addQRCode(Integer QRID, Integer Type, Integer State)
	{
		// A QRID of 0 means there is no code: nothing is written and the method still reports
		// success. QRID must not be null, because the comparison unboxes it.
		if (QRID != 0)
		{
			db.beginTransaction();
			try
			{
				try
				{
					// The leading null fills the table's first column, and the three placeholders
					// follow in the qrcode table's column order (qrid, type, state). Any change to
					// that table's columns must be mirrored in this statement.
					db.execSQL("INSERT INTO qrcode"
							+ " VALUES(null,?,?,?)", new Object[]{QRID, Type, State});
					db.setTransactionSuccessful();
				} catch (SQLiteConstraintException ex)
				{
					ContentValues cv = new ContentValues();
					cv.put("type", Type);
					cv.put("state", State);
					db.update("qrcode", cv, "qrid=?", new String[]{QRID.toString()});
					// Marking success here commits the update. Returning from inside the try still
					// runs the finally block, so endTransaction is reached on this path as well.
					db.setTransactionSuccessful();
					Log.e(TAG, "update data");
					return true;
				}
			} catch (SQLiteException e)
			{
				e.printStackTrace();
				Log.e(TAG, "fail add " + e.toString());
				return false;
			} finally
			{
				db.endTransaction();
			}
		}
		// Reached after a successful insert, or directly when QRID is 0.
		return true;
	}


	/**
	 * 添加一个展览会到数据库
	 *
	 * @return true:操作成功,false:操作失败.
	 **/
	public boolean addExpo(boolean isUpdate, Integer QRID, Integer ExpoID, String ExpoName, String ExpoMobileNo, String ExpoOfficeNo, String ExpoFax, String ExpoEmail, String ExpoAddr, String ExpoLabel)
	{
		// An ExpoID of 0 means there is no exhibition; the method writes nothing and returns true.
		if (ExpoID == 0)
		{
			return true;
		}
		db.beginTransaction();
		try
		{
			try
			{
				// Nine placeholders follow the null: qrid, expoid, then name, mobileno, officeno,
				// fax, email, addr and label, matching the column order of the expo table.
				db.execSQL("INSERT INTO expo"
								+ " VALUES(null,?,?,?,?,?,?,?,?,?)",
						new Object[]{QRID, ExpoID,
								ExpoName,
								ExpoMobileNo,
								ExpoOfficeNo,
								ExpoFax,
								ExpoEmail, ExpoAddr, ExpoLabel});

				db.setTransactionSuccessful();
			} catch (SQLiteConstraintException ex)
			{
				// When isUpdate is false, an existing expo keeps its stored values: the method
				// returns true without marking the transaction, so endTransaction only rolls back
				// the failed insert. When isUpdate is true, the row matched by expoid takes every
				// value passed in, including a new qrid.
				if (!isUpdate)
				{
					return true;
				}
				ContentValues cv = new ContentValues();
				cv.put("qrid", QRID);
				cv.put("exponame", ExpoName);
				cv.put("mobileno", ExpoMobileNo);
				cv.put("officeno", ExpoOfficeNo);
				cv.put("fax", ExpoFax);
				cv.put("email", ExpoEmail);
				cv.put("addr", ExpoAddr);
				cv.put("label", ExpoLabel);
				db.update("expo", cv, "expoid=?", new String[]{ExpoID.toString()});
				db.setTransactionSuccessful();
				Log.e(TAG, "update data");
				return true;
			}
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			Log.e(TAG, "fail add " + e.toString());
			return false;
		} finally
		{
			db.endTransaction();
		}
		// Reached only after the insert succeeded; both constraint paths return earlier.
		return true;
	}

	/**
	 * 添加一个公司到数据库
	 *
	 * @return true:操作成功,false:操作失败.
	 **/
	public boolean addCompany(boolean isUpdate, Integer QRID, Integer CompanyID, String CompanyName, String CompanyMobileNo, String CompanyOfficeNo, String CompanyFax, String CompanyEmail, String CompanyAddr, String CompanyLabel, Integer ExpoID)
	{
		// A CompanyID of 0 means there is no company: no company row and no demand row is created.
		if (CompanyID == 0)
		{
			return true;
		}
		// The demand is created before the company row and outside this method's transaction, so
		// it remains even if the company insert fails later. Type 0 is the demand type paired with
		// the plain tables. If a type-0 demand for this company and expo already exists, addDemand
		// leaves it, and its state, unchanged.
		if (CompanyID != 0 && ExpoID != 0)
		{
			addDemand(CompanyID, ExpoID, null, 0, 0);//默认值为0
		}
		//查询是否重复
		boolean isRepeat = false;
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM company WHERE companyid=? AND expoid=?", new String[]{CompanyID.toString(), ExpoID.toString()});
			while (c.moveToNext())
			{
				isRepeat = true;
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail check demand:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		db.beginTransaction();
		try
		{
			// There are three outcomes. An existing row with isUpdate set has all its fields
			// overwritten, matched by the same pair. No existing row leads to an insert. An
			// existing row without isUpdate runs neither branch: the transaction is never marked,
			// nothing changes, and the method still returns true.
			if (isRepeat && isUpdate)
			{
				ContentValues cv = new ContentValues();
				cv.put("qrid", QRID);
				cv.put("companyname", CompanyName);
				cv.put("mobileno", CompanyMobileNo);
				cv.put("officeno", CompanyOfficeNo);
				cv.put("fax", CompanyFax);
				cv.put("email", CompanyEmail);
				cv.put("addr", CompanyAddr);
				cv.put("label", CompanyLabel);
				db.update("company", cv, "companyid=? AND expoid=?", new String[]{CompanyID.toString(), ExpoID.toString()});
				db.setTransactionSuccessful();
				Log.e(TAG, "update data");
			} else if (!isRepeat)
			{
				// Ten placeholders: qrid, companyid, the seven text fields in column order, and
				// expoid last.
				db.execSQL("INSERT INTO company"
								+ " VALUES(null,?,?,?,?,?,?,?,?,?,?)",
						new Object[]{QRID, CompanyID,
								CompanyName,
								CompanyMobileNo,
								CompanyOfficeNo,
								CompanyFax,
								CompanyEmail, CompanyAddr, CompanyLabel, ExpoID});
				db.setTransactionSuccessful();
			}
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			Log.e(TAG, "fail add " + e.toString());
			return false;
		} finally
		{
			db.endTransaction();
		}
		return true;
	}

	/**
	 * 从网络添加一个公司到数据库
	 *
	 * @return true:操作成功,false:操作失败.
	 **/
	public boolean addCompanyFromWeb(boolean isUpdate, Integer QRID, Integer CompanyID, String CompanyName, String CompanyMobileNo, String CompanyOfficeNo, String CompanyFax, String CompanyEmail, String CompanyAddr, String CompanyLabel, Integer ExpoID)
	{
		// Follows the same flow as addCompany. The only difference is the demand it creates, which
		// has state 1 instead of 0. Because addDemand never changes an existing demand, that state
		// applies only when this call is the first to create the demand for the company and expo.
		if (CompanyID == 0)
		{
			return true;
		}
		if (CompanyID != 0 && ExpoID != 0)
		{
			addDemand(CompanyID, ExpoID, null, 0, 1);//默认值为1
		}
		//查询是否重复
		boolean isRepeat = false;
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM company WHERE companyid=? AND expoid=?", new String[]{CompanyID.toString(), ExpoID.toString()});
			while (c.moveToNext())
			{
				isRepeat = true;
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail check demand:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		db.beginTransaction();
		try
		{
			// As in addCompany, a repeat without isUpdate falls through both branches and returns
			// true without writing anything.
			if (isRepeat && isUpdate)
			{
				ContentValues cv = new ContentValues();
				cv.put("qrid", QRID);
				cv.put("companyname", CompanyName);
				cv.put("mobileno", CompanyMobileNo);
				cv.put("officeno", CompanyOfficeNo);
				cv.put("fax", CompanyFax);
				cv.put("email", CompanyEmail);
				cv.put("addr", CompanyAddr);
				cv.put("label", CompanyLabel);
				db.update("company", cv, "companyid=? AND expoid=?", new String[]{CompanyID.toString(), ExpoID.toString()});
				db.setTransactionSuccessful();
				Log.e(TAG, "update data");
			} else if (!isRepeat)
			{
				db.execSQL("INSERT INTO company"
								+ " VALUES(null,?,?,?,?,?,?,?,?,?,?)",
						new Object[]{QRID, CompanyID,
								CompanyName,
								CompanyMobileNo,
								CompanyOfficeNo,
								CompanyFax,
								CompanyEmail, CompanyAddr, CompanyLabel, ExpoID});
				db.setTransactionSuccessful();
			}
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			Log.e(TAG, "fail add " + e.toString());
			return false;
		} finally
		{
			db.endTransaction();
		}
		return true;
	}

	/**
	 * 添加一个联系人到数据库
	 *
	 * @return true:操作成功,false:操作失败.
	 **/
	public boolean addContact(Integer QRID, Integer ContactID, String ContactName, String MobileNo, String OfficeNo, String Fax, String Email, String Addr, String Label, Integer CompanyID)
	{

		// A ContactID of 0 means there is no contact; the method writes nothing and returns true.
		if (ContactID == 0)
		{
			return true;
		}
		db.beginTransaction();
		try
		{
			try
			{
				// Ten placeholders: qrid, contactid, the seven text fields (name, mobileno,
				// officeno, fax, email, addr, label), and companyid last.
				db.execSQL("INSERT INTO contact"
								+ " VALUES(null,?,?,?,?,?,?,?,?,?,?)",
						new Object[]{QRID,
								ContactID,
								ContactName,
								MobileNo,
								OfficeNo,
								Fax,
								Email, Addr, Label, CompanyID});
				db.setTransactionSuccessful();
			} catch (SQLiteConstraintException ex)
			{
				ContentValues cv = new ContentValues();
				cv.put("qrid", QRID);
				cv.put("contactname", ContactName);
				cv.put("mobileno", MobileNo);
				cv.put("officeno", OfficeNo);
				cv.put("fax", Fax);
				cv.put("email", Email);
				cv.put("addr", Addr);
				cv.put("label", Label);
				cv.put("companyid", CompanyID);
				db.update("contact", cv, "contactid=?", new String[]{ContactID.toString()});
				db.setTransactionSuccessful();
				Log.e(TAG, "update data");
				return true;
			}
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			Log.e(TAG, "fail add " + e.toString());
			return false;
		} finally
		{
			db.endTransaction();
		}
		return true;
	}

	/**
	 * 添加一个产品到数据库
	 *
	 * @return true:操作成功,false:操作失败.
	 **/
	public boolean addProduct(Integer QRID, Integer ProductID, String ProductName, String ProductMobileNo, String ProductOfficeNo, String ProductFax, String ProductEmail, String ProductAddr, String ProductLabel, Integer CompanyID, Integer ExpoID)
	{

		// A ProductID of 0 means there is no product; the method writes nothing and returns true.
		if (ProductID == 0)
		{
			return true;
		}

		// -1 stands for "no demand found" and is stored as the product's demandid in that case.
		// The lookup matches company and expo but not type, so it uses the first demand row the
		// query returns for that pair, whatever its type.
		Integer DemandID = -1;
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM demand WHERE companyid=? AND expoid=?", new String[]{CompanyID.toString(), ExpoID.toString()});
			if (c.moveToNext())
			{
				DemandID = c.getInt(c.getColumnIndex("_id"));
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail find DemandID:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		db.beginTransaction();
		try
		{
			try
			{
				// Twelve placeholders: qrid, productid, the seven text fields, companyid, expoid,
				// and the demandid found above.
				db.execSQL("INSERT INTO product"
								+ " VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[]{QRID,
								ProductID,
								ProductName,
								ProductMobileNo,
								ProductOfficeNo,
								ProductFax,
								ProductEmail,
								ProductAddr,
								ProductLabel,
								CompanyID,
								ExpoID, DemandID});
				db.setTransactionSuccessful();
			} catch (SQLiteConstraintException ex)
			{
				ContentValues cv = new ContentValues();
				cv.put("productid", ProductID);
				cv.put("productname", ProductName);
				cv.put("mobileno", ProductMobileNo);
				cv.put("officeno", ProductOfficeNo);
				cv.put("fax", ProductFax);
				cv.put("email", ProductEmail);
				cv.put("addr", ProductAddr);
				cv.put("label", ProductLabel);
				cv.put("companyid", CompanyID);
				cv.put("expoid", ExpoID);
				cv.put("demandid", DemandID);
				db.update("product", cv, "qrid=?", new String[]{QRID.toString()});
				db.setTransactionSuccessful();
				Log.e(TAG, "update data");
				return true;
			}
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			Log.e(TAG, "fail add " + e.toString());
			return false;
		} finally
		{
			db.endTransaction();
		}
		return true;
	}

	/**
	 * 添加一个条码到数据库
	 *
	 * @return true:操作成功,false:操作失败.
	 **/
	public boolean addBarProduct(String BarCode, String Remark, String Count, Integer CompanyID, Integer ExpoID, Integer State)
	{

		// A CompanyID of 0 means the barcode has no company; the method writes nothing and returns
		// true.
		if (CompanyID == 0)
		{
			return true;
		}

		// Only a type-0 demand for this company and expo is accepted. If addCompany has not run
		// for the pair, DemandID stays -1 and the barcode is stored under -1.
		// getUploadBarProducts(-1) can still list such barcodes.
		Integer DemandID = -1;
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM demand WHERE companyid=? AND expoid=? AND type=0", new String[]{CompanyID.toString(), ExpoID.toString()});
			if (c.moveToNext())
			{
				DemandID = c.getInt(c.getColumnIndex("_id"));
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail find DemandID:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		//查询是否重复
		boolean isRepeat = false;
		Cursor cur = null;
		try
		{
			cur = db.rawQuery("SELECT * FROM barproduct WHERE barcode=? AND companyid=? AND expoid=?", new String[]{BarCode, CompanyID.toString(), ExpoID.toString()});
			while (cur.moveToNext())
			{
				isRepeat = true;
			}

		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail check update:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (cur != null)
			{
				cur.close();
			}
		}
		if (!isRepeat)
		{
			db.beginTransaction();
			try
			{
				// Seven placeholders: barcode, remark, count, then expoid before companyid, then
				// demandid and state. The expo/company order here is the reverse of the company
				// and product tables.
				db.execSQL("INSERT INTO barproduct"
								+ " VALUES(null,?,?,?,?,?,?,?)",
						new Object[]{BarCode,
								Remark,
								Count,
								ExpoID, CompanyID, DemandID, State});
				// The demand state is reset to 0 inside this transaction, so a rollback of the
				// insert also rolls back the reset. setDemandState catches its own
				// SQLiteException, so a failed state update is only logged and does not stop the
				// insert from committing.
				setDemandState(DemandID, 0);
				db.setTransactionSuccessful();
			} catch (SQLiteException e)
			{
				e.printStackTrace();
				Log.e(TAG, "fail addBarProduct " + e.toString());
				return false;
			} finally
			{
				db.endTransaction();
			}
		} else
		{
			// An existing barcode is updated in place without an explicit transaction, so
			// db.update commits on its own. Remark, count, state and the newly looked-up demandid
			// are replaced. The demand state is reset to 0, just as on insert.
			ContentValues cv = new ContentValues();
			cv.put("remark", Remark);
			cv.put("demandid", DemandID);
			cv.put("state", State);
			cv.put("count", Count);
			db.update("barproduct", cv, "barcode=? AND companyid=? AND expoid=?",
					new String[]{BarCode, CompanyID.toString(), ExpoID.toString()});
			setDemandState(DemandID, 0);
			Log.i(TAG, "update barproduct");
		}
		return true;
	}

	/**
	 * Does the same demand lookup, duplicate check, insert and update as addBarProduct, but never
	 * resets the demand state. A demand created with state 1 by addCompanyFromWeb therefore keeps
	 * that state when its barcodes arrive.
	 */
	public boolean addBarProductFromWeb(String BarCode, String Remark, String Count, Integer CompanyID, Integer ExpoID, Integer State)
	{

		if (CompanyID == 0)
		{
			return true;
		}

		Integer DemandID = -1;
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM demand WHERE companyid=? AND expoid=? AND type=0", new String[]{CompanyID.toString(), ExpoID.toString()});
			if (c.moveToNext())
			{
				DemandID = c.getInt(c.getColumnIndex("_id"));
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail find DemandID:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		//查询是否重复
		boolean isRepeat = false;
		Cursor cur = null;
		try
		{
			cur = db.rawQuery("SELECT * FROM barproduct WHERE barcode=? AND companyid=? AND expoid=?", new String[]{BarCode, CompanyID.toString(), ExpoID.toString()});
			while (cur.moveToNext())
			{
				isRepeat = true;
			}

		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail check update:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (cur != null)
			{
				cur.close();
			}
		}
		if (!isRepeat)
		{
			db.beginTransaction();
			try
			{
				db.execSQL("INSERT INTO barproduct"
								+ " VALUES(null,?,?,?,?,?,?,?)",
						new Object[]{BarCode,
								Remark,
								Count,
								ExpoID, CompanyID, DemandID, State});
				db.setTransactionSuccessful();
			} catch (SQLiteException e)
			{
				e.printStackTrace();
				Log.e(TAG, "fail addBarProduct " + e.toString());
				return false;
			} finally
			{
				db.endTransaction();
			}
		} else
		{
			ContentValues cv = new ContentValues();
			cv.put("remark", Remark);
			cv.put("demandid", DemandID);
			cv.put("state", State);
			cv.put("count", Count);
			db.update("barproduct", cv, "barcode=? AND companyid=? AND expoid=?",
					new String[]{BarCode, CompanyID.toString(), ExpoID.toString()});
			Log.i(TAG, "update barproduct");
		}
		return true;
	}

	/**
	 * 添加一个需求列表
	 *
	 * @return true:操作成功,false:操作失败.
	 **/
	public boolean addDemand(Integer CompanyID, Integer ExpoID, Integer ContactID, Integer Type, Integer State)
	{

		// A CompanyID of 0 writes nothing. ExpoID is not checked here; the callers in this class
		// only call this method once both ids are known to be non-zero.
		if (CompanyID == 0)
		{
			return true;
		}
		// A demand is unique per (companyid, expoid, type). A second call with the same three
		// values writes nothing and returns true, so the first call's contact and state stay.
		// Example: addDemand(5, 3, null, 0, 0) followed by addDemand(5, 3, null, 0, 1) leaves one
		// type-0 row with state 0.
		boolean isRepeat = false;
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM demand WHERE companyid=? AND expoid=? AND type=?", new String[]{CompanyID.toString(), ExpoID.toString(), Type.toString()});
			while (c.moveToNext())
			{
				isRepeat = true;
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail check demand:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		if (!isRepeat)
		{
			db.beginTransaction();
			try
			{
				// Five placeholders follow the null: companyid, expoid, contactid, type and state.
				// A null ContactID is bound as SQL NULL; addDemandContact can set it later.
				db.execSQL("INSERT INTO demand"
								+ " VALUES(null,?,?,?,?,?)",
						new Object[]{CompanyID,
								ExpoID,
								ContactID,
								Type,
								State});
				db.setTransactionSuccessful();
			} catch (SQLiteException e)
			{
				e.printStackTrace();
				Log.e(TAG, "fail add " + e.toString());
				return false;
			} finally
			{
				db.endTransaction();
			}
		}
		return true;
	}

	/**
	 * Links a contact to an existing demand by the demand's _id. The number of updated rows is not
	 * checked and errors are only logged, so the caller cannot tell whether a demand was changed.
	 */
	public void addDemandContact(Integer DemandID, Integer ContactID)
	{
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("contactid", ContactID);
			db.update("demand", cv, "_id=?", new String[]{DemandID.toString()});
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail addDemandContact " + e.toString());
		}
	}


	/**
	 * 获取全部公司列表
	 */
	public ArrayList<HashMap<String, Object>> getCompanys()
	{
		// Builds one map per company row whose name is not null, so a company stored under two
		// expos appears twice, once with each expo name. If the outer query fails, the rows
		// gathered so far are returned; the list itself is never null.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM company", null);
			while (c.moveToNext())
			{
				String CompanyName = c.getString(c.getColumnIndex("companyname"));
				if (CompanyName != null)
				{
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("QRID", c.getInt(c.getColumnIndex("qrid")));
					map.put("CompanyID", c.getInt(c.getColumnIndex("companyid")));
					map.put("CompanyName", CompanyName);
					map.put("CompanyMobileNo", c.getString(c.getColumnIndex("mobileno")));
					map.put("CompanyOfficeNo", c.getString(c.getColumnIndex("officeno")));
					map.put("CompanyFax", c.getString(c.getColumnIndex("fax")));
					map.put("CompanyEmail", c.getString(c.getColumnIndex("email")));
					map.put("CompanyAddr", c.getString(c.getColumnIndex("addr")));
					map.put("CompanyLabel", c.getString(c.getColumnIndex("label")));
					//为了简单显示，取出Expo时顺便展览会名字
					Integer ExpoID = c.getInt(c.getColumnIndex("expoid"));
					// The expo name comes from a second query for each company row. If several
					// expo rows share the id, the last one read wins. If none exists, the ExpoName
					// key is absent rather than mapped to null.
					Cursor cur = null;
					try
					{
						cur = db.query("expo", new String[]{"exponame"}, "expoid=?", new String[]{ExpoID.toString()}, null, null, null);
						while (cur.moveToNext())
						{
							map.put("ExpoName", cur.getString(0));
						}
					} catch (Exception ex)
					{
						ex.printStackTrace();
						Log.e(TAG, "query exponame fail:" + ex.getMessage());
					} finally
					{
						if (cur != null)
						{
							cur.close();
						}
					}
					list.add(map);
				}
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getCompanys:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}

	/**
	 * 获取一个展览会中公司名字列表
	 */
	public ArrayList<HashMap<String, Object>> getCompanyNames(String ExpoID)
	{
		// ExpoID is bound as text. Each map holds only the id and the name, and rows with a null
		// name are skipped.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT companyname,companyid FROM company WHERE expoid=?", new String[]{ExpoID});
			while (c.moveToNext())
			{
				String CompanyName = c.getString(c.getColumnIndex("companyname"));
				if (CompanyName != null)
				{
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("CompanyID", c.getInt(c.getColumnIndex("companyid")));
					map.put("CompanyName", CompanyName);
					list.add(map);
				}
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getCompanyNames:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}

	/**
	 * 获取某类型的全部公司名字列表
	 */
	public ArrayList<HashMap<String, Object>> getCompanyNamesForType(int Type)
	{
		// Type 0 reads company; any other value reads company_tome. The table name is concatenated
		// into the SQL, and only these two fixed names can reach it.
		String company_table = "";
		if (Type == 0)
		{
			company_table = "company";
		} else
		{
			company_table = "company_tome";
		}
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT companyname,companyid FROM " + company_table, null);
			while (c.moveToNext())
			{
				String CompanyName = c.getString(c.getColumnIndex("companyname"));
				if (CompanyName != null)
				{
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("CompanyID", c.getInt(c.getColumnIndex("companyid")));
					map.put("CompanyName", CompanyName);
					list.add(map);
				}
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getCompanyNames:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}

	/**
	 * 获取公司名字
	 *
	 * @return 没有该公司时返回null
	 */
	public String getCompanyName(String CompanyID, String ExpoID)
	{
		// Both ids are bound as text. The name of the first matching row is returned at once, and
		// the cursor is still closed because the finally block runs on return. Returns null when
		// no row matches or the query fails.
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT companyname,companyid FROM company WHERE expoid=? AND companyid=?", new String[]{ExpoID, CompanyID});
			while (c.moveToNext())
			{
				String CompanyName = c.getString(c.getColumnIndex("companyname"));
				return CompanyName;
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getCompanys:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return null;
	}

	/**
	 * 获取全部二维码列表
	 */
	public ArrayList<HashMap<String, Object>> getQRCodes()
	{
		// Lists every qrcode row with its qrid, type and state. No rows are skipped, and an error
		// yields whatever was read before it.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM qrcode", null);
			while (c.moveToNext())
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("QRID", c.getInt(c.getColumnIndex("qrid")));
				map.put("Type", c.getInt(c.getColumnIndex("type")));
				map.put("State", c.getInt(c.getColumnIndex("state")));
				list.add(map);
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getQRCodes:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}

	/**
	 * 获取需要上传的二维码ID列表
	 */
	public String getUploadQRCodes()
	{
		// Joins the qrid of each row with state 0 into one comma-separated string with a trailing
		// comma. Example: pending codes 12 and 40 give "12,40,". With no pending codes, or on a
		// query error before any row, the result is the empty string.
		StringBuilder QRIDs = new StringBuilder();
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM qrcode WHERE state=?", new String[]{"0"});
			while (c.moveToNext())
			{
				QRIDs.append(c.getInt(c.getColumnIndex("qrid"))).append(",");
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getUploadQRCodes:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return QRIDs.toString();
	}

	/**
	 * 设上传二维码ID列表为成功发送的状态
	 *
	 */
	public void setUploadQRSuccessful()
	{
		// Sets every state-0 code to 1 in a single update. It does not take the list that
		// getUploadQRCodes returned, so a code added with state 0 between the two calls is marked
		// as well. The order is: read the list, upload it, then call this.
		Cursor c = null;
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("state", 1);
			db.update("qrcode", cv, "state=?", new String[]{"0"});
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail setUploadQRSuccessful:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
	}

	/**
	 * 设条码为上传成功状态
	 */
	public void setUploadBarSuccessful(String BarID)
	{
		// BarID is the barproduct _id, the value the barcode readers return under the "ID" key.
		// Only that row's state changes, to 1.
		Cursor c = null;
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("state", 1);
			db.update("barproduct", cv, "_id=?", new String[]{BarID});
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail setUploadBarSuccessful:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
	}

	/**
	 * 获取二维码状态
	 *
	 * @return 如果没有该ID,则会返回-1.
	 */
	public int getState(String QRID)
	{
		// Starts at -1, which is returned when no qrcode row has this qrid or the query fails.
		// Otherwise the first matching row's state is returned straight from inside the loop.
		int State = -1;
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT state FROM qrcode WHERE qrid=?", new String[]{QRID});
			while (c.moveToNext())
			{
				State = c.getInt(0);
				return State;
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getExpos:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return State;
	}

	/**
	 * 获取全部展览会列表
	 */
	public ArrayList<HashMap<String, Object>> getExpos()
	{
		// Builds one map per expo row with a non-null name, with keys prefixed "Expo" except for
		// QRID. Rows with a null name are skipped.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM expo", null);
			while (c.moveToNext())
			{
				String ExpoName = c.getString(c.getColumnIndex("exponame"));
				if (ExpoName != null)
				{
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("QRID", c.getInt(c.getColumnIndex("qrid")));
					map.put("ExpoID", c.getInt(c.getColumnIndex("expoid")));
					map.put("ExpoName", ExpoName);
					map.put("ExpoMobileNo", c.getString(c.getColumnIndex("mobileno")));
					map.put("ExpoOfficeNo", c.getString(c.getColumnIndex("officeno")));
					map.put("ExpoFax", c.getString(c.getColumnIndex("fax")));
					map.put("ExpoEmail", c.getString(c.getColumnIndex("email")));
					map.put("ExpoAddr", c.getString(c.getColumnIndex("addr")));
					map.put("ExpoLabel", c.getString(c.getColumnIndex("label")));
					list.add(map);
				}
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getExpos:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}

	/**
	 * 获取某类型的全部展览会名字列表
	 */
	public ArrayList<HashMap<String, Object>> getExpoNamesForType(int Type)
	{
		// Type 0 reads expo; any other value reads expo_tome. Only the id and the name are
		// returned, and null-named rows are skipped.
		String expo_table = "";
		if (Type == 0)
		{
			expo_table = "expo";
		} else
		{
			expo_table = "expo_tome";
		}
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT expoid,exponame FROM " + expo_table, null);
			while (c.moveToNext())
			{
				String ExpoName = c.getString(c.getColumnIndex("exponame"));
				if (ExpoName != null)
				{
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ExpoID", c.getInt(c.getColumnIndex("expoid")));
					map.put("ExpoName", ExpoName);
					list.add(map);
				}
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getExpos:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}


	/**
	 * 获取全部联系人列表
	 */
	public ArrayList<HashMap<String, Object>> getContacts()
	{
		// Unlike the company and expo readers, contacts are not filtered on their name, so a null
		// name comes through as a null value in the map.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM contact", null);
			while (c.moveToNext())
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("QRID", c.getInt(c.getColumnIndex("qrid")));
				map.put("ContactID", c.getInt(c.getColumnIndex("contactid")));
				map.put("ContactName", c.getString(c.getColumnIndex("contactname")));
				map.put("MobileNo", c.getString(c.getColumnIndex("mobileno")));
				map.put("OfficeNo", c.getString(c.getColumnIndex("officeno")));
				map.put("Fax", c.getString(c.getColumnIndex("fax")));
				map.put("Email", c.getString(c.getColumnIndex("email")));
				map.put("Addr", c.getString(c.getColumnIndex("addr")));
				map.put("Label", c.getString(c.getColumnIndex("label")));
				//为了简单显示，取出Contact时顺便公司名字
				Integer CompanyID = c.getInt(c.getColumnIndex("companyid"));
				// The company name is looked up by companyid alone. Company rows are stored per
				// (companyid, expoid), so when a company is listed under several expos the last
				// row read supplies the name.
				Cursor cur = null;
				try
				{
					cur = db.query("company", new String[]{"companyname"}, "companyid=?", new String[]{CompanyID.toString()}, null, null, null);
					while (cur.moveToNext())
					{
						map.put("CompanyName", cur.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query companyname fail:" + ex.getMessage());
				} finally
				{
					if (cur != null)
					{
						cur.close();
					}
				}
				list.add(map);
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getContacts:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}


	/**
	 * Uses the same map layout as getContacts, reading contact_tome and taking the company name
	 * from company_tome.
	 */
	public ArrayList<HashMap<String, Object>> getContactsTome()
	{
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM contact_tome", null);
			while (c.moveToNext())
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("QRID", c.getInt(c.getColumnIndex("qrid")));
				map.put("ContactID", c.getInt(c.getColumnIndex("contactid")));
				map.put("ContactName", c.getString(c.getColumnIndex("contactname")));
				map.put("MobileNo", c.getString(c.getColumnIndex("mobileno")));
				map.put("OfficeNo", c.getString(c.getColumnIndex("officeno")));
				map.put("Fax", c.getString(c.getColumnIndex("fax")));
				map.put("Email", c.getString(c.getColumnIndex("email")));
				map.put("Addr", c.getString(c.getColumnIndex("addr")));
				map.put("Label", c.getString(c.getColumnIndex("label")));
				//为了简单显示，取出Contact时顺便公司名字
				Integer CompanyID = c.getInt(c.getColumnIndex("companyid"));
				Cursor cur = null;
				try
				{
					cur = db.query("company_tome", new String[]{"companyname"}, "companyid=?", new String[]{CompanyID.toString()}, null, null, null);
					while (cur.moveToNext())
					{
						map.put("CompanyName", cur.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query companyname fail:" + ex.getMessage());
				} finally
				{
					if (cur != null)
					{
						cur.close();
					}
				}
				list.add(map);
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getContactsTome:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}

	/**
	 * 获取某个公司全部联系人列表
	 */
	public ArrayList<HashMap<String, Object>> getContacts(Integer CompanyID)
	{
		// Returns the contacts of one company without the CompanyName lookup. The result is an
		// empty list when nothing matches or the query fails.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM contact WHERE companyid=?", new String[]{CompanyID.toString()});
			while (c.moveToNext())
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("QRID", c.getInt(c.getColumnIndex("qrid")));
				map.put("ContactID", c.getInt(c.getColumnIndex("contactid")));
				map.put("ContactName", c.getString(c.getColumnIndex("contactname")));
				map.put("MobileNo", c.getString(c.getColumnIndex("mobileno")));
				map.put("OfficeNo", c.getString(c.getColumnIndex("officeno")));
				map.put("Fax", c.getString(c.getColumnIndex("fax")));
				map.put("Email", c.getString(c.getColumnIndex("email")));
				map.put("Addr", c.getString(c.getColumnIndex("addr")));
				map.put("Label", c.getString(c.getColumnIndex("label")));
				list.add(map);
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getContacts:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		return list;
	}

	/**
	 * 获取联系人
	 */
	public HashMap<String, Object> getContact(int Type, Integer ContactID)
	{
		// Type 0 reads contact; any other value reads contact_tome. Returns an empty map when no
		// contact has this id. If several rows match, later rows overwrite earlier keys.
		if (Type != 0)
		{
			return getContact_Tome(ContactID);
		}
		// The type-0 path. Each key is filled from the contact table, and CompanyName is added
		// from the company table.
		HashMap<String, Object> map = new HashMap<String, Object>();
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM contact WHERE contactid=?", new String[]{ContactID.toString()});
			while (c.moveToNext())
			{
				map.put("QRID", c.getInt(c.getColumnIndex("qrid")));
				map.put("ContactID", c.getInt(c.getColumnIndex("contactid")));
				map.put("ContactName", c.getString(c.getColumnIndex("contactname")));
				map.put("MobileNo", c.getString(c.getColumnIndex("mobileno")));
				map.put("OfficeNo", c.getString(c.getColumnIndex("officeno")));
				map.put("Fax", c.getString(c.getColumnIndex("fax")));
				map.put("Email", c.getString(c.getColumnIndex("email")));
				map.put("Addr", c.getString(c.getColumnIndex("addr")));
				map.put("Label", c.getString(c.getColumnIndex("label")));
				//为了简单显示，取出Contact时顺便带出公司名字
				Integer CompanyID = c.getInt(c.getColumnIndex("companyid"));
				Cursor cur = null;
				try
				{
					// As in the list readers, the company name is matched by id only, so with
					// several company rows for that id the last one read is kept.
					cur = db.query("company", new String[]{"companyname"}, "companyid=?", new String[]{CompanyID.toString()}, null, null, null);
					while (cur.moveToNext())
					{
						map.put("CompanyName", cur.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query companyname fail:" + ex.getMessage());
				} finally
				{
					if (cur != null)
					{
						cur.close();
					}
				}
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getContact:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return map;
	}

	/**
	 * 获取全部产品列表
	 */
	public ArrayList<HashMap<String, Object>> getProducts()
	{
		// Each product map gets CompanyName and ExpoName from two extra queries; a key is absent
		// when the referenced row does not exist. The productid column is read, but the product's
		// demandid is not.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM product", null);
			while (c.moveToNext())
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("QRID", c.getInt(c.getColumnIndex("qrid")));
				map.put("ProductID", c.getInt(c.getColumnIndex("productid")));
				map.put("ProductName", c.getString(c.getColumnIndex("productname")));
				map.put("ProductMobileNo", c.getString(c.getColumnIndex("mobileno")));
				map.put("ProductOfficeNo", c.getString(c.getColumnIndex("officeno")));
				map.put("ProductFax", c.getString(c.getColumnIndex("fax")));
				map.put("ProductEmail", c.getString(c.getColumnIndex("email")));
				map.put("ProductAddr", c.getString(c.getColumnIndex("addr")));
				map.put("ProductLabel", c.getString(c.getColumnIndex("label")));
				//为了简单显示，取出Company时顺便公司名字
				Integer CompanyID = c.getInt(c.getColumnIndex("companyid"));
				Cursor cur = null;
				try
				{
					cur = db.query("company", new String[]{"companyname"}, "companyid=?", new String[]{CompanyID.toString()}, null, null, null);
					while (cur.moveToNext())
					{
						map.put("CompanyName", cur.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query companyname fail:" + ex.getMessage());
				} finally
				{
					if (cur != null)
					{
						cur.close();
					}
				}
				//为了简单显示，取出Expo时顺便展览会名字
				Integer ExpoID = c.getInt(c.getColumnIndex("expoid"));
				Cursor cur_expo = null;
				try
				{
					cur_expo = db.query("expo", new String[]{"exponame"}, "expoid=?", new String[]{ExpoID.toString()}, null, null, null);
					while (cur_expo.moveToNext())
					{
						map.put("ExpoName", cur_expo.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query exponame fail:" + ex.getMessage());
				} finally
				{
					if (cur_expo != null)
					{
						cur_expo.close();
					}
				}
				list.add(map);
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getProducts:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}

	/**
	 * 获取全部条码列表
	 */
	public ArrayList<HashMap<String, Object>> getBarProducts()
	{
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM barproduct", null);
			while (c.moveToNext())
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				//为了显示方便
				map.put("ID", c.getInt(c.getColumnIndex("_id")));
				map.put("ProductName", c.getString(c.getColumnIndex("barcode")));
				map.put("ProductLabel", c.getString(c.getColumnIndex("remark")));
				//为了获取描述、发送.
				map.put("BarCode", c.getString(c.getColumnIndex("barcode")));
				map.put("Remark", c.getString(c.getColumnIndex("remark")));
				// DemandID may be -1 for barcodes stored before their company had a type-0 demand.
				// State is the upload flag that setUploadBarSuccessful sets to 1.
				map.put("DemandID", c.getInt(c.getColumnIndex("demandid")));
				map.put("State", c.getInt(c.getColumnIndex("state")));
				map.put("Count", c.getString(c.getColumnIndex("count")));
				//为了简单显示，取出Company时顺便带出公司名字
				Integer CompanyID = c.getInt(c.getColumnIndex("companyid"));
				map.put("CompanyID", CompanyID);
				Cursor cur = null;
				try
				{
					cur = db.query("company", new String[]{"companyname"}, "companyid=?", new String[]{CompanyID.toString()}, null, null, null);
					while (cur.moveToNext())
					{
						map.put("CompanyName", cur.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query companyname fail:" + ex.getMessage());
				} finally
				{
					if (cur != null)
					{
						cur.close();
					}
				}
				//为了简单显示，取出Expo时顺便带出展览会名字
				Integer ExpoID = c.getInt(c.getColumnIndex("expoid"));
				map.put("ExpoID", ExpoID);
				Cursor cur_expo = null;
				try
				{
					cur_expo = db.query("expo", new String[]{"exponame"}, "expoid=?", new String[]{ExpoID.toString()}, null, null, null);
					while (cur_expo.moveToNext())
					{
						map.put("ExpoName", cur_expo.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query exponame fail:" + ex.getMessage());
				} finally
				{
					if (cur_expo != null)
					{
						cur_expo.close();
					}
				}
				list.add(map);
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getBarProducts:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}

	/**
	 * 获取一个索取列表中的条码列表,带出公司和展览会名字
	 */

	public ArrayList<HashMap<String, Object>> getUploadBarProducts(Integer DemandID)
	{
		// Builds the same maps as getBarProducts, limited to the barcodes of one demand. Passing
		// -1 lists the barcodes that were stored while no demand existed for their company and
		// expo.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM barproduct WHERE demandid=?", new String[]{DemandID.toString()});
			while (c.moveToNext())
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				//为了显示方便
				map.put("ID", c.getInt(c.getColumnIndex("_id")));
				map.put("ProductName", c.getString(c.getColumnIndex("barcode")));
				map.put("ProductLabel", c.getString(c.getColumnIndex("remark")));
				//为了获取描述、发送.
				map.put("BarCode", c.getString(c.getColumnIndex("barcode")));
				map.put("Remark", c.getString(c.getColumnIndex("remark")));
				map.put("DemandID", c.getInt(c.getColumnIndex("demandid")));
				map.put("State", c.getInt(c.getColumnIndex("state")));
				map.put("Count", c.getString(c.getColumnIndex("count")));
				//为了简单显示，取出Company时顺便带出公司名字
				Integer CompanyID = c.getInt(c.getColumnIndex("companyid"));
				map.put("CompanyID", CompanyID);
				Cursor cur = null;
				try
				{
					cur = db.query("company", new String[]{"companyname"}, "companyid=?", new String[]{CompanyID.toString()}, null, null, null);
					while (cur.moveToNext())
					{
						map.put("CompanyName", cur.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query companyname fail:" + ex.getMessage());
				} finally
				{
					if (cur != null)
					{
						cur.close();
					}
				}
				//为了简单显示，取出Expo时顺便带出展览会名字
				Integer ExpoID = c.getInt(c.getColumnIndex("expoid"));
				map.put("ExpoID", ExpoID);
				Cursor cur_expo = null;
				try
				{
					cur_expo = db.query("expo", new String[]{"exponame"}, "expoid=?", new String[]{ExpoID.toString()}, null, null, null);
					while (cur_expo.moveToNext())
					{
						map.put("ExpoName", cur_expo.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query exponame fail:" + ex.getMessage());
				} finally
				{
					if (cur_expo != null)
					{
						cur_expo.close();
					}
				}
				list.add(map);
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getBarProducts:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}

	/**
	 * 获取一个索取列表中的全部条码列表
	 */
	public ArrayList<HashMap<String, Object>> getBarProducts(Integer DemandID)
	{
		// A lighter variant for one demand: the maps carry no DemandID, CompanyID, ExpoID or
		// names, only the barcode fields, state and count.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM barproduct WHERE demandid=?", new String[]{DemandID.toString()});
			while (c.moveToNext())
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				//为了显示方便
				map.put("ID", c.getInt(c.getColumnIndex("_id")));
				map.put("ProductName", c.getString(c.getColumnIndex("barcode")));
				//为了获取描述、发送.
				map.put("BarCode", c.getString(c.getColumnIndex("barcode")));
				map.put("ProductLabel", c.getString(c.getColumnIndex("remark")));
				map.put("Remark", c.getString(c.getColumnIndex("remark")));
				map.put("State", c.getInt(c.getColumnIndex("state")));
				map.put("Count", c.getString(c.getColumnIndex("count")));

				list.add(map);
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getBarProducts:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}


	/**
	 * 获取全部索取列表
	 */
	public ArrayList<HashMap<String, Object>> getDemands()
	{
		// Lists type-0 demands only. The map holds CompanyID but not ExpoID, unlike
		// getDemands(Type); the expo is used only to look up ExpoName.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM demand WHERE type=0", null);
			while (c.moveToNext())
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("DemandID", c.getInt(c.getColumnIndex("_id")));
				map.put("Type", c.getInt(c.getColumnIndex("type")));
				map.put("State", c.getInt(c.getColumnIndex("state")));
				map.put("ContactID", c.getInt(c.getColumnIndex("contactid")));
				//为了简单显示，取出Company时顺便带出公司名字
				Integer CompanyID = c.getInt(c.getColumnIndex("companyid"));
				map.put("CompanyID", CompanyID);
				Cursor cur = null;
				try
				{
					cur = db.query("company", new String[]{"companyname"}, "companyid=?", new String[]{CompanyID.toString()}, null, null, null);
					while (cur.moveToNext())
					{
						map.put("CompanyName", cur.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query companyname fail:" + ex.getMessage());
				} finally
				{
					if (cur != null)
					{
						cur.close();
					}
				}
				//为了简单显示，取出Expo时顺便带出展览会名字
				Integer ExpoID = c.getInt(c.getColumnIndex("expoid"));
				Cursor cur_expo = null;
				try
				{
					cur_expo = db.query("expo", new String[]{"exponame"}, "expoid=?", new String[]{ExpoID.toString()}, null, null, null);
					while (cur_expo.moveToNext())
					{
						map.put("ExpoName", cur_expo.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query exponame fail:" + ex.getMessage());
				} finally
				{
					if (cur_expo != null)
					{
						cur_expo.close();
					}
				}
				list.add(map);
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getDemands:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}

	/**
	 * 获取某类型的全部索取列表
	 */
	public ArrayList<HashMap<String, Object>> getDemands(Integer Type)
	{
		// Type selects both the demand rows, through the type column, and the name tables. 0 uses
		// company and expo; any other value uses company_tome and expo_tome. Example:
		// getDemands(1) lists type-1 demands with names taken from the _tome tables.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		String company_table = "";
		String expo_table = "";
		if (Type == 0)
		{
			company_table = "company";
			expo_table = "expo";
		} else
		{
			company_table = "company_tome";
			expo_table = "expo_tome";
		}

		try
		{
			c = db.rawQuery("SELECT * FROM demand WHERE type=?", new String[]{Type.toString()});
			while (c.moveToNext())
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("DemandID", c.getInt(c.getColumnIndex("_id")));
				map.put("Type", c.getInt(c.getColumnIndex("type")));
				map.put("State", c.getInt(c.getColumnIndex("state")));
				map.put("ContactID", c.getInt(c.getColumnIndex("contactid")));
				//为了简单显示，取出Company时顺便带出公司名字
				Integer CompanyID = c.getInt(c.getColumnIndex("companyid"));
				map.put("CompanyID", CompanyID);
				Cursor cur = null;
				try
				{
					cur = db.query(company_table, new String[]{"companyname"}, "companyid=?", new String[]{CompanyID.toString()}, null, null, null);
					while (cur.moveToNext())
					{
						map.put("CompanyName", cur.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query companyname fail:" + ex.getMessage());
				} finally
				{
					if (cur != null)
					{
						cur.close();
					}
				}
				//为了简单显示，取出Expo时顺便带出展览会名字
				Integer ExpoID = c.getInt(c.getColumnIndex("expoid"));
				map.put("ExpoID", ExpoID);
				Cursor cur_expo = null;
				try
				{
					cur_expo = db.query(expo_table, new String[]{"exponame"}, "expoid=?", new String[]{ExpoID.toString()}, null, null, null);
					while (cur_expo.moveToNext())
					{
						map.put("ExpoName", cur_expo.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query exponame fail:" + ex.getMessage());
				} finally
				{
					if (cur_expo != null)
					{
						cur_expo.close();
					}
				}
				list.add(map);
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getDemands:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}


	/**
	 * 获取单个条件的索取列表
	 *
	 * @param ID 为-1时SQL只带type一个参数
	 */
	private ArrayList<HashMap<String, Object>> getDemands(String SQL, Integer Type, Integer ID)
	{
		// Shared reader used by getSearchDemands. The SQL must have type as its first placeholder
		// and, unless ID is -1, exactly one more placeholder for ID. Example: "...WHERE type=? AND
		// expoid=?" with Type 0 and ID 7 binds {"0","7"}. With ID -1 only {"0"} is bound, so any
		// other condition must already be written into the SQL.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		String company_table = "";
		String expo_table = "";
		if (Type == 0)
		{
			company_table = "company";
			expo_table = "expo";
		} else
		{
			company_table = "company_tome";
			expo_table = "expo_tome";
		}
		try
		{
			if (ID != -1)
				c = db.rawQuery(SQL, new String[]{Type.toString(), ID.toString()});
			else
				c = db.rawQuery(SQL, new String[]{Type.toString()});
			while (c.moveToNext())
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("DemandID", c.getInt(c.getColumnIndex("_id")));
				map.put("Type", c.getInt(c.getColumnIndex("type")));
				map.put("State", c.getInt(c.getColumnIndex("state")));
				map.put("ContactID", c.getInt(c.getColumnIndex("contactid")));
				//为了简单显示，取出Company时顺便带出公司名字
				Integer CompanyID = c.getInt(c.getColumnIndex("companyid"));
				map.put("CompanyID", CompanyID);
				Cursor cur = null;
				try
				{
					cur = db.query(company_table, new String[]{"companyname"}, "companyid=?", new String[]{CompanyID.toString()}, null, null, null);
					while (cur.moveToNext())
					{
						map.put("CompanyName", cur.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query companyname fail:" + ex.getMessage());
				} finally
				{
					if (cur != null)
					{
						cur.close();
					}
				}
				//为了简单显示，取出Expo时顺便带出展览会名字
				Integer ExpoID = c.getInt(c.getColumnIndex("expoid"));
				map.put("ExpoID", ExpoID);
				Cursor cur_expo = null;
				try
				{
					cur_expo = db.query(expo_table, new String[]{"exponame"}, "expoid=?", new String[]{ExpoID.toString()}, null, null, null);
					while (cur_expo.moveToNext())
					{
						map.put("ExpoName", cur_expo.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query exponame fail:" + ex.getMessage());
				} finally
				{
					if (cur_expo != null)
					{
						cur_expo.close();
					}
				}
				list.add(map);
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getDemands:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}

	/**
	 * 获取符合关键字、展览会和公司条件的索取列表
	 */
	public ArrayList<HashMap<String, Object>> getSearchDemands(Integer Type, String Keywords, Integer KeyCompanyID, Integer KeyExpoID)
	{
		// Collects the union of demands reached by four keyword searches (expos, companies,
		// contacts, barcodes), then keeps only those that also pass the KeyCompanyID and KeyExpoID
		// filters. With an empty Keywords string each search becomes a plain scope filter with no
		// text match. A filter id of 0 means that filter is not applied.
		ArrayList<HashMap<String, Object>> listDemand = new ArrayList<HashMap<String, Object>>();
//		1.展览会名字,展览会电话,展览会电子邮件,展览会手机,展览会地址
		ArrayList<HashMap<String, Object>> listExpo = getFilterExpos(Type, Keywords, KeyExpoID);
		// Step 1: each expo that matches the keyword, within KeyExpoID when it is non-zero,
		// contributes all its demands of this Type. Nothing is checked for duplicates here,
		// because the list is still empty when this step starts.
		if (listExpo.size() > 0)
		{
			String SQL = "SELECT * FROM demand WHERE type=? AND expoid=?";
			for (int i = 0; i < listExpo.size(); i++)
			{
				// Each expo id is bound as the second placeholder of the SQL above through the
				// private reader.
				int ExpoID = SysUtil.ObjToInt(listExpo.get(i).get("ExpoID"));
				ArrayList<HashMap<String, Object>> temList = getDemands(SQL, Type, ExpoID);
				listDemand.addAll(temList);
			}
		}
//		2.公司名字,公司电话,公司电子邮件,公司手机,公司地址
		ArrayList<HashMap<String, Object>> listCompany = getFilterCompanys(Type, Keywords, KeyExpoID, KeyCompanyID);
		// Step 2: companies are matched within both KeyExpoID and KeyCompanyID. Each company's
		// demands are added unless their DemandID is already in the list.
		if (listCompany.size() > 0)
		{
			String SQL = "SELECT * FROM demand WHERE type=? AND companyid=?";
			for (int i = 0; i < listCompany.size(); i++)
			{
				// ListSize is taken before this company's demands are added, so the duplicate
				// check compares only against earlier results. DemandID values are Integers and
				// are compared with equals, not by identity.
				int ListSize = listDemand.size();
				int CompanyID = SysUtil.ObjToInt(listCompany.get(i).get("CompanyID"));
				ArrayList<HashMap<String, Object>> temList = getDemands(SQL, Type, CompanyID);
				for (int j = 0; j < temList.size(); j++)
				{
					boolean isSave = false;
					for (int k = 0; k < ListSize; k++)
					{
						if (listDemand.get(k).get("DemandID").equals(temList.get(j).get("DemandID")))
						{
							isSave = true;
							break;
						}
					}
					if (!isSave)
					{
						listDemand.add(temList.get(j));
					}
				}
			}
		}
//		3.联系人名字,联系人电话,联系人电子邮件,联系人手机,联系人地址
		ArrayList<HashMap<String, Object>> listContact = getFilterContacts(Type, Keywords, KeyCompanyID);
		// Step 3: contacts are scoped by KeyCompanyID only, not by expo. Their demands are found
		// through the demand's contactid column, which addDemandContact fills in.
		if (listContact.size() > 0)
		{
			String SQL = "SELECT * FROM demand WHERE type=? AND contactid=?";
			for (int i = 0; i < listContact.size(); i++)
			{
				int ListSize = listDemand.size();
				int ContactID = SysUtil.ObjToInt(listContact.get(i).get("ContactID"));
				ArrayList<HashMap<String, Object>> temList = getDemands(SQL, Type, ContactID);
				for (int j = 0; j < temList.size(); j++)
				{
					boolean isSave = false;
					for (int k = 0; k < ListSize; k++)
					{
						if (listDemand.get(k).get("DemandID").equals(temList.get(j).get("DemandID")))
						{
							isSave = true;
							break;
						}
					}
					if (!isSave)
					{
						listDemand.add(temList.get(j));
					}
				}
			}
		}

//		4.条码和备注
		ArrayList<HashMap<String, Object>> listBarProduct = getFilterBarProducts(Type, Keywords, KeyExpoID, KeyCompanyID);
		if (listBarProduct.size() > 0)
		{
			// Step 4: each barcode carries its DemandID, which pulls in its demand through
			// getDemand. ListSize is fixed once before this loop, so two barcodes of the same new
			// demand both add it. A barcode stored under -1, or whose demand has another type,
			// adds an empty map.
			int ListSize = listDemand.size();
			for (int k = 0; k < listBarProduct.size(); k++)
			{
				boolean isSave = false;
				for (int j = 0; j < ListSize; j++)
				{
					if (listDemand.get(j).get("DemandID").equals(listBarProduct.get(k).get("DemandID")))
					{
						isSave = true;
						break;
					}
				}
				if (!isSave)
				{
					int DemandID = SysUtil.ObjToInt(listBarProduct.get(k).get("DemandID"));
					HashMap<String, Object> mp = getDemand(Type, DemandID);
					listDemand.add(mp);
				}
			}
		}
//		a.展览会,公司 全部索取
		StringBuilder SQL = new StringBuilder("SELECT * FROM demand WHERE type=?");
		// Step a: the non-zero filters are written into the SQL as literal numbers, so the private
		// reader is called with ID -1 and binds only the type. Example: KeyCompanyID 5 and
		// KeyExpoID 0 give "SELECT * FROM demand WHERE type=? AND companyid=5".
		if (KeyCompanyID != 0)
		{
			SQL.append(" AND companyid=").append(KeyCompanyID.toString());
		}
		if (KeyExpoID != 0)
		{
			SQL.append(" AND expoid=").append(KeyExpoID.toString());
		}
		ArrayList<HashMap<String, Object>> listD = getDemands(SQL.toString(), Type, -1);
		//只保留同时出现在listDemand中的索取
		ArrayList<HashMap<String, Object>> temList = new ArrayList<HashMap<String, Object>>();
		// Only demands found in both lists are kept, in the order of listD. Each listD row is
		// tested once, so duplicates or empty maps gathered in listDemand cannot repeat or add an
		// entry in the result.
		for (int i = 0; i < listD.size(); i++)
		{
			boolean isSame = false;
			for (int j = 0; j < listDemand.size(); j++)
			{
				if (listD.get(i).get("DemandID").equals(listDemand.get(j).get("DemandID")))
				{
					isSame = true;
					break;
				}
			}
			if (isSame)
			{
				temList.add(listD.get(i));
			}
		}
		return temList;
	}

	/**
	 * 获取一个索取列表
	 */
	public HashMap<String, Object> getDemand(Integer Type, Integer DemandID)
	{
		// Returns an empty map when no demand has this _id and type; getSearchDemands receives
		// such an empty map for a barcode stored under -1. The map carries no Type key, unlike the
		// list readers.
		HashMap<String, Object> map = new HashMap<String, Object>();
		Cursor c = null;
		String company_table = "";
		String expo_table = "";
		if (Type == 0)
		{
			company_table = "company";
			expo_table = "expo";
		} else
		{
			company_table = "company_tome";
			expo_table = "expo_tome";
		}
		try
		{
			c = db.rawQuery("SELECT * FROM demand WHERE type=? AND _id=?", new String[]{Type.toString(), DemandID.toString()});
			while (c.moveToNext())
			{
				map.put("DemandID", DemandID);
				map.put("State", c.getInt(c.getColumnIndex("state")));
				map.put("ContactID", c.getInt(c.getColumnIndex("contactid")));
				//为了简单显示，取出Company时顺便带出公司名字
				Integer CompanyID = c.getInt(c.getColumnIndex("companyid"));
				map.put("CompanyID", CompanyID);
				Cursor cur = null;
				try
				{
					cur = db.query(company_table, new String[]{"companyname"}, "companyid=?", new String[]{CompanyID.toString()}, null, null, null);
					while (cur.moveToNext())
					{
						map.put("CompanyName", cur.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query companyname fail:" + ex.getMessage());
				} finally
				{
					if (cur != null)
					{
						cur.close();
					}
				}
				//为了简单显示，取出Expo时顺便带出展览会名字
				Integer ExpoID = c.getInt(c.getColumnIndex("expoid"));
				map.put("ExpoID", ExpoID);
				Cursor cur_expo = null;
				try
				{
					cur_expo = db.query(expo_table, new String[]{"exponame"}, "expoid=?", new String[]{ExpoID.toString()}, null, null, null);
					while (cur_expo.moveToNext())
					{
						map.put("ExpoName", cur_expo.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query exponame fail:" + ex.getMessage());
				} finally
				{
					if (cur_expo != null)
					{
						cur_expo.close();
					}
				}
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getDemands:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return map;
	}


	/**
	 * 关键字查询数据库符合的某个展览会(展览会名字,展览会电话,展览会电子邮件,展览会手机,展览会地址)
	 *
	 * @param Keyword 关键字
	 * @param ExpoID  ExpoID为0时遍历整个展览会,否则只返回单个.
	 */
	public ArrayList<HashMap<String, Object>> getFilterExpos(Integer Type, String Keyword, Integer ExpoID)
	{
		// Keyword and ExpoID pick one of four queries. With both set, the given expo is returned
		// only if one of its columns matches. An empty keyword with an id returns that expo. A
		// keyword without an id returns every matching expo. Neither returns all expos. Rows with
		// a null name are dropped.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		String expo_table = "";
		if (Type == 0)
		{
			expo_table = "expo";
		} else
		{
			expo_table = "expo_tome";
		}
		try
		{
			// The pattern is built even for an empty keyword; the empty-keyword branches simply do
			// not bind it. Example: keyword "hall" with ExpoID 0 binds "%hall%" seven times, once
			// per column.
			String key = getLikeword(Keyword);
			if (!"".equals(Keyword) && ExpoID != 0)
			{
				c = db.rawQuery("SELECT * FROM " + expo_table + " WHERE expoid=? AND (exponame LIKE ? OR mobileno LIKE ? OR officeno LIKE ? OR fax LIKE ? OR email LIKE ? OR addr LIKE ? OR label LIKE ?)",
						new String[]{ExpoID.toString(), key, key, key, key, key, key, key});
			} else if ("".equals(Keyword) && ExpoID != 0)
			{
				c = db.rawQuery("SELECT * FROM " + expo_table + " WHERE expoid=?", new String[]{ExpoID.toString()});
			} else if (!"".equals(Keyword) && ExpoID == 0)
			{
				c = db.rawQuery("SELECT * FROM " + expo_table + " WHERE exponame LIKE ? OR mobileno LIKE ? OR officeno LIKE ? OR fax LIKE ? OR email LIKE ? OR addr LIKE ? OR label LIKE ?",
						new String[]{key, key, key, key, key, key, key});
			} else
			{
				c = db.rawQuery("SELECT * FROM " + expo_table, null);
			}
			while (c.moveToNext())
			{
				String ExpoName = c.getString(c.getColumnIndex("exponame"));
				if (ExpoName != null)
				{
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("QRID", c.getInt(c.getColumnIndex("qrid")));
					map.put("ExpoID", c.getInt(c.getColumnIndex("expoid")));
					map.put("ExpoName", ExpoName);
					map.put("ExpoMobileNo", c.getString(c.getColumnIndex("mobileno")));
					map.put("ExpoOfficeNo", c.getString(c.getColumnIndex("officeno")));
					map.put("ExpoFax", c.getString(c.getColumnIndex("fax")));
					map.put("ExpoEmail", c.getString(c.getColumnIndex("email")));
					map.put("ExpoAddr", c.getString(c.getColumnIndex("addr")));
					map.put("ExpoLabel", c.getString(c.getColumnIndex("label")));
					list.add(map);
				}
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getFilterExpos:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}

	/**
	 * 关键字查询数据库符合的某个展览会(公司名字,公司电话,公司电子邮件,公司手机,公司地址)
	 *
	 * @param Keyword   关键字
	 * @param ExpoID    ExpoID为0时遍历整个展览会,否则只返回单个.
	 * @param CompanyID CompanyID为0时遍历整个展览会单个公司,否则只返回单个.
	 */
	public ArrayList<HashMap<String, Object>> getFilterCompanys(Integer Type, String Keyword, Integer ExpoID, Integer CompanyID)
	{
		// Each of the eight combinations of empty keyword, ExpoID 0 and CompanyID 0 gets its own
		// query. The final else is the case with an empty keyword and both ids 0, which returns
		// every company row. Example: keyword "tea", ExpoID 3 and CompanyID 0 return the companies
		// in expo 3 whose name or contact columns contain "tea".
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		String company_table = "";
		String expo_table = "";
		if (Type == 0)
		{
			company_table = "company";
			expo_table = "expo";
		} else
		{
			company_table = "company_tome";
			expo_table = "expo_tome";
		}
		try
		{
			String key = getLikeword(Keyword);
			if (!"".equals(Keyword) && ExpoID != 0 && CompanyID == 0)
			{
				c = db.rawQuery("SELECT * FROM " + company_table + " WHERE expoid=? AND (companyname LIKE ? OR mobileno LIKE ? OR officeno LIKE ? OR fax LIKE ? OR email LIKE ? OR addr LIKE ? OR label LIKE ?)",
						new String[]{ExpoID.toString(), key, key, key, key, key, key, key});
			} else if ("".equals(Keyword) && ExpoID != 0 && CompanyID != 0)
			{
				c = db.rawQuery("SELECT * FROM " + company_table + " WHERE expoid=? AND companyid=?", new String[]{ExpoID.toString(), CompanyID.toString()});
			} else if (!"".equals(Keyword) && ExpoID == 0 && CompanyID != 0)
			{
				c = db.rawQuery("SELECT * FROM " + company_table + " WHERE companyid=? AND (companyname LIKE ? OR mobileno LIKE ? OR officeno LIKE ? OR fax LIKE ? OR email LIKE ? OR addr LIKE ? OR label LIKE ?)",
						new String[]{CompanyID.toString(), key, key, key, key, key, key, key});
			} else if (!"".equals(Keyword) && ExpoID == 0 && CompanyID == 0)
			{
				c = db.rawQuery("SELECT * FROM " + company_table + " WHERE companyname LIKE ? OR mobileno LIKE ? OR officeno LIKE ? OR fax LIKE ? OR email LIKE ? OR addr LIKE ? OR label LIKE ?",
						new String[]{key, key, key, key, key, key, key});
			} else if ("".equals(Keyword) && ExpoID != 0 && CompanyID == 0)
			{
				c = db.rawQuery("SELECT * FROM " + company_table + " WHERE expoid=?", new String[]{ExpoID.toString()});
			} else if ("".equals(Keyword) && ExpoID == 0 && CompanyID != 0)
			{
				c = db.rawQuery("SELECT * FROM " + company_table + " WHERE companyid=?", new String[]{CompanyID.toString()});
			} else if (!"".equals(Keyword) && ExpoID != 0 && CompanyID != 0)
			{
				c = db.rawQuery("SELECT * FROM " + company_table + " WHERE expoid=? AND companyid=? AND (companyname LIKE ? OR mobileno LIKE ? OR officeno LIKE ? OR fax LIKE ? OR email LIKE ? OR addr LIKE ? OR label LIKE ?)",
						new String[]{ExpoID.toString(), CompanyID.toString(), key, key, key, key, key, key, key});
			} else
			{
				c = db.rawQuery("SELECT * FROM " + company_table, null);
			}
			while (c.moveToNext())
			{
				String CompanyName = c.getString(c.getColumnIndex("companyname"));
				if (CompanyName != null)
				{
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("QRID", c.getInt(c.getColumnIndex("qrid")));
					map.put("CompanyID", c.getInt(c.getColumnIndex("companyid")));
					map.put("CompanyName", CompanyName);
					map.put("CompanyMobileNo", c.getString(c.getColumnIndex("mobileno")));
					map.put("CompanyOfficeNo", c.getString(c.getColumnIndex("officeno")));
					map.put("CompanyFax", c.getString(c.getColumnIndex("fax")));
					map.put("CompanyEmail", c.getString(c.getColumnIndex("email")));
					map.put("CompanyAddr", c.getString(c.getColumnIndex("addr")));
					map.put("CompanyLabel", c.getString(c.getColumnIndex("label")));
					//为了简单显示，取出Expo时顺便展览会名字
					Integer ExpoID2 = c.getInt(c.getColumnIndex("expoid"));
					// ExpoID2 holds the row's own expo id, kept apart from the ExpoID filter
					// argument, and is used for the name lookup.
					Cursor cur = null;
					try
					{
						cur = db.query(expo_table, new String[]{"exponame"}, "expoid=?", new String[]{ExpoID2.toString()}, null, null, null);
						while (cur.moveToNext())
						{
							map.put("ExpoName", cur.getString(0));
						}
					} catch (Exception ex)
					{
						ex.printStackTrace();
						Log.e(TAG, "query exponame fail:" + ex.getMessage());
					} finally
					{
						if (cur != null)
						{
							cur.close();
						}
					}
					list.add(map);
				}
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getFilterCompanys:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}

	/**
	 * 关键字查询数据库符合的某个公司(联系人名字,联系人电话,联系人电子邮件,联系人手机,联系人地址)
	 *
	 * @param Keyword   关键字
	 * @param CompanyID CompanyID为0时遍历整个公司,否则只返回单个.
	 */
	public ArrayList<HashMap<String, Object>> getFilterContacts(Integer Type, String Keyword, Integer CompanyID)
	{
		// Contacts are scoped by company only. The four branches mirror getFilterExpos, with
		// CompanyID in place of ExpoID. Contact rows with a null name are kept.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		String contact_table = "";
		String company_table = "";
		if (Type == 0)
		{
			contact_table = "contact";
			company_table = "company";
		} else
		{
			contact_table = "contact_tome";
			company_table = "company_tome";
		}
		try
		{
			String key = getLikeword(Keyword);
			if (!"".equals(Keyword) && CompanyID != 0)
			{
				c = db.rawQuery("SELECT * FROM " + contact_table + " WHERE companyid=? AND (contactname LIKE ? OR mobileno LIKE ? OR officeno LIKE ? OR fax LIKE ? OR email LIKE ? OR addr LIKE ? OR label LIKE ?)",
						new String[]{CompanyID.toString(), key, key, key, key, key, key, key});
			} else if ("".equals(Keyword) && CompanyID != 0)
			{
				c = db.rawQuery("SELECT * FROM " + contact_table + " WHERE companyid=?", new String[]{CompanyID.toString()});
			} else if (!"".equals(Keyword) && CompanyID == 0)
			{
				c = db.rawQuery("SELECT * FROM " + contact_table + " WHERE contactname LIKE ? OR mobileno LIKE ? OR officeno LIKE ? OR fax LIKE ? OR email LIKE ? OR addr LIKE ? OR label LIKE ?",
						new String[]{key, key, key, key, key, key, key});
			} else
			{
				c = db.rawQuery("SELECT * FROM " + contact_table, null);
			}
			while (c.moveToNext())
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("QRID", c.getInt(c.getColumnIndex("qrid")));
				map.put("ContactID", c.getInt(c.getColumnIndex("contactid")));
				map.put("ContactName", c.getString(c.getColumnIndex("contactname")));
				map.put("MobileNo", c.getString(c.getColumnIndex("mobileno")));
				map.put("OfficeNo", c.getString(c.getColumnIndex("officeno")));
				map.put("Fax", c.getString(c.getColumnIndex("fax")));
				map.put("Email", c.getString(c.getColumnIndex("email")));
				map.put("Addr", c.getString(c.getColumnIndex("addr")));
				map.put("Label", c.getString(c.getColumnIndex("label")));
				//为了简单显示，取出Company时顺便公司名字
				Integer CompanyID2 = c.getInt(c.getColumnIndex("companyid"));
				Cursor cur = null;
				try
				{
					cur = db.query(company_table, new String[]{"companyname"}, "companyid=?", new String[]{CompanyID2.toString()}, null, null, null);
					while (cur.moveToNext())
					{
						map.put("CompanyName", cur.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query companyname fail:" + ex.getMessage());
				} finally
				{
					if (cur != null)
					{
						cur.close();
					}
				}
				list.add(map);
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getFilterContacts:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}

	/**
	 * 关键字查询数据库符合的某个展览会公司和产品,,要连带关联公司或展览会
	 *
	 * @param Keyword 关键字
	 * @param ExpoID  ExpoID为0时遍历整个展览会,否则只返回单个.
	 */
	public ArrayList<HashMap<String, Object>> getFilterProducts(Integer Type, String Keyword, Integer ExpoID, Integer CompanyID)
	{
		// Uses the same eight-way branching as getFilterCompanys, applied to products. CompanyName
		// and ExpoName are added from the name tables that belong to the same Type.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		String product_table = "";
		String company_table = "";
		String expo_table = "";
		if (Type == 0)
		{
			product_table = "product";
			company_table = "company";
			expo_table = "expo";
		} else
		{
			product_table = "productt_tome";
			company_table = "company_tome";
			expo_table = "expo_tome";
		}
		try
		{
			String key = getLikeword(Keyword);
			if (!"".equals(Keyword) && ExpoID != 0 && CompanyID == 0)
			{
				c = db.rawQuery("SELECT * FROM " + product_table + " WHERE expoid=? AND (productname LIKE ? OR mobileno LIKE ? OR officeno LIKE ? OR fax LIKE ? OR email LIKE ? OR addr LIKE ? OR label LIKE ?)",
						new String[]{ExpoID.toString(), key, key, key, key, key, key, key});
			} else if ("".equals(Keyword) && ExpoID != 0 && CompanyID != 0)
			{
				c = db.rawQuery("SELECT * FROM " + product_table + " WHERE expoid=? AND companyid=?", new String[]{ExpoID.toString(), CompanyID.toString()});
			} else if (!"".equals(Keyword) && ExpoID == 0 && CompanyID != 0)
			{
				c = db.rawQuery("SELECT * FROM " + product_table + " WHERE companyid=? AND (productname LIKE ? OR mobileno LIKE ? OR officeno LIKE ? OR fax LIKE ? OR email LIKE ? OR addr LIKE ? OR label LIKE ?)",
						new String[]{CompanyID.toString(), key, key, key, key, key, key, key});
			} else if (!"".equals(Keyword) && ExpoID == 0 && CompanyID == 0)
			{
				c = db.rawQuery("SELECT * FROM " + product_table + " WHERE productname LIKE ? OR mobileno LIKE ? OR officeno LIKE ? OR fax LIKE ? OR email LIKE ? OR addr LIKE ? OR label LIKE ?",
						new String[]{key, key, key, key, key, key, key});
			} else if ("".equals(Keyword) && ExpoID != 0 && CompanyID == 0)
			{
				c = db.rawQuery("SELECT * FROM " + product_table + " WHERE expoid=?", new String[]{ExpoID.toString()});
			} else if ("".equals(Keyword) && ExpoID == 0 && CompanyID != 0)
			{
				c = db.rawQuery("SELECT * FROM " + product_table + " WHERE companyid=?", new String[]{CompanyID.toString()});
			} else if (!"".equals(Keyword) && ExpoID != 0 && CompanyID != 0)
			{
				c = db.rawQuery("SELECT * FROM " + product_table + " WHERE expoid=? AND companyid=? AND (productname LIKE ? OR mobileno LIKE ? OR officeno LIKE ? OR fax LIKE ? OR email LIKE ? OR addr LIKE ? OR label LIKE ?)",
						new String[]{ExpoID.toString(), CompanyID.toString(), key, key, key, key, key, key, key});
			} else
			{
				c = db.rawQuery("SELECT * FROM " + product_table, null);
			}
			while (c.moveToNext())
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("QRID", c.getInt(c.getColumnIndex("qrid")));
				map.put("ProductID", c.getInt(c.getColumnIndex("productid")));
				map.put("ProductName", c.getString(c.getColumnIndex("productname")));
				map.put("ProductMobileNo", c.getString(c.getColumnIndex("mobileno")));
				map.put("ProductOfficeNo", c.getString(c.getColumnIndex("officeno")));
				map.put("ProductFax", c.getString(c.getColumnIndex("fax")));
				map.put("ProductEmail", c.getString(c.getColumnIndex("email")));
				map.put("ProductAddr", c.getString(c.getColumnIndex("addr")));
				map.put("ProductLabel", c.getString(c.getColumnIndex("label")));
				//为了简单显示，取出Company时顺便公司名字
				Integer CompanyID2 = c.getInt(c.getColumnIndex("companyid"));
				Cursor cur = null;
				try
				{
					cur = db.query(company_table, new String[]{"companyname"}, "companyid=?", new String[]{CompanyID2.toString()}, null, null, null);
					while (cur.moveToNext())
					{
						map.put("CompanyName", cur.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query companyname fail:" + ex.getMessage());
				} finally
				{
					if (cur != null)
					{
						cur.close();
					}
				}
				//为了简单显示，取出Expo时顺便展览会名字
				Integer ExpoID2 = c.getInt(c.getColumnIndex("expoid"));
				Cursor cur_expo = null;
				try
				{
					cur_expo = db.query(expo_table, new String[]{"exponame"}, "expoid=?", new String[]{ExpoID2.toString()}, null, null, null);
					while (cur_expo.moveToNext())
					{
						map.put("ExpoName", cur_expo.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query exponame fail:" + ex.getMessage());
				} finally
				{
					if (cur_expo != null)
					{
						cur_expo.close();
					}
				}
				list.add(map);
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getFilterProducts:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}

	/**
	 * 关键字查询数据库符合的某个展览会的产品条形码和备注
	 *
	 * @param Keyword 关键字
	 * @param ExpoID  ExpoID为0时遍历整个展览会,否则只返回单个.
	 */
	public ArrayList<HashMap<String, Object>> getFilterBarProducts(Integer Type, String Keyword, Integer ExpoID, Integer CompanyID)
	{
		// Uses the same eight-way branching, but the keyword is matched only against barcode and
		// remark. The maps carry DemandID, which getSearchDemands uses to reach each barcode's
		// demand. BarCode and Remark keys are not set here, only their ProductName and
		// ProductLabel counterparts.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		String barproduct_table = "";
		String company_table = "";
		String expo_table = "";
		if (Type == 0)
		{
			barproduct_table = "barproduct";
			company_table = "company";
			expo_table = "expo";
		} else
		{
			barproduct_table = "barproduct_tome";
			company_table = "company_tome";
			expo_table = "expo_tome";
		}
		try
		{
			String key = getLikeword(Keyword);
			if (!"".equals(Keyword) && ExpoID != 0 && CompanyID == 0)
			{
				c = db.rawQuery("SELECT * FROM " + barproduct_table + " WHERE expoid=? AND (barcode LIKE ? OR remark LIKE ?)",
						new String[]{ExpoID.toString(), key, key});
			} else if ("".equals(Keyword) && ExpoID != 0 && CompanyID != 0)
			{
				c = db.rawQuery("SELECT * FROM " + barproduct_table + " WHERE expoid=? AND companyid=?", new String[]{ExpoID.toString(), CompanyID.toString()});
			} else if (!"".equals(Keyword) && ExpoID == 0 && CompanyID != 0)
			{
				c = db.rawQuery("SELECT * FROM " + barproduct_table + " WHERE companyid=? AND (barcode LIKE ? OR remark LIKE ?)",
						new String[]{CompanyID.toString(), key, key});
			} else if (!"".equals(Keyword) && ExpoID == 0 && CompanyID == 0)
			{
				c = db.rawQuery("SELECT * FROM " + barproduct_table + " WHERE barcode LIKE ? OR remark LIKE ?",
						new String[]{key, key});
			} else if ("".equals(Keyword) && ExpoID != 0 && CompanyID == 0)
			{
				c = db.rawQuery("SELECT * FROM " + barproduct_table + " WHERE expoid=?", new String[]{ExpoID.toString()});
			} else if ("".equals(Keyword) && ExpoID == 0 && CompanyID != 0)
			{
				c = db.rawQuery("SELECT * FROM " + barproduct_table + " WHERE companyid=?", new String[]{CompanyID.toString()});
			} else if (!"".equals(Keyword) && ExpoID != 0 && CompanyID != 0)
			{
				c = db.rawQuery("SELECT * FROM " + barproduct_table + " WHERE expoid=? AND companyid=? AND (barcode LIKE ? OR remark LIKE ?)",
						new String[]{ExpoID.toString(), CompanyID.toString(), key, key});
			} else
			{
				c = db.rawQuery("SELECT * FROM " + barproduct_table, null);
			}
			while (c.moveToNext())
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				//为了显示方便
				map.put("ID", c.getInt(c.getColumnIndex("_id")));
				map.put("ProductName", c.getString(c.getColumnIndex("barcode")));
				map.put("ProductLabel", c.getString(c.getColumnIndex("remark")));
				map.put("DemandID", c.getInt(c.getColumnIndex("demandid")));
				map.put("State", c.getInt(c.getColumnIndex("state")));
				map.put("Count", c.getString(c.getColumnIndex("count")));
				//为了简单显示，取出Company时顺便带出公司名字
				Integer CompanyID2 = c.getInt(c.getColumnIndex("companyid"));
				Cursor cur = null;
				try
				{
					cur = db.query(company_table, new String[]{"companyname"}, "companyid=?", new String[]{CompanyID2.toString()}, null, null, null);
					while (cur.moveToNext())
					{
						map.put("CompanyName", cur.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query companyname fail:" + ex.getMessage());
				} finally
				{
					if (cur != null)
					{
						cur.close();
					}
				}
				//为了简单显示，取出Expo时顺便带出展览会名字
				Integer ExpoID2 = c.getInt(c.getColumnIndex("expoid"));
				Cursor cur_expo = null;
				try
				{
					cur_expo = db.query(expo_table, new String[]{"exponame"}, "expoid=?", new String[]{ExpoID2.toString()}, null, null, null);
					while (cur_expo.moveToNext())
					{
						map.put("ExpoName", cur_expo.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query exponame fail:" + ex.getMessage());
				} finally
				{
					if (cur_expo != null)
					{
						cur_expo.close();
					}
				}
				list.add(map);
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getBarProducts:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}


	/**
	 * 修改索取列表状态
	 *
	 * @param DemandID 索取列表ID
	 * @param State    状态
	 */
	public void setDemandState(Integer DemandID, int State)
	{
		// Sets the state of one demand, matched by _id. When called inside addBarProduct's
		// transaction, a caught SQLiteException is only logged, so the caller's transaction can
		// still be marked successful.
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("state", State);
			db.update("demand", cv, "_id=?", new String[]{DemandID.toString()});
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail updateBarProductState:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 修改产品描述
	 */
	public void setBarProductRemark(Integer ID, String Remark)
	{
		// ID is the barproduct _id. Only remark changes; state, count and demandid stay as stored.
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("remark", Remark);
			db.update("barproduct", cv, "_id=?", new String[]{ID.toString()});
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail setBarProductRemark:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 修改产品数量
	 */
	public void setBarProductCount(Integer ID, String Count)
	{
		// Count is stored as text, the same way the add methods store it.
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("count", Count);
			db.update("barproduct", cv, "_id=?", new String[]{ID.toString()});
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail setBarProductCount:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 删除二维码表QRID
	 *
	 * @param QRID 二维码ID
	 * @return true;正常删除，false:删除异常
	 */
	public boolean deleteQRCode(String QRID)
	{
		// Removes every qrcode row with this qrid inside one transaction. db.delete returns the
		// number of rows removed, so a qrid with no rows still commits and returns true. False
		// comes from an SQLiteException.
		db.beginTransaction();
		try
		{
			int row = db.delete("qrcode", "qrid=?", new String[]{QRID});
			if (row < 0)
		    {
				return false;
		    }
			db.setTransactionSuccessful();
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			Log.e(TAG, "delete fail:" + e.getMessage());
			return false;
		} finally
		{
			db.endTransaction();
		}
		return true;
	}

	/**
	 * 删除展览会表ExpoID为ID
	 *
	 * @param ExpoID 展览会ID
	 * @return true;正常删除; false;删除异常
	 */
	public boolean deleteExpo(String ExpoID)
	{
		// Deletes every expo row with this expoid. Companies, demands, products and barcodes that
		// refer to it are left in place.
		db.beginTransaction();
		try
		{
			int row = db.delete("expo", "expoid=?", new String[]{ExpoID});
			if (row < 0)
		    {
				return false;
		    }
			db.setTransactionSuccessful();
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			Log.e(TAG, "delete fail:" + e.getMessage());
			return false;
		} finally
		{
			db.endTransaction();
		}
		return true;
	}

	/**
	 * 删除公司表CompanyID为ID
	 */
	public boolean deleteCompany(String CompanyID)
	{
		// Matches only companyid, so the company is removed from every expo it is stored under.
		// deleteDemand calls this inside its own transaction, where the inner transaction is
		// nested in the outer one.
		db.beginTransaction();
		try
		{
			int row = db.delete("company", "companyid=?", new String[]{CompanyID});
			if (row < 0)
		    {
				return false;
		    }
			db.setTransactionSuccessful();
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			Log.e(TAG, "delete fail:" + e.getMessage());
			return false;
		} finally
		{
			db.endTransaction();
		}
		return true;
	}

	/**
	 * 删除联系人表QRID为ID
	 */
	public boolean deleteContact(String QRID)
	{
		db.beginTransaction();
		try
		{
			// Deletes by qrid, so every contact that came from that QR code is removed. Nothing
			// deleted counts as failure, so the caller can try contact_tome.
			int row = db.delete("contact", "qrid=?", new String[]{QRID});
			if (row <= 0)
		    {
				return false;
		    }
			db.setTransactionSuccessful();
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			Log.e(TAG, "delete fail:" + e.getMessage());
			return false;
		} finally
		{
			db.endTransaction();
		}
		return true;
	}

	/**
	 * 删除联系人表QRID为ID
	 */
	public boolean deleteContactTome(String QRID)
	{
		// Unlike deleteContact, deleting zero rows here still counts as success.
		db.beginTransaction();
		try
		{
			int row = db.delete("contact_tome", "qrid=?", new String[]{QRID});
			if (row < 0)
		    {
				return false;
		    }
			db.setTransactionSuccessful();
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			Log.e(TAG, "delete fail:" + e.getMessage());
			return false;
		} finally
		{
			db.endTransaction();
		}
		return true;
	}

	/**
	 * 删除产品表QRID为ID
	 */
	public boolean deleteProduct(String QRID)
	{
		// Matches by qrid, so every product that came from that code is removed.
		db.beginTransaction();
		try
		{
			int row = db.delete("product", "qrid=?", new String[]{QRID});
			if (row < 0)
		    {
				return false;
		    }
			db.setTransactionSuccessful();
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			Log.e(TAG, "delete fail:" + e.getMessage());
			return false;
		} finally
		{
			db.endTransaction();
		}
		return true;
	}

	/**
	 * 删除条码表_id为ID
	 */
	public boolean deleteBarProduct(String ID)
	{
		// ID is the barproduct _id, the value returned under the "ID" key by the barcode readers.
		db.beginTransaction();
		try
		{
			int row = db.delete("barproduct", "_id=?", new String[]{ID});
			if (row < 0)
		    {
				return false;
		    }
			db.setTransactionSuccessful();
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			Log.e(TAG, "delete fail:" + e.getMessage());
			return false;
		} finally
		{
			db.endTransaction();
		}
		return true;
	}


	/**
	 * 删除列表表_id为DemandID,CompanyID为CompanyID
	 */
	public boolean deleteDemand(Integer Type, String DemandID, String CompanyID)
	{
		// All deletions run in one transaction and commit together at endTransaction. If any of
		// them throws, the transaction is not marked and none of the deletions are kept.
		db.beginTransaction();
		try
		{
			if (Type == 0)
			{

				// Type 0 removes the demand, then its products and barcodes by demandid. It also
				// removes every contact and company row of the company, for all expos and not only
				// this demand's expo. deleteCompany nests a transaction on the same connection, so
				// its delete also waits for the outer commit.
				int row = db.delete("demand", "_id=?", new String[]{DemandID});
				db.delete("product", "demandid=?", new String[]{DemandID});
				db.delete("barproduct", "demandid=?", new String[]{DemandID});
				db.delete("contact", "companyid=?", new String[]{CompanyID});
				deleteCompany(CompanyID);
				if (row < 0)
			    {
					return false;
			    }
				db.setTransactionSuccessful();
			} else
			{
				// Other types clear the _tome copies: barcodes by demandid, contacts and company
				// rows by companyid. No product or plain-table rows are touched on this path.
				int row = db.delete("demand", "_id=?", new String[]{DemandID});
				db.delete("barproduct_tome", "demandid=?", new String[]{DemandID});
				db.delete("contact_tome", "companyid=?", new String[]{CompanyID});
				db.delete("company_tome", "companyid=?", new String[]{CompanyID});
				if (row < 0)
			    {
					return false;
			    }
				db.setTransactionSuccessful();
			}
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			Log.e(TAG, "delete fail:" + e.getMessage());
			return false;
		} finally
		{
			db.endTransaction();
		}

		return true;
	}

	/**
	 * 删除所有表
	 */
	public void deleteAll()
	{
		// Deletes every row of eleven tables, one call each. Each deleteTabel commits in its own
		// transaction, so a failure in one table leaves the tables before it already cleared.
		// deleteTabel catches SQLiteException itself, so this catch only sees other exceptions.
		try
		{
			deleteTabel("expo");
			deleteTabel("company");
			deleteTabel("contact");
			deleteTabel("product");
			deleteTabel("qrcode");
			deleteTabel("demand");
			deleteTabel("barproduct");
			deleteTabel("expo_tome");
			deleteTabel("company_tome");
			deleteTabel("contact_tome");
			deleteTabel("barproduct_tome");
		} catch (Exception ex)
		{
			ex.printStackTrace();
			Log.i("Error", "deleteAll error");
		}

	}

	/**
	 * 删除表的所有数据
	 */
	public boolean deleteTabel(String TabelName)
	{
		// With no where clause, db.delete removes every row of the named table. The name is passed
		// as given, so it must be an existing table.
		db.beginTransaction();
		try
		{
			int row = db.delete(TabelName, null, null);
			if (row < 0)
		    {
				return false;
		    }
			db.setTransactionSuccessful();
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			Log.e(TAG, "delete fail:" + e.getMessage());
			return false;
		} finally
		{
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Closes the connection and the helper, then clears the shared instance so the next
	 * getInstance builds a new manager and reopens the database. A DBManager reference that a
	 * caller kept from before this call still points at the closed connection.
	 */
	public static void closeDB()
	{
		if (dbManager != null)
		{
			synchronized (dbManager)
			{
				Log.i(TAG, "close start");
				if (dbManager.db != null)
				{
					dbManager.db.close();
				}
				if (dbManager.helper != null)
				{
					dbManager.helper.close();
				}
			}
			dbManager = null;
			Log.i(TAG, "close end");
		}
	}

	/**
	 * Wraps the keyword for a contains-match: "tea" becomes "%tea%". Any % or _ in the keyword
	 * keeps its LIKE meaning as a wildcard, and SQLite's LIKE ignores case for ASCII letters.
	 */
	private static String getLikeword(String Keyword)
	{
		return "%" + Keyword + "%";
	}

	/**
	 * Keyword clause over the expo name and the six contact columns, with one placeholder for each
	 * of the seven columns.
	 */
	private static final String EXPO_LIKE = " exponame LIKE ? OR mobileno LIKE ? OR officeno LIKE ? OR fax LIKE ? OR email LIKE ? OR addr LIKE ? OR label LIKE ?";

	/**
	 * The same seven-placeholder clause for company rows, led by companyname.
	 */
	private static final String COMPANY_LIKE = " companyname LIKE ? OR mobileno LIKE ? OR officeno LIKE ? OR fax LIKE ? OR email LIKE ? OR addr LIKE ? OR label LIKE ?";

	/**
	 * The same seven-placeholder clause for contact rows, led by contactname.
	 */
	private static final String CONTACT_LIKE = " contactname LIKE ? OR mobileno LIKE ? OR officeno LIKE ? OR fax LIKE ? OR email LIKE ? OR addr LIKE ? OR label LIKE ?";

	private static final String PRODUCT_LIKE = " protactname LIKE ? OR mobileno LIKE ? OR officeno LIKE ? OR fax LIKE ? OR email LIKE ? OR addr LIKE ? OR label LIKE ?";

	/**
	 * Two-placeholder clause over barcode and remark.
	 */
	private static final String BARPRODUCT_LIKE = " barcode LIKE ? OR remark LIKE ?";

	/**
	 * The six shared contact columns without a name column. It begins with OR so it can follow a
	 * name test.
	 */
	private static final String LIKE = " OR mobileno LIKE ? OR officeno LIKE ? OR fax LIKE ? OR email LIKE ? OR addr LIKE ? OR label LIKE ?";


	/**
	 * 添加来自别人的展览会到数据库
	 *
	 * @return true:操作成功,false:操作失败.
	 **/
	public boolean addExpo_Tome(boolean isUpdate, Integer QRID, Integer ExpoID, String ExpoName, String ExpoMobileNo, String ExpoOfficeNo, String ExpoFax, String ExpoEmail, String ExpoAddr, String ExpoLabel)
	{
		// Performs the same insert-or-update as addExpo, on expo_tome: ExpoID 0 is skipped, and
		// isUpdate decides whether an existing row is overwritten.
		if (ExpoID == 0)
		{
			return true;
		}
		db.beginTransaction();
		try
		{
			try
			{
				db.execSQL("INSERT INTO expo_tome"
								+ " VALUES(null,?,?,?,?,?,?,?,?,?)",
						new Object[]{QRID, ExpoID,
								ExpoName,
								ExpoMobileNo,
								ExpoOfficeNo,
								ExpoFax,
								ExpoEmail, ExpoAddr, ExpoLabel});

				db.setTransactionSuccessful();
			} catch (SQLiteConstraintException ex)
			{
				if (!isUpdate)
				{
					return true;
				}
				ContentValues cv = new ContentValues();
				cv.put("qrid", QRID);
				cv.put("exponame", ExpoName);
				cv.put("mobileno", ExpoMobileNo);
				cv.put("officeno", ExpoOfficeNo);
				cv.put("fax", ExpoFax);
				cv.put("email", ExpoEmail);
				cv.put("addr", ExpoAddr);
				cv.put("label", ExpoLabel);
				db.update("expo_tome", cv, "expoid=?", new String[]{ExpoID.toString()});
				db.setTransactionSuccessful();
				Log.e(TAG, "update data");
				return true;
			}
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			Log.e(TAG, "fail add " + e.toString());
			return false;
		} finally
		{
			db.endTransaction();
		}
		return true;
	}

	/**
	 * 添加   来自别人  的一个公司到数据库
	 *
	 * @return true:操作成功,false:操作失败.
	 **/
	public boolean addCompany_Tome(boolean isUpdate, Integer QRID, Integer CompanyID, String CompanyName, String CompanyMobileNo, String CompanyOfficeNo, String CompanyFax, String CompanyEmail, String CompanyAddr, String CompanyLabel, Integer ExpoID)
	{
		// Mirrors addCompany on company_tome. The demand it creates has type 1 and state 0, and
		// addBarProduct_Tome and getDemands_Tome look for type-1 demands.
		if (CompanyID == 0)
		{
			return true;
		}
		if (CompanyID != 0 && ExpoID != 0)
		{
			addDemand(CompanyID, ExpoID, null, 1, 0);//默认值为1,0
		}
		//查询是否重复
		boolean isRepeat = false;
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM company_tome WHERE companyid=? AND expoid=?", new String[]{CompanyID.toString(), ExpoID.toString()});
			while (c.moveToNext())
			{
				isRepeat = true;
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail check demand:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		db.beginTransaction();
		try
		{
			// As in addCompany, a repeat without isUpdate runs neither branch and returns true
			// with the stored row unchanged.
			if (isRepeat && isUpdate)
			{
				ContentValues cv = new ContentValues();
				cv.put("qrid", QRID);
				cv.put("companyname", CompanyName);
				cv.put("mobileno", CompanyMobileNo);
				cv.put("officeno", CompanyOfficeNo);
				cv.put("fax", CompanyFax);
				cv.put("email", CompanyEmail);
				cv.put("addr", CompanyAddr);
				cv.put("label", CompanyLabel);
				db.update("company_tome", cv, "companyid=? AND expoid=?", new String[]{CompanyID.toString(), ExpoID.toString()});
				db.setTransactionSuccessful();
				Log.e(TAG, "update data");
			} else if (!isRepeat)
			{
				db.execSQL("INSERT INTO company_tome"
								+ " VALUES(null,?,?,?,?,?,?,?,?,?,?)",
						new Object[]{QRID, CompanyID,
								CompanyName,
								CompanyMobileNo,
								CompanyOfficeNo,
								CompanyFax,
								CompanyEmail, CompanyAddr, CompanyLabel, ExpoID});
				db.setTransactionSuccessful();
			}
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			Log.e(TAG, "fail add " + e.toString());
			return false;
		} finally
		{
			db.endTransaction();
		}
		return true;
	}


	/**
	 * 添加   来自别人  的一个联系人到数据库
	 *
	 * @return true:操作成功,false:操作失败.
	 **/
	public boolean addContact_Tome(Integer QRID, Integer ContactID, String ContactName, String MobileNo, String OfficeNo, String Fax, String Email, String Addr, String Label, Integer CompanyID)
	{

		// Same as addContact, on contact_tome. The fallback update is keyed by contactid and
		// rewrites qrid and companyid as well.
		if (ContactID == 0)
		{
			return true;
		}
		db.beginTransaction();
		try
		{
			try
			{
				db.execSQL("INSERT INTO contact_tome"
								+ " VALUES(null,?,?,?,?,?,?,?,?,?,?)",
						new Object[]{QRID,
								ContactID,
								ContactName,
								MobileNo,
								OfficeNo,
								Fax,
								Email, Addr, Label, CompanyID});
				db.setTransactionSuccessful();
			} catch (SQLiteConstraintException ex)
			{
				ContentValues cv = new ContentValues();
				cv.put("qrid", QRID);
				cv.put("contactname", ContactName);
				cv.put("mobileno", MobileNo);
				cv.put("officeno", OfficeNo);
				cv.put("fax", Fax);
				cv.put("email", Email);
				cv.put("addr", Addr);
				cv.put("label", Label);
				cv.put("companyid", CompanyID);
				db.update("contact_tome", cv, "contactid=?", new String[]{ContactID.toString()});
				db.setTransactionSuccessful();
				Log.e(TAG, "update data");
				return true;
			}
		} catch (SQLiteException e)
		{
			e.printStackTrace();
			Log.e(TAG, "fail add " + e.toString());
			return false;
		} finally
		{
			db.endTransaction();
		}
		return true;
	}

	/**
	 * 添加   来自别人  的一个条码到数据库
	 *
	 * @return true:操作成功,false:操作失败.
	 **/
	public boolean addBarProduct_Tome(String BarCode, String Remark, String Count, Integer CompanyID, Integer ExpoID, Integer State)
	{

		// Looks up the type-1 demand created by addCompany_Tome. The duplicate key and insert
		// column order match addBarProduct, but the demand state is never reset.
		if (CompanyID == 0)
		{
			return true;
		}

		Integer DemandID = -1;
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM demand WHERE companyid=? AND expoid=? AND type=1", new String[]{CompanyID.toString(), ExpoID.toString()});
			if (c.moveToNext())
			{
				DemandID = c.getInt(c.getColumnIndex("_id"));
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail find DemandID:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		//查询是否重复
		boolean isRepeat = false;
		Cursor cur = null;
		try
		{
			cur = db.rawQuery("SELECT * FROM barproduct_tome WHERE barcode=? AND companyid=? AND expoid=?", new String[]{BarCode, CompanyID.toString(), ExpoID.toString()});
			while (cur.moveToNext())
			{
				isRepeat = true;
			}

		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail check update:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (cur != null)
			{
				cur.close();
			}
		}
		if (!isRepeat)
		{
			db.beginTransaction();
			try
			{
				db.execSQL("INSERT INTO barproduct_tome"
								+ " VALUES(null,?,?,?,?,?,?,?)",
						new Object[]{BarCode,
								Remark,
								Count,
								ExpoID, CompanyID, DemandID, State});
				db.setTransactionSuccessful();
			} catch (SQLiteException e)
			{
				e.printStackTrace();
				Log.e(TAG, "fail addBarProduct_Tome " + e.toString());
				return false;
			} finally
			{
				db.endTransaction();
			}
		} else
		{
			// This update also runs outside an explicit transaction, so it commits on its own.
			ContentValues cv = new ContentValues();
			cv.put("remark", Remark);
			cv.put("demandid", DemandID);
			cv.put("state", State);
			cv.put("count", Count);
			db.update("barproduct_tome", cv, "barcode=? AND companyid=? AND expoid=?",
					new String[]{BarCode, CompanyID.toString(), ExpoID.toString()});
			Log.w(TAG, "update addBarProduct_Tome");
		}
		return true;
	}

	/**
	 * 获取一个索取列表中的全部条码列表   来自别人
	 */
	public ArrayList<HashMap<String, Object>> getBarProducts_Tome(Integer DemandID)
	{
		// Uses the same layout as getBarProducts(DemandID), reading barproduct_tome.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM barproduct_tome WHERE demandid=?", new String[]{DemandID.toString()});
			while (c.moveToNext())
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				//为了显示方便
				map.put("ID", c.getInt(c.getColumnIndex("_id")));
				map.put("ProductName", c.getString(c.getColumnIndex("barcode")));
				//为了获取描述、发送.
				map.put("BarCode", c.getString(c.getColumnIndex("barcode")));
				map.put("ProductLabel", c.getString(c.getColumnIndex("remark")));
				map.put("Remark", c.getString(c.getColumnIndex("remark")));
				map.put("State", c.getInt(c.getColumnIndex("state")));
				map.put("Count", c.getString(c.getColumnIndex("count")));

				list.add(map);
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getBarProducts_Tome:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}

	/**
	 * 获取全部索取列表   --来自别人
	 */
	public ArrayList<HashMap<String, Object>> getDemands_Tome()
	{
		// Lists type-1 demands with names from company_tome and expo_tome. Like getDemands(), it
		// leaves ExpoID out of the map.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM demand WHERE type=1", null);
			while (c.moveToNext())
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("DemandID", c.getInt(c.getColumnIndex("_id")));
				map.put("Type", c.getInt(c.getColumnIndex("type")));
				map.put("State", c.getInt(c.getColumnIndex("state")));
				map.put("ContactID", c.getInt(c.getColumnIndex("contactid")));
				//为了简单显示，取出Company时顺便带出公司名字
				Integer CompanyID = c.getInt(c.getColumnIndex("companyid"));
				map.put("CompanyID", CompanyID);
				Cursor cur = null;
				try
				{
					cur = db.query("company_tome", new String[]{"companyname"}, "companyid=?", new String[]{CompanyID.toString()}, null, null, null);
					while (cur.moveToNext())
					{
						map.put("CompanyName", cur.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query companyname fail:" + ex.getMessage());
				} finally
				{
					if (cur != null)
					{
						cur.close();
					}
				}
				//为了简单显示，取出Expo时顺便带出展览会名字
				Integer ExpoID = c.getInt(c.getColumnIndex("expoid"));
				Cursor cur_expo = null;
				try
				{
					cur_expo = db.query("expo_tome", new String[]{"exponame"}, "expoid=?", new String[]{ExpoID.toString()}, null, null, null);
					while (cur_expo.moveToNext())
					{
						map.put("ExpoName", cur_expo.getString(0));
					}
				} catch (Exception ex)
				{
					ex.printStackTrace();
					Log.e(TAG, "query exponame fail:" + ex.getMessage());
				} finally
				{
					if (cur_expo != null)
					{
						cur_expo.close();
					}
				}
				list.add(map);
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getDemands_Tome:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return list;
	}

	/**
	 * 获取一个联系人   --来自别人
	 */
	public HashMap<String, Object> getContact_Tome(Integer ContactID)
	{
		// getContact returns this map for non-zero types. Unlike the contact path, it has no
		// ContactID or CompanyName key. When no row matches, the map is empty.
		HashMap<String, Object> map = new HashMap<String, Object>();
		Cursor c = null;
		try
		{
			c = db.rawQuery("SELECT * FROM contact_tome WHERE contactid=?", new String[]{ContactID.toString()});
			while (c.moveToNext())
			{
				map.put("QRID", c.getInt(c.getColumnIndex("qrid")));
				map.put("ContactName", c.getString(c.getColumnIndex("contactname")));
				map.put("MobileNo", c.getString(c.getColumnIndex("mobileno")));
				map.put("OfficeNo", c.getString(c.getColumnIndex("officeno")));
				map.put("Fax", c.getString(c.getColumnIndex("fax")));
				map.put("Email", c.getString(c.getColumnIndex("email")));
				map.put("Addr", c.getString(c.getColumnIndex("addr")));
				map.put("Label", c.getString(c.getColumnIndex("label")));
			}
		} catch (SQLiteException e)
		{
			Log.e(TAG, "fail getContact_Tome:" + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return map;
	}


}
