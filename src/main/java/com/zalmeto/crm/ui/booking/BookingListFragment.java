/*
 * Shows a paged list of the user's bookings for one period, fed by
 * BookingManager.getMyBookingList. newInstance stores the category index and period in the
 * arguments, and onCreate reads them back. onActivityCreated must run initView before initData,
 * because initView creates the adapter and the BookingManager that initData uses. Pull-down
 * reloads page 1 and replaces the rows in place, while pull-up asks for the next page and appends.
 * Every callback outcome ends the list view's refresh state. Tapping a row opens the booking
 * detail screen.
 */
package com.zalmeto.crm.ui.booking;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.BaseManager;
import com.zalmeto.crm.R;
import com.zalmeto.crm.tools.CollectionUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.booking.adapter.MyBookingListAdapter;
import com.zalmeto.crm.ui.booking.entity.MyBookingListEntity;
import com.zalmeto.crm.ui.user.entity.PeriodTime;
import com.zalmeto.crm.ui.widget.ExpandListView;

import java.util.List;

public class BookingListFragment extends Fragment implements ExpandListView.OnRefreshListener{
	private BaseActivity mContext;
	private int mCategoryIndex;
	private int mPageNo = 1;
	private PeriodTime mPeriodTime;
	
	private ExpandListView mListView;
	private MyBookingListAdapter mMyBookingListAdapter;
	
	private List<MyBookingListEntity.Booking> mDatas;
	private BookingManager mBookingManager;
	
	public static BookingListFragment newInstance(BaseActivity context, PeriodTime PeriodTime, int index){
		BookingListFragment _fragment = new BookingListFragment();
		// mContext is assigned directly rather than kept in the arguments, so after re-creation it
		// is null until onActivityCreated falls back to getActivity().
		_fragment.mContext = context;
		Bundle bundle = new Bundle();
		bundle.putInt("bookingCategoryIndex", index);
		bundle.putSerializable("PeriodTime", PeriodTime);
		_fragment.setArguments(bundle);
		return _fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		// With no arguments, the index defaults to 0 and the period to null, which
		// getMyBookingList sends as "all".
		mCategoryIndex = null==data ? 0 : data.getInt("bookingCategoryIndex");
		mPeriodTime = null==data ? null : (PeriodTime) data.getSerializable("PeriodTime");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_news_list_content, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(null==mContext){
			mContext = (BaseActivity) getActivity();
		}
		initView();
		initData();
	}
	
	private void initData(){
			mBookingManager.getMyBookingList(mContext.new DefaultUICallback<MyBookingListEntity>(){
				@Override
				public void onReceivedResult(MyBookingListEntity result) {
					super.onReceivedResult(result);
					mDatas = result.bookingList;
					mMyBookingListAdapter.setList(mDatas);
					mMyBookingListAdapter.notifyDataSetChanged();
				}
			},  mPeriodTime, mPageNo);
	}
	
	public void refresh(){
		// Clearing mDatas first makes the empty check pass every time, so refresh always reloads.
		// The view is built only if it never was, and the request uses the current mPageNo, not 1.
		mDatas = null;
		if(CollectionUtils.isEmpty(mDatas)){
			if(null==mListView){
				initView();
			}
			initData();
		}
	}
	
	private void initView(){
		mListView = (ExpandListView) getView().findViewById(R.id.listview);
		mMyBookingListAdapter = new MyBookingListAdapter();
		mListView.setAdapter(mMyBookingListAdapter);
		mListView.setonRefreshListener(this, true, true);
		mBookingManager = new BookingManager();
	}

	@Override
	public void onHeadRefresh() {
		//刷新
		mPageNo = 1;
		mBookingManager.getMyBookingList(new BaseManager.UICallback<MyBookingListEntity>(){

			@Override
			public void onPreTask() {
			}

			@Override
			public void onReceivedResult(MyBookingListEntity result) {
				mListView.onRefreshHeadComplete();
				if(!CollectionUtils.isEmpty(result.bookingList)){
					// The first result becomes the adapter's list. Later results are copied into
					// that same list object, so notifyDataSetChanged alone shows the new rows.
					if(null==mDatas){
						mDatas = result.bookingList;
						mMyBookingListAdapter.setList(mDatas);
					}else{
						mDatas.clear();
						mDatas.addAll(result.bookingList);
					}
					mMyBookingListAdapter.notifyDataSetChanged();
				}else{
					ToastUtil.showMessage(R.string.news_empty_notice);
				}
			}

			@Override
			public void onException(Exception exceptions) {
				mListView.onRefreshHeadComplete();
				ToastUtil.showMessage(R.string.net_error);
			}

			@Override
			public void onCanceled() {
				mListView.onRefreshHeadComplete();
			}

			@Override
			public void onReceivedErrorResult(MyBookingListEntity result) {
				mListView.onRefreshHeadComplete();
			}
			
		}, mPeriodTime, mPageNo);
		
	}

	@Override
	public void onFootRefresh() {
		mBookingManager.getMyBookingList(new BaseManager.UICallback<MyBookingListEntity>(){

			@Override
			public void onPreTask() {
			}

			@Override
			public void onReceivedResult(MyBookingListEntity result) {
				mListView.onRefreshFootComplete();
				if(!CollectionUtils.isEmpty(result.bookingList)){
					// The counter advances only when the next page returned rows, so an empty or
					// failed load asks for the same page again. For example, with mPageNo 2 the
					// request is for page 3, and mPageNo becomes 3 only on success.
					++mPageNo;
					if(null==mDatas){
						mDatas = result.bookingList;
						mMyBookingListAdapter.setList(mDatas);
					}else{
						mDatas.addAll(result.bookingList);
					}
					mMyBookingListAdapter.notifyDataSetChanged();
				}else{
					ToastUtil.showMessage(R.string.news_no_more_notice);
				}
			}

			@Override
			public void onException(Exception exceptions) {
				mListView.onRefreshFootComplete();
				ToastUtil.showMessage(R.string.net_error);
			}

			@Override
			public void onCanceled() {
				mListView.onRefreshFootComplete();
			}

			@Override
			public void onReceivedErrorResult(MyBookingListEntity result) {
				mListView.onRefreshFootComplete();
			}
			
		}, mPeriodTime, mPageNo+1);
		
	}

	@Override
	public void onItemClickListener(View v, int position) {
		Intent intent = new Intent(mContext, MyBookingDetailActivity.class);
		// The adapter index is position minus one, so positions reported by the list view run one
		// ahead of adapter indexes.
		intent.putExtra("regnBookingId", ((MyBookingListEntity.Booking)mMyBookingListAdapter.getItem(position-1)).regnBookingId);
		startActivity(intent);
	}
	
}
