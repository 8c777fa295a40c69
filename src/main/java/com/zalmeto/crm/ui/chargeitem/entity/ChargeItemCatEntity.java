/*
 * Response holding a list of charge-item categories, each with an id, a code, a display name, an
 * icon resource name and an icon color string.
 */
package com.zalmeto.crm.ui.chargeitem.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

public class ChargeItemCatEntity extends CRMBaseEntity {

	public List<ChargeItemCat> chargeItemCatList;
	
	public class ChargeItemCat extends CRMBaseEntity{
		public String catId;
		public String catCode;
		public String catName;
		public String catIconCode;
		public String catIconColor;
	}
}
