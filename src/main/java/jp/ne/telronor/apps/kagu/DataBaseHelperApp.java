/*
 * Keeps the menu list in one SQLite table. Rows are built from a parsed menu JSON map whose
 * "menuN" entries become rows with LIST_ORDER N; all other keys are skipped. readyDataBase seeds
 * the table from the bundled menu.json only when it is empty. replaceMenus swaps in a downloaded
 * list inside one transaction. getMenu and getMenuList read rows back as TableMenu objects. Every
 * method opens and closes the database itself.
 */
package jp.ne.telronor.apps.kagu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

/**
 * The menu table. Columns are named like the keys of a menu in the menu list JSON
 * ({"control":{…},"menu1":{…},"menu2":{…},…}); LIST_ORDER is the number after "menu".
 */
public class DataBaseHelperApp extends SQLiteOpenHelper {
	/**
	 * The column order in this array does not matter. Each key is both the JSON field name and the
	 * column name, and LIST_ORDER is filled separately.
	 */
	private static final String[] KEYS = {"MENU_ID", "MENU_TITLE", "MENU_LEAD", "CATEGORY_ID",
			"LAYOUT_CATEGORY_ID", "PAY_PRICE", "INPUT_LAYOUT_TYPE", "BADGE_FLG", "EXCLUSIVE_USE_APPID"};

	private Context mContext;

	public DataBaseHelperApp(Context context) {
		// The schema version is 1 and onUpgrade is empty, so changing the table means changing
		// both.
		super(context, "kagu_app.db", null, 1);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// LIST_ORDER is the only column that has no matching JSON field.
		db.execSQL("CREATE TABLE menu (MENU_ID TEXT, MENU_TITLE TEXT, MENU_LEAD TEXT, CATEGORY_ID INTEGER,"
				+ " LAYOUT_CATEGORY_ID INTEGER, PAY_PRICE INTEGER, INPUT_LAYOUT_TYPE INTEGER, BADGE_FLG INTEGER,"
				+ " EXCLUSIVE_USE_APPID TEXT, LIST_ORDER INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Fills an empty menu table from the asset menu.json. */
	public void readyDataBase() throws IOException {
		SQLiteDatabase db = getWritableDatabase();
		try {
			// Seeding happens only when the table has no rows at all. After a successful
			// replaceMenus, the asset is never read again.
			if (DatabaseUtils.queryNumEntries(db, "menu") == 0) {
				InputStream in = mContext.getAssets().open("menu.json");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
				in.close();
				insertMenus(db, UranaiAPI.convertFromJson(out.toString("UTF-8")));
			}
		} catch (JSONException e) {
			// A JSON error is rethrown as IOException, so callers handle one exception type.
			throw new IOException(e);
		} finally {
			// The database is closed even when reading or parsing fails.
			db.close();
		}
	}

	/** Replaces all menus with those of a parsed menu list. */
	public void replaceMenus(Map<String, Map<String, String>> json) {
		SQLiteDatabase db = getWritableDatabase();
		// The delete and insert commit together. If anything throws before
		// setTransactionSuccessful, endTransaction rolls back and the old menus stay.
		db.beginTransaction();
		try {
			db.delete("menu", null, null);
			insertMenus(db, json);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	private void insertMenus(SQLiteDatabase db, Map<String, Map<String, String>> json) {
		for (Map.Entry<String, Map<String, String>> e : json.entrySet()) {
			// Skips "control" and any other key that does not start with "menu".
			if (!e.getKey().startsWith("menu")) continue;
			ContentValues values = new ContentValues();
			// A field missing from the JSON is stored as null.
			for (String key : KEYS) values.put(key, e.getValue().get(key));
			// For example, "menu12" gives LIST_ORDER 12. A suffix that is not a number throws
			// NumberFormatException, which in replaceMenus rolls back the whole swap.
			values.put("LIST_ORDER", Integer.parseInt(e.getKey().substring(4)));
			db.insert("menu", null, values);
		}
	}

	/** The menu with this id; a TableMenu with a null id when there is none. */
	public TableMenu getMenu(String id) {
		SQLiteDatabase db = getReadableDatabase();
		// String.valueOf turns a null id into the text "null", which is matched like any other id.
		Cursor c = db.query("menu", null, "MENU_ID = ?", new String[]{String.valueOf(id)}, null, null, null);
		// If several rows share the id, the first row the cursor returns is used.
		TableMenu menu = c.moveToFirst() ? toMenu(c) : new TableMenu();
		c.close();
		db.close();
		return menu;
	}

	/** All menus in list order. */
	public ArrayList<TableMenu> getMenuList() {
		ArrayList<TableMenu> list = new ArrayList<TableMenu>();
		SQLiteDatabase db = getReadableDatabase();
		// Sorted by LIST_ORDER ascending, so "menu1" comes before "menu2" regardless of insert
		// order.
		Cursor c = db.query("menu", null, null, null, null, null, "LIST_ORDER");
		while (c.moveToNext()) list.add(toMenu(c));
		c.close();
		db.close();
		return list;
	}

	private TableMenu toMenu(Cursor c) {
		TableMenu menu = new TableMenu();
		menu.setMenuId(c.getString(c.getColumnIndex("MENU_ID")));
		menu.setMenuTitle(c.getString(c.getColumnIndex("MENU_TITLE")));
		menu.setMenuLead(c.getString(c.getColumnIndex("MENU_LEAD")));
		menu.setCategoryId(c.getInt(c.getColumnIndex("CATEGORY_ID")));
		menu.setLayoutCategoryId(c.getInt(c.getColumnIndex("LAYOUT_CATEGORY_ID")));
		menu.setPayPrice(c.getInt(c.getColumnIndex("PAY_PRICE")));
		menu.setInputLayoutType(c.getInt(c.getColumnIndex("INPUT_LAYOUT_TYPE")));
		menu.setBadgeFlg(c.getInt(c.getColumnIndex("BADGE_FLG")));
		menu.setExclusiveUseAppid(c.getString(c.getColumnIndex("EXCLUSIVE_USE_APPID")));
		return menu;
	}
}
