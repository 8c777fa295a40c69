/*
 * Models the quiz detail response: a summary and ending around a list of questions, each with
 * selectable options. The option flags come from the server, and answerContent is filled in by
 * QuizManager.info from the selected options.
 */
package com.zalmeto.crm.ui.quiz.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 点评详情
 * 
 */
public class QuizDetailEntity extends CRMBaseEntity {
	// 点评发布明细ID
	public String quizPublishDetailId;
	// 摘要
	public String summary;
	// 结尾
	public String ending;
	// 问题列表
	public List<QuestionEntity> questionList;

	/**
	 * 问题
	 * 
	 */
	public static class QuestionEntity implements Serializable {
		// 问题标签
		public String questionId;
		// 问题内容
		public String questionName;
		// 问题类型 (QAT_TEXT=问答题,QAT_SINGLE=单选,QAT_MUTIL=多选)
		public String answerType;
		// 问题必填判断
		public boolean requiredInd;
		// 问题值
		public List<QuestionOptionEntity> questionOptionList;
		/**
		 * Not set for text questions by QuizManager.info; for choice questions it is the selected
		 * option text, comma-joined for multiple choice.
		 */
		public String answerContent;
	}

	/**
	 * 问题值
	 * 
	 */
	public static class QuestionOptionEntity implements Serializable {
		// 问题值标签
		public String optionId;
		// 问题值内容
		public String optionValue;
		// 问题值是否选中
		public boolean selectedInd;
		// 问题值输入判断
		public boolean extendableInd;
		// 问题值输入
		public String extendedContent;
		/**
		 * Kept as a string and never read in this package.
		 */
		public String optionScore;
		/**
		 * The display text used in answerContent, and the fallback when extendedContent is empty.
		 */
		public String optionText;
	}
}
