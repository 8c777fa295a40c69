/*
 * Holds one subspecialty or service item's detail: name, text, photo path, booking flag, extra
 * titled sections and its care providers.
 */
package com.zalmeto.crm.ui.hospital.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

/**
 * 专科、服务项目、医生信息类
 */
public class CRMSubspecialtyInfoEntity extends CRMBaseEntity {
	
	public String imagePath;
	public String name;
	public String content;
	public Boolean bookingInd;

	/**
	 * SubspecialtyDetailAdapter binds these rows, showing each one's section and content.
	 */
	public List<SubspecialtyInfo_OtherInfoList> otherInfoList;
	/**
	 * SubspecialtyDetailCPListAdapter binds these rows, one row per provider.
	 */
	public List<SubspecialtyInfo_CareproviderList> careproviderList;
	
	public class SubspecialtyInfo_OtherInfoList extends CRMBaseEntity
	{
		public String section;
		public String content;
	
	}
	
	public class SubspecialtyInfo_CareproviderList extends CRMBaseEntity
	{
		public String careproviderId;
		public String name;
		public String positionalTitle;
		public String introduce;
		public String imagePath;
		public Boolean bookingInd;
		
	}
}
