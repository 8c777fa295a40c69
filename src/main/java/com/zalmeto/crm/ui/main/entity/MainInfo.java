/*
 * Holds one organization's details: ids and names, image paths, a bookingInd string, several
 * enable flags, and functionList. Each Function pairs a functionCode with an organization-level
 * and a user-level enable flag.
 */
package com.zalmeto.crm.ui.main.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

public class MainInfo extends CRMBaseEntity {
	public String orgId;
	public String orgName;
	public Boolean followInd;

	public Boolean bookEnableInd;
	public Boolean chargeEnableInd;
	public Boolean infoEnableInd;
	public Boolean sequenceEnableInd;
	public String careproviderId;
	public String careproviderName;
	public String bookingInd;
	public String imagePath;
	public String logoPath;
	public String careproviderImagePath;

	public List<Function> functionList;

	/**
	 * Not static, so each Function instance is tied to an enclosing MainInfo.
	 */
	public class Function {
		public String functionCode;
		public Boolean orgEnableInd;
		public Boolean userEnableInd;
	}

}
