/*
 * Carries a version-check result: the update and forced-update flags, the version number, the
 * product name and a URL.
 */
package com.zalmeto.crm.ui.user.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

public class CheckVersionEntity extends CRMBaseEntity {

    public Boolean updateInd;//true:有新版本, false:无新版本
    public String versionNo;
    public String productName;
    public String url;
    public Boolean forceUpdateInd;//true:强制升级, false:不强制升级

}
