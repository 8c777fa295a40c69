/*
 * Holds one hospital's introduction: its text, address, coordinates, a group flag, extra titled
 * sections and contact phone numbers.
 */
package com.zalmeto.crm.ui.hospital.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

/**
 * 医院介绍信息类
 */
public class CRMIntroductionEntity extends CRMBaseEntity {
	
	public String orgId;
	public String orgName;
	public String imagePath;
	public String content;
	public String address;
	/**
	 * Latitude and longitude are held as Strings, so a caller must parse them before using them as
	 * numbers.
	 */
	public String latitude;
	public String longitude;
	public Boolean groupInd;
	
	public List<Introduction_OtherInfoList> otherInfoList;
	public List<Introduction_TelephoneList> telephoneList;
	public class Introduction_OtherInfoList extends CRMBaseEntity {
		
		public String section;
		public String content;
	}
	
	public class Introduction_TelephoneList extends CRMBaseEntity {
		
		public String telephone;
		public String name;
	}
}
