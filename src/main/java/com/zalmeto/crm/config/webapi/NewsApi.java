/*
 * Holds full endpoint URLs for news categories and news items. Each is a compile-time constant
 * that gets inlined into its callers, so a changed string only takes effect once those callers are
 * recompiled.
 */
package com.zalmeto.crm.config.webapi;

/**
 * The parameter names listed on each constant, such as loginSessionId, newsId and maxNewsNo, match
 * keys defined in RequestParam. NEWS_UNFOLLOW holds the same string as UserApi.CANCEL_FOLLOW_NEWS,
 * so editing one leaves the other unchanged.
 */
public interface NewsApi {
    /**
     *  资讯分类列表
     *
     *  loginSessionId
     */
    String NEWSCAT_LIST = "http://app.clinic-portal.example:7000/app/v13/newscat/list";
    /**
     * 关注资讯分类
     *
     *  loginSessionId
     *  newsCatId
     *
     */
    String NEWSCAT_FOLLOW = "http://app.clinic-portal.example:7000/app/v13/newscat/follow";
    /**
     *  取消关注资讯分类
     *
     *  loginSessionId
     *  newsCatId
     */
    String NEWSCAT_UNFOLLOW = "http://app.clinic-portal.example:7000/app/v13/newscat/unfollow";
    /**
     *  获取资讯列表
     *
     *  loginSessionId
     *  maxNewsNo
     */
    String NEWS_LIST = "http://app.clinic-portal.example:7000/app/v13/news/alllist";

    /**
     *  自动刷新获取资讯
     *
     *  loginSessionId
     *  maxNewsNo
     */
    String NEWS_AUTO_LIST = "http://app.clinic-portal.example:7000/app/v13/news/autolist";
    /**
     *  关注资讯
     *
     *  loginSessionId
     *  newsId
     */
    String NEWS_FOLLOW = "http://app.clinic-portal.example:7000/app/v13/news/follow";
    /**
     *  取消关注资讯
     *
     *  loginSessionId
     *  newsId
     */
    String NEWS_UNFOLLOW = "http://app.clinic-portal.example:7000/app/v13/mynews/unfollow";
}
