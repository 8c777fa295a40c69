/*
 * One page of charge items from a query: the page number, the page count, a query token and the
 * items themselves.
 */
package com.zalmeto.crm.ui.chargeitem.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

public class ChargeItemEntity extends CRMBaseEntity {
	/**
	 * pageNo and pageQty are Strings, so TextView.setText shows them as text and never treats them
	 * as resource ids.
	 */
	public String pageNo;
	public String pageQty;
	public String queryToken;

	public List<ChargeItem> chargeItemList;

	public class ChargeItem extends CRMBaseEntity {
		public String chargeItemDesc;
		public String mioClassDesc;
		public String unitPrice;
		public String spec;
		public String mioClassColor;
		public String uomDesc;
	}
}
