/*
 * Shows one exam report or one lab report in a web view. initView reads an org id and a
 * JSON-serialized list entry from the launching intent and parses the entry. It sets the matching
 * title and loads a server page whose query parameters carry a fixed version tag, the current
 * login session id, the org id and the entry's identifiers. The exam extra is checked first, so it
 * wins when both are present. With neither extra, no page is loaded and the title keeps its layout
 * default.
 */
package com.zalmeto.crm.ui.query;

import android.webkit.WebSettings;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.http.HttpHelper;
import com.zalmeto.crm.parser.CRMJsonParser;
import com.zalmeto.crm.tools.CommUtils;
import com.zalmeto.crm.ui.query.entity.ExamListEntity;
import com.zalmeto.crm.ui.query.entity.LabListEntity;
import com.zalmeto.crm.ui.widget.MyWebView;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.HashMap;

@ContentView(R.layout.layout_query_examlabresult)
public class ExamLabResultActivity extends BaseActivity {
	@InjectView(R.id.titlebar)
	private TitleBarView 	mTitleBarView;
	@InjectView(R.id.query_webview)
	private MyWebView		mWebView;
	/**
	 * Keys for the launching intent's extras; both entity extras are JSON strings, not
	 * parcelables.
	 */
	public static final String EXTRA_ORG_ID = "EXTRA_ORG_ID";
	public static final String EXTRA_EXAMENTITY = "EXTRA_EXAMENTITY";
	public static final String EXTRA_LABENTITY = "EXTRA_LABENTITY";
	@Override
	protected void initView() {
		// Overview mode makes a page open zoomed out so its full width fits the view.
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		mWebView.setProgressDialogEnabled(true);
		String orgId = getIntent().getStringExtra(EXTRA_ORG_ID);
		String examEntityJson = getIntent().getStringExtra(EXTRA_EXAMENTITY);
		String labEntityJson = getIntent().getStringExtra(EXTRA_LABENTITY);
		// Null and empty strings both count as absent. The parsed entity is dereferenced without a
		// check, so the JSON must parse to a non-null entry.
		if (examEntityJson != null && !"".equals(examEntityJson)) {
			// 检查报告
			ExamListEntity.ExamEntity examEntity = CRMJsonParser.getInstance().parserJsonFromData(examEntityJson, ExamListEntity.ExamEntity.class);

			mTitleBarView.setTitle(R.string.query_main_examreport);
			// The two branches differ only in title, entity type, the examNo or labNo key and the
			// endpoint path.
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("versionNo", "1.3.7");
			paramsMap.put("loginSessionId", CommUtils.getAppContext().getLoginSessionId());
			paramsMap.put("orgId", orgId);
			paramsMap.put("hisPatientId", examEntity.hisPatientId);
			paramsMap.put("visitNo", examEntity.visitNo);
			paramsMap.put("examNo", examEntity.examNo);
			paramsMap.put("reportNo", examEntity.reportNo);
			// HttpHelper.getFinalURL combines the endpoint and the parameter map into the URL that
			// is loaded.
			mWebView.loadUrl(HttpHelper.getFinalURL("http://app.clinic-portal.example:7000/app/v13/patient/showexamreport", paramsMap));
		} else if (labEntityJson != null && !"".equals(labEntityJson)) {
			// 检验报告
			LabListEntity.LabEntity labEntity = CRMJsonParser.getInstance().parserJsonFromData(labEntityJson, LabListEntity.LabEntity.class);

			mTitleBarView.setTitle(R.string.query_main_labreport);
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("versionNo", "1.3.7");
			paramsMap.put("loginSessionId", CommUtils.getAppContext().getLoginSessionId());
			paramsMap.put("orgId", orgId);
			paramsMap.put("hisPatientId", labEntity.hisPatientId);
			paramsMap.put("visitNo", labEntity.visitNo);
			paramsMap.put("labNo", labEntity.labNo);
			paramsMap.put("reportNo", labEntity.reportNo);
			mWebView.loadUrl(HttpHelper.getFinalURL("http://app.clinic-portal.example:7000/app/v13/patient/showlabreport", paramsMap));
		}
	}
	/**
	 * Empty because all loading happens in initView from the intent extras.
	 */
	@Override
	protected void initData() {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after the base teardown and broadcasts the message-count refresh event with no
		// payload each time the report screen closes.
		mEventManager.sendEvent("MAIN_PERSONAL_MESSAGE_COUNT_REFRESH", null);
	}
	@Override
	protected void onProgressDialogCanceled() {
	}
}
