/*
 * Carries one page of lab records, paged through the fields inherited from BaseListEntity, with
 * the same visit, patient and organization keys as the exam list.
 */
package com.zalmeto.crm.ui.query.entity;

import java.util.List;

public class LabListEntity extends BaseListEntity {

    public static class LabEntity {
        /*
        "labNo": "123",
        "hisPatientId": "123",
        "requestDatetime": "20140403153537",
        "organizationDesc": "扬州第一人民医院",
        "resultInd": false,
        "visitNo": "123",
        "labDesc": "肾功能",
        "reportNo": "123",
        "orgId": "yz",
        "reportInd": false,
        "resultSlideNo": ""
        */

        public String requestDatetime;
        public String organizationDesc;
        public String labDesc;
        public String labNo;
        public String reportNo;
        public String hisPatientId;
        public String visitNo;
        public String orgId;
        /**
         * Primitive boolean, so a record without this value reads as false, never null.
         */
        public boolean reportInd;
    }


    /**
     * Null until set; a caller must test it before iterating.
     */
    public List<LabEntity> labList;
}
