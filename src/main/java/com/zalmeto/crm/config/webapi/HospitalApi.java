package com.zalmeto.crm.config.webapi;

/**
 * 院所/院区/科室相关API
 */
public interface HospitalApi {
    /**
     * 院所详细信息
     */
    String CAREPROVIDER_INFO = "http://app.clinic-portal.example:7000/app/v13/org/careproviderInfo";
    /**
     *院区详细信息
     */
    String SUBSPECIALTY_INFO = "http://app.clinic-portal.example:7000/app/v13/org/subspecialtyInfo";
    /**
     *院区列表
     */
    String SUBSPECIALTY_LIST = "http://app.clinic-portal.example:7000/app/v13/org/subspecialtylist";
    /**
     *科室介绍
     */
    String INTRODUCE = "http://app.clinic-portal.example:7000/app/v13/org/introduce";


    /**
     *查询院所下属院区和科室
     */
    String SEARCH_SUB_CP = "http://app.clinic-portal.example:7000/app/v13/org/searchsubcp";

    /**
     * 查询院所所属集团
     */
    String GROUP = "http://app.clinic-portal.example:7000/app/v13/org/group";

    /**
     * 院所关注
     *
     * orgId
     */
    String CP_FOLLOW = "http://app.clinic-portal.example:7000/app/v13/org/cpfollow";

}
