/*
 * Holds the full news list and the auto news list. News entries carry an id, section, publish
 * time, summary, thumbnail path and several flags.
 */
package com.zalmeto.crm.ui.news.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsList extends CRMBaseEntity {

	public ArrayList<News> allNewsList;
	public ArrayList<AutoNews> autoNewsList;

	/**
	 * Being Serializable, a News entry can be placed in a Bundle or Intent extra, which AutoNews
	 * cannot.
	 */
	public static class News implements Serializable {

		public String newsId;
		public String section;
		public String publishedDateTime;
		public String summary;
		public Boolean autoInd;
		public String thumbnailsPath;

		public Boolean topInd;
		public Boolean recommendInd;
		public Boolean followInd;
		public String expiryInd;
	}

	public static class AutoNews {
		public String section;
		public String newsId;
		public String imagePath;
		public Boolean followInd;
	}
}
