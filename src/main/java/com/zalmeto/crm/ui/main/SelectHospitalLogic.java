/*
 * Drives the hospital picker inside a BaseActivity: a frequent-hospitals tab, a tab of provinces
 * that expand into hospitals, and a keyword search that shows results in an overlay panel. All
 * views come from annotation-driven injection on the host activity, and data arrives
 * asynchronously through HomepageManager callbacks that build the adapters. The frequent tab falls
 * back to recently viewed hospitals when its request fails or is cancelled, and switches to the
 * city tab when it has nothing to show. Every hospital tap, whichever list it comes from, is
 * passed to the single OnHospitalClickListener.
 */
package com.zalmeto.crm.ui.main;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.annotation.SetOnclickToThis;
import com.zalmeto.crm.comm.manager.ScreenAdjustManager;
import com.zalmeto.crm.tools.CollectionUtils;
import com.zalmeto.crm.tools.InjectTool;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.main.adapter.CityAdapter;
import com.zalmeto.crm.ui.main.adapter.HospitalAdapter;
import com.zalmeto.crm.ui.main.adapter.SearchResultHospitalAdapter;
import com.zalmeto.crm.ui.main.entity.Hospital;
import com.zalmeto.crm.ui.main.entity.ProviceHospList;
import com.zalmeto.crm.ui.main.entity.ProvinceList;
import com.zalmeto.crm.ui.main.entity.SearchHospList;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.user.FollowHospitalActivity;
import com.zalmeto.crm.ui.widget.PinnedExpandableListView;
import com.zalmeto.crm.ui.widget.PinnedListView;

import java.util.List;
import java.util.Map;

/**
 * 
 * 选择医院部分业务逻辑封装类
 * 
 */
public class SelectHospitalLogic implements View.OnClickListener {
	@InjectView(R.id.comm_titlebar_left_btn)
	@SetOnclickToThis
	private View mBackBtn;

	@InjectView(R.id.select_hospital_tab_frequent)
	@SetOnclickToThis
	private View mSelectHospFrequentTab;

	@InjectView(R.id.select_hospital_tab_city)
	@SetOnclickToThis
	private View mSelectHospCityTab;

	@InjectView(R.id.select_hospital_content_frequent)
	private View mSelectHospFrequentContent;

	@InjectView(R.id.select_hospital_content_city)
	private View mSelectHospCityContent;

	@InjectView(R.id.select_hospital_frequently_lv)
	private PinnedListView mSelectHospFrequentListView;

	@InjectView(R.id.select_hospital_city_lv)
	private PinnedExpandableListView mSelectHospCityListView;

	@InjectView(R.id.hosptial_search_btn)
	@SetOnclickToThis
	private View mSearchBtn;

	@InjectView(R.id.hospital_search_et)
	private EditText mHospitalSearchEt;

	@InjectView(R.id.hospital_search_result_content)
	@SetOnclickToThis
	private View mHospitalSearchResultContent;

	@InjectView(R.id.hospital_search_result_lv)
	private ListView mSearchResultListView;

	@InjectView(R.id.no_search_result)
	private View mNoResultView;

	private HomepageManager mHomepageManager;

	private OnHospitalClickListener mHospitalClickListener;

	private BaseActivity mActivity;

	/**
	 * Set only after a non-empty province list arrives, so an empty or failed load lets the next
	 * city tab tap request it again.
	 */
	private boolean mCityDataReceived = false;
	
	private boolean mFromMain = false;

	/**
	 * The activity's content view must already be set, because InjectTool fills the annotated
	 * fields from it; until injectViews returns, every view field is still null.
	 */
	public SelectHospitalLogic(BaseActivity activity,
			HomepageManager homepageManager,
			OnHospitalClickListener hospitalClickListener,boolean fromMain) {
		this.mFromMain = fromMain ;
		this.mActivity = activity;
		this.mHomepageManager = homepageManager;
		this.mHospitalClickListener = hospitalClickListener;
		InjectTool.injectViews(activity, this);
		mSelectHospFrequentTab.setSelected(true);
		initHospitalSearch();
		initItemClick();
		ScreenAdjustManager manager = ScreenAdjustManager.getInstance(mActivity);
		int w = manager.getScreenWidth();
		// The search button is sized to a sixth of the screen width in integer arithmetic, e.g.
		// 1080 px wide gives 180 px, at full parent height.
		manager.resize(mSearchBtn, w*1/6, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hosptial_search_btn:
			searchAction();
			break;
		// The frequent tab reloads its data on every tap, while the city tab below only fetches
		// provinces until one load has succeeded.
		case R.id.select_hospital_tab_frequent:
			frequentTabSelected();
			onSelectHospFrequentTab();
			break;
		case R.id.select_hospital_tab_city:
			cityTabSelected();
			if (!mCityDataReceived)
				onSelectHospCityTab();
			break;
		case R.id.comm_titlebar_left_btn:
			// The title bar's back button closes the search result panel; it is only made visible
			// while that panel is shown.
			closeSearchPanel();
			break;
		default:
			break;
		}
	}

