/*
 * Stores the pushed unread counts in a SQLite table keyed by subscription id, so each subscription
 * keeps only its latest title and count. Each push adds one record through addUnreadSubscribeInfo.
 * Rows are read back sorted by id and removed one at a time, in a batch transaction, or all at
 * once.
 */
package com.sylazo.android.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sylazo.android.type.UnreadSubscribeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Unread job counts pushed for the subscriptions, one row per subscription id.
 */
public class UnreadSubscribeProvider extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "unread_subscribe.db";
	/**
	 * A higher version triggers onUpgrade, which drops all stored counts.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "unread_subscribe";

	private static final String SUB_ID = "sub_id";
	private static final String TITLE = "title";
	private static final String UNREAD_NUM = "unread_num";

	public UnreadSubscribeProvider(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (" + SUB_ID + " INTEGER PRIMARY KEY, " + TITLE + " TEXT, " + UNREAD_NUM
				+ " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * Replaces any record already stored for the same subscription.
	 */
	public void addUnreadSubscribeInfo(UnreadSubscribeInfo info) {
		ContentValues values = new ContentValues();
		values.put(SUB_ID, info.getSubId());
		values.put(TITLE, info.getTitle());
		values.put(UNREAD_NUM, info.getUnreadNum());
		// Pushing subscription 7 with 3 unread and then with 5 leaves a single row holding 5.
		getWritableDatabase().replace(TABLE, null, values);
	}

	public void clear() {
		// Drops every record while keeping the table.
		getWritableDatabase().delete(TABLE, null, null);
	}

	public void deleteItem(int subId) {
		getWritableDatabase().delete(TABLE, SUB_ID + " = ?", new String[] { String.valueOf(subId) });
	}

	/**
	 * All deletes commit together or, if one throws, none do; an empty list changes nothing.
	 */
	public void deleteItems(List<Integer> subIds) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (Integer subId : subIds) {
				db.delete(TABLE, SUB_ID + " = ?", new String[] { String.valueOf(subId) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * All stored records by ascending subscription id; an empty list when there are none.
	 */
	public List<UnreadSubscribeInfo> fetchAllUnreadSubscribeInfos() {
		List<UnreadSubscribeInfo> result = new ArrayList<UnreadSubscribeInfo>();
		Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, SUB_ID);
		try {
			while (cursor.moveToNext()) {
				// Columns are found by name, and each row becomes a new UnreadSubscribeInfo built
				// from subId, title and count, in that order.
				result.add(new UnreadSubscribeInfo(cursor.getInt(cursor.getColumnIndex(SUB_ID)), cursor.getString(cursor
						.getColumnIndex(TITLE)), cursor.getInt(cursor.getColumnIndex(UNREAD_NUM))));
			}
		} finally {
			// Closed in finally, so the cursor is freed even if reading a row fails.
			cursor.close();
		}
		return result;
	}
}
