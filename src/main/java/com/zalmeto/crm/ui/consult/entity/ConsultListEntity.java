/*
 * Holds one page of the consultation list: consultingList of Consult records, each with question,
 * answer, their times, organization name, answer image and answer state.
 */
package com.zalmeto.crm.ui.consult.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

/**
 *  咨询列表实体类
 *
 */
public class ConsultListEntity extends CRMBaseEntity {
    
    public List<Consult> consultingList;
    
    public static class Consult {
        
        public String answerAt;
        
        public String consultingId;
        
        public String answerContent;
        
        public String answerCpImagePath;
        
        public String orgName;

        public String question;
        
        public Boolean answerInd;
        
        public String questionAt;
        
        /**
         * A primitive boolean that defaults to false, unlike the boxed answerInd.
         */
        public boolean showDelete;
    }
}
