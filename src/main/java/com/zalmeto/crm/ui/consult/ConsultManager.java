/*
 * Builds and sends the consult requests. Each public method gives doAsyncTask a background task
 * that starts from getBaseParamsWithOrgId and adds its own fields. The task then sends a GET or
 * POST to a fixed endpoint and parses the reply into the given entity class, which then reaches
 * the UICallback. The list, detail and delete requests use GET, while ask and continueAsk, which
 * carry free-text questions, use POST.
 */
package com.zalmeto.crm.ui.consult;

import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.ui.consult.entity.ConsultInfoEntity;
import com.zalmeto.crm.ui.consult.entity.ConsultListEntity;
import com.zalmeto.crm.ui.consult.entity.ContinueAskEntity;

import java.util.HashMap;

/**
 * 医患问答
 */
public class ConsultManager extends BaseManager {

	/** 获取医患问答列表*/
	public void getConsultList(UICallback<ConsultListEntity> uiCallback) {
		doAsyncTask(uiCallback, new BackGroundTask<ConsultListEntity>() {

			@Override
			public ConsultListEntity doInBackground() throws Exception {
				// No paging or filter fields are added; only the base parameters with the org id
				// are sent.
				HashMap<String, String> params = getBaseParamsWithOrgId();
				return simpleGetRequest("http://app.server.example:7000/app/v13/consulting/list",
						params, ConsultListEntity.class);
			}
		});
	}
	
	/** 获取问答详情*/
	public void getConsultInfo(UICallback<ConsultInfoEntity> uiCallback, final String consultingId) {
		doAsyncTask(uiCallback, new BackGroundTask<ConsultInfoEntity>() {

			@Override
			public ConsultInfoEntity doInBackground() throws Exception {
				HashMap<String, String> params = getBaseParamsWithOrgId();
				// consultingId names the consult whose details come back as a ConsultInfoEntity.
				params.put("consultingId", consultingId);
				return simpleGetRequest("http://app.server.example:7000/app/v13/consulting/info",
						params, ConsultInfoEntity.class);
			}
		});
	}

	/** 提交问题*/
	public void ask(UICallback<CRMBaseEntity> uiCallback, final String question) {
		doAsyncTask(uiCallback, new BackGroundTask<CRMBaseEntity>() {

			@Override
			public CRMBaseEntity doInBackground() throws Exception {
				HashMap<String, String> params = getBaseParamsWithOrgId();
				// The question text is sent exactly as the caller passed it.
				params.put("question", question);
				return simplePostRequest("http://app.server.example:7000/app/v13/consulting/ask",
						params, CRMBaseEntity.class);
			}
		});
	}
	
	/** 删除*/
	public void delete(UICallback<CRMBaseEntity> uiCallback, final String consultingId) {
		doAsyncTask(uiCallback, new BackGroundTask<CRMBaseEntity>() {

			@Override
			public CRMBaseEntity doInBackground() throws Exception {
				HashMap<String, String> params = getBaseParamsWithOrgId();
				// Delete is sent as a GET whose only added parameter is the consultingId.
				params.put("consultingId", consultingId);
				return simpleGetRequest("http://app.server.example:7000/app/v13/consulting/delete",
						params, CRMBaseEntity.class);
			}
		});
	}
	
	/** 获取我的寻医问诊列表*/
	public void getMyConsultList(UICallback<ConsultListEntity> uiCallback) {
		doAsyncTask(uiCallback, new BackGroundTask<ConsultListEntity>() {

			@Override
			public ConsultListEntity doInBackground() throws Exception {
				HashMap<String, String> params = getBaseParamsWithOrgId();
				// Differs from getConsultList only in its endpoint; both parse the reply into
				// ConsultListEntity.
				return simpleGetRequest("http://app.server.example:7000/app/v13/myconsulting/list",
						params, ConsultListEntity.class);
			}
		});
	}
	
	/** 继续提问*/
	public void continueAsk(UICallback<ContinueAskEntity> uiCallback, final String consultingId ,final String question) {
		doAsyncTask(uiCallback, new BackGroundTask<ContinueAskEntity>() {
			
			@Override
			public ContinueAskEntity doInBackground() throws Exception {
				// Both the consult being followed up and the new question text are sent, and the
				// reply parses into ContinueAskEntity.
				HashMap<String, String> params = getBaseParamsWithOrgId();
				params.put("consultingId", consultingId);
				params.put("question", question);
				return simplePostRequest("http://app.server.example:7000/app/v13/myconsulting/continueask",
						params, ContinueAskEntity.class);
			}
		});
	}
	
}
