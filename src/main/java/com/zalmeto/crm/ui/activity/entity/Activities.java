/*
 * Holds one page of activities, with pageNo and itemList, and exposes itemList through ListData's
 * getList so list code can read rows generically. Each nested Activity carries the fields one list
 * row shows.
 */
package com.zalmeto.crm.ui.activity.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.ui.soldpackage.ListData;

import java.util.ArrayList;
import java.util.List;

public class Activities extends CRMBaseEntity implements ListData<Activities.Activity>{
	
	public Integer pageNo;
	public ArrayList<Activity> itemList;
	
	@Override
	public List<Activity> getList() {
		return itemList;
	}
	
	public static class Activity{
		
		public String activityId;
		public String activityName;
		public String salePrice;
		public String activityDatetime;
		public String introSummary;
		public String orgName;
		public String imagePath;
		public Boolean recommendInd;
		public String registedQty;
		public String limitQty;
	}

}
