/*
 * Lists the purposes a verification code is requested for; toString returns text equal to each
 * constant's name.
 */
package com.zalmeto.crm.ui.user.entity;

public enum VerficationCodeTypeEnum {

    VCT_REGISTER,//注册
    VCT_RESET_PWD,//重置密码
    VCT_MODIFY_MPN;//修改手机号码

    @Override
    public String toString() {
        // The result stays empty only for a constant without a case below, and each current
        // constant has one.
        String result = "";
        switch (this) {
            case VCT_REGISTER:
                result = "VCT_REGISTER";
                break;
            case VCT_RESET_PWD:
                result = "VCT_RESET_PWD";
                break;
            case VCT_MODIFY_MPN:
                result = "VCT_MODIFY_MPN";
                break;
        }
        return result;
    }
}
