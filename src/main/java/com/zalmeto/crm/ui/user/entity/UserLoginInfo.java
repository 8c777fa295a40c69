/*
 * Holds the logged-in user's session and profile data: the app user, session and user ids,
 * identity details, contact numbers, an active flag, an image path and the birthdate, with age and
 * sex as strings.
 */
package com.zalmeto.crm.ui.user.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

public class UserLoginInfo extends CRMBaseEntity {
    public String appUserId;
    public String loginSessionId;
    public String userId;
    public String name;
    public String age;
    public String sexDesc;
    public String idTypeDesc;
    public String idNo;
    public String nickname;
    public String username;
    public String mobilePhoneNo;
    public String mioNo;
    public Boolean activeInd;
    public String imagePath;
    public String birthdate;
}
