/*
 * Shows two tabbed lists of quizzes, one not yet answered and one answered. Each list is fetched
 * in pages through QuizManager and merged into a local list that one shared adapter displays.
 * initData requests page 1 of both lists, and after both initial loads return,
 * setDefaultSelectedTabItem picks the tab to show. Pulling down reloads page 1 of the current tab
 * and prepends new rows, while pulling up requests the next page only when the last stored page
 * was full. A refresh broadcast removes one item from the not-answered list and reloads the
 * answered list. Clicking a row opens either the answer screen or the read-only view.
 */
package com.zalmeto.crm.ui.quiz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.quiz.adapter.QuizListAdapter;
import com.zalmeto.crm.ui.quiz.entity.QuizDetailEntity;
import com.zalmeto.crm.ui.quiz.entity.QuizListEntity;
import com.zalmeto.crm.ui.quiz.entity.QuizListEntity.QuizEntity;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.widget.ExpandListView;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的就诊点评列表页面
 * 
 * 
 */
@ContentView(R.layout.layout_quiz_list)
public class QuizListActivity extends BaseActivity {

	@InjectView(R.id.titlebar)
	private TitleBarView titleBarView;
	@InjectView(R.id.listview)
	private ExpandListView listView;
	@InjectView(R.id.quiz_txt_notanswer)
	private TextView notAnswerTabItem;
	@InjectView(R.id.quiz_txt_answered)
	private TextView answeredTabItem;

	@Inject
	private QuizManager quizManager;

	private QuizListAdapter listAdapter;

	/**
	 * Action of the broadcast that triggers the refresh. The receiver reads the
	 * "quizPublishDetailId" extra from it.
	 */
	public static final String Action_QuizListRefresh = "com.zalmeto.crm.ui.quiz.QuizListRefresh";

	private BroadcastReceiver refreshReceiver;

	private List<QuizEntity> notAnswerQuizList = new ArrayList<QuizEntity>();
	private List<QuizEntity> answeredQuizList = new ArrayList<QuizEntity>();

	/**
	 * Each flag is set only by a successful initial page-1 load. The default tab is chosen only
	 * after both flags are true.
	 */
	private boolean initAnsweredListLoaded;
	private boolean initNotAnswerListLoaded;

	/**
	 * Null until the matching first page arrives; a foot refresh before then loads nothing.
	 */
	private QuizListEntity lastNotAnswerResult;
	/**
	 * Same role as lastNotAnswerResult, but for the answered list.
	 */
	private QuizListEntity lastAnsweredResult;

	private IntentFilter filter = new IntentFilter(QuizListActivity.Action_QuizListRefresh);

	@Override
	protected void onProgressDialogCanceled() {
		// Cancelling the progress dialog resets the request count and asks quizManager to cancel
		// its tasks.
		resetRequestingCount();
		quizManager.cancelAllTask();
	}

	/**
	 * Ends the list view's foot or head refresh spinner after a result, an exception or a cancel.
	 * The two flags record which gesture started the request.
	 */
	abstract class QueryUICallBack<T> extends DefaultUICallback<T> {
		private boolean isFootLoad;
		private boolean isHeadRefresh;

		QueryUICallBack(boolean isFootLoad, boolean isHeadRefresh) {
			this.isFootLoad = isFootLoad;
			this.isHeadRefresh = isHeadRefresh;
		}

		@Override
		public void onCanceled() {
			super.onCanceled();
			if (isFootLoad)
				listView.onRefreshFootComplete();

			if (isHeadRefresh)
				listView.onRefreshHeadComplete();
		}

		@Override
		public void onException(Exception exception) {
			super.onException(exception);
			if (isFootLoad)
				listView.onRefreshFootComplete();

			if (isHeadRefresh)
				listView.onRefreshHeadComplete();
		}

		@Override
		public void onReceivedResult(T result) {
			super.onReceivedResult(result);
			if (isFootLoad)
				listView.onRefreshFootComplete();

			if (isHeadRefresh)
				listView.onRefreshHeadComplete();

		}

	}

