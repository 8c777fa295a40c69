package com.zalmeto.crm.config.webapi;

/**
 * 院所导航相关API
 */
public interface HospitalNavigationApi {
    /**
     *院所楼宇列表
     */
    String BUILDING_LIST = "http://app.clinic-portal.example:7000/app/v13/navigation/orgbuildinglist";

    /**
     *楼层列表
     */
    String FLOOR_LIST = "http://app.clinic-portal.example:7000/app/v13/navigation/floorlist";

    /**
     *位置列表
     */
    String LOCATION_LIST = "http://app.clinic-portal.example:7000/app/v13/navigation/locationlist";
    /**
     *位置信息
     */
    String LOCATION_INFO = "http://app.clinic-portal.example:7000/app/v13/navigation/locationinfo";

    /**
     *楼层平面图
     */
    String FLOOR_PLAN = "http://app.clinic-portal.example:7000/app/v13/navigation/floorplan";
    /**
     *院区平面图
     */
    String ORG_PLAN = "http://app.clinic-portal.example:7000/app/v13/navigation/orgplan";
    /**
     *当前院所是否显示导航图
     */
    String DISPLAY_NAVIGATION_IMAGE = "http://app.clinic-portal.example:7000/app/v13/navigation/isdisplaynavigationimage";
}
