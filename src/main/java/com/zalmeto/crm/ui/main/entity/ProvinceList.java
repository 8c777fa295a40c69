/*
 * Holds three lists of Province: all provinces, the current one and the hot ones. Each Province
 * has an id, a name shown by CityAdapter, and a letterCode.
 */
package com.zalmeto.crm.ui.main.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.ArrayList;

public class ProvinceList extends CRMBaseEntity {
	public ArrayList<Province> allProvinceList;
	public ArrayList<Province> currentProvince;
	public ArrayList<Province> hotProvinceList;
	
	/**
	 * Not static, so each Province instance belongs to an enclosing ProvinceList.
	 */
	public class Province {
		public String provinceId;
		public String provinceName;
		public String letterCode;
	}
}
