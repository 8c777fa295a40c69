/*
 * Lists consult questions from one of two sources, chosen by the "myConsult" intent extra. One
 * source is the public question list, with a title-bar button that opens AskActivity; the other is
 * the user's own consults. A pull-down and the CONSULT_MAIN_REFRESH event both reload the list and
 * replace mConsultListEntity, whose consultingList the adapter shows. Swiping a row sets
 * showDelete on that entry only. Its delete button removes the entry on the server and, after
 * success, from the local list. Tapping a row opens DetailActivity with the entry's consultingId.
 */
package com.zalmeto.crm.ui.consult;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.EventManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.tools.CollectionUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.consult.adapter.ConsultAdapter;
import com.zalmeto.crm.ui.consult.entity.ConsultListEntity;
import com.zalmeto.crm.ui.widget.ExpandListView;
import com.zalmeto.crm.ui.widget.TitleBarView;

/**
 * 问诊列表
 */
@ContentView(R.layout.layout_comm_expandlist)
public class ConsultListActivity extends BaseActivity implements ExpandListView.OnRefreshListener,ExpandListView.SwipeListener {

	@InjectView(R.id.titlebar)
	private TitleBarView mTitleBarView;
	@InjectView(R.id.expandlistview)
	private ExpandListView mExpandListView;

	private ConsultAdapter mConsultAdapter;

	/**
	 * The last response received; it is null until the first request returns and is replaced whole
	 * on every reload.
	 */
	private ConsultListEntity mConsultListEntity;

	private ConsultManager mConsultManager;

	@Override
	protected void onProgressDialogCanceled() {
		resetRequestingCount();
		mConsultManager.cancelAllTask();
	}

	@Override
	protected void initView() {
		mConsultManager = new ConsultManager();
		
		mConsultAdapter = new ConsultAdapter();
		if (!getIntent().getBooleanExtra("myConsult", false)) {
			mTitleBarView.setTitle("医患问答");
			// 设置右上角按钮
			mTitleBarView.setRightBtnVisibility(View.VISIBLE);
			mTitleBarView.setRightBtn("提问", new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(AskActivity.class);
				}
			});
		} else {
			mTitleBarView.setTitle("我的寻医问诊");
		}
		mExpandListView.setAdapter(mConsultAdapter);
		mExpandListView.setonRefreshListener(this, false,false);
		mExpandListView.setSwipeListener(this);
		
		// Here the position is a 0-based index into consultingList. The same index picks the id
		// for the request and, after the server replies, the entry to remove.
		mConsultAdapter.setItemButtonClick(new ConsultAdapter.ItemButtonClick() {
			@Override
			public void clickDeleteButton(final int position) {
				// 删除
				mConsultManager.delete(new DefaultUICallback<CRMBaseEntity>() {
					@Override
					public void onReceivedResult(CRMBaseEntity result) {
						super.onReceivedResult(result);
						mConsultListEntity.consultingList.remove(position);
						mExpandListView.setCancelSwip(false);
						mConsultAdapter.notifyDataSetChanged();
					}
				}, mConsultListEntity.consultingList.get(position).consultingId);
			}
		});
		
		// A question submitted in AskActivity sends this event, so the list reloads without a
		// manual pull.
		mEventManager.registerEvent("CONSULT_MAIN_REFRESH", new EventManager.EventListener() {
			@Override
			public void onEventReceived(Intent data) {
				requestConsultList();
			}
		});
	}

	@Override
	public void onHeadRefresh() {
		requestConsultList();
	}
	
	/**
	 * Each request fetches the full list with no page parameter, so only a head refresh triggers
	 * loading.
	 */
	@Override
	public void onFootRefresh() {
	}
	
	@Override
	public void onItemClickListener(View v, int position) {
		// 跳转到问诊详情页面
		Intent intent = new Intent(mContext, DetailActivity.class);
		// 传递consultingId到问诊详情页面
		intent.putExtra("consultingId", mConsultListEntity.consultingList.get(position - 1).consultingId);
		startActivity(intent);
	}

	/**侧滑完成操作
	 */
	@Override
	public void swipeComplete(int position) {
		// For example, a swipe at position 3 sets showDelete on index 2 and clears it on every
		// other entry, so at most one delete button shows.
		for (int i = 0; i < mConsultListEntity.consultingList.size(); i++) {
			if (i!=(position-1)) {
				mConsultListEntity.consultingList.get(i).showDelete =false;
			}else{
				mConsultListEntity.consultingList.get(i).showDelete =true;
			}
		}
		mConsultAdapter.notifyDataSetChanged();
	}

	/**
	 * 隐藏侧滑删除
	 */
	@Override
	public void cancelSwipe() {
		// Hides every delete button, then redraws.
		for (ConsultListEntity.Consult consult : mConsultListEntity.consultingList) {
			consult.showDelete =false;
		}
		mConsultAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void initData() {
		requestConsultList();
		
	}

	private void requestConsultList() {
		// The same extra that chose the title in initView chooses the source here, so the title
		// and the data always match.
		if (!getIntent().getBooleanExtra("myConsult", false)) {
			/** 获取医患问答列表 */
			mConsultManager.getConsultList(new DefaultUICallback<ConsultListEntity>() {
				@Override
				public void onReceivedResult(ConsultListEntity result) {
					super.onReceivedResult(result);
					// The head refresh indicator stops on every successful reply, including an
					// empty one.
					mExpandListView.onRefreshHeadComplete();
					mConsultListEntity = result;
					
					// A null list skips the adapter update; the empty check below treats null like
					// an empty list and shows the toast.
					if (result.consultingList != null) {
						mConsultAdapter.setList(result.consultingList);
						mConsultAdapter.notifyDataSetChanged();
					}
					if (CollectionUtils.isEmpty(result.consultingList)) {// 如果没有数据
						ToastUtil.showMessage("暂无问答");
					}
				}
			});
		}else{
			/** 获取我的寻医问诊列表 */
			mConsultManager.getMyConsultList(new DefaultUICallback<ConsultListEntity>() {
				@Override
				public void onReceivedResult(ConsultListEntity result) {
					super.onReceivedResult(result);
					mExpandListView.onRefreshHeadComplete();
					mConsultListEntity = result;
					
					if (result.consultingList != null) {
						mConsultAdapter.setList(result.consultingList);
						mConsultAdapter.notifyDataSetChanged();
					}
					if (CollectionUtils.isEmpty(result.consultingList)) {// 如果没有数据
						ToastUtil.showMessage("暂无寻医问诊");
					}
				}
			});
		}
	}
}
