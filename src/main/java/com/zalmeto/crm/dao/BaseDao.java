/*
 * Wraps the app's ContentResolver so subclasses can insert, update, delete and query tables by
 * name, each call turning the table name into a content Uri before handing it to the resolver. The
 * TableHelper overloads let callers work with entity objects: the helper supplies the table name,
 * turns an entity into ContentValues on write, and turns each cursor row back into an entity on
 * read. buildWhere produces the quoted equality clauses that subclasses pass as selections.
 */
package com.zalmeto.crm.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalmeto.crm.db.TableHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDao {

	private ContentResolver mContentResolver;
	private Uri mBaseUri;

	public BaseDao(Context context) {
		mContentResolver = context.getContentResolver();
		// This is the same authority MyContentProvider registers its table paths under; with any
		// other authority, no table Uri would match.
		mBaseUri = Uri.parse("content://com.zalmeto.crm");
	}

	protected Uri insert(String tableName, ContentValues values) {
		return mContentResolver.insert(getContentUri(tableName), values);
	}

	protected <T> Uri insert(TableHelper<T> tableHelper, T t) {
		return mContentResolver.insert(getContentUri(tableHelper.getTableName()),
				tableHelper.getContentValues(t));
	}

	protected int delete(String tableName, String where, String[] selectionArgs) {
		return mContentResolver.delete(getContentUri(tableName), where, selectionArgs);
	}

	protected int update(String tableName, ContentValues values, String where,
			String[] selectionArgs) {
		return mContentResolver.update(getContentUri(tableName), values, where, selectionArgs);
	}

	protected <T> int update(TableHelper<T> tableHelper, T t, String where,
			String[] selectionArgs) {
		return mContentResolver.update(getContentUri(tableHelper.getTableName()),
				tableHelper.getContentValues(t), where, selectionArgs);
	}

	protected Cursor query(String tableName, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return mContentResolver.query(getContentUri(tableName), projection, selection,
				selectionArgs, sortOrder);
	}

	protected <T> List<T> query(TableHelper<T> tableHelper, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = mContentResolver.query(getContentUri(tableHelper.getTableName()),
				projection, selection, selectionArgs, sortOrder);
		// Reads every row in cursor order and converts each one through the helper, then closes
		// the cursor so callers only get the list; no rows gives an empty list.
		List<T> result = new ArrayList<T>();
		while (cursor.moveToNext())
			result.add(tableHelper.parseCursorToEntity(cursor));
		cursor.close();
		return result;
	}

	protected int bulkInsert(String tableName, ContentValues[] values) {
		return mContentResolver.bulkInsert(getContentUri(tableName), values);
	}

	protected int bulkInsert(String tableName, List<ContentValues> values) {
		// The list is copied into an array of exactly its size so the resolver's array-based
		// bulkInsert can be reused.
		return mContentResolver.bulkInsert(getContentUri(tableName),
				values.toArray(new ContentValues[values.size()]));
	}

	private Uri getContentUri(String tableName) {
		return Uri.withAppendedPath(mBaseUri, tableName);
	}

	/**
	 * 根据字段名key构建SQL where条件语句，value为字段值 <br>
	 * 例如buildWhere("productCode", "CV_007")返回 productCode='CV_007'
	 */
	protected String buildWhere(String key, String value) {
		// 单引号转义，防止SQL注入
		String escaped = value == null ? null : value.replace("'", "''");
		// Quotes inside value are doubled first, so O'Brien becomes 'O''Brien'; the key is
		// inserted unquoted as given.
		return key.concat("=").concat("'" + escaped + "'");
	}
}
