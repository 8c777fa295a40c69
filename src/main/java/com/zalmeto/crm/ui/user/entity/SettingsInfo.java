/*
 * Holds the user's settings: a security flag, five push switches and a notice-time string; each
 * field name equals a string that SettingsTypeEnum.toString returns.
 */
package com.zalmeto.crm.ui.user.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

public class SettingsInfo extends CRMBaseEntity {
    public Boolean higherSecurity;
    public Boolean pushNews;
    public Boolean pushExamReport;
    public Boolean pushLisReport;
    public Boolean pushConsulting;
    public Boolean pushQuiz;
    public String recieveNoticeTime;
}
