/*
 * Lists followed hospitals as organizations, each with a logo path, a level flag and an address.
 */
package com.zalmeto.crm.ui.user.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

public class FollowHospitalEntity extends CRMBaseEntity {
    public List<FollowHospital_OrgList> orgList;

    public class FollowHospital_OrgList extends CRMBaseEntity {
        public String orgId;
        public String orgName;
        public String logoPath;
        public Boolean orgLevelInd;
        public String address;
        /**
         * This is a primitive boolean, so it defaults to false, unlike the Boolean orgLevelInd,
         * which stays null until set.
         */
        public boolean isEdit;
    }
}
