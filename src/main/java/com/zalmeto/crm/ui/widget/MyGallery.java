/*
 * Extends Gallery so that it plays its items on its own and shares drags sensibly with a scrolling
 * parent. A background thread sends positions to a Handler, which calls setSelection;
 * onItemSelected writes each selection back into mCurrentPosition and tells the
 * PositionChangedListener, so swipes and autoplay advance from the same index. setCount must be
 * given the item count for wraparound to work. Detaching stops the thread through isShutDown and
 * interrupt, and re-attaching starts a new one. Each fling is turned into a single D-pad key step.
 */
package com.zalmeto.crm.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * 
 * @ClassName: MyGallery
 * @Description: 实现自动轮播，跟滑动冲突时的解决过程
 *
 */
public class MyGallery extends Gallery implements AdapterView.OnItemSelectedListener {

	private Handler mPlayHandler;
	/**
	 * Wraparound bound; while it stays 0 the index resets every step (0 becomes 1, 1 >= 0, back to
	 * 0).
	 */
	private int count;
	/**
	 * Written by the play thread and by onItemSelected on the UI thread.
	 */
	private int mCurrentPosition = 0;
	private PositionChangedListener mPositionChangedListener;
	/**
	 * volatile so the play loop sees the flag that onDetachedFromWindow sets on the UI thread.
	 */
	private volatile boolean isShutDown = false;
	private Runnable mPlayTask;
	private Thread mPlayThread;
	
	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyGallery(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * 设置数量
	 * @param count
	 */
	public void setCount(int count) {
		this.count = count;
	}

	private void init(Context context){
		setOnItemSelectedListener(this);
		mPlayHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The no-argument Handler is bound to the constructing thread's looper, so
				// setSelection runs there and not on the play thread.
				setSelection(msg.arg1);//显示第几个
			}
		};
		// Autoplay starts 6 seconds after construction (or after re-attaching), then steps every
		// 3 seconds until isShutDown turns true. The loop runs off the UI thread, so it only posts
		// positions to mPlayHandler.
		mPlayTask = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(6*1000);
					while(!isShutDown){
						Message ms = mPlayHandler.obtainMessage();
						ms.arg1 = mCurrentPosition;
						mPlayHandler.sendMessage(ms);
						Thread.sleep(3*1000);
						// Advances only after sending and sleeping, so with count 3 the shown
						// order is 0, 1, 2, 0, and so on.
						mCurrentPosition++;
						if(mCurrentPosition >= count){
							mCurrentPosition = 0;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		mPlayThread = new Thread(mPlayTask);
		mPlayThread.start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only a previous detach sets the flag, so the first attach after construction keeps the
		// thread that init started.
		if(isShutDown){
			isShutDown = false;
			mPlayThread = new Thread(mPlayTask);
			mPlayThread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		isShutDown = true;
		// Wakes the thread from sleep; the InterruptedException ends run.
		mPlayThread.interrupt();
		// Drops position messages already queued, so no setSelection arrives after detach.
		mPlayHandler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		int kEvent;
		// A fling whose end x is greater than its start x maps to DPAD_LEFT, the previous item.
		if (isScrollingLeft(e1, e2)) { // Check if scrolling left
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;//向左
		} else { // Otherwise scrolling right
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;//向右
		}
		onKeyDown(kEvent, null);
		// Returning true consumes the fling, so the Gallery's own fling scroll does not run and
		// each fling moves one item.
		return true;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	//以下代码处理与父控件之间的滑动冲突
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The parent may intercept only while item 0 is current; at any other position the gallery
		// keeps the gesture.
		getParent().requestDisallowInterceptTouchEvent(mCurrentPosition != 0);
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		getParent().requestDisallowInterceptTouchEvent(mCurrentPosition != 0);
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ViewParent parent = getParent();
		if(parent != null){
			// Only ACTION_UP gives the gesture back; every other action, including ACTION_CANCEL,
			// keeps the parent from intercepting.
			if(MotionEvent.ACTION_UP ==  event.getAction()){
				parent.requestDisallowInterceptTouchEvent(false);//当手指松开时，让父控件重新获取onTouch权限
			}else{
				parent.requestDisallowInterceptTouchEvent(true);//当手指按下时，让父控件交出onTouch权限交给子控制慢慢处理
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Autoplay then continues from the item the user left selected.
		mCurrentPosition = position;
		if(mPositionChangedListener !=null){
			mPositionChangedListener.onPositionChanged(position);
		}
	}

	public void setPositionChangedListener(PositionChangedListener listener) {
		this.mPositionChangedListener = listener;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	public static interface PositionChangedListener{
		void onPositionChanged(int position);
	}
	
}
