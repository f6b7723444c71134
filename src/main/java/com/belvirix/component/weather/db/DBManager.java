package com.belvirix.component.weather.db;

import android.content.Context;
import android.os.Environment;

import com.belvirix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager {
	public static final String PACKAGE_NAME = "com.belvirix";
	private final int BUFFER_SIZE = 400000;
	public static final String DB_NAME = "myapp.db";
	/**
	 * The databases folder of this package under the data directory; copyDatabase writes myapp.db
	 * here.
	 */
	public static final String DB_PATH = "/data/"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+ PACKAGE_NAME + "/databases";
	private Context context;

	public DBManager(Context context) {
		this.context = context;

	}

	/**
	 * Copies raw resource citychina to DB_PATH/myapp.db only when that file is absent or has
	 * length 0. A non-empty file is never overwritten. Any failure is printed and swallowed. The
	 * folder is created with its parents.
	 */
	public void copyDatabase() {
		File dir = new File(DB_PATH);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}

		String DATABASE_PATH = DB_PATH + "/" + DB_NAME;
		try {
			File f = new File(DATABASE_PATH);
			if (f.length() == 0) {
				FileOutputStream out = new FileOutputStream(DATABASE_PATH);
				byte[] buffer = new byte[BUFFER_SIZE];
				readDB(out, buffer, R.raw.citychina);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void readDB(FileOutputStream out, byte[] buffer, int db_id)
			throws IOException {
		InputStream in = context.getResources().openRawResource(db_id);
		int count;
		// read returns -1 at end of stream, which ends the loop.
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		in.close();
	}
}
