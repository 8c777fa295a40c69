/*
 * Holds the full endpoint URLs for recommended hospitals, the province list, the hospitals in one
 * province and hospital search. All four sit under the homepage path segment that HomepageApi also
 * uses.
 */
package com.zalmeto.crm.config.webapi;

public interface SelectHospitalApi {
    /**
     * 获取推荐医院列表
     */
    String RECOMMENDHOSP_LIST = "http://app.clinic-portal.example:7000/app/v13/homepage/recommendhosplist";


    /**
     *  查询省份列表
     */
    String PROVINCE_LIST = "http://app.clinic-portal.example:7000/app/v13/homepage/provincelist";
    /**
     *  获取某个省的医院列表
     */
    String PROVICE_HOSPLIST = "http://app.clinic-portal.example:7000/app/v13/homepage/provinceorglist";
    /**
     *  搜索医院
     */
    String SEARCH_HOSP = "http://app.clinic-portal.example:7000/app/v13/homepage/searchorg";

}
