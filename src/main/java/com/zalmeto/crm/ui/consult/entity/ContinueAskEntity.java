/*
 * Carries one questionAt string for a continued consultation session.
 */
package com.zalmeto.crm.ui.consult.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

/**
 * 继续咨询，会话时间实体类
 *
 */
public class ContinueAskEntity extends CRMBaseEntity {
    
    public String questionAt;

}