	@Override
	protected void initView() {
		titleBarView.setTitle("我的就诊点评");
		titleBarView.setRightBtnVisibility(View.INVISIBLE);
		notAnswerTabItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!notAnswerTabItem.isSelected())
					selectedNotAnswer();
			}
		});
		answeredTabItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!answeredTabItem.isSelected())
					selectedAnswered();
			}
		});

		listAdapter = new QuizListAdapter();
		listView.setAdapter(listAdapter);
		listView.setonRefreshListener(new ExpandListView.OnRefreshListener() {

			@Override
			public void onItemClickListener(View view, int position) {
				// The row view's tag is the adapter's ViewHolder. A null or empty quizId sends the
				// row to answer; otherwise it goes to info.
				QuizListAdapter.ViewHolder viewHolder = (QuizListAdapter.ViewHolder) view.getTag();
				if (viewHolder.quizEntity.quizId == null || "".equals(viewHolder.quizEntity.quizId)) {
					answer(viewHolder.quizEntity.quizPublishDetailId);
				} else {
					info(viewHolder.quizEntity.quizPublishDetailId);
				}
			}

			@Override
			public void onHeadRefresh() {
				// Reloads page 1 of the visible tab as a head refresh, so new rows are prepended.
				if (notAnswerTabItem.isSelected())
					listNotAnswerQuizs(1, false, true);
				else
					listAnsweredQuizs(1, false, true);
			}

			@Override
			public void onFootRefresh() {

				if (notAnswerTabItem.isSelected()) {

					// The next page is requested only when the last stored page held at least 20
					// rows. If page 3 had 20 rows, page 4 is requested; if it had 12, the
					// end-of-list toast shows instead.
					if (lastNotAnswerResult != null && lastNotAnswerResult.noAnswerList != null && lastNotAnswerResult.noAnswerList.size() >= 20) {
						listNotAnswerQuizs(lastNotAnswerResult.pageNo + 1, true, false);
					} else {
						ToastUtil.showMessage("已经到最后一页！");
						// No request is made on this path, so no callback will stop the foot
						// spinner; it must be stopped here.
						listView.onRefreshFootComplete();
					}
				} else {

					if (lastAnsweredResult != null && lastAnsweredResult.answerList != null && lastAnsweredResult.answerList.size() >= 20) {
						listAnsweredQuizs(lastAnsweredResult.pageNo + 1, true, false);
					} else {
						ToastUtil.showMessage("已经到最后一页！");
						listView.onRefreshFootComplete();
					}
				}
			}
		}, true, true);

		refreshReceiver = new QuizListRefreshBroadcastReceiver();
		// Registered here and unregistered in onDestroy.
		super.registerReceiver(refreshReceiver, filter);

	}

	/**
	 * 选中就诊点评未回答TAB
	 */
	private void selectedNotAnswer() {
		notAnswerTabItem.setSelected(true);
		answeredTabItem.setSelected(false);
		listAdapter.setList(notAnswerQuizList);
		// Scrolls back to the top only when the list has rows.
		if (notAnswerQuizList.size() > 0)
			listView.setSelection(0);
	}

	/**
	 * 选中就诊点评已回答TAB
	 */
	private void selectedAnswered() {
		notAnswerTabItem.setSelected(false);
		answeredTabItem.setSelected(true);
		listAdapter.setList(answeredQuizList);
		if (answeredQuizList.size() > 0)
			listView.setSelection(0);
	}

	@Override
	protected void initData() {
		// Both page-1 requests pass no refresh flags, which marks them as initial loads for
		// setDefaultSelectedTabItem.
		listNotAnswerQuizs(1, false, false);
		listAnsweredQuizs(1, false, false);
	}

	@Override
	protected void onDestroy() {
		if (refreshReceiver != null)
			super.unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	class QuizListRefreshBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null && QuizListActivity.Action_QuizListRefresh.equals(intent.getAction())) {

				String quizPublishDetailId = intent.getStringExtra("quizPublishDetailId");
				// 刷新未点评列表
				if (notAnswerQuizList != null) {
					int index = -1;
					for (int i = 0; i < notAnswerQuizList.size(); i++) {
						// Calls equals on each stored row's id, so every row needs a non-null
						// quizPublishDetailId. A missing extra matches no row.
						if (notAnswerQuizList.get(i).quizPublishDetailId.equals(quizPublishDetailId)) {
							index = i;
							break;
						}
					}
					// Only the first matching row is removed. Page 1 of the answered list is then
					// fetched as a head refresh, so the newly answered quiz is prepended there.
					if (index >= 0) {
						notAnswerQuizList.remove(index);
						listAdapter.notifyDataSetChanged();
					}
				}
				// 刷新已点评列表
				listAnsweredQuizs(1, false, true);
			}
		}
	}

	/**
	 * 加载待点评列表
	 */
	private void listNotAnswerQuizs(final int pageNo, final boolean isFootLoad, final boolean isHeadRefresh) {
		quizManager.noanswerlist(new QueryUICallBack<QuizListEntity>(isFootLoad, isHeadRefresh) {
			@Override
			public void onReceivedResult(QuizListEntity result) {
				super.onReceivedResult(result);

				// A head refresh does not replace the stored page, so paging continues from the
				// last page loaded initially or by a pull-up.
				if (!isHeadRefresh)
					lastNotAnswerResult = result;

				// Removes items whose quizPublishDetailId is already listed, so overlapping pages
				// and refreshes add no duplicates. The stored page keeps its full size.
				if (result.noAnswerList != null && result.noAnswerList.size() > 0) {
					List<QuizEntity> repeatList = new ArrayList<QuizEntity>();
					for (QuizEntity quizEntity : result.noAnswerList) {
						for (QuizEntity oldQuizEntity : notAnswerQuizList) {
							if (quizEntity.quizPublishDetailId.equals(oldQuizEntity.quizPublishDetailId)) {
								repeatList.add(quizEntity);
							}
						}
					}
					List<QuizEntity> newList = new ArrayList<QuizEntity>(result.noAnswerList);
					if (repeatList.size() > 0) {
						newList.removeAll(repeatList);
					}
					if (newList.size() > 0) {
						// A head refresh prepends and a pull-up appends. With stored rows A, B and
						// a head result of C, A, only C survives de-duplication, giving C, A, B.
						if (isHeadRefresh)
							notAnswerQuizList.addAll(0, newList);
						else
							notAnswerQuizList.addAll(newList);

						// The adapter is updated only while this tab is visible. selectedNotAnswer
						// sets the list again when the user switches tabs.
						if (notAnswerTabItem.isSelected())
							listAdapter.setList(notAnswerQuizList);
					}
				}
				// Only the initial load counts toward choosing the default tab.
				if (!isFootLoad && !isHeadRefresh) {
					initNotAnswerListLoaded = true;
					setDefaultSelectedTabItem();
				}
			}
		}, pageNo);
	}

	/**
	 * 加载已点评列表
	 */
	private void listAnsweredQuizs(final int pageNo, final boolean isFootLoad, final boolean isHeadRefresh) {
		quizManager.answerlist(new QueryUICallBack<QuizListEntity>(isFootLoad, isHeadRefresh) {
			@Override
			public void onReceivedResult(QuizListEntity result) {
				super.onReceivedResult(result);

				// As in the not-answered callback, a head refresh leaves lastAnsweredResult
				// unchanged.
				if (!isHeadRefresh)
					lastAnsweredResult = result;

				// Drops incoming rows whose quizPublishDetailId is already listed, so the
				// broadcast-driven reloads of page 1 add only new rows.
				if (result.answerList != null && result.answerList.size() > 0) {
					List<QuizEntity> repeatList = new ArrayList<QuizEntity>();
					for (QuizEntity quizEntity : result.answerList) {
						for (QuizEntity oldQuizEntity : answeredQuizList) {
							if (quizEntity.quizPublishDetailId.equals(oldQuizEntity.quizPublishDetailId)) {
								repeatList.add(quizEntity);
							}
						}
					}

					List<QuizEntity> newList = new ArrayList<QuizEntity>(result.answerList);
					if (repeatList.size() > 0) {
						newList.removeAll(repeatList);
					}

					if (newList.size() > 0) {
						// Head refresh prepends and pull-up appends, as in the not-answered list.
						if (isHeadRefresh)
							answeredQuizList.addAll(0, newList);
						else
							answeredQuizList.addAll(newList);
						if (answeredTabItem.isSelected())
							listAdapter.setList(answeredQuizList);
					}
				}
				if (!isFootLoad && !isHeadRefresh) {
					initAnsweredListLoaded = true;
					setDefaultSelectedTabItem();
				}
			}
		}, pageNo);
	}

	/**
	 * 初始化页面时，列表加载完毕之后，选中哪一项的TAB.
	 */
	private void setDefaultSelectedTabItem() {
		// Waits until both initial loads have returned. The not-answered tab is preferred whenever
		// it has rows.
		if (initAnsweredListLoaded && initNotAnswerListLoaded) {
			// 如果未点评有数据, 默认选中 未点评.
			if (notAnswerQuizList.size() > 0)
				selectedNotAnswer();
			// 如果仅 已点评有数据, 默认选中 已点评
			else if (answeredQuizList.size() > 0)
				selectedAnswered();
			// 如果两个列表都没有数据, 默认选中 未点评.
			else {
				// When both lists are empty, the not-answered tab is still selected and a toast
				// reports that no records were found.
				selectedNotAnswer();
				ToastUtil.showMessage("未找到任何点评记录！");
			}
		}
	}

	/**
	 * 点评
	 */
	private void answer(String quizPublishDetailId) {
		// Fetches the quiz detail and opens QuizStartActivity in answer mode only if the detail
		// has at least one question; otherwise it shows the empty-questionnaire toast.
		quizManager.answer(new DefaultUICallback<QuizDetailEntity>() {
			@Override
			public void onReceivedResult(QuizDetailEntity result) {
				super.onReceivedResult(result);
				if (result.questionList != null && result.questionList.size() != 0) {
					Intent intent = new Intent();
					intent.putExtra("EXTRA_QUIZDETAILENTITY", result);
					intent.putExtra("EXTRA_QUIZMODE", "EXTRA_QUIZMODE_ANSWER");
					UiTools.startActivity(QuizListActivity.this, intent, QuizStartActivity.class);
				} else {
					ToastUtil.showMessage("无效问卷，问卷内没有任何问题！");
				}
			}
		}, quizPublishDetailId);
	}

	/**
	 * 查看点评信息
	 * 
	 * @param quizPublishDetailId
	 */
	private void info(String quizPublishDetailId) {
		// Fetches the quiz detail and opens QuizDetailActivity in view mode only if the detail has
		// at least one question; otherwise it shows the same toast.
		quizManager.info(new DefaultUICallback<QuizDetailEntity>() {
			@Override
			public void onReceivedResult(QuizDetailEntity result) {
				super.onReceivedResult(result);
				if (result.questionList != null && result.questionList.size() != 0) {
					Intent intent = new Intent();
					intent.putExtra("EXTRA_QUIZDETAILENTITY", result);
					intent.putExtra("EXTRA_QUIZMODE", "EXTRA_QUIZMODE_VIEW");
					UiTools.startActivity(QuizListActivity.this, intent, QuizDetailActivity.class);
				} else {
					ToastUtil.showMessage("无效问卷，问卷内没有任何问题！");
				}
			}
		}, quizPublishDetailId);
	}

}
