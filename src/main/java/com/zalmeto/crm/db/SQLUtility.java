/*
 * Small SQLite helper that creates a table only when it is absent.
 */
package com.zalmeto.crm.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * SQL 工具类
 */
public class SQLUtility {

	/**
	 * 建表(表不存在时)
	 * 
	 * @param db 数据库
	 * @param tableName 表名
	 * @param columns 字段定义, 例如 "_id INTEGER PRIMARY KEY, name TEXT"
	 */
	public static void createTable(SQLiteDatabase db, String tableName, String columns) {
		// Both arguments are concatenated straight into the SQL, and an existing table is left
		// unchanged even if its columns differ.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + columns + ")");
	}
}
