/*
 * Thin wrapper over a Context's private SQLite databases: an opener plus helpers that build SQL
 * for table checks, table creation, queries, deletes and updates. Only tableExists binds its
 * argument. The other helpers join caller text into the statement, so every fragment passed must
 * be valid SQL on its own.
 */
package app.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Opens the app's databases; callers pass the SQL fragments and close what they open. */
public class DatabaseHelper {
	public final Context context;

	public DatabaseHelper(Context context) {
		this.context = context;
	}

	public SQLiteDatabase openDatabase(String name) {
		return context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
	}

	public boolean tableExists(SQLiteDatabase db, String table) {
		Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
		// True only when sqlite_master holds a table of exactly that name.
		boolean exists = cursor.moveToNext();
		cursor.close();
		return exists;
	}

	public void createTable(SQLiteDatabase db, String table, String schema) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + schema + ")");
	}

	/** SELECT columns FROM table, then whereTail as given (a where, order or limit clause). */
	public Cursor query(SQLiteDatabase db, String columns, String table, String whereTail) {
		return db.rawQuery("SELECT " + columns + " FROM " + table + " " + whereTail, null);
	}

	public void deleteRows(SQLiteDatabase db, String table, String where) {
		// A null where deletes every row.
		db.delete(table, where, null);
	}

	public void updateRows(SQLiteDatabase db, String table, String set, String where) {
		db.execSQL("UPDATE " + table + " SET " + set + " WHERE " + where);
	}
}
