package com.zalmeto.crm.config.webapi;

/**
 * 首页相关API
 */
public interface HomepageApi {
    /**
     * 首页主要信息
     */
    String MAIN_INFO = "http://app.clinic-portal.example:7000/app/v13/homepage/maininfo";
    /**
     * 首页最新资讯列表
     */
    String NEWSLIST = "http://app.clinic-portal.example:7000/app/v13/homepage/newslist";

    /**
     *  获取首页最新活动套餐
     */
    String PACKAGES_AND_ACTIVITIES = "http://app.clinic-portal.example:7000/app/v13/homepage/packagesandactivities";

    /**
     * 首页医院关注
     */
    String FOLLOW = "http://app.clinic-portal.example:7000/app/v13/homepage/follow";
    /**
     * 首页医院取消关注
     */
    String UNFOLLOW = "http://app.clinic-portal.example:7000/app/v13/homepage/unfollow";

}
