/*
 * Holds the nearby, followed and browsed hospital lists, plus the followed total as a string.
 */
package com.zalmeto.crm.ui.main.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.ArrayList;

public class RecommendHosplist extends CRMBaseEntity {
	public ArrayList<Hospital> nearbyList;
	public ArrayList<Hospital> followedList;
	public ArrayList<Hospital> browsedList;
	public String followedOrgTotalNum;
}
