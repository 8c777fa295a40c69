/*
 * Wraps a list of hospital floors, each with identifiers, remarks, an image path and two indicator
 * fields.
 */
package com.zalmeto.crm.ui.hospital.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

public class HospitalFloorEntity extends CRMBaseEntity{

	public List<HospitalFloor> floorList;
	
	public class HospitalFloor extends CRMBaseEntity{
		public String floorId;
		public String floorCode;
		public String floorName;
		public String remarks;
		/**
		 * Both indicator fields are Strings rather than booleans, so any check on them compares
		 * text.
		 */
		public String hasFloorImageInd;
		public String imagePath;
		public String hasLocationsInd;
	}
}
