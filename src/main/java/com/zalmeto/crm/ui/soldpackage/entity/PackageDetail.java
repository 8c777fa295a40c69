/*
 * Detail of one package as read from the show and buypacinfo requests; prices and quantities stay
 * strings, so any arithmetic must parse them first.
 */
package com.zalmeto.crm.ui.soldpackage.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

/**
 * 套餐详情
 */
public class PackageDetail extends CRMBaseEntity {
	// 套餐id
	public String packageId;
	// 套餐名称
	public String packageName;
	// 机构名称
	public String orgName;
	// 机构logo地址
	public String imagePath;
	// 目标人群
	public String scope;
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
	// 简要介绍
	public String introSummary;
	// 详细介绍
	public String introMain;
	// 收藏标识
	public Boolean followInd;
	/**
	 * Flags use the Boolean wrapper, so a flag never set stays null rather than false.
	 */
	public Boolean expiryInd;
	// 是否售罄
	public Boolean overInd;
	public String boughtTimes;
	public String saleEndAt;
	public String showStatus;
	public String billNo;
	
}
