package com.zalmeto.crm.ui.booking.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

/**
 * 确认提交数据实体
 */
public class ConfirmEntity extends CRMBaseEntity {
}
