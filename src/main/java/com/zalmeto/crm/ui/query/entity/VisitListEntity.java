/*
 * Carries one page of visits with paging from BaseListEntity. Each VisitEntity itself extends
 * CRMBaseEntity, unlike the item classes of the other lists, so it also carries whatever fields
 * that base class holds.
 */
package com.zalmeto.crm.ui.query.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

public class VisitListEntity extends BaseListEntity {


    public static class VisitEntity extends CRMBaseEntity {
        /*
        "visitNo": "00001",
                "hisPatientId": "00001",
                "adminDatetime": "20140505093440",
                "dischargeDatetime": "20140505151403",
                "organizationDesc": "扬州第一人民医院",
                "subspecialtyDesc": "耳鼻咽喉",
                "diagnosisDesc": "慢性浆液性中耳炎",
                "opFlag": false,
                "regnTypeDesc": "住院",
                "orgId": "yz"
                "adminDatetimeDesc":"2014-08-05"
                */
        public String visitNo;
        public String hisPatientId;
        /**
         * This field and dischargeDatetime keep the compact all-digit form shown in the sample,
         * while adminDatetimeDesc holds a separate display form, so neither needs parsing to the
         * other.
         */
        public String adminDatetime;
        public String dischargeDatetime;
        public String adminDatetimeDesc;
        public String organizationDesc;
        public String subspecialtyDesc;
        public String regnTypeDesc;
        public String diagnosisDesc;
        /**
         * Primitive boolean, so a visit without this value reads as false.
         */
        public boolean opFlag;
        public String careproviderName;
        public String orgId;

    }


    public List<VisitEntity> visitList;
}
