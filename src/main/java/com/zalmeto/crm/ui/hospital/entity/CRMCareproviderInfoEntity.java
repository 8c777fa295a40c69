/*
 * Holds one care provider's profile: photo path, titles, organisation and subspecialty, flags, and
 * a list of extra titled sections.
 */
package com.zalmeto.crm.ui.hospital.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

/**
 * 医生信息类
 */
public class CRMCareproviderInfoEntity extends CRMBaseEntity {
	
	public String imagePath;
	public String name;
	public String mainPositionalTitle;
	public String extPositionalTitle;
	public String orgId;
	public String orgName;
	public String subspecialtyId;
	public String subspecialtyName;
	public String introduce;
	/**
	 * These flags are Boolean wrappers, so a value that is absent stays null instead of becoming
	 * false.
	 */
	public Boolean bookingInd;
	public Boolean starInd;
	public Boolean followInd;
	public String careproviderId;
	
	public List<CareproviderInfo_OtherInfoList> otherInfoList;
	
	/**
	 * This is a non-static inner class, so creating an instance needs an enclosing
	 * CRMCareproviderInfoEntity.
	 */
	public class CareproviderInfo_OtherInfoList extends CRMBaseEntity{
		public String section;
		public String content;
	}
	
}
