/*
 * Holds one page of quiz summaries returned by the list endpoints, and QuizListAdapter renders its
 * QuizEntity items.
 */
package com.zalmeto.crm.ui.quiz.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

/**
 * 点评列表
 * 
 */
public class QuizListEntity extends CRMBaseEntity {
	/**
	 * The page number of this response; no other paging state is kept here.
	 */
	public int pageNo;
	/**
	 * This list and answerList are separate fields, so callers must pick the one that matches the
	 * endpoint they called.
	 */
	public List<QuizEntity> noAnswerList;
	public List<QuizEntity> answerList;

	/**
	 * 点评
	 * 
	 */
	public static class QuizEntity {
		// 点评Logo
		public String orgLogoPath;
		// 点评发布ID
		public String quizId;
		// 点评ID
		public String quizTemplateId;
		// 点评发布明细ID
		public String quizPublishDetailId;
		// 商家ID
		public String orgId;
		// 点评名称
		public String quizTemplateName;
		// 发布日期
		public String publishedAt;
		// 点评描述
		public String summary;
	}
}
