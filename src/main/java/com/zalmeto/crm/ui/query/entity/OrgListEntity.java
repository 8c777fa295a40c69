/*
 * Carries a list of organizations; it extends CRMBaseEntity rather than BaseListEntity, so its
 * only paging value is the String pageNo below.
 */
package com.zalmeto.crm.ui.query.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

public class OrgListEntity extends CRMBaseEntity {
    public static class OrgEntity {
        /*
         "address": "扬州市文昌中路98号",
         "enableInd": true,
         "level": "3甲",
         "orgName": "扬州第一人民医院",
         "orgId": "s036",
         "registerCharge": true
         */

        public String address;
        /**
         * Boxed Boolean, so it can be null as well as true or false, and must be tested before
         * unboxing.
         */
        public Boolean enableInd;
        public String level;
        public String logoPath;
        public String orgId;
        public String orgName;
    }


    public List<OrgEntity> orgList;
    public String pageNo;

}
