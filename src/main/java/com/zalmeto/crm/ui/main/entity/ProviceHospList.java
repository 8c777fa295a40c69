/*
 * Holds a list of Hospital records in orgList on top of CRMBaseEntity.
 */
package com.zalmeto.crm.ui.main.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.ArrayList;

public class ProviceHospList extends CRMBaseEntity {
	public ArrayList<Hospital> orgList;
}
