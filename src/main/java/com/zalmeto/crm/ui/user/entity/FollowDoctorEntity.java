/*
 * Models followed doctors grouped by organization: the outer list holds organizations, and each
 * one carries its own list of care providers, which repeat the organization's id and name.
 */
package com.zalmeto.crm.ui.user.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

public class FollowDoctorEntity extends CRMBaseEntity {

    public List<FollowDoctor_OrgList> orgList;

    public class FollowDoctor_OrgList extends CRMBaseEntity {
        public String orgId;
        public String orgName;
        public List<FollowDoctor_CareproviderList> careproviderList;
    }

    public class FollowDoctor_CareproviderList extends CRMBaseEntity {
        public String careproviderId;
        public String careproviderName;
        public String positionalTitle;
        public String orgId;
        public String orgName;
        public String subspecialtyId;
        public String subspecialtyName;
        public String imagePath;
        public String introduce;
        public Boolean bookingInd;
        /**
         * Both flags start as false rather than null, so they can be unboxed without a null check
         * before anything sets them.
         */
        public Boolean isGroupHeader = false;
        public Boolean isEdit = false;
    }

}
