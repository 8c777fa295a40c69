package com.zalmeto.crm.config.webapi;

/**
 * Http Post 请求中Key对应的值
 */
public interface ResponseParam {
    /**
     *  App主题
     */
    interface MainNewsType {

        /**
         *  新闻
         */
        String NEWS = "news";

        /**
         *  套餐
         */
        String PACKAGES = "packages";

        /**
         *   活动
         */
        String ACTIVITIES = "activities";
    }
}
