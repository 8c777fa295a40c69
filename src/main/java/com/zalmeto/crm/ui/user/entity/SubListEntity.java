/*
 * Lists subspecialties, each with an id, a name and an icon code.
 */
package com.zalmeto.crm.ui.user.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

public class SubListEntity extends CRMBaseEntity {

    public List<Sub> subspecialtyList;

    public class Sub {
        public String subId;
        public String name;
        public String iconCode;
    }
}
