/*
 * Holds the full endpoint URLs for version checks, account and login, settings, personal follow
 * lists, feedback and message-centre calls. They sit under several path segments (sys, set, login,
 * patient, mypacandact, myorg, mydoctor, mynews, booking, messagecenter) of one shared host, port
 * and prefix. That prefix is written out in every constant, so moving the server means editing
 * each string here and in the sibling interfaces. As interface fields these are compile-time
 * constants inlined into callers, which need recompiling after any change.
 */
package com.zalmeto.crm.config.webapi;

/**
 * CANCEL_FOLLOW_NEWS holds the same string as NewsApi.NEWS_UNFOLLOW. CP_SCHEMA_SUB_LIST uses the
 * booking segment that BookingApi's constants use. Related endpoints are therefore split across
 * interfaces, and a changed path may need matching edits elsewhere. Password reset lives under set
 * while password recovery lives under login, and registration, logon and the username checks
 * likewise span the login and sys segments. The follow lists for hospitals, doctors and news each
 * sit under their own segment, each beside its matching unfollow call.
 */
public interface UserApi {
    /**
     * 检测版本更新
     */
    String CHECK_VERSION = "http://app.clinic-portal.example:7000/app/v13/sys/checkversion";
    /**
     * 获取用户基本信息
     */
    String GET_PERSONAL_INFO = "http://app.clinic-portal.example:7000/app/v13/set/getpersonalinfo";
    /**
     * 保存用户基本信息
     */
    String EDIT_PERSONAL_INFO = "http://app.clinic-portal.example:7000/app/v13/set/editpersonalinfo";

    /**
     * 获取设置信息
     */
    String GET_SETTINGS_INFO = "http://app.clinic-portal.example:7000/app/v13/set/info";
    /**
     * 保存设置信息
     */
    String SET_SETTINGS_INFO = "http://app.clinic-portal.example:7000/app/v13/set/setinfo";

    /**
     * 修改密码
     */
    String RESET_PASSWORD = "http://app.clinic-portal.example:7000/app/v13/set/resetpassword";
    /**
     * 找回密码
     */
    String FIND_PASSWORD = "http://app.clinic-portal.example:7000/app/v13/login/findpassword";


    /**
     * 重置登录手机号码
     */
    String RESET_MOBILE_PHONE_NO = "http://app.clinic-portal.example:7000/app/v13/set/resetmobilephoneno";


    /**
     * 更新头像
     */
    String UPLOAD_AVATAR = "http://app.clinic-portal.example:7000/app/v13/set/uploadavatar";
    /**
     * 生成验证码并发送信息
     */
    String GEN_VERFICATION_CODE = "http://app.clinic-portal.example:7000/app/v13/sys/genverficationcode";


    /**
     * 校验密码
     */
    String VALIDATE_PASSWORD = "http://app.clinic-portal.example:7000/app/v13/set/validatepassword";
    /**
     * 注册
     */
    String REGISTER = "http://app.clinic-portal.example:7000/app/v13/login/reg";
    /**
     * 判断该用户是否存在
     */
    String VERIFY_USERNAME = "http://app.clinic-portal.example:7000/app/v13/sys/verifyusername";
    /**
     * 校验登录名的用户名是否合法
     */
    String VALIDATE_USERNAME = "http://app.clinic-portal.example:7000/app/v13/sys/validateusername";
    /**
     * 登陆
     */
    String LOGIN = "http://app.clinic-portal.example:7000/app/v13/login/logon";
    /**
     * 功能列表
     */
    String FUNCTION_LIST = "http://app.clinic-portal.example:7000/app/v13/patient/functionlist";
    /**
     * 每个功能介绍
     */
    String FUNCTION_INTRO = "http://app.clinic-portal.example:7000/app/v13/sys/functionintro";
    /**
     * 登陆协议
     */
    String PROTOCOL = "http://app.clinic-portal.example:7000/app/v13/sys/protocol";
    /**
     * 我的购买列表
     */
    String MY_BUY_LIST = "http://app.clinic-portal.example:7000/app/v13/mypacandact/buylist";
    /**
     * 我的关注列表(这里的关注包含套餐和活动)
     */
    String MY_FOLLOW_LIST = "http://app.clinic-portal.example:7000/app/v13/mypacandact/followlist";

    /**
     * 我的关注医院列表
     */
    String FOLLOW_HOSPITAL_LIST = "http://app.clinic-portal.example:7000/app/v13/myorg/followlist";

    /**
     * 取消关注医院
     */
    String CANCEL_FOLLOW_HOSPITAL = "http://app.clinic-portal.example:7000/app/v13/myorg/unfollow";

    /**
     * 我的关注医生列表
     */
    String FOLLOW_DOCTOR_LIST = "http://app.clinic-portal.example:7000/app/v13/mydoctor/followlist";

    /**
     * 取消关注医生
     */
    String CANCEL_FOLLOW_DOCTOR = "http://app.clinic-portal.example:7000/app/v13/mydoctor/unfollow";
    /**
     * 我的资讯列表
     */
    String MY_NEWS_LIST = "http://app.clinic-portal.example:7000/app/v13/mynews/followlist";
    /**
     * 取消关注资讯
     */
    String CANCEL_FOLLOW_NEWS = "http://app.clinic-portal.example:7000/app/v13/mynews/unfollow";
    /**
     * 查询院所门诊排班列表
     */

    String CP_SCHEMA_SUB_LIST = "http://app.clinic-portal.example:7000/app/v13/booking/cpschemasublist";


    /**
     * 意见反馈
     */
    String FEEDBACK = "http://app.clinic-portal.example:7000/app/v13/sys/feedback";
    /**
     * 消息中心-个数
     */
    String MESSAGE_COUNT = "http://app.clinic-portal.example:7000/app/v13/messagecenter/count";

    /**
     * 消息中心-消息列表
     */
    String MESSAGE_LIST = "http://app.clinic-portal.example:7000/app/v13/messagecenter/messagelist";

    /**
     * 消息中心-收到推播消息后的跳转
     */
    String PUSH_DETAIL = "http://app.clinic-portal.example:7000/app/v13/messagecenter/pushmesssage";

    /**
     * 消息中心-阅读后更新已读状态
     */
    String UPDATE_READED = "http://app.clinic-portal.example:7000/app/v13/messagecenter/updatereaded";

}
