package com.valtato.wdhaimianpuzzle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the completed levels in SQLite, one row a level.
 */
public class WallpaperDbManager {

	private static final String DATABASE_NAME = "wallpaper.db";
	private static final String TABLE = "wallpaper";
	private static final String ID = "_id";

	private static SQLiteDatabase mDatabase;

	public static void initWallpaperDbManager(Context context) {
		mDatabase = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/**
	 * @return the number of completed levels
	 */
	public static int getCount() {
		return (int) DatabaseUtils.queryNumEntries(mDatabase, TABLE);
	}

	/**
	 * @return the position if that level is completed, else null
	 */
	public static Integer getItemById(int position) {
		Cursor cursor = mDatabase.query(TABLE, new String[] { ID }, ID + "=" + position,
				null, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Saves the level at the position as completed, once
	 */
	public static void saveItem(int position) {
		ContentValues values = new ContentValues();
		values.put(ID, position);
		mDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}
}
