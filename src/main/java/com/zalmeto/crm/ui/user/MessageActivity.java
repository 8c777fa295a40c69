/*
 * Message center: fetches messages grouped in a map of string keys to lists and shows them in a
 * pinned-header list. Tapping a message with detailInd parses its extendParamJson into the entity
 * for its messageType and opens the matching screen; quizzes first fetch their detail through
 * QuizManager. An unread message is marked read locally at once, and one second later the list is
 * refreshed and the server is told. On destroy, ids of every message still unread are sent in one
 * comma-separated request.
 */
package com.zalmeto.crm.ui.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.parser.CRMJsonParser;
import com.zalmeto.crm.tools.CollectionUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.booking.MyBookingDetailActivity;
import com.zalmeto.crm.ui.booking.entity.MyBookingInfoEntity;
import com.zalmeto.crm.ui.consult.DetailActivity;
import com.zalmeto.crm.ui.consult.entity.ConsultListEntity;
import com.zalmeto.crm.ui.news.NewsDetailActivity;
import com.zalmeto.crm.ui.news.entity.NewsList;
import com.zalmeto.crm.ui.query.ExamLabResultActivity;
import com.zalmeto.crm.ui.query.entity.ExamListEntity;
import com.zalmeto.crm.ui.query.entity.LabListEntity;
import com.zalmeto.crm.ui.quiz.QuizManager;
import com.zalmeto.crm.ui.quiz.QuizStartActivity;
import com.zalmeto.crm.ui.quiz.entity.QuizDetailEntity;
import com.zalmeto.crm.ui.quiz.entity.QuizListEntity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.adapter.MessageAdapter;
import com.zalmeto.crm.ui.user.entity.MessageListEntity;
import com.zalmeto.crm.ui.widget.PinnedListView;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.List;
import java.util.Map;

@ContentView(R.layout.layout_user_message)
public class MessageActivity extends BaseActivity{

	@InjectView(R.id.titlebar)
	private TitleBarView mTitleBarView;
	@InjectView(R.id.user_message_lv)
	private PinnedListView mListView;

	/**
	 * Not injected; initView creates it, and initData, the cancel handler and read updates depend
	 * on that.
	 */
	private UserManager mUserManager;
	private MessageAdapter mMessageAdapter;
	@Inject
	private QuizManager quizManager;
	
	@Override
	protected void onProgressDialogCanceled() {
		// Both managers are cancelled because a quiz fetch can be pending alongside user requests.
		resetRequestingCount();
		mUserManager.cancelAllTask();
		quizManager.cancelAllTask();
	}
	
