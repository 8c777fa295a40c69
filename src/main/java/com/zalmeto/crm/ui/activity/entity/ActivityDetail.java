/*
 * Entity for the full record of one activity. Beyond the list fields, it adds registration end,
 * scope, location, main introduction, expiry and over flags, counts, bill number, contact fields
 * and a follow flag, all held as strings or Booleans.
 */
package com.zalmeto.crm.ui.activity.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

public class ActivityDetail extends CRMBaseEntity{
	public String activityId;
	public String activityName;
	public String salePrice;
	public String activityDatetime;
	public String registEndAt;
	public String activityScope;
	public String activityLocation;
	public String introSummary;
	public String introMain;
	public String imagePath;
	public Boolean recommendInd;
	public Boolean expiryInd;
	public Boolean overInd;
	public String limitQty;
	public String registedQty;
	public String billNo;
	public String registerTimes;
	public String contactPerson;
	public String contactPhone;
	public Boolean followInd;
	
	
}
