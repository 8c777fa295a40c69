package com.zalmeto.crm.entity;

import java.io.Serializable;

/**
 * status is a Boolean object, so it can be null as well as true or false.
 */
public class CRMBaseEntity implements Serializable {

	/** 操作结果  true为成功 false为失败*/
	public Boolean status;
	/** 错误代码 */
	public String errorCode;
	/** 错误信息 */
	public String errorMessage;
	/** 成功信息 */
	public String successMessage;

}
