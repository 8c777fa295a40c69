/*
 * Holds a user's personal details along with the choice lists for sex and ID type; sexCode and
 * idTypeId share their names with fields of the entries in sexList and idTypeList.
 */
package com.zalmeto.crm.ui.user.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

public class PersonalInfoEntity extends CRMBaseEntity {
    public String name;
    public String birthdate;
    public String age;
    public String sexCode;
    public List<SexEntity> sexList;
    public String idTypeId;
    public List<IdTypeEntity> idTypeList;
    public String idNo;
    public String mobilePhoneNo;
    public String mioNo;
    public String nickname;
    public String imagePath;

    /**
     * This is a non-static inner class, so creating an instance needs an enclosing
     * PersonalInfoEntity.
     */
    public class IdTypeEntity extends CRMBaseEntity {
        public String idTypeId;
        public String idTypeDesc;
        public String validationExpression;
    }

    public class SexEntity extends CRMBaseEntity {
        public String sexDesc;
        public String sexCode;
    }

}
