/*
 * Keeps the subscriptions in one SQLite table keyed by id. Multi-row writes run in one
 * transaction, so a failure part way through rolls back the whole batch. Reads come back as
 * SubscribeInfo objects sorted by id.
 */
package com.sylazo.android.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sylazo.android.type.SubscribeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Local copy of the user's subscriptions, one row per subscription id.
 */
public class SubscribeProvider extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "subscribe.db";
	/**
	 * Raising this number runs onUpgrade, which drops the table and so loses every stored
	 * subscription.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "subscribe";

	private static final String ID = "id";
	private static final String QUERY = "query_string";
	private static final String LOCATION = "location";
	private static final String SITE_TYPE = "site_type";
	private static final String JOB_TYPE = "job_type";
	private static final String INDUSTRY_CODE = "industry_code";
	private static final String EDUCATION = "education";

	public SubscribeProvider(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Declaring id as INTEGER PRIMARY KEY makes the subscription id the row key, which replace
		// relies on to overwrite rows.
		db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY, " + QUERY + " TEXT, " + LOCATION
				+ " TEXT, " + SITE_TYPE + " TEXT, " + JOB_TYPE + " TEXT, " + INDUSTRY_CODE + " INTEGER, " + EDUCATION
				+ " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * A subscription whose id is already stored replaces the stored one.
	 */
	public void addSubscribes(List<SubscribeInfo> subscribeInfos) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (SubscribeInfo info : subscribeInfos) {
				ContentValues values = new ContentValues();
				values.put(ID, info.getId());
				values.put(QUERY, info.getQuery());
				values.put(LOCATION, info.getLocation());
				values.put(SITE_TYPE, info.getSiteType());
				values.put(JOB_TYPE, info.getJobType());
				values.put(INDUSTRY_CODE, info.getIndustryCode());
				values.put(EDUCATION, info.getEducation());
				// replace inserts a new row or, when the id exists, deletes and reinserts it;
				// saving id 5 twice leaves one row holding the second values.
				db.replace(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			// Runs on success and on exception; if setTransactionSuccessful has not run, the batch
			// is rolled back.
			db.endTransaction();
		}
	}

	public void clear() {
		// Removes every row but keeps the table and the database.
		getWritableDatabase().delete(TABLE, null, null);
	}

	public void deleteItem(int id) {
		getWritableDatabase().delete(TABLE, ID + " = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * An empty list commits a transaction with no changes; ids that are not stored are skipped
	 * with no error.
	 */
	public void deleteItems(List<Integer> ids) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (Integer id : ids) {
				db.delete(TABLE, ID + " = ?", new String[] { String.valueOf(id) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * All stored subscriptions by ascending id; an empty list when there are none.
	 */
	public List<SubscribeInfo> fetchAllSubscribeInfos() {
		List<SubscribeInfo> result = new ArrayList<SubscribeInfo>();
		Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, ID);
		try {
			while (cursor.moveToNext()) {
				SubscribeInfo info = new SubscribeInfo();
				// Columns are looked up by name on each row, so the column order in onCreate does
				// not matter here.
				info.setId(cursor.getInt(cursor.getColumnIndex(ID)));
				info.setQuery(cursor.getString(cursor.getColumnIndex(QUERY)));
				info.setLocation(cursor.getString(cursor.getColumnIndex(LOCATION)));
				info.setSiteType(cursor.getString(cursor.getColumnIndex(SITE_TYPE)));
				info.setJobType(cursor.getString(cursor.getColumnIndex(JOB_TYPE)));
				info.setIndustryCode(cursor.getInt(cursor.getColumnIndex(INDUSTRY_CODE)));
				info.setEducation(cursor.getString(cursor.getColumnIndex(EDUCATION)));
				result.add(info);
			}
		} finally {
			// Closed in finally, so a failure while reading still frees the cursor.
			cursor.close();
		}
		return result;
	}

	public int getCount() {
		// queryNumEntries returns a long, which is cut to int here.
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
	}
}
