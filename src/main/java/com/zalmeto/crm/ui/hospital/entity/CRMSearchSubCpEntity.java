/*
 * Wraps the result list of a combined subspecialty, service-item and doctor search.
 */
package com.zalmeto.crm.ui.hospital.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

/**
 * 专科、服务项目、医生搜索信息类
 */
public class CRMSearchSubCpEntity extends CRMBaseEntity {

	public List<SearchSubCp_ResultList> resultList;
	
	public class SearchSubCp_ResultList extends CRMBaseEntity
	{			
		/**
		 * SubspecialtySearchAdapter compares this against sspm to pick subspecialty display, and
		 * treats any other value as a care provider.
		 */
		public String type;
		public String itemId;
		public String subspecialName;
		public String orgName;
		public String careproviderName;
		public String starInd;
	}
}
