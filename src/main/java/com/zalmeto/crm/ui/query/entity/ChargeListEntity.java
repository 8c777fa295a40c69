/*
 * Carries one page of charge items together with per-group subtotals and an overall total, and
 * takes its paging fields from BaseListEntity. Each ChargeEntity repeats its group's code,
 * description and amount, so a list can be grouped or given group headings without a lookup in
 * groupList.
 */
package com.zalmeto.crm.ui.query.entity;

import java.util.List;

public class ChargeListEntity extends BaseListEntity {

    public static class ChargeGroupEntity {
        /*
         "groupCode": "上",
         "groupAmount": 121,
         "groupDesc": "腔镜",
         */

        public String groupCode;//"groupCode": "上",
        /**
         * Boxed Double, so an absent amount stays null, and reading it into a double would then
         * throw a NullPointerException.
         */
        public Double groupAmount;//"groupAmount": 121,
        public String groupDesc;//"groupDesc": "腔镜",
    }

    /**
     * Each item keeps only a subset of the sample fields above; any sample key without a field
     * here has nowhere to go.
     */
    public static class ChargeEntity {
        /*
         "adviceType": "GENERAL",
                 "amount": 22,
                 "chargeItemCode": "氯倍他索甲乳",
                 "chargeItemDesc": "氯倍他索甲乳",
                 "groupCode": "上",
                 "groupAmount": 441,
                 "groupDesc": "腔镜",
                 "isGroup": false,
                 "mioClassColor": "#66ff66",
                 "mioClassDesc": "乙类自费",
                 "orderEntdt": "20140718142436",
                 "orderItemCode": "021700002314",
                 "paidDatetime": "20140728",
                 "qty": 12,
                 "regnType": "OP",
                 "spec": "20g",
                 "unitCode": "支",
                 "unitPrice": "1.8333",
                 "uomDesc": "支",
                 "vatRate": 1.7,
                 "isParent": false
         */

        public Double amount;//"amount": 22,
        public Double qty;//"qty": 12,
        public String spec;//"spec": "20g",
        /**
         * Kept as a String, unlike amount and qty, so a price such as "1.8333" keeps exactly the
         * digits it was given.
         */
        public String unitPrice;//"unitPrice": "1.8333",
        public String uomDesc;//"uomDesc": "支",
        public String chargeItemDesc;//"chargeItemDesc": "氯倍他索甲乳",
        public String mioClassDesc;//"mioClassDesc": "乙类自费",
        public String mioClassColor;//"mioClassColor": "#66ff66",
        public Double groupAmount;//"groupAmount": 441,
        /**
         * Primitive boolean, so an entry without this value reads as false.
         */
        public boolean isGroup;//"isGroup": false,
        public String groupCode;//"groupCode": "上",
        public String groupDesc;//"groupDesc": "腔镜",
        public String paidDatetime;//"paidDatetime": "20140728",
    }

    public List<ChargeEntity> chargeList;
    public List<ChargeGroupEntity> groupList;
    /**
     * Boxed, so it is null until set; a caller must check it before doing arithmetic with it.
     */
    public Double totalAmount;

}
