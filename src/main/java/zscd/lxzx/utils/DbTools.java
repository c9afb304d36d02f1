/*
 * Opens the SQLite database zscd.db that ships in the app's assets, using a copy in the app's
 * database directory. copyToStorage must run before either open method. It copies the asset in 8
 * KB chunks, and only when no file of that name exists, so an existing copy is never replaced.
 */
package zscd.lxzx.utils;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @Description 打开assets里带来的数据库zscd.db
 * 
 */
public class DbTools {
	private static final String DB_NAME = "zscd.db";

	private File getDbFile() {
		return MyApp.MAINACITVITY.getApplicationContext().getDatabasePath(DB_NAME);
	}

	/**
	 * 第一次运行时把assets/zscd.db复制到数据库目录
	 */
	public void copyToStorage() {
		File dbFile = getDbFile();
		if (dbFile.exists()) {
			return;
		}
		// The database directory may not exist yet on a first run, and FileOutputStream cannot
		// create it.
		dbFile.getParentFile().mkdirs();
		try {
			InputStream in = MyApp.MAINACITVITY.getAssets().open(DB_NAME);
			OutputStream out = new FileOutputStream(dbFile);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public SQLiteDatabase getDatabase() {
		// Opening fails if copyToStorage has not yet created the file.
		return SQLiteDatabase.openDatabase(getDbFile().getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
	}

	public SQLiteDatabase getWriteableDatabase() {
		return SQLiteDatabase.openDatabase(getDbFile().getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}
}
