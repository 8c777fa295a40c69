/*
 * Wraps a single verification code string.
 */
package com.zalmeto.crm.ui.user.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

public class UserVerificationCodeInfo extends CRMBaseEntity {
    public String verificationCode;
}
