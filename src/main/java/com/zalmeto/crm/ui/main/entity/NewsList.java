/*
 * Holds a list of news items, each with an id, type, image path and description;
 * MainGalleryAdapter shows their images.
 */
package com.zalmeto.crm.ui.main.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.ArrayList;

public class NewsList extends CRMBaseEntity{
	public ArrayList<News> itemList;
	
	public static class News{
		public String itemId;
		public String itemType;
		public String imagePath;
		public String desc;
	}
}
