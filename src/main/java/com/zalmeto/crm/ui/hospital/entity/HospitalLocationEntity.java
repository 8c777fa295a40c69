/*
 * Wraps a list of hospital locations, each with its own identifiers plus the building and floor it
 * belongs to.
 */
package com.zalmeto.crm.ui.hospital.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

public class HospitalLocationEntity extends CRMBaseEntity{

	public List<HospitalLocation> locationList;
	
	public class HospitalLocation extends CRMBaseEntity{
		public String locationId;
		public String locationCode;
		public String locationName;
		public String remarks;
		public String coordinate;
		/**
		 * Repeats the building and floor ids and names, and the floor image path, alongside the
		 * location's own fields.
		 */
		public String buildingId;
		public String buildingName;
		public String floorId;
		public String floorName;
		public String floorImagePath;
	}
}
