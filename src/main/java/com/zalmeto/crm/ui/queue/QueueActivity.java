/*
 * Shows a queue status screen: a list of queues grouped under category header rows and, for the
 * chosen queue, a horizontal strip of sub-queue columns with an optional detail panel for the
 * patient's own place. initView wires the list and header taps, and initData starts the 60-second
 * countdown and fetches the queue list, which displayQueueList flattens into adapter rows. Picking
 * a queue plays a width and slide animation, records when it should end and calls
 * loadSubQueueList, whose result is shown no earlier than that moment; each shown result restarts
 * the countdown, whose end fetches again. A clock synced from the first sub-queue result is then
 * advanced locally every second.
 */
package com.zalmeto.crm.ui.queue;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalmeto.crm.BaseActivity;
import com.zalmeto.crm.R;
import com.zalmeto.crm.annotation.ContentView;
import com.zalmeto.crm.annotation.Inject;
import com.zalmeto.crm.annotation.InjectView;
import com.zalmeto.crm.comm.manager.BitmapManager;
import com.zalmeto.crm.entity.CRMBaseEntity;
import com.zalmeto.crm.exception.ServerBusinessException;
import com.zalmeto.crm.tools.StringUtils;
import com.zalmeto.crm.tools.ToastUtil;
import com.zalmeto.crm.ui.queue.entity.QueueListEntity;
import com.zalmeto.crm.ui.queue.entity.QueueListEntity.QueueCatEntity;
import com.zalmeto.crm.ui.queue.entity.QueueListEntity.QueueEntity;
import com.zalmeto.crm.ui.queue.entity.SubQueueListEntity;
import com.zalmeto.crm.ui.queue.entity.SubQueueListEntity.SubQueueEntity;
import com.zalmeto.crm.ui.tools.ListAdapter;
import com.zalmeto.crm.ui.tools.UiTools;
import com.zalmeto.crm.ui.widget.TitleBarView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.layout_queue_queue)
public class QueueActivity extends BaseActivity {
	
	@InjectView(R.id.titlebar)
	private TitleBarView titleBarView;
	
	@InjectView(R.id.queue_layout_main)
	private RelativeLayout mainLayout;
	
	@InjectView(R.id.queue_layout_top)
	private LinearLayout topLayout;
	
	@InjectView(R.id.queue_layout_topleft)
	private LinearLayout topLeftLayout;
	
	@InjectView(R.id.queue_txt_name)
	private TextView nameTextView;
	
	@InjectView(R.id.queue_txt_time)
	private TextView timeTextView;
	
	@InjectView(R.id.queue_list_queue)
	private ListView queueListView;
	
	@InjectView(R.id.queue_layout_topright)
	private LinearLayout topRightLayout;
	
	@InjectView(R.id.queue_scrollview)
	private HorizontalScrollView scrollView;
	
	@InjectView(R.id.queue_layout_scrollcontainer)
	private LinearLayout scrollContainerLayout;
	
	@InjectView(R.id.queue_img_divider)
	private ImageView dividerImageView;
	
	@InjectView(R.id.queue_layout_detail)
	private LinearLayout detailLayout;
	
	@InjectView(R.id.queue_txt_currentno)
	private TextView currentNoTextView;
	
	@InjectView(R.id.queue_txt_totalinfo)
	private TextView totalInfoTextView;

	@InjectView(R.id.queue_layout_bottom)
	private LinearLayout bottomLayout;
	
	@InjectView(R.id.queue_txt_patientname)
	private TextView patientNameTextView;
	
	@InjectView(R.id.queue_txt_patientqueueno)
	private TextView patientQueueNoTextView;
	
	@InjectView(R.id.queue_img_photo)
	private ImageView photoImageView;
	
	@InjectView(R.id.queue_txt_beforeinfo)
	private TextView beforeInfoTextView;
	
	@Inject
	private QueueManager queueManager;
	
	/**
	 * Holds both category header rows and queue rows in one flat list built by displayQueueList.
	 */
	private QueueListAdapter queueListAdapter;
	/**
	 * Stays false until the first queue row is tapped; that first tap adds the width-shrink
	 * animation before the slide, so it gets a longer wait budget.
	 */
	private boolean isInitQueueSelected = false;
	/**
	 * Read by the name header tap to pick popup or collapse; it becomes true only when the popup
	 * growth ends, and false when a collapse or a selection slide ends.
	 */
	private boolean isQueueListPopup = false;
	
