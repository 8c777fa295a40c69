/*
 * Gson target for a push notification's extra payload, holding its type and pushId under ext.
 */
package com.zalmeto.crm.push;

import com.zalmeto.crm.entity.CRMBaseEntity;

public class CRMPushNotificatoinExtraEntity extends CRMBaseEntity {

	public CRMExtraEntity ext;

	public class CRMExtraEntity extends CRMBaseEntity {
		public String type;
		public String pushId;
	}
}
