/*
 * Names each setting in SettingsInfo; toString maps every constant to the camel-case name of the
 * matching SettingsInfo field, so PUSH_EXAM_REPORT gives "pushExamReport" rather than the constant
 * name.
 */
package com.zalmeto.crm.ui.user.entity;

public enum SettingsTypeEnum {

    HIGHER_SECURITY,
    PUSH_NEWS,
    PUSH_EXAM_REPORT,
    PUSH_LIS_REPORT,
    PUSH_CONSULTING,
    PUSH_QUIZ,
    RECIEVE_NOTICE_TIME;

    @Override
    public String toString() {
        // The empty default is returned only when a constant has no case below; every current
        // constant has one, so a new constant needs a new case or it prints as an empty string.
        String result = "";
        switch (this) {
            case HIGHER_SECURITY:
                result = "higherSecurity";
                break;
            case PUSH_NEWS:
                result = "pushNews";
                break;
            case PUSH_EXAM_REPORT:
                result = "pushExamReport";
                break;
            case PUSH_LIS_REPORT:
                result = "pushLisReport";
                break;
            case PUSH_CONSULTING:
                result = "pushConsulting";
                break;
            case PUSH_QUIZ:
                result = "pushQuiz";
                break;
            case RECIEVE_NOTICE_TIME:
                result = "recieveNoticeTime";
                break;
        }
        return result;
    }
}
