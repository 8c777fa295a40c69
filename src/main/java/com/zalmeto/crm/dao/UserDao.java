/*
 * Stores and updates users through BaseDao, keyed by username, and lists the most recently
 * inserted ones.
 */
package com.zalmeto.crm.dao;

import android.content.Context;
import android.provider.BaseColumns;

import com.zalmeto.crm.entity.User;

import java.util.List;

public class UserDao extends BaseDao {
	public static final int RECENT_COUNT = 5;

	public UserDao(Context context) {
		super(context);
	}

	public void insert(User user) {
		// Deleting rows with the same username first makes insert a replace; the new row gets a
		// higher _id, so queryLast lists this user first.
		delete("User", buildWhere("username", user.username),
				null);
		insert(User.TABLE_HELPER, user);
	}
	public void update(User user) {
		// All five columns are written from the entity, so any field left null overwrites the
		// stored value with NULL.
		update(User.TABLE_HELPER, user, buildWhere("username", user.username), null);
		
	}
	public void update(String username, String mobile, String suffix,
			String nickname, String imagepath) {
		User user = new User();
		user.username = username;
		user.mobile = mobile;
		user.suffix = suffix;
		user.nickname = nickname;
		user.imagepath = imagepath;
		update(user);
	}
	public void insert(String username, String mobile, String suffix,
			String nickname, String imagepath) {
		User user = new User();
		user.username = username;
		user.mobile = mobile;
		user.suffix = suffix;
		user.nickname = nickname;
		user.imagepath = imagepath;
		insert(user);
	}

	public List<User> queryLast() {
		// The five newest rows by descending _id; offset 0 skips nothing.
		return query(User.TABLE_HELPER, null, null, null, BaseColumns._ID + " desc limit "
				+ RECENT_COUNT + " offset 0");
	}

	

}
