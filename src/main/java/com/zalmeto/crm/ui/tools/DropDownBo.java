/*
 * Plain holder for one drop-down choice: a code, a primary id, Chinese and English short texts, a
 * general description, a related item and a relation flag, each read and written through its own
 * getter and setter with no checks.
 */
package com.zalmeto.crm.ui.tools;

//下拉框业务对象
public class DropDownBo {
	
	//币种代码
	private String code;
	//显示主键
	private String primaryId;
	//中文简称
	private String descCN;
	//英文简称
	private String descEN;
	//转义描述
	private String normalDesc;
	//和其他项有关
	private String relationItem;
	
	/**
	 * Stays false until setRelationFlag is called.
	 */
	private boolean relationFlag;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getPrimaryId() {
		return primaryId;
	}
	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}
	public String getDescCN() {
		return descCN;
	}
	public void setDescCN(String descCN) {
		this.descCN = descCN;
	}
	public String getDescEN() {
		return descEN;
	}
	public void setDescEN(String descEN) {
		this.descEN = descEN;
	}
	public String getNormalDesc() {
		return normalDesc;
	}
	public void setNormalDesc(String normalDesc) {
		this.normalDesc = normalDesc;
	}
	public String getRelationItem() {
		return relationItem;
	}
	public void setRelationItem(String relationItem) {
		this.relationItem = relationItem;
	}
	/**
	 * Read through an "is" getter, as the bean naming convention uses for boolean properties.
	 */
	public boolean isRelationFlag() {
		return relationFlag;
	}
	public void setRelationFlag(boolean relationFlag) {
		this.relationFlag = relationFlag;
	}

}
