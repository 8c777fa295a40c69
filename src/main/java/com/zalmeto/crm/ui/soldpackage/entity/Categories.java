/*
 * Category list read from the catlist request.
 */
package com.zalmeto.crm.ui.soldpackage.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.ArrayList;

public class Categories extends CRMBaseEntity {

	public ArrayList<Category> itemList;

	public class Category {

		public String catId;
		public String catDesc;

		@Override
		public String toString() {
			// Views that show an item through toString display catDesc.
			return catDesc;
		}
	}

}
