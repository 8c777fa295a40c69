/*
 * Holds a single display flag, kept as a String rather than a boolean.
 */
package com.zalmeto.crm.ui.hospital.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

/**
 * 是否现实引导图类
 */
public class CRMDisplayNavigationImageEntity extends CRMBaseEntity{
	
	public String displayImageInd;
	
}
