/*
 * Carries one page of sub-queue rows as public fields, with a query token, a current time, a page
 * number and a page quantity beside the row list; inInd is a boxed Boolean, so it can also be
 * null.
 */
package com.zalmeto.crm.ui.queue.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

public class SubQueueListEntity extends CRMBaseEntity {

    public String queryToken;
    public String currentTime;
    public int pageNo;
    public int pageQty;
    public List<SubQueueEntity> subqueueList;

    public static class SubQueueEntity {
        public String subqueueName;
        public Boolean inInd;
        public String currentNo;
        public String patientName;
        public String patientQueueNo;
        public String totalQty;
        public String preQty;
        public String imagePath;
    }

}
