/*
 * Stores favourites in one SQLite table, one row per saved hymn, keyed by an autoincrementing id.
 * Each public method opens the database, does one insert, query or delete, and closes it again, so
 * callers hold no connection between calls. Rows come back ordered by id, which is insertion
 * order. Deletion matches on that id, so it needs a Favorite read back from getAllFavorites; a
 * freshly built one still has id 0.
 */
package com.renrorex.christianSongs.util.classes.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the favourite hymns in a SQLite table, in the order they were added.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "favorites.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which leaves the table as it is.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_FAVORITES = "favorites";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT ids are never reused, so an id read back keeps naming its row even after
		// other rows are deleted.
		db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " language_code TEXT, number TEXT, date TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}

	public void addFavorite(Favorite fav) {
		ContentValues values = new ContentValues();
		values.put("language_code", fav.getLanguage_code());
		values.put("number", fav.getNumber());
		values.put("date", fav.getDate());
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_FAVORITES, null, values);
		db.close();
	}

	public List<Favorite> getAllFavorites() {
		List<Favorite> favs = new ArrayList<Favorite>();
		SQLiteDatabase db = getReadableDatabase();
		// The column order here fixes the indexes 0 to 3 read below.
		Cursor cursor = db.query(TABLE_FAVORITES, new String[] { "id", "language_code", "number", "date" },
				null, null, null, null, "id");
		while (cursor.moveToNext()) {
			Favorite fav = new Favorite();
			fav.setId(cursor.getInt(0));
			fav.setLanguage_code(cursor.getString(1));
			fav.setNumber(cursor.getString(2));
			fav.setDate(cursor.getString(3));
			favs.add(fav);
		}
		cursor.close();
		db.close();
		return favs;
	}

	public void deleteFavorite(Favorite fav) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_FAVORITES, "id = ?", new String[] { String.valueOf(fav.getId()) });
		db.close();
	}
}
