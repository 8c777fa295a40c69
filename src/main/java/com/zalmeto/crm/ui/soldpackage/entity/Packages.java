/*
 * One page of package summaries from the list request; as ListData it hands itemList to list code
 * such as PackageAdapter.
 */
package com.zalmeto.crm.ui.soldpackage.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.ui.soldpackage.ListData;

import java.util.ArrayList;
import java.util.List;

public class Packages extends CRMBaseEntity implements ListData<Packages.Package>{

	public ArrayList<Package> itemList;

	/**
	 * 单个套餐基本信息
	 */
	public static class Package {
		// 套餐id
		public String packageId;
		// 套餐名称
		public String packageName;
		// 机构名称
		public String orgName;
		// 机构logo地址
		public String imagePath;
		// 原始价
		public String originalPrice;
		// 售价，为空则为免费
		public String salePrice;
		// 折扣
		public String discount;
		// 已售数量
		public String saledQty;
		// 限购数量
		public String limitQty;
		// 推荐标识
		public Boolean recommendInd;
		// 售卖结束时间
		public String saleEndAt;
	}

	@Override
	public List<Package> getList() {
		// Returns the field itself, not a copy, so changes made through the returned list change
		// this page, and a reply without itemList yields null.
		return itemList;
	}
}
