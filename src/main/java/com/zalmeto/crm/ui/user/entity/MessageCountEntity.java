/*
 * Holds the unread push and message totals, both kept as strings rather than numbers.
 */
package com.zalmeto.crm.ui.user.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

public class MessageCountEntity extends CRMBaseEntity {
    public String unreadedPushTotal;
    public String unreadedMessageTotal;

}
