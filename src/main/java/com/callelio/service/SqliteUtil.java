/*
 * Keeps a per-column copy of news rows in one SQLite table keyed by fid. Rows are stored with
 * insertNew, trimmed per cfid with clearMoreNews, and read back newest first in pages with
 * getNews. All three methods lock the same helper instance, so calls from different threads on it
 * run one at a time.
 */
package com.callelio.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callelio.domain.newObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻的本地数据库，网络不通时从这里读取
 */
public class SqliteUtil extends SQLiteOpenHelper {
	private static final int VERSION = 1;
	/**
	 * 每个分类最多保留的新闻条数
	 */
	private static final int KEEPSIZE = 100;

	public SqliteUtil(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE news (fid TEXT PRIMARY KEY, cfid TEXT, title TEXT, short_title TEXT, addtime_int INTEGER, addtime_str TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void insertNew(newObject item) {
		ContentValues values = new ContentValues();
		values.put("fid", item.getFid());
		values.put("cfid", item.getCfid());
		values.put("title", item.getTitle());
		values.put("short_title", item.getShort_title());
		// addtime_int is stored as a number so that rows sort by time; a value that is not a
		// decimal long throws NumberFormatException, and nothing is inserted.
		values.put("addtime_int", Long.parseLong(item.getAddtime_int()));
		values.put("addtime_str", item.getAddtime_str());
		// CONFLICT_REPLACE makes a second insert with the same fid overwrite the row instead of
		// failing.
		getWritableDatabase().insertWithOnConflict("news", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void clearMoreNews(String cfid) {
		// Keeps the KEEPSIZE newest rows of the cfid and deletes the rest, so with 120 rows the 20
		// oldest go.
		getWritableDatabase().execSQL("DELETE FROM news WHERE cfid=? AND fid NOT IN (SELECT fid FROM news WHERE cfid=? ORDER BY addtime_int DESC LIMIT ?)",
				new Object[] { cfid, cfid, KEEPSIZE });
	}

	public synchronized List<newObject> getNews(String cfid, int maxtime, int more) {
		List<newObject> newObjects = new ArrayList<newObject>();
		String selection = "cfid=?";
		String[] args = new String[] { cfid };
		// A maxtime above 0 pages back to rows older than it, and 0 starts from the newest; more
		// caps the number of rows.
		if (maxtime > 0) {
			selection += " AND addtime_int<?";
			args = new String[] { cfid, String.valueOf(maxtime) };
		}
		Cursor cursor = getWritableDatabase().query("news", null, selection, args, null, null, "addtime_int DESC", String.valueOf(more));
		while (cursor.moveToNext()) {
			newObjects.add(new newObject(cursor.getString(cursor.getColumnIndex("fid")),
					cursor.getString(cursor.getColumnIndex("title")),
					cursor.getString(cursor.getColumnIndex("short_title")),
					cursor.getString(cursor.getColumnIndex("cfid")),
					cursor.getString(cursor.getColumnIndex("addtime_int")),
					cursor.getString(cursor.getColumnIndex("addtime_str"))));
		}
		cursor.close();
		return newObjects;
	}
}
