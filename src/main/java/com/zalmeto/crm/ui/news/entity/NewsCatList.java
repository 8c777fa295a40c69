/*
 * Holds two category lists, the followed ones and all of them, where each entry carries an id, a
 * display name and a follow flag.
 */
package com.zalmeto.crm.ui.news.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.ArrayList;

public class NewsCatList extends CRMBaseEntity {

	public ArrayList<NewsCategory> followedNewsCatList;
	public ArrayList<NewsCategory> allNewsCatList;
	
	public static class NewsCategory {
		@Override
		public String toString() {
			return catName;
		}

		public String catId;
		public String catName;
		public Boolean followInd;
	}
}
