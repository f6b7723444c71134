/*
 * Maps a city name to its weather ID. The name loses its administrative suffixes, the bundled city
 * database is copied if needed, and city_table is queried on CITY. Returns WEATHER_ID from the
 * first matching row, or null when nothing matches or the query throws.
 */
package com.belvirix.component.weather.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvirix.component.weather.db.DBHelper;
import com.belvirix.component.weather.db.DBManager;

public class AreaUtils {
	private static Context mContext;

	public static String getAreaId(Context context, String cityName) {
		// Static shared state, overwritten on every call; getCityCode reads it.
		mContext = context;
		// replace drops every occurrence, not only a trailing one: "北京市" becomes "北京".
		String formatedCityName = cityName.replace("直辖市", "").replace("行政区", "")
				.replace("自治区", "").replace("市", "").replace("县", "").replace("区", "")
				.replace("镇", "");
		return getCityCode(formatedCityName);
	}

	private static String getCityCode(String cityName) {
		String cityCode = null;
		DBHelper mDBHelper = new DBHelper(mContext);

		DBManager dm = new DBManager(mContext);
		// Runs on every lookup, but writes only when the database file is missing or empty.
		dm.copyDatabase();
		String sql = "select * from city_table where " + "CITY" + " =?;";
		try {
			SQLiteDatabase db = mDBHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(sql, new String[] { cityName });
			int count = cursor.getCount();

			if (count > 0 && cursor.moveToFirst()) {
				int columnIndex = cursor
						.getColumnIndex("WEATHER_ID");
				cityCode = cursor.getString(columnIndex);
			}

			cursor.close();
			mDBHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cityCode;
	}
}
