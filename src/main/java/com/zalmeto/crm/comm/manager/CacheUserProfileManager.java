/*
 * Holds the signed-in user's profile fields and function lists in memory for the life of the
 * process, shared through one lazily created instance. setUserProfile fills the basic identity
 * fields in one call, and the other setters update single fields. Nothing is persisted or
 * validated here, and every getter returns null until its field has been set.
 */
package com.zalmeto.crm.comm.manager;

import com.zalmeto.crm.ui.main.entity.MainInfo;
import com.zalmeto.crm.ui.user.entity.FunctionListEntity;

import java.util.Date;
import java.util.List;

/**
 * 缓存返回值管理类 
 */
public class CacheUserProfileManager {

    /** 单例对象实例 */
    private static CacheUserProfileManager mCacheUserProfileManager = null;

    /** 用户名 */
    private String name;
    /** 手机号码 */
    private String mobilePhoneNo;
    /** 用户性别 */
    private String sexDesc;
    /** 更高安全日期 */
    private Date higherSecurityDate;
    /** 证件类型 */
    private String idTypeDesc;
    /** MIO号码 */
    private String mioNo;
    /** 关注的机构数量 */
    private Integer followedOrgTotalNum;
    /** 出生日期 */
    private String    birthdate;
    /** 证件号码 */
    private String    idNo;
    /** 版本号 */
    private String    versionNo;
    /** 更新标志 */
    private Boolean   updateInd;
    /** 反馈意见 */
    private String 	feedbackProposal;
    /** 显示图片标志 */
    private String    displayImageInd;
    /** 激活 */
    private Boolean   activeInd;
    /** 功能列表 */
    private List<MainInfo.Function> functionList;
    
    /**
     * Kept apart from functionList; setting one never touches the other.
     */
    private FunctionListEntity mFunctionListEntity;
    public static CacheUserProfileManager getInstance() {
        // Created on the first call and then kept in the static field, so every caller reads and
        // writes the same values.
        if (mCacheUserProfileManager == null) {
            mCacheUserProfileManager = new CacheUserProfileManager();
        }
        return mCacheUserProfileManager;
    }

    private CacheUserProfileManager() {
    }
    

    /**
     * Overwrites these eight fields together, null arguments included, and birthDate is stored in
     * birthdate. higherSecurityDate, versionNo, updateInd, feedbackProposal, displayImageInd,
     * followedOrgTotalNum and both function fields keep whatever they held before.
     */
    public void setUserProfile(String name, String mobilePhoneNo, String sexDesc, String birthDate, String idTypeDesc, String idNo, String mioNo, Boolean activeInd) {
        this.name = name;
        this.mobilePhoneNo = mobilePhoneNo;
        this.sexDesc = sexDesc;
        this.birthdate = birthDate;
        this.idTypeDesc = idTypeDesc;
        this.idNo = idNo;
        this.mioNo = mioNo;
        this.activeInd = activeInd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobilePhoneNo() {
        return mobilePhoneNo;
    }

    public void setMobilePhoneNo(String mobilePhoneNo) {
        this.mobilePhoneNo = mobilePhoneNo;
    }

    public String getSexDesc() {
        return sexDesc;
    }

    public void setSexDesc(String sexDesc) {
        this.sexDesc = sexDesc;
    }

    public Date getHigherSecurityDate() {
        return higherSecurityDate;
    }

    public void setHigherSecurityDate(Date higherSecurityDate) {
        this.higherSecurityDate = higherSecurityDate;
    }

    public String getIdTypeDesc() {
        return idTypeDesc;
    }

    public void setIdTypeDesc(String idTypeDesc) {
        this.idTypeDesc = idTypeDesc;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getMioNo() {
        return mioNo;
    }

    public void setMioNo(String mioNo) {
        this.mioNo = mioNo;
    }

    /**
     * Returns the Boolean wrapper, which is null until set; unboxing it into a boolean at that
     * point throws NullPointerException.
     */
    public Boolean getActiveInd() {
        return activeInd;
    }

    public void setActiveInd(Boolean activeInd) {
        this.activeInd = activeInd;
    }

    public String getFeedbackProposal() {
        return feedbackProposal;
    }

    public void setFeedbackProposal(String feedbackProposal) {
        this.feedbackProposal = feedbackProposal;
    }

    public Boolean getUpdateInd() {
        return updateInd;
    }

    public void setUpdateInd(Boolean updateInd) {
        this.updateInd = updateInd;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public List<MainInfo.Function> getFunctionList() {
        // Returns the stored list itself, so changes made through it are seen by every other
        // caller.
        return functionList;
    }

    public void setFunctionList(List<MainInfo.Function> functionList) {
        // Stores the caller's list reference as it is, without copying.
        this.functionList = functionList;
    }

	public FunctionListEntity getFunctionListEntity() {
		return mFunctionListEntity;
	}

	public void setFunctionListEntity(FunctionListEntity _mFunctionListEntity) {
		this.mFunctionListEntity = _mFunctionListEntity;
	}

	public String getDisplayImageInd() {
		return displayImageInd;
	}

	public void setDisplayImageInd(String displayImageInd) {
		this.displayImageInd = displayImageInd;
	}

    /**
     * Null until set, like the other wrapper fields; unboxing it into an int throws
     * NullPointerException.
     */
    public Integer getFollowedOrgTotalNum() {
        return followedOrgTotalNum;
    }

    public void setFollowedOrgTotalNum(Integer followedOrgTotalNum) {
        this.followedOrgTotalNum = followedOrgTotalNum;
    }
}
