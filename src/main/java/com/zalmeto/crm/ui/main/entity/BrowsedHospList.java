/*
 * Holds a list of Hospital records in orgList on top of CRMBaseEntity.
 */
package com.zalmeto.crm.ui.main.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

public class BrowsedHospList extends CRMBaseEntity{
	public List<Hospital> orgList;
}
