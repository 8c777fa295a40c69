/*
 * Holds the full endpoint URLs for activity categories, listing, detail, following, sign-up and
 * cancellation. The browsing, follow and sign-up calls use the activity segment. The
 * purchase-detail and cancel calls use mypacandact, the same segment SoldPackageApi uses for its
 * matching package calls.
 */
package com.zalmeto.crm.config.webapi;

/**
 * BUY_FREE_ACTIVITY and BUY_PAY_ACTIVITY point at different paths, register and alipay/pay.
 * Choosing between them decides which server handler receives the sign-up.
 */
public interface SoldActivityApi {
    /**
     * 活动分类列表
     */
    String CATLIST = "http://app.clinic-portal.example:7000/app/v13/activity/catlist";
    /**
     * 活动列表
     */
    String LIST = "http://app.clinic-portal.example:7000/app/v13/activity/list";
    /**
     * 活动详情
     */
    String SHOW = "http://app.clinic-portal.example:7000/app/v13/activity/show";
    /**
     * 购买/报名详情
     */
    String SHOW_BUY = "http://app.clinic-portal.example:7000/app/v13/mypacandact/buyactinfo";
    /**
     * 免费报名活动
     */
    String BUY_FREE_ACTIVITY = "http://app.clinic-portal.example:7000/app/v13/activity/register";
    /**
     * 付费报名活动
     */
    String BUY_PAY_ACTIVITY = "http://app.clinic-portal.example:7000/app/v13/activity/alipay/pay";
    /**
     * 取消报名
     */
    String CANCEL_FREE_ACTIVITY = "http://app.clinic-portal.example:7000/app/v13/mypacandact/cancelregister";
    /**
     * 关注活动
     */
    String FOLLOW_ACTIVITY = "http://app.clinic-portal.example:7000/app/v13/activity/follow";
    /**
     * 取消关注活动
     */
    String UNFOLLOW_ACTIVITY = "http://app.clinic-portal.example:7000/app/v13/activity/unfollow";
    /**
     * 用Webview显示活动
     */
    String WEBVIEW_SHOW = "http://app.clinic-portal.example:7000/app/v13/activity/detail";
}
