/*
 * Carries a flat list of charge groups, each only a code and a description, with no paging fields
 * because it extends CRMBaseEntity directly.
 */
package com.zalmeto.crm.ui.query.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

public class ChargeGroupMstrListEntity extends CRMBaseEntity {

    public static class ChargeGroupMstrEntity {

        public String groupCode;
        public String groupDesc;
    }

    public List<ChargeGroupMstrEntity> groupList;


}
