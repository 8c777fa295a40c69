package com.zalmeto.crm.ui.quiz.entity;

import com.zalmeto.crm.entity.CRMBaseEntity;

import java.util.List;

/**
 * 点评回答
 * 
 */
public class QuizAnswerEntity extends CRMBaseEntity {
	/**
	 * 回答
	 */
	public List<QuestionAnswerEntity> answerJson;

	/**
	 * 问题回答
	 * 
	 */
	public static class QuestionAnswerEntity {
		/**
		 * 问题ID
		 */
		public String questionId;
		/**
		 * 问题问答
		 */
		public String text;
		/**
		 * 问题选项
		 */
		public List<OptionAnswerEntity> optionList;
	}

	/**
	 * 选项回答
	 * 
	 */
	public static class OptionAnswerEntity {
		/**
		 * 选项ID
		 */
		public String optionId;
		/**
		 * 选项输入内容
		 */
		public String extendedContent;
	}
}
