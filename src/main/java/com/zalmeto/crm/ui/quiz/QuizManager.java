/*
 * Wraps the quiz backend endpoints as asynchronous calls: each public method hands doAsyncTask a
 * BackGroundTask that starts from getBaseParams, adds its own parameters, issues a GET or POST and
 * returns the parsed entity to the given UICallback. List calls page with pageNo, while answer,
 * info and save are keyed by quizPublishDetailId. answer and info stamp that id onto a successful
 * result, and info also builds a readable answerContent for each choice question from the options
 * the server marks as selected.
 */
package com.zalmeto.crm.ui.quiz;

import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.ui.quiz.entity.IQuizConst;
import com.zalmeto.crm.ui.quiz.entity.QuizDetailEntity;
import com.zalmeto.crm.ui.quiz.entity.QuizListEntity;

import java.util.HashMap;

/**
 * 点评
 * 
 */
public class QuizManager extends BaseManager {
	// 未参与列表
	public static final String URL_NOANSWERLIST = "http://app.crmservice.example:7000"
			+ "/app/v13/quiz/noanswerlist";
	// 已参与列表
	public static final String URL_ANSWERLIST = "http://app.crmservice.example:7000"
			+ "/app/v13/quiz/answerlist";
	// 参与答题
	public static final String URL_ANSWER = "http://app.crmservice.example:7000" + "/app/v13/quiz/answer";
	// 保存答案
	public static final String URL_SAVE = "http://app.crmservice.example:7000" + "/app/v13/quiz/save";
	// 点评详情
	public static final String URL_INFO = "http://app.crmservice.example:7000" + "/app/v13/quiz/info";

	/**
	 * Request parameter keys shared by the methods below; the values always go in as strings, so
	 * numbers are converted with + "".
	 */
	public static final String PARAM_PAGENO = "pageNo";
	public static final String PARAM_QUIZPUBLISHDETAILID = "quizPublishDetailId";
	public static final String PARAM_ANSWERJSON = "answerJson";

	/**
	 * 点评未参加列表
	 * 
	 * @param uiCallback
	 * @param pageNo
	 */
	public void noanswerlist(UICallback<QuizListEntity> uiCallback,
			final int pageNo) {
		// The work inside doInBackground runs through doAsyncTask, and its return value or thrown
		// exception is what reaches uiCallback.
		doAsyncTask(uiCallback, new BackGroundTask<QuizListEntity>() {
			@Override
			public QuizListEntity doInBackground() throws Exception {
				HashMap<String, String> paramsMap = getBaseParams();
				// pageNo is sent as-is; nothing here checks its range or tracks which page comes
				// next.
				paramsMap.put(PARAM_PAGENO, pageNo + "");
				QuizListEntity resultEntity = simpleGetRequest(URL_NOANSWERLIST,
						paramsMap, QuizListEntity.class);
				return resultEntity;
			}
		});
	}

	/**
	 * 点评已参加列表
	 * 
	 * @param uiCallback
	 * @param pageNo
	 */
	public void answerlist(UICallback<QuizListEntity> uiCallback,
			final int pageNo) {
		doAsyncTask(uiCallback, new BackGroundTask<QuizListEntity>() {
			@Override
			public QuizListEntity doInBackground() throws Exception {
				HashMap<String, String> paramsMap = getBaseParams();
				paramsMap.put(PARAM_PAGENO, pageNo + "");
				QuizListEntity resultEntity = simpleGetRequest(URL_ANSWERLIST,
						paramsMap, QuizListEntity.class);
				return resultEntity;
			}
		});
	}

	/**
	 * 点评参加点评
	 * 
	 * @param uiCallback
	 * @param quizPublishDetailId
	 */
	public void answer(UICallback<QuizDetailEntity> uiCallback,
			final String quizPublishDetailId) {
		doAsyncTask(uiCallback, new BackGroundTask<QuizDetailEntity>() {
			@Override
			public QuizDetailEntity doInBackground() throws Exception {
				HashMap<String, String> paramsMap = getBaseParams();
				paramsMap.put(PARAM_QUIZPUBLISHDETAILID, quizPublishDetailId);
				QuizDetailEntity resultEntity = simpleGetRequest(URL_ANSWER,
						paramsMap, QuizDetailEntity.class);
				// The id is copied onto the entity only when status reports success, so a
				// successful detail object carries the key that save later needs.
				if (resultEntity.status) {
					resultEntity.quizPublishDetailId = quizPublishDetailId;
				}
				return resultEntity;
			}
		});
	}