	private void cityTabSelected() {
		mSelectHospFrequentTab.setSelected(false);
		mSelectHospCityTab.setSelected(true);
		mSelectHospFrequentContent.setVisibility(View.INVISIBLE);
		mSelectHospCityContent.setVisibility(View.VISIBLE);
	}

	void frequentTabSelected() {
		mSelectHospFrequentTab.setSelected(true);
		mSelectHospCityTab.setSelected(false);
		mSelectHospFrequentContent.setVisibility(View.VISIBLE);
		mSelectHospCityContent.setVisibility(View.INVISIBLE);
	}

	/**
	 * On exception or cancel the recently viewed hospitals stand in for the recommended list, so
	 * the tab still gets data without the network.
	 */
	public void onSelectHospFrequentTab() {
		mHomepageManager
				.getRecommendHosplist(mActivity.new DefaultUICallback<Map<String, List<Hospital>>>() {
					@Override
					public void onReceivedResult(Map<String, List<Hospital>> result) {
						super.onReceivedResult(result);
						onHospFrequentTabDataRececived(result);
					}
					
					@Override
					public void onException(Exception exceptions) {
						super.onException(exceptions);
						Map<String, List<Hospital>> result = mHomepageManager
						.getRecentViewedHospital();
						onHospFrequentTabDataRececived(result);
					}
					
					@Override
					public void onCanceled() {
						super.onCanceled();
						Map<String, List<Hospital>> result = mHomepageManager
						.getRecentViewedHospital();

						onHospFrequentTabDataRececived(result);
					}
				});
	}
	
	/**
	 * A non-empty map replaces the frequent list's adapter, whose follow action opens
	 * FollowHospitalActivity; an empty or null map switches to the city tab and fetches provinces
	 * if they are not loaded yet.
	 */
	public void onHospFrequentTabDataRececived(
			Map<String, List<Hospital>> result) {
		if (!CollectionUtils.isEmpty(result)) {
			HospitalAdapter adapter = new HospitalAdapter(
					mActivity.getLayoutInflater(), result);
			adapter.setFollowHospital(new HospitalAdapter.FollowHospital() {
				
				@Override
				public void clickAction() {
					mActivity.startActivity(FollowHospitalActivity.class);
				}
			});
			mSelectHospFrequentListView.setPinnedHeaderView(mActivity
					.getLayoutInflater().inflate(
							R.layout.view_hospital_header,
							mSelectHospFrequentListView, false));
			mSelectHospFrequentListView.setAdapter(adapter);
		} else {
			// 频繁访问的医院为空，切换到城市选择
			cityTabSelected();
			if (!mCityDataReceived)
				onSelectHospCityTab();
		}
	}

	/**
	 * On a non-empty result this creates the adapter that the child-click and group-expand
	 * listeners read; an empty result changes nothing and leaves the flag false.
	 */
	public void onSelectHospCityTab() {
		mHomepageManager
				.getProvinceList(mActivity.new DefaultUICallback<Map<String, List<ProvinceList.Province>>>() {
					@Override
					public void onReceivedResult(
							Map<String, List<ProvinceList.Province>> result) {
						super.onReceivedResult(result);
						if (!CollectionUtils.isEmpty(result)) {
							mCityDataReceived = true;
							mCityAdapter = new CityAdapter(
									mSelectHospCityListView,
									mActivity.getLayoutInflater(), result);
							mSelectHospCityListView
									.setPinnedHeaderView(mActivity
											.getLayoutInflater().inflate(
													R.layout.view_hospital_header,
													mSelectHospCityListView,
													false));
							mSelectHospCityListView.setAdapter(mCityAdapter);
						}
					}
				});
	}

