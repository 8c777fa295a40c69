package com.zalmeto.crm.config.webapi;

/**
 * 问诊服务相关API
 */
public interface ConsultApi {
    /**
     *问诊列表
     */
    String CONSULT_LIST = "http://app.clinic-portal.example:7000/app/v13/consulting/list";
    /**
     *问诊详情
     */
    String CONSULT_INFO = "http://app.clinic-portal.example:7000/app/v13/consulting/info";
    /**
     *我要提问
     */
    String ASK = "http://app.clinic-portal.example:7000/app/v13/consulting/ask";
    /**
     *我的问题列表
     */
    String MY_CONSULT_LIST = "http://app.clinic-portal.example:7000/app/v13/myconsulting/list";
    /**
     *继续提问
     */
    String CONTINUE_ASK = "http://app.clinic-portal.example:7000/app/v13/myconsulting/continueask";
    /**
     *我的问诊删除
     */
    String DELETE = "http://app.clinic-portal.example:7000/app/v13/consulting/delete";
}
