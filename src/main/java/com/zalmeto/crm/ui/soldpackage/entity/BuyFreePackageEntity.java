/*
 * Reply to the buy request, carrying sold and limit counts as strings.
 */
package com.zalmeto.crm.ui.soldpackage.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

public class BuyFreePackageEntity extends CRMBaseEntity {

	public String saledQty;

	public String limitQty;

}
