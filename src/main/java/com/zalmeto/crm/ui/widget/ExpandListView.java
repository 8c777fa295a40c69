/*
 * A ListView with a hidden header that the user can pull down and a hidden footer that the user
 * can pull up to ask for a refresh, plus optional horizontal swipe detection on rows. onScroll
 * records which rows are visible, and onTouchEvent uses that to decide whether a gesture is at the
 * top or the bottom. It then moves a per-end state machine (DONE, PULL_To_REFRESH,
 * RELEASE_To_REFRESH, REFRESHING) while changing the header or footer padding by half the drag
 * distance. changeHeaderViewByState turns both states into arrow, progress and text changes and
 * starts a RefreshAnimThread, which posts padding steps to mHandler. Refresh at each end stays off
 * until setonRefreshListener, setRefreshHead or setRefreshFoot enables it, and the caller must
 * call onRefreshHeadComplete or onRefreshFootComplete afterwards to get back to DONE.
 */
package com.zalmeto.crm.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmeto.crm.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的listview
 * 
 */
public class ExpandListView extends ListView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	
	/**
	 * Optional outside listener; onScroll passes every scroll callback on to it after it has
	 * stored the visible indices.
	 */
	private MyOnScrollListener  monScrollListener;
	
	/**
	 * This overload takes MyOnScrollListener, so calling it does not replace the AbsListView
	 * listener that init registers as this.
	 */
	public void setOnScrollListener(MyOnScrollListener monScrollListener) {
		this.monScrollListener = monScrollListener;
	}

	// 是否允许刷新头
	private boolean bRefreshHeadable;
	
	// 是否允许刷新脚
	private boolean bRefreshFootable;
	
	// 是否滚到了头
	private boolean bHead;
	
	// 是否滚到了脚
	private boolean bFoot;
	/**
	 * 第一条可见列表显示的索引
	 */
	private int iFirstItemIndex;
	/**
	 * 最后一条可见列表显示的索引
	 */
	private int iLastItemIndex;
	/**
	 * Item总数
	 */
	private int iTotalItemIndex;
	
	/** 头部刷新区域 */
	// 头部区域
	private LinearLayout mHeadView;
	// 头部显示图片箭头
	private ImageView mHeaderArrowImageView;
	/**
	 * 头部刷新区域头部提示
	 */
	private TextView mTxtHeadTip;
	
	/**
	 * 头部刷新区域内容总高度
	 */
	private int iHeadContentHeight;
	
	/**
	 * 头部移动的上下绝对高度
	 */
	private int iMoveY;
	/**
	 * 头部点击开始Y的绝对坐标
	 */
	private int iHeadStartY;
	/**
	 * 头部显示旋转进度条
	 */
	private ProgressBar mHeadProgressBar;
	
	/**
	 * 是否记录了头部点击开始坐标y
	 */
	private boolean bHeadRecored;
	
	/**
	 * 头部刷新部分最后更新的文本
	 */
	private TextView mTxt_lastUpdatedTextView;

	/** 底部刷新区域 */
	// 底部区域
	private LinearLayout mFooterView;
	// 底部显示图片箭头
	private ImageView mFooterArrowImageView;
	/**
	 * 底部刷新区域头部提示
	 */
	private TextView mTxtFooterTip;
	
	/**
	 * 底部刷新区域内容总高度
	 */
	private int iFooterContentHeight;
	
	/**
	 * 底部显示旋转进度条
	 */
	private ProgressBar mFooterProgressBar;
	
	/**
	 * 头部刷新区域是否从释放刷新状态退回，退回时箭头播放反向动画
	 */
	private boolean bHeadBack;
	/**
	 * 脚部刷新区域是否从释放刷新状态退回，退回时箭头播放反向动画
	 */
	private boolean bFootBack;
	/**
	 * The animation thread sleeps iRefreshAnimFps milliseconds between padding messages, and in
	 * expand mode it advances by the header height divided by iRefreshAnimSpeed on each tick.
	 */
	private int iRefreshAnimSpeed = 20;
	private int iRefreshAnimFps = 5;
	
	/**
	 * Header and footer state values. RATIO halves every drag distance before it is applied to
	 * padding, so the header moves at half the finger's speed.
	 */
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int RATIO = 2;
	
	/**
	 * NOWREFRESHING is set only by toFreshHead. LOADING, like REFRESHING, stops onTouchEvent from
	 * handling drags.
	 */
	private static final int NOWREFRESHING=5;
	private static final int LOADING = 4;
	
	/**
	 * Both states start as DONE in init and go back to DONE through the complete methods.
	 */
	private int iHeadState;// 头部刷新区域当前的刷新状态
	private int iFootState;// 底部刷新区域当前的刷新状态

	/**
	 * 刷新监听类
	 */
	private OnRefreshListener onRefreshListener;
	
	/**
	 * mAnimation turns the arrow from 0 to -180 degrees and mReverseAnimation turns it back. Both
	 * use fillAfter, so the arrow stays where its last animation left it.
	 */
	private RotateAnimation mAnimation;
	private RotateAnimation mReverseAnimation;

	private LayoutInflater mInflater;
	private Context mContext;
	
	/**
	 * 底部点击开始Y的绝对坐标
	 */
	private int iFootStartY;
	
	/**
	 * 是否正在滑动
	 */
	private boolean mSwiping;
	
	/**
	 * 是否支持滑动功能
	 */
	private boolean mSwipeable;
	
	/**
	 * 滑动监听类
	 */
	private SwipeListener mSwipeListener;
	
	/**
	 * 刷新动画线程
	 */
	private RefreshAnimThread mRefreshAnimThread;
	
	/**
	 * Swipe tracking: a swipe needs more than mSlop pixels of horizontal movement. mDownX, mDownY,
	 * mDownPosition and mDownView hold the press point and the row under it.
	 */
	private int mSlop = 10;
	private int mViewWidth;
	private int mDownPosition;
	private View mDownView;
	private float mDownX;
	private float mDownY;
	/**
	 * 是否取消Item滑动操作
	 */
	private boolean mCancelSwip;
	
	/**
	 * Both constructors store the context before init, because changeHeaderViewByState and
	 * setAdapter load string resources through mContext.
	 */
	public ExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);
	}

	public ExpandListView(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	/**
	 * Runs once per construction. The footer layout reuses the header's view ids, so each
	 * findViewById is scoped to its own inflated layout.
	 */
	private void init(Context context) {
		mInflater = LayoutInflater.from(context);
		
		// 头部刷新区域布局
		mHeadView = (LinearLayout) mInflater.inflate(R.layout.view_pulltorefresh_header, null);
		
		// 底部刷新区域布局
		mFooterView = (LinearLayout) mInflater.inflate(R.layout.view_pulltorefresh_footer, null);

		// 头部刷新区域图标
		mHeaderArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		
		// 底部刷新区域图标
		mFooterArrowImageView = (ImageView) mFooterView.findViewById(R.id.head_arrowImageView);
		
		// 头部刷新区域旋转进度条
		mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);

		// 底部刷新区域旋转进度条
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.head_progressBar);
		
		// 头部刷新区域头部文字
		mTxtHeadTip = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		
		// 底部刷新区域头部文字
		mTxtFooterTip = (TextView) mFooterView.findViewById(R.id.head_tipsTextView);

		// 头部刷新区域更新文字
		mTxt_lastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		
		// 测量头部刷新区域View的宽和高并做边距重新涮新
		measureView(mHeadView);
		// The header is measured while still detached so its height is known. Example: a height of
		// 80 gives a top padding of -80, which pushes the content fully out of sight; dragging
		// later raises this padding toward 0.
		iHeadContentHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -1 * iHeadContentHeight, 0, 0);
		mHeadView.invalidate();
		// isSelectable is false, so the header cannot be clicked. It still counts as position 0,
		// so iFirstItemIndex 0 means the header row is on screen.
		addHeaderView(mHeadView, null, false);

		// 测量底部刷新区域View的宽和高并做边距重新涮新
		measureView(mFooterView);
		iFooterContentHeight = mFooterView.getMeasuredHeight();
		mFooterView.setPadding(0, -1 * iFooterContentHeight, 0, 0);
		mFooterView.invalidate();
		// The footer is hidden the same way here, but the drag code later changes its bottom
		// padding instead.
		addFooterView(mFooterView, null, false);

		//给Item表添加点击事件
		setOnItemClickListener(this);
		// 设置滚动时间
		setOnScrollListener(this);
		
		// 设置动画
		mAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setInterpolator(new LinearInterpolator());
		mAnimation.setDuration(250);
		mAnimation.setFillAfter(true);
		mReverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseAnimation.setInterpolator(new LinearInterpolator());
		mReverseAnimation.setDuration(200);
		mReverseAnimation.setFillAfter(true);

		// 头部刷新的状态
		iHeadState = DONE;

		// 底部刷新的状态
		iFootState = DONE;
		// 头部刷新区域开放，默认刷新头关闭
		bRefreshHeadable = false;
		// 底部刷新区域开放，默认刷新脚关闭
		bRefreshFootable = false;
	}

	/**
	 * iLastItemIndex is one past the last visible row, and the total includes the header and
	 * footer. Example: first 5 and visible 10 give 15; if the total is 15, the bottom has been
	 * reached.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		
		
		iFirstItemIndex = firstVisibleItem;
		iLastItemIndex = firstVisibleItem + visibleItemCount;
		iTotalItemIndex = totalItemCount;
		
		if (monScrollListener != null) {
			monScrollListener.onScroll(view , firstVisibleItem, visibleItemCount, totalItemCount);
	        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * Three independent handlers run in turn on the same event: header pull, footer pull, then row
	 * swipe. Each of them acts only when its flag is set.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// 到顶且手势滑动
		if (iFirstItemIndex == 0) {
			bHead = true;
		}
		//到底且手势向上滑动
		else if (iLastItemIndex == iTotalItemIndex) {
			bFoot = true;
		} else {
			bHead = false;
			bFoot = false;
		}
		
		// ACTION_DOWN stores the start point. ACTION_MOVE moves the state and padding. ACTION_UP
		// either snaps back or starts a refresh.
		if (bRefreshHeadable) {
			switch (event.getAction()) {
			// 手指按下
			case MotionEvent.ACTION_DOWN:
				if (bHead) {
					bFoot = false;
					iHeadStartY = (int) event.getY();
				}
				
				if (!bHeadRecored) {
					bHeadRecored = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (bHead) {
					bFoot = false;
					// iMoveY becomes the target of the later expand animation. Example: pressed at
					// y 100 and released at 500 gives (500 - 100) / 2 = 200.
					iMoveY = (int) ((event.getY() - iHeadStartY) / RATIO);
					// On release, PULL_To_REFRESH goes back to DONE, and RELEASE_To_REFRESH
					// becomes REFRESHING and calls onRefresh.
					if (iHeadState != REFRESHING && iHeadState != LOADING) {
						// 未拉到刷新距离，恢复原状
						if (iHeadState == PULL_To_REFRESH) {
							iHeadState = DONE;
							changeHeaderViewByState();
						}

						// 当前已推动视图位置
						if (iHeadState == RELEASE_To_REFRESH) {
							iHeadState = REFRESHING;
							changeHeaderViewByState();
							// 刷新数据
							onRefresh();
						}
					}
				}

				// Clears the tracking so the next gesture records a fresh start point.
				bHeadRecored = false;
				bHeadBack = false;
				iHeadStartY = 0;

				break;
			// 手指移动
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (bHead) {
					bFoot = false;
					// && binds tighter than ||, so a start is recorded when none is recorded yet
					// at the top, or whenever iHeadStartY is 0 after an ACTION_UP reset.
					if (!bHeadRecored && iFirstItemIndex == 0 || iHeadStartY == 0) {
						bHeadRecored = true;
						iHeadStartY = tempY;
					}

					// The if blocks run in sequence on the same event, so a state changed by one
					// block is seen by the next. This lets a single move take DONE to
					// PULL_To_REFRESH and apply its padding at once.
					if (iHeadState != REFRESHING && bHeadRecored && iHeadState != LOADING) {
						// 移动到释放刷新并且拖动距离大于（要刷新）的距离，并改变状态
						if (iHeadState == RELEASE_To_REFRESH) {

							// Keeps the list pinned to the header while the header grows.
							setSelection(0);

							// 往上推了，推到了屏幕足够掩盖head的程度，但是还没有推到全部掩盖的地步
							if (((tempY - iHeadStartY) / RATIO < iHeadContentHeight)
									&& (tempY - iHeadStartY) > 0) {
								// The finger has moved back up: the drag is still positive, but
								// half of it is now less than the header height.
								iHeadState = PULL_To_REFRESH;
								changeHeaderViewByState();
							}
							// 一下子推到顶了
							else if (tempY - iHeadStartY <= 0) {
								iHeadState = DONE;
								changeHeaderViewByState();
							}
						}

						// 当前已推动视图位置
						if (iHeadState == PULL_To_REFRESH) {
							setSelection(0);

							// 下拉到可以进入RELEASE_TO_REFRESH的状态
							if ((tempY - iHeadStartY) / RATIO >= iHeadContentHeight) {
								// Example: a header of 80 and a drag of 170 give 85 >= 80, so the
								// release state is entered. bHeadBack makes a later return to
								// PULL_To_REFRESH play the reverse arrow animation.
								iHeadState = RELEASE_To_REFRESH;
								bHeadBack = true;
								changeHeaderViewByState();
							}
							// 上推到顶了
							else if (tempY - iHeadStartY <= 0) {
								iHeadState = DONE;
								changeHeaderViewByState();
							}
						}

						// done状态下
						if (iHeadState == DONE) {
							// From DONE, any downward movement below the start point begins a
							// pull.
							if (tempY - iHeadStartY > 0) {
								iHeadState = PULL_To_REFRESH;
								changeHeaderViewByState();
							}
						}

						// 更新headView的size
						if (iHeadState == PULL_To_REFRESH || iHeadState == RELEASE_To_REFRESH) {
							// padding = drag / 2 - height. Example: a header of 80 and a drag of
							// 100 give -30, so 50 pixels of the header show; a drag of 200 gives
							// +20 of extra space above it.
							mHeadView.setPadding(0, (tempY - iHeadStartY) / RATIO - iHeadContentHeight,
									0, 0);

						}
					}
				}
			}
		}

		// Mirrors the header logic, but distances are measured upward as start minus current y,
		// and the footer's bottom padding is changed.
		if (bRefreshFootable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (bFoot) {
					bHead = false;
					iFootStartY = (int) event.getY();
				}

				// bFootRecored is declared near the end of the class.
				if (!bFootRecored) {
					bFootRecored = true;
				}
				break;
			case MotionEvent.ACTION_UP:

				if (bFoot) {
					bHead = false;
					// Upward distance halved. Example: pressed at 600 and released at 300 gives
					// 150.
					iMoveY = (int) ((iFootStartY - event.getY()) / RATIO);
					// Reads the measured height again if the stored value has become negative.
					if (iFooterContentHeight < 0) {
						iFooterContentHeight = mFooterView.getMeasuredHeight();
					}
					if (iFootState != REFRESHING && iFootState != LOADING) {
						// 未拉到刷新距离，恢复原状
						if (iFootState == PULL_To_REFRESH) {
							iFootState = DONE;
							changeHeaderViewByState();
						}
						// 当前已推动视图位置
						if (iFootState == RELEASE_To_REFRESH) {
							iFootState = REFRESHING;
							changeHeaderViewByState();
							// 刷新数据
							onRefresh();
						}
					}
				}

				bFootRecored = false;
				bFootBack = false;
				iFootStartY = 0;
				break;
			// 手势向上滑动
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (bFoot) {
					bHead = false;
					// Unlike the header test, the start point is recorded whenever it is not yet
					// recorded or has been reset to 0, with no position check.
					if (!bFootRecored || iFootStartY == 0) {
						bFootRecored = true;
						iFootStartY = tempY;
					}
					if (iFootState != REFRESHING && bFootRecored && iFootState != LOADING) {
						// 移动到释放刷新并且拖动距离大于（要刷新）的距离，并改变状态
						if (iFootState == RELEASE_To_REFRESH) {

							// iLastItemIndex is one past the last visible row, so this selection
							// keeps the bottom of the list in view while the footer grows.
							setSelection(iLastItemIndex);
							// 往上推了，推到了屏幕足够掩盖Foot的程度，但是还没有推到全部掩盖的地步
							if (((iFootStartY - tempY) / RATIO < iFooterContentHeight)
									&& (iFootStartY - tempY) > 0) {
								iFootState = PULL_To_REFRESH;
								changeHeaderViewByState();
							}
							// 一下子推到顶了
							else if (iFootStartY - tempY <= 0) {
								iFootState = DONE;
								changeHeaderViewByState();
							}
						}

						// 当前已推动视图位置
						if (iFootState == PULL_To_REFRESH) {
							setSelection(iLastItemIndex);
							// 下拉到可以进入RELEASE_TO_REFRESH的状态
							if ((iFootStartY - tempY) / RATIO >= iFooterContentHeight) {
								iFootState = RELEASE_To_REFRESH;
								bFootBack = true;
								changeHeaderViewByState();
							}
							// 上推到顶了
							else if (iFootStartY - tempY <= 0) {
								iFootState = DONE;
								changeHeaderViewByState();
							}
						}
						if (iFootState == DONE) {
							if (iFootStartY - tempY > 0) {
								iFootState = PULL_To_REFRESH;
								changeHeaderViewByState();
							}
						}

						// The pull and release branches set the same bottom padding, upward drag /
						// 2 - footer height, and differ only in which state applies.
						if (iFootState == PULL_To_REFRESH) {
							// 更新footView的size，高度越来越小
							mFooterView.setPadding(0, 0, 0, iFooterContentHeight * -1
									+ (iFootStartY - tempY) / RATIO);
						}
						if (iFootState == RELEASE_To_REFRESH) {
							// 更新footView的size，高度越来越大
							mFooterView.setPadding(0, 0, 0, (iFootStartY - tempY) / RATIO
									- iFooterContentHeight);
						}
					}
				}
			}
		}

		// Swipe handling runs after the refresh handlers. ACTION_MOVE returns handleActionMove's
		// result directly because that method already calls the superclass.
		if (mSwipeable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				handleActionDown(event);
				break;
			case MotionEvent.ACTION_UP: {
				handleActionUp(event);
				break;
			}
			case MotionEvent.ACTION_MOVE:
				return handleActionMove(event);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Stores the press point and the row under it. If a row is still marked as swiped open, it
	 * first cancels that swipe and sends a copied ACTION_CANCEL through onTouchEvent so the list
	 * drops its press state.
	 */
	private void handleActionDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();

		// 获取x，y手指点击的位置
		mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
		
		if (mCancelSwip) {
			mCancelSwip = false;
			mSwipeListener.cancelSwipe();
			MotionEvent cancelEvent = MotionEvent.obtain(ev);
			cancelEvent.setAction(MotionEvent.ACTION_CANCEL
					| (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
			onTouchEvent(cancelEvent);
		}

		if (mDownPosition == INVALID_POSITION) {
			mDownView = null;
		} else {
			// mViewWidth is read from the row of the previous press before mDownView is replaced,
			// so it stays 0 until a row has been pressed once.
			if (mDownView != null) {
				mViewWidth = mDownView.getWidth();
			}
			// 根据列表的位置，获取列表中的Item
			mDownView = getChildAt(mDownPosition - getFirstVisiblePosition());
		}
	}

	/**
	 * A move counts as a swipe only when the horizontal travel exceeds mSlop and the vertical
	 * travel stays under it. An ACTION_CANCEL is then sent so the list stops tracking the gesture
	 * as a scroll or press.
	 */
	private boolean handleActionMove(MotionEvent ev) {
		boolean isSuperResult;
		if (mDownView == null) {
			isSuperResult = super.onTouchEvent(ev);
		} else {
			float x = ev.getX();
			float y = ev.getY();
			float dx = x - mDownX;
			float dy = y - mDownY;
			if (Math.abs(dx) > mSlop && Math.abs(dy) < mSlop) {
				mSwiping = true;
				MotionEvent cancelEvent = MotionEvent.obtain(ev);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL
						| (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				// The cancel event re-enters onTouchEvent. None of the switches match
				// ACTION_CANCEL, so it reaches the superclass.
				onTouchEvent(cancelEvent);
			}
			isSuperResult = super.onTouchEvent(ev);
		}
		return isSuperResult;
	}

	/**
	 * A swipe completes when the horizontal travel exceeds a fifth of the row width, for example
	 * more than 100 pixels on a 500-pixel row. Completions alternate: the first calls
	 * swipeComplete and marks the row, and the next qualifying swipe calls cancelSwipe instead.
	 */
	private void handleActionUp(MotionEvent ev) {
		if (mDownView != null && mSwiping) {
			float x = ev.getX();
			float dx = x - mDownX;
			if (Math.abs(dx) > mViewWidth / 5) {
				if (mCancelSwip) {
					mCancelSwip = false;
					mSwipeListener.cancelSwipe();
				} else {
					mSwipeListener.swipeComplete(mDownPosition);
					mCancelSwip = true;
				}
			}
			mSwiping = false;
		}
	}

	/**
	 * 根据不同的刷新状态改变布局信息
	 */
	public void changeHeaderViewByState() {
		// 头部刷新布局
		switch (iHeadState) {
		// 释放刷新
		case RELEASE_To_REFRESH:
			// Ready to release: the arrow shows and turns with mAnimation.
			mHeaderArrowImageView.setVisibility(View.VISIBLE);
			mHeadProgressBar.setVisibility(View.GONE);
			mTxtHeadTip.setVisibility(View.VISIBLE);
			mTxt_lastUpdatedTextView.setVisibility(View.VISIBLE);

			mHeaderArrowImageView.clearAnimation();
			mHeaderArrowImageView.startAnimation(mAnimation);

			mTxtHeadTip.setText(mContext.getString(R.string.header_touch_torefresh));
			break;
		// 没有达到刷新界限
		case PULL_To_REFRESH:
			mHeadProgressBar.setVisibility(View.GONE);
			mTxtHeadTip.setVisibility(View.VISIBLE);
			mTxt_lastUpdatedTextView.setVisibility(View.VISIBLE);
			mHeaderArrowImageView.clearAnimation();
			mHeaderArrowImageView.setVisibility(View.VISIBLE);

			// The reverse turn plays only when coming back from RELEASE_To_REFRESH; a fresh pull
			// keeps the arrow as it is.
			if (bHeadBack) {
				bHeadBack = false;
				mHeaderArrowImageView.clearAnimation();
				mHeaderArrowImageView.startAnimation(mReverseAnimation);
				mTxtHeadTip.setText(mContext.getString(R.string.header_bottom_refresh));
			} else {
				mTxtHeadTip.setText(mContext.getString(R.string.header_bottom_refresh));
			}
			break;
		// 正在刷新状态
		case REFRESHING:
		
			// Only the reference is cleared. An earlier thread is not interrupted and keeps
			// posting messages until its loop ends.
			if (mRefreshAnimThread != null) {
				mRefreshAnimThread = null;
			}
			// 动画类型1：展开到刷新位置
			mRefreshAnimThread = new RefreshAnimThread(1);
			mRefreshAnimThread.start();

			mHeadProgressBar.setVisibility(View.VISIBLE);
			mHeaderArrowImageView.clearAnimation();
			mHeaderArrowImageView.setVisibility(View.GONE);
			mTxtHeadTip.setText(mContext.getString(R.string.header_refreshing));
			mTxt_lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		// 刷新完毕
		case DONE:
			// DONE animates the collapse only while the gesture was at the top; otherwise the
			// header is hidden at once with a padding of minus its height.
			if (bHead) {
				if (mRefreshAnimThread != null) {
					mRefreshAnimThread = null;
				}
				// 动画类型2：收起刷新区域
				mRefreshAnimThread = new RefreshAnimThread(2);
				mRefreshAnimThread.start();
			} else {
				mHeadView.setPadding(0, iHeadContentHeight * -1, 0, 0);
			}
			mHeadProgressBar.setVisibility(View.GONE);
			mHeaderArrowImageView.clearAnimation();
			mHeaderArrowImageView.setImageResource(R.drawable.arrow_down);
			mTxtHeadTip.setText(mContext.getString(R.string.header_bottom_refresh));
			mTxt_lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		// Used by toFreshHead: padding 0 shows the whole header, and iMoveY is set to 180 as the
		// target for the expand thread.
		case NOWREFRESHING:
			mHeadView.setPadding(0,0, 0, 0);
			iMoveY=180;
			if (mRefreshAnimThread != null) {
				mRefreshAnimThread = null;
			}
			mRefreshAnimThread = new RefreshAnimThread(1);
			mRefreshAnimThread.start();
		
			mHeadProgressBar.setVisibility(View.VISIBLE);
			mHeaderArrowImageView.clearAnimation();
			mHeaderArrowImageView.setVisibility(View.GONE);
			mTxtHeadTip.setText(mContext.getString(R.string.header_refreshing));
			mTxt_lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}

		// 底部刷新布局
		switch (iFootState) {
		// In the footer, the release state uses mReverseAnimation and the return from release uses
		// mAnimation, which is the opposite of the header.
		case RELEASE_To_REFRESH:
			mFooterArrowImageView.setVisibility(View.VISIBLE);
			mFooterProgressBar.setVisibility(View.GONE);
			mTxtFooterTip.setVisibility(View.VISIBLE);

			mFooterArrowImageView.clearAnimation();
			mFooterArrowImageView.startAnimation(mReverseAnimation);

			mTxtFooterTip.setText(mContext.getString(R.string.header_touch_torefresh));
			break;
		case PULL_To_REFRESH:
			mFooterProgressBar.setVisibility(View.GONE);
			mTxtFooterTip.setVisibility(View.VISIBLE);

			mFooterArrowImageView.clearAnimation();
			mFooterArrowImageView.setVisibility(View.VISIBLE);

			if (bFootBack) {
				bFootBack = false;
				mFooterArrowImageView.clearAnimation();
				mFooterArrowImageView.startAnimation(mAnimation);
				mTxtFooterTip.setText(mContext.getString(R.string.footer_top_refresh));
			} else {
				mTxtFooterTip.setText(mContext.getString(R.string.footer_top_refresh));
			}
			break;

		// The footer shares mRefreshAnimThread and iMoveY with the header. mHandler chooses which
		// view to pad from bHead and bFoot.
		case REFRESHING:
			if (mRefreshAnimThread != null) {
				mRefreshAnimThread = null;
			}
			mRefreshAnimThread = new RefreshAnimThread(1);
			mRefreshAnimThread.start();
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterArrowImageView.clearAnimation();
			mFooterArrowImageView.setVisibility(View.GONE);
			mTxtFooterTip.setText(mContext.getString(R.string.footer_refreshing));
			break;
		case DONE:
			if (bFoot) {
				if (mRefreshAnimThread != null) {
					mRefreshAnimThread = null;
				}
				mRefreshAnimThread = new RefreshAnimThread(2);
				mRefreshAnimThread.start();
			} else {
				mFooterView.setPadding(0, 0, 0, iFooterContentHeight * -1);
			}
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterArrowImageView.clearAnimation();
			mFooterArrowImageView.setImageResource(R.drawable.arrow_down);
			mTxtFooterTip.setText(mContext.getString(R.string.footer_top_refresh));
			break;

		}
	}

	/**
	 * 设置刷新监听
	 * 
	 * @param refreshListener
	 *            自定义的监听类
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener, boolean isHeadable,
			boolean isFootable) {
		// Sets the listener and turns each end's pull handling on or off in one call.
		this.onRefreshListener = refreshListener;
		this.bRefreshHeadable = isHeadable;
		this.bRefreshFootable = isFootable;
	}
	
	/**
	 * 设置滑动监听
	 * @param swipeListener 需要监听的类
	 */
	public void setSwipeListener(SwipeListener swipeListener){
		// Turns on swipe handling in onTouchEvent and the swipe check in onItemClick.
		mSwipeable = true;
		mSwipeListener = swipeListener;
	}

	/** 响应刷新状态 */
	public interface OnRefreshListener {
		/**
		 * 刷新头部监听
		 */
		public void onHeadRefresh();

		/**
		 * 刷新底部刷新监听
		 */
		public void onFootRefresh();
		
		/**
		 * Called from onItemClick with the clicked row and its list position. Positions include
		 * the header, so the first adapter row is 1.
		 */
		public void onItemClickListener(View listView , int items);
	}
	
	/** 响应滚动状态 */
	public interface MyOnScrollListener {
	
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount);
	}
	
	/**
	 * swipeComplete receives the pointToPosition result from the press, which also includes the
	 * header.
	 */
	public interface SwipeListener{
		public void swipeComplete(int position);
		public void cancelSwipe() ;
	}
	
	/**
	 * 刷新区域动画线程，state为1时展开到刷新位置，为2时收起
	 */
	class RefreshAnimThread extends Thread{
		int state;
		
		public RefreshAnimThread(int state){
			this.state = state;
		}
		
		@Override
		public void run() {
			
			switch (state) {
			case 1:
				// Expand: i runs from the header height up to iMoveY, growing by height / speed +
				// 1 each tick. Example: height 80 and iMoveY 200 give steps of 5, so 25 messages 5
				// ms apart. If iMoveY is below the height, nothing is sent.
				for (int i = iHeadContentHeight; i <= iMoveY; i++) {
					try {
						Thread.sleep(iRefreshAnimFps);
						Message message = new Message();
						message.arg1 = i;
						message.arg2 = state;
						mHandler.sendMessage(message);
						i += iHeadContentHeight / iRefreshAnimSpeed;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				// A negative iMoveY, left by an upward release, is replaced with 180.
				if(iMoveY<0) iMoveY=180;
				// Collapse: i grows by 2 each tick. Example: iMoveY 80 gives i = 0, 2, …, 80, so
				// 41 messages.
				for (int i = 0; i <= iMoveY; i++) {
					try {
						Thread.sleep(iRefreshAnimFps);
						Message message = new Message();
						message.arg1 = i;
						message.arg2 = state;
						mHandler.sendMessage(message);
						i+=1;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				break;
			}
					
			// No Runnable was given to this Thread, so Thread.run does nothing more here.
			super.run();
		}
		
	}

	/**
	 * A Handler built with no looper argument uses the looper of the thread that creates the view,
	 * so every setPadding from the animation thread runs there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (bHead) {
				if (msg.arg2 == 1) {
					// Expand: arg1 is capped at iMoveY - height. Example: height 80 and iMoveY 200
					// give a padding of 40 at arg1 80, falling to 0 at arg1 120 and staying 0
					// after that.
					if (msg.arg1 >= iMoveY - iHeadContentHeight) {
						msg.arg1 = iMoveY - iHeadContentHeight;
					}
					mHeadView.setPadding(0, -1 * (iHeadContentHeight - iMoveY + msg.arg1), 0, 0);
				} else {
					// Collapse: iMoveY is capped at the height, which changes the field for later
					// use. Example: height 80 gives a padding of 0 at arg1 0 and -80, fully
					// hidden, at arg1 80.
					if (iMoveY > iHeadContentHeight) {
						iMoveY = iHeadContentHeight;
					}
					mHeadView.setPadding(0, -1 * (iHeadContentHeight - iMoveY + msg.arg1), 0, 0);
				}
			}
			if (bFoot) {
				if (msg.arg2 == 1) {
					if (msg.arg1 >= iMoveY - iFooterContentHeight) {
						msg.arg1 = iMoveY - iFooterContentHeight;
					}
					mFooterView.setPadding(0, 0, 0, -1 * (iFooterContentHeight - iMoveY + msg.arg1));
				} else {
					if (iMoveY > iFooterContentHeight) {
						iMoveY = iFooterContentHeight;
					}
					mFooterView
							.setPadding(0, 0, 0, -1 * (iFooterContentHeight - iMoveY + msg.arg1));
				}
			}
		}

	};

	/**
	 * Changes only the header state; the views stay as they are until changeHeaderViewByState
	 * runs.
	 */
	public void changeState(int state) {
		iHeadState = state;
	}

	/**
	 * 手动 加载头部 请最好默认刷新头部布局
	 */
	public void toFreshHead() {
		// Sets bHead so the later DONE state animates the collapse. onRefreshListener must already
		// be set, because it is called here without the null check that onRefresh has.
		bHead=true;
		setSelection(0);
		iHeadState = NOWREFRESHING;

		changeHeaderViewByState();
		onRefreshListener.onHeadRefresh();
	}

	/**
	 * 更新ListView的相关数据
	 */
	public void setAdapter(BaseAdapter adapter) {
		// 设置刷新时间
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy"
				+ mContext.getString(R.string.header_year) + "MM"
				+ mContext.getString(R.string.header_month) + "dd"
				+ mContext.getString(R.string.header_day) + "HH:mm");
		// Stamps the current time into the last-updated text before handing the adapter to
		// ListView.
		String date = dateFormat.format(new Date());
		mTxt_lastUpdatedTextView.setText(mContext.getString(R.string.header_last_update_tip) + date);
		super.setAdapter(adapter);
	}

	/**
	 * 设置是否打开刷新头
	 * 
	 * @param isRefreshHeadable
	 *            true,打开刷新 , false 关闭
	 */
	public void setRefreshHead(boolean isRefreshHeadable) {
		this.bRefreshHeadable = isRefreshHeadable;
	}

	/**
	 * 设置是否打开刷新脚
	 * 
	 * @param isRefreshFootable
	 *            true,打开刷新 , false 关闭
	 */
	public void setRefreshFoot(boolean isRefreshFootable) {
		this.bRefreshFootable = isRefreshFootable;
	}

	/**
	 * 完成更新头部刷新,如果不更新头部只更新脚,或者都不更新都要调此方法,否则刷新的头部不会消失 请保证每次刷新后,此方法都能执行.
	 */
	public void onRefreshHeadComplete() {
		// changeHeaderViewByState also applies the current footer state again, because both
		// switches run on every call.
		iHeadState = DONE;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy"
				+ mContext.getString(R.string.header_year) + "MM"
				+ mContext.getString(R.string.header_month) + "dd"
				+ mContext.getString(R.string.header_day) + "HH:mm");
		String date = dateFormat.format(new Date());
		mTxt_lastUpdatedTextView.setText(mContext.getString(R.string.header_last_update_tip) + date);
		changeHeaderViewByState();
	}

	/**
	 * 更新头部脚,请保证每次刷新后,此方法都能执行.
	 */
	public void onRefreshFootComplete() {
		// Also runs the header switch again, so with the header at DONE and bHead set, another
		// collapse thread starts.
		iFootState = DONE;
		changeHeaderViewByState();
	}
	
	/**
	 * 刷新数据
	 */
	public void onRefresh() {
		// Calls whichever callbacks match the end flags left by the latest touch event.
		if (onRefreshListener != null) {
			if(bHead)
			     onRefreshListener.onHeadRefresh();
			if(bFoot)
			     onRefreshListener.onFootRefresh();
		}
	}

	/**
	 * 测量View的尺寸信息
	 * 
	 * @param child
	 *            ：需要进行测量的View
	 */
	private void measureView(View child) {
		// Measures a view that has not been laid out yet. A missing LayoutParams is treated as
		// full width and wrap-content height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A parent spec of 0 has UNSPECIFIED mode, so the width is not bound by the list, which
		// has no size yet during construction.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height is used exactly; otherwise the height is left unspecified so the
		// content decides it.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 是否记录了底部点击开始坐标y
	 */
	private boolean bFootRecored;
	
	@Override
	public void onItemClick(AdapterView<?> listView, View v, int items, long arg3) {
		// While a row is marked as swiped open, a click closes it and is not reported as an item
		// click.
		if (v != null) {
			if(mSwipeable && mCancelSwip) {
				mCancelSwip = false;
				mSwipeListener.cancelSwipe();
			} else if (onRefreshListener != null) {
				onRefreshListener.onItemClickListener(v ,  items);
			}
		}
	}

	/**
	 * Lets the caller mark a row as swiped open or clear that mark, which decides whether the next
	 * press or click cancels the swipe.
	 */
	public void setCancelSwip(boolean mCancelSwip) {
		this.mCancelSwip = mCancelSwip;
	}
}
