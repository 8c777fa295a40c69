/*
 * Stores hospitals through BaseDao, keeping one row per orgId, and reads back recently stored
 * ones, newest first.
 */
package com.zalmeto.crm.dao;

import android.content.Context;
import android.provider.BaseColumns;

import com.zalmeto.crm.ui.main.entity.Hospital;

import java.util.List;

public class HospitalDao extends BaseDao {
	public static final int RECENT_COUNT = 3;

	public HospitalDao(Context context) {
		super(context);
	}

	public void insert(Hospital hospital) {
		// Deleting any row with the same orgId first makes insert act as a replace rather than
		// adding a duplicate.
		delete("Hospital", buildWhere("orgId", hospital.orgId),
				null);
		insert(Hospital.TABLE_HELPER, hospital);
	}
	
	public void insert(String orgId, String orgName, Boolean orgLevelInd) {
		Hospital hospital = new Hospital();
		hospital.orgId = orgId;
		hospital.orgName = orgName;
		hospital.orgLevelInd = orgLevelInd;
		insert(hospital);
	}
	
	public List<Hospital> queryLast() {
		// The sort order string carries the paging: rows by descending _id, skipping the newest
		// one and returning the next three.
		return query(Hospital.TABLE_HELPER, null, null, null, BaseColumns._ID + " desc limit "
				+ RECENT_COUNT + " offset 1");
	}

}