	/**
	 * Queue whose sub-queues are fetched; while null, loadSubQueueList does nothing, so the
	 * refresh button and countdown end have no effect.
	 */
	private QueueListEntity.QueueEntity currentQueue;
	
	/**
	 * Column views in the same order as the children of scrollContainerLayout, including empty
	 * placeholder columns added to reach four.
	 */
	private List<SubQueueItemView> subQueueItemViewList = new ArrayList<SubQueueItemView>();
	/**
	 * Selected column or null; after each refresh it is matched again by subqueueName against the
	 * new data.
	 */
	private SubQueueItemView currentSubQueueItemView;
	private SubQueueListEntity currentSubQueueList;
	/**
	 * Mirrors the last argument to setShowSubQueueDetail; when true the strip is compact, the
	 * detail panel is visible and columns use summary mode.
	 */
	private boolean showSubQueueDetail = false;
	/**
	 * Server time parsed at sync; the shown clock is this plus the local time elapsed since
	 * localDateTimeWhenSync.
	 */
	private Date serverDateTime;
	private Date localDateTimeWhenSync;
	/**
	 * Makes displayServerDateTime sync and start clockTimer only once for the life of the
	 * activity.
	 */
	private boolean dateTimeSynced = false;
	/**
	 * Expected end of the selection animation; set only when a queue row is tapped, so later
	 * refreshes find it already past and display at once.
	 */
	private Date animFinishDateTime;
	
	private Timer autoRefreshTimer = new Timer();
	/**
	 * Timer tasks run on a background thread, so clock updates are posted through this handler
	 * before touching views.
	 */
	private static Handler handler = new Handler();

