/*
 * Defines the message type codes as string constants whose values equal their names; the first
 * group covers hospital content and reports, and the second covers blacklist and booking events.
 */
package com.zalmeto.crm.ui.user.entity;

public interface MessageType {

    String MST_NEWS = "MST_NEWS";//资讯,医院/最新资讯
    String MST_QUIZ = "MST_QUIZ";//问卷,医院/满意度调查、儿童体格调查
    String MST_EXAM = "MST_EXAM";//检查报告,医院/检查体检
    String MST_LAB = "MST_LAB";//检验报告,医院/检验
    String MST_VISIT_ALERT = "MST_VISIT_ALERT";//就诊提醒,病历
    String MST_CONSULTING = "MST_CONSULTING";//院内消息

    String MST_BK_BLKLIST_ENTER = "MST_BK_BLKLIST_ENTER";//进入黑名单
    String MST_BK_BLKLIST_LEFT = "MST_BK_BLKLIST_LEFT";//退出黑名单
    String MST_BK_BLKLIST_ALERT = "MST_BK_BLKLIST_ALERT";//黑名单警告提醒
    String MST_BOOKING_CANCEL = "MST_BOOKING_CANCEL";//预约取消
    String MST_BOOKING_CONFIRM = "MST_BOOKING_CONFIRM";//预约确认
}
