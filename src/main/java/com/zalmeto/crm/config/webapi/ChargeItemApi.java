/*
 * Holds the two full endpoint URLs for listing service-item categories and service items, both
 * under the org path segment.
 */
package com.zalmeto.crm.config.webapi;

public interface ChargeItemApi {
    /**
     * 服务项目分类列表
     */
    String CHARGEITEMCAT_LIST = "http://app.clinic-portal.example:7000/app/v13/org/chargeitemcatlist";
    /**
     * 服务项目列表
     */
    String CHARGEITEM_LIST = "http://app.clinic-portal.example:7000/app/v13/org/chargeitemlist";
}
