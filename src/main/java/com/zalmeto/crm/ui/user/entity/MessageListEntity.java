/*
 * Groups messages by month: each Month has a description, a quantity string and its messages, and
 * each message has a type, a read flag, an origin organization and extended JSON parameters.
 */
package com.zalmeto.crm.ui.user.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

public class MessageListEntity extends CRMBaseEntity {

    public List<Month> monthList;

    public class Month {
        public String monthDesc;
        /**
         * Kept as a string; nothing here ties it to the size of messageList.
         */
        public String messageQty;
        public List<Message> messageList;
    }

    public class Message {
        public String messageId;
        public String messageType;
        public Boolean detailInd;
        public String messageTitle;
        public String messageContent;
        public String extendParamJson;
        public String createdAt;
        public Boolean readedInd;
        public String orgName;
        public String orgLogo;
    }
}