	/**
	 * At most one countdown is live: setAutoRefreshSubQueue cancels the old one before starting
	 * another, and onDestroy cancels it.
	 */
	private CountDownTimer mCountDownTimer;
	private Timer clockTimer;
	/**
	 * Wires the title bar, the queue list and the two header tap targets; the list is filled later
	 * by initData.
	 */
	@Override
	protected void initView() {
		
		// Title 设置
		titleBarView.setTitle("队列查询"); // 标题栏设置
		// The right button starts a manual refresh; its label starts empty and is later
		// overwritten each second with the countdown, such as "42s".
		titleBarView.setRightBtn("", new OnClickListener() { // 刷新button
					public void onClick(View v) {
						loadSubQueueList();
					}
				});
		
		queueListAdapter = new QueueListAdapter();
		queueListView.setAdapter(queueListAdapter);
		queueListView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The entity is read from the row's ViewHolder, which getView rebinds on every
				// call; header rows are ignored, so only real queues start a load.
				QueueListEntity.QueueEntity queueEntity = ((QueueListAdapter.ViewHolder) view.getTag()).queueEntity;
				if (!queueEntity.isQueueCat)
				{
					currentQueue = queueEntity;
					// The wait budget matches the animation chain: first pick is 300 ms growth,
					// 300 ms shrink, 300 ms slide plus a 20 ms post, about 920 ms, so 950; later
					// picks skip the growth, about 620 ms, so 650.
					animFinishDateTime = new Date();
				
					if (!isInitQueueSelected)
					{
						animFinishDateTime = new Date(animFinishDateTime.getTime() + 950);
						firstQueueSelectAnim(view);
						isInitQueueSelected = true;
					}
					else
					{
						animFinishDateTime = new Date(animFinishDateTime.getTime() + 650);
						queueSelectAnim(view);
					}
					
					// Sets the title bar back to its idle look before the load; onPreTask of the
					// request then swaps in the progress bar.
					setRightBtn(false);
					loadSubQueueList();
				}
			}
			
		});
		
		nameTextView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				// Tapping the selected queue name toggles the list between popup and collapsed
				// states.
				if (isQueueListPopup)
					queueSelectCollpaseAnim();
				else
					queueSelectPopupAnim();
			}
			
		});
		
		topLayout.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// Runs the collapse without checking isQueueListPopup.
				queueSelectCollpaseAnim();
			}
			
		});
		
	}

	@Override
	protected void initData() {
		
		// The countdown starts before any queue is chosen; if it ends first, loadSubQueueList sees
		// a null currentQueue, fetches nothing and the countdown is not restarted.
		setAutoRefreshSubQueue();
		
		queueManager.getQueueList(new DefaultUICallback<QueueListEntity>()
		{
			@Override
			public void onReceivedResult(QueueListEntity result)
			{
				super.onReceivedResult(result);
				
				// The first list result opens the list full screen: topLeftLayout takes
				// mainLayout's measured width and height, which are only meaningful once
				// mainLayout has been laid out.
				topLayout.setBackgroundColor(getResources().getColor(R.color.queue_popup_bg));
				
				LayoutParams topLeftLayoutParams = (LayoutParams) topLeftLayout.getLayoutParams();
				topLeftLayoutParams.width = mainLayout.getWidth();
				topLeftLayoutParams.height = mainLayout.getHeight();
				topLeftLayout.requestLayout();
				
				displayQueueList(result);
			}
		});
	}

	/**
	 * Flattens categories into rows: categories A with q1 and q2, and B with q3, give A, q1, q2,
	 * B, q3; each header is a new entity with isQueueCat set, and a category with no queues still
	 * gives its header.
	 */
	private void displayQueueList(QueueListEntity result)
	{
		List<QueueListEntity.QueueEntity> queueList = new ArrayList<QueueListEntity.QueueEntity>();
		
		for (QueueCatEntity queueCatEntity : result.queueCatList)
		{
			QueueListEntity.QueueEntity catEntity = new QueueListEntity.QueueEntity();
			catEntity.isQueueCat = true;
			catEntity.queueCatName = queueCatEntity.queueCatName;
			queueList.add(catEntity);
			
			for (QueueListEntity.QueueEntity entity : queueCatEntity.queueList)
			{
				queueList.add(entity);
			}
		}
		
		queueListAdapter.setList(queueList);
	}
	
	/**
	 * Fetches sub-queues for currentQueue's code with an empty second argument; the title bar
	 * shows a progress bar while the request runs and the refresh button again on cancel, error or
	 * result.
	 */
	private void loadSubQueueList()
	{
		if (currentQueue != null)
		{
			queueManager.getSubQueueList(new DefaultUICallback<SubQueueListEntity>()
			{
				@Override
				public void onPreTask()
				{
					setRightBtn(true);
				}
				
				@Override
				public void onCanceled()
				{
					setRightBtn(false);
				}
				
				@Override
				public void onException(Exception exceptions)
				{
					setRightBtn(false);
					
					// Business errors show the server's message; any other exception shows the
					// generic network error string.
					if (exceptions instanceof ServerBusinessException)
						ToastUtil.showMessage(((ServerBusinessException) exceptions).errorMessage);
					else
						ToastUtil.showMessage(R.string.net_error);
				}
				
				@Override
				public void onReceivedResult(SubQueueListEntity result)
				{
					// The result is stored at once but shown only after animFinishDateTime: a tap
					// at time t with a 650 ms budget and a reply at t+200 waits another 450 ms, so
					// the strip is not rebuilt mid-animation.
					currentSubQueueList = result;
					Date now = new Date();
					
					if (now.getTime() > animFinishDateTime.getTime())
					{
						setRightBtn(false);
						// The clock sync runs before the strip is rebuilt, and the countdown
						// restarts only after a result is displayed, giving 60 s between display
						// and the next fetch.
						displayServerDateTime();
						displaySubQueueList();
						setAutoRefreshSubQueue();
					}
					else
					{
						mainLayout.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								setRightBtn(false);
								displayServerDateTime();
								displaySubQueueList();
								setAutoRefreshSubQueue();
							}
							
						}, animFinishDateTime.getTime() - now.getTime() + 0);
					}
				}

				@Override
				public void onReceivedErrorResult(SubQueueListEntity result) 
				{
					setRightBtn(false);
					// The error text comes from the CRMBaseEntity fields of the result.
					ToastUtil.showMessage(((CRMBaseEntity) result).errorMessage);
				}

			}, currentQueue.queueCode, "");
		}
	}
	
	/**
	 * Applies the collapsed header layout: a transparent 44 dp top bar split into left and right
	 * halves of mainLayout's width, with the name shown and the list hidden.
	 */
	private void setShowCollpaseQueueList()
	{
		topLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
		layoutParams.height = UiTools.dip2px(this, 44);
		
		LayoutParams topLeftLayoutParams = (LayoutParams) topLeftLayout.getLayoutParams();
		topLeftLayoutParams.width = mainLayout.getWidth() / 2;
		topLeftLayoutParams.height = UiTools.dip2px(this, 44);
		nameTextView.setVisibility(View.VISIBLE);
		queueListView.setVisibility(View.GONE);
		
		topRightLayout.setVisibility(View.VISIBLE);
		LayoutParams topRightLayoutParams = (LayoutParams) topRightLayout.getLayoutParams();
		topRightLayoutParams.width = mainLayout.getWidth() / 2;
		
		topLayout.requestLayout();
	}
	
	/**
	 * Shrinks the full-width left panel to half the screen width over 300 ms, then chains into
	 * queueSelectAnim with the same row.
	 */
	private void firstQueueSelectAnim(final View view)
	{
		ResizeWidthAnimation anim = new ResizeWidthAnimation(topLeftLayout, getResources().getDisplayMetrics().widthPixels / 2);
		anim.setDuration(300);
		topLeftLayout.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				queueSelectAnim(view);
			}
			
		});
	}
	
	/**
	 * Places a floating copy of the tapped row, category text hidden, in mainLayout at the row's
	 * height, shrinks the left panel to zero width, slides the copy down, then 20 ms later removes
	 * it, applies the collapsed layout and shows the queue name.
	 */
	private void queueSelectAnim(final View view)
	{
		final QueueListEntity.QueueEntity queueEntity = ((QueueListAdapter.ViewHolder) view.getTag()).queueEntity;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view2 = inflater.inflate(R.layout.listitem_queue_queue, null);
		final TextView catNameTextView = (TextView) view2.findViewById(R.id.queue_txt_catname);
		final TextView queueNameTextView = (TextView) view2.findViewById(R.id.queue_txt_queuename);
		catNameTextView.setVisibility(View.GONE);
		queueNameTextView.setText(queueEntity.queueName);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mainLayout.getWidth() / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The list sits below the name header when that header is visible, so its height is added
		// to the row's y; on the first pick the header is gone and the row's y alone is used.
		int offsetY = nameTextView.getVisibility() == View.GONE ? Float.valueOf(view.getY()).intValue() : Float.valueOf(nameTextView.getHeight() + view.getY()).intValue();
		layoutParams.topMargin = offsetY;
		mainLayout.addView(view2, layoutParams);
		
		ResizeWidthAnimation anim = new ResizeWidthAnimation(topLeftLayout, 0);
		anim.setDuration(300);
		topLeftLayout.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// These y values are pixel deltas from the copy's laid-out position: from the
				// row's y to the screen height less the 44 dp bar.
				TranslateAnimation anim = new TranslateAnimation(0, 0, view.getY(), getResources().getDisplayMetrics().heightPixels - UiTools.dip2px(QueueActivity.this, 44));
				anim.setDuration(300);
				view2.startAnimation(anim);
				anim.setAnimationListener(new AnimationListener()
				{

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mainLayout.postDelayed(new Runnable()
						{

							@Override
							public void run() 
							{
								mainLayout.removeView(view2);
								setShowCollpaseQueueList();
								nameTextView.setText(queueEntity.queueName);
								isQueueListPopup = false;
							}
							
						}, 20);
					}
				});
			}
		});
	}
	
	/**
	 * Expands the top area to full height with the popup background and shows the list, then grows
	 * the left panel from 44 dp to mainLayout's height over 300 ms.
	 */
	private void queueSelectPopupAnim()
	{
		topLayout.setBackgroundColor(getResources().getColor(R.color.queue_popup_bg));
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
		layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		
		LayoutParams topLeftLayoutParams = (LayoutParams) topLeftLayout.getLayoutParams();
		topLeftLayoutParams.height = UiTools.dip2px(this, 44);
		queueListView.setVisibility(View.VISIBLE);
		
		final boolean popup = true;
		ResizeHeightAnimation anim = new ResizeHeightAnimation(topLeftLayout, mainLayout.getHeight());
		anim.setDuration(300);
		topLeftLayout.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// isQueueListPopup becomes true only once the 300 ms growth ends.
				isQueueListPopup = popup;
			}
			
		});
	}
	
	/**
	 * Shrinks the left panel to 44 dp over 300 ms; only when that ends are the background, top
	 * height and list visibility reset and the popup flag cleared.
	 */
	private void queueSelectCollpaseAnim()
	{
		ResizeHeightAnimation anim = new ResizeHeightAnimation(topLeftLayout, UiTools.dip2px(this, 44));
		anim.setDuration(300);
		topLeftLayout.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				topLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
				topLayoutParams.height = UiTools.dip2px(QueueActivity.this, 44);
				queueListView.setVisibility(View.GONE);
				isQueueListPopup = false;
			}
			
		});
	}
	
	/**
	 * Switches between the full strip and the compact strip with detail panel; column modes are
	 * the inverse of the flag, the same pairing displaySubQueueList uses for new columns.
	 */
	private void setShowSubQueueDetail(boolean showDetail)
	{
		showSubQueueDetail = showDetail;
		if (showDetail)
		{
			LinearLayout.LayoutParams scrollViewLayoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
			// Detail mode fixes the strip at 122 dp with weight 0; the other branch sets height 0
			// and weight 1 so the strip fills the space left in its LinearLayout.
			scrollViewLayoutParams.height = UiTools.dip2px(this, 122);
			scrollViewLayoutParams.weight = 0;
			scrollView.requestLayout();
			scrollContainerLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
			dividerImageView.setVisibility(View.GONE);
			detailLayout.setVisibility(View.VISIBLE);
			
			if (subQueueItemViewList != null && subQueueItemViewList.size() > 0)
			{
				for (SubQueueItemView view : subQueueItemViewList)
				{
					view.setDisplayMode("DISPLAY_MODE_SUMMARY");
				}
			}
		}
		else
		{
			LinearLayout.LayoutParams scrollViewLayoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
			scrollViewLayoutParams.height = 0;
			scrollViewLayoutParams.weight = 1;
			scrollView.requestLayout();
			scrollContainerLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			dividerImageView.setVisibility(View.VISIBLE);
			detailLayout.setVisibility(View.GONE);
			
			if (subQueueItemViewList != null && subQueueItemViewList.size() > 0)
			{
				for (SubQueueItemView view : subQueueItemViewList)
				{
					view.setDisplayMode("DISPLAY_MODE_DETAIL");
				}
			}
		}
	}
	
	/**
	 * Fills the detail panel from one sub-queue; patient name, number, people ahead and photo are
	 * set only when inInd, otherwise cleared with the default photo.
	 */
	private void setSubQueueDetailInfo(SubQueueEntity subQueueEntity)
	{
		currentNoTextView.setText(subQueueEntity.currentNo);
		// For example totalQty 12 gives "共12人正在排队".
		totalInfoTextView.setText("共" + subQueueEntity.totalQty + "人正在排队");
		
		if (subQueueEntity.inInd)
		{
			patientNameTextView.setText(subQueueEntity.patientName);
			patientQueueNoTextView.setText(subQueueEntity.patientQueueNo + "号");
			beforeInfoTextView.setText("前面还有" + subQueueEntity.preQty + "人");
			
			// The default photo covers both an empty URI and a failed load; images are cached in
			// memory and on disc, with corners rounded to half of 67 dp in pixels.
			final DisplayImageOptions options = new DisplayImageOptions.Builder()
													.showImageForEmptyUri(R.drawable.queue_photo_default)
													.showImageOnFail(R.drawable.queue_photo_default)
													.cacheInMemory(true)
													.cacheOnDisc(true)
													.displayer(new RoundedBitmapDisplayer(UiTools.dip2px(this, 67) / 2))
													.build();
			BitmapManager.loadImage(photoImageView, subQueueEntity.imagePath, options);
		}
		else
		{
			patientNameTextView.setText("");
			patientQueueNoTextView.setText("");
			beforeInfoTextView.setText("");
			photoImageView.setImageResource(R.drawable.queue_photo_default);
		}
	}
	
	/**
	 * Starts a fresh 60 s countdown with 1 s ticks; each tick writes whole seconds left, so 59999
	 * ms shows "59s", and the end calls loadSubQueueList, whose displayed result calls this again,
	 * forming the refresh loop.
	 */
	private void setAutoRefreshSubQueue()
	{
		if (mCountDownTimer != null)
			mCountDownTimer.cancel();
		
		mCountDownTimer = new CountDownTimer(60000, 1000) 
		{
			
			@Override
			public void onTick(final long millisUntilFinished)
			{
				handler.post(new Runnable()
				{

					@Override
					public void run() 
					{
						titleBarView.setRightBtn(( millisUntilFinished/1000) + "s");
					}
				});
			}
			
			@Override
			public void onFinish()
			{
				loadSubQueueList();
			}
		}.start();
	}
	
	/**
	 * Only the first call does anything: it parses currentTime from the stored result, notes the
	 * local time, and starts a 1 s timer from zero delay; later results' times are ignored.
	 */
	private void displayServerDateTime()
	{
		if (!dateTimeSynced)
		{
			dateTimeSynced = true;
			serverDateTime = StringUtils.string2Date3(currentSubQueueList.currentTime);
			localDateTimeWhenSync = new Date();
			
			clockTimer = new Timer();
			clockTimer.schedule(new TimerTask()
			{
				@Override
				public void run() {
					handler.post(new Runnable()
					{

						@Override
						public void run() {
							// Shown time is serverDateTime plus local elapsed time: server
							// 10:00:00 synced at local 09:58:30 and read at local 09:58:45 shows
							// 10:00:15.
							timeTextView.setText(StringUtils.date2String3(new Date(serverDateTime.getTime() + new Date().getTime() - localDateTimeWhenSync.getTime())));
						}
					});
					
				}
				
			}, 0, 1000);
		}
	}
	
	/**
	 * Rebuilds the strip in place: reuses column views by index, creates missing ones at a quarter
	 * of the scroll width, trims extras from the end, sets click handlers, pads to four with
	 * placeholders, and restores the selection by name.
	 */
	private void displaySubQueueList()
	{
		// An empty or missing list clears the strip and the selection and also drops currentQueue,
		// so refresh does nothing until another queue is picked.
		if (currentSubQueueList.subqueueList == null || currentSubQueueList.subqueueList.size() == 0)
		{
			subQueueItemViewList.clear();
			scrollContainerLayout.removeAllViews();
			setShowSubQueueDetail(false);
			currentQueue = null;
			currentSubQueueItemView = null;
			ToastUtil.showMessage("无队列信息！");
			return;
		}
		
		// Detail is closed on every refresh, so columns created below get DISPLAY_MODE_DETAIL.
		setShowSubQueueDetail(false);
		SubQueueItemView tempCurrentSubQueueItemView = null;
		for (int i = 0; i < currentSubQueueList.subqueueList.size(); i++)
		{
			SubQueueItemView tempSubQueueItemView = null;;
			
			if (subQueueItemViewList.size() > i)
			{
				tempSubQueueItemView = subQueueItemViewList.get(i);
			}
			else
			{
				tempSubQueueItemView = new SubQueueItemView(QueueActivity.this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scrollView.getWidth() / 4, LayoutParams.MATCH_PARENT);
				scrollContainerLayout.addView(tempSubQueueItemView, lp);
				subQueueItemViewList.add(tempSubQueueItemView);
				
				tempSubQueueItemView.setDisplayMode(showSubQueueDetail ? "DISPLAY_MODE_SUMMARY" : "DISPLAY_MODE_DETAIL");
			}
			
			// Every column but the last gets a divider, and all do when there are fewer than
			// three: five items give dividers on 0 to 3; two items give both.
			tempSubQueueItemView.setShowDivider(i < currentSubQueueList.subqueueList.size() - 1 || currentSubQueueList.subqueueList.size() < 3);
			tempSubQueueItemView.setSubQueueInfo(currentSubQueueList.subqueueList.get(i));
			
			// The previous selection is kept only if a new item has the same subqueueName;
			// matching is by name, not by position.
			if (currentSubQueueItemView != null && currentSubQueueItemView.getSubQueueInfo().subqueueName.equals(currentSubQueueList.subqueueList.get(i).subqueueName))
				tempCurrentSubQueueItemView = tempSubQueueItemView;
		}
		
		// Removes from the end down: six views and three items remove indices 5, 4 and 3, which
		// drops the old placeholders before new ones are added.
		if (currentSubQueueList.subqueueList.size() < subQueueItemViewList.size())
		{
			for (int i = subQueueItemViewList.size() - 1; i > currentSubQueueList.subqueueList.size() - 1; i--)
			{
				scrollContainerLayout.removeView(subQueueItemViewList.get(i));
				subQueueItemViewList.remove(i);
			}
		}
		
		// Clicking the selected column again toggles detail only if inInd; another column with
		// inInd opens or refreshes detail; one without inInd closes it. The clicked column always
		// becomes current and selected.
		for (int i = 0; i < currentSubQueueList.subqueueList.size(); i++)
		{
			subQueueItemViewList.get(i).setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v) 
				{
					if (currentSubQueueItemView != null)
						currentSubQueueItemView.setSelected(false);
					
					SubQueueItemView tempSubQueueItemView = (SubQueueItemView) v;
					tempSubQueueItemView.setSelected(true);
					
					if (currentSubQueueItemView != null && tempSubQueueItemView == currentSubQueueItemView)
					{
						if (tempSubQueueItemView.getSubQueueInfo().inInd)
							setShowSubQueueDetail(!showSubQueueDetail);
					}
					else
					{
						if (tempSubQueueItemView.getSubQueueInfo().inInd)
						{
							if (showSubQueueDetail)
							{
								setSubQueueDetailInfo(tempSubQueueItemView.getSubQueueInfo());
							}
							else
							{
								setShowSubQueueDetail(true);
								setSubQueueDetailInfo(tempSubQueueItemView.getSubQueueInfo());
							}
						}
						else
						{
							if (showSubQueueDetail)
								setShowSubQueueDetail(false);
						}
					}
					
					currentSubQueueItemView = tempSubQueueItemView;
				}
				
			});
		}
		
		// Pad with empty placeholder items up to four columns
		if (currentSubQueueList.subqueueList.size() < 4)
		{
			// Two items add placeholders at indices 2 and 3, with a divider only on index 2;
			// placeholders get null info and no click handler.
			for (int i = currentSubQueueList.subqueueList.size(); i < 4; i++)
			{
				SubQueueItemView tempSubQueueItemView = new SubQueueItemView(QueueActivity.this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scrollView.getWidth() / 4, LayoutParams.MATCH_PARENT);
				scrollContainerLayout.addView(tempSubQueueItemView, lp);
				subQueueItemViewList.add(tempSubQueueItemView);
				
				tempSubQueueItemView.setDisplayMode(showSubQueueDetail ? "DISPLAY_MODE_SUMMARY" : "DISPLAY_MODE_DETAIL");
				tempSubQueueItemView.setShowDivider(i < 3);
				tempSubQueueItemView.setSubQueueInfo(null);
			}
		}
		
		// The old selection is cleared and replaced by the name match, or left null if none
		// matched.
		if (currentSubQueueItemView != null)
			currentSubQueueItemView.setSelected(false);
		
		if (tempCurrentSubQueueItemView != null)
		{
			currentSubQueueItemView = tempCurrentSubQueueItemView;
			currentSubQueueItemView.setSelected(true);
		}
		else
		{
			currentSubQueueItemView = null;
		}
	}
	
	/**
	 * Selects the first column with inInd and scrolls toward it: index below 2 scrolls to the
	 * start, index above size minus 3 to the end, else to (index minus 0.5) quarter widths; index
	 * 3 in a 400 px view of 8 columns gives 250 px.
	 */
	private void setDefaultSelectedSubQueue()
	{
		int defaultSelectedIndex = -1;
		int inSubQueueCount = 0;
		for (int i = 0; i < currentSubQueueList.subqueueList.size(); i++)
		{
			if (currentSubQueueList.subqueueList.get(i).inInd)
			{
				if (defaultSelectedIndex == -1)
					defaultSelectedIndex = i;
				
				inSubQueueCount += 1;
			}
		}
		
		if (inSubQueueCount > 0)
		{
			if (defaultSelectedIndex < 2)
				scrollView.scrollTo(0, 0);
			else if (defaultSelectedIndex > subQueueItemViewList.size() - 3)
				scrollView.scrollTo(scrollContainerLayout.getWidth() - scrollView.getWidth(), 0);
			else
				scrollView.scrollTo(Double.valueOf((defaultSelectedIndex - 0.5) * scrollView.getWidth() / 4).intValue(), 0);
			
			currentSubQueueItemView = subQueueItemViewList.get(defaultSelectedIndex);
			currentSubQueueItemView.setSelected(true);
			
			// One matching column opens detail with summary columns; several or none leave the
			// strip in detail mode.
			if (inSubQueueCount == 1)
			{
				setShowSubQueueDetail(true);
				setSubQueueDetailInfo(currentSubQueueItemView.getSubQueueInfo());
				for (int i = 0; i < subQueueItemViewList.size(); i++)
				{
					subQueueItemViewList.get(i).setDisplayMode("DISPLAY_MODE_SUMMARY");
				}
			}
			else
			{
				for (int i = 0; i < subQueueItemViewList.size(); i++)
				{
					subQueueItemViewList.get(i).setDisplayMode("DISPLAY_MODE_DETAIL");
				}
			}
		}
		else
		{
			for (int i = 0; i < subQueueItemViewList.size(); i++)
			{
				subQueueItemViewList.get(i).setDisplayMode("DISPLAY_MODE_DETAIL");
			}
		}
	}
	
	/**
	 * Swaps the title bar's refresh button and progress bar, showing exactly one of them.
	 */
	private void setRightBtn( boolean showLoading)
	{
		if (showLoading)
		{
			titleBarView.setRightBtnVisibility(View.GONE);
			titleBarView.setRightProgreeBarVisibility(View.VISIBLE);
		}
		else
		{
			titleBarView.setRightProgreeBarVisibility(View.GONE); // 取消等待样式
			titleBarView.setRightBtnVisibility(View.VISIBLE);
		}

	}

	/**
	 * Renders header and queue rows with one layout by toggling which text view is visible; the
	 * entity stored in each holder is what the list's click handler reads.
	 */
	class QueueListAdapter extends ListAdapter<QueueEntity>
	{
		class ViewHolder
		{
			public QueueEntity queueEntity;
			public TextView catNameTextView;
			public TextView queueNameTextView;
		}
		
		public QueueListAdapter()
		{
			super();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_queue_queue,null);
				holder = new ViewHolder();
				holder.catNameTextView = (TextView) convertView.findViewById(R.id.queue_txt_catname);
				holder.queueNameTextView = (TextView) convertView.findViewById(R.id.queue_txt_queuename);
				convertView.setTag(holder);
			} 
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			QueueEntity queueEntity = mList.get(position);
			holder.queueEntity = queueEntity;
			
			if (queueEntity.isQueueCat)
			{
				holder.catNameTextView.setVisibility(View.VISIBLE);
				holder.queueNameTextView.setVisibility(View.GONE);
				holder.catNameTextView.setText(queueEntity.queueCatName);
			}
			else
			{
				holder.catNameTextView.setVisibility(View.GONE);
				holder.queueNameTextView.setVisibility(View.VISIBLE);
				holder.queueNameTextView.setText(queueEntity.queueName);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Cancels the countdown and the clock timer so neither fetches nor posts clock updates after
	 * the activity is destroyed.
	 */
	@Override
	protected void onDestroy()
	{
		if (mCountDownTimer != null)
			mCountDownTimer.cancel();
		if (clockTimer != null)
			clockTimer.cancel();
		super.onDestroy();
	}
	
	/**
	 * When the progress dialog is cancelled, resets the requesting count and asks the queue
	 * manager to cancel its tasks.
	 */
	@Override
	protected void onProgressDialogCanceled()
	{
		resetRequestingCount();
		queueManager.cancelAllTask();
	}
}
