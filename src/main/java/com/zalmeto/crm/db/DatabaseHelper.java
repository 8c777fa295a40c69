/*
 * Opens the crm_db SQLite database at version 1 and passes table creation, upgrade and downgrade
 * on to the TableHelpers given at construction, in their array order.
 */
package com.zalmeto.crm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalmeto.crm.tools.CollectionUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

	private TableHelper<?>[] mTableHelpers;

	public DatabaseHelper(Context context, TableHelper<?>... tableHelpers) {
		super(context, "crm_db", null, 1);
		mTableHelpers = tableHelpers;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (!CollectionUtils.isEmpty(mTableHelpers))
			for (TableHelper<?> tableHelper : mTableHelpers)
				tableHelper.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (TableHelper<?> tableHelper : mTableHelpers)
			tableHelper.updateTable(db, oldVersion, newVersion);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A downgrade drops every table and then rebuilds the schema through onCreate, so all
		// stored rows are lost.
		for (TableHelper<?> tableHelper : mTableHelpers)
			tableHelper.dropTable(db);
		onCreate(db);
	}

}
