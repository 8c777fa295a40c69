/*
 * Holds the current user's booking list and the tab the screen should select by default; each
 * Booking row keeps only the summary fields shown in a list item.
 */
package com.zalmeto.crm.ui.booking.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

/**
 * 已预约列表数据实体
 */
public class MyBookingListEntity extends CRMBaseEntity {

    public String defaultTabOption;

    public List<Booking> bookingList;

    public class Booking {
        public String regnBookingId;
        public String hisRegnBookingNo;
        public String careproviderName;
        public String subspecialtyName;
        public String timeRangeName;
        public String regnDate;
        public String regnStatus;
        public String orgName;
    }
}
