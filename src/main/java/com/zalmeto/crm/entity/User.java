/*
 * Holds one user's profile, and through UserTableHelper defines the User table's schema and the
 * mapping between a User and its row. TABLE_HELPER is the shared instance used by
 * MyContentProvider and UserDao.
 */
package com.zalmeto.crm.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalmeto.crm.db.SQLUtility;
import com.zalmeto.crm.db.TableHelper;

public class User {

	public static TableHelper<User> TABLE_HELPER = new UserTableHelper();
	/** 手机 */
	public String  mobile;
	/** 用户类型 */
	public String suffix;
	/**　昵称*/
	public String nickname;
	/**　图片路径*/
	public String imagepath;
	/**　用户登录名*/
	public String username;

	public static class UserTableHelper implements TableHelper<User> {
		
		public static final String TABLE_NAME = "User";
		 public static final String MOBILE = "mobile";
		 public static final String SUFFIX = "suffix";
		 public static final String NICKNAME = "nickname";
		 public static final String IMAGEPATH = "imagepath";
		 public static final String USERNAME = "username";
		
		@Override
		public void createTable(SQLiteDatabase db) {
			StringBuilder sb = new StringBuilder();
			// _id is an auto-incrementing key that no User field holds; rows are ordered by it in
			// queries such as UserDao.queryLast.
			sb.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
			sb.append(MOBILE).append(" TEXT, ");
			sb.append(SUFFIX).append(" TEXT, ");
			sb.append(NICKNAME).append(" TEXT, ");
			sb.append(IMAGEPATH).append(" TEXT, ");
			sb.append(USERNAME).append(" TEXT");
			SQLUtility.createTable(db, TABLE_NAME, sb.toString());
		}

		@Override
		public void dropTable(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS ".concat(TABLE_NAME));
		}

		@Override
		public void updateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrades keep no data: whatever the two versions are, the table is dropped and
			// recreated empty.
			dropTable(db);
			createTable(db);
		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public ContentValues getContentValues(User entity) {
			// _id is left out, so the database assigns it on insert and an update never changes
			// it.
			ContentValues cv = new ContentValues();
			cv.put(MOBILE, entity.mobile);
			cv.put(SUFFIX, entity.suffix);
			cv.put(NICKNAME, entity.nickname);
			cv.put(IMAGEPATH, entity.imagepath);
			cv.put(USERNAME, entity.username);
			return cv;
		}

		@Override
		public User parseCursorToEntity(Cursor cursor) {
			User user = new User();
			// Columns are looked up by name, so their order in the projection does not matter, but
			// a query must return all five; getColumnIndex gives -1 for a missing column, and
			// reading index -1 fails.
			user.mobile = cursor.getString(cursor.getColumnIndex(MOBILE));
			user.suffix = cursor.getString(cursor.getColumnIndex(SUFFIX));
			user.nickname = cursor.getString(cursor.getColumnIndex(NICKNAME));
			user.imagepath = cursor.getString(cursor.getColumnIndex(IMAGEPATH));
			user.username = cursor.getString(cursor.getColumnIndex(USERNAME));
			return user;
		}
		
	}

	
}
