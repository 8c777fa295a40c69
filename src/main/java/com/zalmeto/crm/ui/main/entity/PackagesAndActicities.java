/*
 * Holds two lists, packages and activities, along with their counts. Counts, prices, discounts,
 * quantities and dates are all kept as strings, so any arithmetic or comparison on them needs
 * parsing first.
 */
package com.zalmeto.crm.ui.main.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.ArrayList;

public class PackagesAndActicities extends CRMBaseEntity {
	/**
	 * Counts for the two lists, kept as text.
	 */
	public String packageQty;
	public String activityQty;
	public ArrayList<Package> packageList;
	public ArrayList<Activity> activityList;

	/**
	 * One package with its prices, discount, sold and limit quantities, and end of sale.
	 */
	public static class Package {
		public String packageId;
		public String name;
		public String originalPrice;
		public String orgName;
		public String salePrice;
		public String discount;
		public String limitQty;
		public String saledQty;
		public String saleEndAt;
		public Boolean recommendInd;
		public String imagePath;
	}

	/**
	 * One activity with its price, time and quantities.
	 */
	public static class Activity {
		public String activityId;
		public String name;
		public String summary;
		public String price;
		public String orgName;
		public String activityDatetime;
		public String limitQty;
		public String saledQty;
		public Boolean recommendInd;
		public String imagePath;

	}
}
