/*
 * Holds the booking calendar response: a blacklist flag, an optional popup message, and a list of
 * dates, each carrying its registration slots. Each slot carries its booking state, and its
 * quantities and charge arrive as strings, not numbers.
 */
package com.zalmeto.crm.ui.booking.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 日历号次数据实体
 */
public class CalendarSchemaEntity extends CRMBaseEntity {

    public Boolean blacklistInd;
    public String popupMessage;

    public ArrayList<RegnDate> regnDateList;

    public static class RegnDate {
        public String regnDate;
        public ArrayList<RegnSchema> regnSchemaList;
    }

    public static class RegnSchema implements Serializable {
        public String regnSchemaId;
        public String regnTypeDesc;
        public String timeRangeDesc;
        public String timeRangeScope;
        public Boolean bookableInd;// 是否可预约
        public String bookedQty;// 已预约数量
        public String bookingLimitQty;// 可预约总数
        public Boolean bookedInd;// 是否已预约过当前号次
        public String charge;// 诊金
    }
}
