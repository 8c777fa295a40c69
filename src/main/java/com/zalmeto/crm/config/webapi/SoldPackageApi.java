package com.zalmeto.crm.config.webapi;

/**
 * 已购买套餐相关的API
 */
public interface SoldPackageApi {
    /**
     * 套餐分类列表
     */
    String CATLIST = "http://app.clinic-portal.example:7000/app/v13/package/catlist";
    /**
     * 套餐详情
     */
    String SHOW = "http://app.clinic-portal.example:7000/app/v13/package/show";
    /**
     * 套餐列表
     */
    String LIST = "http://app.clinic-portal.example:7000/app/v13/package/list";
    /**
     * 购买详情
     */
    String BUY_SHOW = "http://app.clinic-portal.example:7000/app/v13/mypacandact/buypacinfo";
    /**
     * 购买套餐
     */
    String BUY_FREE_PACKAGE = "http://app.clinic-portal.example:7000/app/v13/package/buy";
    /**
     * 取消购买套餐
     */
    String CANCEL_FREE_PACKAGE = "http://app.clinic-portal.example:7000/app/v13/mypacandact/cancelbuy";
    /**
     * 付费购买套餐
     */
    String BUY_PAY_PACKAGE = "http://app.clinic-portal.example:7000/app/v13/package/alipay/pay";
    /**
     * 关注套餐
     */
    String FOLLOW_PACKAGE = "http://app.clinic-portal.example:7000/app/v13/package/follow";
    /**
     * 取消关注套餐
     */
    String UNFOLLOW_PACKAGE = "http://app.clinic-portal.example:7000/app/v13/package/unfollow";
    /**
     * 用Webview显示套餐
     */
    String WEBVIEW_SHOW = "http://app.clinic-portal.example:7000/app/v13/package/detail";
}
