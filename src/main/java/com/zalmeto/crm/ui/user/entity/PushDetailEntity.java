/*
 * Holds the detail of one push message: its type, title, content, extended JSON parameters, sender
 * name and a detail flag.
 */
package com.zalmeto.crm.ui.user.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

public class PushDetailEntity  extends CRMBaseEntity {
    public Boolean detailInd;
    public String messageType;//详"MessageType"
    public String messageTitle;
    public String messageContent;
    public String extendParamJson;
    public String pushUserName;
}
