package com.zalmeto.crm.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.SparseArray;

import com.zalmeto.crm.entity.User;
import com.zalmeto.crm.ui.main.entity.Hospital;

public class MyContentProvider extends ContentProvider {

	private SQLiteOpenHelper mSqLiteOpenHelper;
	private UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Maps each match code from mUriMatcher, which is the helper's array index, back to its table
	 * name.
	 */
	private SparseArray<String> mTableNameIndexMap = new SparseArray<String>();

	@Override
	public boolean onCreate() {
		TableHelper<?>[] tableHelpers =new TableHelper<?>[] {
				Hospital.TABLE_HELPER, User.TABLE_HELPER};
		mSqLiteOpenHelper = new DatabaseHelper(getContext(), tableHelpers);
		// Opening a writable database here makes tables get created on first run, not on the first
		// request.
		mSqLiteOpenHelper.getWritableDatabase();

		for (int i = 0; i < tableHelpers.length; i++) {
			TableHelper<?> tableHelper = tableHelpers[i];
			// A table's Uri path is its table name and its match code is its array index, so
			// Hospital's helper gets 0 and User's gets 1.
			mUriMatcher
					.addURI("com.zalmeto.crm", tableHelper.getTableName(), i);
			mTableNameIndexMap.put(i, tableHelper.getTableName());
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mSqLiteOpenHelper.getReadableDatabase();
		return db.query(getTableName(uri), projection, selection, selectionArgs, null,
				null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mSqLiteOpenHelper.getWritableDatabase();
		// The new row id is appended to the request Uri, for example .../User/7.
		return ContentUris.withAppendedId(uri, db.insert(getTableName(uri), null, values));

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mSqLiteOpenHelper.getWritableDatabase();
		return db.delete(getTableName(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mSqLiteOpenHelper.getWritableDatabase();
		return db.update(getTableName(uri), values, selection, selectionArgs);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int result = 0;
		SQLiteDatabase db = mSqLiteOpenHelper.getWritableDatabase();
		String tableName = getTableName(uri);

		db.beginTransaction();
		try {
			for (ContentValues value : values) {
				if (db.insert(tableName, null, value) >= 0)
					result++;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Any exception discards the count, and because setTransactionSuccessful was not
			// reached, endTransaction rolls back every insert in the batch; rows that insert
			// rejects with -1 are simply not counted.
			result = 0;
		} finally {
			db.endTransaction();
		}

		return result;
	}

	@Override
	public String getType(Uri uri) {
		return getTableName(uri);
	}

	/**
	 * 根据Uri返回操作的表名
	 */
	private String getTableName(Uri uri) {
		return mTableNameIndexMap.get(mUriMatcher.match(uri));
	}

}
