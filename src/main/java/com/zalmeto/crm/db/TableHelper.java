/*
 * Sets the contract each table class fulfils so the database and DAO layers stay generic.
 * DatabaseHelper calls the schema methods on create, upgrade and downgrade. BaseDao and
 * MyContentProvider use the table name, the ContentValues conversion and the cursor parsing.
 */
package com.zalmeto.crm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface TableHelper<Entity> {

	/** 主键字段名 */
	public String _ID = "_id";

	/**
	 * 该方法在数据库第1次被创建时被调用
	 */
	public void createTable(SQLiteDatabase db);

	/**
	 * 删除表
	 */
	public void dropTable(SQLiteDatabase db);

	/**
	 * 该方法在数据库版本(version)增大时被调用
	 */
	public void updateTable(SQLiteDatabase db, int oldVersion, int newVersion);

	/**
	 * 返回表的内容值
	 */
	public ContentValues getContentValues(Entity entity);

	/**
	 * 返回与实体类对应的表名
	 */
	public String getTableName();

	/**
	 * 将数据库查询到的游标转换为实体类
	 */
	public Entity parseCursorToEntity(Cursor cursor);

}
