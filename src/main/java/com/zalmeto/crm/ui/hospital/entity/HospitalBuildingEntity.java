/*
 * Wraps a list of hospital buildings, each with an id, a code, a name, a coordinate and remarks.
 */
package com.zalmeto.crm.ui.hospital.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

public class HospitalBuildingEntity extends CRMBaseEntity{
 
	public List<HospitalBuilding> buildingList;
	
	public class HospitalBuilding extends CRMBaseEntity{
		public String buildingId;
		public String buildingCode;
		public String buildingName;
		/**
		 * The coordinate is kept as a single String, so any parsing happens in the code that reads
		 * it.
		 */
		public String coordinate;
		public String remarks;
	}
}
