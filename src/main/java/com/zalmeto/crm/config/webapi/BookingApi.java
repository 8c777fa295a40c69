package com.zalmeto.crm.config.webapi;

/**
 * 预约挂号相关API
 */
public interface BookingApi {
    /**
     * 子专科排班(出诊)信息
     */
    String SUB_SCHEMA_CALENDAR = "http://app.clinic-portal.example:7000/app/v13/booking/subschemacalendar";

    /**
     * 子专科排班(出诊)列表
     */
    String SCHEMA_LIST = "http://app.clinic-portal.example:7000/app/v13/booking/subschemalist";

    /**
     * 院区列表
     */
    String SUB_LIST = "http://app.clinic-portal.example:7000/app/v13/booking/subspecialtylist";

    /**
     * 确认预约
     */
    String CONFIRM = "http://app.clinic-portal.example:7000/app/v13/booking/confirm";

    /**
     * 提示
     */
    String NOTICE = "http://app.clinic-portal.example:7000/app/v13/booking/notice";
    /**
     * 门诊医生排班列表
     */
    String CP_SCHEMA_CALENDAR = "http://app.clinic-portal.example:7000/app/v13/booking/cpschemacalendar";

    /**
     * 我的预约(挂号)列表
     */
    String MYBOOKING_LIST = "http://app.clinic-portal.example:7000/app/v13/mybooking/list";
    /**
     * 取消预约(挂号)
     */
    String MYBOOKING_CANCEL = "http://app.clinic-portal.example:7000/app/v13/mybooking/cancel";
    /**
     * 预约详情
     */
    String MYBOOKING_INFO = "http://app.clinic-portal.example:7000/app/v13/mybooking/info";
}