	@Override
	protected void initView() {
		mTitleBarView.setTitle("消息中心");
		mUserManager = new UserManager();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the list's own adapter, so position is resolved by that
				// adapter.
				final MessageListEntity.Message messge = (MessageListEntity.Message) ((Adapter)parent.getAdapter()).getItem(position);
				if(messge.detailInd){
					// This return leaves the whole handler, so such a message is also not marked
					// read.
					if(TextUtils.isEmpty(messge.extendParamJson)) return;
					// Dispatch is by messageType; an unlisted type opens nothing but is still
					// marked read below.
					if("MST_NEWS".equals(messge.messageType)){
						NewsList.News news = CRMJsonParser.getInstance().parserJsonFromData(messge.extendParamJson, NewsList.News.class);
						NewsDetailActivity.lauchFrom(MessageActivity.this, news.newsId, news.followInd,null);
					} else if("MST_CONSULTING".equals(messge.messageType)){
						ConsultListEntity.Consult consult = CRMJsonParser.getInstance().parserJsonFromData(messge.extendParamJson, ConsultListEntity.Consult.class);
						Intent intent = new Intent(mContext,DetailActivity.class);
						intent.putExtra("consultingId", consult.consultingId);
						startActivity(intent);
					} else if("MST_QUIZ".equals(messge.messageType)){
					    
						QuizListEntity.QuizEntity quizEntity = CRMJsonParser.getInstance().parserJsonFromData(messge.extendParamJson, QuizListEntity.QuizEntity.class);
						// A quiz opens only after answer has fetched its detail.
						answer(quizEntity.quizPublishDetailId);
					} else if("MST_EXAM".equals(messge.messageType)){
					    
	                    ExamListEntity.ExamEntity examEntity = CRMJsonParser.getInstance().parserJsonFromData(messge.extendParamJson, ExamListEntity.ExamEntity.class);
	                    Intent intent = new Intent(mContext,ExamLabResultActivity.class);
	                    // Exam and lab both open ExamLabResultActivity with the raw JSON under
	                    // different keys, plus the orgId parsed from it.
	                    intent.putExtra("EXTRA_EXAMENTITY", messge.extendParamJson);
	                    intent.putExtra("EXTRA_ORG_ID", examEntity.orgId);
	                    startActivity(intent);
	                }else if("MST_LAB".equals(messge.messageType)){
	                    
                        LabListEntity.LabEntity labEntity = CRMJsonParser.getInstance().parserJsonFromData(messge.extendParamJson, LabListEntity.LabEntity.class);
                        Intent intent = new Intent(mContext,ExamLabResultActivity.class);
                        intent.putExtra("EXTRA_LABENTITY", messge.extendParamJson);
                        intent.putExtra("EXTRA_ORG_ID", labEntity.orgId);
                        startActivity(intent);
                    } else if("MST_BOOKING_CONFIRM".equals(messge.messageType) 
					        || "MST_BOOKING_CANCEL".equals(messge.messageType)){
					    // Booking confirm and cancel messages share one detail screen keyed by
					    // regnBookingId.
					    MyBookingInfoEntity myBookingInfo = CRMJsonParser.getInstance().parserJsonFromData(messge.extendParamJson, MyBookingInfoEntity.class);
                        Intent intent = new Intent(mContext,MyBookingDetailActivity.class);
                        intent.putExtra("regnBookingId", myBookingInfo.regnBookingId);
                        startActivity(intent);
					}
				}
				// readedInd is set before the delayed post, so a second tap within the second
				// posts nothing new; the refresh and server update run 1000 ms later.
				if(!messge.readedInd){
					messge.readedInd = true;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mMessageAdapter.notifyDataSetChanged();
							requestUpdateReaded(messge.messageId);
						}
					}, 1000L);
				}
			}
		});
	}

	/**
	 * Takes a single id or a comma-joined list. Success fires the message-count refresh event;
	 * every other outcome is ignored.
	 */
	private void requestUpdateReaded(String messageIdList){
		mUserManager.updateReaded(new BaseManager.UICallback<CRMBaseEntity>() {
			
			@Override
			public void onReceivedResult(CRMBaseEntity result) {
				mEventManager.sendEvent("MAIN_PERSONAL_MESSAGE_COUNT_REFRESH", null);
			}
			
			@Override
			public void onReceivedErrorResult(CRMBaseEntity result) {
			}
			
			@Override
			public void onPreTask() {
			}
			
			@Override
			public void onException(Exception exceptions) {
			}
			
			@Override
			public void onCanceled() {
			}
		}, messageIdList);
	}
	
	@Override
	protected void initData() {
		mUserManager.getMessageList(new DefaultUICallback<Map<String, List<MessageListEntity.Message>>>(){
			@Override
			public void onReceivedResult(
					Map<String, List<MessageListEntity.Message>> result) {
				super.onReceivedResult(result);
				// The adapter and pinned header are built only for a non-empty result; otherwise
				// mMessageAdapter stays null, which setReadedInd checks.
				if(CollectionUtils.isNotEmpty(result)){
					mMessageAdapter = new MessageAdapter(getLayoutInflater(), result);
					mMessageAdapter.setShowCounts(true);
					mListView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.view_message_header, mListView, false));
					mListView.setAdapter(mMessageAdapter);
				}
			}
		});
	}
	
	/**
	 * Joins the ids of every still-unread message with commas and drops the trailing one, e.g.
	 * unread 7 and 9 give "7,9," then "7,9". Nothing is sent when all are read, and local
	 * readedInd flags are not changed.
	 */
	private void setReadedInd(){
		if(mMessageAdapter==null || !CollectionUtils.isNotEmpty(mMessageAdapter.getDatas())) return;
		StringBuffer stringBuffer = new StringBuffer();
		for(Map.Entry<String, List<MessageListEntity.Message>> entry:mMessageAdapter.getDatas().entrySet()){
			for(MessageListEntity.Message temp:entry.getValue()){
				if(!temp.readedInd){
					stringBuffer.append(temp.messageId).append(",");
				}
			}
		}
		if(stringBuffer.length()>0){
			requestUpdateReaded(stringBuffer.substring(0, stringBuffer.length()-1).toString());
		}
	}

	@Override
	protected void onDestroy() {
		setReadedInd();
		super.onDestroy();
	}
	
	private void answer(String quizPublishDetailId){
        quizManager.answer(new DefaultUICallback<QuizDetailEntity>() {

            @Override
            public void onReceivedResult(QuizDetailEntity result) {
                super.onReceivedResult(result);
                
                // A missing or empty question list only toasts; otherwise the detail is passed on
                // with the answer mode.
                if (result.questionList == null || result.questionList.size() == 0) {
                    ToastUtil.showMessage("无效问卷，问卷内没有任何问题！");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("EXTRA_QUIZDETAILENTITY", result);
                intent.putExtra("EXTRA_QUIZMODE", "EXTRA_QUIZMODE_ANSWER");
                UiTools.startActivity(MessageActivity.this,intent,QuizStartActivity.class);
            }
        }, quizPublishDetailId);
    }
	
}
