/*
 * Wraps a list of subspecialties, each with an id, a name and an icon code.
 */
package com.zalmeto.crm.ui.hospital.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

/**
 * 专科、服务项目类
 */
public class CRMSubspecialtyListEntity extends CRMBaseEntity {

	public List<SubspecialtyList_SubspecialtyList> subspecialtyList;
	
	public class SubspecialtyList_SubspecialtyList extends CRMBaseEntity
	{
		public String subId;
		public String name;
		/**
		 * SubspecialtyItemAdapter uses this as a drawable resource name. An empty value falls back
		 * to sspm_0000.
		 */
		public String iconCode;
	}
}
