/*
 * Entity holding only an activity's registered and limit quantities, as strings.
 */
package com.zalmeto.crm.ui.activity.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

public class BuyFreeActivityEntity extends CRMBaseEntity{
	public String registedQty;
	public String limitQty;
}
