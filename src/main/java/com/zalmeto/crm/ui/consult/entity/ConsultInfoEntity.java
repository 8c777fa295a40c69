/*
 * Holds the consultation detail response: a list of ConsultInfo records, each with the answering
 * care provider's id, image, name and title, the message content and time, the patient's image and
 * name, and answerInd.
 */
package com.zalmeto.crm.ui.consult.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

/**
 * 咨询详情实体类
 *
 */
public class ConsultInfoEntity extends CRMBaseEntity {
    
    public List<ConsultInfo> infoList;

    public static class ConsultInfo {
        
        public String  answerCpId;
        
        public String answerCpImagePath;
        
        public String answerCpName;

        public String answerCpPostionalTitle;
        
        public String consultingContent;
        
        public String consultingTime;
        
        public String patientImagePath;

        public String contentTitle;
        
        public String patientName;
        
        /**
         * Boxed Boolean, so it can be null, and unboxing a null would throw.
         */
        public Boolean answerInd;
    }

}