	/**
	 * 点评保存答案
	 * 
	 * @param uiCallback
	 * @param quizPublishDetailId
	 * @param answerJson
	 */
	public void save(UICallback<CRMBaseEntity> uiCallback,
			final String quizPublishDetailId, final String answerJson) {
		doAsyncTask(uiCallback, new BackGroundTask<CRMBaseEntity>() {
			@Override
			public CRMBaseEntity doInBackground() throws Exception {
				HashMap<String, String> paramsMap = getBaseParams();
				paramsMap.put(PARAM_QUIZPUBLISHDETAILID, quizPublishDetailId);
				paramsMap.put(PARAM_ANSWERJSON, answerJson);
				// Unlike the other calls this one posts, with answerJson passed through as a
				// ready-made string; the result is only the base status entity.
				CRMBaseEntity resultEntity = simplePostRequest(URL_SAVE,
						paramsMap, CRMBaseEntity.class);
				return resultEntity;
			}
		});
	}

	/**
	 * 点评详细信息
	 * 
	 * @param uiCallback
	 * @param quizPublishDetailId
	 */
	public void info(UICallback<QuizDetailEntity> uiCallback,
			final String quizPublishDetailId) {
		doAsyncTask(uiCallback, new BackGroundTask<QuizDetailEntity>() {
			@Override
			public QuizDetailEntity doInBackground() throws Exception {
				HashMap<String, String> paramsMap = getBaseParams();
				paramsMap.put(PARAM_QUIZPUBLISHDETAILID, quizPublishDetailId);
				QuizDetailEntity resultEntity = simpleGetRequest(URL_INFO,
						paramsMap, QuizDetailEntity.class);
				// On success the raw option flags are turned into answerContent; text questions
				// and unknown answer types keep whatever the server sent.
				if (resultEntity.status) {
					resultEntity.quizPublishDetailId = quizPublishDetailId;
					if (resultEntity.questionList != null
							&& resultEntity.questionList.size() > 0) {
						for (QuizDetailEntity.QuestionEntity questionEntity : resultEntity.questionList) {
							if (IQuizConst.QAT_SINGLE
									.equals(questionEntity.answerType)) {
								// The loop does not stop at the first match, so if several options
								// are marked selected the last one wins.
								for (QuizDetailEntity.QuestionOptionEntity optionEntity : questionEntity.questionOptionList) {
									if (optionEntity.selectedInd) {
										// An extendable option shows the user's typed
										// extendedContent, falling back to optionText when that is
										// null or empty.
										if (optionEntity.extendableInd) {
											String content = optionEntity.extendedContent;
											if (content == null
													|| "".equals(content)) {
												content = optionEntity.optionText;
											}
											questionEntity.answerContent = content;
										} else {
											questionEntity.answerContent = optionEntity.optionText;
										}
									}
								}
							} else if (IQuizConst.QAT_MUTIL
									.equals(questionEntity.answerType)) {
								String contentStr = "";
								// Every selected option adds a comma and its text, e.g. options
								// "Fast" and an extendable one typed "Cheap" give ",Fast,Cheap".
								for (QuizDetailEntity.QuestionOptionEntity optionEntity : questionEntity.questionOptionList) {
									if (optionEntity.selectedInd) {
										if (optionEntity.extendableInd) {
											String content = optionEntity.extendedContent;
											if (content == null
													|| "".equals(content)) {
												content = optionEntity.optionText;
											}
											contentStr += ("," + content);
										} else {
											contentStr += ("," + optionEntity.optionText);
										}
									}
								}
								// Removes the leading comma, turning ",Fast,Cheap" into
								// "Fast,Cheap"; with nothing selected the string stays "" and
								// substring is skipped.
								contentStr = "".equals(contentStr) ? ""
										: contentStr.substring(1);
								questionEntity.answerContent = contentStr;
							}
						}
					}
				}
				return resultEntity;
			}
		});
	}
}
