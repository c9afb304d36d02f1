/*
 * Stores read articles in news.db through a single shared helper, keyed by article url. insert()
 * adds a row, getArticleByUrl() returns the newest row for a url or null, and deleteByUrl()
 * removes every row for that url. The data methods are synchronized on the one instance, so calls
 * from different threads run one at a time.
 */
package zscd.lxzx.news.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 已读文章表（自己的数据库 news.db），按文章地址存取，再次打开时不再联网
 */
public class ArtcileService extends SQLiteOpenHelper {
	private static final String DB_NAME = "news.db";
	private static final int VERSION = 1;
	private static ArtcileService instance;

	private ArtcileService(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	public static synchronized ArtcileService getInstance(Context context) {
		if (instance == null) {
			// Holds the application context, so the long-lived singleton does not keep an Activity
			// alive.
			instance = new ArtcileService(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// url has no unique constraint, so inserting the same url twice keeps both rows.
		db.execSQL("CREATE TABLE article (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "url TEXT, title TEXT, time TEXT, content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void insert(Article article) {
		ContentValues values = new ContentValues();
		values.put("url", article.getUrl());
		values.put("title", article.getTitle());
		values.put("time", article.getTime());
		values.put("content", article.getContent());
		getWritableDatabase().insert("article", null, values);
	}

	/**
	 * 没有保存过时返回 null
	 */
	public synchronized Article getArticleByUrl(String url) {
		// Ordering by id DESC makes moveToFirst land on the newest row for the url; the column
		// order matches the indices 0 to 4 read below.
		Cursor c = getReadableDatabase().query("article",
				new String[] { "id", "url", "title", "time", "content" },
				"url=?", new String[] { url }, null, null, "id DESC");
		Article article = null;
		if (c.moveToFirst()) {
			article = new Article(c.getInt(0), c.getString(1), c.getString(2),
					c.getString(3), c.getString(4));
		}
		c.close();
		return article;
	}

	public synchronized void deleteByUrl(String url) {
		// Removes every row for the url, including duplicates left by repeated insert() calls.
		getWritableDatabase().delete("article", "url=?", new String[] { url });
	}
}
