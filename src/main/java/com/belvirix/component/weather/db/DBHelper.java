/*
 * Lazily opens the city database read-only from DBManager's path and reuses the handle until
 * close; both methods are synchronized, so threads share one handle.
 */
package com.belvirix.component.weather.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the city database that DBManager copies from the app's resources.
 */
public class DBHelper {

	private SQLiteDatabase db;

	public DBHelper(Context context) {
	}

	public synchronized SQLiteDatabase getReadableDatabase() {
		if (db == null || !db.isOpen()) {
			db = SQLiteDatabase.openDatabase(DBManager.DB_PATH + "/" + DBManager.DB_NAME, null,
					SQLiteDatabase.OPEN_READONLY);
		}
		return db;
	}

	public synchronized void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
