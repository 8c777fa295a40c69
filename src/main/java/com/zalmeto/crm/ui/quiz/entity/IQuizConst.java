package com.zalmeto.crm.ui.quiz.entity;

/**
 * 点评常量
 *
 */
public interface IQuizConst {
	/**
	 * 问题类型 单选
	 */
	public static final String QAT_SINGLE = "QAT_SINGLE";

	/**
	 * 问题类型 多选
	 */
	public static final String QAT_MUTIL = "QAT_MUTIL";
	/**
	 * 问题类型 问答
	 */
	public static final String QAT_TEXT = "QAT_TEXT";

}
