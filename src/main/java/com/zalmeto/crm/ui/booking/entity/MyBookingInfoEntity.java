package com.zalmeto.crm.ui.booking.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

/**
 * 已预约信息数据实体
 */
public class MyBookingInfoEntity extends CRMBaseEntity {
    /**
     * Every date, time and amount here arrives as a string in the server's format. Parse it before
     * comparing or doing arithmetic.
     */
    public String regnBookingId;// 预约记录id
    public String hisRegnBookingNo;// his返回的挂号号码
    public String username;// 姓名
    public String sexDesc;// 性别
    public String idTypeDesc;// 证件类型
    public String idNo;// 证件号
    public String mobilePhoneNo;// 手机号
    public String orgId;// 机构id
    public String regnTypeId;// 号别id
    public String regnTypeDesc;// 号别描述
    public String timeRangeName;// 时间段描述
    public String bookingDate;// 预约日期
    public String recommendedCheckIn;// 建议签到时间
    public String charge;// 诊金
    public String regnStatus;// 挂号状态
    public String cancelReason;// 取消原因
    public String careproviderId;// 岗位(医生)id
    public String careproviderName;// 岗位(医生)姓名
    public String subspecialtyId;// 科室id
    public String subspecialtyName;// 科室
    public String waitingSequenceNo;// 候诊号
    public String visitDatetime;// 就诊时间
    public String missDatetime;// 过号时间
    public String cancelDatetime;// 预约取消时间
    public String creatBy;// 预约人id
    public String cancelBy;// 预约取消人id
    public String creatDatetime;// 预约创建时间
    public String bookingType;// 预约类型
    /**
     * This is a Boolean wrapper, so it is null when the field is absent. Unboxing it to a boolean
     * then throws.
     */
    public Boolean bookingAgainInd;// 单个预约记录是否可以再次预约
}
