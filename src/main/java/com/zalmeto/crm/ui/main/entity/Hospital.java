/*
 * A hospital record with id, name, level flag and state name, plus a TableHelper that writes
 * records to a SQLite table and reads them back. The table stores orgId, orgName and the level
 * flag only, so stateName is null in every record read back. updateTable drops and recreates the
 * table, which discards all stored rows on any version change.
 */
package com.zalmeto.crm.ui.main.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.zalmeto.crm.db.SQLUtility;
import com.zalmeto.crm.db.TableHelper;

public class Hospital {
	public String orgId;
	public String orgName;
	public Boolean orgLevelInd;
	public String stateName;

	@Override
	public String toString() {
		return orgName;
	}

	/**
	 * Shared helper used for the hospital table.
	 */
	public static TableHelper<Hospital> TABLE_HELPER = new Hospital.HospitalTableHelper();

	public static class HospitalTableHelper implements TableHelper<Hospital> {
		public static final String TABLE_NAME = "Hospital";

		public static final String ORG_ID = "orgId";
		public static final String ORG_NAME = "orgName";
		/**
		 * The column is named orgLevel even though the field is orgLevelInd.
		 */
		public static final String ORG_LEVEL_IND = "orgLevel";

		@Override
		public void createTable(SQLiteDatabase db) {
			StringBuilder sb = new StringBuilder();
			// Each column definition ends with a comma except the last one, because the string
			// becomes the column list of the create statement.
			sb.append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
			sb.append(ORG_ID).append(" TEXT, ");
			sb.append(ORG_NAME).append(" TEXT, ");
			sb.append(ORG_LEVEL_IND).append(" TEXT");
			SQLUtility.createTable(db, TABLE_NAME, sb.toString());
		}

		@Override
		public void dropTable(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		}
		
		@Override
		public void updateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
			dropTable(db);
			createTable(db);
		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public ContentValues getContentValues(Hospital data) {
			ContentValues cv = new ContentValues();
			cv.put(ORG_ID, data.orgId);
			cv.put(ORG_NAME, data.orgName);
			// A Boolean is bound as 1 or 0, so the TEXT column holds "1" or "0", and
			// parseCursorToEntity turns that back into true or false; a null flag is stored as
			// null.
			cv.put(ORG_LEVEL_IND, data.orgLevelInd);
			return cv;
		}

		@Override
		public Hospital parseCursorToEntity(Cursor cursor) {
			Hospital hosp = new Hospital();
			hosp.orgId = cursor.getString(cursor.getColumnIndex(ORG_ID));
			hosp.orgName = cursor.getString(cursor.getColumnIndex(ORG_NAME));
			// The level column is null when the hospital was stored without a level
			String level = cursor.getString(cursor.getColumnIndex(ORG_LEVEL_IND));
			// Any nonzero number reads as true, "0" reads as false, and a non-numeric value makes
			// parseInt throw NumberFormatException.
			hosp.orgLevelInd = level == null ? null : Integer.parseInt(level) != 0;
			return hosp;
		}

	}
}
