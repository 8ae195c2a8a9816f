/*
 * Stores purchases in one SQLite table. insertPayment appends a row, and both reads go through
 * query, which sorts newest first and copies each row into a map of column name to text. Every
 * call opens and closes the database itself.
 */
package jp.ne.telronor.apps.kagu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Purchases made in the app. A row is a map keyed by the column names
 * ("order_id","menu_id","title","price","date","result_data"), all values as text.
 */
public class DataBaseHelperPayment extends SQLiteOpenHelper {

	public DataBaseHelperPayment(Context context) {
		// The schema version is 1 and onUpgrade is empty.
		super(context, "kagu_payment.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE payment (order_id TEXT, menu_id TEXT, title TEXT, price INTEGER, date TEXT, result_data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Makes sure the database and its table exist. */
	public void readyDataBase() throws IOException {
		// Opening for writing runs onCreate the first time, which creates the table.
		getWritableDatabase().close();
	}

	/**
	 * Nothing is unique, so inserting the same order ID twice stores two rows.
	 */
	public void insertPayment(String orderId, String menuId, String title, int price, String date, String resultData) {
		ContentValues values = new ContentValues();
		values.put("order_id", orderId);
		values.put("menu_id", menuId);
		values.put("title", title);
		values.put("price", price);
		values.put("date", date);
		values.put("result_data", resultData);
		SQLiteDatabase db = getWritableDatabase();
		db.insert("payment", null, values);
		db.close();
	}

	/** All purchases, newest first. */
	public ArrayList<HashMap<String, String>> getPaymentList() {
		return query(null, null);
	}

	/** The (newest) purchase with this order id, or null. */
	public HashMap<String, String> getPayment(String orderId) {
		// If an order ID occurs more than once, the newest row is returned.
		ArrayList<HashMap<String, String>> list = query("order_id = ?", new String[]{orderId});
		return list.isEmpty() ? null : list.get(0);
	}

	private ArrayList<HashMap<String, String>> query(String selection, String[] args) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = getReadableDatabase();
		// Dates are compared as text. Two rows with the same second are ordered by rowid, so the
		// later insert comes first.
		Cursor c = db.query("payment", null, selection, args, null, null, "date DESC, rowid DESC");
		while (c.moveToNext()) {
			HashMap<String, String> row = new HashMap<String, String>();
			// Every column, including price, is read back with getString.
			for (int i = 0; i < c.getColumnCount(); i++) row.put(c.getColumnName(i), c.getString(i));
			list.add(row);
		}
		c.close();
		db.close();
		return list;
	}
}
