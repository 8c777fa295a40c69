/*
 * Carries one page of exam records, paged through the fields from BaseListEntity. Each record
 * holds keys for its visit, patient and organization, and reportInd is a primitive boolean that
 * reads false when not set.
 */
package com.zalmeto.crm.ui.query.entity;

import java.util.List;

public class ExamListEntity extends BaseListEntity {

    public static class ExamEntity {
        public String examNo;
        public String examName;
        public String reportNo;
        public String requestDatetime;
        public String organizationDesc;
        public String hisPatientId;
        public String visitNo;
        public String orgId;
        public boolean reportInd;
    }


    public List<ExamEntity> examList;
}