	protected CityAdapter mCityAdapter;

	/**
	 * The frequent list and the search result list share HospitalClickListener; the province list
	 * forwards child taps through mCityAdapter instead.
	 */
	private void initItemClick() {
		this.mSelectHospFrequentListView
				.setOnItemClickListener(new HospitalClickListener());
		mSelectHospCityListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						mHospitalClickListener.onHospitalClicked(mCityAdapter
								.getChild(groupPosition, childPosition));
						// Returning false leaves the child click unconsumed.
						return false;
					}
				});

		mSelectHospCityListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(final int groupPosition) {
						ProvinceList.Province item = mCityAdapter.getItem(groupPosition);
						mHomepageManager
								.getHostpitalsByCityId(
										mActivity.new DefaultUICallback<ProviceHospList>() {
											@Override
											public void onReceivedResult(
													ProviceHospList result) {
												super.onReceivedResult(result);
												// An empty hospital list keeps whatever children the
												// group already had, but the adapter is still
												// notified below.
												if (CollectionUtils
														.isNotEmpty(result.orgList)) {
													mCityAdapter.setChildList(
															groupPosition,
															result.orgList);
												}
												mCityAdapter
														.notifyDataSetChanged();

												for (int i = 0; i < mCityAdapter
														.getCount(); i++) {
													if (i != groupPosition)
														mSelectHospCityListView
																.collapseGroup(i);
												}

											}
										}, item.provinceId);
					}
				});

		mSearchResultListView
				.setOnItemClickListener(new HospitalClickListener());
	}

	/**
	 * Reads the tapped item from whichever adapter the clicked list has, so it works for both
	 * lists it serves, and does nothing when no listener was given.
	 */
	private class HospitalClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Hospital hospital = (Hospital) parent.getAdapter().getItem(position);
			if (mHospitalClickListener != null)
				mHospitalClickListener.onHospitalClicked(hospital);
		}
	}

	private void initHospitalSearch() {
		// Enter in the search box runs the search; returning false lets the text field still
		// handle the key itself.
		mHospitalSearchEt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode)
					searchAction();
				return false;
			}
		});
	}

	/**
	 * The keyboard is hidden first; an empty keyword shows a toast and sends no request.
	 */
	private void searchAction() {
		UiTools.hideSoftKeyBoard(mActivity);
		String value = mHospitalSearchEt.getText().toString();
		if (!TextUtils.isEmpty(value))
			mHomepageManager.searchHosp(
					mActivity.new DefaultUICallback<SearchHospList>() {
						@Override
						public void onReceivedResult(SearchHospList result) {
							super.onReceivedResult(result);
							// A null result leaves the panel as it was; otherwise the panel and
							// back button appear, showing either the result list or the no-result
							// view.
							if(result != null){						
								mBackBtn.setVisibility(View.VISIBLE);
								mHospitalSearchResultContent.setVisibility(View.VISIBLE);
								if(CollectionUtils.isNotEmpty(result.orgList)){
									mNoResultView.setVisibility(View.GONE);
									mSearchResultListView.setVisibility(View.VISIBLE);
									mSearchResultListView.setAdapter(new SearchResultHospitalAdapter(result.orgList));
								}else{
									mNoResultView.setVisibility(View.VISIBLE);
									mSearchResultListView.setVisibility(View.GONE);
								}
							}
						}
					}, value);
		else
			ToastUtil.showMessage("请输入搜索关键字");
	}

	/**
	 * Returns true only when the panel was open and has now been hidden, with the result adapter
	 * cleared, so a caller can tell whether a back action was used up here.
	 */
	public boolean closeSearchPanel() {
		boolean visible = mHospitalSearchResultContent.getVisibility() == View.VISIBLE;
		if (visible) {
			mHospitalSearchResultContent.setVisibility(View.GONE);
			mBackBtn.setVisibility(View.GONE);
			mSearchResultListView.setAdapter(null);
		}
		return visible;
	}
	
	/**
	 * Reuses the frequent tab's click path, which selects that tab and reloads its data.
	 */
	public void refresh(){
		onClick(mSelectHospFrequentTab);
	}

	/**
	 * Receives the hospital chosen from the frequent list, a province's hospitals or the search
	 * results.
	 */
	interface OnHospitalClickListener {
		void onHospitalClicked(Hospital hospital);
	}
}
