/*
 * Holds a hospital group's section text and image, plus the list of its member organisations.
 */
package com.zalmeto.crm.ui.hospital.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

/**
 * 医院集团信息类
 */
public class CRMHospitalGroupEntity extends CRMBaseEntity{

	public String section;
	public String content;
	public String imagePath;
	
	public List<HospitalGroup_OrgList> orgList;
	
	public  class HospitalGroup_OrgList extends CRMBaseEntity{
		
		public String orgName;
		public String imagePath;
		public String orgId;
		public Boolean orgLevelInd;
		/**
		 * This primitive isSelected defaults to false. By contrast, the Boolean orgLevelInd can be
		 * null.
		 */
		public boolean isSelected;
	}
}
